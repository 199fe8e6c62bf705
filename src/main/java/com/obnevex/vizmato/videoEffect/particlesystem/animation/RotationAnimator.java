/*
 * Rotates a particle linearly from one angle to another over a time span. It rewrites the
 * particle's start rotation so that the particle's own spin still lands on the animated angle.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.animation;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * Turns a particle between two angles in degrees. The angle becomes the particle's start
 * rotation, which its next update turns into its rotation.
 */
public class RotationAnimator extends TimedAnimator {

    public RotationAnimator(int initialDegrees, int finalDegrees, long startMillis, long endMillis) {
        super(initialDegrees, finalDegrees, startMillis, endMillis);
    }

    @Override
    public void apply(Particle particle, long elapsedMillis) {
        // Subtracts the spin the particle's update will add back. Example: animated value 45,
        // rotationSpeed 0.09 degrees per ms, elapsed 500 gives startRotation 0, which the spin
        // turns back into 45.
        particle.startRotation = valueAt(elapsedMillis) - particle.rotationSpeed * elapsedMillis;
    }
}
