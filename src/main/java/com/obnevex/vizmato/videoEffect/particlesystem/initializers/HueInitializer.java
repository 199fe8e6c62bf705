/*
 * Gives each particle a random hue between the two degree bounds, stored as a fraction of a full
 * turn.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.initializers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

public class HueInitializer implements ParticleInitializer {
    private final int mMinHue;
    private final int mMaxHue;

    public HueInitializer(int minHueInDegrees, int maxHueInDegrees) {
        mMinHue = minHueInDegrees;
        mMaxHue = maxHueInDegrees;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        p.mHueValue = r.nextFloat() * (mMaxHue - mMinHue) + mMinHue;
        // Converts degrees to a fraction of 360, so 180 becomes 0.5; mInitialHue keeps this
        // starting value.
        p.mHueValue = p.mHueValue / 360;
        p.mInitialHue = p.mHueValue;
    }
}
