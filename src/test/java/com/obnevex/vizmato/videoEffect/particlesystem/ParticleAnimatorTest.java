/*
 * Builds one Particle with a single animator, calls update with the time since spawn, and reads
 * the alpha or texture index the animator writes. spawned places the particle at the origin and
 * attaches only the animator under test.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

import static org.junit.Assert.assertEquals;

import com.obnevex.vizmato.videoEffect.particlesystem.animation.AlphaAnimator;
import com.obnevex.vizmato.videoEffect.particlesystem.animation.FrameAnimator;
import com.obnevex.vizmato.videoEffect.particlesystem.animation.ParticleAnimator;

import org.junit.Test;

import java.util.Collections;

/**
 * The particle presets fade and step frames by time since spawn, as in
 * EffectFactory's colour bomb (alpha 255 to 0 from 500 to 1700 ms) and bubble pop (12 frames
 * from 2300 to 2400 ms).
 */
public class ParticleAnimatorTest {

    private static Particle spawned(ParticleAnimator animator, long lifetime) {
        Particle particle = new Particle();
        particle.spawn(lifetime, 0f, 0f);
        particle.setup(0, Collections.singletonList(animator));
        return particle;
    }

    @Test
    public void alphaFadesLinearlyBetweenItsTimes() {
        Particle particle = spawned(new AlphaAnimator(255, 0, 500, 1700), 1700);
        particle.update(100);
        // 100 ms is before the fade starts at 500 ms, so the alpha of 255 reads as full, 1.0.
        assertEquals(1f, particle.getAlpha(), 1e-5f);
        particle.update(1100);
        // 1100 ms is (1100-500)/(1700-500) = 0.5 of the way through, so 255 fades to 127.5, read
        // as 0.5.
        assertEquals(0.5f, particle.getAlpha(), 1e-5f);
        particle.update(1700);
        assertEquals(0f, particle.getAlpha(), 1e-5f);
    }

    @Test
    public void framesStepThroughAndHoldTheLast() {
        Particle particle = spawned(new FrameAnimator(false, 12, 2300, 2400), 2600);
        // Starts from frame 0 so the check before the range sees the index untouched.
        particle.textureIndex = 0;
        particle.update(2000);
        assertEquals(0, particle.textureIndex);
        particle.update(2350);
        // 2350 ms is 50 of the 100 ms range, and half of 12 frames is frame 6.
        assertEquals(6, particle.textureIndex);
        particle.update(2500);
        // Past 2400 ms the index stays on 11, the last of frames 0 to 11, and does not wrap.
        assertEquals(11, particle.textureIndex);
    }
}
