/*
 * Gives each new particle a random texture index in 0..frameCount-1.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

/**
 * Picks one of frameCount textures for each particle.
 */
public class FrameInitializer implements SpawnInitializer {
    private final int frameCount;

    public FrameInitializer(int frameCount) {
        this.frameCount = frameCount;
    }

    @Override
    public void apply(Particle particle, Random random) {
        // Random.nextInt throws for a bound of 0 or less, so in that case the index is set to 0
        // instead.
        particle.textureIndex = frameCount > 0 ? random.nextInt(frameCount) : 0;
    }
}
