/*
 * Reverses a Timeline's video on a worker thread. start configures the encoder and launches the
 * worker. run then builds an EglCore on the encoder's input surface, an EglFrameSurface sharing
 * its display and context, a VideoDecoder drawing into that surface, and a FramePool. Each loop
 * pass moves a chunk window back, seeks there, and stores decoded frames as pool textures through
 * renderFrame. It waits in waitForFrames, then draws the stored textures newest first with rising
 * timestamps in encodeReversedFrames. Decoder callbacks reach this object and go to whichever
 * handler callback holds, sharing running, lastPass and lastPresentationUs with the worker.
 */
package video.gl;

import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import app.audio.MediaDecoder;
import app.audio.VideoDecoder;
import app.audio.VideoSizeResolver;
import app.timeline.Timeline;
import app.video.encoder.VideoRecorder;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Reverses a video by decoding it in one-second chunks from the end and encoding
 * the buffered frames of each chunk in reverse order.
 */
public class VideoReverser implements Runnable, VideoRecorder.ErrorListener, MediaDecoder.DecoderCallback {

    public interface Listener {
        void onCompletion();
        void onError(String errMsg);
        void onProgress(int percentage);
    }

    private static final String TAG = VideoReverser.class.getSimpleName();
    private final Listener listener;

    private final Thread worker;

    /**
     * Starts one default step below zero so the first encoded frame is stamped 0: -50000 + 50000 =
     * 0.
     */
    private long outputTimeUs = -50 * 1000;

    private EglFrameSurface renderer;
    private VideoRecorder encoder;
    private VideoDecoder decoder;
    private FramePool frames;

    private EglCore eglContext;

    private VideoSizeResolver spec;
    private Timeline movie;
    private String sourcePath;
    private long durationUs;

    /**
     * -1 means no frame has been encoded yet in the current pass; frameStepUs keeps the last gap
     * between consecutive source timestamps and starts at 50 ms.
     */
    private long prevFrameTimeUs = -1;
    private long frameStepUs = 50 * 1000;

    private long chunkStartUs;
    private long chunkEndUs;
    /**
     * Written by decoder callbacks and polled by the worker's wait loops, hence volatile.
     */
    private volatile long lastPresentationUs;

    private volatile boolean running;
    private volatile boolean lastPass;
    private boolean failed;

    private MediaDecoder.DecoderCallback callback;

    private final MediaDecoder.DecoderCallback reverseCallback = new MediaDecoder.DecoderCallback() {

        @Override public void onVideoSize(int width, int height, int rotation) {
            renderer.processFrame(width, height, rotation);
        }

        @Override public void onDecoderStopped() {
            // Pulls the chunk end back to the last input time, so waitForFrames ends once the
            // decoder stops.
            chunkEndUs = lastPresentationUs;
        }

        @Override public void onOutputBuffer(MediaCodec.BufferInfo info) {
            // Stamps the stored frame with lastPresentationUs, the latest input time, rather than
            // with info's own time.
            renderFrame(lastPresentationUs);
        }

        @Override public boolean onInputBuffer(MediaCodec.BufferInfo info) {

            lastPresentationUs = info.presentationTimeUs;
            // True only inside [chunkStartUs, chunkEndUs): with a 3 s to 4 s chunk, an input at
            // 3.5 s gives true and one at 4 s gives false.
            return (info.presentationTimeUs < chunkEndUs) && (info.presentationTimeUs >= chunkStartUs);
        }

        @Override
        public void onErrorFromDecoder(String errMsg) {
            Log.e(TAG, "REV_FRAME_HANDLER:onErrorFromDecoder() : " + errMsg);
            failed = true;
            running = false;
            listener.onError(errMsg);
        }

        @Override
        public void onReleaseDecoder() {
        }
    };

    private final MediaDecoder.DecoderCallback forwardCallback = new MediaDecoder.DecoderCallback() {

        @Override public void onVideoSize(int width, int height, int rotation) { }

        @Override public void onDecoderStopped() {
            chunkEndUs = 0;
        }

        @Override public void onOutputBuffer(MediaCodec.BufferInfo info) { }

        @Override
        public boolean onInputBuffer(MediaCodec.BufferInfo info) {

            // Records the first input time, which awaitFirstPresentation waits for during startup.
            lastPresentationUs = info.presentationTimeUs;
            return false;
        }

        @Override
        public void onErrorFromDecoder(String errMsg) {
            Log.w(TAG, "onErrorFromDecoder() : " + errMsg);
            failed = true;
            running = false;
            listener.onError(errMsg);
        }

        @Override
        public void onReleaseDecoder() {
        }
    };

    private final MediaDecoder.DecoderCallback noopCallback = new MediaDecoder.DecoderCallback() {

        @Override public void onVideoSize(int width, int height, int rotation) { }

        @Override public void onDecoderStopped() { }

        @Override public void onOutputBuffer(MediaCodec.BufferInfo info) { }

        // Active only during seekTo, so every input seen then yields false.
        @Override public boolean onInputBuffer(MediaCodec.BufferInfo info) { return false; }

        @Override
        public void onErrorFromDecoder(String errMsg) {
            Log.d(TAG, "onErrorFromDecoder() : " + errMsg);
            failed = true;
            running = false;
            listener.onError(errMsg);
        }

        @Override
        public void onReleaseDecoder() { }
    };

    private int idleLoops = 0;

    private ProgressTracker progress;
    private long lastReportedUs = -1;

    public VideoReverser(Listener listener) {
        this.listener = listener;
        this.worker = new Thread(this);
        this.progress = new ProgressTracker();
    }

    private void reportProgress(long presentationTimeUs, boolean renderInProgress) {

        // Nothing is reported until an input time has arrived in the current chunk.
        if(lastPresentationUs < 0)
            return;

        // renderFrame passes true and takes the reversing branch; encodeReversedFrames passes
        // false.
        int value = progress.computeProgress(presentationTimeUs, renderInProgress);

        // Only increases are passed on, so the listener sees strictly rising values; the -1 start
        // lets a first 0 through.
        if (lastReportedUs < value) {
            lastReportedUs = value;
            listener.onProgress(value);
        }
    }

    private void encodeReversedFrames() {

        // Make the encoder's EGL surface current before drawing.
        eglContext.makeCurrent();

        for (;;) {

            if (!running) {
                break;
            }

            final FramePool.FrameBuffer frame = frames.pollUsedFrame();
            if (frame == null) {
                break;
            }

            if (prevFrameTimeUs != -1) {
                // Gap to the previous, later frame: frames polled at 3.96 s then 3.92 s give a
                // step of 40000 µs.
                frameStepUs = (prevFrameTimeUs - frame.timestampUs);
            }

            long frameTimeUs = frame.timestampUs;

            // Non-negative times also move both chunk bounds to this frame, so after the loop they
            // sit at the oldest frame drawn, and run steps back from there.
            if (frameTimeUs >= 0) {
                prevFrameTimeUs = frameTimeUs;
                chunkStartUs = frameTimeUs;
                chunkEndUs = frameTimeUs;
            } else {
                // A negative-time frame is returned to the pool and skipped unless this is the
                // last pass; then running turns false and the frame is still encoded before the
                // loop exits.
                running = !lastPass;
                if (running) {
                    frames.returnFrame(frame);
                    continue;
                }
            }

            outputTimeUs += frameStepUs;

            eglContext.drawFrame(frame.textureId);
            frames.returnFrame(frame);

            // outputTimeUs is in microseconds; multiplying by 1000 gives nanoseconds.
            eglContext.setPresentationTime(outputTimeUs * 1000);
            eglContext.swapBuffers();

            feedEncoder();
            reportProgress(outputTimeUs, false);
        }

        prevFrameTimeUs = -1;
    }

    private void renderFrame(long presentationTimeUs) {

        // Once the free slots run out, this recycles the oldest stored frame of the chunk.
        final FramePool.FrameBuffer frame = frames.acquireFrame();

        renderer.makeCurrent();

        // After a timeout the texture still holds the previous image, which is then copied again.
        if (!renderer.awaitNewFrame()) {
            Log.w(TAG, "postRender: awaitNewFrame failed");
        }

        renderer.drawFrame();
        // A slot with id -1 gets no copy but is still stamped and filed.
        int textureId = frame.textureId;
        if (textureId != -1) {
            renderer.renderTexture(textureId);
            frame.textureId = textureId;
        }

        frame.timestampUs = presentationTimeUs;
        frames.addUsedFrame(frame);

        reportProgress(presentationTimeUs, true);
    }

    private void checkInfiniteLoop(int loops) {
        // A pass counts as idle when waitForFrames needed no waits or no frame is stored; more
        // than 20 idle passes in a row stop the run.
        if((loops == 0) || (frames.getUsedCount() < 1)) {
            idleLoops++;
            if(idleLoops > 20) {
                Log.w(TAG, "checkForInfiniteLoop: breaking infinite loop");
                running = false;
            }
        } else {
            idleLoops = 0;
        }
    }

    private void awaitFirstPresentation() {

        lastPresentationUs = -1;

        // Spins without sleeping until the decoder reports a first input time or finishes.
        while (0<=0) {

            if (lastPresentationUs>=0 || decoder.isDecodingDone())
                break;
        }
    }

    private void feedEncoder() {

        int count = 0;
        while (count < 10) {

            // A true result ends draining early; otherwise up to 10 attempts run, with about 50 ms
            // of sleep in all.
            boolean eos = encoder.drainVideo(false);
            if (eos)
                break;

            try {

                Thread.sleep(5);
            }
            catch (InterruptedException ex) {
                Log.w(TAG, "feedEncoder: thread interrupted");
            }
            count++;
        }
    }

    private void prepareDecoder() throws IOException {

        new MediaMetadataRetriever().setDataSource(sourcePath);

        // The decoder surface uses the encoder-side display and context, so pool textures filled
        // there can be drawn onto the encoder's input surface.
        eglContext = new EglCore(encoder.getInputSurface(), spec.getWidth(), spec.getHeight(), 0);

        renderer = new EglFrameSurface(spec.getWidth(), spec.getHeight(), 0, eglContext.getDisplay(), eglContext.getContext());
        renderer.processFrame(spec.getWidth(), spec.getHeight(), 0);

        // The decoder reports to this object while callback is still forwardCallback, set in
        // start.
        decoder = new VideoDecoder(movie, renderer.getSurface(), this);
        decoder.startDecoding();

        frames = new FramePool();
    }

    private void waitForFrames() throws IndexOutOfBoundsException {

        int loops = 0;

        // Waits until the latest input time reaches the chunk end, the run stops, or decoding
        // finishes.
        while(lastPresentationUs<chunkEndUs) {
            if (!running || decoder.isDecodingDone())
                break;
            // This is a count of 5 ms waits. Exceeding it ends the run as a failure in run().
            if(++loops > 500)
                throw new IndexOutOfBoundsException("readLoopIndex");
            try {

                Thread.sleep(5);
            }
            catch (InterruptedException ex) {
                Log.w(TAG, "waitForFrames: thread interrupted");
            }
        }
        checkInfiniteLoop(loops);
    }

    @Override
    public void onVideoSize(int width, int height, int rotation) {

        // Unlike the other decoder callbacks, the size goes straight to the renderer whatever
        // callback holds.
        renderer.processFrame(width, height, rotation);
    }

    @Override
    public void onDecoderStopped() {

        callback.onDecoderStopped();
    }

    @Override
    public void onOutputBuffer(MediaCodec.BufferInfo info) {
        callback.onOutputBuffer(info);
    }

    @Override
    public boolean onInputBuffer(MediaCodec.BufferInfo info) {

        return callback.onInputBuffer(info);
    }

    @Override
    public void onErrorFromDecoder(String errMsg) {
        callback.onErrorFromDecoder(errMsg);
    }

    @Override
    public boolean onError2(String errMsg) {

        return false;
    }

    @Override
    public void onReleaseDecoder() {

        callback.onReleaseDecoder();
    }

    @Override
    public void run() {

        try {
            // Setup all protagonists
            prepareDecoder();
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
            return;
        }

        // The window starts at the timeline's end. For a 2.5 s timeline, the first pass covers 1.5
        // to 2.5 s. If its oldest frame sits at 1.5 s, the next pass covers 0.5 to 1.5 s, and the
        // third is clamped to start at 0 and marked last.
        chunkStartUs = chunkEndUs = durationUs;
        awaitFirstPresentation();

        callback = reverseCallback;
        lastPass = false;

        /* * * * * * * * * * * * * * * * * All init above, loop begins * * * * * * * * * * * * * * * * * * */

        try {

            while (running) {

                chunkEndUs = chunkStartUs;
                chunkStartUs = chunkStartUs - (1000L * 1000L);

                // The last pass is the one whose chunk ends within the first second.
                lastPass = chunkEndUs <= (1000L * 1000L);

                if(chunkStartUs <= 0) {
                    // We are reversing the last second before bailing
                    chunkStartUs = 0;
                    lastPass = true;
                }

                // Inputs during the seek go to noopCallback; reverseCallback is restored before
                // waiting for the new chunk's frames.
                callback = noopCallback;
                decoder.seekTo(chunkStartUs);

                callback = reverseCallback;

                // Reset so waitForFrames and reportProgress wait for a fresh input time from this
                // chunk.
                lastPresentationUs = -1;

                waitForFrames();
                encodeReversedFrames();
                // Clears the progress phase markers; a final input time of exactly 0 also zeroes
                // lastPercent.
                progress.reset(lastPresentationUs);

                if (lastPass) {
                    running = false;
                }
            }

            Thread.sleep(20);
        } catch (InterruptedException | NoSuchElementException | IndexOutOfBoundsException e) {
            failed = true;
            e.printStackTrace();
        }

        // The decoder is released before the encoder and pool it feeds. drainVideo(true) then
        // flushes the encoder before release. The decoder's output surface, then the encoder's
        // EGL surface and context, go after the pool.
        decoder.release();

        encoder.drainVideo(true);
        encoder.release();

        frames.releaseAll();
        renderer.release();
        eglContext.release();

        // cancel also sets failed, so a cancelled run ends with onError.
        if (!failed) {
            listener.onCompletion();
        }
        else {
            listener.onError("Couldn't reverse the video");
        }
    }

    public void start(Timeline movie, String outputPath) {

        // start throws before any field is set when the Timeline has no content.
        if (!movie.hasContent()) {
            throw new IllegalArgumentException("Invalid movie");
        }

        this.movie = movie;
        // The same total length feeds the progress tracker and durationUs, which sets the first
        // chunk window.
        progress.setDuration(movie.getTotalLength());

        sourcePath = movie.getClipAt(0).getPath();

        spec = new VideoSizeResolver();
        spec.applyOutputSize(movie);

        durationUs = movie.getTotalLength();

        int bitrate = movie.getMaxFormatId();
        // The encoder is never started with a bitrate below 350594.
        if (bitrate < 350594)
            bitrate = 350594;

        encoder = new VideoRecorder(new File(outputPath), new VideoRecorder.ErrorListener() {
            @Override
            public boolean onError2(String msg) {
                // Encoder errors reported through this listener are only logged.
                Log.e(TAG, "onErrorOccurred: " + msg);
                return false;
            }
        }, false, true);

        encoder.startVideo(spec.getWidth(), spec.getHeight(), bitrate);

        // forwardCallback stays active until run switches to reverseCallback after the first input
        // time is seen.
        callback = forwardCallback;
        running = true;
        failed = false;
        // Calling start a second time makes Thread.start throw IllegalThreadStateException.
        worker.start();
    }

    public void cancel() {
        // Clearing running stops every loop at its next check, and the interrupt cuts short the
        // worker's sleeps; run still releases everything afterwards.
        failed = true;
        running = false;
        worker.interrupt();
    }
}
