/*
 * Builds ready-made particle effects: create picks a builder by EffectType, and each builder
 * configures a ParticleEmitter with a pool size and a particle lifetime in milliseconds. It then
 * chains spawn-time initializers and per-frame animators onto that emitter and wraps it in a
 * ParticleEffect with a rate and a texture list. ParticleRenderer passes that rate as particles
 * per second, so about rate times lifetime particles are alive at once, capped by the pool. Where
 * addFrameSelect is used, its argument equals the length of that effect's texture array.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.videoEffect.particlesystem.animation.AlphaAnimator;
import com.obnevex.vizmato.videoEffect.particlesystem.animation.ForceAnimator;
import com.obnevex.vizmato.videoEffect.particlesystem.animation.FrameAnimator;
import com.obnevex.vizmato.videoEffect.particlesystem.animation.RotationAnimator;
import com.obnevex.vizmato.videoEffect.particlesystem.animation.ScaleAnimator;
import com.obnevex.vizmato.videoEffect.particlesystem.animation.VelocityAnimator;

public class EffectFactory {
    /**
     * A null type throws NullPointerException from the enum switch; PARTICLE_EFFECT_BUBBLE and any
     * value without its own case reach the default branch.
     */
    public static ParticleEffect create(EffectType type) {
        switch (type) {
            case PARTICLE_EFFECT_COLOR_BOMB: return createColorBomb();
            case PARTICLE_EFFECT_HAPPYMOJI : return createHappymoji();
            case PARTICLE_EFFECT_FLUTTER : return createFlutter();
            case PARTICLE_EFFECT_HALLOWEEN : return createHalloween();
            case PARTICLE_EFFECT_BUBBLE_POP : return createBubblePop();
            case PARTICLE_EFFECT_SNOW_FALL : return createSnowFall();
            default: return createBubble();
        }
    }

    private static ParticleEffect createBubblePop() {
        // Pool of 60 with a 2400 ms lifetime; at rate 10 per second about 24 particles are alive
        // at once.
        ParticleEmitter emitter = new ParticleEmitter(60, 2400);
        emitter.addScale(0.1f, 0.2f);
        emitter.addSpeed(0.15f, 0.25f);
        emitter.addPositionJitter(-100.1f, 100.2f);
        // The 12 passed here matches the 12 entries of the texture array below.
        emitter.addInitializer(new FrameAnimator(false, 12, 2300, 2400));

        int[] textures = {R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3, R.drawable.bubble_4,
                R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7, R.drawable.bubble_8,
                R.drawable.bubble_9, R.drawable.bubble_10, R.drawable.bubble_11, R.drawable.transparent_texture};
        return new ParticleEffect(emitter, 10, textures);
    }

    private static ParticleEffect createColorBomb() {
        // At rate 20 per second and a 1700 ms lifetime, about 34 of the 50 pooled particles are
        // alive at once.
        ParticleEmitter emitter = new ParticleEmitter(50, 1700);
        emitter.addSpeed(0.2f, 1.2f);
        emitter.addRotation(0, 360);
        emitter.addScale(0.05f, 0.1f);
        emitter.addPositionJitter(1.2f, 4.0f);
        emitter.addOrbit(0, 360);
        emitter.addFrameSelect(2);
        emitter.addInitializer(new AlphaAnimator(255, 0, 500, 1700));
        emitter.addInitializer(new ScaleAnimator(0.3f, 2.0f, 10, 1700));
        emitter.addInitializer(new ForceAnimator(6.2f, 90));

        int[] textures = { R.drawable.holy_01, R.drawable.holy_02 };
        return new ParticleEffect(emitter, 20, textures);
    }

    private static ParticleEffect createFlutter() {
        ParticleEmitter emitter = new ParticleEmitter(50, 2000);
        emitter.addSpread(-0.6f, 0.6f, 0, 1);
        emitter.addSpeed(0.1f, 0.25f);
        emitter.addInitializer(new ForceAnimator(10.0f, 90));

        int[] textures = { R.drawable.heart };
        return new ParticleEffect(emitter, 15, textures);
    }

    private static ParticleEffect createHalloween() {
        // Rate 7 per second with a 5000 ms lifetime keeps about 35 of the 45 particles alive.
        ParticleEmitter emitter = new ParticleEmitter(45, 5000);
        emitter.addSpread(-0.4f, 0.4f, 0, 0.2f);
        emitter.addFrameSelect(6);
        emitter.addPositionJitter(-200.1f, 200.2f);

        emitter.addInitializer(new AlphaAnimator(255, 0, 1000, 5000));
        emitter.addInitializer(new ScaleAnimator(0.1f, 0.2f, 100, 1000));
        // The same VelocityAnimator instance animates every particle and, through addListener
        // below, also receives surface size changes.
        VelocityAnimator velocity = new VelocityAnimator();
        emitter.addInitializer(velocity);

        ParticleEffect effect = new ParticleEffect(emitter, 7, new int[]{
                R.drawable.halloween_trumpkin, R.drawable.halloween_ghost, R.drawable.halloween_ghost,
                R.drawable.halloween_pumpkin, R.drawable.halloween_skull, R.drawable.halloween_skull });

        // Registers the animator so ParticleEffect.onSizeChanged forwards the surface width and
        // height to it.
        effect.addListener(velocity);
        return effect;
    }

    private static ParticleEffect createHappymoji() {
        ParticleEmitter emitter = new ParticleEmitter(50, 2000);
        emitter.addSpread(-0.3f, 0.3f, 0, 1);
        emitter.addFrameSelect(3);
        emitter.addInitializer(new ForceAnimator(10.0f, 90));
        emitter.addInitializer(new ScaleAnimator(0.1f, 0.3f, 100, 2000));
        return new ParticleEffect(emitter, 15, new int[]{
                R.drawable.like_01, R.drawable.love_01, R.drawable.love_02 });
    }

    private static ParticleEffect createBubble() {
        // The pool of 9000 far exceeds demand: 200 per second over 1800 ms keeps about 360 alive,
        // and emit adds at most 11 per update.
        ParticleEmitter emitter = new ParticleEmitter(9000, 1800);
        emitter.addScale(0.15f, 0.2f);
        emitter.addInitializer(new ForceAnimator(0.1f, 270));
        emitter.addInitializer(new AlphaAnimator(255, 0, 100, 1800));
        emitter.addInitializer(new ScaleAnimator(0.1f, 0.25f, 10, 1700));
        emitter.addInitializer(new RotationAnimator( 0, 360, 1, 1800));

        int[] textures = { R.drawable.heart };
        return new ParticleEffect(emitter, 200, textures);
    }

    private static ParticleEffect createSnowFall() {
        // 150 pooled particles against 35 per second over 4000 ms, about 140 live, leaves little
        // headroom; raising the rate or lifetime runs into the pool cap.
        ParticleEmitter emitter = new ParticleEmitter(150, 4000);
        emitter.addSpread(-0.05f, 0.05f, -0.05f, 0.05f);
        emitter.addPositionJitter(-400.1f, 400.2f);
        emitter.addFrameSelect(3);
        emitter.addSpeed(0.05f, 0.25f);
        emitter.addInitializer(new AlphaAnimator(255, 0, 3000, 4000));

        int[] textures = { R.drawable.snow_1, R.drawable.snow_2, R.drawable.snow_3 };
        return new ParticleEffect(emitter, 35, textures);
    }

}
