package com.selvivio.directory.app.fragments.inbox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.fragments.Utils.BlockedCountriesFragment;
import com.selvivio.directory.app.model.OnlineConsultation;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.RecyclerViewScrollListener;
import com.selvivio.directory.app.util.adapter.SelvivioRecyclerViewAdapter;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.imageLoader.VolleySingleton;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.OnlineConsultationJsonReader;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.selvivio.directory.app.util.view.RoundedImageView;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the logged-in member's online consultations as a paged list. Each screen state (list,
 * loading, connection error, empty, blocked country) has its own stub. consultationListAll holds
 * every page loaded so far, and the adapter reads from it.
 */
public class ConsultationInboxFragment extends AbstractSelvivioFragment {
	private ViewStub vsRecyclerView, vsLoading, vsErrorInConnection ,vsEmpty,vsBlockCountry;
	private Button btnReload,btnSubscribeNow;
	private FragmentActivity activity;
	private RecyclerView inboxConsultationListView;
	private TextView tvEmptyList;
	private View inflatedViewBlockCountry;
	private View inflatedViewRecyclerView;
	private View inflatedViewErrorInConnection;
	private View inflatedViewEmpty;
	private JsonGetter getter = null;
	private JsonProducer producer = null;
	private DataLoader getInboxConsultationDataLoader;
	private ConnectionDetector connectionDetector;
	private ArrayList<OnlineConsultation> consultationList = new ArrayList<>();
	private ArrayList<OnlineConsultation> consultationListAll = new ArrayList<>();

	private OnlineConsultationJsonReader reader;

	private SelvivioRecyclerViewAdapter<OnlineConsultation> adapter;
	private LinearLayoutManager linearLayoutManager;
	private int offset = 0;
	private int pageNum = 1;
	private boolean isThereMore = false;
	private boolean firstTime = true;
	private static final int REQUEST_KEY = 223;
	private ImageLoader doctorImageLoader;
	private View view;
	/**
	 * Static, so it outlives fragment instances. A consultation id passed in the arguments is
	 * redirected to only once, even if the fragment is rebuilt with the same arguments.
	 */
	private static String currentRedirectedConsultation = "";

	@Override
	public View InflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_consultation_inbox_activity,
				container, false);
		return view;
	}

	@Override
	public void initComponents(View view, FragmentActivity activity) {
		this.activity = activity;
		setTitle(getString(R.string.online_consultations_inbox));
		reader = new OnlineConsultationJsonReader();
		connectionDetector = new ConnectionDetector(activity);
		getter = new JsonGetter(activity);
		producer = new JsonProducer();
		vsRecyclerView = (ViewStub) view.findViewById(R.id.vsRecyclerView);
		// Each stub is inflated once, up front. After inflation, setVisibility on the stub acts on
		// the inflated layout, so later code toggles the stubs instead of the inflated views.
		inflatedViewRecyclerView = vsRecyclerView.inflate();
		vsRecyclerView.setVisibility(View.GONE);
		vsBlockCountry = (ViewStub) view.findViewById(R.id.vsBlockCountry);
		inflatedViewBlockCountry = vsBlockCountry.inflate();
		vsBlockCountry.setVisibility(View.GONE);
		vsLoading = (ViewStub) view.findViewById(R.id.vsLoading);
		// Loading is the only state left visible until the first response arrives.
		vsLoading.inflate();
		vsErrorInConnection = (ViewStub) view.findViewById(R.id.vsErrorInConnection);
		inflatedViewErrorInConnection = vsErrorInConnection.inflate();
		vsErrorInConnection.setVisibility(View.GONE);
		vsEmpty = (ViewStub) view.findViewById(R.id.vsEmpty);
		inflatedViewEmpty = vsEmpty.inflate();
		vsEmpty.setVisibility(View.GONE);

		tvEmptyList = (TextView) inflatedViewEmpty.findViewById(R.id.tvEmptyList);
		btnSubscribeNow = (Button) inflatedViewEmpty.findViewById(R.id.btnSubscribeNow);
		btnReload =  (Button) inflatedViewErrorInConnection.findViewById(R.id.btnReload);
		AlttibiTextView.overrideFonts(activity, btnReload);

		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				vsLoading.setVisibility(View.VISIBLE);
				getOnlineConsultations();
			}
		});

		inflatedViewBlockCountry.findViewById(R.id.btnBlockCountry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countryBlockedInbox(view);
			}
		});


		inboxConsultationListView = (RecyclerView) inflatedViewRecyclerView.findViewById(R.id.rvList);

		linearLayoutManager = new LinearLayoutManager(activity);

		inboxConsultationListView.setLayoutManager(linearLayoutManager);

		inboxConsultationListView
				.setOnScrollListener(new RecyclerViewScrollListener() {


					@Override
					public void	onLoadMore(int page, int totalItemsCount) {
						new LoadMoreListView().execute();

					}
				});

		// Get singleton instance of image loader
		doctorImageLoader = VolleySingleton.getInstance(activity)
				.getImageLoader();

		getInboxConsultationDataLoader = new DataLoader(null, activity) {

			@Override
			public void stopTask() {

			}

			@Override
			public void readJson(JSONObject data) throws JSONException {
				// consultationList holds only the latest page, while consultationListAll
				// accumulates across pages.
				consultationList.clear();
				consultationList = reader.getAllConsultations(data);
				vsLoading.setVisibility(View.GONE);

                vsErrorInConnection.setVisibility(View.GONE);
                // A missing "enabled" flag, or any value other than 1, replaces the inbox with the
                // blocked-countries screen.
                if(data.has("enabled") && data.getInt("enabled") == 1){
                    vsBlockCountry.setVisibility(View.GONE);
                    vsRecyclerView.setVisibility(View.VISIBLE);
                    for (OnlineConsultation oc : consultationList) {
                        consultationListAll.add(oc);
                    }
                    // Paging stays on as long as the last page had at least one item, so paging
                    // stops only after an empty page comes back.
                    isThereMore = !(consultationList.size() < 1);
                    // The empty state is shown only when nothing has been loaded at all, not when
                    // a later page comes back empty.
                    if (consultationListAll.size() == 0) {
						vsEmpty.setVisibility(View.VISIBLE);
						tvEmptyList.setText(activity.getString(R.string.empty_inbox_consultation_list));
						btnSubscribeNow.setVisibility(View.VISIBLE);
						btnSubscribeNow.setText(activity.getString(R.string.subscribe_now));
						btnSubscribeNow.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								Intent gotToChoosePaymentMethod = new Intent(activity,PaymentChooserActivity.class);
								startActivity(gotToChoosePaymentMethod);
							}
						});
					} else {
						vsEmpty.setVisibility(View.GONE);
						// The adapter wraps consultationListAll itself, so it is built once; later
						// pages only need a notify. onResume resets firstTime, so the first
						// response after resuming builds a fresh adapter.
						if (firstTime) {
							firstTime = false;
							getAdapter();
						} else {
							adapter.notifyDataSetChanged();
						}
					}
                }else {
                    Fragment blockedCountriesFragment = new BlockedCountriesFragment();
                    FragmentsUtil.addFragmentWithoutBackStack(activity, R.id.fLContainer, blockedCountriesFragment);
                }
			}
		};

		getOnlineConsultations();

// check if we have consultation ID, to go to his page directly
		Bundle bundle = getArguments();
		// Skip the redirect when this id is the one already opened.
		if (bundle != null && !currentRedirectedConsultation.equalsIgnoreCase(bundle.getString("consultationId"))) {
			// Create new fragment and transaction
			Fragment consultationDetailsFragment = new ConsultationDetailsFragment();
			Bundle args = new Bundle();
			currentRedirectedConsultation = bundle.getString("consultationId");
			args.putString("consultationId", currentRedirectedConsultation);
			consultationDetailsFragment.setArguments(args);
			FragmentsUtil.replaceFragment(
					activity,
					R.id.fLContainer,
					consultationDetailsFragment);
		}
	}

	private void getAdapter()
	{
		adapter = new SelvivioRecyclerViewAdapter<OnlineConsultation>(consultationListAll, R.layout.online_consultation_inbox_item_activity) {

			@Override
			public RecyclerView.ViewHolder convertView(View view) {
				final MyViewHolder holder = new MyViewHolder(view);
				return holder;

			}

			@Override
			public void onBindViewHolderWrapper(RecyclerView.ViewHolder holder, int listPosition) {

				final OnlineConsultation consultation = consultationListAll.get(listPosition);
				final MyViewHolder viewHolder = (MyViewHolder) holder;
				// The avatar is made square by using the placeholder's intrinsic height for both
				// sides. For example, a 60 px placeholder gives 58 x 58.
				viewHolder.doctorPic.getLayoutParams().height = getResources().getDrawable(R.drawable.arrow_place_holder).getIntrinsicHeight() - 2;
				viewHolder.doctorPic.getLayoutParams().width = getResources().getDrawable(R.drawable.arrow_place_holder).getIntrinsicHeight() - 2;
				viewHolder.doctorPic.requestLayout();
				viewHolder.doctorPic.setImageUrl(consultation.getImage(), doctorImageLoader);
				AlttibiTextView.overrideFonts(activity, viewHolder.btn_details);
				viewHolder.txt_patient_name.setText(consultation.getDoctorName());
				viewHolder.textView20.setText(consultation.getLocation_specialty());
				viewHolder.txt_time.setText(consultation.getAcceptedDate());
				viewHolder.txt_consultation.setText(consultation.getQuestion());
				Log.d("consultationRead", consultation.getRecommendationRead() + "zzzzz");

				// Only "1" counts as read. Both styles set every colour, drawable and elevation,
				// because holders are recycled and must not keep the previous row's look.
				if (consultation.getRecommendationRead().equalsIgnoreCase("1"))
					setReadState(viewHolder, consultation);
				else
					setUnReadState(viewHolder, consultation);

				viewHolder.btn_details.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only closed consultations open details, and only while online; otherwise
						// the tap does nothing. Paging state is reset and the list cleared, so
						// coming back reloads from offset 0.
						if (consultation.getStatus().equalsIgnoreCase("closed")) {
							if (connectionDetector.isConnect()) {
								offset = 0;
								pageNum = 1;
								isThereMore = false;
								firstTime = true;
								consultationListAll.clear();
								adapter.notifyDataSetChanged();
								Fragment consultationDetailsFragment = new ConsultationDetailsFragment();
								Bundle args = new Bundle();
								args.putString("consultationId",consultation.getId());
								args.putString("consultationName",consultation.getDoctorName());
								args.putString("consultationQuestion",consultation.getQuestion());
								consultationDetailsFragment.setArguments(args);
								FragmentsUtil.replaceFragment(
										activity,
										R.id.fLContainer,
										consultationDetailsFragment);
							}
						}
					}
				});

				// Tapping the question text behaves the same as the details button.
				viewHolder.txt_consultation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (consultation.getStatus().equalsIgnoreCase("closed")) {
							if (connectionDetector.isConnect()) {
								offset = 0;
								pageNum = 1;
								isThereMore = false;
								firstTime = true;
								consultationListAll.clear();
								adapter.notifyDataSetChanged();
								Fragment consultationDetailsFragment = new ConsultationDetailsFragment();
								Bundle args = new Bundle();
								args.putString("consultationId",consultation.getId());
								args.putString("consultationName",consultation.getDoctorName());
								args.putString("consultationQuestion",consultation.getQuestion());
								consultationDetailsFragment.setArguments(args);
								FragmentsUtil.replaceFragment(
										activity,
										R.id.fLContainer,
										consultationDetailsFragment);
							}
						}
					}
				});

			}


		};
		inboxConsultationListView.setAdapter(adapter);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		TextView txt_patient_name, txt_time, txt_consultation, textView20;

		RoundedImageView doctorPic;
		Button btn_details;
		CardView layoutView;

		public MyViewHolder(View itemView) {

			super(itemView);
			txt_patient_name = (TextView) itemView.findViewById(R.id.txt_patient_name);
			txt_time = (TextView) itemView.findViewById(R.id.txt_time);
			txt_consultation = (TextView) itemView.findViewById(R.id.txt_consultation);
			textView20 = (TextView) itemView.findViewById(R.id.textView20);
			doctorPic = (RoundedImageView) itemView.findViewById(R.id.doctorPic);
			btn_details = (Button) itemView.findViewById(R.id.btn_details);
			layoutView = (CardView) itemView.findViewById(R.id.layoutView);
		}
	}

    private void setReadState(MyViewHolder holder, OnlineConsultation consultation){

         holder.btn_details.setTextColor(Color.parseColor("#9f9f9f"));
         // Index 1 is the top compound drawable, so btn_details must have one or this throws.
         // MULTIPLY tints the drawable towards the given colour.
         holder.btn_details.getCompoundDrawables()[1].setColorFilter(Color.parseColor("#919191"), PorterDuff.Mode.MULTIPLY);
         holder.txt_patient_name.setTextColor(Color.parseColor("#666666"));
         holder.txt_time.setTextColor(Color.parseColor("#919191"));
         holder.textView20.setTextColor(Color.parseColor("#c5c5c5"));
         holder.txt_consultation.setTextColor(Color.parseColor("#707070"));
            holder.txt_consultation.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holder.layoutView.setCardBackgroundColor(Color.WHITE);
            holder.layoutView.setCardElevation(10);

    }
	private void setUnReadState(MyViewHolder holder, OnlineConsultation consultation){
         holder.btn_details.setTextColor(Color.parseColor("#168887"));
         holder.btn_details.getCompoundDrawables()[1].setColorFilter(Color.parseColor("#168887"), PorterDuff.Mode.MULTIPLY);
         holder.txt_patient_name.setTextColor(Color.parseColor("#333333"));
         holder.txt_time.setTextColor(Color.parseColor("#666666"));
         holder.textView20.setTextColor(Color.parseColor("#c5c5c5"));
         holder.txt_consultation.setTextColor(Color.parseColor("#333333"));
			// For Arabic the unread marker goes on the right; for every other language it goes on
			// the left.
			if (AppInit.getLanguageShared(activity).equals("ar")) {
				holder.txt_consultation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unread, 0);
			} else {
				holder.txt_consultation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unread, 0, 0, 0);
			}
          holder.layoutView.setCardBackgroundColor(Color.parseColor("#f7f7f7"));
			holder.layoutView.setCardElevation(10);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 drops every loaded item, so the reload starts from the first page.
		// Any other result keeps the list and fetches after it.
		if (REQUEST_KEY == requestCode) {
			initComponents(view, activity);
            if (resultCode == 1) {
                consultationList.clear();
                consultationListAll.clear();
            }
            if (adapter != null) {
                pageNum = 0;
                offset = 0;
            }

            getOnlineConsultations();
		}
	}

	/**
	 * Opens the payment chooser from the blocked-country screen, clearing activities above it if
	 * it is already in the task.
	 */
	public void countryBlockedInbox( View v){
		Intent goToDashBoardTabActivity = new Intent(activity , PaymentChooserActivity.class);
		goToDashBoardTabActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToDashBoardTabActivity);
	}

	private void getOnlineConsultations() {


		if (connectionDetector.isConnect()) {
			((SelvivioActivity) activity).getMemberLoggedData();
			vsErrorInConnection.setVisibility(View.GONE);
			// The offset is the number of items already held, so a request continues after what is
			// loaded. For example, with 20 items loaded the next request asks from offset 20.
			offset = consultationListAll.size();
			getter.getData(producer
					.produceJsonObjToGetOnlineConsultationList(
							((SelvivioActivity) activity).memberLogin.getId(),
							offset
					), "/restapi/className/Consultation/methodName/getConsultationInbox",
					getInboxConsultationDataLoader);
		} else {
			// Offline, only the error view is shown. The reload button calls this method again.
			vsErrorInConnection.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		// Forces a new adapter on the next response after the fragment resumes.
		firstTime = true;
		super.onResume();
	}

	/**
	 * Runs the load-more request back on the UI thread. The background step only posts it, so the
	 * request is issued from the UI thread.
	 */
	private class LoadMoreListView extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (isThereMore) {

						// Despite its name, pageNum is given the item count here, the same value
						// getOnlineConsultations uses as offset.
						pageNum = consultationListAll.size();
						getter.getData(
								producer.produceJsonObjToGetOnlineConsultationList(((SelvivioActivity) activity).memberLogin.getId(),
										pageNum),
								"/restapi/className/Consultation/methodName/getConsultationInbox",
								getInboxConsultationDataLoader);
					}
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
		}
	}
}
