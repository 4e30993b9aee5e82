/*
 * Robolectric tests that drive the payment screens through the Pay helper and check the rules the
 * payment flow applies. The rules covered are which screen a subscription status opens, card-form
 * checks and brand detection, and operator choice from the typed mobile number. They also cover
 * PIN and partner-code sending, coupons, and the fallback to the phone's SMS app. Tests move from
 * screen to screen by waiting for a fragment class with Pay.await, so each assertion depends on
 * the screens before it. What the app sent is read back from the lists in Pay.payment(), such as
 * the card "payments" and tpay "contracts".
 */
package com.selvivio.directory.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.ProfileActivity;
import com.selvivio.directory.app.fragments.Utils.BlockedCountriesFragment;
import com.selvivio.directory.app.fragments.Utils.BlockedUserFragment;
import com.selvivio.directory.app.fragments.paidquestion.ChoosePaymentMethodFragment;
import com.selvivio.directory.app.fragments.paidquestion.FailedRenewFragment;
import com.selvivio.directory.app.fragments.paidquestion.MobileVerificationFragment;
import com.selvivio.directory.app.fragments.paidquestion.PartnerCodeValidateMobileNumberFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentByMobileNumberFragment;
import com.selvivio.directory.app.fragments.paidquestion.PaymentNativeFragment;
import com.selvivio.directory.app.fragments.paidquestion.SubscriptionLimitFragment;
import com.selvivio.directory.app.fragments.paidquestion.SubscriptionSuspendedFragment;
import com.selvivio.directory.app.fragments.paidquestion.TBayCodeValidateMobileNumberFragment;
import com.selvivio.directory.app.fragments.paidquestion.TpayWaitingMOFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The rules the payment jobs rest on: status routing, card checks, number and operator, PIN and coupon. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    /**
     * Runs before every test, so list sizes checked later start from whatever Pay.reset() leaves,
     * not from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        Pay.reset();
    }

    @After
    public void tearDown() {
        Pay.done();
    }

    @Test
    public void theSubscriptionStatusChoosesTheHomeScreen() throws Exception {
        AppRun.subscribe("101");
        // The home is opened once while subscribed to reach mobile verification. After that,
        // "subscribed" is set false so only subscriptionStatus decides the screen on each later
        // Pay.home().
        Pay.await(Pay.home(), MobileVerificationFragment.class);
        Pay.member().addProperty("subscribed", false);

        // The two arrays are paired by index: states[i] must open screens[i]. The state name is
        // the assertion message, so a failure names the status that routed wrongly.
        String[] states = {"userExceedLimit", "blockedUser", "notAvailableCountry", "subscriptionSuspended", "failedRenewTpay"};
        Class<?>[] screens = {SubscriptionLimitFragment.class, BlockedUserFragment.class, BlockedCountriesFragment.class,
                SubscriptionSuspendedFragment.class, FailedRenewFragment.class};
        for (int i = 0; i < states.length; i++) {
            Pay.member().addProperty("subscriptionStatus", states[i]);
            // A fresh home is opened for each state, so each route is taken from a new start
            // rather than from the previous screen.
            PaymentChooserActivity home = Pay.home();
            assertEquals(states[i], screens[i], Pay.shown(home).getClass());
        }
        // A state this app version does not know leaves the home without a screen, and no crash.
        Pay.member().addProperty("subscriptionStatus", "someNewState");
        // Started with AppRun.start and idled for a fixed time instead of awaiting a fragment,
        // because no fragment is expected to appear.
        PaymentChooserActivity home = (PaymentChooserActivity) AppRun.start(
                new android.content.Intent(RuntimeEnvironment.getApplication(), PaymentChooserActivity.class));
        Pay.idle(3);
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void theCardFormChecksEachFieldAndTheBrandBeforeAnythingIsSent() throws Exception {
        PaymentChooserActivity home = Pay.home();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        Pay.tapRow((RecyclerView) Pay.view(chooser, R.id.payment_methods_list), "Credit card");
        PaymentNativeFragment card = Pay.await(home, PaymentNativeFragment.class);
        // Submitting the untouched form must set an error on all four fields in one pass, not stop
        // at the first.
        Pay.click(card, R.id.btnSubmit);
        assertEquals(Pay.string(R.string.name_err), error(card, R.id.textInputLayoutCardName));
        assertEquals(Pay.string(R.string.card_number_err), error(card, R.id.textInputLayoutCardNumber));
        assertEquals(Pay.string(R.string.error_expiry_date), error(card, R.id.tilExpiryDate));
        assertEquals(Pay.string(R.string.error_cvv), error(card, R.id.tilCVVNumber));

        Pay.type(card, R.id.editTextName, "Sara Haddad");
        Pay.type(card, R.id.editTextNumber, "5111111111111111");
        assertTrue(((RadioButton) Pay.view(card, R.id.radioButtonMaster)).isChecked());
        // Twelve digits is too short, so the submit below expects card_number_err1 rather than the
        // empty-field error.
        Pay.type(card, R.id.editTextNumber, "411111111111");
        assertTrue(((RadioButton) Pay.view(card, R.id.radioButtonVisa)).isChecked());
        // A two-digit CVV still fails with error_cvv.
        Pay.type(card, R.id.editTextCVVNumber, "12");
        Pay.type(card, R.id.editTextExpiryDate, "03/2031");
        Pay.click(card, R.id.btnSubmit);
        assertEquals(Pay.string(R.string.card_number_err1), error(card, R.id.textInputLayoutCardNumber));
        assertEquals(Pay.string(R.string.error_cvv), error(card, R.id.tilCVVNumber));

        // A Visa number with Mastercard chosen is marked without a message.
        Pay.type(card, R.id.editTextNumber, "4111111111111111");
        Pay.type(card, R.id.editTextCVVNumber, "123");
        Pay.view(card, R.id.radioButtonMaster).performClick();
        Pay.click(card, R.id.btnSubmit);
        // An empty string, not null, means the field was marked with no text. The error helper
        // keeps these two cases apart.
        assertEquals("", error(card, R.id.textInputLayoutCardNumber));
        // The payments list is still empty, so the brand mismatch stopped the request before the
        // gateway.
        assertEquals(0, Pay.payment().getAsJsonObject("card").getAsJsonArray("payments").size());

        // Typed in groups, as printed on the card, the number is fine and goes to the gateway.
        Pay.view(card, R.id.radioButtonVisa).performClick();
        Pay.type(card, R.id.editTextNumber, "4111 1111 1111 1111");
        Pay.click(card, R.id.btnSubmit);
        // The gateway's failure alert comes after the request was recorded, so the sent fields can
        // still be checked.
        Pay.alertSays(Pay.string(R.string.payment_failure));
        JsonObject reported = Pay.payment().getAsJsonObject("card").getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("4111111111111111", reported.get("card_number").getAsString());
        // The expiry is sent as typed, under the key spelled exactly as "expiary_date".
        assertEquals("03/2031", reported.get("expiary_date").getAsString());
    }

    /**
     * Returns null when the layout has no error, otherwise the error text with every "ء" removed,
     * so it can be compared to the string resources. An error set to "" comes back as "", not
     * null.
     */
    static String error(Fragment f, int til) {
        CharSequence error = ((TextInputLayout) Pay.view(f, til)).getError();
        return error == null ? null : error.toString().replace("ء", "");
    }

    @Test
    public void theOperatorFollowsTheNumberUntilOneIsPickedAndTheNumberIsChecked() throws Exception {
        // The member's stored number has a prefix no operator matches, so the form opens with no
        // operator chosen.
        Pay.member().addProperty("mobile", "962 701234567");
        PaymentChooserActivity home = Pay.home();
        PaymentByMobileNumberFragment form = PaymentJobsTest.openMobilePayment(home);
        // No operator has the member's prefix: nothing is chosen, paying asks nothing and the button stays usable.
        Pay.click(form, R.id.btn_pay_now);
        // Paying with no operator leaves the button enabled and adds no contract to the tpay list.
        assertTrue(Pay.view(form, R.id.btn_pay_now).isEnabled());
        assertEquals(0, Pay.payment().getAsJsonObject("tpay").getAsJsonArray("contracts").size());

        typeKeys(form, "0771234567");
        // The operator id doubles as its radio's view id (see radio()). "0771234567" checks 41677,
        // and "791234567" without a leading 0 checks 41601.
        assertTrue(radio(form, 41677).isChecked());
        typeKeys(form, "791234567");
        assertTrue(radio(form, 41601).isChecked());
        // The banner shows the operator's banner image (its logo goes into the radio).
        Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertTrue(((String) url.get(Pay.view(form, R.id.imv_banner_image))).endsWith("/zain_banner.png"));

        Pay.type(form, R.id.txt_mobile_number, "");
        Pay.click(form, R.id.btn_pay_now);
        assertEquals(Pay.string(R.string.mobil_this_is_empty), error(form, R.id.input_layout_mobile_number));
        Pay.type(form, R.id.txt_mobile_number, "7912345");
        Pay.click(form, R.id.btn_pay_now);
        assertEquals(Pay.string(R.string.invalid_mobile_number), error(form, R.id.input_layout_mobile_number));

        // A picked operator stays picked whatever is typed; the backend refuses a number of another operator.
        radio(form, 41603).performClick();
        typeKeys(form, "0791234567");
        assertTrue(radio(form, 41603).isChecked());
        Pay.click(form, R.id.btn_pay_now);
        // The backend's refusal arrives as an alert, and clicking the returned view dismisses it
        // before going on.
        Pay.alertSays("This is not a valid Umniah mobile number.").performClick();

        // The leading 0 a member types is dropped before the country code.
        radio(form, 41601).performClick();
        Pay.click(form, R.id.btn_pay_now);
        TBayCodeValidateMobileNumberFragment pin = Pay.await(home, TBayCodeValidateMobileNumberFragment.class);
        assertEquals("962 791234567", Pay.text(pin, R.id.txt_call_number));
    }

    /** Types the number key by key, as a member does. */
    static void typeKeys(Fragment form, String number) {
        // The index runs to number.length() inclusive, so the field goes through every prefix,
        // e.g. "079" types "", "0", "07", "079". Each step fires the text watcher as a key press
        // would.
        for (int i = 0; i <= number.length(); i++)
            Pay.type(form, R.id.txt_mobile_number, number.substring(0, i));
    }

    /**
     * Looks up the radio whose view id is the operator id.
     */
    static RadioButton radio(Fragment f, int operatorId) {
        return (RadioButton) Pay.view(f, operatorId);
    }

    @Test
    public void pinsAreSentWithoutTheirDashesAndABlankPartnerPinIsNotSent() throws Exception {
        PaymentChooserActivity home = Pay.home();
        // Paying on the mobile form creates a tpay contract. Its "pin" is read from the payment
        // data so the test can type the right code.
        Pay.click(PaymentJobsTest.openMobilePayment(home), R.id.btn_pay_now);
        TBayCodeValidateMobileNumberFragment pin = Pay.await(home, TBayCodeValidateMobileNumberFragment.class);
        String code = Pay.payment().getAsJsonObject("tpay").getAsJsonArray("contracts").get(0).getAsJsonObject().get("pin").getAsString();
        // Sending with no code typed gets the "not correct" alert.
        Pay.click(pin, R.id.btnSend);
        Pay.alertSays("The PIN code is not correct.").performClick();
        Pay.type(pin, R.id.verification_code_6, code);
        assertTrue(Pay.text(pin, R.id.verification_code_6).contains("-"));
        Pay.click(pin, R.id.btnSend);
        Pay.alertSays("Your mobile balance is not enough for this subscription.").performClick();

        // Partner codes: without a verified mobile no PIN can be sent, and the member is sent to the profile.
        home.getSupportFragmentManager().popBackStack();
        home.getSupportFragmentManager().popBackStack();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        Pay.tapRow((RecyclerView) Pay.view(chooser, R.id.payment_methods_list), "Partner code");
        PartnerCodeValidateMobileNumberFragment partner = Pay.await(home, PartnerCodeValidateMobileNumberFragment.class);
        // The alert pointing to the profile appears when the partner screen opens. Its view is
        // kept and clicked only after the blank-code attempt.
        android.view.View toProfile = Pay.alertSays(Pay.string(R.string.account_not_active_access_profile));
        Pay.click(partner, R.id.SendCode6);
        // A blank partner code is refused on the device with err_missing_activation_code.
        Pay.alertSays(Pay.string(R.string.err_missing_activation_code)).performClick();
        toProfile.performClick();
        // The profile alert's button starts ProfileActivity.
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The partners data has no "pin101" entry, so the blank code never reached the backend.
        assertFalse(Pay.payment().getAsJsonObject("partners").has("pin101"));
    }

    @Test
    public void aBlankCouponIsNotSentAndAnAppliedOneGoesWithThePayment() throws Exception {
        PaymentChooserActivity home = Pay.home();
        ChoosePaymentMethodFragment chooser = Pay.await(home, ChoosePaymentMethodFragment.class);
        // A code of only spaces counts as blank and shows enter_coupon_number.
        PaymentJobsTest.enterCoupon(chooser, "  ");
        assertEquals(Pay.string(R.string.enter_coupon_number), Pay.alert());

        JsonObject coupon = new JsonObject();
        coupon.addProperty("code", "WELCOME");
        // Adding WELCOME to the coupons list lets the backend accept it.
        Pay.payment().getAsJsonArray("coupons").add(coupon);
        PaymentJobsTest.enterCoupon(chooser, " WELCOME ");
        // Applying the coupon replaces the chooser with a new instance. The wait needs a chooser
        // that is not the old one.
        AppRun.runUntil(() -> Pay.shown(home) != chooser && Pay.shown(home) instanceof ChoosePaymentMethodFragment);
        Pay.click(PaymentJobsTest.openMobilePayment(home), R.id.btn_pay_now);
        Pay.await(home, TBayCodeValidateMobileNumberFragment.class);
        JsonArray contracts = Pay.payment().getAsJsonObject("tpay").getAsJsonArray("contracts");
        // The coupon goes with the contract exactly as typed, surrounding spaces included.
        assertEquals(" WELCOME ", contracts.get(0).getAsJsonObject().get("couponCode").getAsString());
    }

    @Test
    public void theSmsAppStandsInForAFailedSendAndTheWaitFallsBackToThePin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaymentChooserActivity home = Pay.home();
        PaymentByMobileNumberFragment form = PaymentJobsTest.openMobilePayment(home);
        // The phone's network operator is set to the same code as radio 41601 before paying.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("41601");
        // SMS permission refused: the SMS app opens with the message and the wait starts at once.
        Pay.click(form, R.id.btn_pay_now);
        // The denial is delivered straight to the fragment's permission callback for both SMS
        // permissions.
        form.onRequestPermissionsResult(20, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With sending refused, the SMS app is opened with body "SUB DOCTOR", and the waiting
        // screen follows at once.
        assertEquals("SUB DOCTOR", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
        TpayWaitingMOFragment waiting = Pay.await(home, TpayWaitingMOFragment.class);
        assertEquals(Pay.string(R.string.tpay_after_sms_sent_title), Pay.text(waiting, R.id.tv_page_title));

        // Permission given but the send fails: the wait starts once the member has sent it from the SMS app.
        home.onBackPressed();
        form = Pay.await(home, PaymentByMobileNumberFragment.class);
        // The wait ends when the pay button is on screen again, so the click below reaches a
        // laid-out form.
        AppRun.runUntil(() -> Pay.view(Pay.shown(home), R.id.btn_pay_now).isShown());
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        Robolectric.setupContentProvider(SmsBox.class, "sms");
        Pay.click(form, R.id.btn_pay_now);
        // An SMS_SENT broadcast with a generic-failure result tells the app its own send failed.
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        AppRun.runUntil(() -> "SUB DOCTOR".equals(shadowOf(app).getNextStartedActivity().getStringExtra("sms_body")));
        // One second later the form is still shown, so the wait does not start just because the
        // SMS app opened.
        Pay.idle(1);
        assertTrue(Pay.shown(home) instanceof PaymentByMobileNumberFragment);
        // A sent row dated now is added, then the URI change is notified. The app's observer
        // queries SmsBox, finds the row and starts the wait.
        SmsBox.sent.addRow(new Object[]{"95123", System.currentTimeMillis()});
        app.getContentResolver().notifyChange(Uri.parse("content://sms/sent"), null);
        Pay.await(home, TpayWaitingMOFragment.class);

        // No charge reported within two minutes: the app asks for a PIN contract, with no way back to the wait.
        Pay.idle(121);
        Pay.await(home, TBayCodeValidateMobileNumberFragment.class);
        // Back from the PIN screen starts a new PaymentChooserActivity instead of returning to the
        // wait.
        home.onBackPressed();
        assertEquals(PaymentChooserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone's message store: what the SMS app has sent. */
    public static class SmsBox extends ContentProvider {
        /**
         * Static so the test can add rows directly. onCreate replaces it with an empty cursor each
         * time the provider is set up, so rows from earlier setups are dropped.
         */
        static MatrixCursor sent;

        @Override
        public boolean onCreate() {
            sent = new MatrixCursor(new String[]{"address", "date"});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns a new cursor with only the "/sent" rows dated at or after args[0]. For
            // example, a row dated 1000 is returned for "900" but not for "1100". Any other path
            // gives an empty cursor with the same columns, and args[0] must hold a number.
            MatrixCursor rows = new MatrixCursor(new String[]{"address", "date"});
            for (sent.moveToFirst(); !sent.isAfterLast(); sent.moveToNext())
                if (uri.getPath().equals("/sent") && sent.getLong(1) >= Long.parseLong(args[0]))
                    rows.addRow(new Object[]{sent.getString(0), sent.getLong(1)});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
