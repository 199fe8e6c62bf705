/*
 * Posts callbacks on the main thread 20 ms after each start call: pause, seek or player set-up,
 * each delivered to the TesrCall listener. Every call posts its own runnable, so calling twice
 * fires twice.
 */
package com.obnevex.vizmato.movieplayer;

import android.os.Handler;
import android.os.Looper;

public class TestTimer {
    Handler mHandler = new Handler(Looper.getMainLooper());

    private TesrCall mPlaybackListener;

    public void setmPlaybackListener(TesrCall mPlaybackListener){
        this.mPlaybackListener=mPlaybackListener;
    }

    TestTimer(TesrCall playbackListener){
        this.mPlaybackListener=playbackListener;
    }
    public void updatePositionTimer(){
    }
    public void startTimerForPause(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPlaybackListener(TestTimer.this).mediaPause();
            }
        }, TIME_OUT);
    }

    public void startTimerForSeek(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPlaybackListener(TestTimer.this).mediaSeek();
            }
        }, TIME_OUT);
    }


    public void startTimerForPlayerSetup(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPlaybackListener(TestTimer.this).playerSetup();
            }
        }, TIME_OUT);
    }

    /**
     * The listener is read when the runnable runs, not when it is posted, so one swapped in
     * through setmPlaybackListener before then receives the call.
     */
    static TesrCall getPlaybackListener(TestTimer v){
        return v.mPlaybackListener;
    }

    private final static long TIME_OUT=20L;

    public interface TesrCall{
        void mediaPause();

        void mediaSeek();

        void playerSetup();
    }
}
