/*
 * Runs an audio worker on its own thread, named aExtr, that drives an AudioMixer2 built and
 * started in the constructor. The setter methods post work by storing a value and then raising a
 * volatile flag. The loop in run reads each flag once per pass, clears it and calls into the mixer
 * in a fixed order: seek, reconfigure, render one frame, stop the clip, then load a new clip.
 * Pausing parks the thread in wait on the mixer's monitor; resume breaks that with interrupt and
 * stopThread with notify. startThread must come after construction, and stopThread joins the
 * thread before it returns.
 */
package app.audio;

import android.util.Log;

import app.audio2.EffectPipeline;
import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class AudioExtractionThread implements Runnable {
    private final ExtractorCallbacks listener;
    private final Thread thread;
    private final AudioMixer2 extractor;
    private HashMap<String, Object> extras;
    private File sourceFile;
    private volatile boolean resetPending;
    private volatile boolean extrasPending;
    private volatile boolean seekPending;
    private volatile boolean pausing;
    private volatile boolean sourceChanged;
    private volatile boolean running;
    private long seekPosition;
    private static final String TAG = AudioExtractionThread.class.getSimpleName();

    AudioExtractionThread(AudioExtractionThread.ExtractorCallbacks listener, EffectPipeline effectPipeline, FrameSync frameSync, HashMap<String, Object> params, Timeline timeline) {
        this.listener = listener;
        this.extractor = new AudioMixer2(listener, effectPipeline, frameSync, params);
        this.extractor.start(timeline, params);
        this.thread = new Thread(this, "aExtr");
    }

    void updateParams(HashMap<String, Object> params) {
        this.extractor.applyParams(params);
    }

    void setStreamIndex(int index) {
        this.extractor.setFrameSize(index);
    }

    void setPendingExtras(HashMap<String, Object> extras) {
        this.extras = extras;
        this.extrasPending = true;
    }

    void setMixRatio(int mixRatio) {
        this.extractor.setMixRatio(mixRatio);

        // If setPendingExtras was never called, extras is null, so the put throws and the catch
        // only prints it; the mix ratio has already reached the mixer.
        try {
            this.extras.put("SEEK_VALUE", mixRatio);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    void pause() {
        boolean wasPausing = this.pausing;
        this.pausing = true;
        // An interrupt is sent only on the change into pausing, so repeated pause calls send just
        // one.
        if (!wasPausing) {
            this.thread.interrupt();
        }

    }

    void reset() {
        // Drops any source that was set but not yet loaded, so the next pass stops the clip
        // without reloading one.
        this.sourceChanged = false;
        this.resetPending = true;
    }

    void resume() {
        this.pausing = false;
        this.thread.interrupt();
    }

    void setSeekPosition(long seekPosition) {
        // seekPosition is written before the volatile seekPending, so a worker that sees the flag
        // also sees the new position; setPendingExtras and setSource keep the same order.
        this.seekPosition = seekPosition;
        this.seekPending = true;
    }

    void setSource(File file) {
        this.sourceFile = file;
        this.sourceChanged = true;
    }

    void startThread() {
        // The worker starts parked: its first pass reports onPaused and waits until resume
        // interrupts it.
        this.pausing = true;
        this.running = true;
        this.thread.start();
    }

    void stopThread() {
        this.running = false;
        this.thread.interrupt();
        // notify wakes the thread if it is parked on the mixer monitor, and interrupt covers the
        // case where it is elsewhere. join then blocks until run has released the mixer.
        synchronized (this.extractor) {
            this.extractor.notify();
        }

        try {
            this.thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        while (this.running) {
            if (this.pausing) {
                this.listener.onPaused();
                synchronized (this.extractor) {
                    try {
                        // Ends on an interrupt from resume or on stopThread's notify. The
                        // interrupt is swallowed, and running is checked again below.
                        this.extractor.wait();
                    } catch (InterruptedException ignored) {
                    }
                }

                this.extractor.notifyDone();
                if (!this.running) {
                    break;
                }
            }

            if (this.seekPending) {
                this.seekPending = false;
                this.extractor.seekTo(this.seekPosition);
                this.extractor.notifyDone();
                this.extractor.flushOutput();
                this.listener.onSeeked();
            }

            try {
                if (this.extrasPending) {
                    this.extrasPending = false;

                    try {
                        this.extractor.reconfigure(this.extras);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A bad index inside renderFrame only prints. Any other exception from this block
                // is reported as onEndOfStream, and the loop keeps going.
                try {
                    this.extractor.renderFrame();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if (this.resetPending) {
                    this.resetPending = false;
                    this.extractor.stopClip();
                }

                if (this.sourceChanged) {
                    this.sourceChanged = false;
                    this.extractor.loadClip(this.sourceFile);
                }
            } catch (Exception e) {
                this.listener.onEndOfStream();
            }
        }

        // Runs once, after running has been cleared.
        this.extractor.release();
        this.extractor.flushOutput();
        Log.i(TAG, "exit DZAudioExtractionThread");
    }

    interface ExtractorCallbacks extends AudioExtractor.AudioListener {
        void onPaused();

        void onSeeked();
    }
}
