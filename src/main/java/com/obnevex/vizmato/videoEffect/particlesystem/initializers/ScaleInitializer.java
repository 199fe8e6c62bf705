/*
 * Gives each particle a scale drawn uniformly from minScale up to, but not including, maxScale.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.initializers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

public class ScaleInitializer implements ParticleInitializer {
    private float mMinScale;
    private float mMaxScale;

    public ScaleInitializer(float minScale, float maxScale) {
        mMinScale = minScale;
        mMaxScale = maxScale;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        // With bounds 0.5 and 1.5 the scale lands in [0.5, 1.5); equal bounds give a fixed scale.
        p.mScale = r.nextFloat() * (mMaxScale - mMinScale) + mMinScale;
    }
}
