/*
 * Robolectric tests for the profile screens: showing and editing the profile, changing the
 * password, subscription info, settings with the language switch, unsubscribing with a reason, and
 * transaction history. Each test logs in member 101 through open(), starts an activity and waits
 * with AppRun.runUntil for the expected fragment in a container before reading views.
 * AppRun.SERVER is reset before and after each test, and its member record is read back to check
 * what the app saved. Where an action makes the app start another activity, AppRun.follow moves
 * the test to it.
 */
package com.selvivio.directory.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.ProfileActivity;
import com.selvivio.directory.app.activities.EditSubscriptionSettingsActivity;
import com.selvivio.directory.app.activities.SettingsActivity;
import com.selvivio.directory.app.fragments.Settings.SettingsFragment;
import com.selvivio.directory.app.fragments.Settings.TransactionHistoryFragment;
import com.selvivio.directory.app.fragments.Settings.UnsubscribeFragment;
import com.selvivio.directory.app.fragments.profile.ChangePasswordFragment;
import com.selvivio.directory.app.fragments.profile.EditProfileFragment;
import com.selvivio.directory.app.fragments.profile.ShowProfileFragment;
import com.selvivio.directory.app.fragments.profile.ShowSubscriptionInfoFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.HashText;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;
import com.selvivio.directory.app.util.phone.VerifyPhoneFragment;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile jobs, each from the screen the side menu opens for a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    @After
    public void freshServer() throws Exception {
        AppRun.SERVER.reset();
    }

    static Activity open(Class<? extends Activity> screen) throws Exception {
        // Logs in before starting, so the screen opens for a logged-in member.
        AppRun.logIn("101");
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static Fragment shown(Activity a, int container) {
        // Null when the container holds no fragment, which lets runUntil conditions with
        // instanceof simply stay false.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(container);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The profile row at a list position (the header is position 0). */
    static View profileRow(Activity a, int row) {
        // Builds a fresh row view from the adapter, skipping the header with row + 1. The view is
        // not laid out, so only its text can be checked.
        ListView list = (ListView) shown(a, R.id.frames_container).getView().findViewById(R.id.lvInformation);
        return list.getAdapter().getView(row + 1, null, list);
    }

    static Activity profile() throws Exception {
        Activity a = open(ProfileActivity.class);
        AppRun.runUntil(() -> shown(a, R.id.frames_container) instanceof ShowProfileFragment);
        return a;
    }

    @Test
    public void theMemberSeesTheProfile() throws Exception {
        // The language is set to Arabic before the profile opens, which is why the third row's
        // expected value is Arabic text.
        AppInit.setCurrentLanguage(RuntimeEnvironment.getApplication().getSharedPreferences("languagePreferences", 0), "ar");
        Activity a = profile();
        assertEquals("Sara Haddad", text(shown(a, R.id.frames_container).getView(), R.id.member_name));
        // Expected rows in list order: email, mobile, the Arabic value, birth date without zero
        // padding, country.
        String[] rows = {"member@example.com", "962 791234567", "\u0630\u0643\u0631", "1990-2-1", "Jordan"};
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], text(profileRow(a, i), R.id.list_row_data));
        // The Arabic label stands at the right end of its half, apart from the value after it.
        ListView list = (ListView) shown(a, R.id.frames_container).getView().findViewById(R.id.lvInformation);
        // Waits for the list to lay out at least the header and one row. getChildAt(1) is then the
        // on-screen email row, which has real positions, unlike profileRow's views.
        AppRun.runUntil(() -> list.getChildCount() > 1);
        ViewGroup email = (ViewGroup) list.getChildAt(1);
        assertTrue(email.getChildAt(0).getRight() < email.getChildAt(1).getLeft());
    }

    @Test
    public void theMemberEditsTheProfileAndTheServerKeepsIt() throws Exception {
        Activity a = profile();
        ListView list = (ListView) shown(a, R.id.frames_container).getView().findViewById(R.id.lvInformation);
        // The header at adapter position 0 holds the editInfo button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.editInfo).performClick();
        AppRun.runUntil(() -> shown(a, R.id.frames_container) instanceof EditProfileFragment);
        Fragment edit = shown(a, R.id.frames_container);
        VerifyPhoneFragment phone = (VerifyPhoneFragment) edit.getChildFragmentManager().findFragmentById(R.id.editProfilePhoneContainer);
        assertEquals("791234567", phone.getPhoneText());
        ((EditText) edit.getView().findViewById(R.id.etEditFirstName)).setText("Salma");
        ((EditText) edit.getView().findViewById(R.id.etEditCity)).setText("Irbid");
        edit.getView().findViewById(R.id.btnEditSave).performClick();

        // Saving starts the profile again, and the test continues in that activity.
        Activity again = AppRun.follow(a);
        AppRun.runUntil(() -> shown(again, R.id.frames_container) instanceof ShowProfileFragment);
        assertEquals("Salma Haddad", text(shown(again, R.id.frames_container).getView(), R.id.member_name));
        JsonObject record = AppRun.SERVER.member("101");
        assertEquals("Salma", record.get("firstName").getAsString());
        assertEquals("Irbid", record.get("city").getAsString());
        // Mobile and email were not edited and must come back unchanged.
        assertEquals("962 791234567", record.get("mobile").getAsString());
        assertEquals("member@example.com", record.get("email").getAsString());
    }

    @Test
    public void theMemberChangesThePassword() throws Exception {
        Activity a = profile();
        // Data row 5, after the five rows the first test checks, opens the change-password form
        // when its value is clicked.
        profileRow(a, 5).findViewById(R.id.list_row_data).performClick();
        AppRun.runUntil(() -> shown(a, R.id.frames_container) instanceof ChangePasswordFragment);
        View form = shown(a, R.id.frames_container).getView();
        ((EditText) form.findViewById(R.id.password)).setText("secret123");
        ((EditText) form.findViewById(R.id.newPassword)).setText("newpass99");
        ((EditText) form.findViewById(R.id.passwordConfirmation)).setText("newpass99");
        form.findViewById(R.id.save).performClick();

        AppRun.runUntil(() -> shown(a, R.id.frames_container) instanceof ShowProfileFragment);
        // Both the server and the session hold the SHA-1 of the new password, not the plain text.
        String hashed = HashText.sha1("newpass99");
        assertEquals(hashed, AppRun.SERVER.member("101").get("password").getAsString());
        assertEquals(hashed, new SessionManager(a).getMemberDetails().getPassword());
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubscribedMemberSeesTheSubscription() throws Exception {
        AppRun.subscribe("101");
        Activity a = open(EditSubscriptionSettingsActivity.class);
        // Waits for both the fragment and the ll_subscribed block, which only becomes visible once
        // the subscription has been read.
        AppRun.runUntil(() -> shown(a, R.id.container) instanceof ShowSubscriptionInfoFragment
                && shown(a, R.id.container).getView().findViewById(R.id.ll_subscribed).getVisibility() == View.VISIBLE);
        View v = shown(a, R.id.container).getView();
        assertEquals("Monthly subscription", text(v, R.id.member_subscriptionType));
        assertEquals("Credit card", text(v, R.id.member_paymentType));
        // Computed from today, so the check holds whenever it runs: renewal is 30 days ahead.
        assertEquals(LocalDate.now().plusDays(30).toString(), text(v, R.id.member_renewalDateTextView));
        assertEquals(a.getString(R.string.account_renewal_date), text(v, R.id.member_renewalDate));
        assertEquals("3.5 JOD", text(v, R.id.member_paymentAmount));
        // The not-subscribed text is hidden for a subscribed member.
        assertEquals(View.GONE, v.findViewById(R.id.txt_not_subscribed).getVisibility());
    }

    static Activity settings() throws Exception {
        Activity a = open(SettingsActivity.class);
        AppRun.runUntil(() -> shown(a, R.id.container) instanceof SettingsFragment);
        return a;
    }

    /** Waits until the settings show this view, e.g. the unsubscribe row once the subscription has been read. */
    static View settingsShow(Activity a, int id) throws Exception {
        AppRun.runUntil(() -> shown(a, R.id.container) instanceof SettingsFragment
                && shown(a, R.id.container).getView().findViewById(id).getVisibility() == View.VISIBLE);
        return shown(a, R.id.container).getView();
    }

    /** Clicks the language row and one of the dialog's buttons: ok_b is Arabic, close_b English. */
    static void chooseLanguage(Activity a, int button) {
        shown(a, R.id.container).getView().findViewById(R.id.ll_language).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The title bar's text and the first menu row's. */
    static String titleAndMenu(Activity a) {
        ListView menu = (ListView) a.findViewById(R.id.profileMenuLV);
        // Joins the title bar text and the first menu row's name with a space; in English this
        // gives "Settings Profile".
        return text(a.getWindow().getDecorView(), R.id.titleBTV) + " " + text(menu.getAdapter().getView(0, null, menu), R.id.menuNameTV);
    }

    @Test
    public void settingsShowTheSubscriptionAndSwitchTheLanguage() throws Exception {
        AppRun.subscribe("101");
        Activity a = settings();
        // Waiting for the unsubscribe row also waits for the subscription data that fills the plan
        // and payment fields.
        View v = settingsShow(a, R.id.unSubscribe);
        assertEquals("Monthly plan", text(v, R.id.txt_plan_name));
        assertEquals("Credit card", text(v, R.id.txt_payment_method));
        assertEquals(View.VISIBLE, v.findViewById(R.id.unSubscribe).getVisibility());
        assertEquals("English", text(v, R.id.txt_language));

        chooseLanguage(a, R.id.ok_b);
        // The label changes right away in the open screen, before any restart.
        assertEquals("\u0627\u0644\u0639\u0631\u0628\u064a\u0629", text(v, R.id.txt_language));
        assertEquals("ar", AppInit.getLanguageShared(a));
        // Waits until the plan holder's price is the expected Arabic text, so the plan has been
        // read again in the new language before the screen restarts.
        AppRun.runUntil(() -> "3.5 \u062f\u064a\u0646\u0627\u0631".equals(SubscriptionPlanHolder.getInstance().retrieve("price")));
        // The settings start again in Arabic, menu included, and in English after the switch back.
        Activity ar = AppRun.follow(a);
        ViewGroup row = (ViewGroup) settingsShow(ar, R.id.unSubscribe).findViewById(R.id.ll_language);
        // The Arabic label stands at the right end of its box, apart from the language after it.
        assertTrue(row.getChildAt(0).getRight() < row.getChildAt(1).getLeft());
        // Checks the title bar and the first menu row together, both in Arabic after the restart.
        assertEquals("\u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u0645\u0644\u0641 \u0627\u0644\u0634\u062e\u0635\u064a", titleAndMenu(ar));
        chooseLanguage(ar, R.id.close_b);
        // Choosing English starts the settings again, which are checked in English below.
        Activity en = AppRun.follow(ar);
        settingsShow(en, R.id.unSubscribe);
        assertEquals("Settings Profile", titleAndMenu(en));
    }

    @Test
    public void theMemberUnsubscribesWithAReason() throws Exception {
        AppRun.subscribe("101");
        Activity a = settings();
        settingsShow(a, R.id.unSubscribe).findViewById(R.id.unSubscribe).performClick();
        ExpandableListView reasons = unsubscribeReasons(a);
        // The first group is expanded and the reason row is found by its text once the children
        // have been added.
        reasons.expandGroup(0);
        AppRun.runUntil(() -> withText(reasons, "It costs too much") != null);
        withText(reasons, "It costs too much").performClick();
        reasons.findViewById(R.id.btnUnsubscribe).performClick();

        Activity again = AppRun.follow(a);
        JsonObject record = AppRun.SERVER.member("101");
        assertEquals(false, record.get("subscribed").getAsBoolean());
        JsonObject feedback = AppRun.SERVER.data.getAsJsonObject("profile").getAsJsonArray("unsubscribeFeedback").get(0).getAsJsonObject();
        // The chosen reason goes to the server as a JSON array of id strings, here only "11".
        assertEquals("[\"11\"]", feedback.get("reasonIds").toString());
        // After the restart, the settings show the not-subscribed text and hide the unsubscribe
        // row.
        assertEquals(View.GONE, settingsShow(again, R.id.txtNotSubscribed).findViewById(R.id.unSubscribe).getVisibility());
    }

    static ExpandableListView unsubscribeReasons(Activity a) throws Exception {
        AppRun.runUntil(() -> shown(a, R.id.container) instanceof UnsubscribeFragment);
        ExpandableListView reasons = (ExpandableListView) shown(a, R.id.container).getView().findViewById(R.id.expReasons);
        // Waits until the three reason groups have loaded before anything is expanded.
        AppRun.runUntil(() -> reasons.getExpandableListAdapter().getGroupCount() == 3);
        return reasons;
    }

    /** The view that shows this text, as the member finds it on the screen. */
    static View withText(View root, String text) {
        // Depth-first search in child order: returns the first view whose text equals the given
        // text exactly, or null if none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static RecyclerView transactions(Activity a) throws Exception {
        // The history opens from the settings' transaction-history row.
        shown(a, R.id.container).getView().findViewById(R.id.txt_transaction_history).performClick();
        AppRun.runUntil(() -> shown(a, R.id.container) instanceof TransactionHistoryFragment);
        return (RecyclerView) shown(a, R.id.container).getView().findViewById(R.id.rvTransactions);
    }

    @Test
    public void theMemberSeesTheTransactionHistory() throws Exception {
        Activity a = settings();
        RecyclerView list = transactions(a);
        // Waits until both transactions are laid out. Child 0 is the newest, the unsubscribe.
        AppRun.runUntil(() -> list.getChildCount() == 2);
        View newest = list.getChildAt(0);
        // The row text is the transaction-type string followed directly by the plan name, with no
        // separator.
        assertEquals(a.getString(R.string.unsubscribed_transaction) + "Monthly plan", text(newest, R.id.tvTransaction));
        assertEquals("Credit card", text(newest, R.id.tvMethodName));
        assertEquals("2023-05-10", text(newest, R.id.tvTransactionDate));
        assertEquals(a.getString(R.string.subscribed_transaction) + "Monthly plan", text(list.getChildAt(1), R.id.tvTransaction));
    }
}
