/*
 * Sets each new particle's phase to a random value between two bounds, given in either order. The
 * name speaks of position, but only the phase field is written.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.spawn;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

import java.util.Random;

/**
 * Gives each particle a random offset between the two bounds, kept in its phase. The emitter
 * places the particle after its initializers run, so the offset does not move the spawn point.
 */
public class PositionJitterInitializer implements SpawnInitializer {
    private final float minOffset;
    private final float maxOffset;

    public PositionJitterInitializer(float minOffset, float maxOffset) {
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
    }

    @Override
    public void apply(Particle particle, Random random) {
        // Equal bounds give exactly that value, with no random number drawn.
        particle.phase = Ranges.between(random, minOffset, maxOffset);
    }
}
