/*
 * Gates getLocation behind the fine-location runtime permission. getLocationWithCheck calls it
 * directly when access is granted, or starts a request; onRequestPermissionsResult then resumes it
 * when the answer arrives with the matching request code.
 */
package com.alsavio.jalankita;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AddReportActivityPermissionsDispatcher {

    /**
     * The request code that ties the permission answer back to getLocation in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_GETLOCATION = 0;

    private static final String[] PERMISSION_GETLOCATION = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION};

    private AddReportActivityPermissionsDispatcher() {
    }

    static void getLocationWithCheck(AddReportActivity target) {
        
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) {
            target.getLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, REQUEST_GETLOCATION);
        }
    }

    static void onRequestPermissionsResult(AddReportActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETLOCATION:
                // getLocation is skipped when any result is not granted, or, for apps targeting
                // below API 23, when the permission still isn't held. For example, grantResults
                // {PERMISSION_DENIED} breaks out without calling it.
                if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) || !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.getLocation();
                break;
            default:
                break;
        }
    }
    
}
