/*
 * Plays a GDMovie of clips and cut segments through a DZVideoExtractor, rewriting each decoded
 * frame's timestamp from clip time to movie time before the caller's FrameCallback sees it. The
 * anonymous handler receives every extractor callback and drops frames outside the current
 * segment. At the end of a segment it asks TimeStampFlatter what comes next, then either seeks
 * within the same clip or reloads the extractor with the next clip. Callers run initDecoding
 * first, then call extractSingleFrame until it returns true. SWITCH_LOCK and mIsSwitching mark a
 * clip change, during which end-of-stream and release callbacks are ignored.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.model.GDMovie;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReverseVideoReader {


    private static final String TAG = "ReverseVideoReader";
    private static final boolean VERBOSE = false;
    private static final int PREVIEW_TIMEOUT = 600;


    private final TimeStampFlatter mTimeStampFlatter;
    private final DZVideoExtractor VIDEO_EXTRACTOR;
    private final DZVideoReader.FrameCallback FRAME_CALLBACK;
    private final int MEDIA_INDEX_COUNT;
    private final DZVideoReader.FrameCallback mFrameCallbackHandler = new DZVideoReader.FrameCallback() {

        @Override
        public void onResolutionChanged(int width, int height, int videoOrientation) {
            FRAME_CALLBACK.onResolutionChanged(width,height,videoOrientation);
        }

        @Override
        public boolean preRender(MediaCodec.BufferInfo mBufferInfo) {
            // Keeps the raw clip time so the end checks in extractSingleFrame and previewFrame can
            // compare it with currentSegmentEndOffset.
            mCurrentTimeStamp = mBufferInfo.presentationTimeUs;

            // convert the clip time stamp to the movie time line
            mBufferInfo.presentationTimeUs += (mTimeStampFlatter.currentSegmentStartTime);
            // Example: a segment starting 2,000,000 us into its clip and at 5,000,000 us on the
            // movie maps clip time 2,500,000 to 5,500,000.
            mBufferInfo.presentationTimeUs -= (mTimeStampFlatter.currentSegmentStartOffset);
            mCurrentMovieTimeStamp = mBufferInfo.presentationTimeUs;


            if (mBufferInfo.presentationTimeUs < (mTimeStampFlatter.currentSegmentStartTime)) {
                return false;
            }

            if (mBufferInfo.presentationTimeUs > (mTimeStampFlatter.currentSegmentEndTime)) {
                // Moves the clip time to at least currentSegmentEndOffset whenever the segment's
                // movie start is not negative, so the caller's next end check advances to the next
                // segment.
                mCurrentTimeStamp = (mTimeStampFlatter.currentSegmentEndOffset + mTimeStampFlatter.currentSegmentStartTime);
                return false;
            }
            else if (mCurrentMovieTimeStamp >= mPreviewTimeStamp && FRAME_CALLBACK.preRender(mBufferInfo)) {
                return true;
            } else
                return false;
        }

        @Override
        public void postRender(MediaCodec.BufferInfo mBufferInfo) {
            FRAME_CALLBACK.postRender(mBufferInfo);
        }

        @Override
        public void reachedEndOfStream() {
            // A seek or clip switch resets the extractor, so its end of stream must not advance
            // the timeline.
            if (mIsSeeking || mIsSwitching)
                return;
            mCurrentTimeStamp = -1;
            int reverseDecoderAction = mTimeStampFlatter.handleEndOfSegment();
            if (reverseDecoderAction == TimeStampFlatter.SWITCH_END_OF_MOVIE) {
                // During a preview, setting the movie time to the full length satisfies
                // previewFrame's exit test instead of reporting the end.
                if (!isPreviewing)
                    FRAME_CALLBACK.reachedEndOfStream();
                else
                    mCurrentMovieTimeStamp = mTimeStampFlatter.getMovieLength();
            } else
                revSwitchTrack(reverseDecoderAction);
        }

        @Override
        public void onErrorFromDecoder(String errorMessage) {
            FRAME_CALLBACK.onErrorFromDecoder(errorMessage);
        }

        @Override
        public void onReleaseDecoder() {
            if (!mIsSwitching) {
                isPlaying = false;
                FRAME_CALLBACK.onReleaseDecoder();
            }
        }

        @Override
        public void resetTime() {
            FRAME_CALLBACK.resetTime();
        }
    };
    /**
     * Must be reentrant because previewFrame locks it again while revSwitchTrack already holds it
     * on the same thread.
     */
    private final Lock SWITCH_LOCK = new ReentrantLock(true);
    private long mCurrentTimeStamp;
    private long mCurrentMovieTimeStamp;
    private long mPreviewTimeStamp = -1;
    private boolean mIsSwitching = false;
    private boolean isPlaying;
    private boolean isPreviewing;
    private boolean mIsSeeking;


    public ReverseVideoReader(GDMovie movie, Surface surface, DZVideoReader.FrameCallback frame) {
        FRAME_CALLBACK = frame;
        mIsSeeking = false;
        MEDIA_INDEX_COUNT = movie.getClipCount() - 1;
        mTimeStampFlatter = new TimeStampFlatter(movie);
        VIDEO_EXTRACTOR = new DZVideoExtractor(surface, mFrameCallbackHandler);
    }

    private void flush() {
        VIDEO_EXTRACTOR.flush();
    }

    /**
     * Blocks, decoding until a frame at or past previewTime (movie time) arrives or
     * PREVIEW_TIMEOUT ms pass. It then runs the same end check as extractSingleFrame and returns
     * whether playback has stopped.
     */
    private boolean previewFrame(long previewTime) {
        isPreviewing = true;
        // The 10 ms margin lets slightly earlier frames through. Example: previewTime 0 gives
        // -10000.
        mPreviewTimeStamp = previewTime - 10000;
        // Reset so that a timestamp left over from earlier decoding cannot end the loop before a
        // new frame arrives.
        mCurrentMovieTimeStamp = -1;
        long mPreviewGiveUpTime = System.currentTimeMillis() + PREVIEW_TIMEOUT;
        // decode until the requested time is reached or the timeout expires
        while (true) {
            try {
                VIDEO_EXTRACTOR.decodePreviewFrame();
                if (System.currentTimeMillis() > mPreviewGiveUpTime || mCurrentMovieTimeStamp >= previewTime)
                    break;
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
        }
        mPreviewTimeStamp = -1;
        isPreviewing = false;
        try {
            SWITCH_LOCK.lock();
            if (mIsSwitching)
                Log.w(TAG, "extractSingleFrame: called while switching");
        } finally {
            SWITCH_LOCK.unlock();
        }

        if (mCurrentTimeStamp >= (mTimeStampFlatter.currentSegmentEndOffset)) {
            mFrameCallbackHandler.reachedEndOfStream();
        }
        return !isPlaying;
    }

    private void revSwitchTrack(int reverseDecoderAction) {
        if (reverseDecoderAction == TimeStampFlatter.SWITCH_SEGMENT) {


            mTimeStampFlatter.getNextClip();
            mTimeStampFlatter.getNextSegment();
            VIDEO_EXTRACTOR.flush();
            // getSeekTime returns the staged clip offset once and then resets it to 0.
            VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
        } else {
            try {
                SWITCH_LOCK.lock();
                // Set before the release so the callbacks fired during the reload are ignored.
                mIsSwitching = true;
                VIDEO_EXTRACTOR.release();
                mTimeStampFlatter.getNextSegment();
                mTimeStampFlatter.getNextClip();
                try {
                    VIDEO_EXTRACTOR.setDataSource(new File(mTimeStampFlatter.getNextClip().getMediaPath()));

                    // Returns once the first frame of the new file is decoded, before the real
                    // seek below.
                    previewFrame(0);
                    flush();
                    long seekTime = mTimeStampFlatter.getSeekTime();
                    VIDEO_EXTRACTOR.seekTo(seekTime);
                    // The seek value is clip time, while previewFrame waits for movie time.
                    previewFrame(seekTime - mTimeStampFlatter.currentSegmentStartOffset + mTimeStampFlatter.currentSegmentStartTime);

                } catch (IOException | InvalidParameterException e) {
                    e.printStackTrace();
                    // A clip that cannot be opened ends playback, so extractSingleFrame returns
                    // true from then on.
                    isPlaying = false;
                    FRAME_CALLBACK.reachedEndOfStream();
                }
            }
            finally {
                SWITCH_LOCK.unlock();
                mIsSwitching = false;
            }
        }
    }

    public boolean extractSingleFrame() {
        VIDEO_EXTRACTOR.decodeFrame();
        try {
            SWITCH_LOCK.lock();
            if (mIsSwitching)
                Log.w(TAG, "extractSingleFrame: called while switching");
        } finally {
            SWITCH_LOCK.unlock();
        }
        // Reaching the segment's end offset ends the segment even if the extractor's own stream
        // continues.
        if (mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
            mFrameCallbackHandler.reachedEndOfStream();
        }
        return !isPlaying;
    }


    /**
     * Must run before extractSingleFrame. It opens the first clip and seeks to its first segment's
     * clip offset.
     */
    public void initDecoding() throws IOException {
        mCurrentTimeStamp = -1;
        isPlaying = true;
        VIDEO_EXTRACTOR.setDataSource(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
        VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.currentSegmentStartOffset);
    }

    public void releaseDecoder() {

        VIDEO_EXTRACTOR.release();
        Log.i(TAG, "Video encoder released");
    }

    /**
     * Returns true only when seekTime lies inside the current segment, so that a flush and seek
     * are enough.
     */
    public boolean seekReverse(long seekTime) {
        mCurrentTimeStamp = 0;
        if (mIsSwitching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return false;
        }

        mIsSeeking = true;
        // If the flatter cannot locate seekTime, it still returns SWITCH_TIME, with a seek value
        // of 0.
        int action = mTimeStampFlatter.seekTo(seekTime);

        if (action == TimeStampFlatter.SWITCH_TIME) {
            flush();


            long seekOffset = mTimeStampFlatter.getSeekTime();
            VIDEO_EXTRACTOR.seekTo(seekOffset);

            mIsSeeking = false;
            return true;
        } else {
            revSwitchTrack(action);
            mIsSeeking = false;
            return false;
        }

    }

}
