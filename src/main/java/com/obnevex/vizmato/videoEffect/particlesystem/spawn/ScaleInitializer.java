/*
 * Gives each new particle a random scale and a random start rotation. Both are picked from the
 * same random source.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

/**
 * A scale between two values and a start rotation between two angles in degrees.
 */
public class ScaleInitializer implements SpawnInitializer {
    private final float minScale;
    private final float maxScale;
    private final int minDegrees;
    private final int maxDegrees;

    public ScaleInitializer(float minScale, float maxScale, int minDegrees, int maxDegrees) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        this.minDegrees = minDegrees;
        this.maxDegrees = maxDegrees;
    }

    @Override
    public void apply(Particle particle, Random random) {
        // The scale is drawn before the angle. With a seeded Random, swapping these two lines
        // changes which particle gets which values.
        particle.scale = Ranges.between(random, minScale, maxScale);
        // Overwrites any start rotation that an earlier initializer set.
        particle.startRotation = Ranges.between(random, minDegrees, maxDegrees);
    }
}
