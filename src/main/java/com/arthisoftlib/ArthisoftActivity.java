package com.arthisoftlib;

import android.app.Activity;

import com.aispermission.PermissionUtils;

/**
 * Base screen that hands the user's answer to a permission request on to PermissionUtils.
 */
public class ArthisoftActivity extends Activity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this hand-on, the listener held by PermissionUtils gets no answer.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }
}
