/*
 * Static helpers for the converter. They create and start MediaCodec decoders and encoders,
 * optionally bound to surfaces, and create an MPEG-4 MediaMuxer and a file-backed MediaExtractor.
 * They also select the first audio or video track by MIME prefix, read duration and rotation
 * metadata, fill a 4×4 rotation matrix and find an encoder for a MIME type. Codec factories return
 * codecs that have already been started, so callers can dequeue buffers straight away.
 */
package app.media.convert;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileInputStream;

//helper routines for some AV tasks
class MediaUtils {

  static MediaCodec createDecoder(final MediaFormat fmt) throws java.io.IOException {
    MediaCodec codec = MediaCodec.createDecoderByType(getMime(fmt));
    // Flags 0 configure a decoder. No surface is given, so decoded output stays in ByteBuffers.
    codec.configure(fmt, null, null, 0);
    codec.start();
    return codec;
  }

  static MediaCodec createEncoder(final MediaCodecInfo encoderInfo, final MediaFormat fmt) throws java.io.IOException {
    MediaCodec codec = MediaCodec.createByCodecName(encoderInfo.getName());
    // CONFIGURE_FLAG_ENCODE makes the named codec run as an encoder for fmt.
    codec.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    codec.start();
    return codec;
  }

  static MediaExtractor createExtractor(final String inputPath) throws java.io.IOException {
    final MediaExtractor extractor = new MediaExtractor();
    final File input = new File(inputPath);
    final FileInputStream in = new FileInputStream(input);
    // The extractor reads from the open descriptor across the file's whole length.
    extractor.setDataSource(in.getFD(), 0, input.length());
    in.close();
    return extractor;
  }

  static MediaMuxer createMuxer(final String outputPath) throws java.io.IOException {
    return new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
  }

  static MediaCodec createDecoderForSurface(final MediaFormat fmt, final android.view.Surface surface) throws java.io.IOException {
    final MediaCodec codec = MediaCodec.createDecoderByType(getMime(fmt));
    // Decoded frames are rendered onto the given surface instead of being returned in output
    // buffers.
    codec.configure(fmt, surface, null, 0);
    codec.start();
    return codec;
  }

  static MediaCodec createEncoderForSurface(final MediaCodecInfo encoderInfo, final MediaFormat fmt, final java.util.concurrent.atomic.AtomicReference<android.view.Surface> refSurface) throws java.io.IOException {
    final MediaCodec codec = MediaCodec.createByCodecName(encoderInfo.getName());
    codec.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    // MediaCodec requires createInputSurface to be called after configure and before start. The
    // surface is handed back through refSurface because the return value is the codec.
    refSurface.set(codec.createInputSurface());
    codec.start();
    return codec;
  }

  /**
   * Selects the first track whose MIME starts with "audio/" so that later reads return only that
   * track. Returns -1 when there is none.
   */
  static int selectAudioTrack(final MediaExtractor extractor) {
    for (int i = 0; i < extractor.getTrackCount(); i++) {
      final MediaFormat trackFormat = extractor.getTrackFormat(i);
      if (isAudio(trackFormat)) {
        extractor.selectTrack(i);
        return i;
      }
    }
    return -1;
  }

  /**
   * Same scan as selectAudioTrack, for the first "video/" track.
   */
  static int selectVideoTrack(final MediaExtractor extractor) {
    for (int i = 0; i < extractor.getTrackCount(); i++) {
      final MediaFormat trackFormat = extractor.getTrackFormat(i);
      if (isVideo(trackFormat)) {
        extractor.selectTrack(i);
        return i;
      }
    }
    return -1;
  }

  static long getDurationUs(final String path) {
    try {
      final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(path);
      final String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      retriever.release();
      // Duration metadata is in milliseconds. For example, "2500" becomes 2,500,000 µs. Any
      // failure, including missing metadata, yields 0.
      return Long.parseLong(durationStr) * 1000;
    } catch (final Exception e) {
      return 0;
    }
  }

  /**
   * Returns the rotation in degrees. A missing or non-numeric value, or a file that cannot be
   * read, gives 0.
   */
  static int getRotation(final String inputPath) {
    try {
      final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      retriever.setDataSource(inputPath);
      try {
        return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
      } catch (final NumberFormatException e) {
        return 0;
      } catch (final NullPointerException e) {
        return 0;
      } finally {
        retriever.release();
      }
    } catch (final IllegalArgumentException | java.io.IOException e) {
    }
    return 0;
  }

  //HELPERS
  private static String getMime(final MediaFormat fmt) {
    return fmt.getString(MediaFormat.KEY_MIME);
  }

  private static boolean isAudio(final MediaFormat fmt) {
    return getMime(fmt).startsWith("audio/");
  }

  private static boolean isVideo(final MediaFormat fmt) {
    return getMime(fmt).startsWith("video/");
  }

  /**
   * Fills the first 16 entries of m with the 4×4 identity matrix; m needs at least 16 slots.
   */
  private static void setIdentity(final float[] m) {

    m[0] = 1.0f;
    m[1] = 0.0f;
    m[2] = 0.0f;
    m[3] = 0.0f;

    m[4] = 0.0f;
    m[5] = 1.0f;
    m[6] = 0.0f;
    m[7] = 0.0f;

    m[8] = 0.0f;
    m[9] = 0.0f;
    m[10] = 1.0f;
    m[11] = 0.0f;

    m[12] = 0.0f;
    m[13] = 0.0f;
    m[14] = 0.0f;
    m[15] = 1.0f;
  }

  /**
   * Builds a rotation about the z axis in a temporary array, then copies all 16 entries into
   * matrix. Example: 90 degrees gives cos near 0 and sin 1, so m[1] = 1 and m[4] = -1.
   */
  static void setRotation(final float degrees, final float[] matrix) {
    final float[] m = new float[16];
    setIdentity(m);

    final float cos = (float)java.lang.Math.cos(java.lang.Math.toRadians(degrees));
    final float sin = (float)java.lang.Math.sin(java.lang.Math.toRadians(degrees));

    m[0] = cos;
    m[1] = sin;
    m[2] = 0.0f;
    m[3] = 0.0f;

    m[4] = -sin;
    m[5] = cos;
    m[6] = 0.0f;
    m[7] = 0.0f;

    m[8] = 0.0f;
    m[9] = 0.0f;
    m[10] = 1.0f;
    m[11] = 0.0f;

    m[12] = 0.0f;
    m[13] = 0.0f;
    m[14] = 0.0f;
    m[15] = 1.0f;

    java.lang.System.arraycopy(m, 0, matrix, 0, m.length);
  }

  /**
   * Returns the first encoder in the codec list whose supported types match mimeType, ignoring
   * case, or null if none does.
   */
  static android.media.MediaCodecInfo findEncoder(final java.lang.String mimeType) {
    final int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

      if (!codecInfo.isEncoder()) {
        continue;
      }

      final String[] types = codecInfo.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
        if (types[j].equalsIgnoreCase(mimeType)) {
          return codecInfo;
        }
      }
    }

    return null;
  }
}
