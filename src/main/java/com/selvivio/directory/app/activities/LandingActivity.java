/*
 * Shows a landing screen that either plays a looping bundled video or pages through slider images
 * whose URLs come from the server, and sends the user on to the login, registration or
 * public-question entry screens. onCreate applies the saved language and binds the views in
 * setReferences, then picks a mode. With no connection it calls showVideoLayout at once. Otherwise
 * a slider request runs, and its callbacks show the pager when the static knowledgeMaterialItems
 * list has entries, or the video when the list is empty or the request fails. Video playback
 * starts only in onSurfaceTextureAvailable and the player is released in onDestroy. Switching
 * language saves the choice, fetches the slider again and restarts this activity in a fresh task.
 */
package com.selvivio.directory.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ClickableText;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.GenericDataHolder;
import com.selvivio.directory.app.util.LanguageUtil;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.paging.LandingPageKnowledgeMaterialSliderPageAdapter;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.selvivio.util.R;

import java.io.IOException;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LandingActivity extends AppCompatActivity implements SensorEventListener, TextureView.SurfaceTextureListener {

    private static final String TAG = LandingActivity.class.getName();
    private static final String FILE_NAME = "video_large.mp4";
    /**
     * onActivityResult acts only when both the request code and the result code equal this value.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Static, so URLs loaded by one instance survive a language-switch restart. If the new
     * instance's request then fails, the pager can still be shown from these entries.
     */
    public static ArrayList<String> knowledgeMaterialItems = new ArrayList<String>();
    private TextureView textureView;
    private MediaPlayer mMediaPlayer;
    private TextView txt_download_selvivio_doctor;
    private RelativeLayout rRelativeLayoutForVideo, rlPagerLayout;
    private ViewPager vpKnowledgeMaterial;
    private CircleIndicator ciKnowledgeMaterialIndicator;
private ConnectionDetector connectionDetector=null;
    private String defaultLanguage;
    /**
     * True while the video layout is shown. changeDisplayLanguage restarts the screen immediately
     * only in this mode.
     */
    private Boolean isVideo=false;

    private AlttibiTextView tvChangeLanguage;
    private DialogManager dialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and locale are set before setContentView, so the inflated layout uses them.
        setTheme(R.style.core_AppTheme);
        LanguageUtil.changeLanguage(this, AppInit.getLanguageShared(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.core_status_bar));
        }

        setContentView(R.layout.core_activity_landing);
        // Takes the root of the inflated layout under the content frame, so overrideFonts covers
        // the whole screen.
        ViewGroup v = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        AlttibiTextView.overrideFonts(this, v);

        setReferences();

        // screenType 2 opens registration at once, on top of this screen. A missing extra defaults
        // to 1, which does nothing here.
        if (getIntent() != null && getIntent().getIntExtra("screenType", 1) == 2) {
            register(null);
        }

        // The holder's value is read and then cleared, so it is used for one launch only.
        defaultLanguage = GenericDataHolder.getInstance().getDefaultLanguage();
        GenericDataHolder.getInstance().setDefaultLanguage("");


        // Offline, no request is made and the video is shown, because it needs only the bundled
        // asset.
        if (!connectionDetector.isConntectWithoutDialog()) {
            showVideoLayout();
        } else {

            // The plain GetImagesSliderRequest falls back to any URLs already in the static list
            // when the request fails. getLandingImages uses a subclass that shows the video on
            // every failure instead.
            if (!GenericDataHolder.getInstance().getDefaultLanguage().isEmpty()) {
                new GetImagesSliderRequest().getNetworkRequest(this, "/restapi/className/Content/methodName/getImagesSlider",
                        new JsonProducer().produceJsonObjToGetKnowledgeMaterialSlider(getString(R.string.density_name)));
            } else {
                getLandingImages();
            }


        }
    }

    /**
     * Must run before anything else in onCreate touches the views or connectionDetector.
     */
    private void setReferences() {
        textureView = (TextureView) findViewById(R.id.textureView);
        rRelativeLayoutForVideo = (RelativeLayout) findViewById(R.id.rlVideo);
        txt_download_selvivio_doctor = (TextView) findViewById(R.id.txt_download_selvivio_doctor);
        rlPagerLayout = (RelativeLayout) findViewById(R.id.rlPagerLayout);
        connectionDetector=new ConnectionDetector(this);
        tvChangeLanguage = (AlttibiTextView) findViewById(R.id.tvChangeLanguage);
        dialogManager = new DialogManager(this);
        // Wires the language label so that a tap on its text calls changeLanguage.
        new ClickableText() {
            @Override
            public void onTextClicked(View view) {
                changeLanguage();
            }
        }.clickableText(this, tvChangeLanguage, getString(R.string.core_language_switch), R.color.core_link);
    }

    private void changeLanguage() {
        // Toggles between en and ar. Any other saved value leaves the language as it is, but the
        // refetch and restart below still happen.
        if (AppInit.getLanguageShared(LandingActivity.this).equalsIgnoreCase("en")) {
            changeDisplayLanguage("ar");

        } else if (AppInit.getLanguageShared(LandingActivity.this).equalsIgnoreCase("ar")) {
            changeDisplayLanguage("en");
        }

        // Reloads the slider images for the new language, then restarts this screen
        new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject result) throws JSONException {
                // Replaces the static list with the URLs for the new language before the restart,
                // so the new instance can page through them.
                knowledgeMaterialItems.clear();
                JSONArray JsonArray = result.getJSONArray("imageUrls");
                for (int i = 0; i < JsonArray.length(); ++i) {
                    knowledgeMaterialItems.add(JsonArray.getString(i));
                }
                Intent intent = new Intent(LandingActivity.this, LandingActivity.class);
                // CLEAR_TASK together with NEW_TASK removes the existing task, so the restarted
                // screen stands alone and is built with the new locale.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onProcessFailed(JSONObject result) throws JSONException {
                // The screen restarts even when the request fails, so the language switch still
                // shows in the UI.
                Intent intent = new Intent(LandingActivity.this, LandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure() {
                Intent intent = new Intent(LandingActivity.this, LandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }.getNetworkRequest(this, "/restapi/className/Content/methodName/getImagesSlider",
                new JsonProducer().produceJsonObjToGetKnowledgeMaterialSlider(getString(R.string.density_name)));

    }

    private void changeDisplayLanguage(String language) {

        if (language == "ar") {
            AnalyticsTracker.sendEvent("App Landing", "App_Landing_Switch_To_Arabic", "Languege");
        } else {
            AnalyticsTracker.sendEvent("App Landing", "App_Landing_Switch_To_Englsih", "Languege");
        }

        // The choice is stored in shared preferences and applied to the application context. The
        // broadcast tells registered receivers about the switch.
        SharedPreferences sp = getSharedPreferences("languagePreferences", MODE_PRIVATE);
        AppInit.setCurrentLanguage(sp, language);
        LanguageUtil.changeLanguage(getApplicationContext(), language);
        sendBroadcast(new Intent("Language.changed"));

        AppConstants.CHOOSEN_LANGUAGE = language;
        // In video mode the screen restarts here straight away. In pager mode the restart comes
        // from changeLanguage's request callbacks.
        if (isVideo) {
            Intent intent = new Intent(this, LandingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * May run from onCreate or from a request callback. Each call registers the surface listener
     * and the click handlers again, replacing the earlier ones.
     */
    private void showVideoLayout() {
        isVideo = true;
        rRelativeLayoutForVideo.setVisibility(View.VISIBLE);
        rlPagerLayout.setVisibility(View.GONE);
        tvChangeLanguage.setVisibility(View.VISIBLE);
        tvChangeLanguage.setTextColor(ContextCompat.getColor(this, R.color.core_link));
        // Rewires the language label and passes the status-bar colour where setReferences passed
        // the link colour.
        new ClickableText() {
            @Override
            public void onTextClicked(View view) {
                changeLanguage();
            }
        }.clickableText(this, tvChangeLanguage, getString(R.string.core_language_switch), R.color.core_status_bar);

        textureView.setSurfaceTextureListener(this);
        txt_download_selvivio_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the market: scheme first. When no app can open it, startActivity throws
                // and the store web page is opened instead. Errors from both attempts are only
                // printed.
                try {
                    AnalyticsTracker.sendEvent("App Landing", "Download_DocApp", "others");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selvivio.selvivioDoctor")));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selvivio.selvivioDoctor")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter over the static list on every call.
     */
    private void showPagerLayout() {
        isVideo = false;

        rRelativeLayoutForVideo.setVisibility(View.GONE);
        rlPagerLayout.setVisibility(View.VISIBLE);
        tvChangeLanguage.setVisibility(View.VISIBLE);

        vpKnowledgeMaterial = (ViewPager) findViewById(R.id.vpKnowledgeMaterial);
        ciKnowledgeMaterialIndicator = (CircleIndicator) findViewById(R.id.ciKnowledgeMaterialIndicator);
        LandingPageKnowledgeMaterialSliderPageAdapter landingPageKnowledgeMaterialSliderPageAdapter = new LandingPageKnowledgeMaterialSliderPageAdapter
                (knowledgeMaterialItems, LandingActivity.this);
        vpKnowledgeMaterial.setAdapter(landingPageKnowledgeMaterialSliderPageAdapter);
        // The offscreen limit equals the item count, so all pages are kept once created. For
        // example, 4 URLs keep up to 4 pages on each side. Callers reach this only when the list
        // is non-empty.
        vpKnowledgeMaterial.setOffscreenPageLimit(knowledgeMaterialItems.size());
        ciKnowledgeMaterialIndicator.setViewPager(vpKnowledgeMaterial);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the texture in a Surface the player can draw into.
        Surface surface = new Surface(surfaceTexture);
        try {
            // Opens the asset as a descriptor with an offset and a length, which the
            // three-argument setDataSource needs to read it from inside the package.
            AssetFileDescriptor afd = getAssets().openFd(FILE_NAME);
            // A surface that comes back gets a new player, so the one it had is let go.
            if (mMediaPlayer != null)
                mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepare is synchronous: it blocks the UI thread until the video can play, and it
            // must finish before start.
            mMediaPlayer.prepare();
            mMediaPlayer.setSurface(surface);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false means the TextureView does not release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Works as a click handler and is also called from onCreate with null. The screenType extra
     * picks the entry screen's mode: login passes 1, register passes 2 and askPublic passes 3.
     */
    public void register(View v) {
        AnalyticsTracker.sendEvent("App Landing", "CallDoctor_AskDoctor_Request", "CallDoctor_AskDoctor_Public");
        Intent registerIntent = new Intent(this, EntryModuleActivity.class);
        registerIntent.putExtra("screenType", 2);
        startActivity(registerIntent);
    }

    public void login(View v) {
        AnalyticsTracker.sendEvent("App Landing", "Login_Request", "Login");
        Intent registerIntent = new Intent(this, EntryModuleActivity.class);
        registerIntent.putExtra("screenType", 1);
        // Only login clears the activities above the target and uses a new task. register and
        // askPublic stack the entry screen on top of this one.
        registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(registerIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When both codes equal 1, opens the payment chooser and closes this screen.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            Intent goToDashBoard = new Intent(this, PaymentChooserActivity.class);
            goToDashBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToDashBoard);
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player's native resources, then clears the field.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated in this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    public void askPublic(View v) {
        AnalyticsTracker.sendEvent("App Landing", "CallDoctor_AskDoctor_Public_Request", "CallDoctor_AskDoctor_Public");
        Intent registerIntent = new Intent(this, EntryModuleActivity.class);
        registerIntent.putExtra("screenType", 3);
        startActivity(registerIntent);
    }

    private void getLandingImages() {
        // Falls back to the video whenever the request does not succeed
        new GetImagesSliderRequest() {
            @Override
            public void onProcessFailed(JSONObject result) throws JSONException {
                showVideoLayout();
            }

            @Override
            public void onFailure() {
                showVideoLayout();
            }
        }.getNetworkRequest(this, "/restapi/className/Content/methodName/getImagesSlider",
                new JsonProducer().produceJsonObjToGetKnowledgeMaterialSlider(getString(R.string.density_name)));
    }

    // Fills the slider items and shows the pager, or the video when there are none
    private class GetImagesSliderRequest extends SelvivioNetworkRequest {

        @Override
        public void onProcessSuccess(JSONObject result) throws JSONException {

            // The list is cleared first so that repeated responses replace the entries instead of
            // adding to them.
            knowledgeMaterialItems.clear();
            JSONArray JsonArray;
            JsonArray = result.getJSONArray("imageUrls");
            knowledgeMaterialItems.clear();
            for (int i = 0; i < JsonArray.length(); ++i) {
                knowledgeMaterialItems.add(JsonArray.getString(i));
            }

            // An empty imageUrls array leaves nothing to page through, so the video is shown.
            if (knowledgeMaterialItems.isEmpty()) {
                showVideoLayout();
            } else {
                showPagerLayout();
            }

        }

        @Override
        public void onProcessFailed(JSONObject result) throws JSONException {

            // On failure the static list from an earlier load decides the mode.
            if (knowledgeMaterialItems.isEmpty()) {
                showVideoLayout();
            } else {
                showPagerLayout();
            }
        }

        @Override
        public void onFailure() {

            if (knowledgeMaterialItems.isEmpty()) {
                showVideoLayout();
            } else {
                showPagerLayout();
            }
        }


    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Shows and logs the first value of heart-rate events, cast to an int, so 72.6 becomes 72.
        // Other sensor types are ignored.
        if(sensorEvent.sensor.getType() == Sensor.TYPE_HEART_RATE ) {
            String msg = "" + (int) sensorEvent.values[0];
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            Log.d(TAG, msg);
        }
}
}
