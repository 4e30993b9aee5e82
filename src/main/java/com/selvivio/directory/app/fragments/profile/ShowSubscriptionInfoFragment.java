/*
 * Shows the signed-in member's subscription by requesting it from the server for the member's id
 * and filling the subscribed layout with plan, payment method, renewal or end date and price. If
 * the server reports a processing failure, the fragment switches to the not-subscribed layout,
 * opens the payment chooser and finishes the host activity. The subscribe button does the same
 * hand-off. If that launch throws, both paths schedule an app relaunch and exit the process. When
 * hosted by a ProfileActivity or an EditSubscriptionSettingsActivity, the fragment registers
 * itself with the host for menu clicks, and only a ProfileActivity host also gets it as its
 * back-press listener.
 */
package com.selvivio.directory.app.fragments.profile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EditSubscriptionSettingsActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.ProfileActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.ProfileJsonReader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/*    
 *    Displays the member's subscription information
 */
public class ShowSubscriptionInfoFragment extends AbstractSelvivioFragment implements IOnMenuClick, IOnBackPressed {
    /**
     * Populated by getData(); the loading indicator comes from the host, so the host must be an
     * SelvivioActivity.
     */
    private TextView subscriptionType;
    private TextView paymentType;
    private TextView renewalDate;
    private TextView renewalDateTitle;
    private TextView paymentAmount;
    /**
     * txt_not_subscribed is shown only when unsubscribeFlag is "0", and tvDaily only when the
     * daily description is non-empty.
     */
    private TextView txt_not_subscribed, tvDaily;
    /**
     * The two layouts are always toggled in opposite directions: a successful response shows
     * subscriptionLayout, and a processing failure shows notSubscribedLayout.
     */
    private ViewGroup notSubscribedLayout, subscriptionLayout;
    private Button subscribeNow, editSubscription;
    /**
     * Holds the last daily payment description received, or "" when the response has no such key,
     * so the length check below never sees null.
     */
    private String showSubscriptionDailyText;
    private Context context;
    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private ProfileJsonReader reader = null;
    private ConnectionDetector connectionDetector = null;

    /*
     Inflating the fragment view
     */
    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.account_subscription_info, container, false);
    }

    /*
     This method is used to initialize the variables defined inside the fragment.
     @param view this is the view which represent the fragment itself.
     @param activity is used whenever we want to reference the activity from the fragment.
     @return void
     */
    @Override
    public void initComponents(View view, final FragmentActivity activity) {
        setTitle(getString(R.string.account_subscription_title));
        // Any other host type registers no listeners, so doOnBackPressed and
        // setOnMenuClickListener are not wired up from here.
        if (activity instanceof ProfileActivity) {
            ((ProfileActivity) activity).setOnBackPressedListener(this);
            ((ProfileActivity) activity).setOnMenuClickListener(this);
            ((ProfileActivity) activity).setSelectedMenuItem(1);
        } else if (activity instanceof EditSubscriptionSettingsActivity) {
            ((EditSubscriptionSettingsActivity) activity).setOnMenuClickListener(this);
            ((EditSubscriptionSettingsActivity) activity).setSelectedMenuItem(1);
        }

        getter = new JsonGetter(activity);
        producer = new JsonProducer();
        reader = new ProfileJsonReader();
        connectionDetector = new ConnectionDetector(activity);

        subscriptionType = (TextView) view.findViewById(R.id.member_subscriptionType);
        paymentType = (TextView) view.findViewById(R.id.member_paymentType);
        renewalDate = (TextView) view.findViewById(R.id.member_renewalDateTextView);
        renewalDateTitle = (TextView) view.findViewById(R.id.member_renewalDate);
        paymentAmount = (TextView) view.findViewById(R.id.member_paymentAmount);
        txt_not_subscribed = (TextView) view.findViewById(R.id.txt_not_subscribed);
        tvDaily = (TextView) view.findViewById(R.id.tvDaily);
        notSubscribedLayout = (RelativeLayout) view.findViewById(R.id.rl_not_subscribed);
        subscriptionLayout = (LinearLayout) view.findViewById(R.id.ll_subscribed);
        subscribeNow = (Button) view.findViewById(R.id.btn_subscribe_now);

        // Opens the payment chooser and finishes the host, so pressing back from the chooser does
        // not return to this screen.
        subscribeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent gotToChoosePaymentMethod = new Intent(activity, PaymentChooserActivity.class);
                    startActivity(gotToChoosePaymentMethod);
                    activity.finish();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Fallback if the launch throws: an RTC alarm set to the current time fires
                    // the package's launch intent, and the process then exits with status 2, so
                    // the app restarts from its launcher activity.
                    try {
                        // Schedule a relaunch of the app, then exit
                        Intent i = activity.getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(activity.getBaseContext(), 0, i, 0));
                        System.exit(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Runs last because the network callbacks write to the views bound above.
        getData();
    }

    private void getData() {
        // Without a connection no request is made and the views keep their layout defaults.
        // Otherwise the member id is posted as JSON to the subscription endpoint, and the result
        // arrives in one of the three callbacks below.
        if (connectionDetector.isConnect()) {
            // The cast throws ClassCastException unless the hosting activity is an
            // SelvivioActivity.
            new SelvivioNetworkRequest(((SelvivioActivity) getActivity()).getVsLoader()) {
                @Override
                public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                    try {
                        subscriptionLayout.setVisibility(View.VISIBLE);
                        notSubscribedLayout.setVisibility(View.GONE);

                        // org.json's getString throws rather than returns null for a missing key,
                        // so the has() check is what routes an absent description to "".
                        if (jsonObject.has("dailyPaymentDescription") && jsonObject.getString("dailyPaymentDescription") != null)
                            showSubscriptionDailyText = jsonObject.getString("dailyPaymentDescription");
                        else
                            showSubscriptionDailyText = "";

                        // The description is rendered as HTML; an empty one hides tvDaily
                        // entirely.
                        if (showSubscriptionDailyText.length() > 0) {
                            tvDaily.setVisibility(View.VISIBLE);
                            tvDaily.setText(Html.fromHtml(showSubscriptionDailyText));
                        } else
                            tvDaily.setVisibility(View.GONE);

                        // A missing key here throws JSONException, which the catch below swallows.
                        // The subscribed layout is then already visible, and the later fields stay
                        // unfilled.
                        subscriptionType.setText(jsonObject.getString("planType"));
                        paymentType.setText(jsonObject.getString("paymentMethod"));

                        // Only the exact string "0" switches the title to the end date and shows
                        // the unsubscribed note; any other value, such as "1", shows the renewal
                        // date title and hides the note.
                        if (jsonObject.getString("unsubscribeFlag").equals("0")) {
                            renewalDateTitle.setText(getString(R.string.account_end_date));
                            txt_not_subscribed.setVisibility(View.VISIBLE);
                            txt_not_subscribed.setText(getString(R.string.account_unsubscribed_note));
                        } else {
                            txt_not_subscribed.setVisibility(View.GONE);
                            renewalDateTitle.setText(getString(R.string.account_renewal_date));
                        }

                        renewalDate.setText(jsonObject.getString("renewalDate"));
                        // For example, priceLocal "9.99" and localCurrency "EUR" display as "9.99
                        // EUR".
                        paymentAmount.setText(jsonObject.getString("priceLocal") + " " + jsonObject.getString("localCurrency"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProcessFailed(JSONObject jsonObject) throws JSONException {
                    // A processing failure shows the not-subscribed layout and then immediately
                    // redirects to the payment chooser, finishing the host activity.
                    subscriptionLayout.setVisibility(View.GONE);
                    notSubscribedLayout.setVisibility(View.VISIBLE);
                    try {
                        Intent gotToChoosePaymentMethod = new Intent(getActivity(), PaymentChooserActivity.class);
                        startActivity(gotToChoosePaymentMethod);
                        getActivity().finish();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Same relaunch-and-exit fallback as the subscribe button, but reached
                        // through getActivity().
                        try {
                            // Schedule a relaunch of the app, then exit
                            Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                            AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(getActivity().getBaseContext(), 0, i, 0));
                            System.exit(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // A transport failure only shows a toast; the layouts and the host activity
                    // are left as they were.
                    Toast.makeText(getActivity(), getString(R.string.account_connection_failed), Toast.LENGTH_LONG).show();
                }

            }.getNetworkRequest(getActivity(), "/restapi/className/Subscription/methodName/getMemberSubscription", JsonProducer.produceJsonWithMemberId(memberLogin.getId()));
        }
    }


    @Override
    public void doOnBackPressed() {
        // The analytics event is sent before popping, so it is recorded even though the fragment
        // then leaves the screen.
        AnalyticsTracker.sendEvent("Member Profile Payment And Suscription", "Back", "MemberProfile_Payment_And_Suscription");
        // Popping the back stack returns to the previous fragment instead of closing the host
        // activity.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setOnMenuClickListener() {
        // A menu click only records an analytics event; the fragment takes no other action.
        AnalyticsTracker.sendEvent("Member Profile Payment And Suscription", "Menu", "MemberProfile_Payment_And_Suscription");
    }
}
