/*
 * Wraps one MediaCodec H.264 encoder whose frames are drawn into the Surface from getInputSurface
 * and whose output goes to a MediaMuxerWrapper. The caller calls prepare, renders frames, calls
 * drain(false) to move ready output along, then drain(true) until it returns true, then release.
 * The output format change adds the track to the muxer, and each encoded buffer is then written
 * under the returned track index.
 */
package com.obnevex.multimedia.movieexporter;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input Surface. drain() moves what the encoder has produced into
 * the muxer.
 */
class VideoEncoder {
    private static final String TAG = VideoEncoder.class.getSimpleName();
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    /**
     * MediaFormat reads this value in seconds, so a key frame is asked for every second.
     */
    private static final int IFRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxerWrapper mMuxer;
    private int mTrackIndex = -1;
    /**
     * Keeps signalEndOfInputStream to one call, since drain(true) is repeated until the end
     * arrives.
     */
    private boolean mEndOfStreamSignalled;
    private boolean mEndOfStream;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Returns false, with nothing left open, when the encoder cannot be set up.
     */
    boolean prepare(MediaMuxerWrapper muxer, int width, int height, int bitRate) {
        mMuxer = muxer;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // Tells the codec that its input comes from a Surface rather than from byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows createInputSurface only between configure and start.
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "prepare: " + e.getMessage());
            release();
            return false;
        }
    }

    Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Writes every output buffer the encoder has ready. With endOfStream the input is closed
     * first and true means the end of the stream has been written; otherwise true means all ready
     * output was taken. False asks the caller to try again.
     */
    synchronized boolean drain(boolean endOfStream) {
        if (mEncoder == null) {
            return false;
        }
        // Once the end buffer has been written, every later call reports done at once.
        if (mEndOfStream) {
            return true;
        }
        if (endOfStream && !mEndOfStreamSignalled) {
            mEncoder.signalEndOfInputStream();
            mEndOfStreamSignalled = true;
        }
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // No output within the timeout: while running that means all ready output was
                // taken, while ending it means the end buffer is still to come.
                return !endOfStream;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track index may be -1 when the muxer could not take the track; its samples
                // are then dropped.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The format given to the muxer already holds the codec config.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mEndOfStream = true;
                    return true;
                }
            }
        }
    }

    synchronized void release() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "release: " + e.getMessage());
            }
            mEncoder.release();
            mEncoder = null;
        }
        // The Surface belongs to this encoder and is released after the codec that reads from it.
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
