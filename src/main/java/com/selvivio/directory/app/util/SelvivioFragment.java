/*
 * Base fragment that, on attach, creates a SessionManager, takes the shared image loader, and
 * loads the logged-in member or an empty one. It then resets the host's title bar by hiding the
 * cancel button and showing the menu icon, which also unlocks the drawer. The host must be a
 * SelvivioActivity, or the cast throws ClassCastException.
 */
package com.selvivio.directory.app.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.selvivio.directory.app.model.member.Member;
import com.android.volley.toolbox.ImageLoader;

public abstract class SelvivioFragment extends Fragment {
    public Member memberLogin = new Member();
    public SessionManager sessionManager = null;
    public ImageLoader imageLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        rootView = (ViewGroup) rootView.getChildAt(0);
        // Session Manager
        sessionManager = new SessionManager(activity);
        imageLoader = MySingleton.getInstance(activity).getImageLoader();
        getMemberLoggedData();

        {
            ((SelvivioActivity) activity).hideCancelBtn();
            ((SelvivioActivity) activity).showMenuIcon();
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void getMemberLoggedData() {
        if (sessionManager.isLoggedIn())
            memberLogin = sessionManager.getMemberDetails();
        else
            memberLogin = new Member();
    }

}
