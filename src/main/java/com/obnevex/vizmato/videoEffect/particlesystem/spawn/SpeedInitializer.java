/*
 * Gives each new particle a random speed between two bounds and a random direction, stored as x
 * and y velocity per millisecond.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

/**
 * A speed between two values, in drawing units per second, in a random direction.
 */
public class SpeedInitializer implements SpawnInitializer {
    private final float minSpeed;
    private final float maxSpeed;

    public SpeedInitializer(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    @Override
    public void apply(Particle particle, Random random) {
        // Dividing by 1000 turns units per second into units per millisecond.
        float speed = Ranges.between(random, minSpeed, maxSpeed) / 1000f;
        // A uniform angle in [0, 2 pi), so every direction is equally likely and the length of the
        // velocity always equals speed.
        double angle = random.nextFloat() * 2 * Math.PI;
        particle.velocityX = (float) (speed * Math.cos(angle));
        particle.velocityY = (float) (speed * Math.sin(angle));
    }
}
