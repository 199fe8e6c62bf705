/*
 * Runs an AVC video encoder that takes frames from an input Surface, plus a worker thread that
 * passes the encoded output to the Muxer each time requestDrain wakes it. start2 must be called
 * first: it configures the codec, creates the surface, starts the codec and then the thread.
 * requestDrain succeeds only while the worker is parked in its wait. A drain with end of stream
 * signals the codec, empties it up to the final buffer and ends the worker's loop. stop clears
 * running, wakes the worker and waits up to 1.5 s for it; the worker stops and releases the codec
 * itself when its loop exits.
 */
package app.video.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

class VideoEncoder implements Runnable {

    private static final String TAG = VideoEncoder.class.getSimpleName();

    private Thread thread;
    private MediaCodec codec;
    private Surface inputSurface;

    /**
     * The worker waits on this monitor, and requestDrain and stop notify it.
     */
    private final Object lock = new Object();

    private Muxer muxer;

    /**
     * Filled only below Lollipop, where output buffers come as one array instead of being fetched
     * per index.
     */
    private ByteBuffer [] outputBuffers;

    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Set from muxer.addTrack when the codec reports its output format; until then it keeps its
     * default of 0.
     */
    private int trackIndex;

    private volatile boolean running;

    /**
     * True only while the worker is inside lock.wait, so requestDrain can tell whether its notify
     * will be received.
     */
    private volatile boolean waiting = false;

    /**
     * Written by requestDrain before it notifies, and read by drain after the worker wakes.
     */
    private boolean endOfStream;

    /**
     * Dequeues the encoder's output and hands each buffer to writeOutput, looping only when end of
     * stream was requested.
     */
    private void drain() {

        // Clearing running here makes run's loop exit after this drain finishes.
        if (endOfStream) {

            codec.signalEndOfInputStream();
            running = false;
        }

        while (true) {

            // Wait maximum of 20 ms
            final int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 20000);

            // Negative indices are status codes; only the format change is acted on, and the
            // others, such as a timeout, are skipped.
            if (outputBufferIndex < 0) {

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    final MediaFormat outputFormat = codec.getOutputFormat();

                    trackIndex = muxer.addTrack(outputFormat, MediaFormat.MIMETYPE_VIDEO_AVC);
                }
            } else {

                // Read before writeOutput releases the buffer back to the codec.
                final boolean lastBuffer = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                try {

                    writeOutput(outputBufferIndex);
                } catch (NullPointerException e) {

                    e.printStackTrace();
                }

                if (lastBuffer) {

                    break;
                }
            }

            // Without end of stream one dequeue is done per drain; at end of stream the codec is
            // drained until its end-of-stream buffer arrives.
            if (!endOfStream) {

                break;
            }
        }

    }

    /**
     * Writes one dequeued buffer to the muxer unless it holds only codec config, and releases it
     * to the codec in either case.
     */
    private void writeOutput(int outputBufferIndex) {

        // Compared with ==, so a buffer carrying the config flag together with any other flag
        // still goes to the muxer.
        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {

            codec.releaseOutputBuffer(outputBufferIndex, false);
            return;
        }

        ByteBuffer buffer;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            buffer = codec.getOutputBuffer(outputBufferIndex);
        } else {

            buffer = outputBuffers[outputBufferIndex];
        }

        if (bufferInfo.size != 0) {

            // The muxer receives everything up to the sample's end together with bufferInfo; for
            // offset 0 and size 5000 the limit becomes 5000.
            buffer.position(0);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSampleData(buffer, trackIndex, bufferInfo);
        }

        codec.releaseOutputBuffer(outputBufferIndex, false);

    }

    /**
     * Returns null until start2 has created the surface.
     */
    Surface getInputSurface() throws IllegalStateException {

        try {
            return inputSurface;
        } catch(NullPointerException e) {

            throw new IllegalStateException("Video decoder is not initialized");
        }

    }

    /**
     * Returns false only if no AVC encoder can be created; the stream uses 30 fps, a key frame
     * every second and surface input.
     */
    public boolean start2(Muxer muxer, int width, int height, int bitRate) {

        this.muxer = muxer;

        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {

            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            if (codec == null) {

                throw new IOException("Failed to create codec " + MediaFormat.MIMETYPE_VIDEO_AVC);
            }
        } catch (IOException e) {

            Log.e(TAG, "Failed to initialise Video encoder, " + e.getMessage());
            return false;
        }

        // MediaCodec requires createInputSurface after configure and before start, so these three
        // steps must keep this order.
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        Log.d(TAG, "Creating input surface");

        inputSurface = codec.createInputSurface();

        codec.start();

        // Both flags are reset before the thread starts, so its loop runs and the first drain does
        // not end the stream.
        endOfStream = false;
        running = true;

        thread = new Thread(this, "VideoEncThr");
        thread.start();

        return true;
    }

    /**
     * Setting running before notifying lets the woken worker leave its loop; after the 1500 ms
     * join, stop returns whether or not the worker has finished.
     */
    void stop() {

        running = false;

        synchronized (lock) {

            lock.notify();
        }

        try {

            if (thread != null) {

                thread.join(1500);
            }
        } catch (InterruptedException e) {

            Log.w(TAG, "Failed to join video encoder thread");
        }

    }

    /**
     * Synchronized so concurrent callers set endOfStream one at a time; returns false when the
     * worker is busy draining or not yet waiting, and the caller must retry.
     */
    public synchronized boolean requestDrain(boolean eos) {

        endOfStream = eos;

        synchronized (lock) {

            if (!waiting) {

                return false;
            } else {

                lock.notify();
                return true;
            }
        }

    }

    /**
     * Repeats wait-then-drain on its own thread until running is cleared by stop, an interrupt or
     * an end-of-stream drain, then stops and releases the codec.
     */
    @Override
    public void run() {

        bufferInfo = new MediaCodec.BufferInfo();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            outputBuffers = codec.getOutputBuffers();
        }

        while (running) {

            try {

                synchronized (lock) {

                    // Checked under the lock because stop notifies under it: a stop landing just
                    // before the wait would otherwise leave the worker blocked with no later
                    // notify.
                    if (!running) {

                        break;
                    }

                    waiting = true;
                    lock.wait();
                    waiting = false;
                }
            } catch (InterruptedException e) {

                Log.e(TAG, "Audio encoder thread wait interrupted "+ e.getMessage());
                running = false;
                break;
            }

            // A wake-up from stop ends the loop without draining.
            if (!running) {

                break;
            }

            // A codec state error is logged and the worker keeps looping.
            try {

                drain();
            } catch (IllegalStateException e) {

                e.printStackTrace();
                Log.e(TAG, "IllegalState");
            }

        }

        try {

            // The catch covers a codec that was never created or is in the wrong state to stop.
            codec.stop();
            waiting = false;
            codec.release();
            codec = null;
            Log.d(TAG, "Video encoder released");
        } catch (NullPointerException | IllegalStateException e) {

            Log.e(TAG, "Audio Encoder released before starting");
        }

    }
}
