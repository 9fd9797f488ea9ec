/*
 * Wires the four text views of an announcement row into the holder's fields by looking each id up
 * in the row view, and nulls them again on unbind.
 */
package com.renrelio.hybrid.bustracking.ui.announcements;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class AnnouncementsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AnnouncementsAdapter.ViewHolder target;

  @UiThread
  public AnnouncementsAdapter$ViewHolder_ViewBinding(AnnouncementsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required, so a row layout missing one of these ids fails here with the quoted
    // field name in the error.
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'tvId'", TextView.class);
    target.tvAnnouncement = Utils.findRequiredViewAsType(source, R.id.tvAnnouncement, "field 'tvAnnouncement'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementsAdapter.ViewHolder target = this.target;
    // Because target is cleared on the first call, a second unbind finds it null and throws, so
    // the holder can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDateTime = null;
    target.tvName = null;
    target.tvId = null;
    target.tvAnnouncement = null;
  }
}
