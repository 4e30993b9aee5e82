/*
 * Hosts the settings screen in the shared container and picks its first fragment by connectivity:
 * the settings fragment when connected, a no-connection fragment otherwise. When the network
 * callback later reports a connection, the settings fragment is added once. Back presses go to a
 * listener that a fragment registers through setOnBackPressedListener, and the normal back
 * handling runs after it.
 */
package com.selvivio.directory.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Settings.SettingsFragment;
import com.selvivio.directory.app.fragments.Utils.InternetConnectionFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.util.activity.ParentActivity;

public class SettingsActivity extends SelvivioActivity implements ParentActivity.INetworkState {
    protected IOnMenuClick iOnMenuClick;
    protected IOnBackPressed iOnBackPressed;
    /**
     * The flag is static, so every instance shares it; onCreate clears it, so connected adds the
     * settings fragment at most once per created screen.
     */
    private static Boolean shownInfo=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shownInfo=false;
        setContentView(R.layout.core_activity_container);
        setSelectedMenuItem(AppConstants.MENU_ITEM_SETTINGS);
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnect()) {
            Fragment f = new SettingsFragment();
            FragmentsUtil.addFragmentWithoutBackStack(activity,R.id.container, f);
        } else {
            Fragment f = new InternetConnectionFragment();
            FragmentsUtil.addFragmentWithoutBackStack(this, R.id.container, f);

        }
    }
    @Override
    public void onBackPressed() {

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        // The listener runs only when the fragment in the container implements IOnBackPressed and
        // a listener has been set; super.onBackPressed follows in every case.
        if (f instanceof IOnBackPressed) {
            if(iOnBackPressed!=null)
                iOnBackPressed.doOnBackPressed();
        }
        super.onBackPressed();
    }
    public void setOnBackPressedListener(IOnBackPressed iOnBackPressed) {
        this.iOnBackPressed = iOnBackPressed;
    }

    @Override
    public void connected() {
        if(!shownInfo){
            Fragment f = new SettingsFragment();
            FragmentsUtil.addFragmentWithoutBackStack(activity,R.id.container, f);
            shownInfo=true;
        }
    }

    @Override
    public void notConnected() {

    }

    @Override
    public void suspended() {

    }
}
