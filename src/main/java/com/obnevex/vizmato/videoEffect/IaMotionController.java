/*
 * Holds the tracked position and a small motion state that a particle system reads. getInstance
 * hands out one shared instance and resets its state on every call. setPosition and
 * setTrackingState only choose the next state, except that finding the target enables it at once.
 * update then applies that choice. A fade-out lasts one update: after setTrackingState(false), one
 * update gives DISABLED_FADE_OUT and the next gives DISABLED.
 */
package com.obnevex.vizmato.videoEffect;

import com.obnevex.vizmato.videoEffect.particlesystem.ParticleSystemController;

public class IaMotionController implements ParticleSystemController {

    private static final String TAG = IaMotionController.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private static IaMotionController sIaMotionController = null;

    private int mNextState = MotionState.DISABLED;
    private int mState = MotionState.DISABLED;

    private float mPositionX, mPositionY;

    private IaMotionController(){
    }

    public static IaMotionController getInstance() {
        if (sIaMotionController == null) {
            sIaMotionController = new IaMotionController();
        }

        // Every instance should be fresh initially
        sIaMotionController.reset();

        return sIaMotionController;
    }

    @Override
    public void setSurfaceSize(int width, int height) {
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public float getX() {
        return mPositionX;
    }

    @Override
    public float getY() {
        return mPositionY;
    }

    public void reset() {
        mNextState = MotionState.DISABLED;
        mState = MotionState.DISABLED;
    }

    public void setPosition(float x, float y) {
        mPositionX = x;
        mPositionY = y;

        // A pending fade-out is not overridden by new positions, and only the next update applies
        // ENABLED_FADE_IN.
        if (mNextState != MotionState.DISABLED_FADE_OUT) {
            mNextState = MotionState.ENABLED_FADE_IN;
        }
    }

    public void setTrackingState(boolean isFlowerFound) {

        // Found applies ENABLED immediately without waiting for update. Lost only schedules the
        // fade-out.
        if (isFlowerFound) {
            mNextState = MotionState.ENABLED;
            mState = mNextState;
        } else {
            mNextState = MotionState.DISABLED_FADE_OUT;
        }

    }

    @Override
    public void update(long elapsedTime) {

        // A fade out ends in the disabled state, otherwise the next state is taken over.
        if (mState == MotionState.DISABLED_FADE_OUT) {
            mNextState = MotionState.DISABLED;
            mState = MotionState.DISABLED;
        } else {
            mState = mNextState;
        }
    }

    /**
     * Plain int constants used as state values by the fields above.
     */
    private static final class MotionState
    {
        public static final int ENABLED             = 1;
        public static final int ENABLED_FADE_IN     = 2;
        public static final int DISABLED_FADE_OUT   = 3;
        public static final int DISABLED            = 4;
    }
}
