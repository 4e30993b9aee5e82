/*
 * Tests the start-up version check against the stub server's apiVersion entry. An optional update
 * offers the store link and a way on to the landing screen, and a required one hides Later. Once
 * the server reports no newer version, the start goes on to the landing screen. Each test edits
 * the stub data in place, and tearDown restores it.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.ForceUpdateActivity;
import com.selvivio.directory.app.activities.LandingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    /** The server's latest and lowest supported version codes; the app is version 1. */
    static JsonObject apiVersion(int latest, int lowest) {
        // Edits the stub's apiVersion object in place and returns it so a caller can alter it
        // further. With the app at 1, apiVersion(2, 1) leaves it under latest but not under
        // lowest, an optional update; apiVersion(3, 2) puts it under lowest, a required one.
        JsonObject version = AppRun.SERVER.data.getAsJsonObject("apiVersion");
        version.addProperty("latestVersionCode", latest);
        version.addProperty("lowestVersionCode", lowest);
        return version;
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvUpdateMessage)).getText().toString();
    }

    @Test
    public void anOptionalUpdateOffersTheStoreOrLater() throws Exception {
        apiVersion(2, 1);
        Activity update = AppRun.follow(Core.launch());
        assertEquals(ForceUpdateActivity.class, update.getClass());
        assertEquals(update.getString(R.string.screens_update_optional_message), message(update));

        update.findViewById(R.id.btnUpdate).performClick();
        // getNextStartedActivity consumes the store intent, so Core.next below sees only what
        // Later starts.
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selvivio.directory", store.getDataString());

        update.findViewById(R.id.btnLater).performClick();
        assertEquals(LandingActivity.class.getName(), Core.target(Core.next(update)));
    }

    @Test
    public void theUpdateCheckDecidesEachStart() throws Exception {
        // A required update has no "later".
        apiVersion(3, 2);
        Activity update = AppRun.follow(Core.launch());
        assertEquals(update.getString(R.string.screens_update_required_message), message(update));
        assertEquals(View.GONE, update.findViewById(R.id.btnLater).getVisibility());

        // A reply the app cannot read does not hold the start: the saved state decides.
        apiVersion(3, 2).remove("selvivioAppUrl");
        update = AppRun.follow(Core.launch());
        assertEquals(ForceUpdateActivity.class, update.getClass());
        assertEquals(update.getString(R.string.screens_update_required_message), message(update));

        // Once the server has no update, the start goes on.
        AppRun.SERVER.reset();
        apiVersion(1, 1);
        assertEquals(LandingActivity.class, AppRun.follow(Core.launch()).getClass());
    }
}
