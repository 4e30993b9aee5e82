/*
 * Drives the member's side menu and title bar on the help-guide screen under Robolectric, checking
 * which activity each tap starts. A member is logged in, the screen is built, and tap opens the
 * drawer and clicks a list row. tapRow then waits for the drawer to close and reads the started
 * activity. The two tests contrast a subscribed member with referrals on (seven rows) against a
 * member without a subscription (six rows), then cover back-press handling and the title bar's
 * areas.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.activities.ConsultationInboxActivity;
import com.selvivio.directory.app.activities.EditSubscriptionSettingsActivity;
import com.selvivio.directory.app.activities.FreeCallsActivity;
import com.selvivio.directory.app.activities.HelpingGuideActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.ProfileActivity;
import com.selvivio.directory.app.activities.SettingsActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.util.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    /**
     * Logs in member "101" before the activity is built, so the screen is created for a logged-in
     * member; setup() drives it through create, start, postCreate, resume and visible.
     */
    static ActivityController<HelpingGuideActivity> memberScreen() {
        AppRun.logIn("101");
        return Robolectric.buildActivity(HelpingGuideActivity.class).setup();
    }

    /** Opens the side menu and taps row pos; returns the screen it opens. */
    static String tapRow(Activity screen, int pos) throws Exception {
        tap(screen, pos);
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        AppRun.runUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(Gravity.START); });
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Opens the drawer and clicks a row. The drawer must be fully open first, because the list
     * lives inside it.
     */
    static void tap(Activity screen, int pos) throws Exception {
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        screen.findViewById(R.id.slidingTitleMenu).performClick();
        // The drawer slides as frames draw; computeScroll stands for the frames.
        AppRun.runUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.START); });
        ListView rows = (ListView) screen.findViewById(R.id.profileMenuLV);
        // Builds the row view through the adapter and passes pos as both position and id, so the
        // item-click listener sees the same values a real tap on that row would give.
        rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
    }

    @Test
    public void eachMenuRowOpensItsScreen() throws Exception {
        // updateMenu(true) is called after the screen is up, so the menu is rebuilt with
        // showReferral already set; setting the flag alone would leave the menu built at launch.
        HelpingGuideActivity screen = memberScreen().get();
        // A subscribed member with referrals on, as the home's status check leaves the menu.
        AppInit.showReferral = true;
        screen.updateMenu(true);
        ListView rows = (ListView) screen.findViewById(R.id.profileMenuLV);
        // Seven rows in this state. Only the first six positions are tapped below, in the order of
        // the screens array: row 0 is the profile, row 5 is this help-guide screen.
        assertEquals(7, rows.getAdapter().getCount());
        Class<?>[] screens = {ProfileActivity.class, EditSubscriptionSettingsActivity.class, ConsultationInboxActivity.class,
                FreeCallsActivity.class, SettingsActivity.class, HelpingGuideActivity.class};
        for (int pos = 0; pos < screens.length; pos++)
            assertEquals(screens[pos].getName(), tapRow(screen, pos));

        // The title-bar ask button and the call-doctor button both lead to the payment home, one
        // started intent each.
        screen.findViewById(R.id.askTitleBarIB).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.btn_call_doctor).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutASubscriptionTheFreeCallsRowIsDropped() throws Exception {
        HelpingGuideActivity screen = memberScreen().get();
        ListView rows = (ListView) screen.findViewById(R.id.profileMenuLV);
        // Without a subscription the free-calls row is absent, so the list has six rows and the
        // later rows shift up by one. Position 3, which was free calls in the subscribed menu, now
        // reads "Settings".
        assertEquals(6, rows.getAdapter().getCount());
        TextView third = (TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.menuNameTV);
        assertEquals("Settings", third.getText().toString());

        // Back with the menu open closes the menu and leaves the screen open.
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        // The drawer has to be fully open before back is pressed, or the back-press path under
        // test would not be taken.
        screen.findViewById(R.id.slidingTitleMenu).performClick();
        AppRun.runUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.START); });
        screen.onBackPressed();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.runUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(Gravity.START); });
        // The screen stays open because back only closed the drawer.
        assertFalse(screen.isFinishing());

        // The title bar: the ask area opens the home, the back area goes back.
        screen.findViewById(R.id.askTitleBarIBLL).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // With the menu closed, the back area of the title bar finishes the screen rather than
        // starting another one.
        screen.findViewById(R.id.backTitleBarIBLL).performClick();
        assertTrue(screen.isFinishing());
    }
}
