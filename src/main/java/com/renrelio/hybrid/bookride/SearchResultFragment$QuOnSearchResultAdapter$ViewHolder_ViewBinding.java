/*
 * Binds a QuOn-result row's ViewHolder fields to its layout views and clears them on unbind,
 * following Butter Knife's Unbinder contract. The row carries two image views, ivTransitMode and
 * ivTransitModeQuOn, and two layouts, rlData and rlDataQuOn, next to the text fields. The
 * constructor resolves each id under source. unbind nulls the same eight fields.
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

public class SearchResultFragment$QuOnSearchResultAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This is null after unbind and marks the bindings as cleared.
   */
  private SearchResultFragment.QuOnSearchResultAdapter.ViewHolder target;

  @UiThread
  public SearchResultFragment$QuOnSearchResultAdapter$ViewHolder_ViewBinding(
      SearchResultFragment.QuOnSearchResultAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has the wrong class. The
    // quoted text names the field in that error.
    target.ivTransitMode = Utils.findRequiredViewAsType(source, R.id.ivTransitMode, "field 'ivTransitMode'", ImageView.class);
    target.ivTransitModeQuOn = Utils.findRequiredViewAsType(source, R.id.ivTransitModeQuOn, "field 'ivTransitModeQuOn'", ImageView.class);
    target.tvTrasitMode = Utils.findRequiredViewAsType(source, R.id.tvTrasitMode, "field 'tvTrasitMode'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvFare = Utils.findRequiredViewAsType(source, R.id.tvFare, "field 'tvFare'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.rlData = Utils.findRequiredViewAsType(source, R.id.rlData, "field 'rlData'", RelativeLayout.class);
    target.rlDataQuOn = Utils.findRequiredViewAsType(source, R.id.rlDataQuOn, "field 'rlDataQuOn'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultFragment.QuOnSearchResultAdapter.ViewHolder target = this.target;
    // A repeated unbind fails here, and target is cleared before the fields are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTransitMode = null;
    target.ivTransitModeQuOn = null;
    target.tvTrasitMode = null;
    target.tvTime = null;
    target.tvFare = null;
    target.tvDistance = null;
    target.rlData = null;
    target.rlDataQuOn = null;
  }
}
