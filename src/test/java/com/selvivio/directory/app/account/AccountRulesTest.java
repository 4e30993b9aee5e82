/*
 * Tries the validation and refusal paths of the account screens on the real activities, each test
 * starting after Entry.clean. Most checks type wrong input through Entry helpers, click the
 * screen's button and compare the field layout's error or the open dialog's text with the app's
 * string resources. A looper pass and a look at the server's records then show that nothing was
 * sent or saved. Counts of members and open dialogs confirm that each refusal leaves the form
 * usable and the data unchanged.
 */
package com.selvivio.directory.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.fragments.paidquestion.MobileVerificationFragment;
import com.selvivio.directory.app.util.HashText;
import com.selvivio.directory.app.util.phone.VerifyPhoneFragment;
import com.google.gson.JsonObject;
import com.thrivecom.ringcaptcha.RingcaptchaAPIController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on, each tried with harmless mistakes, on the real screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        Entry.clean();
    }

    /** LoginValidate: the fields are checked before anything is sent; then the server's refusal and a doctor's account. */
    @Test
    public void logInChecksTheFieldsThenTheAnswer() throws Exception {
        // The number passed to Entry.open picks the form as these tests use it: 1 log in, 2
        // registration, 3 public question, 4 completing the profile.
        FragmentActivity entry = Entry.open(1);
        // Each bad email-or-phone is refused before sending: an empty one, one with no domain
        // suffix, and a seven-digit phone. A 5-character password gets the minimum-length message,
        // and an empty one gets its own.
        Entry.logIn(entry, "", "12345");
        assertEquals(entry.getString(R.string.enter_vaild_emailOrPass), Entry.error(entry, R.id.tilUserEmail));
        assertEquals(entry.getString(R.string.edittext_helpers_password_min), Entry.error(entry, R.id.tilPassword));
        Entry.logIn(entry, "member@example", "");
        assertEquals(entry.getString(R.string.enter_vaild_emailOrPass), Entry.error(entry, R.id.tilUserEmail));
        assertEquals(entry.getString(R.string.edittext_helpers_password_empty), Entry.error(entry, R.id.tilPassword));
        Entry.logIn(entry, "0791234", "secret123");
        assertEquals(entry.getString(R.string.enter_vaild_emailOrPass), Entry.error(entry, R.id.tilUserEmail));
        // After a looper pass, loginCounter is still absent, so none of the refused attempts
        // reached the server.
        AppRun.runUntil(() -> true);
        assertNull(Entry.member("101").get("loginCounter"));

        // a wrong password: the label shows, the progress dialog closes, the button comes back
        Entry.logIn(entry, "member@example.com", "secret124");
        // The password differs from the stored one by one character. Only the server's answer can
        // refuse it, and that answer shows the errorLogin label.
        AppRun.runUntil(() -> entry.findViewById(R.id.errorLogin).getVisibility() == View.VISIBLE);
        assertEquals(0, Entry.openDialogs());
        assertTrue(entry.findViewById(R.id.login).isEnabled());
        assertNull(Entry.session());

        // a doctor's account is logged out again, with the members-only notice alone on screen
        Entry.member("101").addProperty("memberType", "2");
        // memberType "2" is set on the server's record only, so it arrives with the log in answer.
        // Afterwards the session is empty and exactly one dialog, the specialist notice, is open.
        Entry.logIn(entry, "member@example.com", "secret123");
        AppRun.runUntil(() -> entry.getString(R.string.login_as_specialist).equals(Entry.dialogText()));
        assertEquals(1, Entry.openDialogs());
        assertNull(Entry.session());
    }

    /** InformationValidate on the registration form, then the server's refusal of a known email. */
    @Test
    public void registrationChecksEachFieldThenTheAnswer() throws Exception {
        // The controller is kept so the same activity can be recreated further down.
        ActivityController<EntryModuleActivity> form = Entry.screen(2);
        FragmentActivity entry = form.get();
        // Four fields fail different rules in one click: an empty first name, a digit in the last
        // name, an email with no domain suffix and a 5-character password.
        Entry.register(entry, "", "Khalil2", "omar@example", "12345", "0795");
        assertEquals(entry.getString(R.string.revamp_nameErrorEmpty), Entry.error(entry, R.id.input_layout_first_name));
        assertEquals(entry.getString(R.string.nameErrorNotValid), Entry.error(entry, R.id.input_layout_last_name));
        assertEquals(entry.getString(R.string.error_invlaid_email), Entry.error(entry, R.id.input_layout_email));
        assertEquals(entry.getString(R.string.Password_tooShort), Entry.error(entry, R.id.input_layout_password));
        Entry.register(entry, "Omar", "Khalil", "a@b", "", "0795550001");
        assertEquals(entry.getString(R.string.empty_email), Entry.error(entry, R.id.input_layout_email));
        assertEquals(entry.getString(R.string.empty_password), Entry.error(entry, R.id.input_layout_password));
        ((CheckBox) entry.findViewById(R.id.cbAgreeToTerms)).setChecked(false);
        // With the terms box unchecked, sign-up shows tvAcceptTermsError and sends nothing, so the
        // server still holds only the seeded member.
        entry.findViewById(R.id.btnSignUp).performClick();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.tvAcceptTermsError).getVisibility());
        AppRun.runUntil(() -> true);
        assertEquals(1, AppRun.SERVER.array("members").size());

        // the screen turned: the form is made anew from its saved state and still reads the phone
        FragmentActivity turned = form.recreate().get();
        Entry.register(turned, "Omar", "Khalil", "MEMBER@example.com", "pass1234", "0795550001");
        AppRun.runUntil(() -> "This email is already registered".equals(Entry.dialogText()));
        // While the refusal dialog is open the sign-up button stays disabled; OK enables it again
        // and leaves no dialog.
        assertFalse(turned.findViewById(R.id.btnSignUp).isEnabled());
        Entry.dialogOk();
        assertTrue(turned.findViewById(R.id.btnSignUp).isEnabled());
        assertEquals(0, Entry.openDialogs());
        assertEquals(1, AppRun.SERVER.array("members").size());
    }

    /** The phone entry: the national number gets the selected country's code, whatever was typed. */
    @Test
    public void thePhoneEntryPutsTheCountryCodeInFront() throws Exception {
        FragmentActivity entry = Entry.open(2);
        AppRun.runUntil(() -> entry.findViewById(R.id.account_flags_phone) != null);
        VerifyPhoneFragment phone = null;
        // The VerifyPhoneFragment is looked up among the activity's fragments; if there were
        // several, the last one would be used.
        for (Fragment f : entry.getSupportFragmentManager().getFragments())
            if (f instanceof VerifyPhoneFragment)
                phone = (VerifyPhoneFragment) f;
        Entry.type(entry, R.id.account_flags_phone, "0791234567");
        // With +962 selected, 0791234567 becomes +962791234567, and the separator form puts one
        // space after the dial code.
        assertEquals("+962791234567", phone.getPhoneNumber());
        assertEquals("+962 791234567", phone.getPhoneNumberWithSeparators());
        Entry.type(entry, R.id.account_flags_phone, "\u0660\u0667\u0669\u0661\u0662\u0663\u0664\u0665\u0666\u0667");
        // Arabic-Indic digits typed into the field give the same number as ASCII ones.
        assertEquals("+962791234567", phone.getPhoneNumber());
        Entry.type(entry, R.id.account_flags_phone, "962 79-123-4567");
        // A dial code typed in front, with spaces and dashes, is not added a second time.
        assertEquals("+962791234567", phone.getPhoneNumber());
        // nothing of the number typed before is kept
        Entry.type(entry, R.id.account_flags_phone, "0795550001");
        assertEquals("+962795550001", phone.getPhoneNumber());
        Entry.type(entry, R.id.account_flags_phone, "07912");
        // Too few digits (07912) give "" from both getters rather than a partial number.
        assertEquals("", phone.getPhoneNumber());
        assertEquals("", phone.getPhoneNumberWithValidate());
        // more than 14 digits is refused and marked as an error, not as valid
        Entry.type(entry, R.id.account_flags_phone, "079123456789012");
        // The error state is checked through the resource id of the field's end drawable.
        assertEquals("", phone.getPhoneNumberWithValidate());
        assertEquals(R.drawable.input_field_error_icon_on, shadowOf(((TextView) entry.findViewById(R.id.account_flags_phone)).getCompoundDrawablesRelative()[2]).getCreatedFromResId());
        // a stored number selects its own country
        phone.setPhoneNumber("971 501234567");
        // Setting "971 501234567" moves the spinner to +971 and keeps the national part after the
        // space.
        assertEquals("+971", phone.getPhoneCodeText());
        assertEquals("+971 501234567", phone.getPhoneNumberWithSeparators());
        // a national number that begins with its country's code keeps those digits
        phone.setPhoneNumber("+919123456789");
        // +919123456789 keeps its national digits 9123456789 whole, even though they begin with
        // 91, the selected country's own code.
        assertEquals("+919123456789", phone.getPhoneNumber());
    }

    /** Forgot password: input that is neither email nor phone, unknown ones, a wrong code, then the new password's rules. */
    @Test
    public void forgotPasswordRefusesWhatItCannotUse() throws Exception {
        FragmentActivity entry = Entry.open(1);
        entry.findViewById(R.id.tvForgetPSW).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.forgotPasswordEmailET) != null);
        Entry.type(entry, R.id.forgotPasswordEmailET, "my name");
        entry.findViewById(R.id.resetPassword_Act).performClick();
        // "my name" is neither email nor phone and is refused at once, without a request.
        assertEquals(entry.getString(R.string.non_valid_phone_or_email), Entry.error(entry, R.id.til));
        Entry.type(entry, R.id.forgotPasswordEmailET, "nobody@example.com");
        entry.findViewById(R.id.resetPassword_Act).performClick();
        // An unknown email gets the error on the field's layout and no dialog, while an unknown
        // phone below gets a dialog; in both cases the outbox stays empty.
        AppRun.runUntil(() -> Entry.error(entry, R.id.til).equals(entry.getString(R.string.account_email_not_registered)));
        assertEquals(0, Entry.openDialogs());
        Entry.type(entry, R.id.forgotPasswordEmailET, "0795559999");
        entry.findViewById(R.id.resetPassword_Act).performClick();
        AppRun.runUntil(() -> "This mobile number is not registered".equals(Entry.dialogText()));
        Entry.dialogOk();
        assertEquals(0, Entry.outbox().size());

        Entry.type(entry, R.id.forgotPasswordEmailET, "0791234567");
        entry.findViewById(R.id.resetPassword_Act).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.etxt_verificationCode1) != null);
        String code = Entry.outbox().get(0).getAsJsonObject().get("code").getAsString();
        // The wrong code is one above the real one, wrapped to four digits: 0412 gives 0413, and
        // 9999 gives 0000.
        Entry.type(entry, R.id.etxt_verificationCode1, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        entry.findViewById(R.id.btn_send_verification_code).performClick();
        AppRun.runUntil(() -> "The code is not correct".equals(Entry.dialogText()));
        Entry.dialogOk();
        Entry.type(entry, R.id.etxt_verificationCode1, code);
        entry.findViewById(R.id.btn_send_verification_code).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.etNewPassword) != null);
        entry.findViewById(R.id.btnResetPassword).performClick();
        // The new password's rules in order: empty, 5 characters (passMustBe), then a confirmation
        // that differs.
        assertEquals(entry.getString(R.string.empty_password), Entry.error(entry, R.id.tilNewPassword));
        Entry.type(entry, R.id.etNewPassword, "12345");
        entry.findViewById(R.id.btnResetPassword).performClick();
        assertEquals(entry.getString(R.string.passMustBe), Entry.error(entry, R.id.tilNewPassword));
        Entry.type(entry, R.id.etNewPassword, "another7");
        Entry.type(entry, R.id.etConfirmPassword, "another8");
        entry.findViewById(R.id.btnResetPassword).performClick();
        assertEquals(entry.getString(R.string.passConfirmError), Entry.error(entry, R.id.tilConfirmPassword));
        AppRun.runUntil(() -> true);
        // The stored hash is still secret123's, so none of the refused steps changed the password.
        assertEquals(HashText.sha1("secret123"), Entry.member("101").get("password").getAsString());
    }

    /** The public question needs 10 characters or more, a birthday and a gender. */
    @Test
    public void thePublicQuestionNeedsItsFields() throws Exception {
        FragmentActivity entry = Entry.open(3);
        Entry.type(entry, R.id.askQuestionET, "Headache");
        entry.findViewById(R.id.submitQuestionB).performClick();
        // "Headache" has 8 characters, below the 10 required.
        assertEquals(entry.getString(R.string.min_warning_message), Entry.error(entry, R.id.questionTp));
        Entry.type(entry, R.id.askQuestionET, "I have a headache every morning");
        entry.findViewById(R.id.submitQuestionB).performClick();
        // A missing birthday is reported in a dialog, not on a field.
        assertEquals(entry.getString(R.string.dBirthDayError), Entry.dialogText());
        Entry.dialogOk();
        entry.findViewById(R.id.bdayP1).performClick();
        AppRun.runUntil(() -> entry.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name") != null);
        Fragment picker = entry.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        AppRun.runUntil(() -> picker.getView() != null);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        entry.findViewById(R.id.submitQuestionB).performClick();
        // With the date picked, the missing gender is reported next, and the submit button stays
        // enabled.
        assertEquals(entry.getString(R.string.gender), Entry.dialogText());
        assertTrue(entry.findViewById(R.id.submitQuestionB).isEnabled());
        AppRun.runUntil(() -> true);
        // None of the refused submissions stored a question.
        assertEquals(0, AppRun.SERVER.data.getAsJsonObject("account").getAsJsonArray("publicConsultations").size());
    }

    /** A wrong RingCaptcha code: the notice, and the number is not saved. */
    @Test
    public void aWrongVerificationCodeSavesNothing() throws Exception {
        FragmentActivity home = Entry.mobileVerification("101");
        AppRun.runUntil(() -> RingcaptchaAPIController.OUTBOX.containsKey("+962791234567"));
        String code = RingcaptchaAPIController.OUTBOX.get("+962791234567");
        // The code one above the real one, wrapped to four digits, is refused. The notice shows,
        // MobileVerificationFragment stays in the container and phoneVerified is never set.
        Entry.type(home, R.id.verify_your_mobile_code_counternumber, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        home.findViewById(R.id.send_code).performClick();
        AppRun.runUntil(() -> home.getString(R.string.verification_number_is_True).equals(Entry.dialogText()));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MobileVerificationFragment);
        assertNull(Entry.member("101").get("phoneVerified"));
    }

    /** The server refuses an email or a phone another member has: the progress dialog closes and the button comes back. */
    @Test
    public void refusalsOfCompletingAndFacebookSignUpGiveTheFormBack() throws Exception {
        JsonObject incomplete = Entry.member("101").deepCopy();
        incomplete.addProperty("id", "102");
        incomplete.addProperty("email", "");
        incomplete.addProperty("mobile", "962 795551234");
        incomplete.addProperty("isComplete", "0");
        AppRun.SERVER.array("members").add(incomplete);
        // The session for 102 is created directly, as a log in leaves it, so Entry.open(4) opens
        // the completion form for that member.
        AppRun.logIn("102");
        FragmentActivity complete = Entry.open(4);
        AppRun.runUntil(() -> complete.findViewById(R.id.edit_text_last_name) != null
                && "Haddad".contentEquals(((android.widget.TextView) complete.findViewById(R.id.edit_text_last_name)).getText()));
        Entry.type(complete, R.id.edit_text_email, "member@example.com");
        Entry.type(complete, R.id.etPassword, "newpass1");
        complete.findViewById(R.id.btn_verify).performClick();
        AppRun.runUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Entry.openDialogs());
        assertTrue(complete.findViewById(R.id.btn_verify).isEnabled());
        assertEquals("0", Entry.member("102").get("isComplete").getAsString());

        // As in the Facebook sign-up job, AsyncTasks get an executor that runs nothing.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        FragmentActivity entry = Entry.open(1);
        entry.findViewById(R.id.tvLoginWithFB).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.btn_verify) != null);
        // 0791234567 is member 101's number, so the Facebook sign-up is refused. The button is
        // enabled again, and the count stays at two, 101 and 102.
        Entry.type(entry, R.id.account_flags_phone, "0791234567");
        entry.findViewById(R.id.btn_verify).performClick();
        AppRun.runUntil(() -> entry.findViewById(R.id.btn_verify).isEnabled());
        assertEquals(0, Entry.openDialogs());
        assertEquals(2, AppRun.SERVER.array("members").size());
    }
}
