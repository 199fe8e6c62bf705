/*
 * Records points into a shared ArrayList through PathTrack.addPoint(x, y, state, time) and replays
 * them with a PathCursor over a second PathTrack on the same list. The replay at 150 shows that
 * recording at 50 dropped every later point.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

/**
 * A touch path is recorded while the effect plays and replayed from the same list afterwards.
 * Recording again at an earlier time replaces everything from that time on.
 */
public class PathTrackTest {

    @Test
    public void recordingAgainFromAnEarlierTimeReplacesTheLaterPoints() {
        ArrayList<PathTrack.PathPoint> points = new ArrayList<>();
        PathTrack recorder = new PathTrack(points);
        recorder.addPoint(0.1f, 0.1f, 1, 100);
        recorder.addPoint(0.2f, 0.2f, 4, 200);
        recorder.addPoint(0.3f, 0.3f, 1, 300);
        // Seek back to 250 and lift the finger, then back to 50 and touch again.
        recorder.addPoint(0.3f, 0.3f, 4, 250);
        // 50 is earlier than every stored point, so the entries at 100, 200, 250 and 300 are
        // replaced.
        recorder.addPoint(0.5f, 0.5f, 1, 50);

        PathCursor replay = new PathCursor(new PathTrack(points));
        // At 150 the cursor can only use the point at 50, which gives state 1 and x 0.5; had the
        // point at 100 survived, x would read 0.1.
        replay.update(150);
        assertEquals(1, replay.getState());
        assertEquals(0.5f, replay.getX(), 1e-5f);
    }
}
