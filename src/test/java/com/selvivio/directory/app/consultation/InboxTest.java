/*
 * Robolectric tests of the consultation inbox. Each test first seeds the stub backend with past
 * calls and doctor's notes through Steps and Consultation. It then opens the inbox either from the
 * home menu or from an intent that carries a consultation id, and checks what the list, the
 * details screen and the doctor's profile show. Steps.reset in setUp clears the server and logs in
 * a subscribed member, so every test builds its own data. After each action, AppRun.runUntil lets
 * the app's asynchronous loading finish before anything is asserted.
 */
package com.selvivio.directory.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.ConsultationInboxActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.inbox.ConsultationDetailsFragment;
import com.selvivio.directory.app.fragments.inbox.DoctorProfileFragment;
import com.selvivio.directory.app.fragments.paidquestion.RatingDoctorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;
import stubs.server.Consultation;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * The question of the completed call, used to compare the text shown on the list row and on
     * the details screen.
     */
    static final String QUESTION = "What should I eat after a stomach flu?";

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that server data and login state from an earlier test never
        // carry over.
        Steps.reset();
    }

    private static Fragment inInbox(ConsultationInboxActivity inbox) {
        // Returns the fragment the inbox currently hosts in its container, or null before one is
        // attached; tests poll this to learn which inbox screen is showing.
        return inbox.getSupportFragmentManager().findFragmentById(R.id.fLContainer);
    }

    /** The inbox as a push about the doctor's notes opens it. */
    private static ConsultationInboxActivity notesPush(String consultationId) throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ConsultationInboxActivity.class);
        // Only the consultationId extra is set, so the activity has to choose the details screen
        // from that id alone.
        push.putExtra("consultationId", consultationId);
        final ConsultationInboxActivity inbox = (ConsultationInboxActivity) AppRun.start(push);
        // Waits for the details fragment and for two children in the notes layout; each caller
        // writes exactly two notes, so both are rendered before the test reads them.
        AppRun.runUntil(() -> inInbox(inbox) instanceof ConsultationDetailsFragment
                && ((LinearLayout) inbox.findViewById(R.id.recommendation_LL)).getChildCount() == 2);
        return inbox;
    }

    @Test
    public void theInboxListsTheCallsAndOpensTheClosedOnes() throws Exception {
        // One completed call with notes that is already marked rated, plus one failed call, so the
        // list has one row of each kind.
        String done = Steps.pastCall(QUESTION, "completed");
        Consultation.writeNotes(Steps.SERVER, done, Steps.SPECIALIST, "1", "A mild stomach infection.");
        Steps.pastCall("My child has had a rash since yesterday.", "failed");
        Consultation.consultation(Steps.SERVER, done).addProperty("rated", "1");
        PaymentChooserActivity home = Steps.home();
        ListView menu = (ListView) home.findViewById(R.id.profileMenuLV);
        // Position 2 of the profile menu is the entry expected to open the inbox; performItemClick
        // needs a real row view, so the adapter builds one for that position.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        final ConsultationInboxActivity inbox = (ConsultationInboxActivity) AppRun.follow(home);
        final RecyclerView list = (RecyclerView) inbox.findViewById(R.id.rvList);
        // Both seeded calls must be bound as rows before any row is read.
        AppRun.runUntil(() -> list.getChildCount() == 2);

        // The failed call, created second, is expected as the first row and the completed call as
        // the second; the assertions below depend on that order.
        View failed = list.getChildAt(0), closed = list.getChildAt(1);
        assertEquals("My child has had a rash since yesterday.", text(failed, R.id.txt_consultation));
        assertEquals("Dr. Omar Khalil", text(closed, R.id.txt_patient_name));
        assertEquals("Cardiology", text(closed, R.id.textView20));
        assertEquals(QUESTION, text(closed, R.id.txt_consultation));
        failed.findViewById(R.id.btn_details).performClick();
        // A condition that is always true only gives queued work one chance to run; the inbox list
        // must still be showing afterwards, because details on a failed call open nothing.
        AppRun.runUntil(() -> true);
        assertTrue(inInbox(inbox) instanceof com.selvivio.directory.app.fragments.inbox.ConsultationInboxFragment);
        closed.findViewById(R.id.btn_details).performClick();
        // Details on the closed call open the details fragment, which must receive that call's id
        // as its argument.
        AppRun.runUntil(() -> inInbox(inbox) instanceof ConsultationDetailsFragment);
        assertEquals(done, inInbox(inbox).getArguments().getString("consultationId"));
    }

    @Test
    public void theDetailsShowTheDoctorsNotesAndOfferTheRating() throws Exception {
        String id = Steps.pastCall(QUESTION, "completed");
        Consultation.writeNotes(Steps.SERVER, id, Steps.SPECIALIST, "1", "A mild stomach infection.");
        // Two notes of types "1" and "2"; the second child of the notes layout is expected to hold
        // the type "2" note under the title Advice.
        Consultation.writeNotes(Steps.SERVER, id, Steps.SPECIALIST, "2", "Rice, bananas and plenty of water.");
        ConsultationInboxActivity inbox = notesPush(id);
        assertEquals(QUESTION, Steps.text(inbox, R.id.question_TV));
        assertEquals("Dr. Omar Khalil", Steps.text(inbox, R.id.doctor_name_TV));
        // The invite button is expected to stay hidden on the details screen here.
        assertFalse(inbox.findViewById(R.id.btnInviteFriends).isShown());
        LinearLayout notes = (LinearLayout) inbox.findViewById(R.id.recommendation_LL);
        assertEquals("Advice", text(notes.getChildAt(1), R.id.notes_title_consultation_notes_list_item_TV));
        assertEquals("Rice, bananas and plenty of water.", text(notes.getChildAt(1), R.id.notes_content_consultation_notes_list_item_TV));
        // Opening the details must leave the consultation marked read ("1") on the server.
        assertEquals("1", BackendServer.text(Consultation.consultation(Steps.SERVER, id), "read"));

        inbox.findViewById(R.id.btnRateDoctor).performClick();
        // Rate doctor leaves the inbox for the home activity, which shows the rating fragment with
        // this consultation's id as its argument.
        final PaymentChooserActivity home = (PaymentChooserActivity) AppRun.follow(inbox);
        AppRun.runUntil(() -> Steps.shown(home) instanceof RatingDoctorFragment);
        assertEquals(id, Steps.shown(home).getArguments().getString("consultation_id"));
        // Sending without any stars must bring up the reminder dialog rather than submit.
        AppRun.tap(home, home.findViewById(R.id.btnDoctorRating));
        assertEquals("Please rate the doctor first.", Steps.text(Steps.dialog(), R.id.alert_dialog_msg));
    }

    @Test
    public void theDoctorsProfileOpensFromTheDetails() throws Exception {
        String id = Steps.pastCall(QUESTION, "completed");
        Consultation.writeNotes(Steps.SERVER, id, Steps.SPECIALIST, "1", "A mild stomach infection.");
        Consultation.writeNotes(Steps.SERVER, id, Steps.SPECIALIST, "2", "Rice, bananas and plenty of water.");
        final ConsultationInboxActivity inbox = notesPush(id);
        // Tapping the doctor's name swaps in the profile fragment, which lives in a different
        // container from the details screen.
        inbox.findViewById(R.id.doctor_name_TV).performClick();
        // Waits for both the fragment and its filled-in name, so the specialty, description and
        // score are read after the profile data has loaded.
        AppRun.runUntil(() -> inbox.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                instanceof DoctorProfileFragment && Steps.text(inbox, R.id.tv_call_from).equals("Dr. Omar Khalil"));
        assertEquals("Cardiology", Steps.text(inbox, R.id.tv_doctor_specialty));
        assertEquals("Heart doctor with twelve years of practice.", Steps.text(inbox, R.id.tv_doctors_descrption));
        // The stub server's score for the specialist must show as exactly 4.5 stars, hence the
        // zero tolerance.
        assertEquals(4.5f, ((RatingBar) inbox.findViewById(R.id.rb_doctor_score)).getRating(), 0f);
    }

    private static String text(View row, int id) {
        // Looks the id up inside one row or child view, because the rows carry views that share
        // the same ids.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
