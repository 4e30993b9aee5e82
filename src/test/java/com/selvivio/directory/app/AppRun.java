package com.selvivio.directory.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.SessionManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/** Runs the app against the backend replacement on this machine, as its users start it. */
public class AppRun {

    public static final BackendServer SERVER = startServer();

    private static BackendServer startServer() {
        try {
            return BackendServer.start(Integer.getInteger("selvivio.probePort"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app session of a member that the backend replacement holds, as a log in leaves it. */
    public static Member logIn(String memberId) {
        JsonObject record = SERVER.member(memberId);
        Member member = new Member();
        member.setId(memberId);
        member.setEmail(BackendServer.text(record, "email"));
        member.setPassword(BackendServer.text(record, "password"));
        member.setName(BackendServer.text(record, "nickName"));
        member.setFirstName(BackendServer.text(record, "firstName"));
        member.setLastName(BackendServer.text(record, "lastName"));
        member.setMobile(BackendServer.text(record, "mobile"));
        member.setMemberType(BackendServer.text(record, "memberType"));
        member.setIsComplete(BackendServer.text(record, "isComplete"));
        member.setGender(record.get("gender").getAsInt());
        member.setAuthType(record.get("authType").getAsInt());
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(member);
        return member;
    }

    /** Test code alone makes a member subscribed. */
    public static void subscribe(String memberId) {
        SERVER.member(memberId).addProperty("subscribed", true);
    }

    /** Lets the main looper and its clock run until the condition holds (at most 60 s of app time). */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not get there");
    }

    /** The next activity the app starts, created from its intent; a permission prompt is granted. */
    public static Activity follow(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (next[0].getComponent() == null) {
            String[] asked = next[0].getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            from.onRequestPermissionsResult(0, asked, granted);
            return follow(from);
        }
        return start(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger tap on the middle of this view, through its window. */
    public static void tap(Activity screen, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        // The screen in front has the window focus, as a screen the finger touches does.
        Object root = ReflectionHelpers.callInstanceMethod(window, "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        runUntil(() -> true);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        runUntil(() -> !view.isPressed());
    }
}
