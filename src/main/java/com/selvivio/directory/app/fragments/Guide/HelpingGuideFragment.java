/*
 * Lists the help guide pages and opens a page's sections when one is tapped. Gson parses the page
 * list from a text asset chosen by the app language, and each row shows one page's title. A tap
 * passes the page content and its one-based position to HelpingGuideDetailsFragment, which
 * replaces this fragment in the container. When the arguments carry the unsubscribe help target, a
 * task posted 500 ms later opens the second page the same way and forwards the target, so the
 * details screen can open its matching section.
 */
package com.selvivio.directory.app.fragments.Guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.fragments.Utils.AbstractSelvivioFragment;
import com.selvivio.directory.app.model.Guide.Guide;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.adapter.SelviVioAdapter;
import com.selvivio.directory.app.util.fragments.FragmentsUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;

public class HelpingGuideFragment extends AbstractSelvivioFragment {
    private SelviVioAdapter<Guide> adapter;
    private  ListView lst;
    private String helpTarget="";

    @Override
    public View InflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_helping_guide, container, false);
        return v;
    }

    @Override
    public void initComponents(View v,FragmentActivity a) {
        setTitle(getString(R.string.FINDADOCTOR));
        // The key is removed after it is read, so the same arguments do not start the auto-open
        // again.
        if(getArguments()!=null && getArguments().containsKey("help_target")){
            helpTarget = getArguments().getString("help_target","");
            getArguments().remove("help_target");
        }


        lst=(ListView)v.findViewById(R.id.guideList);
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String json = null;
        String fileName="";
        // Only the language "ar" selects the Arabic file; every other value falls back to English.
        if (AppInit.getLanguageShared(v.getContext()).equals("ar"))
            fileName = "help_ar.txt";
        else
            fileName = "help_en.txt";
        try {

            InputStream is = a.getAssets().open(fileName);
            // The buffer is sized from available() and filled by one read; new String decodes it
            // with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // The TypeToken keeps the generic element type, so Gson builds Guide objects rather than
        // plain maps.
        final ArrayList<Guide> guideList=gson.fromJson(
                json.toString(),
                new TypeToken<ArrayList<Guide>>() {
                }.getType());

        View footer=LayoutInflater.from(a)
                .inflate(R.layout.guide_footer, null);

        // The footer is no page: it is not selectable, so a tap on it opens nothing.
        lst.addFooterView(footer, null, false);
        adapter=new SelviVioAdapter<Guide>(a, R.layout.fragment_helping_guide, R.layout.guide_item, guideList) {
            @Override
            public void customizeRow(View row, int position) {
                TextView tvTitle = (TextView) row.findViewById(R.id.phoneNum);
                // Rows are filled from guideList at the row position, the same list that was given
                // to the adapter.
                Guide guide=guideList.get(position);
                tvTitle.setText(guide.getPageTitle());
            }};
        lst.setAdapter(adapter);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Guide guide=(Guide)parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("content", guide.getContent());
                // The section number is one-based, so the first row sends "1".
                bundle.putString("sectionPosition",(position+1)+"");

                Fragment f = new HelpingGuideDetailsFragment();
                f.setArguments(bundle);
                FragmentsUtil.replaceFragment(parent.getContext(), R.id.container, f);
            }
        });


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(!helpTarget.isEmpty() && helpTarget.equalsIgnoreCase("help_target_unsubscribe")) {
                    try {
                        // Position 1 is the second page; the count check skips the jump when there
                        // are fewer than two pages.
                        int position =1;
                        if (adapter.getCount()>position){
                            Guide guide=(Guide)lst.getItemAtPosition(position);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("content", guide.getContent());
                            bundle.putString("sectionPosition",(position+1)+"");
                            // Forwarding the target lets the details fragment expand its own
                            // matching section, and clearing the local copy first keeps the jump
                            // to a single run.
                            bundle.putString("help_target",helpTarget);
                            helpTarget="";
                            Fragment f = new HelpingGuideDetailsFragment();
                            f.setArguments(bundle);
                            FragmentsUtil.replaceFragment(lst.getContext(), R.id.container, f);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            }
        },500);
    }
}
