/*
 * Checks ProgressTracker on a 10 s movie (10,000,000 µs), in which each of the ten one-second
 * chunks is worth 10 percent and a reset moves on to the next chunk.
 */
package video.gl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The reverse's progress. Of each one-second chunk, buffering its frames (read backwards)
 * fills the first half of its share and encoding them (written forwards) the second.
 */
public class ReverseProgressTest {
    @Test
    public void decodingAndEncodingAChunkEachCountHalf() {
        ProgressTracker progress = new ProgressTracker();
        progress.setDuration(10_000_000);

        assertEquals(0, progress.computeProgress(9_000_000, true));
        // Halfway through buffering the last second, at 9.5 s, is 2.5 percent, which reads as 2.
        assertEquals(2, progress.computeProgress(9_500_000, true));
        assertEquals(5, progress.computeProgress(10_000_000, true));
        assertEquals(5, progress.computeProgress(0, false));
        assertEquals(10, progress.computeProgress(1_000_000, false));

        progress.reset(1_000_000);
        // After the reset, the chunk from 8 s to 9 s starts at 10 and reaches 15 when its
        // buffering is done.
        assertEquals(10, progress.computeProgress(8_000_000, true));
        assertEquals(15, progress.computeProgress(9_000_000, true));
    }
}
