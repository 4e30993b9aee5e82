/*
 * Shows a doctor-rating screen for one consultation and sends the chosen score, reasons and
 * feedback text to the server. initComponents builds an ExpandableListView with a header holding
 * the RatingBar and a footer holding the send button, starts a request for the low-rating reasons
 * and another for the consultation details, and marks the consultation as pending rating in the
 * session. Star changes in onRatingChanged store the score and show or clear the reason list, and
 * a button tap runs onClick, sendRatingResult and then sendRatingRequest, which on success clears
 * the pending flag and opens either the invite screen or the dashboard. Static helpers keep an
 * app-rating counter and flag in a private SharedPreferences file, and the back key needs two
 * presses within two seconds to leave the app.
 */
package com.selvivio.directory.app.fragments.paidquestion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.fragments.freecalls.RequestToInviteFriendsFragment;
import com.selvivio.directory.app.model.RatingStatus;
import com.selvivio.directory.app.model.onlineconsultationview.OnlineConsultationView;
import com.selvivio.directory.app.model.rating.RatingDoctorReasons;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.adapter.UnsubscribeExpandableAdapter;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.fragments.IOnBackPressed;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.OnlineConsultationJsonReader;
import com.selvivio.directory.app.util.networkRequest.SelvivioNetworkRequest;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.selvivio.directory.app.util.view.RoundedImageView;
import com.selvivio.util.R;
import com.selvivio.util.activity.ParentActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the send button, rating listener for the header RatingBar, back-press
 * handler through IOnBackPressed, and network-state listener whose connected callback asks for the
 * reasons again while none have arrived.
 */
public class RatingDoctorFragment extends AbstractSelvivioFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener,IOnBackPressed,ParentActivity.INetworkState {
    
    /**
     *  This fragment lets the user rate the doctor of a consultation and sends the rating to the server.
     *  A rating of 4 stars or less requires at least one reason or a feedback text.
     */
    
    private DialogManager dialogManager;
    private ConnectionDetector connectionDetector;
    private ExpandableListView expReasons;
    private Button btnSendRating;
    /**
     * Key of the array in the reasons response that Gson parses into reasonsList.
     */
    private final String REASONS_KEY = "reasons";
    /**
     * Handed to the UnsubscribeExpandableAdapter constructor; the fragment itself never reads it
     * again.
     */
    private final String LOW_RATING_VALUE = "1";
    private JsonProducer producer;
    UnsubscribeExpandableAdapter adapter; 
    /**
     * The consultation id comes from the arguments or from the session's pending rating id; the
     * doctor strings are first read from the arguments and later overwritten by the consultation
     * response.
     */
    private String consultationId, doctorName, doctorSpeciality, doctorimage;
    /**
     * Null until the consultation-info request succeeds; the answer toggle and sendAnalytics check
     * for null before reading it.
     */
    private OnlineConsultationView consultation;
    /**
     * True while the question and answer views are hidden; flipped on each tap of the answer
     * button.
     */
    private boolean isClosed = true;
    /**
     * Copy of score taken when a send starts, so the success callback reads the value from the
     * time of sending even if the stars move while the request runs.
     */
    private float rateScore;
    /**
     * Latest star value from the RatingBar; 0 means no star was chosen, which onClick refuses to
     * send.
     */
    private float score = 0;
    /**
     * Set by the first back press and reset by a delayed Runnable two seconds later.
     */
    private Boolean doubleBackToExitPressedOnce=false;
    /**
     * Threshold used both ways: scores at or below it (and above 0) need a reason or feedback, and
     * scores at or above it count toward the app-rating counter, so exactly 4 falls under both
     * rules.
     */
    private float LOW_RATING = 4;
    
    /**
     * Group index of the open reason group, or -1 before any group has been expanded; used to keep
     * at most one group open.
     */
    private int lastExpandedPosition = -1;

    /**
     * Name of the SharedPreferences file used by the three static helpers below.
     */
    private static  String ratingApp="appRating";

    /**
     * Reads the app-rating state; when nothing has been saved yet the result is counter 0 and
     * isActivated false.
     */
    public static RatingStatus getRatingAppInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(ratingApp , Context.MODE_PRIVATE);
        RatingStatus ratingStatus=new RatingStatus(sharedPreferences.getInt("counter",0),sharedPreferences.getBoolean("isActivated",false));

        return ratingStatus ;
    }
    /**
     * Returns the same private preferences file so callers can read or edit its keys directly.
     */
    public static SharedPreferences getRatingAppShared(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(ratingApp , Context.MODE_PRIVATE);
        return sharedPreferences ;
    }
    /**
     * Overwrites both values together; commit writes synchronously and returns only after the file
     * is saved.
     */
    public static void setRatingAppShared(Context context,int counter,boolean isActivated){

        SharedPreferences sharedPreferences = context.getSharedPreferences(ratingApp, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        edit.putInt("counter", counter);
        edit.putBoolean("isActivated",isActivated);
        edit.commit();
    }
    
    /**
     * attachToRoot is false, so the returned view is not yet added to container.
     */
    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating_doctor, container, false);
    }

    
    /**
     * Wires every view and listener, reads the consultation id and starts the two network
     * requests; the activity is cast to SelvivioActivity, so any other host activity would throw
     * ClassCastException.
     */
    @Override
	public void initComponents(View v,final FragmentActivity activity) {
		setTitle(getString(R.string.my_questions));
		((SelvivioActivity) activity).hideMenuIcon();
        // Starts empty so the adapter can be built before the reasons request returns; getReasons
        // later replaces this field with a new list.
        reasonsList = new ArrayList<RatingDoctorReasons>();
        adapter = new UnsubscribeExpandableAdapter(getContext(), reasonsList, LOW_RATING_VALUE);
        connectionDetector = new ConnectionDetector(activity);
        dialogManager = new DialogManager(activity);

        //headerView
        LayoutInflater headerinflater = LayoutInflater.from(activity);
        // Header and footer are inflated without a parent and become rows of the list below, so
        // the rating bar and the send button scroll together with the reasons.
        final View listHeaderView = headerinflater.inflate(R.layout.listview_rating_header, null, false);
        
        //footerView
        LayoutInflater footerInflater = LayoutInflater.from(activity);
        final View listFooterView = footerInflater.inflate(R.layout.listview_rating_footer, null, false);
        RatingBar rateBar_score;
        expReasons = (ExpandableListView) v.findViewById(R.id.expRatingReasons);

        // hide the keyboard when a reason group is collapsed
        expReasons.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            
            @Override
            public void onGroupCollapse(int groupPosition) {
                
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                
                // A focused view is needed for its window token, so the keyboard is only hidden
                // and focus only cleared when something holds focus.
                if (getActivity().getWindow().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                    System.out.println("shttt --> setOnGroupCollapseListener");
                }
                
            }
        });
        expReasons.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps one group open: with group 2 open, expanding group 5 collapses group 2 and
                // records 5; expanding the same group again collapses nothing.
                if (lastExpandedPosition != -1 
                    && groupPosition != lastExpandedPosition){
                    expReasons.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
                
                
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                
                // As on collapse, the keyboard is hidden and focus dropped so a focused text field
                // does not keep the keyboard open while groups change.
                if (getActivity().getWindow().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                    System.out.println("shttt --> setOnGroupExpandListener");
                }
            }
        });
        
        // Any change of scroll state, including the start of a drag, hides the keyboard and clears
        // focus; onScroll does nothing.
        expReasons.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                    System.out.println("shttt --> setOnScrollListener");
                }
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
        
        // The rating bar and problem-cause label live in the header and the send button in the
        // footer, so they are looked up on those views rather than on v.
        rateBar_score = (RatingBar) listHeaderView.findViewById(R.id.rateScore);
        tvProblemCause = (TextView)listHeaderView.findViewById(R.id.tvProblemCause);
        btnSendRating = (Button) listFooterView.findViewById(R.id.btnDoctorRating);
        AlttibiTextView.overrideFonts(activity, btnSendRating);
        // Header and footer are added before setAdapter; older Android versions throw if
        // addHeaderView is called after an adapter is set.
        expReasons.addHeaderView(listHeaderView);
        expReasons.addFooterView(listFooterView);
        expReasons.setAdapter(adapter);
        // From here every star change calls onRatingChanged and every tap on the send button calls
        // onClick.
        rateBar_score.setOnRatingBarChangeListener(RatingDoctorFragment.this);
        
        btnSendRating.setOnClickListener(RatingDoctorFragment.this);
        TextView txt_view_question = (TextView) v.findViewById(R.id.rating_view_question);
        TextView txt_doctor_name = (TextView) v.findViewById(R.id.doctorName_txtVw);
        TextView txt_doctor_speciality = (TextView) v.findViewById(R.id.doctorSpeciality_txtVw);
        final TextView tvQuestion = (TextView) v.findViewById(R.id.question);
        final TextView tvAnswer = (TextView) v.findViewById(R.id.answer_txtVw);
        final Button btnAnswer = (Button) v.findViewById(R.id.btnView_answer);
        // An explicit consultation_id argument wins; otherwise the id saved by an earlier
        // unfinished rating is reused, and either way the session marks this id as pending until a
        // rating succeeds or the server reports it already rated.
        if (getArguments() != null && getArguments().containsKey("consultation_id"))
        	consultationId = getArguments().getString("consultation_id", "");
        else{
        	consultationId = sessionManager.getPendingRatingId();
        }
        sessionManager.setIsPendingRating(true, consultationId);
        // These argument values are never put on screen; the name and speciality views are filled
        // only from the consultation response.
        doctorName = getArguments().getString("name", "");
        doctorSpeciality = getArguments().getString("specialty", "");
        doctorimage = getArguments().getString("image", "");
        
        // The doctor image is given a square box whose side is the intrinsic height of the
        // placeholder icon, in pixels.
        Drawable drawable = this.getResources().getDrawable(R.drawable.user_not_found_icon);

        int noOfPixels = drawable.getIntrinsicHeight();
        RoundedImageView doctorImage = (RoundedImageView) v.findViewById(R.id.doctorImage_imgVw);
        doctorImage.getLayoutParams().height = noOfPixels;
        doctorImage.getLayoutParams().width = noOfPixels;
        doctorImage.requestLayout();

        // One producer builds the bodies of all three requests and is kept in a field for
        // sendRatingRequest and connected.
        producer = new JsonProducer();
        getReasons(activity,producer);

        // This request shows the activity's loader, unlike the reasons and rate requests, which
        // are built without one.
        SelvivioNetworkRequest getConsultationInfoRequest = new SelvivioNetworkRequest(((SelvivioActivity)activity).getVsLoader())
        {

            @Override
            public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                try
                {
                    // Only a success value of "1", in any letter case, fills the screen; any other
                    // value just re-enables the send button and leaves the doctor fields empty.
                    if (jsonObject.getString("success").equalsIgnoreCase("1"))
                    {
                    	OnlineConsultationJsonReader reader = new OnlineConsultationJsonReader();
                        consultation = reader.getConsultationDetails1(jsonObject);
                        // When the server says the consultation is already rated, the pending flag
                        // is cleared, PaymentChooserActivity is started with NEW_TASK and
                        // CLEAR_TOP, and this activity finishes.
                        if(consultation.getConsultationInfo().getRated().equals("1")){
                            sessionManager.setIsPendingRating(false, "");
                        	Intent goToDashBoardTabActivity =new Intent(activity, PaymentChooserActivity.class);
                            goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goToDashBoardTabActivity);
                            activity.finish();
                        }
                        if(consultation.getConsultationInfo().getLocationDetails()!=null)
                            doctorImage.setImageUrl(consultation.getConsultationInfo().getLocationDetails().getImage(), imageLoader);
                        
                        // The saved AppInit language decides the text: "ar" gives the Arabic name
                        // after the Arabic doctor title and the Arabic speciality, any other value
                        // the English name after "Dr. " and the English speciality.
                        if(AppInit.getLanguageShared(activity).equalsIgnoreCase("ar")){
                        	doctorName = "د. "+ consultation.getConsultationInfo().getLocationDetails().getNameAr();
                        	doctorSpeciality = consultation.getConsultationInfo().getLocationDetails().getSpecialtyAr();
                        }else{
                        	doctorName = "Dr. "+ consultation.getConsultationInfo().getLocationDetails().getNameEn();
                        	doctorSpeciality = consultation.getConsultationInfo().getLocationDetails().getSpecialtyEn();
                        }
                        txt_doctor_name.setText(doctorName);
                        txt_doctor_speciality.setText(doctorSpeciality);
                        tvQuestion.setText(consultation.getConsultationInfo().getQuestion());
                    } else {
                            btnSendRating.setEnabled(true);
                    }
                } 
                catch (JSONException e) 
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onProcessFailed(JSONObject jsonObject) throws JSONException {
            	// errorMessage is supplied by the request object; an empty one falls back to the
            	// generic server error text.
            	dialogManager.showAlertDialog(errorMessage.isEmpty() ? getString(R.string.server_error_msg)
						: errorMessage);
            }

            @Override
            public void onFailure() {
            	dialogManager.showAlertDialog(getString(R.string.server_error_msg));
            }
        };


        // The member id and the consultation id are sent so the server returns this member's
        // consultation details.
        getConsultationInfoRequest.getNetworkRequest(activity,
				"/restapi/className/Consultation/methodName/getConsultationInfo",
				producer.produceJsonObjToGetOnlineConsultationDetails(memberLogin.getId(),consultationId));

		// Toggles the question and answer: a tap while closed fills the answer, shows both views
		// and sets a down arrow; a tap while open hides both and restores the plain arrow.
		btnAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences languagePref = activity.getSharedPreferences("languagePreferences", Context.MODE_PRIVATE);
                // With no saved language the fallback is the device's display language name, such
                // as "English", which is not "ar", so the arrow goes in the right-hand slot.
                String language = languagePref.getString(AppConstants.SAVED_LANGUAGE, Locale.getDefault().getDisplayLanguage());

                if (isClosed) {
                    // For Arabic the arrow takes the left compound-drawable slot, for any other
                    // language the right one.
                    if (language.equalsIgnoreCase("ar"))
                        btnAnswer.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_down_icon), null, null, null);
                    else
                        btnAnswer.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down_icon), null);
                    String answer = "";
                    // Only the first post-call answer is shown; with no consultation yet or an
                    // empty answer list the text view is emptied.
                    if (consultation != null && consultation.getConsultationInfo().getPost_call_answers().size() > 0)
                        answer = consultation.getConsultationInfo().getPost_call_answers().get(0).getPostCallAnswerContent().getAnswerBody();
                    tvAnswer.setText(answer);
                    tvAnswer.setVisibility(View.VISIBLE);
                    tvQuestion.setVisibility(View.VISIBLE);
                    isClosed = false;
                } else {
                    if (language.equalsIgnoreCase("ar"))
                        btnAnswer.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.arrow_icon), null, null, null);
                    else
                        btnAnswer.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_icon), null);
                    tvAnswer.setVisibility(View.GONE);
                    tvQuestion.setVisibility(View.GONE);
                    isClosed = true;
                }
            }
        });

        txt_view_question.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the question label behaves exactly like tapping the answer button.
                btnAnswer.performClick();
            }
        });
        // Pan mode shifts the window so the focused field stays above the keyboard instead of
        // resizing the list; any exception here is only printed.
        try{
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reasons parsed by getReasons; empty until that request succeeds.
     */
    List<RatingDoctorReasons> reasonsList;
    /**
     * Header label shown only while a score from above 0 up to 4 is selected.
     */
    TextView tvProblemCause ;
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
        score = rating;
		if (rating <= 4 && rating > 0) // if rate equals or less than 4 and not equal to 0
		{

			tvProblemCause.setVisibility(View.VISIBLE);
			adapter.updateList(reasonsList);
		} else if (rating > LOW_RATING){
            adapter.clearAll();
            tvProblemCause.setVisibility(View.GONE);
        }
        else{
            adapter.clearAll();
            tvProblemCause.setVisibility(View.GONE);

        }

	}

	@Override
	public void onClick(View v) {
        // Both prints write the selected reasons and the feedback to standard output before any
        // check runs.
        System.out.println("hashString " + adapter.getSelectedItemsAsJSON().toString());
        System.out.println("FeedBack " + adapter.getFeedBack());
        // Disabled at once so a second tap cannot send a second rating. It is re-enabled on a zero
        // score, a missing reason, a failed request, or no connection.
        v.setEnabled(false);
        // Zero means the user never picked a star, so sending is refused with a prompt and the
        // button is enabled again.
        if (score == 0){
            dialogManager.showAlertDialog("",getString(R.string.msg_rate_score));
            v.setEnabled(true);
        }
        else{
            sendRatingResult();
        }

   	}

    /**
     * Decides from the score whether reasons are needed, then hands off to sendRatingRequest;
     * without a connection it only re-enables the button, with no message.
     */
    private void sendRatingResult(){
        rateScore = score;
        JSONArray reasons = adapter.getSelectedItemsAsJSON();
        String feedback = adapter.getFeedBack();
        if(connectionDetector.isConnect()){
           
            // A score of 4 or 5 counts as a good rating: the first one moves the app-rating
            // counter from 0 to 1 with isActivated false, and later good ratings leave the stored
            // values as they are.
            if(rateScore >= LOW_RATING)
            {    
            	if (getRatingAppInfo(getContext()).getCounter() == 0){
                    setRatingAppShared(getContext(), 1, false);
                }

            }
            // Worked case: score 3 with no reason and empty feedback shows the select-reason
            // alert; score 3 with one reason logs analytics, shows progress and sends. Score 4
            // also lands here, after the counter step above.
            if (rateScore <= LOW_RATING && rateScore > 0){
            	if (reasons.length() > 0 || !feedback.isEmpty()){
            		sendAnalytics(reasons, feedback);
            		dialogManager.showProgressDialog();
            		sendRatingRequest(reasons, feedback);
            	}
            	else{
            		dialogManager.showAlertDialog(getString(R.string.msg_select_reason));
            		btnSendRating.setEnabled(true);
            	}
            }
            else if (rateScore > LOW_RATING){

            	dialogManager.showProgressDialog();
            	try {
                    feedback = "";
					reasons = new JSONArray("[]");
					sendRatingRequest(reasons, feedback);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
                

            }
            else
                dialogManager.showAlertDialog(getString(R.string.msg_rate_doctor_warning));

        }
        else
            btnSendRating.setEnabled(true);
    }
    
    /**
     * Sends the rating; every callback dismisses the progress dialog shown by the caller, and the
     * two failure callbacks re-enable the send button so the user can try again.
     */
    private void sendRatingRequest(JSONArray reason, String feedback){
    	SelvivioNetworkRequest setRatingRequest = new SelvivioNetworkRequest()
    	{

			@Override
			public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
                // Analytics get the score taken at send time, and the pending flag is cleared so
                // this consultation is no longer offered for rating.
                AnalyticsFactory.sendRatedSuccess(rateScore);
				sessionManager.setIsPendingRating(false, "");
                dialogManager.dismissProgressDialog();
                // On a high rating the invite screen opens when the server sent invite text, and
                // invite_content is preferred over social_invite_content. Otherwise the user goes
                // back to the dashboard.
                if(rateScore >= LOW_RATING && (jsonObject.optString("invite_content").length() > 0 || jsonObject.optString("social_invite_content").length() > 0)){
                    if(jsonObject.has("invite_content") && !jsonObject.getString("invite_content").isEmpty()){
                        Fragment requestToInviteFriendsFragment = new RequestToInviteFriendsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("invite_content", jsonObject.getString("invite_content"));
                        requestToInviteFriendsFragment.setArguments(bundle);
                        FragmentsUtil.replaceFragment(getActivity(), R.id.container, requestToInviteFriendsFragment);

                    }
                    else if(jsonObject.has("social_invite_content") && !jsonObject.getString("social_invite_content").isEmpty()){
                        Fragment requestToInviteFriendsFragment = new RequestToInviteFriendsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("invite_content", jsonObject.getString("social_invite_content"));
                        bundle.putString("socialSharingText", jsonObject.getString("socialSharingText"));
                        requestToInviteFriendsFragment.setArguments(bundle);
                        FragmentsUtil.replaceFragment(getActivity(), R.id.container, requestToInviteFriendsFragment);

                    }

                }
                else{
                    // NEW_TASK with CLEAR_TOP removes activities above an existing
                    // PaymentChooserActivity, and finishing the current activity keeps the rating
                    // screen out of the back stack.
                    Intent goToDashBoardTabActivity =new Intent(getActivity(), PaymentChooserActivity.class);
                    goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goToDashBoardTabActivity);
                    getActivity().finish();
                }
				
			}

			@Override
			public void onProcessFailed(JSONObject jsonObject) throws JSONException {
				dialogManager.showAlertDialog(errorMessage.isEmpty() ? getString(R.string.server_error_msg)
						: errorMessage);
				// The button comes back before the dialog closes, so the user can retry right
				// after dismissing the alert.
				btnSendRating.setEnabled(true);
				dialogManager.dismissProgressDialog();
				
			}

			@Override
			public void onFailure() {
				dialogManager.showAlertDialog(getString(R.string.server_error_msg));
				btnSendRating.setEnabled(true);
				dialogManager.dismissProgressDialog();
			}
		};

    	// The score goes out as the text of a float, so 3 stars is sent as "3.0".
    	setRatingRequest.getNetworkRequest(getActivity(),"/restapi/className/Consultation/methodName/rate",
				producer.setRatingDoctor(memberLogin.getId(),score+"", consultationId, feedback, reason));
        
    }
    /**
     * Called only for low ratings that have a reason or feedback; logs one event with the
     * consultation id, the Arabic doctor name once details have loaded, the score, the feedback
     * and the reasons. A JSONException while building it is printed and no event is sent.
     */
    private void sendAnalytics(JSONArray reason, String feedback){
    	try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("consultationId", consultationId);
			jsonObject.put("DoctorName", consultation != null ? consultation.getConsultationInfo().getLocationDetails().getNameAr() : "");
			jsonObject.put("raitingScore", score);
			jsonObject.put("feedback", feedback);
			jsonObject.put("reasons", reason);
			AnalyticsTracker.sendEventWithParams("Doctor Evaluation", "Evaluation_Send", "Doctor_Evaluation",jsonObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Asks for the categorized reasons of the "low rating" type, passing the fixed values shown
     * and the density name from the string resources.
     */
    private void getReasons(final Context context ,JsonProducer producer){
    	SelvivioNetworkRequest getReasons = new SelvivioNetworkRequest()
    	{

			@Override
			public void onProcessSuccess(JSONObject jsonObject) throws JSONException {
	    		GsonBuilder gsonBuilder = new GsonBuilder();
	    		Gson gson = gsonBuilder.create();
	    		
	    		// Replaces reasonsList with a new list. The adapter keeps the list it was last
	    		// given, so the new list is passed on here when a low rating is already selected,
	    		// and otherwise by onRatingChanged.
	    		reasonsList = gson.fromJson(jsonObject.getJSONArray(REASONS_KEY).toString(), new TypeToken<ArrayList<RatingDoctorReasons>>(){}.getType());
	    		if (score <= LOW_RATING && score > 0) adapter.updateList(reasonsList);
				
				
			}

			@Override
			public void onProcessFailed(JSONObject jsonObject) throws JSONException {
				// Failures only show an alert; reasonsList stays as it was, so connected can ask
				// again while it is still empty.
				dialogManager.showAlertDialog(errorMessage.isEmpty() ? getString(R.string.server_error_msg)
						: errorMessage);
			}

			@Override
			public void onFailure() {
				dialogManager.showAlertDialog(getString(R.string.server_error_msg));
			}
		};

		getReasons.getNetworkRequest(context,
				"/restapi/className/Member/methodName/getCategorizedServiceReason",
				producer.setReasonsService("low rating", "20", getString(R.string.density_name)));
    }

	@Override
	public void doOnBackPressed() {
			// Every back press goes through the double-press check.
			implementBackBtn();
	}
   
	/**
	 * The first press only arms the flag; a second press within 2000 ms opens the home screen,
	 * finishes the activity and ends the process with System.exit(0).
	 */
	public void implementBackBtn(){
        if (doubleBackToExitPressedOnce==false) {
            doubleBackToExitPressedOnce = true;

            // change the value(doubleBackToExitPressedOnce) to false after 2 seconds
            Handler handler = new Handler();
            // The Handler is bound to the Looper of the thread that handled the back press, so the
            // reset runs on that thread.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            };
            handler.postDelayed(runnable, 2000);
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);

            getActivity().finish();

            System.exit(0);
            super.onDestroy();
        }
	}

    @Override
    public void connected() {
        // When the network comes back and no reasons have arrived yet, the reasons request is sent
        // again.
        if(reasonsList.size() == 0){
            getReasons(getContext(),producer);
            adapter.updateList(reasonsList);
        }

    }

    @Override
    public void notConnected() {

    }

    @Override
    public void suspended() {

    }
    
}
