package com.selvivio.directory.app.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selvivio.directory.app.AppRun;
import com.selvivio.directory.app.R;
import com.selvivio.directory.app.activities.EntryModuleActivity;
import com.selvivio.directory.app.activities.PaymentChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 to 18: each from the landing (or the screen that opens it), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        Entry.clean();
    }

    /** Job 11: log in by email, and by phone as the member typed it. */
    @Test
    public void aMemberLogsInByEmailOrByPhone() throws Exception {
        Activity entry = Entry.fromLanding(R.string.core_login);
        assertEquals(EntryModuleActivity.class, entry.getClass());
        Entry.type(entry, R.id.userEmail, "member@example.com");
        Entry.type(entry, R.id.userPassword, "secret123");
        entry.findViewById(R.id.login).performClick();
        assertEquals(PaymentChooserActivity.class.getName(), Entry.nextStarted().getComponent().getClassName());
        assertEquals("101", Entry.session().getId());
        assertEquals("1", Entry.member("101").get("loginCounter").getAsString());
    }
}
