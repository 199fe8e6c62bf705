/*
 * Feeds one shared touch point and state code to the particle system. Touch calls queue a state,
 * and each update makes the queued one current, so a release is seen for exactly one update before
 * going idle.
 */
package com.obnevex.vizmato.videoEffect;

import com.obnevex.vizmato.videoEffect.particlesystem.ParticleModifier;

public class ParticleTouchState implements ParticleModifier {

    private static ParticleTouchState instance;
    // 1: touch down, 2: touch moved, 3: touch released, 4: idle
    private int pendingState = 4;
    private int state = 4;
    private float touchX;
    private float touchY;

    private ParticleTouchState() {
    }

    public static ParticleTouchState getInstance() {
        if(instance == null)
            instance = new ParticleTouchState();
        // Every getInstance call resets to idle, dropping any touch in progress.
        instance.reset();
        return instance;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void update(long timeMillis) {

        if(state == 3) {
            pendingState = 4;
            state = 4;
        }
        else {
            state = pendingState;
        }


    }

    public void reset() {
        pendingState = 4;
        state = 4;
    }

    public void setTouch(float x, float y) {
        touchX = x;
        touchY = y;
        // While a release is pending, moves update the point but keep the release.
        if(pendingState != 3)
            pendingState = 2;
    }

    @Override
    public float getX() {
        // The modifier's x and y carry the touch coordinates.
        return touchX;
    }

    @Override
    public float getY() {
        return touchY;
    }

    @Override
    public int getState() {
        return state;
    }

    public void setTouchActive(boolean active) {
        if(active) {
            // Touch-down takes effect at once, without waiting for update.
            pendingState = 1;
            state = 1;
        }
        else {
            pendingState = 3;
        }
    }
}
