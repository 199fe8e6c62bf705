/*
 * Adds the application's currently selected media paths as clips to the shared movie and checks
 * each one, then tells a callback whether the movie can be used. validateMovie runs in
 * doInBackground, appends clips after the existing ones and asks EffectsPlayer.checkFileValidity
 * about each of them; a rejected clip is removed and ends the loop. Along the way it fills the
 * invalid-clip lists and mInvalidStatus, which onPostExecute reads on the main thread to choose
 * between onValidMovie and onInvalidMovie. The selection is cleared at the end whether clips were
 * accepted or rejected.
 */
package com.obnevex.vizmato.utils;

import android.os.AsyncTask;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import app.audio.EffectsPlayer;

import java.util.ArrayList;
import java.util.List;

public class DZMovieValidation extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DZMovieValidation";
    private static final boolean VERBOSE = false;
    private DZMovieValidationCallback mCallback;
    /**
     * Paths of accepted clips that reported result 1.
     */
    private ArrayList<String> mInvalidClips = new ArrayList<String>();
    /**
     * The two flag lists are kept the same length, one entry per flagged clip, so index i in both
     * refers to the same clip.
     */
    private ArrayList<Boolean> mInvalidAudioClips = new ArrayList<Boolean>();
    private ArrayList<Boolean> mInvalidVideoClips = new ArrayList<Boolean>();
    /**
     * Error code for onInvalidMovie; it stays -1 when a clip is rejected through an unrecognized
     * result.
     */
    private int mInvalidStatus = -1;


    public interface DZMovieValidationCallback {
        int INVALID_FILE_FORMAT = 0;
        int INVALID_AUDIO = 1;
        int INVALID_VIDEO = 2;

        void onStarted();
        void onValidMovie(boolean status, ArrayList<String> path, ArrayList<Boolean> invalidVideoClips, ArrayList<Boolean> invalidAudioClips);
        void onInvalidMovie(int errorCode);
    }

    public DZMovieValidation(DZMovieValidationCallback callback) {
        mCallback = callback;
    }

    private boolean validateMovie() {

        boolean validationChecked = true;
        GDMovie movie = DZDazzleApplication.getMovie();
        int itemCount = movie.getClipCount();
        // Thumbnails are switched on first, and switched off only if a clip reports result 5.
        movie.setShowThumbNails(true);

        try {
            List<String> selectedItems = DZDazzleApplication.getSelectedMedias();
            int selectedMediaCount = selectedItems.size();
            if (selectedMediaCount > 0) {
                // Indices start at the current clip count, so selected path i goes to position
                // itemCount + i, after the existing clips; for example, 2 clips and 3 selections
                // give indices 2, 3 and 4.
                for (int dropBoxIndex = itemCount; dropBoxIndex < itemCount + selectedItems.size(); dropBoxIndex++) {
                    boolean hasInvalidAudio = false;

                    String movieClipPath = selectedItems.get(dropBoxIndex - itemCount);
                    long duration = EffectsPlayer.getDurationUs(movieClipPath);
                    GDMovieClip movieClip = new GDMovieClip(movieClipPath, duration);
                    // The video source list is replaced with a fresh single-entry list on every
                    // iteration.
                    movie.mVideoSource = new ArrayList<String>();
                    movie.mVideoSource.add("My Videos");
                    movie.addMovieClip(movieClip, dropBoxIndex);

                    ArrayList<Integer> InvalidVideo = EffectsPlayer.checkFileValidity(movieClipPath,DZDazzleApplication.getUnSupportedFeatures());
                    // Result 0 sets status 1 (INVALID_AUDIO), 2 sets 0 (INVALID_FILE_FORMAT) and 3
                    // sets 2 (INVALID_VIDEO); each of these rejects the clip, but the scan of that
                    // clip's remaining results goes on, so the last one sets the status.
                    for (Integer video : InvalidVideo) {
                        if (video == 0) {
                            validationChecked = false;
                            mInvalidStatus = 1;
                        } else if (video == 2) {
                            validationChecked = false;
                            mInvalidStatus = 0;
                        } else if (video == 3) {
                            validationChecked = false;
                            mInvalidStatus = 2;
                        } else if (video == 5) {
                            movie.setShowThumbNails(false);
                        } else if (video == 1) {
                            hasInvalidAudio = true;
                            mInvalidVideoClips.add(true);
                        } else {
                            // unknown result: reject the clip without checking further results
                            validationChecked = false;
                            break;
                        }
                    }

                    // On rejection, the clip just inserted is removed, the library count drops by
                    // one and the remaining selections are skipped; clips accepted earlier stay in
                    // the movie.
                    if (!validationChecked) {
                        movie.removeMovieClip(dropBoxIndex);
                        DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
                        break;
                    } else {
                        // Example: a clip with result 1 adds true to the video list, then the
                        // audio list, now shorter, gets false; a clip with no flags adds nothing
                        // to either list.
                        if(mInvalidAudioClips.size() > mInvalidVideoClips.size())
                            mInvalidVideoClips.add(false);
                        else if(mInvalidAudioClips.size() < mInvalidVideoClips.size())
                            mInvalidAudioClips.add(false);
                        if (hasInvalidAudio)
                            mInvalidClips.add(movieClipPath);
                    }
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // This also runs after a caught null-pointer exception, so the selection is consumed in
        // that case too.
        DZDazzleApplication.clearSelectedMedias(true);
        DZDazzleApplication.clearDropboxSelection();
        return validationChecked;
    }

    @Override
    protected void onPreExecute() {
        if (mCallback != null)
            mCallback.onStarted();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Any other exception from validation is reported as an invalid movie with the current
            // status.
            return validateMovie();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mCallback != null) {
            if (result) {
                boolean hasInvalidClips = (mInvalidClips.size() > 0);
                // With no flagged clips, all three lists are emptied and set to null, so
                // onValidMovie receives false and nulls; with flagged clips it receives true and
                // the filled lists.
                if (!hasInvalidClips) {
                    mInvalidClips.clear();
                    mInvalidClips = null;
                    mInvalidVideoClips.clear();
                    mInvalidVideoClips = null;
                    mInvalidAudioClips.clear();
                    mInvalidAudioClips = null;
                }
                mCallback.onValidMovie(hasInvalidClips, mInvalidClips, mInvalidVideoClips,mInvalidAudioClips);
            } else {
                mCallback.onInvalidMovie(mInvalidStatus);
            }
        }
    }
}
