/*
 * Shows a fixed terms-of-service layout: InflaterView builds the view, then initComponents sets
 * the screen title, with no input or stored state.
 */
package com.selvivio.directory.app.fragments.Registration;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;

/**
 * Shows the terms of service, opened from the registration form.
 */
public class TermsOfServiceFragment extends AbstractSelvivioFragment {

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view comes back unattached and container only supplies
        // layout parameters.
        return inflater.inflate(R.layout.fragment_terms_of_service, container, false);
    }

    @Override
    public void initComponents(View view, FragmentActivity activity) {
        setTitle(getString(R.string.screens_terms_title));
    }
}
