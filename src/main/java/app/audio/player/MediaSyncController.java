/*
 * Paces decoded audio and video frames against the wall clock and against each other.
 * syncAudioFrame maps each audio timestamp through a TimestampMapper and sleeps in paceFrame until
 * its slot. syncVideoFrame maps video timestamps and, while the audio track is enabled,
 * throttleFrame sleeps relative to videoClock and stores the gap in audioLag. When audioLag drops
 * below -50,000, the audio side stalls until it recovers; audioStalled and the shared lock then
 * hold video back, and SyncCallback hears onVideoLate and onVideoCatchUp. flushAudio, resetVideo
 * and start set first-frame flags and videoClock to -1, so the next frame re-anchors the clocks.
 */
package app.audio.player;

import android.util.Log;

import app.audio2.TimestampMapper;

import java.util.concurrent.atomic.AtomicLong;

class MediaSyncController {
    private static final String TAG = "MediaSyncController";

    /**
     * paceFrame anchors, in microseconds; a startWallClock of 0 means no anchor yet.
     */
    private long lastTimestamp;
    private long startWallClock;
    private boolean holdTimestamps;
    private volatile boolean stalled;
    /**
     * While true, shouldRenderVideo and syncVideoFrame return false at once.
     */
    boolean flushing = false;
    private volatile boolean audioStalled = false;
    private boolean audioFirstFrame = false;
    private boolean videoFirstFrame = false;
    private final AtomicLong audioTime = new AtomicLong(0);
    /**
     * Written by throttleFrame and read by syncAudioFrame, so the two threads communicate through
     * it.
     */
    private final AtomicLong audioLag = new AtomicLong(0);
    private final AtomicLong videoDeadline = new AtomicLong(0);
    /**
     * -1 means unset, and throttleFrame then lets frames through without sleeping.
     */
    private final AtomicLong videoClock = new AtomicLong(0);

    private final SyncCallback callback;
    private boolean audioTrackEnabled;
    private final TimestampMapper audioQueue;
    private final TimestampMapper videoQueue;
    private final Object lock = new Object();

    interface SyncCallback {
        void onVideoLate(long thisNs);
        void onVideoCatchUp();
    }

    /**
     * Example: lastTimestamp 1,000,000 and a frame at 1,033,333 make the target startWallClock +
     * 33,333. The loop naps in slices of at most 50 ms until within 100 µs of the target. A
     * repeated timestamp returns false without sleeping, a backward jump re-anchors, and gaps over
     * 10 s are capped to 5 s.
     */
    private boolean paceFrame(long timestampNs, boolean syncToThis) {
        if (syncToThis) {
            // Just grab current clock
            lastTimestamp = timestampNs;
            startWallClock = System.nanoTime() / 1000;
            return true;
        }

        if (startWallClock == 0) {
            startWallClock = System.nanoTime() / 1000;
            lastTimestamp = timestampNs;
            return true;
        }
        long sleepTimeUs = timestampNs - lastTimestamp;

        if (sleepTimeUs < 0) {
            Log.w(TAG, "Weird, Timestamp went backward");
            sleepTimeUs = 0;
            lastTimestamp = timestampNs;
        } else if (sleepTimeUs == 0) {
            Log.i(TAG, "Warning: current frame and previous frame had same timestamp");
            return false;
        } else if (sleepTimeUs > 10000000) {
            Log.i(TAG, "Inter-frame pause was " + (sleepTimeUs / 1000000)
                    + "sec, capping at 5 sec");
            sleepTimeUs = 5000000;
        }

        long nowUs;
        // Wait until the target wall-clock time.
        long finalTargetUs = startWallClock + sleepTimeUs;
        nowUs = System.nanoTime() / 1000;
        while (nowUs < (finalTargetUs - 100)) {
            long waitUs = finalTargetUs - nowUs;
            if (waitUs > 50000) {
                waitUs = 50000;
            } else if (waitUs < 0) {
                return false;
            }
            try {
                // Splits microseconds into the milliseconds and nanoseconds that Thread.sleep
                // takes.
                Thread.sleep(waitUs / 1000, (int) (waitUs % 1000) * 1000);
            } catch (InterruptedException e) {
                // Interrupted, just wake up and run
            }
            nowUs = System.nanoTime() / 1000; // get a fresh timestamp on our clock (that just woke from sleep)
        }
        // Anchors advance by the scheduled interval, not the actual wake time, so oversleeping on
        // one frame does not shift later targets.
        startWallClock += sleepTimeUs;
        lastTimestamp += sleepTimeUs;

        return true;
    }

    /**
     * Example: timestamp 2,040,000 with videoClock 2,000,000 gives 35,000 µs of sleep after the
     * 5,000 margin. Below -50,000 the frame is dropped and onVideoLate fires once per stall. Over
     * 2 s the sleep is capped at 2 s and onVideoLate fires; otherwise a pending stall is cleared
     * with onVideoCatchUp.
     */
    private boolean throttleFrame(long timestampNs, boolean clockstart) {
        if (clockstart) {
            // Just grab current clock
            videoClock.set(timestampNs);
            return true;
        }
        long videoTime = videoClock.get();
        if (videoTime == -1L) {
            return true;
        }
        long sleepTimeUs = timestampNs - videoTime;
        sleepTimeUs -= 5000;
        audioLag.set(sleepTimeUs);

        if (sleepTimeUs < -50000) {  // magic # limit to catch up
            if (!stalled) {
                stalled = true;
                callback.onVideoLate(0L);
            }
            return false;
        } else if (sleepTimeUs > 0) {
            if (sleepTimeUs > 2000000) {
                stalled = true;
                sleepTimeUs = 2000000;
                callback.onVideoLate(0L);
            } else if (stalled) {
                stalled = false;
                callback.onVideoCatchUp();
            }
            try {
                Thread.sleep(sleepTimeUs / 1000, (int) (sleepTimeUs % 1000) * 1000);
            } catch (InterruptedException e) {
                // Interrupted, just wake up and run
            }
        }
        return true;
    }

    MediaSyncController(SyncCallback callback) {
        this.callback = callback;
        this.audioTrackEnabled = true; // default case.
        this.audioQueue = new TimestampMapper(1);
        this.videoQueue = new TimestampMapper(1);
    }

    long getAudioTime() {
        return audioTime.get();
    }

    void setTrackSize(int usPerFrame) {
        videoQueue.setMode(usPerFrame);
        audioQueue.setMode(usPerFrame);
    }

    public void setHoldTimestamps(boolean holdTimestamps) {
        this.holdTimestamps = holdTimestamps;
    }

    /**
     * Turns off the audio pacing path, so video falls back to paceFrame and syncAudioFrame only
     * logs.
     */
    void start() {
        audioTrackEnabled = false;
        flushAudio();
    }

    void flushAudio() {
        audioFirstFrame = true;
        videoClock.set(-1L);
        audioQueue.reset();
    }

    void resetAudioLag() {
        audioLag.set(0L);
    }

    void resetVideo() {
        audioLag.set(0L);
        videoFirstFrame = true;
        videoClock.set(-1L);
    }

    void pauseVideo() {
        resetVideo();
    }

    /**
     * During a stall this polls every 100 ms until the video side raises audioLag to 0 or more, or
     * resetAudioLag or resetVideo does. An interrupt forces it to 0. The audio clock then
     * re-anchors, waiters on lock are woken, and false is returned.
     */
    boolean syncAudioFrame(long systemTimestamp) {
        long timestamp = audioQueue.mapTimestamp(systemTimestamp);
        if (audioTrackEnabled) {
            paceFrame(timestamp, audioFirstFrame);
            audioFirstFrame = false;
        } else {
            Log.e(TAG, "syncAudioFrame: called after removing audio track");
        }

        if (audioLag.get() < -50000) { // magic # limit to catch up
            audioStalled = true;
            callback.onVideoLate(0L); // stall video on occasion of frame rate limit.
            try {
                while (audioLag.get() < 0) Thread.sleep(100);
            } catch (InterruptedException e) {
                audioLag.set(0L);
            }
            audioFirstFrame = true;
            synchronized (lock) {
                audioStalled = false;
                lock.notifyAll();
            }
            callback.onVideoCatchUp();
            return false;
        }
        return true;
    }

    boolean shouldRenderVideo(long systemTimestamp, long audioTS) {
        audioTime.set(audioTS);
        if (flushing) {
            return false;
        }
        videoClock.set(systemTimestamp);
        // Waits on lock, at most 100 ms per call, while syncAudioFrame reports a stall.
        if (audioStalled) {
            try {
                synchronized (lock) {
                    if (audioStalled) lock.wait(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }
        // videoDeadline is the mapped timestamp plus 500,000, so a frame renders while under
        // 10,000 past that deadline.
        return (systemTimestamp - videoDeadline.get()) < 10000; // magic constant: how much late frame is OK
    }

    void setAudioTime(long systemTimestamp) {
        audioTime.set(systemTimestamp);
    }

    /**
     * When flushing, audioTime is updated only if holdTimestamps is false; otherwise it is set
     * unconditionally below. Frames are refused while the audio side is stalled.
     */
    boolean syncVideoFrame(long systemTimestamp) {
        if (!holdTimestamps) audioTime.set(systemTimestamp);
        if (flushing) {
            return false;
        }
        audioTime.set(systemTimestamp);
        long timestamp = videoQueue.mapTimestamp(systemTimestamp);
        boolean ret;
        videoDeadline.set(timestamp + 500000);
        if (audioTrackEnabled) {
            ret = throttleFrame(timestamp, videoFirstFrame);
        } else {
            paceFrame(timestamp, videoFirstFrame);
            ret = true;
        }
        videoFirstFrame = false;
        return ret && !audioStalled;
    }
}
