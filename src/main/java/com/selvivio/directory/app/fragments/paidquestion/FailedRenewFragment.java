/*
 * Shows the screen for a subscription whose renewal failed and lets the member retry the charge or
 * switch to another payment method. initComponents reads the launch arguments, inflates both view
 * stubs and picks one of three setups from payment_type: Tpay retry, Gate2play retry, or no retry
 * block at all. Before any payment action starts, the click handler checks the connection and
 * disables all four action controls; they are enabled again when a request fails, in onResume, and
 * at the end of setup. A Tpay retry posts createSubscriptionContract and, given a non-zero
 * transaction id, opens code validation. A Gate2play retry goes through the retrySubscription
 * loader, whose success opens phone verification or the question screen.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.loaders.ResponseLoader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.payment.CreditCard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IOnBackPressed so the host can route back presses to doOnBackPressed, which applies
 * the double-press exit rule.
 */
public class FailedRenewFragment extends AbstractSelvivioFragment implements IOnBackPressed{

    private TextView tvPayByMobile,tvPayByCreditCard,tvPayByInsurance;

    private JsonGetter getter;
    private JsonProducer producer;

    private ConnectionDetector connectionDetector;

    private DialogManager dialogManager;
    private ResponseLoader retrySubscription;
    /**
     * text holds the HTML status message from the arguments; paymentMethod is shown as the account
     * label in the Gate2play branch.
     */
    private String text,memberLoginId,paymentMethod = "",cardType = "",cardNumber = "";
    private String showInsurance = "";
    public String tpayDailyText;
    private String tpayTransactionId;
    /**
     * Armed by the first back press and cleared again by a delayed runnable 2000 ms later.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    private View inflatedViewRetry;
    private View inflatedViewMobile;
    private Button btnRetry;
    private TextView tvNoBalanceNumber;
    private TextView tvNoBalance;
    private TextView tvRetryTxt,tvContactUs;
    private ViewStub stubPayByMobile;
    private ViewStub stubRetry;

    private DataLoader supscriptioDataLoader;

    private String isPhoneVerfied;
    private String phoneNumber;
    private String gender;
    private String bDate;
    private String paymentType;
    private String operatorCode;
    /**
     * Replaced only when a contract response carries an errorMessage key, so a response without
     * one shows whatever message was stored before, or null if none was.
     */
    private String errorMessage;

    private TextView tvFailedText;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_subscription_failed,container,false);
    }

    @Override
    public void initComponents(View view, FragmentActivity activity) {

        setTitle(getString(R.string.sms_titale_hold_subscription));

        // memberLogin comes from AbstractSelvivioFragment; its id is sent in both the contract
        // request and the retry request.
        memberLoginId = memberLogin.getId();

        Bundle bundle = getArguments();

        // A missing phone_verified key becomes "", which the retry success handler treats as
        // unverified.
        isPhoneVerfied = bundle.getString("phone_verified","");
        phoneNumber = bundle.getString("member_mobile");
        gender = bundle.getString("gender");
        bDate = bundle.getString("date_of_birth");
        // No default is given here, so payment_type must be present: the equalsIgnoreCase branch
        // below dereferences it.
        paymentType = bundle.getString("payment_type");
        operatorCode = bundle.getString("operator_id","");
        text = bundle.getString(AppConstants.SUBSCRIPTION_STATUS_TEXT_KEY,"");
        paymentMethod = bundle.getString("payment_method","");
        showInsurance = bundle.getString("showInsurance","");

        producer = new JsonProducer();
        getter = new JsonGetter(activity);

        connectionDetector = new ConnectionDetector(activity);

        dialogManager = new DialogManager(activity);


        tvFailedText =  (TextView)view.findViewById(R.id.tv_failed_text);
        tvContactUs = (TextView)view.findViewById(R.id.tv_contact_us);
        stubPayByMobile = (ViewStub)view.findViewById(R.id.stub_pay_by_mobile);
        // A ViewStub can be inflated only once and then leaves the hierarchy, so the inner views
        // are looked up in the inflated view, not in the fragment's root.
        inflatedViewMobile = stubPayByMobile.inflate();
        tvPayByMobile = (TextView)inflatedViewMobile.findViewById(R.id.tv_pay_by_mobile);

        stubRetry = (ViewStub)view.findViewById(R.id.stub_btn_retry);
        inflatedViewRetry = stubRetry.inflate();
        // After inflation, ViewStub.setVisibility applies to the inflated layout, so this hides
        // the retry block until a retry branch below shows it again.
        stubRetry.setVisibility(View.GONE);
        tvNoBalanceNumber = (TextView)inflatedViewRetry.findViewById(R.id.tv_available_le);
        tvNoBalance = (TextView)inflatedViewRetry.findViewById(R.id.tv_no_balance);
        tvRetryTxt = (TextView)inflatedViewRetry.findViewById(R.id.tv_retry_text);
        btnRetry = (Button) inflatedViewRetry.findViewById(R.id.btn_retry);

        tvPayByCreditCard = (TextView)view.findViewById(R.id.tv_pay_by_credit_card);
        tvPayByInsurance = (TextView)view.findViewById(R.id.tv_pay_by_insurance);

        // The insurance option appears only for the exact value "1" (case ignored); a missing key
        // gives "" and hides it.
        if (showInsurance.equalsIgnoreCase("1")){
            tvPayByInsurance.setVisibility(View.VISIBLE);
        }else {
            tvPayByInsurance.setVisibility(View.GONE);
        }


        // Renders the status text as HTML; a missing argument yields an empty label.
        tvFailedText.setText(Html.fromHtml(text));

        // Tpay retry: shows the no-balance message with the member's phone number and retries by
        // creating a new Tpay contract.
        if (paymentType.equalsIgnoreCase("failedRenewTpay")){
            stubRetry.setVisibility(view.VISIBLE);
            tvNoBalance.setText(getString(R.string.tpay_msg_no_balance));
            tvNoBalanceNumber.setText(phoneNumber);
            tvRetryTxt.setText(R.string.tpay_msg_retry_text);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectionDetector.isConnect()){
                        // Disabling every action before the request stops a second tap from
                        // starting a parallel payment flow; the request callbacks enable them
                        // again on failure.
                        btnRetry.setEnabled(false);
                        tvPayByCreditCard.setEnabled(false);
                        tvPayByInsurance.setEnabled(false);
                        tvPayByMobile.setEnabled(false);
                        AnalyticsTracker.sendEvent("Subscription On Hold", "SubscriptionOnHold_Recharge_MobilePayment", "SubscriptionOnHold_Recharge");

                        setSupscriptionContract();
                    }
                }
            });
        }else if (paymentType.equalsIgnoreCase("failedRenewGate2play")){
            // Gate2play retry: shows the stored payment method instead of the phone number, hides
            // the retry hint and relabels the mobile option as a change of payment method.
            stubRetry.setVisibility(view.VISIBLE);
            tvNoBalance.setText(getString(R.string.tpay_msg_no_balance_gate2));
            tvNoBalanceNumber.setText(paymentMethod);
            tvRetryTxt.setVisibility(View.GONE);
            tvPayByMobile.setText(R.string.gate2_change_payment_method_btn);
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectionDetector.isConnect()){
                        btnRetry.setEnabled(false);
                        tvPayByCreditCard.setEnabled(false);
                        tvPayByInsurance.setEnabled(false);
                        tvPayByMobile.setEnabled(false);

                        // The analytics parameters are built in a try block because JSONObject.put
                        // declares JSONException; if it is thrown, the event is skipped but the
                        // retry below still runs.
                        JSONObject eventValues = new JSONObject();
                        try {
                            eventValues.put("phoneNumber", phoneNumber);
                            eventValues.put("Message", "");
                            AnalyticsTracker.sendEventWithParams("Subscription On Hold", "SubscriptionOnHold_Recharge_CreditCard", "SubscriptionOnHold_Recharge", eventValues);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sends the request through the retrySubscription loader assigned later in
                        // initComponents; clicks are handled only after setup finishes, so the
                        // field is set by then.
                        retrySubscription();
                    }
                }
            });
        }else{
            // Any other payment_type keeps the retry block hidden and only relabels the mobile
            // option.
            tvPayByMobile.setText(R.string.gate2_change_payment_method_btn);
        }

        tvPayByMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnect()){
                    btnRetry.setEnabled(false);
                    tvPayByCreditCard.setEnabled(false);
                    tvPayByInsurance.setEnabled(false);
                    tvPayByMobile.setEnabled(false);
                    AnalyticsTracker.sendEvent("Subscription On Hold", "Subscription_OnHold_MobilePayment", "Subscription_OnHold");
                    Fragment paymentByMobileNumber = new PaymentByMobileNumberFragment();
                    // Passes the shared member data plus the three stored form messages to the
                    // mobile payment screen.
                    paymentByMobileNumber.setArguments(getPaymentInfoWithFormMessages());
                    FragmentsUtil.replaceFragment(activity,R.id.container,paymentByMobileNumber);
                }
            }
        });

        tvPayByCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnect()){
                    btnRetry.setEnabled(false);
                    tvPayByCreditCard.setEnabled(false);
                    tvPayByInsurance.setEnabled(false);
                    tvPayByMobile.setEnabled(false);
                    AnalyticsTracker.sendEvent("Subscription On Hold", "Subscription_OnHold_CreditCard", "Subscription_OnHold");
                    // The credit card path hands the same argument bundle to CreditCard, which
                    // opens the payment screen.
                    new CreditCard().redirectToPaymentScreen(activity, getPaymentInfoWithFormMessages());
                }
            }
        });

        tvPayByInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionDetector.isConnect()){
                    btnRetry.setEnabled(false);
                    tvPayByCreditCard.setEnabled(false);
                    tvPayByInsurance.setEnabled(false);
                    tvPayByMobile.setEnabled(false);
                    AnalyticsTracker.sendEvent("Subscription On Hold", "Subscription_OnHold_Insurance", "Subscription_OnHold");
                    Fragment paymentByMobileNumber = new InsuranceCardSubscriptionFragment();
                    // The host activity must be a PaymentChooserActivity, otherwise this cast
                    // throws ClassCastException; the insurance screen gets the shared info without
                    // the form messages.
                    paymentByMobileNumber.setArguments(((PaymentChooserActivity) activity).getPaymentMethodSharedInfo());
                    FragmentsUtil.replaceFragment(activity,R.id.container,paymentByMobileNumber);
                }
            }
        });

        // This local text, the contact label, shadows the field holding the status HTML.
        String text = tvContactUs.getText().toString();
        SpannableString ssText = new SpannableString(text);
        String emailAddress = getString(R.string.contact_us_email);
        clickableEmailAddress(text, ssText, emailAddress);

        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the span is attached
        // before setText so the label displays the spanned copy.
        tvContactUs.setMovementMethod(LinkMovementMethod.getInstance());
        tvContactUs.setLinkTextColor(getResources().getColor(R.color.color_secondary));
        tvContactUs.setText(ssText);

        // Handles the Gate2play retry response: an error re-enables the actions and shows the
        // server message, while a success dismisses progress and moves on.
        retrySubscription = new ResponseLoader(activity) {
            @Override
            public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                btnRetry.setEnabled(true);
                tvPayByCreditCard.setEnabled(true);
                tvPayByInsurance.setEnabled(true);
                tvPayByMobile.setEnabled(true);
                dialogManager.dismissProgressDialog();
                // messages is supplied by ResponseLoader and carries the server's error text.
                dialogManager.showAlertDialog(this.messages.getErrorMessage());
            }

            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {
                dialogManager.dismissProgressDialog();
                ((PaymentChooserActivity) activity).updateMenu(true);
                Fragment sendQuestionConference = new SendQuestionConferenceFragment();
                // phone_verified is "1" for a verified number, which goes on to the question;
                // any other value verifies the number first.
                if (!isPhoneVerfied.equalsIgnoreCase("1")){
                    sendQuestionConference = new MobileVerificationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("member_mobile",phoneNumber);
                    bundle.putString("gender",gender);
                    bundle.putString("date_of_birth",bDate);
                    sendQuestionConference.setArguments(bundle);
                    FragmentsUtil.replaceFragmentWithoutBackStack(activity,R.id.container,sendQuestionConference);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("member_mobile",phoneNumber);
                    bundle.putString("gender",gender);
                    bundle.putString("date_of_birth",bDate);
                    sendQuestionConference.setArguments(bundle);
                    FragmentsUtil.replaceFragment(activity,R.id.container,sendQuestionConference);
                }

                jsonObject.getString("subscriptionId");
                jsonObject.getString("memberPaymentInfoId");
            }

            @Override
            public void stopTask() {

            }
        };

        // Setup ends with every action enabled, whichever branch was taken above.
        btnRetry.setEnabled(true);
        tvPayByCreditCard.setEnabled(true);
        tvPayByInsurance.setEnabled(true);
        tvPayByMobile.setEnabled(true);
    }

    /**
     * Creates a Tpay subscription contract for the member's phone and operator; the server answers
     * with a transaction id used for code validation.
     */
    private void setSupscriptionContract(){

        if (connectionDetector.isConnect()){
            // Each of the three callbacks below dismisses this dialog, so every outcome clears it.
            dialogManager.showProgressDialog();
            // The request body carries the member id, operator code, phone number and the coupon
            // stored under COUPON_KEY, which is null when nothing was stored.
            new SelvivioNetworkRequest(){
                @Override
                public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                    dialogManager.dismissProgressDialog();
                    if (jsonObject.has("errorMessage")) {
                        errorMessage = jsonObject.getString("errorMessage");
                    }

                    // getString throws JSONException if tpayTransactionId is absent, so the server
                    // must always send it, even on a refused contract.
                    tpayTransactionId = jsonObject.getString("tpayTransactionId");

                    // A transaction id of "0" means the contract was not created
                    if (!tpayTransactionId.equals("0")){
                        if (jsonObject.has("paymentDescription")) {
                            // paymentDescription is optional; when it is absent, an empty string
                            // is forwarded so the next screen always gets a value.
                            tpayDailyText = jsonObject.getString("paymentDescription");
                        }else{
                            tpayDailyText = "";
                        }
                        Fragment tbayCodeValidateMobile = new TBayCodeValidateMobileNumberFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("member_mobile",phoneNumber);
                        bundle.putString("gender",gender);
                        bundle.putString("date_of_birth",bDate);
                        bundle.putString("tpayTransactionId", tpayTransactionId);
                        bundle.putString("paymentDescription", tpayDailyText);
                        tbayCodeValidateMobile.setArguments(bundle);
                        // Inside the callback, getActivity() is used because this method does not
                        // have initComponents' activity parameter in scope.
                        FragmentsUtil.replaceFragment(getActivity(),R.id.container,tbayCodeValidateMobile);
                    }else{
                        // A refused contract re-enables the actions so the member can retry or
                        // pick another method.
                        btnRetry.setEnabled(true);
                        tvPayByCreditCard.setEnabled(true);
                        tvPayByInsurance.setEnabled(true);
                        tvPayByMobile.setEnabled(true);
                        dialogManager.showAlertDialog(errorMessage);
                    }
                }

                @Override
                public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                    dialogManager.dismissProgressDialog();
                    if (jsonObject.has("errorMessage")) {
                        errorMessage = jsonObject.getString("errorMessage");
                    }
                    btnRetry.setEnabled(true);
                    tvPayByCreditCard.setEnabled(true);
                    tvPayByInsurance.setEnabled(true);
                    tvPayByMobile.setEnabled(true);
                    dialogManager.showAlertDialog(errorMessage);
                }

                @Override
                public void onFailure() {
                    // Transport failures have no JSON, so a fixed default message is shown instead
                    // of a server one.
                    dialogManager.dismissProgressDialog();
                    btnRetry.setEnabled(true);
                    tvPayByCreditCard.setEnabled(true);
                    tvPayByInsurance.setEnabled(true);
                    tvPayByMobile.setEnabled(true);
                    dialogManager.showAlertDialog(getString(R.string.stars_activity_default_error_msg));
                }
            }.getNetworkRequest(getActivity(), "/restapi/className/Tpay/methodName/createSubscriptionContract", new JsonProducer().setSupscriptionContractData(memberLoginId,operatorCode,phoneNumber, (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY")));
        }
    }

    /**
     * Silently does nothing offline; the click handler checks the connection too, so a disconnect
     * in between just leaves the controls disabled until the next onResume.
     */
    private void retrySubscription() {
        if (connectionDetector.isConnect()) {
            dialogManager.showProgressDialog();
            getter.getData(producer.setSupscriptionRetryData(memberLoginId), "/restapi/className/Subscription/methodName/retryPaymentSubscription", retrySubscription);
        }
    }

    // Makes the e-mail address at the end of the text open a mail client
    private void clickableEmailAddress(String text, SpannableString ssText, final String emailAddress) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // ACTION_SENDTO with a mailto URI limits the choice to apps that handle e-mail,
                // and the address is filled in from the resource string.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",emailAddress,null));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default underline and uses the same secondary color as the label's
                // link color.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.color_secondary));
            }
        };
        // The span covers the last emailAddress.length() characters, so the label must end with
        // the address: for a 20-character text ending in a 5-character address, the span runs from
        // 15 to 20. If the address were longer than the text, the negative start would make
        // setSpan throw IndexOutOfBoundsException.
        ssText.setSpan(clickableSpan, text.length() - emailAddress.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onResume() {
        // Returning to this screen after an action disabled the controls makes them usable again.
        btnRetry.setEnabled(true);
        tvPayByCreditCard.setEnabled(true);
        tvPayByInsurance.setEnabled(true);
        tvPayByMobile.setEnabled(true);
        super.onResume();
    }

    /** The home's member data with the form messages that the home saved from the subscription status. */
    private Bundle getPaymentInfoWithFormMessages() {
        // Needs a PaymentChooserActivity host; the three form messages are written into the bundle
        // that getPaymentMethodSharedInfo returns.
        Bundle bundle = ((PaymentChooserActivity) getActivity()).getPaymentMethodSharedInfo();
        for (String key : new String[]{"creditCardFormMessage", "TpayFormMessage", "TpayFormDescription"}) {
            // retrieve returns an Object that is cast to String; a key with nothing stored is put
            // as null, which Bundle accepts.
            bundle.putString(key, (String) GenericDataHolder.getInstance().retrieve(key));
        }
        return bundle;
    }

    @Override
    public void doOnBackPressed() {
        implementBackBtn();
    }

    // A second back press within two seconds leaves the app to the home screen
    public void implementBackBtn(){
        // The first press only arms the flag, so a single press never leaves this screen.
        if (!doubleBackToExitPressedOnce) {
            this.doubleBackToExitPressedOnce = true;
            // The Handler uses the current thread's looper, so the reset runs on the UI thread two
            // seconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }else{
            // A second press within the window opens the launcher home screen, finishes the host
            // activity and ends the process.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            getActivity().finish();
            System.exit(0);
            super.onDestroy();
        }
    }
}
