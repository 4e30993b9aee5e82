/*
 * Sets up a screen in the shared container layout. After the layout is set, initComponents creates
 * a dialog manager, a JSON producer and an online consultation reader, keeps the logged-in
 * member's id, and marks menu item 3 as selected.
 */
package com.selvivio.directory.app.activities;

import android.os.Bundle;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.util.SelvivioActivity;
import com.selvivio.directory.app.util.DialogManager;
import com.selvivio.directory.app.util.json.JsonProducer;
import com.selvivio.directory.app.util.json.OnlineConsultationJsonReader;

public class PromotionsActivity extends SelvivioActivity {
    private String memberLoginId;
    private OnlineConsultationJsonReader reader;
    private DialogManager dialogManager;
    private JsonProducer jsonProducer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_container);

        initComponents();
    }

    private void initComponents(){
        dialogManager=new DialogManager(activity);
        jsonProducer=new JsonProducer();
        reader=new OnlineConsultationJsonReader();
        // memberLogin must already be set when onCreate runs, because getId is called on it here.
        memberLoginId=memberLogin.getId();

        setSelectedMenuItem(3);
    }

}
