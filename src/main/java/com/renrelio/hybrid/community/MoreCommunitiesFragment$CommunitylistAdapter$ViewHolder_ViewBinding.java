/*
 * Binds each view of a community list row to its field in the adapter's ViewHolder, and later
 * clears those fields. The constructor looks up every field by its layout id in the row view, and
 * unbind sets the same set of fields back to null.
 */
package com.renrelio.hybrid.community;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class MoreCommunitiesFragment$CommunitylistAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, which is how a second unbind call is detected.
   */
  private MoreCommunitiesFragment.CommunitylistAdapter.ViewHolder target;

  @UiThread
  public MoreCommunitiesFragment$CommunitylistAdapter$ViewHolder_ViewBinding(
      MoreCommunitiesFragment.CommunitylistAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: if one of the eleven ids is missing from the row, or the view found
    // has another type, the lookup throws an error naming the quoted field. The row layout must
    // therefore hold every id used below.
    target.tvCommunityName = Utils.findRequiredViewAsType(source, R.id.tv_community_name, "field 'tvCommunityName'", TextView.class);
    target.tvCommunityPhone = Utils.findRequiredViewAsType(source, R.id.tv_community_phone, "field 'tvCommunityPhone'", TextView.class);
    target.tvCommunityDescription = Utils.findRequiredViewAsType(source, R.id.tv_community_description, "field 'tvCommunityDescription'", TextView.class);
    target.tvCommunityUrl = Utils.findRequiredViewAsType(source, R.id.tv_community_url, "field 'tvCommunityUrl'", TextView.class);
    target.tvCommunityAddress = Utils.findRequiredViewAsType(source, R.id.tv_community_address, "field 'tvCommunityAddress'", TextView.class);
    target.tvTapForDetails = Utils.findRequiredViewAsType(source, R.id.tv_tapfor_detail, "field 'tvTapForDetails'", TextView.class);
    target.btJoin = Utils.findRequiredViewAsType(source, R.id.btJoin, "field 'btJoin'", Button.class);
    target.mParentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'mParentRelativeLayout'", RelativeLayout.class);
    target.rlDetails = Utils.findRequiredViewAsType(source, R.id.rlDetails, "field 'rlDetails'", RelativeLayout.class);
    target.ivJoinedCommunity = Utils.findRequiredViewAsType(source, R.id.iv_community, "field 'ivJoinedCommunity'", ImageView.class);
    target.ivUpArrow = Utils.findRequiredViewAsType(source, R.id.iv_uparrow, "field 'ivUpArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreCommunitiesFragment.CommunitylistAdapter.ViewHolder target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the row's views.
    target.tvCommunityName = null;
    target.tvCommunityPhone = null;
    target.tvCommunityDescription = null;
    target.tvCommunityUrl = null;
    target.tvCommunityAddress = null;
    target.tvTapForDetails = null;
    target.btJoin = null;
    target.mParentRelativeLayout = null;
    target.rlDetails = null;
    target.ivJoinedCommunity = null;
    target.ivUpArrow = null;
  }
}
