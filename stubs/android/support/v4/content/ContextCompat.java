// Stand-in for support-v4's ContextCompat.checkSelfPermission, which the r7 jar kept for Glide
// predates; it hands on to the framework.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
