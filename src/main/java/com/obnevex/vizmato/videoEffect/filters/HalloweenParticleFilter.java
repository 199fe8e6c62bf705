/*
 * Particle filter that only chooses filter type 61 and the Halloween effect for ParticleFilter.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.particlesystem.EffectType;

class HalloweenParticleFilter extends ParticleFilter {
    HalloweenParticleFilter(GlHelper glHelper) {
        super(glHelper, 61, EffectType.PARTICLE_EFFECT_HALLOWEEN);
    }
}
