/*
 * Binds the search-result fragment's fields to its layout views, wires the next and close buttons
 * to the fragment's handlers, and undoes all of it on unbind, following Butter Knife's Unbinder
 * contract. The constructor resolves three recycler views, the no-data text, the profile image,
 * the travel-options group with its three radio buttons, and the next button. unbind nulls those
 * fields and detaches both click listeners.
 */
package com.renrelio.hybrid.bookride;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class SearchResultFragment_ViewBinding implements Unbinder {
  private SearchResultFragment target;

  /**
   * The next and close views are kept here only so unbind can remove their listeners; the close
   * button has no field on target.
   */
  private View nextButtonView;

  private View closeButtonView;

  @UiThread
  public SearchResultFragment_ViewBinding(final SearchResultFragment target, View source) {
    this.target = target;

    target.rvPublicSearchResult = Utils.findRequiredViewAsType(source, R.id.rvPublicSearchResult, "field 'rvPublicSearchResult'", RecyclerView.class);
    target.rvPrivateSearchResult = Utils.findRequiredViewAsType(source, R.id.rvPrivateSearchResult, "field 'rvPrivateSearchResult'", RecyclerView.class);
    target.rvQuOnSearchResult = Utils.findRequiredViewAsType(source, R.id.rvQuOnSearchResult, "field 'rvQuOnSearchResult'", RecyclerView.class);
    target.tvNoDataSearchResult = Utils.findRequiredViewAsType(source, R.id.tvNoDataSearchResult, "field 'tvNoDataSearchResult'", TextView.class);
    target.iv_profilePics = Utils.findRequiredViewAsType(source, R.id.iv_profilePics, "field 'iv_profilePics'", ImageView.class);
    target.rgTravelOptions = Utils.findRequiredViewAsType(source, R.id.rgTravelOptions, "field 'rgTravelOptions'", RadioGroup.class);
    target.rbPublicTrips = Utils.findRequiredViewAsType(source, R.id.rbPublicTrips, "field 'rbPublicTrips'", RadioButton.class);
    target.rbPrivateTrips = Utils.findRequiredViewAsType(source, R.id.rbPrivateTrips, "field 'rbPrivateTrips'", RadioButton.class);
    target.rbQuOnTrips = Utils.findRequiredViewAsType(source, R.id.rbQuOnTrips, "field 'rbQuOnTrips'", RadioButton.class);
    View view;
    // A single lookup serves both the btn_next field and the click wiring. castView checks that
    // the found view is a Button.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onNextClick'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    nextButtonView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // re-enabled, so a double tap calls onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    // The close button is only wired to onCloseBtnClick and is not stored on target.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onCloseBtnClick'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultFragment target = this.target;
    // A second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPublicSearchResult = null;
    target.rvPrivateSearchResult = null;
    target.rvQuOnSearchResult = null;
    target.tvNoDataSearchResult = null;
    target.iv_profilePics = null;
    target.rgTravelOptions = null;
    target.rbPublicTrips = null;
    target.rbPrivateTrips = null;
    target.rbQuOnTrips = null;
    target.btn_next = null;

    // The listeners are removed so the views no longer call back into the fragment after unbind.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
