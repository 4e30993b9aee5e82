/*
 * Lets a signed-in member link an insurance card as the payment method for a paid question, then
 * moves on to the next step of the consultation flow. Setup requests the country list, and
 * choosing a country from a dialog requests that country's insurance companies. Choosing a company
 * unlocks the membership-number field, and the link button sends the card for validation. A valid
 * card triggers a one-time campaign popup check, then an Adjust event, then a switch to mobile
 * verification or question sending. The selection fields `countryId`, `locationId`,
 * `insuranceNumber` and `flag` are shared between the dialogs, the loaders and the back handler.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.country.InsuranceCompany;
import com.selvivio.directory.app.model.country.InsuranceCountry;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.components.CampaignPopup;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must be a `PaymentChooserActivity`, because `continueFlow` and
 * `doOnBackPressed` cast to it without checking.
 */
public class InsuranceCardSubscriptionFragment extends AbstractSelvivioFragment implements IOnMenuClick, IOnBackPressed {

    /**
     * Holds the activity passed to `initComponents`; every dialog, cast and fragment switch uses
     * it, so it is null until that method runs.
     */
    private Activity activity;
    private JsonGetter getter = null;
    private JsonProducer producer = null;
    /**
     * Each loader parses one endpoint's reply: countries, companies for the chosen country, and
     * the card validation result.
     */
    private DataLoader dataLoaderCountries = null;
    private DataLoader dataLoaderCompanies = null;
    private DataLoader dataLoaderCard = null;

    /**
     * `countryId`, `locationId` and `insuranceNumber` start empty, and the link button refuses to
     * submit while any of them is still empty.
     */
    private String countryId = "";
    /**
     * Holds the chosen company's `insurance_location_id`, not a country value; it is sent with the
     * card number for validation.
     */
    private String locationId = "";
    private String insuranceNumber = "";
    private String companyId;
    private String memberLoginId;
    /**
     * The value "ar" makes every label use the Arabic name; any other value uses the English name.
     */
    String lang;

    /**
     * Both lists stay null until their loader gets a `success` of "1", and each later reply
     * replaces the list instead of adding to it.
     */
    private List<InsuranceCountry> countries;
    private List<InsuranceCompany> companies;

    private TextView txt_choose_country, txt_choose_company;
    private EditText txt_membership_number;
    private Button btnLink;

    private DialogManager dialogManager = null;
    private ConnectionDetector connectionDetector;
    /**
     * Becomes true once the user picks a country or company, so the back handler asks for
     * confirmation even while the number field is empty.
     */
    private boolean flag = false;
    private String mobielNumber = "";

    /**
     * Read from the fragment arguments in `continueFlow`; "0", which is also the default, sends
     * the user to mobile verification first.
     */
    private String isMobileVerified = "";
    /**
     * Taken from a valid card reply; it is added to the Adjust event only when it is non-empty.
     */
    private String subscriptionId = "";

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.paied_question_insurance_card_flow, container, false);
    }

    @Override
    public void initComponents(View v, final FragmentActivity activity) {

        // Stored before anything else, because the loaders and dialogs built below reach the
        // activity through this field.
        this.activity = activity;
        setTitle(getResources().getString(R.string.pay_with_insurance));
        setOnMenuClickListener();
        getter = new JsonGetter(activity);
        producer = new JsonProducer();
        lang = AppInit.getLanguageShared(activity);
        connectionDetector = new ConnectionDetector(activity);
        sessionManager = new SessionManager(activity);
        // `memberLogin` is inherited and must be non-null here; its id goes into the country
        // request and the card request.
        memberLoginId = memberLogin.getId();

        txt_choose_country = (TextView) v.findViewById(R.id.choose_country);
        txt_choose_company = (TextView) v.findViewById(R.id.choose_company);
        // The company picker and number field start disabled, so the user must choose a country
        // first and then a company.
        txt_choose_company.setEnabled(false);
        txt_membership_number = (EditText) v.findViewById(R.id.membership_number);
        txt_membership_number.setEnabled(false);
        btnLink = (Button) v.findViewById(R.id.btn_link);
        btnLink.setEnabled(true);
        dialogManager = new DialogManager(activity);

        // Loads the font from assets on every setup; it is applied only to the membership-number
        // field.
        Typeface type_light = Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf");
        txt_membership_number.setTypeface(type_light);


        // Card validation reply handler; it either advances the flow or reports the server's error
        // and allows a retry.
        dataLoaderCard = new DataLoader(null, activity) {
            @Override
            public void stopTask() {

            }

            @Override
            public void readJson(JSONObject object) throws JSONException {
                // All three conditions must hold. For example,
                // {"success":"1","valid":"1","subscription_id":"0"} takes the failure branch. Each
                // `getString` throws `JSONException` when its key is absent, and that exception
                // leaves `readJson`.
                if (object.getString("success").equals("1") && (object.getString("valid").equals("1") && !object.getString("subscription_id").equals("0"))) {

                    JSONObject params = new JSONObject();
                    try {
                        params.put("locationInsuranceId", locationId);
                        params.put("insuranceNumber", insuranceNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("Pay With Insurance Card", "InsuranceCard_Success", "InsuranceCard", params);

                    if (object.has("subscription_id")) {
                        subscriptionId = object.getString("subscription_id");
                    }

                    // Only the success path continues; the link button stays disabled because the
                    // fragment is about to be replaced.
                    checkCampaignData();
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("locationInsuranceId", locationId);
                        params.put("insuranceNumber", insuranceNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("Pay With Insurance Card", "InsuranceCard_Failure", "InsuranceCard", params);
                    // Re-enables the button disabled in the click handler, so a corrected number
                    // can be sent again.
                    btnLink.setEnabled(true);
                    // The failure branch expects an `errorMessage` key; without it `getString`
                    // throws before any alert is shown.
                    dialogManager.showAlertDialog(object.getString("errorMessage"));

                }



            }
        };

        // A reply whose `success` is not "1" is ignored, so the previous company list and the
        // picker's enabled state stay as they were.
        dataLoaderCompanies = new DataLoader(null, activity) {
            @Override
            public void stopTask() {

            }

            @Override
            public void readJson(JSONObject object) throws JSONException {
                if (object.getString("success").equals("1")) {
                    JSONArray array = object.getJSONArray("insuranceCompanies");
                    // A new list is built for each reply, so switching countries shows only the
                    // latest country's companies.
                    companies = new ArrayList<InsuranceCompany>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject companiesJson = array.getJSONObject(i);
                        // This is a local variable; the `locationId` field changes only when the
                        // user picks a company in the dialog.
                        String locationId = companiesJson.getString("insurance_location_id");
                        String companyArabic = companiesJson.getString("arabic_name");
                        String companyEnglish = companiesJson.getString("english_name");
                        InsuranceCompany country = new InsuranceCompany(locationId, companyArabic, companyEnglish, lang);
                        companies.add(country);
                    }
                    // Enabled only after a successful load, so the company dialog cannot open
                    // before a country has been chosen.
                    txt_choose_company.setEnabled(true);

                }
            }
        };
        // Country reply handler; on failure it shows `errorMessage` only when the key is present,
        // otherwise it does nothing.
        dataLoaderCountries = new DataLoader(null, activity) {
            @Override
            public void stopTask() {

            }

            @Override
            public void readJson(JSONObject object) throws JSONException {
                if (object.getString("success").equals("1")) {
                    JSONArray array = object.getJSONArray("countries");
                    countries = new ArrayList<InsuranceCountry>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject countriesJson = array.getJSONObject(i);
                        String countryId = countriesJson.getString("country_id");
                        String countryArabic = countriesJson.getString("countr_arabic");
                        String countryEnglish = countriesJson.getString("country_english");
                        InsuranceCountry country = new InsuranceCountry(countryId, countryArabic, countryEnglish, lang);
                        countries.add(country);
                    }
                } else if (object.has("errorMessage")) {
                    dialogManager.showAlertDialog(object.getString("errorMessage"));
                }
            }
        };
        // Requested once during setup. If the device is offline, `countries` stays null and the
        // country dialog has nothing to show.
        getInsuranceCountries();
        txt_choose_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current field value, which is null until the country load has
                // succeeded.
                showAlertDialogCountry(countries);
            }
        });


        txt_choose_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogCompany(companies);
            }
        });

        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try {
                    params.put("locationInsuranceId", locationId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsTracker.sendEvent("Pay With Insurance Card", "InsuranceCard_LinkCardAction", "InsuranceCard");
                // Disabled before validation so repeated taps cannot send duplicate requests; each
                // path that does not reach a server reply turns it back on.
                btnLink.setEnabled(false);
                insuranceNumber = txt_membership_number.getText().toString().trim();
                // An empty company, number or country shows one shared alert. For example, a typed
                // number with no company selected still has an empty `locationId`, so it ends
                // here.
                if (locationId.isEmpty() || insuranceNumber.isEmpty() || countryId.isEmpty()) {
                    dialogManager.showAlertDialog(getString(R.string.alert_insurance_card));
                    btnLink.setEnabled(true);
                } else {
                    setInsuranceCard();
                }


            }
        });
        try {
            // Resize mode lets the layout shrink above the keyboard so the number field stays
            // visible; any failure is only printed.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * When offline this does nothing, with no message to the user.
     */
    private void getInsuranceCountries() {
        if (connectionDetector.isConnect()) {
            getter.getData(producer.setInsuranceCountriesData(memberLoginId),
                    "/restapi/className/Insurance/methodName/getInsuranceCountries", dataLoaderCountries);
        }
    }

    private void getInsuranceCompanies(String countryId) {
        if (connectionDetector.isConnect()) {
            getter.getData(producer.setInsuranceCompaniesData(countryId),
                    "/restapi/className/Insurance/methodName/getInsuranceCompaniesByCountry", dataLoaderCompanies);
        }
    }

    /**
     * Takes a raw `List` whose items the click handler casts to `InsuranceCountry`. Any exception
     * while building or showing the dialog is swallowed by the empty catch, so the dialog silently
     * fails to appear.
     */
    private void showAlertDialogCountry(List items) {

        try {
            final Dialog alertDialog = new Dialog(activity,
                    R.style.DialogSlideAnim);
            alertDialog.setContentView(R.layout.list_for_specialization_with_dialog);
            final ListView lst = (ListView) alertDialog
                    .findViewById(R.id.list_content);
            TextView txt_title = (TextView) alertDialog.findViewById(R.id.title);
            ImageButton close = (ImageButton) alertDialog.findViewById(R.id.close);

            txt_title.setText(R.string.choose_country);

            // Uses the `R.id.txth` text view in each row, filled from each item's `toString()`.
            final ArrayAdapter<InsuranceCountry> adapter = new ArrayAdapter<InsuranceCountry>(
                    activity, R.layout.spinner_list,
                    R.id.txth, items);
            lst.setAdapter(adapter);
            if (alertDialog != null) {

                alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_shape));
                alertDialog.show();
            }
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int item, long id) {
                    // Marks that the user has made a selection, which the back handler checks
                    // before leaving without a prompt.
                    flag = true;
                    if (lang.equals("ar")) {
                        txt_choose_country.setText(((InsuranceCountry) adapter.getItem(item)).getCountryArabic());
                    } else {
                        txt_choose_country.setText(((InsuranceCountry) adapter.getItem(item)).getCountryEnglish());
                    }

                    // Choosing a country clears `locationId` and the company label. A company from
                    // an earlier country therefore cannot be submitted, and the link check fails
                    // until a new company is picked.
                    countryId = ((InsuranceCountry) adapter.getItem(item)).getCountryId();
                    locationId = "";
                    txt_choose_company.setText("");
                    // Starts the company request for the new country; the picker is re-enabled
                    // only when that reply succeeds.
                    getInsuranceCompanies(countryId);
                    alertDialog.dismiss();

                }
            });
        } catch (Exception e) {

        }


    }


    /**
     * Same dialog as the country picker, but over `InsuranceCompany` items; exceptions are
     * likewise swallowed silently.
     */
    private void showAlertDialogCompany(List items) {

        try {
            final Dialog alertDialog = new Dialog(activity,
                    R.style.DialogSlideAnim);
            alertDialog.setContentView(R.layout.list_for_specialization_with_dialog);
            final ListView lst = (ListView) alertDialog
                    .findViewById(R.id.list_content);
            TextView txt_title = (TextView) alertDialog.findViewById(R.id.title);
            ImageButton close = (ImageButton) alertDialog.findViewById(R.id.close);

            txt_title.setText(R.string.payment_choose_company);

            final ArrayAdapter<InsuranceCompany> adapter = new ArrayAdapter<InsuranceCompany>(
                    activity, R.layout.spinner_list,
                    R.id.txth, items);
            lst.setAdapter(adapter);
            if (alertDialog != null) {

                alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_shape));
                alertDialog.show();
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });


            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int item, long id) {
                    flag = true;
                    if (lang.equals("ar")) {
                        txt_choose_company.setText(((InsuranceCompany) adapter.getItem(item)).getCompanyArabic());
                        // The number field is unlocked whichever language is used, so typing
                        // becomes possible only after a company is chosen.
                        txt_membership_number.setEnabled(true);

                    } else {
                        txt_choose_company.setText(((InsuranceCompany) adapter.getItem(item)).getCompanyEnglish());
                        txt_membership_number.setEnabled(true);
                    }
                    // This is the only place `locationId` gets a non-empty value, and it is the id
                    // sent with the card number.
                    locationId = ((InsuranceCompany) adapter.getItem(item)).getLocationId();

                    alertDialog.dismiss();

                }
            });
        } catch (Exception e) {

        }


    }

    /**
     * Sends nothing when offline and re-enables the link button.
     */
    private void setInsuranceCard() {
        // When online, the button stays disabled until the card loader replies; only its failure
        // branch enables it again.
        if (connectionDetector.isConnect()) {
            getter.getData(producer.setInsuranceCardData(memberLoginId, insuranceNumber, locationId),
                    "/restapi/className/Insurance/methodName/isValidMemberInsurance", dataLoaderCard);
        } else {
            btnLink.setEnabled(true);
        }
    }

    // check campaign
    public void checkCampaignData() {
        // The campaign is read and then cleared from the shared holder, so a popup is shown at
        // most once, even if the flow is entered again.
        CampaignPopup campaignPopup = DataHolder.getInstance().getCampaignData();
        DataHolder.getInstance().saveCampaign(null); // Setting it to null to ensure that it will not be used any more

        if (campaignPopup == null) {
            continueFlow();
        } else {
            // Both buttons dismiss the popup and continue the same way, so the popup can only
            // delay the flow, not change it.
            dialogManager.splashCampaignDialog(campaignPopup.getHeader(), campaignPopup.getDescription(), campaignPopup.getFooter(), "",
                    campaignPopup.getImage(),
                    campaignPopup.getDialogImage(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            continueFlow();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            continueFlow();
                        }
                    }).show();
        }
    }


    /**
     * `getArguments()` must be non-null here. The activity must be a `PaymentChooserActivity`,
     * because its shared payment info becomes the next fragment's arguments.
     */
    public void continueFlow() {
        if (activity instanceof SelvivioActivity) {
            ((SelvivioActivity) activity).updateMenu(true);
        }

        // Taken from the arguments with a "" default; only the phone-verified flag below affects
        // the routing.
        mobielNumber = getArguments().getString("member_mobile", "");
        isMobileVerified = getArguments().getString("phone_verified", "0");

        // Sends the subscription event to Adjust; the subscription id, country code and
        // symptom-redirect marker are added only when present.
        AdjustEvent event = new AdjustEvent(AppInit.eventSubscriptionKey);
        event.addCallbackParameter(AppInit.eventMemberIdKey, memberLoginId);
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
        // This is the default target; it is replaced with mobile verification when the phone is
        // unverified.
        Fragment goToConsultationFlow = new SendQuestionConferenceFragment();
        // An unverified phone replaces this fragment without adding a back-stack entry. A verified
        // phone adds one, so back returns here from question sending.
        if (isMobileVerified.equals("0")) {
            goToConsultationFlow = new MobileVerificationFragment();
            goToConsultationFlow.setArguments(((PaymentChooserActivity) activity).getPaymentMethodSharedInfo());
            FragmentsUtil.replaceFragmentWithoutBackStack(activity, R.id.container, goToConsultationFlow);
        } else {
            goToConsultationFlow.setArguments(((PaymentChooserActivity) activity).getPaymentMethodSharedInfo());
            FragmentsUtil.replaceFragment(activity, R.id.container, goToConsultationFlow);
        }
    }


    @Override
    public void setOnMenuClickListener() {
        // Only records an analytics event; `initComponents` calls it once during setup.
        AnalyticsTracker.sendEvent("Pay With Insurance Card", "InsuranceCard_Menu", "InsuranceCard");
    }

    @Override
    public void doOnBackPressed() {
        AnalyticsTracker.sendEvent("Pay With Insurance Card", "InsuranceCard_Cancel", "InsuranceCard");
        // With nothing typed and nothing picked, control goes straight back to the activity's
        // `getData()`. Otherwise the user must confirm before the entered details are dropped.
        if (txt_membership_number.getText().length() <= 0 && !flag) {
            ((PaymentChooserActivity) activity).getData();

        } else {
            // Skipped while an alert is already showing, so repeated back presses do not open more
            // than one confirmation.
            if (!dialogManager.getAlertDialog().isShowing()) {
                Button response = dialogManager.conferenceAlertDialog("", getString(R.string.information_change));
                response.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.sendEvent("Credit Card", "CreditCard_Cancel_Yes", "Credit_Card");
                        // Confirming closes the dialog and pops the back stack, leaving this
                        // screen and discarding the selections.
                        dialogManager.dismiss();
                        ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();

                    }
                });
            }
        }
    }

}
