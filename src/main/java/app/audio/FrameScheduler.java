/*
 * Drives frame decoding across a Timeline, shifting each decoded timestamp by the active segment's
 * offsets and deciding which frames reach the listener. FrameDecoder callbacks pass through
 * decoderListener, which drops frames outside the trim window and, on decode steps, asks
 * TimelineTracker where playback goes next. switchSegment then reseeks or reopens the decoder. The
 * seeking and switching flags suppress that handling while a seek or clip change runs, and start
 * must precede pumpFrame so that a clip is open.
 */
package app.audio;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FrameScheduler {

    private static final String TAG = "FrameScheduler";
    private final MediaDecoder.DecoderCallback listener;
    private final FrameDecoder frameDecoder;
    private final TimelineTracker tracker;
    /**
     * lastPtsUs is the raw timestamp of the last checked frame, compared with clipEndUs to detect
     * the end of a segment; latestPtsUs is the shifted timestamp that ends the extractSingleFrame
     * wait.
     */
    private long latestPtsUs, lastPtsUs;
    private boolean seeking;
    /**
     * Lower bound on shifted timestamps during extractSingleFrame; -1 turns the check off.
     */
    private long minPtsUs = -1;
    private boolean switching = false;
    private boolean extractingFrame;
    private boolean active;

    private final Lock lock = new ReentrantLock(true);

    public FrameScheduler(Timeline timeline, Surface surface, MediaDecoder.DecoderCallback callback) {
        this.listener = callback;
        this.seeking = false;
        timeline.getClipCount();
        this.tracker = new TimelineTracker(timeline);
        this.frameDecoder = new FrameDecoder(surface, this.decoderListener);
    }

    /**
     * Only flushes; both callers reseek right after.
     */
    private void releaseFrameDecoder() {
        frameDecoder.flush();
    }

    /**
     * Instance field initializers run before the constructor body, so this is already set when the
     * constructor passes it to FrameDecoder.
     */
    private final MediaDecoder.DecoderCallback decoderListener = new MediaDecoder.DecoderCallback() {
        @Override
        public void onVideoResolutionChanged(int width, int height, int rotation) {
            listener.onVideoResolutionChanged(width, height, rotation);
        }

        @Override
        public void onDecodeStep() {
            if (!seeking && !switching) {
                // Reset so the same segment end is not handled twice.
                lastPtsUs = -1;
                int result = tracker.handleEndOfSegment();
                // At end of stream during an extraction, raising latestPtsUs to the total length
                // ends the wait loop instead of reporting a step.
                if (result == TimelineTracker.EOS_DETECTED) {
                    /* End of stream */
                    if (extractingFrame)
                        latestPtsUs = tracker.getDurationUs();
                    else
                        listener.onDecodeStep();
                } else {
                    switchSegment(result);
                }
            }
        }

        @Override
        public void onOutputBuffer(MediaCodec.BufferInfo info) {
            listener.onOutputBuffer(info);
        }

        @Override
        public boolean shouldRender(MediaCodec.BufferInfo info) {
            lastPtsUs = info.presentationTimeUs;
            // E.g. clipStartUs 2,000,000 and trimInUs 500,000 turn a decoded 2,300,000 into
            // 800,000, which is then checked against the trim window.
            info.presentationTimeUs += tracker.trimInUs;
            info.presentationTimeUs -= tracker.clipStartUs;

            latestPtsUs = info.presentationTimeUs;

            // A frame past trimOutUs also pushes lastPtsUs to clipEndUs + trimInUs, so for a
            // non-negative trimInUs the next clipEndUs check runs end-of-segment handling.
            if (info.presentationTimeUs < tracker.trimInUs) {
                /* Discard any frame lt "trim in" */
                return false;
            } else if (info.presentationTimeUs > tracker.trimOutUs) {
                /* Discard any frame "grt trim out" */
                lastPtsUs = tracker.clipEndUs + tracker.trimInUs;
                return false;
            } else if (latestPtsUs < minPtsUs) {
                // Drops frames more than 10 ms before an extraction target.
                return false;
            } else {
                return listener.shouldRender(info);
            }
        }

        @Override
        public void onErrorFromDecoder(String error) {
            listener.onErrorFromDecoder(error);
        }

        @Override
        public void onReleaseDecoder() {
            // A release caused by switchSegment's reopen is not reported and does not end
            // playback.
            if (!switching) {
                active = false;
                listener.onReleaseDecoder();
            }
        }
    };

    /**
     * Decodes until the shifted timestamp reaches position or about 600 ms pass; e.g. position
     * 1,000,000 sets minPtsUs to 990,000. Returns true once playback is no longer active.
     */
    private boolean extractSingleFrame(long position) {
        extractingFrame = true;
        minPtsUs = position - 10 * 1000;
        latestPtsUs = -1;
        long until = System.currentTimeMillis() + 600;
        do {
            try {
                frameDecoder.decodeNextFrame();
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
        }
        while (System.currentTimeMillis() <= until && latestPtsUs < position);

        minPtsUs = -1;
        extractingFrame = false;

        try {
            lock.lock();
            if (switching)
                Log.w(TAG, "extractSingleFrame: called while switching");
        } finally {
            lock.unlock();
        }

        if (lastPtsUs >= tracker.clipEndUs) {
            decoderListener.onDecodeStep();
        }

        return !active;
    }

    /**
     * SEGMENT_SWITCHED stays in the open file and reseeks. Any other result reopens the decoder on
     * the new clip and shows a frame at 0, then one at the pending position; an open failure ends
     * playback.
     */
    private void switchSegment(int result) {
        if (result == TimelineTracker.SEGMENT_SWITCHED) {
            tracker.advanceToNextClip();
            tracker.refreshSegment();
            frameDecoder.flush();
            frameDecoder.seekTo(tracker.consumePendingPosition());
        } else {
            try {
                lock.lock();
                switching = true;
                frameDecoder.release();
                tracker.refreshSegment();
                try {
                    frameDecoder.open(new File(tracker.advanceToNextClip().getPath()));
                    extractSingleFrame(0);
                    releaseFrameDecoder();
                    long pendingPos = tracker.consumePendingPosition();
                    frameDecoder.seekTo(pendingPos);
                    extractSingleFrame(pendingPos);
                } catch (IOException | InvalidParameterException e) {
                    e.printStackTrace();
                    active = false;
                    listener.onDecodeStep();
                }
            } finally {
                lock.unlock();
                switching = false;
            }
        }
    }

    /**
     * Returns true once playback has ended or the decoder was released.
     */
    public boolean pumpFrame() {
        frameDecoder.renderNextFrame();

        try {
            lock.lock();
            if (switching)
                Log.w(TAG, "extractSingleFrame: called while switching");
        } finally {
            lock.unlock();
        }

        if (lastPtsUs >= tracker.clipEndUs) {
            decoderListener.onDecodeStep();
        }

        return !active;
    }

    public void start() throws IOException {
        lastPtsUs = -1;
        active = true;
        frameDecoder.open(new File(tracker.advanceToNextClip().getPath()));
        frameDecoder.seekTo(tracker.clipStartUs);
    }

    public void release() {
        frameDecoder.release();
        Log.i(TAG, "Video encoder released");
    }

    /**
     * Returns true only for a target inside the active segment; a segment or clip change, or a
     * call during a switch, returns false.
     */
    public boolean seekTo(long pos) {
        lastPtsUs = 0;
        if (switching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return false;
        }

        seeking = true;
        int result = tracker.seekTo(pos);
        switch (result) {
            case TimelineTracker.SAME_SEGMENT: {
                releaseFrameDecoder();
                pos = tracker.consumePendingPosition();
                frameDecoder.seekTo(pos);
                seeking = false;
                return true;
            }
            default: {
                switchSegment(result);
                seeking = false;
                return false;
            }
        }
    }

}
