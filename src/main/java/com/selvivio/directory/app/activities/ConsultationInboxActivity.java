package com.selvivio.directory.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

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

        FragmentsUtil.coverPagesBelow(this);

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
