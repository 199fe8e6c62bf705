/*
 * Drives video decoding for a multi-clip movie onto an output Surface. It maps each frame's clip
 * timestamp onto the movie timeline and passes on only frames inside the current segment and at or
 * after any pending preview target. An inner FrameCallback sits between DZVideoExtractor and the
 * caller's callback, and it shares the seeking, switching, previewing and playing flags with the
 * reader's methods. initDecoding opens the first clip, and frames are then pulled either by
 * extractSingleFrame or by previewFrame, which decodes until it reaches a target time or runs out
 * of time. At the end of a segment, TimeStampFlatter's result decides whether the movie ends, the
 * open clip is seeked, or the extractor is reopened on another clip; a ClipSwitchHandler, when
 * given, is told while the reopen runs.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.effectplayer.segmentEditor.ClipSwitchHandler;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

@SuppressWarnings("WeakerAccess")
public class DZVideoReader {
    private static final String TAG = DZVideoReader.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Time limits for previewFrame in milliseconds, added to System.currentTimeMillis(). The
     * longer limit applies in high precision mode or when rendering is forced.
     */
    private static final int PREVIEW_TIMEOUT_LOW_PRECISION = 300;
    private static final int PREVIEW_TIMEOUT_HIGH_PRECISION = 800;
    private final FrameCallback FRAME_CALLBACK;
    private final FrameCallback mFrameCallbackHandler = new FrameCallback() {
        @Override
        public void onResolutionChanged(int width, int height, int mode) {
            FRAME_CALLBACK.onResolutionChanged(width, height, mode);
        }

        @Override
        public void onReleaseDecoder() {
            // A release caused by the stop inside switchTrack is not reported.
            if (!mIsSwitching) {
                isPlaying = false;
                FRAME_CALLBACK.onReleaseDecoder();
            }
        }

        @Override
        public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
            mCurrentTimeStamp = bufferInfo.presentationTimeUs;

            // Map the clip timestamp onto the movie timeline.
            bufferInfo.presentationTimeUs += mTimeStampFlatter.currentSegmentStartTime - mTimeStampFlatter.currentSegmentStartOffset;
            mCurrentMovieTimeStamp = bufferInfo.presentationTimeUs;
            // Frames before the segment start are decoded but not rendered. Example: a clip frame
            // at 4,500,000 with start offset 4,000,000, placed at movie time 2,000,000, maps to
            // 2,500,000; with a segment starting at 2,000,000 it passes this check.
            if (bufferInfo.presentationTimeUs < mTimeStampFlatter.currentSegmentStartTime)
                return false;
            if (bufferInfo.presentationTimeUs > mTimeStampFlatter.currentSegmentEndTime) {
                // Past the segment end, the clip timestamp is forced to end offset plus segment
                // start time. For a non-negative start time this trips the currentSegmentEndOffset
                // checks in extractSingleFrame and previewFrame.
                mCurrentTimeStamp = mTimeStampFlatter.currentSegmentEndOffset + mTimeStampFlatter.currentSegmentStartTime;
                return false;
            } else if (mCurrentMovieTimeStamp >= mPreviewTimeStamp) {
                // mPreviewTimeStamp is -1 when no target is pending, so every in-segment frame
                // reaches the outer callback. While a target is pending, earlier frames are
                // skipped, and the callback's answer is returned unchanged.
                boolean result = FRAME_CALLBACK.preRender(bufferInfo);
                return result;
            }
            return false;
        }

        @Override
        public void postRender(MediaCodec.BufferInfo bufferInfo1) {
            FRAME_CALLBACK.postRender(bufferInfo1);
        }

        @Override
        public void reachedEndOfStream() {
            if (!mIsSeeking && !mIsSwitching) {
                mCurrentTimeStamp = -1;
                int deviation = mTimeStampFlatter.handleEndOfSegment();
                if (deviation == 4) {
                    // While previewing, end of movie is not reported. Setting the movie timestamp
                    // to the movie length ends previewFrame's loop for any target at or before
                    // that length.
                    if (isPreviewing)
                        mCurrentMovieTimeStamp = mTimeStampFlatter.getMovieLength();
                    else
                        FRAME_CALLBACK.reachedEndOfStream();
                } else
                    switchTrack(deviation);
            }
        }

        @Override
        public void resetTime() {
            FRAME_CALLBACK.resetTime();
        }

        @Override
        public void onErrorFromDecoder(String error) {
            FRAME_CALLBACK.onErrorFromDecoder(error);
        }
    };
    private final TimeStampFlatter mTimeStampFlatter;
    private final int MEDIA_INDEX_COUNT;
    private final DZVideoExtractor VIDEO_EXTRACTOR;
    private boolean isPlaying;
    private boolean mIsHighPrecisionMode = false;
    private volatile long mCurrentMovieTimeStamp; //currently decoded timestamp of the whole movie
    private boolean mIsSeeking;
    /**
     * Wall-clock deadline for the running previewFrame loop. stopPreview sets it to 0 so the loop
     * ends at its next check.
     */
    private long mPreviewTimeOut;
    /**
     * Movie time that frames must reach before preRender forwards them; -1 means no target.
     */
    private long mPreviewTimeStamp = -1;
    private boolean isPreviewing;
    private long mCurrentTimeStamp; //currently decoded timestamp of the current clip
    private boolean mIsSwitching = false;
    private ClipSwitchHandler mClipSwitchHandler;

    DZVideoReader(ClipSwitchHandler mClipSwitchHandler, GDMovie movie, Surface outputSurface, FrameCallback frameCallback) {
        FRAME_CALLBACK = frameCallback;
        mIsSeeking = false;
        MEDIA_INDEX_COUNT = movie.getClipCount() - 1;
        mTimeStampFlatter = new TimeStampFlatter(movie);
        VIDEO_EXTRACTOR = new DZVideoExtractor(outputSurface, mFrameCallbackHandler);
        this.mClipSwitchHandler = mClipSwitchHandler;
    }

    /**
     * Deviation 2 reuses the open extractor: the flush drops frames decoded before the jump, and
     * then it seeks to the next segment. Any other value stops the extractor and sets it up again
     * on the next clip, while mIsSwitching blocks release and end-of-stream handling from the
     * stopped decoder. The switch handler is told before and after, and the finally block clears
     * the flag even when an unchecked exception escapes.
     */
    private void switchTrack(int deviation) {
        if (deviation == 2) {
            mTimeStampFlatter.getNextClip();
            mTimeStampFlatter.getNextSegment();
            VIDEO_EXTRACTOR.flush();
            VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
        } else {
            if (mClipSwitchHandler != null) {
                mClipSwitchHandler.changeSwitchState(true);
            }
            try {
                mIsSwitching = true;
                VIDEO_EXTRACTOR.stopDecoding();
                mTimeStampFlatter.getNextSegment();
                mTimeStampFlatter.getNextClip();
                try {
                    VIDEO_EXTRACTOR.setup(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
                    long seekTime = mTimeStampFlatter.getSeekTime();
                    // A seek time of 0 means no seek is issued after setup.
                    if (seekTime != 0)
                        VIDEO_EXTRACTOR.seekTo(seekTime, 2);
                } catch (InvalidParameterException | NullPointerException | IOException e) {
                    e.printStackTrace();
                    // Opening the next clip failed, so playback stops and the outer callback gets
                    // end of stream.
                    isPlaying = false;
                    FRAME_CALLBACK.reachedEndOfStream();
                }
            } finally {
                mIsSwitching = false;
            }
            if (mClipSwitchHandler != null) {
                mClipSwitchHandler.changeSwitchState(false);
            }
        }
    }

    /**
     * Returns true only when the seek stayed on the current source. It returns false when the seek
     * is ignored, when it switches clip, or when an exception is caught.
     */
    boolean asyncSeek(long time) {
        try {
            mCurrentTimeStamp = 0;
            if (mIsSwitching) {
                Log.w(TAG, "seekTo: seek called while switching");
                return false;
            }

            // In high precision mode, a target less than 100,000 ahead of the last decoded movie
            // time is skipped, because decoding forward reaches it anyway. Example: decoded
            // 2,000,000 and target 2,050,000 give diff 50,000, so there is no seek and the result
            // is false.
            if (mIsHighPrecisionMode) {
                long diff = time - mCurrentMovieTimeStamp;
                if (diff < 100000 && diff > 0) {
                    return false;
                }
            }

            mIsSeeking = true;
            int deviation = mTimeStampFlatter.seekTo(time);
            if (deviation == 1) {
                VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
                mIsSeeking = false;
                return true;
            } else {
                switchTrack(deviation);
                mIsSeeking = false;
            }
        } catch (Exception e) {
            mIsSeeking = false;
            Log.e(TAG, "asyncSeek: seek failed", e);
        }
        return false;
    }

    /**
     * Decodes one frame through the extractor and then reports end of segment once the clip
     * timestamp has reached the segment's end offset. Returns true once playback has stopped.
     */
    boolean extractSingleFrame() {
        try {
            VIDEO_EXTRACTOR.extractSingleFrame();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
            Log.v(TAG, "extractSingleFrame: reached end of segment");
            mFrameCallbackHandler.reachedEndOfStream();
        }
        return !isPlaying;
    }

    public void flush() {
        VIDEO_EXTRACTOR.flush();
    }

    /**
     * Opens the clip at TimeStampFlatter's current entry and seeks to its segment start offset.
     * mCurrentTimeStamp stays at -1 until preRender stores the first decoded frame's time.
     */
    void initDecoding() throws IOException {
        mCurrentTimeStamp = -1;
        isPlaying = true;
        VIDEO_EXTRACTOR.setup(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
        VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.currentSegmentStartOffset);
    }

    /**
     * Returns false only when the time limit runs out before the decoded movie time reaches
     * timeStamp. The movie timestamp is reset to -1 so that the loop waits for frames decoded in
     * this call, and the do-while always extracts at least once. A NullPointerException from the
     * extractor ends the loop but keeps the result true. Afterwards the target is cleared so that
     * every in-segment frame is forwarded again, and forceRender sends postRender an empty
     * BufferInfo.
     */
    boolean previewFrame(long timeStamp, boolean forceRender) {

        boolean isPreviewOk = true;
        isPreviewing = true;
        mCurrentMovieTimeStamp = -1;
        mPreviewTimeStamp = timeStamp;
        if (mIsHighPrecisionMode || forceRender) {
            mPreviewTimeOut = System.currentTimeMillis() + PREVIEW_TIMEOUT_HIGH_PRECISION;
        } else {
            mPreviewTimeOut = System.currentTimeMillis() + PREVIEW_TIMEOUT_LOW_PRECISION;
        }
        do {
            // Extract & Render a single frame from the video.
            try {
                VIDEO_EXTRACTOR.extractFrame();
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
            if (System.currentTimeMillis() > mPreviewTimeOut) {
                isPreviewOk = false;
                break;
            }
        } while (mCurrentMovieTimeStamp < mPreviewTimeStamp);

        mPreviewTimeStamp = -1;
        isPreviewing = false;
        if (mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
            mFrameCallbackHandler.reachedEndOfStream();
        } else if (forceRender)
            FRAME_CALLBACK.postRender(new MediaCodec.BufferInfo());
        return isPreviewOk;

    }

    void releaseDecoder() {
        VIDEO_EXTRACTOR.stopDecoding();
        Log.i(TAG, "Video encoder released");
    }

    void resumeDecoding() {
        isPlaying = true;
    }

    void pauseDecoding() {
        //put anything here that needs to be done when player goes in to Pause.
    }

    public void seekTo(long time) {

        mCurrentTimeStamp = 0;

        if (mIsSwitching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return;
        }

        // Example: last decoded 3,000,000 and target 3,090,000 give diff 90,000, so the seek is
        // skipped; target 2,970,000 gives -30,000, so the seek runs.
        long diff = time - mCurrentMovieTimeStamp;
        //Following diff condition stops aggressive seek
        if (diff < 100000 && diff > -20000) {
            return;
        }
        mIsSeeking = true;
        int deviation = mTimeStampFlatter.seekTo(time);
        if (deviation == 1) {
            long seekTime = mTimeStampFlatter.getSeekTime();
            // Setting the target makes preRender hide frames decoded before it after the jump, and
            // the flush first drops frames queued from the old position.
            mPreviewTimeStamp = time;
            VIDEO_EXTRACTOR.flush();
            VIDEO_EXTRACTOR.seekTo(seekTime);
            mIsSeeking = false;
        } else {
            mPreviewTimeStamp = time;
            switchTrack(deviation);
            mIsSeeking = false;
        }
    }

    void setPrecisionMode(boolean mode) {
        mIsHighPrecisionMode = mode;
    }

    /**
     * Makes a running previewFrame loop stop after its current frame and return false.
     */
    void stopPreview() {
        mPreviewTimeOut = 0;
    }

    /**
     * Receives the events the reader forwards; the boolean from preRender is passed back to the
     * extractor unchanged.
     */
    public interface FrameCallback {

        void postRender(MediaCodec.BufferInfo bufferInfo);

        boolean preRender(MediaCodec.BufferInfo bufferInfo);

        void onReleaseDecoder();

        void onResolutionChanged(int width, int height, int mode);

        void onErrorFromDecoder(String error);

        void reachedEndOfStream();

        void resetTime();
    }
}
