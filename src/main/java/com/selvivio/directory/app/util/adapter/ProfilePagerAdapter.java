/*
 * Feeds a ViewPager with two pages. Each page is a new ShowProfile fragment whose arguments carry
 * the same Member under the key "member". Both language branches build the fragment the same way.
 */
package com.selvivio.directory.app.util.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.ShowProfile;

/**
 * Pager Adapter Class For Showing Profile Information of a member
 */

public class ProfilePagerAdapter extends FragmentPagerAdapter {
    /**
     * Serialized into each page's arguments; the adapter itself never changes it.
     */
    private Member member;
    private Context context;
    public ProfilePagerAdapter(FragmentManager fm,Member member,Context context) {
        super(fm);
        this.member=member;
        this.context=context;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment=null;
        if(AppInit.getLanguageShared(context).equals("ar")){
                // Case 0 has no break, so it falls through to case 1. Positions 0 and 1 both end
                // with a fresh ShowProfile in fragment, and the instance created in case 0 is not
                // kept.
                switch (i){
                    case 0:new ShowProfile();
                    case 1:fragment=new ShowProfile();
                }
            Bundle bundle=new Bundle();
            bundle.putSerializable("member",member);
            fragment.setArguments(bundle);

        }else {
            switch (i){
                case 0:new ShowProfile();
                case 1:fragment=new ShowProfile();
            }
            Bundle bundle=new Bundle();
            bundle.putSerializable("member",member);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Limits positions to 0 and 1, the only values for which getItem assigns a fragment.
        return 2;
    }
}
