/*
 * Gives each particle a random rotation speed between the bounds, then divides it by 1000.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.initializers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

public class RotationSpeedInitializer implements ParticleInitializer {
    private float mMinRotationSpeed;
    private float mMaxRotationSpeed;

    public RotationSpeedInitializer(float minRotationSpeed, float maxRotationSpeed) {
        mMinRotationSpeed = minRotationSpeed;
        mMaxRotationSpeed = maxRotationSpeed;
    }

    @Override
    public void initParticle(Particle p, Random r) {
        p.mRotationSpeed = (float) (r.nextFloat() * (mMaxRotationSpeed - mMinRotationSpeed) + mMinRotationSpeed);
        // Scales the value down by a thousand, so a drawn 90 is stored in mRotationSpeed as 0.09.
        p.mRotationSpeed /= 1000f;
    }
}
