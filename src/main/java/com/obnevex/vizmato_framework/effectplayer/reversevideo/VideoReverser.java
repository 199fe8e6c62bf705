package com.obnevex.vizmato_framework.effectplayer.reversevideo;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.movieexporter.MediaEncoder;
import com.obnevex.vizmato_framework.effectplayer.DZVideoReader;
import com.obnevex.vizmato_framework.effectplayer.MovieSizeHandler;
import com.obnevex.vizmato_framework.effectplayer.ReverseVideoReader;
import com.obnevex.vizmato_framework.opengl.GlException;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class VideoReverser implements Runnable, MediaEncoder.ExporterStatusListener, DZVideoReader.FrameCallback {

    private static final String TAG = "VideoReverser";
    private static final boolean VERBOSE = false;

    /**
     * one second of video, in microseconds.
     */
    private static final long SEEK_BACK_VALUE = 1000000L;
    /**
     * Frequency => 20fps
     */
    private static final long MIN_FRAME_OFFSET = 50000L;
    /**
     * Maximum consecutive read loops without produced frames.
     */
    private static final int MAX_EMPTY_READ_LOOP = 20;
    // decode the video till this time-stamp
    private long mUpperBoundToTraverse;
    // store the last seek time-stamp
    private long mLastSeekTimeStamp;
    // the time-stamp we save to encoded frame
    private long mReversedTimeStamp = -MIN_FRAME_OFFSET;
    private long mLastFrameWritten = -1;
    private long mFrameTimeDifference = MIN_FRAME_OFFSET;
    private volatile long mCurrentTimeStamp;
    // internal flags to manage the thread
    private volatile boolean mIsAlive;
    private boolean mHasStopped;
    private volatile boolean mIsSosReached;
    private long mVideoLength;
    private FramePool mVideoFramePool;
    private EncoderSurface mEncoderSurface;
    private DZVideoReader.FrameCallback mFrameHandler;
    private ReverseOutputSurface mReverseOutputSurface;
    private MediaEncoder mMediaEncoder;
    private ReverseVideoReader mVideoReader;
    private GDMovie mMovie;
    private String mInputMediaFile;
    private int mEmptyReadLoops = 0;
    private long mCurrentProgress = -1;
    private ReverseProgress mReverseProgress;

    // video reverse listener
    private final VideoReverseListener REVERSE_LISTENER;
    // separate thread to avoid blocking main thread
    private final Thread VIDEO_REVERSE_THREAD;

    /**
     * Initialize the base members.
     *
     * @param listener to notify reverse events.
     */
    public VideoReverser(final VideoReverseListener listener) {
        this.REVERSE_LISTENER = listener;
        this.VIDEO_REVERSE_THREAD = new Thread(this);
        this.mReverseProgress = new ReverseProgress();
    }

    /**
     * this method is called after the decoded frame is rendered to the OpenGL surface. it copies
     * the rendered frame into an entry of the frame pool and queues it with its time-stamp.
     */
    private void cacheVideoFrame(final long timeStamp) {
        // obtain a free frame from the frame pool; SurfaceTexture.awaitNewImage ensures that
        // the obtained timestamp is associated with the gl-surface content
        final FramePool.FrameEntry frameEntry = mVideoFramePool.obtainFrame();
        // writeLoop makes the encoder surface current, so this surface must be made current again
        // before the GL calls here.
        mReverseOutputSurface.makeCurrent();
        // A failed wait is only logged; the frame is still drawn and queued.
        if (!mReverseOutputSurface.awaitNewImage()) {
            Log.w(TAG, "postRender: awaitNewFrame failed");
        }
        // draw the decoded video frame.
        mReverseOutputSurface.drawImage();

        if (frameEntry.textureId != -1) {
            frameEntry.textureId = mReverseOutputSurface.copyFrame(frameEntry.textureId);
        }

        frameEntry.timeStamp = timeStamp;
        // queue the cached frame, the write loop picks it up from the pool
        mVideoFramePool.addFrame(frameEntry);

        updateProgress(timeStamp, true);
    }

    /**
     * this method checks if the read loop stops due to [errors or end of stream] this method
     * increases the empty loop counter if no frame has produced in a particular seek window.
     */
    private void checkForInfiniteLoop(final int readLoopIndex) {
        // A window counts as empty when the read loop ended on its first pass or left no frame in
        // the pool. More than MAX_EMPTY_READ_LOOP such windows in a row (21) stop the thread.
        if (readLoopIndex == 0 || mVideoFramePool.getCachedCount() < 1) {
            // the seek window produced no frames; stop once this happens too often in a row
            mEmptyReadLoops++;
            if (mEmptyReadLoops > MAX_EMPTY_READ_LOOP) {
                Log.w(TAG, "checkForInfiniteLoop: breaking infinite loop");
                mIsAlive = false;
            }
        } else {
            // loop is alive, and safe
            mEmptyReadLoops = 0;
        }
    }

    /**
     * feed the video decoder until the first decoded frame reports its time-stamp or the reader
     * signals that extraction is finished.
     */
    private void feedDecoderBuffer() {
        mCurrentTimeStamp = -1;
        // Ends as soon as the init handler records a time-stamp or the reader reports output.
        while (mCurrentTimeStamp < 0) {
            boolean isOutputAvailable = mVideoReader.extractSingleFrame();
            if (!isOutputAvailable) {
                continue;
            }
            break;
        }
    }

    /**
     * read the frames from decoder and add them into frame-pool.
     */
    private void readLoop() {
        int readLoopIndex = 0;
        while (mCurrentTimeStamp < mUpperBoundToTraverse && mIsAlive) {
            if (mVideoReader.extractSingleFrame()) {
                break;
            } else if (++readLoopIndex > 500) {
                throw new IndexOutOfBoundsException("readLoopIndex");
            }
        }
        checkForInfiniteLoop(readLoopIndex);
    }

    /**
     * feed the encoder with the gl-frames, encoder will take these frames and save them into file.
     */
    private void feedEncoder() {
        int maxLoops = 10;
        // Up to 10 attempts with 5 ms pauses, so at most about 50 ms of waiting per written frame.
        // An interrupt only cuts one pause short.
        while (maxLoops-- != 0) {
            if (!mMediaEncoder.drainEncoder(false)) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Log.w(TAG, "feedEncoder: thread interrupted");
                }
            } else {
                break;
            }
        }
    }

    /**
     * write the decoded frames into encoder surface, which is nothing but an entity tied up with
     * opengl window to push the gl-frames into it. through this channel encoder saves the video.
     */
    private void writeLoop() {
        mEncoderSurface.makeCurrent();
        while (mIsAlive) {
            FramePool.FrameEntry frameEntry = mVideoFramePool.pollFrame();
            if (frameEntry == null) {
                break;
            }

            // update frame offset
            if (mLastFrameWritten != -1) {
                // This difference is positive only when the pool hands frames out newest first. It
                // becomes the spacing between output frames; for example, source frames at
                // 2,033,366 and 2,000,000 µs give 33,366 µs.
                mFrameTimeDifference = (mLastFrameWritten - frameEntry.timeStamp);
            }

            // A negative time-stamp ends the run only in the start-of-stream window, and that last
            // entry is still drawn before the loop exits. Otherwise the entry is recycled and
            // skipped.
            if (frameEntry.timeStamp < 0) {
                // reverse process is ended viz(out of seek-back value scope)
                mIsAlive = !(mIsSosReached);
                if (mIsAlive) {
                    mVideoFramePool.recycleFrame(frameEntry);
                    continue;
                }
            } else {
                // update seek parameters for next batch
                mLastSeekTimeStamp = mUpperBoundToTraverse = mLastFrameWritten = frameEntry.timeStamp;
            }
            // reversed time-stamp
            mReversedTimeStamp += mFrameTimeDifference;

            mEncoderSurface.drawFrame(frameEntry.textureId);
            // return the frame-entry back to pool.
            mVideoFramePool.recycleFrame(frameEntry);
            // update timestamp to the output surface.
            mEncoderSurface.setPresentationTime(mReversedTimeStamp * 1000);
            // submit the rendered frame to the encoder surface
            mEncoderSurface.swapBuffers();
            // feed the buffered gl-frames to encoder
            feedEncoder();
            // update status progress
            updateProgress(mReversedTimeStamp, false);
        }
        // Reset so the first frame of the next batch keeps the previous spacing instead of being
        // measured against a frame from another window.
        mLastFrameWritten = -1;
    }

    /**
     * update the current encoding progress => 0 to 100
     */
    private void updateProgress(final long statusInTime, final boolean isDecodingPhase) {
        if (mCurrentTimeStamp < 0) {
            return;
        }
        final int statusProgress = mReverseProgress.getProgress(statusInTime, isDecodingPhase);
        // Reported progress only ever rises. mCurrentProgress starts at -1, so the first value,
        // even 0, is reported.
        if (statusProgress > mCurrentProgress) {
            mCurrentProgress = statusProgress;
            REVERSE_LISTENER.onProgress(statusProgress);
        }
    }

    /**
     * initialize the all the important entities of reverse-video
     */
    private void initEncoder() throws IOException {
        MediaMetadataRetriever extractor = new MediaMetadataRetriever();
        extractor.setDataSource(mInputMediaFile);

        final int rotationAngle = Integer.parseInt(
                extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        int outputFrameWidth = Integer.parseInt(
                extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int outputFrameHeight = Integer.parseInt(
                extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        // For a 90 or 270 degree rotation, width and height are swapped so the surfaces match the
        // displayed orientation.
        if (rotationAngle == 90 || rotationAngle == 270) {
            int temp = outputFrameHeight;
            outputFrameHeight = outputFrameWidth;
            outputFrameWidth = temp;
        }

        mEncoderSurface = new EncoderSurface(mMediaEncoder.getInputSurface(),
                outputFrameWidth, outputFrameHeight, 0);
        // The output surface shares the encoder surface's EGL context and display, so textures
        // copied in cacheVideoFrame can be drawn by the encoder surface in writeLoop.
        mReverseOutputSurface = new ReverseOutputSurface(outputFrameWidth, outputFrameHeight,
                0F, mEncoderSurface.getEglContext(), mEncoderSurface.getEglDisplay());

        mVideoReader = new ReverseVideoReader(mMovie, mReverseOutputSurface.getSurface(), this);
        mVideoReader.initDecoding();
        mVideoFramePool = new FramePool();
    }

    private final DZVideoReader.FrameCallback REV_FRAME_HANDLER =
            new DZVideoReader.FrameCallback() {
                @Override
                public void resetTime() {

                }

                @Override
                public void onReleaseDecoder() {

                }

                @Override
                public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
                    mCurrentTimeStamp = bufferInfo.presentationTimeUs;
                    // Only frames inside [mLastSeekTimeStamp, mUpperBoundToTraverse) are rendered.
                    // Anything decoded before or after that range is dropped here.
                    return (bufferInfo.presentationTimeUs < mUpperBoundToTraverse
                            && bufferInfo.presentationTimeUs >= mLastSeekTimeStamp);
                }

                @Override
                public void postRender(MediaCodec.BufferInfo bufferInfo) {
                    cacheVideoFrame(mCurrentTimeStamp);
                }

                @Override
                public void reachedEndOfStream() {
                    // Lowering the bound to the last decoded time-stamp ends readLoop's while
                    // loop.
                    mUpperBoundToTraverse = mCurrentTimeStamp;
                }

                @Override
                public void onResolutionChanged(int width, int height, int rotation) {
                    mReverseOutputSurface.setInputResolution(width, height, rotation);
                }

                @Override
                public void onErrorFromDecoder(String error) {
                    Log.e(TAG, "REV_FRAME_HANDLER:onErrorFromDecoder() : " + error);
                    // mHasStopped makes run() report onError instead of onCompletion.
                    mHasStopped = true;
                    mIsAlive = false;
                    REVERSE_LISTENER.onError(error);
                }
            };

    /**
     * This listener is used while the decoder is first fed; it only records the time-stamp of the
     * decoded frames and renders nothing.
     */
    private final DZVideoReader.FrameCallback INIT_FRAME_HANDLER =
            new DZVideoReader.FrameCallback() {
                @Override
                public void resetTime() {

                }

                @Override
                public void onReleaseDecoder() {

                }

                @Override
                public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
                    mCurrentTimeStamp = bufferInfo.presentationTimeUs;
                    // Returning false keeps the first decoded frame out of the pool; only its
                    // time-stamp is used.
                    return false;
                }

                @Override
                public void postRender(MediaCodec.BufferInfo bufferInfo) {

                }

                @Override
                public void reachedEndOfStream() {
                    mUpperBoundToTraverse = 0;
                }

                @Override
                public void onResolutionChanged(int width, int height, int rotation) {

                }

                /**
                 * pass the error message
                 * @param error error generated by mVideoReader class.
                 */
                @Override
                public void onErrorFromDecoder(String error) {
                    Log.w(TAG, "onErrorFromDecoder() : " + error);
                    mHasStopped = true;
                    mIsAlive = false;
                    REVERSE_LISTENER.onError(error);
                }
            };

    /**
     * used while seeking; all decoded frames are dropped.
     */
    private final DZVideoReader.FrameCallback PREVIEW_FRAME_HANDLER =
            new DZVideoReader.FrameCallback() {
                @Override
                public void resetTime() {

                }

                @Override
                public void onReleaseDecoder() {

                }

                @Override
                public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
                    return false;
                }

                @Override
                public void postRender(MediaCodec.BufferInfo bufferInfo) {

                }

                @Override
                public void reachedEndOfStream() {

                }

                @Override
                public void onResolutionChanged(int width, int height, int rotation) {

                }

                /**
                 * just inform the error to upper layer.
                 * @param error inform to upper layer.
                 */
                @Override
                public void onErrorFromDecoder(String error) {
                    Log.d(TAG, "onErrorFromDecoder() : " + error);
                    mHasStopped = true;
                    mIsAlive = false;
                    REVERSE_LISTENER.onError(error);
                }
            };

    /**
     * callback from media-encoder
     */
    @Override
    public boolean onErrorOccurred(String error) {
        return false;
    }

    /**
     * forward the decoder error to the active frame handler
     */
    @Override
    public void onErrorFromDecoder(final String error) {
        // Every handler's error path sets mHasStopped and clears mIsAlive, so any decoder error
        // ends the run with onError.
        mFrameHandler.onErrorFromDecoder(error);
    }

    /**
     * not required for reversing.
     */
    @Override
    public void resetTime() {
    }

    /**
     * forward the event to the active frame handler
     */
    @Override
    public void onReleaseDecoder() {
        mFrameHandler.onReleaseDecoder();
    }

    /**
     * forward the event to the active frame handler
     */
    @Override
    public boolean preRender(final MediaCodec.BufferInfo bufferInfo) {
        return mFrameHandler.preRender(bufferInfo);
    }

    /**
     * forward the event to the active frame handler
     */
    @Override
    public void postRender(final MediaCodec.BufferInfo bufferInfo) {
        mFrameHandler.postRender(bufferInfo);
    }

    /**
     * forward the event to the active frame handler
     */
    @Override
    public void reachedEndOfStream() {
        mFrameHandler.reachedEndOfStream();
    }

    /**
     * pass the new input resolution to the reverse output surface.
     */
    @Override
    public void onResolutionChanged(final int width, final int height, final int rotation) {
        // Applied directly rather than through mFrameHandler, so the resolution is updated
        // whichever handler is active.
        mReverseOutputSurface.setInputResolution(width, height, rotation);
    }

    @Override
    public void run() {
        try {
            initEncoder();
        } catch (IOException e1) {
            e1.printStackTrace();
            REVERSE_LISTENER.onError(e1.getMessage());
            return;
        }

        // The first window ends at the movie length.
        mLastSeekTimeStamp = mUpperBoundToTraverse = mVideoLength;
        feedDecoderBuffer();
        // During the initial feed only the first frame's time-stamp was recorded. From here on,
        // decoded frames inside the window are rendered and cached.
        mFrameHandler = REV_FRAME_HANDLER;
        mIsSosReached = false;
        try {
            while (mIsAlive) {
                mUpperBoundToTraverse = mLastSeekTimeStamp;
                // Each pass covers the one-second window just below the previous one. For a
                // 3,500,000 µs movie the first window is [2,500,000, 3,500,000), the next ends at
                // the oldest frame written, and so on down to 0.
                final boolean isSosReached = mLastSeekTimeStamp <= SEEK_BACK_VALUE;
                mIsSosReached = isSosReached;
                mLastSeekTimeStamp -= SEEK_BACK_VALUE;

                // A window that would start below zero is clamped to 0 and marked as the
                // start-of-stream window.
                if (mLastSeekTimeStamp <= 0) {
                    mLastSeekTimeStamp = 0;
                    // ensure the notification of end of stream
                    mIsSosReached = true;
                }

                // Frames decoded during the seek go to the preview handler, which renders none of
                // them, so they never reach the frame pool.
                mFrameHandler = PREVIEW_FRAME_HANDLER;
                // to stay in sync with time-line.
                mVideoReader.seekReverse(mLastSeekTimeStamp);

                mFrameHandler = REV_FRAME_HANDLER;
                // Cleared so that updateProgress stays silent until the first frame of this window
                // reports its time-stamp.
                mCurrentTimeStamp = -1;
                readLoop();
                writeLoop();

                mReverseProgress.setLastBlockTimestamp(mCurrentTimeStamp);

                if (mIsSosReached) {
                    mIsAlive = false;
                }
            }
            Thread.sleep(20);
        } catch (InterruptedException
                | NoSuchElementException | GlException | IndexOutOfBoundsException e) {
            mHasStopped = true;
            e.printStackTrace();
        }
        Log.d(TAG, "run: out of loop");
        // Released on every path out of the loop, including the caught exceptions.
        mVideoReader.releaseDecoder();
        mMediaEncoder.drainEncoder(true);
        mMediaEncoder.release();
        mVideoFramePool.release();
        mReverseOutputSurface.release();
        mEncoderSurface.release();

        // ensure the completion listener called only after the completion of this thread
        if (!mHasStopped) {
            // A run that was stopped or failed reports onError instead. Either call comes only
            // after the decoder, encoder and pool are released.
            REVERSE_LISTENER.onCompletion();
        } else {
            REVERSE_LISTENER.onError("Couldn't reverse the video");
        }
    }

    /**
     * init the class params. and start video reversing.
     *
     * @param videoToReverse movie whose first clip is reversed
     * @param outputFile     path of the reversed video file
     */
    public void start(final GDMovie videoToReverse, final String outputFile) {
        // Throws before any field is set, so a rejected movie leaves this object untouched.
        if (!videoToReverse.isValidMovie()) {
            throw new IllegalArgumentException("Invalid movie");
        }
        mMovie = videoToReverse;
        // note: store the actual movie length for measurement of encoding progress
        mReverseProgress.setMovieLength(videoToReverse.getMovieLength());
        mInputMediaFile = mMovie.getClip(0).getMediaPath();
        MovieSizeHandler movieSizeHandler = new MovieSizeHandler();
        movieSizeHandler.calculateSurfaceSize(videoToReverse);

        mVideoLength = mMovie.getMovieLength();
        // serves as hint to encoder
        int movieBitrate = mMovie.getOutputBitrate();
        // keep the bit-rate above the minimum
        if (movieBitrate < 350594) {
            movieBitrate = 350594;
        }

        mMediaEncoder = new MediaEncoder(new File(outputFile),
                new MediaEncoder.ExporterStatusListener() {
                    @Override
                    public boolean onErrorOccurred(String error) {
                        Log.e(TAG, "onErrorOccurred: " + error);
                        return false;
                    }
                }, false, true
        );
        mMediaEncoder.prepareVideoEncoder(movieSizeHandler.getWidth(), movieSizeHandler.getHeight(),
                movieBitrate);

        // Set before the thread starts so that feedDecoderBuffer only records time-stamps and
        // renders nothing.
        mFrameHandler = INIT_FRAME_HANDLER;
        /*********************************************************
         * final initialization to continue the flow of thread.  *
         ********************************************************/
        mIsAlive = true;
        mHasStopped = false;
        // A Thread can be started only once, so each VideoReverser reverses a single movie; a
        // second start() throws IllegalThreadStateException.
        VIDEO_REVERSE_THREAD.start();
    }

    /**
     * on any error or force stop created by user.
     */
    public void stop() {
        mHasStopped = true;
        mIsAlive = false;
        // Interrupting wakes the thread from Thread.sleep, and the flags make run() leave its
        // loops and report onError.
        VIDEO_REVERSE_THREAD.interrupt();
    }

    /**
     * this interface to get the progress of video reverse, on completion and on error
     */
    public interface VideoReverseListener {

        void onProgress(int percentage);

        void onCompletion();

        void onError(String error);
    }
}
