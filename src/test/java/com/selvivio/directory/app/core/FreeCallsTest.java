/*
 * Tests the referral screen and the invitation page. freeCalls logs member 101 in and opens the
 * free calls screen once its fragment is in place. Each share button there must produce the SHARE
 * text: SMS directly, email and plain sharing through a chooser. The clickable "here" opens a
 * details dialog. invitation places the invite fragment over a consultation inbox; its share
 * button uses a given sharing text or, without one, sends the member to the free calls screen, and
 * skip goes to the payment chooser.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.ConsultationInboxActivity;
import com.selvivio.directory.app.activities.FreeCallsActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.freecalls.FreeCallsFragment;
import com.selvivio.directory.app.fragments.freecalls.RequestToInviteFriendsFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeCallsTest {

    /**
     * Built around member 101's referral code SV101 from the stub data; every share path of that
     * member is expected to produce exactly this text.
     */
    static final String SHARE = "Ask a doctor on Selvivio. Subscribe with my code SV101 for a free call.";

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    static Activity freeCalls() throws Exception {
        AppRun.logIn("101");
        FragmentActivity screen = Robolectric.buildActivity(FreeCallsActivity.class).setup().get();
        // Waits until the fragment under the tag myFragment is a FreeCallsFragment before any of
        // its views is read.
        AppRun.runUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("myFragment") instanceof FreeCallsFragment);
        return screen;
    }

    /** The intent inside the chooser the app opened. */
    static Intent chosen(Activity screen) {
        // Consumes the next started activity and fails unless it is a chooser; the intent wrapped
        // in EXTRA_INTENT is what the app actually shares.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aMemberSharesTheReferralCode() throws Exception {
        Activity screen = freeCalls();
        assertEquals("Your code: SV101", ((TextView) screen.findViewById(R.id.tvCode)).getText().toString());
        assertEquals("SV101", AppRun.SERVER.member("101").get("referralCode").getAsString());

        screen.findViewById(R.id.btnSMS).performClick();
        // SMS is started directly, without a chooser, so the plain next started activity is read.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(SHARE, sms.getStringExtra("sms_body"));

        screen.findViewById(R.id.btnEmail).performClick();
        Intent email = chosen(screen);
        assertEquals("mailto:", email.getDataString());
        assertEquals("A free call with a doctor", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(SHARE, email.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.btnShare).performClick();
        assertEquals(SHARE, chosen(screen).getStringExtra(Intent.EXTRA_TEXT));

        // "here" at the end of the top text tells the details.
        TextView top = (TextView) screen.findViewById(R.id.tvTopText);
        Spanned text = (Spanned) top.getText();
        // The first clickable span is taken; the next assertion checks that it covers exactly the
        // text of the here string resource.
        ClickableSpan here = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(screen.getString(R.string.here), text.subSequence(text.getSpanStart(here), text.getSpanEnd(here)).toString());
        // The span is clicked by calling onClick directly with the TextView, and the dialog it
        // opens is read as the latest dialog.
        here.onClick(top);
        assertEquals("Each friend who subscribes with your code gives you one free call.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_msg)).getText().toString());
    }

    /** The invitation page as a consultation's details or the rating open it over the inbox. */
    static FragmentActivity invitation(Bundle args) throws Exception {
        AppRun.logIn("101");
        FragmentActivity inbox = Robolectric.buildActivity(ConsultationInboxActivity.class).setup().get();
        Fragment invite = new RequestToInviteFriendsFragment();
        invite.setArguments(args);
        FragmentsUtil.replaceFragment(inbox, R.id.main_fragment_container, invite);
        AppRun.runUntil(() -> invite.isResumed());
        // Activities the inbox started while setting up are cleared, so the next started activity
        // read later is the one the invite page starts.
        shadowOf(inbox).clearNextStartedActivities();
        return inbox;
    }

    @Test
    public void theInvitationSharesOrSendsToFreeCallsOrSkips() throws Exception {
        // The same Bundle is passed to each invitation call below, so removing a key changes what
        // the later invitation pages receive.
        Bundle args = new Bundle();
        args.putString("invite_content", "Tell your friends");
        args.putString("socialSharingText", "Selvivio helped me");
        args.putString("isConsultationInvite", "1");
        FragmentActivity inbox = invitation(args);
        inbox.findViewById(R.id.btnShare).performClick();
        assertEquals("Selvivio helped me", chosen(inbox).getStringExtra(Intent.EXTRA_TEXT));

        // Without a sharing text the free calls screen opens and shares the code at once.
        args.remove("socialSharingText");
        inbox = invitation(args);
        inbox.findViewById(R.id.btnShare).performClick();
        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(FreeCallsActivity.class.getName(), Core.target(next));
        FragmentActivity free = (FragmentActivity) AppRun.start(next);
        // peek leaves the chooser in place for chosen to consume; the free calls screen starts it
        // on its own once it opens.
        AppRun.runUntil(() -> shadowOf(free).peekNextStartedActivity() != null);
        assertEquals(SHARE, chosen(free).getStringExtra(Intent.EXTRA_TEXT));

        inbox = invitation(args);
        // redirectAction is set to invite before skip, and skip must clear it to null; restore
        // sets it back to an empty string for later tests.
        AppInit.redirectAction = "invite";
        inbox.findViewById(R.id.tv_skip).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), Core.target(shadowOf(inbox).getNextStartedActivity()));
        assertTrue(inbox.isFinishing());
        assertNull(AppInit.redirectAction);
    }
}
