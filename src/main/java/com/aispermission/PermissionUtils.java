/*
 * Asks for read access to external storage and reports the outcome through a callback. When access
 * is already granted, the callback runs at once. Otherwise the listener is parked in a static
 * field and the activity asks the system. The activity's onRequestPermissionsResult must forward
 * the answer to the static method here, which hands it to the parked listener and clears the
 * field.
 */
package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the storage permission and reports the answer to the listener.
 */
public class PermissionUtils {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The listener waiting for the system dialog's answer; only one is held at a time, and it is
     * null when none waits.
     */
    private static OnRequestedPermissionListener pending;

    public interface OnRequestedPermissionListener {
        void onPermissionResult(int requestCode, boolean isPermissionGranted);
    }

    public static void requestPermission(Activity activity, int requestCode, OnRequestedPermissionListener listener) {
        if (activity.checkSelfPermission(STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionResult(requestCode, true);
        } else {
            pending = listener;
            // requestCode passes through unchanged to the listener, so a caller can tell its
            // requests apart.
            activity.requestPermissions(STORAGE, requestCode);
        }
    }

    /** Called by ArthisoftActivity with the user's answer. */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        OnRequestedPermissionListener listener = pending;
        // Cleared before the call, so a listener that starts a new request can park its own
        // listener without it being wiped afterwards.
        pending = null;
        if (listener != null) {
            // An empty grantResults, as when the request is cancelled, counts as refused.
            listener.onPermissionResult(requestCode, grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
