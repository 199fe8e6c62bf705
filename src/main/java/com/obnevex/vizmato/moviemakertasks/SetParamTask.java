/*
 * Holds a title, an aspect ratio and a duration from its setters and applies them to the service
 * on the calling thread when postTask runs. A null service only prints a stack trace.
 */
package com.obnevex.vizmato.moviemakertasks;

import com.obnevex.vizmato.services.VZMovieMakerService;

public class SetParamTask {
    private static final String TAG = SetParamTask.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private String mTitle;
    private String mAspectRatio;
    private String mDuration;

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setAspectRatio(String mAspectRatio) {
        this.mAspectRatio = mAspectRatio;
    }

    public void setDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public void postTask(VZMovieMakerService params) {
        try {
            // The reset runs first, then the three values are applied, so any field never set is
            // passed to the service as null.
            params.resetMovieParams();
            params.setTitle(mTitle);
            params.setAspectRatio(mAspectRatio);
            params.setMovieDuration(mDuration);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
