/*
 * Drives AudioEffectManager, and in one test EffectObserver over a GDMovie, through start, end and
 * position calls, then reads the timeline back at chosen times to check that each held effect
 * covers a half-open range on its own track. Each test builds its own timeline and inspects the
 * reported conflicts afterwards.
 */
package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.timeline.TextData;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Effects, text and audio effects the user holds during playback end up as ranges on the movie:
 * playback and export read them back by position, so a range must cover exactly the time it was
 * held, on its own track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditEffectRangesTest {
    /**
     * Collects the effect type passed to onEffectConflict; JUnit makes a new instance per test, so
     * the list starts empty each time.
     */
    private final ArrayList<Integer> conflicts = new ArrayList<>();

    /**
     * Two 4000 ms clips, so the boundary between them lies at 4000.
     */
    private static Timeline twoClips() {
        Timeline timeline = new Timeline();
        timeline.insertClip(new VideoClip("/first.mp4", 4000), 0);
        timeline.insertClip(new VideoClip("/second.mp4", 4000), 1);
        return timeline;
    }

    @Test
    public void heldVideoEffectCoversHalfOpenRangeAcrossClips() {
        Timeline timeline = twoClips();
        AudioEffectManager effects = new AudioEffectManager(timeline, conflicts::add);

        // Effect 27 opens at 1000, and effect 0 at 3000 closes it at 3000 itself and opens
        // nothing, so 999 and 3000 read 0 while 1000 to 2999 read 27.
        effects.startVideoEffect(1000, 27, "#ff0000", null);
        effects.startVideoEffect(3000, 0, null, null);
        assertEquals(0, timeline.getEffectValueAt(999));
        assertEquals(27, timeline.getEffectValueAt(1000));
        assertEquals(27, timeline.getEffectValueAt(2999));
        assertEquals(0, timeline.getEffectValueAt(3000));

        // Held over the boundary of the two clips.
        effects.startVideoEffect(3500, 30, "#00ff00", null);
        // The range from 3500 to 6000 must read 30 on both sides of the clip boundary at 4000.
        effects.startVideoEffect(6000, 0, null, null);
        assertEquals(30, timeline.getEffectValueAt(3999));
        assertEquals(30, timeline.getEffectValueAt(4000));
        assertEquals(30, timeline.getEffectValueAt(5999));
        assertEquals(0, timeline.getEffectValueAt(6000));
        assertEquals(0, conflicts.size());
    }

    @Test
    public void textStaysOnItsTrackWhenTheThemeChanges() {
        Timeline timeline = twoClips();
        AudioEffectManager effects = new AudioEffectManager(timeline, conflicts::add);
        TextData text = new TextData();

        // Text 201 is held from 1000 to 3000 and audio 107 from 500 to 2500; once the audio ends,
        // the overlay reads 100, not 0.
        effects.updateTextEffect(1000, 201, text);
        effects.endTextEffect(3000, text);
        effects.startAudioEffect(500, 107, "#123456");
        effects.endAudioEffect(2500);
        assertSame(text, timeline.getAudioEffectAt(2999));
        assertNull(timeline.getAudioEffectAt(3000));
        assertEquals(201, timeline.getAudioValueAt(1000));
        assertEquals(107, timeline.getOverlayValueAt(500));
        assertEquals(100, timeline.getOverlayValueAt(2500));

        // A new theme drops the audio and video effects; the text stays.
        effects.onFlavourChanged();
        // After onFlavourChanged the overlay reads 100, while the text data read back at 2000 is
        // still the same object.
        assertEquals(100, timeline.getOverlayValueAt(1000));
        assertSame(text, timeline.getAudioEffectAt(2000));
    }

    @Test
    public void seekingBeforeAnOpenEffectDropsIt() {
        Timeline timeline = twoClips();
        AudioEffectManager effects = new AudioEffectManager(timeline, conflicts::add);

        // Seeking to 1000, before the open effect's start at 2000, reports one conflict of type 1
        // and leaves neither an entry nor a nonzero effect behind.
        effects.startVideoEffect(2000, 27, "#ff0000", null);
        effects.updatePosition(1000);
        assertEquals(1, conflicts.size());
        assertEquals(1, (int) conflicts.get(0));
        assertNull(timeline.findThirdTrackEntry(3000));
        assertEquals(0, timeline.getEffectValueAt(2500));
    }

    @Test
    public void playingIntoALaterEffectEndsTheHeldOneWithItsOwnEffect() {
        com.obnevex.multimedia.model.GDMovie movie = new com.obnevex.multimedia.model.GDMovie();
        movie.addMovieClip(new com.obnevex.multimedia.model.GDMovieClip("/first.mp4", 4000), 0);
        movie.addMovieClip(new com.obnevex.multimedia.model.GDMovieClip("/second.mp4", 4000), 1);
        com.obnevex.multimedia.EffectObserver effects =
                new com.obnevex.multimedia.EffectObserver(movie, conflicts::add);
        // Effects 30 and 107 occupy 5000 to 6000 before anything else is held.
        effects.startVideoEffectAtTime(5000, 30, "#00ff00");
        effects.startVideoEffectAtTime(6000, 0, null);
        effects.startAudioEffectAtTime(5000, 107, null);
        effects.startAudioEffectAtTime(6000, 100, null);

        // Held from 1000 in the first clip until playback reaches the effects at 5000.
        effects.startVideoEffectAtTime(1000, 27, "#ff0000");
        effects.startAudioEffectAtTime(1000, 105, null);
        // Reaching 5000 must end the held 27 and 105 so they still cover 4500, while 5000 keeps
        // the later effect 30.
        effects.currentIteration(5000);
        assertEquals(27, movie.getCurrentVideoEffect(4500));
        assertEquals(105, movie.getCurrentAudioEffect(4500));
        assertEquals(30, movie.getCurrentVideoEffect(5000));
    }

    @Test
    public void anEffectHeldIntoALaterOneKeepsItsIdOverTheClipsBetween() {
        Timeline timeline = twoClips();
        timeline.insertClip(new VideoClip("/third.mp4", 4000), 2);
        AudioEffectManager effects = new AudioEffectManager(timeline, conflicts::add);
        // With a third clip, 4000 to 8000 is a whole clip between the held start and the effect at
        // 8000, and 5000 lies inside it.
        effects.startVideoEffect(8000, 30, "#00ff00", null);
        effects.startVideoEffect(9000, 0, null, null);

        // Held from 1000 in the first clip until playback reaches the effect at 8000.
        effects.startVideoEffect(1000, 27, "#ff0000", null);
        // updatePosition at 8000 meets the entry at 8000 while 27 is still open; 27 must remain
        // over the middle clip and 30 must remain at 8000.
        effects.updatePosition(8000);
        assertEquals(27, timeline.getEffectValueAt(5000));
        assertEquals(30, timeline.getEffectValueAt(8000));
    }
}
