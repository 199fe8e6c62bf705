/*
 * Opens each screen reached from home with a bare Intent, running Robolectric's full lifecycle
 * setup. The shared opens helper checks that the screen neither finishes itself nor leaves its
 * content frame empty. There is one test per screen, except settings and data privacy, which share
 * one; a failure on settings stops the test before data privacy is opened.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens reached from home, each opened the way the home screen opens it (an Intent with no
 * extras), behind the start's licence check: each must inflate its layout and stay open.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * setup runs create, start and resume. A screen that calls finish during these is caught by
     * isFinishing, and one that never set its content leaves android.R.id.content with no
     * children.
     */
    private static void opens(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertFalse(screen.getSimpleName() + " closed itself", activity.isFinishing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(screen.getSimpleName() + " shows no layout", content.getChildCount() > 0);
    }

    @Test
    public void libraryOpens() {
        opens(VizmatoLibrary.class);
    }

    @Test
    public void myVideosOpens() {
        opens(DZMyVideosActivity.class);
    }

    @Test
    public void reverseOpens() {
        opens(DZReverseVideoActivity.class);
    }

    @Test
    public void settingsAndDataPrivacyOpen() {
        opens(SettingActivity.class);
        opens(DZDataPrivacyActivity.class);
    }

    @Test
    public void frameworkErrorScreenOpens() {
        opens(VZTestErrorActivity.class);
    }
}
