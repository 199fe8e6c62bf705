package com.obnevex.vizmato.videoEffect.particlesystem.modifiers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

public class AccelerationModifier implements ParticleModifier {


    /** acceleration, in pixels per second (velocity increase per second) */
    private float mVelocityX;
    private float mVelocityY;

    /**
     * Creates a new AccelerationModifier calculating the acceleration X and Y components from the
     * given angular acceleration
     * 
     * @param acceleration acceleration in pixels per second
     * @param direction acceleration direction, expressed as angles. 0 is east, and the angle
     *        increases counter-clockwise.
     */
    public AccelerationModifier(float acceleration, float direction) {
        // Degrees to radians; e.g. direction 90 gives π/2, so cos is about 0 and all the
        // acceleration goes to Y.
        float angle = (float) (direction * Math.PI / 180);
        mVelocityX = (float) (acceleration * Math.cos(angle));
        mVelocityY = (float) (acceleration * Math.sin(angle));
    }

    @Override
    public void apply(Particle particle, long currentTimeMillis) {
        // Seconds since the particle's last update. Position moves by acceleration times dt
        // squared, e.g. 10 px/s² over 0.5 s gives 2.5 px.
        float dt = (currentTimeMillis - particle.mLastUpdate) / 1000f;
        particle.mCurrentX += mVelocityX * (dt * dt);
        particle.mCurrentY += mVelocityY * (dt * dt);
    }
}
