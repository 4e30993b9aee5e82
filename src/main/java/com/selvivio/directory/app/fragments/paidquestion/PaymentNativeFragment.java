/*
 * Collects credit card details for a paid question subscription and turns them into a single-use
 * token through a bound payment provider service. It then registers that token with the app's
 * server. initComponents starts and binds the service and wires the formatting and validation
 * listeners; the submit button validates the form before registerCreditCard asks the provider for
 * a tokenization transaction. The provider calls back into this fragment, through
 * creationAndRegistrationSucceeded and then obtainedToken, and submitCardDetails posts the token
 * with status ACK; provider failures post NOK through sendCardRegistrationErrorInfo. A server
 * reply with a non-zero memberPlanId goes through an optional campaign popup to continueFlow,
 * which replaces this fragment with the next screen. The submitDisabled and focusError fields are
 * shared across these steps and decide whether a submit tap may start a new request.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppConstants;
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
import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for dialog cancel, menu clicks, back presses and the payment provider's
 * token and transaction callbacks, so all of those callbacks read and write the fields declared
 * below.
 */
public class PaymentNativeFragment extends AbstractSelvivioFragment implements IDialogCancel,IOnMenuClick,IOnBackPressed ,PWTokenObtainedListener, PWTransactionListener  {
    /**
     * Month/year picker dialog built by changeDate; a new Dialog is created and stored here on
     * each tap of the expiry field.
     */
    private Dialog dateDialogManager;
    private DialogManager dialogManager;
    private TextInputLayout tilName,tilNumber,tilCVV,tilDate;
    private EditText name = null,CVVNumber=null,expireDate=null,cardNumber=null;
    private RadioGroup paymentTypeGroup;
    private ConnectionDetector connectionDetector=null;
    private FragmentActivity activity=null;
    private EditTextHelper helper;
    /**
     * Count of empty or invalid fields found by the last submit tap. It is reset to 0 at the start
     * of each tap and must still be 0 for registerCreditCard to run.
     */
    int error=0;
    /**
     * Set by checkCardNumber when the number has the wrong leading digit for the chosen type or
     * fewer than 16 digits, and cleared on every focus change of the card field. A true value
     * blocks submission alongside error.
     */
    boolean focusError=false;
    /**
     * Card data read back from the provider's transaction parameters in obtainedToken or
     * creationAndRegistrationFailed; cardType is set by registerCreditCard to "visa" or
     * "mastercard". All of them go into the subscription JSON sent to the server.
     */
    private String transactionToken = "",cardType="",transactionExpiryDate="",transactionCardNumber="",
            transactionCardHolderName="";
    /**
     * submitDisabled becomes true when tokenization starts and returns to false on the failure
     * paths, so repeat submit taps are ignored while a request is running. paymentEnabled records
     * that the service was started and bound, and onDestroy checks it. isSubmitClicked becomes
     * true on the first submit tap and is not reset in the code shown.
     */
    private Boolean submitDisabled=false,paymentEnabled=false,isSubmitClicked=false;
    /**
     * Tells creationAndRegistrationSucceeded whether a registered transaction is a token request,
     * which goes to obtainToken, or a payment, which is debited. It is assigned only in
     * registerCreditCard, where it is set to true just before registration.
     */
    private boolean currentTokenization;
    /**
     * Provider binder received in onServiceConnected. It is null until the service connects and
     * again after it disconnects, and registerCreditCard checks for that before using it.
     */
    private PWProviderBinder _binder;
    private ViewGroup promoContainer;

    private TextView tvPromtionDescription;
    private ViewGroup redBox;


    /**
     * Binding callback for the payment service started in initComponents. The provider must be
     * initialized and this fragment added as a listener before any tokenization, because token and
     * transaction results arrive only through those listener methods.
     */
    private ServiceConnection _serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            _binder = (PWProviderBinder) iBinder;
            try {

                // AppConstants.IS_DEVELOPMENT selects the provider's TEST mode; otherwise LIVE
                // mode is used, with the same application identifier and profile token in both
                // cases.
                if(AppConstants.IS_DEVELOPMENT)
                    _binder.initializeProvider(PWConnect.PWProviderMode.TEST, AppConstants.PAYMENT_APPLICATION_IDENTIFIER, AppConstants.PAYMENT_APPLICATION_IDENTIFIER_PROFILE_TOKEN);
                else
                    _binder.initializeProvider(PWConnect.PWProviderMode.LIVE, AppConstants.PAYMENT_APPLICATION_IDENTIFIER, AppConstants.PAYMENT_APPLICATION_IDENTIFIER_PROFILE_TOKEN);

                _binder.addTokenObtainedListener(PaymentNativeFragment.this);
                _binder.addTransactionListener(PaymentNativeFragment.this);
            } catch (PWException ee) {
                // A failed initialization is only logged, and the progress dialog is dismissed in
                // case one is showing; the binder stays assigned.
                ee.printStackTrace();
                dialogManager.dismissProgressDialog();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the binder makes a later submit end in the error alert in
            // registerCreditCard rather than calling a dead connection.
            _binder = null;
        }
    };
    /**
     * Read from the fragment arguments in continueFlow and forwarded to the next fragment.
     */
    private String mobielNumber="";
    private Boolean isMobileVerified=false;
    /**
     * subscriptionId holds the server's memberPlanId after a successful registration and is added
     * to the Adjust event when non-empty. paymentMethod comes from the "paymentMethod" argument
     * and is passed to every subscription analytics call.
     */
    private String subscriptionId="",paymentMethod="";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The screen title is set as soon as the fragment attaches, before its view exists.
        setTitle(getString(R.string.pay_now));
    }

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card, container, false);
        return view;
    }

    @Override
    public void initComponents(View view, FragmentActivity activity) {
        ((PaymentChooserActivity)activity).setOnBackPressedListener(this);
        this.activity=activity;
        helper=new EditTextHelper(activity);
        getMemberLoggedData();
        // The service is both started and bound so it runs independently of the binding; onDestroy
        // stops and unbinds it, guarded by paymentEnabled.
        activity.startService(new Intent(activity, PWConnectService.class));
        activity.bindService(new Intent(activity, PWConnectService.class), _serviceConnection, Context.BIND_AUTO_CREATE);
        paymentEnabled=true;
        dialogManager=new DialogManager(activity);
        sessionManager=new SessionManager(activity);
        connectionDetector=new ConnectionDetector(activity);
        setOnMenuClickListener();
        tilName=(TextInputLayout)view.findViewById(R.id.textInputLayoutCardName);
        // Error display is enabled on all four input layouts so EditTextHelper can show a message
        // under each field.
        tilName.setErrorEnabled(true);
        tilName.setGravity(Gravity.RIGHT);
        tilNumber=(TextInputLayout)view.findViewById(R.id.textInputLayoutCardNumber);
        tilNumber.setErrorEnabled(true);
        tilNumber.setGravity(Gravity.RIGHT);

        tilCVV=(TextInputLayout)view.findViewById(R.id.tilCVVNumber);
        tilCVV.setErrorEnabled(true);
        tilCVV.setGravity(Gravity.RIGHT);
        tilDate=(TextInputLayout)view.findViewById(R.id.tilExpiryDate);
        tilDate.setErrorEnabled(true);
        tilDate.setGravity(Gravity.RIGHT);

        name=(EditText)view.findViewById(R.id.editTextName);
        cardNumber=(EditText)view.findViewById(R.id.editTextNumber);

        redBox = (ViewGroup) view.findViewById(R.id.red_box);
        try {
            // The header color is a string kept in the shared data holder. A missing or
            // unparseable value throws, which is caught here, and the box keeps its layout
            // background.
            redBox.setBackgroundColor(Color.parseColor((String) GenericDataHolder.getInstance().retrieve("headerColor")));
        }catch (Exception e){
            e.printStackTrace();
        }


        tvPromtionDescription = (TextView) view.findViewById(R.id.tv_promotion_description);
        promoContainer = (ViewGroup) view.findViewById(R.id.promo_container);

        // For English the card icon is placed on the left, and for other languages on the right.
        // The touch listener below uses whichever side holds the drawable to recognise a tap on
        // the icon.
        if(AppInit.getLanguageShared(activity).equalsIgnoreCase("en"))
            cardNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.credict_cards_icon, 0, 0, 0);
        else
            cardNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.credict_cards_icon, 0);

        cardNumber.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs on every keystroke, so an error appears as soon as the prefix or
                // length stops matching the selected card type.
                checkCardNumber();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading 5 selects Mastercard and a leading 4 selects Visa; checking a button
                // fires the radio group listener set further down, which re-checks the number
                // against that type.
                if (s.length() > 0 && (s.charAt(0) == '5'))
                    paymentTypeGroup.check(R.id.radioButtonMaster);
                if (s.length() > 0 && (s.charAt(0) == '4'))
                    paymentTypeGroup.check(R.id.radioButtonVisa);

                // drop spaces that are not at a group boundary or that end the text
                int i = 0;
                // Example: typed text "4111 " has a space at index 4, which is a group boundary
                // because (4+1)%5 is 0, but it also ends the text, so the space is removed.
                while (i < s.length()) {
                    if (space == s.charAt(i) && (((i + 1) % 5) != 0 || i + 1 == s.length())) {
                        s.delete(i, i + 1);
                    } else {
                        i++;
                    }
                }
                char c;
                // Next, a space is inserted before each digit found at index 4, 9, 14 and so on.
                // Typing a fifth digit into "4111" gives "41111"; the digit at index 4 gets a
                // space before it, giving "4111 1". Each delete or insert on s runs this watcher
                // again, and text that is already grouped passes through unchanged.
                for (i = 4; i < s.length(); i += 5) {
                    c = s.charAt(i);
                    if ("0123456789".indexOf(c) >= 0) {
                        s.insert(i, " ");
                    }
                }
            }
        });


        // Losing focus re-checks the number so an error shows once the user moves on. Gaining
        // focus only clears focusError, which the next check sets again.
        cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusError = false;
                if(!hasFocus) {
                    checkCardNumber();
                }
            }
        });

        CVVNumber=(EditText)view.findViewById(R.id.editTextCVVNumber);
        expireDate=(EditText)view.findViewById(R.id.editTextExpiryDate);
        // The field does not take focus, so its value is set through the picker dialog opened by
        // changeDate instead of being typed.
        expireDate.setFocusable(false);

        tilCVV.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        tilDate.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        tilName.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        tilNumber.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));

        CVVNumber.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        expireDate.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        cardNumber.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        name.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));

        expireDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any soft keyboard still open from another field is hidden before the month and
                // year wheels are shown.
                expireDate.setInputType(InputType.TYPE_NULL);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                changeDate(v);
            }
        });

        Bundle bundle = getArguments();
        // The promotional red box is shown only for a non-empty "creditCardFormMessage" argument,
        // which is rendered as HTML. The inner promo container is shown only when
        // "creditCardFormPromotion" is also non-empty. Without a message both views are hidden.
        if (bundle != null && bundle.containsKey("creditCardFormMessage") && bundle.getString("creditCardFormMessage")!=null && !bundle.getString("creditCardFormMessage").isEmpty()) {
            if(redBox != null) {
                tvPromtionDescription.setText(Html.fromHtml( bundle.getString("creditCardFormMessage")));
                if (bundle.containsKey("creditCardFormPromotion") && bundle.getString("creditCardFormPromotion")!=null && !bundle.getString("creditCardFormPromotion").isEmpty())
                {
                    promoContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    promoContainer.setVisibility(View.GONE);
                }
                redBox.setVisibility(View.VISIBLE);
            }
        }
        else{
            if(redBox != null) {
                redBox.setVisibility(View.GONE);
            }
            if(promoContainer != null) {
                promoContainer.setVisibility(View.GONE);
            }
        }

        // CVV input is capped at three characters, and the submit check below requires exactly
        // three.
        CVVNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSubmitClicked=true;
                // With no connection the tap does nothing beyond setting isSubmitClicked.
                if(connectionDetector.isConnect()) {
                    AnalyticsTracker.sendEvent("Credit Card", "CreditCard_SubmitCreditCard", "Credit_Card");
                    try {
                        // Each tap starts from a clean state: the counters are reset, messages are
                        // cleared and every field's border and icon are restored before the checks
                        // run.
                        error=0;
                        focusError = false;
                        helper.resetEditText(name, tilName);
                        helper.resetEditText(cardNumber, tilNumber);
                        helper.resetEditText(expireDate, tilDate);
                        helper.resetEditText(CVVNumber, tilCVV);

                        resetValidation(name,false);
                        resetValidation(cardNumber,true);
                        resetValidation(expireDate,false);
                        resetValidation(CVVNumber,false);


                        // Each empty field adds 1 to error and gets a red border and a message; a
                        // filled field gets the success look. For example, a blank name plus a
                        // two-digit CVV leaves error at 2.
                        if (name.getText().toString().trim().length() == 0) {
                            error++;
                            setValidation(name,false,false);
                            helper.setErrorMessage(name, tilName, activity.getString(R.string.name_err));
                        } else {
                            helper.resetEditText(name, tilName);
                            setValidation(name,true,false);
                        }
                        if (cardNumber.getText().toString().trim().length() == 0) {
                            error++;
                            setValidation(cardNumber,false,true);
                            helper.setErrorMessage(cardNumber, tilNumber, activity.getString(R.string.card_number_err));
                        } else {
                            helper.resetEditText(cardNumber, tilNumber);
                            setValidation(cardNumber,true,true);
                        }

                        if (expireDate.getText().toString().trim().length() == 0) {
                            error++;
                            setValidation(expireDate,false,false);
                            helper.setErrorMessage(expireDate, tilDate, activity.getString(R.string.error_expiry_date));
                        } else {
                            helper.resetEditText(expireDate, tilDate);
                            setValidation(expireDate,true,false);
                        }
                        // The CVV must be exactly three characters after trimming, so an empty CVV
                        // and one that is too short both count as errors.
                        if (CVVNumber.getText().toString().trim().length() != 3) {
                            error++;
                            setValidation(CVVNumber,false,false);
                            helper.setErrorMessage(CVVNumber, tilCVV, activity.getString(R.string.error_cvv));
                        } else {
                            helper.resetEditText(CVVNumber, tilCVV);
                            setValidation(CVVNumber,true,false);
                        }

                        // This runs after the emptiness checks so that prefix and length errors on
                        // the number replace the generic success look and set focusError.
                        checkCardNumber();

                        // checkCardNumber clears the message when the text is empty, so the
                        // required-number message is applied again here.
                        if(cardNumber.getText().length() <= 0){
                            setValidation(cardNumber, false,true);
                            helper.setErrorMessage(cardNumber, tilNumber, activity.getString(R.string.card_number_err));
                        }


                        // Submission needs no request in progress, no empty field and no
                        // card-number mismatch. Otherwise the tap only updates the error display.
                        if(!submitDisabled) {
                            if (error == 0 && !focusError) {
                                registerCreditCard(view);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

        paymentTypeGroup = (RadioGroup)view.findViewById(R.id.radioGroupCardTypes);
        // Choosing a type checks any existing number against it. A wrong leading digit gives a red
        // border with an empty message, fewer than 16 digits gives the length message, and
        // otherwise the field returns to its neutral look.
        paymentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.radioButtonVisa)
                {
                    if(cardNumber.getText().toString().length()>0 && cardNumber.getText().toString().startsWith("4") != true)
                    {
                        helper.setErrorMessage(cardNumber, tilNumber, "");
                        setValidation(cardNumber, false, true);
                    }
                    else if(cardNumber.getText().toString().length()>0 && cardNumber.getText().toString().replace(" ","").length()<16 )
                    {

                        setValidation(cardNumber, false, true);
                        helper.setErrorMessage(cardNumber, tilNumber, activity.getString(R.string.card_number_err1));
                    }
                    else if(!isSubmitClicked || cardNumber.getText().toString().length()>0) {
                        helper.resetEditText(cardNumber, tilNumber);
                        resetValidation(cardNumber, true);

                    }
                }
                else if(checkedId == R.id.radioButtonMaster)
                {
                    if(cardNumber.getText().toString().length()>0 && cardNumber.getText().toString().startsWith("5") != true)
                    {
                        helper.setErrorMessage(cardNumber, tilNumber, "");
                        setValidation(cardNumber, false, true);
                    }
                    else if(cardNumber.getText().toString().length()>0 && cardNumber.getText().toString().replace(" ","").length()<16 )
                    {
                        helper.setErrorMessage(cardNumber, tilNumber, activity.getString(R.string.card_number_err1));
                        setValidation(cardNumber, false, true);
                    }
                    else if(!isSubmitClicked || cardNumber.getText().toString().length()>0) {
                        helper.resetEditText(cardNumber, tilNumber);
                        resetValidation(cardNumber, true);
                    }
                }
            }

        });

        // A tap on the card icon opens the scanner. For a left icon the boundary is left padding
        // plus icon width plus a small padding.
        cardNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int startPointOfDrawable = 0;
                    // calculate position of drawable(icon) if exist..
                    if (cardNumber.getCompoundDrawables()[0] != null) {
                        // An ACTION_UP at or to the left of this x position opens the scanner.
                        // The event is then consumed so the tap does not also move the cursor.
                        startPointOfDrawable = (int) ((cardNumber.getPaddingLeft() + cardNumber.getCompoundDrawables()[0].getBounds().width()) + getResources().getDimension(R.dimen.padding_small));
                    } else {
                        // With no left drawable the icon is taken to be on the right, so the
                        // boundary is measured inward from the right edge and a tap at or beyond
                        // it opens the scanner.
                        startPointOfDrawable = (int) ((cardNumber.getWidth() - cardNumber.getCompoundDrawables()[2].getBounds().width()) - getResources().getDimension(R.dimen.padding_small));
                    }
                    if (cardNumber.getCompoundDrawables()[0] != null ? event.getX() <= startPointOfDrawable : event.getX() >= startPointOfDrawable) {
                        scanCard();
                        return true;
                    }
                }
                return false;
            }
        });

        try {
            // Resize mode makes the window shrink when the keyboard appears instead of being
            // covered by it; a failure is only logged.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bundle != null) {
            // paymentMethod keeps its empty default unless the argument is present and non-empty.
            if (bundle.containsKey("paymentMethod") && bundle.getString("paymentMethod")!=null && !bundle.getString("paymentMethod").isEmpty()) {
                paymentMethod=bundle.getString("paymentMethod");
            }
        }
    }

    /**
     * Starts tokenization. It builds provider parameters from the form, registers a token
     * transaction and returns; the outcome arrives later in creationAndRegistrationSucceeded or
     * creationAndRegistrationFailed. Each early return dismisses the progress dialog, shows the
     * transaction error and sets submitDisabled back to false.
     */
    private void registerCreditCard(View view) {
        submitDisabled=true;
        dialogManager.showProgressDialog();

        String name = this.name.getText().toString().trim();
        String holderName = name;
        // The spaces added by the formatter are removed so the provider receives digits only;
        // "4111 1111 1111 1111" becomes sixteen digits.
        String cardnumber = cardNumber.getText().toString().trim().replace(" ","");
        String cvv = this.CVVNumber.getText().toString().trim();
        String month = "";
        String year = "";
        // The picker writes MM/YYYY, which is seven characters, so the month comes from characters
        // 0–1 and the year from 3–6. Any other length leaves both as empty strings, and they are
        // passed on as they are.
        if(expireDate.getText().toString().length() == 7) {
            month = expireDate.getText().toString().substring(0, 2);
            year = expireDate.getText().toString().substring(3, 7);
        }

        // Any checked id other than Mastercard is tokenized as Visa, including -1 when no button
        // is checked.
        int id=paymentTypeGroup.getCheckedRadioButtonId();

        PWPaymentParams paymentParams = null;

        try {
            if(id == R.id.radioButtonMaster) {
                if (_binder != null)
                    paymentParams = _binder.getPaymentParamsFactory().createCreditCardTokenizationParams(holderName, PWCreditCardType.MASTERCARD, cardnumber, year, month, cvv);
                cardType="mastercard";
            }
            else
            {
                if (_binder != null)
                    paymentParams = _binder.getPaymentParamsFactory().createCreditCardTokenizationParams(holderName, PWCreditCardType.VISA, cardnumber, year, month, cvv);
                cardType="visa";
            }

        } catch (PWProviderNotInitializedException e) {
            e.printStackTrace();
            dialogManager.dismissProgressDialog();
            dialogManager.showAlertDialog(getString(R.string.error_transaction));
            submitDisabled=false;
            return;
        } catch (PWException e) {
            e.printStackTrace();
            dialogManager.dismissProgressDialog();
            dialogManager.showAlertDialog(getString(R.string.error_transaction));
            submitDisabled=false;
            return;
        }catch (Exception e){
            e.printStackTrace();
            dialogManager.dismissProgressDialog();
            dialogManager.showAlertDialog(getString(R.string.error_transaction));
            submitDisabled=false;
            return;
        }

        // paymentParams stays null when the binder is missing, so this check stops before the
        // provider is called.
        if (_binder == null) {
            dialogManager.dismissProgressDialog();
            dialogManager.showAlertDialog(getString(R.string.error_transaction));
            submitDisabled=false;
            return;
        }

        // This must be set before registration because the success callback reads it to choose
        // between obtaining a token and debiting.
        currentTokenization = true;

        try {
            // Only registers the transaction; the token itself is requested from
            // creationAndRegistrationSucceeded once the provider confirms the registration.
            _binder.createAndRegisterObtainTokenTransaction(paymentParams);

        } catch (PWException ex) {
            dialogManager.dismissProgressDialog();
            dialogManager.showAlertDialog(getString(R.string.error_transaction));
            submitDisabled=false;
            ex.printStackTrace();
        }
    }

    /**
     * Unbinds and stops the payment service only when initComponents started it, and dismisses any
     * progress dialog. Any exception here is only logged.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            if(paymentEnabled) {
                getActivity().unbindService(_serviceConnection);

                getActivity().stopService(new Intent(getActivity(), PWConnectService.class));
                dialogManager.dismissProgressDialog();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void obtainedToken(String singleUseToken, PWTransaction transaction) {
        transactionToken=singleUseToken;
        transactionCardNumber=(String) transaction.getPaymentParams().getParams().get("cc_number");
        transactionCardHolderName=(String) transaction.getPaymentParams().getParams().get("cc_name");
        transactionExpiryDate=(String) transaction.getPaymentParams().getParams().get("cc_month")+"/"+(String) transaction.getPaymentParams().getParams().get("cc_year");
        submitCardDetails(transactionToken.replace("cc.",""),transactionExpiryDate,transactionCardNumber,transactionCardHolderName);
    }

    @Override
    public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
        transactionCardNumber=(String) transaction.getPaymentParams().getParams().get("cc_number");
        transactionCardHolderName=(String) transaction.getPaymentParams().getParams().get("cc_name");
        transactionExpiryDate=(String) transaction.getPaymentParams().getParams().get("cc_month")+"/"+(String) transaction.getPaymentParams().getParams().get("cc_year");
        sendCardRegistrationErrorInfo();

        submitDisabled=false;
        try {
            dialogManager.dismissProgressDialog();
            dialogManager.showAlertDialog(getString(R.string.error_transaction));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void creationAndRegistrationSucceeded(PWTransaction transaction) {
        if (currentTokenization) {
            try {
                _binder.obtainToken(transaction);

            } catch (PWException ex) {
                ex.printStackTrace();
                dialogManager.dismissProgressDialog();
                submitDisabled=false;
                dialogManager.showAlertDialog(getString(R.string.error_transaction));
            }
        } else {
            try {
                _binder.debitTransaction(transaction);
            } catch (PWException ex) {
                ex.printStackTrace();
                dialogManager.dismissProgressDialog();
            }
        }
    }

    @Override
    public void transactionSucceeded(PWTransaction transaction) {

    }

    @Override
    public void transactionFailed(PWTransaction transaction, PWError error) {

        try {
            sendCardRegistrationErrorInfo();
            dialogManager.dismissProgressDialog();
            submitDisabled=false;
            dialogManager.showAlertDialog(getString(R.string.error_transaction));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token and card data with status "ACK" to the paymentRegistration endpoint,
     * together with the coupon key from the shared data holder. An empty token, or no connection,
     * shows a server error and re-enables submit without sending a request.
     */
    private void submitCardDetails(String transactionToken, String transactionExpiryDate,String transactionCardNumber, String transactionCardHolderName) {

        if(connectionDetector.isConnect())
        {
            if(!transactionToken.isEmpty())
            {
                SelvivioNetworkRequest selvivioNetworkRequest=new SelvivioNetworkRequest() {
                    @Override
                    public void onProcessSuccess(JSONObject response) throws JSONException {
                        // The network operator name and code are collected for the subscription
                        // analytics. If the telephony service fails they stay empty strings.
                        String simOperatorName="";
                        String simOperator="";
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            simOperatorName = telephonyManager.getNetworkOperatorName();
                            simOperator = telephonyManager.getNetworkOperator();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        AnalyticsFactory.sendSuccessSubscription(memberLogin.getUserId(),paymentMethod,"", AppInit.countryCode,"",simOperatorName,simOperator);

                        dialogManager.dismissProgressDialog();
                        // A non-zero memberPlanId means the subscription was created and the flow
                        // continues. Zero is treated as a server error, and submit is re-enabled.
                        if(response.has("memberPlanId"))
                            subscriptionId=response.getString("memberPlanId");
                        if (response.getInt("memberPlanId") != 0)
                        {
                            checkCampaignData();

                        } else {
                            submitDisabled=false;
                            AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Failure", "Credit_Card");
                            dialogManager.showAlertDialog(getString(R.string.SERVER_ERROR));
                        }
                    }

                    @Override
                    public void onProcessFailed(JSONObject response) throws JSONException {
                        // A failed server reply and a failed request are handled the same way: a
                        // failed-subscription analytics event, the progress dialog closed, submit
                        // re-enabled and a server error shown.
                        String simOperatorName="";
                        String simOperator="";
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            simOperatorName = telephonyManager.getNetworkOperatorName();
                            simOperator = telephonyManager.getNetworkOperator();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        AnalyticsFactory.sendFailedSubscription(paymentMethod,"", AppInit.countryCode,"",simOperatorName,simOperator);

                        dialogManager.dismissProgressDialog();
                        submitDisabled=false;
                        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Failure", "Credit_Card");
                        dialogManager.showAlertDialog(getString(R.string.SERVER_ERROR));
                    }

                    @Override
                    public void onFailure() {
                        String simOperatorName="";
                        String simOperator="";
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                            simOperatorName = telephonyManager.getNetworkOperatorName();
                            simOperator = telephonyManager.getNetworkOperator();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        AnalyticsFactory.sendFailedSubscription(paymentMethod,"", AppInit.countryCode,"",simOperatorName,simOperator);

                        dialogManager.dismissProgressDialog();
                        submitDisabled=false;
                        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Failure", "Credit_Card");
                        dialogManager.showAlertDialog(getString(R.string.SERVER_ERROR));
                    }
                };

                // The endpoint path and the JSON body built by JsonProducer are the same as in the
                // NOK report; only the status value "ACK" differs.
                selvivioNetworkRequest.getNetworkRequest(getActivity(), "/restapi/className/Subscription/methodName/paymentRegistration", JsonProducer.produceJsonToCreditCardSubscription(memberLogin.getId(),transactionToken,transactionExpiryDate,transactionCardNumber,
                        transactionCardHolderName,"ACK",cardType,(String)GenericDataHolder.getInstance().retrieve("COUPON_KEY")));
            }
            else
            {
                submitDisabled=false;
                dialogManager.showAlertDialog(getString(R.string.SERVER_ERROR));
            }

        }
        else
        {
            dialogManager.dismissProgressDialog();
            submitDisabled=false;
            dialogManager.showAlertDialog(getString(R.string.SERVER_ERROR));
        }
    }


    /**
     * With no stored campaign popup the flow goes straight on. Otherwise the popup is shown, and
     * both of its buttons dismiss it and then call continueFlow.
     */
    public void checkCampaignData() {
        CampaignPopup popup = DataHolder.getInstance().getCampaignData();
        if(popup == null){
            continueFlow();
        }else {
            Dialog subscriptionFailureDialog = dialogManager.splashCampaignDialog(popup.getHeader(),
                    popup.getDescription(), popup.getFooter(), "", popup.getImage(),
                    popup.getDialogImage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogManager.dismiss();
                            continueFlow();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogManager.dismiss();
                            continueFlow();
                        }
                    });

            subscriptionFailureDialog.show();
        }
    }

    /**
     * Runs once the subscription is confirmed. It refreshes the menu of a SelvivioActivity host,
     * sends the Adjust subscription event, then replaces this fragment without adding to the back
     * stack. The fragment arguments must be present, because the bundle is read without a null
     * check.
     */
    public void continueFlow() {
        if(activity instanceof SelvivioActivity)
                ((SelvivioActivity)activity).updateMenu(true);

        AdjustEvent event = new AdjustEvent(AppInit.eventSubscriptionKey);
        event.addCallbackParameter(AppInit.eventMemberIdKey, memberLogin.getId());
        // The subscription id and country code are added only when non-empty, and the
        // symptom-checker flag is added only when that redirect is active.
        if(!subscriptionId.isEmpty())
            event.addCallbackParameter(AppInit.eventSubscriptionIdKey,subscriptionId);
        if(AppInit.countryCode!=null && !AppInit.countryCode.isEmpty()){
            event.addCallbackParameter("countryCode", AppInit.countryCode);
        }
        if (SymptomCheckerRedirect.isSymptomRedirect) {
            event.addCallbackParameter("isSymptomChekerRedirect", "yes");
        }

        Adjust.trackEvent(event);

        Bundle bundle=getArguments();
        mobielNumber=bundle.getString("member_mobile","");
        // phone_verified must be exactly "1" for the member to count as verified. A verified
        // member goes to SendQuestionConferenceFragment; anyone else goes to
        // MobileVerificationFragment first.
        isMobileVerified="1".equals(bundle.getString("phone_verified"));

        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Success", "Credit_Card");

        Fragment fragment;
        fragment=new SendQuestionConferenceFragment();
        if (!isMobileVerified) {
            fragment=new MobileVerificationFragment();
        }

        // The next fragment receives the mobile number, gender and date of birth copied from this
        // fragment's arguments.
        Bundle bundle1=new Bundle();
        bundle1.putString("member_mobile",mobielNumber);
        bundle1.putString("gender",bundle.getString("gender"));
        bundle1.putString("date_of_birth",bundle.getString("date_of_birth"));
        fragment.setArguments(bundle1);

        FragmentsUtil.replaceFragmentWithoutBackStack(getActivity(), R.id.container, fragment);
    }


    /**
     * Builds a two-wheel month/year picker. Months are the fixed strings 01–12, and years run for
     * 50 entries from the current year, so a current year Y gives Y to Y+49. Both wheels wrap
     * around.
     */
    public void changeDate(View view){
        dateDialogManager=new Dialog(getActivity(), R.style.payment_DateDialog);
        dateDialogManager.setContentView(R.layout.app_dialog_custom_date_picker);
        dateDialogManager.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final String months [] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

        ArrayList<String> yearsList = new ArrayList<>();
        int start = Calendar.getInstance().get(Calendar.YEAR);
        for(int a=start;a<start+50;a++)
        {
            yearsList.add(a+"");
        }
        final String years [] = yearsList.toArray(new String [yearsList.size()]);

        final WheelView monthsWheel=(WheelView)dateDialogManager.findViewById(R.id.monthsWheel);
        ArrayWheelAdapter<String> monthsWheelAdapter=new ArrayWheelAdapter<String>(getActivity(),months);
        monthsWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        monthsWheelAdapter.setItemTextResource(R.id.text);
        monthsWheel.setViewAdapter(monthsWheelAdapter);

        monthsWheel.setCyclic(true);

        final WheelView yearsWheel=(WheelView)dateDialogManager.findViewById(R.id.yearsWheel);
        ArrayWheelAdapter<String> yearsWheelAdapter=new ArrayWheelAdapter<String>(getActivity(),years);
        yearsWheelAdapter.setItemResource(R.layout.wheel_text_centered);
        yearsWheelAdapter.setItemTextResource(R.id.text);
        yearsWheel.setViewAdapter(yearsWheelAdapter);

        yearsWheel.setCyclic(true);

        dateDialogManager.findViewById(R.id.btnSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is written as MM/YYYY, the seven-character form that registerCreditCard
                // parses.
                expireDate.setText(months[monthsWheel.getCurrentItem()]+"/"+years[yearsWheel.getCurrentItem()]);
                dateDialogManager.dismiss();
            }
        });
        final Button closeNotificationDialogBtn = (Button) dateDialogManager.findViewById(R.id.update_cancel);
        closeNotificationDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and leaves the expiry field unchanged.
                dateDialogManager.dismiss();
            }
        });

        Drawable dialogbg = activity.getResources().getDrawable(R.drawable.doctor_schedule_dialog_bg);
        dateDialogManager.getWindow().setBackgroundDrawable(dialogbg);

        dateDialogManager.show();
    }

    /**
     * Reports a failed card registration. It sends a failed-subscription analytics event and posts
     * status "NOK" with the stored card data to the same endpoint. Every kind of server response
     * shows the payment-failure alert and re-enables submit. With no connection nothing is sent.
     */
    private void sendCardRegistrationErrorInfo() {
        if(connectionDetector.isConnect())
        {

            String simOperatorName="";
            String simOperator="";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                simOperatorName = telephonyManager.getNetworkOperatorName();
                simOperator = telephonyManager.getNetworkOperator();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            AnalyticsFactory.sendFailedSubscription(paymentMethod,"", AppInit.countryCode,"",simOperatorName,simOperator);

            SelvivioNetworkRequest selvivioNetworkRequest=new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject response) throws JSONException {
                    dialogManager.dismissProgressDialog();
                    submitDisabled=false;
                    dialogManager.showAlertDialog(getString(R.string.payment_failure));
                }

                @Override
                public void onProcessFailed(JSONObject response) throws JSONException {
                    dialogManager.dismissProgressDialog();
                    submitDisabled=false;
                    AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Failure", "Credit_Card");
                    dialogManager.showAlertDialog(getString(R.string.payment_failure));
                }

                @Override
                public void onFailure() {
                    dialogManager.dismissProgressDialog();
                    submitDisabled=false;
                    AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Failure", "Credit_Card");
                    dialogManager.showAlertDialog(getString(R.string.payment_failure));
                }
            };

            selvivioNetworkRequest.getNetworkRequest(getActivity(), "/restapi/className/Subscription/methodName/paymentRegistration", JsonProducer.produceJsonToCreditCardSubscription(memberLogin.getId(),transactionToken.replace("cc.",""),transactionExpiryDate,transactionCardNumber,
                    transactionCardHolderName,"NOK",cardType,(String)GenericDataHolder.getInstance().retrieve("COUPON_KEY")));
        }
    }

    @Override
    public void setOnMenuClickListener() {
        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Menu", "Credit_Card");
    }

    @Override
    public void setDialogCancelListener() {
        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Cancel_No", "Credit_Card");
    }

    @Override
    public void doOnBackPressed() {
        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Cancel", "Credit_Card");

        if(checkTexts(new EditText[]{name,cardNumber,CVVNumber,expireDate}))
        {
            if(!dialogManager.getAlertDialog().isShowing()) {
                dialogManager.setDialogCancelListener(this);
                Button okButton = dialogManager.conferenceAlertDialog("", getString(R.string.confirm_back_creditcard));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Cancel_Yes", "Credit_Card");
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }
        }
        else
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Returns true at the first field holding any text, including spaces only. An empty array
     * returns false.
     */
    private boolean checkTexts(EditText editTexts []) {
        boolean result=false;

        for(int i = 0; i < editTexts.length; i++)
        {
            EditText editText=editTexts[i];
            if(editText.getText().toString().length()>0)
            {
                result=true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks in order: a wrong leading digit for the selected type gives a red border with no
     * message, then 1–15 digits after removing spaces gives the length message, and otherwise the
     * number is accepted. For example, with Visa selected, "4111 1111 1111 111" has 15 digits and
     * fails on length. With no type selected only the length is checked. Empty text resets the
     * field and clears focusError.
     */
    private void checkCardNumber(){
        int id=paymentTypeGroup.getCheckedRadioButtonId();
        if(id == R.id.radioButtonMaster && cardNumber.getText().toString().length() > 0 && !cardNumber.getText().toString().trim().startsWith("5") ){
                setValidation(cardNumber, false, true);
                helper.setErrorMessage(cardNumber, tilNumber, "");
                focusError = true;
        }
        else if(id == R.id.radioButtonVisa && cardNumber.getText().toString().length() > 0 && !cardNumber.getText().toString().trim().startsWith("4")) {
            setValidation(cardNumber, false, true);
            helper.setErrorMessage(cardNumber, tilNumber, "");
            focusError = true;
        }
        else if(cardNumber.getText().toString().trim().replace(" ","").length()<16 && cardNumber.getText().toString().trim().replace(" ","").length()>0) {

            setValidation(cardNumber, false, true);
            helper.setErrorMessage(cardNumber, tilNumber, activity.getString(R.string.card_number_err1));
            focusError = true;
        }
        else {
            if(cardNumber.getText().toString().length() > 0) {
                focusError = false;
                setValidation(cardNumber, true, true);
                helper.resetEditText(cardNumber, tilNumber);
            }else {
                focusError = false;
                resetValidation(cardNumber, true);
                helper.resetEditText(cardNumber, tilNumber);
            }

        }
    }

    /**
     * Opens the card scanner requiring expiry but not CVV or postal code, with manual entry
     * suppressed and in the app's theme and language. The result returns in onActivityResult under
     * MY_SCAN_REQUEST_CODE.
     */
    public void scanCard() {
        Intent scanIntent = new Intent(activity, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO,true);
        scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, AppInit.getLanguageShared(activity));

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    /**
     * Request code that onActivityResult uses to recognise scanner results.
     */
    private int MY_SCAN_REQUEST_CODE = 213;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_SCAN_REQUEST_CODE) {
            String resultDisplayStr;
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // only the redacted card number is put in the printed summary
                resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

                if (scanResult.isExpiryValid()) {
                    resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                }

                if (scanResult.cvv != null) {
                    resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                }

                if (scanResult.postalCode != null) {
                    resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
                }

                // Setting the number runs the text watcher, which regroups and re-validates it.
                // The type is selected afterwards, so the radio listener checks the filled-in
                // number.
                cardNumber.setText(scanResult.getFormattedCardNumber());
                CVVNumber.setText(scanResult.cvv);
                // The month is zero-padded to match the picker's MM/YYYY form, so 7 becomes "07".
                String month = String.format("%02d" , scanResult.expiryMonth);
                expireDate.setText(month+"/"+scanResult.expiryYear);

                if(scanResult.getCardType().equals(CardType.MASTERCARD))
                    paymentTypeGroup.check(R.id.radioButtonMaster);
                else if(scanResult.getCardType().equals(CardType.VISA))
                    paymentTypeGroup.check(R.id.radioButtonVisa);
            }
            else {
                resultDisplayStr = "Scan was canceled.";
            }
            System.out.println(resultDisplayStr);
        }
    }

    /**
     * Marks a field as valid or invalid: valid uses the normal background and invalid uses the red
     * border. With isDarwable the card field keeps its card icon; other fields get a green tick or
     * a red warning. For "ar" the icon goes at the start position, and for other languages at the
     * end.
     */
    public void setValidation(EditText et,boolean isSuccess, boolean isDarwable) {
        if(isSuccess){
            et.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.search_btn_bg,null));
            if(isDarwable) {
                if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.credict_cards_icon, 0, 0, 0);
                else
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.credict_cards_icon, 0);

            } else {

            if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.green_tick, 0, 0, 0);
                else
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.green_tick, 0);

            }
        } else {

            et.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.red_border,null));
            if (isDarwable) {
                if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.credict_cards_icon, 0, 0, 0);
                else
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.credict_cards_icon, 0);
            }
            else {
                if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.redwarning, 0, 0, 0);
                else
                    et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.redwarning, 0);

            }

        }
    }

    /**
     * Restores the neutral input background. The card number field keeps its card icon, while the
     * other fields lose all compound drawables.
     */
    public void resetValidation(EditText et,boolean isDarwable){
        et.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.search_input_bg,null));

        if(isDarwable) {
            if(AppInit.getLanguageShared(activity).equalsIgnoreCase("ar"))
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.credict_cards_icon ,0,0,0);
            else
                et.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.credict_cards_icon, 0);
        } else
            et.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
    }
}
