/*
 * Writes a timeline's video to a file in reverse on its own thread, one window of about a second
 * at a time, moving from the end toward the start. In each window the decoder is seeked to the
 * window start and decodes forward, each frame inside the window is drawn into a pooled texture,
 * and the ready frames are then drawn onto the encoder's input surface with output timestamps that
 * keep rising. The decoder calls back into this object, which forwards each call to
 * currentCallback; that is swapped between forward, seek and reverse handlers as the phases
 * change. When the loop ends, decoder, encoder, pool and GL surfaces are released, and the
 * listener gets onCompletion or onError.
 */
package app.video.gl;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import app.audio.player.VideoDecoder2;
import app.audio.player.VideoFrameExtractor;
import app.audio.player.VideoSizer;
import app.timeline.Timeline;
import app.video.encoder.VideoRecorder;

import com.obnevex.vizmato_framework.opengl.GlException;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

public class VideoReverser implements Runnable, VideoRecorder.ErrorListener, VideoDecoder2.DecoderCallback {

    private final static String TAG = VideoReverser.class.getSimpleName();

    // Length of each chunk that is decoded and written out in reverse
    private static final long SLICE_DURATION = 1000 * 1000L;

    private long durationUs;
    /**
     * Window bounds in microseconds; reverseCallback accepts frames with windowStartUs <= pts <
     * windowEndUs.
     */
    private long windowStartUs;
    private long windowEndUs;

    private volatile boolean lastChunk;

    private volatile boolean running;
    /**
     * Last presentation time seen by a decoder callback; -1 means none yet in the current window.
     */
    private volatile long currentPtsUs;
    private VideoDecoder2.DecoderCallback currentCallback;

    private boolean failed;
    private ProgressEstimator progressTracker;

    /**
     * Starts one default step below zero, so the first written frame lands at -50,000 + 50,000 =
     * 0.
     */
    private long writePtsUs = -50 * 1000L;
    /**
     * -1 marks the first frame of a batch; that frame keeps the previous frameStepUs.
     */
    private long lastFramePtsUs = -1L;
    /**
     * Gap between consecutive output timestamps, taken from the gap between consecutive pooled
     * frames. Example: frames at 2,000,000 and 1,966,667 give a step of 33,333.
     */
    private long frameStepUs = 50 * 1000L;

    private String videoPath;

    private final Thread thread;
    private EglCore inputSurface;
    private OutputSurface renderer;
    private VideoFrameExtractor decoder;
    private VideoRecorder encoder;
    private FramePool frameQueue;

    private final ReverseListener listener;
    private Timeline movie;


    private final VideoDecoder2.DecoderCallback reverseCallback = new VideoDecoder2.DecoderCallback() {

        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
            // Every decoded pts is recorded, even for frames outside the window, so readFrames can
            // tell when decoding has passed the window end.
            currentPtsUs = info.presentationTimeUs;
            return (info.presentationTimeUs < windowEndUs && info.presentationTimeUs >= windowStartUs);
        }

        @Override
        public void onFrameReleased() {
            // Pulling the window end down to the current pts makes readFrames' loop condition
            // false, which ends reading for this window.
            windowEndUs = currentPtsUs;
        }

        @Override
        public void onFrameAvailable2(int frameWidth, int frameHeight, int angle) {
            renderer.setFrameSize(frameWidth, frameHeight, angle);
        }

        @Override
        public void onReleaseDecoder() {
        }

        @Override
        public void onFrameTimestamp(MediaCodec.BufferInfo info) {
            // Captures the frame just decoded into a pooled texture, tagged with its pts.
            renderFrame(currentPtsUs);
        }


        @Override
        public void onErrorFromDecoder(String errorMessage) {
            Log.e(TAG, "REV_FRAME_HANDLER:onErrorFromDecoder() : " + errorMessage);
            failed = true;
            running = false;
            listener.onError(errorMessage);
        }
    };

    /**
     * Active from start() until the first frame arrives in run. It records pts without rendering,
     * so awaitFrame returns once a non-negative pts is seen.
     */
    private final VideoDecoder2.DecoderCallback forwardCallback = new VideoDecoder2.DecoderCallback() {
        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
            currentPtsUs = info.presentationTimeUs;
            return false;
        }


        @Override
        public void onFrameAvailable2(int frameWidth, int frameHeight, int angle) {

        }

        @Override
        public void onFrameReleased() {
            windowEndUs = 0;
        }

        @Override
        public void onReleaseDecoder() {

        }

        @Override
        public void onFrameTimestamp(MediaCodec.BufferInfo info) {

        }

        @Override
        public void onErrorFromDecoder(String errorMessage) {
            Log.w(TAG, "onErrorFromDecoder() : " + errorMessage);
            failed = true;
            running = false;
            listener.onError(errorMessage);
        }
    };

    /**
     * Active only during decoder.seekTo, so frames decoded while seeking are dropped and never
     * reach the pool.
     */
    private final VideoDecoder2.DecoderCallback seekCallback = new VideoDecoder2.DecoderCallback() {
        @Override
        public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
            return false;
        }

        @Override
        public void onFrameReleased() {

        }

        @Override
        public void onFrameAvailable2(int frameWidth, int frameHeight, int angle) {
        }

        @Override
        public void onReleaseDecoder() {

        }

        @Override
        public void onFrameTimestamp(MediaCodec.BufferInfo info) {

        }

        @Override
        public void onErrorFromDecoder(String errorMessage) {
            Log.d(TAG, "onErrorFromDecoder() : " + errorMessage);
            failed = true;
            running = false;
            listener.onError(errorMessage);
        }
    };

    public VideoReverser(ReverseListener listener) {
        this.listener = listener;
        thread = new Thread(this);
        progressTracker = new ProgressEstimator();
    }


    /**
     * This object is the decoder's callback; frame size changes are handled here directly, while
     * the other callbacks go to currentCallback.
     */
    @Override
    public void onFrameAvailable2(int frameWidth, int frameHeight, int angle) {
        renderer.setFrameSize(frameWidth, frameHeight, angle);
    }

    @Override
    public void onFrameReleased() {
        currentCallback.onFrameReleased();
    }


    @Override
    public void onFrameTimestamp(MediaCodec.BufferInfo info) {
        currentCallback.onFrameTimestamp(info);
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        return currentCallback.shouldRenderFrame(info);
    }

    @Override
    public void onErrorFromDecoder(String errorMessage) {
        currentCallback.onErrorFromDecoder(errorMessage);
    }

    @Override
    public void onReleaseDecoder() {
        currentCallback.onReleaseDecoder();
    }

    /**
     * The recorder error hook returns false and takes no other action.
     */
    @Override
    public boolean onError2(String message) {
        return false;
    }


    @Override
    public void run() {
        try {
            prepareDecoder();
        } catch (IOException ex) {
            ex.printStackTrace();
            listener.onError(ex.getMessage());
            return;
        }

        // Collapsing the window at the end of the timeline lets the first loop iteration begin its
        // window at durationUs.
        windowStartUs = windowEndUs = durationUs;
        awaitFrame();
        currentCallback = reverseCallback;

        lastChunk = false;
        try {
            while (running) {
                windowEndUs = windowStartUs;
                // lastChunk is true when the previous window started within the first second.
                // Example: a start of 2,500,000 gives a window of 1,500,000 to 2,500,000; a start
                // of 800,000 marks the last chunk and clamps the new start to 0.
                lastChunk = (windowStartUs <= 1 * 1000 * 1000);
                windowStartUs -= SLICE_DURATION;

                if (windowStartUs <= 0) {
                    windowStartUs = 0;
                    lastChunk = true;
                }

                // The seek handler is swapped in only for the seek. Resetting currentPtsUs to -1
                // then keeps it below the window end as readFrames begins.
                currentCallback = seekCallback;
                decoder.seekTo(windowStartUs);
                currentCallback = reverseCallback;
                currentPtsUs = -1;

                readFrames();
                reverseFrames();

                // progressTracker is reset with the last pts decoded in this window.
                progressTracker.reset(currentPtsUs);

                if (lastChunk) {
                    running = false;
                }
            }
            Thread.sleep(20);
        } catch (InterruptedException | NoSuchElementException | GlException | IndexOutOfBoundsException ex) {
            failed = true;
            ex.printStackTrace();
        }

        Log.d(TAG, "run: out of loop");
        // The decoder is released first, then the encoder gets a final end-of-stream drain before
        // its release, then the frame pool, and the decoder's and encoder's GL surfaces go last.
        decoder.release();
        encoder.drainVideo(true);
        encoder.release();
        frameQueue.releaseAll();
        renderer.release();
        inputSurface.release();

        // failed is also set by stop() and by the decoder error handlers, so a stopped run ends in
        // onError.
        if (!failed) {
            listener.onCompletion();
        } else {
            listener.onError("Couldn't reverse the video");
        }
    }

    /**
     * Must be called once: Thread.start throws IllegalThreadStateException on a second call. The
     * output size comes from VideoSizer over the whole timeline, and values of getMaxFormatId
     * below 350594 are raised to that floor before being passed to startVideo.
     */
    public void start(Timeline movie, String outputPath) {
        if (!movie.hasContent())
            throw new IllegalArgumentException("Invalid movie");

        this.movie = movie;

        progressTracker.setDuration(movie.getTotalLength());
        videoPath = movie.getClipAt(0).getPath();
        VideoSizer sizer = new VideoSizer();
        sizer.measure(movie);
        durationUs = movie.getTotalLength();

        int encodingRate = movie.getMaxFormatId();
        if (encodingRate < 350594) encodingRate = 350594;

        encoder = new VideoRecorder(new File(outputPath), new VideoRecorder.ErrorListener() {
            @Override
            public boolean onError2(String message) {
                Log.e(TAG, "onErrorOccurred: " + message);
                return false;
            }
        }, false, true);

        encoder.startVideo(sizer.getWidth(), sizer.getHeight(), encodingRate);

        // The forward handler is installed before the thread starts, so callbacks raised while
        // preparing and in awaitFrame reach it.
        currentCallback = forwardCallback;
        running = true;
        failed = false;
        thread.start();
    }

    /**
     * Frame geometry is read from the first clip's metadata. A rotation of 90 or 270 swaps the
     * sides, so 1920x1080 becomes 1080x1920. The encoder's surface is wrapped first, the decoder
     * output surface shares its EGL display and context, and the decoder renders into that output
     * surface.
     */
    private void prepareDecoder() throws IOException {

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoPath);
        int rotation = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        int width = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        if (rotation == 90 || rotation == 270) {
            int originalWidth = width;
            width = height;
            height = originalWidth;
        }
        inputSurface = new EglCore(encoder.getInputSurface(), width, height, 0);
        renderer = new OutputSurface(width, height, 0, inputSurface.getDisplay(), inputSurface.getContext());
        decoder = new VideoFrameExtractor(movie, renderer.getSurface(), this);
        decoder.prepare();
        frameQueue = new FramePool();
    }

    /**
     * Decodes until the pts reaches the window end, renderFrame returns true, or running is
     * cleared. More than 500 calls throws IndexOutOfBoundsException, which run treats as failure.
     */
    private void readFrames() throws IndexOutOfBoundsException {

        int counter = 0;
        while (currentPtsUs < windowEndUs && running) {
            if (decoder.renderFrame()) {
                break;
            }

            counter++;
            if (counter > 500) {
                throw new IndexOutOfBoundsException("readLoopIndex");
            }
        }
        checkStall(counter);
    }


    /**
     * Draws onto the encoder's surface. A frame with a non-negative timestamp moves the window to
     * that pts, so the next seek starts from the last frame drained. A negative timestamp is
     * skipped unless this is the last chunk; in that case the frame is still written and the loop
     * then stops.
     */
    private void reverseFrames() throws GlException {
        inputSurface.makeCurrent();
        while (running) {
            FramePool.PooledFrame frame = frameQueue.pollReady();
            if (frame == null)
                break;

            if (lastFramePtsUs != -1) {
                frameStepUs = (lastFramePtsUs - frame.timestampUs);
            }

            if (frame.timestampUs >= 0) {
                lastFramePtsUs = frame.timestampUs;
                windowStartUs = frame.timestampUs;
                windowEndUs = frame.timestampUs;
            } else {
                running = !lastChunk;
                if (running) {
                    frameQueue.recycle(frame);
                    continue;
                }
            }

            writePtsUs += frameStepUs;
            inputSurface.drawTexture(frame.textureId);
            frameQueue.recycle(frame);
            // setPresentationTime takes nanoseconds, so the microsecond value is multiplied by
            // 1000.
            inputSurface.setPresentationTime(writePtsUs * 1000);
            inputSurface.swapBuffers();
            feedEncoder();
            reportProgress(writePtsUs, false);
        }
        lastFramePtsUs = -1;
    }

    /**
     * Called through onFrameTimestamp on the decoding side. It waits for the decoded image on the
     * output surface and copies it into the pooled frame's texture when that frame has one, then
     * queues the frame as ready.
     */
    private void renderFrame(long presentationTimeUs) {
        FramePool.PooledFrame frame = frameQueue.obtain();
        renderer.makeCurrent();

        if (!renderer.awaitFrame())
            Log.w(TAG, "postRender: awaitNewFrame failed");
        renderer.drawImage();

        if (frame.textureId != -1) {
            renderer.renderFrame(frame.textureId);
        }
        frame.timestampUs = presentationTimeUs;
        frameQueue.addReady(frame);
        reportProgress(presentationTimeUs, true);
    }


    private int stalledCount = 0;

    /**
     * The count resets when the read loop ran at least once and a frame is ready. More than 20
     * windows in a row without that ends the run.
     */
    private void checkStall(final int loopCount) {
        if (loopCount != 0 && frameQueue.readyCount() >= 1) {
            stalledCount = 0;
        } else {
            stalledCount++;
            if (stalledCount > 20) {
                Log.w(TAG, "checkForInfiniteLoop: breaking infinite loop");
                running = false;
            }
        }
    }

    /**
     * Decodes until a callback records a non-negative pts or renderFrame returns true; there is no
     * retry limit.
     */
    private void awaitFrame() {
        currentPtsUs = -1;
        while (currentPtsUs < 0) {
            if (decoder.renderFrame()) {
                break;
            }
        }
    }


    /**
     * At most 10 non-final drains with 5 ms sleeps between them, so at most about 50 ms of waiting
     * per written frame. An interrupt is logged and the loop goes on.
     */
    private void feedEncoder() {
        for (int i = 0; i < 10; i++) {
            if (encoder.drainVideo(false)) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                Log.w(TAG, "feedEncoder: thread interrupted");
            }
        }
    }

    private long lastProgress = -1L;

    /**
     * Nothing is reported while currentPtsUs is negative, and only values higher than the last one
     * reach the listener, so progress never goes back.
     */
    private void reportProgress(long ptsUs, boolean decoder) {
        if (currentPtsUs < 0)
            return;
        int progress = progressTracker.estimate(ptsUs, decoder);
        if (progress > lastProgress) {
            lastProgress = progress;
            listener.onProgress(progress);
        }
    }

    public interface ReverseListener {
        void onProgress(int progress);

        void onError(String error);

        void onCompletion();
    }

    /**
     * Marking the run as failed makes run end with onError; the interrupt wakes any sleep in run
     * or feedEncoder.
     */
    public void stop() {
        failed = true;
        running = false;
        thread.interrupt();
    }
}
