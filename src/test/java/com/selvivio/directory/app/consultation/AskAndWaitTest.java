/*
 * Drives the member from the question screen into the waiting room with Robolectric. Each test
 * starts from Steps.reset, opens the home screen through Steps, and then checks the screens
 * against the consultation record the stub server keeps. Time in the app moves only when the main
 * looper is idled with idleFor, which fires the countdown and the switch between search rounds.
 * AppRun.runUntil waits for effects that come later, such as a fragment change or a server field.
 * Server-side events, such as a doctor taking the consultation or a later expiry, are caused
 * directly through Consultation on Steps.SERVER.
 */
package com.selvivio.directory.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.content.Intent;
import android.widget.EditText;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.paidquestion.RatingDoctorFragment;
import com.selvivio.directory.app.fragments.paidquestion.SendQuestionConferenceFragment;
import com.selvivio.directory.app.fragments.paidquestion.WaitingRoomsFragment;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import stubs.server.Consultation;

@RunWith(RobolectricTestRunner.class)
public class AskAndWaitTest {

    /**
     * One question text is reused, because its length feeds the character counter check and the
     * same text must come back as the confirm dialog's message and as the question the server
     * stores.
     */
    static final String QUESTION = "I have had a headache for three days.";

    @Before
    public void setUp() throws Exception {
        Steps.reset();
    }

    @Test
    public void theMemberWritesTheQuestionAfterTheRateTheAppReminder() throws Exception {
        // A past rating of four stars or more armed the reminder.
        RatingDoctorFragment.setRatingAppShared(RuntimeEnvironment.getApplication(), 1, false);
        PaymentChooserActivity home = Steps.home();
        assertTrue(Steps.shown(home) instanceof SendQuestionConferenceFragment);
        // The reminder is already open over the question screen when the home screen is ready, and
        // its OK button reads Rate now rather than a plain confirmation.
        Dialog reminder = Steps.dialog();
        assertEquals("Rate now", Steps.text(reminder, R.id.ok_b));
        reminder.findViewById(R.id.ok_b).performClick();
        Intent store = Steps.nextStarted();
        // The store link is built from the app's own package name, so it is compared with
        // home.getPackageName() rather than a fixed id.
        assertEquals("market://details?id=" + home.getPackageName(), store.getData().toString());
        // After Rate now the stored counter reads 4, having been set to 1 above.
        assertEquals(4, RatingDoctorFragment.getRatingAppInfo(home).getCounter());

        ((EditText) home.findViewById(R.id.askQuestionET)).setText(QUESTION);
        // The counter shows the number of characters typed, so for QUESTION it equals
        // QUESTION.length().
        assertEquals(String.valueOf(QUESTION.length()), Steps.text(home, R.id.charCounterTV));
        home.findViewById(R.id.submitQuestionB).performClick();
        // The waiting room does not replace the question screen at once, so the test waits until
        // the container holds WaitingRoomsFragment.
        AppRun.runUntil(() -> Steps.shown(home) instanceof WaitingRoomsFragment);
        Dialog confirm = Steps.dialog();
        assertEquals(QUESTION, Steps.text(confirm, R.id.alert_dialog_msg));
        assertEquals("Yes", Steps.text(confirm, R.id.ok_b));
        // The reminder closed by Rate now stays closed after the question is sent, so only the
        // confirm dialog is open.
        assertFalse(reminder.isShowing());
    }

    @Test
    public void theMemberWaitsAndTheSecondRoundWidensToAGp() throws Exception {
        PaymentChooserActivity home = Steps.home();
        String id = Steps.startWaiting(home, QUESTION);
        // held is the server's live record, so the test can later poll its round field without
        // fetching it again.
        JsonObject held = Consultation.consultation(Steps.SERVER, id);
        assertEquals(QUESTION, BackendServer.text(held, "question"));
        assertEquals("1990-2-1", BackendServer.text(held, "dateOfBirth"));
        assertEquals("waiting", Steps.phase(id));
        // During the first round the GP cannot take the consultation: take returns false.
        assertFalse(Consultation.take(Steps.SERVER, id, Steps.GP));

        // The specialists' round runs out: the app asks the server to widen the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The round changes only after the app's request reaches the server, so the test waits for
        // held's round to read 2.
        AppRun.runUntil(() -> held.get("round").getAsInt() == 2);
        // Only in the second round does the GP's take succeed.
        assertTrue(Consultation.take(Steps.SERVER, id, Steps.GP));
        Steps.connected(home);
        assertEquals("Dr. Lina Saleh", Steps.text(home, R.id.txt_doctor_name));
        assertEquals("General practice", Steps.text(home, R.id.txt_doctor_speciality));
    }

    @Test
    public void theMemberLeavesTheWaitingRoomWithAReason() throws Exception {
        PaymentChooserActivity home = Steps.home();
        String id = Steps.startWaiting(home, QUESTION);
        // Going back from the waiting room asks for confirmation instead of leaving at once.
        home.onBackPressed();
        Dialog leave = Steps.dialog();
        assertEquals("Do you want to leave the waiting room?", Steps.text(leave, R.id.alert_dialog_msg));
        leave.findViewById(R.id.ok_b).performClick();
        // The reasons list comes in a second dialog after OK, so the test waits until the latest
        // dialog contains lv_reasons.
        AppRun.runUntil(() -> Steps.dialog().findViewById(R.id.lv_reasons) != null);
        ListView reasons = (ListView) Steps.dialog().findViewById(R.id.lv_reasons);
        // The server has closed the consultation before any reason is chosen.
        assertEquals("closed", Steps.phase(id));
        // The row is built straight from the adapter at position 1, the second reason, instead of
        // being looked up among the shown views.
        View second = reasons.getAdapter().getView(1, null, reasons);
        assertEquals("I no longer need a doctor", ((TextView) second.findViewById(R.id.tv_reason)).getText().toString());
        second.findViewById(R.id.tv_reason).performClick();
        Activity next = AppRun.follow(home);
        assertEquals(PaymentChooserActivity.class, next.getClass());
        // The server stores the chosen reason as a code string, not as the text the member saw.
        assertEquals("32", BackendServer.text(Consultation.consultation(Steps.SERVER, id), "closeReason"));
        // A closed consultation can no longer be taken, even by a specialist.
        assertFalse(Consultation.take(Steps.SERVER, id, Steps.SPECIALIST));
    }

    @Test
    public void theQuestionChecks() throws Exception {
        // The member's profile holds a birth date of a child and no gender.
        JsonObject member = Steps.SERVER.member(Steps.MEMBER);
        // With gender removed and a birth year of 2020, the profile fails two of the form's
        // checks: the age check and the gender check.
        member.remove("gender");
        member.getAsJsonObject("birth").addProperty("year", "2020");
        PaymentChooserActivity home = Steps.home();
        SendQuestionConferenceFragment ask = (SendQuestionConferenceFragment) Steps.shown(home);
        // With these profile gaps, the registerLL block is shown on the question screen.
        assertTrue(home.findViewById(R.id.registerLL).isShown());
        EditText question = (EditText) home.findViewById(R.id.askQuestionET);
        TextInputLayout box = (TextInputLayout) home.findViewById(R.id.til);
        View send = home.findViewById(R.id.submitQuestionB);

        // A nine-character text is refused with the write-your-question error.
        question.setText("Too short");
        send.performClick();
        assertTrue(box.getError().toString().endsWith("Please write your question."));
        // Text containing ~ is dropped as a whole, so the field ends empty rather than losing only
        // that character.
        question.setText("My back hurts ~ badly");
        assertEquals("", question.getText().toString());
        // new char[151] is filled with '\0' and turned into 151 'a' characters, and the field
        // keeps only the first 150.
        question.setText(new String(new char[151]).replace('\0', 'a'));
        assertEquals(150, question.length());
        send.performClick();
        assertTrue(box.getError().toString().endsWith("You have reached the limit of 150 characters."));

        question.setText(QUESTION);
        send.performClick();
        // Once the question is valid, the birth date check is what blocks sending next.
        assertTrue(home.findViewById(R.id.tvBdateError).isShown());
        assertEquals("You must be at least 13 years old", Steps.text(home, R.id.tvBdateError));
        // onDateSet takes a zero-based month, so month 4 becomes 1995-5-20 in the stored
        // consultation.
        ask.onDateSet(null, 1995, 4, 20);
        send.performClick();
        // Gender is checked after the birth date, and its dialog keeps the member on the question
        // screen.
        assertEquals("Please select your gender.", Steps.text(Steps.dialog(), R.id.alert_dialog_msg));
        assertTrue(Steps.shown(home) instanceof SendQuestionConferenceFragment);
        ((Spinner) home.findViewById(R.id.genderS)).setSelection(1);
        send.performClick();
        AppRun.runUntil(() -> Steps.shown(home) instanceof WaitingRoomsFragment);
        Steps.dialog().findViewById(R.id.ok_b).performClick();
        JsonObject held = Consultation.consultation(Steps.SERVER, Steps.askedAfter(null));
        assertEquals("1995-5-20", BackendServer.text(held, "dateOfBirth"));
        assertEquals("1", BackendServer.text(held, "gender"));
    }

    @Test
    public void theCountdownRunsTwoRoundsThenTheServerLetsTheConsultationExpire() throws Exception {
        PaymentChooserActivity home = Steps.home();
        String id = Steps.startWaiting(home, QUESTION);
        // The first round shows the whole expected wait: two specialist minutes and one GP minute.
        assertTrue(Steps.text(home, R.id.txt_counter).matches("Expected waiting time: (3 min 0|2 min 59) sec "));
        // Thirty seconds of looper time bring the counter to 2:30, or 2:29 if it is a tick ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(Steps.text(home, R.id.txt_counter).matches("Expected waiting time: 2 min (30|29) sec "));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // The remaining 90 seconds end the specialist round. After the server reports round 2, the
        // counter shows only the GP minute, which is under one minute.
        AppRun.runUntil(() -> Consultation.consultation(Steps.SERVER, id).get("round").getAsInt() == 2);
        AppRun.runUntil(() -> Steps.text(home, R.id.txt_counter).startsWith("Expected waiting time: 0 min 5"));
        // Once the GP minute runs out, the app gives up and shows the sorry dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Dialog sorry = Steps.dialog();
        assertEquals("Sorry, no doctor is free now. Please try again later.", Steps.text(sorry, R.id.alert_dialog_msg));
        sorry.findViewById(R.id.ok_b).performClick();
        assertEquals(PaymentChooserActivity.class, AppRun.follow(home).getClass());

        // The app tells the server nothing: the consultation expires there once its rounds are over.
        assertEquals("waiting", Steps.phase(id));
        // Only after Consultation.later moves the server on does the consultation's phase read
        // expired.
        Consultation.later(Steps.SERVER, 3);
        assertEquals("expired", Steps.phase(id));
        assertFalse(Consultation.take(Steps.SERVER, id, Steps.GP));
    }
}
