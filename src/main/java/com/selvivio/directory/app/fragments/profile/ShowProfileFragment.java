/*
 * Shows a member's profile: the name, a round image, and six fixed rows (email, mobile, gender,
 * birth date, country, password) under a header with an edit button. The displayed Member m comes
 * from the fragment arguments under the key "member". The session member is read separately and
 * handed on to the change-password screen. initComponents fills the views, attaches the header and
 * then the adapter. customizeRow draws each row from its position alone. The two tab buttons swap
 * their backgrounds depending on the language. The second tab, the password row and the edit
 * button each replace the content of frames_container with another fragment.
 */
package com.selvivio.directory.app.fragments.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.ProfileActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.imageLoader.VolleySingleton;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.selvivio.directory.app.util.view.RoundedImageView;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

/**
 * this class have the ability to show the Member profile and have the ability to
 * edit this profile
 */

public class ShowProfileFragment extends AbstractSelvivioFragment {

    /**
     * Holds six placeholder strings; only the count matters, because customizeRow chooses the
     * content of each row by position.
     */
    private ArrayList<String> contentList = new ArrayList<>(6);
    private LayoutInflater inflater =null;
    private FragmentActivity activity;
    private Member m;
    private SelviVioAdapter<String> adapter;
    private ListView lvInformation;
    private RoundedImageView memberImg;
    private ImageLoader doctorImageLoader;
    private int  height;
    private Member member;
    private TextView member_name;
    private Button page0, page3;


    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_show_account_info, container, false);
    }

    @Override
    public void initComponents(View view, final FragmentActivity activity) {
        this.activity  = activity;
        setTitle(getString(R.string.show_Profile_info));
        ((ProfileActivity) activity).setSelectedMenuItem(0);
        Bundle bundle = getArguments();
        if (bundle !=null){
            // m stays null when no arguments are given, and it is dereferenced without a check
            // below, so callers must supply a Member under "member".
            m = (Member) bundle.getSerializable("member");
        }

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        doctorImageLoader = VolleySingleton.getInstance(activity).getImageLoader();

        member = sessionManager.getMemberDetails();

        lvInformation = (ListView)view.findViewById(R.id.lvInformation);

        memberImg = (RoundedImageView) view.findViewById(R.id.memberImg);

        member_name = (TextView)view.findViewById(R.id.member_name);

        page0 = (Button)view.findViewById(R.id.page0);

        page3 = (Button)view.findViewById(R.id.page3);
        AlttibiTextView.overrideFonts(activity,page0);
        AlttibiTextView.overrideFonts(activity,page3);
        member_name.setText(m.getFirstName()+" "+m.getLastName());

        // The image view is made square, one pixel smaller than the default image's intrinsic
        // height. For example, a 120px drawable gives a 119x119 view.
        Drawable d= getResources().getDrawable(R.drawable.img_default);
        height = d.getIntrinsicHeight();

        memberImg.getLayoutParams().height = height - 1;
        memberImg.getLayoutParams().width = height - 1;
        memberImg.requestLayout();

        // Loads the small image URL through the shared Volley ImageLoader.
        memberImg.setImageUrl(m.getImagePathSmall(), doctorImageLoader);

        page0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTracker.sendEvent("Member Profile", "MemberProfile_AccountInformation_Tab", "MemberProfile");

                // Under "en", page0 uses the right-hand tab drawables and page3 the left-hand
                // ones; under any other language the sides are swapped.
                if (AppInit.getLanguageShared(activity).equals("en")) {
                    page0.setBackgroundResource(R.drawable.tab_right_on);
                    page3.setBackgroundResource(R.drawable.tab_left_off);
                } else {
                    page0.setBackgroundResource(R.drawable.tab_left_on);
                    page3.setBackgroundResource(R.drawable.tab_right_off);
                }
            }
        });

        page3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // page3 updates the tab backgrounds and then replaces the container with
                // ShowSubscriptionInfoFragment; page0 only changes the backgrounds.
                AnalyticsTracker.sendEvent("Member Profile", "MemberProfile_RequestPayment&Subscription", "MemberProfile");

                if (AppInit.getLanguageShared(activity).equals("en")) {
                    page3.setBackgroundResource(R.drawable.tab_left_on);
                    page0.setBackgroundResource(R.drawable.tab_right_off);
                } else {
                    page3.setBackgroundResource(R.drawable.tab_right_on);
                    page0.setBackgroundResource(R.drawable.tab_left_off);
                }

                Fragment f = new ShowSubscriptionInfoFragment();
                FragmentsUtil.replaceFragment(activity, R.id.frames_container, f);
            }
        });


        // Clearing first keeps the list at exactly six entries if initComponents runs again.
        contentList.clear();
        for (int i = 0; i < 6 ; i++){

            contentList.add("");
        }
        // The header is attached before setAdapter, which older platform versions of ListView
        // require for header views.
        addHeader();
        getAdapter();

    }

    /**************************************************************************************************/
    private void getAdapter() {
        // customizeRow receives adapter positions 0 to 5; the header sits outside these positions.
        adapter = new SelviVioAdapter<String>(activity, R.layout.item_lv_with_2_rows, R.layout.account_profile_row,contentList) {

            @Override
            public void customizeRow(View convertView, int position) {

                AlttibiTextView list_row_title = (AlttibiTextView)convertView.findViewById(R.id.list_row_title);
                AlttibiTextView list_row_data = (AlttibiTextView)convertView.findViewById(R.id.list_row_data);

                switch (position) {
                    case 0:
                        list_row_title.setText(getString(R.string.EmailAddress));
                        list_row_data.setText(m.getEmail());
                        list_row_data.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                            }
                        });
                        break;
                    case 1:
                        list_row_title.setText(getString(R.string.MobileNumber));
                        list_row_data.setText(m.getMobile());
                        break;
                    case 2:
                        list_row_title.setText(getString(R.string.Gender));
                        // Gender code 0 shows Female and 1 shows Male; any other value leaves the
                        // row blank.
                        if(m.getGender()==0)
                        {
                            list_row_data.setText(getString(R.string.Female));
                        }
                        else if(m.getGender()==1)
                        {
                            list_row_data.setText(getString(R.string.Male));
                        }
                        else
                        {
                            list_row_data.setText("");
                        }
                        break;
                    case 3:
                        list_row_title.setText(getString(R.string.DateOfBirth));
                        // Birth year 0 is treated as unset. Parts are joined without zero padding,
                        // so year 1990, month 3, day 7 shows as "1990-3-7".
                        if (m.getBirthYear() != 0){
                            String date = m.getBirthYear()+"-"+m.getBirthMonth()+"-"+m.getBirthDay();
                            list_row_data.setText(date);
                        }
                        else
                            list_row_data.setText("");

                        break;
                    case 4:
                        list_row_title.setText(getString(R.string.Country));
                        // getCountry() and its name are dereferenced directly, so both must be
                        // non-null.
                        if (m.getCountry().getName().length() >0)
                            list_row_data.setText(m.getCountry().getName());
                        else
                            list_row_data.setText("");
                        break;

                    case 5:
                        list_row_title.setText(getString(R.string.Password));

                        // Always shows six asterisks whatever the real password length is,
                        // followed by the change-password text in colour, rendered through
                        // Html.fromHtml.
                        String text = "****** <font color='#1d4289'>" + getString(R.string.txtChangePassword) + "</font>";
                        list_row_data.setText(Html.fromHtml(text));

                        list_row_data.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AnalyticsTracker.sendEvent("ShowProfile", "MemberProfile_AccountInformation_ChangePassword", "MemberProfile");

                                Fragment f = new ChangePasswordFragment();
                                Bundle bundle = new Bundle();
                                // Passes the session member; ChangePasswordFragment takes its
                                // member from sessionManager in initComponents, not from this
                                // bundle.
                                bundle.putSerializable("member", member);
                                f.setArguments(bundle);
                                FragmentsUtil.replaceFragment(activity, R.id.frames_container, f);
                            }
                        });
                        break;


                }
            }
        };
        lvInformation.setAdapter(adapter);
    }


    private void addHeader(){

        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.list_row_with_image_and_button, lvInformation, false);
        View editInfo = header.findViewById(R.id.editInfo);
        editInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTracker.sendEvent("ShowProfile", "MemberProfile_AccountInformation_Edit", "MemberProfile");

                Fragment f = new EditProfileFragment();
                Bundle bundle = new Bundle();
                // The edit screen receives m, the member shown here, rather than the session
                // member.
                bundle.putSerializable("member", m);
                f.setArguments(bundle);
                FragmentsUtil.replaceFragment(activity, R.id.frames_container, f);
            }
        });

        lvInformation.addHeaderView(header);


    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
