/* Stand-in for Google Analytics' Logger: the level is accepted and ignored (Google Analytics works through Google Play services on a device and is not served). */
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }
}
