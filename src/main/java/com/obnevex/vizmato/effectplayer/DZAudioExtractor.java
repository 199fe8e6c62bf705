/*
 * Decodes the first audio track of a media file with MediaCodec and hands the PCM to a callback in
 * fixed-size frames. Each frame is mConstantSample bytes, and the Resampler converts the audio to
 * 44100 Hz whenever the track's rate or channel count differs. Decoded bytes that do not fill a
 * frame wait in mCacheBuffer, and mono frames are widened to stereo before they are pushed. Frame
 * timestamps start from the first frame's presentation time and then advance by FRAME_OFFSET per
 * frame. Callers run setup, then call doExtraction repeatedly until it returns true; seekTo and
 * setSampleCount may come in between, and cleanup or stopDecoding releases the codec. When a file
 * has no audio track, or the decoder cannot be built, calls that find mDecoder null are forwarded
 * to a SilenceDataGenerator.
 */
package com.obnevex.vizmato.effectplayer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.audioprocessing.Resampler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DZAudioExtractor {

    private static final String TAG = DZAudioExtractor.class.getSimpleName();
    private static final boolean VERBOSE = false;           // lots of logging
    /**
     * Prefix that selectAudioTrack matches against each track's MIME type.
     */
    private static final String MIME_TYPE = "audio/";
    private static final int DQ_INPUT_BUFFER_TIMEOUT = 15000;  // microseconds
    private static final int DQ_OUTPUT_BUFFER_TIMEOUT = 15000;  // microseconds
    /**
     * Only this channel count counts as stereo; setResamplingRate treats any other count as mono.
     */
    private static final int CHANNEL_COUNT = 2;
    /**
     * Added to mAudioTimeStamp after every pushed frame, so frame timestamps are evenly spaced
     * whatever times the decoder reports.
     */
    private static final long FRAME_OFFSET = 23219;
    private MediaExtractor mExtractor = null;
    private MediaCodec mDecoder = null;
    /**
     * Reused for every dequeueOutputBuffer call; handleDecodedFrames reads the size, flags and
     * presentation time from it.
     */
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Gates handleDecodedFrames; stopDecoding clears it and setup or doExtraction sets it.
     */
    private boolean isDecoding = false;
    /**
     * Once set, doExtraction reports end of stream without touching the decoder; setup and seekTo
     * clear it.
     */
    private boolean mGotEos;
    private boolean isMono = false;
    private boolean mIsResampleRequired = false;
    /**
     * Consecutive failures to obtain a decoder input buffer; it resets to zero on success, and
     * feedDecoder returns true once it passes 50.
     */
    private int mBufferLeakCheckCount = 0;
    /**
     * Decoded bytes not yet pushed, carried between calls. Null means nothing is carried. Each
     * change replaces the array rather than growing it.
     */
    private byte[] mCacheBuffer;
    private long mLastPresentationTime;
    /**
     * -1 means the next pushed frame sets the timestamp base from its own presentation time.
     */
    private long mAudioTimeStamp;
    /**
     * Set after each dequeueOutputBuffer, so flush only calls MediaCodec.flush on a codec that has
     * been used.
     */
    private boolean mCanFlush;
    /**
     * Once the end-of-stream input is queued, doSingleExtraction stops feeding the decoder until
     * flush or seekTo clears this.
     */
    private boolean mPushedEosFrame;
    private DZAudioReader.DZAudioSampleCallback mAudioCallback;
    private int mTrackId;
    /**
     * Scratch copy of a decoder output buffer; it is grown to the buffer size when needed and
     * never shrunk.
     */
    private byte[] chunk = new byte[SAMPLE_COUNT_NORMAL];
    private byte[] mOutputBuf = new byte[SAMPLE_COUNT_NORMAL];
    /**
     * Bytes per pushed frame, before any mono-to-stereo doubling. newConstantSample holds a staged
     * value, which doExtraction copies into this field.
     */
    private int mConstantSample = SAMPLE_COUNT_NORMAL;
    private int newConstantSample = SAMPLE_COUNT_NORMAL;
    public static final int SAMPLE_COUNT_NORMAL = 4096;
    public static final int SAMPLE_COUNT_FAST_FORWARD = 2048;
    public static final int SAMPLE_COUNT_SLOW_MOTION = 8192;

    private int mTrackSampleRate;
    /**
     * Created by setup when there is no audio track or setup fails.
     */
    private SilenceDataGenerator mEmptyAudioSegment;

    DZAudioExtractor(DZAudioReader.DZAudioSampleCallback audioSampleCallback) {
        // Track id 0 is passed to the callback with every frame and on decoder release.
        this(audioSampleCallback, 0);
    }

    public DZAudioExtractor(DZAudioReader.DZAudioSampleCallback audioSampleCallback, int trackId) {
        mAudioCallback = audioSampleCallback;
        mTrackId = trackId;
    }


    /**
     * Pushes one frame from the cache when it holds strictly more than one frame. For example,
     * with a 10000-byte cache and a 4096-byte frame, 4096 bytes go out and 5904 stay cached. A
     * cache of exactly one frame is left for doResampling. Returning true tells doSingleExtraction
     * to skip the decoder for this call.
     */
    private boolean checkCacheBuffer() {
        try {
            if ((mCacheBuffer != null) && (mCacheBuffer.length > mConstantSample)) {
                System.arraycopy(mCacheBuffer, 0, mOutputBuf, 0, mConstantSample);
                byte[] tempBuf = new byte[mCacheBuffer.length - mConstantSample];
                System.arraycopy(mCacheBuffer, mConstantSample, tempBuf, 0, mCacheBuffer.length - mConstantSample);
                mCacheBuffer = tempBuf;
                // This time only reaches the callback when mAudioTimeStamp is -1; otherwise
                // pushAudioFrame uses its own running base.
                mLastPresentationTime = mLastPresentationTime + 1076L;
                if (isMono) {
                    byte[] stereoByteArray = convertToStereoData(mOutputBuf);
                    pushAudioFrame(mLastPresentationTime, stereoByteArray);
                } else {
                    pushAudioFrame(mLastPresentationTime, mOutputBuf, 0, mConstantSample);
                }
                return true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(TAG, "checkCacheBuffer: error " + e.getMessage());
        }
        return false;
    }


    // Duplicates each 16-bit mono sample into a left and a right sample.
    private byte[] convertToStereoData(byte[] monoInputData) {
        // Bytes are read in pairs, so the input length must be even. For example, bytes a b c d
        // become a b a b c d c d.
        byte[] stereoData = new byte[monoInputData.length * 2];
        for (int i = 0, j = 0; i < monoInputData.length; ) {
            stereoData[j++] = monoInputData[i];
            stereoData[j++] = monoInputData[i + 1];
            stereoData[j++] = monoInputData[i];
            stereoData[j++] = monoInputData[i + 1];
            i += 2;
        }
        return stereoData;
    }

    /**
     * Setup failures surface as IOException, which setup catches before falling back to silence.
     */
    private void createAudioDecoder(MediaFormat format) throws IOException {
        try {
            mDecoder = MediaCodecFactory.createAudioDecoder(format);
            mDecoder.start();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
            throw new IOException("Couldn't create audio decoder");
        }
    }


    /**
     * Builds 16-bit PCM at 44100 Hz, resampled when required and copied otherwise. It then merges
     * that PCM with the cache in one of four cases: no cache, cache holding a full frame, cache
     * plus new data reaching a frame, or still short of a frame.
     */
    private void doResampling(byte[] in, int size, long presentationTimeUs) {
        byte[] out = null;
        if (mIsResampleRequired) {
            out = Resampler.reSample(in, size, 16, mTrackSampleRate, 44100, isMono);
        } else {
            out = new byte[size];
            System.arraycopy(in, 0, out, 0, size);
        }
        // With no cache and a full frame available, the first frame is pushed and the rest is
        // cached. The cached remainder may be an empty array, but it is never null.
        if (mCacheBuffer == null) {
            if (out.length >= mConstantSample) {
                System.arraycopy(out, 0, mOutputBuf, 0, mConstantSample);
                byte[] tempBuf = new byte[out.length - mConstantSample];
                mCacheBuffer = tempBuf;
                System.arraycopy(out, mConstantSample, tempBuf, 0, tempBuf.length);
                mLastPresentationTime = presentationTimeUs;
                if (isMono) {
                    byte[] stereoByteArray = convertToStereoData(mOutputBuf);
                    pushAudioFrame(mLastPresentationTime, stereoByteArray);
                } else {
                    pushAudioFrame(mLastPresentationTime, mOutputBuf);
                }
            } else {
                byte[] temp = new byte[out.length];
                System.arraycopy(out, 0, temp, 0, out.length);
                mCacheBuffer = temp;
                // A short result is cached and another decoder buffer is pulled through a nested
                // extraction. If that nested call reports the end, the IllegalStateException
                // unwinds to handleDecodedFrames.
                if (doSingleExtraction()) {
                    throw new IllegalStateException("EOS");
                }
            }
        } else if (mCacheBuffer.length >= mConstantSample) {
            System.arraycopy(mCacheBuffer, 0, mOutputBuf, 0, mConstantSample);
            byte[] tempBuf = new byte[mCacheBuffer.length - mConstantSample + out.length];
            System.arraycopy(mCacheBuffer, mConstantSample, tempBuf, 0, mCacheBuffer.length - mConstantSample);
            try {
                System.arraycopy(out, 0, tempBuf, mCacheBuffer.length - mConstantSample, tempBuf.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                System.arraycopy(out, 0, tempBuf, 0, tempBuf.length);
            }
            mLastPresentationTime = presentationTimeUs;
            if (isMono) {
                byte[] stereoByteArray = convertToStereoData(mOutputBuf);
                pushAudioFrame(mLastPresentationTime, stereoByteArray);
            } else {
                pushAudioFrame(mLastPresentationTime, mOutputBuf, 0, mConstantSample);
            }
            mCacheBuffer = tempBuf;
        } else if ((mCacheBuffer.length + out.length) >= mConstantSample) {
            System.arraycopy(mCacheBuffer, 0, mOutputBuf, 0, mCacheBuffer.length);
            System.arraycopy(out, 0, mOutputBuf, mCacheBuffer.length, mConstantSample - mCacheBuffer.length);
            byte[] tempBuf = new byte[out.length - mConstantSample + mCacheBuffer.length];
            System.arraycopy(out, mConstantSample - mCacheBuffer.length, tempBuf, 0, out.length - mConstantSample + mCacheBuffer.length);
            mLastPresentationTime = presentationTimeUs;
            if (isMono) {
                byte[] stereoByteArray = convertToStereoData(mOutputBuf);
                pushAudioFrame(mLastPresentationTime, stereoByteArray);
            } else {
                pushAudioFrame(mLastPresentationTime, mOutputBuf, 0, mConstantSample);
            }
            mCacheBuffer = tempBuf;
        } else {
            byte[] tempBuf = new byte[mCacheBuffer.length + out.length];
            System.arraycopy(mCacheBuffer, 0, tempBuf, 0, mCacheBuffer.length);
            System.arraycopy(out, 0, tempBuf, mCacheBuffer.length, out.length);
            mCacheBuffer = tempBuf;
            if (doSingleExtraction()) {
                throw new IllegalStateException("EOS");
            }
        }
    }

    /**
     * Thrown and caught only inside doExtraction, to route into its end-of-stream handling.
     */
    private static class EndOfStreamException extends Exception {
        EndOfStreamException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Produces at most one frame per call, trying the cache before the decoder. Returns true when
     * the stream is over or output cannot continue.
     */
    private boolean doSingleExtraction() {
        try {
            if (mDecoder == null) {
                // Without a decoder, the silence generator supplies the audio and the call reports
                // true.
                mEmptyAudioSegment.generateSilence(1);
                return true;
            }
            // Applies a frame-size change that doExtraction has just moved into mConstantSample.
            if (mOutputBuf.length != mConstantSample) {
                mOutputBuf = new byte[mConstantSample];
            }
            if (checkCacheBuffer()) {
                return false;
            }
            if (!mPushedEosFrame) {
                feedDecoder();
            }
            int decoderStatus = mDecoder.dequeueOutputBuffer(mBufferInfo, DQ_OUTPUT_BUFFER_TIMEOUT);
            mCanFlush = true;
            // Negative statuses are informational codes rather than buffer indices.
            if (decoderStatus < 0) {
                return handleDecoderConfig(decoderStatus);
            } else {
                if (handleDecodedFrames(decoderStatus)) return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves one compressed sample from the extractor into the decoder. Returns true when the
     * end-of-stream input is queued or after more than 50 consecutive misses for an input buffer.
     */
    private boolean feedDecoder() {
        ByteBuffer inputBuf = null;
        int inputBufIndex = mDecoder.dequeueInputBuffer(DQ_INPUT_BUFFER_TIMEOUT);

        // Picks between the per-index buffer API and the older buffer-array API, depending on
        // MediaCodecFactory.
        if (MediaCodecFactory.hasAsyncCodec()) {
            if (inputBufIndex > -1) {
                inputBuf = mDecoder.getInputBuffer(inputBufIndex);
            }
        } else {
            if (inputBufIndex >= 0) {
                inputBuf = mDecoder.getInputBuffers()[inputBufIndex];
            }
        }
        if (inputBuf == null) {
            mBufferLeakCheckCount++;
            Log.w(TAG, "Decoder input buffer not available 21");
            if (mBufferLeakCheckCount > 50) {
                return true;
            }
            return false;
        }
        mBufferLeakCheckCount = 0;
        // A negative size means the extractor has no more samples.
        int chunkSize = mExtractor.readSampleData(inputBuf, 0);

        if (chunkSize < 0) {
            // End of stream -- send empty frame with EOS flag set.
            mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mPushedEosFrame = true;
            return true;
        } else {
            long presentationTimeUs = mExtractor.getSampleTime();
            mDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, 0);
            // Advancing only after queueing means the next call reads the following sample.
            mExtractor.advance();
        }
        return false;
    }

    private void flush() {
        // Clearing mPushedEosFrame lets feeding resume after a seek.
        if (mCanFlush) {
            mCanFlush = false;
            mPushedEosFrame = false;
            try {
                mDecoder.flush();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies one output buffer, pushes it either directly or through doResampling, releases it,
     * then signals postAudioRender and end of stream. Returns true for a null output buffer or the
     * end-of-stream flag.
     */
    private boolean handleDecodedFrames(int decoderStatus) {
        ByteBuffer outputBuf = null;
        if (MediaCodecFactory.hasAsyncCodec()) {
            outputBuf = mDecoder.getOutputBuffer(decoderStatus);
        } else {
            outputBuf = mDecoder.getOutputBuffers()[decoderStatus];
        }
        if (outputBuf == null) {
            return true;
        }
        chunk = (chunk.length < mBufferInfo.size) ? (new byte[mBufferInfo.size]) : chunk;
        outputBuf.get(chunk, 0, mBufferInfo.size);
        outputBuf.clear();
        // Empty buffers and codec-config buffers are not rendered.
        boolean doRender = (mBufferInfo.size != 0) && ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0);
        if (isDecoding) {
            if (doRender && (mAudioCallback != null)) {
                // Direct path: a buffer of exactly one frame that needs no resampling is pushed
                // without going through the cache when nothing is cached.
                if ((mBufferInfo.size != mConstantSample) || mIsResampleRequired
                        || ((mCacheBuffer != null) && (mCacheBuffer.length > 0))) {
                    try {
                        // Exceptions from the cache logic, including the nested "EOS" signal, drop
                        // this buffer without stopping playback.
                        doResampling(chunk, mBufferInfo.size, mBufferInfo.presentationTimeUs);
                    } catch (IllegalStateException | ArrayIndexOutOfBoundsException e) {
                        // frame is dropped
                    }
                } else {
                    System.arraycopy(chunk, 0, mOutputBuf, 0, mConstantSample);
                    mLastPresentationTime = mBufferInfo.presentationTimeUs;
                    if (isMono) {
                        byte[] stereoByteArray = convertToStereoData(mOutputBuf);
                        pushAudioFrame(mBufferInfo.presentationTimeUs, stereoByteArray);
                    } else {
                        pushAudioFrame(mLastPresentationTime, mOutputBuf, 0, mConstantSample);
                    }
                }
            } else {
                mBufferInfo.presentationTimeUs = -1L;
            }

            try {
                // The data is already copied into chunk, so the buffer can go back to the codec
                // before the callbacks run.
                mDecoder.releaseOutputBuffer(decoderStatus, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            if (doRender && mAudioCallback != null) {
                mAudioCallback.postAudioRender();
            }
            // A buffer flagged end of stream can still carry audio, which is pushed above before
            // the end is reported.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "Audio: End of stream");
                mGotEos = true;
                if (mAudioCallback != null) {
                    mAudioCallback.audioReachedEndOfStream();
                }
                return true;
            }
        } else {
            mBufferInfo.presentationTimeUs = -1L;
        }

        return false;
    }


    /**
     * Always returns false. A format change re-reads the rate and channel count and drops the
     * cache before informing the callback.
     */
    private boolean handleDecoderConfig(int decoderStatus) {
        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output buffer available yet
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Update the resampling parameters for the new output format
            MediaFormat format = mDecoder.getOutputFormat();
            setResamplingRate(format);
            mAudioCallback.outputFormatChanged(format);
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // nothing to do
        } else {
            Log.e(TAG, "doSingleExtraction: decoder status" + decoderStatus);
        }
        return false;
    }

    private void pushAudioFrame(long presentationTimeUs, byte[] buf) {
        pushAudioFrame(presentationTimeUs, buf, 0, buf.length);
    }


    /**
     * The callback is dropped only after releaseDecoder, so onReleaseAudioDecoder still reaches
     * it.
     */
    public void cleanup() {
        stopDecoding();
        mAudioCallback = null;
    }

    /**
     * Returns true when the caller should stop, whether from end of stream, an
     * IllegalStateException or a NullPointerException. A size staged by setSampleCount takes
     * effect here, between frames.
     */
    public boolean doExtraction() {
        isDecoding = true;
        try {
            if (mGotEos) {
                throw new EndOfStreamException("already got eos");
            }
            if (newConstantSample != mConstantSample) {
                mConstantSample = newConstantSample;
            }

            return doSingleExtraction();
        } catch (EndOfStreamException eos) {
            Log.e(TAG, "doExtraction: got EOS exception");
            eos.printStackTrace();
            if (mAudioCallback != null) {
                mAudioCallback.audioReachedEndOfStream();
            }
            return true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
            return true;
        } catch (NullPointerException e) {
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
            return true;
        }
    }


    /**
     * Resets the timestamp base so the next frame re-bases on its own time, and discards cached
     * audio. The codec is flushed before the extractor seeks, so no stale buffers mix with the new
     * position. SEEK_TO_PREVIOUS_SYNC starts decoding at the sync sample at or before timeUs.
     */
    public void seekTo(long timeUs) {
        if (mDecoder == null) {
            mEmptyAudioSegment.seekTo(timeUs);
            return;
        }
        mAudioTimeStamp = -1;
        mGotEos = false;
        mPushedEosFrame = false;
        mLastPresentationTime = timeUs - FRAME_OFFSET;
        mCacheBuffer = null;
        flush();
        mExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * For mono tracks, count is the stereo size, so the staged frame is halved. For example, 4096
     * becomes 2048 mono bytes, which convertToStereoData doubles back to 4096.
     */
    public void setSampleCount(int count) {
        if (mDecoder == null) {
            mEmptyAudioSegment.setSampleCount(count);
            return;
        }
        if (isMono) {
            newConstantSample = count / 2;
        } else {
            newConstantSample = count;
        }
    }


    /**
     * Timestamps are the base plus one FRAME_OFFSET per frame, so presentationTimeUs matters only
     * when the base is -1. For example, with a base of 1000000, the third frame is stamped
     * 1046438.
     */
    private void pushAudioFrame(long presentationTimeUs, byte[] buffer, int offset, int size) {
        if (mAudioTimeStamp == -1) {
            mAudioTimeStamp = presentationTimeUs;
        }
        mAudioCallback.preAudioRender(buffer, offset, size, mAudioTimeStamp, mTrackId);
        mAudioTimeStamp += FRAME_OFFSET;
    }

    /**
     * Resets the per-file state and picks the first audio track. If none is found, or any setup
     * step throws, it creates a silence generator sized to the media duration instead. The early
     * return for a file without audio skips the final two steps.
     */
    public void setup(File videoFile) {

        mExtractor = null;
        mCanFlush = false;
        mPushedEosFrame = false;
        mAudioTimeStamp = -1;
        try {
            mLastPresentationTime = 0;
            mCacheBuffer = null;
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(videoFile.toString());
            int audioTrack = selectAudioTrack(mExtractor);
            if (audioTrack < 0) {
                mEmptyAudioSegment = new SilenceDataGenerator(DZEffectsPlayer.getMediaDuration(videoFile.getAbsolutePath()), mAudioCallback);
                return;
            }
            mExtractor.selectTrack(audioTrack);
            createAudioDecoder(mExtractor.getTrackFormat(audioTrack));
            isDecoding = true;
        } catch (IOException | NullPointerException | IllegalStateException e) {
            // A decoder created before the failure is released so that calls forward to the
            // silence generator.
            if (mDecoder != null) {
                mDecoder.release();
                mDecoder = null;
            }
            e.printStackTrace();
            mEmptyAudioSegment = new SilenceDataGenerator(DZEffectsPlayer.getMediaDuration(videoFile.getAbsolutePath()), mAudioCallback);
            Log.e(TAG, "Failed to configure decoder for " + videoFile.getAbsolutePath());
        }
        TimeStampFlatter.waitToSetupDecoderResources();
        mGotEos = false;
    }

    public void stopDecoding() {
        isDecoding = false;
        releaseDecoder();
    }

    /**
     * The codec is stopped before it is released, and both references are nulled so a repeated
     * call skips them. The callback is told even when no codec existed.
     */
    private void releaseDecoder() {
        try {
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
        TimeStampFlatter.waitToReleaseDecoderResources();
        try {
            mAudioCallback.onReleaseAudioDecoder(mTrackId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the index of the first audio track, or -1 when there is none.
     */
    private static int selectAudioTrack(MediaExtractor mExtractor) {
        int numTracks = mExtractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(MIME_TYPE)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any rate other than 44100 Hz, or any channel count other than 2, turns resampling on. For
     * example, 48000 Hz stereo resamples with isMono false, while 44100 Hz mono resamples with
     * isMono true and the staged 4096 becomes 2048.
     */
    private void setResamplingRate(MediaFormat format) {

        mTrackSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Cached bytes are in the old format, so they are discarded.
        mCacheBuffer = null;
        if (mTrackSampleRate != 44100) {
            mIsResampleRequired = true;
        } else {
            mIsResampleRequired = false;
        }

        int mAudioChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        if (mAudioChannelCount != CHANNEL_COUNT) {
            mIsResampleRequired = true;
            isMono = true;
            newConstantSample = newConstantSample / 2;
        } else {
            isMono = false;
        }
    }
}
