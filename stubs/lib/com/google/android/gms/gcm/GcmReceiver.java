/* Stand-in for Play services' GcmReceiver: passes a received message on to this app's service for the same action (GCM works through Google Play services on a device and is not served). */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(intent);
        message.setComponent(null);
        message.setPackage(context.getPackageName());
        context.startService(message);
    }
}
