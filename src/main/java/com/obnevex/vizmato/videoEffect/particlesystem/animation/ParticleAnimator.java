/*
 * The hook the particle system calls to change a live particle, given how long that particle has
 * been alive.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.animation;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * Changes a live particle on every update. elapsedMillis is the time since the particle was set
 * up.
 */
public interface ParticleAnimator {
    void apply(Particle particle, long elapsedMillis);
}
