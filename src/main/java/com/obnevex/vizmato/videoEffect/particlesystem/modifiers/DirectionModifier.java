package com.obnevex.vizmato.videoEffect.particlesystem.modifiers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * A DirectionModifier changes the direction of the particles
 * 
 */
public class DirectionModifier implements ParticleModifier {

    /** acceleration, in pixels per second (velocity increase per second) */
    private float mVelocityX;
    private float mVelocityY;

    /**
     * Creates a new DirectionModifier calculating the X and Y components from the
     * given velocity and direction
     * 
     * @param velocity velocity in pixels
     * @param direction direction, expressed as angles. 0 is east, and the angle
     *        increases counter-clockwise.
     */
    public DirectionModifier(float velocity, float direction) {
        // Degrees to radians; e.g. 180 gives cos -1, so the particle moves toward negative X.
        float angle = (float) (direction * Math.PI / 180);
        mVelocityX = (float) (velocity * Math.cos(angle));
        mVelocityY = (float) (velocity * Math.sin(angle));
    }

    @Override
    public void apply(Particle particle, long currentTimeMillis) {
        // Displacement uses dt squared, as in AccelerationModifier, not velocity times dt.
        float dt = (currentTimeMillis - particle.mLastUpdate) / 1000f;
        particle.mCurrentX += mVelocityX * (dt * dt);
        particle.mCurrentY += mVelocityY * (dt * dt);
    }

    public void setValues(float velocity, float direction) {
        // Direction is wrapped by 360 first; e.g. 450 becomes 90. A negative input keeps its sign,
        // so -90 stays -90.
        float angle = (float) (direction % 360 * Math.PI / 180);
        mVelocityX = (float) (velocity * Math.cos(angle));
        mVelocityY = (float) (velocity * Math.sin(angle));
    }
}
