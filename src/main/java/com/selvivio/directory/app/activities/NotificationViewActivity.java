/*
 * Displays a notification's title, body and image, taken from the launching intent's extras, and
 * forwards the user elsewhere when the notification calls for it. onCreate first prepares a login
 * intent when the session is logged out. setReferences then reads the extras, sends conference,
 * recommendation and user_rate actions to goToDashboard, and shows whichever of title, body and
 * image are non-empty. When all three are empty the page is skipped through goToDashboard.
 * Afterwards, a non-empty loginObject extra is parsed and passed to LoginValidate while the
 * session is still logged out.
 */
package com.selvivio.directory.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.LanguageUtil;
import com.selvivio.directory.app.util.LoginValidate;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.imageLoader.VolleySingleton;
import com.selvivio.util.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationViewActivity extends ActionBarActivity {

    /**
     * Each starts empty and is overwritten from the extras in setReferences.
     */
    String notificationActivityTitle = "";
    String notificationActivityBody = "";
    String notificationActivityImage = "";
    String notificationAction = "";

    TextView notificationActivityTitleTV = null;
    TextView notificationActivityBodyTV = null;
    NetworkImageView notificationActivityImageIV = null;
    private ImageLoader imageLoader;

    SessionManager sessionManager;
    /**
     * Built in onCreate only for a logged-out session. When logged in, goToDashboard reuses this
     * field for its destination intents.
     */
    private android.content.Intent goToLoginActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.changeLanguage(this, AppInit.getLanguageShared(this));
        setContentView(R.layout.core_activity_notification_view);
        sessionManager = new SessionManager(this);
        if (!sessionManager.isLoggedIn()) {
            // Prepared before setReferences, because setReferences may call goToDashboard, which
            // starts this intent when the session is logged out.
            goToLoginActivity = new android.content.Intent(this, EntryModuleActivity.class);
            goToLoginActivity.putExtra("screenType", 1);
            goToLoginActivity.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        setReferences();
        try {
            notificationActivityTitle = getIntent().getExtras().getString("notificationPageTitle");
        } catch (Exception ex) {
            notificationActivityTitle = "";
            ex.printStackTrace();
        }
        try {
            // An empty loginObject ends onCreate here. A missing extra makes equals throw, and the
            // outer catch logs that.
            if (getIntent().getExtras().getString("loginObject").equals("")) {
                return;
            }
            if (!sessionManager.isLoggedIn()) {
                LoginValidate loginValidate = new LoginValidate(this);
                String loginObj = getIntent().getExtras().getString("loginObject");
                // Parse errors and validation errors are only printed, and the page stays open.
                try {
                    JSONObject returnedObject = new JSONObject(loginObj);
                    loginValidate.checkIsLoginSuccess(returnedObject, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setReferences() {
        try {
            // The action is read first so that goToDashboard can route on it.
            notificationAction = getIntent().getExtras().getString("notificationAction");
            if(notificationAction.equals("conference") || notificationAction.equals("recommendation") || notificationAction.equals("user_rate") ){
                goToDashboard(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            notificationActivityTitle = getIntent().getExtras().getString("notificationPageTitle");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            notificationActivityBody = getIntent().getExtras().getString("notificationPageMessage");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            notificationActivityImage = getIntent().getExtras().getString("notificationPageImage");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        notificationActivityTitleTV = (TextView) findViewById(R.id.notificationActivityTitleTV);
        notificationActivityBodyTV = (TextView) findViewById(R.id.notificationActivityBodyTV);
        notificationActivityImageIV = (NetworkImageView) findViewById(R.id.notificationActivityImageIV);

        // Stays true only when title, body and image are all empty, for example a notification
        // that carries only an action. isFinishing prevents a second forward when the action check
        // above has already closed the page.
        Boolean closePage = true;
        if(!notificationActivityTitle.isEmpty()) {
            notificationActivityTitleTV.setVisibility(View.VISIBLE);
            notificationActivityTitleTV.setText(notificationActivityTitle);
            closePage = false;
        }
        if(!notificationActivityBody.isEmpty()) {
            notificationActivityBodyTV.setVisibility(View.VISIBLE);
            notificationActivityBodyTV.setText(notificationActivityBody);
            closePage = false;
        }
        if(!notificationActivityImage.isEmpty()) {
            notificationActivityImageIV.setVisibility(View.VISIBLE);
            // The image is fetched through the shared Volley ImageLoader.
            imageLoader = VolleySingleton.getInstance(this).getImageLoader();
            notificationActivityImageIV.setImageUrl(notificationActivityImage, imageLoader);
            closePage = false;
        }
        if(closePage && !isFinishing()){
            goToDashboard(null);
        }

    }

    /**
     * Logged out, this opens login through the intent built in onCreate. Logged in, recommendation
     * opens the consultation inbox for consultationId. user_rate marks a rating as pending and
     * opens the payment chooser. Any other action opens the payment chooser. When consultationId
     * is missing, recommendation and user_rate leave this page open.
     */
    public void goToDashboard(View v) {
        if (!sessionManager.isLoggedIn()) {
            startActivity(goToLoginActivity);
            finish();
        }else{
            switch (notificationAction){
                case "recommendation":
                    if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("consultationId")){
                        goToLoginActivity = new android.content.Intent(this, ConsultationInboxActivity.class);
                        goToLoginActivity.putExtra("consultationId", getIntent().getExtras().getString("consultationId"));
                        goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToLoginActivity);
                        finish();
                    }
                    break;
                case "user_rate":
                    if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("consultationId")){
                        sessionManager.setIsPendingRating(true, getIntent().getExtras().getString("consultationId"));
                        goToLoginActivity = new android.content.Intent(this, PaymentChooserActivity.class);
                        goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToLoginActivity);
                        finish();
                    }
                    break;
                default:
                    goToLoginActivity = new android.content.Intent(this, PaymentChooserActivity.class);
                    goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToLoginActivity);
                    finish();
                    break;
            }

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets Calligraphy apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
