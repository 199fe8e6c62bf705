/*
 * Checks off the main thread whether a picked video can be used, by running
 * EffectsPlayer.checkFileValidity on its path with the application's unsupported-feature set. It
 * then hands the media and the verdict back to a callback on the main thread. Any exception during
 * the check counts as invalid.
 */
package com.obnevex.vizmato.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import app.audio.EffectsPlayer;
import com.obnevex.vizmato.model.DZMedia;

public class DZVideoValidator extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = DZVideoValidator.class.getSimpleName();
    private static final boolean VERBOSE = true;
    /**
     * A prefix, not a full mime type: startsWith matches values such as "video/avc".
     */
    private static final String VIDEO_MIME_TYPE = "video/";
    private DZMedia mMedia;
    /**
     * May be null, in which case the result is dropped.
     */
    private DZVideoValidatorCallback mCallback;

    public DZVideoValidator(DZMedia file, DZVideoValidatorCallback callback) {
        mMedia = file;
        mCallback = callback;
    }

    /**
     * Selects the first track whose mime type starts with the given prefix.
     *
     * @return the track index, or -1 if no matching track is found.
     */
    private static int selectTrack(MediaExtractor extractor, String mimeType) {
        int numTracks = extractor.getTrackCount();
        MediaFormat format;

        for (int i = 0; i < numTracks; i++) {
            format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mimeType)) {
                return i;
            }
        }

        if (VERBOSE) {
            Log.e(TAG, "selectTrack: No tracks found for " + mimeType);
        }
        return -1;
    }

    private boolean validateVideo(String videoPath) {
        // Only codes 1 and 3 reject the file; any other returned code is tolerated, and an empty
        // result means valid.
        Iterable<Integer> errors = EffectsPlayer.checkFileValidity(videoPath, DZDazzleApplication.getUnSupportedFeatures());
        for (int error : errors) {
            // result codes 1 and 3 mark the video as unsupported
            if (error == 1 ||
                    error == 3)
                return false;
        }

        return true;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            String fileSourcePath = mMedia.getPath();
            return validateVideo(fileSourcePath);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mCallback != null) {
            // Returns the same DZMedia instance given to the constructor, so the caller can match
            // each result to its request.
            mCallback.onVideoValidated(mMedia, result);
        }
    }

    public interface DZVideoValidatorCallback {
        void onVideoValidated(DZMedia media, boolean result);
    }
}
