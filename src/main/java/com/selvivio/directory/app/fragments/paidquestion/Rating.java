/*
 * Shows a rating screen for a finished consultation. It loads the consultation details and a list
 * of reasons from the server, lets the member pick a star score, and for scores of 4 or less lets
 * them tick reasons and type feedback. It then posts the rating and opens PaymentChooserActivity
 * on success. initComponents inflates three view stubs (loading, rating, connection error) up
 * front, toggles them by visibility, sends the reasons request first and the consultation request
 * last. The listeners share score, selectedReasons and consultation. Static helpers keep a counter
 * and flag in the "appRating" preferences, and leaving the app by back needs two presses within
 * two seconds.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.RatingStatus;
import com.selvivio.directory.app.model.onlineconsultationview.OnlineConsultationView;
import com.selvivio.directory.app.model.rating.Reason;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.UIApplication;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.OnlineConsultationJsonReader;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.loaders.ResponseLoader;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.selvivio.directory.app.util.view.RoundedImageView;
import com.selvivio.util.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * memberLogin, sessionManager, imageLoader, setTitle and getMemberLoggedData are not declared
 * here, so they come from AbstractSelvivioFragment or its ancestors.
 */
public class Rating extends AbstractSelvivioFragment implements IOnMenuClick, IOnBackPressed {
    /**
     * Handles the consultation-details response; btnReload can run its request again.
     */
    private DataLoader getConsultationDataLoader;
    private ViewStub vsLoading;
    private View vLoading;
    private ViewStub vsRating;
    private View vRating;
    private ViewStub vsErrorInConnection;
    private View vErrorInConnection;
    private Button btnReload;
    /**
     * Bar values at or below this show the reasons grid: 4.0 shows it, 4.5 hides it.
     */
    private static final double LOW_RATING = 4.0;
    private final String SERVICE_TYPE_ID = "20";
    /**
     * Reason id whose check box reveals the free-text box; sendRatingResult requires non-blank
     * text while it is selected.
     */
    private final String OTHER = "1";
    /**
     * Sent with SERVICE_TYPE_ID and the density name to fetch the reason list.
     */
    private final String SERVICE_ACTION = "low rating";

    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private String memberLoginId;
    private DataLoader dataLoader = null;

    private EditText etFeedback;
    /**
     * The string form of the bar value, for example "3.5"; the exact text "0.0" is how the send
     * button detects that no rating was chosen.
     */
    private String score = "0.0";
    private RatingBar ratingBar;
    /**
     * Looks up the same view id as etFeedback, so both fields refer to one EditText.
     */
    private EditText txt_feedback;
    private String doctorName = "";
    private String doctorSpeciality = "";
    private TextView txt_doctor_name;
    private TextView txt_doctor_speciality;
    private TextView tvQuestion, tvAnswer;
    private GridView gridReasons;
    private ViewGroup rtlFeedbackLabel;
    private ResponseLoader reasonsDataLoader;
    private Button btnAnswer;
    private OnlineConsultationView consultation;
    private ConnectionDetector connectionDetector = null;
    /**
     * True while the question and answer text is collapsed; btnAnswer flips it on each click.
     */
    private boolean isClosed = true;
    private String consultationId = "";
    private OnlineConsultationJsonReader reader;
    private String doctorimage = "";
    private JsonGetter jsonGetter = null;
    private Button btn_send_rating = null;
    private RoundedImageView doctorImage;
    private int height;
    private TextView txt_view_question;
    private DialogManager dialogManager;
    /**
     * Server reason list, pair-swapped for Arabic; the check listeners index it by adapter
     * position, so it must match the adapter's order.
     */
    private ArrayList<Reason> reasons;
    private SelviVioAdapter<Reason> reasonsAdapter;
    /**
     * Keyed by reason id with the id as value, so ticking the same reason twice keeps one entry;
     * its keys become the reasons array that is sent.
     */
    private HashMap<String, String> selectedReasons;
    //select colors programmatically
    private int[][] states = new int[][]{
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_checked}  // checked
    };
    /**
     * Paired by index with states, so the first colour applies when not checked and the second
     * when checked.
     */
    private int[] colors = new int[]{
            Color.parseColor("#8c8c8c"), // GRAY
            Color.parseColor("#69c3c4") // GREEN
    };
    /**
     * ColorStateList uses the first state set that matches the view, so the unchecked entry must
     * stay before the checked one.
     */
    private ColorStateList checkboxColorList = new ColorStateList(states, colors);


    /**
     * Set by the first back press and cleared by a delayed runnable, giving a two-second window
     * for the second press.
     */
    private Boolean doubleBackToExitPressedOnce = false;

    /**
     * Missing keys read as counter 0 and not activated, so a fresh install reports 0 and false.
     */
    public static RatingStatus getRatingAppInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appRating", Context.MODE_PRIVATE);
        return new RatingStatus(sharedPreferences.getInt("counter", 0), sharedPreferences.getBoolean("isActivated", false));
    }

    /**
     * Returns the same "appRating" file as the other helpers, for callers that read or edit it
     * directly.
     */
    public static SharedPreferences getRatingAppShared(Context context) {
        return context.getSharedPreferences("appRating", Context.MODE_PRIVATE);
    }

    /**
     * shared preferences for the app rating state
     *
     * @param context
     * @param counter
     * @param isActivated
     */
    public static void setRatingAppShared(Context context, int counter, boolean isActivated) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appRating", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("counter", counter);
        editor.putBoolean("isActivated", isActivated);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so inputs arrive
     * through getArguments rather than parameters.
     */
    public Rating() {

    }

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_rating, container, false);
    }

    @Override
    public void initComponents(View v, final FragmentActivity activity) {
        ((SelvivioActivity) activity).hideMenuIcon();
        // Cached for the rating request; the consultation request reads memberLogin again after
        // refreshing it.
        memberLoginId = memberLogin.getId();

        setTitle(getString(R.string.how_was_your_experience));
        selectedReasons = new HashMap<String, String>();

        getter = new JsonGetter(activity);
        producer = new JsonProducer();
        connectionDetector = new ConnectionDetector(activity);

        vsLoading = (ViewStub) v.findViewById(R.id.vsLoading);
        // Inflated and left visible, so the loading view shows until the consultation response
        // arrives.
        vLoading = vsLoading.inflate();

        //  Init VIew Stub for rating layout
        vsRating = (ViewStub) v.findViewById(R.id.vsRating);
        // Inflated at once so the findViewById calls on vRating below work; after inflation,
        // setVisibility on the stub acts on the inflated view, which is how these stubs are shown
        // and hidden.
        vRating = vsRating.inflate();
        AlttibiTextView.overrideFonts(activity, vRating);
        vsRating.setVisibility(View.GONE);

        vsErrorInConnection = (ViewStub) v.findViewById(R.id.vsErrorInConnection);
        vErrorInConnection = vsErrorInConnection.inflate();
        vsErrorInConnection.setVisibility(View.GONE);
        AlttibiTextView.overrideFonts(activity, vErrorInConnection);
        dialogManager = new DialogManager(getActivity());

        // onProcessFailed and stopTask are empty, so a failed reasons request leaves the grid
        // without an adapter and the screen works with no reasons.
        reasonsDataLoader = new ResponseLoader(activity) {

            @Override
            public void onProcessFailed(JSONObject jsonObject) throws JSONException {

            }

            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {

                Gson gson = new GsonBuilder().create();
                // Gson maps each element of the "reasons" array to Reason through the TypeToken's
                // generic list type.
                reasons = gson.fromJson(jsonObject.getJSONArray("reasons").toString(),
                        new TypeToken<ArrayList<Reason>>() {
                        }.getType());
                // invert with window 2 swaps each neighbouring pair: [A,B,C,D,E] becomes
                // [B,A,D,C,E].
                if (AppInit.getLanguageShared(activity).equals("ar"))
                    reasons = invert(reasons, 2);
                // Rows are built from the two layouts with customizeRow filling each one; the
                // checked state lives on each Reason, not on the recycled row view.
                reasonsAdapter = new SelviVioAdapter<Reason>(activity, R.layout.rating_reason_template, R.layout.single_reason, reasons) {
                    @Override
                    public void customizeRow(View convertView, final int position) {
                        final Reason reason = getItem(position);
                        final LinearLayout container = (LinearLayout) convertView.findViewById(R.id.reason_container);
                        final AppCompatCheckBox checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.checkBox);

                        AlttibiTextView.overrideFonts(convertView.getContext(), checkBox);
                        checkBox.setTextColor(checkboxColorList);

                        checkBox.setText(reason.getReasonText());
                        // Restores the tick from the model, because a recycled row view may still
                        // show another reason's state.
                        checkBox.setChecked(reason.isChecked());

                        ImageLoader imageLoader = UIApplication.getInstance().getImageLoader();
                        final String imagePath = reason.getFilePath();
                        NetworkImageView itemImg = (NetworkImageView) convertView.findViewById(R.id.itemImg);
                        // An empty path leaves the image view untouched, and the check listener
                        // uses the same path test to choose its branch.
                        if (!imagePath.isEmpty()) {
                            itemImg.setImageUrl(imagePath, imageLoader);
                        }

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Stored on the model so grid clicks, row rebinds and
                                // clearGridSelection all see the same state.
                                reason.setChecked(b);
                                // Both branches make the same changes; this one uses the captured
                                // reason, the other reads reasons at the row's position.
                                if (!imagePath.isEmpty()) {
                                    if (reason.isChecked()) {
                                        // Only the OTHER reason controls the feedback box;
                                        // unticking it hides the box but keeps its text.
                                        if (reason.getReasonId().equals(OTHER)) {
                                            etFeedback.setVisibility(View.VISIBLE);
                                        }
                                        selectedReasons.put(reason.getReasonId(), reason.getReasonId());
                                        // The highlight is set here and cleared on untick;
                                        // customizeRow does not set the background itself.
                                        container.setBackgroundColor(Color.parseColor("#20178988"));
                                    } else {
                                        if (reason.getReasonId().equals(OTHER)) {
                                            etFeedback.setVisibility(View.GONE);
                                        }
                                        selectedReasons.remove(reason.getReasonId());
                                        container.setBackgroundColor(Color.WHITE);

                                    }
                                } else {

                                    if (reason.isChecked()) {

                                        // Same steps as the branch above, with the reason taken
                                        // from reasons by position.
                                        if (reasons.get(position).getReasonId().equals(OTHER)) {
                                            etFeedback.setVisibility(View.VISIBLE);
                                        }
                                        selectedReasons.put(reasons.get(position).getReasonId(), reasons.get(position).getReasonId());
                                        container.setBackgroundColor(Color.parseColor("#20178988"));
                                    } else {
                                        if (reasons.get(position).getReasonId().equals(OTHER)) {
                                            etFeedback.setVisibility(View.GONE);
                                        }
                                        selectedReasons.remove(reasons.get(position).getReasonId());
                                        container.setBackgroundColor(Color.WHITE);
                                    }
                                }
                            }
                        });
                    }
                };

                // The grid gets its adapter only once the reasons response has been parsed.
                gridReasons.setAdapter(reasonsAdapter);
            }

            @Override
            public void stopTask() {
            }
        };
        // Sent only when connected; there is no retry, and btnReload refetches only the
        // consultation.
        getServiceReasons();


        ratingBar = (RatingBar) vRating.findViewById(R.id.rating_bar);
        txt_feedback = (EditText) vRating.findViewById(R.id.et_feedback);
        txt_doctor_name = (TextView) vRating.findViewById(R.id.txt_doctor_name);
        txt_doctor_speciality = (TextView) vRating.findViewById(R.id.txt_doctor_speciality);
        tvQuestion = (TextView) vRating.findViewById(R.id.txt_question);
        tvAnswer = (TextView) vRating.findViewById(R.id.txt_answer);
        btnAnswer = (Button) vRating.findViewById(R.id.btn_view);
        // etFeedback is the field read when sending; the rating listener hides and clears the same
        // view through txt_feedback.
        etFeedback = (EditText) vRating.findViewById(R.id.et_feedback);
        etFeedback.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/new_light.otf"));
        gridReasons = (GridView) vRating.findViewById(R.id.gv_reasons);
        rtlFeedbackLabel = (ViewGroup) vRating.findViewById(R.id.container_did);
        etFeedback.setHint(getString(R.string.other_hint));
        // Reasons stay hidden until a rating of 4 or less is picked.
        displayReasonsContainer(View.GONE);
        // Toggles the model, then sets the box to match; setChecked calls the row's
        // OnCheckedChangeListener when the state changes, and that listener updates
        // selectedReasons, the highlight and the feedback box.
        gridReasons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final Reason item = reasonsAdapter.getItem(position);
                item.toggleChecked();
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
                cb.setChecked(item.isChecked());

            }
        });

        // Hidden until the OTHER reason is ticked.
        etFeedback.setVisibility(View.GONE);

        btnReload = (Button) vErrorInConnection.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getConsultationInfo();
            }
        });

        // An explicit argument wins; otherwise the pending id saved in the session is reused, so
        // the screen can reopen for a consultation still waiting to be rated.
        if (getArguments() != null && getArguments().containsKey("consultation_id")) {
            consultationId = getArguments().getString("consultation_id", "");
        } else {
            consultationId = sessionManager.getPendingRatingId();
        }
        // Marks this consultation as waiting for a rating; a successful send or an already-rated
        // response clears the mark.
        sessionManager.setIsPendingRating(true, consultationId);
        // Name, specialty and image from the arguments are defaults; the consultation response
        // overwrites name and specialty.
        if (getArguments() != null) {
            doctorName = getArguments().getString("name", "");
            doctorSpeciality = getArguments().getString("specialty", "");
            doctorimage = (getArguments().getString("image", ""));
        }
        // Sizes the doctor image as a square whose side is the default drawable's intrinsic
        // height.
        Drawable logoDrawable = getResources().getDrawable(R.drawable.default_doctor);
        height = logoDrawable.getIntrinsicHeight();
        doctorImage = (RoundedImageView) v.findViewById(R.id.iv_doctor_image);
        doctorImage.getLayoutParams().height = height;
        doctorImage.getLayoutParams().width = height;
        doctorImage.requestLayout();
        jsonGetter = new JsonGetter(activity);
        reader = new OnlineConsultationJsonReader();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {

                score = "" + ratingBar.getRating();

                // A low score reveals the reasons. A higher one hides them and clears the text
                // box, selectedReasons and every model tick, so reasons chosen before a change to
                // 5 are not sent.
                if (ratingBar.getRating() <= LOW_RATING) {
                    displayReasonsContainer(View.VISIBLE);
                } else {
                    displayReasonsContainer(View.GONE);
                    txt_feedback.setVisibility(View.GONE);
                    txt_feedback.setText("");

                    selectedReasons.clear();
                    // selectedReasons is emptied first; clearGridSelection only resets the models
                    // and redraws.
                    clearGridSelection();
                }

            }
        });

        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences languagePreference = activity.getSharedPreferences("languagePreferences",
                        Context.MODE_PRIVATE);
                // If nothing is saved, the default is the locale's display language name, such as
                // "English", which never equals "ar", so the arrow goes on the right.
                String savedLanguage = languagePreference.getString(AppConstants.SAVED_LANGUAGE, Locale.getDefault().getDisplayLanguage());
                if (isClosed) {
                    // For Arabic the arrow is put in the left (start) slot, otherwise in the right
                    // slot.
                    if (savedLanguage.equalsIgnoreCase("ar")) {
                        btnAnswer.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.arrow_up), null, null, null);
                    } else {
                        btnAnswer.setCompoundDrawablesWithIntrinsicBounds(
                                null, null, getResources().getDrawable(R.drawable.arrow_up), null);
                    }
                    String answer = "";
                    // Shows the first post-call answer, or empty text when there is none;
                    // consultation must already be loaded for this click to work.
                    if (consultation.getConsultationInfo().getPost_call_answers().size() > 0) {
                        answer = consultation.getConsultationInfo().getPost_call_answers().get(0).getPostCallAnswerContent().getAnswerBody();
                    }
                    tvAnswer.setText(answer);

                    tvAnswer.setVisibility(View.VISIBLE);
                    tvQuestion.setVisibility(View.VISIBLE);
                    isClosed = false;
                } else {
                    if (savedLanguage.equalsIgnoreCase("ar")) {
                        btnAnswer.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.down_arrow_med), null, null, null);
                    } else {
                        btnAnswer.setCompoundDrawablesWithIntrinsicBounds(
                                null, null, getResources().getDrawable(R.drawable.down_arrow_med), null);
                    }
                    tvAnswer.setVisibility(View.GONE);
                    tvQuestion.setVisibility(View.GONE);
                    isClosed = true;
                }
            }
        });

        txt_view_question = (TextView) v.findViewById(R.id.txt_view_question);
        txt_view_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the question label acts exactly like tapping the answer button.
                btnAnswer.performClick();
            }
        });

        // Handles the rate response; stopTask re-enables the send button and closes the progress
        // dialog.
        dataLoader = new DataLoader(null, activity) {

            @Override
            public void stopTask() {
                btn_send_rating.setEnabled(true);
                dialogManager.dismissProgressDialog();
            }

            @Override
            public void readJson(JSONObject jsonObject) throws JSONException {
                // On success "1" the pending mark is cleared, PaymentChooserActivity starts with
                // CLEAR_TOP and this activity finishes; any other value only restores the button
                // and dialog.
                if (jsonObject.getString("success").equals("1")) {
                    sessionManager.setIsPendingRating(false, "");
                    Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                    goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goToDashBoardTabActivity);
                    activity.finish();
                } else {
                    btn_send_rating.setEnabled(true);
                    dialogManager.dismissProgressDialog();
                }
            }
        };

        btn_send_rating = (Button) v.findViewById(R.id.btn_send_rating);
        btn_send_rating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled against double submits; each path that ends without a request, or that
                // fails, enables it again.
                btn_send_rating.setEnabled(false);
                Log.i("scoooooore", score);
                // The bar starts at zero, so "0.0" means untouched; any star picked gives a
                // different string, such as "1.0".
                if (score.equalsIgnoreCase("0.0")) {
                    dialogManager.showAlertDialog("", getString(R.string.please_rate));
                    btn_send_rating.setEnabled(true);
                } else {
                    sendRatingResult();

                }
            }
        });

        // stopTask is empty here; a response only hides the loading and error views and fills the
        // rating view.
        getConsultationDataLoader = new DataLoader(null, activity) {
            @Override
            public void stopTask() {
            }

            @Override
            public void readJson(JSONObject jsonObject) {
                // Both stubs are hidden before success is checked, so a failed response leaves all
                // three views hidden.
                vsLoading.setVisibility(View.GONE);
                vsErrorInConnection.setVisibility(View.GONE);
                try {
                    if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                        vsRating.setVisibility(View.VISIBLE);
                        consultation = reader.getConsultationDetails1(jsonObject);
                        // An already-rated consultation clears the pending mark and leaves for
                        // PaymentChooserActivity; the lines below still run while the activity
                        // finishes.
                        if (consultation.getConsultationInfo().getRated().equals("1")) {
                            sessionManager.setIsPendingRating(false, "");
                            Intent goToDashBoardTabActivity = new Intent(activity, PaymentChooserActivity.class);
                            goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goToDashBoardTabActivity);
                            activity.finish();
                        }
                        // The image is set only when location details exist, but the name and
                        // specialty lines below read them without that check.
                        if (consultation.getConsultationInfo().getLocationDetails() != null) {
                            doctorImage.setImageUrl(consultation.getConsultationInfo().getLocationDetails().getImage(), imageLoader);
                        }

                        // Name and specialty come from the Arabic or English fields to match the
                        // app language, with a matching title prefix before the name.
                        if (AppInit.getLanguageShared(activity).equalsIgnoreCase("ar")) {
                            doctorName = "د. " + consultation.getConsultationInfo().getLocationDetails().getNameAr();
                            doctorSpeciality = consultation.getConsultationInfo().getLocationDetails().getSpecialtyAr();
                        } else {
                            doctorName = "Dr. " + consultation.getConsultationInfo().getLocationDetails().getNameEn();
                            doctorSpeciality = consultation.getConsultationInfo().getLocationDetails().getSpecialtyEn();
                        }
                        txt_doctor_name.setText(doctorName);
                        txt_doctor_speciality.setText(doctorSpeciality);
                        tvQuestion.setText(consultation.getConsultationInfo().getQuestion());
                    } else {
                        // A failed response only re-enables the send button; the rating view stays
                        // hidden.
                        btn_send_rating.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Sent last, once every view and loader it touches has been created.
        getConsultationInfo();

    }

    private void sendRatingResult() {
        // Truncates toward zero: "3.5" gives 3 and "4.5" gives 4.
        int rateScore = (int) Float.parseFloat(score);
        if (connectionDetector.isConnect()) {
            // A score of 4 or more moves the app-rating counter from 0 to 1 with the flag off; a
            // counter that is already above 0 is left alone.
            if (rateScore >= 4) {
                if (getRatingAppInfo(getContext()).getCounter() == 0) {
                    setRatingAppShared(getContext(), 1, false);
                }
            }

            String feedBack = "";
            // With no reasons selected, the request sends empty feedback and no reasons array,
            // even if the text box has content.
            if (selectedReasons.size() > 0) {
                feedBack = etFeedback.getText().toString();
                JSONArray reasons = new JSONArray();
                // HashMap iteration order is unspecified, so the order of ids in the array can
                // vary.
                for (String reason : selectedReasons.keySet()) {
                    reasons.put(reason);
                }
                // If OTHER is ticked with blank or whitespace-only text, the member is asked for
                // text and nothing is sent.
                if (selectedReasons.containsKey(OTHER) && feedBack.trim().isEmpty()) {

                    dialogManager.showAlertDialog(getString(R.string.last_you_know));
                    btn_send_rating.setEnabled(true);
                } else {

                    // Analytics properties; a JSONException during building is only printed and
                    // the event is still sent.
                    JSONObject properties = new JSONObject();
                    try {
                        properties.put("consultationId", consultationId);
                        properties.put("DoctorName", consultation.getConsultationInfo().getLocationDetails().getNameAr());
                        properties.put("raitingScore", score);
                        properties.put("feedback", feedBack);
                        properties.put("reasons", reasons);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AnalyticsTracker.sendEventWithParams("Doctor Evaluation",
                            "Evaluation_Send",
                            "Doctor_Evaluation", properties);

                    dialogManager.showProgressDialog();
                    // Posts member id, score, consultation id, typed feedback and the reason ids;
                    // dataLoader handles the reply.
                    getter.getData(producer.setRatingDoctor(
                            memberLoginId, score, consultationId, feedBack, reasons), "/restapi/className/Consultation/methodName/rate",
                            dataLoader);
                }
            } else {
                dialogManager.showProgressDialog();
                // Same endpoint, with empty feedback and a null reasons list.
                getter.getData(
                        producer.setRatingDoctor(memberLoginId, score, consultationId, feedBack, null), "/restapi/className/Consultation/methodName/rate",
                        dataLoader);
            }
        } else {
            // Offline: the button comes back and nothing is shown to the member.
            btn_send_rating.setEnabled(true);
        }
    }

    private void getServiceReasons() {
        if (connectionDetector.isConnect()) {
            getter.getData(
                    producer.setReasonsService(SERVICE_ACTION, SERVICE_TYPE_ID, getString(R.string.density_name)),
                    "/restapi/className/Member/methodName/getCategorizedServiceReason",
                    reasonsDataLoader);
        }
    }

    /**
     * The menu callback only logs an analytics event.
     */
    @Override
    public void setOnMenuClickListener() {
        AnalyticsTracker.sendEvent("Doctor Evaluation",
                "Evaluation_Menu",
                "Doctor_Evaluation");
    }

    private void getConsultationInfo() {
        // The member data is refreshed before the request because memberLogin.getId() is read for
        // it; offline shows the error view with its reload button.
        if (connectionDetector.isConnect()) {
            getMemberLoggedData();
            jsonGetter.getData(producer.produceJsonObjToGetOnlineConsultationDetails(
                    memberLogin.getId(), consultationId), "/restapi/className/Consultation/methodName/getConsultationInfo", getConsultationDataLoader);

        } else {
            vsLoading.setVisibility(View.GONE);
            vsErrorInConnection.setVisibility(View.VISIBLE);
            vsRating.setVisibility(View.GONE);
        }
    }


    /**
     * The grid and its label are shown and hidden together.
     */
    private void displayReasonsContainer(int show) {
        gridReasons.setVisibility(show);
        rtlFeedbackLabel.setVisibility(show);
    }

    /**
     * Splits a into windows of n items and adds each full window in reverse, then adds the
     * leftover items from the end backwards. With five items and n=3, [A,B,C,D,E] becomes
     * [C,B,A,E,D]. n must be positive, because the modulo by zero throws ArithmeticException, and
     * an empty list gives an empty result.
     */
    public <E> ArrayList<E> invert(List<E> a, int n) {
        List<E> result = new ArrayList<>();

        // i is the index from where to pick the element
        for (int i = 0; i < a.size(); i++) {
            // n determines the window
            if ((i + 1) % n != 0)
                continue;
            // the following loop pushes the elements in the
            // window to the result in the reverse order
            for (int j = i, count = 0; count < n; j--, count++)
                result.add(a.get(j));
        }

        // leftover elements (if any)
        int numOfLeftoverElements = a.size() % n;

        // 1. leftover elements exist if and only if numOfLeftoverElements != 0
        // 2. the last element of the last window has index (a.size() - 1)
        // 3. thus, the index of the last leftover element is (a.size() - 1)
        if (numOfLeftoverElements != 0)
            for (int i = a.size() - 1, count = 0; count < numOfLeftoverElements; i--, count++)
                result.add(a.get(i));

        // The cast holds because result was created as an ArrayList.
        return (ArrayList<E>) result;
    }

    /**
     * Does nothing before the reasons arrive; notifyDataSetChanged redraws the rows, and
     * customizeRow reads the cleared model state.
     */
    public void clearGridSelection() {
        if (reasonsAdapter != null) {
            for (int i = 0; i < reasonsAdapter.getCount(); i++) {
                reasonsAdapter.getItem(i).setChecked(false);
            }
            reasonsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doOnBackPressed() {
        // Back never pops the fragment; it goes to the two-press exit logic.
        implementBackBtn();
    }

    public void implementBackBtn() {
        // A second press within the window opens the home screen, finishes the activity and ends
        // the process.
        if (doubleBackToExitPressedOnce) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            getActivity().finish();
            System.exit(0);
            super.onDestroy();
        } else {
            // The first press only arms the flag.
            doubleBackToExitPressedOnce = true;

            // new Handler() is bound to the calling thread's looper, and the runnable clears the
            // flag 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
