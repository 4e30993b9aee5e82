/*
 * Process-wide static settings and string keys shared across the app. Most fields are plain
 * mutable statics, so a value assigned anywhere is seen by every later reader in the same process;
 * only the fields marked final are fixed. BASE_URL comes from a system property, LIVE_BASE_URL
 * starts as null and ANALYTICS_ENVIRONOMENT_ID as 0.
 */
package com.selvivio.directory.app.util;

/**
 * App-wide settings and the keys shared by the screens. The backend address is left null here:
 * the first request falls back to LIVE_BASE_URL, unless the setting "selvivio.baseUrl" points the
 * app at another server.
 */
public class AppConstants {

    /**
     * Read once when the class is first loaded and null if the property is unset; setting the
     * property later has no effect unless BASE_URL is assigned again.
     */
    public static String BASE_URL = System.getProperty("selvivio.baseUrl");
    public static String LIVE_BASE_URL;
    /**
     * Is_FIRST_START starts true and the other flags false; a change lasts until the process ends.
     */
    public static boolean IS_DEVELOPMENT = false;
    public static boolean Is_FIRST_START = true;

    public static int ANALYTICS_ENVIRONOMENT_ID;
    public static String GOOGLE_ANALYTICS_ID = "YOUR_GOOGLE_ANALYTICS_ID";
    public static boolean IS_ANALYTICS_DEVELOPMENT = false;
    public static String MixPanelProjectToken = "YOUR_MIXPANEL_PROJECT_TOKEN";
    public static final String ANALYTICS_USER_PROPERETIES_NAME = "Name";
    public static final String ANALYTICS_USER_PROPERETIES_AGE = "Age";
    public static final String ANALYTICS_USER_PROPERETIES_EMAIL = "Email";
    public static final String ANALYTICS_USER_PROPERETIES_PHONE = "Phone";

    /**
     * SAVED_LANGUAGE is a fixed key name, while CHOOSEN_LANGUAGE holds the current language code,
     * starting at "en".
     */
    public static final String SAVED_LANGUAGE = "SAVEDLANGUAGE";
    public static String CHOOSEN_LANGUAGE = "en";

    public static boolean HAS_SUBSCRIPTION_KEY = false;
    /**
     * Menu positions; the ints are not final, so other code can reassign them.
     */
    public static int MENU_ITEM_FREE_CALLS = 2;
    public static int MENU_ITEM_SETTINGS = 3;
    public static int MENU_ITEM_HELP = 4;

    public static String MEMBER = "member";
    /**
     * Member and registration identifiers start as empty strings until assigned.
     */
    public static String MEMBER_ID_VALUE = "";
    public static String MEMBER_REGISTRATION_ID_VALUE = "";
    public static String regId = "";
    public static String parseRegId = "";
    public static String parseInstallationId = "";
    public static String parseObjectId = "";
    public static boolean PENDING_CONSULTATION = false;

    public static final String RESPONSE_SUCCESS_KEY = "success";
    public static final String RESPONSE_PROCESS_SUCCESS_KEY = "process_success";
    public static final String RESPONSE_ERROR_MESSAGE_KEY = "error_message";
    public static final String RESPONSE_SUCCESS_MESSAGE_KEY = "success_message";
    public static final String RESPONSE_DATA_KEY = "data";

    public static final String SUBSCRIPTION_STATUS_TEXT_KEY = "Text";
    public static final String SUBSCRIPTION_STATUS_GENDER_KEY = "gender";
    public static final String SUBSCRIPTION_STATUS_DATE_OF_BIRTH_KEY = "dateOfBirth";
    public static final String SUBSCRIPTION_STATUS_PHONE_NUMBER_KEY = "phoneNumber";
    public static final String SUBSCRIPTION_STATUS_PHONE_VERIFIED_KEY = "phoneVerified";
    public static final String SUBSCRIPTION_STATUS_OPERATOR_CODE_KEY = "operatorCode";
    public static final String SUBSCRIPTION_STATUS_PLAN_ID_KEY = "planId";

    /**
     * Identifiers for the payment and phone-verification setup, kept mutable like the other
     * settings.
     */
    public static String PAYMENT_APPLICATION_IDENTIFIER = "YOUR_PAYMENT_APPLICATION_IDENTIFIER";
    public static String PAYMENT_APPLICATION_IDENTIFIER_PROFILE_TOKEN = "YOUR_PAYMENT_PROFILE_TOKEN";
    public static String RINGCAPATCHA_LIVE_APP_KEY = "YOUR_RINGCAPTCHA_APP_KEY";
    public static String RINGCAPATCHA_LIVE_API_KEY = "YOUR_RINGCAPTCHA_API_KEY";
}
