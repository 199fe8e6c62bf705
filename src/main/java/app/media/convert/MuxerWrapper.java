/*
 * Lets two track workers share one MediaMuxer. Each worker adds its track and then calls
 * startIfReady. The muxer starts only once two tracks are added, and workers hold back samples
 * until isStarted is true.
 */
package app.media.convert;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

//NOTE encapsulation of MediaMuxer
class MuxerWrapper {

  static MuxerWrapper open(final String outputPath) {
    final MuxerWrapper wrapper = new MuxerWrapper();
    try {
      wrapper.muxer = app.media.convert.MediaUtils.createMuxer(outputPath);
    } catch (final java.io.IOException e) {}
    return wrapper;
  }

  private MediaMuxer muxer;
  private AtomicBoolean started = new AtomicBoolean(false);
  private int trackCount = 0;

  /**
   * Synchronized together with startIfReady so the track count and the start cannot interleave
   * between the two worker threads.
   */
  synchronized int addTrack(final MediaFormat fmt) {
    trackCount++;
    return muxer.addTrack(fmt);
  }

  boolean isStarted() {
    return started.get();
  }

  void releaseMuxer() {
    try {
      muxer.release();
    } catch (final Exception e) {}
  }

  synchronized void startIfReady() {
    if (trackCount == 2) {
      muxer.start();
      started.set(true);
    }
  }

  /**
   * MediaMuxer.stop is only called after start. Errors from it are ignored.
   */
  void stopMuxer() {
    if (isStarted()) {
      try {
        muxer.stop();
      } catch (final Exception e) {}
    }
  }

  void writeSample(final int trackIndex, ByteBuffer buf, MediaCodec.BufferInfo info) {
    muxer.writeSampleData(trackIndex, buf, info);
  }
}
