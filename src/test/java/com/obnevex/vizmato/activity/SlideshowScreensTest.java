/*
 * Opens the slideshow, music and theme screens with the extras their callers pass and exercises
 * the music list adapters directly. setUp makes the movie maker service unbindable, so every
 * screen here runs without it. open() launches a screen, drains the main looper and fails if the
 * screen closed itself. The adapter tests build lists from MediaInfo or DZMusicListModel items and
 * pass a stub selection callback whose active path picks the playing track. They narrow lists
 * through search(), which waits for the asynchronous filter to report. Tests that change the
 * static flavour info or the default uncaught-exception handler put the old value back in a
 * finally block.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Filterable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.parser.ThemeParser;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.BaseMusicAdapter;
import com.obnevex.vizmato.adapters.DZMusicAbstractAdapter;
import com.obnevex.vizmato.adapters.DZSlideshowMusicLibraryAdapter;
import com.obnevex.vizmato.adapters.MusicListAdapter;
import com.obnevex.vizmato.adapters.ViztunesMusicAdapter;
import com.obnevex.vizmato.model.DZMusicListModel;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The slideshow's and themes' screens, each started with the extras its caller gives, here without
 * the movie maker service (ThemesTest and SlideshowTest bind it behind the trial check).
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowScreensTest {
    /**
     * Robolectric's application, used to build intents and reach the package, notification and
     * connectivity shadows.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Binding to the movie maker service fails, so each screen is checked on its own, without
        // the service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, VZMovieMakerService.class));
    }

    /** A music list's callback: the screen plays activePath, and a deselect sets deselected. */
    private static BaseMusicAdapter.MusicSelectionCallback musicCallback(String activePath,
            AtomicReference<Boolean> deselected) {
        // Every selection is accepted and the player never reports playing, so moves through the
        // list are never refused or paused.
        return new BaseMusicAdapter.MusicSelectionCallback() {
            public boolean onAudioSelected(MediaInfo item) { return true; }
            public void onAudioDeselected() { deselected.set(true); }
            public boolean isPlaying() { return false; }
            public void pausePlayer() { }
            public void updateMusicControls() { }
            public void onNoMusicAvailable() { }
            // The adapter compares this path with its items' paths to find the track shown as
            // playing; an empty path matches none of the tracks used here.
            public String getActivePath() { return activePath; }
        };
    }

    private static MediaInfo track(String name, String path) {
        MediaInfo track = new MediaInfo();
        track.setName(name);
        // URL and path are set to the same value, so code that reads either one finds the track.
        track.setUrl(path);
        track.setPath(path);
        return track;
    }

    /** Types text into a list's search and waits for the narrowed list. */
    private static void search(Filterable list, String text) {
        AtomicReference<Integer> found = new AtomicReference<>();
        // The filter reports the number of items it found to this listener once filtering has
        // finished; waiting for that count means the narrowed list has been published before the
        // test reads it.
        list.getFilter().filter(text, found::set);
        ThemesTest.waitFor(() -> found.get() != null);
    }

    private static VZTheme party() {
        // Parses a single theme line and takes its only entry, giving each test the same theme.
        return ThemeParser.parseThemes("Party|Party||previews/party.mp4")[0];
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the work the screen posted while starting, so a screen that finishes itself from
        // posted work is caught by the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message names the screen that closed.
        assertFalse(screen.getSimpleName() + " closed itself", activity.isFinishing());
        return activity;
    }

    @Test
    public void slideshowScreensOpenAsTheirCallersOpenThem() {
        Intent music = new Intent(app, DZSlideshowMusicSelectionActivity.class)
                .putExtra(DZSlideshowMusicSelectionActivity.KEY_IS_SELECTOR, true)
                .putExtra("Theme", party())
                .putExtra("slide", true);
        ViewPager tabs = open(DZSlideshowMusicSelectionActivity.class, music).findViewById(R.id.slideshow_music_view_pager);
        // The music selector shows two tabs when started as a selector for a theme's slideshow.
        assertEquals(2, tabs.getAdapter().getCount());

        // Each remaining screen only has to open with its caller's extras and stay open.
        open(SlideshowProActivity.class, new Intent(app, SlideshowProActivity.class).putExtra(Utils.introTitleKey, "Trip"));
        open(SlideshowProgressActivity.class, new Intent(app, SlideshowProgressActivity.class));
        open(DZSlideshowMovieActivity.class, new Intent(app, DZSlideshowMovieActivity.class).putExtra("key_movie_path", "movie.mp4"));
        open(DZSlideshowVideoPreviewActivity.class, new Intent(app, DZSlideshowVideoPreviewActivity.class)
                .putExtra("media_path", "movie.mp4")
                .putExtra("PREVIEW_START_PLAY_ON_LAUNCH", true)
                .putExtra("is_slideshow_preview", true));
        open(SlideshowVideoPreviewActivity.class, new Intent(app, SlideshowVideoPreviewActivity.class)
                .putExtra("Source", "Gallery")
                .putExtra("media_path", "clip.mp4")
                .putExtra("media_duration", "00:10"));
    }

    @Test
    public void aPreviewTappedAgainWhileStillPreparingStopsWithoutACrash() {
        String preview = "https://example.com/party_preview.mp3";
        // A 30 s preview whose negative preparation delay keeps it from finishing preparation on
        // its own, so the player stays in PREPARING.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(30000, -1));
        // the player refuses a call its state does not allow, as on a device
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            // ASSERT makes the shadow player throw on any call that is invalid for its current
            // state, instead of ignoring it.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            player.set(created);
        });
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A throw from a player call made on another thread reaches this handler instead of being
        // lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            DZSlideshowMusicSelectionActivity music = open(DZSlideshowMusicSelectionActivity.class,
                    new Intent(app, DZSlideshowMusicSelectionActivity.class).putExtra("Theme", party()));
            VZThemeMusic track = new VZThemeMusic();
            track.setRemoteMusicUrl(preview);
            track.setPreviewLocation(preview);
            music.onSoundtrackPreviewClick(track);
            // The first tap creates a player and starts preparing the preview.
            ThemesTest.waitFor(() -> player.get() != null && shadowOf(player.get()).getState() == ShadowMediaPlayer.State.PREPARING);
            music.onSoundtrackPreviewClick(track);
            // The second tap, made while still preparing, must bring the player to END without a
            // call that is invalid in PREPARING.
            ThemesTest.waitFor(() -> crash.get() != null || shadowOf(player.get()).getState() == ShadowMediaPlayer.State.END);
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            // Both the handler and the static create listener are reset, so later tests get
            // ordinary players.
            ShadowMediaPlayer.setCreateListener(null);
        }
    }

    @Test
    public void aSearchOfAMusicLibraryWithNoTrackListsNone() {
        // the library loaded no track and shows its placeholder row
        MusicListAdapter library = new MusicListAdapter(app, new ArrayList<>(), null);
        // The only row is the placeholder, and a search must not count it as a match.
        library.ensureEmptyPlaceholder();
        search(library, "sunny");
        assertEquals(0, library.getItemCount());
        // With nothing listed, there is no next track to step to.
        assertFalse(library.hasNext());
    }

    @Test
    public void aSearchOfASlideshowMusicListWithNoTrackListsNone() {
        DZSlideshowMusicLibraryAdapter library = new DZSlideshowMusicLibraryAdapter(app, new ArrayList<>(), null);
        // Loads the empty list, after which a search finds nothing and no track is active
        // (position -1).
        library.reloadData();
        search(library, "sunny");
        assertEquals(0, library.getItemCount());
        assertEquals(-1, library.getActiveTrackPosition());
    }

    @Test
    public void aStepBackFromTheFirstTrackOfAMusicLibrarySelectsNoMusic() {
        MediaInfo first = new MediaInfo();
        first.setPath("/music/first.mp3");
        MediaInfo second = new MediaInfo();
        second.setPath("/music/second.mp3");
        AtomicReference<Boolean> deselected = new AtomicReference<>(false);
        MusicListAdapter library = new MusicListAdapter(app, new ArrayList<>(Arrays.asList(first, second)),
                musicCallback("", deselected));
        // the "no music" row heads the list; the first track is picked after it
        library.addNoMusicPlaceholder();
        library.selectNext();
        assertEquals(first, library.getSelectedItem());

        // Stepping back from the first track lands on the no-music row, which clears the selection
        // and calls onAudioDeselected.
        library.selectPrevious();
        assertNull(library.getSelectedItem());
        assertTrue(deselected.get());
    }

    @Test
    public void aStepForwardWithNoTrackChosenInTheViztunesListPicksItsFirstTrack() {
        MediaInfo first = new MediaInfo();
        first.setPath("/music/first.mp3");
        ViztunesMusicAdapter viztunes = new ViztunesMusicAdapter(app, new ArrayList<>(Arrays.asList(first)),
                musicCallback("", new AtomicReference<>(false)));
        // the "no music" and header rows come before the tracks
        viztunes.selectNext();
        assertEquals(first, viztunes.getSelectedItem());
    }

    @Test
    public void aStepForwardWhenASearchHidesTheChosenTrackPicksTheFirstTrackFound() {
        MediaInfo sunny = track("Sunny", "/music/sunny.mp3");
        MediaInfo rainy = track("Rainy", "/music/rainy.mp3");
        MusicListAdapter library = new MusicListAdapter(app, new ArrayList<>(Arrays.asList(sunny, rainy)),
                musicCallback("", new AtomicReference<>(false)));
        // With no track chosen, the first step picks the first track, Sunny.
        library.selectNext();
        assertEquals(sunny, library.getSelectedItem());

        search(library, "rainy");
        // Sunny is filtered out, so the step goes to the first visible track, Rainy, and Sunny's
        // selected flag is cleared.
        library.selectNext();
        assertEquals(rainy, library.getSelectedItem());
        assertFalse(sunny.isSelected());
    }

    @Test
    public void theActiveTrackOfASlideshowMusicListIsKeptThroughASearch() {
        DZMusicListModel sunny = new DZMusicListModel(null, "Sunny", "/music/sunny.mp3");
        sunny.setMusicArtist("Band");
        DZMusicListModel rainy = new DZMusicListModel(null, "Rainy", "/music/rainy.mp3");
        rainy.setMusicArtist("Band");
        // The flavour info is static application state, so it is saved here and put back in
        // finally.
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> startAtZero = new HashMap<>();
        // The adapters read a track start position from the flavour info; 0 is given here for the
        // active-track lookup.
        startAtZero.put("track_start_position", 0);
        DZDazzleApplication.setmActiveFlavourInfo(startAtZero);
        try {
            DZSlideshowMusicLibraryAdapter library = new DZSlideshowMusicLibraryAdapter(app,
                    new ArrayList<>(Arrays.asList(sunny, rainy)), new DZMusicAbstractAdapter.IAudioSelectionCallback() {
                        public boolean onAudioSelected(DZMusicListModel musicModel) { return true; }
                        public void onNoMusicAvailable() { }
                        public void onAudioDeselected() { }
                        public void pausePlayer() { }
                        public void updateMusicControls() { }
                        public boolean isPlaying() { return false; }
                        // The playing track is Rainy, so reloadData marks it as the active track.
                        public String getActivePath() { return "/music/rainy.mp3"; }
                    });
            library.reloadData();
            assertEquals(rainy, library.getActiveTrack());

            search(library, "rainy");
            // Only Rainy matches the search.
            assertEquals(1, library.getItemCount());
            // The active track is still Rainy after filtering.
            assertEquals(rainy, library.getActiveTrack());
        } finally {
            DZDazzleApplication.setmActiveFlavourInfo(flavour);
        }
    }

    @Test
    public void theActiveTrackOfAMusicLibraryIsKeptThroughASearch() {
        MediaInfo sunny = track("Sunny", "/music/sunny.mp3");
        MediaInfo rainy = track("Rainy", "/music/rainy.mp3");
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> startAtZero = new HashMap<>();
        startAtZero.put("track_start_position", 0);
        DZDazzleApplication.setmActiveFlavourInfo(startAtZero);
        try {
            MusicListAdapter library = new MusicListAdapter(app, new ArrayList<>(Arrays.asList(sunny, rainy)),
                    musicCallback("/music/rainy.mp3", new AtomicReference<>(false)));
            // Builds the visible rows, which also marks the item that matches the active path.
            library.ensureEmptyPlaceholder();
            assertEquals(rainy, library.getActiveItem());

            search(library, "rainy");
            assertEquals(1, library.getItemCount());
            // Narrowing to the playing track keeps it as the active item.
            assertEquals(rainy, library.getActiveItem());
        } finally {
            DZDazzleApplication.setmActiveFlavourInfo(flavour);
        }
    }

    @Test
    public void offlineAThemeNotYetDownloadedAsksForTheNetworkAndOpensNothing() {
        // No active network, so the theme screen sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DZThemesActivity themes = open(DZThemesActivity.class,
                new Intent(app, DZThemesActivity.class).putExtra(DZThemesActivity.KEY_IS_SELECTOR, true));
        // Hands the screen one theme that has not been downloaded.
        themes.onThemesReceived(new VZTheme[] {party()});
        RecyclerView list = themes.findViewById(R.id.themes_recyclerview);
        // The list creates its rows only after a layout pass, which is run by hand here at phone
        // size.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        // Tapping the theme while offline shows the network alert instead of using the theme.
        list.getChildAt(0).findViewById(R.id.themeImageView).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        assertEquals(app.getString(R.string.slideshow_network_alert), shadowOf(choice).getMessage().toString());
        choice.dismiss();

        // The preview button, also tapped while offline, shows an alert too.
        list.getChildAt(0).findViewById(R.id.btnThemePreview).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Neither tap started a screen or closed the theme list.
        assertNull(shadowOf(themes).getNextStartedActivity());
        assertFalse(themes.isFinishing());
    }

    @Test
    public void theMovieScreensShareListLeavesOutEveryCompetitorApp() throws Exception {
        // Two competitor apps sort first; one other app also takes a shared video.
        String[][] apps = {{"com.videoshop.one", "A clip maker"}, {"com.wevideo.two", "A clip studio"},
                {"com.example.mail", "Mail"}};
        for (String[] target : apps) {
            ComponentName share = new ComponentName(target[0], target[0] + ".Share");
            // Adds the share activity if missing and sets its label, which is what the list
            // displays.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share).nonLocalizedLabel = target[1];
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("video/*");
            // The filter lets an ACTION_SEND query for a video find this activity.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }

        DZSlideshowMovieActivity movie = open(DZSlideshowMovieActivity.class,
                new Intent(app, DZSlideshowMovieActivity.class).putExtra("key_movie_path", "movie.mp4"));
        // The movie screen's share targets, filled while the screen opened.
        RecyclerView shareList = movie.findViewById(R.id.sharelist);

        // Left: the mail app and the app's own share-to-explore screen.
        assertEquals(2, shareList.getAdapter().getItemCount());
    }
}
