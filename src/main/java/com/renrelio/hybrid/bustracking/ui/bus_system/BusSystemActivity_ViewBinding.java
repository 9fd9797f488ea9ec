/*
 * Connects the activity's hamburger button to hamburgerClicked through a debouncing click listener
 * and detaches it on unbind. The one-argument constructor binds against the window's decor view.
 */
package com.renrelio.hybrid.bustracking.ui.bus_system;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class BusSystemActivity_ViewBinding implements Unbinder {
  private BusSystemActivity target;

  /**
   * Holds the button so that unbind can remove its listener after target has been cleared.
   */
  private View view2131296786;

  @UiThread
  public BusSystemActivity_ViewBinding(BusSystemActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BusSystemActivity_ViewBinding(final BusSystemActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_hamburger, "method 'hamburgerClicked'");
    view2131296786 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hamburgerClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296786.setOnClickListener(null);
    view2131296786 = null;
  }
}
