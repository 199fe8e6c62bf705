/*
 * Reverses a movie's video and re-encodes it to an output file, working back from the end in
 * one-second blocks on a worker thread. start() prepares the encoder and launches run(). run()
 * builds the EGL surfaces, decoder and frame pool, then for each block seeks the decoder back and
 * runs readLoop() and writeLoop(). readLoop() decodes the block's frames into pooled textures
 * through the frame callbacks, and writeLoop() draws them to the encoder on a new, forward-running
 * clock. Decoder callbacks go to whichever handler mFrameHandler holds, and the shared flags
 * mIsAlive and mHasStopped end the work and choose between completion and error.
 */
package com.obnevex.vizmato.effectplayer.reversevideo;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.movieexporter.MediaEncoder;
import com.obnevex.vizmato.effectplayer.DZVideoReader;
import com.obnevex.vizmato.effectplayer.MovieSizeHandler;
import com.obnevex.vizmato.effectplayer.ReverseVideoReader;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 *
 * Main logic of reverse video is done in this class.
 *
 * Note : Encoding is done on a separate thread.
 */

public class VideoReverser implements Runnable, MediaEncoder.ExporterStatusListener, DZVideoReader.FrameCallback {
    /**
     * Called from the worker thread; after a decoder error onError can fire twice, once with the
     * decoder message and once with the generic failure message from run().
     */
    public interface VideoReverseListener {
        void onProgress(int progress);

        void onError(String errorString);

        void onCompletion();
    }

    /**
     * Number of blocks in a row that may read nothing or leave no ready frame before
     * checkForInfiniteLoop stops the work.
     */
    private static final int MAX_EMPTY_READ_LOOP = 20;
    private static final boolean VERBOSE = false;
    private static final String TAG = "VideoReverser";
    /**
     * Default gap in microseconds between written frames; it also offsets the output clock so the
     * first frame lands at 0.
     */
    private static final long MIN_FRAME_OFFSET = 50000L;
    /**
     * Length of one block in microseconds; e.g. a length of 3,500,000 gives blocks starting at
     * 2,500,000, 1,500,000, 500,000 and 0.
     */
    private static final long SEEK_BACK_VALUE = 1000000L;

    /**
     * mIsAlive is cleared by stop(), decoder errors, the loop guard and the last block;
     * mIsSosReached marks a block that starts at the beginning of the video.
     */
    private volatile boolean mIsAlive;
    private volatile boolean mIsSosReached;

    private ReverseVideoReader mVideoReader;
    private MediaEncoder mMediaEncoder;

    private EncoderSurface mEncoderSurface;
    private VideoFramePool mVideoFramePool;

    /**
     * The current block covers presentation times from mLastSeekTimeStamp up to, but not
     * including, mUpperBoundToTraverse.
     */
    private long mUpperBoundToTraverse, mVideoLength, mLastSeekTimeStamp;
    private volatile long mCurrentTimeStamp;
    /**
     * Output clock, starting one MIN_FRAME_OFFSET below zero so the first frame written gets time
     * 0.
     */
    private long mReversedTimeStamp = -1 * MIN_FRAME_OFFSET;

    private GDMovie mMovie;
    private String mInputMediaFile;
    private ReverseOutputSurface mReverseOutputSurface;

    private MovieSizeHandler mMovieSizeHandler;
    private DZVideoReader.FrameCallback mFrameHandler;

    private final VideoReverseListener REVERSE_LISTENER;
    private final Thread VIDEO_REVERSE_THREAD;
    private boolean mHasStopped;

    /**
     * Stamp of the previous frame written in this block, -1 before the first; the gap it yields
     * carries over between blocks.
     */
    private long mLastFrameWritten = -1;
    private long mFrameTimeDifference = MIN_FRAME_OFFSET;
    private ReverseProgress mReverseProgress;

    /**
     * Active while a block is decoded: frames inside the block are rendered and cached in the
     * pool, all others are dropped.
     */
    private final DZVideoReader.FrameCallback REV_FRAME_HANDLER = new DZVideoReader.FrameCallback() {

        @Override
        public void resetTime() {

        }

        @Override
        public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
            mCurrentTimeStamp = bufferInfo.presentationTimeUs;

            // only frames inside the current block are rendered
            return bufferInfo.presentationTimeUs < mUpperBoundToTraverse &&
                    bufferInfo.presentationTimeUs >= mLastSeekTimeStamp;
        }

        @Override
        public void postRender(MediaCodec.BufferInfo bufferInfo) {
            cacheVideoFrame(mCurrentTimeStamp);
        }

        @Override
        public void reachedEndOfStream() {
            // Ends readLoop's while condition, since mCurrentTimeStamp is then no longer below the
            // bound.
            mUpperBoundToTraverse = mCurrentTimeStamp;
        }

        @Override
        public void onResolutionChanged(int width, int height, int rotation) {
            mReverseOutputSurface.setSize(width, height, rotation);
        }

        @Override
        public void onErrorFromDecoder(final String error) {
            Log.e(TAG, "REV_FRAME_HANDLER:onErrorFromDecoder() : " + error);
            mHasStopped = true;
            mIsAlive = false;
            REVERSE_LISTENER.onError(error);
        }

        @Override
        public void onReleaseDecoder() {

        }
    };

    /**
     * Active only during feedDecoderBuffer: records each decoded stamp without rendering, which
     * ends that method's loop.
     */
    private final DZVideoReader.FrameCallback INIT_FRAME_HANDLER = new DZVideoReader.FrameCallback() {
        @Override
        public void resetTime() {
            // Not Used
        }

        @Override
        public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
            mCurrentTimeStamp = bufferInfo.presentationTimeUs;
            return false;
        }

        @Override
        public void postRender(MediaCodec.BufferInfo bufferInfo) {
            // Not Used
        }

        @Override
        public void reachedEndOfStream() {
            mUpperBoundToTraverse = 0;
        }

        @Override
        public void onResolutionChanged(int width, int height, int rotation) {
            // Not Used
        }

        @Override
        public void onErrorFromDecoder(final String error) {
            Log.w(TAG, "onErrorFromDecoder() : " + error);
            mHasStopped = true;
            mIsAlive = false;
            REVERSE_LISTENER.onError(error);
        }

        @Override
        public void onReleaseDecoder() {

        }
    };

    /**
     * Active while seekReverse runs, so frames decoded during the seek are never rendered or
     * cached.
     */
    private final DZVideoReader.FrameCallback PREVIEW_FRAME_HANDLER = new DZVideoReader.FrameCallback() {

        @Override
        public void resetTime() {

        }

        @Override
        public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
            return false;
        }

        @Override
        public void postRender(MediaCodec.BufferInfo bufferInfo) {
            // Not Used
        }

        @Override
        public void reachedEndOfStream() {
            // Not Used
        }

        @Override
        public void onResolutionChanged(int width, int height, int rotation) {
            // Not Used
        }

        @Override
        public void onErrorFromDecoder(final String error) {
            Log.d(TAG, "onErrorFromDecoder() : " + error);
            mHasStopped = true;
            mIsAlive = false;
            REVERSE_LISTENER.onError(error);
        }

        @Override
        public void onReleaseDecoder() {

        }
    };

    private int mEmptyReadLoops = 0;

    /**
     * Last progress reported; starting at -1 lets a first progress of 0 still be sent.
     */
    private long mCurrentProgress = -1;

    public VideoReverser(VideoReverseListener reverseListener) {
        REVERSE_LISTENER = reverseListener;
        // The worker runs run() on this object; a Thread may only be started once, so a second
        // start() throws IllegalThreadStateException.
        VIDEO_REVERSE_THREAD = new Thread(this);
        mReverseProgress = new ReverseProgress();
    }

    /**
     * Called from postRender for each frame in the block: waits for the decoder's output, latches
     * it, copies it into a pooled texture and queues it with its decoded stamp.
     */
    private void cacheVideoFrame(long timestamp) {
        VideoFramePool.PooledFrame frame = mVideoFramePool.obtainFreeFrame();

        mReverseOutputSurface.beginFrame();
        // A failed wait is only logged; the texture is still latched and copied.
        if (!mReverseOutputSurface.awaitNewFrame())
            Log.w(TAG, "postRender: awaitNewFrame failed");
        mReverseOutputSurface.updateTexImage();

        // The copy runs only when the pooled frame already holds an id other than -1, and the
        // returned id replaces the stored one.
        if (frame.textureId != -1)
            frame.textureId = mReverseOutputSurface.copyTexture(frame.textureId);
        frame.timeStamp = timestamp;
        mVideoFramePool.queueFrame(frame);
        updateProgress(timestamp, true);
    }

    /**
     * Counts blocks where the read loop ran zero iterations or the pool holds no ready frame; more
     * than MAX_EMPTY_READ_LOOP in a row clears mIsAlive, and any productive block resets the
     * count.
     */
    private void checkForInfiniteLoop(int decoderReadIndex) {
        if (decoderReadIndex == 0 || mVideoFramePool.getReadyCount() < 1) {
            ++mEmptyReadLoops;
            if (mEmptyReadLoops > MAX_EMPTY_READ_LOOP) {
                Log.w(TAG, "checkForInfiniteLoop: breaking infinite loop");
                mIsAlive = false;
            }
        } else {
            mEmptyReadLoops = 0;
        }
    }

    /**
     * Extracts with INIT_FRAME_HANDLER active until its preRender stores a non-negative stamp or
     * extractSingleFrame returns true.
     */
    private void feedDecoderBuffer() {
        // keep on reading until we get the first timestamp
        mCurrentTimeStamp = -1;
        while (true && mCurrentTimeStamp < 0) {
            if (mVideoReader.extractSingleFrame()) {
                break;
            }
        }
    }

    /**
     * Gives the encoder up to ten drain attempts 5 ms apart, about 50 ms at most, returning once
     * drainEncoder(false) returns true; an interrupt is only logged and does not end the attempts.
     */
    private void feedEncoder() {
        int nextDelayMillies = 0;
        for (int i = 0; i < 10; i++) {
            if (mMediaEncoder.drainEncoder(false))
                return;
            try {
                nextDelayMillies = 5;
                Thread.sleep(nextDelayMillies);
            } catch (InterruptedException e) {
                Log.w(TAG, "feedEncoder: thread interrupted");
            }
        }
    }

    /**
     * Builds the chain encoder input surface, decoder output surface, reader and frame pool; run()
     * calls it on the worker thread before any block is read.
     */
    private void initEncoder() throws IOException {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(mInputMediaFile);

        mEncoderSurface = new EncoderSurface(mMediaEncoder.getInputSurface(),

                mMovieSizeHandler.getWidth(), mMovieSizeHandler.getHeight(),
                0);
        // Shares the encoder surface's EGL display and context so textures copied from decoded
        // frames can be drawn by the encoder surface.
        mReverseOutputSurface = new ReverseOutputSurface(mMovieSizeHandler.getWidth(),
                mMovieSizeHandler.getHeight(), 0f,
                mEncoderSurface.getEglDisplay(),
                mEncoderSurface.getEglContext());
        mReverseOutputSurface.setSize(mMovieSizeHandler.getWidth(), mMovieSizeHandler.getHeight(), 0);
        mVideoReader = new ReverseVideoReader(mMovie, mReverseOutputSurface.getSurface(), this);
        mVideoReader.initDecoding();
        mVideoFramePool = new VideoFramePool();
    }

    /**
     * Decodes the current block until the decoded stamp reaches the upper bound, extraction
     * returns true, or mIsAlive is cleared; preRender and postRender cache the frames meanwhile.
     */
    private void readLoop() {
        int decoderReadIndex = 0;
        while (mCurrentTimeStamp < mUpperBoundToTraverse && mIsAlive) {
            if (mVideoReader.extractSingleFrame()) {
                break;
            }
            ++decoderReadIndex;
            // limit check.
            if (decoderReadIndex > 500)
                throw new IndexOutOfBoundsException("readLoopIndex");
        }
        checkForInfiniteLoop(decoderReadIndex);
    }

    /**
     * Maps a decoded stamp (isRevTimestamp true) or an output clock value to a percentage and
     * reports it only when it rises; nothing is reported before a stamp is decoded in the block.
     */
    private void updateProgress(long frameTime, boolean isRevTimestamp) {
        if (mCurrentTimeStamp < 0) {
            return;
        }
        int progress = mReverseProgress.getProgress(frameTime, isRevTimestamp);
        if (progress > mCurrentProgress) {
            mCurrentProgress = progress;
            REVERSE_LISTENER.onProgress(progress);
        }
    }

    /**
     * Empties the pool for one block, drawing each frame to the encoder surface at the next output
     * time, until the pool returns null or mIsAlive is cleared.
     */
    private void writeLoop() {
        mEncoderSurface.makeCurrent();

        while (mIsAlive) {
            VideoFramePool.PooledFrame frame = mVideoFramePool.takeReadyFrame();
            if (frame == null) {
                break;
            }
            if (mLastFrameWritten != -1) {
                // E.g. a previous stamp of 2,000,000 and this one at 1,966,667 give 33,333, so the
                // output clock moves on by 33,333 microseconds.
                mFrameTimeDifference = mLastFrameWritten - frame.timeStamp;
            }
            // Negative stamps are skipped until the start of the stream is reached; then the frame
            // clears mIsAlive and is still drawn as the last one.
            if (frame.timeStamp < 0) {
                mIsAlive = !mIsSosReached;

                if (mIsAlive) {
                    mVideoFramePool.recycleFrame(frame);
                    continue;
                }
            }
            else {
                mLastFrameWritten = frame.timeStamp;

                // The next block is bounded by this stamp, and since preRender excludes the bound,
                // this frame is not decoded into it again.
                mLastSeekTimeStamp = frame.timeStamp;
                mUpperBoundToTraverse = frame.timeStamp;
            }

            mReversedTimeStamp += mFrameTimeDifference;

            mEncoderSurface.drawFrame(frame.textureId);
            mVideoFramePool.recycleFrame(frame);
            // The clock is in microseconds; times 1000 gives nanoseconds.
            mEncoderSurface.setPresentationTime(mReversedTimeStamp * 1000);
            mEncoderSurface.swapBuffers();
            feedEncoder();
            updateProgress(mReversedTimeStamp, false);
        }
        // Reset so the first frame of the next block reuses the last gap instead of measuring
        // across blocks.
        mLastFrameWritten = -1;
    }

    /**
     * Belongs to this object's own listener interface; the encoder was given a separate listener
     * in start().
     */
    @Override
    public boolean onErrorOccurred(String inErrorDescription) {
        return false;
    }

    /**
     * Decoder callbacks go to whichever handler mFrameHandler holds at that moment;
     * onResolutionChanged resizes the surface directly instead.
     */
    @Override
    public void onErrorFromDecoder(String error) {
        mFrameHandler.onErrorFromDecoder(error);
    }

    @Override
    public void onReleaseDecoder() {
        mFrameHandler.onReleaseDecoder();
    }

    @Override
    public void onResolutionChanged(int width, int height, int rotation) {
        mReverseOutputSurface.setSize(width, height, rotation);
    }

    @Override
    public void postRender(MediaCodec.BufferInfo bufferInfo) {
        mFrameHandler.postRender(bufferInfo);
    }

    @Override
    public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
        return mFrameHandler.preRender(bufferInfo);
    }

    @Override
    public void reachedEndOfStream() {
        mFrameHandler.reachedEndOfStream();
    }

    @Override
    public void resetTime() {
        // Does Nothing
    }

    /**
     * Prepares the surfaces, primes the decoder, processes one block per pass from the end toward
     * the start, then releases everything and reports completion or error according to
     * mHasStopped.
     */
    @Override
    public void run() {
        try {
            initEncoder();
        } catch (IOException e) {
            e.printStackTrace();
            REVERSE_LISTENER.onError(e.getMessage());
            return;
        }

        // The first block's upper bound is the movie length.
        mLastSeekTimeStamp = mVideoLength;
        mUpperBoundToTraverse = mLastSeekTimeStamp;
        feedDecoderBuffer();
        mFrameHandler = REV_FRAME_HANDLER;
        mIsSosReached = false;
        try {
            while (mIsAlive) {
                mUpperBoundToTraverse = mLastSeekTimeStamp;
                // A block whose upper end is within one second of the start is the last one; the
                // clamp below also catches a seek point at or below zero.
                mIsSosReached = mUpperBoundToTraverse <= SEEK_BACK_VALUE;
                mLastSeekTimeStamp = mLastSeekTimeStamp - SEEK_BACK_VALUE;
                if (mLastSeekTimeStamp <= 0) {
                    mLastSeekTimeStamp = 0;
                    mIsSosReached = true;
                }

                // Seeking with the preview handler keeps frames passed during the seek out of the
                // pool.
                mFrameHandler = PREVIEW_FRAME_HANDLER;
                mVideoReader.seekReverse(mLastSeekTimeStamp);
                mFrameHandler = REV_FRAME_HANDLER;

                // Reset so readLoop decodes from the seek point and updateProgress waits for a
                // frame of this block.
                mCurrentTimeStamp = -1;
                readLoop();
                writeLoop();

                mReverseProgress.setLastBlockTimestamp(mCurrentTimeStamp);

                if (mIsSosReached) {
                    mIsAlive = false;
                }
            }
            Thread.sleep(20);
        } catch (InterruptedException | NoSuchElementException | IndexOutOfBoundsException e) {
            mHasStopped = true;
            e.printStackTrace();
        }
        // The decoder goes first, then a final end-of-stream drain before the encoder is released,
        // then the pool and surfaces.
        mVideoReader.releaseDecoder();
        mMediaEncoder.drainEncoder(true);
        mMediaEncoder.release();
        mVideoFramePool.release();
        mReverseOutputSurface.release();
        mEncoderSurface.release();
        // stop() also sets mHasStopped, so a stopped run reports onError rather than onCompletion.
        if (!mHasStopped) {
            REVERSE_LISTENER.onCompletion();
        } else {
            REVERSE_LISTENER.onError("Couldn't reverse the video");
        }
    }

    /**
     * Validates the movie, reads its length, first clip path and surface size, prepares the video
     * encoder and starts the worker; throws IllegalArgumentException for an invalid movie.
     */
    public void start(GDMovie movie, String outputFile) {
        if (!movie.isValidMovie()) {
            throw new IllegalArgumentException("Invalid movie");
        }

        mMovie = movie;
        mReverseProgress.setMovieLength(movie.getMovieLength());
        mInputMediaFile = movie.getClip(0).getMediaPath();


        mMovieSizeHandler = new MovieSizeHandler();
        mMovieSizeHandler.calculateSurfaceSize(movie);
        mVideoLength = movie.getMovieLength();

        int outputBitRate = movie.getOutputBitrate();
        final int MIN_OUTPUT_BIT_RATE = 350594;

        // Raises low bitrates to the minimum, e.g. 200,000 becomes 350,594.
        if (outputBitRate < MIN_OUTPUT_BIT_RATE) {
            outputBitRate = MIN_OUTPUT_BIT_RATE;
        }

        // Encoder errors reported through this listener are only logged.
        mMediaEncoder = new MediaEncoder(new File(outputFile), new MediaEncoder.ExporterStatusListener() {
            @Override
            public boolean onErrorOccurred(String inErrorDescription) {
                Log.e(TAG, "onErrorOccurred: " + inErrorDescription);
                return false;
            }
        }, false, true);
        mMediaEncoder.prepareVideoEncoder(mMovieSizeHandler.getWidth(), mMovieSizeHandler.getHeight(), outputBitRate);

        mFrameHandler = INIT_FRAME_HANDLER;
        mIsAlive = true;
        mHasStopped = false;
        VIDEO_REVERSE_THREAD.start();
    }

    /**
     * The loops stop on the cleared flag and the interrupt wakes the worker from a sleep; the run
     * then ends with onError.
     */
    public void stop() {
        mHasStopped = true;
        mIsAlive = false;
        VIDEO_REVERSE_THREAD.interrupt();
    }
}
