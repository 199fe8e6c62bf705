/*
 * Hands out decorator indices from a fixed sequence in order and ignores the Random, so successive
 * particles cycle through it.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.initializers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

public class DecoratorStaticInitializer implements ParticleInitializer {
    private final int SEQUENCE_LENGTH;
    private int[] mDecoratorSequence;
    private int mCurrentIndex;

    public DecoratorStaticInitializer(int[] decoratorSequence) {
        mDecoratorSequence = decoratorSequence;
        SEQUENCE_LENGTH = decoratorSequence.length;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        p.mDecoratorSequenceIndex = mDecoratorSequence[mCurrentIndex];
        // Wraps after the last element, so {3, 5} yields 3, 5, 3; an empty sequence makes the
        // first call throw.
        mCurrentIndex = (mCurrentIndex + 1) % SEQUENCE_LENGTH;
    }
}
