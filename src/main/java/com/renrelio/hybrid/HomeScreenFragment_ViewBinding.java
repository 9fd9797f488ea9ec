/*
 * Connects HomeScreenFragment's view fields and click handlers to the views in a given layout, and
 * undoes this in unbind. The constructor looks up each id in source and casts the view to the
 * field's type. For clickable views it keeps the view so unbind can remove its listener later.
 * Each listener calls one method on the fragment, so the fragment must stay valid until unbind
 * runs, and unbind clears the target first so that a second call throws.
 */
package com.renrelio.hybrid;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeScreenFragment_ViewBinding implements Unbinder {
  /**
   * Held so unbind can null the fragment's fields; it is null after unbind, which is how a
   * repeated unbind is detected.
   */
  private HomeScreenFragment target;

  /**
   * Views that carry click listeners are kept here only so unbind can remove those listeners;
   * plain view fields need no such reference.
   */
  private View ivMenuView;
  private View ivProfilePicsView;
  private View ivSpeechToTextView;
  private View ivBookTripOnCallView;
  private View favouriteView;
  private View nextView;

  @UiThread
  public HomeScreenFragment_ViewBinding(final HomeScreenFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, naming the field and method in the
    // message. A layout change therefore fails at bind time instead of showing up later as a null.
    view = Utils.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onMenuClick'");
    // castView throws at bind time if the view it finds is not an ImageView.
    target.ivMenu = Utils.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous click's re-enable
    // has run, so a fast double tap does not call onMenuClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_profilePics, "field 'iv_profilePics' and method 'onImageClick'");
    target.iv_profilePics = Utils.castView(view, R.id.iv_profilePics, "field 'iv_profilePics'", ImageView.class);
    ivProfilePicsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one step, for fields that have no
    // click method.
    target.etDestination = Utils.findRequiredViewAsType(source, R.id.search_destination, "field 'etDestination'", AutoCompleteTextView.class);
    target.rlRelativeLayout = Utils.findRequiredViewAsType(source, R.id.wheretogo, "field 'rlRelativeLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivSpeechToText, "field 'ivSpeechToText' and method 'onMikeClick'");
    target.ivSpeechToText = Utils.castView(view, R.id.ivSpeechToText, "field 'ivSpeechToText'", ImageView.class);
    ivSpeechToTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMikeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBookTripOnCall, "field 'ivBookTripOnCall' and method 'onClickBookTripByCall'");
    target.ivBookTripOnCall = Utils.castView(view, R.id.ivBookTripOnCall, "field 'ivBookTripOnCall'", ImageView.class);
    ivBookTripOnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBookTripByCall();
      }
    });
    target.parentFragmentContainer = Utils.findRequiredViewAsType(source, R.id.parentFragmentContainer, "field 'parentFragmentContainer'", PercentRelativeLayout.class);
    target.ll_announcements = Utils.findRequiredViewAsType(source, R.id.ll_announcements, "field 'll_announcements'", LinearLayout.class);
    target.ll_cp_wheretogo = Utils.findRequiredViewAsType(source, R.id.ll_cp_wheretogo, "field 'll_cp_wheretogo'", LinearLayout.class);
    target.spSelectPUAddress = Utils.findRequiredViewAsType(source, R.id.spSelectPUAddress, "field 'spSelectPUAddress'", Spinner.class);
    target.spSelectDOAddress = Utils.findRequiredViewAsType(source, R.id.spSelectDOAddress, "field 'spSelectDOAddress'", Spinner.class);
    target.etSelectedPUAddress = Utils.findRequiredViewAsType(source, R.id.etSelectedPUAddress, "field 'etSelectedPUAddress'", EditText.class);
    target.etSelectedDOAddress = Utils.findRequiredViewAsType(source, R.id.etSelectedDOAddress, "field 'etSelectedDOAddress'", EditText.class);
    target.tvRequestlabel = Utils.findRequiredViewAsType(source, R.id.tvRequestlabel, "field 'tvRequestlabel'", TextView.class);
    // iv_favourite and btn_next only get click handlers. The fragment has no field for them, so
    // these local references are the only ones kept.
    view = Utils.findRequiredView(source, R.id.iv_favourite, "method 'onFabBtnClick'");
    favouriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeScreenFragment target = this.target;
    // Clearing target before anything else makes a second unbind fail here instead of touching
    // references that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMenu = null;
    target.iv_profilePics = null;
    target.etDestination = null;
    target.rlRelativeLayout = null;
    target.ivSpeechToText = null;
    target.ivBookTripOnCall = null;
    target.parentFragmentContainer = null;
    target.ll_announcements = null;
    target.ll_cp_wheretogo = null;
    target.spSelectPUAddress = null;
    target.spSelectDOAddress = null;
    target.etSelectedPUAddress = null;
    target.etSelectedDOAddress = null;
    target.tvRequestlabel = null;

    // Each listener captures the fragment. A view that outlives the binding would otherwise keep
    // the fragment reachable and could call it after its fields were nulled.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    ivProfilePicsView.setOnClickListener(null);
    ivProfilePicsView = null;
    ivSpeechToTextView.setOnClickListener(null);
    ivSpeechToTextView = null;
    ivBookTripOnCallView.setOnClickListener(null);
    ivBookTripOnCallView = null;
    favouriteView.setOnClickListener(null);
    favouriteView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
