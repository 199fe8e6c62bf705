/*
 * Follows the app's start from the launcher: the launch Intent opens the splash screen, which
 * plays the logo video and starts StartupService with the server-update flag. When the logo ends,
 * the splash runs a licence check that fails with a LinkageError here, and no screen opens after
 * it. The first-run welcome pager shows four slides, and Skip on the last one opens the main
 * screen.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.viewpager.widget.ViewPager;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.services.StartupService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, from the launcher to the screens behind the splash's licence check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashPlaysTheLogoAndStartsTheStartupService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest, so this confirms which
        // class that is.
        assertTrue(app instanceof DZDazzleApplication);
        // The same Intent the launcher would use for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        VideoView video = splash.findViewById(R.id.videoView);
        assertNotNull(video);
        Intent service = shadowOf(app).getNextStartedService();
        // Started services are queued in order; entries with no component or another class are
        // skipped until StartupService is found or the queue runs empty and returns null.
        while (service != null && (service.getComponent() == null
                || !StartupService.class.getName().equals(service.getComponent().getClassName()))) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("StartupService is started", service);
        // With a default of false, a missing extra fails the assertion.
        assertTrue(service.getBooleanExtra("key_init_server_update", false));
    }

    @Test
    public void theNativeLicenceCheckStaysInForceAtTheEndOfTheLogo() {
        Application app = RuntimeEnvironment.getApplication();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.videoView);
        try {
            // Calling the completion listener directly acts as the logo video ending; no
            // MediaPlayer is passed.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            // Runs work posted from the completion, in case the check runs there rather than
            // inline.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the licence library is absent here: the check must not pass");
        } catch (LinkageError expected) {
            // UnsatisfiedLinkError from the native check: no screen opens behind it
        }
        // After the error, no activity may have been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstRunWelcomeScreenShowsItsSlides() {
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.container);
        // Four slides, so index 3 set next is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        TextView skip = welcome.findViewById(R.id.skipButton);
        assertEquals(welcome.getString(R.string.launch_slide_skip), skip.getText().toString());
        assertEquals(welcome.getString(R.string.launch_slide_restore_purchases),
                ((TextView) welcome.findViewById(R.id.launch_slide_restore)).getText().toString());
        // the number is the trial days store_file.json gives the product remote config's introductory_pack names
        assertEquals("Start 7-day free trial",
                ((TextView) welcome.findViewById(R.id.start_trial_text)).getText().toString());
        // Skip on the last slide must start DZMainActivity.
        skip.performClick();
        assertEquals(DZMainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
