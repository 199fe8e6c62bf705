package com.obnevex.vizmato.videoEffect.particlesystem.modifiers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * Implement this interface to create custom modifiers
 * 
 */
public interface ParticleModifier {
    /**
     * Updates the particle SINGLE parameter. It may be the angle, speed, position, alpha etc.
     * 
     * @param particle particle to be modified
     * @param miliseconds time in miliseconds
     */
    void apply(Particle particle, long miliseconds);

}
