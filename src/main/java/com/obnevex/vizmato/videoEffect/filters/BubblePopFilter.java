/*
 * A particle filter whose only own behavior is choosing the bubble-pop effect type; all drawing
 * comes from ParticleFilter.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.particlesystem.EffectType;

class BubblePopFilter extends ParticleFilter {
    BubblePopFilter(GlHelper glHelper) {
        super(glHelper, 63, EffectType.PARTICLE_EFFECT_BUBBLE_POP);
    }
}
