package com.selvivio.directory.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.activities.LandingActivity;
import com.selvivio.directory.app.model.member.Member;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.DataHolder;
import com.selvivio.directory.app.util.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Small helpers of the account tests: a clean start, the landing's ways in, views, the server's outbox. */
class Entry {

    /** The server back to its data file, no question kept from an earlier test, a Jordanian device. */
    static void clean() throws Exception {
        AppRun.SERVER.reset();
        DataHolder.getInstance().getData().clear();
        AppInit.countryCode = "JO";
    }

    /** The landing screen, then the activity its button with this text opens. */
    static Activity fromLanding(int buttonText) throws Exception {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        click(landing, landing.getString(buttonText));
        return AppRun.follow(landing);
    }

    /** Clicks the shown view whose text is this one. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("no view shows \"" + text + "\"");
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The intent of the next activity the app starts, without starting it. */
    static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        AppRun.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static Member session() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        return session.isLoggedIn() ? session.getMemberDetails() : null;
    }

    static JsonObject member(String id) {
        return AppRun.SERVER.member(id);
    }

    static JsonArray outbox() {
        return AppRun.SERVER.data.getAsJsonObject("account").getAsJsonArray("outbox");
    }
}
