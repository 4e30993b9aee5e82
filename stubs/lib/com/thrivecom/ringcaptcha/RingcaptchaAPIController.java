/* Stand-in for RingCaptcha's API controller: a 4-digit code is "sent" into OUTBOX (phone -> last code) instead of by SMS, the number awaiting its code is kept in the "RC" preferences the app clears, and answers are posted to the main looper (RingCaptcha is an SMS verification service and is not served). */
package com.thrivecom.ringcaptcha;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.thrivecom.ringcaptcha.lib.handlers.RingcaptchaHandler;
import com.thrivecom.ringcaptcha.lib.models.RingcaptchaResponse;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * sendCaptchaCodeToNumber keeps only digits, refuses fewer than six, records a fresh code under
 * "+" and the digits, and marks that number pending. verifyCaptchaWithCode checks the code against
 * the pending number's entry and clears the mark only on success. onboard answers with an error in
 * both of its branches, and none of the three methods reads its apiKey argument.
 */
public class RingcaptchaAPIController {

    public static final Map<String, String> OUTBOX = new LinkedHashMap<String, String>();

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String appKey;

    public RingcaptchaAPIController(String appKey) {
        this.appKey = appKey;
    }

    public void onboard(Context context, RingcaptchaHandler handler, String apiKey) {
        if (pendingPhone(context) != null) {
            fail(handler, "ERROR_WAIT_TO_RETRY");
        } else {
            fail(handler, "ERROR_NO_PENDING_VERIFICATION");
        }
    }

    public void sendCaptchaCodeToNumber(Context context, String phone, RingcaptchaService service,
                                        RingcaptchaHandler handler, String apiKey) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.length() < 6) {
            fail(handler, "ERROR_INVALID_NUMBER");
            return;
        }
        String number = "+" + digits;
        String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        synchronized (OUTBOX) {
            OUTBOX.put(number, code);
        }
        Log.i("Ringcaptcha", "code " + code + " sent by " + service + " to " + number);
        prefs(context).edit().putString("RCTK4" + appKey, number).commit();
        succeed(handler, number);
    }

    public void verifyCaptchaWithCode(Context context, String code, RingcaptchaHandler handler, String apiKey) {
        String number = pendingPhone(context);
        String sent;
        synchronized (OUTBOX) {
            sent = number == null ? null : OUTBOX.get(number);
        }
        if (sent == null || !sent.equals(code)) {
            fail(handler, "ERROR_INVALID_CODE");
            return;
        }
        prefs(context).edit().remove("RCTK4" + appKey).commit();
        succeed(handler, number);
    }

    private String pendingPhone(Context context) {
        return prefs(context).getString("RCTK4" + appKey, null);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("RC", Context.MODE_PRIVATE);
    }

    private void succeed(final RingcaptchaHandler handler, final String number) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(new RingcaptchaResponse(number));
            }
        });
    }

    private void fail(final RingcaptchaHandler handler, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onError(new Exception(message));
            }
        });
    }
}
