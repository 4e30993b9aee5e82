/*
 * Keeps one pending phone-verification token, the number it was issued for and two deadlines in
 * the private "VerificationTimeout" preferences. The constructor loads them and setToken replaces
 * and saves them. isPendingSession and isPendingTimeout compare the current time with the expiry
 * and retry deadlines for a given number. Deadlines are stored as local-time strings, accurate to
 * the second.
 */
package com.selvivio.directory.app.util.phone;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VerificationTimer {

    private SharedPreferences mSharedPreferences;

    private String token;
    private String tokenMobileNumber;
    /**
     * Both dates use the pattern yyyy-MM-dd HH:mm:ss; entries that were never saved load as empty
     * strings.
     */
    private String expiryDate;
    private String retryDate;

    public VerificationTimer(Context context) {
        mSharedPreferences = context.getSharedPreferences("VerificationTimeout", Context.MODE_PRIVATE);
        token = mSharedPreferences.getString("VerificationTimeoutToken", "");
        expiryDate = mSharedPreferences.getString("VerificationTimeoutExpiryDate", "");
        retryDate = mSharedPreferences.getString("VerificationTimeoutRetryDate", "");
        tokenMobileNumber = mSharedPreferences.getString("VerificationTimeoutPhone", "");
    }

    /**
     * True only when a token is stored, the number matches ignoring case and now is before the
     * expiry. An empty token, an expiry that does not parse, or a null number (caught as an
     * exception) gives false.
     */
    public Boolean isPendingSession(String currentMobile) {
        try {
            if (token != null && !token.isEmpty() && currentMobile.equalsIgnoreCase(tokenMobileNumber)) {
                Calendar systemCalendar = Calendar.getInstance();
                systemCalendar.setTimeInMillis(System.currentTimeMillis());

                Calendar expiryCalendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.ENGLISH);
                try {
                    expiryCalendar.setTime(dateFormat.parse(expiryDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                }
                if ((systemCalendar.compareTo(expiryCalendar)) < 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * Same test against the retry deadline. Unlike isPendingSession, a parse failure does not
     * return false here: the comparison still runs against the calendar's own initial time.
     */
    public Boolean isPendingTimeout(String currentMobile) {
        try {
            if (token != null && !token.isEmpty() && currentMobile.equalsIgnoreCase(tokenMobileNumber)) {
                Calendar systemCalendar = Calendar.getInstance();
                systemCalendar.setTimeInMillis(System.currentTimeMillis());

                Calendar retryCalendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.ENGLISH);
                try {
                    retryCalendar.setTime(dateFormat.parse(retryDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if ((systemCalendar.compareTo(retryCalendar)) < 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    public String getToken() {
        return token;
    }

    /**
     * expiryIn and retryIn are seconds from now: at 10:00:00, values of 300 and 60 give an expiry
     * of 10:05:00 and a retry of 10:01:00. Each deadline counts from its own reading of the clock.
     * The token and number fields are set before the editor commits, so this instance answers from
     * them even if the save does not complete.
     */
    public void setToken(String token, int expiryIn, int retryIn, String number) {
        try {
            this.token = token;
            this.tokenMobileNumber = number;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("VerificationTimeoutToken", token);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar systemCalendar = Calendar.getInstance();
            systemCalendar.setTimeInMillis(System.currentTimeMillis());

            systemCalendar.add(Calendar.SECOND, expiryIn);
            this.expiryDate = dateFormat.format(systemCalendar.getTime());
            editor.putString("VerificationTimeoutExpiryDate", this.expiryDate);

            systemCalendar.setTimeInMillis(System.currentTimeMillis());
            systemCalendar.add(Calendar.SECOND, retryIn);
            this.retryDate = dateFormat.format(systemCalendar.getTime());
            editor.putString("VerificationTimeoutRetryDate", this.retryDate);

            editor.putString("VerificationTimeoutPhone", number);
            editor.commit();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

}
