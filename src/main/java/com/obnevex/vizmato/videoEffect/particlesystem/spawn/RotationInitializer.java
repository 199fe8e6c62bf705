/*
 * Gives each new particle a random start rotation between two angles in degrees.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

/**
 * A start rotation between two angles in degrees.
 */
public class RotationInitializer implements SpawnInitializer {
    private final int minDegrees;
    private final int maxDegrees;

    public RotationInitializer(int minDegrees, int maxDegrees) {
        this.minDegrees = minDegrees;
        this.maxDegrees = maxDegrees;
    }

    @Override
    public void apply(Particle particle, Random random) {
        // This writes the same field as ScaleInitializer's rotation, so whichever runs later
        // decides the start rotation.
        particle.startRotation = Ranges.between(random, minDegrees, maxDegrees);
    }
}
