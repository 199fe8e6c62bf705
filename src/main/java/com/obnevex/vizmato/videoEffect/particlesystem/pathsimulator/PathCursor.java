/*
 * Drives a particle along a recorded PathTrack. Each update looks up the track point for the given
 * time, and the getters read that point, turning its stored hundredths back into fractional
 * coordinates. Until a point has been found, the getters return 0, 0 and state 4.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator;

import com.obnevex.vizmato.videoEffect.particlesystem.ParticleModifier;

public class PathCursor implements ParticleModifier {
    private final int INIT = 1, ACTIVE = 2, EXPLODE = 3, DONE = 4;

    private PathTrack track;
    private PathTrack.PathPoint point;
    private int phase;

    public PathCursor(PathTrack track) {
        this.track = track;
        phase = INIT;
    }

    @Override
    public void update(long time) {
        // The point is looked up again on every call, so the getters always reflect the most
        // recent update time.
        point = track.findPoint(time);
        switch (phase) {
            case INIT:
                phase = ACTIVE;
                break;
            case EXPLODE:
                phase = DONE;
        }
    }

    @Override
    public void resize(int widthView, int heightView) {

    }

    @Override
    public float getX() {
        try {
            return ((float) point.x / 100f);
        } catch (NullPointerException ignored) {
            return 0;
        }
    }

    @Override
    public float getY() {
        try {
            return ((float) point.y / 100f);
        } catch (NullPointerException ignored) {
            return 0;
        }
    }

    @Override
    public int getState() {
        try {
            return point.state;
        } catch (NullPointerException ignored) {
            return 4;
        }
    }
}
