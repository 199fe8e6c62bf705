/*
 * Sets each particle's initial rotation to an integer angle drawn from the configured bounds.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.initializers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

public class RotationInitializer implements ParticleInitializer {
    private int mMinAngle;
    private int mMaxAngle;

    public RotationInitializer(int minAngle, int maxAngle) {
        mMinAngle = minAngle;
        mMaxAngle = maxAngle;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        // Equal bounds skip nextInt, which rejects a zero bound; otherwise the angle lies in [min,
        // max), so 0 and 360 give 0 to 359.
        int angle = (mMinAngle == mMaxAngle) ? mMinAngle : r.nextInt(mMaxAngle - mMinAngle) + mMinAngle;
        p.mInitialRotation = angle;
    }
}
