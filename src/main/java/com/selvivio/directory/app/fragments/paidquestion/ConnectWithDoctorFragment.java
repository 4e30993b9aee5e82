/*
 * Shows a waiting screen while a member is connected to a doctor by phone, filling it from the
 * fragment arguments and polling the server for the call's status. Two worker threads post to one
 * Handler: one cycles three stage indicators every second, and the other asks for the call status
 * every five seconds. The shared statusLoader then opens RatingDoctorFragment on call_completed,
 * or on faild_call shows a dialog that leads to PaymentChooserActivity. onDestroy clears the
 * volatile loop flags so both threads end after their current sleep. Back press looks up a pending
 * rating to decide where to go.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.ActionDataLoader;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.view.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectWithDoctorFragment extends AbstractSelvivioFragment implements IOnMenuClick, IOnBackPressed {

    /**
     * Index of the stage to highlight next, cycling 0, 1, 2; it is changed only inside
     * startWaitingProgress, which runs from tasks posted to handler.
     */
    int counter = 0;
    private RatingBar ratingBar2;
    private TextView in_progress, txt_stage_1, txt_stage_2, txt_stage_3;
    private Activity activity;
    /**
     * Built in the constructor, so it posts to the Looper of the thread that creates the fragment;
     * every view update from the worker threads goes through it.
     */
    private Handler handler;
    private Runnable runnablel;
    /**
     * True between start() and stop(); the self-reposting runnable checks it before posting itself
     * again.
     */
    private boolean started;
    private Bundle savedInstanceState;
    private String serviceId = "",
            mobileNumber, doctorName, doctorImagePath,
            doctorSpeciality = "", consultationId = "";
    private RoundedImageView doctor_img;
    private float rateValue;
    private DialogManager dialogManager;
    private ConnectionDetector connectionDetector;
    private JsonProducer jsonProducer;
    private JsonGetter getter;
    private int waitingSpecialtyTime;
    private DataLoader statusLoader;
    /**
     * Written by onDestroy and by statusLoader, and read by the two worker loops, so volatile
     * makes the change visible to them; flag ends the stage loop and status_flag ends the polling
     * loop.
     */
    private volatile boolean status_flag = true, flag = true;

    private CountDownTimer countDownTimer;

    /**
     * Both fields are set here rather than in initComponents, so start() and stop() work even
     * before the view exists.
     */
    public ConnectWithDoctorFragment() {
        started = false;
        handler = new Handler();
    }

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.savedInstanceState = savedInstanceState;
        View view = inflater.inflate(
                R.layout.fragment_connect_with_doctor, container, false);
        return view;
    }

    @Override
    public void initComponents(final View v, FragmentActivity act) {
        activity = act;
        // The host activity must be a SelvivioActivity, or this cast throws ClassCastException.
        final SelvivioActivity selvivioActivity = (SelvivioActivity) activity;
        selvivioActivity.hideCancelBtn();
        selvivioActivity.hideMenuIcon();

        // Reschedules itself every second while started
        runnablel = new Runnable() {
            public void run() {
                if (started) {
                    ConnectWithDoctorFragment.this.start();
                }
            }
        };

        // When started is still false this call does nothing; the repeating loop is really begun
        // by start() in onResume.
        this.runnablel.run();
        Bundle bundle = getArguments();

        dialogManager = new DialogManager(activity);
        connectionDetector = new ConnectionDetector(activity);
        jsonProducer = new JsonProducer();
        getter = new JsonGetter(activity);
        final TextView txt_mobile_no = (TextView) v.findViewById(R.id.call_wait_number);
        // getArguments() must not be null and must carry these keys; the consultation_id value
        // becomes serviceId, which both getStatus and the rating screen use.
        serviceId = bundle.getString("consultation_id");
        mobileNumber = bundle.getString("member_mobile");
        in_progress = (TextView) v.findViewById(R.id.txt_in_progress);
        in_progress.setVisibility(View.INVISIBLE);
        doctorSpeciality = bundle.getString("specialty");
        doctorName = bundle.getString("name");
        setOnMenuClickListener();
        doctorImagePath = bundle.getString("doctor_image");
        // rating_score arrives as a string, empty for a doctor with no rating yet. Float.parseFloat
        // throws on null or non-numeric text, so the caller must always supply one of these.
        String ratingScore = bundle.getString("rating_score");
        rateValue = ratingScore.isEmpty() ? 0 : Float.parseFloat(ratingScore);
        waitingSpecialtyTime = bundle.getInt("count_down_timer", 5000);

        // One loader is reused for every poll. readJson needs success, status_message and status
        // in the reply, since getString throws JSONException when a key is absent.
        statusLoader = new DataLoader(null, activity) {
            @Override
            public void readJson(JSONObject result) throws JSONException {
                if (result.getString("success").equals("1")) {
                    in_progress.setText(result.getString("status_message"));
                    in_progress.setVisibility(View.VISIBLE);
                    final String status = result.getString("status");
                    if (status.equals("call_completed")) {
                        // Clearing the flag before navigating stops the polling thread from
                        // sending another getStatus after the call ends.
                        status_flag = false;
                        Fragment fragment = new RatingDoctorFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("consultation_id", serviceId);
                        fragment.setArguments(bundle);
                        FragmentsUtil.replaceFragment(activity, R.id.container, fragment);
                    } else if (status.equals("faild_call")) {
                        status_flag = false;
                        Button ok = dialogManager.showAlertDialogWithRedirect(getString(R.string.problem_with_call));
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent goToLoginActivity = new Intent(activity, PaymentChooserActivity.class);
                                // NEW_TASK with CLEAR_TOP removes the activities above
                                // PaymentChooserActivity, and finish() closes this one, so Back
                                // cannot return to the waiting screen.
                                goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(goToLoginActivity);
                                activity.finish();
                            }
                        });
                    }
                } else {
                    // A success value other than "1" only shows the error; status_flag stays true,
                    // so polling goes on five seconds later.
                    dialogManager.showAlertDialog(result.getString("error"));
                }
            }

            @Override
            public void stopTask() {

            }
        };
        JSONObject loggerObject = new JSONObject();
        try {
            loggerObject.put("consultationId", serviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnalyticsTracker.sendEventWithParams("Connect With Doctor",
                "ConnectWithDoctor_EnterPage",
                "ConnectWithDr", loggerObject);
        txt_mobile_no.setText(mobileNumber);
        txt_stage_1 = (TextView) v.findViewById(R.id.txt_stage_1);
        txt_stage_2 = (TextView) v.findViewById(R.id.txt_stage_2);
        txt_stage_3 = (TextView) v.findViewById(R.id.txt_stage_3);
        TextView txt_doctor_name = (TextView) v.findViewById(R.id.txt_doctor_name);
        txt_doctor_name.setText(getString(R.string.English_name_informtion) + " " + doctorName);

        TextView txt_doctor_speciality = (TextView) v.findViewById(R.id.txt_doctor_desc);
        txt_doctor_speciality.setText(doctorSpeciality);
        ratingBar2 = (RatingBar) v.findViewById(R.id.doctor_list_rating_bar);
        ratingBar2.setEnabled(false);
        ratingBar2.setRating(rateValue);
        Drawable drawable = getResources().getDrawable(R.drawable.doctor_img_rounded_corner);
        // The image is made square, with width and height both equal to the rounded-corner
        // drawable's intrinsic height; requestLayout applies the changed params.
        int height = (drawable.getIntrinsicHeight());
        doctor_img = (RoundedImageView) v.findViewById(R.id.doctor_list_doctor_img);
        doctor_img.setImageUrl(doctorImagePath, imageLoader);
        doctor_img.getLayoutParams().height = height;
        doctor_img.getLayoutParams().width = height;
        doctor_img.requestLayout();


        // Advances the waiting stage indicator every second
        new Thread(new Runnable() {
            public void run() {
                // The first tick comes one second after start and then one every second; after
                // flag turns false the loop still posts once more after its current sleep.
                while (flag) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            startWaitingProgress();
                        }
                    });
                }
            }
        }).start();
        // Polls the call status every 5 seconds until the call ends
        new Thread(new Runnable() {
            public void run() {
                // status_flag is set false only when the server reports call_completed or
                // faild_call, or when the fragment is destroyed. The loop checks it before each
                // sleep and the posted task checks it again, so no getStatus is sent after that.
                while (status_flag) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            // A second check is made here because onDestroy or a final status may
                            // have cleared the flag while this task waited in the queue.
                            if (status_flag) {
                                getStatus();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * removeCallbacks drops a repost that is already queued, so the loop stops at once and does
     * not run one more time.
     */
    public void stop() {
        started = false;
        handler.removeCallbacks(runnablel);
    }

    /**
     * Example: onResume calls start, which posts runnablel for 1000 ms later; its run sees started
     * true and calls start again, so this repeats every second until onPause calls stop.
     */
    public void start() {
        started = true;
        this.handler.postDelayed(runnablel, 1000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        start();
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    /**
     * Trace: counter 0 lights stage 1 and clears stage 3, giving 1; 1 lights stage 2 and clears
     * stage 1, giving 2; 2 lights stage 3 and clears stage 2, giving 0. After the first tick
     * exactly one stage is lit.
     */
    public void startWaitingProgress() {
        if (counter == 0) {
            startAnimation(txt_stage_1);
            clearAnimation(txt_stage_3);
            counter++;
        } else if (counter == 1) {
            startAnimation(txt_stage_2);
            clearAnimation(txt_stage_1);
            counter++;
        } else {
            startAnimation(txt_stage_3);
            clearAnimation(txt_stage_2);
            counter = 0;
        }
    }

    /**
     * stage_before is the unlit background and stage_after the lit one; the stage TextViews hold
     * no state apart from these backgrounds.
     */
    public void clearAnimation(TextView v) {
        v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.stage_before));
    }

    public void startAnimation(TextView v) {
        v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.stage_after));
    }

    /**
     * Only the flags are cleared; the threads are not interrupted, so each one ends after at most
     * its current sleep (1 s or 5 s).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        flag = false;
        status_flag = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops the repeating runnable and then, with the same flags used for a failed call, leaves
     * for PaymentChooserActivity and finishes this activity.
     */
    private void goToAsk() {
        stop();
        Intent goToDashAskActivity = new Intent(activity, PaymentChooserActivity.class);
        goToDashAskActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToDashAskActivity);
        activity.finish();
    }

    /**
     * Asks rateLastConsultation for an unrated consultation. Only success "1" with data containing
     * consultation_id opens RatingDoctorFragment; a failed success value, a missing data or
     * consultation_id, and stopTask all call goToAsk.
     */
    private void getPendingRatings() {
        ActionDataLoader getPendingRatings = new ActionDataLoader(activity) {
            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getString("success").equals("1")) {
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("consultation_id")) {
                            stop();
                            Fragment fragment = new RatingDoctorFragment();
                            Bundle bundle = new Bundle();
                            // These arguments use the keys name, specialty and image. data must
                            // also hold doctor_name, specialty and doctor_image, or getString
                            // throws.
                            bundle.putString("consultation_id", data.getString("consultation_id"));
                            bundle.putString("name", data.getString("doctor_name"));
                            bundle.putString("specialty", data.getString("specialty"));
                            bundle.putString("image", data.getString("doctor_image"));
                            fragment.setArguments(bundle);
                            FragmentsUtil.replaceFragment(activity, R.id.container, fragment);
                        } else {
                            goToAsk();
                        }
                    } else {
                        goToAsk();
                    }
                } else {
                    goToAsk();
                }
            }

            @Override
            public void stopTask() {
                goToAsk();
            }
        };
        // Local getter and producer shadow the fields of the same name; the request depends only
        // on the logged-in member's id.
        JsonGetter getter = new JsonGetter(activity);
        JsonProducer jsonProducer = new JsonProducer();
        String userId = memberLogin.getId();
        getter.getData(
                jsonProducer.produceJsonWithMemberId(userId),
                "/restapi/className/Consultation/methodName/rateLastConsultation",
                getPendingRatings);
    }

    /**
     * With no connection the poll is skipped without any message, and the polling thread tries
     * again on its next five-second tick.
     */
    private void getStatus() {
        if (connectionDetector.isConnect()) {
            getter.getData(jsonProducer.setCheckStatusDataConnectWithDoctor(memberLogin.getId(), serviceId),
                    "/ConsultationSubscription/methodName/getCallStatus",
                    statusLoader);
        }
    }

    /**
     * Registers no listener; it only sends a menu analytics event with consultationId and
     * doctorName, and initComponents calls it once after doctorName has been read.
     */
    @Override
    public void setOnMenuClickListener() {
        JSONObject loggerObject = new JSONObject();
        try {
            loggerObject.put("consultationId", consultationId);
            loggerObject.put("DoctorName", doctorName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams(
                "Connect With Doctor",
                "ConnectWithDr_Menu",
                "ConnectWithDr", loggerObject);
    }

    @Override
    public void doOnBackPressed() {
        getPendingRatings();
    }
}
