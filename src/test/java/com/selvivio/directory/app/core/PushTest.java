/*
 * Checks push notifications end to end for a logged-in member. The splash starts a registration
 * service whose token reaches the server's member record. A pushed notification then shows its
 * title and text, and opening it reaches a page or screen chosen by its notificationAction. open()
 * pushes, reads the first shown notification, clears the shade and starts the intent saved in its
 * content PendingIntent, as a tap on the notification would. The second test runs three pushes in
 * sequence: recommendation, user_rate, and recommendation again after logout. Session state set by
 * one push is read before the next.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.activities.ConsultationInboxActivity;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.NotificationViewActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activity.SplashScreen;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.notification.GCMRegistrationIntentService;
import com.selvivio.util.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    /** Pushes this notification and opens it as the member taps it. */
    static Activity open(JSONObject notification) throws Exception {
        Core.push(notification);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the right notification only because the shade is emptied after each read.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Clearing the shade lets the next open() find its own notification at index 0 rather than
        // one left from an earlier push.
        manager.cancelAll();
        // getSavedIntent is the intent wrapped in the notification's content PendingIntent, so
        // starting it reproduces what a tap on the notification launches.
        return AppRun.start(shadowOf(shown.contentIntent).getSavedIntent());
    }

    @Test
    public void theDeviceRegistersAndAPushIsShownAndOpened() throws Exception {
        AppRun.logIn("101");
        // The token comes (as it does on a phone) before the server's first answers are read.
        ActivityController<SplashScreen> start = Robolectric.buildActivity(SplashScreen.class).create();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Runs the registration service's command with flags 0 and start id 1.
        Robolectric.buildService(GCMRegistrationIntentService.class, registration).create().startCommand(0, 1);
        SessionManager session = new SessionManager(start.get());
        // The token may be stored after startCommand returns, so this polls up to 100 times at 20
        // ms, about two seconds, and moves on with whatever is stored then.
        for (int i = 0; i < 100 && session.getRegistrationId().isEmpty(); i++)
            Thread.sleep(20);
        String token = session.getRegistrationId();
        // Continues the same splash through the rest of its lifecycle now that the token is in the
        // session.
        Activity splash = start.start().postCreate(null).resume().visible().get();
        assertEquals(PaymentChooserActivity.class.getName(), Core.target(Core.next(splash)));
        // The server's record of member "101" lists the token among its devices, so the
        // registration reached the backend.
        assertTrue(AppRun.SERVER.member("101").getAsJsonArray("devices").contains(new JsonPrimitive(token)));

        // notificationtitle and notificationMessage feed the shade entry, while
        // notificationPageTitle and notificationPageMessage feed the page it opens, as the
        // assertions below show.
        Core.push(new JSONObject().put("notificationType", "generic").put("notificationAction", "news")
                .put("notificationtitle", "New on Selvivio").put("notificationMessage", "Video calls are here")
                .put("notificationPageTitle", "Video calls").put("notificationPageMessage", "Call a doctor with video."));
        NotificationManager manager = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New on Selvivio", shadowOf(shown).getContentTitle().toString());
        assertEquals("Video calls are here", shadowOf(shown).getContentText().toString());

        Activity page = AppRun.start(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(NotificationViewActivity.class, page.getClass());
        assertEquals("Video calls", ((TextView) page.findViewById(R.id.notificationActivityTitleTV)).getText().toString());
        assertEquals("Call a doctor with video.", ((TextView) page.findViewById(R.id.notificationActivityBodyTV)).getText().toString());
        // Finds the continue button by its text in the whole window and clicks it, which leads to
        // the payment home.
        Core.byText(page.getWindow().getDecorView(), page.getString(R.string.core_continue)).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), Core.target(shadowOf(page).getNextStartedActivity()));
    }

    @Test
    public void anOpenedPushGoesWhereItsActionSays() throws Exception {
        AppRun.logIn("101");
        Activity page = open(new JSONObject().put("notificationType", "generic").put("notificationAction", "recommendation")
                .put("consultation_id", "c-7"));
        // A recommendation push opens the consultation inbox and passes consultation_id on as the
        // consultationId extra.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ConsultationInboxActivity.class.getName(), Core.target(next));
        assertEquals("c-7", next.getStringExtra("consultationId"));
        // A null second read shows the page started exactly one activity.
        assertNull(shadowOf(page).getNextStartedActivity());

        page = open(new JSONObject().put("notificationType", "generic").put("notificationAction", "user_rate")
                .put("consultation_id", "c-8"));
        // A user_rate push opens the payment home and stores the rating as pending in the session
        // with its consultation id, "c-8" here.
        assertEquals(PaymentChooserActivity.class.getName(), Core.target(shadowOf(page).getNextStartedActivity()));
        assertNull(shadowOf(page).getNextStartedActivity());
        SessionManager session = new SessionManager(page);
        assertTrue(session.getIsPendingRating());
        assertEquals("c-8", session.getPendingRatingId());

        // A guest is asked to log in first.
        session.logoutMember();
        page = open(new JSONObject().put("notificationType", "generic").put("notificationAction", "recommendation")
                .put("consultation_id", "c-7"));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(EntryModuleActivity.class.getName(), Core.target(next));
        // The guest is routed to the entry screen with screenType 1; the 0 passed to getIntExtra
        // is only the default for a missing extra.
        assertEquals(1, next.getIntExtra("screenType", 0));
    }
}
