/*
 * Runs a DualTrackPlayer on a thread named "aExtr", mixing one buffer per loop pass. seekTo,
 * queueMetadata, requestFlush and setFile store a value and set a volatile flag. Each pass applies
 * those requests in a fixed order: wait while paused, seek, new track source, mix, stop clip, new
 * clip file. Pausing waits on the worker's monitor, and the thread is woken by an interrupt or by
 * a notify on that monitor. An exception from the mixing section is reported as end of stream and
 * the loop keeps going.
 */
package app.audio.player;

import android.util.Log;

import app.playback.VideoRenderer;
import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class AudioExtractionThread implements Runnable {
    private static final String TAG = AudioExtractionThread.class.getSimpleName();
    private final Thread thread;
    private final DualTrackPlayer worker;
    private final ExtractorListener listener;
    /**
     * Written by caller threads and read by the loop, hence volatile; the loop clears each pending
     * flag just before applying its request.
     */
    private volatile boolean running, seekPending, metadataPending, pauseRequested,
            filePending, flushPending;
    private long seekTimeUs;
    private HashMap<String, Object> metadata;
    private File file;

    AudioExtractionThread(ExtractorListener listener, VideoRenderer videoRenderer, MediaSyncController
            syncController, HashMap<String, Object>
            metadata, Timeline timeline) {
        this.listener = listener;
        worker = new DualTrackPlayer(listener, videoRenderer, syncController, metadata);
        worker.prepare(timeline, metadata);
        thread = new Thread(this, "aExtr");
    }

    /**
     * Applies output parameters at once on the caller's thread, unlike queueMetadata.
     */
    void applyMetadata(HashMap<String, Object> metadata) {
        worker.updateOutputParams(metadata);
    }

    void setBufferSize(int size) {
        worker.setBufferSize(size);
    }

    /**
     * The loop passes this map to setTrackSource on its next pass.
     */
    void queueMetadata(HashMap<String, Object> metadata) {
        this.metadata = metadata;
        metadataPending = true;
    }

    /**
     * Interrupts only when the request is new, so repeated pause calls do not keep breaking the
     * wait.
     */
    void pause() {
        boolean wasPauseRequested = pauseRequested;
        pauseRequested = true;
        if (!wasPauseRequested) {
            thread.interrupt();
        }
    }

    void requestFlush() {
        flushPending = true;
    }

    /**
     * Clears the pause request and interrupts the thread, which lets a waiting loop resume mixing.
     */
    void onEndOfStream() {
        pauseRequested = false;
        thread.interrupt();
    }

    void seekTo(long requestedTimeUs) {
        seekTimeUs = requestedTimeUs;
        seekPending = true;
    }

    void setFile(File file) {
        this.file = file;
        filePending = true;
    }

    /**
     * The thread starts with a pause request set, so its first pass waits.
     */
    void start() {
        pauseRequested = true;
        running = true;
        thread.start();
    }

    /**
     * Ends the loop: running is cleared before the interrupt and notify so the woken loop exits,
     * and join blocks the caller until run has released the worker.
     */
    void onSeekDone() {
        running = false;
        thread.interrupt();
        synchronized (worker) {
            worker.notify();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (running) {
            if (pauseRequested) {
                listener.onPause();
                synchronized (worker) {
                    try {
                        worker.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                worker.resetClock();
                if (!running) {
                    break;
                }
            }
            // The seek, clock reset and output flush all complete before the listener is told.
            if (seekPending) {
                seekPending = false;
                worker.seekTo(seekTimeUs);
                worker.resetClock();
                worker.flushOutput();
                listener.onSeekDone();
            }
            try {
                if (metadataPending) {
                    metadataPending = false;
                    try {
                        worker.setTrackSource(metadata);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    worker.mixNextBuffer();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                if (flushPending) {
                    flushPending = false;
                    worker.stopClip();
                }
                if (filePending) {
                    filePending = false;
                    worker.setClipFile(file);
                }
            } catch (Exception e) {
                listener.onEndOfStream();
            }
        }
        // Reached once running has been cleared.
        worker.release();
        worker.flushOutput();
        Log.i(TAG, "exit DZAudioExtractionThread");
    }

    interface ExtractorListener extends SegmentAudioSource.SampleListener {
        void onPause();

        void onSeekDone();
    }
}
