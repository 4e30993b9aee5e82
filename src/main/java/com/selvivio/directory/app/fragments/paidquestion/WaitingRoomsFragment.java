/*
 * Runs the member's doctor-consultation waiting flow. After the member confirms the question, it
 * creates a consultation on the server and shows a staged waiting screen with a countdown, polling
 * the consultation status until a doctor connects, the call ends or time runs out. A
 * CountDownTimer drives the first waiting room: it ticks each second to cycle three stage labels
 * and polls checkStatus on even seconds, and its first expiry re-creates the consultation as a
 * follow-up round with gpFlag "1". When the status reports an in-progress call, a second view
 * shows the doctor; two background threads then post stage updates every second and getCallStatus
 * polls every five seconds through handler, until stop() clears status_flag. Flags such as
 * counterStopped, status_flag, isSecondWaitingRoom and gpFlag carry state between these callbacks,
 * and every outcome leads to the rating screen, a cancel-reason dialog, a call-again prompt or
 * PaymentChooserActivity.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.ConstantsAnalytics;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.IDialogCancel;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.UIApplication;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.ProfileJsonReader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.view.RoundedImageView;
import com.amplitude.api.AmplitudeClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the host's back-press handler (doOnBackPressed), menu-click hook
 * (setOnMenuClickListener) and dialog-cancel listener (setDialogCancelListener), each of which
 * checks isSecondWaitingRoom to act for the room that is showing.
 */
public class WaitingRoomsFragment extends AbstractSelvivioFragment implements IDialogCancel, IOnMenuClick, IOnBackPressed {

    /**
     * Stage index read by startWaitingProgress: 0, 1 or 2 picks which of the three labels to
     * light, and it wraps to 0 after the third.
     */
    int counter = 0;
    Animation rotation;
    /**
     * Cancel reasons parsed from the closeConsultation response. createReasonsList uses it both as
     * adapter data and by row position, so it must be set before that dialog is built.
     */
    ArrayList<JSONObject> closeReasons;
    /**
     * Created in showConnectWithDoctors and looping while status_flag is true; these threads only
     * post work to handler and never touch views themselves.
     */
    Thread secondsThread;
    Thread statusThread;
    private Activity activity;
    /**
     * Each stub is swapped for its layout on inflate. The looking-for-doctors stub is inflated
     * once in initComponents; the connect stub only when a doctor connects.
     */
    private ViewStub vsLookingForDoctors;
    private ViewStub vsConnectWithDoctors;
    /**
     * Stays null until showConnectWithDoctors inflates it, which is why createConsultation checks
     * it before hiding it.
     */
    private View vConnectWithDoctors;
    private View vLookingForDoctors;
    /**
     * Countdown of the current waiting round. A new one is built on each successful
     * createConsultation, and it is cancelled by status responses, closing, onDestroy and
     * onFinish.
     */
    private CountDownTimer firstCountDown;
    /**
     * Rebound to the labels of whichever view is showing (looking view in createConsultation,
     * connect view in showConnectWithDoctors), so startWaitingProgress animates the visible set.
     */
    private TextView txt_stage_1;
    private TextView txt_stage_2;
    private TextView txt_stage_3;
    private TextView in_progress;
    private TextView txt_counter;
    private DialogManager dialogManager;
    private JsonProducer jsonProducer = null;
    private ConnectionDetector connectionDetector = null;
    /**
     * Starts from the consultation_id argument, or the parentId argument when one is given, and is
     * replaced by the server's id on each first-round createConsultation success.
     */
    private String consultationId;
    /**
     * Round selector sent to createConsultationNew. "0" uses the specialty waiting time; "1"
     * reuses consultationId, skips the view reset and the PENDING_CONSULTATION check. onFinish
     * forces "1", and recallConsultation sets "0" again.
     */
    private String gpFlag;
    /**
     * Both waiting times are minutes from the server; createConsultation multiplies them by 60 *
     * 1000 to get timer durations.
     */
    private int waitingSpecialtyTime;
    private int waitingGpTime;
    private String memberLoginId;
    private String memberGender = "";
    private String memberBirthDate;
    private String questionBody;
    /**
     * Becomes true when the first round's timer expires and a follow-up createConsultation is
     * sent; a second expiry then ends waiting with a message.
     */
    private Boolean isSecondRound = false;
    private String mobileNumber = "";
    /**
     * Set after the connect view opens for an in-progress call that reports is_twilio;
     * implementBackBtn reads it.
     */
    private Boolean isTwilio = false;
    /**
     * started keeps runnablel re-posting itself; status_flag keeps both polling threads looping
     * and lets getConnectWithDoctorsStatus act on responses. stop() clears both.
     */
    private boolean started = false;
    /**
     * Handler() binds to the looper of the thread that builds the fragment; the background threads
     * post through it because views may only be touched from their own thread.
     */
    private Handler handler = new Handler();
    /**
     * volatile because secondsThread and statusThread read it on their own threads while start()
     * and stop() write it on the UI thread.
     */
    private volatile boolean status_flag = true;

    /**
     * Switches back-button, menu and dialog-cancel handling from the first waiting room to the
     * connect view; it is set only in showConnectWithDoctors and never cleared in this class.
     */
    private Boolean isSecondWaitingRoom = false;
    /**
     * Set when a response ends the round; the next onTick sees it and cancels firstCountDown.
     * createConsultation clears it for a new first round.
     */
    private Boolean counterStopped = false;
    /**
     * Consultation id captured when the connect view opens; the rating screen receives it after a
     * completed call.
     */
    private String currentServiceId;
    /**
     * Self-re-posting heartbeat built in showConnectWithDoctors; start() posts it after 1000 ms
     * and stop() removes it.
     */
    private Runnable runnablel;
    private RoundedImageView doctor_img;
    private RatingBar ratingBar2;

    /**
     * static, so the value outlives this fragment and is shared by every instance. initComponents
     * overwrites it from the arguments, recallConsultation sets or clears it, and
     * createConsultation sends it as the parent id.
     */
    private static String parentQuestionId = "";
    /**
     * Armed by the first back press in the connect view and cleared 2000 ms later; a second press
     * inside that window leaves the app.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /**
     * Makes the call-started analytics event fire once per connect view; showConnectWithDoctors
     * resets it.
     */
    private Boolean isEventStartedConferenceSent = false;

    /**
     * The host must be an SelvivioActivity, otherwise these casts throw ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SelvivioActivity) activity).showCancleBtn();
        ((SelvivioActivity) activity).hideMenuIcon();
    }

    /**
     * Empty body with no super call, so nothing from this fragment is written into the saved-state
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle save) {
    }

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters and the returned
        // view is attached by the caller.
        return inflater.inflate(R.layout.fragment_waiting_rooms, container, false);
    }

    /**
     * Reads the launch arguments, builds the helpers, shows the looking-for-doctors view and then
     * hands over to startConsultation; the helpers must exist before any dialog or request below
     * runs.
     */
    @Override
    public void initComponents(View v, FragmentActivity activity) {
        // Every new view starts in the first round, so a fresh expiry leads to the follow-up round
        // rather than the final message.
        isSecondRound = false;
        this.activity = activity;

        vsLookingForDoctors = (ViewStub) v.findViewById(R.id.vsLookingForDoctors);
        vsConnectWithDoctors = (ViewStub) v.findViewById(R.id.vsConnectWithDoctors);


        getMemberLoggedData();
        memberGender = getArguments().getString("gender");
        questionBody = getArguments().getString("question_body", "");
        gpFlag = getArguments().getString("gp_flag");
        memberLoginId = memberLogin.getId();
        mobileNumber = getArguments().getString("member_mobile", "");
        memberBirthDate = getArguments().getString("date_of_birth", "");
        consultationId = getArguments().getString("consultation_id");
        parentQuestionId = getArguments().getString("parentId", "");

        // parent question body
        if (questionBody.isEmpty()) {
            // When the question_body argument is absent or empty, the parent question's body is
            // used instead.
            questionBody = getArguments().getString("parentQuestionBody", "");
        }
        // A non-empty parentId replaces consultationId, so status and closing requests refer to
        // the parent consultation.
        if (!parentQuestionId.isEmpty()) {
            consultationId = parentQuestionId;
        }

        dialogManager = new DialogManager(activity);
        jsonProducer = new JsonProducer();
        sessionManager = new SessionManager(activity);
        connectionDetector = new ConnectionDetector(activity);

        // Prepare LookingforDoctor
        vLookingForDoctors = vsLookingForDoctors.inflate();
        // The looking view is visible from the start, before any consultation exists; the stage
        // labels inside it are bound later in createConsultation.
        vLookingForDoctors.setVisibility(View.VISIBLE);

        rotation = AnimationUtils.loadAnimation(activity, R.anim.clockwise_rotation);
        rotation.setRepeatCount(Animation.INFINITE);


        // Looked up after the looking stub is inflated, so it is found even if it lives inside
        // that layout.
        txt_counter = (TextView) v.findViewById(R.id.txt_counter);

        JSONObject params = new JSONObject();
        try {
            params.put("consultationId", consultationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs entry to the waiting page with the consultation id known at this point, which can
        // still be the argument or parent id.
        AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_EnterPage", "CallDoctor_waiting", params);

        setOnMenuClickListener();
        // Runs last, after every field it reads has been set from the arguments.
        startConsultation();

    }

    /**
     * Chooses how to start. With a non-empty question body the member confirms in a dialog: yes
     * creates the consultation, no opens SendQuestionConferenceFragment. With an empty or null
     * body it opens that fragment at once. Any exception is printed and the screen stays as it is.
     */
    private void startConsultation() {
        try {
            // With no pending consultation it shows a connection error, returns to
            // PaymentChooserActivity and finishes the host; the code after this block still runs.
            if (!AppConstants.PENDING_CONSULTATION) {
                Toast.makeText(activity, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToDashBoardTabActivity);
                activity.finish();
            }

            // A stored public consultation overrides the question body from the arguments; the
            // entry is removed afterwards so it is used only once.
            if (DataHolder.getInstance().getData().containsKey("publicConsultationId")) {
                questionBody = DataHolder.getInstance().retrieve("publicConsultationId").getQuestionBody();

                DataHolder.getInstance().getData().remove("publicConsultationId");
            }

            if (questionBody != null && !questionBody.isEmpty()) {
                dialogManager.conferenceAlertDialog(
                        getString(R.string.start_conference),
                        questionBody, getString(R.string.text_yes),
                        getString(R.string.btn_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both buttons act only when isConnectWithDialog returns true;
                                // otherwise the confirmation dialog is not dismissed.
                                if (connectionDetector.isConnectWithDialog()) {
                                    dialogManager.dismiss();
                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("questionBody", questionBody);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    AnalyticsTracker.sendEventWithParams("Enter Waiting Room Confirm ",
                                            "WaitingPage_EnterPage_AreYourReadyYes", "CallDoctor_waiting", params);
                                    // The consultation is created only after the member says yes,
                                    // so the countdown does not start while the dialog is open.
                                    createConsultation();
                                }
                            }
                        }, new View.OnClickListener() { // no clicked
                            @Override
                            public void onClick(View v) {
                                if (connectionDetector.isConnectWithDialog()) {
                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("questionBody", questionBody);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    AnalyticsTracker.sendEventWithParams("Enter Waiting Room Confirm ", "WaitingPage_EnterPage_AreYourReadyNo", "CallDoctor_waiting", params);

                                    dialogManager.dismiss();
                                    // No: hands the question back to
                                    // SendQuestionConferenceFragment with the member's mobile,
                                    // gender, question and birth date as its arguments.
                                    Fragment fragment = new SendQuestionConferenceFragment();
                                    Bundle b = new Bundle();
                                    b.putString("member_mobile", mobileNumber);
                                    b.putString("gender", memberGender);
                                    b.putString("question_body", questionBody);
                                    b.putString("date_of_birth", memberBirthDate);
                                    fragment.setArguments(b);
                                    FragmentsUtil.replaceFragment(activity, R.id.container, fragment);
                                }
                            }
                        }).show();
            } else {
                // Without a question body there is nothing to confirm, so the member goes straight
                // to the question screen.
                Fragment fragment = new SendQuestionConferenceFragment();
                Bundle b = new Bundle();
                b.putString("member_mobile", mobileNumber);
                b.putString("gender", memberGender);
                b.putString("question_body", questionBody);
                b.putString("date_of_birth", memberBirthDate);
                fragment.setArguments(b);
                FragmentsUtil.replaceFragment(activity, R.id.container, fragment);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the current consultation on the server, then stops the countdown and shows the
     * cancel reasons. When offline nothing is sent and the waiting round keeps running.
     */
    private void closeConsultation() {
        if (connectionDetector.isConnect()) {
            SelvivioNetworkRequest selvivioNetworkRequestMember = new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject serverResponse) throws JSONException {
                    // Stops the countdown now and, through counterStopped, on any tick already
                    // queued.
                    counterStopped = true;
                    if (firstCountDown != null)
                        firstCountDown.cancel();
                    ProfileJsonReader profileJsonReader = new ProfileJsonReader();
                    closeReasons = profileJsonReader.getReasons(serverResponse);
                    createReasonsList();
                }

                @Override
                public void onProcessFailed(JSONObject serverResponse) throws JSONException {
                    // Shows errorMessage when it is non-empty, else the generic connection_error
                    // text; the waiting round is left as it is.
                    dialogManager.showAlertDialog(errorMessage.isEmpty() ? getString(R.string.connection_error) : errorMessage);
                }

                @Override
                public void onFailure() {
                    dialogManager.showAlertDialog(getString(R.string.connection_error));
                }
            };
            selvivioNetworkRequestMember.getNetworkRequest(activity, "/restapi/className/Consultation/methodName/closeConsultation",
                    jsonProducer.closeConsultation(memberLoginId, consultationId));
        }
    }

    /**
     * Reports the chosen cancel reason and, on success, returns to PaymentChooserActivity. The
     * caller has already dismissed the reasons dialog, so when offline nothing further happens and
     * the member stays on this screen.
     */
    private void submitReason(String resonID) {

        if (connectionDetector.isConnect()) {
            JSONObject params = new JSONObject();
            try {
                params.put("consultationId", consultationId);
                params.put("reasons", resonID);
                // The event is sent inside the try, so a JSONException from put skips the event
                // but not the request below.
                AnalyticsTracker.sendEventWithParams(ConstantsAnalytics.PAGE_NAME_CANCEL_CALL_REASON,
                        "CancelCallReasons_Submit", ConstantsAnalytics.CATEGORY_CANCEL_CALL_REASON, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SelvivioNetworkRequest selvivioNetworkRequestMember = new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject serverResponse) throws JSONException {
                    // Leaves the screen only after the server accepts the reason; failures show an
                    // alert and stay.
                    goToDashBoard();
                }

                @Override
                public void onProcessFailed(JSONObject serverResponse) throws JSONException {
                    dialogManager.showAlertDialog(errorMessage.isEmpty() ? getString(R.string.connection_error) : errorMessage);
                }

                @Override
                public void onFailure() {
                    dialogManager.showAlertDialog(getString(R.string.connection_error));
                }
            };
            selvivioNetworkRequestMember.getNetworkRequest(activity, "/restapi/className/Member/methodName/setServiceReason",
                    jsonProducer.closeConsultationReasons(memberLoginId, resonID, consultationId));
        }
    }

    /**
     * Builds a full-width reasons dialog from closeReasons. The only ways out are the close icon,
     * which goes to the dashboard, or tapping a reason, which submits it.
     */
    private void createReasonsList() {

        final Dialog reasonsDialog = new Dialog(activity, R.style.DialogTheme);
        reasonsDialog.setContentView(R.layout.dialog_reasons);

        reasonsDialog.getWindow().setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Neither an outside touch nor the back key can dismiss the dialog, so the member must
        // pick a reason or close it.
        reasonsDialog.setCanceledOnTouchOutside(false);
        reasonsDialog.setCancelable(false);
        // initiate views
        ImageView ivClose = (ImageView) reasonsDialog.findViewById(R.id.iv_close);

        // Closing without a reason logs the exit and leaves for the dashboard; no reason is sent
        // to the server.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try {
                    params.put("consultationId", consultationId);
                    AnalyticsTracker.sendEventWithParams(ConstantsAnalytics.PAGE_NAME_CANCEL_CALL_REASON,
                            "CancelCallReasons_Exit", ConstantsAnalytics.CATEGORY_CANCEL_CALL_REASON, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reasonsDialog.dismiss();
                goToDashBoard();
            }
        });
        ListView lvReasons = (ListView) reasonsDialog.findViewById(R.id.lv_reasons);

        SelviVioAdapter<JSONObject> taqaTibbiAdapter = new SelviVioAdapter<JSONObject>(activity, R.layout.fragment_waiting_rooms,
                R.layout.single_row_reason, closeReasons) {
            @Override
            public void customizeRow(View convertView, int position) {

                // Each row reads its reason by position. If reasonText is missing, setText throws
                // before the click listener is set, so that row cannot be tapped.
                final JSONObject reason = closeReasons.get(position);
                TextView tvReason = (TextView) convertView.findViewById(R.id.tv_reason);
                try {
                    tvReason.setText(reason.getString("reasonText"));
                    tvReason.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The dialog is dismissed before reasonId is read, so a missing
                                // reasonId leaves no dialog and submits nothing.
                                reasonsDialog.dismiss();
                                AnalyticsFactory.sendConsultationCancled();
                                submitReason(reason.getString("reasonId"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        lvReasons.setAdapter(taqaTibbiAdapter);

        // Window setup and show sit in a try, so any exception here is only logged as a warning
        // and the dialog does not appear.
        try {
            Window window = reasonsDialog.getWindow();
            window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_background));
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            reasonsDialog.show();
        } catch (Exception e) {
            Log.w("DialogManager", "Problem in show alertDialog, maybe the activity is not running");
        }
    }

    /**
     * Polls checkStatus during a waiting round; onTick calls it on even seconds. The response
     * decides whether waiting continues, the connect view opens, the rating screen follows or a
     * failed-call alert appears.
     */
    private void getStatus() {
        if (connectionDetector.isConnect()) {
            SelvivioNetworkRequest selvivioNetworkRequestMember = new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject serverResponse) throws JSONException {
                    // getString throws JSONException when a key is absent, which ends this handler
                    // without changing state.
                    String status = serverResponse.getString("status");
                    if (status.equals("in_progress")) {
                        // A url_token other than empty or "0" only stops the countdown. Otherwise
                        // an is_twilio other than empty or "0" opens the connect view with
                        // doctorInfo. With both empty or "0", waiting continues.
                        if (!serverResponse.getString("url_token").isEmpty() && !serverResponse.getString("url_token").equals("0")) {
                            counterStopped = true;
                            if (firstCountDown != null)
                                firstCountDown.cancel();
                        } else if (!serverResponse.getString("is_twilio").isEmpty() && !serverResponse.getString("is_twilio").equals("0")) {
                            counterStopped = true;
                            if (firstCountDown != null)
                                firstCountDown.cancel();
                            JSONObject doctorInfo = serverResponse.getJSONObject("doctorInfo");
                            // Reads doctor_name, specialty and doctor_image from doctorInfo plus
                            // rating_score and user_mobile; any missing key throws before the
                            // connect view is shown.
                            showConnectWithDoctors(consultationId, doctorInfo.getString("doctor_name"),
                                    doctorInfo.getString("specialty"), doctorInfo.getString("doctor_image")
                                    , serverResponse.getString("rating_score"), serverResponse.getString("user_mobile"), waitingSpecialtyTime);
                            isTwilio = true;
                        }
                    } else if (status.equals("call_completed")) {
                        // The call finished while still in the first room, so the countdown stops
                        // and the member goes to rate the doctor for this consultationId.
                        counterStopped = true;
                        if (firstCountDown != null)
                            firstCountDown.cancel();
                        dialogManager.dismissProgressDialog();

                        ((SelvivioActivity) activity).hideCancelBtn();

                        //go to rate doctor fragment
                        Fragment newFragment = new RatingDoctorFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("consultation_id", consultationId);
                        newFragment.setArguments(bundle);
                        FragmentsUtil.replaceFragment(activity, R.id.container, newFragment);

                    } else if (status.equals("faild_call")) {
                        counterStopped = true;
                        if (firstCountDown != null)
                            firstCountDown.cancel();
                        // The alert is shown only if none is already showing, since a response to
                        // an earlier poll can arrive after this one.
                        if (!dialogManager.getAlertDialog().isShowing()) {
                            Button btnOK = dialogManager.showAlertDialogWithRedirect(getString(R.string.logout_message));
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent goToLoginActivity = new Intent(activity, PaymentChooserActivity.class);
                                    goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(goToLoginActivity);
                                    activity.finish();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onProcessFailed(JSONObject serverResponse) throws JSONException {
                    // Guarded by isShowing so repeated poll failures, which can come every two
                    // seconds, do not stack alert dialogs.
                    if (!dialogManager.getAlertDialog().isShowing()) {
                        dialogManager.showAlertDialog(errorMessage.isEmpty() ? getString(R.string.connection_error) : errorMessage);
                    }
                }

                @Override
                public void onFailure() {
                    if (!dialogManager.getAlertDialog().isShowing())
                        dialogManager.showAlertDialog(getString(R.string.connection_error));
                }
            };
            selvivioNetworkRequestMember.getNetworkRequest(activity, "/restapi/className/Consultation/methodName/checkStatus", jsonProducer.setCheckStatusData(memberLoginId, consultationId));
        }
    }

    /**
     * Puts the idle background on a stage label. Any exception, including a null label, also
     * cancels the countdown.
     */
    public void clearAnimation(TextView v) {
        try {
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.disable_animation));

        } catch (Exception ex) {
            ex.printStackTrace();
            if (firstCountDown != null)
                firstCountDown.cancel();
        }
    }

    /**
     * Puts the animated background on a stage label; an exception is only printed.
     */
    public void startAnimation(TextView v) {
        try {
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.anim));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the highlight one stage per call and clears the previous one. Example: counter 0
     * lights stage 1 and clears 3, then 1 lights 2 and clears 1, then 2 lights 3, clears 2 and
     * resets to 0.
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

    @Override
    public void onDestroy() {
        // stop() ends the heartbeat and polling threads, and the countdown is cancelled after it,
        // so no later tick polls status or updates labels.
        super.onDestroy();
        stop();
        if (firstCountDown != null)
            try {
                firstCountDown.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Handles back in two ways. In the first room, when connected, it asks before closing the
     * consultation. In the connect view it needs two presses within 2000 ms and then leaves the
     * app.
     */
    public void implementBackBtn() {

        if (!isSecondWaitingRoom) {
            if (connectionDetector.isConnectWithDialog()) {
                AnalyticsTracker.sendEvent("Waiting Page", "WaitingPage_Back", "CallDoctor_waiting");
                try {
                    if (!isTwilio) {
                        // Registers this fragment as the dialog's cancel listener, which leads to
                        // setDialogCancelListener below.
                        dialogManager.setDialogCancelListener(this);
                        Button response = dialogManager.conferenceAlertDialog(
                                "", getString(R.string.back_to_previous_screen));

                        response.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JSONObject paramsSend = new JSONObject();
                                try {
                                    paramsSend.put("consultationId", consultationId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_Back_Yes", "CallDoctor_waiting", paramsSend);

                                // Yes dismisses the prompt and closes the consultation on the
                                // server; the reasons dialog follows if that succeeds.
                                dialogManager.getAlertDialog().dismiss();
                                // cancel the request
                                closeConsultation();
                            }
                        });
                    } else {
                        JSONObject paramsSend = new JSONObject();
                        try {
                            paramsSend.put("consultationId", consultationId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_Back_Yes", "CallDoctor_waiting", paramsSend);

                        // With isTwilio set, back skips the prompt and the closing request and
                        // returns straight to PaymentChooserActivity.
                        Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                        goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToDashBoardTabActivity);
                        activity.finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            if (doubleBackToExitPressedOnce) {
                // A second press within the window opens the home screen, finishes the host and
                // ends the process with System.exit(0).
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                getActivity().finish();
                System.exit(0);
                super.onDestroy();
            } else {
                this.doubleBackToExitPressedOnce = true;
                // A Handler created here posts to the calling thread's looper; after 2000 ms the
                // flag resets, so a later single press only arms it again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }

    }

    @Override
    public void setOnMenuClickListener() {
        if (!isSecondWaitingRoom) {
            AnalyticsTracker.sendEvent("Waiting Page", "WaitingPage_Menu", "CallDoctor_waiting");
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("consultationId", consultationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsTracker.sendEventWithParams("Connect With Doctor",
                    "ConnectWithDr_Menu", "ConnectWithDr", params);
        }
    }

    @Override
    public void setDialogCancelListener() {
        if (!isSecondWaitingRoom) {
            JSONObject paramsSend = new JSONObject();
            try {
                paramsSend.put("consultationId", consultationId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsTracker.sendEventWithParams("Waiting Page", "WaitingPage_Back_No", "CallDoctor_waiting", paramsSend);
        }
    }


    /**
     * Sends createConsultationNew and, on success, starts the countdown for the round. In a round
     * other than "1" it first resets the waiting view and shows a progress dialog; in a "1" round
     * it keeps the current views and sends the existing consultationId.
     */
    private void createConsultation() {
        if (!gpFlag.equalsIgnoreCase("1")) {
            counterStopped = false;
            vLookingForDoctors.setVisibility(View.VISIBLE);

            if (vConnectWithDoctors != null) {
                vConnectWithDoctors.setVisibility(View.GONE);
            }

            if (vLookingForDoctors != null) {
                txt_stage_1 = (TextView) vLookingForDoctors.findViewById(R.id.txt_stage_1);
                txt_stage_2 = (TextView) vLookingForDoctors.findViewById(R.id.txt_stage_2);
                txt_stage_3 = (TextView) vLookingForDoctors.findViewById(R.id.txt_stage_3);
            }

            dialogManager.showProgressDialog();
        }
        String roundConsultationId = "";
        // roundConsultationId stays empty for a first round and carries the current consultationId
        // only in a "1" round.
        if (gpFlag.equalsIgnoreCase("1")) {
            roundConsultationId = consultationId;
        }
        SelvivioNetworkRequest selvivioNetworkRequestCreateConsultation = new SelvivioNetworkRequest() {
            @Override
            public void onProcessSuccess(JSONObject serverResponse) throws JSONException {
                if (!gpFlag.equalsIgnoreCase("1")) {
                    // Only first-round responses replace consultationId; in a "1" round the id
                    // from the earlier round is kept.
                    consultationId = serverResponse.getString("consultationId");

                    JSONObject sendParams = new JSONObject();
                    try {
                        sendParams.put("consultationId", consultationId);
                        sendParams.put("questionBody", questionBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsTracker.sendEventWithParams("Submit Question",
                            "CallDoctor_AskDoctor_SubmitQuestion_Success", "CallDoctor_AskDoctor", sendParams);
                }

                // A first-round response starts waiting only when PENDING_CONSULTATION is true.
                // The flag is cleared below, and within this class only recallConsultation sets it
                // true again.
                if (!AppConstants.PENDING_CONSULTATION && !gpFlag.equalsIgnoreCase("1")) {
                    Toast.makeText(activity, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                    goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToDashBoardTabActivity);
                    activity.finish();
                } else {
                    AnalyticsFactory.sendWaitingRoomEntered();
                    AppConstants.PENDING_CONSULTATION = false;
                    dialogManager.dismissProgressDialog();
                    // Both values must be numeric strings: a missing key throws JSONException and
                    // non-numeric text throws NumberFormatException, so no timer starts.
                    waitingSpecialtyTime = Integer.parseInt(serverResponse.getString("waiting_specialty_time"));
                    waitingGpTime = Integer.parseInt(serverResponse.getString("waiting_gp_time"));
                    // Picks the round's length. Example: waiting_specialty_time "5",
                    // waiting_gp_time "3", gpFlag "0" gives 5 * 60 * 1000 = 300000 ms; any other
                    // gpFlag uses 180000 ms.
                    long totalMillSecondsTime = (gpFlag.equals("0")) ? (long) (waitingSpecialtyTime * 60 * 1000) : (waitingGpTime * 60 * 1000);
                    // Ticks every 1000 ms; each tick updates the clock text, advances the stage
                    // labels and maybe polls status.
                    firstCountDown = new CountDownTimer(totalMillSecondsTime, 1000) {
                        public void onTick(long millisUntilFinished) {
                            long fullMillisUntilFinished = millisUntilFinished;
                            if (gpFlag.equals("0")) {
                                // In a "0" round the displayed time adds the follow-up round's
                                // length. Example: 300000 ms left plus 180000 ms shows 8 min 0 s,
                                // so the clock runs across both rounds.
                                fullMillisUntilFinished = millisUntilFinished + (long) (waitingGpTime * 60 * 1000);
                            }
                            String strDigitalClock = getTimeToDisplay(fullMillisUntilFinished);

                            txt_counter.setText(getString(R.string.expected_waiting_Rime) + " " + strDigitalClock + " ");
                            try {
                                // A response that stopped the round cancels the timer here; this
                                // tick still advances the labels and may poll once more.
                                if (counterStopped) {
                                    firstCountDown.cancel();

                                }
                                // millisUntilFinished / 1000 is the whole seconds left; polling on
                                // even values gives about one getStatus call every two seconds.
                                // Example: 299870 ms gives 299, odd, so no poll.
                                long elapsedTime = millisUntilFinished / 1000;
                                startWaitingProgress();
                                if (elapsedTime % 2 == 0) {
                                    getStatus();
                                }
                            } catch (Exception ex) {
                                // Any exception from the labels or the poll schedules the app's
                                // launch activity through AlarmManager at the current time and
                                // then ends the process with exit code 2, so the app opens again
                                // from its start.
                                Intent i = activity.getBaseContext().getPackageManager()
                                        .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());

                                AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(activity.getBaseContext(), 0, i, 0));
                                System.exit(2);
                            }
                        }

                        public void onFinish() {

                            // gpFlag becomes "1" before either branch, so a follow-up
                            // createConsultation reuses consultationId and uses the
                            // waiting_gp_time length.
                            gpFlag = "1";

                            // First expiry: marks the second round and creates the follow-up
                            // consultation. Second expiry: logs the timeout and tells the member
                            // the wait is over.
                            if (!isSecondRound) {
                                isSecondRound = true;
                                firstCountDown.cancel();
                                createConsultation();
                            } else {
                                firstCountDown.cancel();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("LeaveWaitingRoomNo", "");

                                JSONObject paramsSend = new JSONObject();
                                try {
                                    paramsSend.put("consultationId", consultationId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                AnalyticsTracker.sendEventWithParams("Waiting Page",
                                        "WaitingPage_ TimeExpired", "CallDoctor_waiting", paramsSend);
                                try {
                                    dialogManager.dismiss();
                                    Button btnOK = dialogManager.showAlertDialogWithRedirect(getString(R.string.sorry_wwe_cant_wait_more));
                                    // The redirect listener is attached only when a button is
                                    // returned.
                                    if (btnOK != null) {
                                        btnOK.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                                                goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(goToDashBoardTabActivity);
                                                activity.finish();
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                    // If showing the message fails, the member is sent to
                                    // PaymentChooserActivity without it.
                                    ex.printStackTrace();
                                    Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                                    goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(goToDashBoardTabActivity);
                                    activity.finish();
                                }
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onProcessFailed(JSONObject serverResponse) throws JSONException {
                JSONObject params = new JSONObject();
                try {
                    params.put("questionBody", questionBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AnalyticsTracker.sendEvent("Submit Question", "CallDoctor_AskDoctor_SubmitQuestion_Failure", "CallDoctor_AskDoctor");
                Intent anIntent = new Intent(activity, PaymentChooserActivity.class);
                anIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(anIntent);

                activity.finish();
            }

            @Override
            public void onFailure() {
                Intent anIntent = new Intent(activity, PaymentChooserActivity.class);
                anIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(anIntent);

                activity.finish();
            }
        };

        // create consultation
        selvivioNetworkRequestCreateConsultation.getNetworkRequest(activity, "/restapi/className/ConsultationSubscription/methodName/createConsultationNew",
                new JsonProducer().CreateNewConsultation(memberLogin.getId(), memberGender, memberBirthDate, mobileNumber, parentQuestionId, questionBody, gpFlag, AmplitudeClient.getInstance().getDeviceId(), roundConsultationId));
        // Sent right after the request goes out, without waiting for its response, using the same
        // member details.
        AnalyticsFactory.initializeUserGender(memberLogin.getUserId(), memberGender, memberBirthDate, mobileNumber);

    }

    private String getTimeToDisplay(long fullMillisUntilFinished) {

        // Splits a duration into whole minutes and leftover seconds. Example: 185000 ms gives 3
        // minutes and 185 - 180 = 5 seconds.
        return String.format("%d " + getString(R.string.text_minute) + " %d " + getString(R.string.text_second_), TimeUnit.MILLISECONDS.toMinutes(fullMillisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(fullMillisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fullMillisUntilFinished)));
    }

    @Override
    public void doOnBackPressed() {
        // The host routes back presses here; implementBackBtn decides what happens in each room.
        implementBackBtn();
    }

    public void stop() {
        // Clears both flags and removes any pending runnablel. The polling threads exit after
        // their current sleep, each possibly posting one more task first.
        started = false;
        status_flag = false;
        if (handler != null)
            handler.removeCallbacks(runnablel);
    }

    public void start() {
        // Called by runnablel each time it runs while started is true. It re-posts runnablel after
        // 1000 ms and sets status_flag back to true each time, so only stop() ends the loop.
        started = true;
        status_flag = true;
        if (handler != null)
            handler.postDelayed(runnablel, 1000);
    }

    /**
     * Opens the connect view for an in-progress call: hides the looking view and host buttons,
     * fills in the doctor's details, polls getCallStatus once at once, then starts the heartbeat
     * and two threads that move the stage labels every second and poll every 5 seconds.
     */
    private void showConnectWithDoctors(final String serviceId, String doctorName, String doctorSpeciality, String doctorImagePath, String userRateValue, String userMobileNumber, int waitingSpecialtyTime) {

        isEventStartedConferenceSent = false;
        // From here back, menu and dialog-cancel handling act for the connect view.
        isSecondWaitingRoom = true;
        started = true;
        dialogManager.dismissProgressDialog();
        ((SelvivioActivity) activity).hideCancelBtn();
        ((SelvivioActivity) activity).hideBackBtn();
        vLookingForDoctors.setVisibility(View.GONE);
        currentServiceId = serviceId;

        try {
            // A ViewStub inflates only once; on a later call inflate throws, the exception is
            // printed and the view inflated the first time is reused.
            vConnectWithDoctors = vsConnectWithDoctors.inflate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        vConnectWithDoctors.setVisibility(View.VISIBLE);

        runnablel = new Runnable() {
            @Override
            public void run() {
                if (started)
                    start();
            }
        };
        // Running it directly makes start() post the next run after 1000 ms, which starts the
        // heartbeat.
        runnablel.run();

        final TextView txt_mobile_no = (TextView) vConnectWithDoctors.findViewById(R.id.txt_mobile_no);
        // The displayed mobile number is replaced by user_mobile from the status response.
        mobileNumber = userMobileNumber;
        in_progress = (TextView) vConnectWithDoctors.findViewById(R.id.txt_waiting_room);
        in_progress.setVisibility(View.INVISIBLE);
        // rating_score must be numeric, or empty for a doctor with no rating yet. parseFloat throws
        // NumberFormatException on any other text.
        Float rateValue = userRateValue.isEmpty() ? 0f : Float.parseFloat(userRateValue);

        JSONObject params = new JSONObject();
        try {
            params.put("consultationId", serviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsTracker.sendEventWithParams("Connect With Doctor", "ConnectWithDoctor_EnterPage"
                , "ConnectWithDr", params);

        txt_mobile_no.setText(mobileNumber);

        // Stage labels are rebound to the connect view, so startWaitingProgress now animates this
        // view's labels.
        txt_stage_1 = (TextView) vConnectWithDoctors.findViewById(R.id.txt_stage_1);
        txt_stage_2 = (TextView) vConnectWithDoctors.findViewById(R.id.txt_stage_2);
        txt_stage_3 = (TextView) vConnectWithDoctors.findViewById(R.id.txt_stage_3);

        TextView txt_doctor_name = (TextView) vConnectWithDoctors.findViewById(R.id.txt_doctor_name);
        txt_doctor_name.setText(getString(R.string.text_doctor) + " " + doctorName);
        TextView txt_doctor_speciality = (TextView) vConnectWithDoctors.findViewById(R.id.txt_doctor_speciality);
        txt_doctor_speciality.setText(doctorSpeciality);

        ratingBar2 = (RatingBar) vConnectWithDoctors.findViewById(R.id.ratingBar2);
        ratingBar2.setEnabled(false);
        ratingBar2.setRating(rateValue);

        Drawable d = getResources().getDrawable(R.drawable.off2);
        // The doctor image is forced to a square whose side is the off2 drawable's intrinsic
        // height.
        int height = d.getIntrinsicHeight();
        doctor_img = (RoundedImageView) vConnectWithDoctors.findViewById(R.id.doctor_img);
        doctor_img.setImageUrl(doctorImagePath, imageLoader);
        doctor_img.getLayoutParams().height = height;
        doctor_img.getLayoutParams().width = height;

        doctor_img.requestLayout();

        // Polls once right away, so the status message does not wait for the first 5-second cycle.
        getConnectWithDoctorsStatus();

        secondsThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // status_flag is checked only after each sleep and post, so a stop during the
                // sleep still lets one more post through.
                while (status_flag == true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startWaitingProgress();
                        }
                    });
                }
            }
        });

        // start the thread
        secondsThread.start();


        statusThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Same pattern as secondsThread with a 5000 ms sleep; each pass posts one
                // getCallStatus poll to the UI thread.
                while (status_flag == true) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getConnectWithDoctorsStatus();
                        }
                    });
                }
            }
        });

        // start the thread
        statusThread.start();


    }


    /**
     * Polls getCallStatus for the connect view. A terminal conference status stops polling and
     * moves on; a network failure or a missing connection hands over to retryToGetTwilioStatus.
     */
    private void getConnectWithDoctorsStatus() {
        if (connectionDetector.isConnect()) {
            SelvivioNetworkRequest selvivioNetworkRequestMember = new SelvivioNetworkRequest() {
                @Override
                public void onProcessSuccess(JSONObject serverResponse) throws JSONException {
                    // Responses that arrive after stop() are ignored, since a request can still be
                    // in flight when the flags clear.
                    if (status_flag) {
                        in_progress.setText(serverResponse.getString("status_message"));
                        in_progress.setVisibility(View.VISIBLE);
                        // Sends the call-started event at most once per connect view, on the first
                        // response with isConferenceStarted "1".
                        if (!isEventStartedConferenceSent && serverResponse.has("isConferenceStarted") && serverResponse.getString("isConferenceStarted").equalsIgnoreCase("1")) {
                            AnalyticsFactory.sendCallStarted();
                            isEventStartedConferenceSent = true;
                        }
                        String status = serverResponse.getString("conferenceStatus");
                        if (status.equals("conference_completed")) {
                            dialogManager.dismissProgressDialog();
                            ((SelvivioActivity) activity).hideCancelBtn();
                            ((SelvivioActivity) activity).hideBackBtn();

                            // Polling stops before the screen changes, so no later poll acts on
                            // the replaced fragment.
                            stop();

                            // conferenceDuration defaults to empty when the response lacks it, and
                            // the call-ended event is sent with that value.
                            String conferenceDuration = "";
                            if (serverResponse.has("conferenceDuration")) {
                                conferenceDuration = serverResponse.getString("conferenceDuration");
                            }
                            AnalyticsFactory.sendCallEnded(conferenceDuration);

                            Fragment newFragment = new RatingDoctorFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("consultation_id", currentServiceId);
                            newFragment.setArguments(bundle);
                            FragmentsUtil.replaceFragment(activity, R.id.container, newFragment);

                        } else if (status.equals("conference_faild")) {
                            // After a failed conference, the alert uses status_message, or
                            // logout_message when that is empty, and its button returns to
                            // PaymentChooserActivity.
                            stop();
                            if (!dialogManager.getAlertDialog().isShowing()) {
                                String message = serverResponse.getString("status_message");
                                if (message.isEmpty()) {
                                    message = getString(R.string.logout_message);
                                }
                                Button btnOK = dialogManager.showAlertDialogWithRedirect(message);
                                btnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent goToLoginActivity = new Intent(activity, PaymentChooserActivity.class);
                                        goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(goToLoginActivity);
                                        activity.finish();
                                    }
                                });
                            }
                        } else if (status.equals("conference_recall")) {
                            // Recall: logs the call end, stops polling and asks the member whether
                            // to call again, using parentId and the current question body.
                            String conferenceDuration = "";
                            if (serverResponse.has("conferenceDuration")) {
                                conferenceDuration = serverResponse.getString("conferenceDuration");
                            }
                            AnalyticsFactory.sendCallEnded(conferenceDuration);

                            stop();
                            recallConsultation(serverResponse.getString("parentId"), questionBody);
                        }
                    }
                }

                @Override
                public void onProcessFailed(JSONObject serverResponse) throws JSONException {
                    // Once stopped, failures are not shown. The message prefers errorMessage, then
                    // the response's non-empty error field, then connection_error.
                    if (status_flag)
                        if (!dialogManager.getAlertDialog().isShowing()) {
                            String msg = getString(R.string.connection_error);
                            if (!errorMessage.isEmpty()) {
                                msg = errorMessage;
                            } else if (serverResponse.has("error") && !serverResponse.getString("error").isEmpty()) {
                                msg = serverResponse.getString("error");
                            }
                            dialogManager.showAlertDialog(msg);
                        }
                }

                @Override
                public void onFailure() {
                    // The retry is scheduled before stop() runs; it uses its own Handler, so
                    // stop()'s removeCallbacks does not cancel it.
                    retryToGetTwilioStatus();
                    stop();
                }
            };
            selvivioNetworkRequestMember.getNetworkRequest(activity, "/ConsultationSubscription/methodName/getCallStatus", JsonProducer.setCheckStatusDataConnectWithDoctor(memberLogin.getId(), consultationId));
        } else {
            // When offline, the check is retried after 5000 ms instead; the polling threads keep
            // running.
            retryToGetTwilioStatus();
        }
    }

    private void goToDashBoard() {
        // Returns to PaymentChooserActivity with CLEAR_TOP and NEW_TASK and finishes the host
        // activity.
        Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
        goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goToDashBoardTabActivity);
        activity.finish();
    }

    /**
     * Each attempt waits 5000 ms. On another network failure, onFailure waits 5000 ms before
     * calling this method again, so attempts are 10 s apart. A non-terminal status returns to
     * getConnectWithDoctorsStatus while the polling threads run; once a network failure has
     * stopped them, this chain goes on polling until the call ends or the screen is gone.
     */
    private void retryToGetTwilioStatus() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If there is no connection when the delay ends, nothing is scheduled again, so
                // this retry chain stops there.
                if (connectionDetector.isConntectWithoutDialog()) {
                    SelvivioNetworkRequest selvivioNetworkRequestMember = new SelvivioNetworkRequest() {
                        @Override
                        public void onProcessSuccess(JSONObject serverResponse) throws JSONException {
                            // Once the fragment is detached the response is dropped and nothing is
                            // scheduled again.
                            if (isAdded()) {
                                in_progress.setText(serverResponse.getString("status_message"));
                                in_progress.setVisibility(View.VISIBLE);
                                String status = serverResponse.getString("conferenceStatus");
                                if (status.equals("conference_completed")) {
                                    dialogManager.dismissProgressDialog();
                                    ((SelvivioActivity) activity).hideCancelBtn();
                                    ((SelvivioActivity) activity).hideBackBtn();

                                    stop();

                                    Fragment newFragment = new RatingDoctorFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("consultation_id", currentServiceId);
                                    newFragment.setArguments(bundle);
                                    FragmentsUtil.replaceFragment(activity, R.id.container, newFragment);

                                } else if (status.equals("conference_faild")) {
                                    stop();
                                    if (!dialogManager.getAlertDialog().isShowing()) {
                                        String message = serverResponse.getString("status_message");
                                        if (message.isEmpty()) {
                                            message = getString(R.string.logout_message);
                                        }
                                        Button btnOK = dialogManager.showAlertDialogWithRedirect(message);
                                        btnOK.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent goToLoginActivity = new Intent(activity, PaymentChooserActivity.class);
                                                goToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(goToLoginActivity);
                                                activity.finish();
                                            }
                                        });
                                    }
                                } else if (status.equals("conference_recall")) {
                                    stop();
                                    recallConsultation(serverResponse.getString("parentId"), questionBody);
                                } else if (status_flag) {
                                    getConnectWithDoctorsStatus();
                                } else {
                                    retryToGetTwilioStatus();
                                }
                            }
                        }

                        @Override
                        public void onProcessFailed(JSONObject serverResponse) throws JSONException {
                            // A server-side error shows an alert, and nothing further is
                            // scheduled.
                            if (!dialogManager.getAlertDialog().isShowing()) {
                                String msg = getString(R.string.connection_error);
                                if (!errorMessage.isEmpty()) {
                                    msg = errorMessage;
                                } else if (serverResponse.has("error") && !serverResponse.getString("error").isEmpty()) {
                                    msg = serverResponse.getString("error");
                                }
                                dialogManager.showAlertDialog(msg);
                            }
                        }

                        @Override
                        public void onFailure() {
                            // network problem
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retryToGetTwilioStatus();
                                }
                            }, 5000);
                        }
                    };
                    selvivioNetworkRequestMember.getNetworkRequest(activity, "/ConsultationSubscription/methodName/getCallStatus", JsonProducer.setCheckStatusDataConnectWithDoctor(memberLogin.getId(), consultationId));
                }
            }
        }, 5000);
    }

    /**
     * Asks whether to call the doctor again about the same question. Yes starts a new first round
     * linked to parentId; no clears that link and opens the rating screen. While the app is in the
     * background a notification is posted as well.
     */
    private void recallConsultation(final String parentId, String parentQuestionBody) {
        questionBody = parentQuestionBody;
        dialogManager.conferenceAlertDialog(
                getString(R.string.retoy_title),
                getString(R.string.retoy_body), getString(R.string.retoy_yes),
                getString(R.string.retoy_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (connectionDetector.isConnectWithDialog()) {
                            dialogManager.dismiss();
                            ((SelvivioActivity) activity).showCancleBtn();
                            JSONObject params = new JSONObject();
                            try {
                                params.put("consultationId", consultationId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnalyticsTracker.sendEventWithParams("Waiting Page",
                                    "Waiting_Page_Retry_Call_Yes", "CallDoctor_waiting", params);
                            // createConsultation's first-round check needs PENDING_CONSULTATION
                            // true, or it would leave for PaymentChooserActivity.
                            AppConstants.PENDING_CONSULTATION = true;


                            // The new consultation is sent with this parent id, which is shared
                            // through the static parentQuestionId.
                            parentQuestionId = parentId;
                            // The linked consultation starts again from the first round.
                            gpFlag = "0";
                            // The recalled consultation gets its own follow-up round when its
                            // first timer expires.
                            isSecondRound = false;
                            createConsultation();
                        }
                    }
                }, new View.OnClickListener() { // no clicked
                    @Override
                    public void onClick(View v) {
                        if (connectionDetector.isConnectWithDialog()) {
                            dialogManager.dismiss();
                            JSONObject params = new JSONObject();
                            try {
                                params.put("consultationId", consultationId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnalyticsTracker.sendEventWithParams("Waiting Page",
                                    "Waiting_Page_Retry_Call_No", "CallDoctor_waiting", params);

                            // Clearing the static link keeps a later consultation from being sent
                            // with this parent id.
                            parentQuestionId = "";

                            ((SelvivioActivity) activity).hideCancelBtn();
                            Fragment newFragment = new RatingDoctorFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("consultation_id", consultationId);
                            newFragment.setArguments(bundle);
                            FragmentsUtil.replaceFragment(activity, R.id.container, newFragment);
                        }
                    }
                }
        ).show();


        // The notification is posted only while UIApplication.AppStatus equals "background",
        // ignoring case.
        if (UIApplication.AppStatus.equalsIgnoreCase("background")) {
            PaymentChooserActivity.firstRun = true;
            String notificationTitle = getString(R.string.doctor_call_recall_notification_title);
            String notificationBody = getString(R.string.doctor_call_recall_notification_body);
            Intent notificationIntent = new Intent(activity, PaymentChooserActivity.class);
            notificationIntent.putExtra("isNotification", true);
            // NEW_TASK with CLEAR_TASK opens PaymentChooserActivity in a fresh task, with the
            // isNotification extra set.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            long when = System.currentTimeMillis();
            // The current time, cut to int, is the request code, and FLAG_CANCEL_CURRENT replaces
            // any existing PendingIntent with the same code and intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, (int) when, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
            Notification notification;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
            int icon = R.drawable.png_icon;
            notification = builder.setContentIntent(pendingIntent)
                    .setSmallIcon(icon)
                    .setTicker(notificationTitle)
                    .setWhen(when)
                    .setAutoCancel(false)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationBody)
                    .build();
            NotificationCompat.BigTextStyle bigTextNotification = new NotificationCompat.BigTextStyle();
            bigTextNotification.setBigContentTitle(notificationTitle);
            bigTextNotification.bigText(notificationBody);
            builder.setStyle(bigTextNotification);
            // FLAG_AUTO_CANCEL is added to the built notification, so tapping it dismisses it
            // whatever setAutoCancel set on the builder.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Random r = new Random();
            // nextInt(990) returns 0 to 989, so ids range from 10 to 999; a repeated id replaces
            // the earlier notification.
            Integer notificationId = r.nextInt(990) + 10;
            notificationManager.notify(notificationId, notification);
        }

    }

}
