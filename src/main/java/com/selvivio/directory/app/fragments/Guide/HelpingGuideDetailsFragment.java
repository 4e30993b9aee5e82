/*
 * Shows the entries of one help guide section as an expandable list, built from the "content" list
 * and "sectionPosition" string in the arguments, with the host activity's price handed to the
 * adapter. Expanding a group reports an analytics event naming the section and group. When the
 * arguments carry the unsubscribe help target, a task posted 500 ms later expands and scrolls to
 * the fifth group, then clears the target so this does not repeat.
 */
package com.selvivio.directory.app.fragments.Guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.HelpingGuideActivity;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.Guide.Content;
import com.selvivio.directory.app.util.adapter.HelpingGuideExpandableAdapter;
import com.selvivio.directory.app.util.components.AnalyticsTracker;

import java.util.ArrayList;

public class HelpingGuideDetailsFragment extends AbstractSelvivioFragment {
    private  ExpandableListView expadableListGuideDetails;
    private String helpTarget="";
    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_helping_guide_details, container, false);
        return v;
    }

    @Override
    public void initComponents(View v,FragmentActivity a) {
        final Bundle bundle=getArguments();
        setTitle(getString(R.string.FINDADOCTOR));
        if(getArguments()!=null && getArguments().containsKey("help_target")){
            helpTarget = getArguments().getString("help_target","");
            // Removing the key means a later call with the same arguments no longer starts the
            // auto-open.
            getArguments().remove("help_target");
        }


        expadableListGuideDetails=(ExpandableListView)v.findViewById(R.id.expadableListGuideDetails);
        ArrayList<Content> content=bundle.getParcelableArrayList("content");
        final String sectionPosition=bundle.getString("sectionPosition");
        HelpingGuideExpandableAdapter adapter=new HelpingGuideExpandableAdapter(a,content,
                ((HelpingGuideActivity) a).getPrice());
        expadableListGuideDetails.setAdapter(adapter);
        expadableListGuideDetails.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Groups are zero-based, so in section "2" expanding the first group gives "2.1".
                String sendPosition=sectionPosition+"."+(groupPosition+1);
                AnalyticsTracker.sendEvent("Help","Sectionـ"+sendPosition,"Help");
            }
        });


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!helpTarget.isEmpty() && helpTarget.equalsIgnoreCase("help_target_unsubscribe")) {
                    // Index 4 is the fifth group; with four or fewer groups nothing opens and the
                    // target stays set.
                    if (expadableListGuideDetails.getExpandableListAdapter().getGroupCount()>4) {
                        expadableListGuideDetails.expandGroup(4); // Expand the group you want
                        expadableListGuideDetails.setSelectedGroup(4);
                        helpTarget="";
                    }


                }
            }
        },500);
    }
}
