/*
 * Drives the profile, subscription and settings screens under Robolectric against the in-process
 * AppRun.SERVER. Each test feeds a rule bad input first, then checks both the error the screen
 * shows and the server data that stayed unchanged. Most tests build on member 101 and on helpers
 * imported from ProfileJobsTest, and rewrite the server's JSON before or while a screen is open to
 * steer which branch the app takes. Each step clicks a view and hands control to AppRun.runUntil
 * before any assertion reads the result.
 */
package com.selvivio.directory.app.profile;

import static com.selvivio.directory.app.profile.ProfileJobsTest.chooseLanguage;
import static com.selvivio.directory.app.profile.ProfileJobsTest.open;
import static com.selvivio.directory.app.profile.ProfileJobsTest.profile;
import static com.selvivio.directory.app.profile.ProfileJobsTest.profileRow;
import static com.selvivio.directory.app.profile.ProfileJobsTest.settings;
import static com.selvivio.directory.app.profile.ProfileJobsTest.settingsShow;
import static com.selvivio.directory.app.profile.ProfileJobsTest.shown;
import static com.selvivio.directory.app.profile.ProfileJobsTest.text;
import static com.selvivio.directory.app.profile.ProfileJobsTest.transactions;
import static com.selvivio.directory.app.profile.ProfileJobsTest.unsubscribeReasons;
import static com.selvivio.directory.app.profile.ProfileJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EditSubscriptionSettingsActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.profile.ChangePasswordFragment;
import com.selvivio.directory.app.fragments.profile.EditProfileFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.HashText;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the profile and settings jobs rest on, each tried with the member's mistakes. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /**
     * Runs both before and after every test, so the rows one test adds to the server data never
     * reach the next test, and the last test leaves none behind.
     */
    @Before
    @After
    public void freshServer() throws Exception {
        AppRun.SERVER.reset();
    }

    /**
     * Returns the Gson object held in the server data itself, so rows added through it change what
     * the screens load later.
     */
    static JsonObject profileData() {
        return AppRun.SERVER.data.getAsJsonObject("profile");
    }

    @Test
    public void changePasswordChecksRunInOrderAndNothingIsSentUntilAllPass() throws Exception {
        Activity a = profile();
        profileRow(a, 5).findViewById(R.id.list_row_data).performClick();
        AppRun.runUntil(() -> shown(a, R.id.frames_container) instanceof ChangePasswordFragment);
        View form = shown(a, R.id.frames_container).getView();
        // Each row holds the old password, the new one, the confirmation, the TextInputLayout that
        // must show the error and the string it must end with. Each row passes every earlier check
        // and fails exactly one. For example, the fourth row gives the right old password again as
        // the new one, so it gets past the old-password checks and stops at samePass on the
        // new-password field.
        Object[][] tries = {
                {"", "newpass99", "newpass99", R.id.tilPP, R.string.prevPassMsg},
                {"secret12", "newpass99", "newpass99", R.id.tilPP, R.string.rightPassword},
                {"secret123", "", "", R.id.tilNP, R.string.rePassword},
                {"secret123", "secret123", "secret123", R.id.tilNP, R.string.samePass},
                {"secret123", "abc12", "abc12", R.id.tilNP, R.string.passMustBe},
                {"secret123", "newpass99", "", R.id.tilCP, R.string.rePassword},
                {"secret123", "newpass99", "newpass98", R.id.tilCP, R.string.passConfirmError}};
        for (Object[] t : tries) {
            ((EditText) form.findViewById(R.id.password)).setText((String) t[0]);
            ((EditText) form.findViewById(R.id.newPassword)).setText((String) t[1]);
            ((EditText) form.findViewById(R.id.passwordConfirmation)).setText((String) t[2]);
            form.findViewById(R.id.save).performClick();
            AppRun.runUntil(() -> true);
            CharSequence error = ((TextInputLayout) form.findViewById((Integer) t[3])).getError();
            // Only the ending of the error is compared, and the failure message names all three
            // inputs so the failing row can be told apart.
            assertTrue(t[0] + "/" + t[1] + "/" + t[2] + ": " + error, error != null && error.toString().endsWith(a.getString((Integer) t[4])));
        }
        // After all seven rows the stored hash is still that of the old password, so no row
        // changed the member on the server, and the form stays open.
        assertEquals(HashText.sha1("secret123"), AppRun.SERVER.member("101").get("password").getAsString());
        assertTrue(shown(a, R.id.frames_container) instanceof ChangePasswordFragment);
    }

    @Test
    public void editProfileRefusesAnEmptyNameAndAnEmailAnotherMemberHas() throws Exception {
        // Member 102 is a copy of 101 with only its id and email changed, so the email typed later
        // belongs to another member.
        JsonObject other = AppRun.SERVER.member("101").deepCopy();
        other.addProperty("id", "102");
        other.addProperty("email", "omar@example.com");
        AppRun.SERVER.array("members").add(other);
        Activity a = profile();
        profileRow(a, -1).findViewById(R.id.editInfo).performClick();
        AppRun.runUntil(() -> shown(a, R.id.frames_container) instanceof EditProfileFragment);
        View form = shown(a, R.id.frames_container).getView();

        ((EditText) form.findViewById(R.id.etEditFirstName)).setText("");
        form.findViewById(R.id.btnEditSave).performClick();
        AppRun.runUntil(() -> true);
        // The empty first name is refused with a field error alone, and no toast is shown.
        assertTrue(((TextInputLayout) form.findViewById(R.id.tilEditFirstName)).getError().toString()
                .endsWith(a.getString(R.string.revamp_nameErrorEmpty)));
        assertEquals(null, ShadowToast.getLatestToast());

        ((EditText) form.findViewById(R.id.etEditFirstName)).setText("Sara");
        ((EditText) form.findViewById(R.id.etEditEmail)).setText("omar@example.com");
        form.findViewById(R.id.btnEditSave).performClick();
        // The duplicate email is refused with this toast, after which the save button is usable
        // again and member 101 keeps its stored email.
        AppRun.runUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.findViewById(R.id.btnEditSave).isEnabled());
        assertEquals("member@example.com", AppRun.SERVER.member("101").get("email").getAsString());
    }

    @Test
    public void theSubscriptionScreenTellsAnEndingSubscriptionAndSendsANonMemberToPay() throws Exception {
        JsonObject ending = new JsonObject();
        // The subscription renews nine days from today but is marked unsubscribed, which the
        // screen words with the end-date label instead of a renewal.
        for (String[] f : new String[][]{{"id", "5001"}, {"memberId", "101"}, {"planId", "21"}, {"paymentMethod", "Credit card"},
                {"renewalDate", LocalDate.now().plusDays(9).toString()}, {"status", "unsubscribed"}})
            ending.addProperty(f[0], f[1]);
        profileData().getAsJsonArray("subscriptions").add(ending);
        Activity a = open(EditSubscriptionSettingsActivity.class);
        AppRun.runUntil(() -> shown(a, R.id.container).getView().findViewById(R.id.txt_not_subscribed).getVisibility() == View.VISIBLE);
        View v = shown(a, R.id.container).getView();
        assertEquals(a.getString(R.string.account_end_date), text(v, R.id.member_renewalDate));
        // The date appears exactly as stored, in LocalDate's ISO form.
        assertEquals(LocalDate.now().plusDays(9).toString(), text(v, R.id.member_renewalDateTextView));

        // remove(0) empties the array only if the added subscription was its single entry, which
        // the next screen's check depends on.
        profileData().getAsJsonArray("subscriptions").remove(0);
        Activity none = open(EditSubscriptionSettingsActivity.class);
        // With no subscription, the screen finishes itself and the next activity Robolectric
        // recorded as started is PaymentChooserActivity.
        AppRun.runUntil(none::isFinishing);
        assertEquals(PaymentChooserActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsubscribingNeedsAReasonOrFeedbackAndARunningSubscription() throws Exception {
        // The subscription is running, so the first click can fail only for the missing reason or
        // feedback.
        AppRun.subscribe("101");
        Activity a = settings();
        settingsShow(a, R.id.unSubscribe).findViewById(R.id.unSubscribe).performClick();
        ExpandableListView reasons = unsubscribeReasons(a);
        reasons.expandGroup(0);
        AppRun.runUntil(() -> withText(reasons, "I pay for another service") != null);
        View hint = withText(reasons, "Tell us which one in the feedback box");
        // The first click on the reason shows its hint and the second hides it again, so the
        // reason is unselected before unsubscribing.
        withText(reasons, "I pay for another service").performClick();
        AppRun.runUntil(() -> true);
        assertEquals(View.VISIBLE, hint.getVisibility());
        withText(reasons, "I pay for another service").performClick();
        AppRun.runUntil(() -> true);
        assertEquals(View.GONE, hint.getVisibility());
        // With no reason chosen and an empty feedback box, the click opens a dialog instead of
        // sending anything, and ok_b closes it.
        reasons.findViewById(R.id.btnUnsubscribe).performClick();
        AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.please_submit_reason_or_feedback), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_dialog_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_b).performClick();

        // Group 2 holds the feedback box, which is found by its hint once the group is expanded.
        reasons.expandGroup(2);
        AppRun.runUntil(() -> withHint(reasons) != null);
        withHint(reasons).setText("I am travelling for a year");
        // With subscribed turned off on the server, the request is refused with this toast, and
        // the button is enabled again afterwards.
        AppRun.SERVER.member("101").addProperty("subscribed", false);
        reasons.findViewById(R.id.btnUnsubscribe).performClick();
        AppRun.runUntil(() -> "You have no active subscription.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reasons.findViewById(R.id.btnUnsubscribe).isEnabled());

        // After subscribing again, the same click goes through. The one saved feedback entry
        // carries the typed text and an empty reasonIds array, because the reason was toggled off.
        AppRun.subscribe("101");
        reasons.findViewById(R.id.btnUnsubscribe).performClick();
        AppRun.follow(a);
        JsonArray feedback = profileData().getAsJsonArray("unsubscribeFeedback");
        assertEquals(1, feedback.size());
        assertEquals("I am travelling for a year", feedback.get(0).getAsJsonObject().get("otherReason").getAsString());
        assertEquals(0, feedback.get(0).getAsJsonObject().getAsJsonArray("reasonIds").size());
    }

    /**
     * Searches the view tree depth first and returns the first EditText whose hint equals the
     * feedback prompt, or null when no view matches.
     */
    static EditText withHint(View root) {
        if (root instanceof EditText && "Write your feedback here".contentEquals(((EditText) root).getHint()))
            return (EditText) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = withHint(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void theLanguageSwitchSavesTheChoiceAndAsksThePriceInIt() throws Exception {
        // Clearing the held plan data means a price appears there only after the screen asks for
        // it again in the current language.
        SubscriptionPlanHolder.getInstance().getData().clear();
        Activity a = settings();
        chooseLanguage(a, R.id.close_b);
        assertEquals("English", text(shown(a, R.id.container).getView(), R.id.txt_language));
        assertEquals("en", AppInit.getLanguageShared(a));
        // In English the price comes back as the amount followed by JOD.
        AppRun.runUntil(() -> "3.5 JOD".equals(SubscriptionPlanHolder.getInstance().retrieve("price")));

        // After ok_b, the price comes back in the other language's text, and a newly opened
        // settings screen shows that language's name.
        chooseLanguage(a, R.id.ok_b);
        AppRun.runUntil(() -> "3.5 \u062f\u064a\u0646\u0627\u0631".equals(SubscriptionPlanHolder.getInstance().retrieve("price")));
        Activity again = settings();
        assertEquals("\u0627\u0644\u0639\u0631\u0628\u064a\u0629", text(shown(again, R.id.container).getView(), R.id.txt_language));
        // close_b on the new screen brings back English, saves en, and the price is asked for in
        // English again.
        chooseLanguage(again, R.id.close_b);
        assertEquals("English", text(shown(again, R.id.container).getView(), R.id.txt_language));
        assertEquals("en", AppInit.getLanguageShared(again));
        AppRun.runUntil(() -> "3.5 JOD".equals(SubscriptionPlanHolder.getInstance().retrieve("price")));
    }

    @Test
    public void theHistoryLeavesItsLoadingViewOnARefusalAndPagesOnScrolling() throws Exception {
        // Twelve history rows are added, and 10 + day keeps every day two digits (11 to 22), so
        // the date strings also sort correctly as text.
        for (int day = 1; day <= 12; day++) {
            JsonObject row = new JsonObject();
            for (String[] f : new String[][]{{"memberId", "101"}, {"subscriptionType", "new"}, {"serviceName", "Monthly plan"},
                    {"paymentUsed", "Mobile"}, {"subscriptionDate", "2024-01-" + (10 + day)}})
                row.addProperty(f[0], f[1]);
            profileData().getAsJsonArray("history").add(row);
        }
        Activity a = settings();
        JsonObject member = AppRun.SERVER.member("101");
        // With member 101 gone from members, the history request is refused while the screen
        // loads, so the page must show its retry button. The same object is added back before
        // retrying.
        AppRun.SERVER.array("members").remove(member);
        RecyclerView list = transactions(a);
        View page = shown(a, R.id.container).getView();
        AppRun.runUntil(() -> page.findViewById(R.id.btnRetry) != null && page.findViewById(R.id.btnRetry).isShown());

        AppRun.SERVER.array("members").add(member);
        page.findViewById(R.id.btnRetry).performClick();
        // The first page holds 10 rows and starts with the newest row, day 12.
        AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("2024-01-22", text(list.getChildAt(0), R.id.tvTransactionDate));
        // Scrolling 2000 pixels down reaches the end of the first page and loads more, and the
        // wait ends once the adapter reports 14 items.
        list.scrollBy(0, 2000);
        AppRun.runUntil(() -> list.getAdapter().getItemCount() == 14);
    }
}
