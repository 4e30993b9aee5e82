/*
 * Runs the launch sequence of a start screen: it sets up analytics and push registration, reads
 * the country from the network or SIM, fixes the UI language, then walks a callback chain before
 * leaving the screen. The chain is checkUpdate to startActivity to updateParse to checkAdjustData
 * to getAdjustData to continueToApp, and offline or failed steps jump ahead to checkAdjustData or
 * continueToApp. continueToApp either opens ForceUpdateActivity or hands over to
 * sessionManager.checkLogin, unless a campaign popup sends a guest to LandingActivity. Results
 * such as country, device id, version code, event keys, referral flag and redirect action are kept
 * in public static fields, and device data is also saved in devicePref.
 */
package com.selvivio.directory.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.selvivio.analytics.lib.android.SelvivioAnalyticsWrapper;
import com.selvivio.directory.app.activities.ForceUpdateActivity;
import com.selvivio.directory.app.activities.LandingActivity;
import com.selvivio.directory.app.fragments.Utils.PermissionUtil;
import com.selvivio.directory.app.fragments.paidquestion.RatingDoctorFragment;
import com.selvivio.directory.app.model.UpdateApp;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.components.CampaignPopup;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.notification.GCMRegistrationIntentService;
import com.selvivio.directory.app.util.phone.PhoneUtils;
import com.selvivio.util.R;
import com.amplitude.api.AmplitudeClient;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInit {
    /**
     * Set by checkUpdate from the installed package's versionCode; stays 0 until that lookup
     * succeeds in this process.
     */
    public static int appVersionCode;
    /**
     * Only ever set to true, by getAdjustData when the appInit response carries showReferral equal
     * to "1" in any letter case; nothing in this class sets it back to false.
     */
    public static boolean showReferral = false;

    /**
     * Guard that lets getAdjustData send its request once per AppInit instance, whichever of its
     * callers reaches it first.
     */
    boolean campaingChecked = false;
    private String LOG_TAG = "Contact";
    private PackageInfo pInfo = null;
    private Context context;

    /**
     * Receives the response in goTo; continueToApp reads the separate updateApp field instead,
     * which startActivity sets.
     */
    private UpdateApp updateAppObj = null;
    private ConnectionDetector connectionDetector = null;
    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private PackageManager pm = null;
    private Boolean isAppInstall = false;
    /**
     * Raised by setCountryInfo when it has to request permissions; while true, continueToApp does
     * nothing, so the launch flow stalls until setIsWaitingForPermission clears it and
     * continueToApp is called again.
     */
    private Boolean isWaitingForPermission = false;
    /**
     * Names of the preferences file and key that continueToApp reads to choose between the normal
     * login path and ForceUpdateActivity; this class only reads them.
     */
    private String APP_UPDATE_STATE = "APP_UPDATE_STATE";
    private String APP_UPDATE_STATE_VALUE = "APP_UPDATE_STATE_VALUE";
    /**
     * Upper-case ISO code from the network or SIM, or the item picked in the development country
     * dialog; left as before when the SIM is not ready, and copied to devicePref under
     * countryCode.
     */
    public static String countryCode = "";
    public static String countryRegion;
    /**
     * Either "tablet" or "smartPhone", chosen in the constructor from the isTablet boolean
     * resource.
     */
    public static String deviceType = "";
    /**
     * Opens the parse-status file after construction; applyLanguage reassigns it to
     * languagePreferences, so what it reads depends on whether applyLanguage has run.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Holds selvivioParseParamsStatusKey, which defaults to true and is set to false once the
     * member parse check succeeds or the user is a guest.
     */
    private SharedPreferences parseSharedPreferences;
    private SharedPreferences deviceSharedPreferences;
    private DialogManager dialogManager;
    private SessionManager sessionManager;
    /**
     * Set only by applyLanguage when no language was saved yet; applyDefaultLanguage acts only
     * while it is non-empty, so the server default language is applied only on a launch that took
     * the language from the device.
     */
    private String nativeDeviceLanguage = "";
    /**
     * Amplitude device id, copied to devicePref and to Crashlytics by initializeAnalytics; stays
     * empty if analytics setup throws first.
     */
    public static String deviceId = "";
    /**
     * Response stored by startActivity and passed to ForceUpdateActivity; null when the update
     * request never succeeded, as on the offline path.
     */
    private UpdateApp updateApp;
    private CountDownTimer countDownTimer;
    /**
     * The first three are replaced with the registration, subscription and unsubscribe values of
     * the appEvents object in the appInit response; the remaining key names stay fixed.
     */
    public static String eventRegistrationKey = "YOUR_REGISTRATION_EVENT_TOKEN", eventSubscriptionKey = "YOUR_SUBSCRIPTION_EVENT_TOKEN", eventUnsubscribeKey = "YOUR_UNSUBSCRIBE_EVENT_TOKEN", eventMemberIdKey = "memberId",
    eventSubscriptionIdKey = "subscriptionId", eventSubscriptionContractIdKey = "subscriptionContractId";
    /**
     * Sent unchanged as the campaign label in the appInit request; this class never assigns it.
     */
    public static String adjustLabel = "";
    /**
     * Milliseconds the CountDownTimer in checkAdjustData waits: 1000 unless the session reports a
     * first app open, when it becomes 15000. Being static, the larger value stays for later
     * instances in the same process.
     */
    public static int adjustCheckDelay = 1000;
    /**
     * Set from the splash popup's action only for logged-in members; the close button clears it,
     * and so does the main button when the user is a guest.
     */
    public static String redirectAction = "";

    /**
     * Records this launch as it builds the helpers: the app open counter goes up by one on each
     * construction, and the rating counter by one when it is activated. Several later steps cast
     * the context to Activity, so it must be an Activity for the launch flow.
     */
    public AppInit(Context _activity ) {
        context = _activity;
        pm = context.getPackageManager();
        connectionDetector = new ConnectionDetector(context);
        updateAppObj = new UpdateApp();
        sessionManager = new SessionManager(context);
        sessionManager.increaseAppOpenCount();
        producer = new JsonProducer();
        getter = new JsonGetter(context);
        // Both fields open the same parse-status file here; only sharedPreferences is later
        // pointed at the language file.
        parseSharedPreferences = context.getSharedPreferences("selvivioParseParamsStatus", Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences("selvivioParseParamsStatus", Context.MODE_PRIVATE);
        deviceSharedPreferences = context.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
        dialogManager = new DialogManager(context);

        if (context.getResources().getBoolean(R.bool.isTablet)) {
            deviceType = "tablet";
        } else {
            deviceType = "smartPhone";
        }

        // Example: an activated counter at 3 is written back as 4, keeping the activated flag
        // true.
        if(RatingDoctorFragment.getRatingAppInfo(context).isCounterActivated())
            RatingDoctorFragment.setRatingAppShared(context, (RatingDoctorFragment.getRatingAppInfo(context).getCounter()+1), true);
    }

    /**
     * Function to get current language
     */
    public static String getLanguageShared(Context context) {
        // Falls back to en both for a null context and for a missing saved value.
        String currentLanguage = "en";
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("languagePreferences", Context.MODE_PRIVATE);
            currentLanguage = pref.getString(AppConstants.SAVED_LANGUAGE, "en");
        }
        return currentLanguage;
    }

    /**
     * Function to set current language
     */
    public static void setCurrentLanguage(SharedPreferences pref, String language) {
        // commit writes synchronously and its success result is ignored; the three setters below
        // follow the same pattern.
        Editor edt = pref.edit();
        edt.putString(AppConstants.SAVED_LANGUAGE, language);
        edt.commit();
    }

    /**
     * These setters write to whatever file is passed in, while getDeviceId, getCountryCode and
     * getVersionCode read devicePref, so callers must pass that file for the getters to see the
     * value.
     */
    public static void setDeviceId(SharedPreferences pref, String deviceId) {
        Editor edt = pref.edit();
        edt.putString("deviceId", deviceId);
        edt.commit();
    }

    public static void setVersionCode(SharedPreferences pref, String versionCode) {
        Editor edt = pref.edit();
        edt.putString("versionCode", versionCode);
        edt.commit();
    }

    public static void setCountryCode(SharedPreferences pref, String countryCode) {
        Editor edt = pref.edit();
        edt.putString("countryCode", countryCode);
        edt.commit();
    }


    /**
     * Returns an empty string until initializeAnalytics has stored an id.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences deviceSharedPreferences = context.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
        return deviceSharedPreferences.getString("deviceId","");
    }

    public static String getCountryCode(Context context) {
        SharedPreferences deviceSharedPreferences = context.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
        return deviceSharedPreferences.getString("countryCode","");
    }

    /**
     * Stored as text, so callers get "" rather than 0 before the first update check and must parse
     * it for numeric use.
     */
    public static String getVersionCode(Context context) {
        SharedPreferences deviceSharedPreferences = context.getSharedPreferences("devicePref", Context.MODE_PRIVATE);
        return deviceSharedPreferences.getString("versionCode","");
    }

    /**
     * setCountryInfo runs before the callback chain so that isWaitingForPermission is already
     * raised when continueToApp is reached. Analytics and push registration come first and swallow
     * their own errors.
     */
    public void appIni() {
        initializeAnalytics();
        initializeGCM();
        setCountryInfo();
        // The development build asks for a server and a country through dialogs instead, and
        // reaches checkUpdate from the country dialog.
        if (AppConstants.IS_DEVELOPMENT) {
            chooseUrl();
        } else {
            applyLanguage();
            if (sessionManager.isLoggedIn()) {
                checkUpdate(sessionManager.getMemberDetails().getId());
            } else {
                // Both branches call checkUpdate(null); checkUpdate repeats the connectivity test
                // and takes the offline route itself.
                if (connectionDetector.isConntectWithoutDialog()) {
                    checkUpdate(null);
                } else {
                    checkUpdate(null);
                }
            }
        }
    }

    /**
     * Check version update for the given member (may be null)
     */
    private void checkUpdate(String userId) {

        // Offline, the version request is skipped and the flow goes straight to checkAdjustData.
        if (connectionDetector.isConntectWithoutDialog()) {
            try {
                // The version is read for the fixed package "com.selvivio.directory". If that
                // lookup throws, the exception is only printed and this call path does not reach
                // continueToApp.
                pInfo = pm.getPackageInfo(
                        "com.selvivio.directory", 0);
                appVersionCode = pInfo.versionCode;
                // Stored as text in devicePref; for example versionCode 42 becomes "42".
                setVersionCode(deviceSharedPreferences, appVersionCode + "");
                getter.getData(
                        producer.produceJsonObjToCheckAppUpdate(pInfo.versionCode, "selvivioApp", userId),
                        "/restapi/className/ApiUpdate/methodName/checkApiVersion", new UpdateDataLoader(context, true) {
                            @Override
                            public void goTo(UpdateApp updateApp) {
                                updateAppObj = updateApp;
                                startActivity(updateApp);
                            }

                            @Override
                            public void onFailure(Throwable throwable, String responseString) {
                                super.onFailure(throwable, responseString);
                                // A failed check goes on as the offline path does.
                                checkAdjustData();
                            }
                        }
                );
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        } else {
            checkAdjustData();
        }

    }

    /**
     * Detect country info
     */

    public void setCountryInfo() {

        try {
            // Phone state is needed for the country lookup; the two contact permissions are asked
            // for in the same request, which getAdjustData needs later to look up and add a
            // contact.
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
            if (!PermissionUtil.hasSelfPermission((Activity) context, permissions)) {
                // Request code 0; the permission result has to clear this flag through
                // setIsWaitingForPermission before continueToApp can proceed.
                isWaitingForPermission = true;
                ((Activity) context).requestPermissions(permissions, 0);
            } else {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // check if sim is ready
                if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    // The network ISO, for example "eg", becomes "EG"; an empty result falls back
                    // to the SIM's ISO.
                    countryCode = manager.getNetworkCountryIso().toUpperCase().toString().toUpperCase();
                    if (countryCode == null || countryCode.isEmpty()) {
                        countryCode = manager.getSimCountryIso().toUpperCase().toString().toUpperCase();
                    }
                }
                // Written even when the SIM was not ready, in which case the previous static
                // value, initially an empty string, is stored.
                setCountryCode(deviceSharedPreferences, countryCode);
                countryRegion = PhoneUtils.getCountryRegionFromPhone(context);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // After any failure in the lookup the permissions are requested again only if one is
            // still missing; otherwise the country stays as it was.
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};
            if (!PermissionUtil.hasSelfPermission((Activity) context, permissions)) {
                isWaitingForPermission = true;
                ((Activity) context).requestPermissions(permissions, 0);
            }
        }
    }

    // start the GCM registration service
    private void initializeGCM() {
        try {
            // Errors starting the service are printed and ignored, so launch goes on without push
            // registration.
            Intent intent = new Intent(context, GCMRegistrationIntentService.class);
            context.startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeAnalytics() {

        try {
            // Any exception from setup or the lines below is swallowed without a log, so the
            // device id, the start event and the Crashlytics key after the failing line are all
            // skipped.
            SelvivioAnalyticsWrapper.getInstance().initAll(
                                                            AppConstants.ANALYTICS_ENVIRONOMENT_ID,
                                                            1,
                                                            AppConstants.GOOGLE_ANALYTICS_ID,
                                                            (Activity)context,
                                                            context,
                                                            AppConstants.IS_ANALYTICS_DEVELOPMENT
            );

            // Read only after initAll returns without throwing; the id is saved to devicePref for
            // getDeviceId.
            deviceId = AmplitudeClient.getInstance().getDeviceId();
            setDeviceId(deviceSharedPreferences, deviceId);
            AnalyticsTracker.sendEvent("App Landing", "App_Start", "others");
            Crashlytics.setString("device_id", deviceId);
        } catch (Exception ex) {
        }
    }


    public void chooseUrl() {
        // Shows the server list unless a base URL is already set on a first start; when the dialog
        // is not shown, nothing else in the development path runs.
        if (AppConstants.BASE_URL == null || !AppConstants.Is_FIRST_START) {
            AlertDialog.Builder urlBuilder = new AlertDialog.Builder(context);
            urlBuilder.setTitle("اختر السيرفر").setItems(R.array.url_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The picked index maps straight into url_list; the language is applied next
                    // and the country dialog follows.
                    AppConstants.BASE_URL = context.getResources().getStringArray(R.array.url_list)[which];
                    applyLanguage();
                    chooseCountry();
                }
            });
            try {
                AlertDialog diag = urlBuilder.create();
                diag.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    private void chooseCountry() {
        // Same guard as chooseUrl, but BASE_URL was just set from the array, so whether this
        // dialog opens depends on Is_FIRST_START.
        if (AppConstants.BASE_URL == null || !AppConstants.Is_FIRST_START) {
            AlertDialog.Builder urlBuilder = new AlertDialog.Builder(context);
            urlBuilder.setTitle("اختر الدولة").setItems(R.array.country_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The list entry replaces any code found by setCountryInfo and is saved to
                    // devicePref before the region is recomputed and the update check starts.
                    countryCode = context.getResources().getStringArray(R.array.country_list)[which];
                    setCountryCode(deviceSharedPreferences, countryCode);
                    countryRegion = PhoneUtils.getCountryRegionFromPhone(context);
                    if (sessionManager.isLoggedIn()) {
                        checkUpdate(sessionManager.getMemberDetails().getId());
                    } else {
                        checkUpdate(null);
                    }
                }
            });
            try {
                AlertDialog diag = urlBuilder.create();
                diag.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    private void applyLanguage() {
        // Reassigns the shared field, so later uses of sharedPreferences in this instance read the
        // language file.
        sharedPreferences = context.getSharedPreferences("languagePreferences", Context.MODE_PRIVATE);
        // With nothing saved, the device language decides: en is kept and every other language
        // maps to ar, so a French device gets ar.
        if (sharedPreferences.getString(AppConstants.SAVED_LANGUAGE, "").isEmpty()) {
            nativeDeviceLanguage = LanguageUtil.getCurrentLanguage(context);
            // Each branch broadcasts Language.changed and records the choice in
            // AppConstants.CHOOSEN_LANGUAGE besides switching the locale.
            if( nativeDeviceLanguage.equals("en")){
                setCurrentLanguage(sharedPreferences, "en");
                LanguageUtil.changeLanguage(context.getApplicationContext(), "en");
                context.sendBroadcast(new Intent("Language.changed"));
                AppConstants.CHOOSEN_LANGUAGE = "en";
            }else {
                setCurrentLanguage(sharedPreferences, "ar");
                LanguageUtil.changeLanguage(context.getApplicationContext(), "ar");
                context.sendBroadcast(new Intent("Language.changed"));
                AppConstants.CHOOSEN_LANGUAGE = "ar";
            }

        } else {
            // The key is known to hold a non-empty value here, so the English default is never
            // used; any saved value other than en selects ar.
            if (sharedPreferences.getString(AppConstants.SAVED_LANGUAGE, "English").equals("en")) {
                LanguageUtil.changeLanguage(context.getApplicationContext(), "en");
                context.sendBroadcast(new Intent("Language.changed"));
                AppConstants.CHOOSEN_LANGUAGE = "en";
            } else {
                LanguageUtil.changeLanguage(context.getApplicationContext(), "ar");
                context.sendBroadcast(new Intent("Language.changed"));
                AppConstants.CHOOSEN_LANGUAGE = "ar";
            }
        }
    }

    /**
     * Entered from goTo after a successful version check; the parse flag defaults to true, so the
     * member parse check runs until it has been marked done once.
     */
    protected void startActivity(UpdateApp updateApp) {
        this.updateApp = updateApp;
        if (parseSharedPreferences.getBoolean("selvivioParseParamsStatusKey", true))
            updateParse();
        else
            checkAdjustData();
    }

    /**
     * Every outcome leads to checkAdjustData; only a successful server answer for a logged-in
     * member, or a guest session, clears the flag so later launches skip this step.
     */
    private void updateParse() {

        if (sessionManager.isLoggedIn()) {
            if (connectionDetector.isConntectWithoutDialog()) {
                new SelvivioNetworkRequest() {

                    @Override
                    public void onProcessSuccess(JSONObject resultData) throws JSONException {

                        Editor edt = parseSharedPreferences.edit();
                        edt.putBoolean("selvivioParseParamsStatusKey", false);
                        edt.commit();
                        checkAdjustData();
                    }

                    @Override
                    public void onProcessFailed(JSONObject resultData) throws JSONException {
                        checkAdjustData();
                    }

                    @Override
                    public void onFailure() {
                        checkAdjustData();
                    }

                }.getNetworkRequest(context,
                        "/restapi/className/Member/methodName/checkParseStatus",
                        new JsonProducer().produceJsonObjectToCheckParseStatus(sessionManager.getMemberDetails().getId()));
            } else {
                checkAdjustData();
            }
        } else {
            // Guests have nothing to check, so the flag is cleared at once; a member who logs in
            // later will not reach the check through startActivity.
            Editor edt = parseSharedPreferences.edit();
            edt.putBoolean("selvivioParseParamsStatusKey", false);
            edt.commit();
            checkAdjustData();
        }
    }

    /**
     * Last step of the chain, reached from getAdjustData, from the popup buttons, or from
     * checkAdjustData when offline.
     */
    public void continueToApp() {

        if (isWaitingForPermission) {
            // wait for the permission result
        } else {
            // Check saved update state
            SharedPreferences settings = context.getSharedPreferences(APP_UPDATE_STATE, Context.MODE_PRIVATE);
            // Any value other than noUpdate routes to ForceUpdateActivity.
            String type = settings.getString(APP_UPDATE_STATE_VALUE, "noUpdate");
            if (type.equals("noUpdate")) {
                // checkLogin finishes the splash itself, except under the doctor-app dialog.
                sessionManager.checkLogin();
            } else {
                // fire below activity if there is an update
                Intent i = new Intent(context, ForceUpdateActivity.class);
                // updateApp may be null here when the update request did not succeed; CLEAR_TOP
                // plus finish removes this screen so back does not return to it.
                i.putExtra("updateApp", updateApp);
                i.putExtra("isLoggedIn", sessionManager.isLoggedIn());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Clearing the flag does not resume the flow; continueToApp must be called again afterwards.
     */
    public void setIsWaitingForPermission(Boolean isWaitingForPermission) {
        this.isWaitingForPermission = isWaitingForPermission;
    }

    /**
     * Offline skips the server init call entirely and continues straight to the app.
     */
    private void checkAdjustData() {

        if (connectionDetector.isConntectWithoutDialog()) {
            // getAdjustData stores this flag from each appInit response, so it reflects an earlier
            // response; when it is off, the request goes out without waiting.
            if(!sessionManager.getIsServiceEnabled()){
                getAdjustData();
            }else{
                // Example: on a first open the wait is 15000 ms polled every 500 ms, so about 30
                // ticks at most before onFinish forces the call.
                if(sessionManager.isFirstAppOpen()){
                    adjustCheckDelay = 15000;
                }
                System.out.println("sth Adjust --> startingTimer "+adjustCheckDelay);
                countDownTimer = new CountDownTimer(adjustCheckDelay, 500) {

                    // Each tick checks whether the attribution listener is ready; the first ready
                    // tick sends the request and cancels the timer so onFinish does not also run.
                    public void onTick(long millisUntilFinished) {
                        if(UIApplication.adjustListenerEnabled){
                            getAdjustData();
                            countDownTimer.cancel();
                        }
                    }

                    // Sends the request after the full delay even if the listener never became
                    // ready.
                    public void onFinish() {
                        getAdjustData();
                    }
                }.start();


            }
        } else {
            continueToApp();
        }
    }

    /**
     * Posts the campaign and settings request and applies each part of the response before
     * continuing; a server-reported failure or a network failure continues to the app with current
     * settings.
     */
    private void getAdjustData() {
        if (!campaingChecked) {
            campaingChecked = true;
            // Guests are sent with an empty member id.
            String memberdId = "";
            if (sessionManager.isLoggedIn()) {
                memberdId = sessionManager.getMemberDetails().getId();
            }

            AnalyticsFactory.sendAdjustMixpanelEvents(context);

            // The request carries adjustLabel, the screen density name and the member id to the
            // appInit path.
            new SelvivioNetworkRequest() {

                @Override
                public void onProcessSuccess(JSONObject resultData) throws JSONException {
                    // The server user id only fills an empty one and never overwrites an existing
                    // user id; createLoginSession saves the updated member.
                    if (sessionManager.isLoggedIn() && resultData.has("userId") && !resultData.getString("userId").isEmpty() &&
                            (sessionManager.getMemberDetails().getUserId() == null || sessionManager.getMemberDetails().getUserId().isEmpty())) {
                        Member memberDetails = sessionManager.getMemberDetails();
                        memberDetails.setUserId(resultData.getString("userId"));
                        sessionManager.createLoginSession(memberDetails);
                    }
                    // set showReferral value
                    if(resultData.has("showReferral") && resultData.getString("showReferral").equalsIgnoreCase("1")){
                        showReferral = true;
                    }
                    //apply defaultLanguage
                    if(resultData.has("defaultLanguage")){
                        applyDefaultLanguage(resultData.getString("defaultLanguage"));
                    }
                    //setContactNumber
                    if(resultData.has("contactNumber")){
                        String mobileNumber = resultData.getString("contactNumber");
                        // The contact is added only with both contact permissions and when no
                        // contact matches the number, so repeated launches do not add it twice.
                        if (PermissionUtil.hasSelfPermission((Activity) context, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS})
                                && !contactExists(context,mobileNumber)){
                            addSelvivioToContact(context, mobileNumber, resultData.getString("contactName"));
                        }
                    }

                    if(resultData.has("appEvents")){
                        JSONObject eventJson =  resultData.getJSONObject("appEvents");
                        // getString throws JSONException if a key is missing, so an appEvents
                        // object lacking any of the three leaves this handler before the popups
                        // are read.
                        eventRegistrationKey = eventJson.getString("registration");
                        eventSubscriptionKey = eventJson.getString("subscription");
                        eventUnsubscribeKey = eventJson.getString("unsubscribe");
                    }

                    if(resultData.has("subscriptionPopups")){
                        JSONObject dialogsJsonObject =  resultData.getJSONObject("subscriptionPopups");
                        // campaignServiceEnabled is read with getString, so subscriptionPopups
                        // must contain it; "1" in any case enables the service and stores that,
                        // which makes the next launch wait for attribution in checkAdjustData.
                        if(dialogsJsonObject.getString("campaignServiceEnabled").equalsIgnoreCase("1"))
                        {
                            sessionManager.setIsServiceEnabled(true);
                            if(dialogsJsonObject.has("afterSubscriptionPopup")){
                                    JSONObject sendQuestionCampaignData = dialogsJsonObject.getJSONObject("afterSubscriptionPopup");
                                    CampaignPopup subscriptionCampaignPopup = null;
                                    // Without a footer the popup gets an empty one; image, header,
                                    // description and popupImage must be present. The popup is
                                    // kept in DataHolder.
                                    if(sendQuestionCampaignData.has("footer")){
                                        subscriptionCampaignPopup= new CampaignPopup(sendQuestionCampaignData.getString("image"),sendQuestionCampaignData.getString("header"),sendQuestionCampaignData.getString("description"),sendQuestionCampaignData.getString("footer"),sendQuestionCampaignData.getString("popupImage"));
                                   } else {
                                        subscriptionCampaignPopup= new CampaignPopup(sendQuestionCampaignData.getString("image"),sendQuestionCampaignData.getString("header"),sendQuestionCampaignData.getString("description"),"",sendQuestionCampaignData.getString("popupImage"));
                                    }
                                    DataHolder.getInstance().saveCampaign(subscriptionCampaignPopup);
                            }

                            if(dialogsJsonObject.has("splashPopup")){
                                JSONObject splashDialogData = dialogsJsonObject.getJSONObject("splashPopup");
                                String dialogButton = "";
                                // The button text is used only when showButton is "1" and
                                // showButtonText exists; otherwise an empty label is passed.
                                if (splashDialogData.has("showButton") && splashDialogData.getString("showButton").equalsIgnoreCase("1") && splashDialogData.has("showButtonText")) {
                                    dialogButton = splashDialogData.getString("showButtonText");
                                }

                                // Guests never get a redirect action, since their main button
                                // leads to LandingActivity instead.
                                if(sessionManager.isLoggedIn()){
                                    if(splashDialogData.has("action")){
                                        redirectAction = splashDialogData.getString("action");
                                    }
                                }

                             // header, footer, description, image and popupImage are all required
                             // here; the first listener is the main button, the second the close
                             // button.
                             dialogManager.splashCampaignDialog(splashDialogData.getString("header"),
                                                                splashDialogData.getString("description"),
                                                                splashDialogData.getString("footer"),
                                                                dialogButton,
                                                                splashDialogData.getString("image"),
                                                                splashDialogData.getString("popupImage"),
                                                                new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        dialogManager.dismiss();
                                                                        if (!sessionManager.isLoggedIn()) {
                                                                            redirectAction = null;
                                                                            Intent registerIntent = new Intent(context, LandingActivity.class);
                                                                            // Guests drop any redirect action and leave through
                                                                            // LandingActivity with screenType 2, ending the
                                                                            // launch flow without continueToApp.
                                                                            registerIntent.putExtra("screenType",2);
                                                                            context.startActivity(registerIntent);
                                                                            ((Activity) context).finish();
                                                                        } else {
                                                                            continueToApp();
                                                                        }
                                                                    }
                                                                },
                                                                new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // The close button drops the campaign action and
                                                                        // continues the normal launch.
                                                                        dialogManager.dismiss();
                                                                        redirectAction = null;
                                                                        continueToApp();
                                                                    }
                                                                }
                                                            ).show();
                            }else {
                                    continueToApp();
                            }

                        } else {
                            // A disabled campaign service is stored so the next launch sends its
                            // request without the attribution wait.
                            sessionManager.setIsServiceEnabled(false);
                            continueToApp();
                        }
                    } else {
                        sessionManager.setIsServiceEnabled(false);
                        continueToApp();
                    }
                }

                @Override
                public void onProcessFailed(JSONObject resultData) throws JSONException {
                    // A server-reported failure continues as if no settings came back.
                    continueToApp();
                }

                @Override
                public void onFailure() {
                    continueToApp();
                }

            }.getNetworkRequest(context,
                    "/Member/methodName/appInit",
                    new JsonProducer().produceJsonObjToCheckCampaign(adjustLabel,context.getString(R.string.density_name),memberdId));

        }
    }

    /**
     * Changes language only to ar or en, and only when that differs from the device language.
     * Example: an en device saved en in applyLanguage; a server default of ar switches to ar,
     * while a server default of en changes nothing.
     */
    private void applyDefaultLanguage(String language) {
        // Empty unless applyLanguage took the language from the device on this launch, so a
        // language saved earlier is not overridden.
        if(!nativeDeviceLanguage.isEmpty()) {
            SharedPreferences pref = context.getSharedPreferences("languagePreferences", Context.MODE_PRIVATE);

            if (language.equalsIgnoreCase("ar") && !nativeDeviceLanguage.equals("ar")) {
                GenericDataHolder.getInstance().setDefaultLanguage(language);
                setCurrentLanguage(pref, "ar");
                LanguageUtil.changeLanguage(context.getApplicationContext(), "ar");
                context.sendBroadcast(new Intent("Language.changed"));
                AppConstants.CHOOSEN_LANGUAGE = "ar";

            } else if (language.equalsIgnoreCase("en") && !nativeDeviceLanguage.equals("en")) {

                GenericDataHolder.getInstance().setDefaultLanguage(language);
                setCurrentLanguage(pref, "en");
                LanguageUtil.changeLanguage(context.getApplicationContext(), "en");
                context.sendBroadcast(new Intent("Language.changed"));
                AppConstants.CHOOSEN_LANGUAGE = "en";
            }
        }

    }

    /**
     * Adds a device-local contact through one batch: a raw contact with no account, then a name
     * row and a mobile phone row that both point back to it.
     */
    private void addSelvivioToContact(Context _activity, String mobileNo, String contactName) {

        String[] permissions = new String[] {Manifest.permission.WRITE_CONTACTS,Manifest.permission.READ_CONTACTS};
        // Permissions are checked again here; without both, nothing is written and nothing is
        // logged.
        boolean havePermission = PermissionUtil.hasSelfPermission((Activity)context,permissions);
        try {
            if(havePermission){
                ArrayList<ContentProviderOperation> ops =
                        new ArrayList<ContentProviderOperation>();

                // Always 0, since the list is empty; the back-references use this index to fill
                // RAW_CONTACT_ID with the id created by the first operation.
                int rawContactInsertIndex = ops.size();
                ops.add(ContentProviderOperation
                        .newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null)
                        .build());

                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(
                                StructuredName.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                Data.MIMETYPE,CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME,
                                contactName) // Name
                                .build());

                ops.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(
                                Phone.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                Data.MIMETYPE,CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, mobileNo) // Number
                                .withValue(Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE)
                                .build());

                try {
                    ContentProviderResult[] res = context.getContentResolver()
                            .applyBatch(
                                    ContactsContract.AUTHORITY,
                                    ops);
                    // res[0] is the raw contact insert, so its uri identifies the new contact in
                    // the log.
                    if (res != null && res[0] != null) {
                        Uri newContactUri = res[0].uri;
                        Log.d(LOG_TAG, "URI added contact:" + newContactUri);
                    } else {
                        Log.e(LOG_TAG, "Contact not added.");
                    }
                } catch (RemoteException e) {
                    // Both failure types are only logged and swallowed, so launch goes on either
                    // way.
                    Log.e(LOG_TAG, "Error (1) adding contact.");
                } catch (OperationApplicationException e) {
                    Log.e(LOG_TAG, "Error (2) adding contact.");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uri.encode keeps characters such as + and spaces from breaking the lookup path; any row
     * returned counts as an existing contact.
     */
    public boolean contactExists(Context _activity, String number) {
        Uri lookupUri = Uri.withAppendedPath(
                PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = { PhoneLookup._ID,
                PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };
        Cursor cur = _activity.getContentResolver().query(
                lookupUri,
                mPhoneNumberProjection,
                null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            // The cursor is closed on both the found and the not-found returns.
            if (cur != null)
                cur.close();
        }
        return false;
    }
}
