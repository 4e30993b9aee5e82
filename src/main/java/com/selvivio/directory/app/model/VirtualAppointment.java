package com.selvivio.directory.app.model;

import java.util.TimeZone;

public class VirtualAppointment {

    /**
     * The device's current offset from GMT in hours, e.g. "3", "-5" or "5.5".
     */
    public static String gmtDiff() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        if (minutes % 60 == 0) {
            return String.valueOf(minutes / 60);
        }
        return String.valueOf(minutes / 60f);
    }
}
