/*
 * Collects card holder name, card number, expiry and CVV in a form, checks them, and runs a
 * two-step card submission before moving on in the consultation flow. initComponents wires the
 * fields and the pay button; a valid submit calls registerCreditCard, which fetches configuration
 * from the backend and then posts the card fields with that configuration to an external payment
 * page on a background AsyncTask. continueRequest forwards that page's answer to the backend
 * subscription endpoint, and a non-zero memberPlanId leads through checkCampaignData to
 * continueFlow, which replaces this fragment. The progress dialog held by dialogManager and the
 * submitDisabled flag span all these steps, and every failure path dismisses the one and clears
 * the other.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.EditTextHelper;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.IDialogCancel;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.components.CampaignPopup;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.util.R;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardPaymentFragment extends AbstractSelvivioFragment implements IDialogCancel, IOnMenuClick, IOnBackPressed {
    /**
     * Count of fields that failed the last submit check; reset to 0 at the start of each submit,
     * and it must be 0 for the card to be sent.
     */
    int error = 0;
    /**
     * Set by checkCardNumber when the card number fails its rule; cleared on focus change and at
     * submit start, and it must be false for the card to be sent.
     */
    boolean focusError = false;
    private EditTextHelper helper;
    private TextInputLayout tilName;
    private TextInputLayout tilNumber;
    private TextInputLayout tilCVV;
    private TextInputLayout tilDate;
    private ConnectionDetector connectionDetector = null;
    private EditText name = null;
    private EditText cardNumber = null;
    private EditText CVVNumber = null;
    private EditText expireDate = null;
    private ViewGroup redBox;
    private TextView tvPromtionDescription;
    private ViewGroup promoContainer;
    /**
     * Blocks a second submit while requests are in flight: set true in registerCreditCard, set
     * back to false on each failure path, and left true once the flow succeeds and the fragment is
     * replaced.
     */
    private Boolean submitDisabled = false;
    /**
     * Set only after initComponents has created dialogManager, so onDestroy dismisses the progress
     * dialog only when the manager exists.
     */
    private Boolean paymentEnabled = false;
    private String mobielNumber = "";
    private Boolean isMobileVerified = false;
    /**
     * Filled from memberPlanId in the subscription response; continueFlow adds it to the tracking
     * event when it is non-empty.
     */
    private String subscriptionId = "";
    /**
     * Taken from the "paymentMethod" argument and passed to the subscription analytics calls.
     */
    private String paymentMethod = "";
    private DialogManager dialogManager;
    private Dialog dateDialogManager;
    private FragmentActivity activity;
    private int MY_SCAN_REQUEST_CODE = 213;
    /**
     * Two-digit month cut from the expiry text by registerCreditCard; it stays empty when the text
     * is not 7 characters long.
     */
    private String month;
    String year = "";

    public CreditCardPaymentFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // Sets the screen title as soon as the fragment is attached, before its views exist.
        setTitle(getString(R.string.title_paymet_methods_credit));
    }

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registered_credit_card, container, false);
    }


    /**
     * Must run before any listener fires, because it sets activity, helper, dialogManager and
     * connectionDetector, which every later method uses.
     */
    @Override
    public void initComponents(View rootView, final FragmentActivity ac) {
        ((PaymentChooserActivity) ac).setOnBackPressedListener(this);
        this.activity = ac;
        helper = new EditTextHelper(ac);
        getMemberLoggedData();
        paymentEnabled = true;
        dialogManager = new DialogManager(ac);
        sessionManager = new SessionManager(ac);
        connectionDetector = new ConnectionDetector(ac);
        setOnMenuClickListener();
        tilName = (TextInputLayout) rootView.findViewById(R.id.til_name);
        tilName.setErrorEnabled(true);
        tilName.setGravity(Gravity.RIGHT);
        tilNumber = (TextInputLayout) rootView.findViewById(R.id.til_number);
        tilNumber.setErrorEnabled(true);
        tilNumber.setGravity(Gravity.RIGHT);
        tilCVV = (TextInputLayout) rootView.findViewById(R.id.til_cvv);
        tilCVV.setErrorEnabled(true);
        tilCVV.setGravity(Gravity.RIGHT);
        tilDate = (TextInputLayout) rootView.findViewById(R.id.til_date);
        tilDate.setErrorEnabled(true);
        tilDate.setGravity(Gravity.RIGHT);
        name = (EditText) rootView.findViewById(R.id.edit_name);
        cardNumber = (EditText) rootView.findViewById(R.id.edit_number);
        redBox = (ViewGroup) rootView.findViewById(R.id.sa_red_box);
        try {
            // The header colour comes from a shared holder as a string; a missing or unparsable
            // value is caught and the box keeps its layout colour.
            redBox.setBackgroundColor(Color.parseColor((String) GenericDataHolder.getInstance().retrieve("headerColor")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvPromtionDescription = (TextView) rootView.findViewById(R.id.tv_creditcard_description);
        promoContainer = (ViewGroup) rootView.findViewById(R.id.ll_creditcard_promo);


        cardNumber.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rechecks on every keystroke, so the error state follows the text while the user
                // types.
                checkCardNumber();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove spaces that are not at a group boundary, then insert one after every four digits
                for (int i = 0; i < s.length(); ) {
                    // A space stays only at an index where (i + 1) % 5 == 0 and it is not the last
                    // character: in "1234 " the trailing space is dropped, and in "12 34" the
                    // space at index 2 is dropped.
                    if (space == s.charAt(i) && ((i + 1) % 5 != 0 || ((i + 1) == s.length()))) {
                        s.delete(i, i + 1);
                    } else {
                        i++;
                    }
                }
                // Starting at index 4 and stepping by 5, a digit in a separator position gets a
                // space inserted before it, so "12345678" becomes "1234 5678". Edits to s call
                // this watcher again, but on already grouped text neither loop changes anything,
                // so the repeat call ends there.
                int len = 4;
                for (int i = len; i < s.length(); i += len + 1) {
                    char c = s.charAt(i);

                    if ("0123456789".indexOf(c) >= 0) {
                        s.insert(i, " ");
                    }
                }
            }
        });
        cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field rechecks the number, and the check sets focusError again if
                // the number still fails.
                focusError = false;
                if (!hasFocus) {

                    checkCardNumber();
                }
            }
        });
        CVVNumber = (EditText) rootView.findViewById(R.id.edit_cvv);
        expireDate = (EditText) rootView.findViewById(R.id.edit_date);
        // The field is not focusable, so the keyboard never opens on it and the value can come
        // only from the wheel dialog.
        expireDate.setFocusable(false);
        tilCVV.setTypeface(Typeface.createFromAsset(ac.getAssets(), "fonts/new_light.otf"));
        tilDate.setTypeface(Typeface.createFromAsset(ac.getAssets(), "fonts/new_light.otf"));
        tilName.setTypeface(Typeface.createFromAsset(ac.getAssets(), "fonts/new_light.otf"));
        tilNumber.setTypeface(Typeface.createFromAsset(ac.getAssets(), "fonts/new_light.otf"));
        CVVNumber.setTypeface(Typeface.createFromAsset(ac.getAssets(), "fonts/new_light.otf"));
        expireDate.setTypeface(Typeface.createFromAsset(ac.getAssets(), "fonts/new_light.otf"));
        cardNumber.setTypeface(Typeface.createFromAsset(ac.getAssets(), "fonts/new_light.otf"));
        name.setTypeface(Typeface.createFromAsset(ac.getAssets(), "fonts/new_light.otf"));

        expireDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the input type and hiding the keyboard makes sure a tap opens only the
                // month/year picker.
                expireDate.setInputType(InputType.TYPE_NULL);

                InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                changeDate(arg0);
            }
        });
        final Bundle arguments = getArguments();
        // The red box appears only when a non-empty "creditCardFormMessage" argument exists. The
        // promo strip inside it needs a non-empty "creditCardFormPromotion" as well.
        if (arguments != null && arguments.containsKey("creditCardFormMessage") && arguments.getString("creditCardFormMessage") != null && !arguments.getString("creditCardFormMessage").isEmpty()) {
            if (redBox != null) {
                tvPromtionDescription.setText(Html.fromHtml(arguments.getString("creditCardFormMessage")));
                if (arguments.containsKey("creditCardFormPromotion") && arguments.getString("creditCardFormPromotion") != null && !arguments.getString("creditCardFormPromotion").isEmpty()) {
                    promoContainer.setVisibility(View.VISIBLE);
                } else {
                    promoContainer.setVisibility(View.GONE);
                }
                redBox.setVisibility(View.VISIBLE);

            }
        } else {
            if (redBox != null) {
                redBox.setVisibility(View.GONE);

            }
            if (promoContainer != null) {
                promoContainer.setVisibility(View.GONE);
            }
        }

        // Caps CVV input at 3 characters, matching the exact-length check made on submit.
        CVVNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        rootView.findViewById(R.id.frgmt_select_pay_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no connection the tap does nothing: no analytics, no validation and no
                // request.
                if (connectionDetector.isConnect()) {
                    AnalyticsTracker.sendEvent("Credit Card", "CreditCard_SubmitCreditCard", "Credit_Card");
                    try {
                        error = 0;
                        focusError = false;
                        helper.resetEditText(name, tilName);
                        helper.resetEditText(cardNumber, tilNumber);
                        helper.resetEditText(expireDate, tilDate);
                        helper.resetEditText(CVVNumber, tilCVV);
                        // Restores each field's neutral look before the checks below; the card
                        // number passes true so its card icon stays in place.
                        resetValidation(name, false);
                        resetValidation(cardNumber, true);
                        resetValidation(expireDate, false);
                        resetValidation(CVVNumber, false);
                        if (name.getText().toString().trim().length() == 0) {

                            error++;
                            setValidation(name, false, false);
                            helper.setErrorMessage(name, tilName, ac.getString(R.string.enter_valid_name));

                        } else {
                            helper.resetEditText(name, tilName);
                            setValidation(name, true, false);

                        }
                        if (cardNumber.getText().toString().trim().length() == 0) {
                            error++;
                            setValidation(cardNumber, false, true);
                            helper.setErrorMessage(cardNumber, tilNumber, ac.getString(R.string.empty_storage_credit_card_number_error));

                        } else {
                            helper.resetEditText(cardNumber, tilNumber);
                            setValidation(cardNumber, true, true);
                        }
                        if (expireDate.getText().toString().trim().length() == 0) {
                            error++;
                            setValidation(expireDate, false, false);
                            helper.setErrorMessage(expireDate, tilDate, ac.getString(R.string.store_credit_exp_date_error));
                        } else {
                            helper.resetEditText(expireDate, tilDate);
                            setValidation(expireDate, true, false);
                        }
                        // CVV must be exactly 3 characters after trimming; shorter input counts as
                        // an error.
                        if (CVVNumber.getText().toString().trim().length() != 3) {
                            error++;
                            setValidation(CVVNumber, false, false);
                            helper.setErrorMessage(CVVNumber, tilCVV, ac.getString(R.string.enter_valid_cvv));
                        } else {
                            helper.resetEditText(CVVNumber, tilCVV);
                            setValidation(CVVNumber, true, false);
                        }

                        // Applies the card-number rule, which may set focusError for a number
                        // shorter than 16 digits even when the field is not empty.
                        checkCardNumber();
                        // When the field is empty, checkCardNumber leaves a blank message, so the
                        // empty-number message is set again here.
                        if (cardNumber.getText().length() > 0) {

                        } else {
                            setValidation(cardNumber, false, true);
                            helper.setErrorMessage(cardNumber, tilNumber, ac.getString(R.string.empty_storage_credit_card_number_error));
                        }
                        // Sends only when no submission is pending, no field check failed and the
                        // card-number rule passed.
                        if (!submitDisabled && (error == 0 && focusError == false)) {

                            registerCreditCard(rootView);


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        });
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (arguments != null && arguments.containsKey("paymentMethod") && arguments.getString("paymentMethod") != null && !arguments.getString("paymentMethod").isEmpty()) {
            paymentMethod = arguments.getString("paymentMethod");
        }
    }

    /**
     * Starts the two-step submission: a config request, then a form post whose answer goes to
     * continueRequest.
     */
    private void registerCreditCard(View v) {


        final String holder = name.getText().toString().trim();
        // Spaces added by the formatting watcher are removed before the number is sent.
        final String cardnumber = cardNumber.getText().toString().trim().replace(" ", "");
        final String cvv = CVVNumber.getText().toString().trim();
        month = "";
        // Expiry text from the picker has the form "MM/YYYY", for example "03/2031", giving month
        // "03", year "31" and expiry_date "3103", in year-then-month order.
        if (expireDate.getText().toString().length() == 7) {
            month = expireDate.getText().toString().substring(0, 2);
            year = expireDate.getText().toString().substring(5, 7);
        }
        // The progress dialog stays open across both requests and is dismissed only in
        // continueRequest's callbacks or on a failure path.
        dialogManager.showProgressDialog();
        submitDisabled = true;
        try {
            new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                    jsonObject.put("card_number", cardnumber);
                    jsonObject.put("expiry_date", year + month);
                    jsonObject.put("card_security_code", cvv);
                    jsonObject.put("card_holder_name", holder);
                    // Six values are read from the tokenizationParams object of the config
                    // response and forwarded unchanged alongside the four card fields.
                    JSONObject tokenizationParams = jsonObject.getJSONObject("tokenizationParams");
                    RequestBody formBody = new FormBody.Builder()
                            .add("card_number", cardnumber)
                            .add("expiry_date", year + month)
                            .add("card_security_code", cvv)
                            .add("card_holder_name", holder)
                            .add("language", tokenizationParams.getString("language"))
                            .add("access_code", tokenizationParams.getString("access_code"))
                            .add("merchant_identifier", tokenizationParams.getString("merchant_identifier"))
                            .add("signature", tokenizationParams.getString("signature"))
                            .add("merchant_reference", tokenizationParams.getString("merchant_reference"))
                            .add("service_command", tokenizationParams.getString("service_command"))
                            .build();
                    Request request = new Request.Builder()
                            .url("https://sbcheckout.PayFort.com/FortAPI/paymentPage")
                            .post(formBody)
                            .build();

                    // Runs the post off the main thread; the response body, or null, arrives in
                    // continueRequest on the main thread.
                    new OkhttpNetworkRequest(request, getContext(), true).execute();


                }

                @Override
                public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                    dialogManager.dismissProgressDialog();
                    dialogManager.showAlertDialog(getString(R.string.service_not_available));
                    submitDisabled = false;
                }

                @Override
                public void onFailure() {
                    dialogManager.dismissProgressDialog();
                    dialogManager.showAlertDialog(getString(R.string.service_not_available));
                    submitDisabled = false;
                }
            }.getNetworkRequest(getActivity(), "/Subscription/methodName/getPayfortConfig");
        } catch (Exception e) {
            // Any exception while starting the config request gets the same handling as a failed
            // response: dismiss, alert and re-enable submit.
            dialogManager.dismissProgressDialog();
            dialogManager.showAlertDialog(getString(R.string.service_not_available));
            submitDisabled = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // paymentEnabled is true only once initComponents has run, so dialogManager exists
            // when it is dismissed here.
            if (paymentEnabled) {
                dialogManager.dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs one prepared OkHttp request on a background thread and hands the body text, or null on
     * any exception, to continueRequest on the main thread.
     */
    class OkhttpNetworkRequest extends AsyncTask<Void, Void, String> {
        Response okhttpResponse;
        Context context;
        Boolean isFirst = false;
        private Request request;

        public OkhttpNetworkRequest(Request request, Context context, Boolean isFirst) {
            this.request = request;
            this.context = context;
            this.isFirst = isFirst;
        }

        @Override
        protected String doInBackground(Void... params) {

            String returnedResponse = null;

            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                // Any exception, including a network error, leaves the result null.
                // continueRequest treats null as a failure, shows the failure message and
                // re-enables submit.
                returnedResponse = okHttpClient.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnedResponse;

        }

        @Override
        protected void onPostExecute(String answer) {

            // Called on the main thread, so continueRequest can touch dialogs and views directly.
            continueRequest(answer);
        }
    }


    /**
     * Shows the stored campaign popup before continuing when one exists; both of its buttons
     * dismiss it and call continueFlow, so the popup only pauses the flow.
     */
    public void checkCampaignData() {
        final CampaignPopup campaignPopup = DataHolder.getInstance().getCampaignData();
        if (campaignPopup == null) {
            continueFlow();
        } else {
            dialogManager.splashCampaignDialog(campaignPopup.getHeader(), campaignPopup.getDescription(), campaignPopup.getFooter(), "", campaignPopup.getImage(), campaignPopup.getDialogImage(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogManager.dismiss();
                    continueFlow();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogManager.dismiss();
                    continueFlow();
                }
            }).show();
        }
    }

    /**
     * Final step after a successful payment: refreshes the menu, sends the subscription tracking
     * event and replaces this fragment with the next screen.
     */
    public void continueFlow() {
        if (activity instanceof SelvivioActivity) {
            ((SelvivioActivity) activity).updateMenu(true);

        }

        // Callback parameters are the member id, plus the subscription id, country code and
        // symptom-redirect flag only when each is present.
        AdjustEvent event = new AdjustEvent(AppInit.eventSubscriptionKey);
        event.addCallbackParameter(AppInit.eventMemberIdKey, memberLogin.getId());
        if (!subscriptionId.isEmpty()) {
            event.addCallbackParameter(AppInit.eventSubscriptionIdKey, subscriptionId);
        }
        if (AppInit.countryCode != null && !AppInit.countryCode.isEmpty()) {
            event.addCallbackParameter("countryCode", AppInit.countryCode);
        }
        if (SymptomCheckerRedirect.isSymptomRedirect) {
            event.addCallbackParameter("isSymptomChekerRedirect", "yes");


        }
        Adjust.trackEvent(event);
        final Bundle arguments = getArguments();
        // Arguments must be present here, since they are read without a null check.
        mobielNumber = arguments.getString("member_mobile", "");
        isMobileVerified = arguments.getBoolean("phone_verified", false);
        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Success", "Credit_Card");
        // An unverified phone sends the user to MobileVerificationFragment first; otherwise they
        // go straight to SendQuestionConferenceFragment.
        Fragment goToConsultationFlow = new SendQuestionConferenceFragment();
        if (!isMobileVerified) {
            goToConsultationFlow = new MobileVerificationFragment();
        }
        Bundle argument = new Bundle();
        argument.putString("member_mobile", mobielNumber);
        argument.putString("gender", arguments.getString("gender"));
        argument.putString("date_of_birth", arguments.getString("date_of_birth"));
        goToConsultationFlow.setArguments(argument);
        // Replacing without a back stack entry means Back from the next screen does not return to
        // this card form.
        FragmentsUtil.replaceFragmentWithoutBackStack(getActivity(), R.id.directory_frame_container, goToConsultationFlow);
    }

    /**
     * Builds a two-wheel month/year picker in a dialog and writes the chosen value into the expiry
     * field as "MM/YYYY".
     */
    public void changeDate(View v) {
        dateDialogManager = new Dialog(getActivity(), R.style.FullHeightDialog);
        dateDialogManager.setContentView(R.layout.dialog_pdf_date);
        dateDialogManager.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final String months[] = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        ArrayList<String> yearsList = new ArrayList<String>();
        // Offers 50 years starting at the current one, so in year Y the choices run from Y to Y +
        // 49.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = year; i < year + 50; i++) {
            yearsList.add(i + "");
        }
        final String numbers[] = yearsList.toArray(new String[yearsList.size()]);
        final WheelView months_array = (WheelView) dateDialogManager.findViewById(R.id.months_array);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), months);
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        months_array.setViewAdapter(adapter);
        // Both wheels wrap around, so scrolling past "12" returns to "01".
        months_array.setCyclic(true);
        final WheelView years_array = (WheelView) dateDialogManager.findViewById(R.id.years_array);
        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(getActivity(), numbers);
        adapter1.setItemResource(R.layout.wheel_text_centered);
        adapter1.setItemTextResource(R.id.text);
        years_array.setViewAdapter(adapter1);
        years_array.setCyclic(true);
        dateDialogManager.findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the two-digit month and the four-digit year into 7 characters, the exact
                // length registerCreditCard expects before it extracts month and year.
                expireDate.setText(months[months_array.getCurrentItem()] + "/" + numbers[years_array.getCurrentItem()]);

                dateDialogManager.dismiss();


            }
        });
        Button closeNotificationDialogBtn = (Button) dateDialogManager.findViewById(R.id.btn_cancel);
        // close button of the date dialog
        closeNotificationDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialogManager.dismiss();
            }
        });

        dateDialogManager.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_one_rounded));
        dateDialogManager.show();
    }

    @Override
    public void setOnMenuClickListener() {
        // Only records an analytics event; initComponents calls it once during setup.
        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Menu", "Credit_Card");
    }

    @Override
    public void setDialogCancelListener() {
        // Called through the dialog cancel listener set in doOnBackPressed, when the user declines
        // to leave.
        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Cancel_No", "Credit_Card");

    }


    @Override
    public void doOnBackPressed() {
        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Cancel", "Credit_Card");
        // With any field filled, Back asks for confirmation; with all four empty it pops the back
        // stack at once.
        if (checkTexts(new EditText[]{name, cardNumber, CVVNumber, expireDate})) {

            // Skips opening a second confirmation while one is already showing.
            if (!dialogManager.getAlertDialog().isShowing()) {
                dialogManager.setDialogCancelListener(this);
                Button response = dialogManager.conferenceAlertDialog("", getString(R.string.conference_confirmation_back_alert));
                response.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Cancel_Yes", "Credit_Card");
                        // Confirming pops the back stack and leaves the entered card data behind.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

            }
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Returns true as soon as one field has any text; the text is not trimmed, so a single space
     * counts.
     */
    private boolean checkTexts(EditText[] array) {
        boolean retVal = false;
        EditText current;
        for (int i = 0; i < array.length; i++) {
            current = array[i];
            if (current.getText().toString().length() > 0) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Applies the card-number rule and records the outcome in focusError, which the submit button
     * reads. Empty text takes the final branch, which marks the field red with a blank message and
     * sets focusError.
     */
    private void checkCardNumber() {
        if (cardNumber.getText().toString().length() > 0 && (!cardNumber.getText().toString().trim().startsWith("5") || !cardNumber.getText().toString().trim().startsWith("4"))) {
            // After removing spaces, 1 to 15 digits is too short and shows cc_number_error; for
            // example "4111 1111" has 8 digits and fails.
            if (cardNumber.getText().toString().trim().replace(" ", "").length() < 16 && cardNumber.getText().toString().trim().replace(" ", "").length() > 0) {
                setValidation(cardNumber, false, true);
                helper.setErrorMessage(cardNumber, tilNumber, activity.getString(R.string.cc_number_error));
                focusError = true;
            } else {
                // Sixteen or more digits clear the error and show the valid style.
                if (cardNumber.getText().toString().length() > 0) {
                    focusError = false;
                    setValidation(cardNumber, true, true);
                    helper.resetEditText(cardNumber, tilNumber);
                } else {
                    focusError = false;
                    resetValidation(cardNumber, true);
                    helper.resetEditText(cardNumber, tilNumber);
                }
            }
        } else {

            setValidation(cardNumber, false, true);
            helper.setErrorMessage(cardNumber, tilNumber, "");
            focusError = true;
        }
    }


    /**
     * For the card number field (number true) the card icon is always kept; other fields get a
     * check mark when valid and a red error icon when not. With language "ar" the icon goes in the
     * start slot, otherwise in the end slot.
     */
    public void setValidation(EditText et, boolean valid, boolean number) {
        if (valid) {
            et.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.empty_white_drawable, null));
            if (number) {
                if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.visa_mada_icone, 0, 0, 0);
                else
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.visa_mada_icone, 0);
            } else {
                if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_animate, 0, 0, 0);
                else
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_check_animate, 0);

            }

        } else {
            // An invalid field gets the red background whatever the icon.
            et.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.red_layout, null));
            if (number) {
                if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.visa_mada_icone, 0, 0, 0);
                else
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.visa_mada_icone, 0);
            } else {
                if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.red_error, 0, 0, 0);
                else
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.red_error, 0);
            }
        }
    }

    public void resetValidation(EditText et, boolean number) {
        // Puts back the neutral rounded background; non-number fields lose their icon, and the
        // card number keeps its card icon.
        et.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_round_rectangle, null));
        if (number) {
            if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.visa_mada_icone, 0, 0, 0);
            else
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.visa_mada_icone, 0);
        } else
            et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Second step: turns the payment page's answer into a subscription request to the backend. A
     * null answer or unparsable JSON ends in the payment-failed alert with submit re-enabled.
     */
    private void continueRequest(String answer) {
        if (answer != null) {
            JSONObject tokenJsonResponse = null;
            try {
                JSONObject jsonObject = new JSONObject(answer);
                // The "data" object of the answer is forwarded whole through JsonProducer together
                // with the member id and coupon.
                tokenJsonResponse = jsonObject.getJSONObject("data");
                String coupon = "";
                // The coupon is optional; without a stored key an empty string is sent.
                if (GenericDataHolder.getInstance().hasKey("COUPON_KEY")) {
                    coupon = (String) GenericDataHolder.getInstance().retrieve("COUPON_KEY");
                }
                new SelvivioNetworkRequest() {
                    @Override
                    public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                        System.out.println(jsonObject);
                        dialogManager.dismissProgressDialog();
                        String operatorName = "";
                        String operatorCode = "";
                        try {
                            // Operator name and code are best effort; any exception leaves them
                            // empty and the analytics call still runs.
                            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            operatorName = manager.getNetworkOperatorName();
                            operatorCode = manager.getNetworkOperator();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The success analytics call runs before memberPlanId is checked, so it is
                        // sent even when the plan id turns out to be 0.
                        AnalyticsFactory.sendSuccessSubscription(memberLogin.getUserId(), paymentMethod, "", AppInit.countryCode, "", operatorName, operatorCode);

                        if (jsonObject.has("memberPlanId")) {
                            subscriptionId = jsonObject.getString("memberPlanId");
                        }
                        // A memberPlanId of 0 counts as a failed payment, which re-enables submit
                        // and shows payment_failed; any other value continues to the campaign
                        // check.
                        if (jsonObject.getInt("memberPlanId") != 0) {
                            checkCampaignData();
                        } else {
                            submitDisabled = false;
                            AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Failure", "Credit_Card");
                            dialogManager.showAlertDialog(getString(R.string.payment_failed));
                        }

                    }

                    @Override
                    public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                        System.out.println(jsonObject);
                        String operatorName = "";
                        String operatorCode = "";
                        try {
                            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            operatorName = manager.getNetworkOperatorName();
                            operatorCode = manager.getNetworkOperator();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A rejected subscription sends the failure analytics, closes the progress
                        // dialog and lets the user submit again.
                        AnalyticsFactory.sendFailedSubscription(paymentMethod, "", AppInit.countryCode, "", operatorName, operatorCode);

                        dialogManager.dismissProgressDialog();
                        submitDisabled = false;
                        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Failure", "Credit_Card");
                        dialogManager.showAlertDialog(getString(R.string.payment_failed));
                    }

                    @Override
                    public void onFailure() {
                        String operatorName = "";
                        String operatorCode = "";
                        try {
                            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            operatorName = manager.getNetworkOperatorName();
                            operatorCode = manager.getNetworkOperator();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A request-level failure is handled the same way as a rejected response.
                        AnalyticsFactory.sendFailedSubscription(paymentMethod, "", AppInit.countryCode, "", operatorName, operatorCode);
                        dialogManager.dismissProgressDialog();
                        submitDisabled = false;


                        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Failure", "Credit_Card");
                        dialogManager.showAlertDialog(getString(R.string.payment_failed));

                    }
                }.getNetworkRequest(getActivity(), "/Subscription/methodName/payfortSubscription", new JsonProducer().produceJsonObjectToSubmitPayfortForm(memberLogin.getId(), tokenJsonResponse, coupon));
            } catch (JSONException e) {
                // A JSON error in the payment page answer ends the flow with the payment-failed
                // alert and submit re-enabled.
                dialogManager.dismissProgressDialog();
                dialogManager.showAlertDialog(getString(R.string.payment_failed));
                submitDisabled = false;


            }
        } else {
            // A null answer means the background post threw, so this path closes the progress
            // dialog and allows another attempt.
            dialogManager.dismissProgressDialog();
            dialogManager.showAlertDialog(getString(R.string.payment_failed));
            submitDisabled = false;
        }

    }
}
