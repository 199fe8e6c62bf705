/*
 * Drives the saving screen under Robolectric and checks what a save leaves behind. Each test first
 * builds a one-clip movie in the application with movieOfOneClip. It then starts the screen with
 * startSaving and polls with runUntil, which steps the main looper while the export runs on other
 * threads. GIF output is found with gifs() and checked frame by frame with gifFrameCount. setUp
 * resets the shared media selection and registers free storage before every test, because both are
 * process-wide state that would otherwise leak between tests.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import com.obnevex.multimedia.utils.MediaInfo;
import com.obnevex.multimedia.utils.PlayerHelper;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.utils.MediaSelection;
import com.obnevex.vizmato.utils.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Save a movie or a GIF. The saving screen is started the way the edit screen starts it
 * (openSavingActivity's extras, the movie in the application). The GIF runs through the program's
 * GIF export to a file; the movie export starts its encoder, whose effect stage needs the native
 * shader library, absent here.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveMovieTest {
    /**
     * Robolectric's application, used to build intents and read started activities, notifications
     * and preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaSelection is a singleton, so a secondary file recorded by an earlier GIF save would
        // otherwise make hasSecondaryFile true before this test saves anything.
        MediaSelection.getInstance().clear();
        // a device with free storage: the screen checks for 300 MB before saving
        ShadowStatFs.registerStats(Utils.getOrCreateAppDir(), 1_000_000, 500_000, 500_000);
    }

    /** A movie of one clip of the given length; frames decodable at 10 per second if asked. */
    private static void movieOfOneClip(long lengthUs, boolean decodable) throws Exception {
        // An empty file is enough: width, height and frames are served by the shadow retriever
        // keyed on this path, not read from the file's bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        new FileOutputStream(file).close();
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // Frames are added every 100_000 µs from 0 up to but not including lengthUs; for 300_000
        // that is 0, 100_000 and 200_000, three frames.
        if (decodable) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            for (long t = 0; t < lengthUs; t += 100_000) {
                ShadowMediaMetadataRetriever.addFrame(path, t, frame);
            }
        }
        // Drops any movie left by an earlier test before the clip is inserted at position 0.
        DZDazzleApplication.setMovie(null);
        Timeline movie = DZDazzleApplication.getMovie();
        movie.insertClip(new VideoClip(path, lengthUs), 0);
        // Flags the timeline as changed, the state an edited movie is in when the edit screen
        // saves it.
        movie.markModified();
    }

    /** The edit screen's openSavingActivity(null, false, isGifSave). */
    private DZSavingVideoActivity startSaving(boolean gif) {
        Intent intent = new Intent(app, DZSavingVideoActivity.class);
        intent.putExtra("key_is_on_boarding", false);
        intent.putExtra("addToBackStack", false);
        intent.putExtra("key_is_parent_finished", true);
        // gif_mode stays false even for a GIF save; only SaveAsGIF, added below, selects the GIF
        // path.
        intent.putExtra("gif_mode", false);
        if (gif) {
            intent.putExtra("SaveAsGIF", true);
        }
        // setup() carries the screen through create, start and resume, so the save begins as it
        // does after a real launch.
        return Robolectric.buildActivity(DZSavingVideoActivity.class, intent).setup().get();
    }

    private static void runUntil(BooleanSupplier done) {
        // The 20 s limit is wall-clock time, while each idle advances the main looper's clock by
        // 100 ms, so background export threads get real time and their posts to the main thread
        // still run.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more after the loop, so a condition that turned true just at the deadline
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static File[] gifs() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Vizmato")
                .listFiles((dir, name) -> name.endsWith(".gif"));
        // listFiles returns null when the folder does not exist yet, which is reported as no GIFs.
        return files == null ? new File[0] : files;
    }

    /** Frames in a GIF89a file, walking its blocks. */
    private static int gifFrameCount(byte[] gif) {
        assertEquals("GIF89a", new String(gif, 0, 6));
        // Skips the 6-byte header and 7-byte logical screen descriptor. If bit 0x80 of the packed
        // byte is set, it also skips a global colour table of 3 << (n + 1) bytes; for example, low
        // bits 7 give 768 bytes.
        int pos = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0);
        int frames = 0;
        while (gif[pos] != 0x3B) {
            if (gif[pos] == 0x21) {
                // An extension block: skip its introducer and label, then its sub-blocks below.
                pos += 2;
            } else {
                assertEquals(0x2C, gif[pos]);
                int packed = gif[pos + 9] & 0xFF;
                // An image: skip the 10-byte descriptor, any local colour table and the one-byte
                // LZW code size, leaving the image data sub-blocks.
                pos += 10 + ((packed & 0x80) != 0 ? 3 << ((packed & 7) + 1) : 0) + 1;
                frames++;
            }
            // Each sub-block starts with its length byte; a zero length ends the chain.
            while (gif[pos] != 0) {
                pos += (gif[pos] & 0xFF) + 1;
            }
            pos++;
        }
        return frames;
    }

    @Test
    public void aGifSavedFromTheEditScreenIsWrittenAndMyVideosOpens() throws Exception {
        movieOfOneClip(300_000, true);
        DZSavingVideoActivity saving = startSaving(true);

        runUntil(saving::isFinishing);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DZMyVideosActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_is_from_saving_screen", false));
        File[] gifs = gifs();
        assertEquals(1, gifs.length);
        assertEquals("Vizmato_Video_1.gif", gifs[0].getName());
        // A 300 ms clip decodable at 10 frames per second yields three GIF frames.
        assertEquals(3, gifFrameCount(Files.readAllBytes(gifs[0].toPath())));
        assertTrue(MediaSelection.getInstance().hasSecondaryFile());
    }

    @Test
    public void aMovieSaveStartsTheEncoderWithProgressAndStopsAtTheAbsentNativeShaders() throws Exception {
        movieOfOneClip(300_000, false);
        AtomicReference<Throwable> encoderEnd = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Only the encoder thread's end is recorded; exceptions on other threads are ignored
            // by this handler.
            if ("DZMovieEncoder".equals(thread.getName())) encoderEnd.set(e);
        });
        DZSavingVideoActivity saving;
        try {
            saving = startSaving(false);
            runUntil(() -> encoderEnd.get() != null);
        } finally {
            // The previous handler is restored even if starting the screen throws, so later tests
            // keep the runner's handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // the encoder's effect stage loads the native shader library, absent here
        assertTrue(encoderEnd.get() instanceof LinkageError);

        // The encoder dying leaves the screen open with its progress UI in place.
        assertFalse(saving.isFinishing());
        ProgressbarFragment progress = (ProgressbarFragment) saving.getSupportFragmentManager()
                .findFragmentById(R.id.progress_bar);
        assertNotNull(progress);
        assertTrue(saving.findViewById(R.id.progress_bar).getKeepScreenOn());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getNotification(2);
        // The progress notification, id 2, was posted at the start, before any progress was made.
        assertTrue(String.valueOf(notification.extras.get(Notification.EXTRA_TEXT)).endsWith(" 0%"));
        // Starting a movie save has already advanced the stored video counter to 1.
        assertEquals(1, app.getSharedPreferences("stryke_prefs", 0).getInt("video_number", 0));
    }

    @Test
    public void outputFilesAreNumberedPastExistingOnesAndGifsCountApart() throws Exception {
        File dir = Utils.getOrCreateAppDir();
        assertTrue(new File(dir, "Vizmato_Video_1.mp4").createNewFile());
        assertTrue(new File(dir, "Vizmato_Video_2.mp4").createNewFile());

        assertEquals("Vizmato_Video_3.mp4", Utils.createVideoFile(app).getName());
        // The second name is 4, so a name handed out by the first call counts as taken.
        assertEquals("Vizmato_Video_4.mp4", Utils.createVideoFile(app).getName());
        // GIFs are numbered on their own and start at 1 despite the two MP4s.
        assertEquals("Vizmato_Video_1.gif", Utils.createGifFile(app).getName());
    }

    @Test
    public void a720pMovieIsEncodedAtTheSameBitRateByBothTierTables() {
        assertEquals(MediaInfo.getBitrateForResolution(1280, 720), PlayerHelper.getVideoBitrate(1280, 720));
        // The higher resolution also gets the higher bit rate.
        assertTrue(PlayerHelper.getVideoBitrate(1280, 720) > PlayerHelper.getVideoBitrate(854, 480));
    }

    @Test
    public void cancellingAGifSaveDeletesItAndReturnsToTheEditor() throws Exception {
        // A 600-second clip, 6000 decodable frames, keeps the GIF export running long enough for
        // back to be pressed while it runs.
        movieOfOneClip(600_000_000L, true);
        DZSavingVideoActivity saving = startSaving(true);

        saving.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms discarding the save in progress.
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(saving::isFinishing);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DZEditActivity.class.getName(), next.getComponent().getClassName());
        // The editor is reopened in player mode 3.
        assertEquals(3, next.getIntExtra("key_player_mode", 0));
        assertEquals(0, gifs().length);
    }

    @Test
    public void aGifWithNoDecodableFrameFailsWithAMessageAndLeavesNoFile() throws Exception {
        movieOfOneClip(300_000, false);
        startSaving(true);

        // Waits for the failure toast rather than for the screen to finish.
        runUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.toast_failed_to_create_movie), ShadowToast.getTextOfLatestToast());
        assertEquals(0, gifs().length);
    }
}
