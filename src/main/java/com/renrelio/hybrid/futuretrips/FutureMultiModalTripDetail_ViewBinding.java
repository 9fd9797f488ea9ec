/*
 * Connects a FutureMultiModalTripDetail to the views under a given source view: the constructor
 * finds each required view by id, casts it to the field's type and stores it in the matching field
 * of the target, and wires the ibQRCode button to the target's showQRCode method. unbind undoes
 * this by nulling every field and removing the click listener. A binding can be unbound only once,
 * because a second call throws. The constructor runs on the UI thread, and the source must already
 * hold every listed id, since a missing id or a view of another type makes the lookup throw.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.renrelio.hybrid.R;

public class FutureMultiModalTripDetail_ViewBinding implements Unbinder {
  /**
   * The bound screen, kept so that unbind can clear its fields; a null value also marks the
   * binding as already cleared.
   */
  private FutureMultiModalTripDetail target;

  /**
   * The QR code view, kept as a plain View so that unbind can still detach its click listener
   * after the target's ibQRCode field has been nulled.
   */
  private View view7f090204;

  /**
   * Each description string is used only in the exception raised when its id is absent or has the
   * wrong type, so it must name the field it fills.
   */
  @UiThread
  public FutureMultiModalTripDetail_ViewBinding(final FutureMultiModalTripDetail target, View source) {
    this.target = target;

    target.tvTravelDate = Utils.findRequiredViewAsType(source, R.id.tvTravelDate, "field 'tvTravelDate'", TextView.class);
    target.btEdit = Utils.findRequiredViewAsType(source, R.id.btEdit, "field 'btEdit'", TextView.class);
    target.btAddMobility = Utils.findRequiredViewAsType(source, R.id.btAddMobility, "field 'btAddMobility'", FloatingActionButton.class);
    target.tvDriverName = Utils.findRequiredViewAsType(source, R.id.tvDriverName, "field 'tvDriverName'", TextView.class);
    target.tvTravelDays = Utils.findRequiredViewAsType(source, R.id.tvTravelDays, "field 'tvTravelDays'", TextView.class);
    // The field and the id differ here (tvFragmentTitle takes R.id.fragment_title, and
    // tvFragmentIndex takes R.id.fragment_index), so renaming either side in the layout must keep
    // this pairing.
    target.tvFragmentTitle = Utils.findRequiredViewAsType(source, R.id.fragment_title, "field 'tvFragmentTitle'", TextView.class);
    target.tvFragmentIndex = Utils.findRequiredViewAsType(source, R.id.fragment_index, "field 'tvFragmentIndex'", TextView.class);
    // rlDriverDetail is bound to the view with id rlTripDriver, not to an id of the same name.
    target.rlDriverDetail = Utils.findRequiredViewAsType(source, R.id.rlTripDriver, "field 'rlDriverDetail'", RelativeLayout.class);
    target.tvFare = Utils.findRequiredViewAsType(source, R.id.tvFare, "field 'tvFare'", TextView.class);
    target.tvPaymentStatus = Utils.findRequiredViewAsType(source, R.id.tvPaymentStatus, "field 'tvPaymentStatus'", TextView.class);
    target.tvMobility = Utils.findRequiredViewAsType(source, R.id.tvMobility, "field 'tvMobility'", TextView.class);
    target.rlMobilityLabel = Utils.findRequiredViewAsType(source, R.id.rlMobilityLabel, "field 'rlMobilityLabel'", RelativeLayout.class);
    target.rlMobility = Utils.findRequiredViewAsType(source, R.id.rlMobility, "field 'rlMobility'", RelativeLayout.class);
    target.tvProviderName = Utils.findRequiredViewAsType(source, R.id.tvProviderName, "field 'tvProviderName'", TextView.class);
    target.ivBookTripOnCall = Utils.findRequiredViewAsType(source, R.id.ivBookTripOnCall, "field 'ivBookTripOnCall'", CircularImageView.class);
    // The view is looked up once as a View and then cast for the field, so the object that gets
    // the listener is the same one stored in the field and in view7f090204.
    view7f090204 = Utils.findRequiredView(source, R.id.ibQRCode, "field 'ibQRCode' and method 'showQRCode'");
    target.ibQRCode = Utils.castView(view7f090204, R.id.ibQRCode, "field 'ibQRCode'", ImageButton.class);
    ((View)view7f090204).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The target is captured by the listener; unbind removes the listener, so this call cannot
        // reach a screen whose bindings were cleared.
        target.showQRCode();
      }
    });
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", AppCompatRatingBar.class);
    target.rlRating = Utils.findRequiredViewAsType(source, R.id.rlRating, "field 'rlRating'", RelativeLayout.class);
    target.btPayNow = Utils.findRequiredViewAsType(source, R.id.btPayNow, "field 'btPayNow'", Button.class);
    target.tvNotes = Utils.findRequiredViewAsType(source, R.id.tvNotes, "field 'tvNotes'", TextView.class);
    target.rlNotes = Utils.findRequiredViewAsType(source, R.id.rlNotes, "field 'rlNotes'", RelativeLayout.class);
    target.tvProviderTrips = Utils.findRequiredViewAsType(source, R.id.tvProviderTrips, "field 'tvProviderTrips'", TextView.class);
    target.tvDriverTrips = Utils.findRequiredViewAsType(source, R.id.tvDriverTrips, "field 'tvDriverTrips'", TextView.class);
    target.rlNotesLabel = Utils.findRequiredViewAsType(source, R.id.rlNotesLabel, "field 'rlNotesLabel'", RelativeLayout.class);
    target.tvNotesLabel = Utils.findRequiredViewAsType(source, R.id.tvNotesLabel, "field 'tvNotesLabel'", TextView.class);
    // llMultiModalContainer is bound to the container with id llTripData.
    target.llMultiModalContainer = Utils.findRequiredViewAsType(source, R.id.llTripData, "field 'llMultiModalContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FutureMultiModalTripDetail target = this.target;
    // A second unbind finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding itself no longer holds the screen
    // even if a later step throws.
    this.target = null;

    target.tvTravelDate = null;
    target.btEdit = null;
    target.btAddMobility = null;
    target.tvDriverName = null;
    target.tvTravelDays = null;
    target.tvFragmentTitle = null;
    target.tvFragmentIndex = null;
    target.rlDriverDetail = null;
    target.tvFare = null;
    target.tvPaymentStatus = null;
    target.tvMobility = null;
    target.rlMobilityLabel = null;
    target.rlMobility = null;
    target.tvProviderName = null;
    target.ivBookTripOnCall = null;
    target.ibQRCode = null;
    target.ratingBar = null;
    target.rlRating = null;
    target.btPayNow = null;
    target.tvNotes = null;
    target.rlNotes = null;
    target.tvProviderTrips = null;
    target.tvDriverTrips = null;
    target.rlNotesLabel = null;
    target.tvNotesLabel = null;
    target.llMultiModalContainer = null;

    // Removing the listener drops the view's reference, through the anonymous listener, to the
    // target, so the screen can be collected while the view lives on.
    view7f090204.setOnClickListener(null);
    view7f090204 = null;
  }
}
