/*
 * Gives each new particle a uniformly random decorator index below the frame count.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.initializers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

public class DecoratorInitializer implements ParticleInitializer {
    private final int FRAME_COUNT;

    public DecoratorInitializer(int frameCount) {
        FRAME_COUNT = frameCount;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        // nextInt requires frameCount above zero; with a count of 4 the indices are 0 to 3.
        p.mDecoratorSequenceIndex = r.nextInt(FRAME_COUNT);
    }
}
