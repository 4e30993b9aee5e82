/*
 * Shows the subscription limit screen and turns the back key into a double-press exit. The first
 * press only arms a two-second window. A second press inside that window sends the user to the
 * launcher and ends the process.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.view.AlttibiTextView;

public class SubscriptionLimitFragment extends AbstractSelvivioFragment implements IOnBackPressed {
    /**
     * Set by the first back press and cleared by a delayed task two seconds later; while it is
     * true, the next back press exits instead of re-arming.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_limit, container, false);
        return view;
    }

    @Override
    public void initComponents(View v, FragmentActivity activity) {
        AlttibiTextView.overrideFonts(activity,v);
    }

    @Override
    public void doOnBackPressed() {
        implementBackBtn();
    }

    public  void implementBackBtn() {
        // First press: arm the flag and post a reset on a main-thread Handler. For example, a
        // second press at 1.5 s exits, while one at 2.5 s finds the flag cleared and arms it
        // again.
        if (doubleBackToExitPressedOnce == false) {
            doubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            // Second press within the window: bring up the home screen on a new, cleared task,
            // finish the hosting activity and terminate the process.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            getActivity().finish();
            System.exit(0);
            super.onDestroy();
        }
    }
}
