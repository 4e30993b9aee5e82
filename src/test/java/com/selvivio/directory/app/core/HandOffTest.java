/*
 * Tests the hand-off to the separate doctor app and from the symptom checker. installDoctorApp
 * fakes an installed doctor app with a chosen version code and a launcher activity in the shadow
 * package manager. A doctor member is shown a dialog whose OK opens that app, while a missing or
 * old copy gets an install or update dialog leading to the store. The symptom checker test blocks
 * the process exit with a SecurityManager, then reads the saved session and the scheduled
 * relaunch.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.SymptomCheckerRedirect;
import com.selvivio.directory.app.activity.SplashScreen;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.SelvivioDoctorAppManager;
import com.selvivio.directory.app.util.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class HandOffTest {

    static final String DOCTOR_APP = "com.selvivio.selvivioDoctor";

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    static void installDoctorApp(int versionCode) {
        // Both pieces are needed: the PackageInfo carries the version code the tests vary, and the
        // ResolveInfo answers a launcher query limited to the doctor package with its splash
        // activity.
        PackageInfo app = new PackageInfo();
        app.packageName = DOCTOR_APP;
        app.versionCode = versionCode;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = DOCTOR_APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = DOCTOR_APP;
        launcher.activityInfo.name = DOCTOR_APP + ".app.activity.SplashScreen";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(DOCTOR_APP), launcher);
    }

    static Dialog shownDialog() throws Exception {
        // Only the latest dialog is checked, and it must be both created and showing, so a
        // dismissed dialog does not end the wait.
        AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDoctorIsHandedToTheDoctorApp() throws Exception {
        // Version 12 is taken as current here, while the second test's 9 is treated as old.
        installDoctorApp(12);
        // Member 103 has memberType 2, the doctor member in these tests; launchGranted answers the
        // first permission prompt so the splash can go on to the dialog.
        StartRoutesTest.addMember("103", "memberType", "2");
        AppRun.logIn("103");
        Activity splash = Core.launchGranted();
        shownDialog().findViewById(R.id.ok_b).performClick();
        Intent next = Core.next(splash);
        assertEquals(DOCTOR_APP + ".app.activity.SplashScreen", next.getComponent().getClassName());
    }

    @Test
    public void anOldOrMissingDoctorAppIsOfferedFromTheStore() throws Exception {
        Activity splash = Core.launch();
        // Follows the splash past its first start, granting any prompt, so the store link read at
        // the end is the next started activity and not an earlier one.
        Core.next(splash);
        new SelvivioDoctorAppManager(splash).goToSelvivioDoctorApp();
        Dialog install = shownDialog();
        assertEquals(splash.getString(R.string.core_doctor_app_install_msg),
                ((TextView) install.findViewById(R.id.core_doctor_app_note)).getText().toString());
        // The install button label is checked against a fixed Arabic text.
        assertEquals("تحميل التطبيق", ((Button) install.findViewById(R.id.core_doctor_app_button)).getText().toString());

        installDoctorApp(9);
        new SelvivioDoctorAppManager(splash).goToSelvivioDoctorApp();
        Dialog update = shownDialog();
        assertEquals(splash.getString(R.string.core_doctor_app_update_msg),
                ((TextView) update.findViewById(R.id.core_doctor_app_note)).getText().toString());
        update.findViewById(R.id.core_doctor_app_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + DOCTOR_APP,
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    /**
     * The hand-off from the symptom checker ends the process (System.exit(2)) after scheduling the
     * app's relaunch; here the exit is refused, so what it leaves behind can be read.
     */
    @Test
    public void theSymptomCheckerHandsOverItsMemberAndRelaunchesTheApp() throws Exception {
        Member member = new Member();
        member.setId("101");
        member.setMemberType("1");
        member.setIsComplete("1");
        Intent handOff = new Intent(RuntimeEnvironment.getApplication(), SymptomCheckerRedirect.class)
                .putExtra("is_symptom_checker", "1").putExtra("member", member);
        SecurityManager before = System.getSecurityManager();
        // Both permission checks allow everything, so the rest of the test keeps working under
        // this manager; only checkExit refuses, which turns System.exit into a SecurityException
        // carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Robolectric.buildActivity(SymptomCheckerRedirect.class, handOff).create();
            fail("the hand-off should end the process");
        } catch (RuntimeException ended) {
            // The SecurityException may arrive wrapped in other runtime exceptions, so the cause
            // chain is walked until it is found; its message shows the status was 2.
            Throwable cause = ended;
            while (!(cause instanceof SecurityException))
                cause = cause.getCause();
            assertEquals("exit 2", cause.getMessage());
        } finally {
            // The earlier manager goes back even when the assertions fail, so later tests run
            // under it again.
            System.setSecurityManager(before);
        }
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertEquals("101", session.getMemberDetails().getId());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The relaunch is the PendingIntent of the next scheduled alarm; its shadow gives back the
        // Intent saved in it, which must target the splash screen.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), relaunch.getComponent().getClassName());
        // the relaunched process starts with the flag cleared, and gets it from the relaunch
        SymptomCheckerRedirect.isSymptomRedirect = false;
        Robolectric.buildActivity(SplashScreen.class, relaunch).create();
        assertTrue(SymptomCheckerRedirect.isSymptomRedirect);
    }
}
