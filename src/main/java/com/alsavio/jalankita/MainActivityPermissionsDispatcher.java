/*
 * Puts MainActivity's camera capture and location lookup behind runtime permission checks. Each
 * WithCheck method runs the action at once when the permissions are held, and otherwise requests
 * them with its own request code, 1 for camera and 2 for location. MainActivity must pass its
 * permission results to onRequestPermissionsResult, which matches that code and runs either the
 * action or the denial callbacks. Only the location path offers a rationale, handing MainActivity
 * a request object whose proceed and cancel resume the flow.
 */
package com.alsavio.jalankita;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * Capture needs both permissions held together.
     */
    private static final String[] PERMISSION_CAPTUREIMAGE = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_CAPTUREIMAGE = 1;
    private static final String[] PERMISSION_GETLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    private static final int REQUEST_GETLOCATION = 2;

    private MainActivityPermissionsDispatcher() {
    }

    static void captureImageWithCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
            target.captureImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CAPTUREIMAGE, REQUEST_CAPTUREIMAGE);
        }
    }

    static void getLocationWithCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) {
            target.getLocation();
        } else {
            // MainActivity explains first; the system prompt appears only once proceed is called.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETLOCATION)) {
                target.showRationaleForLocation(new GetLocationPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, REQUEST_GETLOCATION);
            }
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAPTUREIMAGE:
                // For apps targeting below API 23 the grant array is not relied on. The real
                // permission state is checked again, and a missing permission ends the capture
                // path silently, while location reports a denial.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CAPTUREIMAGE)) {
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.captureImage();
                }
                break;
            case REQUEST_GETLOCATION:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) {
                    target.onLocationDenied();
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getLocation();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETLOCATION)) {
                    target.onLocationNeverAskAgain();
                } else {
                    target.onLocationDenied();
                }
                break;
            default:
                break;
        }
    }

    private static final class GetLocationPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending rationale does not keep the activity alive; proceed and cancel do
         * nothing once it is gone.
         */
        private final WeakReference<MainActivity> weakTarget;

        private GetLocationPermissionRequest(MainActivity target) {
            weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, REQUEST_GETLOCATION);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationDenied();
        }
    }
}
