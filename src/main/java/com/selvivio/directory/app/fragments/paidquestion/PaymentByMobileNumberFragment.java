/*
 * Lets a member pay by mobile number: it loads the country's operators from the server, builds an
 * operator radio list, and then starts one of three subscription paths. When the load succeeds,
 * readJson fills the operator list and prefix map, may run a header enrichment check that offers a
 * one-tap subscription, and then calls initCountryNetwork to build the radio group and preselect
 * an operator from the member's stored number. Typing a number auto-selects an operator by prefix
 * until the member picks one by hand. Pay now either sends an MO SMS to the operator's short code,
 * falling back to the device SMS app, or creates a PIN subscription contract and moves on to the
 * code validation screen. Shared fields such as operatorId, isMoActive, currentCountryCode and
 * mobileNo carry the selection and the number between these callbacks.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.fragments.Utils.PermissionUtil;
import com.selvivio.directory.app.model.country.BannerInfo;
import com.selvivio.directory.app.model.country.CountryCode;
import com.selvivio.directory.app.model.country.MoParams;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.UIApplication;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.networkRequest.TpayRequest;
import com.selvivio.directory.app.util.networkRequest.TpayXmlRespose;
import com.selvivio.directory.app.util.payment.ActionCallback;
import com.selvivio.directory.app.util.sms.SmsObserver;
import com.selvivio.util.R;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initComponents registers this fragment with the host activity as its back-press listener, so
 * doOnBackPressed replaces the default back handling. The menu callback only records an analytics
 * event.
 */
public class PaymentByMobileNumberFragment extends AbstractSelvivioFragment implements IOnMenuClick, IOnBackPressed {
    ConnectionDetector connectionDetector;
    JsonProducer producer;
    RadioGroup group;
    Button btn_pay_now;
    /**
     * Short body that listenToSendMessage sends directly through SmsManager. The full message body
     * is used only for the SMS app fallback and for the waiting screen.
     */
    private String sentShortMessageBody;
    /**
     * messageG, phoneNumberG and sentMessageId hold the full message, the short code and the
     * message id of the current SMS attempt. onRequestPermissionsResult and startTimer reuse them
     * after the permission dialog returns, when the original arguments are no longer in scope.
     */
    private String messageG;
    private String phoneNumberG;
    private String sentMessageId;
    private FragmentActivity activity;
    FrameLayout networksContainer;
    private EditText txt_country_code;
    private EditText txt_mobile_number;
    JsonGetter getter;
    String memberLoginId;
    DataLoader dataLoader = null;
    List<CountryCode> countryCodeList;
    String lang;
    DialogManager dialogManager;
    String mobileNo;
    String tpayTransactionId;
    /**
     * Id of the operator whose radio button is checked, set by the RadioGroup listener, with empty
     * meaning none. doOnBackPressed reads it to decide whether to confirm leaving, and onPause and
     * onStop reset it to empty.
     */
    String operatorId = "";
    private String countryCode;
    public String tpayDailyText;
    /**
     * Mirrors the moActive flag of the currently checked operator, where only "1" sets it.
     * Together with enableMoAndHeader, a matching SIM network and a non-empty short code, it
     * routes Pay now to the SMS path.
     */
    private boolean isMoActive = false;
    /**
     * Single gate for both the MO SMS path and the header enrichment check. It starts true, and no
     * code in this class changes it.
     */
    private Boolean enableMoAndHeader = true;
    /**
     * Maps an operator id to its number prefixes and is rebuilt on every successful load.
     * Operators with an empty prefix list are left out, so prefix matching can never select them.
     */
    private Map<String, List<String>> operatorPrefixes;
    /**
     * While true, typing in the number field auto-selects an operator by prefix. The RadioGroup
     * listener turns it off once an operator other than autoPrefix is checked, and initComponents
     * turns it back on.
     */
    private boolean mobileListenerEnabled = true;
    /**
     * Operator id most recently chosen by prefix matching. It is written before group.check so
     * that the listener can tell an automatic selection from a manual one.
     */
    private String autoPrefix = "";
    /**
     * Operator taken from the checked radio at the last Pay now click. startTimer reads its id, so
     * it must be set before either SMS path reaches the waiting screen.
     */
    private CountryCode currentCountryCode;
    private String paymentMethod;
    private ViewStub vsPayment;
    private View viewPayment;
    private ViewGroup redBox;
    private ViewGroup giftBox;
    private ViewGroup promoContainer;
    private TextView txt_terms;
    /**
     * Makes sendIntentSMS open the SMS app at most once per sendSMS call. This holds even when the
     * sent receiver, the delivered receiver and the exception path each report a failure. sendSMS
     * resets it for the next attempt.
     */
    private Boolean smsIntentSent = false;
    private BroadcastReceiver smsSentReceiver;
    private BroadcastReceiver smsDeliveredReceiver;
    private String isPhoneVerfied;
    private String phoneNumber;
    /**
     * Accept/reject dialog for header enrichment. It is kept so that an enrichment reply arriving
     * while it is showing does not open a second one.
     */
    Dialog dialog;
    private String headerEnrichmentText;
    private TextView tvTpayDescription;
    private TextView tvGiftDescription;
    private TextView tvPromotionMargin;
    private NetworkImageView bannerImage;
    private TextInputLayout til;
    String promotionTitle;
    private ViewStub vsLoading;
    private View seperator;
    /**
     * Request code for the SEND_SMS and RECEIVE_SMS permission request. onRequestPermissionsResult
     * matches on it.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 20;
    /**
     * SMS content provider URI. The SmsObserver is registered on it, including descendants, when
     * the SMS app fallback is used with permission.
     */
    static final Uri SMS_STATUS_URI = Uri.parse("content://sms");

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_payment, container, false);
    }

    /**
     * Wires the inflated layout, creates dataLoader before getCountryNetworks sends the request,
     * and reads the member's number from the arguments. The casts make the host activity's type a
     * precondition, and a different host throws ClassCastException.
     */
    @Override
    public void initComponents(View v, FragmentActivity activity) {
        this.activity = activity;
        ((SelvivioActivity) activity).showMenuIcon();
        setTitle(getString(R.string.mobile_payment_title));
        ((PaymentChooserActivity) activity).setOnBackPressedListener(this);
        mobileListenerEnabled = true;
        producer = new JsonProducer();
        getter = new JsonGetter(getActivity());
        final Bundle bundle = getArguments();
        connectionDetector = new ConnectionDetector(getActivity());

        memberLoginId = memberLogin.getId();
        vsPayment = (ViewStub) v.findViewById(R.id.vsPayment);
        // The payment stub is inflated at once so its views can be looked up below, then hidden.
        // The loading stub stays visible until readJson or the header enrichment callbacks swap
        // the two.
        viewPayment = vsPayment.inflate();
        vsPayment.setVisibility(View.GONE);

        vsLoading = (ViewStub) v.findViewById(R.id.vsLoading);
        vsLoading.inflate();

        // readJson uses txt_country_code, txt_terms and dialogManager, which are assigned further
        // down in this method. It therefore depends on running after initComponents has finished
        // wiring the views.
        dataLoader = new DataLoader(null, activity) {
            @Override
            public void readJson(JSONObject response) throws JSONException {
                // Only a success value of "1" is parsed. Any other value shows the generic error
                // alert.
                if (response.getString("success").equals("1")) {
                    // A fresh map per response keeps operators from an earlier load from lingering
                    // in prefix matching.
                    operatorPrefixes = new HashMap<>();
                    JSONObject dataObject = response.getJSONObject("data");

                    // Header enrichment is tried only when it is enabled, the server sent a
                    // non-empty URL and the device is on an HSPA+ or LTE mobile connection. In
                    // every other case the form is revealed immediately. While the check runs, the
                    // loading view stays up until checkHeaderEnrichment's callbacks replace it.
                    if (enableMoAndHeader && dataObject.has("headerEnrichmentUrl") && !dataObject.getString("headerEnrichmentUrl").isEmpty()) {
                        if (is3GOr4GNetwork()) {
                            if (dataObject.has("headerEnrichmentText") && !dataObject.getString("headerEnrichmentText").isEmpty()) {
                                // Optional server text. When it is present, it replaces the
                                // operator-built message in the enrichment dialog.
                                headerEnrichmentText = dataObject.getString("headerEnrichmentText");
                            }

                            checkHeaderEnrichment(dataObject.getString("headerEnrichmentUrl"));
                        } else {
                            vsLoading.setVisibility(View.GONE);
                            vsPayment.setVisibility(View.VISIBLE);
                        }
                    } else {
                        vsLoading.setVisibility(View.GONE);
                        vsPayment.setVisibility(View.VISIBLE);
                    }

                    // The country code is shown next to the number field, and Pay now later joins
                    // it to the number. The same field is passed to analytics and to the
                    // validation screen.
                    countryCode = dataObject.getString("countryCode");
                    txt_country_code.setText(countryCode);
                    JSONArray operatorsArray = dataObject.getJSONArray("operators");
                    countryCodeList = new ArrayList<>();
                    // Each operator becomes one CountryCode. moActive defaults to "0" and moParams
                    // to an empty MoParams when absent, and footerText may stay null.
                    // bannerImageUrl, backgroundColor, operatorPrefix and bannerInfo are required,
                    // and a missing one throws JSONException, which ends the whole parse.
                    for (int i = 0; i < operatorsArray.length(); i++) {
                        JSONObject j = operatorsArray.getJSONObject(i);
                        String name = j.getString("name");
                        String id = j.getString("id");
                        String logo = j.getString("logo");
                        String moActive = "0";
                        if (j.has("moActive")) {
                            moActive = j.getString("moActive");
                        }
                        MoParams moParams = new MoParams();
                        if (j.has("moParams")) {

                            JSONObject objMoParams = j.getJSONObject("moParams");

                            String messageBody = objMoParams.getString("messageBody");
                            String shortCode = objMoParams.getString("shortCode");
                            String messageId = objMoParams.getString("messageId");
                            String shortMessageBody = objMoParams.getString("shortMessageBody");

                            moParams = new MoParams(messageBody, shortCode, messageId, shortMessageBody);
                        }

                        String bannerImageUrl = j.getString("bannerImageUrl");
                        String backgroundColor = j.getString("backgroundColor");
                        String footerText = null;
                        if (j.has("footerText")) {
                            footerText = j.getString("footerText");
                        }

                        JSONArray prefixsArray = j.getJSONArray("operatorPrefix");

                        //Get BannerInfo
                        JSONArray bannerInfoArray = j.getJSONArray("bannerInfo");
                        List<BannerInfo> bannerInfoList = new ArrayList<BannerInfo>();
                        for (int k = 0; k < bannerInfoArray.length(); k++) {
                            JSONObject bannerInfoObject = bannerInfoArray.getJSONObject(k);

                            String bannerText = bannerInfoObject.getString("text");
                            String bannerColor = bannerInfoObject.getString("color");
                            String bannerURL = bannerInfoObject.getString("url");
                            // The size arrives as an integer and is stored as text. The RadioGroup
                            // listener parses it back and applies it as a dp size.
                            String bannerSize = bannerInfoObject.getInt("size") + "";
                            BannerInfo bannerInfo = new BannerInfo(bannerText, bannerColor, bannerURL, bannerSize);

                            bannerInfoList.add(bannerInfo);
                        }

                        //Get Operator Prefixes
                        List<String> operatorPrefixList = new ArrayList<String>();
                        for (int p = 0; p < prefixsArray.length(); p++) {
                            operatorPrefixList.add(prefixsArray.getString(p));
                        }

                        CountryCode countryCode = new CountryCode(name, id, logo, backgroundColor, bannerImageUrl, operatorPrefixList, bannerInfoList, footerText, moActive, moParams);

                        countryCodeList.add(countryCode);

                        // Only operators with at least one prefix become reachable by prefix
                        // lookup.
                        if (operatorPrefixList.size() > 0) {
                            operatorPrefixes.put(id, operatorPrefixList);
                            Log.d("countryId", id + "   " + operatorPrefixList);
                        }
                    }

                    // Runs only after countryCodeList is complete, because each entry in the list
                    // becomes one radio button.
                    initCountryNetwork(viewPayment, bundle);

                    // Page-wide footer. An operator's own footerText overrides it once that
                    // operator is checked.
                    if (dataObject.has("footerText")) {
                        txt_terms.setText(Html.fromHtml(dataObject.getString("footerText")));
                    }
                } else {

                    dialogManager.showAlertDialog(getString(R.string.general_error_message));
                }
            }

            // A failed load dismisses any dialog the manager holds and shows the generic error.
            @Override
            public void stopTask() {
                dialogManager.dismiss();
                dialogManager.showAlertDialog(getString(R.string.general_error_message));
            }

        };
        setOnMenuClickListener();
        lang = AppInit.getLanguageShared(activity);
        dialogManager = new DialogManager(activity);
        connectionDetector = new ConnectionDetector(activity);
        txt_mobile_number = (EditText) viewPayment.findViewById(R.id.txt_mobile_number);
        til = (TextInputLayout) viewPayment.findViewById(R.id.input_layout_mobile_number);
        til.setErrorEnabled(true);
        til.setGravity(Gravity.RIGHT);

        txt_mobile_number.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        til.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        btn_pay_now = (Button) viewPayment.findViewById(R.id.btn_pay_now);
        btn_pay_now.setEnabled(true);
        networksContainer = (FrameLayout) viewPayment.findViewById(R.id.frame_networks_container);
        // Pay now disables itself to block repeated submits. The short-number, no-selection and
        // SMS branches re-enable it here. The contract request re-enables it on failure or when
        // offline, and the success path leaves the screen.
        btn_pay_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_pay_now.setEnabled(false);
                mobileNo = txt_mobile_number.getText()
                        .toString().trim();
                // At least 9 characters after trimming count as a number. Shorter input, including
                // an empty field, shows an error on the field instead.
                if (mobileNo.length() >= 9) {
                    //Extract the mobile no.
                    mobileNo = txt_mobile_number.getText()
                            .toString().trim();

                    //Checking if the first digit is zero or not.
                    if (mobileNo.charAt(0) == '0') {
                        //If yes remove it.
                        StringBuilder num = new StringBuilder(mobileNo);
                        // Example: typing "0123456789" with country code "20" gives "20
                        // 123456789". The single leading zero is removed, and the code is joined
                        // to the rest with one space.
                        mobileNo = num.deleteCharAt(0).toString();
                    }

                    //Adding the country code to mobile no.
                    mobileNo = txt_country_code.getText() + " " + mobileNo;

                    // Analytics for the submit carry the full number and the operator id currently
                    // checked.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobileNo);
                        params.put("provider", operatorId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("T-Pay Enter Mobile", "T-Pay_EnterMobile_Submit", "T-Pay_EnterMobile", params);

                    // The group exists only once the operator list has been built. The checked
                    // radio's tag holds that operator's CountryCode, and with no radio checked the
                    // click is dropped and the button re-enabled.
                    if (group != null) {
                        int id = group.getCheckedRadioButtonId();
                        View radioButton = group.findViewById(id);
                        if (radioButton == null) {
                            btn_pay_now.setEnabled(true);
                            return;
                        }
                        final CountryCode countryCode = (CountryCode) radioButton.getTag();
                        currentCountryCode = countryCode;
                        //Checking operator
                        Boolean sameOperator = true;
                        // getNetworkOperator returns the current network's MCC+MNC string, which
                        // is compared case-insensitively with the operator id. A mismatch or an
                        // empty string rules out the SMS path, while a null result or a thrown
                        // exception leaves sameOperator true.
                        try {
                            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            String networkOperator = manager.getNetworkOperator();
                            if (networkOperator != null && !networkOperator.equalsIgnoreCase(countryCode.getId())) {
                                sameOperator = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // MO SMS is used only when it is enabled, the checked operator has
                        // moActive "1", the SIM's network is that operator and it has a non-empty
                        // short code. Otherwise the PIN contract path runs, with the operator id
                        // passed as both id and code.
                        if (enableMoAndHeader && isMoActive && sameOperator && countryCode.getMoParams().getShortCode() != null && !countryCode.getMoParams().getShortCode().isEmpty()) {
                            sendSMS(countryCode.getMoParams().getShortCode(), countryCode.getMoParams().getMessageBody(), countryCode.getMoParams().getMessageId(), countryCode.getMoParams().getShortMessageBody());
                            btn_pay_now.setEnabled(true);

                        } else {
                            // The button stays disabled here; setSupscriptionContract re-enables
                            // it when the request fails or no connection is available.
                            setSupscriptionContract(countryCode.getId(), countryCode.getId(), countryCode.getName());
                        }
                    }

                } else {
                    //Enable the button
                    btn_pay_now.setEnabled(true);

                    //Show the error on the text field
                    EditTextHelper editTextHelper = new EditTextHelper(activity);
                    // After trimming, an empty field gets the "empty" message and any other short
                    // input gets the "invalid" one.
                    if (mobileNo.isEmpty()) {
                        editTextHelper.setErrorMessage(txt_mobile_number, til, getString(R.string.mobil_this_is_empty));
                    } else {
                        editTextHelper.setErrorMessage(txt_mobile_number, til, getString(R.string.invalid_mobile_number));
                    }
                }
            }
        });

        //Seperate phoneNumber
        isPhoneVerfied = getArguments().getString("phone_verified");
        // The stored member number has the form "<code> <number>". When it splits into exactly two
        // parts, only the local part is kept: "20 123456789" becomes "123456789", which matches
        // what Pay now prefixes again later.
        phoneNumber = getArguments().getString("member_mobile");
        String[] splitedPhoneNumber = phoneNumber.split(" ");
        if (splitedPhoneNumber.length == 2) {
            phoneNumber = splitedPhoneNumber[1];
        }

        // Looked up before getCountryNetworks because the response handler writes the country code
        // into this field.
        txt_country_code = (EditText) viewPayment.findViewById(R.id.txt_country_code);
        // Runs after phoneNumber is parsed because it copies that number into the number field.
        // The request is sent only when connectionDetector reports a connection.
        getCountryNetworks();
        txt_terms = (TextView) viewPayment.findViewById(R.id.txt_terms);

        try {

            // Resizes the window for the soft keyboard, so the form shrinks above it instead of
            // being covered. A failure here is only logged.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        redBox = (ViewGroup) viewPayment.findViewById(R.id.red_box);
        seperator = viewPayment.findViewById(R.id.seperator);
        tvTpayDescription = (TextView) viewPayment.findViewById(R.id.tv_tpay_description);
        tvPromotionMargin = (TextView) viewPayment.findViewById(R.id.tv_promotion_margin);
        bannerImage = (NetworkImageView) viewPayment.findViewById(R.id.imv_banner_image);

        tvGiftDescription = (TextView) viewPayment.findViewById(R.id.tv_gift_description);

        giftBox = (ViewGroup) viewPayment.findViewById(R.id.gift_box);

        //Set Design Header Color.
        try {
            // The gift box takes the header color kept in GenericDataHolder. A missing or
            // unparsable value is caught, and the layout's own background stays.
            giftBox.setBackgroundColor(Color.parseColor((String) GenericDataHolder.getInstance().retrieve("headerColor")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        promoContainer = (ViewGroup) viewPayment.findViewById(R.id.promo_container);

        // The form message also serves as the default text of the header enrichment dialog.
        promotionTitle = bundle.getString("TpayFormMessage");
        showPromotion(bundle, Html.fromHtml(bundle.getString("TpayFormMessage")));

        // The description and its separator are shown only when the argument is present and
        // non-empty.
        if (bundle != null && bundle.containsKey("TpayFormDescription")
                && bundle.getString("TpayFormDescription") != null && !bundle.getString("TpayFormDescription").isEmpty()) {
            tvTpayDescription.setText(Html.fromHtml(
                    bundle.getString("TpayFormDescription")));
            tvTpayDescription.setVisibility(View.VISIBLE);
            seperator.setVisibility(View.VISIBLE);
        } else {
            tvTpayDescription.setVisibility(View.GONE);
        }

        // paymentMethod is forwarded to analytics, the validation screen and the waiting screen.
        // It stays null when the argument is missing or empty.
        if (bundle != null && bundle.containsKey("paymentMethod") && bundle.getString("paymentMethod") != null
                && !bundle.getString("paymentMethod").isEmpty()) {
            paymentMethod = bundle.getString("paymentMethod");
        }
        // The watcher is added after getCountryNetworks has prefilled the number field, so the
        // prefill does not trigger auto-selection. The stored number is matched in
        // initCountryNetwork instead.
        txt_mobile_number.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                                      int count) {
                //Auto-select the operator only until another one is picked manually.
                if (mobileListenerEnabled) {
                    Log.d("s", s + "");

                    //Search for operator prefixes
                    if (s.length() > 0 && s.charAt(0) == '0') {
                        // A leading zero is ignored, and only input equal to a whole prefix
                        // selects an operator. With prefix "12", typing "012" checks that
                        // operator, while "0123" matches nothing and leaves the current choice as
                        // it is.
                        String prefix = hadPrefix(s.subSequence(1, s.length()));
                        if (prefix != null) {
                            autoPrefix = prefix;
                            // Radio ids are the operator ids as ints, so checking by id selects
                            // that operator. autoPrefix is written first so the listener keeps
                            // auto-selection on.
                            group.check(Integer.parseInt(prefix));
                            Log.d("group", "checkedddd");
                        } else if (s.length() == 0) {
                            group.clearCheck();
                        }
                    } else {
                        String prefix = hadPrefix(s);
                        if (prefix != null) {
                            autoPrefix = prefix;
                            group.check(Integer.parseInt(prefix));
                            Log.d("group", "checkedddd");
                        } else if (s.length() == 0) {
                            // Emptying the field without a leading zero clears the operator
                            // selection, which the listener turns into showing the gift box.
                            group.clearCheck();
                        }
                    }
                }

            }

        });
    }

    /**
     * Shows the gift box with the parsed form message when TpayFormMessage is non-empty. The promo
     * container is shown only if TpayPromotion is also non-empty. Otherwise both are hidden, and
     * the null guards let it run before the boxes are looked up.
     */
    private void showPromotion(Bundle bundle, Spanned fromHtml) {
        if (bundle != null && bundle.containsKey("TpayFormMessage") && bundle.getString("TpayFormMessage") != null
                && !bundle.getString("TpayFormMessage").isEmpty()) {
            if (giftBox != null) {
                tvGiftDescription.setText(fromHtml);
                if (bundle.containsKey("TpayPromotion") && bundle.getString("TpayPromotion") != null
                        && !bundle.getString("TpayPromotion").isEmpty()) {
                    promoContainer.setVisibility(View.VISIBLE);
                    tvGiftDescription.setVisibility(View.VISIBLE);
                } else {
                    promoContainer.setVisibility(View.GONE);
                }
                giftBox.setVisibility(View.VISIBLE);
            }
        } else {
            if (giftBox != null) {
                giftBox.setVisibility(View.GONE);
            }
            if (promoContainer != null) {
                promoContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the id of the first operator that has a prefix equal to the whole of s, or null.
     * Operators are visited in HashMap order, so if two operators share a prefix either may win.
     * Any exception, such as the map still being null before loading, also yields null.
     */
    private String hadPrefix(CharSequence s) {
        try {
            for (Map.Entry<String, List<String>> e : operatorPrefixes.entrySet()) {
                String key = e.getKey();
                List<String> value = e.getValue();
                for (String v : value) {
                    Log.d("v", v);
                    if (v.equals(s + "")) {
                        Log.d("key", key);
                        return key;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prefills the number field with the local part of the member's number, then asks the server
     * for the country's operators, with dataLoader handling the reply.
     */
    private void getCountryNetworks() {
        txt_mobile_number.setText(phoneNumber);
        if (connectionDetector.isConntectWithoutDialog())
            getter.getData(producer.setCountryCodeData(getString(R.string.density_name)
                            , memberLoginId
                            , (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY")
                    )
                    , "/restapi/className/Tpay/methodName/getMobileCountryCode"
                    , dataLoader);
    }

    /**
     * Creates a PIN subscription contract for mobileNo and the given operator, with a progress
     * dialog. When no connection is available, it only re-enables Pay now. In a success reply, a
     * tpayTransactionId of "0" counts as a refusal and is shown with errorMessage.
     */
    private void setSupscriptionContract(final String operatorId, final String operatorCode, final String operatorName) {
        if (connectionDetector.isConnect()) {
            dialogManager.showProgressDialog();
            new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject response) throws JSONException {
                    AnalyticsFactory.sendTpaySuccessPinRequest(countryCode, operatorCode, operatorName);
                    dialogManager.dismissProgressDialog();
                    // errorMessage is inherited. When a reply carries none, it keeps whatever
                    // value it held before.
                    if (response.has("errorMessage"))
                        errorMessage = response.getString("errorMessage");
                    tpayTransactionId = response.getString("tpayTransactionId");
                    if (response.has("paymentDescription"))
                        tpayDailyText = response.getString("paymentDescription");
                    else
                        tpayDailyText = "";
                    String codeValidationFooterText = "";

                    if (response.has("footerText")) {
                        codeValidationFooterText = response.getString("footerText");
                    }
                    // A non-zero transaction id moves to the code validation screen, carrying the
                    // number, operator, daily price text and the contract's footer.
                    if (!tpayTransactionId.equals("0")) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("phoneNumber", mobileNo);
                            params.put("provider", operatorId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        /**
                         * @Event ( T-Pay Pay Now )
                         * @Parameters { phoneNumber , provider }
                         */
                        AnalyticsTracker.sendEventWithParams("T-Pay Pay Now", "T-Pay_EnterMobile_Submit_Success", "T-Pay_PayNow", params);

                        Fragment fragment = new TBayCodeValidateMobileNumberFragment();
                        // The arguments start from a clone of the activity's shared payment
                        // bundle, so the keys added here stay out of the shared one.
                        Bundle args = (Bundle) ((PaymentChooserActivity) activity).getPaymentMethodSharedInfo().clone();
                        args.putString("tpayTransactionId", tpayTransactionId);
                        args.putString("member_mobile", mobileNo);
                        args.putString("paymentDescription", tpayDailyText);
                        args.putString("operator_code", operatorCode);
                        args.putString("operator_name", operatorName);
                        args.putString("countryCode", countryCode);
                        args.putString("paymentMethod", paymentMethod);
                        args.putString("footerText", codeValidationFooterText);
                        // Marks this validation as the PIN sub-method, as opposed to the MO and
                        // header enrichment paths.
                        args.putString("subMethod", "PIN");
                        fragment.setArguments(args);
                        FragmentsUtil.replaceFragment(activity, R.id.container, fragment);
                    } else {
                        // The refusal branch logs a failure event with the server message,
                        // re-enables Pay now and shows that message.
                        if (response.has("errorMessage"))
                            errorMessage = response.getString("errorMessage");
                        JSONObject params = new JSONObject();
                        try {
                            params.put("phoneNumber", mobileNo);
                            params.put("provider", operatorId);
                            params.put("Message", errorMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AnalyticsTracker.sendEventWithParams("T-Pay Enter Mobile", "T-Pay_EnterMobile_Submit_Failure", "T-Pay_EnterMobile", params);
                        btn_pay_now.setEnabled(true);
                        dialogManager.showAlertDialog(errorMessage);
                    }
                }

                @Override
                public void onProcessFailed(JSONObject response) throws JSONException {
                    // A failure reply and a request failure both log the failed PIN request,
                    // re-enable Pay now and show an alert. Only the reply's own message or the
                    // connection message differs between them.
                    AnalyticsFactory.sendTpayFailurePinRequest(countryCode, operatorCode, operatorName);
                    dialogManager.getAlertDialog().dismiss();
                    if (response.has("errorMessage"))
                        errorMessage = response.getString("errorMessage");

                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobileNo);
                        params.put("provider", operatorId);
                        params.put("Message", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("T-Pay Enter Mobile", "T-Pay_EnterMobile_Submit_Failure", "T-Pay_EnterMobile", params);
                    btn_pay_now.setEnabled(true);
                    dialogManager.showAlertDialog(errorMessage);
                }

                @Override
                public void onFailure() {
                    AnalyticsFactory.sendTpayFailurePinRequest(countryCode, operatorCode, operatorName);
                    dialogManager.getAlertDialog().dismiss();
                    btn_pay_now.setEnabled(true);

                    JSONObject params = new JSONObject();
                    try {
                        params.put("phoneNumber", mobileNo);
                        params.put("provider", operatorId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("T-Pay Enter Mobile", "T-Pay_EnterMobile_Submit_Failure", "T-Pay_EnterMobile", params);

                    dialogManager.showAlertDialog(getString(R.string.failed_internet_connection_message));
                }
            }.getNetworkRequest(getActivity(), "/restapi/className/Tpay/methodName/createSubscriptionContract", new JsonProducer().setSupscriptionContractData(memberLoginId, operatorId, mobileNo, (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY")));
        } else {
            btn_pay_now.setEnabled(true);
        }
    }

    /**
     * Unlike hadPrefix, this tests whether s starts with a prefix: phone "123456789" and prefix
     * "12" give that operator. A prefix longer than s makes subSequence throw, and the exception
     * propagates, so the caller's catch ends the search with no selection.
     */
    private String hasPrefixPhoneNumber(CharSequence s) throws Exception {
        for (Map.Entry<String, List<String>> e : operatorPrefixes.entrySet()) {
            String key = e.getKey();
            List<String> value = e.getValue();
            for (String v : value) {
                Log.d("v", v);
                // subSequence on a String returns a String, so equals compares the text itself.
                if (s.subSequence(0, v.length()).equals(v + "")) {
                    Log.d("key", key);
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Builds one radio button per operator inside a new RadioGroup, then attaches the selection
     * listener and preselects an operator from the member's number. v is the payment view, where
     * the listener looks up checked radios by id.
     */
    public void initCountryNetwork(View v, final Bundle bundle) {
        group = new RadioGroup(activity);
        // Arabic puts the group, the text and the selector on the right; every other language uses
        // the left.
        if (lang.equals("ar")) {

            group.setGravity(Gravity.RIGHT);

            for (final CountryCode code : countryCodeList) {
                final RadioButton radio = new RadioButton(activity);
                radio.setCompoundDrawablePadding(16);
                radio.setButtonDrawable(android.R.color.transparent);
                // The default radio button is made transparent, and the selector drawable is drawn
                // on the right in Arabic and on the left otherwise.
                radio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_selector, 0);

                radio.setPadding(0, 16, 8, 8);
                radio.setText(code.getName());
                radio.setTag(code);
                // The operator id becomes the view id, which prefix matching and the listener rely
                // on. Ids must therefore be numeric, or parseInt throws.
                radio.setId(Integer.parseInt(code.getId()));
                radio.setGravity(Gravity.RIGHT);
                group.addView(radio);
                // The operator logo loads asynchronously. A failed load leaves the plain name set
                // above.
                Picasso.with(activity).load(code.getCountryUrl()).into(new Target() {

                    @Override
                    public void onBitmapFailed(Drawable arg0) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(code.getName()).append("  ");
                        // The image span covers only the last of the two trailing spaces, so the
                        // logo follows the name. For the name "Abc", the text is "Abc  " and the
                        // span covers index 4.
                        ssb.setSpan(new ImageSpan(getActivity(), arg0), ssb.length() - 1, ssb.length(), 0);
                        radio.setText(ssb);

                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {

                    }
                });

            }
        } else {

            group.setGravity(Gravity.LEFT);
            for (final CountryCode code : countryCodeList) {
                final RadioButton radio = new RadioButton(activity);
                radio.setCompoundDrawablePadding(16);
                radio.setButtonDrawable(android.R.color.transparent);
                radio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_selector, 0, 0, 0);
                radio.setPadding(8, 16, 0, 8);
                radio.setText(code.getName());
                radio.setTag(code);
                radio.setId(Integer.parseInt(code.getId()));
                radio.setGravity(Gravity.LEFT);


                group.addView(radio);
                Picasso.with(activity).load(code.getCountryUrl()).into(new Target() {

                    @Override
                    public void onBitmapFailed(Drawable arg0) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append("  ");
                        // Here the span covers the second of two leading spaces, and two more
                        // spaces separate it from the name, so the logo comes before the name.
                        ssb.setSpan(new ImageSpan(getActivity(), arg0), ssb.length() - 1, ssb.length(), 0);
                        ssb.append("  " + code.getName());

                        radio.setText(ssb);

                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {

                    }
                });

            }
        }
        // Fires for manual taps, for group.check from prefix matching and for clearCheck. After
        // clearCheck the id is -1, findViewById returns null, and only the gift box is shown.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                final RadioButton radio = (RadioButton) v.findViewById(checkedId);
                if (radio != null) {
                    final CountryCode c = (CountryCode) radio.getTag();
                    operatorId = c.getId();
                    // Checking an operator other than the one chosen by prefix counts as a manual
                    // pick. It stops auto-selection until initComponents runs again.
                    if (autoPrefix.equalsIgnoreCase(operatorId) == false)
                        mobileListenerEnabled = false;
                    // Operators with banner entries show the red box. Each entry's HTML text gets
                    // its own color and its size in dp, and the entries are appended in order
                    // after the previous text is cleared.
                    if (c.getBannerInfo().size() > 0) {
                        tvPromotionMargin.setText("");

                        for (int i = 0; i < c.getBannerInfo().size(); i++) {
                            Spannable spannable = new SpannableString(Html.fromHtml(c.getBannerInfo().get(i).getText()));
                            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(c.getBannerInfo().get(i).getColor())),
                                    0,
                                    spannable.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Passing true to AbsoluteSizeSpan makes the size device-independent
                            // pixels rather than raw pixels.
                            spannable.setSpan(new AbsoluteSizeSpan(Integer.parseInt(c.getBannerInfo().get(i).getSize()), true),
                                    0,
                                    spannable.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            tvPromotionMargin.append(spannable);
                        }

                        bannerImage.setImageUrl(c.getBannerImageUrl(), UIApplication.getInstance().getImageLoader());
                        redBox.setBackgroundColor(Color.parseColor(c.getBackgroundColor()));
                        redBox.setVisibility(View.VISIBLE);
                        giftBox.setVisibility(View.GONE);
                    } else {
                        // Without banner entries, the gift box returns with the form promotion
                        // from the arguments.
                        redBox.setVisibility(View.GONE);
                        giftBox.setVisibility(View.VISIBLE);
                        showPromotion(bundle, Html.fromHtml(getArguments().getString("TpayFormMessage")));
                    }

                    // The footer is replaced only when the operator has one; otherwise the
                    // previous terms text stays.
                    if (c.getFooterText() != null) {
                        txt_terms.setText(Html.fromHtml(c.getFooterText()));
                    }

                    // Only "1" enables the MO SMS path for this operator, and any other value
                    // turns it off.
                    if (c.getMoActive().equals("1")) {
                        isMoActive = true;
                    } else {
                        isMoActive = false;
                    }


                } else {
                    redBox.setVisibility(View.GONE);
                    giftBox.setVisibility(View.VISIBLE);
                }
                System.out.println(operatorId + "sssss");
            }
        });
        // The group is only attached to the container at this point, so the radios exist before
        // any preselection below.
        networksContainer.addView(group);
        //Preselect the operator from the member's phone number
        String prefix = null;
        try {
            // Preselects from the stored member number when it is longer than five characters.
            // autoPrefix is written before check so auto-selection stays on. Without a match, the
            // promotion box is shown instead.
            if (phoneNumber != null && phoneNumber.length() > 5) {
                prefix = hasPrefixPhoneNumber(phoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (prefix != null) {
            autoPrefix = prefix;
            group.check(Integer.parseInt(prefix));
        } else {
            Log.d("bundleElse", bundle.toString());
            showPromotion(bundle, Html.fromHtml(getArguments().getString("TpayFormMessage")));
        }
    }

    /**
     * Only records the menu analytics event; initComponents calls it once.
     */
    @Override
    public void setOnMenuClickListener() {
        AnalyticsTracker.sendEvent("Mobile Payment", "MobilePayment_Menu", "MobilePaymentPage");
    }

    /*
     *
     * this method override the onbackpress
     * of the parent activity
     */
    @Override
    public void doOnBackPressed() {
        AnalyticsTracker.sendEvent("Mobile Payment", "MobilePaymentPage_Back", "MobilePaymentPage");
        // Confirmation is asked only when an operator is checked or the number differs from the
        // prefilled one. Because onPause and onStop clear operatorId, after the screen comes back
        // only an edited number triggers it.
        if (operatorId.length() > 0 || !txt_mobile_number.getText().toString().equalsIgnoreCase(phoneNumber)) {
            // If an alert is already showing, back pops the screen at once instead of stacking a
            // second dialog.
            if (!dialogManager.getAlertDialog().isShowing()) {
                String message = getString(R.string.close_app_confirmation_question);
                final Button response = dialogManager
                        .conferenceAlertDialog("", message);
                response.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent("Mobile Payment", "MobilePaymentPage_Back_Yes", "MobilePaymentPage");
                        try {
                            dialogManager.dismiss();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public void onStop() {
        // Clears the selected operator when the screen is no longer visible; onPause does the same
        // earlier in the lifecycle.
        operatorId = "";
        super.onStop();
    }

    @Override
    public void onPause() {
        operatorId = "";
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EditTextHelper editTextHelper = new EditTextHelper(activity);
        editTextHelper.resetEditText(txt_mobile_number);
    }

    @Override
    public void onDestroy() {
        // Unregisters any SMS result receivers still held, so they do not outlive this fragment.
        unregisterSmsReceivers();
        super.onDestroy();
    }

    /**
     * Each field is nulled after unregistering, so repeated calls from listenToSendMessage and
     * onDestroy do nothing. Unregistering the same receiver twice would throw
     * IllegalArgumentException.
     */
    private void unregisterSmsReceivers() {
        if (smsSentReceiver != null) {
            activity.unregisterReceiver(smsSentReceiver);
            smsSentReceiver = null;
        }
        if (smsDeliveredReceiver != null) {
            activity.unregisterReceiver(smsDeliveredReceiver);
            smsDeliveredReceiver = null;
        }
    }

    /**
     * Fallback used when direct sending fails, throws or lacks permission. It opens the SMS app
     * addressed to the short code with the full message prefilled, and then moves to the waiting
     * screen.
     */
    private void sendIntentSMS(final String phoneNumber, final String message) {
        try {

            // Only the first failure report per sendSMS call acts; later reports from the other
            // receiver or the exception path are ignored.
            if (smsIntentSent == false) {
                smsIntentSent = true;
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
                smsIntent.putExtra("sms_body", message);
                startActivity(smsIntent);

                ActionCallback actionCallback = new ActionCallback() {
                    @Override
                    public void performedActionCallback() {
                        startTimer(sentMessageId, message, true, false);
                    }
                };

                // With SMS permission, an SmsObserver is registered on the SMS provider, and its
                // callback opens the waiting screen with a retry button. Without permission, the
                // waiting screen opens at once with the after-send title.
                Boolean hasSMSPermision = PermissionUtil.hasSelfPermission(getActivity(), new String[]{android.Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS});

                if (hasSMSPermision) {
                    try {
                        SmsObserver smsSentObserver = new SmsObserver(new Handler(), activity, actionCallback, phoneNumber);
                        activity.getContentResolver().registerContentObserver(SMS_STATUS_URI, true, smsSentObserver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startTimer(sentMessageId, message, true, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces this screen with the MO waiting screen. It passes the number, short code, message
     * id and text, the current terms, member details, the operator id from currentCountryCode and
     * the payment method. The two flags become the "showButton" argument and an optional title
     * override.
     */
    private void startTimer(String sentMessageId, String message, Boolean showRetryButton, Boolean changeWaitingText) {
        Fragment fragment = new TpayWaitingMOFragment();
        Bundle b = new Bundle();
        b.putString("member_mobile", mobileNo);
        b.putString("shortCode", phoneNumberG);
        b.putBoolean("showButton", showRetryButton);
        b.putString("messageId", sentMessageId);
        b.putString("messageText", message);
        b.putString("footerText", txt_terms.getText().toString());

        b.putString("gender", getArguments().getString("gender"));
        b.putString("date_of_birth", getArguments().getString("date_of_birth"));
        b.putString("operatorCode", currentCountryCode.getId());
        b.putString("paymentMethod", paymentMethod);

        // The title override is set only on the path where no observer watches for the message.
        if (changeWaitingText) {
            b.putString("contentTitle", getString(R.string.tpay_after_sms_sent_title));
        }
        fragment.setArguments(b);

        FragmentsUtil.replaceFragment(activity, R.id.container, fragment);
    }

    /**
     * Starts the MO SMS path. It stores the target and both texts in fields and resets
     * smsIntentSent, then either sends directly when SEND_SMS and RECEIVE_SMS are granted, or asks
     * for them and continues in onRequestPermissionsResult.
     */
    private void sendSMS(final String phoneNumber, final String message, final String messageId, String smsShortMessageBody) {
        sentShortMessageBody = smsShortMessageBody;
        phoneNumberG = phoneNumber;
        messageG = message;
        sentMessageId = messageId;
        smsIntentSent = false;
        Boolean hasSMSPermision = PermissionUtil.hasSelfPermission(getActivity(), new String[]{android.Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS});
        if (hasSMSPermision) {
            listenToSendMessage(phoneNumber, message, messageId);
        } else {
            requestPermissions(new String[]{android.Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);

        }

    }

    /**
     * Sends the short body through SmsManager with sent and delivered PendingIntents, and
     * registers one receiver for each result broadcast.
     */
    private void listenToSendMessage(final String phoneNumber, final String message, final String messageId) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        sentMessageId = messageId;

        PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity(), 0,
                new Intent(DELIVERED), 0);

        // Receivers from an earlier attempt are removed first, so a repeated Pay now keeps a
        // single pair.
        unregisterSmsReceivers();
        //---when the SMS has been sent---
        getActivity().registerReceiver(smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Any sent result other than RESULT_OK falls back to the SMS app. On success,
                // nothing happens until the delivery report arrives.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        sendIntentSMS(phoneNumber, message);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        sendIntentSMS(phoneNumber, message);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        sendIntentSMS(phoneNumber, message);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        sendIntentSMS(phoneNumber, message);
                        break;
                    case 5:
                        sendIntentSMS(phoneNumber, message);
                        break;
                    default:
                        sendIntentSMS(phoneNumber, message);
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        getActivity().registerReceiver(smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // Delivery success and any unlisted code open the waiting screen without a retry
                // button, while RESULT_CANCELED falls back to the SMS app.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        startTimer(messageId, message, false, false);
                        break;
                    case Activity.RESULT_CANCELED:
                        sendIntentSMS(phoneNumber, message);
                        break;
                    default:
                        startTimer(messageId, message, false, false);
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));
        try {
            // Permission is checked again right before sending. Any exception from the send falls
            // back to the SMS app.
            Boolean hasSMSPermision = PermissionUtil.hasSelfPermission(getActivity(), new String[]{android.Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS});
            if (hasSMSPermision) {
                SmsManager sms = SmsManager.getDefault();
                sms.sendTextMessage(phoneNumber, null, sentShortMessageBody, sentPI, deliveredPI);
            }
        } catch (Exception e) {
            sendIntentSMS(phoneNumber, message);
            e.getLocalizedMessage();

        }
    }

    /**
     * Continues sendSMS after the permission dialog, using the stored fields. Granted goes to
     * direct sending, while denied or cancelled, which gives empty results, goes to the SMS app.
     * Only the first result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    listenToSendMessage(phoneNumberG, messageG, sentMessageId);

                } else {
                    sendIntentSMS(phoneNumberG, messageG);
                }
                return;
            }
        }
    }

    /**
     * Calls the enrichment URL sent by the server. A successful reply names the operator, a
     * reference code and the msisdn, and the member is offered a one-tap subscription. Failures,
     * and a success that opens the dialog, end by showing the form and enabling Pay now.
     */
    private void checkHeaderEnrichment(String url) {
        new TpayRequest() {

            @Override
            public void onProcessSuccess(TpayXmlRespose response) {
                if (dialog == null || !dialog.isShowing()) {

                    // The message is headerEnrichmentText when it is set. Otherwise it is built
                    // for the operator matching the reply: its concatenated banner texts (or
                    // promotionTitle when it has none), then a localized phrase and the msisdn,
                    // plus that operator's footer. With no matching operator, promotionTitle is
                    // used with no footer.
                    String dialogMessage = promotionTitle;
                    String dialogFooterText = "";
                    if (headerEnrichmentText != null && !headerEnrichmentText.isEmpty())
                        dialogMessage = headerEnrichmentText;
                    else {

                        for (CountryCode code : countryCodeList) {

                            if (code.getId().equalsIgnoreCase(response.getOperatorCode())) {


                                if (code.getBannerInfo() != null && code.getBannerInfo().size() > 0) {

                                    dialogMessage = "";
                                    for (BannerInfo bannerInfo : code.getBannerInfo()) {

                                        dialogMessage += bannerInfo.getText();
                                    }
                                }

                                dialogMessage += " " + getString(R.string.tpay_dialog_message_he) + response.getMsisdn();

                                if (code.getFooterText() != null && !code.getFooterText().isEmpty()) {
                                    dialogFooterText += code.getFooterText();
                                }
                            }
                        }
                    }
                    dialog = dialogManager.showAcceptOrRejectDialogWithListener(getString(R.string.tpay_dialog_title_he),
                            dialogMessage,
                            dialogFooterText,
                            getString(R.string.ok_btn_he),
                            getString(R.string.no_btn_he),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Accepting hides the dialog and submits the reply's reference
                                    // code, operator code and msisdn behind a progress dialog.
                                    dialog.hide();
                                    dialogManager.showProgressDialog();
                                    submitHeaderEnrichmentSubscription(response.getReferenceCode(),
                                            response.getOperatorCode(), response.getMsisdn());
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Declining only hides the dialog, leaving the PIN and SMS
                                    // paths available.
                                    dialog.hide();
                                    btn_pay_now.setEnabled(true);
                                }
                            }
                    );
                    dialog.show();
                    btn_pay_now.setEnabled(true);
                    vsLoading.setVisibility(View.GONE);
                    vsPayment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProcessFailed(TpayXmlRespose response) {
                btn_pay_now.setEnabled(true);
                vsLoading.setVisibility(View.GONE);
                vsPayment.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure() {
                btn_pay_now.setEnabled(true);
                vsLoading.setVisibility(View.GONE);
                vsPayment.setVisibility(View.VISIBLE);
            }
        }.getNetworkRequest(url);
    }

    /**
     * A success reply must contain subscriptionHistoryId, which goes to continueFlow with the
     * inherited successMessage. A success without it, a failure reply and a request failure each
     * re-enable Pay now, show an error and reveal the form.
     */
    private void submitHeaderEnrichmentSubscription(String referenceCode, final String operatorCode, String msisdn) {
        /**
         * Creates the header enrichment subscription contract.
         */
        new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject response) throws JSONException {
                dialogManager.dismissProgressDialog();
                if (response.has("subscriptionHistoryId")) {

                    // The operator name for analytics comes from the device's current network. If
                    // the lookup fails, it stays empty.
                    String operatorName = "";
                    try {
                        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        operatorName = manager.getNetworkOperatorName();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AnalyticsFactory.sendSuccessSubscription(memberLogin.getUserId(), paymentMethod, "Header Enrichment", countryCode, "", operatorName, operatorCode);


                    continueFlow(response.getString("subscriptionHistoryId"), successMessage);
                } else {
                    btn_pay_now.setEnabled(true);
                    dialogManager.getAlertDialog().dismiss();
                    dialogManager.showAlertDialog(getString(R.string.failed_internet_connection_message));
                    vsLoading.setVisibility(View.GONE);
                    vsPayment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProcessFailed(JSONObject response) throws JSONException {
                String operatorName = "";
                try {
                    TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    operatorName = manager.getNetworkOperatorName();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AnalyticsFactory.sendFailedSubscription(paymentMethod, "Header Enrichment", countryCode, "", operatorName, operatorCode);
                btn_pay_now.setEnabled(true);
                dialogManager.getAlertDialog().dismiss();
                if (response.has("errorMessage"))
                    errorMessage = response.getString("errorMessage");

                dialogManager.showAlertDialog(errorMessage);
                vsLoading.setVisibility(View.GONE);
                vsPayment.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure() {
                String operatorName = "";
                try {
                    TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    operatorName = manager.getNetworkOperatorName();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                AnalyticsFactory.sendFailedSubscription(paymentMethod, "Header Enrichment", countryCode, "", operatorName, operatorCode);

                btn_pay_now.setEnabled(true);
                dialogManager.getAlertDialog().dismiss();

                dialogManager.showAlertDialog(getString(R.string.failed_internet_connection_message));

                vsLoading.setVisibility(View.GONE);
                vsPayment.setVisibility(View.VISIBLE);
            }
        }.getNetworkRequest(getActivity(), "/restapi/className/Tpay/methodName/createHeaderEnrichmentContract", new JsonProducer().createHeaderEnrichmentCode(memberLoginId, referenceCode, operatorCode, msisdn, (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY")));
    }

    /**
     * Finishes a header enrichment subscription. It refreshes the menu and reports an Adjust
     * subscription event with the member id, plus the contract id, country code and symptom
     * checker redirect flag when present. It then shows a success dialog.
     */
    public void continueFlow(String subscriptionContractId, String successMessage) {

        if (activity instanceof SelvivioActivity) {
            ((SelvivioActivity) activity).updateMenu(true);
        }


        // ADJUST: Create an event
        AdjustEvent event = new AdjustEvent(AppInit.eventSubscriptionKey);
        // set callback params
        event.addCallbackParameter(AppInit.eventMemberIdKey, memberLoginId);

        // An empty contract id is left out of the event rather than sent as a blank parameter.
        if (!subscriptionContractId.isEmpty())
            event.addCallbackParameter(AppInit.eventSubscriptionContractIdKey, subscriptionContractId);

        if (AppInit.countryCode != null && !AppInit.countryCode.isEmpty())
            event.addCallbackParameter("countryCode", AppInit.countryCode);

        if (SymptomCheckerRedirect.isSymptomRedirect)
            event.addCallbackParameter("isSymptomChekerRedirect", "yes");

        // Track event
        Adjust.trackEvent(event);

        Button btnOk;
        dialogManager.dismiss();
        String msgSuccess = getString(R.string.success_subscription_header_enrichment_msg);

        // A non-empty successMessage from the caller replaces the default localized success text.
        if (successMessage != null && !successMessage.isEmpty())
            msgSuccess = successMessage;

        btnOk = dialogManager.showAlertDialogAndReturnBtn(getString(R.string.success), msgSuccess, 5);

        String lang = AppInit.getLanguageShared(activity);
        if (lang.equalsIgnoreCase("en")) {
            btnOk = dialogManager.showAlertDialogAndReturnBtn(getString(R.string.success), msgSuccess, 3);
        }
        // OK closes the dialog and opens the question screen, carrying gender and date of birth
        // from this screen's arguments.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogManager.dismiss();
                Fragment fragment = new SendQuestionConferenceFragment();
                Bundle b = new Bundle();
                b.putString("gender", getArguments().getString("gender"));
                b.putString("date_of_birth", getArguments().getString("date_of_birth"));
                fragment.setArguments(b);
                FragmentsUtil.replaceFragment(activity, R.id.container, fragment);

            }
        });


    }

    /**
     * Returns true only on a mobile connection whose subtype is HSPA+ or LTE. Wi-Fi, other mobile
     * subtypes and no connection all return false.
     */
    private Boolean is3GOr4GNetwork() {
        if (connectionDetector.isConntectWithoutDialog()) {
            NetworkInfo info = connectionDetector.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE)
                if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP || info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                    return true;
                }
        }
        return false;
    }
}
