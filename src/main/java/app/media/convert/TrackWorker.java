/*
 * Runs one track's work on its own thread. start calls init once, then step repeatedly while the
 * thread is not interrupted and the state is RUNNING, then release. The state is an AtomicInteger
 * that the converter polls, and a subclass ends the loop by moving it to FINISHED. stop interrupts
 * the thread and blocks on the finished semaphore, which each subclass's release must signal. It
 * then turns a RUNNING or NOT_STARTED state into ERROR.
 */
package app.media.convert;

abstract class TrackWorker {

  /**
   * True above API 21, where codec buffers are fetched one at a time by index rather than as
   * arrays.
   */
  static final boolean isModern = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP;
  static final boolean isLegacy = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M;

  private Thread thread;

  app.media.convert.MuxerWrapper muxer = null;
  java.util.concurrent.atomic.AtomicLong progressUs = new java.util.concurrent.atomic.AtomicLong(0);
  java.util.concurrent.Semaphore finished = new java.util.concurrent.Semaphore(0);
  java.util.concurrent.atomic.AtomicInteger state =
      new java.util.concurrent.atomic.AtomicInteger(NOT_STARTED);

  static final int NOT_STARTED = -1;
  static final int RUNNING = -2;
  static final int ERROR = -3;
  static final int FINISHED = 0;

  TrackWorker(final app.media.convert.MuxerWrapper muxer) {
    this.muxer = muxer;
  }

  private boolean isRunning() {
    final Thread current = thread;
    return current != null && !current.isInterrupted() && state.get() == RUNNING;
  }

  long getProgressUs() {
    return progressUs.get();
  }

  int getState() {
    return state.get();
  }

  void start() {
    state.set(NOT_STARTED);
    thread = new Thread(new java.lang.Runnable() {
      @Override
      public void run() {
        try {
          init();
          state.set(RUNNING);
          while (isRunning()) {
            step();
          }
        } catch (final java.lang.Exception ex) {
          state.set(ERROR);
        } finally {
          try {
            release();
          } catch (final java.lang.Exception ex) {
          }
        }
      }
    }, getClass().getSimpleName());
    thread.start();
  }

  void stop() {
    final Thread current = thread;
    if (current != null) {
      current.interrupt();
      thread = null;

      try {
        finished.acquire();
        // A FINISHED state is left alone, so a completed track still counts as successful after
        // stop.
        if (!state.compareAndSet(RUNNING, ERROR)) {
          state.compareAndSet(NOT_STARTED, ERROR);
        }
      } catch (final InterruptedException e) {}
    }
  }

  protected abstract void init();
  protected abstract void release();
  protected abstract void step();
}
