/*
 * Decodes the first audio track of a file with MediaCodec and hands the PCM to a listener in
 * fixed-size chunks, falling back to a RawAudioReader when there is no audio track or the decoder
 * can't be set up. Callers run setSource, then call extract repeatedly; each call runs decodeStep,
 * which first emits a whole chunk from the pending cache, and otherwise feeds one compressed
 * sample and dequeues one output buffer. Output is copied to a scratch array, converted to 44100
 * Hz stereo when needed, and cut by queueAudioData into chunkSize pieces, with leftovers kept in
 * pending. Mono chunks are widened to stereo before emitBuffer stamps them, while seekTo and
 * setBufferSize adjust state between extract calls and stop or detach releases the codec and
 * extractor.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioChannelProcessor;
import com.obnevex.vizmato.effectplayer.MediaCodecFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class AudioDecoder {

    private final static String TAG = "AudioDecoder";
    /** Sample type */
    private final static int PCM_SAMPLE_BIT_DEPTH = 16;

    /**
     * Receives each emitted chunk plus format, ready, end-of-stream and release events; detach
     * sets it to null after stopping.
     */
    private AudioExtractor.AudioListener listener;
    private MediaExtractor extractor = null;
    /**
     * Passed back unchanged with each onSampleData and onOutputReleased call; the one-argument
     * constructor uses 0.
     */
    private int  sessionId;
    private MediaCodec codec = null;
    /**
     * Reused for every dequeueOutputBuffer call; handleOutputBuffer reads size, flags and
     * timestamp from it after the dequeue in decodeStep.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set by extract and by a successful setSource, cleared by stop; while false, decoded output
     * is not forwarded.
     */
    private boolean active = false;
    /**
     * Set once the decoder reports end of stream; extract then short-circuits until seekTo or
     * setSource clears it.
     */
    private boolean endOfStream;
    /**
     * True after the end-of-stream input buffer has been queued, so decodeStep stops feeding
     * input; flushDecoder and seekTo reset it.
     */
    private boolean inputEnded;
    /**
     * Marks that an output dequeue happened since the last flush, which flushDecoder requires
     * before it calls codec.flush.
     */
    private boolean outputPending;
    /**
     * Timestamp given to the listener: -1 means the next emitted chunk seeds it from its own time,
     * after which it grows by a fixed step per chunk.
     */
    private long outputTimeUs;
    /**
     * True when the output format has a channel count other than 2; chunks are then duplicated
     * into stereo and requestedSize is halved.
     */
    private boolean monoInput = false;
    /**
     * True when the sample rate is not 44100 Hz or the channel count is not 2; routes output
     * through convertBytes and disables the fast path.
     */
    private boolean needsConversion = false;
    private int sampleRate;
    /**
     * Timestamp of the latest chunk cut; the listener only sees it when it seeds outputTimeUs.
     */
    private long presentationTime;
    /**
     * Bytes per chunk before any mono-to-stereo widening; extract copies requestedSize into it so
     * size changes take effect between decode steps.
     */
    private int chunkSize = 4096;
    /**
     * Size asked for through setBufferSize, or halved and doubled by readFormat on channel
     * changes.
     */
    private int requestedSize = 4096;
    /**
     * Decoded bytes not yet emitted; null means nothing is cached, and readFormat, seekTo and
     * setSource drop it.
     */
    private byte[] pending;
    /**
     * Consecutive failures to get an input buffer; reset as soon as one is obtained.
     */
    private int inputRetries = 0;
    /**
     * Used in place of the codec whenever codec is null; setSource creates it when no audio track
     * is found or decoder setup fails.
     */
    private RawAudioReader fallbackReader;
    /**
     * Holds the bytes of the current decoder output buffer; it only grows, to the largest output
     * size seen.
     */
    private byte[] outputScratch = new byte[chunkSize];
    /**
     * One chunk of output; decodeStep reallocates it when chunkSize changes, and the same array is
     * handed to the listener for stereo chunks.
     */
    private byte[] chunkBuffer = new byte[chunkSize];


    /**
     * Emits one chunk straight from pending when it holds more than chunkSize bytes, so decodeStep
     * skips decoding that round. With chunkSize 4096 and 10000 bytes pending, bytes 0 to 4095 go
     * out and 5904 remain; exactly 4096 pending returns false and is left for queueAudioData. The
     * clock advances by a fixed 1076 microseconds per cached chunk.
     */
    private boolean drainCache() {
        try{
            if (pending == null || pending.length <= chunkSize) {
                return false;
            }

            System.arraycopy(pending, 0, chunkBuffer, 0, chunkSize);

            byte[] temp = new byte[pending.length - chunkSize];
            System.arraycopy(pending, chunkSize, temp, 0, pending.length - chunkSize);
            pending = temp;

            presentationTime += 1076L;
            if (monoInput) {
                byte[] stereo = duplicateChannels(chunkBuffer);
                emitChunk(presentationTime, stereo);
            } else {
                emitBuffer(presentationTime, chunkBuffer, 0, chunkSize);
            }
            return true;
        }catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(TAG, "checkCacheBuffer: error " + e.getMessage());
            return false;
        }
    }

    /**
     * Widens 16-bit mono to interleaved stereo by writing each 2-byte sample twice, so bytes a b c
     * d become a b a b c d c d and the result is twice as long. The input length must be even,
     * since each step also reads the byte after i.
     */
    private byte[] duplicateChannels(byte[] data) {
        byte[] amovie = new byte[data.length * 2];
        int movieCount = 0;
        for (int i=0; i < data.length; ) {
            amovie[movieCount++] = data[i];
            amovie[movieCount++] = data[i + 1];
            amovie[movieCount++] = data[i];
            amovie[movieCount++] = data[i+1];
            i += 2;
        }
        return amovie;
    }


    /**
     * Checked exception that extract uses to turn a call after end of stream into an onEndOfStream
     * callback and a true result.
     */
    private static class EndOfStreamException extends Exception {
        EndOfStreamException(String message) {
            super(message);
        }
    }

    /**
     * Creates and starts a decoder for the track format; null or state failures from the factory
     * or from start are rethrown as IOException, so setSource falls back to the raw reader.
     */
    private void configureDecoder(MediaFormat format) throws IOException {
        try {
            codec = MediaCodecFactory.createAudioDecoder(format);
            codec.start();
        } catch (NullPointerException | IllegalStateException ex) {
            ex.printStackTrace();
            throw new IOException("Couldn't create audio decoder");
        }
    }

    AudioDecoder(AudioExtractor.AudioListener l) {
        this(l, 0);
    }

    public AudioDecoder(AudioExtractor.AudioListener l, int sid) {
        listener = l;
        sessionId = sid;
    }

    /**
     * Stops first, so releaseCodecs can still report onOutputReleased to the listener, and only
     * then drops the listener.
     */
    public void detach() {
        stop();
        listener = null;
    }

    /**
     * Peel off samples for processing, and move the remaining
     * available samples to the front of the buffer.
     */
    private void queueAudioData(byte[] buffer, int count, long presentationTimeUs) throws EndOfStreamException {
        // The unconverted branch copies count bytes because outputScratch is overwritten by the
        // next output buffer.
        byte[] newData;
        if(needsConversion)
            newData = AudioChannelProcessor.convertBytes(buffer, count, PCM_SAMPLE_BIT_DEPTH, sampleRate, 44100, monoInput);
        else {
            newData = new byte[count];
            System.arraycopy(buffer, 0, newData, 0, count);
        }

        // With nothing cached, a buffer of at least one chunk emits its first chunk and caches the
        // rest; a smaller one is cached and decoding continues recursively through decodeStep,
        // whose end-of-stream result surfaces as an IllegalStateException that handleOutputBuffer
        // swallows.
        if (pending == null) {
            if (newData.length >= chunkSize) {
                System.arraycopy(newData, 0, chunkBuffer, 0, chunkSize);

                pending = new byte[newData.length - chunkSize];
                System.arraycopy(newData, chunkSize, pending, 0, pending.length);
                // presentationTime is reset to the decoder timestamp whenever a chunk is cut from
                // fresh output.
                presentationTime = presentationTimeUs;

                if (monoInput) {
                    byte[] stereoBuffer = duplicateChannels(chunkBuffer);
                    emitChunk(presentationTimeUs, stereoBuffer);
                } else {
                    emitChunk(presentationTimeUs, chunkBuffer);
                }

                return;
            }

            pending = new byte[newData.length];
            System.arraycopy(newData, 0, pending, 0, newData.length);

            if (decodeStep())
                throw new IllegalStateException("EOS");
            return;
        }

        // cached buffer has enough data to fill a chunk
        if (pending.length >= chunkSize) {
            System.arraycopy(pending, 0, chunkBuffer, 0, chunkSize);

            byte[] temp = new byte[pending.length - chunkSize + newData.length];
            System.arraycopy(pending, chunkSize, temp, 0, pending.length - chunkSize);
            try {
                System.arraycopy(newData, 0, temp, pending.length - chunkSize, temp.length);
            }catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                System.arraycopy(newData, 0, temp, 0, temp.length);
            }
            presentationTime = presentationTimeUs;

            if (monoInput) {
                byte[] stereoBuffer = duplicateChannels(chunkBuffer);
                emitChunk(presentationTimeUs, stereoBuffer);
            } else {
                emitBuffer(presentationTimeUs, chunkBuffer, 0, chunkSize);
            }

            pending = temp;
            return;
        }

        // chunk can be filled with data in both cached and newly received buffers
        if ((newData.length + pending.length) >= chunkSize) {
            System.arraycopy(pending, 0, chunkBuffer, 0, pending.length);
            System.arraycopy(newData, 0, chunkBuffer, pending.length, chunkSize - pending.length);

            // The remainder is the part of newData left after filling the chunk; with 1000 cached
            // and 5000 new bytes, 3096 new bytes complete the chunk and 5000 - 4096 + 1000 = 1904
            // are kept.
            byte[] temp = new byte[newData.length - chunkSize + pending.length];
            System.arraycopy(newData, chunkSize - pending.length, temp, 0, newData.length - chunkSize + pending.length);
            presentationTime = presentationTimeUs;

            if (monoInput) {
                byte[] stereoBuffer = duplicateChannels(chunkBuffer);
                emitChunk(presentationTimeUs, stereoBuffer);
            } else {
                emitBuffer(presentationTimeUs, chunkBuffer, 0, chunkSize);
            }

            pending = temp;
            return;
        }

        // newData is too small to make a chunk.. cache and continue decoding
        byte[] temp = new byte[newData.length + pending.length];
        System.arraycopy(pending, 0, temp, 0, pending.length);
        System.arraycopy(newData, 0, temp, pending.length, newData.length);
        pending = temp;

        // As in the empty-cache case, the recursive step's end-of-stream result becomes an
        // IllegalStateException.
        if (decodeStep())
            throw new IllegalStateException("EOS");
    }

    /**
     * Request and push buffers to decoder.
     */
    private boolean decodeStep() throws EndOfStreamException {
        try {
            // Without a codec, one step of the raw reader stands in and the step reports true,
            // which extract returns to its caller.
            if (codec == null) {
                fallbackReader.extract(1);
                return true;
            }

            // Applies a chunkSize changed by extract before any bytes are copied into the chunk.
            if (chunkBuffer.length != chunkSize)
                chunkBuffer = new byte[chunkSize];

            // A whole chunk already cached is emitted without touching the codec.
            if (drainCache())
                return false;

            if (!inputEnded)
                feedInputBuffer();

            // Waits up to 15 ms for output; setting outputPending tells flushDecoder that a flush
            // is needed before seeking.
            int statusCode = codec.dequeueOutputBuffer(bufferInfo, 15000L);
            outputPending = true;

            // Negative values are MediaCodec info codes; others are output buffer indices.
            if (statusCode < 0)
                return handleStatusCode(statusCode);

            return handleOutputBuffer(statusCode);

        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Push a buffer from the extractor to the decoder.
     * @return true if end of stream
     */
    private boolean feedInputBuffer() {
            int inputIndex = codec.dequeueInputBuffer(15000L);

            ByteBuffer buffer = null;

            // The factory's async flag selects per-index getInputBuffer or the older buffer array;
            // both paths leave buffer null when no index was dequeued.
            if (MediaCodecFactory.hasAsyncCodec()) {
                if (inputIndex > -1) {
                    buffer = codec.getInputBuffer(inputIndex);
                }
            } else {
                if (inputIndex >= 0) {
                    buffer = codec.getInputBuffers()[inputIndex];
                }
            }

            // After more than 50 consecutive misses this reports true instead of false; any
            // successful dequeue resets the count.
            if (buffer == null) {
                inputRetries++;
                Log.w(TAG, "Decoder input buffer not available 21");
                if (inputRetries <= 50)
                    return false;

                return true;
            }

            inputRetries = 0;
            int count = extractor.readSampleData(buffer, 0);
            // A negative read means the extractor is exhausted: an empty buffer flagged as end of
            // stream is queued so the decoder can drain, and no further input is fed.
            if (count < 0) {
                // end of stream
                codec.queueInputBuffer(inputIndex, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputEnded = true;
                return true;
            }

            // The sample's own timestamp travels with it; advance moves to the next sample only
            // after queueing.
            long t = extractor.getSampleTime();
            codec.queueInputBuffer(inputIndex, 0, count, t, 0);
            extractor.advance();
        return false;
    }

    /**
     * Flush output buffers, if needed
     */
    private void flushDecoder() {
        // Skipped when no output has been dequeued since the last flush or source change; clearing
        // inputEnded lets input feeding resume after the flush.
        if (!outputPending)
            return;

        outputPending = false;
        inputEnded = false;

        try{
            codec.flush();
        } catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Consume an output buffer and push to output stream.
     * @return true if end of stream
     */
    private boolean handleOutputBuffer(int statusCode) throws EndOfStreamException {
        ByteBuffer buffer;

        // retrieve data published by decoder
        if (MediaCodecFactory.hasAsyncCodec())
            buffer = codec.getOutputBuffer(statusCode);
        else
            buffer = codec.getOutputBuffers()[statusCode];

        // A null output buffer is reported as end of stream.
        if (buffer == null)
            return true;

        // buffer data is available, flush it to our output stream
        if (outputScratch.length < bufferInfo.size)
            outputScratch = new byte[bufferInfo.size];

        // The scratch array has been grown to the buffer's size just above and is never shrunk.
        buffer.get(outputScratch, 0, bufferInfo.size);
        buffer.clear();

        boolean nonEmptyBuffer = bufferInfo.size != 0;
        // Buffers flagged as codec configuration are treated as empty, so they are released but
        // never forwarded and don't trigger onReady.
        boolean eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        if (eos)
            nonEmptyBuffer = false;

        if (active) {
            if (nonEmptyBuffer && listener != null) {
                int count = bufferInfo.size;

                // Output that is already one whole chunk of 44100 Hz stereo, with nothing cached
                // before it, skips the cache and goes out directly.
                if (count == chunkSize && !needsConversion && (pending == null || pending.length == 0)) {
                    // glorious fast path!
                    System.arraycopy(outputScratch, 0, chunkBuffer, 0, chunkSize);
                    presentationTime = bufferInfo.presentationTimeUs;

                    if (monoInput) {
                        byte[] stereoBuffer = duplicateChannels(chunkBuffer);
                        emitChunk(bufferInfo.presentationTimeUs, stereoBuffer);
                    } else {
                        emitBuffer(presentationTime, chunkBuffer, 0, chunkSize);
                    }
                    
                }else{

                    // Everything else goes through queueAudioData for conversion and rechunking;
                    // its end-of-stream IllegalStateException and index errors are dropped here,
                    // so the buffer is still released below.
                    try {
                        queueAudioData(outputScratch, bufferInfo.size, bufferInfo.presentationTimeUs);
                    }catch (IllegalStateException | ArrayIndexOutOfBoundsException e) {
                    }
                }

            } else {
                // Empty or unforwarded buffers get a -1 timestamp in bufferInfo.
                bufferInfo.presentationTimeUs = -1;
            }

            // presented to output stream or discarded; return access to decoder
            try {
                codec.releaseOutputBuffer(statusCode, false);
            }catch (NullPointerException e) {
                e.printStackTrace();
            }

            // if buffer had data, signal that reads can resume
            if(nonEmptyBuffer && listener != null){
                listener.onReady();
            }

            // handle end of stream
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d(TAG, "Audio: End of stream");
                endOfStream = true;
                if (listener != null)
                    listener.onEndOfStream();
                return true;
            }
        } else {
            bufferInfo.presentationTimeUs = -1;
        }

        return false;
    }

    private boolean handleStatusCode(int statusCode) {
        // Only a format change acts: readFormat updates the rate, channel flags and requestedSize
        // and drops pending before the listener hears of it. The result is false for every code,
        // so info codes never end decoding.
        switch (statusCode) {
            case  MediaCodec.INFO_TRY_AGAIN_LATER:
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat newFormat = codec.getOutputFormat();
                readFormat(newFormat);
                listener.onFormatChanged(newFormat);
                break;
            default:
                Log.e(TAG, "doSingleExtraction: decoder status" + statusCode);
                break;
        }
        return false;
    }

    /**
     * Submit a chunk of source samples for processing by the stream output.
     * @param  time        The presentation timestamp of the samples.
     * @param  buffer      A buffer containing the sample data.
     */
    private void emitChunk(long time, byte[] buffer) {
        emitBuffer(time, buffer, 0, buffer.length);
    }

    /**
     * Forwards bytes with outputTimeUs rather than the given time, which only seeds outputTimeUs
     * when it is -1. Each call then adds 23219 microseconds, so if the first chunk arrives with
     * time 500000, three chunks report 500000, 523219 and 546438.
     */
    private void emitBuffer(long time, byte[] buffer, int offset, int count) {
        if (outputTimeUs == -1)
            outputTimeUs = time;

        listener.onSampleData(buffer, offset, count, outputTimeUs, sessionId);

        outputTimeUs += 23219L;
    }

    /**
     * Release decoder and extractor
     */
    private void releaseCodecs() {
        try{
            // The codec is stopped before release and both fields are nulled, so later calls find
            // nothing to release; the extractor is released even when there is no codec.
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }

            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        } catch(IllegalStateException | NullPointerException e){
            e.printStackTrace();
        }

        // The listener hears onOutputReleased once TimelineTracker.sleepBriefly returns; a null
        // listener is caught.
        TimelineTracker.sleepBriefly();
        try{
           listener.onOutputReleased(sessionId);
        } catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Discover something that looks like audio
     */
    private static int findAudioTrack(MediaExtractor ext) {
       int count = ext.getTrackCount();
       for (int i = 0; i < count; i++) {
          MediaFormat format = ext.getTrackFormat(i);
          String codecString = format.getString(MediaFormat.KEY_MIME);
          // Picks the first track whose MIME type starts with audio/, or -1 when none does; a
          // missing MIME string raises a NullPointerException that setSource turns into the
          // raw-reader fallback.
          if (codecString.startsWith("audio/"))
             return i;
       }
       return -1;
    }

    /**
     * Called on each output format change. Any channel count other than 2 counts as mono;
     * requestedSize is halved on entering that state and doubled on leaving it, so widened stereo
     * output keeps its size, e.g. 4096 becomes 2048 mono bytes that widen back to 4096. The new
     * size applies at the next extract, and pending is dropped because its bytes belong to the old
     * format.
     */
    private void readFormat(MediaFormat format) {
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        pending = null;

        // is any conversion required to match the output format?
        if (sampleRate != 44100) {
            needsConversion = true;
        } else {
            needsConversion = false;
        }

        boolean wasMono = monoInput;
        if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) != 2) {
            needsConversion = true;
            monoInput = true;
            if (!wasMono)
                requestedSize /= 2;
        } else {
            if (wasMono)
                requestedSize *= 2;
            monoInput = false;
        }
    }

    /**
     * Get decoded audio from the specified file.
     * Decoding will stop when enough data is
     * received to fulfill the caller's request
     * or the stream ends.
     * @return true if end of stream was reached, false otherwise
     */
    public boolean extract() {
        active = true;
        try {
            // A call after end of stream goes through EndOfStreamException, so the listener hears
            // onEndOfStream again and the result is true.
            if (endOfStream){
                throw new EndOfStreamException("already got eos");
            }
            // Size changes from setBufferSize or readFormat take effect only here, between steps.
            if (requestedSize != chunkSize) {
                chunkSize = requestedSize;
            }
            return decodeStep();
        } catch(EndOfStreamException e){
            Log.e(TAG, "doExtraction: got EOS exception");
            e.printStackTrace();
            if (listener != null)
                listener.onEndOfStream();
            return true;
        } catch(IllegalStateException e){
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
            return true;
        } catch(NullPointerException e) {
            Log.e(TAG, "doExtraction: " + e.getMessage());
            e.printStackTrace();
            return true;
        }
    }

    /**
     * With the raw reader the seek is delegated. Otherwise the listener timestamp restarts from
     * the next chunk, cached bytes are dropped, the codec is flushed before the extractor moves,
     * and the extractor lands on the sync sample at or before timeUs, so decoding may resume
     * earlier than requested.
     */
    public void seekTo(long timeUs) {
        if (codec == null) {
            fallbackReader.seekTo(timeUs);
            return;
        }

        outputTimeUs = -1;
        endOfStream = false;
        inputEnded = false;
        pending = null;

        // presentationTime starts one fixed step before the target.
        presentationTime = timeUs - 23219L;
        pending = null;

        flushDecoder();

        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Halves the request for mono sources because duplicateChannels doubles each chunk, so asking
     * for 4096 gives 2048-byte chunks emitted as 4096. Takes effect on the next extract.
     */
    public void setBufferSize(int size) {
        if (codec == null) {
            fallbackReader.setBufferSize(size);
        } else {
            if (monoInput) {
                requestedSize = size / 2;
            } else {
                requestedSize = size;
            }
        }
    }

    /**
     * Resets per-source state, then opens the file and decodes its first audio track. No audio
     * track, or any IOException, NullPointerException or IllegalStateException during setup,
     * leaves codec null and installs a RawAudioReader sized by the file's duration, which
     * decodeStep, seekTo and setBufferSize then use. The early return for a missing track skips
     * the closing wait and the endOfStream reset.
     */
    public void setSource(File src) throws InvalidParameterException, IOException{
        extractor = null;
        outputPending = false;
        inputEnded = false;
        outputTimeUs = -1;
        try {
            presentationTime = 0;
            pending = null;
            extractor = new MediaExtractor();
            extractor.setDataSource(src.toString());
            int ai = findAudioTrack(extractor);
            if (ai < 0) {
                fallbackReader = new RawAudioReader(EffectsPlayer.getDurationUs(src.getAbsolutePath()), listener);
                return;
            }
            extractor.selectTrack(ai);
            MediaFormat format = extractor.getTrackFormat(ai);
            configureDecoder(format);
            // Only a working decoder marks the instance active here.
            active = true;
        } catch(IOException | NullPointerException | IllegalStateException e){
            // A codec created before the failure is released and nulled so decodeStep takes the
            // raw-reader path.
            if (codec != null) {
                codec.release();
                codec = null;
            }
            e.printStackTrace();
            fallbackReader = new RawAudioReader(EffectsPlayer.getDurationUs(src.getAbsolutePath()), listener);
            Log.e(TAG, "Failed to configure decoder for " + src.getAbsolutePath());
        }

        TimelineTracker.waitBriefly();
        endOfStream = false;
    }

    public void stop() {
        // Clears active before releasing, and releaseCodecs then notifies onOutputReleased.
        active = false;
        releaseCodecs();
    }

}
