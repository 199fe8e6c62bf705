/*
 * The hook that sets up a particle when it is spawned, taking its random values from the given
 * Random.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

/**
 * Sets a particle's starting values when the emitter takes it from the pool.
 */
public interface SpawnInitializer {
    void apply(Particle particle, Random random);
}
