/*
 * Base activity that wraps every screen in a shared shell with a toolbar, a drawer menu and a
 * banner showing the network state. onCreate builds the shell through setupMenu and creates a
 * receiver for "InternetConnectionState" broadcasts. onResume registers that receiver, and onStop
 * and onDestroy unregister it. The overridden setContentView places each subclass layout inside
 * the shell's content frame. The receiver, the onResume check and setContentView all drive the
 * same banner and the enabled state of that content. Fragment transactions queued through the
 * pending setters run on the next onResume.
 */
package com.selvivio.directory.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivio.util.connection.InternetConnectionStatesReceiver;
import com.selvivio.util.model.Holder;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.slide.TitleBarController;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.selvivio.util.R;
import com.selvivio.util.activity.ParentActivity;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelvivioActionBarActivity extends AppCompatActivity {
    private static final String TAG = "SelvivioActivity";
    /**
     * Static handle to an activity instance; nothing in this class assigns it.
     */
    public static SelvivioActivity activity;
    public SharedPreferences settings;
    public SharedPreferences.Editor sEditor;
    protected SelvivioGCMRegistrar selvivioGCMRegistrar;
    /**
     * Main-thread handler that posts the banner checks and the delayed hide of the "connected"
     * banner.
     */
    final Handler handler = new Handler();
    private DataLoader dataLoader;
    public Member memberLogin = new Member();
    public SessionManager sessionManager = null;
    public RelativeLayout mDrawerLayout;
    public TextView menuButton;
    public ImageLoader imageLoader;
    private TitleBarController titleBarControllerObj = null;
    private ConnectionDetector connectionDetector;
    private SelviVioAdapter<String> searchAdapter = null;
    private ArrayList<Integer> searchDropDownImages = new ArrayList<Integer>();
    /**
     * Labels for the search drop-down, kept in display order.
     */
    private String[] searchDropDownNamesArray = {"أدوية", "أمراض", "الأعراض", "حساسيات", "الأسئلة", "أخبار", "مقالات", "فيديوهات", "الدليل الطبي"};
    private ParentActivity.INetworkState networkState;
    IOnMenuClick IOnMenuClick;
    private JsonGetter jsonGetter;
    private Timer timer;
    private TimerTask timerTask;
    private RelativeLayout searchRL;
    private ImageView tutorial_img;
    private ViewGroup slidingTitleMenuLL;
    /**
     * The pending container, fragment and context fields are shared by both pending setters, so a
     * later call overwrites what an earlier one stored.
     */
    int PendingContainerLayout;
    Fragment PendingFragment;
    private LayoutInflater inflater;
    private FrameLayout contentFL;
    private ImageButton backTitleBarIB;
    private LinearLayout activity_content;
    private TextView tvInternetInfo;
    private View menu;
    private Runnable runnable;
    private Context context;
    private Context pendingContext;
    private int tutorialStep;
    private String DEMOPREFS_NAME = "SelvivioAppDemoImages";
    private ListView searchDropDownLV;
    private View titleBAr;
    private Holder<NetworkInfo.State> stateHolder;
    private BroadcastReceiver internetState;
    private static ArrayList<String> searchDropDownTexts = new ArrayList<String>();


    public void setNetworkStateListener(ParentActivity.INetworkState networkState) {
        this.networkState = networkState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate but before setupMenu inflates the shell, so the
        // shell views take this theme's attributes.
        setTheme(R.style.core_AppTheme);

        //check network internet state
        connectionDetector = new ConnectionDetector(this);
        stateHolder = new Holder<>();

        //initialize Language
        LanguageUtil.changeLanguage(this, AppInit.getLanguageShared(this));

        //create session manager to hold all logged in data
        sessionManager = new SessionManager(this);

        //called at first regardless which activity or fragment will get inflated at first
        setupMenu();

        // Hides the banner; it is posted five seconds after a connected state so the "connected"
        // message shows only briefly.
        runnable = new Runnable() {
            @Override
            public void run() {
                tvInternetInfo.setVisibility(View.GONE);
            }
        };

        imageLoader = MySingleton.getInstance(this).getImageLoader();
        settings = getSharedPreferences("SelvivioPref", MODE_PRIVATE);
        sEditor = settings.edit();
        // region Set status bar color for API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.core_status_bar));
        }//endregion

        //receive an intent of when the state of the connection is changed
        internetState = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //get the state (connected, connecting, ..)
                NetworkInfo.State state = (NetworkInfo.State) intent.getSerializableExtra("state");
                boolean isInternetAvailable = intent.getBooleanExtra("isInternetAvailable", false);
                stateHolder.hold(state);
                // Cancels any pending hide from an earlier "connected" event, so a newer "trying"
                // message isn't hidden five seconds later.
                handler.removeCallbacks(runnable);

                //connected and internet is available
                if (state.equals(NetworkInfo.State.CONNECTED) && isInternetAvailable) {
                    tvInternetInfo.setText(getString(R.string.internet_connected));
                    tvInternetInfo.setVisibility(View.VISIBLE);
                    changeNetworkState(tvInternetInfo, Color.parseColor("#cae7e5"), Color.parseColor("#178988"), R.drawable.connected);
                    // Re-enables every view in the content frame; the other two branches disable
                    // them so the user can't act while offline.
                    disableEnableControls(true, contentFL);
                    if (networkState != null)
                        networkState.connected();
                }
                //connection is suspended
                else if (state.equals(NetworkInfo.State.SUSPENDED)) {
                    tvInternetInfo.setText(R.string.internet_connection_trying);
                    tvInternetInfo.setVisibility(View.VISIBLE);
                    changeNetworkState(tvInternetInfo, Color.parseColor("#fcf1ee"), Color.parseColor("#eb7053"), R.drawable.suspended);
                    disableEnableControls(false, contentFL);
                    if (networkState != null)
                        networkState.suspended();
                }
                //not connect to the network
                else {
                    tvInternetInfo.setText(getString(R.string.internet_connection_trying));
                    tvInternetInfo.setVisibility(View.VISIBLE);
                    changeNetworkState(tvInternetInfo, Color.parseColor("#fcf1ee"), Color.parseColor("#eb7053"), R.drawable.suspended);
                    disableEnableControls(false, contentFL);
                    if (networkState != null)
                        networkState.notConnected();
                }
                System.out.println("stateeeee" + state);
                // The state was just stored in stateHolder, so this checks the same condition as
                // the first branch and schedules the banner to hide only in the connected case.
                if (stateHolder.held().equals(NetworkInfo.State.CONNECTED) && isInternetAvailable) {
                    handler.postDelayed(runnable, 5000);
                }
            }
        };
        //the receiver is registered in onResume
    }


    /**
     * Walks the view tree depth first, because setEnabled on a ViewGroup does not reach its
     * children. For example, with contentFL holding a LinearLayout that holds a Button, contentFL
     * is the first call, the LinearLayout is its child and the Button is reached by the recursive
     * call.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        context = this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and drops it, so a later onResume has no receiver object to
        // register.
        if (internetState != null) {
            // unregisterReceiver throws when the receiver is not currently registered, for example
            // after onStop already removed it; the catch swallows that.
            try {
                unregisterReceiver(internetState);
                internetState = null;
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (internetState != null) {
            try {
                // The field is kept here, unlike in onDestroy, so onResume can register the same
                // receiver again when the activity returns.
                unregisterReceiver(internetState);
            } catch (Exception ex) {

            }
        }
    }

    private void setupMenu() {
        // Calls the superclass version directly, because this class's own setContentView adds into
        // contentFL, which doesn't exist until this shell is inflated.
        super.setContentView(R.layout.core_activity_action_bar_shell);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentFL = (FrameLayout) findViewById(R.id.CoordinatorContentFL);
        slidingTitleMenuLL = (ViewGroup) findViewById(R.id.slidingTitleMenuLL);

        if (slidingTitleMenuLL != null)
            slidingTitleMenuLL.setVisibility(View.GONE);
        searchRL = (RelativeLayout) findViewById(R.id.searchRL);

        //for drawer menu
        menu = getLayoutInflater().inflate(R.layout.core_drawer_menu, null);
        backTitleBarIB = (ImageButton) findViewById(R.id.backTitleBarIB);

        final TextView txt_email = (TextView) menu.findViewById(R.id.txt_email);

        Toolbar bar = (Toolbar) findViewById(R.id.toolbar);
        tvInternetInfo = (TextView) findViewById(R.id.tvInternetInfo);
        // Removes the toolbar's default content insets so the custom title bar fills its full
        // width.
        bar.setContentInsetsAbsolute(0, 0);

        titleBAr = findViewById(R.id.titleBarRL);
        // The share button is optional in the layout and is null-checked. The two search views are
        // not checked and must exist.
        if (titleBAr.findViewById(R.id.shareTitleBarIB) != null)
            titleBAr.findViewById(R.id.shareTitleBarIB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(v);
                }
            });
        titleBAr.findViewById(R.id.searchTitleBarIB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(v);
            }
        });
        titleBAr.findViewById(R.id.searchTitleBarIBLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(v);
            }
        });
        menuButton = (TextView) findViewById(R.id.slidingTitleMenu);
        menuButton.setVisibility(View.GONE);

        txt_email.setText(sessionManager.getMemberDetails().getEmail());


        // The controller receives the drawer menu and the title bar. setTitle routes through it,
        // so setTitle does nothing until this line has run.
        titleBarControllerObj = new TitleBarController(this, menu, R.id.titlebar_bg_iv, null, titleBAr);

        mDrawerLayout = (RelativeLayout) findViewById(R.id.drawer_layout);
        // The left drawer and the menu button both start hidden; showMenuIcon makes the button
        // visible again.
        findViewById(R.id.left_drawer).setVisibility(View.GONE);

    }

    public void setButtonListener(IOnMenuClick IOnMenuClick) {
        this.IOnMenuClick = IOnMenuClick;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Adds the layout to the shell's content frame rather than replacing the window content, so a
     * second call stacks a second layout on top of the first.
     */
    @Override
    public void setContentView(int layoutResID) {
        View v = inflater.inflate(layoutResID, null);
        AlttibiTextView.overrideFonts(this, v);
        contentFL.addView(v);
        // New content always starts disabled. It is enabled again only when the receiver or the
        // onResume check reports an online state.
        disableEnableControls(false, contentFL);
        if (!connectionDetector.isConnect()) {
            tvInternetInfo.setText(R.string.no_internet_connection);
            tvInternetInfo.setVisibility(View.VISIBLE);
            // The "no connection" style is used only here, when the connection check fails at the
            // time content is set.
            changeNetworkState(tvInternetInfo, Color.parseColor("#ebbabb"), Color.parseColor("#bd1b1e"), R.drawable.no_connection);
        }
    }

    /**
     * Empty hook run by the title bar share button; subclasses override it.
     */
    public void share(View v) {

    }

    /**
     * Empty hook run by both search views in the title bar; subclasses override it.
     */
    public void search(View v) {

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Refreshes memberLogin from the session, or resets it to an empty Member when nobody is
     * logged in.
     */
    public void getMemberLoggedData() {
        if (sessionManager.isLoggedIn()) {
            memberLogin = sessionManager.getMemberDetails();
        } else {
            memberLogin = new Member();
        }
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public Member getMemberDetails() {
        return sessionManager.getMemberDetails();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font settings apply to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void setTitle(String text) {
        if (titleBarControllerObj != null)
            titleBarControllerObj.setTitleText(text);
    }

    public void hideMenuIcon() {
        if (slidingTitleMenuLL != null)
            slidingTitleMenuLL.setVisibility(View.INVISIBLE);
    }

    public void showMenuIcon() {
        if (slidingTitleMenuLL != null)
            slidingTitleMenuLL.setVisibility(View.VISIBLE);
        // menuButton is not null-checked, so this relies on setupMenu having found it in the shell
        // layout.
        menuButton.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onStop, so the banner updates only while the activity is
        // visible.
        registerReceiver(internetState,
                new IntentFilter("InternetConnectionState"));

        // The check is posted to the handler rather than run inline, so it runs after onResume
        // returns. It syncs the banner with the current online state in case a broadcast was
        // missed while the receiver was unregistered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Online with the banner showing: switch it to "connected" and hide it after five
                // seconds. Online with the banner already hidden matches no branch and changes
                // nothing.
                if (InternetConnectionStatesReceiver.isOnline() && tvInternetInfo.getVisibility() == View.VISIBLE) {
                    changeNetworkState(tvInternetInfo, Color.parseColor("#cae7e5"), Color.parseColor("#178988"), R.drawable.connected, View.VISIBLE, getString(R.string.internet_connected));
                    disableEnableControls(true, contentFL);
                    handler.postDelayed(runnable, 5000);
                } else if (!InternetConnectionStatesReceiver.isOnline() && tvInternetInfo.getVisibility() == View.GONE) {
                    changeNetworkState(tvInternetInfo, Color.parseColor("#fcf1ee"), Color.parseColor("#eb7053"), R.drawable.suspended, View.VISIBLE, getString(R.string.internet_connection_trying));
                    disableEnableControls(false, contentFL);
                } else if (!InternetConnectionStatesReceiver.isOnline() && tvInternetInfo.getVisibility() == View.VISIBLE) {
                    changeNetworkState(tvInternetInfo, Color.parseColor("#fcf1ee"), Color.parseColor("#eb7053"), R.drawable.suspended, View.VISIBLE, getString(R.string.internet_connection_trying));
                    disableEnableControls(false, contentFL);
                }
            }
        });
        // The add runs before the replace. If both flags are set, both use the same fields, which
        // hold the values from whichever setter ran last.
        if (isPendingAddFragmentWithoutBackStack) {
            runPendingAddFragmentWithoutBackStack();
        }
        if (isPendingReplaceFragment) {
            runPendingReplaceFragment();
        }
    }

    private Boolean isPendingAddFragmentWithoutBackStack = false;
    private Boolean isPendingReplaceFragment = false;

    /**
     * Queues a fragment add to run on the next onResume instead of now.
     */
    public void setPendingAddFragmentWithoutBackStack(Context context, int containerLayout, Fragment fragment) {
        isPendingAddFragmentWithoutBackStack = true;
        pendingContext = context;
        PendingContainerLayout = containerLayout;
        PendingFragment = fragment;
    }

    private void runPendingAddFragmentWithoutBackStack() {
        // The flag is cleared before the transaction so a later onResume doesn't repeat it.
        isPendingAddFragmentWithoutBackStack = false;
        FragmentsUtil.addFragmentWithoutBackStack(pendingContext, PendingContainerLayout, PendingFragment);
    }

    /**
     * Queues a fragment replacement for the next onResume, using the same fields as the add queue.
     */
    public void setPendingReplaceFragment(Context context, int containerLayout, Fragment fragment) {
        isPendingReplaceFragment = true;
        pendingContext = context;
        PendingContainerLayout = containerLayout;
        PendingFragment = fragment;
    }

    private void runPendingReplaceFragment() {
        isPendingReplaceFragment = false;
        FragmentsUtil.replaceFragment(pendingContext, PendingContainerLayout, PendingFragment);
    }


    /**
     * Styles the banner without changing its text or visibility; callers set those themselves.
     */
    private void changeNetworkState(TextView tvInternetInfo, int background, int text, int drawable) {
        tvInternetInfo.setBackgroundColor(background);
        tvInternetInfo.setTextColor(text);
        // For the "ar" language setting, the icon goes on the right side because Arabic text runs
        // right to left; otherwise it goes on the left.
        if (AppInit.getLanguageShared(this).equals("ar"))
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        else
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        float scale = this.getResources().getDisplayMetrics().density;
        // Converts 16dp to pixels, rounding to the nearest pixel. For example, a density of 2.0
        // gives 16 * 2.0 + 0.5 = 32.5, truncated to 32, and a density of 1.5 gives 24.5, truncated
        // to 24.
        int dpAsPixels = (int) (16 * scale + 0.5f);
        tvInternetInfo.setCompoundDrawablePadding(dpAsPixels);
    }

    /**
     * Same styling as the four-argument version, but also sets the message and visibility.
     * onResume uses it so one call fully defines the banner.
     */
    private void changeNetworkState(TextView tvInternetInfo, int background, int text, int drawable, int visible, String msg) {
        tvInternetInfo.setBackgroundColor(background);
        tvInternetInfo.setTextColor(text);
        if (AppInit.getLanguageShared(this).equals("ar"))
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        else
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        float scale = this.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (16 * scale + 0.5f);
        tvInternetInfo.setCompoundDrawablePadding(dpAsPixels);
        tvInternetInfo.setText(msg);
        tvInternetInfo.setVisibility(visible);
    }

    /**
     * When set, this listener fully replaces the default back behavior; the activity isn't
     * finished unless the listener does it.
     */
    IBackPressListener iBackPressListener;

    public interface IBackPressListener {
        void onBackPress();
    }

    @Override
    public void onBackPressed() {
        // With no listener registered, the default back handling applies.
        if (iBackPressListener != null)
            iBackPressListener.onBackPress();
        else
            super.onBackPressed();
    }

    public void setIBackPressListener(IBackPressListener iBackPressListener) {
        this.iBackPressListener = iBackPressListener;
    }
}
