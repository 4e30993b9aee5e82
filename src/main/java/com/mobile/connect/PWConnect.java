/*
 * Holds the version string and the TEST or LIVE provider mode.
 */
package com.mobile.connect;

public final class PWConnect {

    public static final String CONNECT_VERSION = "1.0";

    public enum PWProviderMode {
        TEST,
        LIVE
    }

    private PWConnect() {
    }
}
