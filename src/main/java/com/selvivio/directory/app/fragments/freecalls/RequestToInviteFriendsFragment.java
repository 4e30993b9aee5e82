/*
 * Shows an invitation prompt whose text comes from the fragment arguments, then sends the user
 * either to sharing or away from the flow. The share button has two paths. With no
 * socialSharingText argument, it sets FreeCallsActivity.instanceShare and opens FreeCallsActivity;
 * FreeCallsFragment then consumes that flag to open the share sheet right away. Otherwise it
 * shares the given text directly. The skip link clears that flag and AppInit.redirectAction, opens
 * PaymentChooserActivity and finishes the current activity. A progress indicator is hidden at once
 * for consultation invites, and after three seconds otherwise.
 */
package com.selvivio.directory.app.fragments.freecalls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.FreeCallsActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConstantsAnalytics;
import com.selvivio.directory.app.util.components.AnalyticsTracker;

public class RequestToInviteFriendsFragment extends AbstractSelvivioFragment{

    private TextView tvTopText;
    private Button btnShare;
    private TextView tvSkip;
    /**
     * Defaults to empty, and empty is what selects the FreeCallsActivity path in the share click
     * handler.
     */
    private String socialMediaInviteText ="";

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_to_invite_friends, container, false);
    }

    @Override
    public void initComponents(final View v, final FragmentActivity activity) {
        setTitle(getString(R.string.free_calls_invitation_title));
        ((SelvivioActivity)activity).showMenuIcon();

        tvTopText = (TextView) v.findViewById(R.id.tvTopText);
        btnShare = (Button) v.findViewById(R.id.btnShare);
        // The typeface is loaded from assets each time the view is built and is applied to the
        // share button only.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/new_thin.otf");
        btnShare.setTypeface(font);
        tvSkip=(TextView)v.findViewById(R.id.tv_skip);
        tvTopText.setText(Html.fromHtml(getArguments().getString("invite_content","")));
        // ScrollingMovementMethod lets long invite text scroll inside the TextView instead of
        // being cut off.
        tvTopText.setMovementMethod(new ScrollingMovementMethod());
        socialMediaInviteText = getArguments().getString("socialSharingText", "");

        // Only the value "1", in any letter case, counts as a consultation invite; a missing
        // argument defaults to "" and takes the delayed branch.
        if (getArguments().getString("isConsultationInvite", "").equalsIgnoreCase("1")){
            v.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.tv_request_in_progress).setVisibility(View.INVISIBLE);
        }else {
            // Hide the progress indicator after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable is posted to a Handler created on this thread and runs after
                    // 3000 ms, hiding the same two views as the consultation branch.
                    if (v!=null) {
                        v.findViewById(R.id.loader).setVisibility(View.INVISIBLE);
                        v.findViewById(R.id.tv_request_in_progress).setVisibility(View.INVISIBLE);
                    }
                }
            },3000);
        }



        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialMediaInviteText.isEmpty()){
                    AnalyticsTracker.sendEvent("Post Call Rating Referral", "Post_Call_Rating_Referral_start", "Post Call Rating Referral");
                    // The flag must be set before the activity starts, because FreeCallsFragment
                    // reads it while building its view and clears it after sharing.
                    FreeCallsActivity.instanceShare = true;
                    Intent goIntent = new Intent(getActivity(), FreeCallsActivity.class);
                    startActivity(goIntent);
                }else {
                    AnalyticsTracker.sendEvent("Post Call Rating Referral", "social_sharing_invite_friends", "Social Sharing");
                    shareThroughSocialMedia(activity, socialMediaInviteText);
                }
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both statics stops a later visit to FreeCallsActivity from opening the
                // share sheet on its own, and drops any pending redirect.
                FreeCallsActivity.instanceShare=false;
                AppInit.redirectAction=null;
                Intent goToDashBoardTabActivity = new Intent(getActivity(), PaymentChooserActivity.class);
                // CLEAR_TOP together with NEW_TASK, plus finishing this activity, leaves the
                // payment chooser as the visible screen with nothing of this flow above it.
                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToDashBoardTabActivity);
                getActivity().finish();
            }
        });

    }

    /**
     * Works like the share method in FreeCallsFragment, including the same analytics event, but
     * shares the text passed in rather than a referral object's text.
     */
    private void shareThroughSocialMedia(Activity activity, String inviteText) {
        try {
            // send ga Event
            AnalyticsTracker.sendEvent(ConstantsAnalytics.PAGE_NAME_FREE_CALLS, "Referal_Free_Calls_Social_Media_Invite", ConstantsAnalytics.CATEGORY_REFERRAL);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,inviteText);
            startActivity(Intent.createChooser(intent, "Share"));
        }
        catch(Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
    }
}
