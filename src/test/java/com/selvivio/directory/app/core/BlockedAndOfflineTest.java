/*
 * Robolectric tests of the home when it cannot serve the member. The stub server is set to refuse
 * member 101 for a given reason. The network can be cut and restored through the connectivity
 * shadow and a broadcast. Each test builds the home directly and waits for the fragment tagged
 * myFragment to change, and Core.restore is called after every test.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.BlockedCountriesFragment;
import com.selvivio.directory.app.fragments.Utils.BlockedUserFragment;
import com.selvivio.directory.app.fragments.Utils.InternetConnectionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;


@RunWith(RobolectricTestRunner.class)
public class BlockedAndOfflineTest {

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    /** The home's status check answers as the server does for a member it refuses for this reason. */
    static void refused(String reason) {
        // The stored status stands in for a subscription status, so the home's check returns the
        // refusal reason in its place.
        AppRun.SERVER.member("101").addProperty("subscriptionStatus", reason);
    }

    static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the device look offline, and a connected Wi-Fi info makes
        // it look online.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow alone tells no one, so the broadcast is sent for any receiver that
        // listens for connectivity changes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static Fragment shown(FragmentActivity screen) {
        // These screens are found by fragment tag, not by container id as in Steps.shown.
        return screen.getSupportFragmentManager().findFragmentByTag("myFragment");
    }

    @Test
    public void offlineTheHomeWaitsThenABlockedMemberIsToldWhom() throws Exception {
        refused("blockedUser");
        AppRun.logIn("101");
        // The network is cut before the home is built, so the home's first status check cannot
        // reach the server.
        network(false);
        FragmentActivity home = Robolectric.buildActivity(PaymentChooserActivity.class).setup().get();
        AppRun.runUntil(() -> shown(home) instanceof InternetConnectionFragment);
        TextView banner = (TextView) home.findViewById(com.selvivio.util.R.id.tv_internet_state);
        View retry = home.findViewById(R.id.btnTryAgain);
        // While offline, the banner shows the trying text and retry stays disabled.
        AppRun.runUntil(() -> banner.isShown() && !retry.isEnabled());
        assertEquals(home.getString(R.string.internet_connection_trying), banner.getText().toString());

        network(true);
        // Once online, retry is enabled and the banner reads connected before it hides.
        AppRun.runUntil(() -> retry.isEnabled());
        assertEquals(home.getString(R.string.internet_connected), banner.getText().toString());
        AppRun.runUntil(() -> !banner.isShown());

        // The retry now reaches the server, which refuses the member as blocked, and the sliding
        // title menu is gone.
        AppRun.tap(home, retry);
        AppRun.runUntil(() -> shown(home) instanceof BlockedUserFragment);
        assertEquals(View.GONE, home.findViewById(com.selvivio.util.R.id.slidingTitleMenuLL).getVisibility());
        TextView contact = (TextView) home.findViewById(R.id.tvContactSelvivio);
        Spanned text = (Spanned) contact.getText();
        // The contact text carries a clickable span over the support address, and clicking it must
        // start a mailto intent for that same address.
        ClickableSpan mail = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("support@app-host.example", text.subSequence(text.getSpanStart(mail), text.getSpanEnd(mail)).toString());
        mail.onClick(contact);
        assertEquals("mailto:support@app-host.example", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMemberInABlockedCountryCanWriteToUs() throws Exception {
        refused("notAvailableCountry");
        AppRun.logIn("101");
        // The network is not cut in this test, so the first status check reaches the server and
        // gets the country refusal.
        FragmentActivity home = Robolectric.buildActivity(PaymentChooserActivity.class).setup().get();
        AppRun.runUntil(() -> shown(home) instanceof BlockedCountriesFragment);
        home.findViewById(R.id.email).performClick();
        // The email button starts a chooser; the intent it wraps is a SENDTO intent whose mailto
        // data holds the support address.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@app-host.example", mail.getData().getSchemeSpecificPart());
    }
}
