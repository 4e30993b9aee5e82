/*
 * Tests three outcomes of a logout. Log out from the menu clears the session, removes the device
 * on the server and returns to the splash. A pushed logout ends the session without a notification
 * and closes the screen on its next resume. A logout the server cannot carry out leaves the member
 * logged in.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.activities.HelpingGuideActivity;
import com.selvivio.directory.app.activities.LandingActivity;
import com.selvivio.directory.app.activity.SplashScreen;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.util.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    /** A member whose device the server sends pushes to. */
    static ActivityController<HelpingGuideActivity> memberWithDevice(String token) {
        // The same token goes into member 101's devices in the stub data and into the local
        // session as the registration id, so the server's list and the app's token match.
        JsonArray devices = new JsonArray();
        devices.add(token);
        AppRun.SERVER.member("101").add("devices", devices);
        ActivityController<HelpingGuideActivity> screen = MenuTest.memberScreen();
        new SessionManager(screen.get()).setRegistrationId(token);
        return screen;
    }

    @Test
    public void aMemberLogsOutFromTheMenu() throws Exception {
        ActivityController<HelpingGuideActivity> shown = memberWithDevice("tok-1");
        HelpingGuideActivity screen = shown.get();
        // getView(5, null, null) builds row 5 on its own to read its label; MenuTest.tap then taps
        // that same row.
        assertEquals("Log out", ((android.widget.TextView) ((ListView) screen.findViewById(R.id.profileMenuLV)).getAdapter()
                .getView(5, null, null).findViewById(R.id.menuNameTV)).getText().toString());
        MenuTest.tap(screen, 5);
        assertEquals(SplashScreen.class.getName(), Core.target(Core.next(screen)));

        assertFalse(new SessionManager(screen).isLoggedIn());
        assertEquals(0, AppRun.SERVER.member("101").getAsJsonArray("devices").size());
        assertTrue(screen.isFinishing());
        // The old screen is destroyed before a fresh launch, which without a session lands on the
        // landing screen.
        shown.destroy();
        assertEquals(LandingActivity.class, AppRun.follow(Core.launch()).getClass());
    }

    @Test
    public void aPushedLogoutEndsTheSessionAndTheScreen() throws Exception {
        AppRun.logIn("101");
        ActivityController<HelpingGuideActivity> screen = Robolectric.buildActivity(HelpingGuideActivity.class).setup();
        Core.push(new JSONObject().put("notificationType", "generic").put("notificationAction", "logout"));

        assertFalse(new SessionManager(screen.get()).isLoggedIn());
        NotificationManager notifications = (NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        // The session is already gone after the push; pausing and resuming is what makes the
        // screen finish and start the splash.
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
        assertEquals(SplashScreen.class.getName(), Core.target(Core.next(screen.get())));
    }

    @Test
    public void aLogoutTheServerRefusesKeepsTheSession() throws Exception {
        HelpingGuideActivity screen = memberWithDevice("tok-1").get();
        // Removing member 101 from the members array makes the server side of the logout fail.
        AppRun.SERVER.array("members").remove(AppRun.SERVER.member("101"));
        AtomicInteger calls = Core.count("Member/membermobilelogout");
        MenuTest.tap(screen, 5);
        AppRun.runUntil(() -> calls.get() == 1);
        // After the one counted call, ten more passes give the app time to handle the reply before
        // the session is checked.
        for (int i = 0; i < 10; i++)
            AppRun.runUntil(() -> true);
        assertTrue(new SessionManager(screen).isLoggedIn());
        assertFalse(screen.isFinishing());
    }
}
