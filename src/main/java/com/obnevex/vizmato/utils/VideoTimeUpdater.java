/*
 * Shows a playback position, given in seconds, as clock text on a TextView. A caller stores the
 * time with setTime, which reports whether it changed, and then runs the object to write the text.
 * Because run touches the view, it must execute on the thread that owns the view.
 */
package com.obnevex.vizmato.utils;

import android.widget.TextView;

import java.util.Locale;

public class VideoTimeUpdater implements Runnable {

    private final TextView mVideoCurrentLocationText;
    private long mTimeStampSec;


    public VideoTimeUpdater(TextView currentLocation) {
        mVideoCurrentLocationText = currentLocation;
    }


    public void run() {
        // For example, 3725 seconds splits into 1 h, 2 min and 5 s and shows "01:02:05". 125
        // seconds shows "02:05" because the hour is dropped when it is zero.
        long sec = (mTimeStampSec % 60);
        long min = (mTimeStampSec / 60) % 60;
        long hour = (mTimeStampSec / 3600);

        if( hour >  0 ) {
            mVideoCurrentLocationText.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hour, min, sec));
        }
        else{
            mVideoCurrentLocationText.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", min, sec));
        }
    }


    /**
     *  @return true if play location is changed from previous update
     */
    public boolean setTime(long timeSec) {
        // The field starts at 0, so calling setTime(0) before any other call returns false.
        if(mTimeStampSec != timeSec) {
            mTimeStampSec = timeSec;
            return true;
        }
            return false;
    }
}
