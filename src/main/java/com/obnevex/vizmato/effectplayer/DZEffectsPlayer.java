/*
 * Plays a GDMovie through MoviePlayerEngine and draws each frame with effects through
 * DZInstantEffectsManager on a GLSurfaceView, while EffectObserver and CutObserver record the
 * effects and cuts applied during playback into the movie's tracks. Callers set pending ids (the
 * mNew* fields); an update pass started by getCurrentTimestamp(true) hands them to the observers,
 * then reads the ids recorded at that timestamp back into the mCurrent* fields and applies them to
 * the engine. mHasEffect picks the pass: effect recording when true, cut recording when false. A
 * Timer posts a message to a main-looper Handler every 33 ms, which reports position and advances
 * both observers. setSurfaceParameters must run before playMovie and drawFrame, and engine
 * callbacks reach the listener through PlayerMessageDispatcher.
 */
package com.obnevex.vizmato.effectplayer;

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
import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.movieplayer.CutObserver;
import com.obnevex.vizmato.opengl.GlUtil;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.utils.UIUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.video.DZInstantEffectsManager;
import com.obnevex.vizmato.videoEffect.Orientation;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A custom play back engine
 */
public final class DZEffectsPlayer implements IPlaybackListener, EffectObserver.IEffecrObserverCallback, CutObserver.ICutObserverCallback {

    private static String TAG = "DZEffectsPlayer";

    private static final boolean VERBOSE = false;
    /**
     * Period of the position timer in milliseconds, since Timer.scheduleAtFixedRate takes
     * milliseconds; 33 ms gives about 30 ticks a second.
     */
    private static final long TIME_STAMP = 33;

    /**
     * Both flags are true, so the blocks they guard in the load and update methods always run.
     */
    static final boolean LOAD_VIDEO = true;
    static final boolean LOAD_AUDIO = true;
    private final EffectObserver EFFECT_OBSERVER;
    private final MoviePlayerEngine MEDIA_PLAYER;
    private final CutObserver CUT_OBSERVER;
    private final PlayerMessageDispatcher MESSAGE_DISPATCHER;
    /**
     * Scratch 4x4 OpenGL matrices reused on every drawFrame call, so no arrays are allocated per
     * frame.
     */
    private final float[] TRANSFORM_MATRIX = new float[16];
    private final float[] MVP_MATRIX = new float[16];
    private final float[] ROTATION_CORRECTION_MATRIX = new float[16];
    /**
     * Receives the timer ticks on the main thread. Each tick runs a full effect update pass as it
     * reads the position, then reports and advances the observers only while the position is
     * within the movie length.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            long timestamp = getCurrentTimestamp(true);
            if (getCurrentTimestamp() <= MOVIE.getMovieLength()) {
                try {
                    // Timestamps are in microseconds, as getMediaDuration scales the millisecond
                    // metadata by 1000 to compare with movie lengths, so the listener gets
                    // milliseconds; a null listener is caught here.
                    mPlaybackListener.onUpdatePosition(timestamp / 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                EFFECT_OBSERVER.currentIteration(timestamp);
                CUT_OBSERVER.currentIteration(timestamp);
            }
        }
    };
    private GDMovie MOVIE;
    private DZInstantEffectsManager mEffectsManager;
    private GLSurfaceView mGLSurfaceView;
    private SurfaceTexture mSurfaceTexture;
    private HashMap<String, Object> mCurrentAudioInfo;
    private HashMap<String, Object> mMovieFlavour;
    private Object mCurrentEffectData;
    private VideoResolutionHandler RESOLUTION_HANDLER;
    private MovieSizeHandler mMovieSizeHandler;
    private int mTextureId;
    private boolean isAudioClipActive;
    private int mCurrentVideoEffect;
    private int mNewVideoEffect;
    private int mCurrentAudioEffect;
    private int mNewAudioEffect;
    private int mCurrentTextEffect = 200;
    private int mNewTextEffect = 200;
    private int mNewCutId = 300;
    private TextData mCurrentTextData;
    private long mLastSeekPoint = 0;
    private boolean mDrawText = true;
    private boolean mEffectsConflict = false;
    private Timer mVirtualTimer;
    private boolean mHasEffect = true;
    private IPlaybackListener mPlaybackListener;
    private int mRotation;
    private DZInstantEffectsManager.IInstantActionListener mInstantActionListener;

    public DZEffectsPlayer(GDMovie movie, HashMap<String, Object> flavour, GLSurfaceView glSurfaceView, IPlaybackListener playbackListener) {
        // The player starts in cut recording mode, and playMovie keeps that mode until
        // enableInstantActions(true) is called.
        mHasEffect = false;
        MOVIE = movie;
        mGLSurfaceView = glSurfaceView;
        mMovieFlavour = flavour;
        EFFECT_OBSERVER = new EffectObserver(MOVIE, this);
        CUT_OBSERVER = new CutObserver(MOVIE,this);
        MEDIA_PLAYER = new MoviePlayerEngine(MOVIE, this);
        mPlaybackListener = playbackListener;
        try {
            // Reads the first clip's rotation into mRotation, which setSurfaceParameters later
            // uses for the view orientation; on failure mRotation stays 0.
            updateRotation();
        } catch(Exception e) {
            e.printStackTrace();
        }
        mMovieSizeHandler = new MovieSizeHandler();
        // Handler() binds to the looper of the constructing thread, so the constructor must run on
        // a thread that has a Looper, and dispatched messages are delivered there.
        MESSAGE_DISPATCHER = new PlayerMessageDispatcher(new Handler(), playbackListener);
        // The surface size must be computed before the resolution handler, which is built from
        // that width and height.
        mMovieSizeHandler.calculateSurfaceSize(MOVIE);
        RESOLUTION_HANDLER = new VideoResolutionHandler(mMovieSizeHandler.getWidth(), mMovieSizeHandler.getHeight());
        // Validity is checked only after the observers, engine and handlers are built, so an
        // invalid movie throws from a constructor that has already done that work.
        if (!movie.isValidMovie())
            throw new InvalidParameterException("Unsupported format");

        MovieTimer.getInstance().setCurrentTime(0);

    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled to let onUpdatePosition
     * create a new one.
     */
    private void cancelTimer() {
        if (mVirtualTimer != null) {
            mVirtualTimer.cancel();
            mVirtualTimer = null;
        }
    }

    public static ArrayList<Integer> checkFileValidity(String filePath, ArrayList<Integer> filesNotSupported) {
        return MediaValidator.checkFileValidityOnStats(filePath, filesNotSupported);
    }

    /**
     * Returns the duration in microseconds, e.g. metadata "2500" ms gives 2,500,000, and returns 0
     * when the file cannot be read or has no duration key, since parseLong(null) throws
     * NumberFormatException.
     */
    public static long getMediaDuration(String mediaPath) {
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            try {
                duration = Long.parseLong(time) * 1000;
            } catch (NumberFormatException ignored) {
            }
        } catch (Exception ignored) {
        }
        return duration;
    }

    /**
     * Returns the height as displayed: at rotation 90, -90 or 270 the stored width becomes the
     * height, so 1920x1080 at 90 gives 1920 and at 0 gives 1080. Other rotations such as 180 use
     * the stored height, and missing rotation metadata makes parseInt throw, so 0 is returned.
     */
    public static long getMediaHeight(String mediaPath) {
        long height = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaPath);
            String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            long width = 0, rotation;
            retriever.release();
            try {
                rotation = Integer.parseInt(rotationString);
                if (rotation == 90 || rotation == -90 || rotation == 270) {
                    width = Long.parseLong(widthString);
                    height = width;
                } else {
                    height = Long.parseLong(heightString);
                    width = height;
                }
            } catch (NumberFormatException ignored) {
            }
        } catch (Exception ignored) {
        }

        return height;
    }

    /**
     * Mirrors getMediaHeight: 1920x1080 at rotation 90 gives 1080 and at 0 gives 1920. Missing
     * rotation metadata or any failure returns 0.
     */
    public static long getMediaWidth(String mediaPath) {
        long width = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mediaPath);
            String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            long height = 0, rotation;
            retriever.release();
            try {
                rotation = Integer.parseInt(rotationString);
                if (rotation == 90 || rotation == -90 || rotation == 270) {
                    height = Long.parseLong(heightString);
                    width = height;
                } else {
                    width = Long.parseLong(widthString);
                    height = width;
                }
            } catch (NumberFormatException ignored) {
            }
        } catch (Exception ignored) {
        }

        return width;
    }

    /**
     * The current id is set to 100, the idle audio id this class resets to, while the pending id
     * takes the flavour default, so the next audio update sees a difference to apply. The flavour
     * must hold an Integer under "default_filter_id", or a ClassCastException or
     * NullPointerException propagates to playMovie.
     */
    private void loadAudioModule(HashMap<String, Object> flavour) {
        // AUDIO
        if (LOAD_AUDIO) {
            mCurrentAudioEffect = 100;
            mCurrentAudioInfo = DZDataProvider.audioEffectInfoForEffect(((Integer) flavour.get("default_filter_id")).intValue());
            mNewAudioEffect = ((Integer) flavour.get("default_filter_id")).intValue();
        }
    }

    /**
     * Sets both text ids to 200, the idle text id used when text effects are closed or cleared.
     */
    private void loadTextModule() {

        mNewTextEffect = 200;
        mCurrentTextEffect = 200;
    }

    /**
     * Resets the video state to id 0, the idle video id, and stores the flavour ID on the movie.
     * The effects manager receives the flavour later, on the GL thread, through queueEvent.
     */
    private void loadVideoModule(final HashMap<String, Object> flavour, GLSurfaceView glSurfaceView) {
        // VIDEO
        if (LOAD_VIDEO) {
            MOVIE.setFlavourID(((Integer) flavour.get("FLAVOUR_ID")).intValue());
            mNewVideoEffect = 0;
            mCurrentVideoEffect = 0;
            mCurrentEffectData = null;

            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the GL thread after any events already queued; any exception,
                        // including a null mEffectsManager, is swallowed and leaves the manager's
                        // flavour unchanged.
                        mEffectsManager.setFlavor(DZDataProvider.flavourInfoForFlavourID(MOVIE.getFlavourID()));
                    } catch(Exception ignored) {

                    }
                }
            });
        }
    }

    /**
     * Only records the pending audio id; it takes effect on the next updateAudioEffectAtTime.
     */
    private void onUpdateAudioFilter(HashMap<String, Object> info) {
        mNewAudioEffect = ((Integer) info.get("FILTER_ID")).intValue();
    }

    /**
     * In effect mode, an audio effect that is not owned (and the purchase label is not hidden) is
     * only previewed. If the movie has no audio effect at this time or has an open segment, the
     * open segment is closed, the effect is applied straight to the engine, and nothing is
     * recorded. Otherwise an effect is already recorded here, so the pending id is dropped,
     * playback pauses and the audio instant action ends.
     */
    private void updateAudioEffectAtTime(long timeStamp) {
        if (LOAD_AUDIO && !(BusinessModel2.getInstance().hidePurchaseLabel() ||
                GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(mNewAudioEffect)) &&
                mHasEffect) {

            boolean hasOpenSegment = MOVIE.getLastOpenAudioSegment(timeStamp) != null;

            // check for conflict
            if (MOVIE.getCurrentAudioEffect(timeStamp) == 100 || hasOpenSegment) {
                if (hasOpenSegment) {
                    // close segment
                    EFFECT_OBSERVER.closeOpenAudioEffectAtTime(timeStamp);
                }

                HashMap<String, Object> tmpInfo = DZDataProvider.audioEffectInfoForEffect(mNewAudioEffect);
                mCurrentAudioEffect = mNewAudioEffect;
                // This return skips the recording below, so a previewed effect never reaches
                // EFFECT_OBSERVER.
                MEDIA_PLAYER.applyAudioInfo(tmpInfo);
                return;
            } else {

                mNewAudioEffect = 100;

                mCurrentAudioEffect = 100;

                // pause() reports whether the timer must stop, and stopping it halts the 33 ms
                // position ticks.
                boolean needRender = MEDIA_PLAYER.pause();

                if (needRender) {
                    cancelTimer();
                }

                if (mInstantActionListener != null) {
                    mInstantActionListener.onEndOfAudioInstantAction();
                }
            }
        }
        // Reached for owned effects, outside effect mode, and after the conflict branch has reset
        // the pending id to 100, so the observer is given the idle id in that case.
        String colour = DZDataProvider.getColorAt(DZDazzleApplication.getRandomAudioColor());
        EFFECT_OBSERVER.startAudioEffectAtTime(timeStamp, mNewAudioEffect, colour);
        // Reads back what the movie now holds at this timestamp. updateAudioFilter must run before
        // mCurrentAudioEffect is reassigned inside the next call, because it compares the old
        // current id with the background music ids to decide whether to stop the playing clip.
        if (mCurrentAudioEffect != MOVIE.getCurrentAudioEffect(timeStamp)) {

            HashMap<String, Object> info = DZDataProvider.audioEffectInfoForEffect(MOVIE.getCurrentAudioEffect(timeStamp));
            if (mHasEffect) {
                updateAudioFilter(info, MOVIE.getCurrentAudioEffect(timeStamp));
                mCurrentAudioInfo = DZDataProvider.audioEffectInfoForEffect(mCurrentAudioEffect = MOVIE.getCurrentAudioEffect(timeStamp));
            }
        }
    }

    /**
     * The new id counts as background music if it is in Utils.BACKGROUND_MUSIC_ID. remove is set
     * only for matches of the old id met before the loop breaks on the new id, so with a list [a,
     * b], new a and old b, remove stays false.
     */
    private boolean updateAudioFilter(HashMap<String, Object> flavour, int newAdioEffect) {

        boolean remove = false;
        boolean isBackgound = false;
        for (int ID : Utils.BACKGROUND_MUSIC_ID) {
            if (newAdioEffect == ID) {
                isBackgound = true;
                break;
            } else if (mCurrentAudioEffect == ID) {
                remove = true;
            }
        }

        if (remove) {
            MEDIA_PLAYER.stopAudioClip();
        }

        // For background music the flavour map must hold a path under FLAVOUR_AUDIO_PATH. A
        // missing file throws IOException, which is caught, so no clip is loaded but
        // applyAudioInfo still runs below.
        if (isBackgound) {
            try {
                File path = new File((String) flavour.get("FLAVOUR_AUDIO_PATH"));
                if (!path.exists()) {
                    throw new IOException(path.getAbsolutePath() + " not exists");
                }
                long position = getCurrentTimestamp(false);
                // For owned music the recorded segment is closed at once at the clip's end,
                // clamped to the movie length and to the first conflict. For example, position
                // 10,000,000 plus a 30,000,000 clip in a 25,000,000 movie gives 25,000,000, and a
                // conflict at 18,000,000 gives 18,000,000.
                if (BusinessModel2.getInstance().hidePurchaseLabel() ||
                        GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(newAdioEffect)) {
                    long end = getMediaDuration(path.getAbsolutePath()) + position;
                    if (end >= MOVIE.getMovieLength()) {
                        end = MOVIE.getMovieLength();
                    }
                    long startConflictTime = MOVIE.getAudioConflictStartTime(position, end);
                    // getAudioConflictStartTime returns -1 when no recorded audio effect starts
                    // within the range.
                    if (startConflictTime > -1) {
                        end = startConflictTime;
                    }
                    closeOpenAudioEffectAtTime(end);
                    if (mInstantActionListener != null) {
                        mInstantActionListener.onEndOfAudioInstantAction();
                    }
                    // Advancing the observer to the end time handles the just-closed segment now
                    // instead of on a later tick.
                    EFFECT_OBSERVER.currentIteration(end);
                }
                MEDIA_PLAYER.loadAudioClip(path);
                isAudioClipActive = true;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // The effects manager queue is reset before the new audio settings are applied; the
        // manager is null until setSurfaceParameters runs.
        if (mEffectsManager != null) {
            mEffectsManager.resetQueue();
        }
        return MEDIA_PLAYER.applyAudioInfo(flavour);
    }

    private void updateCutEffect(long timeStamp) {
        CUT_OBSERVER.startCutEffectAtTime(timeStamp, mNewCutId);
    }

    /**
     * Effect mode updates audio (unless checkAudio is false), video and text, then advances the
     * effect observer. Cut mode checks for a clip change, hands the pending cut id to the cut
     * observer and advances it. seekTo and setTextFilter pass false so audio is not re-applied on
     * those paths.
     */
    private void updateEffects(long timeStamp, boolean checkAudio) {
        if (mHasEffect) {
            if (checkAudio) {
                updateAudioEffectAtTime(timeStamp);
            }
            updateTimeManagerVideoEffectAtTime(timeStamp);
            updateTimeManagerTextEffectAtTime(timeStamp);
            EFFECT_OBSERVER.currentIteration(timeStamp);
        } else {
            CUT_OBSERVER.checkForClipChange(timeStamp, mNewCutId);
            updateCutEffect(timeStamp);
            CUT_OBSERVER.currentIteration(timeStamp);
        }
    }

    private void updateMovieTime(long timestamp) {
        try {
            MovieTimer.getInstance().setCurrentTime(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the clip at time 0. When the rotation key is absent, parseInt(null) throws
     * NumberFormatException and mRotation stays at its prior value; the retriever is released in
     * every case that got past setDataSource.
     */
    private void updateRotation() {
        try {
            GDMovieClip clip = MOVIE.getClipAtTime(0);
            String path = clip.getMediaPath();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            try {
                mRotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every drawFrame; when mDrawText is false the manager keeps whatever text it was
     * last given.
     */
    private void updateTextEffect() {
        if (mEffectsManager == null)
            return;

        if (mDrawText) {
            mEffectsManager.setTextEffect(mCurrentTextEffect);
            mEffectsManager.setTextData(mCurrentTextData);
        }
    }

    /**
     * For a video effect that is not owned, the pending id is only previewed on the engine and not
     * recorded. Pending id 50 selects render mode 0, 49 selects mode 2 and any other id selects
     * mode 1. Owned effects are recorded with a random colour and the manager's effect data; a
     * null manager throws, and that is swallowed.
     */
    private void updateTimeManagerVideoEffectAtTime(long mCurrentTimeStamp) {
        try {
            if (!(BusinessModel2.getInstance().hidePurchaseLabel() ||
                    GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(mNewVideoEffect))) {
                MEDIA_PLAYER.setVideoEffectId(mNewVideoEffect);
                if (mNewVideoEffect == 50) {
                    MEDIA_PLAYER.setVideoRenderMode(0);
                } else if (mNewVideoEffect == 49) {
                    MEDIA_PLAYER.setVideoRenderMode(2);
                } else {
                    MEDIA_PLAYER.setVideoRenderMode(1);
                }
            } else {

                String effectColor = DZDataProvider.getColorAt(DZDazzleApplication.getRandomColor());
                EFFECT_OBSERVER.startVideoEffectAtTime(mCurrentTimeStamp, mNewVideoEffect, effectColor, mEffectsManager.getEffectData());

                // Reads back the effect recorded at this time and applies it to the engine only
                // when it differs from the current one, so repeated ticks within one segment
                // change nothing.
                if (mHasEffect) {
                    int lastEffect = MOVIE.getCurrentVideoEffect(mCurrentTimeStamp);
                    if (lastEffect == mCurrentVideoEffect)
                        return;
                    mCurrentVideoEffect = lastEffect;
                    mCurrentEffectData = MOVIE.getCurrentVideoEffectData(mCurrentTimeStamp);

                    if (mCurrentVideoEffect == 50) {
                        MEDIA_PLAYER.setVideoRenderMode(0);
                    } else if (mCurrentVideoEffect == 49) {
                        MEDIA_PLAYER.setVideoRenderMode(2);
                    } else {
                        MEDIA_PLAYER.setVideoRenderMode(1);
                    }
                    MEDIA_PLAYER.setVideoEffectId(mCurrentVideoEffect);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the GL thread from drawFrame. An effect that is not owned is previewed on the
     * manager when no recorded effect is here or a segment is open, after closing that segment.
     * Otherwise it conflicts, so playback pauses and the video instant action ends, and the
     * current recorded effect is applied instead.
     */
    private void updateVideoEffect() {
        boolean didApply = false;

        if (mEffectsManager == null)
            return;

        if (!((BusinessModel2.getInstance().hidePurchaseLabel()) ||
                GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(mNewVideoEffect))) {
            long timeStamp = getCurrentTimestamp();
            boolean hasOpenSegment = MOVIE.getLastOpenVideoSegment(timeStamp) != null;
            if (MOVIE.getCurrentVideoEffect(timeStamp) == 0 || hasOpenSegment) {
                if (hasOpenSegment) {
                    EFFECT_OBSERVER.closeOpenVideoEffectAtTime(timeStamp, mEffectsManager.getEffectData());
                    mCurrentVideoEffect = 0;
                    mCurrentEffectData = null;
                }

                mEffectsManager.setVideoEffect(mNewVideoEffect, MOVIE.getIaInfo(timeStamp));
                mEffectsManager.setVideoSpeedEffect(mNewVideoEffect);
                return;
            } else {
                boolean needRender = MEDIA_PLAYER.pause();
                if (needRender) {
                    cancelTimer();
                }

                if (mInstantActionListener != null) {
                    mInstantActionListener.onEndOfVideoInstantAction();
                }
            }
        }

        try {
            // setVideoEffect returns true when the manager applied the effect; any exception
            // leaves didApply false, so the closing step below is skipped.
            didApply = mEffectsManager.setVideoEffect(mCurrentVideoEffect, MOVIE.getIaInfo(getCurrentTimestamp()));
            mEffectsManager.setVideoSpeedEffect(mCurrentVideoEffect);

        } catch (Exception ignored) {

        }

        if (didApply) {

            long duration = mEffectsManager.getIaDuration();

            // A positive duration means the effect runs for a fixed time, so its segment is closed
            // ahead of time at position plus duration, clamped to the movie length and to the
            // first conflict. For example, position 4,000,000 with duration 2,000,000 gives
            // 6,000,000 unless the movie ends or a conflict starts sooner.
            if (duration > 0) {

                long position = getCurrentTimestamp(false);
                long end = position + duration;

                if (end >= MOVIE.getMovieLength()) {
                    end = MOVIE.getMovieLength();
                }

                long startConflictTime = MOVIE.getVideoConflictStartTime(position, end);

                if (startConflictTime > -1) {
                    end = startConflictTime;
                }

                closeOpenVideoEffectAtTime(end);
                if (mInstantActionListener != null) {
                    mInstantActionListener.onEndOfVideoInstantAction();
                }
                EFFECT_OBSERVER.currentIteration(end);
            }
        }
    }

    /**
     * Sets 301 as the pending cut id and runs an update pass at once, so in cut mode the cut
     * observer starts a cut at the current position.
     */
    public void applyCutEffect() {
        mNewCutId = 301;
        getCurrentTimestamp(true);
    }

    @Override
    public void blockCutSlider() {
        // 300 is the idle cut id, so the next update pass hands no active cut to the observer
        // before the listener is told.
        mNewCutId = 300;
        getCurrentTimestamp(true);
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_CUT_BLOCKED, null, null);
    }

    /**
     * Removes the video and then the audio filter, each running an update pass, before switching
     * flavour. With continueEffects the recorded effects are reset to those the flavour supports,
     * which must be int arrays under SUPPORTED_VIDEO_FX and SUPPORTED_AUDIO_FX. Returns the
     * engine's setFlavour result, or false on any exception.
     */
    public boolean changeFlavour(final HashMap<String, Object> flavour, boolean continueEffects) {
        try {

            removeFilter(1);
            removeFilter(0);

            MOVIE.setFlavourID(((Integer) flavour.get("FLAVOUR_ID")).intValue());
            if (continueEffects) {
                try {
                    EFFECT_OBSERVER.resetEffect((int[]) flavour.get("SUPPORTED_VIDEO_FX"), (int[]) flavour.get("SUPPORTED_AUDIO_FX"));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            mMovieFlavour = flavour;
            // On Oreo the GL work is posted with a 16 ms delay and followed by a render request;
            // otherwise it is queued at once without one. Both reset the movie time to 0 before
            // setting the manager's flavour.
            if (UIUtils.isOreo()) {
                mGLSurfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        updateMovieTime(0);
                                        mEffectsManager.setFlavor(flavour);
                                        mGLSurfaceView.requestRender();
                                    } catch(Exception ignored) {

                                    }
                                }
                            });
                        } catch(Exception e) {

                        }
                    }
                }, 16);
            } else {
                mGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateMovieTime(0);
                            mEffectsManager.setFlavor(flavour);
                        } catch(Exception ignored) {

                        }
                    }
                });
            }

            return MEDIA_PLAYER.setFlavour(flavour);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void changeMixFactor(int mixFactor) {
        MEDIA_PLAYER.setMixFactor(mixFactor);
    }

    public boolean checkForClipChange(ArrayList<GDCutSegment> arrayList) {
        return MOVIE.checkForClipChange(arrayList);
    }

    /**
     * Each try block swallows its own exceptions, so a failure releasing the dispatcher or
     * SurfaceTexture does not skip releasing the effects manager. After cleanup, mGLSurfaceView
     * and mEffectsManager are null, so drawing and surface calls fail until setupView and
     * setSurfaceParameters run again.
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
        } catch(Exception ignored) {

        }

        try {
            if (mEffectsManager != null) {
                //Release Audio player
                mEffectsManager.setInstantActionListener(null);
                mEffectsManager.audioRelease();
                //Release continue video player
                mEffectsManager.release(false);
                mEffectsManager = null;
            }
        } catch(Exception ignored) {

        }

        //Setting null to all references
        mGLSurfaceView = null;
        mCurrentAudioInfo = null;
        mSurfaceTexture = null;
        mMovieFlavour = null;
        mCurrentTextData = null;
    }

    public void closeOpenAudioEffectAtTime(long timeStamp) {
        // Setting the pending id to 100 first keeps the next update pass from reopening the audio
        // effect.
        mNewAudioEffect = 100;
        EFFECT_OBSERVER.closeOpenAudioEffectAtTime(timeStamp);
    }

    public void closeOpenCutAtTime(long timeStamp) {
        // The cut is always closed at the engine's current position; the timeStamp argument is
        // replaced before use.
        timeStamp = MEDIA_PLAYER.getPosition();
        mNewCutId = 300;
        CUT_OBSERVER.closeOpenCutAtTime(timeStamp);
    }

    @Override
    public void closeOpenEffect() {
        long timeStamp = MEDIA_PLAYER.getPosition();
        closeOpenVideoEffectAtTime(timeStamp);
        closeOpenAudioEffectAtTime(timeStamp);
    }

    public void closeOpenTextEffectAtTime(long timeStamp, TextData textData) {
        try {
            // 200 is the idle text id, so later update passes record no text effect until
            // setTextFilter sets a new one.
            mNewTextEffect = 200;
            EFFECT_OBSERVER.closeOpenTextEffectAtTime(timeStamp, textData);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void closeOpenVideoEffectAtTime(long timeStamp) {
        try {
            // A null mEffectsManager throws while fetching the effect data; that is swallowed
            // after the pending id has already been reset.
            mNewVideoEffect = 0;
            EFFECT_OBSERVER.closeOpenVideoEffectAtTime(timeStamp, mEffectsManager.getEffectData());
        } catch(Exception ignored) {

        }
    }

    public void deleteTextLastOpenSegment(long timeStamp) {
        EFFECT_OBSERVER.deleteTextLastOpenSegment(timeStamp);
    }

    /**
     * Must run on the GL thread after setSurfaceParameters; a NullPointerException, such as from a
     * missing SurfaceTexture or manager, is caught and the frame is skipped. A new video frame is
     * latched whenever playback is stopped or paused, or when the manager asks for one.
     */
    public void drawFrame() {
        try {
            if (!MEDIA_PLAYER.isPlaying() || mEffectsManager.shouldUpdateVideoFrame()) {
                mSurfaceTexture.updateTexImage();
            }

            updateVideoEffect();

            updateTextEffect();

            mSurfaceTexture.getTransformMatrix(TRANSFORM_MATRIX);

            // With an overlay, the rotation correction is scaled into MVP_MATRIX with the true
            // flag and the texture transform is passed unchanged. Without one, the texture
            // transform itself is scaled into MVP_MATRIX and the rotation correction goes as the
            // second matrix.
            if (mEffectsManager.hasOverlay()) {
                RESOLUTION_HANDLER.getRotationCorrectionMatrix(GlUtil.IDENTITY_MATRIX, ROTATION_CORRECTION_MATRIX);
                RESOLUTION_HANDLER.applyVideoScaling(ROTATION_CORRECTION_MATRIX, MVP_MATRIX, true);
                mEffectsManager.drawFrame(mTextureId, TRANSFORM_MATRIX, MVP_MATRIX);
            } else {
                RESOLUTION_HANDLER.getRotationCorrectionMatrix(GlUtil.IDENTITY_MATRIX, ROTATION_CORRECTION_MATRIX);
                RESOLUTION_HANDLER.applyVideoScaling(TRANSFORM_MATRIX, MVP_MATRIX);
                mEffectsManager.drawFrame(mTextureId, MVP_MATRIX, ROTATION_CORRECTION_MATRIX);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<GDEffectTrackSegment> duplicateTracks() {
        return MOVIE.getDuplicateAllTextTracks();
    }

    public void enableInstantActions(boolean enable) {
        // Switches updateEffects between effect recording (true) and cut recording (false).
        mHasEffect = enable;
    }

    public void endOpenCutSegment() {
        mNewCutId = 300;
    }

    /**
     * Positions earlier than the last seek target are raised to that target, e.g. a seek to
     * 5,000,000 with the engine reporting 4,900,000 gives 5,000,000. mLastSeekPoint is reset only
     * by playMovie, so the floor lasts until then. With checkEffect true a full update pass,
     * including audio, runs at that time.
     */
    public long getCurrentTimestamp(boolean checkEffect) {
        long timeStamp = MEDIA_PLAYER.getPosition();
        if (timeStamp < mLastSeekPoint) {
            timeStamp = mLastSeekPoint;
        }
        if (checkEffect) {
            updateEffects(timeStamp, true);
        }
        return timeStamp;
    }

    @Override
    public long getCurrentTimestamp() {
        return getCurrentTimestamp(false);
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
        // Returns null until setSurfaceParameters has created the effects manager, or after
        // cleanup.
        if (mEffectsManager != null)
            return mEffectsManager.getTextData();
        else
            return null;
    }

    public ArrayList<TextData> getTextDataArray() {
        return MOVIE.getAllTextDataArrays();
    }

    public boolean isEffectsConflict() {
        // Set by onEffectConflict and cleared only by updateEffectsConflict.
        return mEffectsConflict;
    }

    public boolean isPaused() {
        return MEDIA_PLAYER.isPaused();
    }

    public boolean isPlaying() {
        try {
            return MEDIA_PLAYER.isPlaying();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void willPlayerLoad(boolean firstTime) {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void illegalStateException(String errorString) {

    }

    @Override
    public void onBufferingStateChanged(boolean shouldDisable) {
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_BUFFERING_STATE, shouldDisable, null);
    }


    @Override
    public void onCutConflict() {
        mNewCutId = 300;
        getCurrentTimestamp(true);
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_CUT_CONFLICT, null, null);
    }

    @Override
    public void onEffectConflict(int effectType) {
        mEffectsConflict = true;
        pausePlayer();
        if (effectType == 1) {

            if (mInstantActionListener != null) {
                mInstantActionListener.onEndOfVideoInstantAction();
            }
        } else if (effectType == 0) {
            if (mInstantActionListener != null) {
                mInstantActionListener.onEndOfAudioInstantAction();
            }
        } else if(effectType == 3) {
            if (mInstantActionListener != null) {
                mInstantActionListener.onEndOfTextInstantAction();
            }
        }
    }

    @Override
    public void onEosReached() {
        setVideoEffect(0);
        onUpdateAudioFilter(DZDataProvider.audioEffectInfoForEffect(100));
        setTextFilter(200, null);
        endOpenCutSegment();
        mEffectsManager.resetVideo(true);
        updateMovieTime(0);
        long timestamp = MOVIE.getMovieLength();
        if (mHasEffect) {
            updateAudioEffectAtTime(timestamp);
            updateTimeManagerVideoEffectAtTime(timestamp);
            updateTimeManagerTextEffectAtTime(timestamp);
            EFFECT_OBSERVER.currentIteration(timestamp);
        } else {
            CUT_OBSERVER.checkForClipChange(timestamp, mNewCutId);
            updateCutEffect(timestamp);
            CUT_OBSERVER.currentIteration(timestamp);
        }
        // Posts MSG_CUT_CONFLICT before MSG_EOS, so listeners get the cut conflict first.
        onCutConflict();
        cancelTimer();

        if (mInstantActionListener != null) {
            mInstantActionListener.onEndOfVideoInstantAction();
            mInstantActionListener.onEndOfAudioInstantAction();
            mInstantActionListener.onEndOfTextInstantAction();
        }
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_EOS, null, null);
    }

    @Override
    public void onErrorFromDecoder(String errorMessage) {
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_DECODER_ERROR, errorMessage, null);
    }

    @Override
    public void onMediaPaused() {
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_MEDIA_PAUSED, null, null);
    }

    @Override
    public void onMediaSeek() {
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_MEDIA_SEEK, null, null);
    }

    @Override
    public void onPlayerReleased() {
        // Delivered 20 ms later through the dispatcher rather than at once.
        MESSAGE_DISPATCHER.postDelayed(MESSAGE_DISPATCHER.MSG_PLAYER_RELEASED, null, null, 20);
    }

    @Override
    public void onPlayerRestart() {
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_PLAYER_RESTART, null, null);
    }

    @Override
    public void onPlayerSetUp() {
        // Delivered 10 ms later through the dispatcher rather than at once.
        MESSAGE_DISPATCHER.postDelayed(MESSAGE_DISPATCHER.MSG_PLAYER_SET_UP, null, null, 10);
    }

    @Override
    public void onSyncFrameAvailable() {
        updateMovieTime(getCurrentTimestamp());
        mGLSurfaceView.requestRender();
    }

    @Override
    public void onUpdatePosition(long pos) {
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {

        RESOLUTION_HANDLER.setVideoFrameResolution(width, height, rotation);
        int orientation = RESOLUTION_HANDLER.setRotationCorrectionValue(rotation);
        mEffectsManager.setViewOrientation(Orientation.getOrientation(orientation), RESOLUTION_HANDLER.getRotationCorrectionValue());
        MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_RESOLUTION_CHANGED, width, height);
    }

    public boolean pausePlayer() {
        // The timer is stopped before pausing, so no position tick arrives after the pause.
        cancelTimer();
        return MEDIA_PLAYER.pause();
    }

    /**
     * Requires setSurfaceParameters first: mEffectsManager.resetTime() needs the manager, and the
     * SurfaceTexture is handed to the engine. Starts in cut mode with the seek floor cleared, and
     * loads audio before video so mCurrentAudioInfo is set when start() receives it.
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

    public void removeCurrentEffects() {
        // Resets every current id to its idle value and clears the manager. The update pass at the
        // engine position then reads back whatever the movie has recorded there, so recorded
        // effects reappear and only live ones are dropped.
        long timeStamp = MEDIA_PLAYER.getPosition();
        mCurrentVideoEffect = 0;
        mCurrentAudioEffect = 100;
        mCurrentEffectData = null;
        mCurrentTextEffect = 200;
        mCurrentTextData = null;
        mEffectsManager.removeCurrentEffects();
        updateAudioEffectAtTime(timeStamp);
        updateTimeManagerVideoEffectAtTime(timeStamp);
        updateTimeManagerTextEffectAtTime(timeStamp);
        EFFECT_OBSERVER.currentIteration(timeStamp);
    }

    public void removeFilter(int filterType) {
        // 1 clears the pending video id; any other value clears the pending audio id. Both run an
        // update pass afterwards.
        if (filterType == 1) {
            setVideoEffect(0);
        } else {
            onUpdateAudioFilter(DZDataProvider.audioEffectInfoForEffect(100));
        }
        getCurrentTimestamp(true);
    }

    public boolean resumePlayer() {
        try {
            // Restarts the position timer and runs an update pass before resuming; any exception,
            // including a null manager, returns false.
            mEffectsManager.resetVideo(false);
            onUpdatePosition();
            getCurrentTimestamp(true);
            return MEDIA_PLAYER.resume();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Does nothing while a timer already exists, so repeated resumes do not stack timers. The
     * first tick fires immediately and the rest every 33 ms; each sends message 1 to mHandler,
     * whose handler ignores the message contents.
     */
    public void onUpdatePosition() {
        if (mVirtualTimer == null) {
            mVirtualTimer = new Timer();
            mVirtualTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        mHandler.obtainMessage(1).sendToTarget();
                    } catch (Exception ignored) {
                    }
                }
            }, 0, TIME_STAMP);
        }

    }

    public boolean seekTo(long timeStamp) {
        // When the engine cannot seek, the seek event is still posted so the listener is not left
        // waiting, and false is returned.
        if (!MEDIA_PLAYER.canSeek()) {
            MESSAGE_DISPATCHER.post(MESSAGE_DISPATCHER.MSG_MEDIA_SEEK, null, null);
            Log.w(TAG, "seekTo: failed");
            return false;
        }
        // Clamps the target to [0, movie length], e.g. -5 becomes 0 and any value past the end
        // becomes the length.
        if (timeStamp > MOVIE.getMovieLength()) {
            timeStamp = MOVIE.getMovieLength();
        }
        if (timeStamp < 0) {
            timeStamp = 0;
        }
        // The seek point is stored before the seek starts, so getCurrentTimestamp already floors
        // positions at the target while the engine settles.
        mLastSeekPoint = timeStamp;
        MEDIA_PLAYER.beginSeek(timeStamp);
        // While paused no ticks run, so effects are updated here without re-applying audio, and
        // the frame at the target is decoded directly.
        if (MEDIA_PLAYER.isPaused()) {
            updateEffects(timeStamp, false);
            MEDIA_PLAYER.seekPausedFrame(timeStamp);
        }
        return MEDIA_PLAYER.finishSeek(timeStamp);
    }

    public void setDrawText(boolean shouldDrawText) {
        mDrawText = shouldDrawText;
    }

    /**
     * FILTER_TYPE 1 sets a video filter and clears audio; 0 clears video and sets audio, so only
     * one kind is active at a time. Other types change nothing. Each removeFilter runs its own
     * update pass before the final one here.
     */
    public void setFilter(HashMap<String, Object> filter) {
        int FILTER_ID = ((Integer) filter.get("FILTER_ID")).intValue();
        switch (((Integer) filter.get("FILTER_TYPE")).intValue()) {
            case 1:
                setVideoEffect(FILTER_ID);
                removeFilter(0);
                break;
            case 0:
                removeFilter(1);
                onUpdateAudioFilter(filter);
                break;
            default:
                break;
        }
        getCurrentTimestamp(true);
    }

    public void setInstantActionListener(CutObserver.ICutObserverCallback listener) {

    }

    public void setMovie(GDMovie movie) {
        MOVIE = movie;
    }

    public void setPlayerControllerListener(IPlaybackListener playbackListener) {
        // Updates both the dispatcher that delivers engine events and the field used by mHandler's
        // position reports.
        MESSAGE_DISPATCHER.setListener(playbackListener);
        mPlaybackListener = playbackListener;
    }

    public void setPostEditing(boolean isPostEditing) {
        mEffectsManager.setPostEditing(isPostEditing);
    }

    public void setPrecisionMode(boolean doNotSkipFrames) {
        MEDIA_PLAYER.setPrecisionMode(doNotSkipFrames);
    }

    /**
     * Builds the effects manager on the engine's output surface, hands it any listener stored
     * earlier and the rotation read in the constructor, then creates the texture the
     * SurfaceTexture is bound to. The view size is passed as height then width, in that order.
     */
    public void setSurfaceParameters(int width, int height, int targetSdkVersion) {
        mEffectsManager = new DZInstantEffectsManager(mCurrentVideoEffect, MEDIA_PLAYER.getOutputSurface(), targetSdkVersion);
        mEffectsManager.setInstantActionListener(mInstantActionListener);
        mEffectsManager.setViewOrientation(Orientation.getOrientation(mRotation));
        mTextureId = mEffectsManager.createTextureObject();
        mEffectsManager.setViewSize(height, width);
        mEffectsManager.setOutputRect(mMovieSizeHandler.getWidth(), mMovieSizeHandler.getHeight());
        mSurfaceTexture = new SurfaceTexture(mTextureId);
    }

    public void setSurfaceParameters(int width, int height) {
        // Resizes the existing manager only, so the three-argument overload must have run first.
        mEffectsManager.setViewSize(height, width);
    }

    public void setTextData(TextData mTextData) {
        if (mEffectsManager != null)
            mEffectsManager.setTextData(mTextData);
    }

    /**
     * Runs an update pass without re-applying audio, so the new text effect and data are handed to
     * the observer at the current position.
     */
    public void setTextFilter(int textEffect, TextData textData) {
        mNewTextEffect = textEffect;
        mCurrentTextData = textData;
        updateEffects(getCurrentTimestamp(), false);
    }

    public void setTextMode(boolean active) {
        mEffectsManager.setTextMode(active);
    }

    public void setVideoEffect(int videoEffect) {
            mNewVideoEffect = videoEffect;
    }

    public void setupView(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
    }

    public boolean stopPlayer() {
        cancelTimer();
        return MEDIA_PLAYER.stop();
    }

    /**
     * Runs one full update pass, audio included, at the current clamped position.
     */
    public void updateAllEffects() {
        getCurrentTimestamp(true);
    }

    /**
     * Replaces every cut segment: all are deleted, then each new segment is added to the clip
     * found at its movie start time.
     */
    public void updateCutTrack(ArrayList<GDCutSegment> array) {
        MOVIE.deleteAllCuSegments();
        Iterator<GDCutSegment> i = array.iterator();
        GDCutSegment segment;
        while (i.hasNext()) {
            segment = i.next();
            long timeStamp = segment.getMovieStartTime();
            MOVIE.getClip(timeStamp).addCutSegment(segment);
            Log.e(TAG, "updateCutTrack: invalid cutSegment handle this");
        }
    }

    public void updateEffectsConflict() {
        mEffectsConflict = false;
    }

    /**
     * dataArray is matched to textTracks by index, so it needs at least as many entries, and each
     * segment must be a GDTextEffectTrackSegment. An exception stops the loop with earlier
     * segments already added and the rest of the old ones deleted.
     */
    public void updateTextTracks(ArrayList<GDEffectTrackSegment> textTracks, ArrayList<TextData>dataArray) {
        try {
            MOVIE.deleteAllTextSegments();
            GDEffectTrackSegment textEffectSegment;
            GDMovieClip clip;
            long timeStamp;
            Iterator<GDEffectTrackSegment> textTracksIterator = textTracks.iterator();
            int index = 0;
            while (textTracksIterator.hasNext()) {
                textEffectSegment = textTracksIterator.next();
                timeStamp = textEffectSegment.getMovieStartTime();
                clip = MOVIE.getClip(timeStamp);
                ((GDTextEffectTrackSegment) textEffectSegment).updateTextData(dataArray.get(index));
                clip.getTextEffectTrack().addTrack(textEffectSegment);
                index = index + 1;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void updateTimeManagerTextEffectAtTime(long mCurrentTimeStamp) {
        // The argument is not used; the engine position is read directly, so the seek floor from
        // getCurrentTimestamp does not apply here.
        long timeStamp = MEDIA_PLAYER.getPosition();
        EFFECT_OBSERVER.startTextEffectAtTime(timeStamp, mNewTextEffect, mCurrentTextData);
        if (mHasEffect) {
            mCurrentTextEffect = MOVIE.getCurrentTextEffect(timeStamp);
            mCurrentTextData = MOVIE.getCurrentTextData(timeStamp);
        }
    }

    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener instantActionListener) {
        // Stored so that setSurfaceParameters can pass it to a manager created later, and passed
        // on at once if the manager exists.
        mInstantActionListener = instantActionListener;
        if (mEffectsManager != null) {
            mEffectsManager.setInstantActionListener(instantActionListener);
        }
    }


}
