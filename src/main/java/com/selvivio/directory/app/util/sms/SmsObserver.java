/*
 * Watches the sent-SMS store and calls the action callback once, when a message to the given short
 * code shows up dated at or after this observer's creation. onChange runs on the handler passed in
 * and queries sent messages newer than registeredAt. On the first match it unregisters itself from
 * the activity's content resolver and then calls performedActionCallback.
 */
package com.selvivio.directory.app.util.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.selvivio.directory.app.util.payment.ActionCallback;

public class SmsObserver extends ContentObserver {

    private static final Uri SMS_SENT_URI = Uri.parse("content://sms/sent");

    private final Activity activity;
    private final ActionCallback actionCallback;
    private final String shortCode;
    /**
     * Creation time in milliseconds; the query compares it with the date column, so a message sent
     * before this observer existed never counts.
     */
    private final long registeredAt = System.currentTimeMillis();
    private boolean notified = false;

    public SmsObserver(Handler handler, Activity activity, ActionCallback actionCallback, String shortCode) {
        super(handler);
        this.activity = activity;
        this.actionCallback = actionCallback;
        this.shortCode = shortCode;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The notified flag also stops change notifications that were already queued before the
        // unregister took effect, so the callback runs at most once per observer.
        if (notified || !isSentToShortCode()) {
            return;
        }
        notified = true;
        activity.getContentResolver().unregisterContentObserver(this);
        actionCallback.performedActionCallback();
    }

    private boolean isSentToShortCode() {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(SMS_SENT_URI, new String[]{"address", "date"},
                    "date >= ?", new String[]{String.valueOf(registeredAt)}, "date DESC");
            while (cursor != null && cursor.moveToNext()) {
                String address = cursor.getString(0);
                // Both sides keep only digits and '+', e.g. "+1 (234)" becomes "+1234", so spacing
                // and brackets don't matter but a '+' must appear on both sides or on neither.
                if (address != null && address.replaceAll("[^0-9+]", "").equals(shortCode.replaceAll("[^0-9+]", ""))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
