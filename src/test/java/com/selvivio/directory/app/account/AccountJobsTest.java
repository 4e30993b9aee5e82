/*
 * Walks each account job end to end through the real screens: log in, Facebook sign-up,
 * registration, completing a profile, both ways of resetting a password, a guest's public question
 * and mobile verification. Screens are opened through Entry helpers, driven by typing and clicks,
 * and the main looper is run with AppRun.runUntil until the expected view, dialog or fragment
 * appears. Each test then checks the started activity's intent, the session and the server's
 * member records or outbox. Every test starts after Entry.clean in setUp.
 */
package com.selvivio.directory.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.paidquestion.SendQuestionConferenceFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.HashText;
import com.thrivecom.ringcaptcha.RingcaptchaAPIController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The account jobs, each from the landing (or the screen that opens it), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // The member counts checked below, one before and two after the Facebook sign-up, rely on
        // the state this leaves.
        Entry.clean();
    }

    /** Log in by email, and by phone as the member types it. */
    @Test
    public void aMemberLogsInByEmailOrByPhone() throws Exception {
        Activity entry = Entry.fromLanding(R.string.core_login);
        assertEquals(EntryModuleActivity.class, entry.getClass());
        Entry.logIn(entry, "member@example.com", "secret123");
        // A successful log in ends with PaymentChooserActivity being asked for; only that intent's
        // component is compared.
        assertEquals(PaymentChooserActivity.class.getName(), Entry.nextStarted().getComponent().getClassName());
        assertEquals("101", Entry.session().getId());
        // The session keeps the password as HashText.sha1 of the typed text, not the text itself.
        assertEquals(HashText.sha1("secret123"), Entry.session().getPassword());

        // The phone, typed with spaces and a leading 0, finds the same member 101. The server's
        // loginCounter is 2 after the two log ins, and the session carries that member's email.
        Entry.logIn(Entry.fromLanding(R.string.core_login), "079 123 4567", "secret123");
        assertEquals(PaymentChooserActivity.class.getName(), Entry.nextStarted().getComponent().getClassName());
        assertEquals("2", Entry.member("101").get("loginCounter").getAsString());
        assertEquals("member@example.com", Entry.session().getEmail());
    }

    /** A Facebook identity new to the server signs up with its phone, then logs in by Facebook alone. */
    @Test
    public void aFacebookUserSignsUpThenLogsIn() throws Exception {
        // The sign-up screen looks up the Facebook picture's redirect on the real host: not run here.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The AsyncTask executor set above runs nothing, so this sign-up never waits on a network
        // lookup of the picture.
        Activity entry = Entry.fromLanding(R.string.core_login);
        entry.findViewById(R.id.tvLoginWithFB).performClick();
        // The Facebook click leads to a sign-up form with a verify button, whose first name is
        // already filled from the Facebook identity.
        AppRun.runUntil(() -> entry.findViewById(R.id.btn_verify) != null);
        assertEquals("Local", ((TextView) entry.findViewById(R.id.edit_text_first_name)).getText().toString());
        // 0799887766 is stored as 962799887766: the leading 0 is dropped and the selected dial
        // code is put in front with no separator.
        Entry.type(entry, R.id.account_flags_phone, "0799887766");
        entry.findViewById(R.id.btn_verify).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), Entry.nextStarted().getComponent().getClassName());
        String id = Entry.session().getId();
        JsonObject member = Entry.member(id);
        assertEquals(GraphRequest.LOCAL_USER.get("id"), member.get("facebookId").getAsString());
        assertEquals("local.tester@example.com", member.get("email").getAsString());
        assertEquals("962799887766", member.get("mobile").getAsString());

        // The second Facebook log in finds the member made above instead of making another, so the
        // list holds the seeded member and this one, two in all.
        Activity again = Entry.fromLanding(R.string.core_login);
        again.findViewById(R.id.tvLoginWithFB).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), Entry.nextStarted().getComponent().getClassName());
        assertEquals(id, Entry.session().getId());
        assertEquals(2, AppRun.SERVER.array("members").size());
    }

    /** Register, then the app logs the new member in. */
    @Test
    public void aGuestRegisters() throws Exception {
        Activity entry = Entry.fromLanding(R.string.core_register);
        Entry.register(entry, "Omar", "Khalil", "omar@example.com", "pass1234", "0795550001");
        assertEquals(PaymentChooserActivity.class.getName(), Entry.nextStarted().getComponent().getClassName());
        JsonObject member = Entry.member(Entry.session().getId());
        assertEquals("omar@example.com", member.get("email").getAsString());
        assertEquals(HashText.sha1("pass1234"), member.get("password").getAsString());
        // Registration stores the mobile with a space between dial code and national number,
        // unlike the Facebook sign-up's "962799887766".
        assertEquals("962 795550001", member.get("mobile").getAsString());
        assertEquals("Khalil", member.get("lastName").getAsString());
    }

    /** A member (with a number from abroad) whose profile is incomplete logs in and completes it. */
    @Test
    public void anIncompleteMemberCompletesTheProfile() throws Exception {
        // Member 102 is a copy of 101 with no email, a UAE number and isComplete "0". It keeps
        // 101's password and last name, which the log in and the "Haddad" wait below rely on.
        JsonObject incomplete = Entry.member("101").deepCopy();
        incomplete.addProperty("id", "102");
        incomplete.addProperty("email", "");
        incomplete.addProperty("mobile", "971 501234567");
        incomplete.addProperty("isComplete", "0");
        AppRun.SERVER.array("members").add(incomplete);

        Activity login = Entry.fromLanding(R.string.core_login);
        // Logging in with the full international form finds member 102, whose mobile is stored as
        // "971 501234567".
        Entry.logIn(login, "+971501234567", "secret123");
        // An incomplete profile is not sent to the payment screen. follow creates the next
        // activity instead, opened with screenType 4.
        Activity entry = AppRun.follow(login);
        assertEquals(4, entry.getIntent().getIntExtra("screenType", 0));
        // The wait lasts until the form shows the stored last name, so the fields typed next are
        // set after the member's record has reached the form.
        AppRun.runUntil(() -> "Haddad".equals(((TextView) entry.findViewById(R.id.edit_text_last_name)).getText().toString()));
        Entry.type(entry, R.id.edit_text_email, "sara.h@example.com");
        Entry.type(entry, R.id.etPassword, "newpass1");
        entry.findViewById(R.id.btn_verify).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), Entry.nextStarted().getComponent().getClassName());
        JsonObject member = Entry.member("102");
        assertEquals("sara.h@example.com", member.get("email").getAsString());
        assertEquals(HashText.sha1("newpass1"), member.get("password").getAsString());
        assertEquals("1", member.get("isComplete").getAsString());
        // Completing the profile leaves the stored mobile as it was.
        assertEquals("971 501234567", member.get("mobile").getAsString());
        // the session keeps the password as a log in keeps it, so changing it later compares right
        assertEquals(HashText.sha1("newpass1"), Entry.session().getPassword());
    }

    /** Forgot password by email: the server mails the member, OK goes back to log in. */
    @Test
    public void aMemberAsksForAPasswordEmail() throws Exception {
        Activity entry = Entry.fromLanding(R.string.core_login);
        entry.findViewById(R.id.tvForgetPSW).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.forgotPasswordEmailET) != null);
        Entry.type(entry, R.id.forgotPasswordEmailET, "member@example.com");
        entry.findViewById(R.id.resetPassword_Act).performClick();
        // The dialog confirms the mail, and the server's outbox keeps the message it sent as its
        // first entry.
        AppRun.runUntil(() -> Entry.dialogText() != null && Entry.dialogText().contains("email"));
        JsonObject mail = Entry.outbox().get(0).getAsJsonObject();
        assertEquals("email", mail.get("channel").getAsString());
        assertEquals("member@example.com", mail.get("to").getAsString());
        // OK on the dialog goes back to the log in form, recognised by its userEmail field.
        Entry.dialogOk();
        AppRun.runUntil(() -> entry.findViewById(R.id.userEmail) != null);
    }

    /** Forgot password by phone: the code the server texted, then the new password. */
    @Test
    public void aMemberResetsThePasswordByPhone() throws Exception {
        Activity entry = Entry.fromLanding(R.string.core_login);
        entry.findViewById(R.id.tvForgetPSW).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.forgotPasswordEmailET) != null);
        // A phone number typed into the same field makes the reset go by SMS instead of email.
        Entry.type(entry, R.id.forgotPasswordEmailET, "0791234567");
        entry.findViewById(R.id.resetPassword_Act).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.etxt_verificationCode1) != null);
        JsonObject sms = Entry.outbox().get(0).getAsJsonObject();
        // 0791234567 goes out as +962791234567: the leading 0 is dropped and the selected dial
        // code is put in front.
        assertEquals("+962791234567", sms.get("to").getAsString());
        // The code is read from the server's outbox record, as the member would read it from the
        // SMS.
        Entry.type(entry, R.id.etxt_verificationCode1, sms.get("code").getAsString());
        entry.findViewById(R.id.btn_send_verification_code).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.etNewPassword) != null);
        Entry.type(entry, R.id.etNewPassword, "another7");
        Entry.type(entry, R.id.etConfirmPassword, "another7");
        entry.findViewById(R.id.btnResetPassword).performClick();
        AppRun.runUntil(() -> Entry.dialogText() != null && Entry.dialogText().contains("changed"));
        assertEquals(HashText.sha1("another7"), Entry.member("101").get("password").getAsString());
        Entry.dialogOk();
        // After OK, the next activity asked for carries screenType 1, the same value Entry.open(1)
        // uses for the log in form in the rules tests.
        assertEquals(1, Entry.nextStarted().getIntExtra("screenType", 0));
    }

    /** A guest asks a public question, then registers; the question becomes the new member's. */
    @Test
    public void aGuestAsksAPublicQuestionThenRegisters() throws Exception {
        FragmentActivity entry = (FragmentActivity) Entry.fromLanding(R.string.core_ask_public);
        Entry.type(entry, R.id.askQuestionET, "I have a headache every morning");
        entry.findViewById(R.id.bdayP1).performClick();
        AppRun.runUntil(() -> entry.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name") != null);
        Fragment picker = entry.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        AppRun.runUntil(() -> picker.getView() != null);
        // Done accepts the picker's preset date, and spinner position 1 is sent as gender "1", as
        // asserted below.
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        ((Spinner) entry.findViewById(R.id.genderS1)).setSelection(1);
        entry.findViewById(R.id.submitQuestionB).performClick();
        // Submitting leads to the sign-up form (btnSignUp), and the question is already stored
        // before any member exists.
        AppRun.runUntil(() -> entry.findViewById(R.id.btnSignUp) != null);
        JsonObject question = AppRun.SERVER.data.getAsJsonObject("account").getAsJsonArray("publicConsultations").get(0).getAsJsonObject();
        assertEquals("I have a headache every morning", question.get("consultationBody").getAsString());
        assertEquals("1", question.get("gender").getAsString());

        Entry.register(entry, "Lina", "Nasser", "lina@example.com", "pass1234", "0795550002");
        assertEquals(PaymentChooserActivity.class.getName(), Entry.nextStarted().getComponent().getClassName());
        // Registering gives the stored question the new member's id.
        assertEquals(Entry.session().getId(), question.get("memberId").getAsString());
    }

    /** Verify the mobile: RingCaptcha's code first, then the number is saved; in Arabic, the code keeps its digits. */
    @Test
    public void aSubscribedMemberVerifiesTheMobile() throws Exception {
        // The language switches to Arabic before the screen opens; the code RingCaptcha records
        // must still be four ASCII digits.
        AppInit.setCurrentLanguage(RuntimeEnvironment.getApplication().getSharedPreferences("languagePreferences", 0), "ar");
        FragmentActivity home = Entry.mobileVerification("101");
        // The code goes to member 101's number in international form, which becomes the key of the
        // RingCaptcha outbox.
        AppRun.runUntil(() -> RingcaptchaAPIController.OUTBOX.containsKey("+962791234567"));
        // One more looper pass (100 ms of app time) lets work queued after the send run before
        // checking that nothing is saved yet.
        AppRun.runUntil(() -> true);
        assertTrue(RingcaptchaAPIController.OUTBOX.get("+962791234567").matches("[0-9]{4}"));
        // sent, not yet checked: nothing saved
        assertNull(Entry.member("101").get("phoneVerified"));
        Entry.type(home, R.id.verify_your_mobile_code_counternumber, RingcaptchaAPIController.OUTBOX.get("+962791234567"));
        home.findViewById(R.id.send_code).performClick();
        // A right code replaces the fragment in R.id.container with
        // SendQuestionConferenceFragment, and the server then holds phoneVerified "1".
        AppRun.runUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SendQuestionConferenceFragment);
        assertEquals("1", Entry.member("101").get("phoneVerified").getAsString());
    }
}
