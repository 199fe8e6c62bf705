/*
 * A particle filter that only selects the HAPPYMOJI particle effect type; all drawing comes from
 * ParticleFilter.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.particlesystem.EffectType;

class HappyMojiParticleFilter extends ParticleFilter {
    HappyMojiParticleFilter(GlHelper glHelper) {
        super(glHelper, 59, EffectType.PARTICLE_EFFECT_HAPPYMOJI);
    }
}
