/*
 * Binds the four text views of a scheduled-trip row to a
 * SetTimeDateFragment.ScheduledTripsAdapter.ViewHolder and clears them again. ButterKnife.bind in
 * the ViewHolder constructor creates this binder, whose constructor looks each view up by id in
 * the row; unbind later nulls the fields.
 */
package com.renrelio.hybrid.bookride;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class SetTimeDateFragment$ScheduledTripsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SetTimeDateFragment.ScheduledTripsAdapter.ViewHolder target;

  @UiThread
  public SetTimeDateFragment$ScheduledTripsAdapter$ViewHolder_ViewBinding(
      SetTimeDateFragment.ScheduledTripsAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name when the id is missing from the row
    // or the view is not a TextView.
    target.tvTravelDate = Utils.findRequiredViewAsType(source, R.id.tvTravelDate, "field 'tvTravelDate'", TextView.class);
    target.tvTripId = Utils.findRequiredViewAsType(source, R.id.tvTripId, "field 'tvTripId'", TextView.class);
    target.tvPuTimeValue = Utils.findRequiredViewAsType(source, R.id.tvPuTimeValue, "field 'tvPuTimeValue'", TextView.class);
    target.tvDetails = Utils.findRequiredViewAsType(source, R.id.tvDetails, "field 'tvDetails'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetTimeDateFragment.ScheduledTripsAdapter.ViewHolder target = this.target;
    // Nulling target before the fields makes a second unbind throw instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTravelDate = null;
    target.tvTripId = null;
    target.tvPuTimeValue = null;
    target.tvDetails = null;
  }
}
