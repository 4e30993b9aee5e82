/*
 * Tests the help guide. A member's guide lists its pages, and a page opens a details list whose
 * entries expand to their descriptions, with the plan price from the server in them. A help_target
 * extra opens a page with an entry already expanded, and in Arabic the Arabic guide is read. shown
 * reads the fragment under the tag myFragment, which the guide swaps between the list and the
 * details.
 */
package com.selvivio.directory.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.HelpingGuideActivity;
import com.selvivio.directory.app.fragments.Guide.HelpingGuideDetailsFragment;
import com.selvivio.directory.app.fragments.Guide.HelpingGuideFragment;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.SubscriptionPlanHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpGuideTest {

    @After
    public void tearDown() throws Exception {
        Core.restore();
    }

    static Fragment shown(HelpingGuideActivity guide) {
        return guide.getSupportFragmentManager().findFragmentByTag("myFragment");
    }

    static String text(android.view.View row, int id) {
        // Page titles are read from the phoneNum id in each row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theGuideListsItsPagesAndOpensOne() throws Exception {
        HelpingGuideActivity guide = MenuTest.memberScreen().get();
        // The guide asks the server's getSubscriptionPlan for the plan price.
        AppRun.runUntil(() -> SubscriptionPlanHolder.getInstance().retrieve("price") != null);
        ListView pages = (ListView) guide.findViewById(R.id.guideList);
        // Child counts are laid-out rows: three pages and, at index 3, the footer that the second
        // test taps.
        AppRun.runUntil(() -> pages.getChildCount() == 4);
        assertEquals("Asking a doctor", text(pages.getChildAt(0), R.id.phoneNum));
        assertEquals("My account", text(pages.getChildAt(2), R.id.phoneNum));

        AppRun.tap(guide, pages.getChildAt(1));
        AppRun.runUntil(() -> shown(guide) instanceof HelpingGuideDetailsFragment);
        ExpandableListView entries = (ExpandableListView) guide.findViewById(R.id.expadableListGuideDetails);
        // Five entry headers are laid out; expanding the first adds its description row at index
        // 1, making six children.
        AppRun.runUntil(() -> entries.getChildCount() == 5);
        assertEquals("What does the subscription give me?", text(entries.getChildAt(0), R.id.tvGuideTitle));
        AppRun.tap(guide, entries.getChildAt(0));
        assertTrue(entries.isGroupExpanded(0));
        AppRun.runUntil(() -> entries.getChildCount() == 6);
        assertEquals("Calls with doctors for as long as the subscription is active. The subscription costs 3.5 JOD.",
                text(entries.getChildAt(1), R.id.tvGuideDescription));
    }

    @Test
    public void theGuideFollowsItsTargetLanguageAndFooter() throws Exception {
        // The unsubscribe target opens the subscription page at its fifth entry.
        AppRun.logIn("101");
        Intent target = new Intent(RuntimeEnvironment.getApplication(), HelpingGuideActivity.class).putExtra("help_target", "help_target_unsubscribe");
        HelpingGuideActivity guide = Robolectric.buildActivity(HelpingGuideActivity.class, target).setup().get();
        AppRun.runUntil(() -> shown(guide) instanceof HelpingGuideDetailsFragment);
        ExpandableListView entries = (ExpandableListView) guide.findViewById(R.id.expadableListGuideDetails);
        // Index 4 is the fifth group, and the wait ends once the target page has expanded it.
        AppRun.runUntil(() -> entries.isGroupExpanded(4));

        // In Arabic the Arabic guide is read; a tap on the footer leaves the list as it is.
        AppInit.setCurrentLanguage(RuntimeEnvironment.getApplication().getSharedPreferences("languagePreferences", 0), "ar");
        HelpingGuideActivity arabic = Robolectric.buildActivity(HelpingGuideActivity.class).setup().get();
        ListView pages = (ListView) arabic.findViewById(R.id.guideList);
        AppRun.runUntil(() -> pages.getChildCount() == 4);
        assertEquals("سؤال الطبيب", text(pages.getChildAt(0), R.id.phoneNum));
        AppRun.tap(arabic, pages.getChildAt(3));
        // Checked at once, without a wait: the footer tap must not swap in a details fragment.
        assertTrue(shown(arabic) instanceof HelpingGuideFragment);
    }
}
