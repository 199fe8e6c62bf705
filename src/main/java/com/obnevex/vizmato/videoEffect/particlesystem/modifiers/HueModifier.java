/*
 * Shifts a particle's hue by an offset that moves from an initial to a final value over a time
 * window, adding it to the particle's own starting hue. Before the window the initial offset
 * holds, after it the final one, and in between the interpolator shapes the progress.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.modifiers;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * Particle modifier for hue changing
 * 
 */
public class HueModifier implements ParticleModifier {

    private float mInitialValue;
    private float mFinalValue;
    private float mDuration;
    private float mValueIncrement;
    private long mStartTime;
    private long mEndTime;
    private Interpolator mInterpolator;

    public HueModifier(int initialValue, int finalValue, long startTime, long endTime) {
        this(initialValue, finalValue, startTime, endTime, new LinearInterpolator());
    }

    public HueModifier(int initialValue, int finalValue, long startTime, long endTime,
            Interpolator interpolator) {
        // Degrees become fractions of a full turn, so 180 is stored as 0.5.
        mInitialValue = initialValue / 360f;
        mFinalValue = finalValue / 360f;
        mStartTime = startTime;
        mEndTime = endTime;
        mDuration = mEndTime - mStartTime;
        mValueIncrement = mFinalValue - mInitialValue;
        mInterpolator = interpolator;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        if (miliseconds < mStartTime) {
            particle.mHueValue = particle.mInitialHue + mInitialValue;
        } else if (miliseconds > mEndTime) {
            particle.mHueValue = particle.mInitialHue + mFinalValue;
        } else {
            // Linear example for 0 to 180 degrees over 0..1000 ms: at 500 ms the progress is 0.5,
            // giving an offset of 0 + 0.5 * 0.5 = 0.25.
            float res = mInterpolator.getInterpolation(((float) (miliseconds - mStartTime))
                    / mDuration);
            particle.mHueValue = particle.mInitialHue + (mInitialValue + mValueIncrement * res);
        }
    }
}
