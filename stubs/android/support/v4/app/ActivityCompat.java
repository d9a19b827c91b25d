// Stand-in for support-v4's ActivityCompat.requestPermissions, which the r7 jar kept for Glide
// predates; it hands on to the framework.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Always goes to the framework, unlike support-v4, which below API 23 answers the activity
     * itself without asking.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
