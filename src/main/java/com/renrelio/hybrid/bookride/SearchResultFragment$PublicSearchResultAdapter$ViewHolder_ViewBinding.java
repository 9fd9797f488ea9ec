/*
 * Binds a public-result row's ViewHolder fields to its layout views and clears them on unbind,
 * following Butter Knife's Unbinder contract. This row has tvMiles, tvStops and tvStopsArrow,
 * where the private row has tvDistance. The constructor resolves each id under source into the
 * holder. unbind nulls the same eight fields, so the holder stops referencing the row's views.
 */
package com.renrelio.hybrid.bookride;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class SearchResultFragment$PublicSearchResultAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This is null after unbind and marks the bindings as cleared.
   */
  private SearchResultFragment.PublicSearchResultAdapter.ViewHolder target;

  @UiThread
  public SearchResultFragment$PublicSearchResultAdapter$ViewHolder_ViewBinding(
      SearchResultFragment.PublicSearchResultAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has the wrong class. The
    // quoted text names the field in that error.
    target.ivTransitMode = Utils.findRequiredViewAsType(source, R.id.ivTransitMode, "field 'ivTransitMode'", ImageView.class);
    target.tvTrasitMode = Utils.findRequiredViewAsType(source, R.id.tvTrasitMode, "field 'tvTrasitMode'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvFare = Utils.findRequiredViewAsType(source, R.id.tvFare, "field 'tvFare'", TextView.class);
    target.tvMiles = Utils.findRequiredViewAsType(source, R.id.tvMiles, "field 'tvMiles'", TextView.class);
    target.tvStops = Utils.findRequiredViewAsType(source, R.id.tvStops, "field 'tvStops'", TextView.class);
    target.tvStopsArrow = Utils.findRequiredViewAsType(source, R.id.tvStopsArrow, "field 'tvStopsArrow'", TextView.class);
    target.rlData = Utils.findRequiredViewAsType(source, R.id.rlData, "field 'rlData'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultFragment.PublicSearchResultAdapter.ViewHolder target = this.target;
    // A repeated unbind fails here, and target is cleared before the fields are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTransitMode = null;
    target.tvTrasitMode = null;
    target.tvTime = null;
    target.tvFare = null;
    target.tvMiles = null;
    target.tvStops = null;
    target.tvStopsArrow = null;
    target.rlData = null;
  }
}
