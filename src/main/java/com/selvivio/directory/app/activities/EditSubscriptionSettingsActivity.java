/*
 * Shows the subscription info in container when a connection is present at creation, otherwise the
 * no-connection fragment.
 */
package com.selvivio.directory.app.activities;

import android.os.Bundle;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.InternetConnectionFragment;
import com.selvivio.directory.app.fragments.profile.ShowSubscriptionInfoFragment;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;

/**
 * The subscription screen of the side menu. ShowSubscriptionInfoFragment registers its menu
 * listener and selects the menu row itself.
 */
public class EditSubscriptionSettingsActivity extends SelvivioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Runs only on first creation. After recreation the fragment manager restores the fragment
        // already added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            // Connectivity is checked once here, so this activity does not swap fragments if the
            // connection changes later.
            if (new ConnectionDetector(this).isConnect())
                FragmentsUtil.addFragmentWithoutBackStack(this, R.id.container, new ShowSubscriptionInfoFragment());
            else
                FragmentsUtil.addFragmentWithoutBackStack(this, R.id.container, new InternetConnectionFragment());
        }
    }
}
