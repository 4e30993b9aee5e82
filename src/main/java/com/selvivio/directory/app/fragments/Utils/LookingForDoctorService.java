/*
 * Polls the consultation status on a Handler loop until the server reports a connected doctor or a
 * finished call, then either starts the next screen or ends itself. onStartCommand stores the
 * extras and starts the loop, and checkStatus asks the server. Each reply or failure then
 * schedules the next poll, opens the screen or stops the service. The stopped flag, set in
 * onDestroy, keeps a reply that arrives after the service is gone from rescheduling or opening
 * anything.
 */
package com.selvivio.directory.app.fragments.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps following a consultation while the app is in the background. It is started with the
 * arguments of ConnectWithDoctorFragment and polls checkStatus every 5 s; once a doctor is
 * connected it opens PaymentChooserActivity with those arguments as "connectData", which shows
 * the connect screen. A completed or failed call ends the service.
 */
public class LookingForDoctorService extends Service {

    /**
     * Delay in milliseconds, counted from the end of one reply to the next request, because a new
     * request is scheduled only from a callback of the previous one.
     */
    private static final int POLL_INTERVAL = 5000;
    /**
     * Last started instance, so stopRunningService can end it without an Intent; onDestroy clears
     * it only while it still points at that same instance.
     */
    private static LookingForDoctorService runningService;

    private final Handler handler = new Handler();
    private Bundle connectData;
    private boolean stopped = false;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkStatus();
        }
    };

    public static void stopRunningService() {
        if (runningService != null)
            runningService.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runningService = this;
        if (intent != null && intent.getExtras() != null)
            connectData = intent.getExtras();
        // Removing any queued poll first keeps a repeated start from running two loops side by
        // side.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // If the process is killed, the system does not restart the service, so polling ends with
        // it.
        return START_NOT_STICKY;
    }

    private void checkStatus() {
        // With no extras ever received there is no consultation id to ask about, so the service
        // ends at once.
        if (stopped || connectData == null) {
            stopSelf();
            return;
        }
        JSONObject body = new JsonProducer().setCheckStatusData(new SessionManager(this, true).getMemberDetails().getId(),
                connectData.getString("consultation_id"));
        new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject json) throws JSONException {
                String status = json.getString("status");
                String isTwilio = json.optString("is_twilio");
                // Example: in_progress with is_twilio "0" or absent (optString gives "") keeps
                // polling, while in_progress with is_twilio "1" opens the connect screen.
                if (status.equals("in_progress") && !isTwilio.isEmpty() && !isTwilio.equals("0")) {
                    openConnectScreen();
                } else if (status.equals("call_completed") || status.equals("faild_call")) {
                    stopSelf();
                } else {
                    pollLater();
                }
            }

            @Override
            public void onProcessFailed(JSONObject json) throws JSONException {
                pollLater();
            }

            @Override
            public void onFailure() {
                pollLater();
            }
        }.getNetworkRequest(this, "/restapi/className/Consultation/methodName/checkStatus", body);
    }

    private void pollLater() {
        if (!stopped)
            handler.postDelayed(poll, POLL_INTERVAL);
    }

    private void openConnectScreen() {
        if (stopped)
            return;
        Intent intent = new Intent(this, PaymentChooserActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP closes any
        // activities above an existing PaymentChooserActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("connectData", connectData);
        startActivity(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        handler.removeCallbacks(poll);
        if (runningService == this)
            runningService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
