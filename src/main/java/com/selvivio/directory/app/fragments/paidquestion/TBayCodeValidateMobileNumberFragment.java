/*
 * Handles the verification-code step of a mobile payment: the user types the PIN sent to their
 * number, and the fragment confirms it with the server. initComponents copies the payment context
 * from the arguments bundle into fields, which the network callbacks and analytics calls later
 * reuse. submitCode strips the dash grouping and hands the code to
 * setConfirmDirectPaymentTransaction. On success, checkCampaignData may show a campaign popup, and
 * then continueFlow records an Adjust subscription event and shows a success alert that leads to
 * the question screen. resendAgain asks for a new PIN, and the back key either pops this fragment
 * or restarts the payment chooser, depending on an argument.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.IDialogCancel;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.components.CampaignPopup;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.view.GroupedInputFormatWatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class TBayCodeValidateMobileNumberFragment extends AbstractSelvivioFragment implements IDialogCancel, IOnBackPressed {

    private Button sendCode;
    protected EditText verificationCode6;
    /**
     * Transaction id taken from the arguments; it is sent with resend requests so the server can
     * reissue the PIN for the same transaction.
     */
    private String tpayTransactionID;
    private ConnectionDetector connectionDetector;
    private String memberLoginId;
    private DialogManager dialogManager;
    private TextView btnResendAgain;
    private FragmentActivity activity;
    private RelativeLayout rlDailyTextBox;
    private TextView tvDaily;
    private TextView txt_call_number;
    private String tpayDailyText;
    private String mobielNumber;
    /**
     * Filled from the confirm response only when that response has the key. While it stays empty,
     * the Adjust event leaves out the contract id parameter.
     */
    private String subscriptionContractId = "";
    private TextView tvFooterText;
    private String footerText = "";
    private String operatorCode = "";
    private String countryCode = "";
    private String operatorName = "";
    private String paymentMethod = "";
    private String paymentSubMethod = "";
    /**
     * Derived from the enable_back argument. Only the string 0, in any case, turns it off; a
     * missing key defaults to 1, so back pops the fragment.
     */
    private Boolean enableBack = true;


    @Override
    public void onAttach(Activity activity) {
        // The host is cast to SelvivioActivity without a type check, so this fragment must be
        // attached to that activity type.
        super.onAttach(activity);
        ((SelvivioActivity) activity).showMenuIcon();
    }

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_validate_mobile_number_code_view, container, false);
        return view;
    }

    @Override
    public void initComponents(final View v, FragmentActivity activity) {

        // Stored as a field because the network callbacks and click listeners use it after this
        // method returns.
        this.activity = activity;
        ((SelvivioActivity) activity).showMenuIcon();
        setTitle(getString(R.string.t_pay_code_validation));
        // paymentDescription and tpayTransactionId are read without defaults, while the other keys
        // fall back to empty strings.
        tpayDailyText = getArguments().getString("paymentDescription");
        tpayTransactionID = getArguments().getString("tpayTransactionId");
        footerText = getArguments().getString("footerText", "");
        paymentMethod = getArguments().getString("paymentMethod", "");
        operatorCode = getArguments().getString("operator_code", "");
        operatorName = getArguments().getString("operator_name", "");
        countryCode = getArguments().getString("countryCode", "");
        paymentSubMethod = getArguments().getString("subMethod", "");
        if(getArguments().getString("enable_back", "1").equalsIgnoreCase("0"))
        {
            enableBack = false;
        }
        else
        {
            enableBack = true;
        }



        // memberLogin comes from the base fragment; its id identifies the member in both the
        // confirm and the resend request.
        memberLoginId = memberLogin.getId();

        connectionDetector = new ConnectionDetector(activity);
        dialogManager = new DialogManager(activity);

        prepareVerificationFeeds(v);

        btnResendAgain = (TextView) v.findViewById(R.id.btnResendAgain);
        txt_call_number = (TextView) v.findViewById(R.id.txt_call_number);
        tvDaily = (TextView) v.findViewById(R.id.tvDaily);
        rlDailyTextBox = (RelativeLayout) v.findViewById(R.id.rlDailyTextBox);

        // headerColor is read from the shared holder and parsed as a colour string. A missing or
        // malformed value is only logged, and the box keeps its layout background.
        try {
            rlDailyTextBox.setBackgroundColor(Color.parseColor((String) GenericDataHolder.getInstance().retrieve("headerColor")));
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The payment description is rendered as HTML; when it is empty, its box is removed from
        // the layout rather than shown blank.
        if (tpayDailyText.length() > 0) {
            rlDailyTextBox.setVisibility(View.VISIBLE);
            tvDaily.setText(Html.fromHtml(tpayDailyText));
        } else {
            rlDailyTextBox.setVisibility(View.GONE);
        }

        sendCode = (Button) v.findViewById(R.id.btnSend);
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode(view);
            }
        });

        // The footer view is only looked up and filled when footer text was supplied, so an empty
        // footer leaves the layout's own text.
        if(!footerText.isEmpty()) {
            tvFooterText = (TextView) v.findViewById(R.id.tvFooterText);
            tvFooterText.setText(Html.fromHtml(footerText));

        }

        // The number is both displayed and attached as phoneNumber to every analytics event in
        // this fragment.
        mobielNumber = getArguments().getString("member_mobile", "");
        txt_call_number.setText(mobielNumber);
        btnResendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendAgain(v);
            }
        });

        // Resize mode lets the layout shrink above the soft keyboard, so the code field and send
        // button stay reachable; a failure here is only logged.
        try {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void submitCode(View view) {

        // the entered code is grouped with dashes, strip them
        String[] codeArray = verificationCode6.getText().toString().split("-");
        // Joining the pieces rebuilds the raw code. For example, 123-456 splits into 123 and 456
        // and joins to 123456; text without dashes passes through unchanged.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < codeArray.length; i++) {
            buffer.append(codeArray[i]);
        }

        String code = buffer.toString();


        JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", mobielNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The submit event is logged before the connectivity check, so it is recorded even when no
        // request follows.
        AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_PayNow_Submit", "T-Pay_PayNow", params);

        setConfirmDirectPaymentTransaction(code);

    }

    /**
     * Sets up the code field: an 11-character cap that applies to the whole text, dashes included,
     * centred text, and a watcher that groups what is typed.
     */
    private void prepareVerificationFeeds(final View view) {
        verificationCode6 = (EditText) view.findViewById(R.id.verification_code_6);
        int maxLength = 11;
        //limit the length of the entered code
        verificationCode6.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        verificationCode6.setGravity(Gravity.CENTER);
        //formatting the input as dash separated groups
        verificationCode6.addTextChangedListener(new GroupedInputFormatWatcher(verificationCode6));

    }


    /**
     * Offline, this does nothing: no request, dialog or message. Online, it disables the send
     * button so a second tap cannot submit again, and shows progress until a callback runs. The
     * request body carries the member id, the PIN and the coupon key from the shared holder.
     */
    public void setConfirmDirectPaymentTransaction(String pinCode) {

        if (connectionDetector.isConnect()) {
            sendCode.setEnabled(false);
            dialogManager.showProgressDialog();
            new SelvivioNetworkRequest() {

                @Override
                public void onProcessSuccess(JSONObject response)
                        throws JSONException {
                    // Success path: record the subscription analytics, close the progress dialog
                    // and keep the contract id if the response has one before the campaign step.
                    AnalyticsFactory.sendSuccessSubscription(memberLogin.getUserId(), paymentMethod, paymentSubMethod, countryCode, "", operatorName, operatorCode);

                    dialogManager.dismissProgressDialog();
                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobielNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_PayNow_Submit_Success", "T-Pay_PayNow", params);
                    if (response.has("subscriptionContractId")) {
                        subscriptionContractId = response.getString("subscriptionContractId");
                    }

                    // successMessage is passed on so that continueFlow can prefer it over the
                    // default success text.
                    checkCampaignData(successMessage);
                }



                @Override
                public void onProcessFailed(JSONObject errorResponse)
                        throws JSONException {
                    // The server rejected the PIN. The send button is re-enabled so the user can
                    // retry, and the alert shows the server message, or the general error when
                    // that message is empty.
                    AnalyticsFactory.sendFailedSubscription(paymentMethod, paymentSubMethod, countryCode, "", operatorName, operatorCode);

                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobielNumber);
                        params.put("Message", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_PayNow_Submit_Failure", "T-Pay_PayNow", params);
                    sendCode.setEnabled(true);
                    dialogManager.getAlertDialog().dismiss();
                    dialogManager.showAlertDialog(
                            errorMessage.isEmpty() ?
                                    getString(R.string.general_error) : errorMessage);
                }

                @Override
                public void onFailure() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobielNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_PayNow_Submit_Failure", "T-Pay_PayNow", params);
                    sendCode.setEnabled(true);
                    dialogManager.getAlertDialog().dismiss();
                    dialogManager.showAlertDialog(
                            getString(R.string.general_error));
                }
            }.getNetworkRequest(
                            getActivity(), "/Tpay/methodName/confirmDirectPaymentTransaction", new JsonProducer()
                            .setConfirmDirectPaymentTransactionData(memberLoginId,
                                    pinCode,
                                    (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY")));
        }
    }

    /**
     * Either continues at once or first shows the stored campaign popup. Both popup buttons
     * dismiss it and call continueFlow with the same message, so the flow goes on whichever one is
     * tapped.
     */
    public void checkCampaignData(final String successMessage) {

        CampaignPopup campaignPopup = DataHolder.getInstance().getCampaignData();
        if (campaignPopup == null) {
            continueFlow(successMessage);
        } else {
            dialogManager.splashCampaignDialog(campaignPopup.getHeader(), campaignPopup.getDescription(), campaignPopup.getFooter(), "", campaignPopup.getImage(), campaignPopup.getDialogImage(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogManager.dismiss();
                    continueFlow(successMessage);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogManager.dismiss();
                    continueFlow(successMessage);
                }
            }).show();
        }
    }

    /**
     * Completes a successful subscription: refreshes the menu when the host is a SelvivioActivity,
     * sends the Adjust subscription event, then shows a success alert whose button opens the
     * question screen.
     */
    public void continueFlow(String successMessage) {
        if (activity instanceof SelvivioActivity) {
            ((SelvivioActivity) activity).updateMenu(true);
        }
        // The event always carries the member id. The contract id, the app country code and the
        // symptom-checker flag are added only when set.
        AdjustEvent adjustEvent = new AdjustEvent(AppInit.eventSubscriptionKey);
        adjustEvent.addCallbackParameter(AppInit.eventMemberIdKey, memberLoginId);
        if (!subscriptionContractId.isEmpty()) {
            adjustEvent.addCallbackParameter(AppInit.eventSubscriptionContractIdKey, subscriptionContractId);

        }

        if (AppInit.countryCode != null && !AppInit.countryCode.isEmpty()) {
            adjustEvent.addCallbackParameter("countryCode", AppInit.countryCode);
        }
        if (SymptomCheckerRedirect.isSymptomRedirect) {
            adjustEvent.addCallbackParameter("isSymptomChekerRedirect", "yes");
        }
        Adjust.trackEvent(adjustEvent);

        dialogManager.dismiss();
        String msg = getString(R.string.subscribe_successfully);
        // A non-null, non-empty server message replaces the default success text.
        if (successMessage != null && !successMessage.isEmpty()) {
            msg = successMessage;
        }

        Button btn;
        // Alignment follows the stored app language: left for en, right for any other language.
        if (AppInit.getLanguageShared(activity).equalsIgnoreCase("en")) {
            btn = dialogManager.showAlertDialogAndReturnBtn(getString(R.string.success_field), msg, Gravity.LEFT);
        } else {
            btn = dialogManager.showAlertDialogAndReturnBtn(getString(R.string.success_field), msg, Gravity.RIGHT);
        }
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogManager.dismiss();

                // Only gender and date of birth are forwarded from this fragment's arguments to
                // the next screen, which replaces this one in R.id.container.
                Fragment sendQuestionConferenceFragment = new SendQuestionConferenceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("gender", getArguments().getString("gender"));
                bundle.putString("date_of_birth", getArguments().getString("date_of_birth"));
                sendQuestionConferenceFragment.setArguments(bundle);
                FragmentsUtil.replaceFragment(activity, R.id.container, sendQuestionConferenceFragment);
            }
        });
    }

    /**
     * Offline, this does nothing. Online, it logs the resend, shows the resend notice, asks the
     * server to reissue the PIN for the stored transaction id and hides the notice ten seconds
     * later.
     */
    public void resendAgain(final View v) {
        if (connectionDetector.isConnect()) {
            JSONObject params = new JSONObject();
            try {
                params.put("phoneNumber", mobielNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_PayNow_ResendCode", "T-Pay_PayNow", params);
            v.findViewById(R.id.resend_code_text).setVisibility(View.VISIBLE);
            new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject successResponse) throws JSONException {
                    // A successful resend only closes the progress dialog and logs; the entered
                    // code and the send button are left as they are.
                    dialogManager.dismissProgressDialog();
                    AnalyticsFactory.sendTpaySuccessPinRequest(countryCode, operatorCode, operatorName);

                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobielNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_PayNow_ResendCode_Success", "T-Pay_PayNow", params);

                }

                @Override
                public void onProcessFailed(JSONObject errorResponse) throws JSONException {
                    // A failed resend shows the server message, or the general error when it is
                    // empty. Unlike the confirm path, there is no button to re-enable here.
                    AnalyticsFactory.sendTpayFailurePinRequest(countryCode, operatorCode, operatorName);
                    dialogManager.getAlertDialog().dismiss();
                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobielNumber);
                        params.put("Message", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_PayNow_ResendCode_Failure", "T-Pay_PayNow", params);
                    dialogManager.showAlertDialog(
                            errorMessage.isEmpty() ?
                                    getString(R.string.general_error) : errorMessage);

                }

                @Override
                public void onFailure() {
                    dialogManager.getAlertDialog().dismiss();
                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobielNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_PayNow_ResendCode_Failure", "T-Pay_PayNow", params);
                    dialogManager.showAlertDialog(getString(R.string.general_error));
                }
            }.getNetworkRequest(
                            getActivity(), "/Tpay/methodName/resendVerificationPin", new JsonProducer()
                            .produceJsonObjToResendTpayVerificationCode(
                                    memberLoginId,
                                    tpayTransactionID,
                                    (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY")));

            // This 10-second timer runs independently of the request, so the notice can disappear
            // before or after a response arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.findViewById(R.id.resend_code_text).setVisibility(View.GONE);
                }
            }, 10000);
        }
    }

    @Override
    public void setDialogCancelListener() {
        // Cancelling the dialog only logs the back-no analytics event; navigation is left
        // unchanged.
        AnalyticsTracker.sendEvent("T-Pay Pay Now", "T-Pay_PayNow_BackNo", "T-Pay_PayNow");
    }

    @Override
    public void doOnBackPressed() {
        // With back disabled, the payment chooser starts on a new, cleared task and the host
        // activity finishes, so the user cannot return to the previous screen.
        if(enableBack == false) {

            final Intent goToDashBoard = new Intent(activity,PaymentChooserActivity.class);
            goToDashBoard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToDashBoard);
            activity.finish();

        }
        else
        {
            // Otherwise only the top back-stack entry is removed, returning to whatever screen
            // added this fragment.
            getFragmentManager().popBackStack();
        }
    }
}
