/*
 * Wraps one android.media.MediaCodec so callers can create, configure, start, feed, drain, stop
 * and release it through one object that catches most exceptions itself. The two static factories
 * build the instance by MIME type, and every later call forwards to the same mMediaCodec field.
 * Failures become return values: dequeue calls return -1, getters return null, and void calls only
 * print the stack trace. The public constants re-export MediaCodec's flags and info codes so
 * callers can test dequeue results and buffer flags against this class.
 */
package com.obnevex.cinema.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(21)
public class C_MediaCodec {
    private static final String TAG = "C_MediaCodec";
    private static final boolean VERBOSE = true;
    public static final int CONFIGURE_FLAG_ENCODE = MediaCodec.CONFIGURE_FLAG_ENCODE;
    public static final int BUFFER_FLAG_CODEC_CONFIG = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    public static final int BUFFER_FLAG_KEY_FRAME = MediaCodec.BUFFER_FLAG_KEY_FRAME;
    public static final int BUFFER_FLAG_SYNC_FRAME = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
    public static final int BUFFER_FLAG_END_OF_STREAM = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    /**
     * MediaCodec defines INFO_TRY_AGAIN_LATER as -1, which is also the value both dequeue wrappers
     * return when they catch an exception.
     */
    public static final int INFO_TRY_AGAIN_LATER = MediaCodec.INFO_TRY_AGAIN_LATER;
    public static final int INFO_OUTPUT_BUFFERS_CHANGED = MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED;
    public static final int INFO_OUTPUT_FORMAT_CHANGED = MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
    /**
     * Set only by the factories, and left null if the factory's create call threw IOException.
     */
    private MediaCodec mMediaCodec;

    /**
     * Creates a decoder for the MIME type. On IOException it logs and still returns the wrapper,
     * with mMediaCodec left null.
     */
    public static C_MediaCodec createDecoderByType(String type) {
        C_MediaCodec codec = new C_MediaCodec();

        try {
            codec.mMediaCodec = MediaCodec.createDecoderByType(type);
        } catch (IOException e) {
            Log.e(TAG, "createDecoderByType, Not created!");
            e.printStackTrace();
        }

        return codec;
    }

    public static C_MediaCodec createEncoderByType(String type) {
        C_MediaCodec codec = new C_MediaCodec();

        try {
            codec.mMediaCodec = MediaCodec.createEncoderByType(type);
        } catch (IOException e) {
            Log.e(TAG, "createEncoderByType, Not created!");
            e.printStackTrace();
        }

        return codec;
    }

    /**
     * Only MediaCodec.CodecException is caught here, so any other runtime exception from configure
     * reaches the caller.
     */
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        try {
            this.mMediaCodec.configure(format, surface, crypto, flags);
        } catch (MediaCodec.CodecException e) {
            e.printStackTrace();
            Log.e(TAG, "Cannot configure!");
        }

    }

    public final Surface createInputSurface() {
        try {
            return this.mMediaCodec.createInputSurface();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a buffer index or a negative info code from MediaCodec, or -1 on any exception,
     * which is dropped without a trace.
     */
    public int dequeueInputBuffer(long timeoutUs) {
        try {
            return this.mMediaCodec.dequeueInputBuffer(timeoutUs);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * MediaCodec fills info for the dequeued buffer. The result indexes into getOutputBuffers or
     * is one of the INFO_ codes above.
     */
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        try {
            return this.mMediaCodec.dequeueOutputBuffer(info, timeoutUs);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final void flush() {
        try {
            this.mMediaCodec.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ByteBuffer[] getInputBuffers() {
        try {
            return this.mMediaCodec.getInputBuffers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ByteBuffer[] getOutputBuffers() {
        try {
            return this.mMediaCodec.getOutputBuffers();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public MediaFormat getOutputFormat() {
        try {
            return this.mMediaCodec.getOutputFormat();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * flags may carry BUFFER_FLAG_END_OF_STREAM to end buffer-fed input. Any exception, such as
     * one from a bad index, is printed and swallowed.
     */
    public final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        try {
            this.mMediaCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void release() {
        try {
            this.mMediaCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With render true the buffer goes to the configured Surface, and with false it is only handed
     * back to the codec.
     */
    public final void releaseOutputBuffer(int index, boolean render) {
        try {
            this.mMediaCodec.releaseOutputBuffer(index, render);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends input when frames arrive through the Surface from createInputSurface instead of through
     * queued buffers.
     */
    public final void signalEndOfInputStream() {
        try {
            this.mMediaCodec.signalEndOfInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void start() {
        try {
            this.mMediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void stop() {
        try {
            this.mMediaCodec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
