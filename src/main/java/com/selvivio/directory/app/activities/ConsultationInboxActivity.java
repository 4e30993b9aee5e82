package com.selvivio.directory.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.inbox.ConsultationInboxFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;

/**
 * Hosts the consultations inbox. With the extra "consultationId" the inbox opens that
 * consultation's details at once. The inbox and details live in fLContainer; the doctor profile
 * and invite pages open over them in the enclosing main_fragment_container.
 */
public class ConsultationInboxActivity extends SelvivioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_inbox);
        setSelectedMenuItem(2);

        // Pages opened over others get an opaque background that takes the touches.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (v.getBackground() == null)
                    v.setBackgroundResource(R.color.screens_page_background);
                v.setClickable(true);
            }
        }, false);

        if (savedInstanceState == null) {
            Fragment fragment = new ConsultationInboxFragment();
            String consultationId = getIntent().getStringExtra("consultationId");
            // Arguments are set only with an id: the inbox then opens that consultation's details.
            if (consultationId != null && !consultationId.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("consultationId", consultationId);
                fragment.setArguments(args);
            }
            FragmentsUtil.addFragmentWithoutBackStack(this, R.id.fLContainer, fragment);
        }
    }
}
