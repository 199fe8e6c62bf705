/*
 * Runs as a TrackWorker. init builds the extractor, decoder, GL context and encoder. step is
 * called repeatedly on the same thread and moves data from the decoder through the SurfaceTexture
 * and a GL draw onto the encoder surface, then to the muxer. release frees everything and signals
 * finished. Each of step's three stages runs only until the encoder's format is known and again
 * once the shared muxer has started, so after the format change this worker idles until the other
 * track is added. state moves to FINISHED when the encoder emits end of stream, or to ERROR when
 * init fails.
 */
package app.media.convert;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.obnevex.vizmato.opengl.EglCore;
import com.obnevex.vizmato.opengl.SurfaceTextureRenderer;
import com.obnevex.vizmato.opengl.WindowSurface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Re-encodes the first video track of the input to H.264 at the given size and writes it to the
 * shared muxer. The decoder renders into a SurfaceTexture; each frame is drawn, turned upright by
 * the source rotation, onto the encoder's input surface. Each step call feeds the decoder, moves
 * one decoded frame to the encoder, and drains the encoder to the muxer.
 */
class VideoTranscoder extends app.media.convert.TrackWorker {

  /**
   * Bit rate is width × height × 5 bits per second, e.g. 1280 × 720 gives 4,608,000.
   */
  private static final int BIT_RATE_PER_PIXEL = 5;
  private static final int DEFAULT_FRAME_RATE = 30;
  /**
   * Upper bound for awaitFrame; once it passes, the decoded frame is skipped rather than drawn.
   */
  private static final long FRAME_WAIT_MS = 2500;

  private final String inputPath;
  private final int width, height, rotation;
  private MediaExtractor extractor = null;
  private MediaCodec decoder = null, encoder = null;
  private MediaCodec.BufferInfo decodeInfo, encodeInfo;
  private MediaFormat encoderFormat = null;
  private EglCore eglCore = null;
  private WindowSurface windowSurface = null;
  private SurfaceTextureRenderer frameRenderer = null;
  private SurfaceTexture surfaceTexture = null;
  private Surface decoderSurface = null;
  /**
   * Guards frameAvailable, which the SurfaceTexture callback sets and awaitFrame clears on the
   * worker thread.
   */
  private final Object frameLock = new Object();
  private boolean frameAvailable = false;
  /**
   * Each flag stops its own stage of step; end of stream passes from input to decoder to encoder
   * in that order.
   */
  private boolean inputDone = false, decoderDone = false, encoderDone = false;
  /**
   * Stays -1 until this track has been added to the muxer, which happens once.
   */
  private int muxerTrackIndex = -1;

  VideoTranscoder(final app.media.convert.MuxerWrapper muxer, final String inputPath, final int width, final int height, final int rotation) {
    super(muxer);
    this.inputPath = inputPath;
    this.width = width;
    this.height = height;
    this.rotation = rotation;
  }

  protected void init() {
    try {
      final MediaCodecInfo encoderInfo = app.media.convert.MediaUtils.findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
      extractor = app.media.convert.MediaUtils.createExtractor(inputPath);
      final int trackIndex = app.media.convert.MediaUtils.selectVideoTrack(extractor);
      // A null encoder info means no AVC encoder was found and a negative index means no video
      // track; either ends init with ERROR before any codec is created.
      if (encoderInfo == null || trackIndex < 0) {
        state.set(ERROR);
        return;
      }
      final MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
      // Sources without a stated frame rate are encoded at 30 fps.
      final int frameRate = trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
          ? trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE;

      final MediaFormat encodeFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
      encodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
      encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * BIT_RATE_PER_PIXEL);
      encodeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
      // One key frame per second of video.
      encodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
      // Receives the encoder's input surface from createEncoderForSurface, whose return value is
      // the encoder itself.
      final AtomicReference<Surface> inputSurface = new AtomicReference<>();
      encoder = app.media.convert.MediaUtils.createEncoderForSurface(encoderInfo, encodeFormat, inputSurface);

      // The GL context stays current on this worker thread, which also runs every step.
      eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
      // Drawing into this surface and swapping buffers feeds frames to the encoder; makeCurrent
      // must come before the GL setup below.
      windowSurface = new WindowSurface(eglCore, inputSurface.get(), true);
      windowSurface.makeCurrent();
      // The decoder image is stored unturned; drawing it turned back by the rotation makes it
      // upright in the output, whose size already follows the displayed orientation.
      frameRenderer = new SurfaceTextureRenderer(-rotation);
      frameRenderer.setupGl();
      // The decoder writes into this texture, and the renderer samples it when drawing.
      surfaceTexture = new SurfaceTexture(frameRenderer.getTextureId());
      surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(final SurfaceTexture st) {
          synchronized (frameLock) {
            // Set under the lock and announced to a waiting awaitFrame.
            frameAvailable = true;
            frameLock.notifyAll();
          }
        }
      });
      decoderSurface = new Surface(surfaceTexture);
      // The decoder is created last, once its output surface exists.
      decoder = app.media.convert.MediaUtils.createDecoderForSurface(trackFormat, decoderSurface);

      // Both BufferInfo objects are reused on every step.
      decodeInfo = new MediaCodec.BufferInfo();
      encodeInfo = new MediaCodec.BufferInfo();
    } catch (final Exception e) {
      // Any failure keeps the members built so far, for release to free.
      state.set(ERROR);
    }
  }

  /**
   * Codecs are released before the surfaces they use, and GL objects before the EglCore that owns
   * them.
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
      if (decoderSurface != null) {
        decoderSurface.release();
      }
      if (surfaceTexture != null) {
        surfaceTexture.release();
      }
      if (frameRenderer != null) {
        frameRenderer.release();
      }
      if (windowSurface != null) {
        windowSurface.release();
      }
      if (eglCore != null) {
        eglCore.release();
      }
    } catch (final Exception e) {
    }
    // stop() blocks on this permit, so it must be released on every path.
    finished.release();
  }

  protected void step() {
    // 5 ms per dequeue keeps a step short when a codec has nothing ready.
    final int timeoutUsec = 5000;

    // Feed the decoder.
    if (!inputDone && (encoderFormat == null || muxer.isStarted())) {
      final int index = decoder.dequeueInputBuffer(timeoutUsec);
      if (index >= 0) {
        // isModern selects the per-index buffer getter; otherwise the older buffer array is
        // indexed.
        final ByteBuffer buffer = isModern ? decoder.getInputBuffer(index) : decoder.getInputBuffers()[index];
        final int size = extractor.readSampleData(buffer, 0);
        // A negative size means the extractor has no samples left; an empty buffer with the end
        // flag passes that on to the decoder.
        if (size < 0) {
          decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
          inputDone = true;
        } else {
          decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), extractor.getSampleFlags());
          extractor.advance();
        }
      }
    }

    // Move one decoded frame through GL onto the encoder's input surface.
    if (!decoderDone && (encoderFormat == null || muxer.isStarted())) {
      final int index = decoder.dequeueOutputBuffer(decodeInfo, timeoutUsec);
      if (index >= 0) {
        // An empty output, such as the end-of-stream buffer, is released without rendering.
        final boolean render = decodeInfo.size != 0;
        // Rendering sends the image to the SurfaceTexture, which then raises onFrameAvailable.
        decoder.releaseOutputBuffer(index, render);
        if (render && awaitFrame()) {
          // Latches the newest image into the texture; it needs the GL context that init made
          // current on this thread.
          surfaceTexture.updateTexImage();
          frameRenderer.drawFrame(surfaceTexture);
          // Microseconds to nanoseconds: 33,333 µs becomes 33,333,000 ns, the timestamp the
          // encoder gives this frame.
          windowSurface.setPresentationTime(decodeInfo.presentationTimeUs * 1000);
          windowSurface.swapBuffers();
        }
        if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          decoderDone = true;
          // A surface-fed encoder has no input buffers, so end of stream is signalled on the
          // encoder itself.
          encoder.signalEndOfInputStream();
        }
      }
    }

    // Drain the encoder to the muxer.
    if (!encoderDone && (encoderFormat == null || muxer.isStarted())) {
      final int index = encoder.dequeueOutputBuffer(encodeInfo, timeoutUsec);
      // The format arrives once; storing it pauses the stages until the muxer starts and lets the
      // track be added at the end of this step.
      if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        encoderFormat = encoder.getOutputFormat();
      } else if (index >= 0) {
        final ByteBuffer buffer = isModern ? encoder.getOutputBuffer(index) : encoder.getOutputBuffers()[index];
        // Encoder config is not written as a sample; the muxer receives it through encoderFormat.
        if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
          if (encodeInfo.size != 0) {
            // Progress follows the last sample written.
            progressUs.set(encodeInfo.presentationTimeUs);
            muxer.writeSample(muxerTrackIndex, buffer, encodeInfo);
          }
          if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            encoderDone = true;
          }
        }
        // Released in every branch, config buffers included, so the encoder can reuse it.
        encoder.releaseOutputBuffer(index, false);
        if (encoderDone) {
          // Moves only from RUNNING, so an ERROR already set is kept.
          state.compareAndSet(RUNNING, FINISHED);
        }
      }
    }

    // The track is added once the encoder states its format; the muxer starts when both are in.
    if (!muxer.isStarted() && muxerTrackIndex == -1 && encoderFormat != null) {
      // The muxerTrackIndex == -1 guard adds the track only once.
      muxerTrackIndex = muxer.addTrack(encoderFormat);
      // Starts only when the other track has been added as well.
      muxer.startIfReady();
    }
  }

  /**
   * Waits for the decoder's image to reach the SurfaceTexture; false when none came in time.
   */
  private boolean awaitFrame() {
    synchronized (frameLock) {
      // An absolute deadline, so spurious or early wakeups only shorten the next wait.
      final long end = System.currentTimeMillis() + FRAME_WAIT_MS;
      while (!frameAvailable) {
        final long left = end - System.currentTimeMillis();
        if (left <= 0) {
          return false;
        }
        try {
          // wait releases frameLock, which lets onFrameAvailable set the flag.
          frameLock.wait(left);
        } catch (final InterruptedException e) {
          // Restores the interrupt flag for the caller and skips the frame.
          Thread.currentThread().interrupt();
          return false;
        }
      }
      // Consumed here, so each onFrameAvailable allows one draw.
      frameAvailable = false;
      return true;
    }
  }
}
