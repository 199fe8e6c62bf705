/*
 * Wraps one local movie file in a playable fragment that serves the VZMoviePlayer API. It converts
 * enum-based effects, themes, rates and stickers to integer ids through VZEffectTranslator, checks
 * each request with VZEffectValidator, and then drives the inherited player (mPlayer) and movie
 * (mMovie). The expected order is initWithMovie, which stores the path in the fragment arguments,
 * then attachment, where onAttach builds a one-clip GDMovie, then the load callbacks, which mark
 * the player loaded, start the time-change timer and notify the VZMoviePlayerCallback. Once
 * mFailed is set by a bad path, a failed attach or a load error, the query, effect and playback
 * methods throw VZException(0) instead of acting. Seeking while playing is spread over callbacks:
 * seekToTime pauses, onMediaPaused performs the stored seek, and onMediaSeek clears the seeking
 * flag.
 */
package com.obnevex.vizmato_framework.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;
import com.obnevex.vizmato_framework.effectplayer.MediaValidator;
import com.obnevex.vizmato_framework.exceptions.VZException;
import com.obnevex.vizmato_framework.export.VZExportSessionInternal;
import com.obnevex.vizmato_framework.open.VZExportSession;
import com.obnevex.vizmato_framework.open.VZMoviePlayer;
import com.obnevex.vizmato_framework.open.VZThumbnailGenerator;
import com.obnevex.vizmato_framework.thumbnail.VZThumbnailGeneratorInternal;
import com.obnevex.vizmato_framework.translator.VZEffectTranslator;
import com.obnevex.vizmato_framework.utils.DZDataProvider;
import com.obnevex.vizmato_framework.utils.Utils;
import com.obnevex.vizmato_framework.validation.VZEffectValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
Movie player fragment to be initialised from the user end for a one movie and one background music.
 */
public class VZMoviePlayerFragmentInternal extends DZEffectsPlayerFragment implements VZMoviePlayer {

    /**
     * True to print log otherwise false
     */
    private static final boolean VERBOSE = false;
    /**
     * Scale between public time values and internal timestamps: getCurrentTime and duration divide
     * by it and seekToTime multiplies by it, so seekToTime(5) seeks to 5000 and a timestamp of
     * 12345 is reported as 12.
     */
    private static final long THOUSAND = 1000;
    private static final String TAG = VZMoviePlayerFragmentInternal.class.getSimpleName();
    /**
     * Key in the fragment arguments bundle under which initWithMovie stores the movie path and
     * onAttach reads it back.
     */
    private static final String MOVIE_LIST = "MOVIE_LIST";
    private static final String CURRENT_MUSIC = "CURRENT_MUSIC";
    /**
     * Period passed to Timer.scheduleAtFixedRate, which takes milliseconds; the first time-change
     * report fires with no delay.
     */
    private static final int TIME_CHANGE_OFFSET = 1000;
    /**
     * Audio instant actions collected in onCreateView. setAudioClip, startAudioEffect,
     * startRateChange and setTheme look entries up here by FILTER_ID, so they find nothing before
     * the view has been created.
     */
    private ArrayList<HashMap<String, Object>> mAudioIA = new ArrayList<>();
    /**
     * Timer whose background thread delivers onTimeChanged; at most one is kept, since each start
     * cancels and purges the previous one.
     */
    private Timer mTimeChangeTimer;
    /**
     * Records the latest background music value under CURRENT_MUSIC: a path String, a resource
     * Integer, or null after removal.
     */
    private HashMap<String, Object> mConfigInfo = new HashMap<>();
    private boolean mHasMusic = false;
    private boolean mPlayerLoaded = false;
    /**
     * Set by seekToTime and cleared in onMediaSeek. While it is true, onMediaPaused turns a pause
     * into the pending seek and the timer task from didPlayerLoad skips its reports.
     */
    private boolean mSeeking = false;
    /**
     * Seek target held while a playing movie is paused first; it stays -1 until seekToTime stores
     * one.
     */
    private long mSeekTimestamp = -1;
    private VZEffectTranslator mTranslator = new VZEffectTranslator();
    private VZEffectValidator mValidator = new VZEffectValidator();
    private VZMovieTimeChangeCallback mTimeChangeCallback;

    /**
     * Object for VZMovieCallback
     */
    private VZMoviePlayerCallback mPlayerCallback;

    /**
     * Sets the inherited mUseLocalMovie flag at construction, so it already holds when the
     * superclass lifecycle methods run.
     */
    public VZMoviePlayerFragmentInternal() {
        mUseLocalMovie = true;
    }

    /**
     * Maps a theme to the instant action setTheme applies with it: a VZMovieRate for the haunted
     * and Chaplin themes, a VZAudioEffect for the funny-talk theme, and null, meaning no action,
     * for every other theme. A null theme fails in the switch with a NullPointerException.
     */
    private Object getAutoInstantAction(VZMovieTheme theme) {
        Object action = null;
        switch (theme) {
            case VZHauntedTheme:
                action = VZMovieRate.VZSlowMotion;
                break;
            case VZFunnyTalkTheme:
                action = VZAudioEffect.VZChipmunkAudioEffect;
                break;
            case VZChaplinTheme:
                action = VZMovieRate.VZFastForward;
                break;

        }
        return action;
    }

    /**
     * Method to get Audio effect at the current position of the player.
     *
     * @return Current Audio effect
     */
    private int getCurrentAudioEffect() {
        // Without a player these getters return a fixed id instead of asking it; the active*
        // methods then translate that id and fall back to their default value if the translator
        // maps it to nothing.
        if (mPlayer == null) {
            return 100;
        }
        return mPlayer.getCurrentAudioEffect();
    }

    /**
     * Method to get Filter at the current position of the player.
     *
     * @return Current filter
     */
    private int getCurrentFilter() {
        if (mPlayer == null) {
            return 500;
        }
        return mPlayer.getCurrentFilter();
    }

    /**
     * Method to get Flavour at the current position of the player.
     *
     * @return Current flavour.
     */
    private int getCurrentFlavour() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getCurrentFlavour();
    }

    /**
     * Returns the flavour map straight from mPlayer with no null check, so setBackgroundMusic and
     * exporterForActiveMovie need the player to exist.
     */
    private HashMap<String, Object> getCurrentFlavourObject() {
        return mPlayer.getCurrentFlavourObject();
    }

    /**
     * Integer division cuts fractions rather than rounding, e.g. a timestamp of 12999 is reported
     * as 12.
     */
    private long getCurrentTime() {
        return getCurrentTimestamp() / THOUSAND;
    }

    private int getCurrentVideoEffect() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getCurrentVideoEffect();
    }

    /**
     * Writes the music value and seek value into the current flavour map and reapplies that map
     * through changeFlavour, so background music is carried by the flavour. A null value, as
     * passed by removeBackgroundMusic, is stored the same way.
     */
    private void setBackgroundMusic(Object filePathObject, int seekValue) {
        if (mFailed) {
            throw new VZException(0);
        }
        mConfigInfo.put(CURRENT_MUSIC, filePathObject);
        HashMap<String, Object> flavourObject = getCurrentFlavourObject();
        flavourObject.put("EXTERNAL_MUSIC", filePathObject);
        flavourObject.put("SEEK_VALUE", seekValue);
        changeFlavour(flavourObject);
    }

    @Override
    /**
     * Method to get the Current Audio Clip applied.
     *
     * @return Current audio clip
     */
    public VZAudioClip activeAudioClip() {
        if (mFailed) {
            throw new VZException(0);
        }
        // Clips are read from the audio-effect id that activeAudioEffect and activeRate also read;
        // VZNoAudioClip is returned whenever the translator maps that id to no clip.
        VZAudioClip result;
        int effectId;
        effectId = getCurrentAudioEffect();
        result = mTranslator.getAudioClip(effectId);
        if (result == null) {
            result = VZAudioClip.VZNoAudioClip;
        }
        return result;
    }

    @Override
    /**
     * Method to get the Current Audio Effect applied.
     *
     * @return current audio effect
     */
    public VZAudioEffect activeAudioEffect() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZAudioEffect result;
        // Same id as activeAudioClip and activeRate; the translator decides whether it names an
        // audio effect, otherwise VZNoAudioEffect is returned.
        int effectId = getCurrentAudioEffect();
        result = mTranslator.getAudioEffect(effectId);
        if (result == null) {
            result = VZAudioEffect.VZNoAudioEffect;
        }
        return result;
    }

    @Override
    /**
     * Method to get the Current Filter applied.
     *
     * @return Current filter
     */
    public VZMovieFilter activeFilter() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZMovieFilter result;
        int effectId = getCurrentFilter();
        result = mTranslator.getFilter(effectId);
        if (result == null) {
            result = VZMovieFilter.VZNoFilter;
        }
        return result;
    }

    @Override
    /**
     *  Method to get the Current Rate Effect applied.
     * @return Current rate
     */
    public VZMovieRate activeRate() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZMovieRate result;
        // Rate changes are read from the audio-effect id, not a separate slot, because
        // startRateChange installs them as audio instant actions and endRateChange clears them
        // with removeFilter(0).
        int effectId = getCurrentAudioEffect();
        result = mTranslator.getRateChange(effectId);
        if (result == null) {
            result = VZMovieRate.VZNormal;
        }
        return result;
    }

    @Override
    /**
     *  Method to get the current Sticker  applied.
     * */
    public VZSticker activeSticker() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZSticker result;
        // Stickers and visual effects share the video-effect id set through
        // mPlayer.setVideoEffect, so activeSticker and activeVideoEffect read the same value and
        // differ only in how it is translated.
        int effectId = getCurrentVideoEffect();
        result = mTranslator.getStickerEffect(effectId);
        if (result == null) {
            result = VZSticker.VZNoSticker;
        }
        return result;
    }

    @Override
    /**
     * Method to get the Current Theme applied.
     *
     * @return Current Theme
     */
    public VZMovieTheme activeTheme() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZMovieTheme result;
        // The theme comes from the current flavour id, the same id setTheme matches against
        // FLAVOUR_ID.
        int effectId = getCurrentFlavour();
        result = mTranslator.getTheme(effectId);
        if (result == null) {
            result = VZMovieTheme.VZOriginalTheme;
        }
        return result;
    }

    @Override
    /**
     * Method to get the current Video effect applied.
     *
     * @return Current Video effect.
     * */
    public VZVisualEffect activeVideoEffect() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZVisualEffect result;
        int effectId = getCurrentVideoEffect();
        result = mTranslator.getVideoEffect(effectId);
        if (result == null) {
            result = VZVisualEffect.VZNormalPlayback;
        }
        return result;
    }

    @Override
    /**
     * Method to add observer for movie time chage call backs
     *
     * param @VZMovieTimeChangeCallback
     * */
    public void addMovieTimeChangeObserver(VZMovieTimeChangeCallback observer) {
        if (mFailed) {
            throw new VZException(0);
        }
        // Storing the observer is enough before the player has loaded, because didPlayerLoad
        // starts the timer later if an observer is present; after load the timer is restarted
        // here. A new observer replaces the old one rather than adding to it. Passing null clears
        // the observer without cancelling the timer, and the running task then finds no callback
        // and does nothing.
        this.mTimeChangeCallback = observer;
        if ((mPlayerLoaded == true) && (mTimeChangeCallback != null)) {
            if (mTimeChangeTimer != null) {
                mTimeChangeTimer.cancel();
                mTimeChangeTimer.purge();
                mTimeChangeTimer = null;
            }
            // Unlike the task scheduled in didPlayerLoad, this one keeps reporting while a seek is
            // pending and catches exceptions thrown by the observer; an uncaught exception in a
            // TimerTask would end the Timer's thread.
            TimerTask mTimeChangeTimerTask = new TimerTask() {
                public void run() {
                    try {
                        if (mTimeChangeCallback != null) {
                            mTimeChangeCallback.onTimeChanged(getCurrentTime());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mTimeChangeTimer = new Timer();
            mTimeChangeTimer.scheduleAtFixedRate(mTimeChangeTimerTask, 0, TIME_CHANGE_OFFSET);
        }
    }

    /**
     * Delegates to the movie when one exists and does nothing before onAttach has built it; it
     * does not check mFailed.
     */
    public void clearEffectFromClips() {
        if (mMovie != null) {
            mMovie.clearEffectFromClips();
        }
    }

    /**
     * Method to get he current time of Player
     *
     * @return Current Time.
     */
    @Override
    public long currentTime() {
        if (mFailed) {
            throw new VZException(0);
        }
        return getCurrentTime();
    }

    @Override
    public void didPlayerLoad() {
        super.didPlayerLoad();
        // Marking the player loaded lets a later addMovieTimeChangeObserver start its timer at
        // once.
        mPlayerLoaded = true;
        if (mTimeChangeCallback != null) {
            if (mTimeChangeTimer != null) {
                mTimeChangeTimer.cancel();
                mTimeChangeTimer.purge();
                mTimeChangeTimer = null;
            }
            TimerTask mTimeChangeTimerTask = new TimerTask() {
                public void run() {
                    // Reports are skipped while mSeeking is set, that is, from seekToTime until
                    // onMediaSeek clears it.
                    if (!mSeeking && mTimeChangeCallback != null) {
                        mTimeChangeCallback.onTimeChanged(getCurrentTime());
                    }
                }
            };
            mTimeChangeTimer = new Timer();
            mTimeChangeTimer.scheduleAtFixedRate(mTimeChangeTimerTask, 0, TIME_CHANGE_OFFSET);
        }
        if(mPlayerCallback != null){
            mPlayerCallback.moviePlayerReadyToPlay();
        }
    }

    @Override
    public void didPlayerLoadWithError() {
        // Setting mFailed first makes every guarded method throw VZException(0) from now on; the
        // listener always receives VZUnknownError from this path.
        mFailed = true;
        Log.e(TAG, "Player Load Error");
        super.didPlayerLoadWithError();
        if (mPlayerCallback != null) {
            mPlayerCallback.moviePlayerLoadFailedWithError(VZPlayerError.VZUnknownError);
        }
    }

    /**
     * Method to get the total time length
     *
     * @return Movie length
     */
    @Override
    public long duration() {
        if (mFailed) {
            throw new VZException(0);
        }
        long result;
        if (mMovie != null) {
            // Integer division on the movie length, e.g. 90500 yields 90; without a movie
            // VZException(2) is thrown rather than returning 0.
            result = mMovie.getMovieLength() / THOUSAND;
        } else {
            throw new VZException(2);
        }
        return result;
    }

    /**
     * Only sets the inherited mHasAudio flag and does not check mFailed.
     */
    public void enableAudio(boolean enable) {
        mHasAudio = enable;
    }

    @Override
    /**
     * Method to stop Audio Effect effect if any applied.
     * */
    public void endAudioEffect() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZAudioEffect currentEffect;
        // The validator's return value is not used, so the filter is removed unless validation
        // throws. removeFilter(0) clears the audio instant-action slot, which also ends any active
        // rate change or audio clip.
        int effectId = getCurrentAudioEffect();
        currentEffect = mTranslator.getAudioEffect(effectId);
        mValidator.validateEndAudioEffect(currentEffect);
        removeFilter(0);
    }

    @Override
    /**
     * Method to stop the rate change applied.
     */
    public void endRateChange() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZMovieRate currentEffect;
        int effectId = getCurrentAudioEffect();
        currentEffect = mTranslator.getRateChange(effectId);
        mValidator.validateEndRateEffect(currentEffect);
        removeFilter(0);
    }

    @Override
    /**
     * Method to stop the Sticker Effect if any applied.
     */
    public void endStickerEffect() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZSticker currentEffect;
        int effectId = getCurrentVideoEffect();
        // Resetting the video-effect id to 0 also ends a visual effect, since stickers and visual
        // effects use the same slot.
        currentEffect = mTranslator.getStickerEffect(effectId);
        mValidator.validateEndStickerEffect(currentEffect);
        mPlayer.setVideoEffect(0);
    }

    @Override
    /**
     * Method to stop the Video effect ff any applied.
     */
    public void endVideoEffect() {
        if (mFailed) {
            throw new VZException(0);
        }
        VZVisualEffect currentEffect;
        int effectId = getCurrentVideoEffect();
        currentEffect = mTranslator.getVideoEffect(effectId);
        mValidator.validateEndVideoEffect(currentEffect);
        mPlayer.setVideoEffect(0);
    }

    @Override
    /**
     * Method to return the VZExportSession object associated with current movie
     */
    public VZExportSession exporterForActiveMovie() {
        if (mFailed) {
            throw new VZException(0);
        }
        if (mMovie == null) {
            throw new VZException(2);
        }
        // A new export session is built on each call from the live movie and the current flavour
        // map, and it is given this fragment as its reference.
        VZExportSessionInternal internal = new VZExportSessionInternal(mMovie);
        internal.setFlavour(getCurrentFlavourObject());
        internal.setReference(this);
        return internal;
    }

    /**
     * Initialise the VZMoviePlayer with moviepath.
     * @param moviePath
     */
    @Override
    public void initWithMovie(String moviePath) {
        // A missing path or a file that does not exist marks the player failed before throwing, so
        // a later setPlayerCallback reports the failure at once.
        if (moviePath == null) {
            mFailed = true;
            throw new VZException(3);
        }
        File moviefile = new File(moviePath);
        if (!moviefile.exists()) {
            mFailed = true;
            throw new VZException(3);
        }

        // The file is checked against the features the application reports as unsupported before
        // the path is accepted.
        MediaValidator.checkFileValidityOnStats(moviePath, DZDazzleApplication.getUnSupportedFeatures());

        // The path travels through the fragment arguments so that onAttach can read it; this
        // method must therefore run before the fragment is attached.
        Bundle arguments = new Bundle();
        arguments.putString(MOVIE_LIST, moviePath);
        setArguments(arguments);

    }

    public boolean isFailed() {
        return mFailed;
    }

    @Override
    /**
     * Method checks whenether player is playing any media.
     *
     * @return true if the player is playing , else false.
     *
     * */
    public boolean isPlaying() {
        // Returns false rather than throwing when the player has not been created yet.
        boolean result;
        if (mFailed) {
            throw new VZException(0);
        } else if ((mPlayer != null) && (mPlayer.isPlaying())) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        // A fragment already marked failed still completes the framework attach, which Android
        // requires, but skips building the movie.
        if (mFailed) {
            super.onAttach(context);
            return;
        }
        // Reads the path stored by initWithMovie; a bundle without it gives null and
        // VZException(3).
        mMoviePath = getArguments().getString(MOVIE_LIST);
        if (mMoviePath == null) {
            mFailed = true;
            throw new VZException(3);
        }
        // The movie holds exactly one clip, the whole file, inserted at index 0 with the duration
        // measured by Utils.getMediaDuration. A failure to add it marks the player failed, but
        // attachment continues.
        mMovie = new GDMovie();
        long clipDuration = Utils.getMediaDuration(mMoviePath);
        GDMovieClip mediaClip = new GDMovieClip(mMoviePath, clipDuration);
        try {
            mMovie.addMovieClip(mediaClip, 0);
        } catch (Exception e) {
            mFailed = true;
        }
        try {
            super.onAttach(context);
            // mPlayer is created during super.onAttach. Any exception from either call marks the
            // player failed.
            mPlayer.enableInstantActions(true);
        } catch (Exception e) {
            mFailed = true;
        }
    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {
        super.onBufferingStateChanged(buffering);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The cast and the comparison with 0 require each entry to carry an Integer FILTER_TYPE; a
        // missing value fails when it is unboxed.
        ArrayList<HashMap<String, Object>> tempIA = DZDataProvider.getInstantEffectsInfo();
        // keep only the audio instant actions (filter type 0)
        for (HashMap<String, Object> IA : tempIA) {
            Integer filterType = (Integer) IA.get("FILTER_TYPE");
            if (filterType == 0) {
                mAudioIA.add(IA);
            }
        }
        return  result;
    }

    @Override
    public void onDestroy() {
        // The timer is stopped before the superclass tears the player down, so no further ticks
        // are scheduled during teardown; the instant-action list is then emptied and dropped.
        removeMovieTimeChangeObserver();
        super.onDestroy();
        if (mAudioIA  != null) {
            mAudioIA.clear();
            mAudioIA = null;
        }
    }

    @Override
    /**
     * Action to perform when player reached the end of playback.
     */
    public void onEosReached() {
        // The player is paused at the end. A failure there is only printed, so the end-of-playback
        // callback is still delivered.
        try {
            super.onEosReached();
            pausePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPlayerCallback != null) {
            mPlayerCallback.moviePlaybackDidReachEnd();
        }
    }

    @Override
    public void onErrorFromDecoder(String error) {
        super.onErrorFromDecoder(error);
    }

    @Override
    public void onMediaPaused() {
        super.onMediaPaused();
        // While mSeeking is set, any reported pause, not only the one seekToTime requested,
        // triggers seekTo with the stored target; mSeekTimestamp is not reset afterwards.
        if (mSeeking) {
            seekTo(mSeekTimestamp);
        }

        if (mPlayerCallback != null) {

            mPlayerCallback.moviePlayerDidPausePlayback();
        }
    }

    @Override
    public void onMediaSeek() {
        super.onMediaSeek();
        // Clearing mSeeking ends the seek: the timer task from didPlayerLoad resumes its reports,
        // and later pauses are no longer turned into seeks.
        mSeeking = false;
        if (mPlayerCallback != null) {
            mPlayerCallback.moviePlayerSeekDidFinish();
        } else {
            Log.e(TAG, "onMediaSeek: mPlayerCallback is NULL");
        }
    }

    @Override
    public void onPlayerReleased() {
        Log.i(TAG, "onPlayerReleased: ");
        super.onPlayerReleased();
    }

    @Override
    public void onSyncFrameAvailable() {
        super.onSyncFrameAvailable();
    }

    @Override
    public void onUpdatePosition(long timeStamp) {
        super.onUpdatePosition(timeStamp);
    }

    @Override
    /**
     * Method to pause the player.
     * */
    public void pause() {
        // Errors from pausePlayer are printed and swallowed, so callers get no sign that pausing
        // failed.
        if (mFailed) {
            throw new VZException(0);
        }
        try {
            pausePlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    /**
     * Method to play the player.
     * */
    public void play() {
        if (mFailed) {
            throw new VZException(0);
        }

        try {
            // moviePlayerDidStartPlayback is sent only when resumePlayer returns normally; an
            // exception skips it and is only printed. The start* effect methods call play() after
            // installing an effect, so they resume playback too.
            resumePlayer();
            if (mPlayerCallback != null) {
                mPlayerCallback.moviePlayerDidStartPlayback();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    /**
     * Method to release the resources acquired by this object.
     * */
    public void release() {
        // Does not check mFailed, so resources can be released after a failure; the observer timer
        // is stopped before rendering stops.
        removeMovieTimeChangeObserver();
        super.stopRenderingVideo();
    }

    @Override
    /**
     * Method to remove the Background music.
     * */
    public void removeBackgroundMusic() {
        if (mFailed) {
            throw new VZException(0);
        }
        // Passes null as the music with seek value 50, whereas setBackgroundMusicWithUrl passes
        // 100.
        setBackgroundMusic(null, 50);
        mHasMusic = false;
    }

    @Override
    /**
     * Method to remove TimeChangeObserver Observer.
     */
    public void removeMovieTimeChangeObserver() {
        try {
            // The callback is cleared before the timer is cancelled, so a tick that has not yet
            // read it finds null and skips the report. Any exception from cancelling is ignored,
            // which keeps this callable from both release and onDestroy.
            mTimeChangeCallback = null;
            if (mTimeChangeTimer != null) {
                mTimeChangeTimer.cancel();
                mTimeChangeTimer.purge();
                mTimeChangeTimer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Delegates to the inherited reset without checking mFailed.
     */
    public void resetPlayer() {
        reset();
    }

    @Override
    /**
     * Method to seek to the given time.
     * @currentTime - time to be sought.
     */
    public void seekToTime(long currentTime) {
        if (mFailed) {
            throw new VZException(0);
        }
        try {
            // Clip effects are cleared and filter types 0 and 1 removed before seeking, so no
            // instant action survives a seek; a failure to clear clip effects is printed and the
            // seek goes on.
            mMovie.clearEffectFromClips();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSeeking = true;
        long seekPosition = currentTime * THOUSAND;

        removeFilter(0);
        removeFilter(1);
        if (mPlayerCallback != null) {
            mPlayerCallback.moviePlayerSeekDidStart();
        }
        try {
            // When the player is already paused the seek is issued at once, and mSeeking stays set
            // until onMediaSeek reports completion.
            if (isPlaying()) {
                // the seek is performed once the pause is reported in onMediaPaused
                mSeekTimestamp = seekPosition;
                pausePlayer();
            } else {
                seekTo(seekPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    /**
     * Method to set the audioclip , applicable only during playback.
     * @audioclip - to be applied on movie.
     * */
    public void setAudioClip(VZAudioClip audioClip) {
        if (mFailed) {
            throw new VZException(0);
        }
        // The validator sees the requested clip, the active one and the translated id, and a false
        // result drops the request silently. Id 100 is handled by removing the audio instant
        // action instead of looking one up, and an id absent from mAudioIA is also ignored without
        // error.
        int effectId = mTranslator.getAudioClip(audioClip);
        final VZAudioClip ACTIVE_EFFECT = mTranslator.getAudioClip(getCurrentAudioEffect());
        if (!mValidator.validateAudioClip(audioClip, ACTIVE_EFFECT, effectId)) {
            return;
        }
        if (effectId == 100) {
            removeFilter(0);
            return;
        }
        HashMap<String, Object> audioIA = null;
        for (HashMap<String, Object> inst: mAudioIA) {
            int audioId = (int)inst.get("FILTER_ID");
            if (audioId == effectId) {
                audioIA = inst;
                break;
            }
        }
        if (audioIA == null) {
            return;
        }
        // Installing the matching instant-action map replaces whatever audio effect, rate or clip
        // held the slot; play() then resumes playback.
        mPlayer.setFilter(audioIA);
        play();
    }

    @Override
    /**
     * Method to set the background music for the current movie file.
     * @param filePath
     */
    public void setBackgroundMusicWithUrl(String filePath) {
        if (mFailed) {
            throw new VZException(0);
        }
        if (filePath == null) {
            mHasMusic = false;
            throw new VZException(1);
        }
        File file = new File(filePath);
        // Android resource URIs skip the file-existence check. A missing ordinary file marks the
        // whole player failed, unlike a null path, which throws VZException(1) without failing it.
        if (!filePath.startsWith("android.resource://") && !file.exists()) {
            mFailed = true;
            throw new VZException(3);
        }
        Object musicPath;
        if (filePath.startsWith("android.resource://")) {
            String resourceId = filePath.substring(filePath.lastIndexOf("/") + 1);
            musicPath = Integer.parseInt(resourceId);
        } else {
            musicPath = filePath;
        }
        // mHasMusic is set only after setBackgroundMusic returns, so a failure there leaves it
        // unchanged.
        setBackgroundMusic(musicPath, 100);
        mHasMusic = true;
    }

    @Override
    /**
     * Method sets the filter to be applied on current movie. Second call to this method will replace the active filter with the new filter (filters does not stack on each other).
     * @param filter - needed on movie.
     */
    public void setFilter(VZMovieFilter filter) {
        if (mFailed) {
            throw new VZException(0);
        }
        // The filter is applied as a flavour change: the map returned for flavour id 400 receives
        // the FILTER_VIDEO_EFFECT of the custom video info for the translated id and is passed to
        // changeFlavour.
        int effectId = mTranslator.getFilter(filter);

        final VZMovieFilter ACTIVE_EFFECT = mTranslator.getFilter(getCurrentFilter());
        if (!mValidator.validateFilter(filter, ACTIVE_EFFECT, effectId)) {
            return;
        }
        HashMap<String, Object> customVideoFilter = DZDataProvider.getCustomVideoInfoForId(effectId);
        HashMap<String, Object> flavourSettings = DZDataProvider.flavourInfoForFlavourID(400);
        flavourSettings.put("FILTER_VIDEO_EFFECT", customVideoFilter.get("FILTER_VIDEO_EFFECT"));
        changeFlavour(flavourSettings);
    }

    @Override
    /**
     * Method to set the Player callback.
     * @param callback
     */
    public void setPlayerCallback(VZMoviePlayerCallback callback) {
        // The callback is stored even after a failure, and in that case the failure is replayed at
        // once with mError, or VZUnknownError when none was recorded, so a listener registered
        // late still learns that loading failed.
        this.mPlayerCallback = callback;
        if ((mFailed) && (callback != null)) {
            if (mError != null) {
                callback.moviePlayerLoadFailedWithError(mError);
            } else {
                callback.moviePlayerLoadFailedWithError(VZPlayerError.VZUnknownError);
            }
        }
    }

    @Override
    public void setTheme(VZMovieTheme theme) {
        if (mFailed) {
            throw new VZException(0);
        }
        // Only the first flavour whose FLAVOUR_ID equals the translated id is applied; if none
        // matches, nothing changes.
        int effectId = mTranslator.getTheme(theme);
        Object instantAction;
        final VZMovieTheme ACTIVE_EFFECT = mTranslator.getTheme(getCurrentFlavour());
        if (!mValidator.validateTheme(theme, ACTIVE_EFFECT, effectId)) {
            return;
        }
        ArrayList<HashMap<String, Object>> flavourList = DZDataProvider.getFlavourInfo();
        for (HashMap<String, Object> flav: flavourList) {
            int ID = (int)flav.get("FLAVOUR_ID");
            if (ID == effectId) {
                changeFlavour(flav);
                // After the flavour switch, themes with an automatic instant action also install
                // it in the audio slot. If that action has no entry in mAudioIA, the break leaves
                // the scan with only the flavour changed. Unlike the start* methods, play() is not
                // called here.
                instantAction = getAutoInstantAction(theme);
                if (instantAction != null) {
                    if (instantAction instanceof  VZMovieRate) {
                        int movieRate = mTranslator.getRateChange((VZMovieRate) instantAction);
                        HashMap<String, Object> audioIA = null;
                        for (HashMap<String, Object> inst: mAudioIA) {
                            int audioId = (int)inst.get("FILTER_ID");
                            if (audioId == movieRate) {
                                audioIA = inst;
                                break;
                            }
                        }
                        if (audioIA == null) {
                            break;
                        }
                        mPlayer.setFilter(audioIA);
                    } else if (instantAction instanceof  VZAudioEffect) {
                        int audioRate = mTranslator.getAudioEffect((VZAudioEffect) instantAction);
                        HashMap<String, Object> audioIA = null;
                        for (HashMap<String, Object> inst: mAudioIA) {
                            int audioId = (int)inst.get("FILTER_ID");
                            if (audioId == audioRate) {
                                audioIA = inst;
                                break;
                            }
                        }
                        if (audioIA == null) {
                            break;
                        }
                        mPlayer.setFilter(audioIA);
                    }
                }
                break;
            }
        }
    }

    @Override
    /**
     * Method to set Audio effect on player. this method is valid during the playback of the movie.
     * @param effect - effect to be applied on movie.
     */
    public void startAudioEffect(VZAudioEffect effect) {
        if (mFailed) {
            throw new VZException(0);
        }
        // Same flow as setAudioClip: validate against the active effect, treat id 100 as removal
        // of the audio instant action, otherwise install the matching mAudioIA entry and resume
        // playback.
        int effectId = mTranslator.getAudioEffect(effect);
        final VZAudioEffect ACTIVE_EFFECT = mTranslator.getAudioEffect(getCurrentAudioEffect());
        if (!mValidator.validateAudioEffect(effect, ACTIVE_EFFECT, effectId)) {
            return;
        }
        if (effectId == 100) {
            removeFilter(0);
            return;
        }
        HashMap<String, Object> audioIA = null;
        for (HashMap<String, Object> inst: mAudioIA) {
            int audioId = (int)inst.get("FILTER_ID");
            if (audioId == effectId) {
                audioIA = inst;
                break;
            }
        }
        if (audioIA == null) {
            return;
        }
        mPlayer.setFilter(audioIA);
        play();
    }

    @Override
    /**
     * Method to start the changing the movie rate. this method is valid during the playback of the movie.
     * @param rate - effect to be applied on movie.
     */
    public void startRateChange(VZMovieRate rate) {
        if (mFailed) {
            throw new VZException(0);
        }
        // Rates are installed as audio instant actions, so starting one replaces any active audio
        // effect or clip, and the reverse also holds.
        int effectId = mTranslator.getRateChange(rate);
        final VZMovieRate ACTIVE_EFFECT = mTranslator.getRateChange(getCurrentAudioEffect());
        if (!mValidator.validateRateEffect(rate, ACTIVE_EFFECT, effectId)) {
            return;
        }
        if (effectId == 100) {
            removeFilter(0);
            return;
        }
        HashMap<String, Object> audioIA = null;
        for (HashMap<String, Object> inst: mAudioIA) {
            int audioId = (int)inst.get("FILTER_ID");
            if (audioId == effectId) {
                audioIA = inst;
                break;
            }
        }
        if (audioIA == null) {
            return;
        }
        mPlayer.setFilter(audioIA);
        play();
    }

    @Override
    /**
     * Method to set Sticker effect on player. this method is valid during the playback of the movie.
     * @param sticker - effect to be applied on movie.
     */
    public void startStickerEffect(VZSticker sticker) {
        if (mFailed) {
            throw new VZException(0);
        }
        // The sticker id goes straight to setVideoEffect with no lookup, replacing any visual
        // effect, and playback then resumes.
        int effectId = mTranslator.getStickerEffect(sticker);
        final VZSticker ACTIVE_EFFECT = mTranslator.getStickerEffect(getCurrentVideoEffect());
        if (!mValidator.validateStickerEffect(sticker, ACTIVE_EFFECT, effectId)) {
            return;
        }
        mPlayer.setVideoEffect(effectId);
        play();
    }

    @Override
    /**
     * Method to set video effect on player. this method is valid during the playback of the movie.
     * @param effect - effect to be applied on movie.
     */
    public void startVideoEffect(VZVisualEffect effect) {
        if (mFailed) {
            throw new VZException(0);
        }
        // Visual effects share the video-effect slot with stickers, so starting one replaces an
        // active sticker; a rejected request returns without touching the player.
        int effectId = mTranslator.getVideoEffect(effect);
        final VZVisualEffect ACTIVE_EFFECT = mTranslator.getVideoEffect(getCurrentVideoEffect());

        if (!mValidator.validateVideoEffect(effect, ACTIVE_EFFECT, effectId)) {
            return;
        }
        mPlayer.setVideoEffect(effectId);
        play();
    }

    @Override
    /**
     * Method to return a VZThumbnailGenerator object associated to the current movie.
     * @return thumbnail generator for the current movie
     */
    public VZThumbnailGenerator thumbnailGeneratorForActiveMovie() {
        if (mFailed) {
            throw new VZException(0);
        }
        if (mMovie == null) {
            throw new VZException(2);
        }
        VZThumbnailGenerator result;
        // A new generator bound to the current movie is created on each call.
        VZThumbnailGeneratorInternal internal = new VZThumbnailGeneratorInternal();
        internal.initWithMovie(mMovie);
        result = internal;
        return result;
    }


    @Override
    public void willPlayerLoad(boolean isPreview) {
        // The listener is told loading has begun after the superclass starts it; the matching end
        // is didPlayerLoad or didPlayerLoadWithError.
        super.willPlayerLoad(isPreview);
        if(mPlayerCallback != null){
            mPlayerCallback.moviePlayerWillStartLoading();
        }
    }

    @Override
    public Fragment getFragment() {
        // Exposes this instance as a Fragment to callers that hold only the VZMoviePlayer
        // interface.
        return this;
    }
}
