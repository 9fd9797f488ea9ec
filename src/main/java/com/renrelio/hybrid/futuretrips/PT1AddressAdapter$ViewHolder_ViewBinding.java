/*
 * Fills the seven text fields of a PT1AddressAdapter.ViewHolder from the row view passed as
 * source, and nulls them again in unbind. It has no click listeners. Each id must be present in
 * the row layout with a TextView type, or the constructor throws.
 */
package com.renrelio.hybrid.futuretrips;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class PT1AddressAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; set to null by unbind, which makes a second unbind throw.
   */
  private PT1AddressAdapter.ViewHolder target;

  @UiThread
  public PT1AddressAdapter$ViewHolder_ViewBinding(PT1AddressAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup raises an exception naming the field when its id is missing from the inflated
    // row layout.
    target.tvPtOneNumberValue = Utils.findRequiredViewAsType(source, R.id.tvPtOneNumberValue, "field 'tvPtOneNumberValue'", TextView.class);
    target.tvStartDateValue = Utils.findRequiredViewAsType(source, R.id.tvStartDateValue, "field 'tvStartDateValue'", TextView.class);
    target.tvEndDateValue = Utils.findRequiredViewAsType(source, R.id.tvEndDateValue, "field 'tvEndDateValue'", TextView.class);
    target.tvFacilityNameLabel = Utils.findRequiredViewAsType(source, R.id.tvFacilityNameLabel, "field 'tvFacilityNameLabel'", TextView.class);
    target.tvFacilityNameValue = Utils.findRequiredViewAsType(source, R.id.tvFacilityNameValue, "field 'tvFacilityNameValue'", TextView.class);
    target.tvFrequencyValue = Utils.findRequiredViewAsType(source, R.id.tvFrequencyValue, "field 'tvFrequencyValue'", TextView.class);
    target.tvAddressValue = Utils.findRequiredViewAsType(source, R.id.tvAddressValue, "field 'tvAddressValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PT1AddressAdapter.ViewHolder target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPtOneNumberValue = null;
    target.tvStartDateValue = null;
    target.tvEndDateValue = null;
    target.tvFacilityNameLabel = null;
    target.tvFacilityNameValue = null;
    target.tvFrequencyValue = null;
    target.tvAddressValue = null;
  }
}
