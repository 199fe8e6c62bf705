/*
 * Robolectric tests of VZTestEditActivity. One puts a movie at test.mp4 under external storage,
 * registers its duration with the metadata shadow, builds the screen and follows the current_speed
 * label as the increase and decrease buttons are clicked. The other builds the screen with no
 * movie prepared.
 */
package com.obnevex.vizmato_framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.widget.TextView;
import com.obnevex.vizmato.MediaRows;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.exceptions.VZException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The framework's edit test screen plays the movie test.mp4 of external storage, and its
 * speed buttons step the player between slow motion, normal and fast forward.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkEditScreenTest {

    @Test
    public void speedButtonsStepThePlaybackRate() throws Exception {
        MediaRows.install();
        MediaRows.copy("clip.mp4", "", "test.mp4");
        // The metadata shadow reports a duration of 1000 for this path, so the path must match
        // where the movie was copied.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                new java.io.File(android.os.Environment.getExternalStorageDirectory(), "test.mp4").getPath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Activity screen = Robolectric.buildActivity(VZTestEditActivity.class).setup().get();
        TextView speed = screen.findViewById(R.id.current_speed);

        // One increase from the starting rate gives FF. Two decreases then pass back through
        // normal to SM, so each click moves one step.
        screen.findViewById(R.id.increase).performClick();
        assertEquals("FF", speed.getText().toString());
        screen.findViewById(R.id.decrease).performClick();
        screen.findViewById(R.id.decrease).performClick();
        assertEquals("SM", speed.getText().toString());
    }

    @Test
    public void withoutItsMovieTheScreenIsRefused() {
        // No movie is prepared in this test, so setup must fail with VZException.
        assertThrows(VZException.class, () -> Robolectric.buildActivity(VZTestEditActivity.class).setup());
    }
}
