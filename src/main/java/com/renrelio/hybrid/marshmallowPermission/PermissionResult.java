package com.renrelio.hybrid.marshmallowPermission;

/**
 * Outcome of a runtime permission request.
 */
public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
