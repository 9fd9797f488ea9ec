/*
 * Ties the views of one PastDailyTripsAdapter.ViewHolder row to that holder's fields and releases
 * them again. The constructor looks up each view by id inside the row's root view and assigns it
 * to the matching field. unbind clears the same fields. The binding keeps a reference to the
 * holder until unbind, and unbind may run only once.
 */
package com.renrelio.hybrid.pasttrips;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class PastDailyTripsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private PastDailyTripsAdapter.ViewHolder target;

  @UiThread
  public PastDailyTripsAdapter$ViewHolder_ViewBinding(PastDailyTripsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the row or the view has another type, and the
    // quoted field name goes into that error message. A field added to the holder needs a line
    // here and a matching line in unbind.
    target.tvTravelDate = Utils.findRequiredViewAsType(source, R.id.tvTravelDate, "field 'tvTravelDate'", TextView.class);
    target.tvPuCity = Utils.findRequiredViewAsType(source, R.id.tvPuCity, "field 'tvPuCity'", TextView.class);
    target.tvPuStreet = Utils.findRequiredViewAsType(source, R.id.tvPuStreet, "field 'tvPuStreet'", TextView.class);
    target.tvDoCity = Utils.findRequiredViewAsType(source, R.id.tvDoCity, "field 'tvDoCity'", TextView.class);
    target.tvDoStreet = Utils.findRequiredViewAsType(source, R.id.tvDoStreet, "field 'tvDoStreet'", TextView.class);
    target.tvDoTime = Utils.findRequiredViewAsType(source, R.id.tvDoTime, "field 'tvDoTime'", TextView.class);
    target.tvPuTime = Utils.findRequiredViewAsType(source, R.id.tvPuTime, "field 'tvPuTime'", TextView.class);
    target.rlData = Utils.findRequiredViewAsType(source, R.id.rlData, "field 'rlData'", RelativeLayout.class);
    target.ibCancel = Utils.findRequiredViewAsType(source, R.id.ibCancel, "field 'ibCancel'", ImageButton.class);
    target.tvTripId = Utils.findRequiredViewAsType(source, R.id.tvTripId, "field 'tvTripId'", TextView.class);
    target.btItinerary = Utils.findRequiredViewAsType(source, R.id.btItinerary, "field 'btItinerary'", Button.class);
    target.tvComplaintIdAndStatus = Utils.findRequiredViewAsType(source, R.id.tvComplaintIdAndStatus, "field 'tvComplaintIdAndStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PastDailyTripsAdapter.ViewHolder target = this.target;
    // A second call finds the target already null and throws instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binding no longer points at the holder
    // even though its views are dropped below.
    this.target = null;

    target.tvTravelDate = null;
    target.tvPuCity = null;
    target.tvPuStreet = null;
    target.tvDoCity = null;
    target.tvDoStreet = null;
    target.tvDoTime = null;
    target.tvPuTime = null;
    target.rlData = null;
    target.ibCancel = null;
    target.tvTripId = null;
    target.btItinerary = null;
    target.tvComplaintIdAndStatus = null;
  }
}
