/*
 * Shows the screen for users in unsupported countries. It has a tappable support email, a button
 * that opens the website in a browser, and a back handler that leaves the app on a second press
 * within two seconds.
 */
package com.selvivio.directory.app.fragments.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvivio.directory.app.util.ConstantsAnalytics;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.util.R;

public class BlockedCountriesFragment extends AbstractSelvivioFragment implements IOnBackPressed {
    private TextView email;
    private Button tvGoToWebsite;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    private Boolean doubleBackToExitPressedOnce = false;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmenet_blocked_countries, container, false);
        return view;
    }

    @Override
    public void initComponents(View view, final FragmentActivity activity) {

        email = (TextView) view.findViewById(R.id.email);

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailAddress = getString(R.string.selvivio_customer_service);;
                // ACTION_SENDTO with a mailto URI offers only email apps, and the chooser asks
                // which one to use. The subject and body extras are empty.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",emailAddress, null));

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }
        });


        tvGoToWebsite = (Button) view.findViewById(R.id.openSelvivio);
        tvGoToWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(
                        ConstantsAnalytics.PAGE_NAME_OUT_OF_COUNTRY,
                        "OutOfCountry_ContinueToSelvivioWeb",
                        ConstantsAnalytics.CATEGORY_OUT_OF_COUNTRY);
                Uri webpage = Uri.parse("http://www.health-portal.example");
                Intent webIntent = new Intent(Intent.ACTION_VIEW,webpage);
                // The intent starts only when some app can handle it, which avoids
                // ActivityNotFoundException on devices without a browser.
                if(webIntent.resolveActivity(activity.getPackageManager()) != null)
                {
                    startActivity(webIntent);
                }
            }
        });
    }

    @Override
    public void doOnBackPressed() {
        implementBackBtn();
    }


    // a second back press within two seconds leaves the app
    public void implementBackBtn(){
        // A second press while the flag is set sends the user to the home screen, finishes the
        // host activity and ends the process with System.exit(0).
        if (doubleBackToExitPressedOnce) {

            Intent newIntent = new Intent(Intent.ACTION_MAIN);
            newIntent.addCategory(Intent.CATEGORY_HOME);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            getActivity().finish();

            System.exit(0);
            super.onDestroy();
            return;
        }

        doubleBackToExitPressedOnce = true;

        // The Handler is bound to the calling thread's looper. A press at 0 s and another at 1.5 s
        // exits. A second press at 2.5 s finds the flag cleared and starts a new two-second
        // window.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
