package com.selvivio.directory.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selvivio.directory.app.activities.LandingActivity;
import com.selvivio.directory.app.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static { AppRun.SERVER.port(); }

    @Test
    public void aGuestIsSentFromTheSplashToTheLanding() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity next = AppRun.follow(splash);
        assertEquals(LandingActivity.class, next.getClass());
    }
}
