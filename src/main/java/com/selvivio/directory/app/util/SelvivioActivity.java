/*
 * Base activity for the app's screens: it applies the stored language and theme, builds the title
 * bar and drawer menu, sends the user to the splash screen when no session is logged in, and runs
 * deferred fragment transactions on resume. Whether the drawer opens on the start or end side
 * depends on the language setting: "en" uses START and every other value uses END. The flag
 * menuHidden is shared by the menu button, the menu key, back handling and drawer locking.
 * setupMenu runs in onCreate, so titleBarControllerObj exists before any later call. updateMenu
 * replaces that controller.
 */
package com.selvivio.directory.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivio.directory.app.activity.SplashScreen;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.slide.TitleBarController;
import com.selvivio.util.R;
import com.selvivio.util.activity.ParentActivity;
import com.android.volley.toolbox.ImageLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelvivioActivity extends ParentActivity {

    private static final String TAG = "SelvivioActivity";
    final Handler handler = new Handler();
    /**
     * Holds the instance that most recently passed through onCreate. Each new screen built on this
     * class overwrites it.
     */
    public static SelvivioActivity activity;
    /**
     * Starts as an empty Member. getMemberLoggedData replaces it on every onResume.
     */
    public Member memberLogin = new Member();

    public SessionManager sessionManager = null;
    public DrawerLayout mDrawerLayout;
    /**
     * Stays null until setupMenu runs, which is why most title bar helpers below check for null
     * first. updateMenu swaps in a new instance.
     */
    private TitleBarController titleBarControllerObj = null;
    /**
     * When set, it is notified before the drawer toggles on a tap on the menu icon. A tap on the
     * icon's surrounding layout does not notify it.
     */
    IOnMenuClick iOnMenuClick;

    public SharedPreferences settings;
    public SharedPreferences.Editor sEditor;

    //Child fragment back pressed iterface
    IOnBackPressed iOnBackPressed;
    /**
     * Both pending kinds share this field and the two below it, so a later setPending call
     * overwrites the target of an earlier one.
     */
    private Context pendingContext;
    /**
     * Used by onResume as the origin of the splash intent. onActivityResult sets it back to this.
     */
    private Context context = this;
    private Timer timer;
    private TimerTask timerTask;
    private int tutorialStep;
    private ImageView tutorial_img;
    private DataLoader dataLoader;
    private JsonGetter jsonGetter;
    public ImageLoader imageLoader;
    protected SelvivioGCMRegistrar selvivioGCMRegistrar;

    private LayoutInflater inflater;
    private LinearLayout activity_content;
    private View menu;
    private View titleBAr;
    public TextView menuButton;

    //virtual keyboard data
    private static ArrayList<String> searchDropDownTexts = new ArrayList<>();
    private ArrayList<Integer> searchDropDownImages = new ArrayList<>();
    private String[] searchDropDownNamesArray = {"أدوية", "أمراض", "الأعراض", "حساسيات", "الأسئلة", "أخبار", "مقالات", "فيديوهات", "الدليل الطبي"};
    private ListView searchDropDownLV;
    private SelviVioAdapter<String> searchAdapter = null;

    private String DEMOPREFS_NAME = "SelvivioAppDemoImages";
    /**
     * While true, the menu icon, its layout, the menu key and back do not toggle the drawer.
     * hideMenuIcon and showMenuIcon set it.
     */
    private Boolean menuHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.core_AppTheme);
        // Applies the stored language before the menu is built below.
        LanguageUtil.changeLanguage(this, AppInit.getLanguageShared(this));
        // Session Manager
        sessionManager = new SessionManager(this);
        setupMenu();

        TransitionAnimation.setTransition(this);

        imageLoader = MySingleton.getInstance(this).getImageLoader();
        activity = this;

        // Private preferences file. A single editor is created once and shared, so callers must
        // commit or apply their own changes.
        settings = getSharedPreferences("SelvivioPref", MODE_PRIVATE);
        sEditor = settings.edit();

        // setStatusBarColor needs API 21. The color is only drawn once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set on the window.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.core_status_bar));
        }

    }

    /**
     * Places the icon on the right for "ar" and on the left otherwise, then spaces it from the
     * text by 16dp converted to pixels.
     */
    private void changeNetworkState(TextView tvInternetInfo, int textColor, int backgroundColor, int iconResId) {
        tvInternetInfo.setBackgroundColor(textColor);
        tvInternetInfo.setTextColor(backgroundColor);
        if (AppInit.getLanguageShared(this).equals("ar"))
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
        else tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        final float scale = getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 16*2+0.5 =
        // 32.5 gives 32. At density 1.5 it gives 24.
        int padding_16dp = (int) (16 * scale + 0.5f);
        tvInternetInfo.setCompoundDrawablePadding(padding_16dp);
    }

    /**
     * Same styling as the overload above, and it also sets the label text and visibility.
     */
    private void changeNetworkState(TextView tvInternetInfo, int textColor, int backgroundColor, int iconResId, int visivility, String text) {
        tvInternetInfo.setBackgroundColor(textColor);
        tvInternetInfo.setTextColor(backgroundColor);
        if (AppInit.getLanguageShared(this).equals("ar"))
            tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
        else tvInternetInfo.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        final float scale = getResources().getDisplayMetrics().density;

        int padding_16dp = (int) (16 * scale + 0.5f);
        tvInternetInfo.setCompoundDrawablePadding(padding_16dp);
        tvInternetInfo.setText(text);
        tvInternetInfo.setVisibility(visivility);
    }

    /**
     * Walks the view tree depth-first and changes the enabled state of Buttons only, at any depth.
     * Other leaf views are left as they are. It logs one line per Button it visits.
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

    /**
     * Logs the Base64 SHA digest of each signing certificate of "com.selvivio.directory". A missing
     * package or algorithm is only printed. Base64.DEFAULT appends a line break to each value.
     */
    public void showHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.selvivio.directory", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KeyHash:", sign);
            }
            Log.d("KeyHash:", "****------------***");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        context = this;
    }

    @Override
    protected void setupMenu() {
        // The superclass setup runs first, so the title bar views looked up below must exist once
        // it returns.
        super.setupMenu();
        //Draw view of menu
        menu = getLayoutInflater().inflate(R.layout.core_drawer_menu, null);
        titleBAr = findViewById(R.id.titleBarRL);
        // The share button is optional and gets a listener only if the layout has it. The search
        // views are not checked for null.
        if (titleBAr.findViewById(R.id.shareTitleBarIB) != null)

            titleBAr.findViewById(R.id.shareTitleBarIB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(v);
                }
            });


        // The icon and its surrounding layout both call search(), which does nothing in this class
        // unless a subclass overrides it.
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

        Typeface iconFont = FontManager.getTypeface(getApplicationContext(), "fonts/icomoon.ttf");
        FontManager.markAsIconContainer(findViewById(R.id.slidingTitleMenu), iconFont);
        menuButton = ((TextView) findViewById(R.id.slidingTitleMenu));
        // The listener is notified even when the menu is hidden. Only the toggle is skipped.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iOnMenuClick != null)
                    iOnMenuClick.setOnMenuClickListener();
                if (!menuHidden)
                    flipMenu();
            }
        });
        findViewById(R.id.slidingTitleMenuLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!menuHidden)
                    flipMenu();
            }
        });

        // The controller wraps the inflated menu. Its menu view goes into left_drawer, which the
        // drawer slides in.
        titleBarControllerObj = new TitleBarController(this, menu, R.id.core_menu_row_text, null, titleBAr);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ((RelativeLayout) findViewById(R.id.left_drawer)).addView(titleBarControllerObj.menu);
    }

    /**
     * Sets the global menu positions. A subscription with referral shown shifts free calls,
     * settings and help down one slot: 3/4/5 instead of 2/3/4. The constants are assigned before
     * the controller is rebuilt.
     */
    public void updateMenu(boolean isSubscribed) {
        if (isSubscribed && AppInit.showReferral) {
            AppConstants.HAS_SUBSCRIPTION_KEY = true;
            AppConstants.MENU_ITEM_FREE_CALLS = 3;
            AppConstants.MENU_ITEM_SETTINGS = 4;
            AppConstants.MENU_ITEM_HELP = 5;
        } else {
            AppConstants.HAS_SUBSCRIPTION_KEY = false;
            AppConstants.MENU_ITEM_FREE_CALLS = 2;
            AppConstants.MENU_ITEM_SETTINGS = 3;
            AppConstants.MENU_ITEM_HELP = 4;
        }
        titleBarControllerObj = new TitleBarController(this, menu, R.id.core_menu_row_text, null, titleBAr);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ((RelativeLayout) findViewById(R.id.left_drawer)).removeAllViews();
        ((RelativeLayout) findViewById(R.id.left_drawer)).addView(titleBarControllerObj.menu);
    }

    public void setOnMenuClickListener(IOnMenuClick iOnMenuClick) {
        this.iOnMenuClick = iOnMenuClick;
    }

    public void setOnBackClickedListener(IOnBackPressed iOnBackPressed) {
        this.iOnBackPressed = iOnBackPressed;
    }

    /**
     * Does nothing in this class. The title bar search views route their clicks here.
     */
    public void search(View view) {
    }

    public void share(View v) {
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Hides the soft keyboard of the focused view before toggling the drawer on the side that the
     * language selects.
     */
    public void flipMenu() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (AppInit.getLanguageShared(this).equals("en"))
            if (mDrawerLayout.isDrawerOpen(Gravity.START))
                mDrawerLayout.closeDrawer(Gravity.START);
            else
                mDrawerLayout.openDrawer(Gravity.START);
        else if (mDrawerLayout.isDrawerOpen(Gravity.END))
            mDrawerLayout.closeDrawer(Gravity.END);
        else
            mDrawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Not null-checked, so it needs setupMenu to have run.
     */
    public void askDoctor(View v) {
        titleBarControllerObj.onClickAskDoctor();
    }

    /**
     * Back closes an open drawer on the language's side, and only while the menu is not hidden. Otherwise back
     * is passed to super. The menu key toggles the drawer unless it is hidden.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for handled keys. The menu key is always reported as handled, even when the
        // menu is hidden and nothing toggles.
        boolean keyDown = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the drawer open and the menu not hidden, back only closes the drawer and
                // the key is consumed.
                if (mDrawerLayout.isDrawerOpen(AppInit.getLanguageShared(this).equals("en") ? Gravity.START : Gravity.END)) {
                    if (!menuHidden)
                        flipMenu();
                    else {
                        keyDown = super.onKeyDown(keyCode, event);
                    }
                } else
                    keyDown = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_MENU:
                if (!menuHidden)
                    flipMenu();
                break;
            default:
                keyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return keyDown;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void getMemberLoggedData() {
        if (sessionManager.isLoggedIn())
            memberLogin = sessionManager.getMemberDetails();
        else
            memberLogin = new Member();
    }

    /**
     * Back is ignored while the drawer on the language's side is open. Exceptions from the default handling are
     * printed, not rethrown.
     */
    @Override
    public void onBackPressed() {
        // Back with the drawer open is normally consumed first by onKeyDown.
        if (!mDrawerLayout.isDrawerOpen(AppInit.getLanguageShared(this).equals("en") ? Gravity.START : Gravity.END)) {
            try {
                super.onBackPressed();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Finishes this activity whatever the back stack holds.
     */
    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated through
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * A String argument picks this overload over Activity.setTitle(CharSequence), so the text goes
     * to the custom title bar.
     */
    public void setTitle(String string) {
        if (titleBarControllerObj != null)
            titleBarControllerObj.setTitleText(string);
    }

    /**
     * Like the helpers below it, this does nothing before setupMenu has created the controller.
     */
    public void showCancleBtn() {
        if (titleBarControllerObj != null)
            titleBarControllerObj.showCancleBtn();
    }

    public void hideCancelBtn() {
        if (titleBarControllerObj != null)
            titleBarControllerObj.hideCancelBtn();
    }

    public void hideBackBtn() {
        if (titleBarControllerObj != null)
            titleBarControllerObj.hideGoBackBtn();
    }

    /**
     * Locking the drawer closed also stops it opening by swipe, on top of the menuHidden checks.
     */
    public void hideMenuIcon() {
        menuHidden = true;
        if (titleBarControllerObj != null)
            titleBarControllerObj.hideMenuIcon();
        if (mDrawerLayout != null)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Reverses hideMenuIcon: it clears the flag and unlocks the drawer.
     */
    public void showMenuIcon() {
        menuHidden = false;
        if (titleBarControllerObj != null)
            titleBarControllerObj.showMenuIcon();
        if (mDrawerLayout != null)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Each pending kind has its own flag, but they share the target fields, so if both are set
     * they run with the values from the last call.
     */
    private Boolean isPendingAddFragmentWithoutBackStack = false;
    int PendingContainerLayout;
    Fragment PendingFragment;

    private Boolean isPendingReplaceFragment = false;

    @Override
    protected void onResume() {
        super.onResume();

        getMemberLoggedData();

        // With no session, it starts the splash screen with CLEAR_TOP and finishes. The launch is
        // skipped if context is null, but finish still runs, and so do the pending steps below.
        if (!sessionManager.isLoggedIn()) {
            if (context != null) {
                Intent i = new Intent(context, SplashScreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            finish();
        }

        // If both are pending, the add runs before the replace.
        if (isPendingAddFragmentWithoutBackStack)
            runPendingAddFragmentWithoutBackStack();

        if (isPendingReplaceFragment)
            runPendingReplaceFragment();
    }

    public void setSelectedMenuItem(int positionItem) {
        if (titleBarControllerObj != null)
            titleBarControllerObj.setSelectedMenuItem(positionItem);
    }

    /**
     * Defers adding the fragment until the next onResume.
     */
    public void setPendingAddFragmentWithoutBackStack(Context context, int containerLayout, Fragment fragment) {
        isPendingAddFragmentWithoutBackStack = true;
        pendingContext = context;
        PendingContainerLayout = containerLayout;
        PendingFragment = fragment;
    }

    private void runPendingAddFragmentWithoutBackStack() {
        // The flag is cleared before the transaction, so one that throws is not retried on every
        // resume.
        isPendingAddFragmentWithoutBackStack = false;
        FragmentsUtil.addFragmentWithoutBackStack(pendingContext, PendingContainerLayout, PendingFragment);
    }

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
    @Override
    public void onDestroy() {
        // Flushes analytics before the superclass tears the activity down.
        AnalyticsFactory.flush();
        super.onDestroy();
    }
}
