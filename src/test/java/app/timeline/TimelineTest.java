package app.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.player.control.CutObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Editing, playback and export all find their clip and cut from a timeline position, so clip
 * times must follow the list order and cuts must keep source = output + clip start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineTest {

    @Test
    public void clipsAreLaidOutBackToBackAndFollowMoves() {
        Timeline timeline = new Timeline();
        VideoClip first = new VideoClip("/first.mp4", 3000);
        VideoClip second = new VideoClip("/second.mp4", 2000);
        timeline.insertClip(first, 0);
        timeline.insertClip(second, 1);

        assertEquals(5000, timeline.getTotalLength());
        assertEquals(3000, second.getStartTime());
        assertEquals(5000, second.getEndTime());
        // A shared boundary belongs to the later clip for playback, to the earlier one for edits.
        assertSame(second, timeline.getClipAtTime(3000));
        assertSame(first, timeline.getClipContaining(3000));
        assertSame(second, timeline.getClipAtTime(9000));

        timeline.moveClip(1, 0);
        assertEquals(0, second.getStartTime());
        assertEquals(2000, first.getStartTime());
        assertEquals(5000, first.getEndTime());
        assertEquals(1, first.getTrackIndex());
    }

    @Test
    public void cutIsHalfOpenAndMovesWithItsClip() {
        Timeline timeline = new Timeline();
        VideoClip intro = new VideoClip("/intro.mp4", 4000);
        VideoClip main = new VideoClip("/main.mp4", 10000);
        timeline.insertClip(intro, 0);
        timeline.insertClip(main, 1);

        // Cut 6000..8000 on the timeline, i.e. 2000..4000 into the second clip.
        timeline.applyRangeAt(6000, 8000);
        CutSegment cut = main.getCutSegment(0);
        assertNotNull(cut);
        assertEquals(2000, cut.getOutStart());
        assertEquals(4000, cut.getOutEnd());
        assertTrue(timeline.hasPendingItems());
        assertSame(cut, main.getSegmentAt(7999));
        assertNull(main.getSegmentAt(8000));

        // Removing the intro moves the clip, and the cut keeps its place inside it.
        timeline.removeClip(0);
        assertEquals(2000, cut.getSourceStart());
        assertEquals(4000, cut.getSourceEnd());
        assertSame(cut, timeline.findCutAt(0, false));
    }

    @Test
    public void cutsStayInSourceOrderWhenTheFirstIsMovedPastLaterOnes() {
        Timeline timeline = new Timeline();
        VideoClip clip = new VideoClip("/clip.mp4", 10000);
        timeline.insertClip(clip, 0);
        // A cut opened at 1000, two closed cuts after it, then the open cut restarted at 8000.
        timeline.applyRangeAt(1000, -1);
        timeline.applyRangeAt(3000, 4000);
        timeline.applyRangeAt(5000, 6000);
        timeline.applyRangeAt(8000, -1);

        assertEquals(3000, clip.getCutSegment(0).getSourceStart());
        assertEquals(5000, clip.getCutSegment(1).getSourceStart());
        assertEquals(8000, clip.getCutSegment(2).getSourceStart());
    }

    @Test
    public void cutRequestsOnTheNextClipAreAnsweredAfterACutClosedOnTheFirst() {
        Timeline timeline = new Timeline();
        timeline.insertClip(new VideoClip("/first.mp4", 4000), 0);
        timeline.insertClip(new VideoClip("/second.mp4", 4000), 1);
        CutObserver cuts = new CutObserver(timeline, () -> { });
        app.player.state.CutObserver sync = new app.player.state.CutObserver(timeline, () -> { });
        cuts.setCutTime(1000, 301);
        cuts.closeCut(2000);
        sync.updateSegment(2000, 301);

        // Entering the second clip answers 300 once; later requests there get their mode back.
        assertEquals(300, cuts.requestCut(5000, 301));
        assertEquals(301, cuts.requestCut(5500, 301));
        assertEquals(300, sync.updateSegment(5000, 301));
        assertEquals(301, sync.updateSegment(5500, 301));
    }

    @Test
    public void movieCutChecksOnTheNextClipKeepTheEffectAfterACutClosedOnTheFirst() {
        com.obnevex.multimedia.model.GDMovie movie = new com.obnevex.multimedia.model.GDMovie();
        movie.addMovieClip(new com.obnevex.multimedia.model.GDMovieClip("/first.mp4", 4000), 0);
        movie.addMovieClip(new com.obnevex.multimedia.model.GDMovieClip("/second.mp4", 4000), 1);
        com.obnevex.vizmato.movieplayer.CutObserver cuts =
                new com.obnevex.vizmato.movieplayer.CutObserver(movie, null);
        com.obnevex.vizmato_framework.movieplayer.CutObserver frameworkCuts =
                new com.obnevex.vizmato_framework.movieplayer.CutObserver(movie, null);
        cuts.startCutEffectAtTime(1000, 301);
        cuts.closeOpenCutAtTime(2000);
        frameworkCuts.checkForClipChange(2000, 301);

        // Entering the second clip answers 300 once; later checks there keep the effect asked for.
        assertEquals(300, cuts.checkForClipChange(5000, 301));
        assertEquals(301, cuts.checkForClipChange(5500, 301));
        assertEquals(300, frameworkCuts.checkForClipChange(5000, 301));
        assertEquals(301, frameworkCuts.checkForClipChange(5500, 301));
    }
}
