/*
 * Gives a particle a fixed acceleration made from a strength and an angle. It is computed once in
 * the constructor and written onto the particle on every update.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.animation;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * A constant force on the particle: strength in drawing units per second squared, direction in
 * degrees counter-clockwise from the positive x axis (90 is up).
 */
public class ForceAnimator implements ParticleAnimator {
    private final float accelerationX;
    private final float accelerationY;

    public ForceAnimator(float strength, int angleDegrees) {
        double angle = Math.toRadians(angleDegrees);
        // per second squared to per millisecond squared
        accelerationX = (float) (strength * Math.cos(angle) / 1000000.0);
        accelerationY = (float) (strength * Math.sin(angle) / 1000000.0);
    }

    @Override
    public void apply(Particle particle, long elapsedMillis) {
        // Overwrites whatever acceleration the particle had, on every call, whatever the time.
        particle.accelerationX = accelerationX;
        particle.accelerationY = accelerationY;
    }
}
