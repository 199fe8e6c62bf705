package com.obnevex.vizmato.videoEffect.particlesystem.modifiers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;
import com.obnevex.vizmato.videoEffect.particlesystem.helper.SurfaceListener;

/**
 * This modifier simulates a bouncing particle. It makes particles fall as they were affected by
 * gravity, and hit an invisible floor at the bottom of the surface.
 *
 */
public class BounceModifier implements ParticleModifier, SurfaceListener {

	private static final float HEIGHT_FACTOR_LANDSCAPE = 1.05f;
	private static final float HEIGHT_FACTOR_EXTRA_LANDSCAPE = .80f;
	private static final float HEIGHT_FACTOR_PORTRAIT = 1.5f;
	private static final float HEIGHT_OFFSET_PORTRAIT = .08f;
	private static final float HEIGHT_OFFSET_LANDSCAPE = 0f;

	private static final float FRICTION_FACTOR = 1.2f;
	private static final float BOUNCE_DURATION_FACTOR = 1.5f;
	private static final float BOUNCE_TIME_FACTOR = 140f;
	private static final float GRAVITY_CONSTANT = 8.8f;


	private float mHalfHeightFactor;
	private float mHeightFactor;
	private float mHeightOffset;

	@Override
	public void apply(Particle particle, long currentTimeMillis) {

		//find current time as a fraction of the ttl
		float t = (float) currentTimeMillis / particle.mTimeToLive;
		// get time from the beginning
		long bounceTime = (long) (Math.pow(t,BOUNCE_DURATION_FACTOR) * currentTimeMillis);
		// Phase in radians. Every π of phase, about 440 ms of bounceTime, is one bounce.
		float tt = (float)bounceTime / BOUNCE_TIME_FACTOR;

		// Damping that flattens later bounces: 1 at t 0, and 0.55 raised to 8.8, about 0.005, at t
		// 1.
		float g = (float) Math.pow(1- (t*0.45f), GRAVITY_CONSTANT);

		// Multiplied back by mHeightFactor this is mInitialY plus mHalfHeightFactor, so at time 0
		// the particle sits at mInitialY plus mHeightOffset.
		float bounceFactor = (particle.mInitialY + mHalfHeightFactor) /  mHeightFactor;

		// The absolute cosine never drops below 0, so the particle never goes under the floor at
		// -mHalfHeightFactor + mHeightOffset.
		particle.mCurrentY = bounceFactor * (float) Math.abs(Math.cos(tt)) * g * mHeightFactor - mHalfHeightFactor + mHeightOffset;
	}

	/**
	 * Variant with a sin(x)/x envelope and a milder damping exponent; apply does not call it.
	 */
	public void apply_sinusoideal(Particle particle, long currentTimeMillis) {

		//find current time as a fraction of the ttl
		float t = (float) currentTimeMillis / particle.mTimeToLive;
		// get time from the beginning
		long bounceTime = (long) (Math.pow(t,BOUNCE_DURATION_FACTOR) * currentTimeMillis);
		float tt = (float)bounceTime / BOUNCE_TIME_FACTOR;

		float g = (float) Math.pow(1- (t*0.5f), FRICTION_FACTOR);

		float bounceFactor = (particle.mInitialY + mHalfHeightFactor) /  mHeightFactor;

		particle.mCurrentY = bounceFactor * (float) Math.abs(Math.sin(tt)/tt) * g * mHeightFactor - mHalfHeightFactor + mHeightOffset;
	}

	/**
	 * Wider than 1.4:1 uses 0.80, other landscape 1.05, and portrait 1.5 with offset 0.08. A
	 * square surface counts as portrait.
	 */
	@Override
	public void setSurfaceSize(int width, int height) {
		if (width > height) {
			float widthToHeightRatio = (float) width / (float) height;
			if (widthToHeightRatio>1.4f) {
				mHalfHeightFactor = HEIGHT_FACTOR_EXTRA_LANDSCAPE;
			} else {
				mHalfHeightFactor = HEIGHT_FACTOR_LANDSCAPE;
			}
			mHeightOffset = HEIGHT_OFFSET_LANDSCAPE;
		} else {
			mHalfHeightFactor = HEIGHT_FACTOR_PORTRAIT;
			mHeightOffset = HEIGHT_OFFSET_PORTRAIT;
		}
		mHeightFactor = mHalfHeightFactor * 2;
	}
}
