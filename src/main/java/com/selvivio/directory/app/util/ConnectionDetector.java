/*
 * Checks network state through the system ConnectivityManager and can show an alert dialog when
 * there is no connection. A static flag shared by all instances stops repeated calls from stacking
 * dialogs. isOnline checks reachability separately by running a single ping.
 */
package com.selvivio.directory.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.selvivio.directory.R;

public class ConnectionDetector {

    /**
     * Filled in by each connectivity check and returned by getActiveNetworkInfo, so it stays null
     * until a check has run.
     */
    NetworkInfo mActiveNetworkInfo;

    // alert dialog manager
    private DialogManager alertDialog = null;
    /**
     * Static, so it is shared across instances. While set, isConnectWithDialog only checks and
     * shows no dialog.
     */
    private static boolean checkingConnection = false;
    private Context context = null;

    public ConnectionDetector(Context c){
        context = c;
        alertDialog = new DialogManager(context);
    }

    private boolean isConnectingToInternet() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the service is missing, the result stays false.
        if (connectivityManager != null) {
            mActiveNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (mActiveNetworkInfo != null) {
                isConnected = mActiveNetworkInfo.isConnected();
            } else {
                isConnected = false;
            }
        }
        return isConnected;
    }

    public boolean isConnect(){
        return isConnectingToInternet();
    }

    /**
     * Shows the dialog only when not connected and no other check holds the flag. The flag is
     * cleared when OK is tapped or after 2000 ms, whichever comes first. new Handler() needs a
     * thread that has a Looper.
     */
    public boolean isConnectWithDialog(){
        boolean  isConnect = true;

        if (checkingConnection){
            return isConnectingToInternet();
        }

        checkingConnection = true;

        // Check if Internet present
        if (!isConnectingToInternet()) {
            // Internet Connection is not present

            Button okB = alertDialog.showAlertDialogAndReturnBtn(context.getResources().getString(R.string.err_con_title),
                    context.getResources().getString(R.string.err_con_msg));

            okB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.getAlertDialog().dismiss();
                    checkingConnection = false;
                }
            });


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkingConnection = false;
                }
            }, 2000);
            return false;
        }

        checkingConnection = false;
        return  isConnect;
    }

    public boolean isConntectWithoutDialog(){
        return isConnectingToInternet();
    }

    public NetworkInfo getActiveNetworkInfo() {
        return mActiveNetworkInfo;
    }


    public boolean isOnline() {

        boolean isOnline = false;

        Runtime runtime = Runtime.getRuntime();
        try {
            System.out.println("sht ttt-> checking");
            Process  ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int     exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            System.out.println("sht ttt-> Done checking");


            if (exitValue == 0)
                isOnline = true;

        }
        catch (Exception e) {e.printStackTrace();}

        return isOnline;
    }
}
