/*
 * Converts a list of input files one after another on a background thread, each into the output
 * path at the same index. For each file it opens a muxer, starts a video and an audio TrackWorker
 * on it, and polls both every 100 ms. The poll ends when both have finished, when either reports
 * ERROR, or when cancel has been called. Progress is the total duration of finished files plus the
 * average of the two workers' current timestamps, given as a percent of all durations. The
 * listener hears onConversionFinished at the end, and cleanup then drops the listener and the path
 * arrays.
 */
package app.media.convert;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaConverter {

  private app.media.convert.ConversionListener listener = null;
  private Thread worker = null;
  private String[] inputPaths = null, outputPaths = null;
  private long[] durationsUs = null;
  private int[] rotations = null;
  private boolean success = false, completed = false, failed = false;
  private int currentIndex = 0;
  private long totalDurationUs = 0, doneDurationUs = 0;
  private long lastReportedUs = -1;
  private final AtomicBoolean cancelled = new AtomicBoolean(false);
  private MuxerWrapper muxer = null;
  private TrackWorker videoWorker = null;
  private TrackWorker audioWorker = null;
  private int[] widths = null;
  private int[] heights = null;
  private boolean[] forceDefaultRates = null;

  //checks the inputs and collects rotation and duration of each one
  public MediaConverter(final String[] inputPaths, final String[] outputPaths, final int[] widths, final int[] heights, final boolean[] forceDefaultRates,
      final app.media.convert.ConversionListener listener) {

    this.inputPaths = inputPaths;
    durationsUs = new long[inputPaths.length];
    rotations = new int[inputPaths.length];
    this.widths = widths;
    this.heights = heights;

    for (int i = 0; i < this.inputPaths.length; i++) {
      // A missing input sets failed and returns early, leaving listener and outputPaths unset.
      // start and cancel then do nothing.
      if (!new File(this.inputPaths[i]).exists()) {
        failed = true;
        return;
      }
      rotations[i] = app.media.convert.MediaUtils.getRotation(this.inputPaths[i]);
      // getDurationUs returns 0 for an unreadable file, which adds nothing to the total.
      durationsUs[i] = app.media.convert.MediaUtils.getDurationUs(this.inputPaths[i]);
      totalDurationUs += durationsUs[i];
    }
    this.outputPaths = outputPaths;
    if (this.outputPaths.length != this.inputPaths.length) {
      failed = true;
      return;
    }
    this.listener = listener;

    this.forceDefaultRates = forceDefaultRates;
  }

  /**
   * Example: video at 4,000,000 µs and audio at 3,000,000 µs gives 3,500,000 µs.
   */
  private long computeProgressUs() {
    //Average both workers' progress values
    return (long)((videoWorker.getProgressUs() + audioWorker.getProgressUs()) * 0.5f);
  }

  private boolean isWorkerOk(TrackWorker worker) {
    return worker.getState() != TrackWorker.ERROR;
  }

  private void cleanup() {
    listener = null;
    if (worker != null) {
      worker = null;
    }
    inputPaths = outputPaths = null;
    durationsUs = null;
    rotations = null;
  }

  private void convertAll() {

    final long startTimeMs = System.currentTimeMillis();

    for (int i = 0; i < inputPaths.length && !cancelled.get(); i++) {

      boolean aborted = false;
      success = false;
      muxer = null;
      videoWorker = null;
      audioWorker = null;
      try {
        muxer = MuxerWrapper.open(outputPaths[i]);
        videoWorker = new VideoTranscoder(muxer, inputPaths[i], widths[i], heights[i], rotations[i]);
        videoWorker.start();
        audioWorker = new AudioTrackWorker(muxer, inputPaths[i], forceDefaultRates[i]);
        audioWorker.start();

        //Monitor worker state
        boolean ok = true;
        while (true) {
          // ok is taken before the finish check, but the loop only breaks on it after the sleep,
          // so one more progress report goes out first.
          ok = isWorkerOk(videoWorker) && isWorkerOk(audioWorker) && !cancelled.get();
          if (videoWorker.getState() == TrackWorker.FINISHED && audioWorker.getState() == TrackWorker.FINISHED) {
            success = true;
            reportProgress();
            break;
          } else if (!completed){
            reportProgress();
          } else {
            if (listener != null) {
              listener.onProgress(100);
            }
          }
          Thread.sleep(100);
          if (!ok) {
            break;
          }
        }
        // currentIndex is updated only when the poll loop exits without an exception. It is the
        // index passed to onConversionFinished.
        currentIndex = i;
      } catch (final Exception e) {
        aborted = true;
      } finally {
        // Counted even when the file failed, so later progress includes its duration.
        doneDurationUs += durationsUs[i];
        if (i == inputPaths.length - 1 && success) {
          completed = true;
          if (listener != null) {
            listener.onProgress(100);
          }
        }
        // stop blocks until each worker has released its codecs, so the muxer is stopped and
        // released only after neither worker writes to it.
        if (videoWorker != null) {
          videoWorker.stop();
        }
        if (audioWorker != null) {
          audioWorker.stop();
        }
        if (muxer != null) {
          muxer.stopMuxer();
          muxer.releaseMuxer();
        }
        // On failure, every path in outputPaths is deleted, not only the current one.
        if (!success) {
          for (final String path : outputPaths) {
            new File(path).delete();
          }
        }
      }
      // An exception ends the whole run at once, reporting failure with the last completed index.
      if (aborted) {
        if (listener != null) {
          listener.onConversionFinished(false, currentIndex);
        }
        cleanup();
        return;
      }
      if (!success) {
        break;
      }
    }

    if (listener != null) {
      listener.onConversionFinished(success, currentIndex);
    }
    cleanup();
  }

  private void reportProgress() {
    final long processedUs = computeProgressUs() + doneDurationUs;

    if (listener != null) {
      // Calls are skipped when the processed time has not changed since the last report.
      if (lastReportedUs != processedUs) {
        lastReportedUs = processedUs;
        // Example: 30,000,000 µs processed of 60,000,000 µs in total gives 50.
        final int progress = (int)(processedUs * 100f / totalDurationUs);
        listener.onProgress(progress);
      }
    }
  }

  //PUBLIC METHODS
  public void start() {
    if (failed) {
      return;
    }
    success = false;
    completed = false;
    cancelled.set(false);
    worker = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          convertAll();
        } catch (final Exception e) {
          if (listener != null) {
            listener.onConversionFinished(false, currentIndex);
          }
        }
      }
    }, "MainConverter");
    worker.start();
  }

  /**
   * Only sets the flag. convertAll sees it at the next poll, which stops the current file and
   * skips the rest.
   */
  public void cancel() {
    if (failed) {
      return;
    }
    cancelled.set(true);
  }
}
