/*
 * Checks that the settings screen opens from Web's menu, shows its defaults, and that a changed
 * download limit takes effect only once Web resumes. Web is paused before settings open and
 * resumed after they close, as a real switch between screens would do.
 */
package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrefScreenTest {

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
    }

    @Test
    public void settingsOpenFromWebsMenuAndAChangedLimitIsInForceOnReturn() {
        ActivityController<Web> web = Robolectric.buildActivity(Web.class).setup();
        shadowOf(web.get()).clickMenuItem(R.id.menu_pref);
        // The started intent is read from the application's shadow, which records activities
        // started from any context.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Pref.class.getName(), opened.getComponent().getClassName());
        web.pause();

        ActivityController<Pref> pref = Robolectric.buildActivity(Pref.class, opened).setup();
        // The option is checked by default.
        assertTrue(((CheckBoxPreference) pref.get().findPreference("BROW_JAVA")).isChecked());
        EditTextPreference limit = (EditTextPreference) pref.get().findPreference("DOWN_MAXA");
        // The default limit reads as 3.
        assertEquals("3", limit.getText());
        limit.setText("1");
        // Right after the edit, Pref.maxActiveDownloads still returns the old value.
        assertEquals(3, Pref.maxActiveDownloads());
        pref.pause().stop();
        web.resume();
        // Once Web resumes, both the active limit and maxDownloads return the new value.
        assertEquals(1, Pref.maxActiveDownloads());
        assertEquals(1, Pref.maxDownloads());
    }
}
