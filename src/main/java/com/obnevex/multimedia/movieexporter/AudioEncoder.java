/*
 * Wraps one MediaCodec AAC encoder that writes into a MediaMuxerWrapper: prepare comes first, then
 * encode with PCM blocks in time order, then one encode with endOfStream, then release. Each
 * encode call fills input buffers and drains output, adding the track to the muxer when the output
 * format appears and passing each encoded buffer to writeSampleData. mLastPresentationUs and
 * mEndOfStream carry state between calls, and encode and release are synchronized on the instance.
 */
package com.obnevex.multimedia.movieexporter;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * AAC encoder fed with 16-bit PCM. encode() queues the samples and moves what the encoder has
 * produced into the muxer.
 */
class AudioEncoder {
    private static final String TAG = AudioEncoder.class.getSimpleName();
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final long TIMEOUT_US = 10000;
    /**
     * Bounds the retries while closing the stream, so a stalled encoder cannot hold encode
     * forever.
     */
    private static final int END_OF_STREAM_TRIES = 100;

    private MediaCodec mEncoder;
    private MediaMuxerWrapper mMuxer;
    private int mTrackIndex = -1;
    private int mBytesPerSecond;
    /**
     * -1 until the first buffer is queued; afterwards the last time stamp handed to the encoder.
     */
    private long mLastPresentationUs = -1;
    private boolean mEndOfStream;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Returns false, with nothing left open, when the encoder cannot be set up.
     */
    boolean prepare(MediaMuxerWrapper muxer, int channels, int sampleRate, int bitRate) {
        mMuxer = muxer;
        // 16-bit samples take 2 bytes, so 44100 Hz stereo gives 176400 bytes per second, used to
        // turn byte offsets into time.
        mBytesPerSecond = sampleRate * channels * 2;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "prepare: " + e.getMessage());
            release();
            return false;
        }
    }

    /**
     * Queues the PCM bytes stamped presentationTimeUs (a block larger than one input buffer is
     * split, later parts stamped by their offset), then drains. With endOfStream the buffer's
     * content is ignored: the input is closed and the encoder drained to its end.
     */
    synchronized void encode(byte[] buffer, long presentationTimeUs, boolean endOfStream) {
        // Calls after the end of stream, or without a prepared encoder, do nothing.
        if (mEncoder == null || mEndOfStream) {
            return;
        }
        if (endOfStream) {
            int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            // While no input buffer is free, draining output lets the encoder free one.
            for (int tries = 0; index < 0 && tries < END_OF_STREAM_TRIES; tries++) {
                drain(false);
                index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            }
            if (index < 0) {
                Log.w(TAG, "encode: no input buffer for end of stream");
                return;
            }
            // The empty end-of-stream buffer takes the last stamp, or 0 when nothing was queued,
            // so time never runs backwards.
            mEncoder.queueInputBuffer(index, 0, 0, Math.max(mLastPresentationUs, 0), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // drain returns as soon as no output is ready, so it is called repeatedly until the
            // end-of-stream buffer comes out or the tries run out.
            for (int tries = 0; tries < END_OF_STREAM_TRIES && !mEndOfStream; tries++) {
                drain(true);
            }
            return;
        }

        int offset = 0;
        while (offset < buffer.length) {
            int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // A full encoder is drained and the same offset retried until an input buffer
                // frees up.
                drain(false);
                continue;
            }
            ByteBuffer input = mEncoder.getInputBuffer(index);
            input.clear();
            int length = Math.min(input.remaining(), buffer.length - offset);
            input.put(buffer, offset, length);
            // Later parts of a split block are stamped by their offset; at 176400 bytes per second
            // an offset of 17640 adds 100000 us.
            long pts = presentationTimeUs + (long) offset * 1000000L / mBytesPerSecond;
            // The muxer needs rising time stamps within a track.
            if (pts <= mLastPresentationUs) {
                pts = mLastPresentationUs + 1;
            }
            mLastPresentationUs = pts;
            mEncoder.queueInputBuffer(index, 0, length, pts, 0);
            offset += length;
        }
        drain(false);
    }

    private void drain(boolean waitForEnd) {
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer returns -1 when it has no file or has started already, and writes with
                // -1 are dropped.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec-config output is not written as a sample; the muxer receives it
                    // through the output format.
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
                    return;
                }
            }
            // Without waitForEnd any other status also ends the drain, so only real buffers and
            // the format change keep the loop going.
            if (!waitForEnd && index < 0 && index != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                return;
            }
        }
    }

    synchronized void release() {
        if (mEncoder != null) {
            try {
                // stop can throw when the codec never started, as after a failed prepare; release
                // still runs.
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "release: " + e.getMessage());
            }
            mEncoder.release();
            mEncoder = null;
        }
    }
}
