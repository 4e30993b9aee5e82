/* Stand-in for Crashlytics: reports go to android.util.Log (the real library sends crash reports to a hosted service and is not served). */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "userIdentifier=" + identifier);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "userEmail=" + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "userName=" + name);
    }
}
