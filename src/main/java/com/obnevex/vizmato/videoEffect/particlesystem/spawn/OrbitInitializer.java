/*
 * Gives each new particle a random spin speed between two bounds, stored in degrees per
 * millisecond.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

/**
 * A spin between two speeds in degrees per second.
 */
public class OrbitInitializer implements SpawnInitializer {
    private final int minDegreesPerSecond;
    private final int maxDegreesPerSecond;

    public OrbitInitializer(int minDegreesPerSecond, int maxDegreesPerSecond) {
        this.minDegreesPerSecond = minDegreesPerSecond;
        this.maxDegreesPerSecond = maxDegreesPerSecond;
    }

    @Override
    public void apply(Particle particle, Random random) {
        // Dividing by 1000 turns degrees per second into degrees per millisecond. Example: 90
        // gives 0.09.
        particle.rotationSpeed = Ranges.between(random, minDegreesPerSecond, maxDegreesPerSecond) / 1000f;
    }
}
