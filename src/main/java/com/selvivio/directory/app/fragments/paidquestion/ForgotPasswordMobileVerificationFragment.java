/*
 * Handles the SMS-code step of a mobile forgot-password flow. It reads a phone number and token
 * from its arguments and shows the number. The user types a dash-grouped code, and phone, stripped
 * code and token are posted to a verify endpoint; on success a ResetPasswordFragment takes over
 * with the same three values. Resend calls the forgot-password endpoint again and replaces the
 * stored token, so the next verify sends the newest one. Every listener and the back handling use
 * the dialogManager and connectionDetector created in initComponents, so that method must run
 * first.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.fragments.Registration.ForgotPasswordFragment;
import com.selvivio.directory.app.fragments.Registration.ResetPasswordFragment;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.IDialogCancel;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.selvivio.directory.app.util.view.GroupedInputFormatWatcher;
import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot Password Mobile verification Fragment to reset old password.
 */
public class ForgotPasswordMobileVerificationFragment extends AbstractSelvivioFragment implements IDialogCancel, IOnMenuClick, IOnBackPressed {

    /**
     * Taken from the "mobileNumber" argument; it is shown on screen, sent in both requests and
     * added to every analytics event built here.
     */
    private String mobileNumber;
    /**
     * Starts as the "token" argument and is overwritten whenever a resend succeeds; the verify
     * request and the reset fragment always get the current value.
     */
    private String token;
    /**
     * Single input for the code; GroupedInputFormatWatcher may insert dashes, which are removed
     * before the code is sent.
     */
    protected EditText verificationCode1;

    private Button sendCode;
    private ConnectionDetector connectionDetector;

    private AlttibiTextView txt_call_number;
    private FragmentActivity activity;
    /**
     * Stays null until initComponents runs; back presses and all request callbacks dereference it.
     */
    private DialogManager dialogManager = null;

    private AlttibiTextView enter_phone_number_TV;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.activity_fragment_enter_verification_code, container, false);
    }

    @Override
    public void initComponents(final View rootView, FragmentActivity activity) {
        this.activity = activity;

        setTitle(getString(R.string.forgetpassword));

        // If the fragment was created without arguments, bundle is null and the next line throws.
        Bundle bundle = this.getArguments();
        token = bundle.getString("token");
        mobileNumber = bundle.getString("mobileNumber");
        connectionDetector = new ConnectionDetector(activity);
        sessionManager = new SessionManager(activity);
        sendCode = (Button) rootView.findViewById(R.id.btn_send_verification_code);
        txt_call_number = (AlttibiTextView) rootView.findViewById(R.id.txt_mobile);
        // Made visible here but hidden again further down, so the ring layout starts hidden and
        // only resendAgain shows it.
        rootView.findViewById(R.id.registrer_ring_outgoing_layout).setVisibility(View.VISIBLE);

        prepareVerificationFeeds(rootView);
        dialogManager = new DialogManager(activity);
        enter_phone_number_TV = (AlttibiTextView) rootView.findViewById(R.id.enter_phone_number_TV);
        enter_phone_number_TV.setVisibility(View.VISIBLE);
        txt_call_number.setText(mobileNumber);
        rootView.findViewById(R.id.layout_anonymousForm).setVisibility(View.GONE);
        rootView.findViewById(R.id.txt_registrer).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_resend_code).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.txt_didntReceiveSms).setVisibility(View.GONE);
        rootView.findViewById(R.id.registrer_ring_outgoing_layout).setVisibility(View.GONE);
        enter_phone_number_TV.setText(getString(R.string.mobile_verification_Recived_code));

        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the click does nothing and no message is shown; the resend
                // button behaves the same way.
                if(connectionDetector.isConnect()) {
                    JSONObject info = new JSONObject();
                    try {
                        info.put("phoneNumber", mobileNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("Mobile Forget Password", "VerifyMobile_Submit", "Forgot_Password", info);
                    // Closes any progress dialog still open before sendCode opens a new one.
                    dialogManager.dismissProgressDialog();
                    sendCode(rootView);
                }
            }
        });

        rootView.findViewById(R.id.btn_resend_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connectionDetector.isConnect()) {
                    resendAgain(rootView);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the cancel view's space in the layout.
        rootView.findViewById(R.id.txt_cancel).setVisibility(View.INVISIBLE);

        try {
            // Resize mode lets the layout shrink when the keyboard opens, so the code field and
            // buttons stay reachable; any exception here is only printed.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void prepareVerificationFeeds(View view) {
        verificationCode1 = (EditText) view.findViewById(R.id.etxt_verificationCode1);
        verificationCode1.setGravity(Gravity.CENTER);
        // The watcher receives the field itself so it can reformat the text as the user types.
        verificationCode1.addTextChangedListener(new GroupedInputFormatWatcher(verificationCode1));
    }

    /**
     * Shows a progress dialog, then posts the verify request. Each of the three callbacks closes
     * the dialog first. Success moves on to password reset. A server rejection shows the server's
     * message, or a generic error when that message is empty. A network failure always shows the
     * generic error.
     */
    public void sendCode(final View view) {
        try {
            dialogManager.showProgressDialog();

            new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject response) throws JSONException {
                    dialogManager.dismiss();
                    Fragment fragmentResetPassword = new ResetPasswordFragment();
                    AnalyticsFactory.sendPinCodeSuccess("Forgot Password");
                    JSONObject info = new JSONObject();
                    try {
                        info.put("phoneNumber", mobileNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("Mobile Forget Password", "VerifyMobile_Submit_Success", "Forgot_Password", info);
                    Bundle args = new Bundle();
                    args.putString("phone", mobileNumber);
                    args.putString("token", token);
                    // The code is read and stripped again at success time, so it matches what was
                    // sent, unless the user edited the field while the request was running.
                    args.putString("pinCode", truncateDashesFromPinCode(verificationCode1.getText().toString()));
                    fragmentResetPassword.setArguments(args);
                    // Replaces whatever fragment sits in the forgot-password container, which is
                    // usually this one, with the reset screen.
                    FragmentsUtil.replaceFragment(ForgotPasswordMobileVerificationFragment.this.getActivity(), R.id.fragment_container_forgot_password, fragmentResetPassword);
                }

                @Override
                public void onProcessFailed(JSONObject response) throws JSONException {
                    dialogManager.dismiss();
                    AnalyticsFactory.sendPinCodeFailure("Forgot Password");
                    // errorMessage belongs to the request object, hence this.errorMessage; the
                    // fallback string covers an empty message.
                    dialogManager.showAlertDialog(this.errorMessage.isEmpty() ? getString(R.string.data_retrive_error) : this.errorMessage);
                }

                @Override
                public void onFailure() {
                    dialogManager.dismiss();
                    AnalyticsFactory.sendPinCodeFailure("Forgot Password");
                    dialogManager.showAlertDialog(getString(R.string.data_retrive_error));
                    AnalyticsTracker.sendEvent("Mobile Forget Password", "VerifyMobile_Submit_Failure", "Forgot_Password");
                }
            }.getNetworkRequest(getActivity(), "/restapi/className/Member/methodName/sendVerifyMobileCode", getMobileVerificationInfo());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSONException is reported to Crashlytics and the partly filled object is still returned,
     * so the request may go out without some fields.
     */
    private JSONObject getMobileVerificationInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", mobileNumber);
            jsonObject.put("pinCode", truncateDashesFromPinCode(verificationCode1.getText().toString()));
            jsonObject.put("token", token);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }

        return jsonObject;

    }

    /**
     * Requests a new code for the same number. The ring layout is shown while the request runs and
     * a progress dialog covers the screen. On success the token from the response replaces the
     * stored one, so a later sendCode verifies against the new code.
     */
    public void resendAgain(final View view) {
        JSONObject info = new JSONObject();
        try {
            info.put("phoneNumber", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams("Mobile Forget Password", "VerifyMobile_ResendCode", "Forgot_Password", info);
        view.findViewById(R.id.registrer_ring_outgoing_layout).setVisibility(View.VISIBLE);
        dialogManager.showProgressDialog();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Converts the app's region into its dialing code as text. For example, region "FR" gives
        // 33, which becomes "33". PhoneNumberUtil returns 0 for a region it does not know.
        String countryCode = "" + phoneUtil.getCountryCodeForRegion(AppInit.countryCode);
        new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject response) throws JSONException {
                dialogManager.dismiss();
                AnalyticsFactory.sendPinCodeRequested("Forgot Password");
                // getString throws if the response has no "token", so the hide timer below is only
                // scheduled when one is present.
                token = response.getString("token");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.findViewById(R.id.registrer_ring_outgoing_layout).setVisibility(View.GONE);
                    }
                }, 10000);
            }

            @Override
            public void onProcessFailed(JSONObject response) throws JSONException {
                dialogManager.dismiss();
                dialogManager.showAlertDialog(this.errorMessage.isEmpty() ? getString(R.string.data_retrive_error) : this.errorMessage);
            }

            @Override
            public void onFailure() {
                dialogManager.dismiss();
                dialogManager.showAlertDialog(getString(R.string.data_retrive_error));
            }
        }.getNetworkRequest(activity, "/restapi/className/Member/methodName/forgotPasswordMobile", ForgotPasswordFragment.getForgotMobileRequestInfo(countryCode, mobileNumber));

        // Scheduled whatever the outcome, so the ring layout is hidden 10 seconds after sending
        // even if the request fails. A successful response schedules a second hide of its own.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.registrer_ring_outgoing_layout).setVisibility(View.GONE);
            }
        }, 10000);

    }

    @Override
    public void setDialogCancelListener() {
        JSONObject info = new JSONObject();
        try {
            info.put("phoneNumber", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams("Mobile Forget Password", "EnterMobile_Back_No", "MobileForgetPassword", info);
    }

    @Override
    public void setOnMenuClickListener() {
        AnalyticsTracker.sendEvent("Mobile Forget Password", "EnterMobile_Menu", "MobileForgetPassword");
    }

    @Override
    public void doOnBackPressed() {
        implementBackBtn();
    }

    public void implementBackBtn() {
        // Opens the confirmation only when no alert is already up, so repeated back presses do not
        // stack dialogs; getAlertDialog must not return null.
        if(!dialogManager.getAlertDialog().isShowing()) {
            android.widget.Button dialogButton = dialogManager.conferenceAlertDialog("", getString(R.string.cancel_operation));
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirmation the dialog is closed, the event is logged, and the entry
                    // activity is started before this activity finishes.
                    dialogManager.dismiss();
                    AnalyticsTracker.sendEvent("Mobile Forget Password", "VerifyMobile_Back", "Forgot_Password");
                    Intent intent = new Intent(activity, EntryModuleActivity.class);
                    intent.putExtra("screenType", 1) ;
                    // CLEAR_TOP removes any activities above an existing EntryModuleActivity
                    // instance instead of stacking a new copy on top of them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

        }
    }

    /**
     * Joins the pieces between dashes. For example, "12-34-56" splits into "12", "34" and "56",
     * giving "123456". A code with no dashes is returned unchanged. A string made only of dashes,
     * like an empty string, gives "".
     */
    private String truncateDashesFromPinCode(String PinCode) {
        String newPinCode = "";
        // An empty input skips the split and returns the empty string directly.
        if (!PinCode.isEmpty()) {
            String pin[] = PinCode.split("-");
            for (String part: pin) {
                newPinCode = newPinCode + part;
            }
        }

        return newPinCode;
    }


}
