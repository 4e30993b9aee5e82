/*
 * Builds the settings screen, which shows the member's subscription plan, payment method and
 * current language, with rows that open the unsubscribe and transaction history screens.
 * initComponents binds the views and click handlers, then requests the member's subscription; the
 * success, failure and error callbacks of that request decide which subscription views are
 * visible. The unsubscribe row passes subscriptionID to UnsubscribeFragment, and only a successful
 * subscription response fills that value. Choosing a language in the dialog saves and applies the
 * code, broadcasts "Language.changed" and re-requests the plan price through priceGetter and
 * getPriceLoader, which initComponents must have created first.
 */
package com.selvivio.directory.app.fragments.Settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.LanguageUtil;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.loaders.ResponseLoader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends AbstractSelvivioFragment {
    private TextView txt_plan_name, txt_payment_method, txt_language;
    private ViewGroup unSubscribe, txt_transaction_history, subscriptionInfo;
    private JsonGetter getter, priceGetter;
    private JsonProducer producer;
    /**
     * subscriptionID starts empty and is set only when the subscription response carries
     * unsubscribeFlag "1"; until then the unsubscribe click forwards the empty string.
     */
    private String subscriptionID = "", memberLoginId;
    private DialogManager dialogManager;
    private TextView txtUnsubscribeLabel, subscriptionInfoLabel, txtNotSubscribed;
    private DataLoader cancelSubscriptionLoader;
    private LinearLayout ll_language;
    private ResponseLoader getPriceLoader;
    private ConnectionDetector connectionDetector;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void initComponents(final View view, FragmentActivity activity) {
        setTitle(getString(R.string.settings));
        producer = new JsonProducer();
        getter = new JsonGetter(getActivity());
        dialogManager = new DialogManager(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());

        // The cast requires the host to be an SelvivioActivity. The member id is read once here and
        // reused by the subscription request.
        memberLoginId = ((SelvivioActivity) getActivity()).getMemberDetails().getId();


        txt_plan_name = (TextView) view.findViewById(R.id.txt_plan_name);
        txt_payment_method = (TextView) view.findViewById(R.id.txt_payment_method);
        txt_language = (TextView) view.findViewById(R.id.txt_language);
        ll_language = (LinearLayout) view.findViewById(R.id.ll_language);
        txt_transaction_history = (ViewGroup) view.findViewById(R.id.txt_transaction_history);
        txtUnsubscribeLabel = (TextView) view
                .findViewById(R.id.txtUnsubscribeLabel);
        subscriptionInfoLabel = (TextView) view
                .findViewById(R.id.subscriptionInfoLabel);
        txtNotSubscribed = (TextView) view.findViewById(R.id.txtNotSubscribed);

        // The language row label comes from the stored language code via getDisplayedLanguage, not
        // from the current device locale.
        txt_language.setText(getDisplayedLanguage());

        unSubscribe = (ViewGroup) view.findViewById(R.id.unSubscribe);
        subscriptionInfo = (ViewGroup) view.findViewById(R.id.subscriptionInfo);

        // Every click logs the analytics event with the current subscription id, but the screen
        // opens UnsubscribeFragment only when a connection is detected; offline, the click does
        // nothing else.
        unSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject object = new JSONObject();

                try {
                    object.put("subscriptionId", subscriptionID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsTracker.sendEventWithParams("Settings", "Settings_Unsubscribe", "Settings_Lang", object);

                if (connectionDetector.isConnect()) {

                    Fragment fragment = new UnsubscribeFragment();
                    Bundle bundle = new Bundle();
                    // UnsubscribeFragment receives the subscription history id from the
                    // subscription response under the key subscription_plan_id.
                    bundle.putString("subscription_plan_id", subscriptionID);
                    fragment.setArguments(bundle);
                    FragmentsUtil.replaceFragment(getActivity(),
                            R.id.container, fragment);
                }
            }
        });

        txt_transaction_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent("Settings", "Settings_TransactionHistory", "TransactionHistory");
                Fragment fragment = new TransactionHistoryFragment();
                FragmentsUtil.replaceFragment(v.getContext(), R.id.container, fragment);
            }
        });

        ll_language.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the language dialog; its buttons update the TextView passed here, so the
                // row label changes without reloading the fragment.
                changeLanguage(AppInit.getLanguageShared(v.getContext()), txt_language);

            }
        });

        // A response whose success field is the string "1" hides the unsubscribe row; if success
        // is missing, getString throws JSONException and the view is left as it is.
        cancelSubscriptionLoader = new DataLoader(null, getActivity()) {
            @Override
            public void stopTask() {

            }

            @Override
            public void readJson(JSONObject obj) throws JSONException {
                if (obj.getString("success").equals("1")) {
                    view.findViewById(R.id.unSubscribe).setVisibility(View.GONE);

                }
            }
        };

        // The subscription request starts before getPriceLoader is built; the price loader is
        // needed only later, from the language dialog buttons.
        getMemberSubscription();
        priceGetter = new JsonGetter(getActivity());
        getPriceLoader = new ResponseLoader(getActivity()) {

            @Override
            public void onProcessFailed(JSONObject obj) throws JSONException {
            }

            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {

                // Both values go into the SubscriptionPlanHolder singleton. Price is saved first,
                // so a response that has price but lacks videoId still updates price before
                // getString throws.
                SubscriptionPlanHolder.getInstance().save("price", jsonObject.getString("price"));
                SubscriptionPlanHolder.getInstance().save("videoId", jsonObject.getString("videoId"));
            }

            @Override
            public void stopTask() {

            }

        };
    }

    private void getMemberSubscription() {
        // Offline, no request is made and the subscription views keep whatever visibility the
        // layout gives them.
        if (connectionDetector.isConnect()) {
            // The request runs with the loader view supplied by the host SelvivioActivity's
            // getVsLoader.
            new SelvivioNetworkRequest(((SelvivioActivity) getActivity()).getVsLoader()) {
                @Override
                public void onProcessSuccess(JSONObject object) throws JSONException {
                    try {
                        // A flag of "1" shows the plan details and the unsubscribe row and hides
                        // the "not subscribed" text; any other value hides unsubscribe and shows
                        // that text. Any exception is only printed, so a missing key can leave
                        // views half-updated: if planName is absent, subscriptionInfo is already
                        // visible but the unsubscribe row is not.
                        if ((object.getString("unsubscribeFlag")).equals("1")) {

                            subscriptionInfo.setVisibility(View.VISIBLE);
                            subscriptionInfoLabel.setVisibility(View.VISIBLE);

                            txt_plan_name.setText(object.getString("planName"));
                            txt_payment_method.setText(object.getString("paymentMethod"));
                            subscriptionID = object.getString("subscriptionHistoryId");

                            unSubscribe.setVisibility(View.VISIBLE);
                            txtUnsubscribeLabel.setVisibility(View.VISIBLE);
                            txtNotSubscribed.setVisibility(View.GONE);
                        } else {
                            unSubscribe.setVisibility(View.GONE);
                            txtUnsubscribeLabel.setVisibility(View.GONE);
                            txtNotSubscribed.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onProcessFailed(JSONObject object) throws JSONException {
                    // A failed response hides all five subscription views, including the "not
                    // subscribed" notice, so no subscription state is shown.
                    subscriptionInfo.setVisibility(View.GONE);
                    subscriptionInfoLabel.setVisibility(View.GONE);
                    unSubscribe.setVisibility(View.GONE);
                    txtUnsubscribeLabel.setVisibility(View.GONE);
                    txtNotSubscribed.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    // A network failure hides the same five views as a failed response.
                    subscriptionInfo.setVisibility(View.GONE);
                    subscriptionInfoLabel.setVisibility(View.GONE);
                    unSubscribe.setVisibility(View.GONE);
                    txtUnsubscribeLabel.setVisibility(View.GONE);
                    txtNotSubscribed.setVisibility(View.GONE);
                }
            }.getNetworkRequest(getActivity(), "/restapi/className/Subscription/methodName/getMemberSubscription", JsonProducer.produceJsonWithMemberId(memberLoginId));
        }
    }

    /**
     * Maps the stored code to a label: "ar" gives the Arabic name, while "en" and any other code
     * give "English".
     */
    public String getDisplayedLanguage() {
        String lang = "English";
        String lCode = AppInit.getLanguageShared(getActivity());

        if (lCode.equals("ar")) {
            lang = "العربية";
        } else if (lCode.equals("en")) {
            lang = "English";
        }

        return lang;
    }

    public void changeLanguage(String lang_id, final TextView text) {
        // The private "languagePreferences" file is the store that AppInit.setCurrentLanguage
        // writes the chosen code to.
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                "languagePreferences", Context.MODE_PRIVATE);

        // The first button listener switches to Arabic and the second to English. Each one logs
        // the choice, updates the label, saves and applies the code, dismisses the dialog,
        // broadcasts "Language.changed" and re-requests the plan.
        Dialog alert = dialogManager.conferenceAlertDialog(getString(R.string.language), getString(R.string.change_language_message),
                "\u0639\u0631\u0628\u064a", "English",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent("Settings", "Settings_Arabic", "Settings_Lang");
                        text.setText("العربية");
                        AppInit.setCurrentLanguage(sharedPreferences, "ar");
                        LanguageUtil.changeLanguage(v.getContext(), "ar");
                        dialogManager.dismiss();

                        // Updates core activity and its fragments.
                        getActivity().sendBroadcast(new Intent("Language.changed"));

                        // Re-requesting the subscription plan here replaces the price and videoId
                        // in SubscriptionPlanHolder with values fetched after the language switch.
                        getPlanPrice();

                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent("Settings", "Settings_English", "Settings_Lang");
                        text.setText("English");
                        AppInit.setCurrentLanguage(sharedPreferences, "en");
                        LanguageUtil.changeLanguage(v.getContext(), "en");
                        dialogManager.dismiss();

                        getActivity().sendBroadcast(new Intent("Language.changed"));

                        getPlanPrice();
                    }
                });

        alert.show();

    }

    private void getPlanPrice() {
        // The member id here comes from memberLogin rather than from the memberLoginId field
        // cached in initComponents.
        priceGetter.getData(JsonProducer.produceJsonWithMemberId(memberLogin.getId()), "/restapi/className/Subscription/methodName/getSubscriptionPlan", getPriceLoader);
    }
}
