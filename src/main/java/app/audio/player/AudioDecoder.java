/*
 * Decodes the first audio track of a file with a platform MediaCodec and hands the PCM to a
 * SampleListener in fixed-size chunks; when the file has no audio track or the codec cannot be
 * started, a FallbackDecoder is used instead. open prepares the extractor and codec. Each
 * doExtraction call then runs decodeStep, which feeds at most one compressed sample in, pulls at
 * most one decoded buffer out, and passes it through releaseOutput and queueSamples. Decoded bytes
 * are optionally converted by AudioChannelProcessor toward 44100 Hz and cut into frameSize chunks,
 * with the remainder kept in pendingBytes for later calls. Mono chunks are duplicated to stereo
 * before emitSamples stamps and delivers them, and seekTo, configureFormat and close reset or
 * release this shared state.
 */
package app.audio.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioChannelProcessor;
import com.obnevex.vizmato.effectplayer.MediaCodecFactory;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class AudioDecoder {
    private static final String TAG = "AudioDecoder";
    /**
     * Receives chunks and stream events; reset sets it to null, and several delivery paths check
     * for null before calling it.
     */
    private SegmentAudioSource.SampleListener callbacks;
    /**
     * Sample rate of the latest output format, passed to the converter as the source rate.
     */
    private int sampleRate;
    private MediaExtractor extractor = null;
    private MediaCodec codec = null;
    /**
     * Filled by dequeueOutputBuffer in decodeStep and read afterwards by releaseOutput, so for one
     * buffer the two must run in that order.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set once an output buffer has been dequeued; flushDecoder only flushes the codec while it is
     * set.
     */
    private boolean dequeued;
    /**
     * Set after the end-of-stream input buffer is queued, so no more input is read until
     * flushDecoder or open clears it.
     */
    private boolean inputEnded;
    /**
     * Decoded output is delivered by releaseOutput only while this is set.
     */
    private boolean extracting = false;
    /**
     * True when the source has a channel count other than 2; chunks are then half size and are
     * upmixed before delivery.
     */
    private boolean mono = false;
    private boolean resample = false;
    /**
     * Bytes per chunk before upmixing; 4096 holds 1024 stereo frames of 2-byte samples.
     */
    private int frameSize = 1024*4;
    /**
     * Requested chunk size; it is copied into frameSize only at the start of doExtraction, so a
     * change cannot land while a chunk is being assembled.
     */
    private int frameSizeLimit = 1024*4;
    /**
     * Counts consecutive calls that found no free input buffer; reset when one is obtained.
     */
    private int inputRetries = 0;
    /**
     * Grows to the largest decoded buffer seen and is then reused.
     */
    private byte[] outputScratch = new byte[frameSize];
    /**
     * Holds the chunk being delivered; stereo chunks hand this same array to the listener, so its
     * contents change with the next chunk.
     */
    private byte[] frameBuffer = new byte[frameSize];
    /**
     * Decoded bytes not yet delivered; null after open, seekTo or a format change.
     */
    private byte[] pendingBytes;
    private long presentationBase;
    /**
     * Set by an end-of-stream output buffer; while set, doExtraction reports end of stream without
     * decoding, until seekTo or open clears it.
     */
    private boolean endOfStream;
    /**
     * Receives the work whenever codec is null.
     */
    private FallbackDecoder fallback;
    private int streamId;
    /**
     * Timestamp for the next delivered chunk; -1 means the next timestamp passed to emitSamples is
     * taken as the base.
     */
    private long presentationTime;

    AudioDecoder(SegmentAudioSource.SampleListener callbacks) {
        this(callbacks, 0);
    }

    public AudioDecoder(SegmentAudioSource.SampleListener callbacks, int streamId) {
        this.callbacks = callbacks;
        this.streamId = streamId;
    }

    /**
     * Emits one chunk from pendingBytes alone when it holds strictly more than frameSize bytes, so
     * a backlog is drained before more input is decoded, and returns true if it did. Example: with
     * 9000 pending bytes and frameSize 4096, 4096 are emitted and 4904 kept; exactly 4096 pending
     * returns false and waits for more data.
     */
    private boolean flushFrame() {
        try {
            if (pendingBytes != null && pendingBytes.length > frameSize) {
                System.arraycopy(pendingBytes, 0, frameBuffer, 0, frameSize);
                byte[] tmp2 = new byte[pendingBytes.length - frameSize];
                System.arraycopy(pendingBytes, frameSize, tmp2, 0, pendingBytes.length - frameSize);
                pendingBytes = tmp2;
                // Advances presentationBase by a fixed step; emitSamples reads the passed
                // timestamp only while presentationTime is -1.
                presentationBase += 1076;
                if (mono) {
                    byte[] out = upmixToStereo(frameBuffer);
                    emitFrame(presentationBase, out);
                } else {
                    emitSamples(presentationBase, frameBuffer, 0, frameSize);
                }
                return true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(TAG, "checkCacheBuffer: error " + e.getMessage());
        }
        return false;
    }

    /**
     * Duplicates each 2-byte sample into left and right, so bytes a,b,c,d become a,b,a,b,c,d,c,d;
     * the input length must be even or the read of in[i + 1] runs past the end.
     */
    private byte[] upmixToStereo(byte[] in) {
        byte[] out = new byte[in.length * 2];
        for (int i = 0, k = 0; i < in.length; i += 2) {
            out[k++] = in[i];
            out[k++] = in[i + 1];
            out[k++] = in[i];
            out[k++] = in[i + 1];
        }
        return out;
    }

    /**
     * Creation or start failures are rethrown as IOException, which open turns into the fallback
     * path.
     */
    private void startDecoder(MediaFormat format) throws IOException {
        try {
            codec = MediaCodecFactory.createAudioDecoder(format);
            codec.start();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
            throw new IOException("Couldn't create audio decoder");
        }
    }

    /**
     * Re-chunks one decoded buffer. Its first outputBytes bytes are converted when resample is
     * set, or copied, then combined with pendingBytes. When a full chunk can be formed, one is
     * emitted and the rest stored. Otherwise everything is stored and decodeStep is called again
     * to pull more output, and IllegalStateException is thrown if that call returns true;
     * releaseOutput catches it.
     */
    private void queueSamples(byte[] buffer, int outputBytes, final long presentationTimeUs) throws DecodeException {
        byte[] srcBytes;
        if (resample) {
            srcBytes = AudioChannelProcessor.convertBytes(buffer, outputBytes, 16, sampleRate, 44100, mono);
        } else {
            byte[] out = new byte[outputBytes];
            System.arraycopy(buffer, 0, out, 0, outputBytes);
            srcBytes = out;
        }
        // No backlog: a buffer of at least one chunk emits its first frameSize bytes and keeps the
        // rest, and a shorter buffer becomes the backlog.
        if (pendingBytes == null) {
            if (srcBytes.length >= frameSize) {
                System.arraycopy(srcBytes, 0, frameBuffer, 0, frameSize);
                pendingBytes = new byte[srcBytes.length - frameSize];
                System.arraycopy(srcBytes, frameSize, pendingBytes, 0, pendingBytes.length);
                presentationBase = presentationTimeUs;
                if (mono) {
                    byte[] out = upmixToStereo(frameBuffer);
                    emitFrame(presentationTimeUs, out);
                } else {
                    emitFrame(presentationTimeUs, frameBuffer);
                }
            } else {
                byte[] out = new byte[srcBytes.length];
                System.arraycopy(srcBytes, 0, out, 0, srcBytes.length);
                pendingBytes = out;
                // Too little for a chunk, so the next decoded buffer is pulled; it re-enters this
                // method with the backlog in place.
                if (decodeStep()) {
                    throw new IllegalStateException("EOS");
                }
            }
        }
        else {
            // The backlog alone already holds a whole chunk, so that chunk is emitted from it and
            // the new bytes are appended to what remains.
            if (pendingBytes.length >= frameSize) {
                System.arraycopy(pendingBytes, 0, frameBuffer, 0, frameSize);
                byte[] tmp2 = new byte[pendingBytes.length - frameSize + srcBytes.length];
                System.arraycopy(pendingBytes, frameSize, tmp2, 0, pendingBytes.length - frameSize);
                try {
                    System.arraycopy(srcBytes, 0, tmp2, pendingBytes.length - frameSize, tmp2.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    System.arraycopy(srcBytes, 0, tmp2, 0, tmp2.length);
                }
                presentationBase = presentationTimeUs;
                if (mono) {
                    byte[] out = upmixToStereo(frameBuffer);
                    emitFrame(presentationTimeUs, out);
                } else {
                    emitSamples(presentationTimeUs, frameBuffer, 0, frameSize);
                }
                pendingBytes = tmp2;
            } else if (srcBytes.length + pendingBytes.length >= frameSize) {
                System.arraycopy(pendingBytes, 0, frameBuffer, 0, pendingBytes.length);
                System.arraycopy(srcBytes, 0, frameBuffer, pendingBytes.length, frameSize - pendingBytes.length);
                byte[] tmp2 = new byte[srcBytes.length - frameSize + pendingBytes.length];
                System.arraycopy(srcBytes, frameSize - pendingBytes.length, tmp2, 0, srcBytes.length - frameSize + pendingBytes.length);
                presentationBase = presentationTimeUs;
                if (mono) {
                    byte[] out = upmixToStereo(frameBuffer);
                    emitFrame(presentationTimeUs, out);
                } else {
                    emitSamples(presentationTimeUs, frameBuffer, 0, frameSize);
                }
                pendingBytes = tmp2;
            } else {
                // Still short of a chunk: the two are joined and more output is pulled.
                byte[] tmp2 = new byte[pendingBytes.length + srcBytes.length];
                System.arraycopy(pendingBytes, 0, tmp2, 0, pendingBytes.length);
                System.arraycopy(srcBytes, 0, tmp2, pendingBytes.length, srcBytes.length);
                pendingBytes = tmp2;
                if (decodeStep()) {
                    throw new IllegalStateException("EOS");
                }
            }
        }
    }

    /**
     * Returns true after delegating to the fallback, on a missing output buffer or on end of
     * stream, and false in other cases. Backlog is served first through flushFrame. Only when that
     * emits nothing is input queued and output dequeued with a 15 ms timeout. Negative status
     * values are codec info codes and go to handleStatus.
     */
    private boolean decodeStep() throws DecodeException {
        try {
            if (codec == null) {
                fallback.extract(1);
                return true;
            }

            int status;
            // Resizes the chunk buffer after doExtraction has applied a new frameSize.
            if (frameBuffer.length != frameSize)
                frameBuffer = new byte[frameSize];
            if (flushFrame())
                return false;
            if (!inputEnded) {
                queueInput();
            }
            status = codec.dequeueOutputBuffer(bufferInfo, 15000);
            dequeued = true;
            if (status < 0) {
                return handleStatus(status);
            }

            return releaseOutput(status);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Queues at most one compressed sample. hasAsyncCodec picks between the per-index
     * getInputBuffer call and the older buffer array. A negative readSampleData size means the
     * extractor has no more samples, so an empty buffer flagged end-of-stream is queued. Returns
     * true at end of input or after more than 50 consecutive calls with no free buffer.
     */
    private boolean queueInput() {
        int inputIndex = codec.dequeueInputBuffer(15000);
        ByteBuffer inputBuffer = null;
        if (MediaCodecFactory.hasAsyncCodec()) {
            if (inputIndex > -1) {
                inputBuffer = codec.getInputBuffer(inputIndex);
            }
        }
        else {
            if (inputIndex >= 0) {
                inputBuffer = codec.getInputBuffers()[inputIndex];
            }
        }

        if (inputBuffer != null) {
            inputRetries = 0;
            int inputSize = extractor.readSampleData(inputBuffer, 0);
            if (inputSize < 0) {
                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEnded = true;
                return true;
            }
            long sampleUs = extractor.getSampleTime();
            codec.queueInputBuffer(inputIndex, 0, inputSize, sampleUs, 0);
            // Advancing only after the sample is queued means each sample is read once.
            extractor.advance();
            return false;
        }
        else {
            inputRetries++;
            Log.w(TAG, "Decoder input buffer not available 21");
            return inputRetries > 50;
        }
    }

    /**
     * Skipped when nothing has been dequeued since the last flush. Clearing inputEnded lets input
     * reading resume after a seek, and an IllegalStateException from flush is only logged.
     */
    private void flushDecoder() {
        if (dequeued) {
            dequeued = false;
            inputEnded = false;
            try {
                codec.flush();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies buffer id's bytes into outputScratch, returns the buffer to the codec and, while
     * extracting, delivers the data. Returns true for a null output buffer or on end of stream.
     */
    private boolean releaseOutput(int id) throws DecodeException {
        ByteBuffer outputBuffer;
        if (MediaCodecFactory.hasAsyncCodec()) {
            outputBuffer = codec.getOutputBuffer(id);
        }
        else {
            outputBuffer = codec.getOutputBuffers()[id];
        }
        if (outputBuffer == null) {
            return true;
        }
        if (outputScratch.length < bufferInfo.size)
            outputScratch = new byte[bufferInfo.size];
        outputBuffer.get(outputScratch, 0, bufferInfo.size);
        ((Buffer) outputBuffer).clear();

        // Empty buffers and codec-config buffers carry no PCM and are not delivered.
        final boolean hasData = bufferInfo.size != 0
                && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0;

        if (extracting) {
            if (hasData && callbacks != null) {
                // An exact frameSize buffer that needs no conversion, with nothing carried over,
                // is copied straight out; anything else goes through queueSamples.
                if (bufferInfo.size != frameSize || resample || (pendingBytes != null && pendingBytes.length > 0)) {

                    try {
                        queueSamples(outputScratch, bufferInfo.size, bufferInfo.presentationTimeUs);
                    } catch (IllegalStateException | ArrayIndexOutOfBoundsException e) {
                    }
                }
                else {
                    System.arraycopy(outputScratch, 0, frameBuffer, 0, frameSize);
                    presentationBase = bufferInfo.presentationTimeUs;
                    if (mono) {
                        byte[] out = upmixToStereo(frameBuffer);
                        emitFrame(bufferInfo.presentationTimeUs, out);
                    }
                    else {
                        emitSamples(presentationBase, frameBuffer, 0, frameSize);
                    }
                }
            }
            else {
                // Marks the buffer info as carrying no delivered data.
                bufferInfo.presentationTimeUs = -1;
            }
            try {
                // Released whether or not data was delivered, and only after the copy into
                // outputScratch.
                codec.releaseOutputBuffer(id, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (hasData && callbacks != null) {
                callbacks.onFlush();
            }
            // After this, each later doExtraction call raises DecodeException and reports end of
            // stream again, until seekTo or open clears endOfStream.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "Audio: End of stream");
                endOfStream = true;
                if (callbacks != null) {
                    callbacks.onEndOfStream();
                }
                return true;
            }
        }
        else {
            bufferInfo.presentationTimeUs = -1;
        }
        return false;
    }

    /**
     * A format change reconfigures conversion before the listener hears of it; every case returns
     * false, so decodeStep goes on as if no buffer came out.
     */
    private boolean handleStatus(int status) {
        switch (status) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat format = codec.getOutputFormat();
                configureFormat(format);
                callbacks.onFormatChanged(format);
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                break;
            default:
                Log.e(TAG, "doSingleExtraction: decoder status" + status);
                return false;
        }

        return false;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "audio/", or -1 when there
     * is none, which open handles by building the fallback.
     */
    private static int findAudioTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mimetype = format.getString(MediaFormat.KEY_MIME);
            if (mimetype.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Carried-over bytes are dropped because they are in the old format. Any rate other than 44100
     * or channel count other than 2 turns conversion on. Non-stereo input halves frameSizeLimit so
     * the upmixed chunk is back to full size, for example 4096 to 2048, then upmixed to 4096;
     * stereo after mono doubles it back.
     */
    private void configureFormat(MediaFormat format) {
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        pendingBytes = null;
        // Stereo input at 44100 Hz leaves conversion off, so decoded bytes pass through unchanged.
        resample = sampleRate != 44100;
        if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) != 2) {
            resample = true;
            if (!mono) {
                frameSizeLimit /= 2;
            }
            mono = true;
        } else {
            if (mono) {
                frameSizeLimit *= 2;
            }
            mono = false;
        }
    }

    /**
     * Delivers the whole array; upmixed chunks are twice frameSize long.
     */
    private void emitFrame(long pts, byte[] data) {
        emitSamples(pts, data, 0, data.length);
    }

    /**
     * The passed timestamp is used only while presentationTime is -1; each call then reports the
     * previous time plus 23219 µs, whatever its argument or length. Example: after a seek, a first
     * chunk at 5000000 µs reports 5000000 and the next reports 5023219.
     */
    private void emitSamples(long presentationTimeUs, byte[] buffer, int offset, int length) {
        if(presentationTime == -1) {
            presentationTime = presentationTimeUs;
        }
        callbacks.onSampleAvailable(buffer, offset, length, presentationTime, streamId);
        // one 1024-sample frame at 44.1 kHz, in microseconds
        presentationTime += 23219;
    }

    /**
     * Stops and releases the codec, then releases the extractor, nulling each so a second call
     * skips them. A short pause follows, then onBufferReleased reports this streamId; a null
     * listener is only logged.
     */
    private void releaseAll() {
        try {
            if(codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
            if(extractor != null) {
                extractor.release();
                extractor = null;
            }
        } catch (IllegalStateException|NullPointerException e) {
            e.printStackTrace();
        }
        ClipTimeline.sleepShortly();
        try {
            callbacks.onBufferReleased(streamId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private static class DecodeException extends Exception {
        DecodeException(String s) {
            super(s);
        }
    }

    /**
     * close runs first so releaseAll can still report onBufferReleased before the listener is
     * dropped.
     */
    public void reset() {
        close();
        callbacks = null;
    }

    /**
     * Runs one decode step per call. A pending frameSize change is applied before decoding, so the
     * chunk size changes only between steps. Returns decodeStep's result, or true when an
     * exception ended the step. Reaching end of stream earlier raises DecodeException, which is
     * passed on to the listener as end of stream.
     */
    public boolean doExtraction() {
        extracting = true;

        try {
            if (endOfStream) {
                throw new DecodeException("already got eos");
            }
            if (frameSizeLimit != frameSize) {
                frameSize = frameSizeLimit;
            }
            return decodeStep();
        } catch (DecodeException e) {
            Log.e(TAG, "doExtraction: got EOS exception");
            e.printStackTrace();
            if (callbacks != null) {
                callbacks.onEndOfStream();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * With no codec the fallback seeks. Otherwise the backlog is dropped and end-of-stream state
     * cleared so decoding can resume. presentationTime becomes -1 so the next chunk's decoder
     * timestamp is the new base, and presentationBase is set one chunk duration, 23219 µs, before
     * pos. The codec is flushed and the extractor moves to the sync sample at or before pos, so
     * output can begin earlier than pos.
     */
    public void seekTo(long pos) {
        if(codec == null) {
            fallback.seekTo(pos);
            return;
        }
        presentationTime = -1;
        endOfStream = false;
        inputEnded = false;
        pendingBytes = null;
        presentationBase = pos - 23219;
        pendingBytes = null;
        flushDecoder();
        extractor.seekTo(pos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * The argument is the size delivered to the listener; mono chunks are upmixed to twice their
     * length, so the stored limit is halved, for example 4096 to 2048. It takes effect at the next
     * doExtraction.
     */
    public void setFrameSize(int frameSize) {
        if (codec == null) {
            fallback.setFrameSize(frameSize);
            return;
        }
        if (mono) {
            frameSizeLimit = frameSize / 2;
        }
        else {
            frameSizeLimit = frameSize;
        }
    }

    /**
     * Resets per-stream state, selects the first audio track and starts a codec for its format.
     * With no audio track, or when setup throws IOException, NullPointerException or
     * IllegalStateException, a FallbackDecoder built from the file's audio duration takes over,
     * and the other methods route to it while codec is null. The early return for a missing track
     * skips the short pause at the end.
     */
    public void open(File file) throws InvalidParameterException, IOException {
        extractor = null;
        dequeued = false;
        inputEnded = false;
        presentationTime = -1;
        try {
            presentationBase = 0;
            pendingBytes = null;
            extractor = new MediaExtractor();
            extractor.setDataSource(file.toString());
            int trackId = findAudioTrack(extractor);
            if (trackId < 0) {
                fallback = new FallbackDecoder(DZEffectsPlayer.getAudioDuration(file
                        .getAbsolutePath()), callbacks);
                endOfStream = false;
                return;
            }
            extractor.selectTrack(trackId);
            startDecoder(extractor.getTrackFormat(trackId));
            extracting = true;
        } catch (IOException | NullPointerException | IllegalStateException e) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            e.printStackTrace();
            fallback = new FallbackDecoder(DZEffectsPlayer.getAudioDuration(file.getAbsolutePath(
            )), callbacks);
            Log.e(TAG, "Failed to configure decoder for " + file.getAbsolutePath());
        }
        ClipTimeline.pauseShortly();
        endOfStream = false;
    }

    /**
     * extracting is cleared first so releaseOutput stops delivering data before everything is
     * released.
     */
    public void close() {
        extracting = false;
        releaseAll();
    }
}
