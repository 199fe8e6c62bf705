/*
 * Records a movie by running a looper-backed worker thread and passing video and audio data to a
 * MediaEncoder exporter. prepareForEncoding starts the thread, waits until its handler exists, and
 * then builds the exporter. startRecording prepares the video encoder. handleTimeStamp and the
 * sample callbacks rebase timestamps before the data reaches the exporter. Finishing needs one
 * stop signal per track: stopRecording sends the video stop to the worker thread, and
 * stopAudioRecording supplies the audio stop. When the count reaches the track count, the exporter
 * is released, the file is added to the media store and the looper quits.
 */
package com.obnevex.vizmato.video;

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
    private static final String TAG                  = MovieEncoder.class.getSimpleName();

    private static final boolean VERBOSE             = false;
    private static final int     MSG_STOP_RECORDING           = 1;
    private static final int     MSG_QUIT            = 0;
    /**
     * Static, so every instance shares it. It is the number of stop signals needed before release:
     * the constructor sets it to 2 and prepareForEncoding lowers it to 1 when there is no audio.
     */
    private static int           NUMBER_OF_TRACKS_IN_VIDEO = 2;

    private EncoderHandler mHandler;

    /**
     * Guards the handoff in which prepareForEncoding blocks until run has created mHandler and set
     * mReady.
     */
    private final Object mReadyFence = new Object();
    private boolean      mReady      = false;
    private boolean      mRunning    = false;

    // video
    private          MediaEncoder mMovieExporter;
    private              boolean recordingStarted     = false;

    // timestamp
    private long mInitialVideoTimestamp    = -1;
    private DZSpeedController mSpeedController;
    private long mInitialAudioTimestamp    = -1;
    private long stopRecordingTimeStamp    = -1;
    /**
     * Counts stop signals from both handleStopRecording and stopAudioRecording. It is changed only
     * under the MovieEncoder.class lock and is reset to 0 in prepareForEncoding.
     */
    private static int stopRequest         = 0;

    private String        mOutputPath;

    private IMovieEncoderCallback mCallback;

    private void addVideoToMediaStore() {
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        Utils.addVideoToMediaStore(mOutputPath);
    }

    /**
     * Callers hold the class lock, so exactly one caller sees the count reach the target. For
     * example, with audio the first stop gives 1 of 2 and nothing happens, while the second
     * releases the exporter and posts MSG_QUIT.
     */
    private void checkForEndOfRecording() {
        if(stopRequest == NUMBER_OF_TRACKS_IN_VIDEO) {
            recordingStarted = false;
            releaseEncoder();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
        }
    }

    /**
     * Runs on the worker thread. The video stream is drained with end-of-stream before the stop is
     * counted, so the video track is finished before a release can happen.
     */
    private void handleStopRecording() {
        drainEncoder(true);
        synchronized (MovieEncoder.class) {
            stopRequest++;
            checkForEndOfRecording();
        }
    }

    private void releaseEncoder() {
        mMovieExporter.release();
        addVideoToMediaStore();
    }

    private long updateTimestamp(long timestamp) {
        return mSpeedController.presentationTimeForCurrentFrame(timestamp);
    }

    public void drainEncoder(boolean endOfStream) {

        if (!mReady) {
            return;
        }

        mMovieExporter.drainEncoder(endOfStream);
    }

    public Surface getInputSurface() {
        return mMovieExporter.getInputSurface();
    }

    public long getTimestamp() {
        return mSpeedController.getTimestamp();
    }

    /**
     * Frames are rebased to the first frame seen. For example, the first call with 5,000,000
     * passes 0 to the speed controller, and a later call with 5,033,000 passes 33,000.
     */
    public long handleTimeStamp(long timeStamp) {
        // Frames stamped after stopAudioRecording's time get 0 instead of a mapped time.
        if(stopRecordingTimeStamp != -1 && stopRecordingTimeStamp < timeStamp) {
            return 0;
        }
        if(mInitialVideoTimestamp == -1) {
            mInitialVideoTimestamp = timeStamp;
        }
        return updateTimestamp(timeStamp - mInitialVideoTimestamp);
    }

    public boolean isRecording() {
        return mRunning;
    }

    /**
     * Shares mInitialAudioTimestamp with onSampleAvailable, so both sources are rebased to the
     * first sample from either one.
     */
    public void onBackgroundSampleAvailable(byte data[], long timeStamp) {

        if (!mReady) {
            return;
        }

        if(mInitialAudioTimestamp == -1) {
            mInitialAudioTimestamp = timeStamp;
        }

        // For example, a first sample at 2000 becomes 0, and a later one at 2500 becomes (2500 -
        // 2000) * 1000 = 500,000.
        timeStamp = (timeStamp - mInitialAudioTimestamp)*1000;

        if( mMovieExporter != null)
            mMovieExporter.drainAudioEncoder(data, timeStamp);
    }

    public void onSampleAvailable(byte data[], long timeStamp) {

        if (!mReady) {
            return;
        }

        if(mInitialAudioTimestamp == -1) {
            mInitialAudioTimestamp = timeStamp;
        }

        timeStamp = (timeStamp - mInitialAudioTimestamp)*1000;

        if( mMovieExporter != null)
            mMovieExporter.drainAudioEncoder(data, timeStamp);
    }

    public interface IMovieEncoderCallback {
        boolean onError(String error);

        void onRecordingStopped();
    }

    public MovieEncoder(IMovieEncoderCallback callback) {
        NUMBER_OF_TRACKS_IN_VIDEO = 2;
        mCallback = callback;
        mSpeedController = new DZSpeedController(1);
    }

    public void prepareForEncoding(File outputFile, boolean hasAudio) {

        mOutputPath = outputFile.getAbsolutePath();
        // This runs before the mRunning check, so the track count changes even when the thread is
        // already running.
        if( !hasAudio )
            NUMBER_OF_TRACKS_IN_VIDEO = 1;

        if (mRunning) {
            return;
        }

        new Thread(this, "MovieEncoder").start();

        // The loop waits again after spurious wakeups. An interrupt is re-flagged and waiting
        // continues, so the method never returns before the handler exists.
        mRunning = true;
        synchronized (mReadyFence) {
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        // The exporter is created last, so getInputSurface, startRecording and the drain calls
        // need this method to have returned first.
        mInitialAudioTimestamp = -1;
        stopRequest = 0;

        mMovieExporter = new MediaEncoder(outputFile, new MediaEncoder.ExporterStatusListener() {
            @Override
            public boolean onErrorOccurred(String error) {
                return mCallback.onError(error);
            }
        }, hasAudio, true);
    }

    @Override
    public void run() {
        // The looper must be prepared before the handler is created so that the handler binds to
        // this thread.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();

        // These are reached only after MSG_QUIT ends the loop. Clearing them lets a later
        // prepareForEncoding start a new thread.
        mRunning = false;
        mReady = false;
        mHandler = null;
    }
    
    public void startRecording(int width, int height, int frameRate) {

        if(!mReady)
            return;
        if (width <= 0 || height <= 0) {
            if (mCallback != null) {
                mCallback.onError("Cannot record! Incorrect dimensions.");
            }
        }

        // The speed state and timestamps are reset on every call. The video encoder is prepared
        // only while recordingStarted is false, and a release clears that flag.
        mSpeedController.reset();
        mInitialVideoTimestamp = -1;
        stopRecordingTimeStamp = -1;

        if(!recordingStarted) {
            mInitialVideoTimestamp = -1;
            stopRecordingTimeStamp = -1;
            try {
                mMovieExporter.prepareVideoEncoder(width, height, frameRate);
                recordingStarted = true;
            } catch(Exception e) {
                recordingStarted = false;
                Log.e(TAG, "prepareVideoEncoder failed", e);
                if (mCallback != null) {
                    mCallback.onError("Cannot record! " + e.getMessage());
                }
            }
        }
    }

    public void stopAudioRecording() {
        // Later video timestamps above this value are zeroed by handleTimeStamp. The stop is
        // counted only when an exporter exists.
        stopRecordingTimeStamp = System.nanoTime();

        if( mMovieExporter != null)
        {
            mMovieExporter.stopAudioRecording();
            synchronized (MovieEncoder.class) {
                stopRequest++;
                checkForEndOfRecording();
            }
        }
    }

    public void stopRecording() {

        // Posts the stop to the worker thread. Nothing happens if that thread has not started or
        // has already quit.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
        }
    }

    /**
     * Maps 49 to speed effect 2, 50 to 0 and every other value to 1. Always returns null.
     */
    public HashMap<String, Object> updateAudioEffect(int audioEffect) {
        Log.i(TAG,"handleUpdateAudioEffect "+audioEffect);

        switch (audioEffect) {
            case 49:
                mSpeedController.setSpeedEffect(2);
                break;
            case 50:
                mSpeedController.setSpeedEffect(0);
                break;
            default:
                mSpeedController.setSpeedEffect(1);
                break;
        }
        return null;

    }

    /**
     * Uses the same mapping as updateAudioEffect but returns nothing.
     */
    public void updateSpeedEffect(int audioEffect) {
        Log.i(TAG,"handleUpdateAudioEffect "+audioEffect);

        switch (audioEffect) {
            case 49:
                mSpeedController.setSpeedEffect(2);
                break;
            case 50:
                mSpeedController.setSpeedEffect(0);
                break;
            default:
                mSpeedController.setSpeedEffect(1);
                break;
        }
    }

    /**
     * Holds the encoder only through a WeakReference, so queued messages do not keep it reachable.
     */
    private static class EncoderHandler extends Handler {
        private final String simpleName = EncoderHandler.class.getSimpleName();
        private WeakReference encoderRef;

        // runs on encoder thread
        public EncoderHandler(MovieEncoder encoder) {
            encoderRef = new WeakReference(encoder);
        }

        @Override // runs on encoder thread
        public void handleMessage(Message msg) {
            int what = msg.what;
            MovieEncoder encoder = (MovieEncoder) encoderRef.get();

            switch (what) {
                case MSG_STOP_RECORDING:
                    forwardStopRecording(encoder);
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    break;
            }
        }
    }

    /**
     * Called from the static handler class to reach the encoder's private stop handling.
     */
    static void forwardStopRecording(MovieEncoder encoder) {
        encoder.handleStopRecording();
    }
}
