/*
 * Sets a particle's scale to a value that moves linearly between two scales over a time span.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.animation;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * Grows or shrinks a particle between two scales.
 */
public class ScaleAnimator extends TimedAnimator {

    public ScaleAnimator(float initialScale, float finalScale, long startMillis, long endMillis) {
        super(initialScale, finalScale, startMillis, endMillis);
    }

    @Override
    public void apply(Particle particle, long elapsedMillis) {
        // Replaces the scale outright, so this overrides any scale that was set at spawn time.
        particle.scale = valueAt(elapsedMillis);
    }
}
