/* Stand-in for Google Analytics' Tracker: sending a hit only writes it to android.util.Log (Google Analytics works through Google Play services on a device and is not served). */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " [" + screenName + "] " + hit);
    }
}
