/*
 * Declares four numbered states and the sizing, per-step update, state and position calls of a
 * controller.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

public interface ParticleSystemController {

    int STATE_START = 1;
    int STATE_MOVING = 2;
    int STATE_STOP = 3;
    int STATE_IDLE = 4;

    void setSurfaceSize(int parentWidth, int parentHeight);

    int getState();

    void update(long elapsedTime);

    float getX();

    float getY();
}
