/*
 * Update prompt screen. It decides whether the update is optional from the passed UpdateApp or
 * from saved preferences, and shows the matching message. It offers the store link and, when the
 * update is optional, a way to continue.
 */
package com.selvivio.directory.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.model.UpdateApp;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.LanguageUtil;
import com.selvivio.directory.app.util.SessionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks the user to update the app. The update button opens the store page; a cancelable update
 * also offers "later", which goes on to the app as the start-up chain does when there is no update.
 */
public class ForceUpdateActivity extends AppCompatActivity {

    private UpdateApp updateApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the inflated layout already uses the
        // chosen locale's strings.
        LanguageUtil.changeLanguage(this, AppInit.getLanguageShared(this));
        setContentView(R.layout.activity_force_update);

        // Missing when the chain reached this screen offline; the saved update state decides then.
        updateApp = (UpdateApp) getIntent().getSerializableExtra("updateApp");
        boolean isCancelable;
        // A null cancelable flag counts as required. In the fallback only the exact stored value
        // cancableUpdate makes the update optional; a missing or different value means required.
        if (updateApp != null)
            isCancelable = Boolean.TRUE.equals(updateApp.getIsCancelable());
        else
            isCancelable = getSharedPreferences("APP_UPDATE_STATE", MODE_PRIVATE)
                    .getString("APP_UPDATE_STATE_VALUE", "").equals("cancableUpdate");

        ((TextView) findViewById(R.id.tvUpdateMessage)).setText(isCancelable
                ? R.string.screens_update_optional_message : R.string.screens_update_required_message);

        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });

        Button btnLater = (Button) findViewById(R.id.btnLater);
        // GONE rather than INVISIBLE, so for a required update the button takes no space in the
        // layout.
        btnLater.setVisibility(isCancelable ? View.VISIBLE : View.GONE);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes like the start-up chain and finishes this screen.
                new SessionManager(ForceUpdateActivity.this).checkLogin();
            }
        });
    }

    /**
     * Tries the URL from UpdateApp, else a market: URI for this package. If starting that throws,
     * for example when no app handles it, it tries the store web page, and if that also throws it
     * shows a toast. With no UpdateApp the URL starts empty and goes straight to the market URI.
     */
    private void openStore() {
        String url = updateApp != null ? updateApp.getSelvivioAppUrl() : "";
        if (url == null || url.isEmpty())
            url = "market://details?id=" + getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e) {
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
