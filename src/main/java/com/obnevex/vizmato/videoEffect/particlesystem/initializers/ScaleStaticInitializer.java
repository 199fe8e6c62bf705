/*
 * Assigns particle scales from a fixed sequence in order, wrapping around, so the result never
 * depends on the Random.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.initializers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

public class ScaleStaticInitializer implements ParticleInitializer {
    private final int SEQUENCE_LENGTH;
    private float[] mScaleSequence;
    private int mCurrentIndex;

    public ScaleStaticInitializer(float[] scaleSequence) {
        mScaleSequence = scaleSequence;

        SEQUENCE_LENGTH = scaleSequence.length;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        p.mScale = mScaleSequence[mCurrentIndex];
        // The index starts at 0, so {1, 2} gives 1, 2, 1; an empty array makes the first call
        // throw.
        mCurrentIndex = (mCurrentIndex + 1) % SEQUENCE_LENGTH;
    }
}
