/*
 * Time-driven object that handles resizes and reports its position and state.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

public interface ParticleModifier {
    void update(long deltatime);
    void resize(int width, int height);
    float getX();
    float getY();
    int getState();
}
