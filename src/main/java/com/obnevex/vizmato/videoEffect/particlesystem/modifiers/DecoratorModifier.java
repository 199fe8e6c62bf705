/*
 * Turns elapsed time into a frame index of a decorator sequence stored on the particle: frame 0
 * before the start, the last frame from the end time on unless repeating, otherwise a frame picked
 * by time that wraps around when repeat is on.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.modifiers;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

public class DecoratorModifier implements ParticleModifier {

	private final boolean REPEAT_ANIMATION;
	private long mStartTime;
	private long mEndTime;
	private long mDuration;
	private int mLastIndex;
	private float mDurationPerFrame;

	public DecoratorModifier(boolean mRep, int decoratorSequenceLength, long startTime, long endTime) {

		REPEAT_ANIMATION = mRep;
		mStartTime = startTime;
		mEndTime = endTime;
		mDuration = mEndTime - mStartTime;
		// Frames get equal slices of the window: 4 frames over 0..1000 ms gives 250 ms each, so
		// 600 ms maps to index 2.
		mDurationPerFrame = (float) mDuration / decoratorSequenceLength;
		mLastIndex = decoratorSequenceLength-1;
	}

	@Override
	public void apply(final Particle particle, final long milliseconds) {

		if (milliseconds < mStartTime) {
			particle.mDecoratorSequenceIndex = 0;
		} else if (milliseconds >= mEndTime && !REPEAT_ANIMATION) {
			particle.mDecoratorSequenceIndex = mLastIndex;
		} else {
			update(particle, milliseconds);
		}
	}

	public void update(Particle p, long ms) {
		long diffTime = ms - mStartTime;

		if (diffTime > mDuration) {
			if (REPEAT_ANIMATION) {
				// Looping wraps the elapsed time, so 1300 ms over a 1000 ms window becomes 300,
				// index 1.
				diffTime = diffTime % mDuration;
			} else {
				return;
			}
		}

		p.mDecoratorSequenceIndex = (int) (diffTime/mDurationPerFrame);

		//safe guard, to avoid IndexOutOfBounds errors. This should never happen, just in case...
		if (p.mDecoratorSequenceIndex > mLastIndex) {
			p.mDecoratorSequenceIndex = mLastIndex;
		}

	}

}
