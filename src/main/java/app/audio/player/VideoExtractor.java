/*
 * Runs playback video decoding on its own thread, which switches between a decode loop that
 * advances frames during play and a render loop that draws frames at requested positions. Volatile
 * flags set from other threads choose the loop: start begins parked, pause enters decoding, stop
 * parks it, renderFrameAt moves to rendering, and release ends both. A ReentrantLock guards the
 * requested position against the render loop's wait, and both loops sleep on mWaitLock. Errors go
 * to the listener and sync controller, and the decoder and surface are released on exit.
 */
package app.audio.player;

import android.util.Log;
import android.view.Surface;

import app.ui.toggle.ToggleDispatcher;
import app.timeline.Timeline;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class VideoExtractor implements Runnable {
    private static String TAG = VideoExtractor.class.getSimpleName();
    private final Thread mThread;
    private final Object mWaitLock = new Object();
    private final Lock mLock = new ReentrantLock();
    private final Surface mSurface;
    private final ExtractorListener mListener;
    private final MediaSyncController mCallback;
    /**
     * mRunning keeps decodeLoop going, mDecoding keeps renderLoop going, mExtracting keeps run's
     * outer loop going, mStopping parks decodeLoop, and mWaiting tells renderFrameAt that the
     * render loop is idle.
     */
    private volatile boolean mExtracting, mDecoding, mRunning, mStopping, mSeekPending, mWaiting;
    /**
     * mTimestamp is decodeLoop's seek target and mPosition the frame renderLoop draws.
     * mPendingSeek holds a position that arrived during a render, or -1 for none.
     */
    private long mTimestamp, mPosition, mPendingSeek;
    private VideoDecoder2 mDecoder;

    VideoExtractor(ToggleDispatcher dispatcher, Timeline segment,
                   Surface surface, MediaSyncController syncController,
                   ExtractorListener listener) {
        mSurface = surface;
        mCallback = syncController;
        mListener = listener;
        mDecoder = new VideoDecoder2(dispatcher, segment, surface, listener);
        mThread = new Thread(this, "vExtr");
    }

    /**
     * Decode video frames while not waiting to be signaled.
     */
    private void decodeLoop() {
        while (mRunning) {
            // first check for stop
            if (mStopping) {
                mListener.onPaused();
                synchronized (mWaitLock) {
                    try {
                        mWaitLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (!mRunning)
                    break;
                mCallback.resync();
            }

            if (mSeekPending) {
                mSeekPending = false;
                mDecoder.seekTo(mTimestamp);
                mCallback.resync();
                mListener.onSeekDone2();
            }

            try {
                if (mDecoder.decodeNextFrame())
                    mListener.onDecodeFinished();
            } catch (IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
                mListener.onErrorFromDecoder("Couldn't decode video");
                // Clearing all three flags makes renderLoop skip and run's loop end, so the thread
                // goes straight to cleanup.
                mDecoding = mExtracting = mRunning = false;
                break;
            }
        }
        mDecoder.flush();
    }

    /**
     * Renders frames at the requested positions until decoding is switched off.
     */
    private void renderLoop() {
        // Draws mPosition, then under mLock either picks up a position that arrived meanwhile and
        // draws again, or marks itself waiting and sleeps until renderFrameAt supplies one. If 100
        // and then 200 arrive while 50 draws, only 200 is kept and drawn next.
        mWaiting = false;
        while (mDecoding) {
            try {
                if (mDecoder.needsFlush(mPosition))
                    mDecoder.flush();
                mDecoder.renderFrame(mPosition, false);
            } catch (Exception e) {
                e.printStackTrace();
                mListener.onErrorFromDecoder(e.getMessage());
            }
            mLock.lock();
            // Breaking here leaves mLock held; it is released after the loop.
            if (!mDecoding)
                break;
            if (mPendingSeek != -1) {
                mPosition = mPendingSeek;
                mPendingSeek = -1;
                mLock.unlock();
                continue;
            }
            mWaiting = true;
            // mLock is released only once mWaitLock is held, so a renderFrameAt that sees mWaiting
            // set cannot notify before this thread waits.
            synchronized (mWaitLock) {
                mLock.unlock();
                try {
                    mWaitLock.wait();
                } catch (InterruptedException e) {
                    if (!mExtracting)
                        return;
                }
                mWaiting = false;
            }
            if (!mDecoding)
                break;
        }
        // After a break taken once the lock was already released, this unlock throws
        // IllegalMonitorStateException, which is ignored.
        mWaiting = true;
        mPendingSeek = -1;
        try {
            mLock.unlock();
        } catch (IllegalMonitorStateException ignored) {
        }
    }

    void stop() {
        // Only the first call interrupts the thread, so repeated stops don't disturb the parked
        // decode loop.
        boolean wasStopping = mStopping;
        mStopping = true;
        mDecoder.pause();
        if (!wasStopping)
            mThread.interrupt();
    }

    /**
     * Notify the player thread that a new time has been set requiring the video
     * to be refreshed
     */
    public boolean renderFrameAt(long position) {
        // Returns false and records a pending position while a frame is drawing. It returns true
        // after handing the position to an idle render loop and waking it; clearing mRunning also
        // sends a parked decode loop into rendering.
        mLock.lock();
        if (!mWaiting) {
            mPendingSeek = position;
            mLock.unlock();
            return false;
        }
        mPosition = position;
        mLock.unlock();
        mDecoding = true;
        mRunning = false;
        synchronized (mWaitLock) {
            mWaitLock.notify();
            return true;
        }
    }

    void pause() {
        mDecoder.resume();
        mDecoding = false;
        mRunning = true;
        mStopping = false;
        mThread.interrupt();
    }

    public void requestSeek(long ts) {
        // The volatile flag is written after the target, so decodeLoop sees the new target once it
        // sees the flag.
        mTimestamp = ts;
        mSeekPending = true;
    }

    void start() {
        // Starts parked, so run renders frame 0 and then waits in decodeLoop for pause or
        // renderFrameAt.
        mWaiting = true;
        mRunning = true;
        mStopping = true;
        mPendingSeek = -1;
        mThread.start();
    }

    void release() {
        // Clears every loop flag, then interrupts and notifies so the thread leaves whichever wait
        // it is in, and blocks until it exits.
        mExtracting = mRunning = mDecoding = false;
        mThread.interrupt();
        synchronized (mWaitLock) {
            mWaitLock.notify();
        }
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // A failed prepare leaves mExtracting false, so the loops are skipped.
            mDecoder.prepare();
            mExtracting = true;
            mDecoder.renderFrame(0, true);
        } catch (Exception e) {
            mListener.onErrorFromDecoder("Couldn't read video track");
            e.printStackTrace();
            mExtracting = false;
            mCallback.onVideoTrackError();
        }
        try {
            while (mExtracting) {
                decodeLoop();
                renderLoop();
                // The thread ends only when neither mode is active; otherwise it goes back to
                // decodeLoop.
                if (!mRunning && !mDecoding)
                    mExtracting = false;
            }
        } catch (Exception e) {
            mListener.onErrorFromDecoder("Couldn't read video track");
            e.printStackTrace();
            mExtracting = false;
            mCallback.onVideoTrackError();
        }
        try {
            if (mDecoder != null) {
                mDecoder.release();
                mSurface.release();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            mExtracting = false;
        }
        Log.i(TAG, "exit videoExtractorThread");
    }

    interface ExtractorListener extends VideoDecoder2.DecoderCallback {

        void onPaused();

        void onSeekDone2();
    }
}
