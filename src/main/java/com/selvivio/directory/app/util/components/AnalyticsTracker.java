/*
 * Forwards screen events to the analytics wrapper singleton, logging each event first and passing
 * a locale tag that depends on whether the app language is "ar". sendEvent always sends an empty
 * property object, while sendEventWithParams passes the caller's object.
 */
package com.selvivio.directory.app.util.components;

import android.util.Log;

import com.selvivio.analytics.lib.android.SelvivioAnalyticsWrapper;
import com.selvivio.directory.app.util.AppConstants;

import org.json.JSONObject;

public class AnalyticsTracker {
    public static void sendEvent(String pageName, String action, String label) {
        JSONObject eventProperties = new JSONObject();
        try {
            Log.i("send event>>>>", pageName + "::" + action + "::" + label);
            // The language check runs inside the try, so a null CHOOSEN_LANGUAGE or a failure in
            // the wrapper is swallowed and the event is dropped without any sign to the caller.
            if (AppConstants.CHOOSEN_LANGUAGE.equals("ar"))
                SelvivioAnalyticsWrapper.getInstance().sendEvent(pageName, label, action, "", eventProperties, "en_us");
            else
                SelvivioAnalyticsWrapper.getInstance().sendEvent(pageName, label, action, "", eventProperties, "ar_jo");

        } catch (Exception e) {

        }

    }

    public static void sendEventWithParams(String pageName, String action, String label, JSONObject eventProperties) {

        try {
            Log.i("send event>>>>", pageName + "::" + action + "::" + label);
            if (AppConstants.CHOOSEN_LANGUAGE.equals("ar"))
                SelvivioAnalyticsWrapper.getInstance().sendEvent(pageName, label, action, "", eventProperties, "en_us");
            else
                SelvivioAnalyticsWrapper.getInstance().sendEvent(pageName, label, action, "", eventProperties, "ar_jo");

        } catch (Exception e) {

        }

    }
}
