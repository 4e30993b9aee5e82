package com.selvivio.directory.app.util.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneUtils {

    /**
     * Shared static flag: reset by each getCountryRegionFromPhone call and set to true when a
     * lookup step throws.
     */
    public static Boolean needPermission = false;

    /**
     * Get the current user region from the mobile number or country
     *
     * @return the country region of this phone, or null if it can't be determined
     */
    public static String getCountryRegionFromPhone(Context context) {
        TelephonyManager telephonyManager = null;
        String countryRegion = null;
        needPermission = false;


        try {
            // TelephonyManager is fetched only when READ_PHONE_STATE is granted; without it the
            // lookup falls through to the locale.
            int checkpermsCallStates = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);

            if(checkpermsCallStates == PackageManager.PERMISSION_GRANTED){
                try {
                    telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    needPermission = true;
                }
            }

            // first check to see if we can figure out the country based
            // on the current phone number
            if (telephonyManager != null) {
                try {
                    String phoneNumber =  telephonyManager.getLine1Number();
                    // Empty or all-zero line numbers carry no region, so they are not parsed.
                    if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches("^0*$")) {
                        countryRegion = parseNumber(phoneNumber);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                    needPermission = true;
                }

            }
            // otherwise fall back to the current network, then to the locale


            if (countryRegion == null) {
                try {
                    if (telephonyManager != null) {
                        countryRegion = telephonyManager.getNetworkCountryIso();
                    }
                    // A null or empty network ISO code triggers the locale fallback.
                    if (TextUtils.isEmpty(countryRegion)) {
                        countryRegion = context.getResources().getConfiguration().locale.getCountry();
                    }

                } catch (Exception exp) {
                    // countryRegion can stay null here, which makes the method return null.
                    needPermission = true;
                }


            }
        } catch (Exception exp){
            exp.printStackTrace();
            needPermission = true;
            try{
                countryRegion = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e){
                e.printStackTrace();
            }

        }


        // Region codes are upper-cased, e.g. "us" becomes "US".
        return countryRegion != null ? countryRegion.toUpperCase() : null;

    }

    /**
     * With no default region, parse only resolves numbers written with a leading '+'; other
     * numbers throw and give null.
     */
    public static String  parseNumber(String phoneNumber) {
        if (phoneNumber == null) return null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String countryRegion = null;
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, null);
            countryRegion = phoneUtil.getRegionCodeForNumber(number);
            if (countryRegion == null) {
                countryRegion = null;
            }
        } catch (NumberParseException e) {
            // unparseable number: region stays null
        }

        return countryRegion;
    }

}
