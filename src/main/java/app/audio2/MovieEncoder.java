/*
 * Records video and audio to a file, running its own looper thread for stop handling.
 * startRecording starts that thread, waits until run has made the handler, then builds the
 * recorder, and setVideoSize starts the video track. Recording ends after both the audio-side stop
 * and the video-side stop have been counted, or after one stop when there is no audio. The last
 * stop releases the recorder, announces the save and quits the looper.
 */
package app.audio2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import app.video.encoder.VideoRecorder;

import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MovieEncoder implements Runnable {
    private static final String TAG = MovieEncoder.class.getSimpleName();

    /**
     * Holds the encoder weakly. Message 0 quits this thread's looper, which ends run, and message
     * 1 performs the video-side stop.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<MovieEncoder> owner;

        public EncoderHandler(MovieEncoder mainEncoder) {
            owner = new WeakReference<>(mainEncoder);
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            MovieEncoder encoder = owner.get();
            switch (what) {
                case 0:
                    Looper.myLooper().quit();
                    return;
                case 1:
                    encoder.onSourceStopped();
                    return;
                default:
                    return;
            }
        }
    }

    public interface ErrorListener {
        boolean onError(String error);
    }

    private EncoderHandler handler;
    private ErrorListener listener;
    private final Object lock = new Object();
    private String outputPath;
    private VideoRecorder recorder;
    /**
     * Static, so this counter and stoppedCount are shared by every instance; both stop paths
     * increment and compare them under the class lock.
     */
    private static int requiredStops;
    private long firstFrameTime = -1;
    private long pauseTime = -1;
    private long audioStartTime = -1;
    private boolean running = false;
    private boolean ready = false;
    private boolean recording = false;
    private static int stoppedCount = 0;

    private TimestampMapper timeMapper;

    private void notifySaved() {
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        Utils.scanMediaFile(outputPath);
    }

    /**
     * Must be called while holding the MovieEncoder.class lock. Once the count reaches the
     * required number, recording is marked over, the output is finished, and message 0 is queued
     * to end the looper.
     */
    private void finishIfAllStopped() {
        if (stoppedCount == requiredStops) {
            recording= false;
            finishOutput();
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    /**
     * Runs on the encoder thread: drains video with end of stream before counting the stop.
     */
    private void onSourceStopped() {
        setStreamEnd(true);
        synchronized (MovieEncoder.class) {
            stoppedCount++;
            finishIfAllStopped();
        }
    }

    public MovieEncoder(ErrorListener listener) {
        // Resets the shared requiredStops to 2, one stop each for audio and video; mode 1 keeps
        // times unchanged.
        requiredStops = 2;
        this.listener = listener;
        timeMapper = new TimestampMapper(1);

    }

    private void finishOutput() {
        recorder.release();
        notifySaved();
    }

    private long mapTimestamp(long input) {
        return timeMapper.mapTimestamp(input);
    }

    public void setStreamEnd(boolean value) {
        if (!this.ready)
            return;
        recorder.drainVideo(value);
    }

    public Surface getInputSurface(){
        return recorder.getInputSurface();

    }

    public long getCurrentTime() {
        return timeMapper.getLastOutput();
    }

    /**
     * Returns 0 for any timestamp later than pauseTime. The first call anchors audioStartTime, so
     * inputs 5000 then 5100 map to 0 and, in mode 1, to 100.
     */
    public long getRelativeTime(long timestamp) {
        if (pauseTime != -1 && pauseTime < timestamp) return 0;
        if (audioStartTime == -1) {
            audioStartTime = timestamp;
        }
        return mapTimestamp(timestamp - audioStartTime);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The first timestamp becomes zero, and later ones are offset from it and multiplied by 1000;
     * with a first time of 1000, a time of 1200 is passed on as 200000.
     */
    public void writeAudio(byte[] audioData, long timeStamp) {
        if (!this.ready) return;
        if (firstFrameTime == -1) {
            firstFrameTime = timeStamp;
        }
        timeStamp = (timeStamp -firstFrameTime) * 1000;
        if (recorder != null) {
            recorder.writeAudio(audioData, timeStamp);
        }
    }

    /**
     * Without audio, only one stop is needed. A second call while the thread runs returns before
     * waiting or creating a recorder.
     */
    public void startRecording(File outputFile, boolean withAudio) {
        outputPath = outputFile.getAbsolutePath();
        if (!withAudio)
            requiredStops = 1;
        if (running) return;
        new Thread(this, "MovieEncoder").start();
        running = true;
        // Blocks until run has created the handler. The loop guards against spurious wakeups, and
        // an interrupt is re-flagged once waiting is over.
        boolean interrupted = false;
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        firstFrameTime = -1;
        stoppedCount = 0;
        recorder = new VideoRecorder(outputFile, new VideoRecorder.ErrorListener() {
            @Override
            public boolean onError2(String error) {
                return listener.onError(error);
            }
        }, withAudio, true);
    }

    /**
     * Bad dimensions are reported, but startVideo is still tried. Each call resets the time
     * mapping and anchors, while the recorder is started only when no recording is in progress.
     */
    public void setVideoSize(int width, int height,int bitrate) {
        if (!ready) return;
        if (width <= 0 || height <= 0) {
            if (listener != null) listener.onError("Cannot record! Incorrect dimensions.");
        }
        timeMapper.reset();
        audioStartTime = -1;
        pauseTime = -1;
        if (!recording) {
            try {
                audioStartTime = -1;
                pauseTime = -1;
                recorder.startVideo(width, height,bitrate);
                recording = true;
            } catch (Exception e) {

                recording = false;
                Log.e(TAG, "startVideo failed", e);
                if (listener != null) listener.onError("Cannot record! " + e.getMessage());
            }
        }
    }

    /**
     * Counts the audio-side stop on the calling thread; nothing is counted when no recorder has
     * been created.
     */
    public void stopRecording() {
        pauseTime = System.nanoTime();
        if (recorder != null) {
            recorder.endAudio();
            synchronized (MovieEncoder.class) {
                stoppedCount++;
                finishIfAllStopped();
            }
        }
    }

    /**
     * Queues the video-side stop so that it runs on the encoder thread; does nothing before the
     * handler exists or after run ends.
     */
    public void requestStop() {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Effect 50 selects doubled time steps, 49 halved steps, and any other id the unchanged mode;
     * the returned map is always null.
     */
    public HashMap<String, Object> updateAudioEffect(int effectId) {
        HashMap<String, Object> currentData = null;
        Log.i(TAG, "handleUpdateAudioEffect " + effectId);
        switch (effectId) {
            case 50:
                timeMapper.setMode(0);
                return currentData;
            case 49:
                timeMapper.setMode(2);
                return currentData;
            default:
                timeMapper.setMode(1);
                return currentData;
        }
    }
    public void setAudioEffect(int effectId) {

        Log.i(TAG, "handleUpdateAudioEffect " + effectId);
        switch (effectId) {
            case 50:
                timeMapper.setMode(0);
                return;
            case 49:
                timeMapper.setMode(2);
                return;
            default:
                timeMapper.setMode(1);
                return;
        }
    }


    /**
     * Signals startRecording under the lock after creating the handler, then loops until message
     * 0. Afterwards it clears state, so a later startRecording starts a new thread.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new EncoderHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();
        running = false;
        ready = false;
        handler = null;
    }

}
