/*
 * Binds a private-result row's ViewHolder fields to the views in its layout and clears them again
 * on unbind, following Butter Knife's Unbinder contract. The constructor looks up each id under
 * source and assigns it to the matching holder field. unbind nulls the same six fields, so the
 * holder stops referencing the row's views.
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

public class SearchResultFragment$PrivateSearchResultAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This is null after unbind and serves as the marker that bindings were already cleared.
   */
  private SearchResultFragment.PrivateSearchResultAdapter.ViewHolder target;

  @UiThread
  public SearchResultFragment$PrivateSearchResultAdapter$ViewHolder_ViewBinding(
      SearchResultFragment.PrivateSearchResultAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing under source or the view is not of the
    // given class. The quoted text names the field in that error.
    target.ivTransitMode = Utils.findRequiredViewAsType(source, R.id.ivTransitMode, "field 'ivTransitMode'", ImageView.class);
    target.tvTrasitMode = Utils.findRequiredViewAsType(source, R.id.tvTrasitMode, "field 'tvTrasitMode'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvFare = Utils.findRequiredViewAsType(source, R.id.tvFare, "field 'tvFare'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.rlData = Utils.findRequiredViewAsType(source, R.id.rlData, "field 'rlData'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultFragment.PrivateSearchResultAdapter.ViewHolder target = this.target;
    // A second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTransitMode = null;
    target.tvTrasitMode = null;
    target.tvTime = null;
    target.tvFare = null;
    target.tvDistance = null;
    target.rlData = null;
  }
}
