/* Stand-in for the private analytics wrapper library, which is absent: every call only writes to android.util.Log. */
package com.selvivio.analytics.lib.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * One lazily created instance turns each call into an info log line of its arguments, leaving
 * initAll's activity and context unused.
 */
public class SelvivioAnalyticsWrapper {

    private static final String TAG = "AnalyticsWrapper";

    private static SelvivioAnalyticsWrapper instance;

    public static synchronized SelvivioAnalyticsWrapper getInstance() {
        if (instance == null) {
            instance = new SelvivioAnalyticsWrapper();
        }
        return instance;
    }

    public void initAll(int environmentId, int applicationId, String googleAnalyticsId, Activity activity,
                        Context context, boolean isDevelopment) {
        Log.i(TAG, "initAll " + environmentId + " " + applicationId + " " + googleAnalyticsId + " " + isDevelopment);
    }

    public void setAmplitudeUserId(String userId) {
        Log.i(TAG, "userId=" + userId);
    }

    public void setUserProperties(JSONObject properties) {
        Log.i(TAG, "userProperties=" + properties);
    }

    public void sendEvent(String pageName, String label, String action, String value, JSONObject properties,
                          String locale) {
        Log.i(TAG, pageName + "::" + label + "::" + action + "::" + value + " " + properties + " " + locale);
    }
}
