/*
 * Covers the payment home for member "101" and each way it can subscribe: mobile balance through a
 * PIN or an operator SMS, credit card through a stubbed gateway, partner code, coupon and
 * insurance card. Each test starts from Pay.reset, so the fake server is fresh, the coupon is
 * cleared and the card service's binder is in place. Most tests follow one pattern. A first
 * attempt is refused because the server's list lacks an entry. The test then adds that entry with
 * Pay.accept, and the same attempt subscribes the member and shows the question screen. Helpers at
 * the end send the operator SMS, open the mobile form and pick the first entry of a list dialog.
 */
package com.selvivio.directory.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activity.SplashScreen;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.phone.VerificationTimer;
import com.selvivio.directory.app.fragments.paidquestion.ChoosePaymentMethodFragment;
import com.selvivio.directory.app.fragments.paidquestion.FailedRenewFragment;
import com.selvivio.directory.app.fragments.paidquestion.InsuranceCardSubscriptionFragment;
import com.selvivio.directory.app.fragments.paidquestion.MobileVerificationFragment;
import com.selvivio.directory.app.fragments.paidquestion.PartnerCodeValidateMobileNumberFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentByMobileNumberFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentNativeFragment;
import com.selvivio.directory.app.fragments.paidquestion.SendQuestionConferenceFragment;
import com.selvivio.directory.app.fragments.paidquestion.TBayCodeValidateMobileNumberFragment;
import com.selvivio.directory.app.fragments.paidquestion.TpayWaitingMOFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The home and each way to pay, from the start of a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so server data, the coupon and the card gateway start out the
        // same; a test that wants another gateway replaces it after this.
        Pay.reset();
    }

    @After
    public void tearDown() {
        // Clears the spinner property that reset set, so it does not carry into tests outside this
        // class.
        Pay.done();
    }

    @Test
    public void theHomeOffersThePaymentMethodsToAMemberWhoHasNotPaid() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // AppRun.follow takes the splash to the activity it starts, which must be the payment home
        // for the cast to hold.
        PaymentChooserActivity home = (PaymentChooserActivity) AppRun.follow(splash);
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        RecyclerView list = (RecyclerView) Pay.view(chooser, R.id.payment_methods_list);
        // The list fills after the fragment shows, so the row checks wait for three children; the
        // order is mobile balance, credit card, partner code.
        AppRun.runUntil(() -> list.getChildCount() == 3);
        assertTrue(Pay.contains(list.getChildAt(0), "Mobile balance"));
        assertTrue(Pay.contains(list.getChildAt(1), "Credit card"));
        assertTrue(Pay.contains(list.getChildAt(2), "Partner code"));
        // The title keeps clear of the title bar's icons, however long (a letter measures 1 px here).
        TextView title = (TextView) home.findViewById(R.id.titleBTV);
        assertEquals("Subscribe to call a doctor", title.getText().toString());
        // new char[400] holds 400 NUL characters, and replace turns them into 400 'a's. At 1 px a
        // letter that is a 400 px title, far wider than the space before the icons.
        title.setText(new String(new char[400]).replace('\0', 'a'));
        // Waits for the relayout the new text requests, so the bounds read next are the new ones.
        AppRun.runUntil(() -> !title.isLayoutRequested());
        assertTrue(title.getRight() <= home.findViewById(R.id.askTitleBarIBLL).getLeft());

        // A subscribed member whose phone is verified skips the chooser: a freshly started home
        // shows the question screen.
        AppRun.subscribe("101");
        Pay.member().addProperty("phoneVerified", "1");
        Pay.await(Pay.home(), SendQuestionConferenceFragment.class);
    }

    @Test
    public void aTappedPaymentMethodOpensItsPaymentScreen() throws Exception {
        String arabicCard = "\u0628\u0637\u0627\u0642\u0629 \u0627\u0626\u062a\u0645\u0627\u0646";
        // Renames the card method in the server's notSubscribed method list, so the chooser's
        // second row shows arabicCard instead of "Credit card".
        Pay.payment().getAsJsonObject("notSubscribed").getAsJsonObject("payment_methods").getAsJsonObject("card").addProperty("name", arabicCard);
        PaymentChooserActivity home = Pay.home();
        PaymentByMobileNumberFragment mobile = openMobilePayment(home);
        assertEquals("791234567", Pay.text(mobile, R.id.txt_mobile_number));
        // The operator radio for 41601 is checked after the form is built, so this waits for it
        // rather than reading it at once.
        AppRun.runUntil(() -> PaymentRulesTest.radio(mobile, 41601).isChecked());
        home.onBackPressed();
        // Back on the mobile form raises the close-app question; clicking its button brings the
        // chooser back, as the await below shows.
        Pay.alertSays(Pay.string(R.string.close_app_confirmation_question)).performClick();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        RecyclerView list = (RecyclerView) Pay.view(chooser, R.id.payment_methods_list);
        AppRun.runUntil(() -> list.getChildCount() == 3 && Pay.contains(list.getChildAt(1), arabicCard));
        // The Arabic name stands at the right end of its box, apart from the price after it.
        View card = list.getChildAt(1);
        // In the row, child 1 is the method's name. Its right edge must lie left of the price
        // view's left edge for the right-aligned name to stay apart from the price.
        assertTrue(((ViewGroup) card).getChildAt(1).getRight() < card.findViewById(R.id.tvPriceInNumber).getLeft());
        Pay.tapRow(list, arabicCard);
        Pay.await(home, PaymentNativeFragment.class);
    }

    @Test
    public void aCouponIsRefusedUntilTheBackendHasItThenAppliedAndRemoved() throws Exception {
        PaymentChooserActivity home = Pay.home();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        enterCoupon(chooser, "WELCOME");
        assertEquals("This coupon code is not valid.", Pay.alert());

        JsonObject coupon = new JsonObject();
        coupon.addProperty("code", "WELCOME");
        coupon.addProperty("promotionText", "Your first month is free");
        Pay.payment().getAsJsonArray("coupons").add(coupon);
        enterCoupon(chooser, "WELCOME");
        // Applying a coupon replaces the chooser with a new instance, so the wait compares
        // identity with the old one as well as checking the type.
        AppRun.runUntil(() -> Pay.shown(home) != chooser && Pay.shown(home) instanceof ChoosePaymentMethodFragment);
        ChoosePaymentMethodFragment applied = (ChoosePaymentMethodFragment) Pay.shown(home);
        assertEquals("Your first month is free", Pay.text(applied, R.id.promotion_TextView));
        assertTrue(Pay.text(applied, R.id.tv_remove_coupon).endsWith("(WELCOME)"));
        // The page beneath takes no touch: its first row, under the promotion text here, opens nothing.
        AppRun.tap(home, ((RecyclerView) Pay.view(chooser, R.id.payment_methods_list)).getChildAt(0));
        assertTrue(Pay.shown(home) == applied);

        Pay.click(applied, R.id.tv_remove_coupon);
        // Removing the coupon again puts up a new chooser instance, whose promotion area is gone
        // and whose coupon link shows.
        AppRun.runUntil(() -> Pay.shown(home) != applied && Pay.shown(home) instanceof ChoosePaymentMethodFragment);
        assertEquals(View.GONE, Pay.view(Pay.shown(home), R.id.rlPromotionText).getVisibility());
        assertEquals(View.VISIBLE, Pay.view(Pay.shown(home), R.id.tv_copoun).getVisibility());
    }

    /**
     * Opens the coupon dialog, types the code into its input and confirms. The check that follows
     * reads the result, either an alert or a new chooser.
     */
    static void enterCoupon(ChoosePaymentMethodFragment chooser, String code) throws Exception {
        Pay.click(chooser, R.id.tv_copoun);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(code);
        Pay.clickInDialog(R.id.ok_b);
    }

    @Test
    public void aCardPaymentIsDeclinedUnlessTheGatewayAndTheBackendAccept() throws Exception {
        // The gateway reads accept[0] on each transaction, so flipping it later changes the result
        // without rebinding the service.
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
        // Clicking the expiry field opens a date dialog; its set button fills in the date it
        // shows.
        Pay.clickInDialog(R.id.btnSet);
        Pay.click(card, R.id.btnSubmit);
        Pay.alertSays(Pay.string(R.string.payment_failure)).performClick();
        // A declined payment is still reported to the server, with status "NOK" and the card
        // number stripped of spaces.
        JsonObject reported = Pay.payment().getAsJsonObject("card").getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("NOK", reported.get("payment_status").getAsString());
        assertEquals("4111 1111 1111 1111".replace(" ", ""), reported.get("card_number").getAsString());

        // The first accepted transaction gets token "T1". The declined one returned before the
        // counter moved, so ++issued goes from 0 to 1, and the server is told to confirm that
        // token.
        accept[0] = true;
        Pay.accept("card", "confirmedTokens", "T1");
        Pay.click(card, R.id.btnSubmit);
        Pay.await(home, SendQuestionConferenceFragment.class);
        assertTrue(Pay.member().get("subscribed").getAsBoolean());
    }

    @Test
    public void payingByMobileNumberTakesThePinPathOrSendsTheSms() throws Exception {
        PaymentChooserActivity home = Pay.home();
        PaymentByMobileNumberFragment form = openMobilePayment(home);
        // With no SMS permission or operator set yet, pay now takes the PIN path; sendMoSms sets
        // both to take the SMS path instead.
        Pay.click(form, R.id.btn_pay_now);
        TBayCodeValidateMobileNumberFragment pin = Pay.await(home, TBayCodeValidateMobileNumberFragment.class);
        assertEquals("962 791234567", Pay.text(pin, R.id.txt_call_number));
        // The PIN path also records a contract on the server with the full number "962 791234567"
        // and operator id "41601".
        JsonObject contract = Pay.payment().getAsJsonObject("tpay").getAsJsonArray("contracts").get(0).getAsJsonObject();
        assertEquals("962 791234567", contract.get("mobile").getAsString());
        assertEquals("41601", contract.get("operatorId").getAsString());

        home.onBackPressed();
        // Back returns to the mobile form, and this time sendMoSms makes the app send the operator
        // SMS.
        ShadowSmsManager.TextSmsParams sms = sendMoSms(home, Pay.await(home, PaymentByMobileNumberFragment.class));
        assertEquals("95123", sms.getDestinationAddress());
        assertEquals("SUB", sms.getText());

        // another number after all: the next delivery report opens one waiting screen, not one per SMS sent
        Pay.click(Pay.await(home, TpayWaitingMOFragment.class), R.id.change_number_tpay_mo);
        PaymentByMobileNumberFragment again = Pay.await(home, PaymentByMobileNumberFragment.class);
        // Counts back-stack entries before the second SMS. After a second of app time exactly one
        // more entry exists, so a second delivery report does not add a second waiting screen.
        int screens = home.getSupportFragmentManager().getBackStackEntryCount();
        sendMoSms(home, again);
        Pay.idle(1);
        assertEquals(screens + 1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theSmsWaitEndsWithItsScreen() throws Exception {
        ActivityController<PaymentChooserActivity> controller = Robolectric.buildActivity(PaymentChooserActivity.class).setup();
        sendMoSms(controller.get(), openMobilePayment(controller.get()));
        // Takes the home down after the SMS is sent, leaving nothing on screen to wait for a
        // charge.
        controller.pause().stop().destroy();
        // two minutes on, no one is left waiting: no PIN contract is made for the number
        Pay.idle(121);
        assertEquals(0, Pay.payment().getAsJsonObject("tpay").getAsJsonArray("contracts").size());
    }

    /** Pays with a SIM on the operator's network: the app sends the operator's SMS, the radio reports it delivered. */
    static ShadowSmsManager.TextSmsParams sendMoSms(PaymentChooserActivity home, PaymentByMobileNumberFragment form) throws Exception {
        // The operator is set and the permissions granted before the click, because the mobile
        // form chooses between the SMS and the PIN at that click.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("41601");
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        Pay.click(form, R.id.btn_pay_now);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Sends the delivery report as an ordered SMS_DELIVERED broadcast with RESULT_OK as its
        // initial result code, standing in for the radio.
        app.sendOrderedBroadcast(new Intent("SMS_DELIVERED"), null, null, null, Activity.RESULT_OK, null, null);
        Pay.await(home, TpayWaitingMOFragment.class);
        return sms;
    }

    /**
     * Waits until pay now is actually shown, since the form's views appear after the fragment
     * resumes.
     */
    static PaymentByMobileNumberFragment openMobilePayment(PaymentChooserActivity home) throws Exception {
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        Pay.tapRow((RecyclerView) Pay.view(chooser, R.id.payment_methods_list), "Mobile balance");
        PaymentByMobileNumberFragment form = Pay.await(home, PaymentByMobileNumberFragment.class);
        AppRun.runUntil(() -> Pay.view(form, R.id.btn_pay_now).isShown());
        return form;
    }

    @Test
    public void theTpayPinIsCheckedAndTheChargeDeclinedUnlessTheNumberCanPay() throws Exception {
        PaymentChooserActivity home = Pay.home();
        Pay.click(openMobilePayment(home), R.id.btn_pay_now);
        TBayCodeValidateMobileNumberFragment pin = Pay.await(home, TBayCodeValidateMobileNumberFragment.class);
        // The PIN is read from the first entry of the server's outbox, the SMS sent when the PIN
        // screen opened.
        String code = Pay.outbox().get(0).getAsJsonObject().get("code").getAsString();

        Pay.click(pin, R.id.btnResendAgain);
        // The resend notice shows at once, while the second SMS reaches the outbox later, so that
        // is awaited.
        assertEquals(View.VISIBLE, Pay.view(pin, R.id.resend_code_text).getVisibility());
        AppRun.runUntil(() -> Pay.outbox().size() == 2);
        assertEquals("962 791234567", Pay.outbox().get(1).getAsJsonObject().get("to").getAsString());

        Pay.type(pin, R.id.verification_code_6, code);
        Pay.click(pin, R.id.btnSend);
        // A correct PIN is not enough: the number must also be billable, so the first send is
        // declined for balance.
        Pay.alertSays("Your mobile balance is not enough for this subscription.").performClick();

        Pay.accept("tpay", "billableNumbers", "962 791234567");
        Pay.click(pin, R.id.btnSend);
        Pay.alertSays("You are subscribed. The fee is charged to 962 791234567.").performClick();
        Pay.await(home, SendQuestionConferenceFragment.class);
        assertTrue(Pay.member().get("subscribed").getAsBoolean());
    }

    @Test
    public void theSmsWaitEndsWhenTheOperatorHasChargedTheMessage() throws Exception {
        PaymentChooserActivity home = Pay.home();
        sendMoSms(home, openMobilePayment(home));
        TpayWaitingMOFragment waiting = Pay.await(home, TpayWaitingMOFragment.class);
        // Ten seconds of waiting change nothing while the server has not marked the message
        // charged.
        Pay.idle(10);
        assertTrue(Pay.shown(home) == waiting && !Pay.member().get("subscribed").getAsBoolean());

        // Once the number is in chargedMessages, the waiting screen sees it without any tap and
        // the subscription alert shows.
        Pay.accept("tpay", "chargedMessages", "962 791234567");
        Pay.alertSays("You are subscribed. The fee is charged to 962 791234567.").performClick();
        Pay.await(home, SendQuestionConferenceFragment.class);
        assertTrue(Pay.member().get("subscribed").getAsBoolean());
    }

    @Test
    public void aPartnerCodeSubscribesOnlyAMemberThePartnerLists() throws Exception {
        // Referrals are switched on for this test, so the subscribed menu checked at the end has
        // seven rows.
        AppInit.showReferral = true;
        Pay.member().addProperty("phoneVerified", "1");
        PaymentChooserActivity home = Pay.home();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        Pay.tapRow((RecyclerView) Pay.view(chooser, R.id.payment_methods_list), "Partner code");
        PartnerCodeValidateMobileNumberFragment partner = Pay.await(home, PartnerCodeValidateMobileNumberFragment.class);
        // the PIN's SMS is in the outbox once the app holds the token that the PIN belongs to
        AppRun.runUntil(() -> !new VerificationTimer(home).getToken().isEmpty());
        Pay.type(partner, R.id.verificationCode, Pay.outbox().get(0).getAsJsonObject().get("code").getAsString());
        Pay.click(partner, R.id.SendCode6);
        Pay.alertSays("This partner does not list you as a member.").performClick();

        // Adds "7/101" to the partner's member list; the same PIN, sent again, now subscribes.
        Pay.accept("partners", "members", "7/101");
        Pay.click(partner, R.id.SendCode6);
        Pay.await(home, SendQuestionConferenceFragment.class);
        assertEquals(7, ((ListView) home.findViewById(R.id.profileMenuLV)).getAdapter().getCount());
        assertEquals("Partner", Pay.member().get("paymentMethod").getAsString());
    }

    @Test
    public void anInsuranceCardSubscribesOnlyWhenTheInsurerCoversTheNumber() throws Exception {
        Pay.member().addProperty("subscriptionStatus", "failedRenewInsurance");
        PaymentChooserActivity home = Pay.home();
        Pay.await(home, FailedRenewFragment.class);
        // FailedRenewFragment opens the insurance screen in the home with the home's member data.
        InsuranceCardSubscriptionFragment insurance = new InsuranceCardSubscriptionFragment();
        // Passes the home's payment info as arguments, the same data FailedRenewFragment would
        // hand over, and shows the insurance screen in the home's container.
        insurance.setArguments(home.getPaymentMethodSharedInfo());
        FragmentsUtil.replaceFragment(home, R.id.container, insurance);
        Pay.await(home, InsuranceCardSubscriptionFragment.class);
        // the country field opens its list once the countries have come
        AppRun.runUntil(() -> {
            // The click is repeated inside the wait, because the country field opens its list only
            // once the countries have arrived.
            Pay.click(insurance, R.id.choose_country);
            return ShadowDialog.getLatestDialog() != null;
        });
        pickFirst();
        // The company field stays disabled until a country is chosen and its companies have
        // loaded.
        AppRun.runUntil(() -> Pay.view(insurance, R.id.choose_company).isEnabled());
        Pay.click(insurance, R.id.choose_company);
        assertEquals(Pay.string(R.string.payment_choose_company),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        pickFirst();
        assertEquals("First Insurance", Pay.text(insurance, R.id.choose_company));
        Pay.type(insurance, R.id.membership_number, "12345");
        Pay.click(insurance, R.id.btn_link);
        Pay.alertSays("Your insurance does not cover this number.").performClick();

        // Adds "31/12345" to the insurer's card list; the same membership number then links and
        // leads to mobile verification.
        Pay.accept("insurance", "cards", "31/12345");
        Pay.click(insurance, R.id.btn_link);
        Pay.await(home, MobileVerificationFragment.class);
        assertEquals("Insurance", Pay.member().get("paymentMethod").getAsString());
    }

    /**
     * Clicks position 0 of the top dialog's list with no row view and id 0, then lets the main
     * looper run so the choice takes effect.
     */
    static void pickFirst() throws Exception {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_content);
        list.performItemClick(null, 0, 0);
        AppRun.runUntil(() -> true);
    }
}
