package com.selvivio.directory.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activity.SplashScreen;
import com.selvivio.directory.app.fragments.paidquestion.ChoosePaymentMethodFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentByMobileNumberFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentNativeFragment;
import com.selvivio.directory.app.fragments.paidquestion.SendQuestionConferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 38 to 46: the home and each way to pay, from the start of a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @Before
    public void setUp() throws Exception {
        Pay.reset();
    }

    @After
    public void tearDown() {
        Pay.done();
    }

    @Test
    public void job38_theHomeOffersThePaymentMethodsToAMemberWhoHasNotPaid() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        PaymentChooserActivity home = (PaymentChooserActivity) AppRun.follow(splash);
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        RecyclerView list = (RecyclerView) Pay.view(chooser, R.id.payment_methods_list);
        AppRun.runUntil(() -> list.getChildCount() == 3);
        assertTrue(Pay.contains(list.getChildAt(0), "Mobile balance"));
        assertTrue(Pay.contains(list.getChildAt(1), "Credit card"));
        assertTrue(Pay.contains(list.getChildAt(2), "Partner code"));
    }

    @Test
    public void job39_aTappedPaymentMethodOpensItsPaymentScreen() throws Exception {
        PaymentChooserActivity home = Pay.home();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        RecyclerView list = (RecyclerView) Pay.view(chooser, R.id.payment_methods_list);
        Pay.tapRow(list, "Mobile balance");
        PaymentByMobileNumberFragment mobile = Pay.await(home, PaymentByMobileNumberFragment.class);
        assertEquals("791234567", Pay.text(mobile, R.id.txt_mobile_number));
        home.onBackPressed();
        Pay.alertSays(Pay.string(R.string.close_app_confirmation_question)).performClick();
        chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        Pay.tapRow((RecyclerView) Pay.view(chooser, R.id.payment_methods_list), "Credit card");
        Pay.await(home, PaymentNativeFragment.class);
    }

    @Test
    public void job40_aCouponIsRefusedUntilTheBackendHasItThenAppliedAndRemoved() throws Exception {
        PaymentChooserActivity home = Pay.home();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        enterCoupon(chooser, "WELCOME");
        assertEquals("This coupon code is not valid.", Pay.alert());

        JsonObject coupon = new JsonObject();
        coupon.addProperty("code", "WELCOME");
        coupon.addProperty("promotionText", "Your first month is free");
        Pay.payment().getAsJsonArray("coupons").add(coupon);
        enterCoupon(chooser, "WELCOME");
        AppRun.runUntil(() -> Pay.shown(home) != chooser && Pay.shown(home) instanceof ChoosePaymentMethodFragment);
        ChoosePaymentMethodFragment applied = (ChoosePaymentMethodFragment) Pay.shown(home);
        assertEquals("Your first month is free", Pay.text(applied, R.id.promotion_TextView));
        assertTrue(Pay.text(applied, R.id.tv_remove_coupon).endsWith("(WELCOME)"));

        Pay.click(applied, R.id.tv_remove_coupon);
        AppRun.runUntil(() -> Pay.shown(home) != applied && Pay.shown(home) instanceof ChoosePaymentMethodFragment);
        assertEquals(View.GONE, Pay.view(Pay.shown(home), R.id.rlPromotionText).getVisibility());
        assertEquals(View.VISIBLE, Pay.view(Pay.shown(home), R.id.tv_copoun).getVisibility());
    }

    static void enterCoupon(ChoosePaymentMethodFragment chooser, String code) throws Exception {
        Pay.click(chooser, R.id.tv_copoun);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(code);
        Pay.clickInDialog(R.id.ok_b);
    }

    @Test
    public void job41_aCardPaymentIsDeclinedUnlessTheGatewayAndTheBackendAccept() throws Exception {
        boolean[] accept = {false};
        Pay.gateway(Pay.acceptingGateway(accept));
        Pay.member().addProperty("phoneVerified", "1");
        PaymentChooserActivity home = Pay.home();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        Pay.tapRow((RecyclerView) Pay.view(chooser, R.id.payment_methods_list), "Credit card");
        PaymentNativeFragment card = Pay.await(home, PaymentNativeFragment.class);
        Pay.type(card, R.id.editTextName, "Sara Haddad");
        Pay.type(card, R.id.editTextNumber, "4111111111111111");
        Pay.type(card, R.id.editTextCVVNumber, "123");
        Pay.click(card, R.id.editTextExpiryDate);
        Pay.clickInDialog(R.id.btnSet);
        Pay.click(card, R.id.btnSubmit);
        Pay.alertSays(Pay.string(R.string.payment_failure)).performClick();
        JsonObject reported = Pay.payment().getAsJsonObject("card").getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("NOK", reported.get("payment_status").getAsString());
        assertEquals("4111 1111 1111 1111".replace(" ", ""), reported.get("card_number").getAsString());

        accept[0] = true;
        Pay.accept("card", "confirmedTokens", "T1");
        Pay.click(card, R.id.btnSubmit);
        Pay.await(home, SendQuestionConferenceFragment.class);
        assertTrue(Pay.member().get("subscribed").getAsBoolean());
    }
}
