/*
 * Robolectric tests of how the home handles a member whose subscription is not active. The status
 * helper writes a status name and its page fields into the stub server, and a newly built home
 * shows the fragment for that status. The failed-renewal test goes through a declined retry,
 * visits the card and mobile payment screens and comes back from each. It then lets the stub
 * gateway accept the stored card token so that the retry renews the subscription. The second test
 * checks the limit notice and the suspended notice.
 */
package com.selvivio.directory.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.paidquestion.FailedRenewFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentByMobileNumberFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentNativeFragment;
import com.selvivio.directory.app.fragments.paidquestion.SendQuestionConferenceFragment;
import com.selvivio.directory.app.fragments.paidquestion.SubscriptionLimitFragment;
import com.selvivio.directory.app.fragments.paidquestion.SubscriptionSuspendedFragment;
import com.selvivio.directory.app.util.AppInit;

import com.mobile.connect.service.PWConnectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenewalTest {

    @Before
    public void setUp() throws Exception {
        Steps.reset();
    }

    /** The server's subscription status for the member, as the home reads it. */
    private static void status(String status, String... fields) {
        JsonObject member = Steps.SERVER.member(Steps.MEMBER);
        // Any page data the server already holds for this status is kept and extended rather than
        // replaced.
        JsonObject pages = Steps.SERVER.data.getAsJsonObject("payment").getAsJsonObject("statusPages");
        JsonObject data = pages.has(status) ? pages.getAsJsonObject(status) : new JsonObject();
        // The fields are read as name, value pairs; with an odd count, the last name has no value
        // and the index goes out of bounds.
        for (int i = 0; i < fields.length; i += 2)
            data.addProperty(fields[i], fields[i + 1]);
        // The member is marked unsubscribed with this status, which is what makes the home pick
        // the matching notice.
        member.addProperty("subscribed", false);
        member.addProperty("subscriptionStatus", status);
        pages.add(status, data);
    }

    @Test
    public void aFailedCardRenewalIsRetried() throws Exception {
        AppInit.showReferral = true;
        status("failedRenewGate2play", "Text", "Your renewal did not go through.",
                "payment_method", "Visa ending 4242", "showInsurance", "0");
        // The token a retry would charge; the stub gateway declines it until it appears in
        // confirmedTokens.
        Steps.SERVER.member(Steps.MEMBER).addProperty("cardToken", "tok4242");
        final PaymentChooserActivity home = Steps.home();
        assertTrue(Steps.shown(home) instanceof FailedRenewFragment);
        assertEquals("Your renewal did not go through.", Steps.text(home, R.id.tv_failed_text));
        assertEquals("Visa ending 4242", Steps.text(home, R.id.tv_available_le));

        home.findViewById(R.id.btn_retry).performClick();
        // The retry button is enabled again once the charge attempt has ended, and only then is
        // the decline dialog checked.
        AppRun.runUntil(() -> home.findViewById(R.id.btn_retry).isEnabled());
        assertEquals("Your card was declined. Please try another payment method.",
                Steps.text(Steps.dialog(), R.id.alert_dialog_msg));
        // A declined retry leaves the member on the failed-renewal screen.
        assertTrue(Steps.shown(home) instanceof FailedRenewFragment);
        // The card SDK's service, bound as on a phone (Robolectric binds none itself).
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), PWConnectService.class), Robolectric.setupService(PWConnectService.class).onBind(null));
        home.findViewById(R.id.tv_pay_by_credit_card).performClick();
        AppRun.runUntil(() -> Steps.shown(home) instanceof PaymentNativeFragment);
        // The card screen is expected to show the monthly plan text from the stub server.
        assertEquals("Pay 3.5 JOD a month by card.", Steps.text(home, R.id.tv_promotion_description));
        home.onBackPressed();
        AppRun.runUntil(() -> Steps.shown(home) instanceof FailedRenewFragment);
        home.findViewById(R.id.tv_pay_by_mobile).performClick();
        AppRun.runUntil(() -> Steps.shown(home) instanceof PaymentByMobileNumberFragment);
        assertEquals("Pay 3.5 JOD a month from your mobile balance.", Steps.text(home, R.id.tv_gift_description));
        // Going back from the mobile payment screen raises a dialog; its OK button returns to the
        // failed-renewal screen.
        home.onBackPressed();
        Steps.dialog().findViewById(R.id.ok_b).performClick();
        AppRun.runUntil(() -> Steps.shown(home) instanceof FailedRenewFragment);

        // The gateway can charge the member's card again (test data alone), and the retry renews the subscription.
        Steps.SERVER.data.getAsJsonObject("payment").getAsJsonObject("card").getAsJsonArray("confirmedTokens").add("tok4242");
        home.findViewById(R.id.btn_retry).performClick();
        AppRun.runUntil(() -> Steps.shown(home) instanceof SendQuestionConferenceFragment);
        assertTrue(Steps.SERVER.member(Steps.MEMBER).get("subscribed").getAsBoolean());
        // After renewal the home shows the menu of a subscribed member, expected to hold seven
        // entries.
        assertEquals(7, ((ListView) home.findViewById(R.id.profileMenuLV)).getAdapter().getCount());
    }

    @Test
    public void theLimitAndSuspendedNoticesAreShown() throws Exception {
        // No fields are given, so the limit notice is shown with whatever page data the server
        // already holds for this status.
        status("userExceedLimit");
        PaymentChooserActivity home = Steps.home();
        assertTrue(Steps.shown(home) instanceof SubscriptionLimitFragment);

        status("subscriptionSuspended", "pageTitle", "Subscription", "pageHeader", "Your subscription is paused",
                "pageDescription", "Contact us to resume it.");
        // A new home is built so that it reads the changed status; the header and description come
        // from the page fields written above.
        home = Steps.home();
        assertTrue(Steps.shown(home) instanceof SubscriptionSuspendedFragment);
        assertEquals("Your subscription is paused", Steps.text(home, R.id.tvSubscriptionSuspendedHeader));
        assertEquals("Contact us to resume it.", Steps.text(home, R.id.tvSubscriptionSuspendedDescription));
    }
}
