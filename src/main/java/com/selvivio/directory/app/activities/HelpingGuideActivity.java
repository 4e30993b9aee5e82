/*
 * Adds the help guide once, passing the intent extras as its arguments. On every creation where
 * the shared plan holder lacks a price, it loads the subscription plan and caches its price and
 * video id there. getPrice reads that cache.
 */
package com.selvivio.directory.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Guide.HelpingGuideFragment;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.ResponseLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the help guide. The intent extras (e.g. "help_target") become the guide's arguments.
 */
public class HelpingGuideActivity extends SelvivioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setSelectedMenuItem(AppConstants.MENU_ITEM_HELP);
        if (savedInstanceState == null) {
            Fragment f = new HelpingGuideFragment();
            // An empty Bundle is used when there are no extras, so the guide always receives
            // non-null arguments.
            f.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            FragmentsUtil.addFragmentWithoutBackStack(this, R.id.container, f);
        }
        // The plan price, asked as the settings screen asks it, when no screen has loaded it yet.
        if (SubscriptionPlanHolder.getInstance().retrieve("price") == null) {
            // Runs before memberLogin is read on the next line, which supplies the member id for
            // the request.
            getMemberLoggedData();
            new JsonGetter(this).getData(JsonProducer.produceJsonWithMemberId(memberLogin.getId()),
                    "/restapi/className/Subscription/methodName/getSubscriptionPlan", new ResponseLoader(this) {
                @Override
                public void readJson(JSONObject jsonObject) throws JSONException {
                    // The price is saved before videoId is read, so a response with a price but no
                    // videoId caches the price and then throws JSONException.
                    SubscriptionPlanHolder.getInstance().save("price", jsonObject.getString("price"));
                    SubscriptionPlanHolder.getInstance().save("videoId", jsonObject.getString("videoId"));
                }

                // Failures are ignored and cache nothing, so a later creation of this activity
                // asks again.
                @Override
                public void onProcessFailed(JSONObject jsonObject) {
                }

                @Override
                public void stopTask() {
                }
            });
        }
    }

    /**
     * The subscription price that this guide or the settings screen last loaded, or "" when none is known.
     */
    public String getPrice() {
        String price = SubscriptionPlanHolder.getInstance().retrieve("price");
        return price != null ? price : "";
    }
}
