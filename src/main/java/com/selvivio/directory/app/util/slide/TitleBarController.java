/*
 * Drives the app's title bar and sliding profile menu for one screen. The five-argument
 * constructor finds the title bar controls in the given title bar view, or in the app view when
 * that is null, and hooks ask-doctor, back and cancel clicks. It then builds menu rows from
 * parallel icon and name arrays, binds them to a list adapter and routes row clicks by position to
 * other activities or to logout. Both the array contents and that position mapping depend on
 * AppConstants.HAS_SUBSCRIPTION_KEY. The single-argument constructor only loads session and member
 * data, so the views and the adapter stay unset.
 */
package com.selvivio.directory.app.util.slide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivio.directory.app.activities.ConsultationInboxActivity;
import com.selvivio.directory.app.activities.EditSubscriptionSettingsActivity;
import com.selvivio.directory.app.activities.FreeCallsActivity;
import com.selvivio.directory.app.activities.HelpingGuideActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;
import com.selvivio.directory.app.activities.ProfileActivity;
import com.selvivio.directory.app.activities.SettingsActivity;
import com.selvivio.directory.app.model.MenuItem;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.AppConstants;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.FontManager;
import com.selvivio.directory.app.util.MySingleton;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.view.RoundedImageView;
import com.selvivio.util.R;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class TitleBarController {
    /**
     * Rows shown by the menu adapter. They are added only when a member is logged in, so for a
     * guest the list stays empty and the menu shows no rows.
     */
    private ArrayList<MenuItem> profileMenuItems = new ArrayList<MenuItem>();
    private RoundedImageView menuUserIV;
    private ListView profileMenuLV;
    private TextView menuUserTV ,menuUserLocationTV,menuUserLocationIconTV = null;
    private TextView titleBTV = null;
    private TextView txt_email = null ;
    /**
     * Light font applied to each menu row's name in customizeRow. It is loaded in the
     * five-argument constructor before the adapter is created, so rows never read it unset.
     */
    Typeface type_light ;

    private SessionManager sessionManager = null;
    private SelviVioAdapter<MenuItem> menuAdapter = null;
    private ConnectionDetector connectionDetector = null;
    private Member loginMemberObj =  new Member();
    private ImageLoader imageLoader = null;
    private ImageButton askTitleBarIB = null ;
    private LinearLayout askTitleBarIBLL = null ;
    private LinearLayout slidingTitleMenuLL ;
    private LinearLayout searchTitleBarIBLL = null ;
    private ViewGroup btn_call_doctor = null ;
    private TextView btn_call_doctor_tx_text = null ;
    private LinearLayout DashboardTitleBarIBLL = null ;



    private ImageButton backTitleBarIB = null ;
    private LinearLayout backTitleBarIBLL = null ;
    private LinearLayout cancleTitleBarIB = null ;


    /**
     * Root of the sliding menu layout; every menu child view below is looked up from it.
     */
    public  View menu = null;
    /**
     * Passed unchanged to the SelviVioAdapter constructor together with the row layout.
     */
    private int textViewResourceId;
    private Context mycontext;
    /**
     * Set only when the context is a SelvivioActivity. Each menu action checks it for null before
     * calling flipMenu, so with any other context the menu is not closed.
     */
    private SelvivioActivity selvivioActivity ;

    /**
     * These three arrays are parallel: index i of each describes menu row i. The icon entries are
     * string resource ids whose text is drawn as a glyph by the icon font.
     */
    private Integer[] profileMenuImagesArray;
    private Integer[] profileMenuSelectorsArray;
    private String[] memberProfileMenuNamesArray;
    /**
     * Index of the highlighted menu row, or -1 when none has been selected yet.
     */
    private int currentSelectedPosition = -1;
    
    /**
     * Lightweight setup with no views bound. The show and hide methods then do nothing because of
     * their null checks, while setSelectedMenuItem needs the adapter that only the other
     * constructor creates.
     */
    public TitleBarController(Context context){
    	this.mycontext = context;
    	if(context instanceof SelvivioActivity){
    		selvivioActivity = (SelvivioActivity)context ;
    	}
		sessionManager = new SessionManager(mycontext);
		connectionDetector = new ConnectionDetector(context);
		getMemberLoggedData();
    }
    
    public TitleBarController(Context context, View menu, int textViewResourceId, View app ,View titleBar){
    	this.mycontext = context;
    	if(context instanceof SelvivioActivity){
    		selvivioActivity = (SelvivioActivity)context ;
    	}
    	this.menu = menu;
    	imageLoader = MySingleton.getInstance(mycontext).getImageLoader();
        // With the subscription flag on, the arrays hold seven entries including free calls;
        // without it, six. The click handler's positions must follow this order: Settings is
        // position 4 with the flag and 3 without.
        if(AppConstants.HAS_SUBSCRIPTION_KEY){
            profileMenuImagesArray = new Integer[]{R.string.core_icon_profile, R.string.core_icon_subscription, R.string.core_icon_consultations, R.string.core_icon_free_calls, R.string.core_icon_settings, R.string.core_icon_help, R.string.core_icon_logout};
            profileMenuSelectorsArray = new Integer[]{R.string.core_icon_profile, R.string.core_icon_subscription, R.string.core_icon_consultations, R.string.core_icon_free_calls, R.string.core_icon_settings, R.string.core_icon_help, R.string.core_icon_logout};
            memberProfileMenuNamesArray = new String[]{mycontext.getString(R.string.core_menu_profile), mycontext.getString(R.string.core_menu_subscription),mycontext.getString(R.string.core_menu_consultations), mycontext.getString(R.string.core_menu_free_calls), mycontext.getString(R.string.core_menu_settings),mycontext.getString(R.string.core_menu_help),mycontext.getString(R.string.core_menu_logout)};

        }else{
            profileMenuImagesArray = new Integer[]{R.string.core_icon_profile, R.string.core_icon_subscription, R.string.core_icon_consultations, R.string.core_icon_settings, R.string.core_icon_help, R.string.core_icon_logout};
            profileMenuSelectorsArray = new Integer[]{R.string.core_icon_profile, R.string.core_icon_subscription, R.string.core_icon_consultations, R.string.core_icon_settings, R.string.core_icon_help, R.string.core_icon_logout};
            memberProfileMenuNamesArray = new String[]{mycontext.getString(R.string.core_menu_profile), mycontext.getString(R.string.core_menu_subscription),mycontext.getString(R.string.core_menu_consultations), mycontext.getString(R.string.core_menu_settings), mycontext.getString(R.string.core_menu_help),mycontext.getString(R.string.core_menu_logout)};
        }
		 connectionDetector = new ConnectionDetector(context);
		 this.textViewResourceId = textViewResourceId;
		 // Stored in the field before fillProfileMenuList runs, because the adapter's customizeRow
		 // reads type_light when rows are drawn.
		 this.type_light = Typeface.createFromAsset(mycontext.getAssets(), "fonts/new_light.otf");
		 sessionManager = new SessionManager(mycontext);	
		 
		 // Each title bar control is looked up in titleBar when one is passed, otherwise in app. A
		 // control missing from the layout comes back null, which the null checks further down
		 // allow for.
		 askTitleBarIB= (ImageButton) (titleBar == null ? app.findViewById(R.id.askTitleBarIB) :titleBar.findViewById(R.id.askTitleBarIB));
		 askTitleBarIBLL= (LinearLayout) (titleBar == null ? app.findViewById(R.id.askTitleBarIBLL) :titleBar.findViewById(R.id.askTitleBarIBLL));
		 slidingTitleMenuLL= (LinearLayout) (titleBar == null ? app.findViewById(R.id.slidingTitleMenuLL) :titleBar.findViewById(R.id.slidingTitleMenuLL));
		 
		 Typeface iconFont = FontManager.getTypeface(context, "fonts/icomoon.ttf");
		 // Gives the menu toggle its icon font so its text renders as a glyph.
		 FontManager.markAsIconContainer(titleBar == null ? app.findViewById(R.id.slidingTitleMenu) :titleBar.findViewById(R.id.slidingTitleMenu), iconFont);	 
		 TextView view1= (TextView) (titleBar == null ? app.findViewById(R.id.slidingTitleMenu) :titleBar.findViewById(R.id.slidingTitleMenu));

		 searchTitleBarIBLL= (LinearLayout) (titleBar == null ? app.findViewById(R.id.searchTitleBarIBLL) :titleBar.findViewById(R.id.searchTitleBarIBLL));
			
		 DashboardTitleBarIBLL= (LinearLayout) (titleBar == null ? app.findViewById(R.id.DashboardTitleBarIBLL) :titleBar.findViewById(R.id.DashboardTitleBarIBLL));
		
		 backTitleBarIB= (ImageButton) (titleBar == null ? app.findViewById(R.id.backTitleBarIB) :titleBar.findViewById(R.id.backTitleBarIB));
		 backTitleBarIBLL= (LinearLayout) (titleBar == null ? app.findViewById(R.id.backTitleBarIBLL) :titleBar.findViewById(R.id.backTitleBarIBLL));
		 cancleTitleBarIB= (LinearLayout) (titleBar == null ? app.findViewById(R.id.cancleTitleBarIBLL) :titleBar.findViewById(R.id.cancleTitleBarIBLL));

		 titleBTV= (TextView) (titleBar == null ? app.findViewById(R.id.titleBTV) :titleBar.findViewById(R.id.titleBTV));
		Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/new_thin.otf");
		// Unlike the other title bar controls, titleBTV is used without a null check, so the
		// chosen layout must contain it.
		titleBTV.setTypeface(type);
			// The button and its surrounding container share the same action, so a tap anywhere in
			// the container area also opens the payment chooser.
			if (askTitleBarIB != null) {
				
				askTitleBarIB.setOnClickListener(new View.OnClickListener() {
					 
		            @Override
		            public void onClick(View view) {
		               onClickAskDoctor();
		            }
		        });	
				
			}
			
			if(askTitleBarIBLL!= null){
				askTitleBarIBLL.setOnClickListener(new View.OnClickListener() {
					 
		            @Override
		            public void onClick(View view) {
		               onClickAskDoctor();
		            }
		        });	
			}
			// The back button, the back container and the cancel container all go through
			// goBackBtn, which forwards to the activity's back handling.
			if (backTitleBarIB != null) {
				backTitleBarIB.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						goBackBtn();
					}
				});
			}	
			if(backTitleBarIBLL!= null){
				backTitleBarIBLL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						goBackBtn();
					}
				});
			}
			
			if(cancleTitleBarIB!= null){
				cancleTitleBarIB.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						goBackBtn();
					}
				});
			}

        // Member data must be loaded before showMemberName reads loginMemberObj further down.
        getMemberLoggedData();
        // The menu views are used without null checks, so the menu layout must contain each of
        // these ids.
        profileMenuLV=  (ListView) menu.findViewById(R.id.profileMenuLV);
        menuUserTV=  (TextView) menu.findViewById(R.id.menuUserTV);

        Typeface iconFontCall  = FontManager.getTypeface(mycontext, "fonts/icomoon.ttf");
        FontManager.markAsIconContainer(menu.findViewById(R.id.menuUserIcon), iconFontCall);

        menuUserIV=  (RoundedImageView) menu.findViewById(R.id.menuUserIV);
        menuUserLocationTV=  (TextView) menu.findViewById(R.id.txt_location);
        menuUserLocationIconTV=  (TextView) menu.findViewById(R.id.menuUserIcon);

                txt_email=  (TextView) menu.findViewById(R.id.txt_email);


        // Cast to RelativeLayout, so the layout's btn_call_doctor must be that type even though
        // the field only needs a ViewGroup.
        btn_call_doctor = (RelativeLayout) menu.findViewById(R.id.btn_call_doctor);

        FontManager.markAsIconContainer(menu.findViewById(R.id.icon_call_doctor), iconFontCall);

        btn_call_doctor_tx_text =(TextView) menu.findViewById(R.id.txt_consult_doctor);


        // A local with the same name as the field; it loads the same font file and is used only
        // for the consult button text.
        Typeface type_light = Typeface.createFromAsset(context.getAssets(), "fonts/new_light.otf");
        btn_call_doctor_tx_text.setTypeface(type_light);


        // Opens the payment chooser like onClickAskDoctor, but starts it from the clicked view's
        // context instead of mycontext.
        btn_call_doctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent anIntent = new Intent(view.getContext(), PaymentChooserActivity.class);
                view.getContext().startActivity(anIntent);

            }
        });
        // The order matters: items are filled before the adapter wraps the list, the adapter is
        // set before the item click listener, and member data is shown after the header views are
        // bound.
        fillProfileMenuItemsFromArray();
        fillProfileMenuList();
		OnProfileMenuItemClicked();
        showMemberName();
        onClickOnMenuUserRL();

        menuUserIV.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Builds one MenuItem per index from the three parallel arrays. A guest gets no items at all.
	 */
	private void fillProfileMenuItemsFromArray(){	
		if(sessionManager.isLoggedIn()){	
			
			for (int i = 0; i < memberProfileMenuNamesArray.length; i++) {
		        MenuItem menuItem = new MenuItem(memberProfileMenuNamesArray[i]  , profileMenuImagesArray[i] ,profileMenuSelectorsArray[i]);
		        profileMenuItems.add(menuItem);
		    }
		}

	}
	
	private void fillProfileMenuList(){
		// The adapter's customizeRow styles each row from the item at the same position in
		// profileMenuItems.
		menuAdapter = new SelviVioAdapter<MenuItem>(mycontext, textViewResourceId, R.layout.core_item_menu_row,profileMenuItems ) { 

		    @Override
		    public void customizeRow(View convertView, int position) {	
		    	 RelativeLayout rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlcontainer);


                 // Read straight from profileMenuItems, the same list the adapter was given, so
                 // selection changes made by setSelectedMenuItem show up on the next redraw.
                 MenuItem menuItem = (MenuItem) profileMenuItems.get(position);



                TextView text = (TextView) convertView.findViewById(R.id.menuNameTV);
                text.setTypeface(type_light);

		    	TextView image = (TextView) convertView.findViewById(R.id.menuItemIcon);

                text.setText(menuItem.getTitleString());

                // The icon is a string resource rendered with the icon font, not a drawable, so
                // its color is set as a text color.
                image.setText(mycontext.getString(menuItem.getImageDrawable()));
                image.setTypeface(FontManager.getTypeface(mycontext, "fonts/icomoon.ttf"));

		    	// A selected row gets the selected background and text colors. Otherwise the row
		    	// uses the normal background and color-state lists, and the icon's state list, set
		    	// last, replaces the plain icon color set just before it.
		    	if(menuItem.getIsSelected()){

                    rlContainer.setBackgroundColor(ContextCompat.getColor(mycontext, R.color.core_menu_selected_bg));
                    image.setTextColor(ContextCompat.getColor(mycontext, R.color.core_menu_selected_text));
                    text.setTextColor(ContextCompat.getColor(mycontext, R.color.core_menu_selected_text));
		    	}else{

                    rlContainer.setBackgroundColor(ContextCompat.getColor(mycontext, R.color.core_menu_bg));
                    image.setTextColor(ContextCompat.getColor(mycontext, R.color.core_menu_icon));
                    text.setTextColor(ContextCompat.getColorStateList(mycontext, R.color.core_menu_text_states));
                    image.setTextColor(ContextCompat.getColorStateList(mycontext, R.color.core_menu_icon_states));


		    	}
		    	
		    }
		};

		profileMenuLV.setAdapter(menuAdapter);   

	}
	
	/**
	 * A guest gets a fresh empty Member rather than null, so later reads of loginMemberObj do not
	 * need a null check.
	 */
	private void getMemberLoggedData(){

		if (sessionManager.isLoggedIn()) {
			loginMemberObj = sessionManager.getMemberDetails();
        }else{
        	loginMemberObj = new Member();
        }

	}
	
	/**
	 * A logged-in member sees avatar, name and email. A guest sees only the guest label, with the
	 * avatar and email left as the layout sets them.
	 */
	private void showMemberName(){

          if (sessionManager.isLoggedIn()) {
              menuUserIV.setImageUrl(loginMemberObj.getImagePathSmall(), imageLoader);
              menuUserTV.setText(loginMemberObj.getName());
              txt_email.setText(loginMemberObj.getEmail());

          }else{

              menuUserTV.setText(mycontext.getString(R.string.core_menu_guest)) ;

          }

      }
	
	/**
	 * Tapping the email line sends a logged-in member toward the profile and a guest toward login;
	 * the login state is checked at tap time, not at setup.
	 */
	private void onClickOnMenuUserRL(){
		txt_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sessionManager.isLoggedIn()) {
					goToMemberProfile();
				} else {
					goToLoginActivity();
				}
			}
		});
	}

	private void goToMemberProfile(){
	}
	
	private void goToLoginActivity(){
	}
	// when press any of the menu items 
	private void OnProfileMenuItemClicked(){
		// The listener captures mycontext once, and every activity is started from that context.
		profileMenuLV.setOnItemClickListener(new ListView.OnItemClickListener() {
			private Context context =mycontext; 
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1,  int pos, long arg3) { 
                // Positions are mapped by the same flag that chose the array contents, so the two
                // branches must stay in step with the arrays built in the constructor.
                if(AppConstants.HAS_SUBSCRIPTION_KEY) {
                    switch (pos) {
                        case 0:
                            Intent goToAskDoctorActivity = new Intent(context, ProfileActivity.class);
                            context.startActivity(goToAskDoctorActivity);
                            // The menu is only closed when the context is an SelvivioActivity. For
                            // any other context the new screen opens with the menu left as is.
                            if (selvivioActivity != null) selvivioActivity.flipMenu();
                            break;
                        case 1:

                            Intent goIntent = new Intent(context, EditSubscriptionSettingsActivity.class);
                            goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(goIntent);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();
                            break;

                        case 2:

                            Intent anIntent = new Intent(context, ConsultationInboxActivity.class);
                            anIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(anIntent);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();
                            break;


                        case 3:

                            Intent FreeCallIntent = new Intent(context, FreeCallsActivity.class);
                            FreeCallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(FreeCallIntent);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();

                            break;
                        case 4:

                            Intent gotoSettings = new Intent(context, SettingsActivity.class);
                            gotoSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(gotoSettings);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();

                            break;

                        case 5:

                            Intent gotoHelpingngGuide = new Intent(context, HelpingGuideActivity.class);
                            gotoHelpingngGuide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(gotoHelpingngGuide);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();

                            break;
                        case 6:
                            // Logout happens only while connected; offline, the tap does nothing
                            // and the menu stays open. The member details are read again from the
                            // session rather than taken from loginMemberObj.
                            if (connectionDetector.isConnect()) {
                                // Writes the member's auth type to standard output before logging
                                // out.
                                System.out.println("loguottt" + sessionManager.getMemberDetails().getAuthType());
                                // Only this branch sends an analytics event before logging out.
                                AnalyticsTracker.sendEvent("others", "Logout_Request", "Logout");
                                sessionManager.logoutMember(sessionManager.getMemberDetails(), true);
                            }
                            break;

                        default:
                            break;
                    }
                }else{
                    // Without the free calls entry, the rows after Consultations move up by one:
                    // Settings is 3, Help 4 and Logout 5.
                    switch (pos) {
                        case 0:
                            Intent goToAskDoctorActivity = new Intent(context, ProfileActivity.class);
                            context.startActivity(goToAskDoctorActivity);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();
                            break;
                        case 1:

                            Intent goIntent = new Intent(context, EditSubscriptionSettingsActivity.class);
                            goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(goIntent);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();
                            break;

                        case 2:

                            Intent anIntent = new Intent(context, ConsultationInboxActivity.class);
                            anIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(anIntent);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();
                            break;


                        case 3:

                            Intent gotoSettings = new Intent(context, SettingsActivity.class);
                            gotoSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(gotoSettings);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();
                            break;

                        case 4:

                            Intent gotoHelpingngGuide = new Intent(context, HelpingGuideActivity.class);
                            gotoHelpingngGuide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(gotoHelpingngGuide);
                            if (selvivioActivity != null) selvivioActivity.flipMenu();
                            break;
                        // Same logout as above, but no analytics event is sent.
                        case 5:
                            if (connectionDetector.isConnect()) {
                                System.out.println("loguottt" + sessionManager.getMemberDetails().getAuthType());
                                sessionManager.logoutMember(sessionManager.getMemberDetails(), true);
                            }
                            break;

                        default:
                            break;
                    }
                }
	        }
	    });
	}

	/**
	 * Public so the title bar listeners and outside callers share one way to open the payment
	 * chooser, started from the stored context.
	 */
	public void onClickAskDoctor() {
		
		Intent goToAskDoctorQuestionActivity = new Intent(mycontext, PaymentChooserActivity.class);
		mycontext.startActivity(goToAskDoctorQuestionActivity);
		
	}
	
	/**
	 * Hides or shows the whole menu toggle container. If the container was not found, or the
	 * lightweight constructor was used, these calls do nothing.
	 */
	public void hideMenuIcon(){
		if(slidingTitleMenuLL!= null)
			slidingTitleMenuLL.setVisibility(View.GONE);
	}
	
	public void showMenuIcon(){
		if(slidingTitleMenuLL!= null)
			slidingTitleMenuLL.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the search container when it exists; nothing in this class shows it again.
	 */
	public void hideSearchIcon(){
		if(searchTitleBarIBLL!= null)
			searchTitleBarIBLL.setVisibility(View.GONE);
	}
	
	/**
	 * Bold is applied on top of the current typeface, so the thin font set in the constructor
	 * keeps its family. The text is always set to white.
	 */
	public void setTitleText(String titleText){
		if(titleBTV!= null){
			titleBTV.setTypeface(titleBTV.getTypeface(), Typeface.BOLD);
			titleBTV.setVisibility(View.VISIBLE);
			titleBTV.setText(titleText);
			titleBTV.setTextColor(Color.parseColor("#ffffff"));
	}
	}


	/**
	 * Shows or hides only the back container; the inner back button's own visibility is left as it
	 * is.
	 */
	public void showgoBackBtn(){
		if(backTitleBarIBLL!= null)
			backTitleBarIBLL.setVisibility(View.VISIBLE);
	}

	public void hideGoBackBtn(){
		if(backTitleBarIBLL!= null)
			backTitleBarIBLL.setVisibility(View.GONE);
	}
	
	/**
	 * Swaps back for cancel by hiding both the back container and the back button. hideCancelBtn
	 * does not undo this, so showgoBackBtn alone leaves the inner back button hidden.
	 */
	public void showCancleBtn(){
		if(backTitleBarIBLL!= null)
			backTitleBarIBLL.setVisibility(View.GONE);

		if(backTitleBarIB!= null)
			backTitleBarIB.setVisibility(View.GONE);
		
		if(cancleTitleBarIB!= null)
			cancleTitleBarIB.setVisibility(View.VISIBLE);
		
	}
	
	public void hideCancelBtn(){
		if(cancleTitleBarIB!= null)
			cancleTitleBarIB.setVisibility(View.GONE);
	}
	



	/**
	 * The stored context must be an Activity; any other context makes the cast throw
	 * ClassCastException.
	 */
	public void goBackBtn(){
             ((Activity)mycontext ).onBackPressed();
	}


	/**
	 * Clears the old highlight, then marks the new row only if the position is below the item
	 * count. For example, with 6 rows, selecting 2 and then 9 clears row 2 but leaves
	 * currentSelectedPosition at 2, so no row is highlighted. Positions must not be negative.
	 */
	public void setSelectedMenuItem(int position){
        if(currentSelectedPosition != -1){
            profileMenuItems.get(currentSelectedPosition).setIsSelected(false);
        }
        if(position < profileMenuItems.size()){
            profileMenuItems.get(position).setIsSelected(true);
            currentSelectedPosition =position;
        }
        // Redraws the rows so customizeRow picks up the changed selection flags. This needs the
        // adapter, which only the five-argument constructor creates.
        menuAdapter.notifyDataSetChanged();
    }
}
