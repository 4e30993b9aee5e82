/*
 * Shows the notice for a blocked user with an empty title and a contact line whose support email
 * is made tappable.
 */
package com.selvivio.directory.app.fragments.Utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.Common;
import com.selvivio.util.R;

public class BlockedUserFragment extends AbstractSelvivioFragment {

    private TextView tvContactSelvivio;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout_ attributes are not applied.
        View v = inflater.inflate(R.layout.fragment_blocked_user, null);
        return v;
    }

    @Override
    public void initComponents(View v, final FragmentActivity activity) {
       // hideMenuIcon exists only on SelvivioActivity. Any other host throws, the error is logged,
       // and the rest of the setup still runs.
       try {
           ((SelvivioActivity )activity).hideMenuIcon();
       }
        catch (Exception ex)
       {
           ex.printStackTrace();
       }

        // The empty title is also stored as currentTitle, so the base class keeps it empty when
        // the view is recreated.
        setTitle("");
        tvContactSelvivio = (TextView)v.findViewById(R.id.tvContactSelvivio);

        String email = tvContactSelvivio.getText().toString();

        SpannableString ss = new SpannableString(email);
        String emailAddress = getString(R.string.selvivio_customer_service);;

        // Same clickable email setup as the unsubscribe screen, with the link colour read through
        // ContextCompat.
        Common.clickableEmailAddress(activity,email,ss,emailAddress);

        tvContactSelvivio.setMovementMethod(LinkMovementMethod.getInstance());
        tvContactSelvivio.setLinkTextColor(ContextCompat.getColor(activity,R.color.mainColor));
        tvContactSelvivio.setText(ss);
    }
}
