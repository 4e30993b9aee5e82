/*
 * Drives the paid-question screen: it works out which fragment to show in the single container,
 * based on an incoming doctor-connect payload, a pending-rating flag, a pending-rating lookup and
 * a subscription-status request. Control runs from onCreate to getData, then usually to
 * getPendingRatings and on to getSubscriptionStatus, whose callbacks copy profile and payment
 * fields into the activity and pick the fragment from the server's error string. The static
 * firstRun and shownInfo flags are shared across instances: the first limits the rating lookup and
 * analytics setup to once per process, and the second stops connected() from reloading once a
 * screen is up.
 */
package com.selvivio.directory.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;

import com.selvivio.analytics.lib.android.SelvivioAnalyticsWrapper;
import com.selvivio.directory.app.fragments.Utils.BlockedCountriesFragment;
import com.selvivio.directory.app.fragments.Utils.BlockedUserFragment;
import com.selvivio.directory.app.fragments.Utils.InternetConnectionFragment;
import com.selvivio.directory.app.fragments.Utils.LookingForDoctorService;
import com.selvivio.directory.app.fragments.paidquestion.ChoosePaymentMethodFragment;
import com.selvivio.directory.app.fragments.paidquestion.ConnectWithDoctorFragment;
import com.selvivio.directory.app.fragments.paidquestion.FailedRenewFragment;
import com.selvivio.directory.app.fragments.paidquestion.MobileVerificationFragment;
import com.selvivio.directory.app.fragments.paidquestion.RatingDoctorFragment;
import com.selvivio.directory.app.fragments.paidquestion.SendQuestionConferenceFragment;
import com.selvivio.directory.app.fragments.paidquestion.SubscriptionLimitFragment;
import com.selvivio.directory.app.fragments.paidquestion.SubscriptionSuspendedFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.SelvivioGCMRegistrar;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.UIApplication;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.util.R;
import com.selvivio.util.activity.ParentActivity;
import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the network-state listener, so a regained connection can restart loading through
 * connected() while nothing has been shown yet.
 */
public class PaymentChooserActivity extends SelvivioActivity implements ParentActivity.INetworkState {

    /**
     * Only stored by setOnBackPressedListener; back handling itself goes through whichever
     * fragment sits in the container.
     */
    protected IOnBackPressed iOnBackPressed;
    private ConnectionDetector connectionDetector;
    /**
     * Loading placeholder that is inflated once in onCreate; each path that settles on a screen,
     * or fails, sets it to GONE.
     */
    private ViewStub loading_layout;
    /**
     * Static, so it outlives this activity: after the first connected getData the pending-rating
     * lookup and analytics setup are skipped and getData goes straight to getSubscriptionStatus.
     */
    public static Boolean firstRun = true;
    /**
     * Static, and true once some fragment has been chosen; onCreate resets it so each new instance
     * loads again, and connected() checks it to avoid stacking a second screen.
     */
    private static Boolean shownInfo = false;
    /**
     * These strings start empty and are filled only from the subscription-status response, so
     * readers such as getPaymentMethodSharedInfo see empty values until that response arrives.
     */
    private String planID = "";
    private String gender = "";
    private String bdate = "";
    private String operatorCode = "";
    private String text = "";
    /**
     * Phone number with spaces removed, while phoneNumberWithSeparator keeps the server text as
     * sent; for example "+20 100 123" gives "+20100123" here.
     */
    private String phoneNumber = "";
    private String phoneNumberWithSeparator = "";
    private String isPhoneVerfied = "";
    private String paymentMethod = "";
    private String showInsurance = "";
    private String cardType = "";
    private String cardNumber = "";
    private String creditCaardFormMessage = "";
    /**
     * Set only when the pending-rating lookup returns a parentId, and then passed to
     * SendQuestionConferenceFragment; otherwise they stay empty.
     */
    private String parentId = "";
    private String parentQuestionBody = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.core_activity_container);
        FragmentsUtil.coverPagesBelow(this);

        // Reset before any branch so a fresh instance never inherits "already shown" from an
        // earlier one and connected() can still trigger a load.
        shownInfo = false;
        getMemberLoggedData();
        // Push registration is started only when no registration id is held yet.
        if ("".equals(AppConstants.regId)) {
            selvivioGCMRegistrar = new SelvivioGCMRegistrar(PaymentChooserActivity.this);
            selvivioGCMRegistrar.setGCMRegistrar();
        }
        connectionDetector = new ConnectionDetector(PaymentChooserActivity.this);

        loading_layout = (ViewStub) findViewById(R.id.loading_layout);
        // Inflated before any branch so that every later setVisibility call has a view to hide.
        loading_layout.inflate();

        // A doctor-connect payload shows ConnectWithDoctorFragment straight away, and nothing
        // else is loaded into the container.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("connectData")) {
            Bundle args = (Bundle) getIntent().getExtras().get("connectData");
            Fragment fragment = new ConnectWithDoctorFragment();
            fragment.setArguments(args);
            LookingForDoctorService.stopRunningService();
            // Stopping the doctor-search service first means the running search no longer acts
            // once the connect screen is up.
            FragmentsUtil.addFragmentWithoutBackStack(activity, R.id.container, fragment);
            loading_layout.setVisibility(View.GONE);
            // Marked shown and returned early so neither getData nor a later connected() callback
            // replaces the connect screen.
            shownInfo = true;
            return;
        }

        // Offline start shows the connection screen and leaves shownInfo false, so connected() can
        // call getData once the network returns.
        if (connectionDetector.isConnect()) {
            getData();
        } else {
            Fragment fragment = new InternetConnectionFragment();
            FragmentsUtil.addFragmentWithoutBackStack(activity, R.id.container, fragment);
            loading_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Chooses the first screen from three sources in order: an "invite" redirect, a locally stored
     * pending rating, then the server lookups.
     */
    public void getData() {

        // An "invite" redirect is consumed by clearing it, so returning here later does not launch
        // FreeCallsActivity a second time.
        if (AppInit.redirectAction != null && !AppInit.redirectAction.isEmpty() && AppInit.redirectAction.equalsIgnoreCase("invite")) {
            if (connectionDetector.isConntectWithoutDialog() && firstRun) {
                firstRun = false;
                initalizeAnalytics();
            }
            FreeCallsActivity.instanceShare=false;
            AppInit.redirectAction = null;
            Intent goIntent = new Intent(this, FreeCallsActivity.class);
            startActivity(goIntent);
        }
        else if (sessionManager.getIsPendingRating()) {
            shownInfo = true;
            Fragment fragment = new RatingDoctorFragment();
            Bundle args = new Bundle();
            args.putString("consultation_id", sessionManager.getPendingRatingId());
            fragment.setArguments(args);
            FragmentsUtil.addFragmentWithoutBackStack(PaymentChooserActivity.this, R.id.container, fragment);
            loading_layout.setVisibility(View.GONE);
        } else {
            // firstRun is still true here on the first pass, so the rating lookup runs first and
            // the subscription check is reached through its callbacks instead.
            if (firstRun) {
                getPendingRatings();
            } else {
                getSubscriptionStatus();
            }
            // The connectivity check comes after the request is started; getPendingRatings makes
            // the same check and sends nothing when offline, so only this branch shows the offline
            // screen in that case.
            if (connectionDetector.isConntectWithoutDialog()) {
                if (firstRun) {
                    firstRun = false;
                    initalizeAnalytics();
                }
            } else {
                Fragment fragment = new InternetConnectionFragment();
                FragmentsUtil.addFragmentWithoutBackStack(activity, R.id.container, fragment);
                loading_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overload without a progress dialog; the callbacks skip dismissal when the manager is null.
     */
    public void getSubscriptionStatus() {
        getSubscriptionStatus(null);
    }

    /**
     * Sends the logged-in member's identity to Amplitude, Crashlytics and Mixpanel, then copies
     * stored attribution fields to the Mixpanel profile and flushes any pending login or
     * registration events.
     */
    private void initalizeAnalytics() {

        SelvivioAnalyticsWrapper.getInstance().setAmplitudeUserId(memberLogin.getId());

        JSONObject userProperties = new JSONObject();
        // A JSONException anywhere in this block, including a stored attribution string that is
        // not valid JSON, skips the remaining steps, yet the Amplitude properties gathered so far
        // are still sent after the catch.
        try {
            userProperties.put(AppConstants.ANALYTICS_USER_PROPERETIES_NAME, memberLogin.getName());
            userProperties.put(AppConstants.ANALYTICS_USER_PROPERETIES_AGE, memberLogin.getAge());
            userProperties.put(AppConstants.ANALYTICS_USER_PROPERETIES_EMAIL, memberLogin.getEmail());
            userProperties.put(AppConstants.ANALYTICS_USER_PROPERETIES_PHONE, memberLogin.getMobile());

            Crashlytics.setUserIdentifier(memberLogin.getId());
            Crashlytics.setUserEmail(memberLogin.getEmail());
            Crashlytics.setUserName(memberLogin.getName());
            MixpanelAPI mixpanel = UIApplication.getInstance().getMixPanel();
            mixpanel.identify(memberLogin.getUserId());
            mixpanel.getPeople().identify(memberLogin.getUserId());

            mixpanel.getPeople().set("Member ID", memberLogin.getUserId());

            // Name and email are set on the profile only when non-empty, so a blank value does not
            // overwrite an existing one.
            if (memberLogin.getName() != null && !memberLogin.getName().isEmpty()) {
                mixpanel.getPeople().set("$name", memberLogin.getName());
            }

            if (memberLogin.getEmail() != null && !memberLogin.getEmail().isEmpty()) {
                mixpanel.getPeople().set("$email", memberLogin.getEmail());
            }
            mixpanel.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
            mixpanel.getPeople().showNotificationIfAvailable(this);

            // Copy the stored attribution properties to the Mixpanel profile
            SessionManager sessionManager = new SessionManager(PaymentChooserActivity.this);
            JSONObject adjustProperties = new JSONObject(sessionManager.getMixPanelProperties());
            // Each attribution key is copied only when present, so a partial attribution record
            // sets only the matching profile properties.
            if (adjustProperties.has("click_label")) {
                mixpanel.getPeople().set("`Adjust Click Label`", adjustProperties.getString("click_label"));
            }
            if (adjustProperties.has("network")) {
                mixpanel.getPeople().set("Adjust Network", adjustProperties.getString("network"));
            }
            if (adjustProperties.has("campaign")) {
                mixpanel.getPeople().set("Adjust Campaign", adjustProperties.getString("campaign"));
            }
            if (adjustProperties.has("adgroup")) {
                mixpanel.getPeople().set("Adjust Adgroup", adjustProperties.getString("adgroup"));
            }
            if (adjustProperties.has("creative")) {
                mixpanel.getPeople().set("Adjust Creative", adjustProperties.getString("creative"));
            }
            // Each pending event is sent only when its properties were stored beforehand.
            if (AnalyticsFactory.successLoginProps != null) {
                AnalyticsFactory.sendLoggedInSuccessLogin();
            }
            if (AnalyticsFactory.successRegistrationProps != null) {
                AnalyticsFactory.sendLoggedInSuccessRegistration();
            }

        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }
        SelvivioAnalyticsWrapper.getInstance().setUserProperties(userProperties);
    }

    /**
     * Asks the server for a consultation to rate; every outcome other than a rating prompt
     * continues to getSubscriptionStatus, so the flow always reaches the subscription screen. When
     * offline it sends nothing.
     */
    private void getPendingRatings() {
        if (connectionDetector.isConntectWithoutDialog()) {

            SelvivioNetworkRequest request = new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject serverData) throws JSONException {
                    // Both keys are read from the nested "data" object, not from the top level of
                    // the response.
                    serverData = serverData.getJSONObject("data");
                    // A parentId takes priority over a consultation_id; it is stored for the
                    // follow-up question screen and the subscription check continues.
                    if (serverData.has("parentId")) {
                        parentId = serverData.getString("parentId");
                        parentQuestionBody = serverData.getString("parentQuestionBody");
                        PaymentChooserActivity.this.getSubscriptionStatus();
                    } else if (serverData.has("consultation_id")) {
                        // The rating screen ends the flow here, so no subscription status is
                        // requested and shownInfo blocks a reload from connected().
                        shownInfo = true;
                        Fragment fragment = new RatingDoctorFragment();
                        Bundle args = new Bundle();
                        args.putString("consultation_id", serverData.getString("consultation_id"));
                        args.putString("name", serverData.getString("doctor_name"));
                        args.putString("specialty", serverData.getString("specialty"));
                        args.putString("image", serverData.getString("doctor_image"));
                        fragment.setArguments(args);
                        FragmentsUtil.addFragmentWithoutBackStack(PaymentChooserActivity.this, R.id.container, fragment);
                        loading_layout.setVisibility(View.GONE);
                    } else {
                        PaymentChooserActivity.this.getSubscriptionStatus();
                    }
                }

                @Override
                public void onProcessFailed(JSONObject serverData) throws JSONException {
                    // Server errors and transport failures both fall through to the subscription
                    // check, so a failed lookup never leaves the screen empty.
                    PaymentChooserActivity.this.getSubscriptionStatus();
                }

                @Override
                public void onFailure() {
                    PaymentChooserActivity.this.getSubscriptionStatus();
                }
            };

            new JsonProducer();
            request.getNetworkRequest(PaymentChooserActivity.this, "/restapi/className/Consultation/methodName/rateLastConsultation", JsonProducer.produceJsonWithMemberId(memberLogin.getId()));

        }
    }


    /**
     * Bundles the profile and plan fields last copied from the subscription-status response for
     * fragments that need them; before that response every value is an empty string.
     */
    public final Bundle getPaymentMethodSharedInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("phone_verified", isPhoneVerfied);
        bundle.putString("member_mobile", phoneNumberWithSeparator);
        bundle.putString("gender", gender);
        bundle.putString("date_of_birth", bdate);
        bundle.putString("subscription_plan_id", planID);
        return bundle;
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the fragment currently in the container when it implements
        // IOnBackPressed, and that fragment then fully handles the press.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof IOnBackPressed) {
            ((IOnBackPressed) fragment).doOnBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void setOnBackPressedListener(IOnBackPressed iOnBackPressed) {
        this.iOnBackPressed = iOnBackPressed;
    }

    /**
     * Restarts loading after connectivity returns, but only while no screen has been chosen yet.
     */
    @Override
    public void connected() {
        if (!shownInfo) {
            getData();
        }
    }

    @Override
    public void notConnected() {

    }

    @Override
    public void suspended() {

    }

    /**
     * Requests the member's subscription status: success means an active subscription and leads to
     * the question or phone-verification screen; a processed failure carries a reason string that
     * selects a payment, renewal, limit or block screen. The optional dialog is dismissed in each
     * callback.
     */
    public void getSubscriptionStatus(final DialogManager manager) {
        SelvivioNetworkRequest request = new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject serverData) throws JSONException {
                if (manager != null)
                    manager.dismissProgressDialog();
                // Marked shown before parsing, so a later connected() does not reload even if a
                // getString call below throws.
                shownInfo = true;
                loading_layout.setVisibility(View.GONE);
                // The menu is enabled unless the error string is "unsubscribed".
                if(errorMessage.equalsIgnoreCase("unsubscribed")){
                    updateMenu(false);
                }else{
                    updateMenu(true);
                }
                if (serverData.has(AppConstants.SUBSCRIPTION_STATUS_GENDER_KEY)) {
                    gender = serverData.getString(AppConstants.SUBSCRIPTION_STATUS_GENDER_KEY);
                }
                if (serverData.has(AppConstants.SUBSCRIPTION_STATUS_DATE_OF_BIRTH_KEY)) {
                    bdate = serverData.getString(AppConstants.SUBSCRIPTION_STATUS_DATE_OF_BIRTH_KEY);
                }
                if (serverData.has(AppConstants.SUBSCRIPTION_STATUS_PHONE_NUMBER_KEY)) {
                    phoneNumber = serverData.getString(AppConstants.SUBSCRIPTION_STATUS_PHONE_NUMBER_KEY)
                            .replace(" ", "");
                    phoneNumberWithSeparator = serverData.getString(AppConstants.SUBSCRIPTION_STATUS_PHONE_NUMBER_KEY);
                }
                if (serverData.has(AppConstants.SUBSCRIPTION_STATUS_PHONE_VERIFIED_KEY)) {
                    isPhoneVerfied = serverData.getString(AppConstants.SUBSCRIPTION_STATUS_PHONE_VERIFIED_KEY);
                }
                // Only the exact string "1" (case-insensitive) counts as verified; a value such as
                // "true" or "0" goes to MobileVerificationFragment.
                if (serverData.has(AppConstants.SUBSCRIPTION_STATUS_PHONE_VERIFIED_KEY) &&
                        serverData.getString(AppConstants.SUBSCRIPTION_STATUS_PHONE_VERIFIED_KEY)
                                .equalsIgnoreCase("1")) {

                    loading_layout.setVisibility(View.GONE);

                    Fragment fragment = new SendQuestionConferenceFragment();
                    Bundle args = new Bundle();
                    args.putString("member_mobile", phoneNumberWithSeparator);
                    args.putString("gender", gender);
                    args.putString("mobile", phoneNumber);
                    args.putString("date_of_birth", bdate);
                    // The parent question values come from getPendingRatings and are empty when
                    // that lookup returned no parentId or was skipped.
                    args.putString("parentId", parentId);
                    args.putString("parentQuestionBody", parentQuestionBody);
                    fragment.setArguments(args);
                    FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, fragment);
                } else {
                    Fragment fragment = new MobileVerificationFragment();
                    Bundle args = new Bundle();
                    args.putString("member_mobile", phoneNumberWithSeparator);
                    args.putString("gender", gender);
                    args.putString("mobile", phoneNumber);
                    args.putString("date_of_birth", bdate);
                    // Always true on this path, since it runs only for a successful status
                    // response.
                    args.putBoolean("isUserSubscribedId", true);
                    fragment.setArguments(args);
                    FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, fragment);
                }
            }

            @Override
            public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                if (manager != null)
                    manager.dismissProgressDialog();
                    shownInfo = true;
                    loading_layout.setVisibility(View.GONE);
                    // A processed failure always disables the menu, whatever the reason string.
                    updateMenu(false);

                    // Each field is overwritten only when its key is present, so a missing key
                    // keeps the value from an earlier response or the empty default.
                    if (jsonObject.has(AppConstants.SUBSCRIPTION_STATUS_PLAN_ID_KEY)) {
                        planID = jsonObject.getString(AppConstants.SUBSCRIPTION_STATUS_PLAN_ID_KEY);
                    }
                    if (jsonObject.has(AppConstants.SUBSCRIPTION_STATUS_GENDER_KEY)) {
                        gender = jsonObject.getString(AppConstants.SUBSCRIPTION_STATUS_GENDER_KEY);
                    }
                    if (jsonObject.has(AppConstants.SUBSCRIPTION_STATUS_OPERATOR_CODE_KEY)) {
                        operatorCode = jsonObject.getString(AppConstants.SUBSCRIPTION_STATUS_OPERATOR_CODE_KEY);
                    }
                    if (jsonObject.has(AppConstants.SUBSCRIPTION_STATUS_DATE_OF_BIRTH_KEY)) {
                        bdate = jsonObject.getString(AppConstants.SUBSCRIPTION_STATUS_DATE_OF_BIRTH_KEY);
                    }
                    if (jsonObject.has(AppConstants.SUBSCRIPTION_STATUS_TEXT_KEY)) {
                        text = jsonObject.getString(AppConstants.SUBSCRIPTION_STATUS_TEXT_KEY);
                    }
                    if (jsonObject.has(AppConstants.SUBSCRIPTION_STATUS_PHONE_NUMBER_KEY)) {
                        phoneNumber = jsonObject.getString(AppConstants.SUBSCRIPTION_STATUS_PHONE_NUMBER_KEY).replace(" ", "");
                        phoneNumberWithSeparator = jsonObject.getString(AppConstants.SUBSCRIPTION_STATUS_PHONE_NUMBER_KEY);
                    }
                    if (jsonObject.has("headerColor")) {
                        String headerColor = jsonObject.getString("headerColor");
                        // Stored in the shared GenericDataHolder rather than in a field, so other
                        // screens can read it.
                        GenericDataHolder.getInstance().save("headerColor", headerColor);
                    }
                    if (jsonObject.has(AppConstants.SUBSCRIPTION_STATUS_PHONE_VERIFIED_KEY)) {
                        isPhoneVerfied = jsonObject.getString(AppConstants.SUBSCRIPTION_STATUS_PHONE_VERIFIED_KEY);
                    }
                    if (jsonObject.has("payment_method")) {
                        paymentMethod = jsonObject.getString("payment_method");
                    }
                    if (jsonObject.has("cardNumber")) {
                        cardNumber = jsonObject.getString("cardNumber");
                    }
                    if (jsonObject.has("cardType")) {
                        cardType = jsonObject.getString("cardType");
                    }
                    if (jsonObject.has("showInsurance")) {
                        showInsurance = jsonObject.getString("showInsurance");
                    }
                    if (jsonObject.has("creditCardFormMessage")) {
                        creditCaardFormMessage = jsonObject.getString("creditCardFormMessage");
                        // The form texts and icons are saved to the shared holder only when
                        // non-empty, so an empty string never replaces an earlier value.
                        if (!creditCaardFormMessage.isEmpty()) {
                            GenericDataHolder.getInstance().save("creditCardFormMessage", creditCaardFormMessage);
                        }
                    }
                    if (jsonObject.has("creditCardFormMessageIcon")) {
                        String creditCaardFormMessageIcon = jsonObject.getString("creditCardFormMessageIcon");
                        if (!creditCaardFormMessageIcon.isEmpty()) {
                            GenericDataHolder.getInstance().save("creditCardFormMessageIcon", creditCaardFormMessageIcon);
                        }
                    }
                    if (jsonObject.has("TpayFormMessage")) {
                        String TpayFormMessage = jsonObject.getString("TpayFormMessage");
                        if (!TpayFormMessage.isEmpty()) {
                            GenericDataHolder.getInstance().save("TpayFormMessage", TpayFormMessage);
                        }
                    }
                    if (jsonObject.has("TpayFormMessageIcon")) {
                        String TpayFormMessageIcon = jsonObject.getString("TpayFormMessageIcon");
                        if (!TpayFormMessageIcon.isEmpty()) {
                            GenericDataHolder.getInstance().save("TpayFormMessageIcon", TpayFormMessageIcon);
                        }
                    }
                    if (jsonObject.has("TpayFormDescription")) {
                        // The description is stored under its own key, "TpayFormDescription",
                        // though the local name reuses the icon variable's name.
                        String TpayFormMessageIcon = jsonObject.getString("TpayFormDescription");
                        if (!TpayFormMessageIcon.isEmpty()) {
                            GenericDataHolder.getInstance().save("TpayFormDescription", TpayFormMessageIcon);
                        }
                    }
                    setTitle(getResources().getString(R.string.payment_subscribe_title));
                    // The reason string picks the screen; a value with no matching case adds no
                    // fragment, leaving only the hidden loader and the changed title.
                    switch (errorMessage) {
                        // The three failed-renewal cases share FailedRenewFragment and differ in
                        // "payment_type" and extras: this one adds the operator code, the card one
                        // adds card number, type and payment method.
                        case "failedRenewTpay":
                            Fragment fragmentFailed = new FailedRenewFragment();
                            Bundle argsFailed = new Bundle();
                            argsFailed.putString("member_mobile", phoneNumberWithSeparator);
                            argsFailed.putString("gender", gender);
                            argsFailed.putString("date_of_birth", bdate);
                            argsFailed.putString("subscription_plan_id", planID);
                            argsFailed.putString("payment_type", "failedRenewTpay");
                            argsFailed.putString("operator_id", operatorCode);
                            argsFailed.putString("phone_verified", isPhoneVerfied);
                            argsFailed.putString(AppConstants.SUBSCRIPTION_STATUS_TEXT_KEY, text);
                            argsFailed.putString("showInsurance", showInsurance);
                            fragmentFailed.setArguments(argsFailed);
                            FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, fragmentFailed);
                            break;
                        case "failedRenewGate2play":
                            Fragment fragmentFailedCC = new FailedRenewFragment();
                            Bundle argsFailedCC = new Bundle();
                            argsFailedCC.putString("member_mobile", phoneNumberWithSeparator);
                            argsFailedCC.putString("gender", gender);
                            argsFailedCC.putString("date_of_birth", bdate);
                            argsFailedCC.putString("subscription_plan_id", planID);
                            argsFailedCC.putString("payment_type", "failedRenewGate2play");
                            argsFailedCC.putString("phone_verified", isPhoneVerfied);
                            argsFailedCC.putString(AppConstants.SUBSCRIPTION_STATUS_TEXT_KEY, text);
                            argsFailedCC.putString("cardNumber", cardNumber);
                            argsFailedCC.putString("cardType", cardType);
                            argsFailedCC.putString("payment_method", paymentMethod);
                            argsFailedCC.putString("showInsurance", showInsurance);
                            fragmentFailedCC.setArguments(argsFailedCC);
                            FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, fragmentFailedCC);
                            break;
                        case "failedRenewInsurance":
                            Fragment fragmentFailedInsurance = new FailedRenewFragment();
                            Bundle argsFailedInsurance = new Bundle();
                            argsFailedInsurance.putString("member_mobile", phoneNumberWithSeparator);
                            argsFailedInsurance.putString("gender", gender);
                            argsFailedInsurance.putString("date_of_birth", bdate);
                            argsFailedInsurance.putString("subscription_plan_id", planID);
                            argsFailedInsurance.putString("phone_verified", isPhoneVerfied);
                            argsFailedInsurance.putString("payment_type", "failedRenewInsurance");
                            argsFailedInsurance.putString(AppConstants.SUBSCRIPTION_STATUS_TEXT_KEY, text);
                            argsFailedInsurance.putString("showInsurance", showInsurance);
                            fragmentFailedInsurance.setArguments(argsFailedInsurance);
                            FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, fragmentFailedInsurance);
                            break;
                        case "notSubscribed":
                            //Load the payment method chooser
                            AnalyticsFactory.sendPaymenyMethodPresenting();
                            Fragment fragment = new ChoosePaymentMethodFragment();
                            Bundle argsNotSubscribed = new Bundle();
                            // The whole failure response is passed as a JSON string, so the
                            // chooser reads its payment options from the raw data.
                            argsNotSubscribed.putString("jsonObj", jsonObject.toString());
                            fragment.setArguments(argsNotSubscribed);
                            FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, fragment);
                            break;
                        case "userExceedLimit":
                            Fragment limitFragment = new SubscriptionLimitFragment();
                            FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, limitFragment);
                            break;
                        case "blockedUser":
                            Fragment userBlockedFragment = new BlockedUserFragment();
                            FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, userBlockedFragment);;
                            break;
                        case "notAvailableCountry":
                            Fragment countriesBlockedFragment = new BlockedCountriesFragment();
                            FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, countriesBlockedFragment);;
                            break;
                        case "subscriptionSuspended":
                            Fragment suspendedSubscriptionFragment = new SubscriptionSuspendedFragment();
                            Bundle args = new Bundle();
                            // The catch leaves any page text that could not be read missing from
                            // the bundle, while the screen is still shown.
                            try {
                                args.putString("pageTitle", jsonObject.getString("pageTitle"));
                                args.putString("pageHeader", jsonObject.getString("pageHeader"));
                                args.putString("pageDescription", jsonObject.getString("pageDescription"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            suspendedSubscriptionFragment.setArguments(args);
                            FragmentsUtil.addFragmentWithoutBackStack(SelvivioActivity.activity, R.id.container, suspendedSubscriptionFragment);;
                            break;
                    }
            }

            @Override
            public void onFailure() {
                if (manager != null)
                    manager.dismissProgressDialog();
                loading_layout.setVisibility(View.GONE);
            }
        };

        // The value stored under "COUPON_KEY" is sent as the last request argument alongside the
        // member id and the screen density name.
        String packageName = (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY");

        JsonProducer jsonProducer = new JsonProducer();
        request.getNetworkRequest(this, "/restapi/className/Subscription/methodName/getSubscriptionStatus",
                jsonProducer.produceJsonToGetSubscriptionStatus(memberLogin.getId(),
                        activity.getString(R.string.density_name),
                        this,
                        packageName));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment in the container, since that fragment started the request.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.onActivityResult(requestCode,resultCode,data);
    }
}
