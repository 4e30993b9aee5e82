/*
 * Shared helpers for the core tests, driving the app under Robolectric. next follows whatever
 * activity the app starts from a screen and grants any permission prompt on the way. launch and
 * launchGranted start from the splash screen. push feeds a push message through the app's
 * broadcast receiver, then runs the service that receiver starts. count wraps a backend-stub
 * endpoint with a call counter and parks the real endpoint in held; restore puts those endpoints
 * back and resets the stub server and the static app flags, so every test class calls it after
 * each test.
 */
package com.selvivio.directory.app.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.activities.FreeCallsActivity;
import com.selvivio.directory.app.activities.LandingActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activity.SplashScreen;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.notification.GCMPushReceiverService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.BackendServer;

/** Small helpers for the core area's tests. */
final class Core {

    /**
     * Real endpoints displaced by count, keyed by endpoint key; restore reinstates and empties it,
     * so entries live only between a count call and the next restore.
     */
    private static final Map<String, BackendServer.Endpoint> held = new HashMap<>();

    private Core() {
    }

    /** The next intent the app starts from this activity; a permission prompt is granted. */
    static Intent next(Activity from) throws Exception {
        return next(from, true);
    }

    private static Intent next(Activity from, boolean grant) throws Exception {
        final Intent[] next = new Intent[1];
        AppRun.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // A permission prompt is an implicit intent with no component that carries the requested
        // names. When granting, those names are granted in the shadow application and reported
        // back to the activity, and the search starts again, so the intent after the prompt is
        // what comes back; repeated prompts are each granted the same way.
        if (grant && next[0].getComponent() == null && next[0].hasExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) {
            String[] asked = next[0].getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // A new int[] is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
            // asked permission is reported as granted.
            from.onRequestPermissionsResult(0, asked, new int[asked.length]);
            return next(from);
        }
        return next[0];
    }

    /** Starts the app from its launcher; returns the splash. */
    static Activity launch() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    /** Starts the app from its launcher, granting its first permission prompt. */
    static Activity launchGranted() throws Exception {
        Activity splash = launch();
        // Grant is false so the prompt itself comes back unanswered and is answered below;
        // whatever the splash starts after that is left for the caller's own next call.
        Intent prompt = next(splash, false);
        String[] asked = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(0, asked, new int[asked.length]);
        return splash;
    }

    /** A push from the backend, as GCM hands it to the app's receiver; runs the service it starts. */
    static void push(org.json.JSONObject notification) throws Exception {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.selvivio.directory");
        // The message extra is a JSON string whose notification field holds the notification as an
        // encoded string, not as a nested object.
        gcm.putExtra("message", new org.json.JSONObject().put("type", "notification")
                .put("notification", notification.toString()).toString());
        RuntimeEnvironment.getApplication().sendBroadcast(gcm);
        final Intent[] service = new Intent[1];
        AppRun.runUntil(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // Robolectric records a started service without running it, so the recorded intent is used
        // to build, create and start the service here, with flags 0 and start id 1.
        Robolectric.buildService(GCMPushReceiverService.class, service[0]).create().startCommand(0, 1);
    }

    /**
     * Explicit intents give their class name; implicit ones, such as a store link or a permission
     * prompt, give their action.
     */
    static String target(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** The shown view whose text is this text. */
    static View byText(View root, CharSequence text) {
        // Depth-first search in child order: the first TextView, including subclasses such as
        // Button, whose text as a plain string equals the given text wins. Spans are ignored by
        // the toString comparison, and null comes back when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text.toString()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Counts the calls of this endpoint until restore(). */
    static AtomicInteger count(String key) throws Exception {
        AtomicInteger calls = new AtomicInteger();
        BackendServer.Endpoint real = AppRun.SERVER.endpoint(key);
        synchronized (AppRun.SERVER) {
            // putIfAbsent keeps the first, real endpoint. Counting the same key twice wraps the
            // first wrapper, so both counters rise on each call, and restore still reinstates the
            // original.
            held.putIfAbsent(key, real);
            AppRun.SERVER.on(key, body -> {
                calls.incrementAndGet();
                return real.answer(body);
            });
        }
        return calls;
    }

    /** The server's data and endpoints and the app's statics back as they start. */
    static void restore() throws Exception {
        synchronized (AppRun.SERVER) {
            for (Map.Entry<String, BackendServer.Endpoint> e : held.entrySet())
                AppRun.SERVER.on(e.getKey(), e.getValue());
            held.clear();
            AppRun.SERVER.reset();
        }
        AppConstants.HAS_SUBSCRIPTION_KEY = false;
        AppConstants.MENU_ITEM_FREE_CALLS = 2;
        AppConstants.MENU_ITEM_SETTINGS = 3;
        AppConstants.MENU_ITEM_HELP = 4;
        AppConstants.regId = "";
        AppConstants.CHOOSEN_LANGUAGE = "en";
        AppInit.showReferral = false;
        AppInit.redirectAction = "";
        FreeCallsActivity.instanceShare = false;
        PaymentChooserActivity.firstRun = true;
        LandingActivity.knowledgeMaterialItems.clear();
        java.util.Locale.setDefault(java.util.Locale.US);
    }
}
