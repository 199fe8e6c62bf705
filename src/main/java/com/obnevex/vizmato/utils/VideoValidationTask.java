/*
 * Validates one media item on a background thread and returns the item and the pass flag together
 * to the listener on the main thread.
 */
package com.obnevex.vizmato.utils;

import android.os.AsyncTask;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZMedia;

import app.audio.EffectsPlayer;

/**
 * Reports whether the media passes EffectsPlayer.checkFileValidity, given the app's unsupported
 * features. The check runs off the main thread.
 */
public class VideoValidationTask extends AsyncTask<Void,Void,Boolean> {

    public interface VideoValidationListener {
        public void onVideoValidated(DZMedia media, boolean passed);
    }

    private VideoValidationListener listener;
    private DZMedia media;

    public VideoValidationTask(DZMedia media, VideoValidationListener listener){
        this.media = media;
        this.listener = listener;
    }

    /**
     * An empty result or only other ids passes; the first 1 or 3 fails.
     */
    private boolean isSupported(String path){
        Iterable<Integer> ids = EffectsPlayer.checkFileValidity(path, DZDazzleApplication.getUnSupportedFeatures());
        for (int id : ids){

            // filter ids 1 and 3 mark the video as unsupported
            switch (id){
                case 1:
                case 3:
                    return false;

            }
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Any exception from the check, such as a failing path lookup, counts as not passed.
            return isSupported(media.getPath());
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean passed) {
        // With no listener the result is dropped.
        if(listener!=null){
            listener.onVideoValidated(media, passed);
        }
    }
}
