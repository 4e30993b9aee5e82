package com.selvivio.directory.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.LandingActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.paidquestion.MobileVerificationFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.SessionManager;

import com.thrivecom.ringcaptcha.RingcaptchaAPIController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers of the account tests: a clean start, the landing's ways in, views, the server's outbox. */
class Entry {

    /** The server back to its data file, no question or code kept from an earlier test, a Jordanian device. */
    static void clean() throws Exception {
        AppRun.SERVER.reset();
        DataHolder.getInstance().getData().clear();
        RingcaptchaAPIController.OUTBOX.clear();
        AppInit.countryCode = "JO";
    }

    /** The landing screen, then the activity its button with this text opens. */
    static Activity fromLanding(int buttonText) throws Exception {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        click(landing, landing.getString(buttonText));
        return AppRun.follow(landing);
    }

    /** The entry screen as the app opens it: 1 log in, 2 register, 3 public question, 4 complete profile. */
    static FragmentActivity open(int screenType) {
        return screen(screenType).get();
    }

    /** The same, with the controller that turns or closes it. */
    static ActivityController<EntryModuleActivity> screen(int screenType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryModuleActivity.class);
        intent.putExtra("screenType", screenType);
        return Robolectric.buildActivity(EntryModuleActivity.class, intent).setup();
    }

    /**
     * The home screen of a logged-in, subscribed member with the mobile verification in its container,
     * as PaymentChooserActivity puts it there when the member's phone is not verified.
     */
    static FragmentActivity mobileVerification(String memberId) throws Exception {
        AppRun.logIn(memberId);
        AppRun.subscribe(memberId);
        FragmentActivity home = Robolectric.buildActivity(PaymentChooserActivity.class).setup().get();
        AppRun.runUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MobileVerificationFragment);
        return home;
    }

    /** The error a text input layout shows, without the invisible character put in front of it; "" if none. */
    static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null || error.length() == 0 ? "" : error.toString().substring(1);
    }

    /** How many dialogs are open. */
    static int openDialogs() {
        int open = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing())
                open++;
        }
        return open;
    }

    /** Clicks the shown view whose text is this one. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("no view shows \"" + text + "\"");
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The intent of the next activity the app starts, without starting it (permission prompts are passed over). */
    static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        AppRun.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    /** Types the identifier and the password into the log-in screen and taps Log in. */
    static void logIn(Activity entry, String login, String password) {
        type(entry, R.id.userEmail, login);
        type(entry, R.id.userPassword, password);
        entry.findViewById(R.id.login).performClick();
    }

    /** Fills the registration form (with its phone entry), accepts the terms and taps Sign up. */
    static void register(Activity entry, String first, String last, String email, String password, String phone) throws Exception {
        AppRun.runUntil(() -> entry.findViewById(R.id.account_flags_phone) != null);
        type(entry, R.id.etFirstName, first);
        type(entry, R.id.etLastName, last);
        type(entry, R.id.etEmail, email);
        type(entry, R.id.etPassword, password);
        type(entry, R.id.account_flags_phone, phone);
        ((CheckBox) entry.findViewById(R.id.cbAgreeToTerms)).setChecked(true);
        entry.findViewById(R.id.btnSignUp).performClick();
    }

    /** The message of the dialog shown last, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.alert_dialog_msg);
        return message == null ? null : message.getText().toString();
    }

    static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_b).performClick();
    }

    static Member session() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        return session.isLoggedIn() ? session.getMemberDetails() : null;
    }

    static JsonObject member(String id) {
        return AppRun.SERVER.member(id);
    }

    static JsonArray outbox() {
        return AppRun.SERVER.data.getAsJsonObject("account").getAsJsonArray("outbox");
    }
}
