package com.obnevex.vizmato.effectplayer;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.model.GDMovie;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * Reverse video decoding
 *
 */
public class ReverseVideoReader {

    /** provides time/clip to seek to */
    private final TimeStampFlatter mTimeStampFlatter;
    /** decoder that renders to the target surface */
    private final SurfaceVideoExtractor VIDEO_EXTRACTOR;

    /** index of the last clip of the movie */
    private final int MEDIA_INDEX_COUNT;
    /** callback handler interface */
    private final DZVideoReader.FrameCallback FRAME_CALLBACK;
    /** the local copy of the timestamp to track the PTS */
    private long mCurrentTimeStamp;
    private long mCurrentMovieTimeStamp;
    private boolean isPlaying;
    private static final int PREVIEW_TIMEOUT = 600;
    private long mPreviewTimeStamp = -1;
    private boolean isPreviewing;
    private boolean mIsSeeking;
    private boolean mIsSwitching = false;
    private final Lock SWITCH_LOCK = new ReentrantLock(true);
    private static final String TAG = "ReverseVideoReader";
    private static final boolean VERBOSE = false;

    /**
     * Constructor
     * @param movie provide movie source
     * @param surface surface the decoder renders to
     * @param frameCallback callback to handle encoder events
     */
    public ReverseVideoReader(GDMovie movie, Surface surface, DZVideoReader.FrameCallback frameCallback) {
        // mFrameCallbackHandler is an instance field initializer, so it is already assigned when
        // the constructor body hands it to the extractor at the end.
        FRAME_CALLBACK = frameCallback;
        mIsSeeking = false;

        MEDIA_INDEX_COUNT = movie.getClipCount() - 1;
        mTimeStampFlatter = new TimeStampFlatter(movie);
        VIDEO_EXTRACTOR = new SurfaceVideoExtractor(surface, mFrameCallbackHandler);
    }



    private void flush() {
        VIDEO_EXTRACTOR.flushDecoder();
    }

    public void initDecoding() throws IOException {
        mCurrentTimeStamp = -1;
        isPlaying = true;
        // getNextClip() makes the pending clip current and refreshes the segment offsets, so it
        // must run before currentSegmentStartOffset is read on the next line.
        VIDEO_EXTRACTOR.setDataSource(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
        VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.currentSegmentStartOffset);
    }

    public void releaseDecoder() {
        VIDEO_EXTRACTOR.releaseCodec();
        Log.i(TAG, "Video encoder released");
    }



    // Decodes frames until the requested presentation time is reached or the preview timeout elapses.
    // Frames before the requested time are not rendered.
    // This runs after a clip switch, first for the new clip's start and then for the seek position.
    private boolean previewFrame(long presentTime) {
        isPreviewing = true;
        // Frames whose movie time is at least presentTime minus 10000 µs get rendered. For
        // example, presentTime 2,000,000 renders frames from 1,990,000 µs on.
        mPreviewTimeStamp = presentTime - 10000;
        // Clearing the timestamp stops the loop from exiting on a value left by an earlier frame
        // before preRender reports a fresh one.
        mCurrentMovieTimeStamp = -1;
        // The loop is bounded to PREVIEW_TIMEOUT ms even if the target time is never reached.
        long timeOutStamp = System.currentTimeMillis()+ PREVIEW_TIMEOUT;
        do {
            try {
                VIDEO_EXTRACTOR.decodeNextFrame();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                break;
            }
        }
        while (System.currentTimeMillis() <= timeOutStamp && mCurrentMovieTimeStamp < presentTime);
        mPreviewTimeStamp = -1;
        isPreviewing = false;

        try {
            SWITCH_LOCK.lock();
            if (mIsSwitching) {
                Log.w(TAG, "extractSingleFrame: called while switching");
            }
        } finally {
            SWITCH_LOCK.unlock();
        }

        // mCurrentTimeStamp is the clip-relative time saved in preRender, so it is compared with
        // the in-clip end offset.
        if(mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset ) {
            mFrameCallbackHandler.reachedEndOfStream();
        }

        // Returns true once playback has stopped.
        return !isPlaying;
    }

    private void revSwitchTrack(int type) {
        // Same clip: the decoder stays open, so a flush and seek is enough. getSeekTime() clears
        // the stored value, so it is read only once.
        if(type == TimeStampFlatter.SWITCH_SEGMENT) {
            mTimeStampFlatter.getNextClip();
            mTimeStampFlatter.getNextSegment();
            VIDEO_EXTRACTOR.flushDecoder();
            VIDEO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
        }
        else {
            try {
                SWITCH_LOCK.lock();
                // While mIsSwitching is set, reachedEndOfStream and onReleaseDecoder callbacks are
                // ignored, so releasing and reopening the codec does not end playback.
                mIsSwitching = true;
                VIDEO_EXTRACTOR.releaseCodec();
                mTimeStampFlatter.getNextSegment();
                mTimeStampFlatter.getNextClip();
                try {
                    VIDEO_EXTRACTOR.setDataSource(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
                    // With 0 the render threshold is -10000, so every decoded frame passes. The
                    // loop ends on the first frame whose movie time is at least 0, or on timeout.
                    previewFrame(0);
                    flush();
                    long seekTime = mTimeStampFlatter.getSeekTime();
                    VIDEO_EXTRACTOR.seekTo(seekTime);
                    // The seek value is clip time, while previewFrame waits for movie time.
                    previewFrame(seekTime - mTimeStampFlatter.currentSegmentStartOffset + mTimeStampFlatter.currentSegmentStartTime);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A clip that cannot be opened stops playback and reports end of stream
                    // straight to the outer callback.
                    isPlaying = false;
                    FRAME_CALLBACK.reachedEndOfStream();
                } catch (InvalidParameterException e) {
                    e.printStackTrace();
                    isPlaying = false;
                    FRAME_CALLBACK.reachedEndOfStream();
                }
            } finally {
                SWITCH_LOCK.unlock();
                mIsSwitching = false;
            }
        }
    }

    public boolean extractSingleFrame() {
        VIDEO_EXTRACTOR.requestSingleFrame();
        try {
            SWITCH_LOCK.lock();
            if (mIsSwitching) {
                Log.w(TAG, "extractSingleFrame: called while switching");
            }
        } finally {
            SWITCH_LOCK.unlock();
        }

        if(mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
            mFrameCallbackHandler.reachedEndOfStream();
        }

        return !isPlaying;
    }

    /**
     * This will be called during seek inorder to seek to requested frame
     * @param seekTime movie time to seek to
     */
    public boolean seekReverse(long seekTime) {
        int seekState;
        // The stale end-of-segment check cannot fire on the previous position.
        mCurrentTimeStamp = 0;
        // Refused during a clip switch. Returns false, which is the same value returned after a
        // switch.
        if (mIsSwitching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return false;
        }
        // mIsSeeking suppresses end-of-stream handling while the decoder is flushed.
        mIsSeeking = true;
        seekState = mTimeStampFlatter.seekTo(seekTime);
        // The target is inside the current segment: flush and seek in place. Only this path
        // returns true.
        if(seekState == TimeStampFlatter.SWITCH_TIME) {
            flush();
            seekTime = mTimeStampFlatter.getSeekTime();
            VIDEO_EXTRACTOR.seekTo(seekTime);
            mIsSeeking = false;
            return true;
        }
        else
            revSwitchTrack(seekState);
        // revSwitchTrack is synchronous, so seeking is finished here
        mIsSeeking = false;
        return false;
    }

    //Interface to get the callback from the decoder and push to the frame renderer
    private final DZVideoReader.FrameCallback mFrameCallbackHandler = new DZVideoReader.FrameCallback() {

        @Override
        public void onResolutionChanged(int width, int height, int rotation) {
            FRAME_CALLBACK.onResolutionChanged(width, height, rotation);
        }

        @Override
        public void onErrorFromDecoder(String error) {
            FRAME_CALLBACK.onErrorFromDecoder(error);
        }

        @Override
        public boolean preRender(MediaCodec.BufferInfo info) {
            mCurrentTimeStamp = info.presentationTimeUs;
            // Converts clip time to movie time: pts - startOffset + startTime. For example, a
            // segment cut at 5,000,000 µs and placed at 12,000,000 µs maps pts 6,000,000 to
            // 13,000,000.
            info.presentationTimeUs += mTimeStampFlatter.currentSegmentStartTime;
            info.presentationTimeUs = info.presentationTimeUs - mTimeStampFlatter.currentSegmentStartOffset;
            mCurrentMovieTimeStamp = info.presentationTimeUs;
            if (info.presentationTimeUs < mTimeStampFlatter.currentSegmentStartTime)
                return false;
            if (info.presentationTimeUs > mTimeStampFlatter.currentSegmentEndTime) {
                // Forces the end check (mCurrentTimeStamp >= currentSegmentEndOffset) to fire for
                // a non-negative segment start time.
                mCurrentTimeStamp = mTimeStampFlatter.currentSegmentEndOffset + mTimeStampFlatter.currentSegmentStartTime;
                return false;
            }
            boolean render = false;
            // Outside preview the threshold is -1, so every in-segment frame with non-negative
            // movie time is offered.
            if(mCurrentMovieTimeStamp >= mPreviewTimeStamp) {
                render = FRAME_CALLBACK.preRender(info);
            }
            return render;
        }

        @Override
        public void postRender(MediaCodec.BufferInfo info) {
            FRAME_CALLBACK.postRender(info);
        }

        //this method checks if we have encountered a new clip or a new segment or it is time to exit
        //based on the result the ultimate operation is performed
        @Override
        public void reachedEndOfStream() {
            // A flush or release during seek or switch must not trigger another segment change.
            if (mIsSeeking || mIsSwitching) return;
            mCurrentTimeStamp = -1;
            int videoState;
            videoState = mTimeStampFlatter.handleEndOfSegment();
                if(videoState != TimeStampFlatter.SWITCH_END_OF_MOVIE) {
                    revSwitchTrack(videoState);
                }
            else {
                    // During preview, jumping to the movie length ends the preview loop instead of
                    // reporting end of stream.
                    if (isPreviewing == true)
                        mCurrentMovieTimeStamp = mTimeStampFlatter.getMovieLength();
                    else
                        FRAME_CALLBACK.reachedEndOfStream();
                }
        }

        @Override
        public void onReleaseDecoder() {
            if (mIsSwitching) return;
            isPlaying = false;
            FRAME_CALLBACK.onReleaseDecoder();
        }

        @Override
        public void resetTime() {
            FRAME_CALLBACK.resetTime();
        }
    };
}
