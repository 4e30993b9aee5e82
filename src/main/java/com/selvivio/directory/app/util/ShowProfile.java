/*
 * Shows the member's profile as a header plus six label and value rows. onCreateView sets context
 * before getMemberLoggedData and setReferences, which builds the list from it. The rows read the
 * Member passed in the fragment arguments under member, while the password row hands on the Member
 * loaded from sessionManager. The header opens EditProfile with the argument Member, and the
 * password row swaps in ChangePasswordFragment in R.id.searchFrame.
 */
package com.selvivio.directory.app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.profile.ChangePasswordFragment;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.components.AnalyticsTracker;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.selvivio.directory.app.util.imageLoader.VolleySingleton;
import com.selvivio.directory.app.util.json.JsonGetter;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.ProfileJsonReader;
import com.selvivio.directory.app.util.loaders.ActionDataLoader;
import com.selvivio.directory.app.util.loaders.DataLoader;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class ShowProfile extends SelvivioFragment {

    private ListView showProfileListView;
    private Context context = null;
    /**
     * Set from the fragment arguments; every row and the edit header read it, so the arguments
     * must carry a Member under the key member.
     */
    private Member m;
    /**
     * The six empty placeholders only give the adapter its row count; customizeRow fills each row
     * by position, not from these strings.
     */
    ArrayList<String> contentList = new ArrayList<String>();
    private LayoutInflater inflater = null;
    private SelviVioAdapter<String> adapter;

    private JsonGetter getter = null;
    private JsonProducer producer = null;
    private ProfileJsonReader reader = null;
    private Typeface type;

    private DataLoader dataLoader = null;
    private DataLoader infoLoaderDataLoader = null;
    private ActionDataLoader changePasswordActionDataLoader = null;
    private ArrayList<String> profileList = new ArrayList<>();
    private ListView profileListView;
    private ConnectionDetector connectionDetector = null;

    private ImageLoader doctorImageLoader;
    /**
     * Loaded from the session in setReferences and passed to ChangePasswordFragment, separate from
     * m.
     */
    private Member member = new Member();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_profile, container, false);
        // Set first because setReferences builds its helpers and the inflater from this context.
        context = getActivity();
        getMemberLoggedData();
        setReferences(view);
        getActivity().setTitle(getString(R.string.my_profile));
        return view;

    }

    private void setReferences(View view) {

        getter = new JsonGetter(context);
        producer = new JsonProducer();
        reader = new ProfileJsonReader();
        connectionDetector = new ConnectionDetector(context);
        doctorImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        member = sessionManager.getMemberDetails();
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        showProfileListView = (ListView) view
                .findViewById(R.id.showProfileListView);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            m = (Member) bundle.getSerializable("member");
        }

        for (int i = 0; i < 6; i++) {
            contentList.add("");
        }

        // The header is added before setAdapter because ListView before Android 4.4 rejects
        // headers added after an adapter is set.
        addHeader();
        getAdapter();

    }

    private void getAdapter() {

        adapter = new SelviVioAdapter<String>(getActivity(),
                R.layout.show_profile, R.layout.list_two_labels_nowpad,
                contentList) {

            @Override
            public void customizeRow(View convertView, int position) {

                AlttibiTextView list_row_title = (AlttibiTextView) convertView
                        .findViewById(R.id.list_row_title);

                AlttibiTextView list_row_data = (AlttibiTextView) convertView
                        .findViewById(R.id.list_row_data);

                // Positions are the adapter's own 0 to 5; the ListView offsets them past the
                // header.
                switch (position) {
                    case 0:
                        list_row_title.setText(getString(R.string.e_mail));
                        list_row_data.setText(m.getEmail());
                        break;

                    case 1:
                        list_row_title.setText(getString(R.string.phone));
                        list_row_data.setText(m.getMobile());
                        break;

                    case 2:
                        list_row_title.setText(getString(R.string.gender));
                        // Gender 0 shows female, 1 shows male, and any other value an empty field.
                        if (m.getGender() == 0) {
                            list_row_data
                                    .setText(getString(R.string.gender_Female));
                        } else if (m.getGender() == 1) {
                            list_row_data.setText(getString(R.string.gender_Male));
                        } else {
                            list_row_data.setText("");
                        }
                        break;

                    case 3:
                        list_row_title.setText(getString(R.string.birth_date));
                        // A birth year of 0 means no date; otherwise the parts are joined
                        // unpadded, so 1990, 5 and 7 give 1990-5-7.
                        if(m.getBirthYear()!=0)
                        list_row_data.setText(m.getBirthYear() + "-"
                                + m.getBirthMonth() + "-" + m.getBirthDay());
                        else
                        list_row_data.setText("");

                        break;

                    case 4:
                        list_row_title.setText(getString(R.string.country_city));
                        // Shown when either name is non-empty, so an empty country and the city
                        // Paris give -Paris; when both are empty the text is not set.
                        if(m.getCountry().getName().length()+m.getCity().getName().length()>0)
                        list_row_data.setText(m.getCountry().getName()+"-"+m.getCity().getName());
                        break;
                    case 5:

                        list_row_title.setText(getString(R.string.password));
                        // The masked password is followed by the localized change word, coloured
                        // through the HTML font tag.
                        String text = "****** <font color='#1d4289'>"
                                + getString(R.string.change) + "</font>";
                        list_row_data.setText(Html
                                .fromHtml(text));
                        // The listener sits on the value text only, so tapping the title does
                        // nothing.
                        list_row_data.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.sendEvent("ShowProfile", "MemberProfile_AccountInformation_ChangePassword", "MemberProfile");
                                Fragment changePasswordFragment = new ChangePasswordFragment();
                                Bundle args = new Bundle();
                                // Passes the session Member, not the argument Member m.
                                args.putSerializable("member", member);
                                changePasswordFragment.setArguments(args);
                                FragmentsUtil.replaceFragment(getActivity(), R.id.searchFrame, changePasswordFragment);
                            }
                        });
                        break;

                }
            }
        };

        showProfileListView.setAdapter(adapter);
    }

    private void addHeader() {
        ViewGroup header = (ViewGroup) inflater.inflate(
                R.layout.layout_profile_header, showProfileListView, false);

        ((View) header.findViewById(R.id.editLayout))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent("ShowProfile", "MemberProfile_AccountInformation_Edit", "MemberProfile");
                        Intent goToEditProfile = new Intent(getActivity(), EditProfile.class);
                        // EditProfile receives the argument Member m.
                        goToEditProfile.putExtra("member", m);
                        startActivity(goToEditProfile);
                    }
                });
        showProfileListView.addHeaderView(header);
    }
}
