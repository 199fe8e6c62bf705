/*
 * Selects which effect EffectFactory.create builds; PARTICLE_EFFECT_BUBBLE is handled by its
 * default branch.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

public enum EffectType {
    PARTICLE_EFFECT_FLUTTER,
    PARTICLE_EFFECT_COLOR_BOMB,
    PARTICLE_EFFECT_HAPPYMOJI,
    PARTICLE_EFFECT_HALLOWEEN,
    PARTICLE_EFFECT_BUBBLE_POP,
    PARTICLE_EFFECT_SNOW_FALL,
    PARTICLE_EFFECT_BUBBLE,
}
