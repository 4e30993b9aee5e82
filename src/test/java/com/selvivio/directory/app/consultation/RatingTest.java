/*
 * Robolectric tests of rating a finished call from the home screen. After Steps.pastCall leaves a
 * completed consultation on the stub server, a newly built home opens on the rating fragment for
 * it. The tests set stars on the RatingBar and press send, then check both the next screen and
 * what the server holds for the consultation: the rated flag, the score and the reasons. A
 * three-star rating is refused until a reason is checked in the expandable list, while five stars
 * go straight to the invite screen.
 */
package com.selvivio.directory.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.freecalls.RequestToInviteFriendsFragment;
import com.selvivio.directory.app.fragments.paidquestion.RatingDoctorFragment;
import com.selvivio.directory.app.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;
import stubs.server.Consultation;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    static final String QUESTION = "Is it safe to run with a mild fever?";

    @Before
    public void setUp() throws Exception {
        // Runs before every test: it resets the server, logs the member in and subscribes them, so
        // each test starts with no past calls.
        Steps.reset();
    }

    /** The home after a finished call: it asks for the rating of that call. */
    private static PaymentChooserActivity ratingScreen() throws Exception {
        final PaymentChooserActivity home = Steps.home();
        // The rating fragment must already be the first screen; the doctor's name is then awaited
        // because the consultation details fill in after the fragment appears.
        assertTrue(Steps.shown(home) instanceof RatingDoctorFragment);
        AppRun.runUntil(() -> Steps.text(home, R.id.doctorName_txtVw).equals("Dr. Omar Khalil"));
        return home;
    }

    @Test
    public void theMemberRatesTheDoctorAndIsAskedToInviteFriends() throws Exception {
        String id = Steps.pastCall(QUESTION, "completed");
        // Only a type "2" note is written; its text is what View answer is expected to reveal.
        Consultation.writeNotes(Steps.SERVER, id, Steps.SPECIALIST, "2", "Rest for two days and drink water.");
        final PaymentChooserActivity home = ratingScreen();
        assertEquals("Cardiology", Steps.text(home, R.id.doctorSpeciality_txtVw));
        assertEquals(QUESTION, Steps.text(home, R.id.question));
        home.findViewById(R.id.btnView_answer).performClick();
        // The answer text is checked only after View answer is tapped.
        assertEquals("Rest for two days and drink water.", Steps.text(home, R.id.answer_txtVw));

        ((RatingBar) home.findViewById(R.id.rateScore)).setRating(5);
        // Five stars need no reason, so this send is expected to go straight to the invite screen.
        home.findViewById(R.id.btnDoctorRating).performClick();
        AppRun.runUntil(() -> Steps.shown(home) instanceof RequestToInviteFriendsFragment);
        assertEquals("Invite a friend and you both get a free call.", Steps.text(home, R.id.tvTopText));
        JsonObject held = Consultation.consultation(Steps.SERVER, id);
        // After sending, the server holds rated "1" and score 5, the session no longer has a
        // pending rating, and the app-rating counter reads 1.
        assertEquals("1", BackendServer.text(held, "rated"));
        assertEquals(5f, held.get("score").getAsFloat(), 0f);
        assertFalse(new SessionManager(home).getIsPendingRating());
        assertEquals(1, RatingDoctorFragment.getRatingAppInfo(home).getCounter());
    }

    @Test
    public void aLowRatingNeedsAReasonAndAHighOneWithoutInviteGoesHome() throws Exception {
        String id = Steps.pastCall(QUESTION, "completed");
        final PaymentChooserActivity home = ratingScreen();
        // No reason prompt is visible before any stars are set.
        assertFalse(home.findViewById(R.id.tvProblemCause).isShown());
        AppRun.tap(home, home.findViewById(R.id.btnDoctorRating));
        assertEquals("Please rate the doctor first.", Steps.text(Steps.dialog(), R.id.alert_dialog_msg));

        final RatingBar stars = (RatingBar) home.findViewById(R.id.rateScore);
        final ExpandableListView reasons = (ExpandableListView) home.findViewById(R.id.expRatingReasons);
        // Setting 0 and then 3 on every pass makes the rating change each time, so its listener
        // fires again until the two reason groups are loaded into the list.
        AppRun.runUntil(() -> {
            stars.setRating(0);
            stars.setRating(3);
            return reasons.getExpandableListAdapter().getGroupCount() == 2;
        });
        home.findViewById(R.id.btnDoctorRating).performClick();
        // With three stars and no reason the send is refused, the button stays enabled, and the
        // server still holds rated "0".
        assertEquals("Please choose at least one reason.", Steps.text(Steps.dialog(), R.id.alert_dialog_msg));
        assertTrue(home.findViewById(R.id.btnDoctorRating).isEnabled());
        assertEquals("0", BackendServer.text(Consultation.consultation(Steps.SERVER, id), "rated"));

        // On a device the activity's focus is its window's; Robolectric keeps its own.
        shadowOf(home).setCurrentFocus(home.getWindow().getCurrentFocus());
        // Opening the first group shows its sub-reason checkbox, which is inflated later, so the
        // test waits for it.
        reasons.expandGroup(0);
        AppRun.runUntil(() -> home.findViewById(R.id.chkSubReason) != null);
        CheckBox poorSound = (CheckBox) home.findViewById(R.id.chkSubReason);
        assertEquals("The sound was poor", poorSound.getText().toString());
        poorSound.performClick();
        home.findViewById(R.id.btnDoctorRating).performClick();
        // With one reason checked the send goes through and returns home; the server stores score
        // 3 and the chosen reason id as a one-element JSON array.
        assertEquals(PaymentChooserActivity.class, AppRun.follow(home).getClass());
        JsonObject held = Consultation.consultation(Steps.SERVER, id);
        assertEquals(3f, held.get("score").getAsFloat(), 0f);
        assertEquals("[\"21\"]", held.get("ratingReasons").toString());

        // Four stars or more, and the server has no invite text: the member goes home.
        Steps.SERVER.data.getAsJsonObject("consultation").addProperty("inviteContent", "");
        String next = Steps.pastCall(QUESTION, "completed");
        // firstRun is set back to true, as Steps.reset does, so the new home starts as it does on
        // a first launch and shows the rating for the second call.
        PaymentChooserActivity.firstRun = true;
        final PaymentChooserActivity again = ratingScreen();
        ((RatingBar) again.findViewById(R.id.rateScore)).setRating(4.5f);
        again.findViewById(R.id.btnDoctorRating).performClick();
        assertEquals(PaymentChooserActivity.class, AppRun.follow(again).getClass());
        // Only the second call is checked here; 4.5 stars need no reason, and it ends marked
        // rated.
        assertEquals("1", BackendServer.text(Consultation.consultation(Steps.SERVER, next), "rated"));
    }
}
