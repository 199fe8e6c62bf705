/*
 * Lists the themes through a bound movie maker service, opens the fourth theme's detail and takes
 * it back as the result, then opens that theme's music list through its picture. Two static
 * helpers are shared with SlideshowTest: waitFor polls a condition while running the main looper
 * with its clock moving forward, and serviceBehindTheTrialCheck asserts that the photo screen
 * stops at its trial check, then creates the service and registers its binder for bindService.
 * Callers must get the service before they build any screen that binds it.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.services.VZMovieMakerService;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The themes screen and a theme's detail. The way in, the slideshow's photo screen, stops at
 * the trial re-check (native licence library, absent here). Behind it the themes screen binds the
 * movie maker service, whose slideshow engine (a stand-in here) lists the themes whose data the
 * service hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /** Runs the main looper, its clock going on, until the screens' background tasks are done. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is 20 seconds in nanoseconds on the real clock, not on Robolectric's clock.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            // idleFor moves the shadow clock forward 100 ms and runs tasks that come due, so
            // delayed posts fire; Thread.yield gives background threads a turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        // The condition is checked once more after the loop, so a condition met just at the
        // deadline still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Asserts the slideshow's trial check stops, then makes the service the screens bind. */
    static VZMovieMakerService serviceBehindTheTrialCheck(Application app) {
        // Granted before the photo screen is built, and still granted for the screens the caller
        // opens afterwards.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        try {
            // setup() must throw a LinkageError; reaching the fail() below would mean the check
            // had passed.
            Robolectric.buildActivity(DZSlideshowActivity.class, new Intent(app, DZSlideshowActivity.class)
                    .putExtra("parent_context", "main_screen").putExtra("is_slideshow", true)).setup();
            fail("the licence library is absent here: the trial check must not pass");
        } catch (LinkageError expected) {
            // the trial re-check reaches the native licence library
        }
        // create() runs onCreate; the binder from onBind is then registered, so every bindService
        // to this component connects to this same instance.
        VZMovieMakerService service = Robolectric.buildService(VZMovieMakerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VZMovieMakerService.class), service.onBind(new Intent(app, VZMovieMakerService.class)));
        return service;
    }

    @Test
    public void themesAreListedThroughTheServiceAndOpenTheirDetailAndMusic() {
        Application app = RuntimeEnvironment.getApplication();
        VZMovieMakerService service = serviceBehindTheTrialCheck(app);

        Intent fromMovieScreen = new Intent(app, DZThemesActivity.class).putExtra(DZThemesActivity.KEY_IS_SELECTOR, true);
        DZThemesActivity themes = Robolectric.buildActivity(DZThemesActivity.class, fromMovieScreen).setup().get();
        RecyclerView list = themes.findViewById(R.id.themes_recyclerview);
        // The themes arrive through the service on background work, so the test waits until the
        // adapter exists and holds at least one theme.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Five themes, with Party in position 3, the fourth.
        assertEquals(5, list.getAdapter().getItemCount());
        TextView partyTitle = list.getChildAt(3).findViewById(R.id.themeTitle);
        assertEquals(app.getString(R.string.slideshow_theme_name_party), partyTitle.getText().toString());

        list.getChildAt(3).findViewById(R.id.btnThemePreview).performClick();
        // The detail screen is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult detailIntent = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(DZThemeDetailActivity.class.getName(), detailIntent.intent.getComponent().getClassName());
        DZThemeDetailActivity detail = Robolectric.buildActivity(DZThemeDetailActivity.class, detailIntent.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView description = detail.findViewById(R.id.theme_description);
        assertEquals(app.getString(R.string.party_theme_description), description.getText().toString());
        detail.findViewById(R.id.btnSelectTheme).performClick();
        // Selecting the theme returns RESULT_OK with the theme parcel under "Theme".
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        VZTheme party = shadowOf(detail).getResultIntent().getParcelableExtra("Theme");
        assertEquals("Party", party.getIdentifier());

        // a track the movie screen handed the engine for the theme, then the theme's picture
        service.setTheme(party);
        // One track is added for the theme before its picture is tapped.
        service.updateVizMusicPath("Sunny", "/music/sunny.mp3");
        list.getChildAt(3).findViewById(R.id.themeImageView).performClick();
        Intent musicIntent = shadowOf(themes).getNextStartedActivityForResult().intent;
        assertEquals(DZSlideshowMusicSelectionActivity.class.getName(), musicIntent.getComponent().getClassName());
        DZSlideshowMusicSelectionActivity music = Robolectric.buildActivity(DZSlideshowMusicSelectionActivity.class, musicIntent).setup().get();
        RecyclerView tracks = music.findViewById(R.id.theme_music_recyclerview);
        waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() > 0);
        // Exactly one track is listed: the one set just before.
        assertEquals(1, tracks.getAdapter().getItemCount());
    }
}
