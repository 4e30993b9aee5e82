/*
 * Opens an installed companion doctor app, or shows a dialog when that app is missing or too old.
 * The button in that dialog opens the app's store page. It finds the app's launch intent, checks
 * the installed version code against 10, and then either starts the app's splash activity or shows
 * the update or install dialog. The constructor and each launch attempt build a SessionManager
 * with a true flag.
 */
package com.selvivio.directory.app.util;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.selvivio.directory.app.R;

public class SelvivioDoctorAppManager {
    /**
     * Static, so every instance shares it. goToSelvivioDoctorApp assigns it and goToDoctorApp
     * reads it.
     */
    private static Intent appStartIntent = null;
    private Context context = null;
    private PackageInfo pInfo = null;
    private int selvivioAppVersion = 0;

    public SelvivioDoctorAppManager(Context context) {
        this.context = context;
        new SessionManager(this.context, true);
    }

    public void goToSelvivioDoctorApp() {
        new SessionManager(context, true);
        PackageManager pm = context.getPackageManager();
        appStartIntent = new Intent(Intent.ACTION_MAIN);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry. That null leads to the install dialog.
        appStartIntent = pm.getLaunchIntentForPackage("com.selvivio.selvivioDoctor");
        boolean isSelvivioDoctorAppInd = appStartIntent != null;
        if (isSelvivioDoctorAppInd) {
            try {
                pInfo = pm.getPackageInfo("com.selvivio.selvivioDoctor", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            selvivioAppVersion = pInfo.versionCode;
            // Version code 9 shows the update dialog. Version code 10 or higher starts the app.
            if (selvivioAppVersion >= 10) {
                System.out.println("SELVIVIO_DOCTOR_APP_VERSION_CODE " + selvivioAppVersion);
                goToDoctorApp(false);
            } else {
                showUpdateDialog(context.getString(R.string.core_doctor_app_update_msg));
            }
        } else {
            showInstallDialog(context.getString(R.string.core_doctor_app_install_msg));
        }
    }

    private void goToDoctorApp(Boolean loginFromSymptomChecker) {
        // Sets an explicit component, so the app's splash activity starts rather than the target
        // of the launch intent.
        appStartIntent.setComponent(new ComponentName("com.selvivio.selvivioDoctor", "com.selvivio.selvivioDoctor.app.activity.SplashScreen"));
        appStartIntent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(appStartIntent);
    }

    /**
     * The update and install dialogs share one layout and differ only in their message and button
     * text. Both buttons open the same store page.
     */
    private void showUpdateDialog(String msgText) {
        Dialog updateDialog = new Dialog(context, R.style.core_DoctorAppDialog);
        updateDialog.setContentView(R.layout.core_dialog_doctor_app);
        Button installB = (Button) updateDialog.findViewById(R.id.core_doctor_app_button);
        TextView installNoteTV = (TextView) updateDialog.findViewById(R.id.core_doctor_app_note);
        installNoteTV.setText(msgText);
        installB.setText("تحديث التطبيق");
        installB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("https://play.google.com/store/apps/details?id=com.selvivio.selvivioDoctor");
            }
        });
        updateDialog.show();

    }

    private void showInstallDialog(String msgText) {
        Dialog installDialog = new Dialog(context, R.style.core_DoctorAppDialog);
        installDialog.setContentView(R.layout.core_dialog_doctor_app);
        TextView installNoteTV = (TextView) installDialog.findViewById(R.id.core_doctor_app_note);
        Button installB = (Button) installDialog.findViewById(R.id.core_doctor_app_button);
        installB.setText("تحميل التطبيق");
        installNoteTV.setText(msgText);
        installB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUrl("https://play.google.com/store/apps/details?id=com.selvivio.selvivioDoctor");
            }
        });
        installDialog.show();
    }

    /**
     * Opens the URL with ACTION_VIEW, started from the context given to the constructor.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        context.startActivity(launchBrowser);
    }
}
