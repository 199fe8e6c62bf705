/*
 * Contract for objects that set one property of a newly created particle, using the supplied
 * Random.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.initializers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

public interface ParticleInitializer {
    void initParticle(Particle p, Random r);
}
