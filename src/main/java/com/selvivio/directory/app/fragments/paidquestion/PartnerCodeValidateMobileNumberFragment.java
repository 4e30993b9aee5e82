/*
 * Drives a screen where a member confirms a partner coupon payment by typing a PIN sent to their
 * mobile number. Setup reads the mobile number, partnerId, couponCode, paymentMethod and footer
 * text from the arguments. It then either requests a fresh PIN or reuses the token of a session
 * VerificationTimer still reports as pending for that number. Submitting strips dashes from the
 * typed code and posts it with the member id, partner, coupon and token to validatePartnerMember;
 * on success it swaps in SendQuestionConferenceFragment. The token field links the steps: it is
 * filled by setup or by the resend response and read by validation, and every handler relies on
 * the objects initComponents creates.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.ProfileActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.IDialogCancel;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.phone.VerificationTimer;
import com.selvivio.directory.app.util.view.GroupedInputFormatWatcher;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements doOnBackPressed from IOnBackPressed and setDialogCancelListener from IDialogCancel;
 * all network work goes through anonymous SelvivioNetworkRequest subclasses whose callbacks read
 * this fragment's fields.
 */
public class PartnerCodeValidateMobileNumberFragment extends AbstractSelvivioFragment implements IDialogCancel, IOnBackPressed {

    private ConnectionDetector connectionDetector;
    private DialogManager dialogManager;

    private String memberLoginId;
    private RelativeLayout rlDailyTextBox;
    private TextView btnResendAgain;
    /**
     * Number the PIN goes to, shown in txt_call_number and used as the key for every
     * VerificationTimer check; it is "" when the "member_mobile" argument is absent.
     */
    private String mobielNumber;
    private String partnerId;
    private String couponCode;
    /**
     * HTML shown in the footer; an empty value keeps tvFooterText hidden.
     */
    private String footerText = "";
    private TextView tvFooterText;
    /**
     * Stored by initComponents and used for telephony lookups, VerificationTimer, intents and
     * fragment replacement, so no handler may run before setup.
     */
    private FragmentActivity activity;

    protected EditText verificationCode6;
    private VerificationTimer verificationTimer;
    /**
     * Starts empty, is filled from a pending timer session in initComponents or from a resend
     * response, and is sent with validation; resend failures also use its emptiness to choose
     * which dialog to show.
     */
    private String token = "";
    private TextView txt_call_number;
    private Button sendCode;
    /**
     * Stays null unless the arguments carry a non-empty "paymentMethod"; it is passed to the
     * subscription analytics calls unchanged.
     */
    private String paymentMethod;

    @Override
    public View InflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Passing false inflates the layout without adding it to viewGroup.
        return layoutInflater.inflate(R.layout.partner_direct_payment_confirmation_code, viewGroup, false);
    }

    @Override
    public void initComponents(final View v, FragmentActivity activity) {

        // Steps run in a fixed order: views and helpers are bound, the arguments are read, and
        // only then is the PIN session started, because resendPinCode needs connectionDetector,
        // mobielNumber and the argument fields.
        this.activity = activity;
        setTitle(getString(R.string.confirm_transaction));

        // The "" default lets the isEmpty check further down skip a null test.
        this.footerText = getArguments().getString("footerText", "");
        tvFooterText = (TextView) v.findViewById(R.id.tvFooterText);
        tvFooterText.setVisibility(View.GONE);

        // memberLogin comes from the base class; its id identifies the member in both the resend
        // and validate requests.
        memberLoginId = memberLogin.getId();
        connectionDetector = new ConnectionDetector(activity);
        dialogManager = new DialogManager(activity);

        // Must run before any submit, since it assigns verificationCode6, which submitCode reads.
        prepareVerificationFeeds(v);

        btnResendAgain = (TextView) v.findViewById(R.id.btnResendCode6);
        txt_call_number = (TextView) v.findViewById(R.id.txt_call_number);

        rlDailyTextBox = (RelativeLayout) v.findViewById(R.id.rl_directory);
        rlDailyTextBox.setVisibility(View.GONE);
        try {
            // The header colour comes from GenericDataHolder; a missing or malformed value makes
            // parseColor throw, which is caught so the box keeps its layout background.
            rlDailyTextBox.setBackgroundColor(Color.parseColor(((String) GenericDataHolder.getInstance().retrieve("headerColor"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendCode = (Button) v.findViewById(R.id.SendCode6);
        sendCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                submitCode(arg0);
            }
        });

        if (!footerText.isEmpty()) {
            tvFooterText.setVisibility(View.VISIBLE);
            tvFooterText.setText(Html.fromHtml(footerText));
        }

        mobielNumber = getArguments().getString("member_mobile", "");
        partnerId = getArguments().getString("partnerId", "");
        couponCode = getArguments().getString("couponCode", "");
        // Only a present, non-empty value replaces the null default.
        if (getArguments() != null && getArguments().containsKey("paymentMethod") && getArguments().getString("paymentMethod") != null && !getArguments().getString("paymentMethod").isEmpty()) {
            this.paymentMethod = getArguments().getString("paymentMethod");
        }
        txt_call_number.setText(mobielNumber);

        // Uses the root view v, not the clicked button, because the notice tv_pin_code_send lives
        // in the root layout.
        btnResendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                // the root view holds the "pin code sent" notice
                resendWithHandler(v);
            }
        });


        verificationTimer = new VerificationTimer(activity);
        // With no pending session for this number a new PIN is requested at once. Otherwise the
        // stored token is reused and no request is made, so reopening the screen during a session
        // does not resend.
        if (!verificationTimer.isPendingSession(mobielNumber)) {
            resendPinCode();
        } else {
            token = verificationTimer.getToken();
            v.findViewById(R.id.tv_pin_code_send).setVisibility(View.VISIBLE);
            final View vv = v;
            // Shows the "sent" notice for 10000 ms, which is 10 seconds, then hides it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (vv != null)
                        vv.findViewById(R.id.tv_pin_code_send).setVisibility(View.GONE);
                }
            }, 10000);
        }

        try {
            // SOFT_INPUT_ADJUST_RESIZE shrinks the window when the keyboard opens so the field and
            // button stay in view; a null activity or window is caught.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitCode(View v) {
        String singelPinCode = verificationCode6.getText().toString();
        // Dashes are dropped by splitting and rejoining, e.g. "123-456-789" splits into "123",
        // "456" and "789" and joins to "123456789".
        String[] splpinCode = singelPinCode.split("-");

        StringBuffer pinCodeSb = new StringBuffer();

        for (int i = 0; i < splpinCode.length; i++) {
            pinCodeSb.append(splpinCode[i]);
        }

        String pinCode = pinCodeSb.toString();

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phoneNumber", mobielNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The blank check uses the raw typed text; blank input only shows an alert and sends
        // nothing.
        if (!singelPinCode.trim().isEmpty()) {
            setConfirmDirectPaymentTransaction(pinCode);
        } else {
            dialogManager.showAlertDialog(getResources().getString(R.string.err_missing_activation_code));
        }
    }


    private void prepareVerificationFeeds(View rootView) {
        verificationCode6 = (EditText) rootView.findViewById(R.id.verificationCode);

        // The limit counts every character in the field, including any '-' separators, which
        // submitCode later removes.
        int maxLength = 11;

        verificationCode6.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        verificationCode6.setGravity(Gravity.CENTER);
        verificationCode6.addTextChangedListener(new GroupedInputFormatWatcher(verificationCode6));
    }

    public void setConfirmDirectPaymentTransaction(String pinCode) {


        // When connectionDetector reports no connection the method does nothing: no request,
        // dialog or analytics.
        if (connectionDetector.isConnect()) {

            try {
                JSONObject partner = new JSONObject();
                partner.put("couponCode", couponCode);
                partner.put("partnerId", partnerId);
                AnalyticsTracker.sendEventWithParams("Coupon Partner", "VerifyMobile_Submit", "CouponPartner", partner);
            } catch (JSONException e) {

                Crashlytics.logException(e);
            }

            // Disabling the button blocks a second submit while the request is pending; each
            // failure path re-enables it, and success replaces the fragment instead.
            sendCode.setEnabled(false);
            dialogManager.showProgressDialog();

            new SelvivioNetworkRequest() {

                @Override
                public void onProcessSuccess(JSONObject json) throws JSONException {

                    AnalyticsFactory.sendPinCodeSuccess("Partner");

                    // Dismisses the progress dialog before analytics and navigation so it does not
                    // outlive this fragment.
                    dialogManager.dismissProgressDialog();

                    try {
                        JSONObject partner = new JSONObject();
                        partner.put("couponCode", couponCode);
                        partner.put("partnerId", partnerId);
                        AnalyticsTracker.sendEventWithParams("Coupon Partner", "VerifyMobile_Submit_Success", "CouponPartner", partner);
                    } catch (JSONException e) {

                        Crashlytics.logException(e);
                    }

                    String carrier = "";
                    String subscription_method_detail = "";
                    try {
                        // getNetworkOperatorName gives the carrier name and getNetworkOperator the
                        // numeric MCC+MNC code; any exception leaves both as "".
                        TelephonyManager mTelefonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        carrier = mTelefonyManager.getNetworkOperatorName();
                        subscription_method_detail = mTelefonyManager.getNetworkOperator();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AnalyticsFactory.sendSuccessSubscription(memberLogin.getUserId(), paymentMethod, "", AppInit.countryCode, couponCode, carrier, subscription_method_detail);

                    // Navigation runs last, after all success analytics have been sent.
                    continueFlow();
                }

                @Override
                public void onProcessFailed(JSONObject json) throws JSONException {

                    String carrier = "";
                    String subscription_method_detail = "";
                    try {
                        TelephonyManager mTelefonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        carrier = mTelefonyManager.getNetworkOperatorName();
                        subscription_method_detail = mTelefonyManager.getNetworkOperator();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AnalyticsFactory.sendFailedSubscription(paymentMethod, "", AppInit.countryCode, couponCode, carrier, subscription_method_detail);
                    AnalyticsFactory.sendPinCodeFailure("Partner");

                    try {
                        JSONObject partner = new JSONObject();
                        partner.put("couponCode", couponCode);
                        partner.put("partnerId", partnerId);
                        AnalyticsTracker.sendEventWithParams("Coupon Partner", "VerifyMobile_Submit_Failure", "CouponPartner", partner);
                    } catch (JSONException e) {

                        Crashlytics.logException(e);
                    }
                    // errorMessage is set by the request base class from the server reply. Only an
                    // exact, case-insensitive match with err_user_non_active leads to the profile
                    // prompt; any other text is shown as is.
                    if (!errorMessage.equalsIgnoreCase(getString(R.string.err_user_non_active))) {

                        sendCode.setEnabled(true);
                        // Any current alert is closed first so the new one does not stack on top
                        // of it.
                        dialogManager.getAlertDialog().dismiss();
                        dialogManager.showAlertDialog(errorMessage);


                    } else {

                        sendCode.setEnabled(true);
                        dialogManager.getAlertDialog().dismiss();
                        Button ok = dialogManager.showAlertDialogAndReturnBtn("", getString(R.string.account_not_active_access_profile));
                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogManager.dismiss();
                                Intent intGoToProfile = new Intent(activity, ProfileActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                // ProfileActivity in the task, and NEW_TASK allows starting it
                                // with these flags.
                                intGoToProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intGoToProfile);
                            }


                        });


                    }
                }

                @Override
                public void onFailure() {

                    try {
                        JSONObject partner = new JSONObject();
                        partner.put("couponCode", couponCode);
                        partner.put("partnerId", partnerId);
                        AnalyticsTracker.sendEventWithParams("Coupon Partner", "VerifyMobile_Submit_Failure", "CouponPartner", partner);
                    } catch (JSONException e) {

                        Crashlytics.logException(e);
                    }
                    // Transport failures re-enable submit and show a generic access error.
                    sendCode.setEnabled(true);
                    dialogManager.getAlertDialog().dismiss();
                    dialogManager.showAlertDialog(getString(R.string.err_msg_access_failed));

                }


            }.getNetworkRequest(getActivity(), "/restapi/className/Subscription/methodName/validatePartnerMember", new JsonProducer().setValidatePartnerMember(memberLoginId, pinCode, partnerId, couponCode, token));

        }
    }

    /**
     * Marks the menu as updated, then replaces this fragment in R.id.container. The cast needs the
     * host to be a SelvivioActivity, and "gender" and "date_of_birth" pass through as null when
     * missing.
     */
    public void continueFlow() {
        ((SelvivioActivity) activity).updateMenu(true);
        SendQuestionConferenceFragment fragment = new SendQuestionConferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gender", getArguments().getString("gender"));
        bundle.putString("date_of_birth", getArguments().getString("date_of_birth"));

        fragment.setArguments(bundle);
        FragmentsUtil.replaceFragment(activity, R.id.container, fragment);
    }


    /**
     * The notice is always shown, but a new PIN is requested only when the timer reports no
     * pending timeout for the number, so a quick second tap shows the notice without a request.
     */
    public void resendWithHandler(final View view) {
        view.findViewById(R.id.tv_pin_code_send).setVisibility(View.VISIBLE);
        // A new timer replaces the field each time, so the check reads whatever the timer
        // currently holds for mobielNumber.
        verificationTimer = new VerificationTimer(activity);
        if (!verificationTimer.isPendingTimeout(mobielNumber)) {
            resendPinCode();
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides the notice after the same 10 seconds used during setup.
                view.findViewById(R.id.tv_pin_code_send).setVisibility(View.GONE);
            }
        }, 10000);
    }

    public void resendPinCode() {

        // Offline, the resend is skipped silently, as in the submit path.
        if (connectionDetector.isConnect()) {

            try {
                JSONObject partner = new JSONObject();
                partner.put("couponCode", couponCode);
                partner.put("partnerId", partnerId);
                AnalyticsTracker.sendEventWithParams("Coupon Partner", "VerifyMobile_ResendCode", "CouponPartner", partner);
            } catch (JSONException e) {

                Crashlytics.logException(e);
            }

            new SelvivioNetworkRequest() {

                @Override
                public void onProcessSuccess(JSONObject json) throws JSONException {


                    AnalyticsFactory.sendPinCodeFailure("Partner");

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("phoneNumber", mobielNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The token is saved only when all three keys exist. expires_in and retry_in
                    // arrive as strings and are parsed to ints, so a reply of "300" and "60"
                    // stores the token with 300 and 60. A non-numeric value throws
                    // NumberFormatException out of this callback.
                    if (json.has("token") && json.has("expires_in") && json.has("retry_in")) {

                        // Updating the field here means a later submit sends the new token.
                        token = json.getString("token");

                        verificationTimer = new VerificationTimer(activity);
                        verificationTimer.setToken(token, Integer.parseInt(json.getString("expires_in")), Integer.parseInt(json.getString("retry_in")), mobielNumber);

                    }


                }

                @Override
                public void onProcessFailed(JSONObject json) throws JSONException {

                    // Clears any visible alert before the outcome dialog is shown.
                    dialogManager.getAlertDialog().dismiss();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("phoneNumber", mobielNumber);
                        jsonObj.put("Message", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // An empty token means no PIN session was ever set up on this screen, so the
                    // member is sent toward the profile. With a token the server's message is
                    // shown and the old session stays usable.
                    if (token.isEmpty()) {

                        sendCode.setEnabled(true);
                        dialogManager.getAlertDialog().dismiss();
                        Button ok = dialogManager.showAlertDialogAndReturnBtn("", getString(R.string.account_not_active_access_profile));
                        ok.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialogManager.dismiss();
                                Intent intGoToProfile = new Intent(activity, ProfileActivity.class);
                                intGoToProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intGoToProfile);
                            }


                        });

                    } else {
                        dialogManager.showAlertDialog(errorMessage);
                    }
                }

                @Override
                public void onFailure() {

                    // Transport failure: the token is left unchanged and a generic error is shown.
                    dialogManager.getAlertDialog().dismiss();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("phoneNumber", mobielNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialogManager.showAlertDialog(getString(R.string.err_msg_access_failed));

                }


            }.getNetworkRequest(getActivity(), "/Subscription/methodName/sendVerificationPin", new JsonProducer().produceJsonObjToResendPartnerVerificationCode(memberLoginId));

        }
    }


    @Override
    public void doOnBackPressed() {


        try {
            JSONObject partner = new JSONObject();
            partner.put("couponCode", couponCode);
            partner.put("partnerId", partnerId);
            AnalyticsTracker.sendEventWithParams("Coupon Partner", "VerifyMobile_Back", "CouponPartner", partner);
        } catch (JSONException e) {

            Crashlytics.logException(e);
        }

        // Logs the back event, then pops the top entry of the activity's support back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setDialogCancelListener() {


    }

}
