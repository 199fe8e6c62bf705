package com.obnevex.vizmato.videoEffect.particlesystem.modifiers;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * Particle modifier for alpha fading
 * 
 */
public class AlphaModifier implements ParticleModifier {

    private float mInitialValue;
    private float mFinalValue;
    private float mDuration;
    private float mValueIncrement;
    private long mStartTime;
    private long mEndTime;
    private Interpolator mInterpolator;

    /**
     * Creates an AlphaModifier
     *
     * @param initialValue initial particle alpha (0 => 255)
     * @param finalValue final particle alpha (0 => 255)
     * @param startTime time (in milliseconds) when this modifier should start affecting the alpha of
     *        the particles
     * @param endTime time (in milliseconds) when this modifier should end affecting the alpha of the
     *        particles
     */
    public AlphaModifier(int initialValue, int finalValue, long startTime, long endTime) {
        this(initialValue, finalValue, startTime, endTime, new LinearInterpolator());
    }

    /**
     * Creates an AlphaModifier with a specified interpolator
     *
     * @param initialValue initial particle alpha (0 => 255)
     * @param finalValue final particle alpha (0 => 255)
     * @param startTime time (in milliseconds) when this modifier should start affecting the alpha of
     *        the particles
     * @param endTime time (in milliseconds) when this modifier should end affecting the alpha of the
     *        particles
     * @param interpolator interpolator to use for the alpha transition
     */
    public AlphaModifier(int initialValue, int finalValue, long startTime, long endTime,
            Interpolator interpolator) {
        // Alpha is kept as a 0..1 fraction; e.g. 255 becomes 1.0 and 128 about 0.502.
        mInitialValue = initialValue / 255f;
        mFinalValue = finalValue / 255f;
        mStartTime = startTime;
        mEndTime = endTime;
        mDuration = mEndTime - mStartTime;
        mValueIncrement = mFinalValue - mInitialValue;
        mInterpolator = interpolator;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        // Before start the initial alpha is held and after end the final alpha; only the window in
        // between is interpolated.
        if (miliseconds < mStartTime) {
            particle.mAlpha = mInitialValue;
        } else if (miliseconds > mEndTime) {
            particle.mAlpha = mFinalValue;
        } else {
            // Progress runs from 0 at start to 1 at end and is then reshaped by the interpolator;
            // e.g. start 1000, end 3000, time 2000 gives 0.5 with the linear default.
            float res = mInterpolator.getInterpolation(((float) (miliseconds - mStartTime))
                    / mDuration);
            // E.g. fading 255 to 0 at progress 0.5 gives alpha 0.5.
            particle.mAlpha = mInitialValue + mValueIncrement * res;
        }
    }
}
