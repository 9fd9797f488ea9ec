/*
 * Connects the JoinMoreCommunity view fields and its two buttons to the inflated layout when
 * ButterKnife binds the fragment, and undoes that on unbind. The constructor assigns each field,
 * and findRequiredViewAsType throws if an id is missing or has the wrong type. It routes btMore
 * and btJoin clicks to onMoreClick and onJoinClick through debouncing listeners. unbind clears the
 * fields and listeners and may run only once.
 */
package com.renrelio.hybrid.community;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class JoinMoreCommunity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private JoinMoreCommunity target;

    private View btMoreView;

    private View btJoinView;

    @UiThread
    public JoinMoreCommunity_ViewBinding(final JoinMoreCommunity joinMoreCommunity, View view) {
        this.target = joinMoreCommunity;
        joinMoreCommunity.ibCross = Utils.findRequiredViewAsType(view, R.id.ibCross, "field 'ibCross'", ImageButton.class);
        joinMoreCommunity.tvSubtitle = Utils.findRequiredViewAsType(view, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
        joinMoreCommunity.tvCommunityName = Utils.findRequiredViewAsType(view, R.id.tv_community_name, "field 'tvCommunityName'", TextView.class);
        joinMoreCommunity.tvCommunityAddress = Utils.findRequiredViewAsType(view, R.id.tv_community_address, "field 'tvCommunityAddress'", TextView.class);
        joinMoreCommunity.tvCommunityUrl = Utils.findRequiredViewAsType(view, R.id.tv_community_url, "field 'tvCommunityUrl'", TextView.class);
        joinMoreCommunity.tvCommunityPhone = Utils.findRequiredViewAsType(view, R.id.tv_community_phone, "field 'tvCommunityPhone'", TextView.class);
        joinMoreCommunity.tvCommunityDescription = Utils.findRequiredViewAsType(view, R.id.tv_community_description, "field 'tvCommunityDescription'", TextView.class);
        joinMoreCommunity.ivCommunity = Utils.findRequiredViewAsType(view, R.id.iv_community, "field 'ivCommunity'", ImageView.class);
        // Fails at bind time if the layout has no btMore view.
        this.btMoreView = Utils.findRequiredView(view, R.id.btMore, "method 'onMoreClick'");
        btMoreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                joinMoreCommunity.onMoreClick();
            }
        });
        // DebouncingOnClickListener ignores clicks arriving in quick succession, which keeps a
        // double tap from starting two join requests.
        this.btJoinView = Utils.findRequiredView(view, R.id.btJoin, "method 'onJoinClick'");
        btJoinView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                joinMoreCommunity.onJoinClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        JoinMoreCommunity joinMoreCommunity = this.target;
        // A second call throws instead of doing nothing.
        if (joinMoreCommunity == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        joinMoreCommunity.ibCross = null;
        joinMoreCommunity.tvSubtitle = null;
        joinMoreCommunity.tvCommunityName = null;
        joinMoreCommunity.tvCommunityAddress = null;
        joinMoreCommunity.tvCommunityUrl = null;
        joinMoreCommunity.tvCommunityPhone = null;
        joinMoreCommunity.tvCommunityDescription = null;
        joinMoreCommunity.ivCommunity = null;
        // Listeners are removed before the views are released, because each listener holds a
        // reference back to the fragment.
        btMoreView.setOnClickListener(null);
        this.btMoreView = null;
        btJoinView.setOnClickListener(null);
        this.btJoinView = null;
    }
}
