/*
 * Particle filter that only selects the color-bomb effect type and passes the constant 58 to
 * ParticleFilter.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.particlesystem.EffectType;

class ColorBombParticleFilter extends ParticleFilter {

    ColorBombParticleFilter(GlHelper helper) {
        super(helper, 58, EffectType.PARTICLE_EFFECT_COLOR_BOMB);
    }
}
