/*
 * Tests what a guest sees on the landing screen reached from a fresh launch. It shows a two-image
 * slider from the stub data and three entry ways, each opening the entry screen with its own
 * screenType. A language switch restarts the landing in Arabic. When the server has no slider
 * images, a video and a doctor app store link take the slider's place.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.LandingActivity;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.util.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    @Test
    public void aGuestSeesTheSliderAndTheWaysIn() throws Exception {
        Activity landing = AppRun.follow(Core.launch());
        ViewPager pager = (ViewPager) landing.findViewById(R.id.vpKnowledgeMaterial);
        // Waits until the pager is shown with both slider images; the video block stays gone while
        // the slider is shown.
        AppRun.runUntil(() -> pager.isShown() && pager.getAdapter().getCount() == 2);
        assertEquals(View.GONE, landing.findViewById(R.id.rlVideo).getVisibility());

        String[] ways = {"Log in", "Register", "Ask a question"};
        // screenType runs from 1 to 3 and picks its label with ways[screenType - 1], so Log in
        // must yield 1, Register 2 and Ask a question 3.
        for (int screenType = 1; screenType <= 3; screenType++) {
            Core.byText(landing.getWindow().getDecorView(), ways[screenType - 1]).performClick();
            Intent next = Core.next(landing);
            assertEquals(EntryModuleActivity.class.getName(), Core.target(next));
            assertEquals(screenType, next.getIntExtra("screenType", 0));
        }
    }

    @Test
    public void theLanguageSwitchRestartsTheLandingInArabic() throws Exception {
        Activity landing = AppRun.follow(Core.launch());
        TextView language = (TextView) landing.findViewById(R.id.tvChangeLanguage);
        AppRun.runUntil(() -> landing.findViewById(R.id.vpKnowledgeMaterial).isShown());
        Spanned text = (Spanned) language.getText();
        // The switch is the first clickable span of the language text, clicked by calling onClick
        // directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(language);

        // follow gives the landing the switch started; the old one must be finishing and the
        // Arabic login label shown.
        Activity again = AppRun.follow(landing);
        assertEquals("ar", AppInit.getLanguageShared(again));
        assertTrue(landing.isFinishing());
        assertTrue(Core.byText(again.getWindow().getDecorView(), "تسجيل الدخول").isShown());
    }

    @Test
    public void withoutSliderImagesTheLandingPlaysTheVideo() throws Exception {
        // An empty sliderImages array replaces the stub's images, which makes the landing hide the
        // pager and show the video.
        AppRun.SERVER.data.add("sliderImages", new JsonArray());
        Activity landing = AppRun.follow(Core.launch());
        AppRun.runUntil(() -> landing.findViewById(R.id.rlVideo).isShown());
        assertEquals(View.GONE, landing.findViewById(R.id.rlPagerLayout).getVisibility());

        landing.findViewById(R.id.txt_download_selvivio_doctor).performClick();
        Intent store = shadowOf(landing).getNextStartedActivity();
        assertEquals("market://details?id=com.selvivio.selvivioDoctor", store.getDataString());
    }
}
