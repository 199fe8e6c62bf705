/*
 * Plays a GDMovie through a PlaybackEngine, records timed audio, video, text and cut effects
 * through an EffectObserver and a CutObserver, and renders each frame through a
 * DZInstantEffectsManager onto a GLSurfaceView. A constructor builds the observers, the engine and
 * the surface-size handlers. setSurfaceParameters must run before playMovie or drawFrame, because
 * it creates the effects manager, the texture and the SurfaceTexture that both use. While playing,
 * a 33 ms timer posts messages to a main-looper handler. That handler applies pending effect
 * requests at the current position, reports the position and advances both observers. mHasEffect
 * picks between effect-recording mode and cut mode in every update, and engine callbacks reach the
 * listener through PlayerMessenger.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;
import com.obnevex.multimedia.model.GDTextEffectTrackSegment;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato_framework.utils.Utils;
import com.obnevex.vizmato_framework.movieplayer.CutObserver;
import com.obnevex.vizmato_framework.opengl.GlUtil;
import com.obnevex.vizmato_framework.video.DZInstantEffectsManager;
import com.obnevex.vizmato_framework.videoEffect.Orientation;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the engine's playback listener and as the callback of both observers, so conflicts and
 * end-of-stream come back into this class before anything is forwarded to the UI listener.
 */
public final class DZEffectsPlayer implements IPlaybackListener, EffectObserver.IEffecrObserverCallback, CutObserver.ICutObserverCallback {

    static final boolean LOAD_AUDIO = false;
    static final boolean LOAD_VIDEO = true;
    private static String TAG = "DZEffectsPlayer";
    /**
     * Same value as the 33 ms period the virtual timer uses in onUpdatePosition.
     */
    private static final long TIME_STAMP = 33l;
    private static final boolean VERBOSE = false;
    /**
     * Effect ids come in pairs. A "new" field holds the id the UI requested, and the matching
     * "current" field holds the id being applied or read back from the movie timeline. Audio 100,
     * video 0 and text 200 are the values the code resets to when nothing is active.
     */
    private int mCurrentAudioEffect;
    private HashMap<String, Object> mCurrentAudioInfo;
    private int mCurrentVideoEffect;
    private int mNewAudioEffect;
    private int mNewVideoEffect;
    /**
     * Rotation of the first clip, read in updateRotation. It stays 0 if the metadata can't be
     * parsed, and setSurfaceParameters uses it for the initial view orientation.
     */
    private int mRotation;
    /**
     * Set only after a background audio clip has been attached in updateAudioFilter.
     */
    private boolean isAudioClipActive;

    private IPlaybackListener mPlaybackListener;

    private GLSurfaceView mGLSurfaceView;

    private DZInstantEffectsManager mEffectsManager;
    private MovieSizeHandler mMovieSizeHandler;
    private SurfaceTexture mSurfaceTexture;
    private int mTextureId;
    private GDMovie MOVIE;
    private final EffectObserver EFFECT_OBSERVER;
    private final CutObserver CUT_OBSERVER;
    private HashMap<String, Object> mMovieFlavour;
    private final PlaybackEngine MEDIA_PLAYER;
    private final PlayerMessenger MESSAGE_DISPATCHER;
    /**
     * 200 is the no-text-effect id, so text starts with nothing open.
     */
    private int mCurrentTextEffect = 200;
    private TextData mCurrentTextData;
    private int mNewTextEffect = 200;
    /**
     * 300 is the value every cut end, block or conflict restores. applyCutEffect switches it to
     * 301 to open a cut.
     */
    private int mNewCutId = 300;
    private VideoResolutionHandler RESOLUTION_HANDLER;
    /**
     * All three matrices are filled again on each drawFrame call rather than allocated per frame.
     */
    private final float[] TRANSFORM_MATRIX = new float[16];
    private final float[] MVP_MATRIX = new float[16];
    private final float[] ROTATION_CORRECTION_MATRIX = new float[16];
    private DZInstantEffectsManager.IInstantActionListener mInstantActionListener;
    /**
     * Non-null only while the position timer runs. cancelTimer nulls it so that onUpdatePosition
     * can start a fresh one, since a cancelled java.util.Timer can't be scheduled again.
     */
    private Timer mVirtualTimer;
    /**
     * Floor for reported positions after a seek. If seekTo(5000000) is followed by an engine
     * report of 4990000, getCurrentTimestamp returns 5000000, so effects and the listener never
     * see a time before the seek target.
     */
    private long mLastSeekPoint = 0;
    /**
     * Gates updateTextEffect: when false, the manager keeps whatever text effect and data it
     * already has.
     */
    private boolean mDrawText = true;
    /**
     * Raised by onEffectConflict and cleared only by updateEffectsConflict.
     */
    private boolean mEffectsConflict = false;
    /**
     * Runs on the main thread whatever thread posts to it, and it handles every message the same
     * way regardless of its what value.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Calling with true applies pending effect requests at this position before anything
            // is reported.
            final long pts = getCurrentTimestamp(true);
            // Reads the position a second time; past the movie length nothing is reported and the
            // observers are not advanced.
            if (getCurrentTimestamp() <= MOVIE.getMovieLength()) {
                try {
                    // Position is divided by 1000 before reporting. getMediaDuration scales
                    // millisecond metadata by 1000, so the listener gets milliseconds. A null
                    // listener only prints the exception.
                    mPlaybackListener.onUpdatePosition(pts / 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                EFFECT_OBSERVER.currentIteration(pts);
                CUT_OBSERVER.currentIteration(pts);
            }
        }
    };
    /**
     * Constructors and playMovie reset this to false (cut mode). enableInstantActions(true)
     * switches updateEffects and onEosReached to effect-recording mode.
     */
    private boolean mHasEffect = true;

    /**
     * Builds observers and engine on the same movie, then sizes the surface. It validates the
     * movie only at the end and throws InvalidParameterException for an unsupported one. The
     * shared MovieTimer starts at 0.
     */
    public DZEffectsPlayer(GDMovie movie, HashMap<String, Object> movieFlavour, GLSurfaceView glSurfaceView,
                           IPlaybackListener callbackObj) {
        mHasEffect = false;
        MOVIE = movie;
        mGLSurfaceView = glSurfaceView;
        mMovieFlavour = movieFlavour;
        EFFECT_OBSERVER = new EffectObserver(movie, DZEffectsPlayer.this);
        CUT_OBSERVER = new CutObserver(MOVIE, DZEffectsPlayer.this);
        MEDIA_PLAYER = new PlaybackEngine(MOVIE, DZEffectsPlayer.this);
        mPlaybackListener = callbackObj;
        try {
            // Rotation failures are printed and ignored, leaving mRotation at 0.
            updateRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMovieSizeHandler = new MovieSizeHandler();
        // new Handler() binds to the calling thread's Looper, so this constructor has to run on a
        // thread that has one.
        MESSAGE_DISPATCHER = new PlayerMessenger(new Handler(), callbackObj);
        // Surface size must be computed before the resolution handler, which is built from that
        // width and height.
        mMovieSizeHandler.calculateSurfaceSize(MOVIE);
        RESOLUTION_HANDLER = new VideoResolutionHandler(mMovieSizeHandler.getWidth(),
                mMovieSizeHandler.getHeight());
        if (!movie.isValidMovie()) {
            throw new InvalidParameterException("Unsupported format");
        }
        MovieTimer.getInstance().setCurrentTime(0);
    }

    /**
     * Same setup as the other constructor, but the engine is told whether to use a GPU decoder.
     * This one skips the movie validity check and sets the MovieTimer to -1 instead of 0.
     */
    public DZEffectsPlayer(GDMovie movie, HashMap<String, Object> movieFlavour, GLSurfaceView glSurfaceView,
                           IPlaybackListener callbackObj, boolean useGPUDecoderIfAvailable) {
        mHasEffect = false;
        MOVIE = movie;
        mGLSurfaceView = glSurfaceView;
        mMovieFlavour = movieFlavour;
        EFFECT_OBSERVER = new EffectObserver(movie, DZEffectsPlayer.this);
        CUT_OBSERVER = new CutObserver(MOVIE, DZEffectsPlayer.this);
        MEDIA_PLAYER = new PlaybackEngine(MOVIE, DZEffectsPlayer.this, useGPUDecoderIfAvailable);
        mPlaybackListener = callbackObj;
        try {
            updateRotation();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mMovieSizeHandler = new MovieSizeHandler();
        MESSAGE_DISPATCHER = new PlayerMessenger(new Handler(), callbackObj);
        mMovieSizeHandler.calculateSurfaceSize(MOVIE);
        RESOLUTION_HANDLER = new VideoResolutionHandler(mMovieSizeHandler.getWidth(),
                mMovieSizeHandler.getHeight());
        MovieTimer.getInstance().setCurrentTime(-1);
    }


    /**
     * Stops position reporting. Pausing, stopping, conflicts and end-of-stream all go through
     * here.
     */
    private void cancelTimer() {
        if (mVirtualTimer != null) {
            mVirtualTimer.cancel();
            mVirtualTimer = null;
        }
    }

    /**
     * Static helper that delegates to MediaValidator and returns its list of results for the given
     * conditions.
     */
    public static ArrayList<Integer> checkFileValidity(String path, ArrayList<Integer> validityCondition) {
        return MediaValidator.checkFileValidityOnStats(path, validityCondition);
    }

    /**
     * Returns duration metadata times 1000, so "12345" yields 12345000. A missing or unparsable
     * value, or any exception while opening the file, yields 0.
     */
    public static long getMediaDuration(String path) {
        long mediaLength = 0;
        try {
            MediaMetadataRetriever retreiver = new MediaMetadataRetriever();
            retreiver.setDataSource(path);
            String mediaTotalTimestamp = retreiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retreiver.release();
            try {
                mediaLength = Long.parseLong(mediaTotalTimestamp) * 1000;
            } catch (NumberFormatException n) {
                //This is ok - some file formats do not support duration!
            }
        } catch (Exception e) {
            //This is ok - inconsistent file formats can cause exceptions.
        }
        return mediaLength;
    }

    /**
     * Current audio is reset to 100 while the request becomes the flavour's default_filter_id. The
     * first update then sees a change and applies the default. A missing key makes the unboxing at
     * the last line throw NullPointerException.
     */
    private void loadAudioModule(HashMap<String, Object> info) {
        // 100 is the audio id without any effect
        mCurrentAudioEffect = 100;
        mCurrentAudioInfo = DZDataProvider.audioEffectInfoForEffect((Integer) info
                .get("default_filter_id"));
        mNewAudioEffect = ((Integer) info.get("default_filter_id"));

    }

    private void loadTextModule() {
        // 200 is the text id without any effect
        mCurrentTextEffect = 200;
        mNewTextEffect = mCurrentTextEffect;
    }

    /**
     * Stores the flavour id on the movie and resets video to 0. The manager's setFlavor runs later
     * on the GL thread through queueEvent, so mEffectsManager must exist by the time that runnable
     * executes.
     */
    private void loadVideoModule(final HashMap<String, Object> info, final GLSurfaceView surfaceView) {
        MOVIE.setFlavourID((Integer) info.get("FLAVOUR_ID"));
        mNewVideoEffect = 0;
        mCurrentVideoEffect = mNewVideoEffect;
        surfaceView.queueEvent(new Runnable() {
            public void run() {
                mEffectsManager.setFlavor(DZDataProvider.flavourInfoForFlavourID(MOVIE.getFlavourID()));
            }
        });
    }

    /**
     * Only records the request; it takes effect on the next updateAudioEffectAtTime.
     */
    private void onUpdateAudioFilter(HashMap<String, Object> info) {
        mNewAudioEffect = ((Integer) info.get("FILTER_ID"));
    }

    /**
     * Applies or records the requested audio effect at timestamp. In effect mode, when
     * GateKeepClass reports isAudioIAOwned false, the filter is applied directly if the timeline
     * is free (100) or has an open segment, and nothing is recorded. If another recorded effect
     * covers the time, the request drops to 100, playback pauses and the listener hears the action
     * ended.
     */
    private void updateAudioEffectAtTime(long timestamp) {
        if (!GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(mNewAudioEffect)
                && mHasEffect) {
            boolean needToClose = MOVIE.getLastOpenAudioSegment(timestamp) != null;
            if (MOVIE.getCurrentAudioEffect(timestamp) == 100 || needToClose) {
                if (needToClose) {
                    // Closes the still-open segment first, so the directly applied filter doesn't
                    // extend a recorded one.
                    EFFECT_OBSERVER.closeOpenAudioEffectAtTime(timestamp);
                }
                HashMap<String, Object> audioInfo = DZDataProvider.audioEffectInfoForEffect(mNewAudioEffect);
                mCurrentAudioEffect = mNewAudioEffect;
                MEDIA_PLAYER.applyAudioFilter(audioInfo);
                return;
            } else {
                mNewAudioEffect = mCurrentAudioEffect = 100;
                if (MEDIA_PLAYER.pause()) {
                    cancelTimer();
                }
                if (mInstantActionListener != null) {
                    mInstantActionListener.onEndOfAudioInstantAction();
                }
            }
        }
        // Each recorded audio segment gets a colour picked by a random index from the data
        // provider.
        String randomEffectColor = DZDataProvider.getColorAt(DZDazzleApplication.getRandomAudioColor());
        EFFECT_OBSERVER.startAudioEffectAtTime(timestamp, mNewAudioEffect, randomEffectColor);
        // Syncs playback with whatever the timeline holds at this time, which may be an effect
        // recorded earlier rather than the one just requested.
        if (mCurrentAudioEffect != MOVIE.getCurrentAudioEffect(timestamp)) {

            HashMap<String, Object> tempInfo = DZDataProvider.audioEffectInfoForEffect(MOVIE.getCurrentAudioEffect(timestamp));
            if (mHasEffect) {
                updateAudioFilter(tempInfo, MOVIE.getCurrentAudioEffect(timestamp));
                mCurrentAudioInfo = DZDataProvider.audioEffectInfoForEffect(mCurrentAudioEffect = MOVIE
                        .getCurrentAudioEffect(timestamp));
            }
        }
    }

    /**
     * Attaches a background music clip when filterId is in Utils.BACKGROUND_MUSIC_ID, then applies
     * the filter and returns the engine's result. The scan stops at the first match, so
     * stopPrevious is set only if the current effect appears earlier in the list. With list [a,
     * b], current a and new b, it stops a and attaches b; with current b and new a, the loop
     * breaks at index 0 and nothing is stopped.
     */
    private boolean updateAudioFilter(HashMap<String, Object> info, int filterId) {
        boolean stopPrevious = false;
        boolean attach = false;
        for (int audioId : Utils.BACKGROUND_MUSIC_ID) {
            if (filterId == audioId) {
                attach = true;
                break;
            } else if (mCurrentAudioEffect == audioId)
                stopPrevious = true;
        }
        if (stopPrevious) {
            MEDIA_PLAYER.stopAudioClip();
        }
        if (attach) {
            try {
                // A missing file raises IOException, which is only printed. The clip is not
                // attached, but the filter is still applied below.
                File clip = new File((String) info.get("FLAVOUR_AUDIO_PATH"));
                if (!clip.exists()) {
                    throw new IOException(clip.getAbsolutePath() + " not exists");
                }
                long currentTimestamp = getCurrentTimestamp(false);
                // For owned clips the segment end is worked out up front. For example, position
                // 2000000 plus clip length 10000000 gives 12000000. That is clamped to a movie
                // length of 8000000, then cut back to 6000000 if a conflicting audio segment
                // starts there (-1 means none). The open segment is closed at that end.
                if (GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(filterId)) {
                    long maxTimestamp = currentTimestamp + getMediaDuration(clip.getAbsolutePath());
                    if (maxTimestamp >= MOVIE.getMovieLength()) {
                        maxTimestamp = MOVIE.getMovieLength();
                    }
                    long occupationTimestamp = MOVIE.getAudioConflictStartTime(currentTimestamp, maxTimestamp);
                    maxTimestamp = (occupationTimestamp > -1) ? occupationTimestamp : maxTimestamp;
                    closeOpenAudioEffectAtTime(maxTimestamp);
                    if (mInstantActionListener != null) {
                        mInstantActionListener.onEndOfAudioInstantAction();
                    }
                    // Advances the observer straight to the computed end so that the closed
                    // segment is processed at once.
                    EFFECT_OBSERVER.currentIteration(maxTimestamp);
                }
                MEDIA_PLAYER.setAudioClip(clip);
                isAudioClipActive = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(mEffectsManager != null) {
            mEffectsManager.resetQueue();
        }
        // Runs even when attaching failed, so the filter info still reaches the engine.
        return MEDIA_PLAYER.applyAudioFilter(info);
    }

    private void updateCutEffect(long timestamp) {
        CUT_OBSERVER.startCutEffectAtTime(timestamp, mNewCutId);
    }

    /**
     * Effect mode updates audio (optional), video and text and then advances the effect observer.
     * Cut mode checks for a clip change, starts or continues a cut with mNewCutId and advances the
     * cut observer. Video and text are never touched in cut mode.
     */
    private void updateEffects(long timestamp, boolean includeAudio) {
        if (mHasEffect) {
            if (includeAudio)
                updateAudioEffectAtTime(timestamp);
            updateTimeManagerVideoEffectAtTime(timestamp);
            updateTimeManagerTextEffectAtTime(timestamp);
            EFFECT_OBSERVER.currentIteration(timestamp);
        } else {
            CUT_OBSERVER.checkForClipChange(timestamp, mNewCutId);
            updateCutEffect(timestamp);
            CUT_OBSERVER.currentIteration(timestamp);
        }
    }

    /**
     * Reads rotation from the media of the clip at time 0. Parse and null failures leave mRotation
     * unchanged, the retriever is released in finally either way, and any other exception is
     * printed.
     */
    private void updateRotation() {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(MOVIE.getClipAtTime(0).getMediaPath());
            try {
                mRotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException n) {
                n.printStackTrace();
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every drawFrame. It pushes the current text effect and data to the manager only
     * when both the manager exists and text drawing is enabled.
     */
    private void updateTextEffect() {
        if (mEffectsManager != null) {
            if (mDrawText) {
                mEffectsManager.setTextEffect(mCurrentTextEffect);
                mEffectsManager.setTextData(mCurrentTextData);
            }
        }
    }

    /**
     * When the requested video id is not owned, it is set on the engine directly and nothing is
     * recorded. Mode 2 is used for 49, mode 0 for 50 and mode 1 for any other id. Otherwise the
     * request is recorded with a random colour, and in effect mode the timeline's effect at this
     * time is applied, but only when it differs from the current one.
     */
    private void updateTimeManagerVideoEffectAtTime(long timestamp) {
        if (!GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(mNewVideoEffect)) {
            MEDIA_PLAYER.setVideoFilter(mNewVideoEffect);
            if (mNewVideoEffect == 49) {
                MEDIA_PLAYER.setVideoMode(2);
            } else if (mNewVideoEffect == 50) {
                MEDIA_PLAYER.setVideoMode(0);
            } else
                MEDIA_PLAYER.setVideoMode(1);
        } else {
            String randomEffectColor = DZDataProvider.getColorAt(DZDazzleApplication.getRandomColor());
            EFFECT_OBSERVER.startVideoEffectAtTime(timestamp, mNewVideoEffect, randomEffectColor);
            if (!mHasEffect)
                return;
            int filterIndex = MOVIE.getCurrentVideoEffect(timestamp);
            if (filterIndex != mCurrentVideoEffect) {
                mCurrentVideoEffect = filterIndex;
                if (mCurrentVideoEffect == 50) {
                    MEDIA_PLAYER.setVideoMode(0);
                } else if (mCurrentVideoEffect == 49) {
                    MEDIA_PLAYER.setVideoMode(2);
                } else
                    MEDIA_PLAYER.setVideoMode(1);
                MEDIA_PLAYER.setVideoFilter(mCurrentVideoEffect);
            }
        }
    }

    /**
     * Called on every drawFrame. For a non-owned request it either applies the effect and speed
     * directly when the timeline is free or open, or pauses and ends the video action when a
     * recorded effect is in the way. It then pushes the current effect, and if the manager reports
     * a positive getIaDuration it closes the segment at a computed end. A failed setVideoEffect
     * stops here.
     */
    private void updateVideoEffect() {
        if (mEffectsManager != null) {
            if (!GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(mNewVideoEffect)) {
                // Uses the non-updating overload so that reading the position here doesn't
                // re-enter updateEffects.
                final long timestamp = getCurrentTimestamp();
                boolean needToClose = MOVIE.getLastOpenVideoSegment(timestamp) != null;
                if (MOVIE.getCurrentVideoEffect(timestamp) == 0 || needToClose) {
                    if (needToClose) {
                        EFFECT_OBSERVER.closeOpenVideoEffectAtTime(timestamp);
                        mCurrentVideoEffect = 0;
                    }
                    mEffectsManager.setVideoEffect(mNewVideoEffect);
                    mEffectsManager.setVideoSpeedEffect(mNewVideoEffect);
                    return;
                } else {
                    if (MEDIA_PLAYER.pause()) {
                        cancelTimer();
                    }
                    if (mInstantActionListener != null) {
                        mInstantActionListener.onEndOfVideoInstantAction();
                    }
                }
            }
            boolean effectSuccess = mEffectsManager.setVideoEffect(mCurrentVideoEffect);
            mEffectsManager.setVideoSpeedEffect(mCurrentVideoEffect);
            if (!effectSuccess)
                return;
            long effectTime = mEffectsManager.getIaDuration();
            if (effectTime > 0) {
                final long timestamp = getCurrentTimestamp(false);
                // Same end calculation as for audio clips: position plus duration, clamped to the
                // movie length, then pulled back to the start of any conflicting video segment.
                long maxTimestamp = timestamp + effectTime;
                if (maxTimestamp >= MOVIE.getMovieLength()) {
                    maxTimestamp = MOVIE.getMovieLength();
                }
                long occupationTimestamp = MOVIE.getVideoConflictStartTime(timestamp, maxTimestamp);
                maxTimestamp = (occupationTimestamp > -1) ? occupationTimestamp : maxTimestamp;
                closeOpenVideoEffectAtTime(maxTimestamp);
                if (mInstantActionListener != null) {
                    mInstantActionListener.onEndOfVideoInstantAction();
                }
                EFFECT_OBSERVER.currentIteration(maxTimestamp);
            }
        }
    }

    /**
     * Requests a cut (301) and runs an update immediately, so in cut mode the cut starts at the
     * current position.
     */
    public void applyCutEffect() {
        mNewCutId = 301;
        getCurrentTimestamp(true);
    }

    /**
     * Ends the cut request, runs an update so the observer sees 300, then tells the listener the
     * cut was blocked.
     */
    @Override
    public void blockCutSlider() {
        mNewCutId = 300;
        getCurrentTimestamp(true);
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_CUT_BLOCKED, null, null);
    }

    /**
     * removeFilter(1) clears the video request and removeFilter(0) just runs another update.
     * Recorded effects are reset only when removeEffects is true and the new flavour id is neither
     * 400 nor 0. The manager gets the flavour on the GL thread, and the engine's applyFlavour
     * result is returned.
     */
    public boolean changeFlavour(final HashMap<String, Object> info, boolean removeEffects) {
        removeFilter(1);
        removeFilter(0);
        MOVIE.setFlavourID((Integer) info.get("FLAVOUR_ID"));
        if (((int) info.get("FLAVOUR_ID") != 400) &&
                ((int) info.get("FLAVOUR_ID") != 0) && removeEffects)
            EFFECT_OBSERVER.resetEffect();
        mMovieFlavour = info;
        mGLSurfaceView.queueEvent(new Runnable() {
            public void run() {
                mEffectsManager.setFlavor(info);
            }
        });
        return MEDIA_PLAYER.applyFlavour(info);
    }

    public void changeMixFactor(int factorValue) {
        MEDIA_PLAYER.setMixFactor(factorValue);
    }

    public boolean checkForClipChange(ArrayList<GDCutSegment> cutSegments) {
        return MOVIE.checkForClipChange(cutSegments);
    }

    /**
     * Releases in two independently guarded blocks, so a failure while releasing the messenger or
     * SurfaceTexture doesn't stop the effects manager from being released. Exceptions in either
     * block are swallowed.
     */
    public void cleanup() {
        try {
            mInstantActionListener = null;
            if (MESSAGE_DISPATCHER != null) {
                MESSAGE_DISPATCHER.release();
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        } catch (Exception e) {
        }
        try {
            if (mEffectsManager != null) {
                // The listener is detached before releasing, so release can't call back into a
                // listener that is going away.
                mEffectsManager.setInstantActionListener(null);
                mEffectsManager.audioRelease();
                mEffectsManager.release(false);
                mEffectsManager = null;
            }
        } catch (Exception e) {
        }
        mGLSurfaceView = null;
        mCurrentAudioInfo = null;
        mSurfaceTexture = null;
        mMovieFlavour = null;
        mCurrentTextData = null;
    }

    /**
     * Resetting the request to 100 stops the next update from reopening the effect just closed.
     */
    public void closeOpenAudioEffectAtTime(long timestamp) {
        mNewAudioEffect = 100;
        EFFECT_OBSERVER.closeOpenAudioEffectAtTime(timestamp);
    }

    /**
     * The timestamp argument is ignored and replaced by the engine position.
     */
    public void closeOpenCutAtTime(long timestamp) {
        timestamp = MEDIA_PLAYER.getPosition();
        mNewCutId = 300;
        CUT_OBSERVER.closeOpenCutAtTime(timestamp);
    }

    /**
     * Closes video and audio at one shared engine position, so both segments end at the same time.
     */
    @Override
    public void closeOpenEffect() {
        long timestamp = MEDIA_PLAYER.getPosition();
        closeOpenVideoEffectAtTime(timestamp);
        closeOpenAudioEffectAtTime(timestamp);
    }

    /**
     * Resets the text request to 200 before closing, so text isn't reopened on the next update.
     */
    public void closeOpenTextEffectAtTime(long timestamp, TextData data) {
        mNewTextEffect = 200;
        EFFECT_OBSERVER.closeOpenTextEffectAtTime(timestamp, data);
    }

    public void closeOpenVideoEffectAtTime(long timestamp) {
        mNewVideoEffect = 0;
        EFFECT_OBSERVER.closeOpenVideoEffectAtTime(timestamp);
    }

    public void deleteTextLastOpenSegment(long timestamp) {
        EFFECT_OBSERVER.deleteTextLastOpenSegment(timestamp);
    }

    /**
     * updateTexImage must run first. It latches the newest decoded frame, and getTransformMatrix
     * then reflects that frame; both need the GL context the SurfaceTexture is attached to.
     * Without an overlay, scaling is applied to the texture transform and the rotation matrix is
     * passed separately. With an overlay, scaling is applied to the rotation matrix and the raw
     * texture transform is passed. A NullPointerException, for example before
     * setSurfaceParameters, is only printed.
     */
    public void drawFrame() {
        try {
            mSurfaceTexture.updateTexImage();
            updateVideoEffect();
            updateTextEffect();
            mSurfaceTexture.getTransformMatrix(TRANSFORM_MATRIX);
            if (!mEffectsManager.hasOverlay()) {
                RESOLUTION_HANDLER.getRotationCorrectionMatrix(GlUtil.IDENTITY_MATRIX, ROTATION_CORRECTION_MATRIX);
                RESOLUTION_HANDLER.applyVideoScaling(TRANSFORM_MATRIX, MVP_MATRIX);
                mEffectsManager.drawFrame(mTextureId, MVP_MATRIX, ROTATION_CORRECTION_MATRIX);
            } else {
                RESOLUTION_HANDLER.getRotationCorrectionMatrix(GlUtil.IDENTITY_MATRIX, ROTATION_CORRECTION_MATRIX);
                RESOLUTION_HANDLER.applyVideoScaling(ROTATION_CORRECTION_MATRIX, MVP_MATRIX, true);
                mEffectsManager.drawFrame(mTextureId, TRANSFORM_MATRIX, MVP_MATRIX);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    public ArrayList<GDEffectTrackSegment> duplicateTracks() {
        return MOVIE.getDuplicateAllTextTracks();
    }

    /**
     * true selects effect-recording mode and false selects cut mode in updateEffects and
     * onEosReached.
     */
    public void enableInstantActions(boolean enable) {
        mHasEffect = enable;
    }

    public void endOpenCutSegment() {
        mNewCutId = 300;
    }

    public int getCurrentAudioEffect() {
        return mCurrentAudioEffect;
    }

    public int getCurrentFilter() {
        return mEffectsManager.getCurrentFilter();
    }

    public int getCurrentFlavour() {
        return mEffectsManager.getCurrentFlavour();
    }

    public HashMap<String, Object> getCurrentFlavourObject() {
        return mEffectsManager.getCurrentFlavourObject();
    }

    public int getCurrentTextEffect() {
        return mEffectsManager.getCurrentTextEffect();
    }

    /**
     * Engine position raised to the last seek point. When updateEffect is true it also runs
     * updateEffects with audio included at that position, so every caller passing true acts on
     * pending requests.
     */
    public long getCurrentTimestamp(boolean updateEffect) {
        long timestamp = MEDIA_PLAYER.getPosition();
        if (timestamp < mLastSeekPoint) {
            timestamp = mLastSeekPoint;
        }
        if (updateEffect) {
            updateEffects(timestamp, true);
        }
        return timestamp;
    }

    /**
     * Returns 0 (no video effect) before setSurfaceParameters has created the manager.
     */
    public int getCurrentVideoEffect() {
        return mEffectsManager == null ? 0 : mEffectsManager.getCurrentVideoEffect();
    }

    public ArrayList<GDCutSegment> getDuplicateCutSegment() {
        return MOVIE.getDuplicateCutTracks();
    }

    public int getMovieHeight() {
        return mMovieSizeHandler.getHeight();
    }

    public int getMovieWidth() {
        return mMovieSizeHandler.getWidth();
    }

    public TextData getTextData() {
        if (mEffectsManager != null) {
            return mEffectsManager.getTextData();
        }
        return null;
    }

    public ArrayList<TextData> getTextDataArray() {
        return MOVIE.getAllTextDataArrays();
    }

    public boolean isEffectsConflict() {
        return mEffectsConflict;
    }

    public boolean isPaused() {
        return MEDIA_PLAYER.isPaused();
    }

    /**
     * A NullPointerException from the engine is printed and reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return MEDIA_PLAYER.isPlaying();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The buffering flag travels as the message's first argument.
     */
    @Override
    public void onBufferingStateChanged(boolean bufferingActive) {
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_BUFFERING, bufferingActive, null);
    }

    /**
     * Ends the open cut request, applies it at the current position, then notifies the listener.
     */
    @Override
    public void onCutConflict() {
        mNewCutId = 300;
        getCurrentTimestamp(true);
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_CUT_CONFLICT, null, null);
    }

    /**
     * Pausing also cancels the timer. The type decides which end-of-action callback fires: 1
     * video, 0 audio, 3 text. Any other value only pauses and sets the flag.
     */
    @Override
    public void onEffectConflict(int effectType) {
        mEffectsConflict = true;
        pausePlayer();
        // 1: video, 0: audio, 3: text
        if (effectType == 1) {
            if (mInstantActionListener != null) {
                mInstantActionListener.onEndOfVideoInstantAction();
            }
        } else if (effectType == 0) {
            if (mInstantActionListener != null) {
                mInstantActionListener.onEndOfAudioInstantAction();
            }
        } else if (effectType == 3) {
            if (mInstantActionListener != null) {
                mInstantActionListener.onEndOfTextInstantAction();
            }
        }
    }


    /**
     * Clears every request (video 0, audio 100, text 200, cut 300) and then runs the updateEffects
     * steps at the movie length rather than the engine position, so open segments close at the
     * very end. setTextFilter already runs one update without audio before that. Every
     * end-of-stream also goes through onCutConflict, so the listener receives MSG_CUT_CONFLICT
     * before MSG_END_OF_STREAM.
     */
    @Override
    public void onEosReached() {
        setVideoEffect(0);
        onUpdateAudioFilter(DZDataProvider.audioEffectInfoForEffect(100));
        setTextFilter(200, null);
        endOpenCutSegment();
        long currentTimeStamp = MOVIE.getMovieLength();
        if (mHasEffect) {
            updateAudioEffectAtTime(currentTimeStamp);
            updateTimeManagerVideoEffectAtTime(currentTimeStamp);
            updateTimeManagerTextEffectAtTime(currentTimeStamp);
            EFFECT_OBSERVER.currentIteration(currentTimeStamp);
        } else {
            CUT_OBSERVER.checkForClipChange(currentTimeStamp, mNewCutId);
            updateCutEffect(currentTimeStamp);
            CUT_OBSERVER.currentIteration(currentTimeStamp);
        }
        onCutConflict();
        cancelTimer();
        if (mInstantActionListener != null) {
            mInstantActionListener.onEndOfVideoInstantAction();
            mInstantActionListener.onEndOfAudioInstantAction();
            mInstantActionListener.onEndOfTextInstantAction();
        }
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_END_OF_STREAM, null, null);
    }

    @Override
    public void onErrorFromDecoder(String error) {
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_ERROR, error, null);
    }

    @Override
    public void onMediaPaused() {
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_PAUSED, null, null);
    }

    @Override
    public void onMediaSeek() {
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_SEEK, null, null);
    }

    /**
     * Forwarded with delay argument 20, unlike most callbacks, which are sent immediately.
     */
    @Override
    public void onPlayerReleased() {
        MESSAGE_DISPATCHER.sendDelayed(MESSAGE_DISPATCHER.MSG_RELEASED, null, null, 20);
    }

    @Override
    public void onPlayerRestart() {
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_RESTART, null, null);
    }

    /**
     * Forwarded with delay argument 10.
     */
    @Override
    public void onPlayerSetUp() {
        MESSAGE_DISPATCHER.sendDelayed(MESSAGE_DISPATCHER.MSG_SETUP, null, null, 10);
    }

    /**
     * Asks the GLSurfaceView to render a frame for the new decoded frame.
     */
    @Override
    public void onSyncFrameAvailable() {
        mGLSurfaceView.requestRender();
    }

    /**
     * Position reports go through mHandler instead, so this engine callback does nothing.
     */
    @Override
    public void onUpdatePosition(long position) {
    }

    /**
     * The frame resolution must be stored before the rotation value is set.
     * setRotationCorrectionValue returns the scaling type used to choose the view orientation, and
     * the same handler's correction value goes with it. Needs mEffectsManager to exist.
     */
    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        int scalingType;
        RESOLUTION_HANDLER.setVideoFrameResolution(width, height, rotation);
        scalingType = RESOLUTION_HANDLER.setRotationCorrectionValue(rotation);
        mEffectsManager.setViewOrientation(Orientation.getOrientation(scalingType), RESOLUTION_HANDLER.getRotationCorrectionValue());
        MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_RESOLUTION, width, height);
    }

    /**
     * The timer is cancelled before pausing, so no further position messages are posted.
     */
    public boolean pausePlayer() {
        cancelTimer();
        return MEDIA_PLAYER.pause();
    }

    /**
     * Requires setSurfaceParameters first, since mEffectsManager and mSurfaceTexture are used
     * here. It returns to cut mode with no seek floor, loads audio, video and text state from the
     * flavour map, and passes the audio info from loadAudioModule to the engine's start.
     */
    public void playMovie() {
        if (!MOVIE.isValidMovie()) {
            Log.e(TAG, "DZEffectsPlayer: invalid movie");
            throw new InvalidParameterException("Unsupported movie");
        }
        mHasEffect = false;
        mLastSeekPoint = 0;
        loadAudioModule(mMovieFlavour);
        loadVideoModule(mMovieFlavour, mGLSurfaceView);
        loadTextModule();
        mEffectsManager.resetTime();
        MEDIA_PLAYER.start(mMovieFlavour, mEffectsManager, mCurrentAudioInfo, mSurfaceTexture);
    }

    /**
     * Resets the current ids to their none values and clears the manager's effects. The requested
     * ids are left as they are, and the updates then run at the engine position in either mode.
     */
    public void removeCurrentEffects() {
        long timestamp = MEDIA_PLAYER.getPosition();
        mCurrentVideoEffect = 0;
        mCurrentAudioEffect = 100;
        mCurrentTextEffect = 200;
        mCurrentTextData = null;
        mEffectsManager.removeCurrentEffects();
        updateAudioEffectAtTime(timestamp);
        updateTimeManagerVideoEffectAtTime(timestamp);
        updateTimeManagerTextEffectAtTime(timestamp);
        EFFECT_OBSERVER.currentIteration(timestamp);
    }

    /**
     * Only type 1 clears a request. Any type then runs an update at the current position, so type
     * 0 just reapplies the pending audio request.
     */
    public void removeFilter(int type) {
        // 1: video filter, 0: audio filter
        if (type == 1) {
            setVideoEffect(0);
        }
        getCurrentTimestamp(true);
    }

    /**
     * Starts the timer (a no-op if one is running) and applies effects at the current position
     * before resuming the engine.
     */
    public boolean resumePlayer() {
        onUpdatePosition();
        getCurrentTimestamp(true);
        return MEDIA_PLAYER.resume();
    }

    /**
     * Clamps the target into [0, movie length], so -5 becomes 0 and anything past the end becomes
     * the length. The clamped value becomes the seek floor. When paused, effects are applied
     * without audio and the frame is refreshed so the still image shows the new position. If
     * seeking is unavailable, MSG_SEEK is still sent and false is returned.
     */
    public boolean seekTo(long timestamp) {
        if (MEDIA_PLAYER.canSeek()) {
            if (timestamp > MOVIE.getMovieLength()) {
                timestamp = MOVIE.getMovieLength();
            }
            if (timestamp < 0) {
                timestamp = 0;
            }
            mLastSeekPoint = timestamp;
            MEDIA_PLAYER.prepareSeek(timestamp);
            if (MEDIA_PLAYER.isPaused()) {
                updateEffects(timestamp, false);
                MEDIA_PLAYER.refreshFrame(timestamp);
            }
            return MEDIA_PLAYER.completeSeek(timestamp);
        } else {
            MESSAGE_DISPATCHER.sendMessage(MESSAGE_DISPATCHER.MSG_SEEK, null, null);
            Log.w(TAG, "seekTo: failed");
            return false;
        }
    }

    public void setDrawText(boolean draw) {
        mDrawText = draw;
    }

    /**
     * FILTER_TYPE 0 clears the video request and records FILTER_ID as the audio request. Type 1
     * records the video request and runs an extra update. Other types only run the final update.
     * Both keys are unboxed whatever the type, so a missing one throws NullPointerException.
     */
    public void setFilter(HashMap<String, Object> filterInfo) {
        int filterType = (Integer) filterInfo.get("FILTER_TYPE");
        int filterId = (Integer) filterInfo.get("FILTER_ID");

        switch (filterType) {
            case 0:
                removeFilter(1);
                onUpdateAudioFilter(filterInfo);
                break;
            case 1:
                setVideoEffect(filterId);
                removeFilter(0);
                break;
        }
        getCurrentTimestamp(true);
    }

    public void setInstantActionListener(CutObserver.ICutObserverCallback instantActionListener) {

    }

    public void setMovie(GDMovie mv) {
        MOVIE = mv;
    }

    /**
     * Updates the messenger's listener and the one the position handler reports to, so both paths
     * reach the new listener.
     */
    public void setPlayerControllerListener(IPlaybackListener listener) {
        MESSAGE_DISPATCHER.setListener(listener);
        mPlaybackListener = listener;
    }

    public void setPostEditing(boolean postEditing) {
        mEffectsManager.setPostEditing(postEditing);
    }

    public void setPrecisionMode(boolean enable) {
        MEDIA_PLAYER.setPrecisionMode(enable);
    }

    /**
     * Creates the effects manager from the current video effect and the engine's frame source, and
     * attaches any listener set earlier. The SurfaceTexture is created last, on the texture the
     * manager just made. Note the view size is passed as width, height.
     */
    public void setSurfaceParameters(int viewPortHeight, int viewPortWidth, int defaultFilterId) {
        mEffectsManager = new DZInstantEffectsManager(mCurrentVideoEffect, MEDIA_PLAYER.getFrameSource(), defaultFilterId);
        mEffectsManager.setInstantActionListener(mInstantActionListener);
        mEffectsManager.setViewOrientation(Orientation.getOrientation(mRotation));
        mTextureId = mEffectsManager.createTextureObject();
        mEffectsManager.setViewSize(viewPortWidth, viewPortHeight);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
    }

    public void setTextData(TextData textData) {
        if (mEffectsManager != null) {
            mEffectsManager.setTextData(textData);
        }
    }

    /**
     * Stores the text request and data, then runs updates without audio at the current position.
     */
    public void setTextFilter(int effect, TextData textData) {
        mNewTextEffect = effect;
        mCurrentTextData = textData;
        updateEffects(getCurrentTimestamp(), false);
    }

    public void setTextMode(boolean textDrawn) {
        mEffectsManager.setTextMode(textDrawn);
    }

    /**
     * Only records the request; drawFrame and the next update apply it.
     */
    public void setVideoEffect(int effect) {
        mNewVideoEffect = effect;
    }

    public void setupView(GLSurfaceView surfaceView) {
        mGLSurfaceView = surfaceView;
    }

    public boolean stopPlayer() {
        cancelTimer();
        return MEDIA_PLAYER.stop();
    }

    public void updateAllEffects() {
        getCurrentTimestamp(true);
    }

    /**
     * Empties the movie's cut segments and adds each given segment to the clip that contains its
     * movie start time.
     */
    public void updateCutTrack(ArrayList<GDCutSegment> tmpCutSegments) {
        MOVIE.deleteAllCuSegments();
        for (int i = 0; i < tmpCutSegments.size(); i++) {
            final GDCutSegment cutSegment = tmpCutSegments.get(i);
            long currentTime = cutSegment.getMovieStartTime();
            MOVIE.getClip(currentTime).addCutSegment(cutSegment);
            Log.e(TAG, "updateCutTrack: invalid cutSegment handle this");
        }
    }


    public void updateEffectsConflict() {
        mEffectsConflict = false;
    }

    /**
     * The two lists are paired by index, and each segment must be a GDTextEffectTrackSegment.
     * After all text segments are deleted, each one gets its TextData and is added to the clip at
     * its start time. Any exception is printed and ends the loop, leaving only the segments added
     * before it.
     */
    public void updateTextTracks(ArrayList<GDEffectTrackSegment> segmentArrayList, ArrayList<TextData> array) {
        try {
            MOVIE.deleteAllTextSegments();
            int i = 0;
            for (GDEffectTrackSegment segment : segmentArrayList) {
                long currentTime = segment.getMovieStartTime();
                GDMovieClip clip = MOVIE.getClip(currentTime);
                TextData textData = array.get(i);
                ((GDTextEffectTrackSegment) segment).updateTextData(textData);
                clip.getTextEffectTrack().addTrack(segment);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timestamp argument is replaced by the raw engine position, which is not raised to the
     * seek floor. In effect mode the current text effect and data are then read back from the
     * movie timeline.
     */
    public void updateTimeManagerTextEffectAtTime(long timestamp) {
        timestamp = MEDIA_PLAYER.getPosition();
        EFFECT_OBSERVER.startTextEffectAtTime(timestamp, mNewTextEffect, mCurrentTextData);
        if (mHasEffect) {
            mCurrentTextEffect = MOVIE.getCurrentTextEffect(timestamp);
            mCurrentTextData = MOVIE.getCurrentTextData(timestamp);
        }
    }

    /**
     * Starts at most one fixed-rate timer, firing first at once and then every 33 ms on the
     * Timer's own thread. Each tick posts message 1 to mHandler, and any exception while posting
     * is swallowed.
     */
    public void onUpdatePosition() {
        if (mVirtualTimer == null) {
            mVirtualTimer = new Timer();
            mVirtualTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        mHandler.obtainMessage(1).sendToTarget();
                    } catch (Exception e) {

                    }
                }
            }, 0, 33);
        }

    }

    /**
     * Stores the listener so setSurfaceParameters can attach it to a manager created later, and
     * forwards it at once if a manager already exists.
     */
    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener instantMessageActionListener) {
        mInstantActionListener = instantMessageActionListener;
        if (mEffectsManager != null) {
            mEffectsManager.setInstantActionListener(instantMessageActionListener);
        }
    }


    @Override
    public void willPlayerLoad(boolean success) {

    }

    @Override
    public void didPlayerLoad() {

    }

    /**
     * Position with the seek floor applied but without running any effect update.
     */
    @Override
    public long getCurrentTimestamp() {
        return getCurrentTimestamp(false);
    }

    @Override
    public void illegalStateException(String exception) {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void didPlayerPause() {

    }

    /**
     * Same setup as the view-size variant, but gives the manager a viewport with an x, y offset.
     */
    public void setSurfaceParameters(int x, int y, int width, int height, int defaultFilterId) {
        mEffectsManager = new DZInstantEffectsManager(mCurrentVideoEffect, MEDIA_PLAYER.getFrameSource(), defaultFilterId);
        mEffectsManager.setInstantActionListener(mInstantActionListener);
        mEffectsManager.setViewOrientation(Orientation.getOrientation(mRotation));
        mTextureId = mEffectsManager.createTextureObject();
        mEffectsManager.setViewport(x, y, height, width);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
    }

    /**
     * Only resizes the existing manager, so one of the creating overloads must have run first.
     */
    public void setSurfaceParameters(int viewHeight, int viewPortWidth) {
        mEffectsManager.setViewSize(viewPortWidth, viewHeight);
    }

}
