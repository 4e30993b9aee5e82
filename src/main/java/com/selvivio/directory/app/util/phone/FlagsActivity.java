/*
 * Hosts the phone-verification fragment. It is added only on a fresh start, because after
 * recreation the fragment manager restores it and a second add would stack a duplicate.
 */
package com.selvivio.directory.app.util.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvivio.directory.app.R;

public class FlagsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flags_activity_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    new VerifyPhoneFragment()).commit();
        }
    }
}
