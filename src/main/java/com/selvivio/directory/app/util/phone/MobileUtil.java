/*
 * Normalises a typed mobile number against the country code of AppInit.countryCode.
 * prepareMobileNumber strips the plus and a leading zero, then asks truncateAdditionalNumbers to
 * drop a country code typed again. That method tries libphonenumber first and otherwise runs
 * clearAdditionalNumbers, which grows a prefix one digit at a time; checkAdditionalNumber records
 * the remainder in the static truncatedNumber. prepareMobileNumber clears that shared value before
 * each run, so an earlier match is not returned.
 */
package com.selvivio.directory.app.util.phone;

import com.selvivio.directory.app.util.AppInit;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class MobileUtil {
    /**
     * Shared by every call; written only by checkAdditionalNumber on a match and read through
     * getTruncatedNumber.
     */
    static String truncatedNumber = "";

    public static String prepareMobileNumber(String mobile) {

        try {
            truncatedNumber = "";

            PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
            String code = "" + mPhoneNumberUtil.getCountryCodeForRegion(AppInit.countryCode);

            mobile = mobile.replace("+", "");

            // Only 8 to 14 characters, counted after the plus is removed, are reshaped; other
            // lengths come back just without the plus. A null mobile fails at the replace above
            // and is returned as null.
            if(mobile.length() >= 8 && mobile.length() <= 14) {

                if(mobile.charAt(0) == '0')
                {
                    //first digit is 0 so remove it
                    StringBuilder sb = new StringBuilder(mobile);
                    mobile = sb.deleteCharAt(0).toString();
                }

                //single digit numbers cases
                mobile = truncateAdditionalNumbers(code, mobile, 1).trim();
                // A space or 10 or more characters keeps the number as it is; a shorter one gets
                // the code and a space in front, e.g. 7700123 under code 44 becomes "44 7700123".
                if (mobile.contains(" ") || mobile.length() >= 10){
                    //it is valid mobile number

                } else {
                    mobile = code + " " + mobile;
                }
            }
        } catch (Exception exp){
            exp.printStackTrace();
        }

        return mobile;
    }

    public static boolean checkAdditionalNumber(String countryCode, String number, String fullNumber){
        boolean ret = false;
        try {
            countryCode = countryCode.replace("+","");
            number = number.replace("+","");
            int countryC = Integer.parseInt(countryCode);
            long numberValue = Long.parseLong(number);
            if (countryC == numberValue){
                truncatedNumber = fullNumber.substring(number.length(), fullNumber.length());
                ret = true;
            }
        } catch (Exception exp){
            exp.printStackTrace();
        }
        return ret;
    }

    /**
     * Every path returns true, so a caller learns of a match only from truncatedNumber. With code
     * 44 and 447700900123, the prefix 4 fails, then 44 matches and truncatedNumber becomes
     * 7700900123. to must lie between 0 and fullNumber.length(), or substring throws out of this
     * method.
     */
    public static boolean clearAdditionalNumbers(String countryCode, String fullNumber, int to){
        while(true){
            if (checkAdditionalNumber(countryCode, fullNumber.substring(0, to), fullNumber)){
                return true;
            }
            if (to < fullNumber.length()){
                to++;
                checkAdditionalNumber(countryCode, fullNumber.substring(0, to), fullNumber);
            } else {
                break;
            }
        }
        return true;
    }

    public static String truncateAdditionalNumbers(String countryCode, String fullNumber, int to){
        // A number that is valid as it stands behind the code starts with no code of its own.
        if (isValidBehindCode(countryCode, fullNumber))
            return fullNumber;
        if (clearAdditionalNumbers(countryCode, fullNumber, to)){
            if (!getTruncatedNumber().isEmpty()){
                return getTruncatedNumber();
            } else {
                return fullNumber;
            }
        } else {
            return fullNumber;
        }
    }

    /** True when number is a valid number as it stands behind the code, e.g. 9123456789 behind India's 91. */
    public static boolean isValidBehindCode(String countryCode, String number){
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.isValidNumber(util.parse("+" + countryCode + number, null));
        } catch (Exception exp){
            exp.printStackTrace();
            return false;
        }
    }

    public static String getTruncatedNumber(){
        return truncatedNumber;
    }
}
