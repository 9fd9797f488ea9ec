/*
 * ButterKnife view binding for AnnouncementFragment, used through ButterKnife.bind in the
 * fragment's onCreateView. The constructor looks up each bound id in the inflated root and assigns
 * the fragment's fields. A missing view or one of the wrong type fails at once with a message
 * naming the field. unbind nulls the same fields and can run only once.
 */
package com.renrelio.hybrid.bustracking.ui.announcements;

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

public class AnnouncementFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private AnnouncementFragment target;

  @UiThread
  public AnnouncementFragment_ViewBinding(AnnouncementFragment target, View source) {
    this.target = target;

    // Throws if the id is absent from the layout or the view is not a RecyclerView, naming
    // rvAnnouncement in the message.
    target.rvAnnouncement = Utils.findRequiredViewAsType(source, R.id.rvAnnouncement, "field 'rvAnnouncement'", RecyclerView.class);
    target.fragmentIndex = Utils.findRequiredViewAsType(source, R.id.fragment_index, "field 'fragmentIndex'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBarAn, "field 'mProgressBar'", ContentLoadingProgressBar.class);
    target.tvNodataLayout = Utils.findRequiredViewAsType(source, R.id.tvNodataLayout, "field 'tvNodataLayout'", ConstraintLayout.class);
    // Bound as a plain View, so no type check is made.
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.tvFragmentTitle = Utils.findRequiredViewAsType(source, R.id.fragment_title, "field 'tvFragmentTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementFragment target = this.target;
    // Clearing target before nulling fields makes a second unbind call throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, fragment code that touches these fields sees null.
    target.rvAnnouncement = null;
    target.fragmentIndex = null;
    target.mSwipeRefreshLayout = null;
    target.mProgressBar = null;
    target.tvNodataLayout = null;
    target.header = null;
    target.tvFragmentTitle = null;
  }
}
