/*
 * Replays a recorded path as a controller: each update fetches the recorded point in effect at
 * that time, and the getters read that point, turning stored whole percentages into fractions and
 * reporting its state.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator;

import com.obnevex.vizmato.videoEffect.particlesystem.ParticleSystemController;

public class PathGenerator implements ParticleSystemController {

    private PathRecorder mPathRecorder;
    private int mState;
    private PathRecorder.Point mCurrentPoint;

    public PathGenerator(PathRecorder pathRecorder) {
        mPathRecorder = pathRecorder;

        //start in state 1; the first update call advances it
        mState = 1;
    }

    @Override
    public int getState() {
        try {
            // Before any point is fetched, or when the lookup gave null, the caught exception
            // makes this report state 4.
            return mCurrentPoint.state;
        } catch (NullPointerException e) {
            return 4;
        }
    }

    @Override
    public float getX() {
        try {
            // The point holds a whole percent, so 45 returns 0.45.
            return mCurrentPoint.x / 100f;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public float getY() {
        try {
            return mCurrentPoint.y / 100f;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        //Does not need the surface size
    }

    @Override
    public void update(long milisecond) {

        // The getters see the new point only after this runs.
        mCurrentPoint = mPathRecorder.getPoints(milisecond);

        switch (mState) {
            case 1:
                mState = 2;
                break;
            case 3:
                mState = 4;
                break;
            default:
        }

    }
}
