/*
 * Fetches a GCM registration token on a background thread each time the service is started, and
 * records it. The token goes into the static currentRegId and AppConstants.regId. It is saved to
 * SessionManager only when it is non-empty and differs, ignoring case, from the stored
 * registration id. An IOException from the token request is printed and nothing is stored.
 * START_NOT_STICKY means the system does not restart the service after killing it.
 */
package com.selvivio.directory.app.util.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.SessionManager;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GCMRegistrationIntentService extends Service {

    private Context context;
    public static String currentRegId = "";

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        context = this;
        // The token request blocks on network I/O, so it runs off the main thread. onStartCommand
        // returns before the token is known, so readers of currentRegId may still see the previous
        // value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("shtth => startign");
                InstanceID instanceID = InstanceID.getInstance(context);
                try {
                    String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                            "GCM", null);
                    currentRegId = token;
                    AppConstants.regId = token;
                    SessionManager sessionManager = new SessionManager(context);
                    if (token != null
                            && !token.isEmpty()
                            && !token.equalsIgnoreCase(sessionManager
                            .getRegistrationId())) {
                        sessionManager.setRegistrationId(token);
                        System.out.println("shtth => token updated");
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();

                }
            }
        }).start();



        return Service.START_NOT_STICKY;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }
}
