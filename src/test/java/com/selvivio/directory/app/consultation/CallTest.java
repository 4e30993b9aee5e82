/*
 * Follows a consultation from the moment a doctor takes it, through the call, to its end, as the
 * member's home screen sees it. Each test starts from Steps.reset and reaches the waiting room
 * through Steps. The test then changes the stub server's record with Consultation.take, startCall
 * and endCall, and waits with runUntil or Steps.polled until the screen reacts. The checks cover
 * the connect view's texts, the rating screen with the consultation id, the failure dialogs, and
 * the recall dialog. A Yes on the recall dialog asks for a new consultation that points to the one
 * before through parentId. One test instead drives the path through LookingForDoctorService that
 * opens the connect screen when the app comes back.
 */
package com.selvivio.directory.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RatingBar;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.LookingForDoctorService;
import com.selvivio.directory.app.fragments.paidquestion.ConnectWithDoctorFragment;
import com.selvivio.directory.app.fragments.paidquestion.RatingDoctorFragment;
import com.selvivio.directory.app.fragments.paidquestion.WaitingRoomsFragment;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.BackendServer;
import stubs.server.Consultation;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * The question text must survive two recalls, because the third consultation's stored question
     * is compared with it.
     */
    static final String QUESTION = "My chest hurts when I climb the stairs.";

    @Before
    public void setUp() throws Exception {
        Steps.reset();
    }

    @Test
    public void theMemberIsConnectedAndFollowsTheCall() throws Exception {
        final PaymentChooserActivity home = Steps.home();
        String id = Steps.startWaiting(home, QUESTION);
        // take succeeds for a specialist because the search is still in its first round.
        assertTrue(Consultation.take(Steps.SERVER, id, Steps.SPECIALIST));
        Steps.connected(home);
        // Once a doctor is connected, the countdown is hidden.
        assertFalse(home.findViewById(R.id.txt_counter).isShown());
        assertEquals("Dr. Omar Khalil", Steps.text(home, R.id.txt_doctor_name));
        assertEquals("Cardiology", Steps.text(home, R.id.txt_doctor_speciality));
        // The member's mobile number is shown as a country code and a number separated by a space.
        // The same form appears in the call-now message below.
        assertEquals("962 791234567", Steps.text(home, R.id.txt_mobile_no));
        // The rating is compared with a delta of 0, so it must be exactly 4.5.
        assertEquals(4.5f, ((RatingBar) home.findViewById(R.id.ratingBar2)).getRating(), 0f);
        // The call-now text follows a status reply, so the test waits for it instead of asserting
        // at once.
        AppRun.runUntil(() -> Steps.text(home, R.id.txt_waiting_room)
                .equals("Dr. Omar Khalil will call you now on 962 791234567."));

        // one status reply is lost on the way, and the connect view still follows the call
        BackendServer.Endpoint status = Steps.SERVER.endpoint("ConsultationSubscription/getCallStatus");
        AtomicBoolean lost = new AtomicBoolean();
        // The first getAndSet returns false, so the first request gets null, which stands for the
        // lost reply. Every later request gets the real answer.
        Steps.SERVER.on("ConsultationSubscription/getCallStatus", body -> lost.getAndSet(true) ? status.answer(body) : null);
        // The call starts only after the reply has been swallowed, so the in-progress text can
        // only come from polls made after the loss.
        AppRun.runUntil(lost::get);
        Consultation.startCall(Steps.SERVER, id);
        Steps.polled(() -> Steps.text(home, R.id.txt_waiting_room)
                .equals("Your call with Dr. Omar Khalil is in progress."));
        Consultation.endCall(Steps.SERVER, id, "completed");
        Steps.polled(() -> Steps.shown(home) instanceof RatingDoctorFragment);
        // The rating screen receives the finished consultation's id in its arguments.
        assertEquals(id, Steps.shown(home).getArguments().getString("consultation_id"));
        // The saved handler replaces the lossy one.
        Steps.SERVER.on("ConsultationSubscription/getCallStatus", status);
    }

    @Test
    public void aDroppedCallIsRecalledThenResumedAtTheNextStart() throws Exception {
        final PaymentChooserActivity home = Steps.home();
        String first = Steps.startWaiting(home, QUESTION);
        Consultation.take(Steps.SERVER, first, Steps.SPECIALIST);
        Steps.connected(home);
        Consultation.startCall(Steps.SERVER, first);
        // A call that ends with "recall" makes the app ask whether to call again.
        Consultation.endCall(Steps.SERVER, first, "recall");
        Dialog recall = recallAsked();
        // The No button of the recall dialog is close_b.
        assertEquals("No", Steps.text(recall, R.id.close_b));
        recall.findViewById(R.id.ok_b).performClick();
        String second = Steps.askedAfter(first);
        assertNotEquals(first, second);
        // Yes asks for a new consultation whose parentId is the dropped one.
        assertEquals(first, BackendServer.text(Consultation.consultation(Steps.SERVER, second), "parentId"));

        // The new call is cut off as well, and the member leaves the app without answering.
        Consultation.take(Steps.SERVER, second, Steps.SPECIALIST);
        Consultation.startCall(Steps.SERVER, second);
        Consultation.endCall(Steps.SERVER, second, "recall");
        // This second recall dialog is left unanswered.
        recallAsked();
        // Setting the static firstRun flag before building a new home screen stands for the next
        // start of the app. The new screen then goes to the waiting room and offers to resume.
        PaymentChooserActivity.firstRun = true;
        final PaymentChooserActivity next = Steps.home();
        AppRun.runUntil(() -> Steps.shown(next) instanceof WaitingRoomsFragment);
        Dialog resume = Steps.dialog();
        assertEquals(QUESTION, Steps.text(resume, R.id.alert_dialog_msg));
        resume.findViewById(R.id.ok_b).performClick();
        String third = Steps.askedAfter(second);
        // The third consultation points to the second, not the first, and keeps the original
        // question.
        assertEquals(second, BackendServer.text(Consultation.consultation(Steps.SERVER, third), "parentId"));
        assertEquals(QUESTION, BackendServer.text(Consultation.consultation(Steps.SERVER, third), "question"));
    }

    /**
     * Polls until the latest dialog has a title view reading Call again? and is showing. The title
     * is checked for null first, because the latest dialog may be of another kind without that
     * view. The dialog is then returned with its Yes label checked, so the caller can press either
     * button.
     */
    private static Dialog recallAsked() throws Exception {
        Steps.polled(() -> Steps.dialog().findViewById(R.id.alert_dialog_title) != null
                && Steps.text(Steps.dialog(), R.id.alert_dialog_title).equals("Call again?") && Steps.dialog().isShowing());
        Dialog recall = Steps.dialog();
        assertEquals("Yes", Steps.text(recall, R.id.ok_b));
        return recall;
    }

    @Test
    public void aDoctorFoundWhileTheAppWaitsInTheBackgroundOpensTheConnectScreen() throws Exception {
        final PaymentChooserActivity home = Steps.home();
        String id = Steps.taken(QUESTION);
        // The waiting screen hands the doctor it found to the connect screen while the app is away.
        SubscriptionPlanHolder.getInstance().save("Stop", "Stop");
        Bundle args = new Bundle();
        args.putString("consultation_id", id);
        args.putString("name", "Omar Khalil");
        args.putString("specialty", "Cardiology");
        args.putString("doctor_image", Steps.SERVER.imageUrl("doctor501.png"));
        args.putString("rating_score", "4.5");
        args.putString("member_mobile", "962 791234567");
        args.putInt("count_down_timer", 2);
        Fragment connect = new ConnectWithDoctorFragment();
        connect.setArguments(args);
        // This call finishes home and starts a service instead of showing the fragment. The test
        // takes the started intent and runs the service itself, because Robolectric only records
        // started services.
        FragmentsUtil.replaceFragmentStartService(home, R.id.container, connect);
        assertTrue(home.isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is created and sent one start command with flags 0 and start id 1.
        Robolectric.buildService(LookingForDoctorService.class, started).create().startCommand(0, 1);

        // The activity the service opens is a new home screen, which is why the test continues
        // with back instead of home.
        Activity opened = AppRun.follow(home);
        final PaymentChooserActivity back = (PaymentChooserActivity) opened;
        // txt_in_progress may not be inflated yet, so it is checked for null before its text is
        // read.
        Steps.polled(() -> back.findViewById(R.id.txt_in_progress) != null && Steps.text(back, R.id.txt_in_progress)
                .equals("Dr. Omar Khalil will call you now on 962 791234567."));
        assertTrue(Steps.shown(back) instanceof ConnectWithDoctorFragment);
        assertEquals("Dr. Omar Khalil", Steps.text(back, R.id.txt_doctor_name));
        // On this path the number is shown in call_wait_number, not in txt_mobile_no as in the
        // waiting-room connect view.
        assertEquals("962 791234567", Steps.text(back, R.id.call_wait_number));
        Consultation.startCall(Steps.SERVER, id);
        Consultation.endCall(Steps.SERVER, id, "completed");
        Steps.polled(() -> Steps.shown(back) instanceof RatingDoctorFragment);
        assertEquals(id, Steps.shown(back).getArguments().getString("consultation_id"));
        // the status poll of the ended call stops: no second rating screen comes after its next round
        Fragment rating = Steps.shown(back);
        // The deadline is measured in wall-clock time, not looper time, and runUntil keeps running
        // the app until the real clock passes it.
        long nextRound = System.currentTimeMillis() + 5800;
        AppRun.runUntil(() -> System.currentTimeMillis() > nextRound);
        // assertSame checks identity, so even a second rating fragment with the same arguments
        // would fail.
        assertSame(rating, Steps.shown(back));
    }

    @Test
    public void theWaitingRoomHandlesACallThatFailedOrEndedBeforeItLooked() throws Exception {
        PaymentChooserActivity home = Steps.home();
        String id = Steps.startWaiting(home, QUESTION);
        Consultation.take(Steps.SERVER, id, Steps.SPECIALIST);
        // The call fails while the member is still in the waiting room, before any connect view is
        // shown.
        Consultation.endCall(Steps.SERVER, id, "failed");
        AppRun.runUntil(() -> Steps.dialog().isShowing() && Steps.text(Steps.dialog(), R.id.alert_dialog_msg)
                .equals("The call could not be completed. Please try again later."));
        Steps.dialog().findViewById(R.id.ok_b).performClick();
        // OK on the failure dialog leaves for a new home screen.
        assertEquals(PaymentChooserActivity.class, AppRun.follow(home).getClass());

        final PaymentChooserActivity again = Steps.home();
        // A consultation asked after the failed one still reaches the rating screen, so the
        // failure does not stop the next attempt.
        String next = Steps.startWaiting(again, QUESTION);
        Consultation.take(Steps.SERVER, next, Steps.SPECIALIST);
        Consultation.startCall(Steps.SERVER, next);
        Consultation.endCall(Steps.SERVER, next, "completed");
        AppRun.runUntil(() -> Steps.shown(again) instanceof RatingDoctorFragment);
        assertEquals(next, Steps.shown(again).getArguments().getString("consultation_id"));
    }

    @Test
    public void theConnectViewHandlesAFailedCallAndARecallTheMemberDeclines() throws Exception {
        PaymentChooserActivity home = Steps.home();
        String id = Steps.startWaiting(home, QUESTION);
        Consultation.take(Steps.SERVER, id, Steps.SPECIALIST);
        Steps.connected(home);
        // A failure after the connect view is shown gives a message naming the doctor, unlike the
        // waiting room's message.
        Consultation.endCall(Steps.SERVER, id, "failed");
        Steps.polled(() -> Steps.dialog().isShowing() && Steps.text(Steps.dialog(), R.id.alert_dialog_msg)
                .equals("Dr. Omar Khalil could not reach you."));
        Steps.dialog().findViewById(R.id.ok_b).performClick();
        assertEquals(PaymentChooserActivity.class, AppRun.follow(home).getClass());

        final PaymentChooserActivity again = Steps.home();
        String next = Steps.startWaiting(again, QUESTION);
        Consultation.take(Steps.SERVER, next, Steps.SPECIALIST);
        Steps.connected(again);
        Consultation.startCall(Steps.SERVER, next);
        Consultation.endCall(Steps.SERVER, next, "recall");
        // Declining the recall leads to the rating screen for the same consultation.
        recallAsked().findViewById(R.id.close_b).performClick();
        AppRun.runUntil(() -> Steps.shown(again) instanceof RatingDoctorFragment);
        assertEquals(next, Steps.shown(again).getArguments().getString("consultation_id"));
        // No new consultation was asked, so the latest one is still next.
        assertEquals(next, Steps.latest());
    }
}
