package com.selvivio.directory.app.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.SessionManager;

public class SymptomCheckerRedirect  extends Activity {
    public static Boolean isSymptomRedirect =false;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("is_symptom_checker")
                && getIntent().getExtras().getString("is_symptom_checker").equalsIgnoreCase("1")){
            try {
                Member m=(Member)getIntent().getExtras().getSerializable("member");
                if(m!=null){
                    SessionManager sessionManager = new SessionManager(this);
                    sessionManager.createLoginSession(m);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        isSymptomRedirect =true;
        // Restart the app: schedule its launch intent, then kill this process
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName() );
        // The flag above dies with this process, so the relaunch carries it to the next one.
        intent.putExtra("is_symptom_redirect", true);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(),
                PendingIntent.getActivity(getBaseContext(), 0, intent, 0));
        System.exit(2);
    }
}
