// Stand-in for LeanCloud's push SDK entry point (com.avos.avoscloud.AVOSCloud): no push service
// runs here; it keeps the application context that the app's push receiver builds its
// notification with. Pushes reach the app as the broadcast its CustomReceiver listens for.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    public static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        // The id and key are ignored, unlike LeanCloud's SDK.
        applicationContext = context.getApplicationContext();
    }

    public static void setDebugLogEnabled(boolean enabled) {
        // No SDK log to switch on here.
    }
}
