package com.renrelio.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.marshmallowPermission.PermissionResult;
import com.renrelio.hybrid.sqlite.DataSource;

/**
 * Parent of every screen that the activities load into their fragment container. A screen is
 * native unless it says it is hybrid (shown in the web view); it may ask for the action bar. It
 * takes server replies as a WebApiCallback; by default it ignores them.
 */
public abstract class BaseFragment extends Fragment implements WebApiCallback {

    private static final int KEY_PERMISSION = 300;
    private boolean isRequireActionBar = false;
    private PermissionResult permissionResult;
    private String[] permissionsAsk;

    /**
     * True for a screen that is shown in HomeScreen's web view rather than in the fragment
     * container.
     */
    public boolean isHybrid() {
        return false;
    }

    public boolean isRequireActionBar() {
        return isRequireActionBar;
    }

    public void setRequireActionBar(boolean requireActionBar) {
        this.isRequireActionBar = requireActionBar;
    }

    /**
     * Called by the host when this screen comes back on top of the back stack.
     */
    public void onFragmentVisible() {
    }

    /**
     * Called when the user adds the current page to the favourites: the page is kept in the recent
     * items under the activity's favourite page name, with the web page or community it shows and
     * the tag it was loaded with, so that the recent-items grid opens it again.
     */
    public void setPageFavorite() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        DataSource.getInstance(getActivity()).addRecentItem(new RecentItem(((BaseActivity) getActivity()).favoritePageName,
                R.drawable.favorite_s, args.getString("url"), (CommunityItem) args.getSerializable("community"), getTag()));
    }

    @Override
    public void requestData(String requestCode, String data) {
    }

    @Override
    public void onRequestSuccessful(String requestCode, String response) {
    }

    @Override
    public void onRequestFailed(String requestCode, String error) {
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean showRationale(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(permission);
    }

    public void askCompactPermission(String permission, PermissionResult permissionResult) {
        this.permissionResult = permissionResult;
        this.permissionsAsk = new String[]{permission};
        if (isPermissionGranted(getActivity(), permission)) {
            permissionResult.permissionGranted();
        } else {
            requestPermissions(permissionsAsk, KEY_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != KEY_PERMISSION || permissionResult == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            permissionResult.permissionGranted();
        } else {
            boolean foreverDenied = false;
            for (String permission : permissionsAsk) {
                if (!isPermissionGranted(getActivity(), permission) && !shouldShowRequestPermissionRationale(permission)) {
                    foreverDenied = true;
                }
            }
            if (foreverDenied) {
                permissionResult.permissionForeverDenied();
            } else {
                permissionResult.permissionDenied();
            }
        }
    }
}
