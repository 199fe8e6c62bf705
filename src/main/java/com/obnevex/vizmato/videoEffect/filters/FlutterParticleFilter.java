/*
 * Particle filter fixed to the flutter effect type; all of its drawing comes from ParticleFilter.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.particlesystem.EffectType;

class FlutterParticleFilter extends ParticleFilter {
    FlutterParticleFilter(GlHelper glHelper) {
        super( glHelper, 60, EffectType.PARTICLE_EFFECT_FLUTTER );
    }
}
