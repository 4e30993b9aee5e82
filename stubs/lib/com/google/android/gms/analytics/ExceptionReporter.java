/* Stand-in for Google Analytics' ExceptionReporter: logs an uncaught exception, then passes it to the handler it wraps (Google Analytics works through Google Play services on a device and is not served). */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("GoogleAnalytics", "uncaught exception in " + thread.getName(), throwable);
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
