package com.selvivio.directory.app.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.util.AppInit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher screen: runs the AppInit start-up chain, which routes to the next screen and finishes
 * this one. A permission prompt from the chain (request code 0) holds it until the answer comes.
 */
public class SplashScreen extends AppCompatActivity {

    private AppInit appInit;
    private boolean chainEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (getIntent().getBooleanExtra("is_symptom_redirect", false))
            SymptomCheckerRedirect.isSymptomRedirect = true;

        appInit = new AppInit(this) {
            @Override
            public void continueToApp() {
                // Marks that the chain has reached its end, so a later permission answer resumes it.
                chainEnded = true;
                super.continueToApp();
            }
        };
        appInit.appIni();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 0)
            return;
        appInit.setIsWaitingForPermission(false);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        // Asking again after a refusal would prompt in a loop, so the country is read only when granted.
        if (granted)
            appInit.setCountryInfo();
        if (chainEnded)
            appInit.continueToApp();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
