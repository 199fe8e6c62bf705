/*
 * Robolectric tests that open the reverse screen, answer its confirmation dialog and check what
 * follows. They look at the toast shown, the next activity started and whether any .mp4 is left in
 * the temp directory. setUp grants storage permissions, reports free space for the app directory
 * and clears the application's movie. movieOfOneClip then fills the movie with one empty 2.5 s
 * file whose metadata comes from shadows. The reversal reports back only after the dialog click,
 * so runUntil keeps running the main looper until a condition holds. The last test calls the
 * framework converter directly, with no screen involved.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import app.player.MediaConverter;
import app.player.PlayerFactory;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Reverse a video. The edit screen's reverse action opens the reverse screen on the movie in
 * the application; the user confirms and the reverser runs into a temp file. Here the video
 * encoder gives no input surface (no codec on the host), so the run ends on its error path.
 */
@RunWith(RobolectricTestRunner.class)
public class ReverseVideoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Utils.getOrCreateAppDir(), 1_000_000, 500_000, 500_000);
        // No movie is carried from one test to the next. movieOfOneClip then fills the one that
        // getMovie returns.
        DZDazzleApplication.setMovie(null);
    }

    private void movieOfOneClip() throws Exception {
        File file = new File(app.getCacheDir(), "clip.mp4");
        // An empty file is enough, because duration and size are read from the metadata added
        // below.
        new FileOutputStream(file).close();
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        Timeline movie = DZDazzleApplication.getMovie();
        // 2_500_000 matches the 2500 ms duration: 2500 ms × 1000 = 2,500,000 µs, so clip lengths
        // are in microseconds.
        movie.insertClip(new VideoClip(path, 2_500_000), 0);
    }

    /** Opened as the edit screen's reverseMovie opens it; the confirmation dialog shows. */
    private DZReverseVideoActivity openReverse() {
        DZReverseVideoActivity reverse = Robolectric.buildActivity(DZReverseVideoActivity.class,
                new Intent(app, DZReverseVideoActivity.class)).setup().get();
        // The confirmation dialog is already showing once setup() returns, before any click.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return reverse;
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs whatever the button's handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runUntil(BooleanSupplier done) {
        // The deadline is 20 s of wall-clock time, written as 20_000_000_000 ns. Each pass
        // advances the looper clock by 100 ms, so work posted with delays also runs.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked again so that a passed deadline fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String[] tempVideos() {
        String[] names = Utils.getTempDirectory().list((dir, name) -> name.endsWith(".mp4"));
        // File.list returns null when the directory is missing or unreadable. The empty array
        // keeps the counts at 0.
        return names == null ? new String[0] : names;
    }

    @Test
    public void confirmingReversesTheMovieIntoATempFileUntilTheEncoderSurface() throws Exception {
        movieOfOneClip();
        DZReverseVideoActivity reverse = openReverse();

        click(DialogInterface.BUTTON_POSITIVE);

        // The progress layout shows right after confirming, before the reverser reports back.
        assertEquals(View.VISIBLE, reverse.findViewById(R.id.reverse_progress_layout).getVisibility());
        runUntil(reverse::isFinishing);
        // the reverser's error path: a message, the partial temp file removed
        assertEquals(app.getString(R.string.toast_failed_to_create_movie), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tempVideos().length);
    }

    @Test
    public void cancelOrAnEmptyMovieGoesBackToTheEditorWithoutReversing() throws Exception {
        movieOfOneClip();
        DZReverseVideoActivity reverse = openReverse();
        // Cancel finishes the screen and starts the edit screen, and no temp video is written.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(reverse.isFinishing());
        assertEquals(DZEditActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, tempVideos().length);

        // Second pass with no movie at all. Confirming fails with a toast and returns to the
        // editor without the REVERSED_MOVIE extra.
        DZDazzleApplication.setMovie(null);
        reverse = openReverse();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(reverse.isFinishing());
        assertEquals("Couldn't reverse movie", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DZEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(!next.hasExtra("REVERSED_MOVIE"));
    }

    /** The framework's converter, as its edit test screen reverses with it, on a clip named in capitals. */
    @Test
    public void aClipWithAnUpperCaseExtensionIsReversedNotRefused() throws Exception {
        // Both the name and the extension are in capitals, and only duration metadata is
        // registered for the file.
        File file = new File(app.getCacheDir(), "CLIP.MP4");
        new FileOutputStream(file).close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        // onResult may arrive on another thread. The AtomicReference passes it to the test thread,
        // where runUntil polls it.
        AtomicReference<VZPlayerError> result = new AtomicReference<>();
        MediaConverter converter = PlayerFactory.createConverter();
        converter.setConvertListener(new MediaConverter.ConvertListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onResult(VZPlayerError error) {
                result.set(error);
            }
        });

        // The converter reads the file at the first path and writes to reversed.mp4 in the cache
        // directory.
        converter.convert(file.getPath(), new File(app.getCacheDir(), "reversed.mp4").getPath());

        runUntil(() -> result.get() != null);
        // the reverser runs, to its error path here, instead of the file being refused before it
        assertEquals(VZPlayerError.VZUnknownError, result.get());
    }
}
