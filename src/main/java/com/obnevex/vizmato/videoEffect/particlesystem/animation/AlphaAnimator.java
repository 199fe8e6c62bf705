/*
 * Sets a particle's alpha from a linear fade over time. The values are given on the 0..255 scale
 * and the particle stores 0..1.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.animation;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * Fades a particle between two alpha values on the 0..255 scale; the particle keeps 0..1.
 */
public class AlphaAnimator extends TimedAnimator {

    public AlphaAnimator(int initialAlpha, int finalAlpha, long startMillis, long endMillis) {
        super(initialAlpha, finalAlpha, startMillis, endMillis);
    }

    @Override
    public void apply(Particle particle, long elapsedMillis) {
        // Divides by 255, so 255 gives 1.0 and 128 gives about 0.502. Values outside 0..255 are
        // not clamped.
        particle.alpha = valueAt(elapsedMillis) / 255f;
    }
}
