/*
 * Builds a new particle effect for each EffectType. Each builder creates a ParticleSystem with a
 * pool size and a particle lifetime in ms. It adds initializers, which run on each particle at
 * activation, and modifiers, which are handed to each particle when it activates. It then wraps
 * the system and an array of drawable ids in a ParticleSystemManager. The builders share no state,
 * so every call returns an independent system, and types missing from the switch fall back to
 * hearts.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.videoEffect.particlesystem.modifiers.AccelerationModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.modifiers.AlphaModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.modifiers.BounceModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.modifiers.DecoratorModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.modifiers.HueModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.modifiers.ScaleModifier;

public class ParticleSystemGenerator {

    /**
     * Each call builds a fresh system; the default branch covers every type not listed.
     */
    public static ParticleSystemManager createParticleSystemFromEffectId(EffectType effectType) {
        ParticleSystemManager particleSystemManager;
        switch (effectType) {
            case PARTICLE_EFFECT_HAPPYMOJI:
                particleSystemManager = getHappymojiSystem();
                break;
            case PARTICLE_EFFECT_COLOR_BOMB:
                particleSystemManager = getColorBombSystem();
                break;
            case PARTICLE_EFFECT_FLUTTER:
                particleSystemManager = getFlutterSystem();
                break;
            case PARTICLE_EFFECT_HALLOWEEN:
                particleSystemManager = getHalloweenSystem();
                break;
            case PARTICLE_EFFECT_BUBBLE_POP:
                particleSystemManager = getBubblePopSystem();
                break;
            case PARTICLE_EFFECT_SNOW_FALL:
                particleSystemManager = getSnowFallSystem();
                break;

            default:
                particleSystemManager = getHearts();
        }

        return particleSystemManager;
    }

    private static ParticleSystemManager getBubblePopSystem() {
        // A pool of 60 particles that live 2400 ms each; setSpeedRange sends them in any direction
        // from 0 to 360 degrees.
        ParticleSystem ps = new ParticleSystem(60, 2400);
        ps.setSpeedRange(0.1f, 0.2f);
        ps.setScaleRange(0.15f, 0.25f);
        ps.setRotationSpeedRange(-100.1f, 100.2f);

        ps.addModifier(new DecoratorModifier(false, 12, 2300, 2400));

        // Twelve entries, the last of which is a transparent texture.
        int[] bubbleDrawableIds = {
                R.drawable.bubble_1,
                R.drawable.bubble_2,
                R.drawable.bubble_3,
                R.drawable.bubble_4,
                R.drawable.bubble_5,
                R.drawable.bubble_6,
                R.drawable.bubble_7,
                R.drawable.bubble_8,
                R.drawable.bubble_9,
                R.drawable.bubble_10,
                R.drawable.bubble_11,
                R.drawable.transparent_texture};


        ParticleSystemManager particleSystemManager = new ParticleSystemManager(ps, 10, bubbleDrawableIds);
        return particleSystemManager;
    }

    private static ParticleSystemManager getColorBombSystem() {
        // Randomizes scale, hue over the full 0 to 360 range, speed, spin and starting angle; the
        // decorator index range of 2 matches the two drawables below.
        ParticleSystem ps = new ParticleSystem(50, 1700);
        ps.setScaleRange(0.2f, 1.2f);
        ps.setHueRange(0, 360);
        ps.setSpeedRange(0.05f, 0.1f);
        ps.setRotationSpeedRange(1.2f, 4f);
        ps.setInitialRotationRange(0, 360);
        ps.setDecoratorIndexRange(2);
        // Alpha falls from 255 to 0 between 500 ms and 1700 ms, the particle lifetime.
        ps.addModifier(new AlphaModifier(255, 0, 500, 1700));
        ps.addModifier(new ScaleModifier(.3f, 2f, 10, 1700));

        ps.addModifier(new AccelerationModifier(6.2f, 90f));
        int[] drawables = {R.drawable.holy_01, R.drawable.holy_02};

        ParticleSystemManager particleSystemManager = new ParticleSystemManager(ps, 20, drawables);
        return particleSystemManager;
    }


    private static ParticleSystemManager getDraw() {
        // Pool of 3000 particles living 15000 ms; with the cap at 2, the break lets at most 3
        // particles start per update, and no initializers are added.
        ParticleSystem ps = new ParticleSystem(3000, 15000);
        ps.setMaxParticlePerUpdate(2);
        ps.addModifier(new AlphaModifier(255, 0, 13000, 15000));
        ps.addModifier(new ScaleModifier(.15f, 0.2f, 10, 1000));
        ps.addModifier(new HueModifier(0, 360, 1, 15000));

        int[] drawables = {R.drawable.firework};

        ParticleSystemManager particleSystemManager = new ParticleSystemManager(ps, 50, drawables);
        return particleSystemManager;
    }


    private static ParticleSystemManager getFlutterSystem() {
        // Horizontal speed runs from -0.6 to 0.6 and vertical from 0 to 1, so no particle starts
        // with a negative y velocity.
        ParticleSystem ps = new ParticleSystem(50, 2000);
        ps.setSpeedByComponentsRange(-0.6f, 0.6f, 0, 1);
        ps.setScaleRange(0.1f, 0.25f);
        ps.addModifier(new AccelerationModifier(10, 90f));
        int[] drawables = {R.drawable.heart};
        ParticleSystemManager particleSystemManager = new ParticleSystemManager(ps, 15, drawables);
        return particleSystemManager;
    }


    private static ParticleSystemManager getHalloweenSystem() {
        // Particles live 5000 ms and fade from 1000 ms onward; horizontal speed is ±0.4 and
        // vertical 0 to 0.2.
        ParticleSystem ps = new ParticleSystem(45, 5000);
        ps.setSpeedByComponentsRange(-0.4f, 0.4f, 0, 0.2f);
        ps.setDecoratorIndexRange(6);
        ps.setRotationSpeedRange(-200.1f, 200.2f);
        ps.addModifier(new AlphaModifier(255, 0, 1000, 5000));
        ps.addModifier(new ScaleModifier(0.1f, 0.2f, 100, 1000));

        // This one BounceModifier instance is both a particle modifier and registered through
        // addSurfaceListener, so the manager and every particle share the same object.
        BounceModifier bounceModifier = new BounceModifier();
        ps.addModifier(bounceModifier);

        // Ghost and skull each appear twice among the six entries.
        int[] drawables = {R.drawable.halloween_trumpkin,
                R.drawable.halloween_ghost, R.drawable.halloween_ghost,
                R.drawable.halloween_pumpkin, R.drawable.halloween_skull,
                R.drawable.halloween_skull};
        ParticleSystemManager particleSystemManager = new ParticleSystemManager(ps, 7, drawables);
        particleSystemManager.addSurfaceListener(bounceModifier);

        return particleSystemManager;
    }

    private static ParticleSystemManager getHappymojiSystem() {
        // Three decorator indices for the three drawables listed below.
        ParticleSystem ps = new ParticleSystem(50, 2000);
        ps.setSpeedByComponentsRange(-0.3f, 0.3f, 0, 1);
        ps.setDecoratorIndexRange(3);
        ps.addModifier(new AccelerationModifier(10, 90f));
        ps.addModifier(new ScaleModifier(0.1f, 0.3f, 100, 2000));
        int[] drawables = {R.drawable.like_01, R.drawable.love_01, R.drawable.love_02};
        ParticleSystemManager particleSystemManager = new ParticleSystemManager(ps, 15, drawables);
        return particleSystemManager;
    }


    private static ParticleSystemManager getHearts() {
        // The default effect; the constructor allocates all 9000 particles at once, and each lives
        // 1800 ms with speed 0.15 to 0.2 in any direction.
        ParticleSystem ps = new ParticleSystem(9000, 1800);
        ps.setSpeedRange(0.15f, 0.2f);
        ps.addModifier(new AccelerationModifier(0.1f, 270));
        ps.addModifier(new AlphaModifier(255, 0, 100, 1800));
        ps.addModifier(new ScaleModifier(.1f, 0.25f, 10, 1700));
        // Hue spans the full 0 to 360 range from 1 ms to the end of the 1800 ms life.
        ps.addModifier(new HueModifier(0, 360, 1, 1800));
        int[] drawables = {R.drawable.heart};

        ParticleSystemManager particleSystemManager = new ParticleSystemManager(ps, 200, drawables);
        return particleSystemManager;
    }

    private static ParticleSystemManager getSnowFallSystem() {
        // 150 particles living 4000 ms drift slowly at ±0.05 on both axes, spin fast, and fade
        // only in their last 1000 ms.
        ParticleSystem ps = new ParticleSystem(150, 4000);
        ps.setSpeedByComponentsRange(-0.05f, 0.05f, -0.05f, 0.05f);
        ps.setRotationSpeedRange(-400.1f, 400.2f);
        ps.setDecoratorIndexRange(3);
        ps.setScaleRange(0.05f, 0.25f);

        ps.addModifier(new AlphaModifier(255, 0, 3000, 4000));
        int[] snowDrawableIds = {
                R.drawable.snow_1,
                R.drawable.snow_2,
                R.drawable.snow_3
        };

        ParticleSystemManager particleSystemManager = new ParticleSystemManager(ps, 35, snowDrawableIds);
        return particleSystemManager;
    }
}
