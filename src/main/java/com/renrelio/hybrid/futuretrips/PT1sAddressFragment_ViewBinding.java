/*
 * Connects PT1sAddressFragment's @BindView fields to views found in the inflated layout, and
 * clears them again. The constructor looks up each id in source and assigns the view directly to
 * the fragment's package-visible fields. unbind nulls the same fields and drops the target
 * reference, so the views are no longer held through this binding.
 */
package com.renrelio.hybrid.futuretrips;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class PT1sAddressFragment_ViewBinding implements Unbinder {
  private PT1sAddressFragment target;

  @UiThread
  public PT1sAddressFragment_ViewBinding(PT1sAddressFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view is not of the
    // requested type.
    target.rvPT1Address = Utils.findRequiredViewAsType(source, R.id.rvFutureTrips, "field 'rvPT1Address'", RecyclerView.class);
    target.tvFragmentTitle = Utils.findRequiredViewAsType(source, R.id.fragment_title, "field 'tvFragmentTitle'", TextView.class);
    target.fragmentIndex = Utils.findRequiredViewAsType(source, R.id.fragment_index, "field 'fragmentIndex'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ContentLoadingProgressBar.class);
    target.tvNodataLayout = Utils.findRequiredViewAsType(source, R.id.tvNodataLayout, "field 'tvNodataLayout'", ConstraintLayout.class);
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PT1sAddressFragment target = this.target;
    // The first unbind nulls target, so a second call is rejected with an exception rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPT1Address = null;
    target.tvFragmentTitle = null;
    target.fragmentIndex = null;
    target.mSwipeRefreshLayout = null;
    target.mProgressBar = null;
    target.tvNodataLayout = null;
    target.header = null;
  }
}
