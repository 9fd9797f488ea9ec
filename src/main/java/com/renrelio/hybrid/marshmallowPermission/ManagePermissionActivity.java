/*
 * Base activity that wraps runtime permission requests. askCompactPermission(s) stores the
 * callback and the permissions asked for. If all are already held it calls permissionGranted at
 * once; otherwise it asks the system with request code 200. onRequestPermissionsResult then
 * reports to that stored callback as granted, denied or forever denied. Only one request is
 * tracked at a time, so a new ask replaces the stored callback and permissions before an earlier
 * answer arrives.
 */
package com.renrelio.hybrid.marshmallowPermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions for the activities: ask for one or several permissions and get the
 * outcome through a PermissionResult.
 */
public abstract class ManagePermissionActivity extends AppCompatActivity {

    /**
     * Request code that ties the system's answer to this class; answers carrying any other code
     * are ignored below.
     */
    private static final int KEY_PERMISSION = 200;
    private PermissionResult permissionResult;
    private String[] permissionsAsk;

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission; an empty array counts as all granted.
     */
    public boolean isPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean showRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void askCompactPermission(String permission, PermissionResult permissionResult) {
        askCompactPermissions(new String[]{permission}, permissionResult);
    }

    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        this.permissionResult = permissionResult;
        this.permissionsAsk = permissions;
        // When everything is already held, the callback runs synchronously and no system dialog
        // appears.
        if (isPermissionsGranted(this, permissions)) {
            permissionResult.permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, KEY_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for other request codes, or arriving with no callback stored, go only to the
        // superclass.
        if (requestCode != KEY_PERMISSION || permissionResult == null) {
            return;
        }
        // An empty result array, which the system gives when the request is interrupted, counts as
        // not granted.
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
            // Reported as forever denied when any asked permission is still missing and the system
            // would not show a rationale for it, the usual sign of "don't ask again"; otherwise it
            // is a plain denial.
            for (String permission : permissionsAsk) {
                if (!isPermissionGranted(this, permission) && !showRationale(this, permission)) {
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
