/*
 * Runs the waiting screen a member sees after asking to call a doctor. It creates the consultation
 * on the server, counts down a wait, polls the consultation status, and then either hands off to a
 * doctor fragment or leaves for PaymentChooserActivity. initComponents reads the arguments, builds
 * the helpers and defines the DataLoader callbacks that act on server JSON replies. The
 * CountDownTimer is the shared clock: each tick updates the counter text, cycles three stage
 * indicators and, on multiples of five seconds, asks for the status, whose reply can cancel the
 * timer and replace this fragment. consultationId and isTwilio are shared state: the first is
 * replaced by the server's id once creation succeeds, and the second decides whether back asks for
 * confirmation or leaves at once.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.amplitude.api.AmplitudeClient;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.IDialogCancel;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.loaders.DataLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses, dialog cancels and menu clicks reach this class through the three interfaces it
 * implements. Back starts the leave flow, and the other two only log analytics events.
 */
public class LookingForAvailableDoctorsFragment extends AbstractSelvivioFragment implements IDialogCancel, IOnMenuClick, IOnBackPressed {

    private String memberGender = "";
    private CountDownTimer firstCountDown;
    /**
     * Read from the status-check setup reply. The countdown uses it as is when gpFlag is "0", and
     * it is also passed on to ConnectWithDoctorFragment as its count_down_timer argument.
     */
    private int waitingSpecialtyTime;
    /**
     * Treated as minutes and converted to milliseconds before it becomes the countdown length.
     */
    private int waitingGpTime;
    private JsonProducer jsonProducer = null;
    private JsonGetter jsonGetter = null;
    /**
     * A separate getter used only for closeConsultation requests, so closing does not share
     * jsonGetter, which sends create and status requests.
     */
    private JsonGetter getDatajsonGetter = null;
    private ConnectionDetector connectionDetector = null;
    private String memberDOB = "";
    private String memberMobile = "";
    private String urlToken;
    private DataLoader dataLoader = null;
    /**
     * Handles replies to the periodic checkStatus request sent from the timer's ticks.
     */
    private DataLoader statusLoader = null;
    private String questionBody;
    /**
     * "0" selects the specialty waiting time for the countdown, and any other value selects the GP
     * time; onFinish forces it to "1".
     */
    private String gpFlag;
    private String memberLoginId;
    private DialogManager dialogManager;
    /**
     * Counts countdown finishes. The first finish takes one path, and any later finish shows the
     * time-expired dialog and sets it back to 1.
     */
    private int finishCounter = 0;
    private String mobileNumber = "";
    private String memberBirthDate;
    /**
     * Starts as the consultation_id argument and is overwritten with the server's id when
     * createConsultation succeeds. Status, close and analytics calls all send whichever value it
     * holds at that moment.
     */
    private String consultationId;
    private DataLoader closeConsultationLoader;

    @Override
    public void onAttach(Activity activity) {
        // The host must be an SelvivioActivity; any other host fails the casts below with a
        // ClassCastException.
        super.onAttach(activity);
        ((SelvivioActivity) activity).showCancleBtn();
        ((SelvivioActivity) activity).hideMenuIcon();
    }

    /**
     * Set once a status reply reports an is_twilio doctor and the screen moves to
     * ConnectWithDoctorFragment; after that, back leaves without the confirmation dialog.
     */
    private Boolean isTwilio = false;
    private Activity activity;
    private FragmentsUtil getStopState;
    Context context;
    private TextView txt_counter;
    private TextView txt_stage_1;
    private TextView txt_stage_2;
    private TextView txt_stage_3;
    private DataLoader createConsultationDataLoader = null;
    /**
     * Index of the highlighted stage indicator, always 0, 1 or 2 as stepped by
     * startWaitingProgress.
     */
    int counter = 0;

    Animation rotation;
    Fragment connectWithDoctorFragment;

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loading_for_doctors_layout, container, false);
    }


    @Override
    public void initComponents(View v, final FragmentActivity activity) {
        this.activity = activity;
        getStopState = new FragmentsUtil();
        // Kept ahead of the memberLogin.getId() read below, which depends on the logged member
        // data.
        getMemberLoggedData();
        // getArguments() must be non-null here. Keys read without a default come back null when
        // absent, while member_mobile and date_of_birth fall back to "".
        memberGender = getArguments().getString("gender");
        memberDOB = getArguments().getString("date_of_birth");
        memberMobile = getArguments().getString("mobileNumber");
        questionBody = getArguments().getString("question_body");
        gpFlag = getArguments().getString("gp_flag");
        memberLoginId = memberLogin.getId();
        mobileNumber = getArguments().getString("member_mobile", "");
        memberBirthDate = getArguments().getString("date_of_birth", "");
        consultationId = getArguments().getString("consultation_id");
        dialogManager = new DialogManager(activity);
        jsonGetter = new JsonGetter(activity);
        getDatajsonGetter = new JsonGetter(activity);
        jsonProducer = new JsonProducer();
        sessionManager = new SessionManager(activity);
        connectionDetector = new ConnectionDetector(activity);

        txt_counter = (TextView) v.findViewById(R.id.txt_counter);

        txt_stage_1 = (TextView) v.findViewById(R.id.txt_stage_1);
        txt_stage_2 = (TextView) v.findViewById(R.id.txt_stage_2);
        txt_stage_3 = (TextView) v.findViewById(R.id.txt_stage_3);

        rotation = AnimationUtils.loadAnimation(activity, R.anim.rotation_one);
        rotation.setRepeatCount(Animation.INFINITE);
        JSONObject params = new JSONObject();
        try {
            params.put("consultationId", consultationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs page entry with the consultation id from the arguments, before any server id
        // replaces it.
        AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_EnterPage", "CallDoctor_waiting", params);
        setOnMenuClickListener();

        // Runs before the loaders below are assigned. It only needs the loader that
        // createConsultation builds for itself, and the other loaders are used only by later
        // callbacks.
        startConsultation();

        // Used after the member confirms leaving. Any parsed reply sends the member to
        // PaymentChooserActivity, clearing the activities above it, and finishes the host;
        // getString throws JSONException if "success" is missing.
        closeConsultationLoader = new DataLoader(null, activity) {

            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getString("success").equals("1")) {

                }
                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(goToDashBoardTabActivity);
                activity.finish();
            }

            @Override
            public void stopTask() {

                // A failed close request keeps the member on the waiting screen and shows only the
                // connection error.
                dialogManager.showAlertDialog(getString(R.string.error_connection_error_message));

            }
        };


        dataLoader = new DataLoader(null, activity) {

            @Override
            public void stopTask() {

                dialogManager.showAlertDialog(getString(R.string.error_connection_error_message));

            }


            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {

                // On success the reply must carry both waiting times as numeric strings; a missing
                // key throws JSONException, and a non-numeric value makes Integer.parseInt throw
                // NumberFormatException.
                if (jsonObject.getString("success").equals("1")) {

                    waitingSpecialtyTime = Integer.parseInt(jsonObject.getString("waiting_specialty_time"));
                    waitingGpTime = Integer.parseInt(jsonObject.getString("waiting_gp_time"));

                    if (jsonObject.has("urlTok")) {
                        urlToken = jsonObject.getString("urlTok");
                    }
                    // Example: gpFlag "1" and waiting_gp_time "3" give 3 * 60 * 1000 = 180000 ms,
                    // about 180 one-second ticks; with gpFlag "0" the specialty value is used
                    // directly as milliseconds.
                    long currentTime = "0".equals(gpFlag) ? waitingSpecialtyTime : (long) (waitingGpTime * 60 * 1000);

                    firstCountDown = new CountDownTimer(currentTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Shows whole seconds left, since the integer division truncates; for
                            // example, 179999 ms shows as 179.
                            txt_counter.setText(getString(R.string.esr2) + " " + millisUntilFinished / 1000 + " " + getString(R.string.sec));

                            long sec = (millisUntilFinished / 1000);
                            // Every tick moves the highlight to the next stage indicator, so the
                            // three stages cycle once every three seconds.
                            startWaitingProgress();

                            // poll the consultation status every five seconds
                            if (sec % 5 == 0)
                                getStatus();
                        }

                        @Override
                        public void onFinish() {
                            // gpFlag is set to "1" here, so any later use of it selects the GP
                            // waiting time.
                            finishCounter++;
                            gpFlag = "1";
                            if (finishCounter == 1) {
                                getData();
                                firstCountDown.cancel();
                            } else {
                                firstCountDown.cancel();
                                finishCounter = 1;
                                HashMap<String, String> params = new HashMap<>();
                                params.put("LeaveWaitingRoomNo", "");

                                JSONObject paramsSend = new JSONObject();
                                try {
                                    paramsSend.put("consultationId", consultationId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Only reached on a second or later finish; finishCounter is then
                                // set back to 1, so each further finish also comes here.
                                AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_ TimeExpired", "CallDoctor_waiting", paramsSend);
                                try {
                                    // The OK button of the redirect dialog sends the member to
                                    // PaymentChooserActivity and finishes the host activity; a
                                    // null button means no handler is attached.
                                    Button ok = dialogManager.showAlertDialogWithRedirect(getString(R.string.mes5));
                                    if (ok != null) {
                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                                                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                startActivity(goToDashBoardTabActivity);
                                                activity.finish();
                                            }
                                        });
                                    }
                                } catch (Exception exc) {
                                    // If showing the dialog throws, the member is redirected at
                                    // once instead of waiting for a button press.
                                    exc.printStackTrace();

                                    Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                                    goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(goToDashBoardTabActivity);
                                    activity.finish();
                                }
                            }
                        }
                    }.start();


                } else {

                    // A reply without success "1" leaves the screen with no timer running, only
                    // the error dialog.
                    dialogManager.showAlertDialog(getString(R.string.error_connection_error_message));

                }
            }

        };

        statusLoader = new DataLoader(null, activity) {

            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getString("success").equals("1")) {

                    // Statuses other than in_progress change nothing, so the timer keeps running
                    // and polling continues on the next multiple of five.
                    if (jsonObject.getString("status").equals("in_progress")) {

                        // getString throws JSONException when url_token is absent, so the reply
                        // must carry it. A value other than empty or "0" stores the token and
                        // stops the countdown, and with it any further polling.
                        if (!jsonObject.getString("url_token").isEmpty() && !jsonObject.getString("url_token").equals("0")) {
                            if (jsonObject.has("url_token")) {
                                urlToken = jsonObject.getString("url_token");
                            }

                            firstCountDown.cancel();
                        } else if (!jsonObject.getString("is_twilio").isEmpty() && !jsonObject.getString("is_twilio").equals("0")) {
                            firstCountDown.cancel();
                            JSONObject doctorInfo = jsonObject.getJSONObject("doctorInfo");
                            Fragment connectWithDoctorFragment = new ConnectWithDoctorFragment();
                            Bundle arguments = new Bundle();
                            arguments.putString("consultation_id", consultationId);
                            arguments.putString("name", doctorInfo.getString("doctor_name"));
                            arguments.putString("specialty", doctorInfo.getString("specialty"));
                            arguments.putString("doctor_image", doctorInfo.getString("doctor_image"));
                            arguments.putString("rating_score", jsonObject.getString("rating_score"));
                            arguments.putString("member_mobile", jsonObject.getString("user_mobile"));
                            // The next fragment gets the specialty waiting time from the setup
                            // reply, not the time left on this countdown.
                            arguments.putInt("count_down_timer", waitingSpecialtyTime);
                            arguments.putString("members", memberLoginId);
                            connectWithDoctorFragment.setArguments(arguments);
                            FragmentsUtil.replaceFragmentStartService(getActivity(), R.id.content, connectWithDoctorFragment);
                            // Set after the fragment swap so that a later back press on this
                            // fragment skips the leave confirmation.
                            isTwilio = true;

                        }
                    }
                } else {
                    dialogManager.showAlertDialog(getString(R.string.error_connection_error_message));

                }
            }

            @Override
            public void stopTask() {

                dialogManager.showAlertDialog(getString(R.string.error_connection_error_message));

            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The Stop flag in SubscriptionPlanHolder tracks whether the pause came from leaving the
        // app; it is removed when the pause stays inside the app.
        if (isApplicationSentToBackground(getActivity())) {
            SubscriptionPlanHolder.getInstance().save("Stop", "Stop");
            Log.i("Home", "Home Pressed..!");
        } else
            SubscriptionPlanHolder.getInstance().getData().remove("Stop");
    }


    private void startConsultation() {
        try {
            // A pending publicConsultationId in DataHolder means the member must first answer the
            // ready prompt, whose body is that entry's question text.
            if (DataHolder.getInstance().getData().containsKey("publicConsultationId")) {
                dialogManager.conferenceAlertDialog(getString(R.string.consultation_start_question_title),
                        DataHolder.getInstance().retrieve("publicConsultationId").getQuestionBody(),
                        getString(R.string.Cancel), getString(R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("questionBody", questionBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AnalyticsTracker.sendEventWithParams("Enter Waiting Room Confirm ", "WaitingPage_EnterPage_AreYourReadyYes", "CallDoctor_waiting", params);
                                // Both prompt answers remove the key, so the prompt does not
                                // reappear the next time this screen opens.
                                DataHolder.getInstance().getData().remove("publicConsultationId");

                                // The first listener creates the consultation and then dismisses
                                // the prompt.
                                createConsultation();

                                dialogManager.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("questionBody", questionBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AnalyticsTracker.sendEventWithParams("Enter Waiting Room Confirm ", "WaitingPage_EnterPage_AreYourReadyNo", "CallDoctor_waiting", params);
                                DataHolder.getInstance().getData().remove("publicConsultationId");
                                dialogManager.dismiss();

                                ((SelvivioActivity) activity).hideCancelBtn();
                                ((SelvivioActivity) activity).hideBackBtn();

                                Fragment sendQuestionConferenceFragment = new SendQuestionConferenceFragment();

                                Bundle arguments = new Bundle();
                                arguments.putString("member_mobile", memberMobile);
                                arguments.putString("gender", memberGender);
                                arguments.putString("question_body", questionBody);
                                arguments.putString("date_of_birth", memberBirthDate);
                                arguments.putString("members", memberLoginId);
                                sendQuestionConferenceFragment.setArguments(arguments);
                                FragmentsUtil.replaceFragment(activity, R.id.content, sendQuestionConferenceFragment);

                            }
                        }).show();
            } else {

                // The progress dialog stays up until createConsultation's reply succeeds; offline,
                // the screen is left straight away.
                dialogManager.showProgressDialog();
                if (connectionDetector.isConntectWithoutDialog()) {
                    createConsultation();

                } else {
                    // Unlike the other exits, this start uses no intent flags, so activities above
                    // PaymentChooserActivity are not cleared.
                    Intent anIntent = new Intent(activity, PaymentChooserActivity.class);
                    startActivity(anIntent);
                    activity.finish();
                }

            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void closeConsultation() {
        // While offline nothing is sent, so after the confirmation dialog is dismissed the member
        // simply stays on the waiting screen.
        if (connectionDetector.isConnect()) {
            getDatajsonGetter.getData(jsonProducer.closeConsultation(memberLoginId, consultationId),
                    "/restapi/className/Consultation/methodName/closeConsultation", closeConsultationLoader);
        }
    }

    private void getData() {
    }

    private void getStatus() {
        if (connectionDetector.isConnect()) {
            jsonGetter.getData(jsonProducer.setCheckStatusData(memberLoginId, consultationId),
                    "/restapi/className/Consultation/methodName/checkStatus", statusLoader);
        }
    }

    public void clearAnimation(TextView txtSemicircle) {

        // Reverts a stage indicator to the green semicircle; startAnimation below sets the blue
        // one that marks the current stage.
        txtSemicircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.greeen_semicircle));

    }

    public void startAnimation(TextView txtSemicircle) {
        txtSemicircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_semicircle));

    }


    public void startWaitingProgress() {
        // Example: counter 0 makes stage 1 blue and stage 3 green, counter 1 makes stage 2 blue
        // and stage 1 green, and the else case makes stage 3 blue and stage 2 green and resets
        // counter to 0.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating views or sending status requests after the
        // fragment is gone.
        if (firstCountDown != null) {
            try {
                firstCountDown.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public void implementBackBtn() {
        try {
            // Before a doctor hand-off, back asks for confirmation. Registering this fragment as
            // the cancel listener routes a cancel of that dialog to setDialogCancelListener, which
            // logs the "No" event.
            if (!isTwilio) {
                dialogManager.setDialogCancelListener(this);
                Button okBtn = dialogManager.conferenceAlertDialog("",
                        getString(R.string.mes12));
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        JSONObject paramsSend = new JSONObject();
                        try {
                            paramsSend.put("consultationId", consultationId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_Back_Yes", "CallDoctor_waiting", paramsSend);
                        // The confirmation dialog is dismissed before the close request, and
                        // navigation waits for closeConsultationLoader's reply.
                        dialogManager.getAlertDialog().dismiss();

                        closeConsultation();

                    }
                });
            } else {

                // After a hand-off, back logs the same "Yes" event and goes straight to
                // PaymentChooserActivity without closing the consultation.
                JSONObject paramsSend = new JSONObject();
                try {
                    paramsSend.put("consultationId", consultationId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_Back_Yes", "CallDoctor_waiting", paramsSend);
                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(goToDashBoardTabActivity);
                activity.finish();
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void setOnMenuClickListener() {
        // Also called once from initComponents, so entering the page logs this menu event as well.
        AnalyticsTracker.sendEvent("Waiting Page", "WaitingPage_Menu", "CallDoctor_waiting");
    }

    @Override
    public void setDialogCancelListener() {

        // Runs when the leave confirmation is cancelled, and only logs the event with the current
        // consultation id.
        JSONObject paramsSend = new JSONObject();
        try {
            paramsSend.put("consultationId", consultationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_Back_No", "CallDoctor_waiting", paramsSend);

    }

    private void createConsultation() {

        // A new loader is built on every call. On success it stores the server's consultationId,
        // which later status and close requests use.
        createConsultationDataLoader = new DataLoader(null, activity) {
            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {
                if (jsonObject.getString("success").equals("1")) {

                    consultationId = jsonObject.getString("consultationId");

                    JSONObject sendParams = new JSONObject();
                    try {
                        sendParams.put("consultationId", consultationId);
                        sendParams.put("questionBody", questionBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("Submit Question", "CallDoctor_AskDoctor_SubmitQuestion_Success", "CallDoctor_AskDoctor", sendParams);

                    // Dismisses the progress dialog shown by startConsultation's direct path.
                    dialogManager.dismissProgressDialog();
                    getData();

                } else {

                    JSONObject params = new JSONObject();
                    try {
                        params.put("questionBody", questionBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On failure the member is sent back to PaymentChooserActivity and the host
                    // activity is finished.
                    AnalyticsTracker.sendEvent("Submit Question", "CallDoctor_AskDoctor_SubmitQuestion_Failure", "CallDoctor_AskDoctor");
                    Intent anIntent = new Intent(activity, PaymentChooserActivity.class);
                    startActivity(anIntent);
                    activity.finish();
                }
            }

            @Override
            public void stopTask() {
                // A failed request leaves the screen the same way as a server-side failure.
                Intent anIntent = new Intent(activity, PaymentChooserActivity.class);
                startActivity(anIntent);
                activity.finish();
            }
        };
        // The Amplitude device id goes along with the member data, the question body and the
        // current gpFlag.
        jsonGetter.getData(jsonProducer.CreateNewConsultation(memberLoginId, memberGender, memberBirthDate, mobileNumber, "", questionBody, gpFlag, AmplitudeClient.getInstance().getDeviceId(), ""),
                "/restapi/className/ConsultationSubscription/methodName/createConsultationNew", createConsultationDataLoader);
    }

    @Override
    public void doOnBackPressed() {

        // Every back press is logged before the confirmation or direct exit in implementBackBtn.
        AnalyticsTracker.sendEvent("Waiting Page", "WaitingPage_Back", "CallDoctor_waiting");

        implementBackBtn();
    }

    // true when the top task's activity belongs to another package
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the most recent task; an empty list falls through to false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }
}
