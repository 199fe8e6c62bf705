/*
 * Checks the My videos screen and PreviewActivity.getContentUri against videos added with
 * MediaRows after MediaRows.install. The listing test adds a DCIM video and one in the Vizmato
 * folder, expects only the latter listed, lays the list out so a row exists, and taps through to
 * the player. The content-URI test expects ids in the order videos were added. The recreate test
 * checks the reveal-centre extras exist after the screen is rebuilt from saved state.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevex.vizmato.MediaRows;
import com.obnevex.vizmato.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * My videos lists the movies saved in the app's folder; tapping one opens its player, and
 * tapping the player plays that movie.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    @Test
    public void tappedMovieOpensAndPlays() throws Exception {
        MediaRows.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The DCIM video is there to be left out: the count of 1 below shows only the Vizmato
        // folder is listed.
        MediaRows.video("DCIM", "camera.mp4");
        File movie = MediaRows.video("Vizmato", "My Movie.mp4");

        Activity myVideos = Robolectric.buildActivity(DZMyVideosActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = myVideos.findViewById(R.id.my_videos_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates its rows only when measured and laid out; an exact 1080 by 1920
        // layout gives getChildAt(0) a row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).findViewById(R.id.my_videos_click_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView player = myVideos.findViewById(R.id.my_vid_video_preview);
        myVideos.findViewById(R.id.my_vid_video_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowVideoView video = shadowOf(player);
        // Paths are compared rather than whole URIs, so scheme and encoding differences, such as
        // the space in the file name, do not matter.
        assertEquals(Uri.fromFile(movie).getPath(), Uri.parse(video.getVideoURIString()).getPath());
        // START means the shadow recorded a start() on this VideoView.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void storedMovieHasItsContentUriAndOthersNone() throws Exception {
        MediaRows.install();
        MediaRows.video("DCIM", "first.mp4");
        File movie = MediaRows.video("Vizmato", "My Movie.mp4");

        // The DCIM video is added first and the Vizmato movie second, so the movie is expected at
        // id 2; a path with no row gives null.
        assertEquals(Uri.parse("content://media/external/video/media/2"),
                PreviewActivity.getContentUri(RuntimeEnvironment.getApplication(), movie.getPath()));
        assertNull(PreviewActivity.getContentUri(RuntimeEnvironment.getApplication(), "/sdcard/Vizmato/gone.mp4"));
    }

    @Test
    public void recreatedScreenKeepsItsRevealCenter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // opened without extras, then recreated from its saved state (rotation, process death)
        ActivityController<DZMyVideosActivity> screen = Robolectric.buildActivity(DZMyVideosActivity.class).setup();
        // recreate() rebuilds the activity from saved state; the first launch had no extras, so
        // finding xvalue and yvalue shows the screen set them on its intent.
        screen.recreate();
        assertTrue(screen.get().getIntent().hasExtra("xvalue"));
        assertTrue(screen.get().getIntent().hasExtra("yvalue"));
    }
}
