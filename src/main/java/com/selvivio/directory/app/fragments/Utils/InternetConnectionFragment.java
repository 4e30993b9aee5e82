/*
 * Shows a no-connection screen whose try-again button asks the host to reload its data.
 */
package com.selvivio.directory.app.fragments.Utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.util.R;

public class InternetConnectionFragment extends AbstractSelvivioFragment {

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_connection, container, false);
        return view;
    }

    @Override
    public void initComponents(View view, FragmentActivity activity) {
        Button btnRetry = (Button)view.findViewById(R.id.btnTryAgain);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a PaymentChooserActivity host reloads, through getData; with any other host
                // the tap does nothing. The host is read at click time, not taken from the setup
                // argument.
                if(getActivity() instanceof PaymentChooserActivity)
                    ((PaymentChooserActivity)getActivity()).getData();
            }
        });
    }
}
