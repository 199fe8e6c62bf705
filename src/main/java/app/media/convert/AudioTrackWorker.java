/*
 * Transcodes the first audio track of one input file to AAC and passes the encoded samples to a
 * muxer it shares with the video worker. init opens an extractor, builds an AAC format from the
 * source track, filling in defaults for missing keys, and starts a decoder and an encoder. Each
 * step call then moves at most one unit through each stage, extractor to decoder to encoder to
 * muxer, waiting no more than 5000 µs at any dequeue. Only one decoded buffer is held at a time,
 * in pendingDecoderIndex. Before the muxer starts, reading and draining stop once the encoder has
 * reported its output format, because the track must first be added and the muxer started.
 */
package app.media.convert;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * TrackWorker drives the lifecycle: init once on the worker thread, then step in a loop while the
 * worker is running, then release.
 */
class AudioTrackWorker extends app.media.convert.TrackWorker {

  private static final String TAG = "AudioTrackWorker";

  private java.lang.String inputPath = null;
  private final boolean forceDefaultRate;
  private MediaExtractor extractor = null;
  private MediaCodec decoder = null, encoder = null;
  private MediaFormat trackFormat = null;
  private java.nio.ByteBuffer[] decoderInputBuffers = null;
  private java.nio.ByteBuffer[] decoderOutputBuffers = null;
  private java.nio.ByteBuffer[] encoderInputBuffers = null;
  private java.nio.ByteBuffer[] encoderOutputBuffers = null;
  /**
   * decodeInfo describes the pending decoded chunk and is rewritten in place when that chunk is
   * fed to the encoder in parts.
   */
  private MediaCodec.BufferInfo decodeInfo, encodeInfo;
  private MediaFormat encoderFormat = null;
  private boolean inputDone = false, decoderDone = false;
  private boolean encoderDone = false;
  //decoder output buffer waiting to be fed to the encoder, -1 if none
  private int pendingDecoderIndex = -1;
  //16-bit PCM bytes per second of the encoder input, to time the parts of a split chunk
  private int bytesPerSecond = 0;
  /**
   * Last timestamp handed to the muxer, kept so written timestamps never go backwards; 0 is
   * treated as "none yet".
   */
  private long lastPresentationTime = 0;
  /**
   * Stays -1 until the encoder's output format has been added to the muxer in step.
   */
  private int muxerTrackIndex = -1;

  AudioTrackWorker(final app.media.convert.MuxerWrapper muxer, final java.lang.String inputPath, final boolean forceDefaultRate) {
    super(muxer);
    this.inputPath = inputPath;
    this.forceDefaultRate = forceDefaultRate;
  }

  protected void init() {

    try {
      // When no AAC encoder exists, nothing below runs and every codec stays null.
      final MediaCodecInfo encoderInfo =
          app.media.convert.MediaUtils.findEncoder(MediaFormat.MIMETYPE_AUDIO_AAC);

      if (encoderInfo != null) {

        extractor = app.media.convert.MediaUtils.createExtractor(inputPath);
        final int audioTrackIndex = app.media.convert.MediaUtils.selectAudioTrack(extractor);
        if (audioTrackIndex > -1) {
          trackFormat = extractor.getTrackFormat(audioTrackIndex);
        }
        if (trackFormat != null) {
          //fall back to defaults for keys missing from the source track
          final int bitRate;
          if (trackFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
            bitRate = trackFormat.getInteger(MediaFormat.KEY_BIT_RATE);
          } else {
            // 128 * 1024 = 131072 bits per second when the source does not state a bit rate.
            bitRate = 128 * 1024;
          }
          final int aacProfile;
          if (trackFormat.containsKey("aac-profile")) {
            aacProfile = trackFormat.getInteger("aac-profile");
          } else {
            aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectHE;
          }
          final int channelCount;
          if (trackFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
          } else {
            channelCount = 2;
          }
          final int sampleRate;
          // With forceDefaultRate set, 44100 is used even when the source states its own rate.
          if (trackFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) && !forceDefaultRate) {
            sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
          } else {
            sampleRate = 44100;
          }

          // Assumes 16-bit PCM from the decoder. For example, 44100 Hz stereo gives 44100 * 2 * 2
          // = 176400 bytes per second.
          bytesPerSecond = sampleRate * channelCount * 2;
          final MediaFormat encodeFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
          encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
          encodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
          encoder = app.media.convert.MediaUtils.createEncoder(encoderInfo, encodeFormat);
          decoder = app.media.convert.MediaUtils.createDecoder(trackFormat);

        }
        // Buffer arrays are fetched only on older API levels; modern ones ask the codec for each
        // buffer by index.
        if (!isModern && decoder != null && encoder != null) {
          decoderInputBuffers = decoder.getInputBuffers();
          decoderOutputBuffers = decoder.getOutputBuffers();
          encoderInputBuffers = encoder.getInputBuffers();
          encoderOutputBuffers = encoder.getOutputBuffers();
        }

        decodeInfo = new MediaCodec.BufferInfo();
        encodeInfo = new MediaCodec.BufferInfo();
        if (encoder == null || decoder == null) {
          //note for a video without audio
          inputDone = true;
          decoderDone = true;
          encoderDone = true;
        }
      }
    } catch (final IOException e) {
      state.set(ERROR);
    }
  }

  /**
   * Errors are swallowed, and an error in one call skips the later releases. finished.release()
   * must still run after the try, because TrackWorker.stop blocks on that semaphore.
   */
  protected void release() {
    try {
      if (extractor != null) {
        extractor.release();
      }
      if (decoder != null) {
        decoder.stop();
        decoder.release();
      }
      if (encoder != null) {
        encoder.stop();
        encoder.release();
      }
    } catch (final Exception e) {
    }
    finished.release();
  }

  /**
   * Each call runs four stages in order: feed one sample to the decoder, take one decoded buffer,
   * copy it or a part of it into the encoder, and drain one encoded buffer to the muxer. It then
   * registers the track with the muxer if that has not been done yet.
   */
  protected void step() {

    if (decoder != null && !inputDone && (encoderFormat == null || muxer.isStarted())) {
      final int timeoutUsec = 5000;
      int index = decoder.dequeueInputBuffer(timeoutUsec);
      if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
        final ByteBuffer buffer = isModern ? decoder.getInputBuffer(index) : decoderInputBuffers[index];
        // readSampleData returns a negative size once the extractor has no more samples.
        int size = extractor.readSampleData(buffer, 0);
        final long time = extractor.getSampleTime();
        if (size >= 0) {

          decoder.queueInputBuffer(index, 0, size, time, extractor.getSampleFlags());
        }
        // At end of input, the same dequeued input buffer is queued again below, empty and flagged
        // as end of stream.
        if (size < 0) {
          inputDone = true;
        } else if (!decoderDone) {
          extractor.advance();
        }
        if (inputDone) {
          // signal EOS to decoder
          decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
      }
    }

    // Skipped while a buffer is pending, because dequeueOutputBuffer would overwrite decodeInfo,
    // which still describes that buffer.
    if (decoder != null && !decoderDone && pendingDecoderIndex == -1
        && (encoderFormat == null || muxer.isStarted())) {
      final int timeoutUsec = 5000;
      int index = decoder.dequeueOutputBuffer(decodeInfo, timeoutUsec);
      if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
      } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        if (!isModern) {
          decoderOutputBuffers = decoder.getOutputBuffers();
        }
      } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      } else {
        // Codec-config output from the decoder is not audio, so it is handed back at once.
        if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          decoder.releaseOutputBuffer(index, false);
        } else {
          pendingDecoderIndex = index;
        }
      }
    }

    if (encoder != null && decoder != null && pendingDecoderIndex != -1) {

      final int timeoutUsec = 5000;
      int index = encoder.dequeueInputBuffer(timeoutUsec);
      if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {

        final ByteBuffer inputBuffer = isModern ? encoder.getInputBuffer(index) : encoderInputBuffers[index];
        // A chunk larger than the encoder input buffer goes in parts: the rest stays pending,
        // timed after the bytes already fed, and only the last part carries the end of stream.
        final int size = Math.min(decodeInfo.size, inputBuffer.capacity());
        // Example: with a 8192-byte chunk and a 4096-byte input buffer, size is 4096 and lastPart
        // is false.
        final boolean lastPart = size == decodeInfo.size;
        final long presentationTimeUs = decodeInfo.presentationTimeUs;
        if (size >= 0) {
          ByteBuffer buffer;
          if (isModern) {
            // duplicate() gives an independent position and limit, so narrowing the view leaves
            // the codec's own buffer state alone.
            buffer = decoder.getOutputBuffer(pendingDecoderIndex).duplicate();
          } else {
            buffer = decoderOutputBuffers[pendingDecoderIndex].duplicate();
          }
          buffer.position(decodeInfo.offset);
          buffer.limit(decodeInfo.offset + size);
          inputBuffer.position(0);
          inputBuffer.put(buffer);

          // Non-last parts have the end-of-stream bit cleared, so the encoder only sees end of
          // stream on the final bytes.
          encoder.queueInputBuffer(index, 0, size, presentationTimeUs,
              lastPart ? decodeInfo.flags : decodeInfo.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        if (!lastPart) {
          // Example: after 4096 bytes at 176400 bytes per second, the remainder starts 4096 *
          // 1000000 / 176400 = 23219 µs later. Its offset moves ahead by 4096 and its size drops
          // by 4096.
          decodeInfo.set(decodeInfo.offset + size, decodeInfo.size - size,
              presentationTimeUs + size * 1000000L / bytesPerSecond, decodeInfo.flags);
        } else {
          // The decoder buffer goes back only after its last byte is in the encoder, which also
          // re-enables the decoder-output stage.
          decoder.releaseOutputBuffer(pendingDecoderIndex, false);
          pendingDecoderIndex = -1;
          if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            decoderDone = true;
          }
        }
      }
    }

    if (encoder != null && !encoderDone
        && (encoderFormat == null || muxer.isStarted())) {

      final int timeoutUsec = 5000;
      final int index = encoder.dequeueOutputBuffer(encodeInfo, timeoutUsec);
      if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
      } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        if (!isModern) {
          encoderOutputBuffers = encoder.getOutputBuffers();
        }
      } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        if (muxerTrackIndex >= 0) {
          Log.e(TAG, "audio encoder changed its output format again?");
        }
        // Setting encoderFormat is what lets the final block add the track. Until then the gated
        // stages keep running, even before the muxer starts.
        encoderFormat = encoder.getOutputFormat();
      } else {
        final ByteBuffer buffer = isModern ? encoder.getOutputBuffer(index) : encoderOutputBuffers[index];
        if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
          encoder.releaseOutputBuffer(index, false);
        } else {
          // Example: if the last timestamp was 1000 and this one is 900, it is rewritten to 1001.
          // A first timestamp of 0 leaves the value at 0, so the next sample is also taken as the
          // first.
          if (lastPresentationTime == 0) {
            lastPresentationTime = encodeInfo.presentationTimeUs;
          } else {
            if (lastPresentationTime > encodeInfo.presentationTimeUs) {
              encodeInfo.presentationTimeUs = lastPresentationTime + 1;
            }
            lastPresentationTime = encodeInfo.presentationTimeUs;
          }

          // Empty buffers, such as a bare end-of-stream marker, are neither written nor counted as
          // progress.
          if (encodeInfo.size != 0) {
            progressUs.set(encodeInfo.presentationTimeUs);
            muxer.writeSample(muxerTrackIndex, buffer, encodeInfo);
          }
          if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            encoderDone = true;
          }
          encoder.releaseOutputBuffer(index, false);

          if (encoderDone) {
            // compareAndSet leaves any other state, such as ERROR, in place. Leaving RUNNING also
            // ends TrackWorker's step loop.
            state.compareAndSet(RUNNING, FINISHED);
          }
        }
      }
    }

    // Runs once. It returns while the encoder format is still unknown. The muxer only starts after
    // both workers have added their tracks.
    if (!muxer.isStarted() && muxerTrackIndex == -1) {
      if (encoder != null && decoder != null) {
        if (encoderFormat == null) {
          return;
        }
      }

      muxerTrackIndex = muxer.addTrack(encoderFormat);
      muxer.startIfReady();
    }
  }
}
