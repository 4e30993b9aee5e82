/*
 * Serves as the base for the app's fragments: subclasses supply the view through InflaterView and
 * their setup through initComponents, and onCreateView calls them in that order. Before inflating,
 * it points the host's back-press and network-state listeners at the fragment tagged "myFragment",
 * or clears them. Setup waits until an activity is available, running at once or being stored and
 * run from onAttach. After setup, every Button in the view is disabled while offline, and the
 * stored title is applied to the host. Attaching builds the session manager and image loader and
 * loads the logged-in member.
 */
package com.selvivio.directory.app.fragments.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.SelvivioActionBarActivity;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.ConnectionDetector;
import com.selvivio.directory.app.util.MySingleton;
import com.selvivio.directory.app.util.SessionManager;
import com.selvivio.util.activity.ParentActivity;
import com.android.volley.toolbox.ImageLoader;

public abstract class AbstractSelvivioFragment extends Fragment {

    /**
     * Holds setup that onCreateView deferred because no activity was available yet. It is cleared
     * after it runs, so the setup runs once.
     */
    private IActivityEnabledListener aeListener;


    /**
     * Only Button instances change; ViewGroups are searched recursively and other views are left
     * alone. For a layout holding a TextView and a nested layout with one Button, only that Button
     * is affected.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled)
    {
        if(view instanceof Button)
        {
            view.setEnabled(enabled);
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
            {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }

    /**
     * Runs the listener immediately when attached, and otherwise keeps it in aeListener for
     * onAttach. Only one pending listener is held.
     */
    private void getAvailableActivity(IActivityEnabledListener listener) {
        if (this.getActivity() == null)
            this.aeListener = listener;
        else
            listener.onActivityEnabled(this.getActivity());
    }

    /**
     * When the host is an activity, the support library's onAttach(Context) also calls this
     * overload. The pending setup then runs here and is cleared, and the null checks keep it from
     * running twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (this.aeListener != null) {
            this.aeListener.onActivityEnabled((FragmentActivity) activity);
            this.aeListener = null;
        }

        // The session manager must exist before getMemberLoggedData, which reads it.
        sessionManager = new SessionManager(activity);
        imageLoader = MySingleton.getInstance(activity).getImageLoader();
        this.getMemberLoggedData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.aeListener!= null) {
            this.aeListener.onActivityEnabled((FragmentActivity) context);
            this.aeListener= null;
        }

        sessionManager = new SessionManager(context);
        imageLoader = MySingleton.getInstance(context).getImageLoader();
        this.getMemberLoggedData();
    }



    /**
     * An empty Member until attach; after that, the session's member when someone is logged in.
     */
    public   Member memberLogin = new Member();
    public SessionManager sessionManager = null;
    public ImageLoader imageLoader;

    public abstract View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    // implemented by each fragment to set up its views
    public abstract void initComponents(View view, FragmentActivity activity);

    /**
     * Holds the last title given to setTitle, and starts empty. onCreateView reapplies it after
     * setup, so a recreated view restores this fragment's title.
     */
    private String currentTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        System.out.println("sth -0-> "+ currentTitle);
        // Both registrations call getActivity(), so the fragment must be attached. They run before
        // inflation.
        registerBackPressEvent();
        registerNetworkStateEvent();
        final View view = InflaterView(inflater, container, savedInstanceState);
        // In the normal lifecycle the fragment is attached before onCreateView, so this callback
        // usually runs at once.
        this.getAvailableActivity(new IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(FragmentActivity activity) {

                connectionDetector = new ConnectionDetector(activity);
                initComponents(view, activity);

                // Checked after initComponents, so buttons created during setup are disabled too.
                if(!connectionDetector.isConnect()){

                    setViewAndChildrenEnabled(view,false);
                }
                System.out.println("sth -0-> ");

                // Applied last, so a title set inside initComponents wins. A host that is not
                // SelvivioActionBarActivity must be SelvivioActivity, or the cast fails.
                if(activity!= null) {
                    if (activity instanceof SelvivioActionBarActivity) {
                        ((SelvivioActionBarActivity) activity).setTitle(currentTitle);
                    }
                    else
                    {
                        ((SelvivioActivity) activity).setTitle(currentTitle);
                    }
                }
            }
        });
        return view;
    }

    private ConnectionDetector connectionDetector;

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * When logged out it resets to a new empty Member, replacing any member loaded earlier.
     */
    protected void getMemberLoggedData() {

        if (sessionManager.isLoggedIn()) {
            memberLogin = sessionManager.getMemberDetails();
        } else {
            memberLogin = new Member();
        }

    }

    /**
     * The host must be a SelvivioActionBarActivity or a SelvivioActivity. The title is also kept
     * in currentTitle for onCreateView.
     */
    protected void setTitle(String title) {

        if(getActivity() instanceof  SelvivioActionBarActivity) {
            ((SelvivioActionBarActivity)getActivity()).setTitle(title);
        }
        else
        {
            ((SelvivioActivity)getActivity()).setTitle(title);
        }
        currentTitle = title;
    }

    /**
     * Same branching and title storage as setTitle.
     */
    protected void setTitleForActionBarActivity(String title){
        if (getActivity() instanceof SelvivioActionBarActivity) {
            ((SelvivioActionBarActivity)getActivity()).setTitle(title);
        }
        else {
            ((SelvivioActivity)getActivity()).setTitle(title);
        }
        currentTitle = title;
    }

    /**
     * Looks up the fragment tagged "myFragment", which need not be this one. If it implements the
     * listener interface it becomes the host's back-press listener; otherwise the listener is set
     * to null. A host of both types gets it set on each.
     */
    private void registerBackPressEvent() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("myFragment");
        if (f != null && f instanceof ParentActivity.IBackPressListener) {
            if(getActivity() instanceof  ParentActivity) {
                ((ParentActivity)this.getActivity()).setIBackPressListener((ParentActivity.IBackPressListener)f);
            }

            if(getActivity() instanceof  SelvivioActionBarActivity) {
                ((SelvivioActionBarActivity)this.getActivity()).setIBackPressListener((SelvivioActionBarActivity.IBackPressListener)f);
            }
        } else {
            if(getActivity() instanceof  ParentActivity) {
                ((ParentActivity)this.getActivity()).setIBackPressListener(null);
            }
            if(getActivity() instanceof  SelvivioActionBarActivity) {
                ((SelvivioActionBarActivity)this.getActivity()).setIBackPressListener(null);
            }
        }
    }


    /**
     * Same lookup and rules as registerBackPressEvent, applied to the network-state listener.
     */
    private void registerNetworkStateEvent() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("myFragment");
        if (f != null && f instanceof ParentActivity.INetworkState) {
            if(getActivity() instanceof  ParentActivity) {
                ((ParentActivity)this.getActivity()).setNetworkStateListener((ParentActivity.INetworkState)f);
            }

            if(getActivity() instanceof  SelvivioActionBarActivity) {
                ((SelvivioActionBarActivity)this.getActivity()).setNetworkStateListener((ParentActivity.INetworkState)f);
            }
        } else {
            if(getActivity() instanceof  ParentActivity) {
                ((ParentActivity)this.getActivity()).setNetworkStateListener(null);
            }
            if(getActivity() instanceof  SelvivioActionBarActivity) {
                ((SelvivioActionBarActivity)this.getActivity()).setNetworkStateListener(null);
            }
        }
    }

    /**
     * Carries setup from onCreateView to the moment an activity is available.
     */
    private interface IActivityEnabledListener {
        void onActivityEnabled(FragmentActivity activity);
    }

}
