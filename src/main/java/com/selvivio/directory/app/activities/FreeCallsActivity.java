/*
 * Requests the logged-in member's free calls details when online and, on success, hands the parsed
 * referral object to FreeCallsFragment. Offline it shows the no-connection fragment instead.
 * Errors from the request are shown in an alert, and no fragment is added.
 */
package com.selvivio.directory.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.InternetConnectionFragment;
import com.selvivio.directory.app.fragments.freecalls.FreeCallsFragment;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.OnlineConsultationJsonReader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the member's referral details and shows them in FreeCallsFragment.
 */
public class FreeCallsActivity extends SelvivioActivity {

    /**
     * Set by the callers that want the share sheet to open as soon as the code is shown.
     */
    public static boolean instanceShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setSelectedMenuItem(AppConstants.MENU_ITEM_FREE_CALLS);
        // On recreation the fragment manager restores whatever was added, so neither the request
        // nor a fragment is repeated.
        if (savedInstanceState != null)
            return;
        if (new ConnectionDetector(this).isConnect())
            getReferralDetails();
        else
            FragmentsUtil.addFragmentWithoutBackStack(this, R.id.container, new InternetConnectionFragment());
    }

    private void getReferralDetails() {
        // Created before the request so each callback below shares the same dialog manager.
        final DialogManager dialogManager = new DialogManager(this);
        // The request runs with the activity's loader view and posts a body built from the session
        // member's id, so a member must be logged in.
        new SelvivioNetworkRequest(getVsLoader()) {
            @Override
            public void onProcessSuccess(JSONObject json) throws JSONException {
                Fragment fragment = new FreeCallsFragment();
                Bundle args = new Bundle();
                // The referral object travels as a Serializable argument under this exact key
                // string.
                args.putSerializable("/restapi/classNamerefferalCodeObj", new OnlineConsultationJsonReader().getReferralCodeObject(json));
                fragment.setArguments(args);
                FragmentsUtil.addFragmentWithoutBackStack(FreeCallsActivity.this, R.id.container, fragment);
            }

            @Override
            public void onProcessFailed(JSONObject json) throws JSONException {
                // Prefers the server's errorMessage and uses the generic text when it is null or
                // empty.
                dialogManager.showAlertDialog(errorMessage != null && !errorMessage.isEmpty()
                        ? errorMessage : getString(R.string.something_went_wrong));
            }

            @Override
            public void onFailure() {
                // This path hides the loader itself before showing the alert.
                getVsLoader().setVisibility(View.GONE);
                dialogManager.showAlertDialog(getString(R.string.something_went_wrong));
            }
        }.getNetworkRequest(this, "/restapi/className/Member/methodName/getFreeCallsDetails",
                new JsonProducer().produceJsonObjToGetFreeCallsDetails(sessionManager.getMemberDetails().getId()));
    }
}
