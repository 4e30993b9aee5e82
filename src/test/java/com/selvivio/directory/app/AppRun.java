package com.selvivio.directory.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** Runs the app against the backend replacement on this machine, as its users start it. */
public class AppRun {

    public static final BackendServer SERVER = startServer();

    private static BackendServer startServer() {
        try {
            return BackendServer.start(Integer.getInteger("selvivio.probePort"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper and its clock run until the condition holds (at most 60 s of app time). */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not get there");
    }

    /** The next activity the app starts, created from its intent; a permission prompt is granted. */
    public static Activity follow(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (next[0].getComponent() == null) {
            String[] asked = next[0].getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            from.onRequestPermissionsResult(0, asked, granted);
            return follow(from);
        }
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
