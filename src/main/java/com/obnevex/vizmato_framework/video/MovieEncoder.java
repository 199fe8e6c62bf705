/*
 * Runs a dedicated Looper thread that owns a message handler, and wraps a MediaEncoder that writes
 * the output file. prepareForEncoding must come first: it starts the thread, blocks until the
 * handler exists, then builds the exporter; startRecording then prepares the video encoder.
 * Callers feed audio samples and video timestamps, which are rebased to the first sample or frame,
 * and frame times also pass through the speed controller. Stopping counts stop requests from the
 * audio path and from the handler's stop message in a class-wide counter; once it reaches the
 * expected track count, the exporter is released, the file is added to the media store and the
 * looper quits.
 */
package com.obnevex.vizmato_framework.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.movieexporter.MediaEncoder;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MovieEncoder implements Runnable {
    private static final String TAG = MovieEncoder.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private MediaEncoder mMovieExporter;
    private String mOutputPath;
    private IMovieEncoderCallback mCallback;
    private final Object mReadyFence = new Object();
    private boolean mReady = false;
    private boolean mRunning = false;
    private EncoderHandler mHandler;
    private long mInitialVideoTimestamp;
    private long mInitialAudioTimestamp;
    /**
     * Static, so it is shared by every instance; it is only changed while holding the
     * MovieEncoder.class lock.
     */
    private static int stopRequest;
    /**
     * The number of stop requests that ends the recording: 2 with audio, 1 without.
     */
    private static int NUMBER_OF_TRACKS_IN_VIDEO = 2;

    private static final int MSG_QUIT = 0;
    private static final int MSG_STOP_RECORDING = 1;
    /**
     * Set from System.nanoTime() when audio stops, so handleTimeStamp can reject later frames; -1
     * means no stop has been requested yet.
     */
    private long stopRecordingTimeStamp;
    private boolean recordingStarted = false;
    private DZSpeedController mSpeedController;

    public MovieEncoder(IMovieEncoderCallback callback) {
        // Reset here because the field is static, and an earlier session without audio would
        // otherwise leave it at 1.
        NUMBER_OF_TRACKS_IN_VIDEO = 2;
        mCallback = callback;

        mInitialVideoTimestamp = -1;
        stopRecordingTimeStamp = -1;
        mInitialAudioTimestamp = -1;
        mSpeedController = new DZSpeedController(1);
    }

    private IMovieEncoderCallback getCallback() {
        return mCallback;
    }

    private void addVideoToMediaStore() {
        final String message = "saving complete";
        NotificationCenter.getInstance().postNotificationOnMainThread(message);

        Utils.addVideoToMediaStore(mOutputPath);
    }

    /**
     * Takes a time relative to the first frame and returns the presentation time that the speed
     * controller maps it to.
     */
    private long updateTimestamp(long timestamp) {
        return mSpeedController.presentationTimeForCurrentFrame(timestamp);
    }

    /**
     * Tells the video recorder to stop recording.
     */
    public void stopRecording() {
        // mHandler is null before the thread starts and after the looper exits, so the stop is
        // dropped in those states.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
        }
    }

    public void prepareForEncoding(File outputFile, boolean audioPresent) {
        mOutputPath = outputFile.getAbsolutePath();

        // Without audio only the stop message from the handler will arrive, so one request must be
        // enough to finish.
        if (!audioPresent) {
            NUMBER_OF_TRACKS_IN_VIDEO = 1;
        }

        // A repeat call while running still updates the path and track count, but it neither
        // starts a thread nor builds a new exporter.
        if (mRunning)
            return;

        (new Thread(this, "MovieEncoder")).start();

        mRunning = true;
        synchronized (mReadyFence) {
            // Waits until run() has created the handler, so mHandler is never null once this
            // method returns.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie){
                    // Restore the interrupted state
                    Thread.currentThread().interrupt();
                }
            }
        }

        // A base of -1 lets the first audio sample of this session set the base.
        mInitialAudioTimestamp = -1;
        // Starts this session's stop count from zero.
        stopRequest = 0;

        mMovieExporter = new MediaEncoder(outputFile, new MediaEncoder.ExporterStatusListener() {
            @Override
            public boolean onErrorOccurred(String errorMessage) {
                return getCallback().onError(errorMessage);
            }
        }, audioPresent, true);
    }

    public void onSampleAvailable(byte[] audioBuffer, long timeInMs) {
        if (!mReady) {
            return;
        }

        // The first sample sets the base and the result is in microseconds: with a first sample at
        // 5000 ms, a sample at 5020 ms gives (5020 - 5000) * 1000 = 20000.
        if (mInitialAudioTimestamp == -1) {
            mInitialAudioTimestamp = timeInMs;
        }
        long audioTimeStamp = (timeInMs - mInitialAudioTimestamp) * 1000;
        if (mMovieExporter != null) {
            mMovieExporter.drainAudioEncoder(audioBuffer, audioTimeStamp);
        }
    }

    public void onBackgroundSampleAvailable(byte[] audioBuffer, long timeInMs) {
        if (!mReady) {
            return;
        }

        // Shares mInitialAudioTimestamp with onSampleAvailable, so whichever source delivers first
        // sets the common base.
        if (mInitialAudioTimestamp == -1) {
            mInitialAudioTimestamp = timeInMs;
        }
        long audioTimeStamp = (timeInMs - mInitialAudioTimestamp) * 1000;
        if (mMovieExporter != null) {
            mMovieExporter.drainAudioEncoder(audioBuffer, audioTimeStamp);
        }
    }

    @Override
    public void run() {
        // The Looper must be prepared before the Handler is created, so that the handler binds to
        // this thread.
        Looper.prepare();
        // The handler is created and mReady set under the fence lock, so the waiter in
        // prepareForEncoding sees both.
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();

        // Reached only after MSG_QUIT stops the loop; clearing the state lets a later
        // prepareForEncoding start a new thread.
        mRunning = false;
        mReady = false;
        mHandler = null;
    }

    /**
     * Drains pending output from the video encoder; pass true at the end of the stream.
     */
    public void drainEncoder(boolean endOfStream) {
        if (!mReady) {
            return;
        }

        mMovieExporter.drainEncoder(endOfStream);
    }

    private static class EncoderHandler extends Handler {
        private final String tag = EncoderHandler.class.getSimpleName();
        /**
         * A weak reference keeps the handler from holding the encoder alive.
         */
        private WeakReference encoderRef;

        public EncoderHandler(MovieEncoder encoderInstance) {
            encoderRef = new WeakReference(encoderInstance);
        }

        // runs on encoder thread
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            MovieEncoder encoder = (MovieEncoder) encoderRef.get();

            switch (what) {
                case MSG_STOP_RECORDING:
                    handleStopRecordingOf(encoder);
                    break;
                case MSG_QUIT:
                    // Quitting the looper makes Looper.loop() in run() return.
                    Looper.myLooper().quit();
                    break;
            }
        }
    }

    /**
     * Prepares the video encoder.
     *
     * @param width  Width of the video being recorded.
     * @param height Height of the video being recorded.
     * @param brate  Bitrate of the video being recorded.
     */
    public void startRecording(int width, int height, int brate) {
        if (!mReady) {
            return;
        }

        if (width <= 0 || height <= 0) {
            if (getCallback() != null) {
                getCallback().onError("Cannot record! Incorrect dimensions.");
            }
        }

        // The speed controller and video timestamps are reset on every call, but the video encoder
        // is prepared only once per session.
        mSpeedController.reset();
        mInitialVideoTimestamp = -1;
        stopRecordingTimeStamp = -1;
        if (!recordingStarted) {
            try {
                mInitialVideoTimestamp = -1;
                stopRecordingTimeStamp = -1;
                mMovieExporter.prepareVideoEncoder(width, height, brate);
                recordingStarted = true;
            } catch (Exception ex) {
                recordingStarted = false;
                Log.e(TAG, "prepareVideoEncoder failed", ex);
                if (getCallback() != null) {
                    getCallback().onError("Cannot record! " + ex.getMessage());
                }
            }
        }
    }

    public void stopAudioRecording() {
        // Frames stamped after this instant get 0 from handleTimeStamp, so callers must pass times
        // from the same nanoTime clock.
        stopRecordingTimeStamp = System.nanoTime();
        if (mMovieExporter != null) {
            mMovieExporter.stopAudioRecording();
            // The class lock is needed because this caller's thread and the encoder thread both
            // increment the static counter.
            synchronized (MovieEncoder.class) {
                stopRequest++;
                checkForEndOfRecording();
            }
        }
    }

    private void releaseEncoder() {
        mMovieExporter.release();
        addVideoToMediaStore();
    }

    /**
     * With audio, stopAudioRecording makes the count 1 and the stop message makes it 2, which
     * triggers the release; without audio, the stop message alone triggers it.
     */
    private void checkForEndOfRecording() {
        if (stopRequest == NUMBER_OF_TRACKS_IN_VIDEO) {
            recordingStarted = false;
            releaseEncoder();
            // MSG_QUIT is queued, so the looper quits after the current message has been handled.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
        }
    }

    private static void handleStopRecordingOf(MovieEncoder encoder) {
        encoder.handleStopRecording();
    }

    private void handleStopRecording() {
        // The end of the video stream is signalled before this track is counted as stopped.
        drainEncoder(true);
        synchronized (MovieEncoder.class) {
            stopRequest++;
            checkForEndOfRecording();
        }
    }

    public long getTimestamp() {
        return mSpeedController.getTimestamp();
    }

    public long handleTimeStamp(long timeInNs) {
        // Returns 0 for any frame stamped later than the audio stop.
        if (stopRecordingTimeStamp != -1 && stopRecordingTimeStamp < timeInNs) {
            return 0;
        }
        if (mInitialVideoTimestamp == -1) {
            mInitialVideoTimestamp = timeInNs;
        }
        // For example, a first frame at 1,000,000 ns and a next frame at 34,000,000 ns pass
        // 33,000,000 to the speed controller.
        long updatedTimeStamp = updateTimestamp(timeInNs - mInitialVideoTimestamp);
        return updatedTimeStamp;
    }

    public Surface getInputSurface() {
        return mMovieExporter.getInputSurface();
    }

    public boolean isRecording() {
        return mRunning;
    }

    public interface IMovieEncoderCallback {
        void onRecordingStopped();

        boolean onError(String message);
    }

    public void updateSpeedEffect(int effectId) {
        Log.i(TAG, "handleUpdateAudioEffect " + effectId);

        // Effect id 49 selects speed effect 2, 50 selects 0, and every other id selects 1.
        switch (effectId) {
            case 49:
                mSpeedController.setSpeedEffect(2);
                break;
            case 50:
                mSpeedController.setSpeedEffect(0);
                break;
            default:
                mSpeedController.setSpeedEffect(1);
        }
    }

    public HashMap<String, Object> updateAudioEffect(int effectId) {
        Log.i(TAG, "handleUpdateAudioEffect " + effectId);

        // Uses the same mapping as updateSpeedEffect, and the returned map is always null.
        switch (effectId) {
            case 49:
                mSpeedController.setSpeedEffect(2);
                break;
            case 50:
                mSpeedController.setSpeedEffect(0);
                break;
            default:
                mSpeedController.setSpeedEffect(1);
        }

        HashMap<String, Object> musicMap = null;

        return musicMap;
    }
}
