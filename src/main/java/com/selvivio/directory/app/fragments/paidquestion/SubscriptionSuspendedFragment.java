/*
 * Shows the subscription-suspended screen, filling its title, header and description from string
 * arguments passed in by the caller.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;

public class SubscriptionSuspendedFragment extends AbstractSelvivioFragment {

    private TextView tvPageHeader;
    private TextView tvPageDescription;


    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_subscribe_suspended, container, false);
        return view;
    }

    @Override
    public void initComponents(View v, FragmentActivity activity) {
        Bundle bundle = getArguments();
        // Without arguments the title stays unset and both text views keep whatever the layout
        // defines. Each missing key falls back to an empty string rather than null.
        if (bundle != null) {
            setTitle(bundle.getString("pageTitle", ""));

            // The views are only looked up when arguments exist, so both fields stay null
            // otherwise.
            tvPageHeader = (TextView) v.findViewById(R.id.tvSubscriptionSuspendedHeader);
            tvPageDescription = (TextView) v.findViewById(R.id.tvSubscriptionSuspendedDescription);
            tvPageHeader.setText(bundle.getString("pageHeader", ""));
            tvPageDescription.setText(bundle.getString("pageDescription", ""));


        }
    }
}
