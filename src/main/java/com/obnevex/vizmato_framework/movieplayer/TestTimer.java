/*
 * Simulates player callbacks. Each start method posts one call to the TesrCall listener on the
 * main thread after TIME_OUT. The listener field is read when the runnable runs, so replacing it
 * before the delay ends sends pending calls to the new listener. Pending posts are never
 * cancelled, so starting a timer twice delivers two callbacks.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.os.Handler;
import android.os.Looper;

public class TestTimer {

    /**
     * Milliseconds, the unit that postDelayed expects.
     */
    private static final long TIME_OUT = 20;
    /**
     * Bound to the main looper, so every callback runs on the main thread no matter which thread
     * started the timer.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private TesrCall mPlaybackListener;

    TestTimer(TesrCall mPlaybackListener) {
        this.mPlaybackListener = mPlaybackListener;
    }

    public void setmPlaybackListener(TesrCall mPlaybackListener) {
        this.mPlaybackListener = mPlaybackListener;
    }

    public void startTimerForSeek() {


        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlaybackListener.mediaSeek();
            }
        }, TIME_OUT);
    }

    public void startTimerForPlayerSetup() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlaybackListener.playerSetup();
            }
        }, TIME_OUT);
    }


    public void startTimerForPause() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlaybackListener.mediaPause();
            }
        }, TIME_OUT);
    }




    public void updatePositionTimer() {


    }

    public interface TesrCall {
        void mediaSeek();

        void playerSetup();

        void mediaPause();
    }
}
