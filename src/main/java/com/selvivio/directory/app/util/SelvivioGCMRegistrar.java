/*
 * Copies AppConstants.parseRegId into AppConstants.regId. When the context is an Activity, it also
 * saves the value under "REGISTRATION_ID" in that activity's private preferences. It records
 * sentTokenToServer in the default preferences: true when the inner block completes, false if any
 * step there throws. The outer catch only prints failures that happen while getting the default
 * preferences.
 */
package com.selvivio.directory.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SelvivioGCMRegistrar {

    private static final String TAG = "RegIntentService";
    private Context context = null;

    public SelvivioGCMRegistrar(Context context) {
        this.context = context;
    }

    public void setGCMRegistrar() {
        try {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            try {
                AppConstants.regId = AppConstants.parseRegId;
                if (context instanceof Activity) {
                    SharedPreferences sharedPref = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // commit writes synchronously. The flag below uses apply, which writes in the
                    // background.
                    editor.putString("REGISTRATION_ID", AppConstants.regId).commit();
                }

                System.out.println("GCM Registration Token stored");

                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            } catch (Exception e) {
                sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
