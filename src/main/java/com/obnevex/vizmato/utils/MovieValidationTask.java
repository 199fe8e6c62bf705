/*
 * Inserts each selected media path as a clip after the timeline's existing clips and checks it
 * with EffectsPlayer.checkFileValidity against the unsupported features. This runs on a background
 * thread and stops at the first rejected file. Accepted files with a code 1 result have their
 * paths and flags collected for onValidMovie; a rejection goes to onInvalidMovie with errorCode.
 * onStarted fires before the work, and both application selections are cleared when the check
 * ends.
 */
package com.obnevex.vizmato.utils;

import android.os.AsyncTask;

import app.audio.EffectsPlayer;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;
import java.util.List;

public class MovieValidationTask extends AsyncTask <Void,Void,Boolean>{
    private MovieValidationListener listener;
    private ArrayList<String> mediaPaths = new ArrayList<>();
    /**
     * Gains a true for each code 1 result. After each accepted file, the shorter of this list and
     * mediaFlags gets one false. So a file with a single code 1 leaves pendingFlags as [true] and
     * mediaFlags as [false].
     */
    private ArrayList<Boolean> pendingFlags = new ArrayList<>();
    private ArrayList<Boolean> mediaFlags = new ArrayList<>();
    /**
     * Stays -1 unless a code 2, 3 or 0 sets it; a code read later for the same file overwrites an
     * earlier one.
     */
    private int errorCode = -1;

    public interface MovieValidationListener {
        void onInvalidMovie(int error);
        void onValidMovie(boolean hasDifferentMedia, ArrayList<String> mediaError,ArrayList<Boolean> pendingError
                ,ArrayList<Boolean> mediaErrors);
        void onStarted();
    }
    public MovieValidationTask(MovieValidationListener listener) {
        this.listener = listener;
    }

    private boolean validateMovie() {
        Timeline timeline = DZDazzleApplication.getMovie();
        int clipCount = timeline.getClipCount();

        timeline.setSnapping(true);
        boolean isValid = true;
        try{
            List<String> paths = DZDazzleApplication.getSelectedMedias();
            if(paths.size()>0) {
                // i is the timeline position after the existing clips. With 3 clips and 2 selected
                // paths, i runs 3 and 4 and reads paths 0 and 1.
                for (int i = clipCount; i < clipCount + paths.size(); i++) {
                    String path = paths.get(i - clipCount);
                    long duration = EffectsPlayer.getDurationUs(path);
                    VideoClip clip = new VideoClip(path,duration);
                    // names is replaced by a fresh one-entry list for each inserted clip.
                    timeline.names = new ArrayList<>();
                    timeline.names.add("My Videos");
                    timeline.insertClip(clip, i);

                    ArrayList<Integer> filters = EffectsPlayer.checkFileValidity(path, DZDazzleApplication.getUnSupportedFeatures());
                    boolean touchFlag = false;

                    // Unknown filter ids reject the media and stop the check
                    for (int filter : filters) {
                        // Codes 2, 3 and 0 mark the file invalid but let its remaining codes be
                        // read. Code 5 turns off the snapping that was enabled at the start.
                        if (filter == 1) {
                            pendingFlags.add(true);
                            touchFlag = true;
                        } else if (filter == 2) {
                            isValid = false;
                            errorCode = 0;
                        }else if (filter == 3) {
                            isValid = false;
                            errorCode = 2;
                        } else if(filter == 5) {
                            timeline.setSnapping(false);
                        }else if (filter == 0) {
                            isValid = false;
                            errorCode = 1;
                        } else {
                            isValid = false;
                            break;
                        }
                    }

                    if (!isValid) {
                        // Undoes the insert at i, lowers the library count by one and stops. Later
                        // paths are never inserted, while clips accepted earlier stay on the
                        // timeline.
                        timeline.removeClip(i);
                        int count = DZDazzleApplication.getLibraryCount();
                        DZDazzleApplication.setLibraryCount(count - 1);
                        break;
                    } else {
                        if (mediaFlags.size() > pendingFlags.size()) {
                            pendingFlags.add(false);
                        } else if (mediaFlags.size() < pendingFlags.size()) {
                            mediaFlags.add(false);
                        }
                        // A path is recorded once per file, however many code 1 results it had.
                        if(touchFlag) {
                           mediaPaths.add(path);
                        }
                    }
                }
            }
        }catch (NullPointerException n){
            n.printStackTrace();
        }
        // Also runs after a caught NullPointerException, so the selections are cleared whatever
        // the outcome.
        DZDazzleApplication.clearSelectedMedias(true);
        DZDazzleApplication.clearDropboxSelection();
        return isValid;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return validateMovie();
        }catch(Exception e){
            e.printStackTrace();
            // Any other exception gives false, which is reported with the current errorCode.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isValid) {
        if (listener != null) {
            if (isValid) {
                boolean hasDifferentMedia = mediaPaths.size() > 0;
                // With no recorded path the three lists are nulled, so the listener gets null
                // lists whenever hasDifferentMedia is false.
                if (!hasDifferentMedia) {
                    mediaPaths.clear();
                    mediaPaths = null;
                    pendingFlags.clear();
                    pendingFlags = null;
                    mediaFlags.clear();
                    mediaFlags = null;
                }
                listener.onValidMovie(hasDifferentMedia, mediaPaths, pendingFlags, mediaFlags);
            }
            else {
                listener.onInvalidMovie(errorCode);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStarted();
        }
    }
}
