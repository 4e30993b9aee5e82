/*
 * Runs the waiting screen shown after the user is asked to send a payment SMS, and polls the
 * backend until the subscription is confirmed or refused. initComponents reads the SMS details
 * from the arguments and starts a one-second repeating timer. Every third tick it calls
 * checkMoContractStatus, and every tick it moves a three-stage progress highlight. On tick 120 it
 * falls back to createSubscriptionContract, which leads to a code-entry screen. A confirmed
 * contract sends analytics and shows a success dialog that opens SendQuestionConferenceFragment.
 * Each terminal error, and the back or change-number actions, stop the static timer so polling
 * cannot outlive the flow.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ClickableText;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.IDialogCancel;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TpayWaitingMOFragment extends AbstractSelvivioFragment implements IDialogCancel, IOnBackPressed {

    /**
     * Passed to Handler.postDelayed, which takes milliseconds, so each timer tick is one second
     * apart despite the name.
     */
    private static final int WAITING_SECONDS = 1000;
    /**
     * Static, so it is shared by every instance; startTimer stops any previous timer before
     * replacing it, and onDestroyView stops and clears it.
     */
    public static MyTimerTask tPayWaitingTimer;
    /**
     * Index of the progress stage to highlight next (0, 1 or 2); startWaitingProgress advances it
     * and wraps it back to 0.
     */
    int counter = 0;
    /**
     * Set after the first confirmed status so the success analytics event is sent at most once,
     * even if several polls report success.
     */
    Boolean isAlreadySubscribed = false;
    /**
     * Holds the success dialog; callProviderService checks whether its alert is showing to avoid
     * handling success twice. Errors and progress use dialogManager instead.
     */
    DialogManager dialog;
    private FragmentActivity activity;
    /**
     * Filled from the fragment arguments in initComponents, each defaulting to "" when the key is
     * absent.
     */
    private String mobielNumber, sentMessageId, shortCode, sentMessageText, footerText, operatorId, paymentMethod, pageTitle;
    /**
     * Starts empty and is only added to the subscription tracking event when non-empty.
     */
    private String subscriptionContractId = "";
    private String memberLoginId;
    private TextView txt_stage_1, txt_stage_2, txt_stage_3, changeNumberTV, btnResendAgain, txtTerms;
    /**
     * Number of timer ticks so far; it picks which ticks poll the status (every third) and when to
     * fall back to contract creation (tick 120).
     */
    private int stepCounter = 0;
    protected EditText verificationCode6;
    private DialogManager dialogManager;
    private TextView tvPageTitle;


    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a SelvivioActivity; any other host fails here with a
        // ClassCastException.
        super.onAttach(activity);
        ((SelvivioActivity) activity).hideMenuIcon();
    }

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tpay_waiting_layout_mo, container, false);
    }

    private ConnectionDetector connectionDetector;

    @Override
    public void initComponents(View v, FragmentActivity activity) {
        // Reset on each view creation so a rebuilt view can report a fresh success once.
        isAlreadySubscribed = false;
        this.activity = activity;
        setTitle(getString(R.string.txt_confirmation_code));

        // Every argument falls back to "", so the string fields are never null; pageTitle can
        // therefore be checked with isEmpty below.
        mobielNumber = getArguments().getString("member_mobile", "");
        sentMessageId = getArguments().getString("messageId", "");
        sentMessageText = getArguments().getString("messageText", "");
        footerText = getArguments().getString("footerText", "");
        shortCode = getArguments().getString("shortCode", "");
        operatorId = getArguments().getString("operatorCode", "");
        paymentMethod = getArguments().getString("paymentMethod", "");
        pageTitle = getArguments().getString("contentTitle", "");


        memberLoginId = memberLogin.getId();

        connectionDetector = new ConnectionDetector(activity);

        dialogManager = new DialogManager(activity);
        dialog = new DialogManager(activity);


        changeNumberTV = (TextView) v.findViewById(R.id.change_number_tpay_mo);

        btnResendAgain = (TextView) v.findViewById(R.id.btn_resend_again_tpay_mo);

        txt_stage_1 = (TextView) v.findViewById(R.id.txt_stage_1_tpay_mo);
        txt_stage_2 = (TextView) v.findViewById(R.id.txt_stage_2_tpay_mo);
        txt_stage_3 = (TextView) v.findViewById(R.id.txt_stage_3_tpay_mo);
        txtTerms = (TextView) v.findViewById(R.id.txt_terms_tpay_mo);
        txtTerms.setText(footerText);


        // Starts polling at once: the first tick runs synchronously and, with stepCounter at 0,
        // sends the first status request before the rest of the view is set up.
        startTimer(sentMessageId);

        tvPageTitle = (TextView) v.findViewById(R.id.tv_page_title);
        // The layout's own title text stays unless the caller passed a non-empty contentTitle.
        if (!pageTitle.isEmpty()) {
            tvPageTitle.setText(pageTitle);
        }
        new ClickableText() {
            @Override
            public void onTextClicked(View view) {
                // Reopens the SMS composer with the same short code and text, so the user can
                // resend the payment message while polling continues.
                resendAgain(shortCode, sentMessageText);

            }
        }.clickableText(activity, btnResendAgain, getString(R.string.text_resned_again), R.color.payment_link);

        changeNumberTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Polling must stop before leaving, otherwise the static timer would keep calling
                // the backend for a screen that is gone.
                if (tPayWaitingTimer != null) {
                    tPayWaitingTimer.stopRepeatingTask();
                }
                getFragmentManager().popBackStack();
            }
        });


        // Resize mode keeps the content visible above the keyboard; any failure is only logged,
        // since the screen works without it.
        try {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Called once a poll reports success. It refreshes the menu, sends an Adjust subscription
     * event with the member id and optional country code and symptom redirect flag, then shows a
     * success dialog. A non-empty successMessage replaces the default text.
     */
    public void continueFlow(String successMessage) {
        if (activity instanceof SelvivioActivity) {
            ((SelvivioActivity) activity).updateMenu(true);
        }


      /*Tracking event for the success subscription*/
        AdjustEvent event = new AdjustEvent(AppInit.eventSubscriptionKey);
        event.addCallbackParameter(AppInit.eventMemberIdKey, memberLoginId);
        if (!subscriptionContractId.isEmpty()) {
            event.addCallbackParameter(AppInit.eventSubscriptionContractIdKey, subscriptionContractId);
        }

        if (AppInit.countryCode != null && !AppInit.countryCode.isEmpty()) {
            event.addCallbackParameter("countryCode", AppInit.countryCode);
        }
        if (SymptomCheckerRedirect.isSymptomRedirect) {
            event.addCallbackParameter("isSymptomChekerRedirect", "yes");
        }
        Adjust.trackEvent(event);


        // Closes any dialog already held by this manager before the success alert is shown.
        dialog.dismiss();

        String msg = getString(R.string.txt_subscription_succes_msg);
        if (successMessage != null && !successMessage.isEmpty()) {
            msg = successMessage;
        }
        // The default dialog uses right alignment; for English a second dialog with the English
        // title and left alignment is shown, and only that button gets the click handler.
        Button btn = dialog.showAlertDialogAndReturnBtn(getString(R.string.txt_success), msg, Gravity.RIGHT);
        if (AppInit.getLanguageShared(activity).equalsIgnoreCase("en")) {
            btn = dialog.showAlertDialogAndReturnBtn(getString(R.string.txt_en_success), msg, Gravity.LEFT);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Continues the question flow, passing on only gender and date_of_birth from this
                // fragment's arguments.
                Fragment sendQuestionConferenceFragment = new SendQuestionConferenceFragment();

                Bundle bundle = new Bundle();
                bundle.putString("gender", getArguments().getString("gender"));
                bundle.putString("date_of_birth",
                        getArguments().getString("date_of_birth"));
                sendQuestionConferenceFragment.setArguments(bundle);
                FragmentsUtil.replaceFragment(activity, R.id.container, sendQuestionConferenceFragment);
            }
        });

    }

    /**
     * Opens the messaging app through an ACTION_VIEW "sms:" intent with the body in the "sms_body"
     * extra. If no app can handle it, or startActivity fails otherwise, the user sees a toast and
     * the screen stays as it is.
     */
    public void resendAgain(String shortCode, String sentMessageText) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + shortCode));
            intent.putExtra("sms_body", sentMessageText);
            startActivity(intent);
        } catch (Exception e) {

            Toast.makeText(activity, "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void setDialogCancelListener() {
        // Records that the user dismissed the pay-now dialog.
        AnalyticsTracker.sendEvent("T-Pay Pay Now", "T-Pay_PayNow_BackNo", "T-Pay_PayNow");
    }

    /**
     * Resets a stage indicator to its idle background; a failure to load the drawable is only
     * logged.
     */
    public void clearAnimation(TextView textView) {
        try {
            textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_waiting_circle_before_progress));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Gives a stage indicator the active background; paired with clearAnimation on the stage that
     * was active before.
     */
    public void startAnimation(TextView textView) {
        try {
            textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.custom_waiting_circle_progress));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Moves the highlight one stage per tick, clearing the stage lit on the previous tick. Trace:
     * counter 0 lights stage 1 and clears stage 3, counter 1 lights stage 2 and clears stage 1,
     * counter 2 lights stage 3 and clears stage 2, then counter returns to 0. A full cycle takes
     * three ticks, the same spacing as the status polls.
     */
    public void startWaitingProgress() {
        if (counter == 0) {
            startAnimation(txt_stage_1);
            clearAnimation(txt_stage_3);
            counter++;
        } else if (counter == 1) {
            startAnimation(txt_stage_2);
            clearAnimation(txt_stage_1);
            counter++;
        } else {
            startAnimation(txt_stage_3);
            clearAnimation(txt_stage_2);
            counter = 0;
        }
    }

    /**
     * Polls checkMoContractStatus with the member id, mobile and message id, plus the stored
     * coupon code when one is set. Success ends the wait; a failure body with a final status or
     * error ends it with an error dialog; "inProgress" or no message leaves the timer running so
     * the next poll tries again.
     */
    private void callProviderService(String mobile, String messageId) {
        try {
            final JSONObject json = new JSONObject();
            json.put("memberId", memberLoginId);
            json.put("mobile", mobile);
            json.put("messageId", messageId);
            String couponCode = (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY");
            if (couponCode != null && !couponCode.isEmpty()) {
                json.put("couponCode", couponCode);
            }

            new SelvivioNetworkRequest() {

                @Override
                public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                    // Acts only while the success dialog is not on screen, so a second success
                    // reply arriving during the dialog does not track or show it again.
                    if (dialog == null || !dialog.getAlertDialog().isShowing()) {
                        if (tPayWaitingTimer != null) {
                            tPayWaitingTimer.stopRepeatingTask();
                        }


                        String operatorName = "", countryCode = "";
                        try {
                            PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
                            // Converts the app's region code into a numeric calling code with
                            // libphonenumber; any failure here, or in reading the network operator
                            // name, leaves both values empty.
                            countryCode = mPhoneNumberUtil.getCountryCodeForRegion(AppInit.countryCode) + "";
                            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            operatorName = manager.getNetworkOperatorName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Combined with setting the flag right after, the success analytics call
                        // happens only on the first confirmed reply.
                        if (!isAlreadySubscribed) {
                            AnalyticsFactory.sendSuccessSubscription(memberLogin.getUserId(), paymentMethod, "MO", countryCode, "", operatorName, operatorId);
                        }
                        isAlreadySubscribed = true;

                        continueFlow(successMessage);
                    }

                }

                @Override
                public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                    // Any non-empty status other than "inProgress" (case-insensitive) is final:
                    // polling stops and the status text is shown to the user.
                    if (jsonObject.has("status") && !jsonObject.getString("status").isEmpty() && !jsonObject.getString("status").equalsIgnoreCase("inProgress")) {
                        if (tPayWaitingTimer != null) {
                            tPayWaitingTimer.stopRepeatingTask();
                        }
                        Button btn = dialogManager.showAlertDialogAndReturnBtn("", jsonObject.getString("status"));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Returns to PaymentChooserActivity; CLEAR_TOP removes the
                                // activities above an existing instance, and the current activity
                                // is finished.
                                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(goToDashBoardTabActivity);
                                getActivity().finish();
                            }
                        });
                    } else {
                        // Without a final status, a non-empty errorMessage other than "inProgress"
                        // is also final; an empty or "inProgress" message just waits for the next
                        // poll.
                        if (!errorMessage.isEmpty()) {
                            if (!errorMessage.equalsIgnoreCase("inProgress")) {

                                if (tPayWaitingTimer != null) {
                                    tPayWaitingTimer.stopRepeatingTask();
                                }

                                try {
                                    Button btn = dialogManager.showAlertDialogAndReturnBtn("", errorMessage.isEmpty() ? getString(R.string.try_later) : errorMessage);
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                                                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(goToDashBoardTabActivity);
                                                getActivity().finish();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // A transport failure is treated as final: the timer stops and a generic
                    // try-later dialog offers a way back to payment selection.
                    if (tPayWaitingTimer != null) {
                        tPayWaitingTimer.stopRepeatingTask();
                    }

                    try {
                        Button btn = dialogManager.showAlertDialogAndReturnBtn("", getString(R.string.try_later));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(goToDashBoardTabActivity);
                                getActivity().finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            }.getNetworkRequest(activity, "/restapi/className/Tpay/methodName/checkMoContractStatus", json);
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Creates and starts the polling timer for the given message id. At one-second ticks, polls
     * run on ticks 0, 3, 6 and so on; when stepCounter reaches 120 (about two minutes), contract
     * creation is started in its place.
     */
    private void startTimer(final String messageId) {

        // Stops a timer left by an earlier instance or call, since the field is static and two
        // timers would poll twice as often.
        if (tPayWaitingTimer != null) {
            tPayWaitingTimer.stopRepeatingTask();
        }
        tPayWaitingTimer = new MyTimerTask(WAITING_SECONDS) {
            @Override
            void startOperation() {
                // Fires only once, because stepCounter keeps increasing. setSupscriptionContract
                // stops the timer only when a connection is detected; without one, polling goes on
                // past this tick.
                if (stepCounter == 120) {
                    setSupscriptionContract(operatorId);
                }
                // Tick 120 is also a multiple of 3, so one more status poll is sent right after
                // contract creation starts.
                if (stepCounter % 3 == 0) {
                    callProviderService(mobielNumber, messageId);
                }
                stepCounter++;
                startWaitingProgress();

            }
        };

        tPayWaitingTimer.startRepeatingTask();
    }

    @Override
    public void doOnBackPressed() {
        if (tPayWaitingTimer != null) {
            tPayWaitingTimer.stopRepeatingTask();
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Nulling the static field as well lets checks elsewhere see that no timer is running once
        // this view is gone.
        if (tPayWaitingTimer != null) {
            tPayWaitingTimer.stopRepeatingTask();
            tPayWaitingTimer = null;
        }
        super.onDestroyView();
    }


    /**
     * Fallback after the waiting period: if connected, shows a progress dialog, stops polling and
     * requests createSubscriptionContract with the member, operator, mobile and stored coupon
     * code. A transaction id other than "0" opens the code-validation screen; "0" or any failure
     * shows an error and returns to payment selection.
     */
    private void setSupscriptionContract(final String operatorId) {
        if (connectionDetector.isConnect()) {
            dialogManager.showProgressDialog();
            try {
                if (tPayWaitingTimer != null) {
                    tPayWaitingTimer.stopRepeatingTask();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                    dialogManager.dismissProgressDialog();

                    if (jsonObject.has("errorMessage")) {
                        errorMessage = jsonObject.getString("errorMessage");
                    }

                    // getString throws JSONException when tpayTransactionId is missing, so that
                    // key is required here; description and footer are optional and default to "".
                    String tpayTransactionId = jsonObject.getString("tpayTransactionId");
                    String tpayDailyText = "";
                    if(jsonObject.has("paymentDescription")) {
                        tpayDailyText = jsonObject.getString("paymentDescription");
                    }

                    String codeValidationFooterText = "";
                    if(jsonObject.has("footerText")) {
                        codeValidationFooterText = jsonObject.getString("footerText");
                    }
                    // The string "0" is treated as a refused contract; any other value is passed
                    // on as the transaction to validate.
                    if (!tpayTransactionId.equals("0")) {


                        JSONObject params = new JSONObject();
                        try {
                            params.put("phoneNumber", mobielNumber);
                            params.put("provider", operatorId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_EnterMobile_Submit_Success", "T-Pay_PayNow", params);

                        Fragment tBayCodeValidateMobileNumberFragment = new TBayCodeValidateMobileNumberFragment();
                        // The cast requires the host to be PaymentChooserActivity; its shared
                        // payment bundle is cloned so the extra keys added below do not change the
                        // activity's copy.
                        Bundle bundle = (Bundle) ((PaymentChooserActivity) activity).getPaymentMethodSharedInfo().clone();

                        bundle.putString("tpayTransactionId", tpayTransactionId);
                        bundle.putString("member_mobile", mobielNumber);
                        bundle.putString("paymentDescription", tpayDailyText);
                        bundle.putString("footerText", codeValidationFooterText);

                        // Passed as "0" so the code-validation screen can keep the user from going
                        // back into this flow.
                        bundle.putString("enable_back", "0");

                        tBayCodeValidateMobileNumberFragment.setArguments(bundle);
                        FragmentsUtil.replaceFragment(activity, R.id.container, tBayCodeValidateMobileNumberFragment);
                    } else {
                        if (jsonObject.has("errorMessage")) {
                            errorMessage = jsonObject.getString("errorMessage");
                        }

                        JSONObject params = new JSONObject();
                        try {
                            params.put("phoneNumber", mobielNumber);
                            params.put("provider", operatorId);
                            params.put("Message", errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AnalyticsTracker.sendEventWithParams("T-Pay Enter Mobile", "T-Pay_EnterMobile_Submit_Failure", "T-Pay_EnterMobile", params);

                        dialogManager.showAlertDialog(errorMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogManager.dismiss();
                                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(goToDashBoardTabActivity);
                                getActivity().finish();
                            }
                        });
                    }
                }

                @Override
                public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                    // Only the alert dialog is dismissed here, not the progress dialog shown
                    // before the request.
                    dialogManager.getAlertDialog().dismiss();
                    if (jsonObject.has("errorMessage")) {
                        errorMessage = jsonObject.getString("errorMessage");
                    }

                    // Falls back to the generic try-later text when the server sent no error
                    // message.
                    dialogManager.showAlertDialog(errorMessage.isEmpty() ? getString(R.string.try_later) : errorMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                            goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goToDashBoardTabActivity);
                            getActivity().finish();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    dialogManager.getAlertDialog().dismiss();
                    dialogManager.showAlertDialog(getString(R.string.try_later), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                            goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goToDashBoardTabActivity);
                            getActivity().finish();
                        }
                    });
                }
            }.getNetworkRequest(activity, "/restapi/className/Tpay/methodName/createSubscriptionContract", new JsonProducer().setSupscriptionContractData(memberLoginId, operatorId, mobielNumber, (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY")));
        }
    }

    /**
     * Repeats startOperation on a Handler bound to the Looper of the thread that builds it,
     * waiting mInterval milliseconds between runs. The first run happens synchronously in
     * startRepeatingTask.
     */
    private abstract class MyTimerTask {
        private int mInterval;
        private Handler mHandler;
        /**
         * Checked at the top of each run; once it is false a pending run does nothing and posts no
         * next run, which ends the loop.
         */
        private Boolean isStarted = true;

        MyTimerTask(int mInterval) {
            this.mInterval = mInterval;
            mHandler = new Handler();
            isStarted = true;
        }

        Runnable mStatusChecker = new Runnable() {
            @Override
            public void run() {
                if (isStarted) {
                    try {
                        startOperation();

                    } finally {
                        // Reposting in finally keeps the loop going even when startOperation
                        // throws. If startOperation stopped the task itself, this still posts one
                        // run, but that run sees isStarted false and does nothing.
                        mHandler.postDelayed(mStatusChecker, mInterval);
                    }
                }
            }
        };


        void startRepeatingTask() {
            isStarted = true;
            mStatusChecker.run();
        }

        /**
         * Removing pending callbacks stops a run already queued; clearing the flag covers a run
         * that is executing now and reposts itself.
         */
        void stopRepeatingTask() {
            isStarted = false;
            mHandler.removeCallbacks(mStatusChecker);
        }

        /**
         * Work for one tick, run on the handler's thread each time the interval passes.
         */
        abstract void startOperation();
    }
}
