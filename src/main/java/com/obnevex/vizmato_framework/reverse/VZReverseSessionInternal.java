/*
 * Runs one video reversal through VideoReverser and turns its listener events into
 * VZReverseSessionCallback results. reverseMovie validates the input, wraps it as a one-clip
 * GDMovie and starts the reverser; onProgress, onCompletion and onError then report back, and
 * cancelReverseSession stops the reverser. mFailed records a rejected input, so a later cancel
 * throws and a later setCallback still hears of it. mCancelled makes a subsequent error read as a
 * cancellation.
 */
package com.obnevex.vizmato_framework.reverse;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;
import com.obnevex.vizmato_framework.capabilitytest.VZCapabilitiesTestInternal;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import com.obnevex.vizmato_framework.effectplayer.MediaValidator;
import com.obnevex.vizmato_framework.effectplayer.reversevideo.VideoReverser;
import com.obnevex.vizmato_framework.exceptions.VZException;
import com.obnevex.vizmato_framework.open.VZReverseSession;
import com.obnevex.vizmato_framework.utils.Utils;

import java.io.File;

public class VZReverseSessionInternal implements VZReverseSession, VideoReverser.VideoReverseListener {

    private static final String TAG = VZReverseSessionInternal.class.getSimpleName();

    private boolean mFailed = false;
    private String mExportUrl;
    private VideoReverser mVideoReverser;
    private GDMovie mReverseMovie;
    private boolean mCancelled = false;

    private VZReverseSessionCallback mCallback;

    public VZReverseSessionInternal() {
        mVideoReverser = new VideoReverser(this);
    }

    @Override
    public void cancelReverseSession() {
        // A rejected input leaves no reverser to stop, so cancelling then throws VZException(0).
        if (mFailed) {
            throw new VZException(0);
        }

        mCancelled = true;
        // The reverser is null after completion, so a cancel then reports a cancellation directly
        // instead of stopping anything.
        if (mVideoReverser == null) {
            if (mCallback != null) {
                mCallback.didReverseMovieWithError(VZPlayerError.VZCancelledOperation);
            }
        } else {
            mVideoReverser.stop();
        }
    }

    @Override
    public void onCompletion() {
        // Success is reported as VZNoError through the same error callback used for failures.
        mReverseMovie = null;
        mExportUrl = null;
        mVideoReverser = null;

        if (mCallback != null)
            mCallback.didReverseMovieWithError(VZPlayerError.VZNoError);
    }

    @Override
    public void onError(String errorMessage) {
        if (mCallback != null) {
            // An error after cancelReverseSession is reported as a cancellation, any other as
            // VZUnknownError.
            if (mCancelled) {
                mCallback.didReverseMovieWithError(VZPlayerError.VZCancelledOperation);
            } else {
                mCallback.didReverseMovieWithError(VZPlayerError.VZUnknownError);
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        if(mCallback != null) {
            mCallback.reverseExportProgress(progress);
        }
    }

    @Override
    public void reverseMovie(String movieUrl, String exportUrl) {
        // A missing input file throws VZException(3) before any state changes; an unsupported file
        // instead sets mFailed and reports through the callback.
        if (!new File(movieUrl).exists()) {
            throw new VZException(3);
        }
        if (!MediaValidator.checkFileValidityForReverse(movieUrl, null, VZCapabilitiesTestInternal.getUnSupportedFeatures(null))) {
            mFailed = true;

            if (mCallback != null) {
                mCallback.didReverseMovieWithError(VZPlayerError.VZUnsupportedFileError);
            }

            mReverseMovie = null;
            mExportUrl = null;
            mVideoReverser = null;

            return;
        }

        mReverseMovie = new GDMovie();
        // The clip spans the whole media duration and sits at index 0, so the reverser processes
        // the full file.
        long duration = Utils.getMediaDuration(movieUrl);
        GDMovieClip movieClip = new GDMovieClip(movieUrl, duration);
        mReverseMovie.addMovieClip(movieClip, 0);
        mExportUrl = exportUrl;

        mVideoReverser.start(mReverseMovie, mExportUrl);
    }

    @Override
    public void setCallback(VZReverseSessionCallback callback) {
        // Replaces any earlier callback; later events go only to the latest one.
        mCallback = callback;
        if (mFailed) {
            // report the earlier failure to the new callback
            if (callback != null) {
                callback.didReverseMovieWithError(VZPlayerError.VZUnsupportedFileError);
            }
        }
    }
}
