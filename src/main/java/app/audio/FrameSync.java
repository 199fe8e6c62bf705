/*
 * Paces audio and video frames against the wall clock and against each other, and reports stalls
 * and resumes to a listener. In the default video mode, audio frames are throttled to wall-clock
 * time, while video frames sleep until the deadline that awaitFrame last set and publish their lag
 * in lagUs. syncAudioFrame reads lagUs and blocks the audio thread while video runs more than 50
 * ms behind; awaitFrame waits on the same lock while audio is blocked. enableAudio switches video
 * frames to wall-clock throttling. resetSync and stopAudio raise pending flags so that the next
 * frame rebases its clock instead of sleeping.
 */
package app.audio;

import android.util.Log;

import app.audio2.TimestampMapper;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Synchronizes video frame timing with a time base and signals stalls/resumes to the caller.
 */
class FrameSync {
    private static final String TAG = "FrameSync";
    private final TimestampMapper videoClock;
    private final TimestampMapper audioClock;
    private final SyncListener callback;
    /**
     * Last reported playback time; syncVideoFrame stops updating it while the clock is paused.
     */
    private final AtomicLong currentUs = new AtomicLong(0);
    /**
     * Written by paceVideo as deadline minus frame time; a value below -50,000 makes
     * syncAudioFrame stall until it returns to zero or above.
     */
    private final AtomicLong lagUs = new AtomicLong(0);
    private final AtomicLong latestAudioUs = new AtomicLong(0);
    /**
     * A deadline of -1 turns pacing off, so paceVideo lets every frame through without sleeping.
     */
    private final AtomicLong frameDeadlineUs = new AtomicLong(0);
    private final Object lock = new Object();
    boolean stopped = false;
    private long lastPts;
    private long baseTimeUs;
    private boolean videoMode;
    private boolean audioStalled = false;
    private boolean resetPending = false;
    private boolean seekPending = false;
    private volatile boolean stalled;
    private boolean clockPaused;

    FrameSync(SyncListener listener) {
        callback = listener;
        videoMode = true;
        audioClock = new TimestampMapper(1);
        videoClock = new TimestampMapper(1);
    }

    /**
     * With flag set, or on the first call, the frame becomes the new base and returns at once.
     * Otherwise it sleeps until wall time has advanced as much as the timestamp has. Example:
     * lastPts 1,000,000 and d 1,033,333 give a target of base plus 33,333 µs; it sleeps in steps
     * of at most 50 ms until within 100 µs, then moves base and lastPts forward by 33,333.
     */
    private boolean throttle(long d, boolean flag) {
        if (flag) {
            lastPts = d;
            baseTimeUs = System.nanoTime() / 1000;
            return true;
        }
        if (baseTimeUs == 0) {
            baseTimeUs = System.nanoTime() / 1000;
            lastPts = d;
            return true;
        }
        long ptsDiff = d - lastPts;
        // A backward timestamp rebases lastPts and is let through with no wait; an equal timestamp
        // returns false without sleeping.
        if (ptsDiff < 0) {
            Log.w(TAG, "Weird, Timestamp went backward");
            lastPts = d;
            ptsDiff = 0;
        } else {
            if (ptsDiff == 0) {
                Log.i(TAG, "Warning: current frame and previous frame had same timestamp");
                return false;
            } else if (ptsDiff > 10000000) {
                Log.i(TAG, "Inter-frame pause was " + ptsDiff / 1000000 + "sec, capping at 5 sec");
                ptsDiff = 5000000;
            }
        }
        long targetUs = baseTimeUs + ptsDiff;
        long now;
        for (now = System.nanoTime() / 1000; now < targetUs - 100L; now = System.nanoTime() / 1000) {
            long sleepDiff = targetUs - now;
            if (sleepDiff > 50000L) {
                sleepDiff = 50000;
            } else if (sleepDiff < 0L) {
                return false;
            }
            try {
                // Converts microseconds into the millisecond and nanosecond arguments: 33,333 µs
                // becomes 33 ms plus 333,000 ns.
                Thread.sleep(sleepDiff / 1000, (int) (sleepDiff % 1000) * 1000);
            } catch (InterruptedException ignore) {
            }
        }
        baseTimeUs += ptsDiff;
        lastPts += ptsDiff;
        return true;
    }

    /**
     * Compares the frame time with the deadline set by awaitFrame, minus a 5 ms margin. Example:
     * deadline 1,100,000 and d 1,000,000 give lagDiff 95,000, so it sleeps 95 ms and returns true.
     * A lagDiff below -50,000 reports one stall and returns false without sleeping.
     */
    private boolean paceVideo(long d, boolean flag) {
        if (flag) {
            frameDeadlineUs.set(d);
            return true;
        } else {
            long expected = frameDeadlineUs.get();
            if (expected == -1) {
                return true;
            }

            long lagDiff = d - expected - 5000;
            lagUs.set(lagDiff);
            if (lagDiff < -50000L) {
                if (!stalled) {
                    stalled = true;
                    callback.onStall(0);
                }
                return false;
            }
            if (lagDiff > 0) {
                // A wait over 2 s is reported as a stall and cut to 2 s; a normal positive wait
                // after a stall reports a resume first.
                if (lagDiff > 2000000) {
                    stalled = true;
                    callback.onStall(0);
                    lagDiff = 2000000;
                } else if (stalled) {
                    stalled = false;
                    callback.onResume();
                }
                try {
                    Thread.sleep(lagDiff / 1000, (int) (lagDiff % 1000) * 1000);
                } catch (InterruptedException ignore) {

                }
            }
            return true;
        }
    }

    long getTimeUs() {
        return currentUs.get();
    }

    void enableAudio() {
        videoMode = false;
        stopAudio();
    }

    void flush() {
        resetSync();
    }

    /**
     * Makes the next audio frame rebase its throttle, turns deadline pacing off and resets the
     * audio timestamp mapper.
     */
    void stopAudio() {
        resetPending = true;
        frameDeadlineUs.set(-1);
        audioClock.reset();
    }

    void resetLag() {
        lagUs.set(0);
    }

    /**
     * Clears the lag, turns off deadline pacing and makes the next video frame rebase its clock.
     */
    void resetSync() {
        lagUs.set(0);
        seekPending = true;
        frameDeadlineUs.set(-1);
    }

    public void setPaused(boolean flag) {
        clockPaused = flag;
    }

    /**
     * Records waitTime as the current time and d as the video deadline. While audio is stalled it
     * blocks until syncAudioFrame wakes it, then returns false. Otherwise it returns true when d
     * is less than 10 ms past latestAudioUs, which syncVideoFrame sets to its mapped time plus 500
     * ms. Example: last video 2,000,000 gives 2,500,000, so d 2,505,000 returns true.
     */
    boolean awaitFrame(long d, long waitTime) {
        currentUs.set(waitTime);
        if (stopped) {
            return false;
        }
        frameDeadlineUs.set(d);
        if (audioStalled) {
            try {
                synchronized (lock) {
                    while (audioStalled) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return false;
        }
        return d - latestAudioUs.get() < 10000L;
    }

    void setTimeUs(long left) {
        currentUs.set(left);
    }

    void setSampleRate(int i) {
        videoClock.setMode(i);
        audioClock.setMode(i);
    }

    /**
     * Throttles in video mode only. While lagUs is below -50 ms it blocks this thread, polling
     * every 100 ms until lagUs is zero or above, which paceVideo, resetLag or resetSync can cause;
     * an interrupt forces the lag to zero. It then rebases, wakes awaitFrame and returns false for
     * that frame.
     */
    boolean syncAudioFrame(long i) {
        i = audioClock.mapTimestamp(i);

        if (videoMode) {
            throttle(i, resetPending);
            resetPending = false;
        } else {
            Log.e(TAG, "syncAudioFrame: called after removing audio track");
        }

        if (lagUs.get() < -50000L) {
            audioStalled = true;
            callback.onStall(0);
            try {
                while (lagUs.get() < 0) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException ie) {
                lagUs.set(0);
            }
            // Set before waking waiters so the throttle's next call rebases instead of sleeping to
            // catch up on the stalled time.
            resetPending = true;
            synchronized (lock) {
                audioStalled = false;
                lock.notify();
            }
            callback.onResume();
            return false;
        }
        return true;
    }

    /**
     * Returns false when stopped, when deadline pacing rejects the frame, or while audio is
     * stalled. seekPending is consumed by whichever pacing path runs.
     */
    boolean syncVideoFrame(long d) {
        if (!clockPaused) {
            currentUs.set(d);
        }

        if (stopped) {
            return false;
        }

        d = videoClock.mapTimestamp(d);
        latestAudioUs.set(d + 500000);

        boolean paced = true;
        if (videoMode) {
            paced = paceVideo(d, seekPending);
        } else {
            throttle(d, seekPending);
        }

        seekPending = false;
        return paced && !audioStalled;

    }

    interface SyncListener {
        void onStall(long stallDurationMs);

        void onResume();
    }
}
