package com.selvivio.directory.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.paidquestion.FailedRenewFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentNativeFragment;
import com.selvivio.directory.app.fragments.paidquestion.SendQuestionConferenceFragment;
import com.selvivio.directory.app.fragments.paidquestion.SubscriptionLimitFragment;
import com.selvivio.directory.app.fragments.paidquestion.SubscriptionSuspendedFragment;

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
        JsonObject data = new JsonObject();
        for (int i = 0; i < fields.length; i += 2)
            data.addProperty(fields[i], fields[i + 1]);
        member.addProperty("subscribed", false);
        member.addProperty("subscriptionStatus", status);
        Steps.SERVER.data.getAsJsonObject("payment").getAsJsonObject("statusPages").add(status, data);
    }

    @Test
    public void aFailedCardRenewalIsRetried() throws Exception {
        status("failedRenewGate2play", "Text", "Your renewal did not go through.",
                "payment_method", "Visa ending 4242", "showInsurance", "0");
        Steps.SERVER.member(Steps.MEMBER).addProperty("cardToken", "tok4242");
        final PaymentChooserActivity home = Steps.home();
        assertTrue(Steps.shown(home) instanceof FailedRenewFragment);
        assertEquals("Your renewal did not go through.", Steps.text(home, R.id.tv_failed_text));
        assertEquals("Visa ending 4242", Steps.text(home, R.id.tv_available_le));

        home.findViewById(R.id.btn_retry).performClick();
        AppRun.runUntil(() -> home.findViewById(R.id.btn_retry).isEnabled());
        assertEquals("Your card was declined. Please try another payment method.",
                Steps.text(Steps.dialog(), R.id.alert_dialog_msg));
        assertTrue(Steps.shown(home) instanceof FailedRenewFragment);
        // The card SDK's service, bound as on a phone (Robolectric binds none itself).
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), PWConnectService.class), Robolectric.setupService(PWConnectService.class).onBind(null));
        home.findViewById(R.id.tv_pay_by_credit_card).performClick();
        AppRun.runUntil(() -> Steps.shown(home) instanceof PaymentNativeFragment);
        home.onBackPressed();
        AppRun.runUntil(() -> Steps.shown(home) instanceof FailedRenewFragment);

        // The gateway can charge the member's card again (test data alone), and the retry renews the subscription.
        Steps.SERVER.data.getAsJsonObject("payment").getAsJsonObject("card").getAsJsonArray("confirmedTokens").add("tok4242");
        home.findViewById(R.id.btn_retry).performClick();
        AppRun.runUntil(() -> Steps.shown(home) instanceof SendQuestionConferenceFragment);
        assertTrue(Steps.SERVER.member(Steps.MEMBER).get("subscribed").getAsBoolean());
    }

    @Test
    public void theLimitAndSuspendedNoticesAreShown() throws Exception {
        status("userExceedLimit");
        PaymentChooserActivity home = Steps.home();
        assertTrue(Steps.shown(home) instanceof SubscriptionLimitFragment);

        status("subscriptionSuspended", "pageTitle", "Subscription", "pageHeader", "Your subscription is paused",
                "pageDescription", "Contact us to resume it.");
        home = Steps.home();
        assertTrue(Steps.shown(home) instanceof SubscriptionSuspendedFragment);
        assertEquals("Your subscription is paused", Steps.text(home, R.id.tvSubscriptionSuspendedHeader));
        assertEquals("Contact us to resume it.", Steps.text(home, R.id.tvSubscriptionSuspendedDescription));
    }
}
