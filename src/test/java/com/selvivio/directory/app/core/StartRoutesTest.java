/*
 * Checks where the splash sends each kind of account. It adds members to the fake server by
 * copying member "101" and changing one field, then launches the app and reads the next started
 * intent. A complete member goes to the payment home and the splash finishes. An incomplete
 * profile goes to the entry screen. A doctor account is logged out behind an alert while the
 * splash stays. A last test counts calls to the push-status endpoint across two launches.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.util.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StartRoutesTest {

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    /**
     * deepCopy keeps the changes away from member "101", whom other tests log in. The copy keeps
     * all of 101's other fields, so only id and the one given field differ.
     */
    static void addMember(String id, String field, String value) {
        JsonObject member = AppRun.SERVER.member("101").deepCopy();
        member.addProperty("id", id);
        member.addProperty(field, value);
        AppRun.SERVER.array("members").add(member);
    }

    @Test
    public void aMemberIsSentFromTheSplashToTheHome() throws Exception {
        AppRun.logIn("101");
        // Core.launch gives the splash, and Core.next gives the intent it starts. The splash
        // finishing shows it is not left under the home.
        Activity splash = Core.launch();
        Intent next = Core.next(splash);
        assertEquals(PaymentChooserActivity.class.getName(), Core.target(next));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theStartRoutesByTheKindOfAccount() throws Exception {
        // An incomplete profile goes to the profile form.
        addMember("102", "isComplete", "0");
        AppRun.logIn("102");
        Intent next = Core.next(Core.launch());
        assertEquals(EntryModuleActivity.class.getName(), Core.target(next));
        assertEquals(4, next.getIntExtra("screenType", 0));

        // A doctor's account is logged out and told to use the doctor app, over a splash that stays.
        addMember("103", "memberType", "2");
        AppRun.logIn("103");
        Activity splash = Core.launch();
        // The alert shows asynchronously, so this waits until the latest dialog exists and is
        // showing before reading its message.
        AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.only_members), ((TextView) dialog.findViewById(R.id.alert_dialog_msg)).getText().toString());
        assertFalse(splash.isFinishing());
        // A fresh SessionManager on the splash reads the stored login, which the doctor route has
        // cleared.
        assertFalse(new SessionManager(splash).isLoggedIn());
    }

    @Test
    public void thePushRegistrationIsCheckedOnceAMember() throws Exception {
        // Core.count is asked before the launches, so the counter covers both of them; one check
        // after two launches shows a second launch skips it.
        AtomicInteger checks = Core.count("Member/checkParseStatus");
        AppRun.logIn("101");
        Core.next(Core.launch());
        Core.next(Core.launch());
        assertEquals(1, checks.get());
    }
}
