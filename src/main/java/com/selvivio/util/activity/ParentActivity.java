/*
 * Base activity that wraps each subclass layout in a shared frame holding a toolbar, a
 * connectivity banner and a loader stub, and shows the network state on screen. onCreate calls
 * setupMenu to inflate that frame. The overridden setContentView then places the subclass layout
 * inside the content frame, so subclasses must call super.onCreate before setContentView.
 * "InternetConnectionState" broadcasts update the banner, enable or disable the Buttons in the
 * content, and notify an optional INetworkState listener; a connected banner hides itself after
 * five seconds. A "Language.changed" broadcast restarts the activity, and the saved language
 * decides which side of the banner its icon sits on.
 */
package com.selvivio.util.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvivio.util.R;
import com.selvivio.util.connection.InternetConnectionStatesReceiver;
import com.selvivio.util.model.Holder;

public class ParentActivity extends AppCompatActivity {
    private static final String TAG = "ParentActivity";
    /**
     * Set to the most recently created instance in onCreate and cleared in onDestroy while it
     * still points to that instance.
     */
    public static ParentActivity activity;
    /**
     * Holds the last state delivered to the network receiver; it is read straight after being set
     * to decide whether to schedule the banner hide.
     */
    private Holder<NetworkInfo.State> stateHolder;
    /**
     * When set, it replaces the default back handling entirely, so the listener must finish or
     * navigate itself.
     */
    IBackPressListener iBackPressListener;
    private BroadcastReceiver mLangaugeChangedReceiver;

    private ViewStub vsLoader;
    private TextView tvInternetInfo;
    private INetworkState networkState;
    public interface IBackPressListener {
        public void onBackPress();
    }

    private BroadcastReceiver internetState;

    public void setNetworkStateListener(INetworkState networkState) {
        this.networkState = networkState;
    }

    public interface INetworkState {
        void connected();

        void suspended();

        void notConnected();

    }

    /**
     * Bound to the thread that constructs the activity; it carries both the delayed banner hide
     * and the check posted from onResume.
     */
    final Handler handler = new Handler();
    private LayoutInflater inflater;
    private FrameLayout contentFL;
    /**
     * Hides the banner. Each new broadcast removes it before anything else, so an older
     * five-second timer cannot hide a newer warning.
     */
    private Runnable runnable;


    /**
     * Reads the language code from the "languagePreferences" file and falls back to "en" when
     * nothing has been saved.
     */
    public static String getLanguageShared(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("languagePreferences", Context.MODE_PRIVATE);
        return prefs.getString("SAVEDLANGUAGE", "en");

    }

    /**
     * commit writes synchronously. getLanguageShared only sees the value if the caller passes the
     * "languagePreferences" preferences.
     */
    public static void setCurrentLanguage(SharedPreferences pref, String language) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("SAVEDLANGUAGE", language);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that implements INetworkState becomes its own listener without any extra
        // call.
        if (this instanceof INetworkState) {
            setNetworkStateListener((INetworkState) this);
        }

        // Must run before any setContentView call, because the override uses the inflater and
        // contentFL that this sets.
        setupMenu();

        stateHolder = new Holder<>();
        runnable = new Runnable() {
            @Override
            public void run() {
                tvInternetInfo.setVisibility(View.GONE);
            }
        };


        activity = ParentActivity.this;
        mLangaugeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Finishing and then relaunching with the same intent recreates the screen, so its
                // resources load in the newly chosen language.
                finish();
                startActivity(getIntent());

            }
        };

        internetState = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo.State state = (NetworkInfo.State) intent.getSerializableExtra("state");
                boolean isInternetAvailable = intent.getBooleanExtra("isInternetAvailable", false);
                stateHolder.hold(state);
                handler.removeCallbacks(runnable);

                // Online needs both CONNECTED and a successful host probe. CONNECTED with a failed
                // probe falls to the last branch and is treated like DISCONNECTED.
                if (state.equals(NetworkInfo.State.CONNECTED) && isInternetAvailable) {

                    tvInternetInfo.setText(getString(R.string.internet_connected));
                    tvInternetInfo.setVisibility(View.VISIBLE);
                    changeNetworkState(tvInternetInfo, Color.parseColor("#cae7e5"), Color.parseColor("#178988"), R.drawable.connected);
                    disableEnableControls(true, contentFL);
                    if (networkState != null) {
                        networkState.connected();
                    }

                } else if (state.equals(NetworkInfo.State.SUSPENDED)) {
                    tvInternetInfo.setText(R.string.internet_connection_trying);
                    tvInternetInfo.setVisibility(View.VISIBLE);
                    changeNetworkState(tvInternetInfo, Color.parseColor("#fcf1ee"), Color.parseColor("#eb7053"), R.drawable.suspended);
                    disableEnableControls(false, contentFL);
                    if (networkState != null) {
                        networkState.suspended();
                    }

                } else {

                    tvInternetInfo.setText(getString(R.string.internet_connection_trying));
                    tvInternetInfo.setVisibility(View.VISIBLE);
                    changeNetworkState(tvInternetInfo, Color.parseColor("#fcf1ee"), Color.parseColor("#eb7053"), R.drawable.suspended);
                    disableEnableControls(false, contentFL);

                    if (networkState != null) {
                        networkState.notConnected();
                    }

                }

                System.out.println("stateeeee" + state);
                // held() returns the state just stored, so the five-second hide is scheduled only
                // after a confirmed connection.
                if (stateHolder.held().equals(NetworkInfo.State.CONNECTED) && isInternetAvailable) {
                    handler.postDelayed(runnable, 5000);
                }
            }
        };
        //the network receiver is registered in onResume
        registerReceiver(mLangaugeChangedReceiver, new IntentFilter("Language.changed"));
    }

    private void changeNetworkState(TextView tvInternetInfo, int lightColor, int mainColor, int resource) {
        tvInternetInfo.setBackgroundColor(lightColor);
        tvInternetInfo.setTextColor(mainColor);
        // For "ar" the icon goes on the right edge instead of the left.
        if(getLanguageShared(this).equals("ar")) {
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
        }else {
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
        }
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels with rounding. At density 2.0 that is 16*2+0.5=32.5, which
        // truncates to 32 px.
        int padding = (int) (16 * scale + 0.5f);
        tvInternetInfo.setCompoundDrawablePadding(padding);
    }

    /**
     * Same styling as the overload above, and it also sets the text and visibility, which is what
     * the onResume check needs.
     */
    private void changeNetworkState(TextView tvInternetInfo, int lightColor, int mainColor, int resource, int visibility, String internetText) {
        tvInternetInfo.setBackgroundColor(lightColor);
        tvInternetInfo.setTextColor(mainColor);
        if(getLanguageShared(this).equals("ar")) {
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
        }else {
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
        }
        final float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * scale + 0.5f);
        tvInternetInfo.setCompoundDrawablePadding(padding);
        tvInternetInfo.setText(internetText);
        tvInternetInfo.setVisibility(visibility);
    }


    /**
     * Walks the view tree depth-first and toggles only Button instances. Other views, such as text
     * fields, keep their enabled state.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof Button) {
                child.setEnabled(enable);
                Log.d("buttondisabled", "buttondisabled");
            } else if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    protected void setupMenu() {
        // Calls super because this class overrides setContentView to inflate into the content
        // frame instead.
        super.setContentView(R.layout.activity_super);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentFL = (FrameLayout) findViewById(R.id.content_frame);
        tvInternetInfo = (TextView) findViewById(R.id.tv_internet_state);
        vsLoader = (ViewStub) findViewById(R.id.vs_loading);
        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.my_awesome_toolbar);
        // Removes the toolbar's default start and end content insets.
        mToolbar.setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root's layout_* attributes. addView then gives it
        // FrameLayout's default match_parent parameters.
        View contentView = inflater.inflate(layoutResID, null);
        contentFL.addView(contentView);
        // isOnline blocks this thread on a socket connect for up to 2000 ms before the layout is
        // shown.
        if (!InternetConnectionStatesReceiver.isOnline()) {
            tvInternetInfo.setText(R.string.no_internet_connection);
            tvInternetInfo.setVisibility(View.VISIBLE);
            changeNetworkState(tvInternetInfo, Color.parseColor("#ebbabb"), Color.parseColor("#bd1b1e"), R.drawable.no_connection);
        }
    }

    @Override
    public void onBackPressed() {
        if (iBackPressListener != null)
            iBackPressListener.onBackPress();
        else
            super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the registration made in onResume. Any exception from unregistering, such as when
        // the receiver is not registered, is swallowed.
        if (internetState != null) {
            try {
                unregisterReceiver(internetState);
                System.out.println("Stopppp recieiver");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if no newer instance has replaced it.
        if (activity == this) {
            activity = null;
        }
        if (mLangaugeChangedReceiver != null) {
            try {
                unregisterReceiver(mLangaugeChangedReceiver);
                mLangaugeChangedReceiver = null;
            } catch (Exception e) {

            }
        }
        // Usually already unregistered in onStop, in which case the resulting exception is
        // ignored.
        if (internetState != null) {
            try {
                unregisterReceiver(internetState);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onStop, so the banner reacts to broadcasts
        // only while the activity is visible.
        registerReceiver(internetState, new IntentFilter("InternetConnectionState"));
        // Reconciles the banner with a fresh probe. Online with the banner visible shows the
        // connected style and schedules the hide. Offline shows the warning and disables Buttons
        // whether the banner was showing or not. Online with the banner hidden changes nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (InternetConnectionStatesReceiver.isOnline() && tvInternetInfo.getVisibility() == View.VISIBLE) {

                    changeNetworkState(tvInternetInfo, Color.parseColor("#cae7e5"), Color.parseColor("#178988"), R.drawable.connected, View.VISIBLE, getString(R.string.internet_connected));
                    disableEnableControls(true, contentFL);
                    handler.postDelayed(runnable, 5000);
                    if (networkState != null) {
                        networkState.connected();
                    }

                } else if (!InternetConnectionStatesReceiver.isOnline() && tvInternetInfo.getVisibility() == View.GONE) {
                    changeNetworkState(tvInternetInfo, Color.parseColor("#fcf1ee"), Color.parseColor("#eb7053"), R.drawable.suspended, View.VISIBLE, getString(R.string.internet_connection_trying));
                    disableEnableControls(false, contentFL);

                } else if (!InternetConnectionStatesReceiver.isOnline() && tvInternetInfo.getVisibility() == View.VISIBLE) {
                    changeNetworkState(tvInternetInfo, Color.parseColor("#fcf1ee"), Color.parseColor("#eb7053"), R.drawable.suspended, View.VISIBLE, getString(R.string.internet_connection_trying));
                    disableEnableControls(false, contentFL);

                }
            }
        });
    }

    /**
     * Exposes the loader stub from the shared frame so callers can inflate or show it.
     */
    public ViewStub getVsLoader() {
        return vsLoader;
    }

    /**
     * Passing null restores the default back behaviour.
     */
    public void setIBackPressListener(IBackPressListener listener) {
        this.iBackPressListener = listener;

    }
}
