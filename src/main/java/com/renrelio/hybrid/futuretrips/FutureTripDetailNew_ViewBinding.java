/*
 * Binds a FutureTripDetailNew to the views under a given source view. The constructor looks up
 * fourteen fields by id and hooks four of the views to target methods: ibQRCode calls showQRCode,
 * ibReCenterMap calls reCenterMap, the additional-information button calls showSpecialInstruction
 * and btPayNow calls payNow. unbind nulls every field and removes all four listeners. It may run
 * only once. Every id must exist under source with the declared type, or the constructor throws.
 */
package com.renrelio.hybrid.futuretrips;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.renrelio.hybrid.R;

public class FutureTripDetailNew_ViewBinding implements Unbinder {
  /**
   * The bound screen; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private FutureTripDetailNew target;

  /**
   * Each of these four fields keeps one clickable view as a plain View, so unbind can remove its
   * listener independently of the target's fields.
   */
  private View view7f090204;

  private View view7f090205;

  private View view7f0900e8;

  private View view7f090085;

  @UiThread
  public FutureTripDetailNew_ViewBinding(final FutureTripDetailNew target, View source) {
    this.target = target;

    target.tvTravelDate = Utils.findRequiredViewAsType(source, R.id.tvTravelDate, "field 'tvTravelDate'", TextView.class);
    // This view both fills the field and receives the listener, so one lookup serves both.
    view7f090204 = Utils.findRequiredView(source, R.id.ibQRCode, "field 'ibQRCode' and method 'showQRCode'");
    target.ibQRCode = Utils.castView(view7f090204, R.id.ibQRCode, "field 'ibQRCode'", ImageButton.class);
    ((View)view7f090204).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showQRCode();
      }
    });
    // The re-center button follows the same pattern: one lookup, a cast into the field, then a
    // debounced listener that forwards to reCenterMap.
    view7f090205 = Utils.findRequiredView(source, R.id.ibReCenterMap, "field 'ibReCenterMap' and method 'reCenterMap'");
    target.ibReCenterMap = Utils.castView(view7f090205, R.id.ibReCenterMap, "field 'ibReCenterMap'", ImageButton.class);
    ((View)view7f090205).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reCenterMap();
      }
    });
    target.tvFare = Utils.findRequiredViewAsType(source, R.id.tvFare, "field 'tvFare'", TextView.class);
    // The layout id uses underscores while the field is camel case; the pairing is fixed here, not
    // derived from the name.
    view7f0900e8 = Utils.findRequiredView(source, R.id.btn_Additional_Information_Label, "field 'btnAdditionalInformationLabel' and method 'showSpecialInstruction'");
    target.btnAdditionalInformationLabel = Utils.castView(view7f0900e8, R.id.btn_Additional_Information_Label, "field 'btnAdditionalInformationLabel'", Button.class);
    ((View)view7f0900e8).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSpecialInstruction();
      }
    });
    // Holds the additional-information text beside the button whose clicks call
    // showSpecialInstruction.
    target.tvAdditionalInformationValue = Utils.findRequiredViewAsType(source, R.id.tv_Additional_Information_Value, "field 'tvAdditionalInformationValue'", TextView.class);
    target.ivBookTripOnCall = Utils.findRequiredViewAsType(source, R.id.ivBookTripOnCall, "field 'ivBookTripOnCall'", CircularImageView.class);
    target.tvProviderName = Utils.findRequiredViewAsType(source, R.id.tvProviderName, "field 'tvProviderName'", TextView.class);
    target.tvDriverName = Utils.findRequiredViewAsType(source, R.id.tvDriverName, "field 'tvDriverName'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", AppCompatRatingBar.class);
    target.rlRating = Utils.findRequiredViewAsType(source, R.id.rlRating, "field 'rlRating'", RelativeLayout.class);
    // The field keeps the layout id's underscore name as it stands.
    target.ll_special_instruction = Utils.findRequiredViewAsType(source, R.id.ll_special_instruction, "field 'll_special_instruction'", LinearLayout.class);
    // The pay button forwards its clicks to payNow, and those clicks are debounced like the
    // others, so a quick double tap does not start a second payment call.
    view7f090085 = Utils.findRequiredView(source, R.id.btPayNow, "field 'btPayNow' and method 'payNow'");
    target.btPayNow = Utils.castView(view7f090085, R.id.btPayNow, "field 'btPayNow'", Button.class);
    ((View)view7f090085).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.payNow();
      }
    });
    target.tvComplaint = Utils.findRequiredViewAsType(source, R.id.tvComplaint, "field 'tvComplaint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FutureTripDetailNew target = this.target;
    // Throws when bindings were already cleared by an earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTravelDate = null;
    target.ibQRCode = null;
    target.ibReCenterMap = null;
    target.tvFare = null;
    target.btnAdditionalInformationLabel = null;
    target.tvAdditionalInformationValue = null;
    target.ivBookTripOnCall = null;
    target.tvProviderName = null;
    target.tvDriverName = null;
    target.ratingBar = null;
    target.rlRating = null;
    target.ll_special_instruction = null;
    target.btPayNow = null;
    target.tvComplaint = null;

    // Each listener is detached before its view reference is dropped; otherwise the views would
    // keep the screen reachable through the listeners.
    view7f090204.setOnClickListener(null);
    view7f090204 = null;
    view7f090205.setOnClickListener(null);
    view7f090205 = null;
    view7f0900e8.setOnClickListener(null);
    view7f0900e8 = null;
    view7f090085.setOnClickListener(null);
    view7f090085 = null;
  }
}
