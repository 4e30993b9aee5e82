/*
 * Verifies a mobile number by SMS code through the Ringcaptcha controller, saves the verified
 * number to the member profile and then opens the question conference screen. The screen has two
 * states, phone entry and code entry, switched by showing or hiding containers and tracked by the
 * static sentMsg flag, which decides whether the send button requests a code or checks one.
 * initComponents wires every listener, and the onboard call, the "member_mobile" argument and a
 * deep link with a "pin" query parameter can each jump straight to code entry. sendCode stores the
 * number and asks for an SMS, verifyNumber checks the typed code, and on success sendPhoneNumber
 * posts the number to the server, whose success calls continueFlow. All of these read and
 * overwrite the shared phoneNumber field.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.FreeCallsActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.ConstantsAnalytics;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.IDialogCancel;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.phone.VerifyPhoneFragment;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.selvivio.directory.app.util.view.GroupedInputFormatWatcher;
import com.thrivecom.ringcaptcha.RingcaptchaAPIController;
import com.thrivecom.ringcaptcha.RingcaptchaService;
import com.thrivecom.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.thrivecom.ringcaptcha.lib.models.RingcaptchaResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses, dialog cancels and menu clicks reach this fragment through the three interfaces.
 * The back press drives the double-press exit, and the other two callbacks only log analytics
 * events.
 */
public class MobileVerificationFragment extends AbstractSelvivioFragment implements IDialogCancel, IOnMenuClick, IOnBackPressed {
    /**
     * Built in initComponents with the live app key and used for onboarding, sending and checking
     * codes, so none of those paths can run before initComponents has created it.
     */
    RingcaptchaAPIController ringcaptchaAPIController;


    private JsonGetter setMemberNumberJsonGetter = null;
    private ConnectionDetector connectionDetector = null;
    private JsonProducer jsonProducer = null;
    private DialogManager dialogManager = null;
    private Button sendCode;
    private AlttibiTextView txt_call_number;
    /**
     * Kept from InflaterView so initComponents can tell a fresh screen from one restored with a
     * saved phone fragment.
     */
    private Bundle savedInstanceState = null;
    /**
     * Shared by every handler and replaced from several sources: the typed field, the service's
     * responses, the stored preference on the retry path, and the prefilled argument. It is logged
     * with analytics events and is the fallback body value in sendPhoneNumber.
     */
    private String phoneNumber;
    /**
     * Preference key under which sendCode stores the number it is about to send. The onboard
     * "ERROR_WAIT_TO_RETRY" path reads that number back.
     */
    private String PERF_PHONE_NUMBER_KEY_NAME = "PERF_PHONE_NUMBER_KEY_NAME";
    protected EditText verificationCode1;
    /**
     * True once the code-entry state is shown. Because the field is static, its value is shared
     * across instances, so initComponents resets it to start each new screen in phone entry.
     */
    private static boolean sentMsg = false;
    private VerifyPhoneFragment verifyPhoneFragment;
    /**
     * Set by the first back press and cleared again 2000 ms later by a posted runnable.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private AlttibiTextView enter_phone_number_TV;
    /**
     * Set from the "isUserSubscribedId" argument; it picks the "Change Number" or "Credit Card"
     * label for pin-code analytics.
     */
    private Boolean isUserNumberChanged = false;
    private FragmentActivity activity;

    /**
     * Stores the bundle before inflating, because initComponents needs it to decide whether to
     * reuse a restored phone fragment.
     */
    @Override
    public View InflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        savedInstanceState = bundle;
        return layoutInflater.inflate(R.layout.fragment_layout_mobile_verification, viewGroup, false);
    }

    /**
     * Wires the screen in order: the phone fragment and views first, then the listeners that use
     * them, then the controller and its onboard call, then the argument and deep-link shortcuts.
     * Any delayed sendCode therefore runs after the controller exists.
     */
    @Override
    public void initComponents(final View rootView, FragmentActivity activity) {
        this.activity = activity;
        setTitle(getString(R.string.msg_verify_your_mobile_number));
        verifyPhoneFragment = new VerifyPhoneFragment();
        // Reset because the static flag may still be true from an earlier instance of this screen.
        sentMsg = false;
        // Added only when no restored phone fragment exists, so a restored container does not get
        // a second phone fragment.
        Fragment restoredPhoneFragment = savedInstanceState == null ? null : activity.getSupportFragmentManager().findFragmentById(R.id.verify_phone_fragment_container);
        if (restoredPhoneFragment instanceof VerifyPhoneFragment) {
            verifyPhoneFragment = (VerifyPhoneFragment) restoredPhoneFragment;
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(R.id.verify_phone_fragment_container, verifyPhoneFragment).commit();
        }
        connectionDetector = new ConnectionDetector(activity);
        sessionManager = new SessionManager(activity);
        jsonProducer = new JsonProducer();
        sendCode = (Button) rootView.findViewById(R.id.send_code);
        txt_call_number = (AlttibiTextView) rootView.findViewById(R.id.txt_call_number);
        // Sets up the code field before any listener or deep-link path can read it.
        prepareVerificationFeeds(rootView);
        dialogManager = new DialogManager(activity);
        enter_phone_number_TV = (AlttibiTextView) rootView.findViewById(R.id.enter_phone_number_TV);

        // One button serves both states. With sentMsg true it verifies the typed code; otherwise
        // it reads the number from the phone fragment, requests a code and switches to code entry.
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from phoneNumber as it is before this press, so in the phone-entry branch
                // the event carries the earlier value.
                JSONObject params = new JSONObject();
                try {
                    params.put("phoneNumber", phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (sentMsg) {
                    AnalyticsTracker.sendEventWithParams("Enter-Verify Mobile Number", "VerifyMobile_Submit", ConstantsAnalytics.CATEGORY_VALIDATE, params);
                    verifyNumber(true);
                } else {
                    AnalyticsTracker.sendEventWithParams("Enter-Verify Mobile Number", "EnterMobile_Submit", "EnterMobile", params);
                    phoneNumber = verifyPhoneFragment.getPhoneNumber();

                    // If the phone fragment returns an empty number, nothing changes and the
                    // screen stays in phone entry.
                    if (!phoneNumber.isEmpty()) {
                        txt_call_number.setText(phoneNumber);
                        dialogManager.dismissProgressDialog();
                        sendCode(rootView);

                        // Switches to code entry: hides the phone container and shows the code
                        // container, the resend link and the change link. Setting sentMsg makes
                        // the next press verify instead of resend.
                        rootView.findViewById(R.id.verify_your_mobile_phone_container).setVisibility(View.GONE);
                        rootView.findViewById(R.id.verify_your_mobile_code_container).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.resend_again).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.change_number).setVisibility(View.VISIBLE);
                        enter_phone_number_TV.setText(getString(R.string.enter_your_code));
                        sentMsg = true;
                    }
                }
            }
        });


        rootView.findViewById(R.id.resend_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendAgain(rootView);
            }
        });

        ringcaptchaAPIController = new RingcaptchaAPIController(AppConstants.RINGCAPATCHA_LIVE_APP_KEY);
        setMemberNumberJsonGetter = new JsonGetter(activity);

        // On success the service supplies the phone number and the screen goes straight to code
        // entry. On an "ERROR_WAIT_TO_RETRY" error, the number that sendCode last stored is
        // restored, or "" if none was stored, and code entry is shown. Any other error leaves the
        // screen in phone entry.
        ringcaptchaAPIController.onboard(activity, new RingcaptchaHandler() {
            @Override
            public void onSuccess(RingcaptchaResponse ringcaptchaResponse) {
                phoneNumber = ringcaptchaResponse.phone;
                txt_call_number.setText(phoneNumber);
                rootView.findViewById(R.id.verify_your_mobile_phone_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.verify_your_mobile_code_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.resend_again).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.change_number).setVisibility(View.VISIBLE);
                enter_phone_number_TV.setText(getString(R.string.enter_your_code));
                sentMsg = true;
            }

            @Override
            public void onError(Exception e) {
                // The null check keeps equals from being called on a null message. Errors with no
                // message, or with any other message, are ignored.
                if (e.getMessage() != null) {
                    if (e.getMessage().equals("ERROR_WAIT_TO_RETRY")) {
                        SharedPreferences settings = activity.getSharedPreferences("SelvivioPref",
                                Context.MODE_PRIVATE);
                        phoneNumber = settings.getString(PERF_PHONE_NUMBER_KEY_NAME, "");
                        txt_call_number.setText(phoneNumber);
                        rootView.findViewById(R.id.verify_your_mobile_phone_container).setVisibility(View.GONE);
                        rootView.findViewById(R.id.verify_your_mobile_code_container).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.resend_again).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.change_number).setVisibility(View.VISIBLE);
                        enter_phone_number_TV.setText(getString(R.string.enter_your_code));
                        sentMsg = true;
                    }
                }
            }
        }, AppConstants.RINGCAPATCHA_LIVE_API_KEY);

        // A non-empty "member_mobile" argument skips phone entry. The display gets "+" plus the
        // number with its spaces removed, so "1 555 0100" shows as "+15550100". A code is then
        // requested through the phone field.
        if (getArguments() != null) {
            if (!getArguments().getString("member_mobile", "").isEmpty()) {
                // This progress dialog is closed by either sendCode handler, since both onSuccess
                // and onError dismiss it.
                dialogManager.showProgressDialog();

                rootView.findViewById(R.id.verify_your_mobile_phone_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.verify_your_mobile_code_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.resend_again).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.change_number).setVisibility(View.VISIBLE);

                txt_call_number.setText("+" + getArguments().getString("member_mobile", "").replace(" ", ""));

                rootView.findViewById(R.id.verify_your_mobile_phone_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.verify_your_mobile_code_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.resend_again).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.change_number).setVisibility(View.VISIBLE);
                enter_phone_number_TV.setText(activity.getResources().getString(R.string.enter_your_code));

                // Fill the number in first, then request the code once the phone field has taken it
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyPhoneFragment.setPhoneNumber("+" + getArguments().getString("member_mobile", "").replace(" ", ""));
                        // Reading the number back through getPhoneNumber means the request uses
                        // the field's form of the number. With the 500 ms and 2500 ms delays, the
                        // code is requested about 3000 ms after initComponents.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                phoneNumber = verifyPhoneFragment.getPhoneNumber();
                                sendCode(rootView);
                                sentMsg = true;
                            }
                        }, 2500);
                    }
                }, 500);
            }
            // Only marks the flow as a number change for analytics labels; it does not alter the
            // screen.
            if (getArguments().getBoolean("isUserSubscribedId", false)) {
                isUserNumberChanged = true;
            }
        }
        getMemberLoggedData();

        // A launching intent whose data carries a "pin" query parameter opens code entry and
        // verifies at once. Because isPassedVar is false, the typed field is not read and an empty
        // code string is passed to the controller.
        Uri data = activity.getIntent().getData();
        if (data != null && data.getQueryParameter("pin") != null) {
            rootView.findViewById(R.id.verify_your_mobile_phone_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.verify_your_mobile_code_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.resend_again).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.change_number).setVisibility(View.VISIBLE);
            enter_phone_number_TV.setText(getString(R.string.enter_your_code));
            sentMsg = true;

            verifyNumber(false);
        }

        rootView.findViewById(R.id.change_number_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNumber(rootView);
            }
        });

        // Lets the keyboard resize the layout instead of covering the fields. Any exception here
        // is printed and ignored, so setup continues.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A pending "invite" redirect is cleared before FreeCallsActivity is started, so it fires
        // once. The instanceShare flag is set first so that screen opens in its share mode.
        if (AppInit.redirectAction != null && !AppInit.redirectAction.isEmpty() && AppInit.redirectAction.equalsIgnoreCase("invite")) {
            FreeCallsActivity.instanceShare = true;
            AppInit.redirectAction = null;
            Intent goIntent = new Intent(getActivity(), FreeCallsActivity.class);
            startActivity(goIntent);
        }
    }

    /**
     * Limits the code field to 7 characters, centres it and attaches the grouping watcher. The
     * length filter counts the whole field text, including any separators the watcher inserts.
     */
    private void prepareVerificationFeeds(View rootView) {
        verificationCode1 = (EditText) rootView.findViewById(R.id.verify_your_mobile_code_counternumber);

        int maxLength = 7;
        verificationCode1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        verificationCode1.setGravity(Gravity.CENTER);
        verificationCode1.addTextChangedListener(new GroupedInputFormatWatcher(verificationCode1));
    }

    /**
     * Runs after the server accepts the number. If the host is the app activity type, its menu is
     * re-enabled. The next fragment gets gender and date_of_birth copied from this fragment's
     * arguments, plus the verified number. Those arguments must be present for this to work.
     */
    public void continueFlow() {
        if (activity instanceof SelvivioActivity) {
            ((SelvivioActivity) activity).updateMenu(true);
        }
        Fragment sendQuestionConferenceFragment = new SendQuestionConferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gender", getArguments().getString("gender"));
        bundle.putString("date_of_birth", getArguments().getString("date_of_birth"));
        bundle.putString("member_mobile", phoneNumber);
        sendQuestionConferenceFragment.setArguments(bundle);
        FragmentsUtil.replaceFragment(activity, R.id.container, sendQuestionConferenceFragment);
    }


    /**
     * Requests an SMS code for phoneNumber. The number is written to preferences before the
     * request so the onboard retry path can restore it. Exceptions thrown while starting the
     * request are printed and swallowed, leaving the screen in whatever state the caller set.
     */
    public void sendCode(final View v) {
        try {
            if (isUserNumberChanged) {
                AnalyticsFactory.sendPinCodeRequested("Change Number");
            } else {
                AnalyticsFactory.sendPinCodeRequested("Credit Card");
            }

            SharedPreferences settings = activity.getSharedPreferences("SelvivioPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PERF_PHONE_NUMBER_KEY_NAME, phoneNumber);
            // commit writes synchronously, so the stored number is in place before the request
            // starts.
            editor.commit();

            ringcaptchaAPIController.sendCaptchaCodeToNumber(activity,
                    phoneNumber,
                    RingcaptchaService.SMS,
                    new RingcaptchaHandler() {
                        @Override
                        public void onSuccess(RingcaptchaResponse ringcaptchaResponse) {
                            dialogManager.dismissProgressDialog();
                            // Closes any alert still open from an earlier failure once a new code
                            // has gone out.
                            if (dialogManager.getAlertDialog().isShowing()) {
                                dialogManager.getAlertDialog().dismiss();
                            }

                            // phoneNumber takes the service's form of the number. The number is
                            // saved only once its code is checked (verifyNumber).
                            phoneNumber = ringcaptchaResponse.phone;
                        }

                        @Override
                        public void onError(Exception e) {
                            dialogManager.dismissProgressDialog();
                            if (dialogManager.getAlertDialog().isShowing()) {
                                dialogManager.getAlertDialog().dismiss();
                            }
                            if (null != e.getMessage()) {
                                // An invalid number returns the screen to phone entry with an
                                // alert. Clearing sentMsg makes the next press send a code again
                                // instead of verifying one.
                                if (e.getMessage().equals("ERROR_INVALID_NUMBER")) {
                                    dialogManager.showAlertDialog(getString(R.string.please_enter_valid_number));

                                    v.findViewById(R.id.verify_your_mobile_phone_container).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.verify_your_mobile_code_container).setVisibility(View.GONE);
                                    v.findViewById(R.id.resend_again).setVisibility(View.GONE);
                                    v.findViewById(R.id.change_number).setVisibility(View.GONE);
                                    enter_phone_number_TV.setText(getString(R.string.enter_your_mobile_number));
                                    sentMsg = false;
                                } else if (e.getMessage().equals("ERROR_WAIT_TO_RETRY")) {
                                }
                            }
                            e.printStackTrace();
                        }
                    },
                    AppConstants.RINGCAPATCHA_LIVE_API_KEY);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * With isPassedVar true, the typed code is split on "-" and rejoined, so "12-34-5" gives
     * ["12","34","5"] and then "12345". With false, an empty string is sent. Success logs
     * analytics, takes the service's form of the number and saves it through sendPhoneNumber.
     * Failure only logs and alerts.
     */
    public void verifyNumber(boolean isPassedVar) {
        try {
            String verificationCode = "";
            if (isPassedVar) {
                String[] splitCode = verificationCode1.getText().toString().split("-");
                StringBuffer verificationCodeStr = new StringBuffer();
                for (int index = 0; index < splitCode.length; index++) {
                    verificationCodeStr.append(splitCode[index]);
                }
                verificationCode = verificationCodeStr.toString();
            }


            ringcaptchaAPIController.verifyCaptchaWithCode(activity
                    , verificationCode
                    , new RingcaptchaHandler() {
                        @Override
                        public void onSuccess(RingcaptchaResponse ringcaptchaResponse) {
                            if (isUserNumberChanged) {
                                AnalyticsFactory.sendPinCodeSuccess("Change Number");
                            } else {
                                AnalyticsFactory.sendPinCodeSuccess("Credit Card");
                            }
                            JSONObject params = new JSONObject();
                            try {
                                params.put("phoneNumber", phoneNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The success event is logged with the number held before the
                            // service's form replaces it on the next lines.
                            AnalyticsTracker.sendEventWithParams("Enter-Verify Mobile Number",
                                    "VerifyMobile_Submit_Success", ConstantsAnalytics.CATEGORY_VALIDATE, params);

                            phoneNumber = ringcaptchaResponse.phone;
                            txt_call_number.setText(phoneNumber);
                            sendPhoneNumber();
                        }

                        @Override
                        public void onError(Exception e) {
                            if (isUserNumberChanged) {
                                AnalyticsFactory.sendPinCodeFailure("Change Number");
                            } else {
                                AnalyticsFactory.sendPinCodeFailure("Credit Card");
                            }
                            JSONObject params = new JSONObject();
                            try {
                                params.put("phoneNumber", phoneNumber);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            AnalyticsTracker.sendEventWithParams("Enter-Verify Mobile Number",
                                    "VerifyMobile_Submit_Failure", ConstantsAnalytics.CATEGORY_VALIDATE, params);
                            // The alert is shown only if the error has a message and no alert is
                            // already open, so repeated failures do not stack dialogs.
                            if (e.getMessage() != null && !dialogManager.getAlertDialog().isShowing()) {
                                dialogManager.showAlertDialog(getString(R.string.verification_number_is_True));
                            }
                        }
                    }, AppConstants.RINGCAPATCHA_LIVE_API_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no connection, and no message is shown in that case. The field's
     * formatted number is preferred over phoneNumber, which is used only when the field is empty,
     * as on the deep-link path.
     */
    private void sendPhoneNumber() {
        if (connectionDetector.isConnect()) {
            // The number typed in the field, or the verified one when the field was skipped.
            String mobile = verifyPhoneFragment.getPhoneNumberWithSeparators();
            if (mobile.isEmpty()) mobile = phoneNumber;
            new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                    continueFlow();
                }

                @Override
                public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                    // Message priority is the request's own errorMessage, then an "errorMessage"
                    // key in the response, then a generic text. For example, an empty errorMessage
                    // with a response holding "errorMessage":"X" shows "X".
                    String msg;
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        msg = errorMessage;
                    } else if (jsonObject.has("errorMessage")) {
                        msg = jsonObject.getString("errorMessage");
                    } else {
                        msg = getString(R.string.system_not_responding_try_again_feedback);
                    }
                    dialogManager.showAlertDialog(msg);
                }

                @Override
                public void onFailure() {
                    dialogManager.showAlertDialog(getString(R.string.system_not_responding_try_again_feedback));
                }
            }.getNetworkRequest(getActivity(), "/restapi/className/MemberProfile/methodName/setMemberMobile", new JsonProducer().produceJsonToSetMobileNumber(memberLogin.getId(), mobile));
        }
    }


    /**
     * Logs the resend, removes three entries from the "RC" preferences whose keys end in the live
     * app key, and asks for a new code. It also shows a resend notice for 10000 ms. The view
     * passed in is the root view, and the delayed runnable hides the notice on that same view.
     */
    public void resendAgain(View view) {
        JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams("Enter-Verify Mobile Number", "VerifyMobile_ResendCode", ConstantsAnalytics.CATEGORY_VALIDATE, params);

        SharedPreferences prefs = activity.getSharedPreferences("RC", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsWriter = prefs.edit();

        // remove token for this app from Preferences
        prefsWriter.remove("RCTK4" + AppConstants.RINGCAPATCHA_LIVE_APP_KEY);
        prefsWriter.remove("RCTKTM4" + AppConstants.RINGCAPATCHA_LIVE_APP_KEY);
        prefsWriter.remove("RCTKST4" + AppConstants.RINGCAPATCHA_LIVE_APP_KEY);

        // commit changes
        prefsWriter.commit();

        view.findViewById(R.id.verify_your_mobile_resend_token).setVisibility(View.VISIBLE);
        // Any progress dialog still open is closed before the new request, since sendCode's
        // handlers only close it again when the service answers.
        dialogManager.dismissProgressDialog();
        sendCode(view);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.verify_your_mobile_resend_token).setVisibility(View.GONE);
            }
        }, 10000);
    }

    /**
     * Clears the phone field and the same three "RC" entries as resendAgain, then returns to phone
     * entry. Clearing sentMsg makes the next send press read the new number instead of verifying.
     */
    public void changeNumber(View view) {
        JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams("Enter-Verify Mobile Number", "VerifyMobile_EditMobileNumber", ConstantsAnalytics.CATEGORY_VALIDATE, params);

        verifyPhoneFragment.clearPhoneNumber();

        SharedPreferences prefs = activity.getSharedPreferences("RC", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsWriter = prefs.edit();

        // remove token for this app from Preferences
        prefsWriter.remove("RCTK4" + AppConstants.RINGCAPATCHA_LIVE_APP_KEY);
        prefsWriter.remove("RCTKTM4" + AppConstants.RINGCAPATCHA_LIVE_APP_KEY);
        prefsWriter.remove("RCTKST4" + AppConstants.RINGCAPATCHA_LIVE_APP_KEY);

        // commit changes
        prefsWriter.commit();


        view.findViewById(R.id.verify_your_mobile_phone_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.verify_your_mobile_code_container).setVisibility(View.GONE);
        view.findViewById(R.id.resend_again).setVisibility(View.GONE);
        view.findViewById(R.id.change_number).setVisibility(View.GONE);
        enter_phone_number_TV.setText(getString(R.string.enter_your_mobile_number));
        sentMsg = false;
    }

    /**
     * Only logs an analytics event; the dialog itself is handled by the caller.
     */
    @Override
    public void setDialogCancelListener() {
        JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams("Enter-Verify Mobile Number", "EnterMobile_Back_No", "EnterMobile", params);
    }

    @Override
    public void setOnMenuClickListener() {
        AnalyticsTracker.sendEvent("Enter-Verify Mobile Number", "EnterMobile_Menu", "EnterMobile");
    }

    @Override
    public void doOnBackPressed() {
        implementBackBtn();
    }

    /**
     * The first press arms the flag for 2000 ms; a second press inside that window sends the user
     * to the home screen, finishes the activity and exits the process. For example, presses at 0 s
     * and 1.5 s exit, while a second press at 2.5 s only arms the flag again.
     */
    public void implementBackBtn() {
        if (doubleBackToExitPressedOnce == false) {
            doubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is needed because the home intent opens another app's activity, and
            // CLEAR_TOP is set together with it.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            getActivity().finish();
            System.exit(0);
            super.onDestroy();
        }
    }
}
