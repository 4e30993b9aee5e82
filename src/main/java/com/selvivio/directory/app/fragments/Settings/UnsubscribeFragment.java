/*
 * Shows the unsubscribe screen, where a member picks cancellation reasons from an expandable list
 * or types feedback, then cancels a subscription. initComponents builds the list with a header and
 * with a footer that holds the submit button. It then fetches the reason categories through
 * getUnsubscribedReasons and reads the subscription id from the arguments. A submit click copies
 * the adapter's selection into the reasons field and calls cancelSubscriptionContract, which logs
 * analytics and posts the request; on success it reports to Adjust and restarts SettingsActivity.
 * The connected callback fetches the reasons again while the list is still empty.
 */
package com.selvivio.directory.app.fragments.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selvivio.directory.app.activities.SettingsActivity;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.rating.RatingDoctorReasons;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.Common;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.adapter.UnsubscribeExpandableAdapter;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.util.R;
import com.selvivio.util.activity.ParentActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeFragment extends AbstractSelvivioFragment implements IOnBackPressed, ParentActivity.INetworkState {

    private ExpandableListView expReasons;
    /**
     * Starts empty and is replaced by the parsed server list on each successful load. connected()
     * reads its size to decide whether to fetch again.
     */
    List<RatingDoctorReasons> reasonsList;
    private FragmentActivity activity;
    UnsubscribeExpandableAdapter adapter;
    private final String REASONS_KEY = "reasons";
    private final String UNSUBSCRIPTION_VALUE = "2";
    /**
     * Filled from the adapter on each submit click just before cancelSubscriptionContract runs,
     * which reads it for both the analytics payload and the request.
     */
    JSONArray reasons;
    private Button btnUnsubscribe;
    private ViewGroup rlLoading;
    private String memberLoginId;
    private ConnectionDetector connectionDetector;
    private DialogManager dialogManager;
    private TextView tvContactUs;
    /**
     * Taken from the "subscription_plan_id" argument, and stays null when the fragment has no
     * arguments.
     */
    private String subscriptionId;
    private JsonProducer producer;
    /**
     * -1 means no group has been expanded yet. Expanding group 2 and then group 5 collapses 2 and
     * stores 5.
     */
    private int lastExpandedPosition = -1;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the base class returns this view from onCreateView and the
        // container attaches it.
        View view = inflater.inflate(R.layout.fragment_unsubscribe, container, false);
        return view;
    }

    @Override
    public void initComponents(View v, final FragmentActivity activity) {
        setTitle(getString(R.string.header_unsubscribe));
        ((SettingsActivity) activity).setOnBackPressedListener(this);
        reasonsList = new ArrayList<RatingDoctorReasons>();
        adapter = new UnsubscribeExpandableAdapter(getContext(),reasonsList,UNSUBSCRIPTION_VALUE);

        // Both are inflated without a parent and only become part of the screen through
        // addHeaderView and addFooterView below.
        View reasonsHeader = LayoutInflater.from(activity).inflate(R.layout.unsubscribe_expandable_header, null);
        View reasonsFooter = LayoutInflater.from(activity).inflate(R.layout.unsubscribe_expandable_footer, null);

        expReasons = (ExpandableListView) v.findViewById(R.id.expReasons);
        expReasons.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        // keep only one group expanded at a time
        expReasons.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expReasons.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        // The submit button and the contact text sit in the footer layout, so they are looked up
        // there rather than in the fragment's root view.
        btnUnsubscribe = (Button) reasonsFooter.findViewById(R.id.btnUnsubscribe);

        tvContactUs = (TextView)reasonsFooter.findViewById(R.id.tvContactUs);
        // Header and footer are added before setAdapter, which ListView requires on older Android
        // versions.
        expReasons.addHeaderView(reasonsHeader);
        expReasons.addFooterView(reasonsFooter);

        expReasons.setAdapter(adapter);
        this.activity = activity;
        ((SettingsActivity) activity).setOnBackPressedListener(this);
        producer = new JsonProducer();
        connectionDetector = new ConnectionDetector(activity);
        dialogManager = new DialogManager(activity);
        // This cast requires an SelvivioActivity host. The id is read once and reused for the
        // request and the Adjust event.
        memberLoginId = ((SelvivioActivity) activity).getMemberDetails().getId();


        btnUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasons = adapter.getSelectedItemsAsJSON();
               String feedback = adapter.getFeedBack();

                // Either part is enough. One checked reason with empty feedback submits, while
                // nothing checked and empty feedback shows the alert and leaves the button
                // enabled.
                if(reasons.length() > 0 || !feedback.isEmpty())
                {
                    // Disabled to block a second submission. Only the two failure callbacks, or no
                    // connection, enable it again; success leaves the screen.
                    btnUnsubscribe.setEnabled(false);
                    cancelSubscriptionContract(feedback);
                }

                else
                    dialogManager.showAlertDialog(getString(R.string.please_submit_reason_or_feedback));

            }
        });

        // The displayed contact text, a span built from it and the customer service address go to
        // Common.clickableEmailAddress. LinkMovementMethod is what lets clickable spans in a
        // TextView take taps.
        String email = tvContactUs.getText().toString();

        SpannableString ss = new SpannableString(email);
        String emailAddress = getString(R.string.selvivio_customer_service);;

        Common.clickableEmailAddress(activity,email,ss,emailAddress);

        tvContactUs.setMovementMethod(LinkMovementMethod.getInstance());
        tvContactUs.setLinkTextColor(getResources().getColor(R.color.mainColor));
        tvContactUs.setText(ss);

        // The fetch does not use subscriptionId, so the arguments can be read after it.
        getUnsubscribedReasons();

        Bundle bundle = getArguments();
        if(bundle != null) {
            subscriptionId = bundle.getString("subscription_plan_id");
        }

    }




    /**
     * Does nothing while offline, and connected() calls it again later if the list is still empty.
     * It shows the activity's loader view, whereas the cancellation uses the progress dialog.
     */
    private void getUnsubscribedReasons()
    {
        if (connectionDetector.isConnect()){
            new SelvivioNetworkRequest(((SelvivioActivity) activity).getVsLoader()) {
                @Override
                public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                    expReasons.setVisibility(View.VISIBLE);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // Gson parses the response's "reasons" array into RatingDoctorReasons objects.
                    // A response without that key makes getJSONArray throw JSONException.
                    reasonsList = gson.fromJson(jsonObject.getJSONArray(REASONS_KEY).toString(), new TypeToken<ArrayList<RatingDoctorReasons>>() {}.getType());
                    adapter.updateList(reasonsList);

                }

                @Override
                public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                    // Shows the server's errorMessage when it is non-empty and a generic message
                    // otherwise; the reason list is left as it was.
                    Toast.makeText(getActivity(), errorMessage.isEmpty() ? getString(R.string.something_wrong_occured) : errorMessage, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure() {
                    // A failure with no server response gets only the generic message.
                    Toast.makeText(getActivity(), getString(R.string.something_wrong_occured), Toast.LENGTH_LONG).show();
                }
            }.getNetworkRequest(activity, "/restapi/className/Member/methodName/getCategorizedServiceReason", JsonProducer.produceJsonForUnsubscribedReasons("unsubscribe", "21", getString(R.string.density_name)));
        }
    }


    /**
     * Sends the cancellation. While offline nothing is sent and the button is enabled again.
     */
    private void cancelSubscriptionContract(String feedback){
        if (connectionDetector.isConnect()){

            // This object only feeds the analytics event. The request body is built separately by
            // JsonProducer from the member id, reasons and feedback, and subscriptionId is not
            // passed to it.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("otherReason", feedback);
                jsonObject.put("reasons", reasons);
                // org.json drops a key whose value is null, so without the argument the event
                // carries no subscriptionId.
                jsonObject.put("subscriptionId", subscriptionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsTracker.sendEventWithParams("Unsubscribe Reasons", "Unsubscribe_Reasons_Submit", "Unsubscribe_Reasons", jsonObject);

            // Each of the three outcome callbacks dismisses this dialog.
            dialogManager.showProgressDialog();
             new SelvivioNetworkRequest(){
                 @Override
                 public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                     dialogManager.dismissProgressDialog();
                     AnalyticsFactory.sendSuccessUnsubscribe();

                     AdjustEvent adjustEvent = new AdjustEvent(AppInit.eventUnsubscribeKey);
                     adjustEvent.addCallbackParameter(AppInit.eventMemberIdKey, memberLoginId);
                     // Prefers the id from the arguments. When that is null or empty, it falls
                     // back to a "subscriptionId" field in the response, and it adds nothing if
                     // neither exists.
                     if(subscriptionId != null && !subscriptionId.isEmpty())
                     {
                         adjustEvent.addCallbackParameter(AppInit.eventSubscriptionIdKey, subscriptionId);
                     } else  if (jsonObject.has("subscriptionId")){
                         adjustEvent.addCallbackParameter(AppInit.eventSubscriptionIdKey, jsonObject.getString("subscriptionId"));
                     }
                     // The country code and the symptom-checker flag are added only when set, so
                     // the member id is the one parameter every event carries.
                     if(AppInit.countryCode != null && !AppInit.countryCode.isEmpty()){
                         adjustEvent.addCallbackParameter("countryCode", AppInit.countryCode);
                     }
                     if(SymptomCheckerRedirect.isSymptomRedirect){
                         adjustEvent.addCallbackParameter("isSymptomChekerRedirect", "yes");
                     }
                     Adjust.trackEvent(adjustEvent);

                     // The menu is refreshed only for a SelvivioActivity host.
                     // FLAG_ACTIVITY_CLEAR_TOP then removes any activities above an existing
                     // SettingsActivity in the task before this host finishes.
                     if(activity instanceof SelvivioActivity)
                         ((SelvivioActivity)activity).updateMenu(false);
                     Intent intent = new Intent(activity, SettingsActivity.class);
                     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     activity.startActivity(intent);
                     activity.finish();
                 }

                 @Override
                 public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                     // Both failure paths report the failed unsubscribe, dismiss the dialog and
                     // re-enable the button so the user can submit again.
                     Toast.makeText(getActivity(), errorMessage.isEmpty() ? getString(R.string.something_wrong_occured) : errorMessage, Toast.LENGTH_LONG).show();
                     AnalyticsFactory.sendFailureUnsubscribe();
                     dialogManager.dismissProgressDialog();
                     btnUnsubscribe.setEnabled(true);
                 }

                 @Override
                 public void onFailure() {
                     Toast.makeText(getActivity(), getString(R.string.something_wrong_occured), Toast.LENGTH_LONG).show();
                     AnalyticsFactory.sendFailureUnsubscribe();
                     dialogManager.dismissProgressDialog();
                     btnUnsubscribe.setEnabled(true);
                 }
             }.getNetworkRequest(activity,"/restapi/className/Subscription/methodName/unsubscribeService", JsonProducer.produceJsonForUnsubscribeForomService(memberLoginId,reasons,feedback));
        }
        else
            btnUnsubscribe.setEnabled(true);

    }

    /**
     * Only logs the back event with the subscription id; this method does not navigate.
     */
    @Override
    public void doOnBackPressed() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subscriptionId", subscriptionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams("Unsubscribe Reasons", "Unsubscribe_Reasons_Back", "Unsubscribe_Reasons", jsonObject);

    }

    /**
     * Network-state callback. It fetches only while the list is empty, for example after the
     * screen opened offline or the server returned no reasons.
     */
    @Override
    public void connected() {
        if(reasonsList.size() == 0)
            getUnsubscribedReasons();
    }

    @Override
    public void notConnected() {

    }

    @Override
    public void suspended() {

    }
}
