/*
 * Wraps one AudioProcessTask: each constructor reads FILTER_ID, builds the task, loads params and
 * starts its worker thread, and every other method forwards to that task. Frames enter through
 * submitFrame. Processed audio comes back on the worker thread through Callback.onOutput, and
 * onFinished follows stop.
 */
package app.audio.pitch;

import java.util.HashMap;

public class AudioPitchFilter {
    private final AudioProcessTask worker;

    public AudioPitchFilter(Callback callback, HashMap<String, Object> params, boolean isVideo) {
        // FILTER_ID must be an Integer in params; a missing value fails on unboxing before the
        // task exists.
        this.worker = new AudioProcessTask((Integer) params.get("FILTER_ID"), isVideo, callback);
        this.worker.updateParams(params);
        this.worker.start();
    }

    public AudioPitchFilter(Callback callback, HashMap<String, Object> params) {
        this.worker = new AudioProcessTask((Integer) params.get("FILTER_ID"), false, callback);
        this.worker.updateParams(params);
        this.worker.start();
    }

    public void updateParams(HashMap<String, Object> params) {
        this.worker.updateParams(params);
    }

    public void setPitchMode(int mode) {
        this.worker.setPitchMode(mode);
    }

    public void stop() {
        this.worker.stop();
    }

    public synchronized void submitFrame(short[] buffer, long timestamp, short[] secondBuffer) {
        this.worker.addFrame(buffer, timestamp, secondBuffer);
    }

    public void flush() {
        this.worker.flush();
    }

    public void resetTimeMapper() {
        this.worker.resetTimeMapper();
    }

    public interface Callback {
        void onFinished();

        void onOutput(byte[] buffer, long timestamp, long sourceTimestamp);
    }
}
