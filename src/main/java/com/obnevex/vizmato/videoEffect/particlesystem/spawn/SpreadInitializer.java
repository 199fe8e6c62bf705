/*
 * Gives each new particle x and y velocities picked separately between per-axis bounds, stored per
 * millisecond.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

/**
 * Velocity components picked between bounds for each axis, in drawing units per second.
 */
public class SpreadInitializer implements SpawnInitializer {
    private final float minX;
    private final float maxX;
    private final float minY;
    private final float maxY;

    public SpreadInitializer(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    @Override
    public void apply(Particle particle, Random random) {
        // The x and y values are drawn separately and each divided by 1000. Example: x bounds of
        // -0.5 and 0.5 give a velocityX between -0.0005 and 0.0005.
        particle.velocityX = Ranges.between(random, minX, maxX) / 1000f;
        particle.velocityY = Ranges.between(random, minY, maxY) / 1000f;
    }
}
