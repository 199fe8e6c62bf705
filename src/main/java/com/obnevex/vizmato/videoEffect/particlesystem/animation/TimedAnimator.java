/*
 * Holds the linear interpolation that the alpha, rotation and scale animators share. Each subclass
 * only decides which particle field the value goes into.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.animation;

/**
 * Base of the animators that go from an initial to a final value between two times in
 * milliseconds: the initial value before startMillis, the final one after endMillis, linear in
 * between.
 */
abstract class TimedAnimator implements ParticleAnimator {
    private final float initialValue;
    private final float finalValue;
    private final long startMillis;
    private final long endMillis;

    TimedAnimator(float initialValue, float finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    float valueAt(long elapsedMillis) {
        // This is checked first. If endMillis is at or before startMillis, each call returns
        // either the initial or the final value, so the division below never gets a zero span.
        if (elapsedMillis <= startMillis) {
            return initialValue;
        }
        if (elapsedMillis >= endMillis) {
            return finalValue;
        }
        // Example: from 0 to 10 between 100 and 300 ms, elapsed 150 gives a fraction of 50 / 200 =
        // 0.25 and a value of 2.5.
        float fraction = (float) (elapsedMillis - startMillis) / (endMillis - startMillis);
        return initialValue + (finalValue - initialValue) * fraction;
    }
}
