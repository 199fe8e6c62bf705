/*
 * Decodes video for a multi-clip movie onto a Surface through one SurfaceVideoExtractor. A
 * TimeStampFlatter maps each frame's clip-local time onto the movie timeline and chooses the clip
 * and segment for seeks and segment ends. Extractor events pass through the private
 * mFrameCallbackHandler, which rewrites timestamps, rejects frames outside the segment or before a
 * pending preview target, and handles segment ends. Only then do events reach the caller's
 * FrameCallback. initDecoding opens the first clip, after which playback steps with
 * extractSingleFrame and previews loop in previewFrame; an optional ClipSwitchHandler is told when
 * a clip change starts and ends.
 */
package com.obnevex.vizmato.effectplayer;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.effectplayer.segmentEditor.ClipSwitchHandler;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class DZVideoReader {
    private static final String TAG = DZVideoReader.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Preview deadlines in milliseconds, added to System.currentTimeMillis() in previewFrame.
     */
    private static final int PREVIEW_TIMEOUT_LOW_PRECISION = 300;
    private static final int PREVIEW_TIMEOUT_HIGH_PRECISION = 800;
    private final FrameCallback FRAME_CALLBACK;
    private final int MEDIA_INDEX_COUNT;
    private final TimeStampFlatter mTimeStampFlatter;
    private final SurfaceVideoExtractor VIDEO_EXTRACTOR;
    private boolean mIsSeeking;
    private boolean isPlaying;
    private boolean isPreviewing;
    /**
     * Clip-local time of the last frame, compared with the segment end offset to detect a segment
     * end; it is 0 after a seek and -1 after init or a handled end.
     */
    private long mCurrentTimeStamp;
    /**
     * Movie-timeline time of the last frame seen by preRender; it ends preview loops and lets
     * seeks be skipped, and is -1 while a preview starts.
     */
    private volatile long mCurrentMovieTimeStamp;

    private boolean mIsHighPrecisionMode = false;


    /**
     * Time stamp of the pending preview request, -1 if there is none.
     */
    private long mPreviewTimeStamp = -1;

    /**
     * Time out for preview request: for low precision mode the time out is 300 ms and for high
     * precision mode time out is 800 ms.
     */
    private long mPreviewTimeOut;

    /**
     * Set while the reader switches to another clip; seek and end of track requests are ignored
     * meanwhile.
     */
    private boolean mIsSwitching = false;
    private ClipSwitchHandler mClipSwitchHandler;

    DZVideoReader(ClipSwitchHandler clipSwitchHandler, GDMovie gdMovie, Surface surface, FrameCallback frameCallbackHandler) {
        FRAME_CALLBACK = frameCallbackHandler;
        mIsSeeking = false;
        MEDIA_INDEX_COUNT = gdMovie.getClipCount() - 1;
        mTimeStampFlatter = new TimeStampFlatter(gdMovie);
        VIDEO_EXTRACTOR = new SurfaceVideoExtractor(surface, mFrameCallbackHandler);
        mClipSwitchHandler = clipSwitchHandler;
    }

    /**
     * Result 2 advances the flatter and reuses the extractor after a flush; other results release
     * the extractor and set it up on the next clip, seeking only when the start time is nonzero.
     */
    private void switchTrack(int seekResult) {
        if (seekResult == 2) {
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
                VIDEO_EXTRACTOR.release();
                mTimeStampFlatter.getNextSegment();
                mTimeStampFlatter.getNextClip();
                try {
                    VIDEO_EXTRACTOR.setup(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
                    long startTime = mTimeStampFlatter.getSeekTime();
                    if (startTime != 0) {
                        VIDEO_EXTRACTOR.seekTo(startTime, 2);
                    }
                } catch (NullPointerException | IOException | InvalidParameterException e) {
                    e.printStackTrace();
                    isPlaying = false;
                    FRAME_CALLBACK.reachedEndOfStream();
                }
            } finally {
                // Reset in finally so a runtime failure cannot leave seek and end-of-stream
                // requests ignored.
                mIsSwitching = false;
            }
            if (mClipSwitchHandler != null) {
                mClipSwitchHandler.changeSwitchState(false);
            }
        }
    }

    /**
     * Returns true only when the seek stayed within the current source; a skipped seek, a clip
     * switch or an exception all return false.
     */
    boolean asyncSeek(long startPlayback) {
        try {
            mCurrentTimeStamp = 0;
            if (mIsSwitching) {
                Log.w(TAG, "seekTo: seek called while switching");
                return false;
            } else {
                // In high precision mode, a forward seek less than 100,000 us ahead of the last
                // frame is skipped; for example, last frame 4,000,000 with target 4,050,000 gives
                // diff 50,000, so no seek happens.
                if (mIsHighPrecisionMode) {
                    long diff = startPlayback - mCurrentMovieTimeStamp;
                    if (diff < 100000 && diff > 0) return false;
                }
                mIsSeeking = true;
                int seekResult = mTimeStampFlatter.seekTo(startPlayback);
                if (seekResult == 1) {
                    VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
                    mIsSeeking = false;
                    return true;
                } else {
                    switchTrack(seekResult);
                    mIsSeeking = false;
                }
            }
        } catch (Exception ex) {
            // Clearing the flag here keeps later end-of-stream events from being ignored after a
            // failed seek.
            mIsSeeking = false;
            Log.e(TAG, "asyncSeek: seek failed", ex);
        }
        return false;
    }

    /**
     * Decodes one frame and runs the segment transition if preRender pushed the clip time past the
     * segment end; returns true once playback has stopped.
     */
    boolean extractSingleFrame() {
        try {
            VIDEO_EXTRACTOR.extractFrame();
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

    void initDecoding() throws IOException {
        // -1 keeps the end-of-segment check false until the first frame is decoded.
        mCurrentTimeStamp = -1;
        isPlaying = true;
        VIDEO_EXTRACTOR.setup(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
        if (mTimeStampFlatter.currentSegmentStartOffset != 0) {
            VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.currentSegmentStartOffset);
        }
    }

    /**
     * Function to preview single video frame
     *
     * @param timeStamp time stamp for frame to be previewed
     * @return false if the preview timed out
     */
    boolean previewFrame(long timeStamp, boolean forceToRender) {
        boolean rendered = true;
        //reset all counters before preview
        isPreviewing = true;
        // Reset so the loop cannot finish on a frame decoded before this request.
        mCurrentMovieTimeStamp = -1;
        mPreviewTimeStamp = timeStamp;
        //set preview time out value
        if (mIsHighPrecisionMode || forceToRender) {
            mPreviewTimeOut = System.currentTimeMillis() + PREVIEW_TIMEOUT_HIGH_PRECISION;
        } else {
            mPreviewTimeOut = System.currentTimeMillis() + PREVIEW_TIMEOUT_LOW_PRECISION;
        }
        // Decoding continues until a frame at or past timeStamp reaches preRender, the deadline
        // passes, or stopPreview zeroes it; an end of movie during preview sets the movie time to
        // the movie length, which also ends the loop.
        do {
            //try to fetch a frame
            try {
                VIDEO_EXTRACTOR.extractPreviewFrame();
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }

            //exit from loop if reached time out or current time stamp is valid
            if (System.currentTimeMillis() > mPreviewTimeOut) {
                rendered = false;
                break;
            }
        } while (mCurrentMovieTimeStamp < timeStamp);

        mPreviewTimeStamp = -1;
        isPreviewing = false;

        //check if last rendered frame is end of frame, if yes inform user through callback
        if (mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
            mFrameCallbackHandler.reachedEndOfStream();
        } else if (forceToRender) {
            // A forced preview that did not end the segment sends postRender with an empty
            // BufferInfo.
            FRAME_CALLBACK.postRender(new MediaCodec.BufferInfo());
        }
        return rendered;
    }

    void releaseDecoder() {
        VIDEO_EXTRACTOR.release();
        Log.i(TAG, "Video encoder released");
    }

    void resumeDecoding() {
        isPlaying = true;
    }

    /**
     * Function to seek current track reader to given time stamp
     *
     * @param timeStamp Time stamp relative to media profile
     */
    public void seekTo(long timeStamp) {
        mCurrentTimeStamp = 0;
        if (mIsSwitching) {
            Log.w(TAG, "seekTo: seek called while switching");
        } else {
            long diff = timeStamp - mCurrentMovieTimeStamp;
            // Seeks only when the target is at least 100,000 us ahead of, or 20,000 us behind, the
            // last frame; with the last frame at 3,000,000, targets 3,050,000 and 2,990,000 are
            // skipped, while 2,970,000 seeks.
            if (diff >= 100000 || ((mCurrentMovieTimeStamp - timeStamp) >= 20000)) {
                mIsSeeking = true;
                int seekResult = mTimeStampFlatter.seekTo(timeStamp);
                if (seekResult == 1) {
                    long seekTime = mTimeStampFlatter.getSeekTime();
                    // Frames before this target are withheld from the caller's preRender, and the
                    // value stays set until previewFrame clears it.
                    mPreviewTimeStamp = timeStamp;
                    VIDEO_EXTRACTOR.flush();
                    VIDEO_EXTRACTOR.seekTo(seekTime);
                    mIsSeeking = false;
                } else {
                    mPreviewTimeStamp = timeStamp;
                    switchTrack(seekResult);
                    mIsSeeking = false;
                }
            }
        }
    }

    void setPrecisionMode(boolean highPrecision) {
        mIsHighPrecisionMode = highPrecision;
    }

    void stopPreview() {
        // Makes the preview loop's deadline check end it on the next pass, so previewFrame returns
        // false.
        mPreviewTimeOut = 0;
    }

    void pauseDecoding() {}

    /**
     * To change any handling behaviour modify mFrameCallbackHandler. Any high level abstraction in
     * handling user input goes into FRAME_CALLBACK implementation
     */
    public interface FrameCallback {
        void onErrorFromDecoder(String message);

        void onReleaseDecoder();

        void onResolutionChanged(int sourceWidth, int sourceHeight, int rotationInDegree);

        void postRender(MediaCodec.BufferInfo bufferInfo);

        boolean preRender(MediaCodec.BufferInfo bufferInfo);

        void reachedEndOfStream();

        void resetTime();
    }

    private final FrameCallback mFrameCallbackHandler = new FrameCallback() {

        @Override
        public void onErrorFromDecoder(String muxerOutputFilePath) {
            FRAME_CALLBACK.onErrorFromDecoder(muxerOutputFilePath);
        }

        @Override
        public void onReleaseDecoder() {
            // switchTrack releases the extractor itself, so that release is not reported and
            // playback stays active.
            if (!mIsSwitching) {
                isPlaying = false;
                FRAME_CALLBACK.onReleaseDecoder();
            }
        }

        @Override
        public void onResolutionChanged(int sourceWidth, int sourceHeight, int rotationInDegree) {
            FRAME_CALLBACK.onResolutionChanged(sourceWidth, sourceHeight, rotationInDegree);
        }

        @Override
        public void postRender(MediaCodec.BufferInfo bufferInfo) {
            FRAME_CALLBACK.postRender(bufferInfo);
        }

        @Override
        public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
            // Movie time = pts + segmentStartTime - segmentStartOffset; frames before the segment
            // start, after its end or before a pending preview target return false and never reach
            // the caller.
            mCurrentTimeStamp = bufferInfo.presentationTimeUs;
            bufferInfo.presentationTimeUs += mTimeStampFlatter.currentSegmentStartTime;
            bufferInfo.presentationTimeUs -= mTimeStampFlatter.currentSegmentStartOffset;
            mCurrentMovieTimeStamp = bufferInfo.presentationTimeUs;
            if (bufferInfo.presentationTimeUs < mTimeStampFlatter.currentSegmentStartTime) {
                return false;
            }
            if (bufferInfo.presentationTimeUs > mTimeStampFlatter.currentSegmentEndTime) {
                // Past the segment end, the clip time is pushed to the end offset plus the start
                // time so the next extraction step treats the segment as finished.
                mCurrentTimeStamp = mTimeStampFlatter.currentSegmentEndOffset + mTimeStampFlatter.currentSegmentStartTime;

                return false;
            }
            if (mCurrentMovieTimeStamp >= mPreviewTimeStamp) {
                return FRAME_CALLBACK.preRender(bufferInfo);
            }
            return false;
        }

        @Override
        public void reachedEndOfStream() {

            // Ignored during a seek or switch so that events raised by those steps do not advance
            // the flatter again.
            if (mIsSeeking || mIsSwitching) return;
            mCurrentTimeStamp = -1;
            int seekResult = mTimeStampFlatter.handleEndOfSegment();
            if (seekResult == 4) {
                // At the movie end during a preview, the movie time is set to the movie length,
                // ending the preview loop instead of reporting end of stream.
                if (isPreviewing) {
                    mCurrentMovieTimeStamp = mTimeStampFlatter.getMovieLength();
                } else {
                    FRAME_CALLBACK.reachedEndOfStream();
                }
            } else {
                switchTrack(seekResult);
            }
        }

        @Override
        public void resetTime() {
            FRAME_CALLBACK.resetTime();
        }
    };
}
