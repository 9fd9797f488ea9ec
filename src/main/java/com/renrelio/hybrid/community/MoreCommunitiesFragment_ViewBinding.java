/*
 * Binds the views of the fragment's layout to the fragment's fields and wires the search button's
 * click to onSearchCommunityClick. The constructor finds each required view in source by id, and
 * the lookup throws if a view is missing or has the wrong type. It keeps the button in
 * view7f09008b so that unbind can remove the listener. unbind works once: it clears target first,
 * so a second call throws.
 */
package com.renrelio.hybrid.community;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrelio.hybrid.R;

public class MoreCommunitiesFragment_ViewBinding implements Unbinder {
  private MoreCommunitiesFragment target;

  /**
   * Keeps the search button so unbind can remove the click listener the constructor installed.
   */
  private View view7f09008b;

  @UiThread
  public MoreCommunitiesFragment_ViewBinding(final MoreCommunitiesFragment fragment, View source) {
    this.target = fragment;

    View view;
    fragment.lvRequestJoinCommunity = Utils.findRequiredViewAsType(source, R.id.lv_request_join_community, "field 'lvRequestJoinCommunity'", ListView.class);
    fragment.mNodataTextView = Utils.findRequiredViewAsType(source, R.id.tv_nodata, "field 'mNodataTextView'", TextView.class);
    fragment.tvFragmentTitle = Utils.findRequiredViewAsType(source, R.id.fragment_title, "field 'tvFragmentTitle'", TextView.class);
    fragment.etSearchCommunity = Utils.findRequiredViewAsType(source, R.id.et_searchcommunity, "field 'etSearchCommunity'", EditText.class);
    // The description string names both the field and the method, so a lookup error says what
    // needed this view.
    view = Utils.findRequiredView(source, R.id.btSearchCommunity, "field 'btSearchCommunity' and method 'onSearchCommunityClick'");
    fragment.btSearchCommunity = Utils.castView(view, R.id.btSearchCommunity, "field 'btSearchCommunity'", Button.class);
    view7f09008b = view;
    // DebouncingOnClickListener drops further clicks that arrive before the current one has been
    // handled, so fast repeated taps give one onSearchCommunityClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onSearchCommunityClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreCommunitiesFragment target = this.target;
    // target is cleared before the fields, so a repeated unbind fails here instead of running a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvRequestJoinCommunity = null;
    target.mNodataTextView = null;
    target.tvFragmentTitle = null;
    target.etSearchCommunity = null;
    target.btSearchCommunity = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    view7f09008b.setOnClickListener(null);
    view7f09008b = null;
  }
}
