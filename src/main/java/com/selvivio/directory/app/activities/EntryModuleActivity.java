package com.selvivio.directory.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Registration.LoginFragment;
import com.selvivio.directory.app.fragments.Registration.MemberRegistrationFragment;
import com.selvivio.directory.app.fragments.Registration.PublicQuestionFragment;
import com.selvivio.directory.app.fragments.Registration.VerifyAccountFragment;
import com.selvivio.directory.app.util.SelvivioActionBarActivity;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;

/**
 * Hosts log in (screenType 1), registration (2), the public question (3) and completing the
 * profile (4). The fragments of this flow place each other into five container ids; all of them
 * resolve to the one frame mainPage, where the newest fragment is drawn on top.
 */
public class EntryModuleActivity extends SelvivioActionBarActivity {

    protected IOnBackPressed iOnBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_module);

        FragmentsUtil.coverPagesBelow(this);

        if (savedInstanceState == null) {
            Fragment fragment;
            int container;
            switch (getIntent().getIntExtra("screenType", 1)) {
                case 2:
                    fragment = new MemberRegistrationFragment();
                    container = R.id.frame_container;
                    break;
                case 3:
                    fragment = new PublicQuestionFragment();
                    container = R.id.mainFrame;
                    break;
                case 4:
                    // Without arguments VerifyAccountFragment completes the logged-in member's profile.
                    fragment = new VerifyAccountFragment();
                    container = R.id.mainPage;
                    break;
                default:
                    fragment = new LoginFragment();
                    container = R.id.mainPage;
                    break;
            }
            FragmentsUtil.addFragmentWithoutBackStack(this, container, fragment);
        }
    }

    @Override
    public View findViewById(int id) {
        if (id == R.id.frame_container || id == R.id.mainFrame || id == R.id.LinearLayout02_Act
                || id == R.id.fragment_container_forgot_password)
            id = R.id.mainPage;
        return super.findViewById(id);
    }

    public void setOnBackPressedListener(IOnBackPressed iOnBackPressed) {
        this.iOnBackPressed = iOnBackPressed;
    }

    @Override
    public void onBackPressed() {
        // The fragments of this flow pop the back stack or finish the activity themselves.
        Fragment f = getSupportFragmentManager().findFragmentByTag("myFragment");
        if (f instanceof IOnBackPressed)
            ((IOnBackPressed) f).doOnBackPressed();
        else
            super.onBackPressed();
    }
}
