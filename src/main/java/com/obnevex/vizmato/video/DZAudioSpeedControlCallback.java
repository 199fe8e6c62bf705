package com.obnevex.vizmato.video;

import android.util.Log;

public class DZAudioSpeedControlCallback {
	private static final String TAG = "SpeedControlCallback";
	private static final long ONE_MILLION = 1000000L;

	private static final boolean CHECK_SLEEP_TIME = false;

	private long mPrevMonoUsec;
	private long mPrevPresentUsec;
	private DZSpeedController mSpeedController = new DZSpeedController(1);
	
	private boolean mLoopReset;
	private boolean mResetTimer = false;

    public long presentationTimeForCurrentFrame(long presentationTimeUsec)
    {
        return mSpeedController.presentationTimeForCurrentFrame(presentationTimeUsec);
    }

    public void resetTime()
{
	mResetTimer = true;
}

    public void setspeedEffect(int effect)
    {
        mSpeedController.setSpeedEffect(effect);
    }

    /**
     * This paces the caller in real time, sleeping until the timestamp delta since the previous
     * frame has passed on the monotonic clock. The timestamp is returned unchanged.
     */
    public long syncAudioFrame(long presentationTimeUsec) {
		if (mResetTimer) {
			mResetTimer = false;
			// After resetTime, both clocks are re-anchored to this frame without sleeping.
			mPrevPresentUsec = presentationTimeUsec;
			mPrevMonoUsec = System.nanoTime() / 1000;
			return presentationTimeUsec;
		}
		// A value of zero marks the first call, which only records the anchors.
		if (mPrevMonoUsec == 0) {
			// First frame, record current time stamp and return.
			mPrevMonoUsec = System.nanoTime() / 1000;
            mPrevPresentUsec = presentationTimeUsec;
            
		} else {
            if(mLoopReset) {
            	// The previous frame is treated as one 30 fps frame earlier: 1000000/30 is 33333
            	// µs.
            	mPrevPresentUsec = presentationTimeUsec - 1000000/30;
            	mLoopReset = false;
            }
			// Compute the desired time delta between the previous frame and
			// this frame.
            long presentDiffUsec = presentationTimeUsec - mPrevPresentUsec;
			if (presentDiffUsec < 0) {
				Log.w(TAG, "Weird, video times went backward");
				mPrevPresentUsec = presentationTimeUsec;
				presentDiffUsec = 0;
			} else if (presentDiffUsec == 0) {
				Log.i(TAG,
						"Warning: current frame and previous frame had same timestamp");
			} else if (presentDiffUsec > 10 * ONE_MILLION) {
				Log.i(TAG, "Inter-frame pause was " + (presentDiffUsec / ONE_MILLION)
						+ "sec, capping at 5 sec");
				presentDiffUsec = 5 * ONE_MILLION;
			}

			long desiredUsec = mPrevMonoUsec + presentDiffUsec; // when we
																// want to
																// wake up
			long nowUsec = System.nanoTime() / 1000;
			// Wake up slightly early (100 usec fudge factor).
			while (nowUsec < (desiredUsec - 100)) {
				// Sleep until we reach the desired time. System.nanoTime() takes
				// several microseconds to execute, so we don't want to overshoot
				// and miss the deadline.
				long sleepTimeUsec = desiredUsec - nowUsec;
				// Each sleep is capped, so the loop re-reads the clock at least every half second.
				if (sleepTimeUsec > 500000) {
					// Cap a single sleep at half a second.
					sleepTimeUsec = 500000;
				}

				try {
					// The sleep is split into milliseconds and nanoseconds; for example, 1500 µs
					// becomes 1 ms plus 500,000 ns.
					Thread.sleep(sleepTimeUsec / 1000, (int) (sleepTimeUsec % 1000) * 1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

				nowUsec = System.nanoTime() / 1000;
			}

			// Advance times using calculated time values, not actual time
			// values.
			mPrevMonoUsec += presentDiffUsec;
			mPrevPresentUsec += presentDiffUsec;
		}

		return presentationTimeUsec;
	}

}
