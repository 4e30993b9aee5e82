/*
 * Shows one online consultation to a logged-in member: the question, its accepted date, the doctor
 * header and the doctor's notes. initComponents reads "consultationId" from the fragment arguments
 * and starts the consultation-info request. That loader's callback fills the header and then
 * starts the notes request, so the two server calls always run one after the other. The notes
 * loader adds one inflated row per note to a LinearLayout. Shared fields such as doctorId and the
 * typeface are set by the first callback and read later by click listeners and note rows.
 */
package com.selvivio.directory.app.fragments.inbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.fragments.freecalls.RequestToInviteFriendsFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.model.onlineconsultationview.OnlineConsultationServiceQuestion;
import com.selvivio.directory.app.model.onlineconsultationview.OnlineConsultationView;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.IOnMenuClick;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.analytics.AnalyticsFactory;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.imageLoader.VolleySingleton;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.OnlineConsultationJsonReader;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.view.SelvivioButton;
import com.selvivio.directory.app.util.view.RoundedImageView;
import com.selvivio.util.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description Consultation Details Fragment class
 */

public class ConsultationDetailsFragment extends AbstractSelvivioFragment implements IOnMenuClick{


	/**
	 * Inflates the details layout with attachToRoot false and returns it, so the caller decides
	 * where the view is attached.
	 */
	@Override
	public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_consultation_details,
				container, false);
	}

	@Override
	public void initComponents(View v, FragmentActivity activity) {
		this.activity = activity;
		setTitle(getString(R.string.consultation_details));
        ((SelvivioActivity)activity).setOnMenuClickListener(this);

        // These helpers must exist before the calls at the end of this method, because both
        // request methods and both loader callbacks use them.
        jsonGetter = new JsonGetter(activity);
		connectionDetector = new ConnectionDetector(activity);
		sessionManager = new SessionManager(activity);
		reader = new OnlineConsultationJsonReader();
		producer = new JsonProducer();
		inflator = LayoutInflater.from(activity);
		list = (LinearLayout)v.findViewById(R.id.recommendation_LL);
		doctorImageIV =(RoundedImageView)v.findViewById(R.id.doctor_image_consultation_list_item_IV);

		// The member is read from the session once here; its id is sent with the consultation-info
		// request.
		member = sessionManager.getMemberDetails();
		questionTV = (TextView)v.findViewById(R.id.question_TV);
		doctor_name = (TextView)v.findViewById(R.id.doctor_name_TV);
		doctor_spc = (TextView)v.findViewById(R.id.doctor_specialty_name_TV);
		loadingBarLL = (ViewGroup)v.findViewById(R.id.loadingBarLL);
		questionHeaderDate = (TextView)v.findViewById(R.id.question_header_date);
		btnRateDoctor = (SelvivioButton) v.findViewById(R.id.btnRateDoctor);
        btnInviteFriends = (Button) v.findViewById(R.id.btnInviteFriends);



        // The specialty, image and name views all open the same DoctorProfileFragment with
        // doctorId under "location_id". doctorId is only set when the consultation response
        // arrives, so a tap before that passes null.
        doctor_spc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Fragment fragment = new DoctorProfileFragment();
				Bundle bundle = new Bundle();
				bundle.putString("location_id", doctorId);
				fragment.setArguments(bundle);
				FragmentsUtil.replaceFragment(activity,R.id.main_fragment_container,fragment);

			}
		});
		doctorImageIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Fragment fragment = new DoctorProfileFragment();
				Bundle bundle = new Bundle();
				bundle.putString("location_id", doctorId);
				fragment.setArguments(bundle);
				FragmentsUtil.replaceFragment(activity,R.id.main_fragment_container,fragment);
				
			}
		});
		doctor_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Fragment fragment = new DoctorProfileFragment();
				Bundle bundle = new Bundle();
				bundle.putString("location_id", doctorId);
				fragment.setArguments(bundle);
				FragmentsUtil.replaceFragment(activity,R.id.main_fragment_container,fragment);
			}
		});


		// consultationId keeps its default "" when the fragment has no arguments, and that value
		// is still sent to the server.
		final Bundle bundle = getArguments();
		if (bundle !=null) {
			consultationId = bundle.getString("consultationId");
		}

		//init image loader
		 doctorImageLoader = VolleySingleton.getInstance(activity).getImageLoader();

		//init loader to get the consultation details

		getConsultationDataLoader = new DataLoader(null,activity) {
			@Override
			public void stopTask() {

			}

			@Override
			public void readJson(JSONObject json) {
				try {
					// Any JSONException while parsing skips everything below, including the notes
					// request, and ends in the catch block.
					consultation = reader.getConsultationDetails1(json);
					questionTV.setText(consultation.getConsultationInfo().getQuestion());
					questionHeaderDate.setText(consultation.getConsultationInfo().getAccepteddDate());
					
					// This id is what the three doctor-profile click listeners pass on.
					doctorId = consultation.getConsultationInfo().getLocation_MemberId();
					
					// The font is loaded here, before the notes request starts, so note rows built
					// later can reuse it.
					type= Typeface.createFromAsset(activity.getAssets(),"fonts/new_thin.otf");
					doctor_spc.setTypeface(type);
					questionTV.setTypeface(type);
					// Without location details the image, name and specialty stay empty, and the
					// raw response is sent as a "crashTracking" analytics event instead.
					if (consultation.getConsultationInfo().getLocationDetails()!=null) {
						doctorImageIV.setImageUrl(consultation.getConsultationInfo().getLocationDetails().getImage(),doctorImageLoader);
						//if app language is arabic
						if(AppInit.getLanguageShared(activity).equalsIgnoreCase("ar")) {
							doctor_name.setText("د. "+consultation.getConsultationInfo().getLocationDetails().getNameAr());
							doctor_spc.setText(consultation.getConsultationInfo().getLocationDetails().getSpecialtyAr());
						}
						else{
							doctor_name.setText("Dr. "+consultation.getConsultationInfo().getLocationDetails().getNameEn());
							doctor_spc.setText(consultation.getConsultationInfo().getLocationDetails().getSpecialtyEn());
						}

					}else{

						JSONObject Analytics = new JSONObject();
						try {
							Analytics.put("logMessage", json);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						AnalyticsTracker.sendEventWithParams("crashTracking", "appLog", "other",Analytics);

					}

					// The notes are requested only after the consultation fields are on screen, so
					// the two loaders never race over the shared fields.
					getRecommendations();
					// A rated value of "0" shows the rate button. Any other value hides it and
					// shows the invite button only when the social sharing text is not empty.
					if (consultation.getConsultationInfo().getRated().equals("0")) {
						btnRateDoctor.setVisibility(View.VISIBLE);
						btnRateDoctor.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								AnalyticsTracker.sendEvent("Doctor Notes", "DoctorNotes_RateYourExperience",
										"DoctorNotes");
								// The pending-rating flag and this consultation id are stored in
								// the session before PaymentChooserActivity opens. CLEAR_TOP
								// removes activities above an existing instance of it.
								sessionManager.setIsPendingRating(true, consultationId);
								Intent intent = new Intent(activity, PaymentChooserActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);


							}
						});
					} else {
						btnRateDoctor.setVisibility(View.GONE);
						if (!consultation.getConsultationInfo().getSocialSharingText().isEmpty()) {
							btnInviteFriends.setVisibility(View.VISIBLE);
							btnInviteFriends.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									//tracking on invite friends button//
									AnalyticsTracker.sendEvent("Doctor Notes","consultation_social_sharing_invite_friends","Social Sharing");
									// The invite fragment gets the invite content, the sharing
									// text and "1" for "isConsultationInvite".
									RequestToInviteFriendsFragment fragment = new RequestToInviteFriendsFragment();
									Bundle bundle = new Bundle();
									bundle.putString("invite_content",consultation.getConsultationInfo().getSocial_invite_content());
									bundle.putString("socialSharingText",consultation.getConsultationInfo().getSocialSharingText());
									bundle.putString("isConsultationInvite","1");
									fragment.setArguments(bundle);
									FragmentsUtil.replaceFragment(getActivity(), R.id.main_fragment_container, fragment);
								}

							});
						} else
							btnInviteFriends.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					// On a parse failure the notes loader never runs, and that loader normally
					// hides the loading bar, so it is hidden here instead.
					e.printStackTrace();
					loadingBarLL.setVisibility(View.GONE);
				}

			}

		};

		//init loader to get the doctor's notes and recommendations

		changedInfoDataLoader = new DataLoader(null,activity) {
			@Override
			public void stopTask() {

			}

			@Override
			public void readJson(JSONObject json) throws JSONException {
				// The loading bar is hidden as soon as the notes response arrives, whatever its
				// "success" value is.
				loadingBarLL.setVisibility(View.GONE);
				// Rows are built only when "success" is "1"; any other value leaves the notes area
				// empty.
				if (json.getString("success").equals("1")) {
					recommendationsList = reader.getRecommendations(json);
					// The "doctor notes opened" analytics event fires only when at least one note
					// came back.
					if(recommendationsList.size()>0)
					 AnalyticsFactory.sendDoctorNotesOpened();
					for (int i = 0; i < recommendationsList.size(); i++) {
						OnlineConsultationServiceQuestion question = recommendationsList.get(i);

						// Each row is inflated without a parent and then appended, so rows appear
						// in the order the reader returns them.
						View view = inflator.inflate(R.layout.consultation_notes_list_item, null);
						TextView notesHeaderTV = (TextView) view.findViewById(R.id.notes_title_consultation_notes_list_item_TV);
						TextView notesTV = (TextView) view.findViewById(R.id.notes_content_consultation_notes_list_item_TV);

						notesTV.setTypeface(type);
						notesHeaderTV.setText(question.getQuestionBody());


						// The row body is the answer text of the note's post-call answer content.
						notesTV.setText(question.getPostCallAnswerContent().getAnswerBody());

						list.addView(view);
						
					}
					// The adapter is rebuilt over the list that was just filled.
					getAdapter();
				}
			}

		};
		// The adapter is first built over the still-empty list, before any request is sent.
		getAdapter();
		getConsultationInfo();		
		
	}

	/**
	 * @Description this method used to get online consultation info, including whether it's rated or not
	 */
	private void getConsultationInfo() {
		// When offline no request is made, and the loaders' callbacks never run.
		if (connectionDetector.isConnect()) {
			// get member logged data
			getMemberLoggedData();
			jsonGetter.getData(producer.produceJsonObjToGetOnlineConsultationDetails(member.getId(), consultationId),
					"/restapi/className/Consultation/methodName/getConsultationInfo", getConsultationDataLoader);
		}

	}
	/**
	 * @Description this method used to get the doctor's notes and recommendations of the consultation
	 */
	private void getRecommendations() {
		// Called only from the consultation loader's callback, after consultationId has been read
		// and the header filled.
		if (connectionDetector.isConnect()) {
			// get member logged data
			getMemberLoggedData();
			jsonGetter.getData(producer.produceJsonObjToGetRecommendations(
					consultationId), 
					"/restapi/className/Consultation/methodName/getPostcallQuestionsAnswers", 
					changedInfoDataLoader);
		}

	}
	
	//init imageloader
		public ImageLoader doctorImageLoader;
	    //Activity
	    private Activity activity;
	    //connection detector
	    private ConnectionDetector connectionDetector;
	    //online consultation json reader
	    private OnlineConsultationJsonReader reader;
	    //object of membership details
	    private Member member = new Member();
	    //object of session manager for store member data
	    private SessionManager sessionManager;
	    //data loader to get consultation details
	    private DataLoader getConsultationDataLoader;
	    //data loader to get notes and recommendations
	    private DataLoader changedInfoDataLoader=null;
	    //object of  online consultation view
	    private OnlineConsultationView consultation;
	    
	    /**
	     * These views are filled only from the consultation-info response.
	     */
	    private TextView questionTV,doctor_spc ,doctor_name,questionHeaderDate;
	    private NetworkImageView doctorImageIV;
	    //json utils
	    private JsonGetter jsonGetter = null;
	    /**
	     * The producer builds the request body for each of the two endpoints.
	     */
	    private JsonProducer producer = null;
	    //consultation id
	    private String consultationId = "";
	    //notes list adapter
	    private SelviVioAdapter<OnlineConsultationServiceQuestion> adapter;
	    //arraylist of notes anf recommendations
	    private ArrayList<OnlineConsultationServiceQuestion> recommendationsList  = new ArrayList<OnlineConsultationServiceQuestion>();
	    //layout inflater
	    private LayoutInflater inflator;
	    
	    /**
	     * Note rows are added directly to this layout, one per entry in recommendationsList.
	     */
	    private LinearLayout list;
	    private ViewGroup loadingBarLL;
	    /**
	     * Holds the doctor's location member id from the consultation response, used as
	     * "location_id" for DoctorProfileFragment.
	     */
	    private String doctorId;
	    private SelvivioButton btnRateDoctor;
        private Button btnInviteFriends;
	
	    /**
	     * Set in the consultation callback; used for the specialty, the question and the note
	     * text.
	     */
	    private Typeface type;

	/**
	 * @Description this method used to bind the data with Adapter
	 */
	private void getAdapter(){
		// customizeRow fills a row the same way the notes loader does, reading position from
		// recommendationsList. Here the typeface goes on the note title rather than the note body.
		adapter = new SelviVioAdapter<OnlineConsultationServiceQuestion>(activity, R.layout.fragment_consultation_details, 
				R.layout.consultation_notes_list_item, recommendationsList) {

			@Override
			public void customizeRow(View v, int position) {
				OnlineConsultationServiceQuestion question = recommendationsList.get(position);
				TextView notesHeaderTV = (TextView) v.findViewById(R.id.notes_title_consultation_notes_list_item_TV);
				TextView notesTV = (TextView) v.findViewById(R.id.notes_content_consultation_notes_list_item_TV);
				notesHeaderTV.setTypeface(type);
				notesHeaderTV.setText(question.getQuestionBody());

				notesTV.setText(question.getPostCallAnswerContent().getAnswerBody());
			}
		};

	}

	/**
	 * A menu click on this screen only sends a "Doctor Notes" analytics event.
	 */
	@Override
	public void setOnMenuClickListener() {
		AnalyticsTracker.sendEvent("Doctor Notes", "DoctorNotes_Menu", "DoctorNotes");
	}

}
