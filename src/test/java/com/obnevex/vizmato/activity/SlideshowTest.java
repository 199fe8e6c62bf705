/*
 * Drives the slideshow through the movie maker service in order: a setup task, media descriptors
 * for four picked files, a theme, a prepare task, the settings applier and the export task. Each
 * step works off the main thread, so the test waits for each with ThemesTest.waitFor before
 * starting the next. The progress screen must exist before the export starts so that it can see
 * the export end. The Intent it then starts opens the saved-movie screen, and a touch on that
 * screen opens the full-screen preview. A second test checks that downloading a track already on
 * disk hands back its local path and keeps the file.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.movie.task.MoviePrepareTask;
import app.movie.task.MovieSettingsApplier;
import app.movie.task.PrepareServiceTask;
import app.movie.task.SetupServiceTask;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.ResourceDownloadTask;
import com.obnevex.vizmato.utils.Utils;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slideshow. Its photo screen stops at the trial re-check (native licence library, absent
 * here). Behind it, as the photo and summary screens drive the bound movie maker service: the
 * setup, the photos picked (one file that is no photo among them), a theme, the preparation and the
 * export, whose progress screen goes on to the saved movie and its full-screen preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so no
     * picked file outlives a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a blank RGB image of the given size as a real PNG through ImageIO, so the file
     * decodes as an image, and returns its path for a media descriptor.
     */
    private String photo(String name, int width, int height) throws IOException {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    @Test
    public void photosPickedBecomeAMovieThatOpensTheSavedMovieScreens() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // First asserts that the photo screen stops at its trial check, then returns a created
        // service that any screen binding it will reach.
        VZMovieMakerService service = ThemesTest.serviceBehindTheTrialCheck(app);

        SetupServiceTask setup = new SetupServiceTask();
        setup.setContext(app);
        setup.setSlideshowEnabled(true);
        setup.startTask(service);
        // Later steps need the service set up, so the test holds here until the task reports
        // FINISHED.
        ThemesTest.waitFor(() -> setup.getStatus() == AsyncTask.Status.FINISHED);
        File notAPhoto = folder.newFile("notes.png");
        // Text written under a .png name gives one pick that cannot be decoded as an image.
        Files.write(notAPhoto.toPath(), "not a photo".getBytes());
        String[] picked = {photo("a.png", 640, 480), photo("b.png", 300, 500), photo("c.png", 200, 200), notAPhoto.getPath()};
        for (int i = 0; i < picked.length; i++) {
            // The loop index is passed as the item's position, so the four picks are numbered 0 to
            // 3 in the order picked.
            service.addMediaDescription(VZMediaDescriptorBuilder.createMediaItem(picked[i], VZMediaDescriptorBuilder.MediaType.PHOTO, i));
        }
        // the builder describes the picks on its own thread, writing their previews, while the user goes on
        File previews = new File(Utils.getTempDirectory(), ".slideshowMedia");
        // Waits only until at least one .jpg or .png preview has appeared in the slideshow media
        // directory, not until all of them have.
        ThemesTest.waitFor(() -> previews.list((dir, name) -> name.endsWith(".jpg") || name.endsWith(".png")).length > 0);
        // The first theme in the service's list is the one used.
        service.setTheme(service.getThemes()[0]);

        // Holds the outcome so the polling lambda can read what a callback stored: null until a
        // callback runs, then "prepared", "cancelled" or the error text.
        AtomicReference<String> prepared = new AtomicReference<>();
        MoviePrepareTask.PrepareListener listener = new MoviePrepareTask.PrepareListener() {
            @Override public void onMoviePrepared() { prepared.set("prepared"); }
            @Override public void onPrepareCanceled() { prepared.set("cancelled"); }
            @Override public void onPrepareFailed(String error) { prepared.set(error); }
            @Override public void onProgress(int percent) { }
        };
        MoviePrepareTask prepare = new MoviePrepareTask();
        prepare.setOutputDir(Utils.slideshowResourcesDir);
        prepare.start(service);
        prepare.setListener(listener);
        ThemesTest.waitFor(() -> prepared.get() != null);
        assertEquals("prepared", prepared.get());
        // All four picks count as photos, the file that does not decode among them.
        assertEquals(4, prepare.getMediaInfo().getPhotoCount());

        // the summary screen's make-movie: its settings, the progress screen (bound before the stand-in,
        // which takes no time, ends the export), the export
        MovieSettingsApplier settings = new MovieSettingsApplier();
        settings.setTitle("Trip");
        // The subtitle and credits take the identifiers of the first dimension and the first
        // duration that the prepare step offered.
        settings.setSubtitle(prepare.getDimensions()[0].mIdentifier);
        settings.setCredits(prepare.getDurations()[0].mIdentifier);
        settings.applyTo(service);
        // setup() binds this screen to the service registered by serviceBehindTheTrialCheck.
        SlideshowProgressActivity progress = Robolectric.buildActivity(SlideshowProgressActivity.class,
                new Intent(app, SlideshowProgressActivity.class)).setup().get();
        new PrepareServiceTask().startTask(service);
        // peekNextStartedActivity leaves the Intent in the queue, so getNextStartedActivity on the
        // next line still returns it.
        ThemesTest.waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
        Intent saved = shadowOf(progress).getNextStartedActivity();
        assertEquals(DZSlideshowMovieActivity.class.getName(), saved.getComponent().getClassName());
        String movie = saved.getStringExtra("key_movie_path");
        // The saved-movie screen is sent the service's own output path, and that file must exist
        // on disk.
        assertEquals(service.getOutputFilePath(), movie);
        assertTrue(new File(movie).exists());
        // After handing over to the saved-movie screen, the progress screen finishes itself.
        assertTrue(progress.isFinishing());

        DZSlideshowMovieActivity movieScreen = Robolectric.buildActivity(DZSlideshowMovieActivity.class, saved).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A MotionEvent needs a down time and an event time; the same uptime is used for both
        // because the event is a single press.
        long now = SystemClock.uptimeMillis();
        movieScreen.findViewById(R.id.touchoverlay_preview)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent preview = shadowOf(movieScreen).getNextStartedActivity();
        assertEquals(DZSlideshowVideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(movie, preview.getStringExtra("media_path"));
        // The preview screen, built from exactly the Intent it was sent, must survive setup.
        assertFalse(Robolectric.buildActivity(DZSlideshowVideoPreviewActivity.class, preview).setup().get().isFinishing());
    }

    @Test
    public void aTrackDownloadedBeforeIsHandedBackAndKept() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, read back later with
        // getAddress().getPort(); a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets a 200 answer with the five-byte body "track", the same content as the
        // file already on disk.
        server.createContext("/", exchange -> {
            byte[] body = "track".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The file name matches the last segment of the URL requested below.
        File track = new File(Utils.slideshowResourcesDir, "picked_track.mp3");
        try {
            // mkdirs lets the write succeed when the resources directory does not exist yet.
            track.getParentFile().mkdirs();
            Files.write(track.toPath(), "track".getBytes());

            // the summary screen fetches the chosen soundtrack a second time
            AtomicReference<String> result = new AtomicReference<>();
            ResourceDownloadTask.ResourceDownloadListener listener = new ResourceDownloadTask.ResourceDownloadListener() {
                @Override public void onProgressUpdate(int progress) { }
                @Override public void onDownloadComplete(String localUrl) { result.set(localUrl); }
                @Override public void onDownloadError() { result.set("error"); }
                @Override public void onDownloadCancelled() { result.set("cancelled"); }
            };
            // THREAD_POOL_EXECUTOR runs the task on the pool rather than the serial default; the
            // arguments are a folder name string and the URL.
            new ResourceDownloadTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "vizmato-recommended-videos",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/picked_track.mp3");
            ThemesTest.waitFor(() -> result.get() != null);

            // The listener gets the path of the file that was already there, which is then
            // asserted to still exist.
            assertEquals(track.getPath(), result.get());
            assertTrue(track.exists());
        } finally {
            // The server stops with no delay, and the track is deleted so that a later run starts
            // without it.
            server.stop(0);
            track.delete();
        }
    }
}
