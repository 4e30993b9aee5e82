/*
 * Stores and reads the signed-in member through one SharedPreferences editor created in the
 * constructor. The member is written as XML with the Simple framework's Persister and read back in
 * getMemberDetails. checkLogin uses isLoggedIn and the stored member to pick the next screen and
 * finishes the caller, so the context passed in must be an Activity for it and for the Facebook
 * and server logout paths. Both logout methods wipe SelvivioPref, then write isLoggedIn=false and
 * an empty pending rating back. The server path does this only after the endpoint answers success,
 * and each setter commits at once.
 */
package com.selvivio.directory.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.selvivio.analytics.lib.android.SelvivioAnalyticsWrapper;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.LandingActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activity.SplashScreen;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.ActionDataLoader;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Keeps the login state and the member, serialized as XML, in the "SelvivioPref" file. Counters,
 * the registration id and Mixpanel data are kept in files of their own, so clearing the session
 * leaves them in place.
 */
public class SessionManager {

    /**
     * All three constructors open SelvivioPref in private mode (0 equals Context.MODE_PRIVATE) and
     * keep one Editor that every write method commits through. This one and the String one also
     * create the JSON helpers that logoutMember(Member, Boolean) needs.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, 0);
        editor = pref.edit();
        getter = new JsonGetter(context);
        producer = new JsonProducer();
    }

    /**
     * The Boolean argument is not read, and getter and producer stay null, so an instance built
     * this way can use the preference methods but not logoutMember(Member, Boolean).
     */
    public SessionManager(Context context, Boolean isNotification) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();

    }

    /**
     * The flag argument is not read; the setup matches the one-argument constructor.
     */
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context, String flag) {
        this.context = context;
        getter = new JsonGetter(context);
        producer = new JsonProducer();
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    private Context context;
    private static final String PREF_NAME = "SelvivioPref";
    
    private static final String SYMPTOM_PREF_NAME = "SymptomCheckerPref";
    private SharedPreferences symptomPref;

    private SharedPreferences pref;
    private Editor editor;

    /**
     * Holds the XML from the last createLoginSession call on this instance only; readers go back
     * to the preferences.
     */
    private String memberData = "";
    private JsonGetter getter = null;
    private JsonProducer producer = null;

    /**
     * Write failures are printed and swallowed, and the caller gets whatever text the writer holds
     * at that point.
     */
    private String serializerData(Member m) {

        StringWriter sw = new StringWriter();
        Serializer serializer = new Persister();

        try {
            serializer.write(m, sw);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sw.toString();
    }

    /**
     * The flag and the XML go out in one commit, so isLoggedIn and getMemberDetails see both
     * together.
     */
    public void createLoginSession(Member m) {

        memberData = serializerData(m);

        editor.putBoolean("isLoggedIn", true);
        editor.putString("member", memberData);
        editor.commit();
    }

    /**
     * A missing member key and XML that fails to parse both yield a new empty Member instead of
     * null.
     */
    public Member getMemberDetails() {

        Member m = new Member();

        Serializer serializer = new Persister();

        try {

            String memberString = pref.getString("member", null);
            if (memberString == null)
                m = new Member();
            else
                m = serializer.read(Member.class, memberString);
        } catch (Exception e) {
            m = new Member();
            e.printStackTrace();
        }

        // Every call also refreshes these static AppConstants values from the member just read, so
        // callers change them as a side effect.
        AppConstants.MEMBER_ID_VALUE = m.getId();
        AppConstants.MEMBER_REGISTRATION_ID_VALUE = m.getRegId();

        return m;
    }

    private Boolean loggedFromSymptomCheckerApp = false;
    public void checkLogin() {

        // isLoggedIn may delete the logout marker file and clear the session first, which sends
        // control to the Landing branch. When logged in, regId is read from the Activity's own
        // private preferences, not from the RegistrationPerfrences file used by getRegistrationId.
        if (this.isLoggedIn()) {
            // user already logged in
                AppConstants.regId = ((Activity) context).getPreferences(0).getString("REGISTRATION_ID", "");
                
                // Each branch condition calls getMemberDetails again and parses the stored XML
                // each time. Member type 2 is logged out locally and shown a dialog; the Intent
                // from logoutMember() is dropped, so no screen is started here.
                if(getMemberDetails().getMemberType().equals(String.valueOf("2"))){
                    logoutMember();
                    String message = context.getString(R.string.only_members);
                    DialogManager dialogManager = new DialogManager(context);
                    dialogManager.showOnlyMembersAlertDialog(message); 
                }else if (getMemberDetails().getId().isEmpty()) {
                    // go to login page
                    Intent goIntent = new Intent(context, LandingActivity.class);
                    // Reached when the stored member has an empty id; the extra carries a fresh
                    // isLoggedIn result.
                    goIntent.putExtra("isLoggedIn", isLoggedIn());
                    context.startActivity(goIntent);
                    ((Activity) context).finish();

                } else if (getMemberDetails().getIsComplete()
                    .equalsIgnoreCase("0")) {
                    // go to fill profile
                    Intent gotToEntryModuleActivity = new Intent(context,
                            EntryModuleActivity.class);
                    // Reached when the id is set and isComplete equals 0 ignoring case; screenType
                    // 4 opens the profile-filling entry screen.
                    gotToEntryModuleActivity.putExtra("screenType", 4);
                    context.startActivity(gotToEntryModuleActivity);
                    ((Activity) context).finish();
                }else {
                    Intent goIntent = new Intent(context, PaymentChooserActivity.class);
                    goIntent.putExtra("isLoggedIn", isLoggedIn());
                    context.startActivity(goIntent);
                    ((Activity) context).finish();
                }
        } else {
            // user is not logged in
          // go to Landing page
            Intent goIntent = new Intent(context, LandingActivity.class);
            goIntent.putExtra("isLoggedIn", isLoggedIn());
            context.startActivity(goIntent);
            ((Activity) context).finish();
        }

    }

    /**
     * Facebook users (authType 1) are signed out of Facebook before the server call. Local state
     * is cleared only inside the callback when the server answers success 1; any other answer
     * leaves the session stored.
     */
    public void logoutMember(final Member member, final Boolean isGoToHome) {
        if(member.getAuthType()==1){
            FacebookSdk.sdkInitialize(context);
            LoginManager.getInstance().logOut();
 
        }
        // Sends the member id and the stored registration id to the mobile logout endpoint; the
        // ActionDataLoader needs the context to be an Activity.
        getter.getData(producer.produceJsonObjToSendLogOut(member.getId(), SessionManager.this.getRegistrationId()),
                "/restapi/className/Member/methodName/membermobilelogout", new ActionDataLoader((Activity) context) {

            @Override
            public void stopTask() {

            }

            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getString("success")
                        .equals("1")) {
                    AnalyticsFactory.logout();
                    GenericDataHolder.getInstance().save("COUPON_KEY","");/*to clear coupon data after logout*/
                    SelvivioAnalyticsWrapper.getInstance().setAmplitudeUserId("");
                    
                    JSONObject prop = new JSONObject();
                    SelvivioAnalyticsWrapper.getInstance().setUserProperties(prop);
                    
                    // Resets the static firstRun flag of PaymentChooserActivity, as
                    // disconnectFromFacebook also does.
                    PaymentChooserActivity.firstRun = true;
                    // Removes every key in SelvivioPref, the member XML included. isLoggedIn is
                    // then written back explicitly as false.
                    editor.clear();
                    editor.commit();

                    editor.putBoolean("isLoggedIn", false);
                  
                    editor.commit();
                    
                    // Written after the clear, so the pending-rating keys exist again as false and
                    // an empty id.
                    setIsPendingRating(false,"");
                    // With isGoToHome, SplashScreen starts with CLEAR_TOP and NEW_TASK and the
                    // calling Activity finishes; otherwise the caller stays on screen.
                    if (isGoToHome) {
                        Intent i = new Intent(context, SplashScreen.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        ((Activity)context).finish();
                    }
                }
            }
        });
    }
    
    
    /**
     * Revokes all granted permissions through the Graph API. The callback runs whatever the
     * response, and it does not touch SelvivioPref.
     */
    public void disconnectFromFacebook() {

        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest
                .Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                LoginManager.getInstance().logOut();
                PaymentChooserActivity.firstRun = true;
                Intent i = new Intent(context, SplashScreen.class);
                // Only CLEAR_TOP is set here, unlike the NEW_TASK flag added in the server logout
                // path.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                ((Activity) context).finish();
            }
        }).executeAsync();

    }
    
    /**
     * Clears the local session synchronously with no server call, analytics or Facebook logout.
     */
    public Intent logoutMember() {
    
        editor.clear();
        editor.commit();
        editor.putBoolean("isLoggedIn", false);
        // commit changes
        editor.commit();
        setIsPendingRating(false,"");
        Intent i = new Intent(context, SplashScreen.class);

        // avoid relaunch the intents activities
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The Intent is returned unstarted; the caller must start it for any navigation to happen.
        return i;
    }

    

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void unregisterReceiver() {}

    /**
     * A marker file selvivioDoctorLogout/selvivioDoctorLogout.txt on external storage forces one
     * logout. The file is deleted so it fires only once, and false is returned without reading the
     * stored flag.
     */
    public boolean isLoggedIn() {

        boolean isLoggedIn = false;
        File f = null;
        try {
            // Any exception while probing external storage is swallowed, and the stored flag
            // decides instead.
            File sampleDir = new File(Environment.getExternalStorageDirectory(), "selvivioDoctorLogout");
            if (sampleDir.exists()) {
                File marker = new File(sampleDir, "selvivioDoctorLogout" + ".txt");
                if (marker.exists()) {
                    f = marker;
                }
            }
        } catch (Exception e) {
            // storage not readable: fall back to the stored login flag
        }

        if (f != null) {
            try {
                // The delete result is ignored and the Intent from logoutMember() is dropped, so
                // this clears the session but starts no screen.
                f.delete();
                // need to logout the user
                logoutMember();
            } catch (Exception e) {
            }
            return isLoggedIn;
        }

        // Defaults to false when the key is absent, as right after a logout clears the file.
        isLoggedIn = pref.getBoolean("isLoggedIn", false);
        return isLoggedIn;
    }

    public boolean isChangePassword() {
        return pref.getBoolean("changePassword", false);
    }
    
    public Boolean getLoggedFromSymptomCheckerApp() {

        return loggedFromSymptomCheckerApp;
    }
    
    public Boolean getIsPendingRating() {
        return pref.getBoolean("isPendingUserRating", false);
    }

    public String getPendingRatingId() {
        return pref.getString("pendingUserRatingId", "");
    }
    
    public void setIsPendingRating(Boolean isPendingRating ,String consultationId) {
      editor.putBoolean("isPendingUserRating", isPendingRating);
      editor.putString("pendingUserRatingId",consultationId);
      editor.commit();
    }

    public Boolean getIsServiceEnabled() {
        // Defaults to true, so after a logout clears the file the service counts as enabled again.
        return pref.getBoolean("campaignServiceEnabled", true);
    }

    public void setIsServiceEnabled(Boolean isPendingRating) {
        editor.putBoolean("campaignServiceEnabled", isPendingRating);
        editor.commit();
    }

    /**
     * Reads, adds one and writes back in its own file, so logout leaves the count untouched. Past
     * Integer.MAX_VALUE the int addition wraps to a negative value.
     */
    public void increaseAppOpenCount() {

        SharedPreferences prf = context.getSharedPreferences("AppOpenCountPerfrences", 0);
        int count = prf.getInt("AppOpenCount", 0);
        count = count + 1;
        Editor edit = prf.edit();
        edit.putInt("AppOpenCount", count);
        edit.commit();
    }

    public int getAppOpenCount() {

        SharedPreferences prf = context.getSharedPreferences("AppOpenCountPerfrences", 0);
        return prf.getInt("AppOpenCount", 0);
    }

    /**
     * True only when the open count is 0 or 1 and no member XML is stored. For example, count 1
     * with no member gives true, and count 2 gives false whatever is stored. The println calls log
     * on every call.
     */
    public boolean isFirstAppOpen() {

        boolean result = false;
        System.out.println("sth Adjust --> getAppOpenCount " + getAppOpenCount());
        if (getAppOpenCount() <= 1) {
            System.out.println("sth Adjust --> AppConstants.MEMBER " + pref.getString("member", null));
            result = pref.getString("member", null) == null;

        }
        return result;
    }

    /**
     * Both call counters live outside SelvivioPref and survive logout.
     */
    public void increaseCompletedCallCount() {
        // Same read, add and commit pattern as increaseAppOpenCount, with one name used for both
        // file and key.
        SharedPreferences prf = context.getSharedPreferences("COMPLETED_CALLS_COUNT", 0);
        int count = prf.getInt("COMPLETED_CALLS_COUNT", 0);
        count = count + 1;
        Editor edit = prf.edit();
        edit.putInt("COMPLETED_CALLS_COUNT", count);
        edit.commit();
    }

    public int getCompletedCallCount() {

        SharedPreferences prf = context.getSharedPreferences("COMPLETED_CALLS_COUNT", 0);
        return prf.getInt("COMPLETED_CALLS_COUNT", 0);
    }

    public void increaseUnCompletedCallCount() {
        SharedPreferences prf = context.getSharedPreferences("UNCOMPLETED_CALLS_COUNT", 0);
        int count = prf.getInt("UNCOMPLETED_CALLS_COUNT", 0);
        count = count + 1;
        Editor edit = prf.edit();
        edit.putInt("UNCOMPLETED_CALLS_COUNT", count);
        edit.commit();
    }

    public int getUncompletedCallCount() {

        SharedPreferences prf = context.getSharedPreferences("UNCOMPLETED_CALLS_COUNT", 0);
        return prf.getInt("UNCOMPLETED_CALLS_COUNT", 0);
    }

    /**
     * Parses caller-supplied XML without touching the preferences or AppConstants; unlike
     * getMemberDetails, it returns null when parsing fails.
     */
    public Member checkMemberDetails(String object) {

        Member m = null;

        Serializer serializer = new Persister();

        try {
           
            m = serializer.read(Member.class, object);
           
        } catch (Exception e) {
            e.printStackTrace();
        }

        return m;
    }

    public String getRegistrationId() {
        SharedPreferences prf = context.getSharedPreferences("RegistrationPerfrences", 0);

        // Returns an empty string when no id has been stored.
        return prf.getString("RegistrationIdPerfrences", "");
    }

    public void setRegistrationId(String registration_id) {
        SharedPreferences prf = context.getSharedPreferences("RegistrationPerfrences", 0);
        Editor edit = prf.edit();
        edit.putString("RegistrationIdPerfrences", registration_id);
        edit.commit();
    }

    /**
     * Stores the string as given; getMixPanelProperties returns an empty string until this is
     * called.
     */
    public void setMixPanelProperties(String mixPanelProperties) {
        SharedPreferences prf = context.getSharedPreferences("MixpanelPerfrences", 0);
        Editor edit = prf.edit();
        edit.putString("MixpanelPropertiesDataPerfrences", mixPanelProperties);
        edit.commit();
    }

    public String getMixPanelProperties() {
        SharedPreferences prf = context.getSharedPreferences("MixpanelPerfrences", 0);

        return prf.getString("MixpanelPropertiesDataPerfrences", "");
    }

}
