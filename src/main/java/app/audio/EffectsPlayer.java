/*
 * Plays a Timeline's video and applies timed audio, video and text effects to it, drawing each
 * frame into a GLSurfaceView through a SurfaceTexture and an EffectPipeline. PlayerController2
 * handles decoding and playback. AudioEffectManager receives the effect start and end spans and
 * position updates, CutObserver handles cut requests, and MessageDispatcher passes player events
 * on to the PlayerListener callback. While playing, a 33 ms Timer posts to a main-looper handler
 * that calls syncPosition(true). That call reads the controller position, holds it at or after the
 * last seek target, and re-applies effects at that time. The ready flag chooses between applying
 * effects (true) and feeding cuts to CutObserver (false). createRenderer must run before reset,
 * renderFrame, play and the effect methods, because they dereference renderer and surfaceTexture.
 */
package app.audio;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videoEffect.Orientation;

import app.effects.AudioEffectManager;
import app.audio2.EffectPipeline;
import app.player.control.CutObserver;
import app.timeline.Clip;
import app.timeline.CutSegment;
import app.timeline.TextData;
import app.timeline.TextEffect;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PlayerController2, AudioEffectManager and CutObserver are each constructed with this instance as
 * their listener, so their callbacks arrive through the three interfaces implemented here.
 */
public final class EffectsPlayer implements
        PlayerListener, AudioEffectManager.AudioEffectListener, CutObserver.CutConflictListener {
    /**
     * Gets the start and end of each audio, video and text effect span, plus position updates;
     * built over the constructor's timeline.
     */
    private final AudioEffectManager audioEffects;
    /**
     * Sends player events to the current callback through a Handler made in the constructor, which
     * is bound to the constructing thread's looper.
     */
    private final MessageDispatcher messageDispatcher;
    /**
     * Gets cut requests, cut times and slider blocking while ready is false, and reports conflicts
     * back through onCutConflict and blockCutSlider.
     */
    private final CutObserver textEffects;
    private final PlayerController2 playbackController;
    /**
     * Runs on the main looper, so the effect work started by each timer tick runs there and not on
     * the Timer thread. The position is reported only while the controller position is within the
     * timeline's total length.
     */
    public Handler positionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Passing true makes syncPosition re-apply all effects at this time before it is
            // reported.
            long currentTime = syncPosition(true);
            if (getPosition() <= timeline.getTotalLength()) {
                try {
                    // The callback gets the synced position divided by 1000. A null callback
                    // throws NullPointerException, which is caught here, and the audio and text
                    // updates below still run.
                    callback.onUpdatePosition(currentTime / 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                audioEffects.updatePosition(currentTime);
                textEffects.blockSlider(currentTime);
            }
        }
    };
    /**
     * Options map from the constructor or from the last prepare call; reset reads
     * "default_filter_id" and "FLAVOUR_ID" from it.
     */
    private HashMap<String, Object> params;
    private GLSurfaceView glView;
    /**
     * Starts at 200 and is reset to 200 by resetSize and resetToStart. While ready,
     * syncVideoParams replaces it with timeline.getAudioValueAt, and applyVideoParams passes it to
     * renderer.setOverlayId.
     */
    private int zoomLevel = 200;
    /**
     * Last effect value taken from the timeline. applyVideoFxAt returns early when the value is
     * unchanged, so setting this to 0 forces the next call to re-apply.
     */
    private int videoFxType;
    /**
     * Audio filter id last given to the controller. switchAudioFilter compares it with
     * Utils.audioFxResourceIds to decide whether to remove the current audio clip.
     */
    private int lastAudioFilterId;
    /**
     * Catalog entry for the default audio filter; reset passes it to setupPlayer.
     */
    private HashMap<String, Object> filterParams;
    /**
     * Audio filter currently chosen by the user; 100 is the value written back whenever it is
     * reset.
     */
    private int audioFilterId;
    /**
     * Video filter currently chosen by the user; cleared to 0 by setFilterType(1), endVideoEffect
     * and onEosReached.
     */
    private int videoFilterId;
    private TextData overlay;
    /**
     * Level passed to AudioEffectManager.updateTextEffect together with overlay; reset to 200 by
     * resetSize and endTextEffect.
     */
    private int videoLevel = 200;
    private EffectPipeline renderer;
    private EffectPipeline.PlaybackListener renderListener;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private VideoSizeResolver sizeInfo;
    /**
     * Lowest position syncPosition will report. seekTo sets it to the target, so a controller that
     * has not caught up yet cannot make effects jump back before the target. reset clears it to 0.
     */
    private long seekPosition = 0;
    private Timeline timeline;
    private PlayerListener callback;
    private VideoTransform transform;
    /**
     * Rotation in degrees read from the first clip's metadata; it stays 0 if reading fails, and
     * createRenderer turns it into the pipeline orientation.
     */
    private int rotation;
    /**
     * The three matrices are reused by every renderFrame call; textureMatrix holds the
     * SurfaceTexture transform and the other two hold results derived from it.
     */
    private final float[] textureMatrix = new float[16];
    private final float[] adjustedMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private static String TAG = "EffectsPlayer";
    /**
     * When false, applyVideoParams stops passing zoomLevel and overlay to the renderer.
     */
    private boolean renderEnabled = true;
    /**
     * Passed to CutObserver with every cut request; setCutSliderMode sets 301, and blockCutSlider,
     * onCutConflict, closeCut and resetCutMode set 300.
     */
    private int cutMode = 300;
    private Object currentTag;
    private Timer positionTimer;
    /**
     * Chooses the branch in seekEffects and gates filter switching; the constructor and reset set
     * it to false, and only setReady sets it to true.
     */
    private boolean ready = true;

    /**
     * The steps run in order. The rotation comes from the clip at time 0, and a failure there is
     * only printed. The output size is applied to sizeInfo before VideoTransform is built from its
     * width and height. The content check runs after the collaborators are built, so an empty
     * timeline still creates them before InvalidParameterException is thrown. Finally the
     * TimeKeeper start time is reset to 0.
     */
    public EffectsPlayer(Timeline timeline, HashMap<String, Object> options,
                         GLSurfaceView view, PlayerListener callback) {
        this.ready = false;
        this.timeline = timeline;
        this.glView = view;
        this.params = options;
        this.audioEffects = new AudioEffectManager(this.timeline, this);
        this.textEffects = new CutObserver(this.timeline, this);
        this.playbackController = new PlayerController2(this.timeline, this);
        this.callback = callback;
        try {
            this.readRotation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.sizeInfo = new VideoSizeResolver();
        this.messageDispatcher = new MessageDispatcher(new Handler(), callback);
        this.sizeInfo.applyOutputSize(this.timeline);
        this.transform = new VideoTransform(this.sizeInfo.getWidth(), this.sizeInfo.getHeight());
        if (!timeline.hasContent()) {
            throw new InvalidParameterException("Unsupported format");
        }
        TimeKeeper.getInstance().setStartTimeMillis(0L);
    }

    /**
     * Reads METADATA_KEY_DURATION, which MediaMetadataRetriever gives in milliseconds, and
     * multiplies it by 1000. For example "12345" returns 12345000. Any failure, such as an
     * unreadable path or a missing or non-numeric value, returns 0.
     */
    public static long getDurationUs(String mPath) {
        try {
            MediaMetadataRetriever extractor = new MediaMetadataRetriever();
            extractor.setDataSource(mPath);
            String dur = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            extractor.release();
            try {
                return Long.parseLong(dur) * 1000;
            } catch (NumberFormatException ignored) {

            }
        } catch (Exception ignored) {

        }
        return 0L;
    }

    /**
     * Gives the width as shown on screen: for rotation 90, -90 or 270 the stored height is
     * returned. For example, a 1920x1080 track with rotation 90 returns 1080. A missing or
     * non-numeric value, the rotation included, returns 0.
     */
    public static long getDisplayWidth(String mPath) {
        try {
            MediaMetadataRetriever extractor = new MediaMetadataRetriever();
            extractor.setDataSource(mPath);
            String width = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            extractor.release();
            try {
                int displayRotation = Integer.parseInt(rotation);
                if (displayRotation == 90 || displayRotation == -90 || displayRotation == 270)
                    return Long.parseLong(height);
                return Long.parseLong(width);

            } catch (NumberFormatException ignored) {

            }
        } catch (Exception ignored) {

        }
        return 0L;
    }

    /**
     * Mirror of getDisplayWidth: for rotation 90, -90 or 270 the stored width is returned, so
     * 1920x1080 at rotation 90 gives 1920; any failure returns 0.
     */
    public static long getDisplayHeight(String mPath) {
        try {
            MediaMetadataRetriever extractor = new MediaMetadataRetriever();
            extractor.setDataSource(mPath);
            String width = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            extractor.release();
            try {
                int displayRotation = Integer.parseInt(rotation);
                if (displayRotation == 90 || displayRotation == -90 || displayRotation == 270)
                    return Long.parseLong(width);
                return Long.parseLong(height);

            } catch (NumberFormatException ignored) {

            }
        } catch (Exception ignored) {

        }
        return 0L;
    }

    /**
     * Unboxing "default_filter_id" throws NullPointerException if the map lacks it. filterParams
     * must be set here before reset passes it to setupPlayer.
     */
    private void loadDefaultFilter(HashMap<String, Object> map) {
        lastAudioFilterId = 100;
        filterParams = EffectCatalog.getAudioFilter((int) map.get("default_filter_id"));
        audioFilterId = (int) map.get("default_filter_id");
    }

    private void resetSize() {
        videoLevel = 200;
        zoomLevel = 200;
    }

    /**
     * The timeline offset is set right away on the calling thread. The flavour update is queued to
     * the GLSurfaceView's GL thread, where any exception, including a null renderer, is swallowed.
     */
    private void applyFlavour(HashMap<String, Object> options, GLSurfaceView view) {
        timeline.setOffset((int) options.get("FLAVOUR_ID"));
        videoFilterId = 0;
        videoFxType = 0;
        // renderer is read when the queued task runs, not when it is queued.
        view.queueEvent(new Runnable() {
            public void run() {
                try {
                    renderer.updateFlavour(EffectCatalog.getFlavour(timeline.getOffset()));
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
    }

    private void setFilterFromMap(HashMap<String, Object> map) {
        // A missing "FILTER_ID" throws NullPointerException on unboxing.
        audioFilterId = (Integer) map.get("FILTER_ID");
    }

    /**
     * Nulling the field lets startPositionTimer create a fresh Timer, because it only creates one
     * when the field is null.
     */
    private void cancelPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * Runs the gated path only when BusinessModel2 is not the new model, the chosen audio filter
     * is not owned, and ready is true. In that case the filter is applied only where the
     * timeline's overlay value is 100 or a first-track entry exists. Any other case resets to 100
     * and ends the audio instant action. For example, overlay value 7 with no entry resets the
     * filter, pauses playback, and still reaches startAudioEffect below with id 100.
     */
    private void applyAudioEffectAt(long effectTime) {
        boolean isFilterRestored = false;
        if (!BusinessModel2.getInstance().isNewModel() && !GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(audioFilterId) && ready) {
            isFilterRestored = true;
            // An existing entry is ended at this time before the chosen filter's options are given
            // to the controller.
            boolean hasEffect = timeline.findFirstTrackEntry(effectTime) != null;
            if (timeline.getOverlayValueAt(effectTime) == 100 || hasEffect) {
                if (hasEffect)
                    audioEffects.endAudioEffect(effectTime);
                HashMap<String, Object> model = EffectCatalog.getAudioFilter(audioFilterId);
                lastAudioFilterId = audioFilterId;
                playbackController.setOptions(model);
            } else {

                audioFilterId = 100;
                lastAudioFilterId = 100;
                isFilterRestored = false;
                // The timer is cancelled only when pausePlayback reports success.
                if (playbackController.pausePlayback()) {
                    cancelPositionTimer();
                }
                if (renderListener != null) {
                    renderListener.onEndOfAudioInstantAction();
                }

            }
        }
        // Reached when the gate did not apply or when it reset the filter. When ready, the
        // controller is switched only if the timeline's overlay value differs from
        // lastAudioFilterId.
        if (!isFilterRestored) {
            String clr = EffectCatalog.getArgbColor(DZDazzleApplication.getRandomAudioColor());

            audioEffects.startAudioEffect(effectTime, audioFilterId, clr);
            if (lastAudioFilterId != timeline.getOverlayValueAt(effectTime)) {
                HashMap<String, Object> modelMap = EffectCatalog.getAudioFilter(timeline.getOverlayValueAt(effectTime));
                if (ready) {
                    switchAudioFilter(modelMap, timeline.getOverlayValueAt(effectTime));
                    lastAudioFilterId = timeline.getOverlayValueAt(effectTime);
                    filterParams = EffectCatalog.getAudioFilter(lastAudioFilterId);
                }
            }
        }
    }

    /**
     * Walks Utils.audioFxResourceIds and stops at the first id equal to nextFilterId. Only ids
     * before that match can set shouldUnset. For example, with ids [a, b, c], last a and next c,
     * the audio clip is removed and then switched; with last c and next a, the loop stops at a and
     * nothing is removed. Returns whatever setOptions reports for the new model.
     */
    private boolean switchAudioFilter(HashMap<String, Object> model, int nextFilterId) {
        boolean isSwitching = false;
        boolean shouldUnset = false;
        for (int filterId : Utils.audioFxResourceIds) {
            if (nextFilterId == filterId) {
                isSwitching = true;
                break;
            } else if (lastAudioFilterId == filterId) {
                shouldUnset = true;
            }
        }
        if (shouldUnset) {
            playbackController.removeAudioClip();
        }
        if (isSwitching) {
            try {
                // A file named by "FLAVOUR_AUDIO_PATH" that does not exist raises IOException,
                // which is only printed; the renderer flush and setOptions below still run.
                File audioFile = new File((String) model.get("FLAVOUR_AUDIO_PATH"));
                if (audioFile.exists()) {
                    long currentPosition = syncPosition(false);
                    if (BusinessModel2.getInstance().isNewModel() || GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isAudioIAOwned(nextFilterId)) {
                        // The end is the file's getDurationUs value added to the current position,
                        // capped at the timeline length, then pulled back to findClipOffset when
                        // that is not -1. The audio effect is ended there.
                        long endTime = getDurationUs(audioFile.getAbsolutePath()) + currentPosition;
                        endTime = (endTime >= timeline.getTotalLength()) ? timeline.getTotalLength() : endTime;
                        long finding = timeline.findClipOffset(currentPosition, endTime);
                        if (finding > -1) {
                            endTime = finding;
                        }
                        resetAudioFilter(endTime);
                        if (renderListener != null)
                            renderListener.onEndOfAudioInstantAction();
                        audioEffects.updatePosition(endTime);
                    }
                    playbackController.setOutputFile(audioFile);
                } else {
                    throw new IOException(audioFile.getAbsolutePath() + " not exists");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (renderer != null) {
            renderer.flush();
        }
        return playbackController.setOptions(model);
    }

    /**
     * Passes the current cutMode along with the time, so cut slider mode (301) and normal mode
     * (300) reach CutObserver unchanged.
     */
    private void updateTextAt(long effectTime) {
        textEffects.setCutTime(effectTime, cutMode);
    }

    public static ArrayList<Integer> checkFileValidity(String filePath, ArrayList<Integer> unsupportedFeatures) {
        return ResolutionChecker.checkFileValidity(filePath, unsupportedFeatures);
    }

    /**
     * isFilterRestored only says whether to re-apply the audio filter. syncPosition passes true,
     * while seekTo and setVideoLevel pass false and re-apply only video effects and params. When
     * ready is false, the time becomes a cut request instead.
     */
    private void seekEffects(long seekTo, boolean isFilterRestored) {

        if (ready) {
            if (isFilterRestored) {
                applyAudioEffectAt(seekTo);
            }
            applyVideoFxAt(seekTo);
            syncVideoParams(seekTo);
            audioEffects.updatePosition(seekTo);

        } else {
            textEffects.requestCut(seekTo, cutMode);
            updateTextAt(seekTo);
            textEffects.blockSlider(seekTo);
        }
    }

    /**
     * Failures setting the TimeKeeper start time are printed and never propagate.
     */
    private void syncPlaybackTime(long timeInMillis) {
        try {
            TimeKeeper.getInstance().setStartTimeMillis(timeInMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the clip covering time 0, so the rotation of a later clip is never read here. The
     * retriever is released in finally once setDataSource has succeeded, and a parse failure
     * leaves rotation unchanged.
     */
    private void readRotation() {
        try {
            MediaMetadataRetriever extractor = new MediaMetadataRetriever();
            extractor.setDataSource(timeline.getClipContaining(0L).getPath());
            try {
                this.rotation = Integer.parseInt(
                        extractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                extractor.release();
            }

        } catch (IllegalArgumentException | IllegalStateException | java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before createRenderer, or while rendering is disabled through setRenderEnabled.
     */
    private void applyVideoParams() {
        if (renderer != null && renderEnabled) {
            renderer.setOverlayId(zoomLevel);
            renderer.setOverlay(overlay);
        }
    }

    /**
     * When BusinessModel2 is the new model or the video filter is owned, a video effect span is
     * started. When ready, the timeline's effect value sets the quality level: 50 gives 0, 49
     * gives 2, any other gives 1. Otherwise the chosen videoFilterId drives the same mapping.
     * Every exception is swallowed, including a null renderer.
     */
    private void applyVideoFxAt(long effectTime) {
        try {
            if (BusinessModel2.getInstance().isNewModel() || GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(videoFilterId)) {
                String clr = EffectCatalog.getArgbColor(DZDazzleApplication.getRandomColor());

                audioEffects.startVideoEffect(effectTime, videoFilterId, clr,
                        renderer.getFilterData());
                if (ready) {
                    // Returning when the value matches videoFxType keeps quality and rotation from
                    // being set again on every 33 ms tick.
                    int currentFxType = timeline.getEffectValueAt(effectTime);
                    if (currentFxType == videoFxType)
                        return;
                    videoFxType = currentFxType;
                    currentTag = timeline.getDefaultEffectsAt(effectTime);

                    if (currentFxType == 50) {
                        playbackController.setQualityLevel(0);
                    } else if (currentFxType == 49) {
                        playbackController.setQualityLevel(2);
                    } else {
                        playbackController.setQualityLevel(1);
                    }

                    playbackController.setDisplayRotation(videoFxType);
                }
            } else {
                playbackController.setDisplayRotation(videoFilterId);

                if (videoFilterId == 50) {
                    playbackController.setQualityLevel(0);
                } else if (videoFilterId == 49) {
                    playbackController.setQualityLevel(2);
                } else {
                    playbackController.setQualityLevel(1);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from renderFrame for every frame. It mirrors applyAudioEffectAt for video. If the
     * gate applies, the chosen filter is applied where the effect value is 0 or a third-track
     * entry exists; otherwise playback is paused and the video instant action is ended. In every
     * other case the timeline's videoFxType is applied instead.
     */
    private void updateVideoEffects() {
        boolean isFilterRestored = false;
        if (renderer != null) {
            if (!BusinessModel2.getInstance().isNewModel() && !GateKeepClass.getInstance(DZDazzleApplication.getAppContext()).isVideoIAOwned(videoFilterId)) {
                isFilterRestored = true;
                long effectTime = getPosition();
                boolean hasEffect = timeline.findThirdTrackEntry(effectTime) != null;
                if (timeline.getEffectValueAt(effectTime) == 0 || hasEffect) {
                    if (hasEffect) {
                        audioEffects.endVideoEffect(effectTime, renderer.getFilterData());
                        // Clearing videoFxType makes the next applyVideoFxAt pick up the timeline
                        // value again.
                        videoFxType = 0;
                    }
                    renderer.applyFilter(videoFilterId, timeline.getEntryInfoAt(effectTime));
                    renderer.setPitchMode(videoFilterId);

                } else {
                    isFilterRestored = false;
                    if (playbackController.pausePlayback()) {
                        cancelPositionTimer();
                    }
                    if (renderListener != null) {
                        renderListener.onEndOfVideoInstantAction();
                    }
                }
            }
            if (!isFilterRestored) {
                boolean ok = false;
                try {
                    ok = renderer.applyFilter(videoFxType, timeline.getEntryInfoAt(getPosition()));
                    renderer.setPitchMode(videoFxType);
                } catch (Exception e) {
                    //do nothing
                }
                // A filter that failed or threw stops here, so its duration is never read.
                if (!ok) return;
                long progress = renderer.getFilterDuration();
                // A positive filter duration ends the video effect at position plus that length.
                // The end is capped at the timeline length and pulled back to findTimeOf when that
                // finds a time (not -1).
                if (progress > 0) {
                    long appliedAt = syncPosition(false);
                    long endTime = progress + appliedAt;
                    endTime = (endTime >= timeline.getTotalLength()) ? timeline.getTotalLength() : endTime;
                    long finding = timeline.findTimeOf(appliedAt, endTime);
                    if (finding > -1) {
                        endTime = finding;
                    }
                    endVideoEffect(endTime);
                    if (renderListener != null) {
                        renderListener.onEndOfVideoInstantAction();
                    }
                    audioEffects.updatePosition(endTime);
                }
            }
        }
    }

    public ArrayList<CutSegment> getCuts() {
        return timeline.collectAllCuts();
    }

    public int getHeight() {
        return this.sizeInfo.getHeight();
    }

    public int getWidth() {
        return this.sizeInfo.getWidth();
    }


    public ArrayList<TextData> getOverlays() {
        return timeline.collectAudioEffects();
    }

    public boolean isPaused() {
        return playbackController.isPaused();
    }

    /**
     * A NullPointerException from the controller gives false instead of propagating.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = playbackController.isPlaying();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    /**
     * Fires at a fixed 33 ms rate with no initial delay. The Timer thread only posts message 1 to
     * positionHandler, so all effect work happens on the main looper. Calling this while a timer
     * exists does nothing.
     */
    public void startPositionTimer() {
        if (positionTimer == null) {
            positionTimer = new Timer();
            positionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    try {
                        Message msg = positionHandler.obtainMessage(1);
                        msg.sendToTarget();
                    } catch (Exception e) {
                    }
                }
            }, 0, 33);
        }
    }

    public boolean pause() {
        // The timer is cancelled first so no tick re-applies effects after the pause.
        cancelPositionTimer();
        return playbackController.pausePlayback();
    }

    /**
     * Needs createRenderer to have run, since renderer and surfaceTexture are used directly.
     * loadDefaultFilter must fill filterParams before setupPlayer reads it. Because ready becomes
     * false, later ticks take the cut branch until setReady(true).
     */
    public void reset() {
        if (!timeline.hasContent()) {
            Log.e(TAG, "DZEffectsPlayer: invalid movie");
            throw new InvalidParameterException("Unsupported movie");
        }

        this.ready = false;
        this.seekPosition = 0L;
        this.loadDefaultFilter(this.params);
        this.applyFlavour(this.params, this.glView);
        this.resetSize();
        this.renderer.resetTimeMapper();
        this.playbackController.setupPlayer(params, this.renderer, filterParams, this.surfaceTexture);
    }

    /**
     * Re-applies effects at the controller's current position, which is not forced to 0. Clearing
     * videoFxType, lastAudioFilterId and zoomLevel first keeps the early-return and compare checks
     * from skipping the re-application.
     */
    public void resetToStart() {
        long startTime = playbackController.getPosition();
        videoFxType = 0;
        lastAudioFilterId = 100;
        zoomLevel = 200;
        overlay = null;
        this.renderer.reset();
        applyAudioEffectAt(startTime);
        applyVideoFxAt(startTime);
        syncVideoParams(startTime);
        audioEffects.updatePosition(startTime);
    }

    /**
     * Type 1 clears the video filter id; any other value sets the audio filter to the FILTER_ID of
     * catalog entry 100. Effects are then re-applied at the synced position.
     */
    public void setFilterType(int type) {
        if (type == 1) {
            this.setVideoFilterId(0);
        } else {
            HashMap<String, Object> map = EffectCatalog.getAudioFilter(100);
            this.setFilterFromMap(map);
        }
        syncPosition(true);
    }

    /**
     * The filter pause set by onEosReached is cleared before playback resumes. Any exception gives
     * false.
     */
    public boolean play() {
        boolean isPlaying = false;
        try {
            this.renderer.setFilterPaused(false);
            // The timer starts and effects are applied at the current position before the
            // controller resumes.
            startPositionTimer();
            syncPosition(true);
            isPlaying = playbackController.resumePlayback();
        } catch (Exception ignored) {

        }

        return isPlaying;
    }

    /**
     * Proceeds only when the controller accepts a new seek. The target is clamped to the range
     * from 0 to the total length, so with a length of 10000 a request of 12000 becomes 10000 and
     * -5 becomes 0. While paused, video effects and the controller seek happen at once. A refused
     * seek still sends the seek message and returns false.
     */
    public boolean seekTo(long timeInMillis) {
        if (playbackController.tryBeginSeek()) {
            if (timeInMillis > timeline.getTotalLength()) {
                timeInMillis = timeline.getTotalLength();
            }
            if (timeInMillis < 0) {
                timeInMillis = 0;
            }
            this.seekPosition = timeInMillis;
            playbackController.setClockPosition(timeInMillis);
            if (playbackController.isPaused()) {
                seekEffects(timeInMillis, false);
                playbackController.seekTo(timeInMillis);
            }
            return playbackController.beginSeek(timeInMillis);
        } else {
            this.messageDispatcher.sendMessage(this.messageDispatcher.seekMessage, null, null);
            Log.w(TAG, "seekTo: failed");
            return false;
        }


    }

    public void setRenderEnabled(boolean isRendering) {
        this.renderEnabled = isRendering;
    }

    /**
     * FILTER_TYPE 0 clears the video filter and takes the map's audio FILTER_ID. Type 1 takes the
     * video id and resets the audio filter to catalog entry 100. Any other type changes nothing
     * but still syncs.
     */
    public void setFilter(HashMap<String, Object> map) {
        int id = (Integer) map.get("FILTER_ID");
        switch ((Integer) map.get("FILTER_TYPE")) {
            case 0:
                this.setFilterType(1);
                this.setFilterFromMap(map);
                break;
            case 1:
                this.setVideoFilterId(id);
                this.setFilterType(0);
                break;
        }
        syncPosition(true);
    }

    /**
     * May be called before createRenderer; createRenderer attaches the stored listener itself.
     */
    public void setRenderListener(EffectPipeline.PlaybackListener listener) {
        this.renderListener = listener;
        if (this.renderer != null) {
            this.renderer.setListener(this.renderListener);
        }
    }

    /**
     * Replaces only this class's reference; the effect manager, cut observer and controller keep
     * the timeline they were constructed with.
     */
    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    /**
     * Both the dispatcher and positionHandler's direct callback must be updated, since they report
     * through separate paths.
     */
    public void setCallback(PlayerListener playerListener) {
        this.messageDispatcher.setListener(playerListener);
        this.callback = playerListener;
    }

    public void setEffectEnabled(boolean enabled) {
        this.renderer.setEffectEnabled(enabled);
    }

    public void setVideoMute(boolean mute) {
        this.playbackController.setVideoMute(mute);
    }

    /**
     * The pipeline starts from the current videoFxType and the controller's engine. The external
     * texture it creates backs the SurfaceTexture that renderFrame reads and reset passes to
     * setupPlayer.
     */
    public void createRenderer(int width, int height, int type) {
        this.renderer = new EffectPipeline(videoFxType, playbackController.getEngine(), type);
        this.renderer.setListener(this.renderListener);
        this.renderer.setOrientation(Orientation.fromDegrees(rotation));
        this.textureId = this.renderer.createExternalTexture();
        this.renderer.setSize(height, width);
        this.renderer.setViewport(this.sizeInfo.getWidth(), sizeInfo.getHeight());
        this.surfaceTexture = new SurfaceTexture(this.textureId);
    }

    @Override
    public void blockCutSlider() {
        cutMode = 300;
        syncPosition(true);
        messageDispatcher.sendMessage(messageDispatcher.blockCutMessage, null, null);
    }

    /**
     * Stores the level and overlay that syncVideoParams hands to updateTextEffect, then re-applies
     * effects at the current position without touching audio.
     */
    public void setVideoLevel(int progress, TextData overlay) {
        videoLevel = progress;
        this.overlay = overlay;
        seekEffects(getPosition(), false);
    }

    public void setFrozen(boolean frozen) {
        renderer.setFrozen(frozen);
    }

    public void setVideoFilterId(int id) {
        videoFilterId = id;
    }

    public void setGlView(GLSurfaceView mainView) {
        this.glView = mainView;
    }

    /**
     * The timer is cancelled before release so no tick reaches a released controller.
     */
    public boolean stopPlayback() {
        cancelPositionTimer();
        return playbackController.releasePlayer();
    }

    /**
     * Later cut requests made while ready is false carry mode 301 until a reset to 300.
     */
    public void setCutSliderMode() {
        cutMode = 301;
        syncPosition(true);
    }

    public void refreshFrame() {
        syncPosition(true);
    }

    /**
     * Calling setFilterType(1) and then setFilterType(0) clears both the video and the audio
     * filter, each followed by a sync. On Android O or later, the flavour update is posted 16 ms
     * later and also requests a render. Earlier versions queue it directly, without the explicit
     * render request. Returns what the controller's updateOptions reports; any exception gives
     * false.
     */
    public boolean prepare(final HashMap<String, Object> map, boolean includeFx) {
        boolean hasAudio = false;
        try {
            this.setFilterType(1);
            this.setFilterType(0);
            timeline.setOffset((int) map.get("FLAVOUR_ID"));
            if (includeFx) {
                try {
                    // The supported effect lists come from the map; a NullPointerException here is
                    // only printed and preparation goes on.
                    this.audioEffects.setSupportedEffects((int[]) map.get("SUPPORTED_VIDEO_FX"),
                            (int[]) map.get("SUPPORTED_AUDIO_FX"));
                } catch (NullPointerException e) {
                    e.printStackTrace();

                }
            }

            this.params = map;
            if (AppHelpers.isAndroidOreoOrLater()) {
                glView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            glView.queueEvent(new Runnable() {
                                public void run() {

                                    try {
                                        syncPlaybackTime(0);
                                        renderer.updateFlavour(map);
                                        glView.requestRender();

                                    } catch (Exception e) {
                                        //do nothing
                                    }


                                }
                            });
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }, 16);

            } else {
                glView.queueEvent(new Runnable() {
                    public void run() {

                        try {
                            syncPlaybackTime(0);
                            renderer.updateFlavour(map);
                        } catch (Exception e) {
                            //do nothing
                        }


                    }
                });

            }
            hasAudio = playbackController.updateOptions(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasAudio;
    }

    public void setMixRatio(int mixRatio) {
        this.playbackController.setMixRatio(mixRatio);
    }

    /**
     * All clips are refreshed before the new segments are attached. Each segment goes to the clip
     * at its source start, and a segment with no clip there is logged and dropped.
     */
    public void updateCuts(ArrayList<CutSegment> cutSegments) {
        this.timeline.updateAllClips();
        for (CutSegment cutSegment : cutSegments) {


            long sourceTime = cutSegment.getSourceStart();
            VideoClip clip = this.timeline.getClipAtTime(sourceTime);
            if (clip == null) {
                Log.e(TAG, "updateCutTrack: invalid cutSegment handle this");

            } else {
                clip.addCutSegment(cutSegment);
            }
        }
    }

    public boolean hasDifferentCuts(ArrayList<CutSegment> segments) {
        return this.timeline.hasDifferentCuts(segments);
    }

    /**
     * The listener is dropped before the renderer is released, so no end-of-action callback fires
     * during teardown. Each try block swallows its own exceptions so later steps still run. glView
     * is null afterwards, so onSyncFrameAvailable must not run after this.
     */
    public void release() {

        try {
            this.renderListener = null;
            if (this.messageDispatcher != null) {
                this.messageDispatcher.release();
            }

            if (surfaceTexture != null) {
                this.surfaceTexture.release();
                surfaceTexture = null;
            }
        } catch (Exception e) {

        }
        try {
            if (this.renderer != null) {
                this.renderer.setListener(null);
                this.renderer.releaseRenderer();
                this.renderer.release(false);
                this.renderer = null;
            }
        } catch (Exception ignored) {

        }

        this.glView = null;
        this.filterParams = null;
        this.surfaceTexture = null;
        this.params = null;
        this.overlay = null;
    }

    /**
     * Sets the chosen audio filter back to 100 and closes the open audio effect span at the given
     * time.
     */
    public void resetAudioFilter(long effectTime) {
        audioFilterId = 100;
        audioEffects.endAudioEffect(effectTime);

    }

    /**
     * The controller's load, pause and position callbacks are ignored; positionHandler handles
     * position reporting instead.
     */
    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void willPlayerLoad(boolean isStarting) {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void onUpdatePosition(long currentPosition) {
        //do nothing
    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {
        this.messageDispatcher.sendMessage(this.messageDispatcher.bufferingStateMessage,
                buffering, null);
    }

    @Override
    public void onCutConflict() {
        cutMode = 300;
        syncPosition(true);
        messageDispatcher.sendMessage(this.messageDispatcher.cutConflictMessage, null, null);
    }

    /**
     * Always pauses first, then ends the instant action matching rectifyType: 1 for video, 0 for
     * audio, 3 for text. Other values only pause.
     */
    @Override
    public void onEffectConflict(int rectifyType) {
        pause();
        if (rectifyType == 1) {

            if (renderListener != null) {
                renderListener.onEndOfVideoInstantAction();
            }
        } else if (rectifyType == 0) {

            if (renderListener != null) {
                renderListener.onEndOfAudioInstantAction();
            }
        } else if (rectifyType == 3) {

            if (renderListener != null) {
                renderListener.onEndOfTextInstantAction();
            }
        }
    }

    /**
     * Order matters here. Filters and level are cleared and the filter is paused before effects are
     * re-applied at the timeline end. onCutConflict then resets the cut mode and notifies. The
     * end-of-stream message goes out last, after all three instant actions are ended.
     */
    @Override
    public void onEosReached() {
        setVideoFilterId(0);
        HashMap<String, Object> map = EffectCatalog.getAudioFilter(100);
        setFilterFromMap(map);
        setVideoLevel(200, null);
        resetCutMode();
        this.renderer.setFilterPaused(true);
        syncPlaybackTime(0L);
        long lastPosition = this.timeline.getTotalLength();
        // The same two branches as seekEffects with audio re-application, applied at the
        // timeline's total length instead of the current position.
        if (ready) {
            applyAudioEffectAt(lastPosition);
            applyVideoFxAt(lastPosition);
            syncVideoParams(lastPosition);
            audioEffects.updatePosition(lastPosition);
        } else {
            textEffects.requestCut(lastPosition, cutMode);
            updateTextAt(lastPosition);
            textEffects.blockSlider(lastPosition);
        }
        onCutConflict();
        cancelPositionTimer();
        if (renderListener != null) {
            renderListener.onEndOfVideoInstantAction();
            renderListener.onEndOfAudioInstantAction();
            renderListener.onEndOfTextInstantAction();
        }
        messageDispatcher.sendMessage(this.messageDispatcher.eosMessage,
                null, null);
    }

    @Override
    public void onErrorFromDecoder(String message) {
        this.messageDispatcher.sendMessage(this.messageDispatcher.errorMessage, message, null);
    }

    @Override
    public void onMediaPaused() {
        this.messageDispatcher.sendMessage(this.messageDispatcher.pauseMessage, null, null);
    }

    @Override
    public void onMediaSeek() {

        this.messageDispatcher.sendMessage(this.messageDispatcher.seekMessage, null, null);

    }

    @Override
    public void onPlayerReleased() {
        // The release notice is delayed by 20 ms and the setup notice by 10 ms; all other events
        // are sent right away.
        messageDispatcher.sendMessageDelayed(this.messageDispatcher.releaseMessage, null, null,
                20L);
    }

    @Override
    public void onPlayerRestart() {
        this.messageDispatcher.sendMessage(this.messageDispatcher.restartMessage, null, null);
    }

    @Override
    public void onPlayerSetUp() {
        messageDispatcher.sendMessageDelayed(this.messageDispatcher.setupMessage, null, null,
                10L);
    }


    /**
     * The TimeKeeper start time is moved to the current position before the render request; this
     * needs glView, which release clears.
     */
    @Override
    public void onSyncFrameAvailable() {
        syncPlaybackTime(getPosition());
        glView.requestRender();


    }

    /**
     * The view size must be set on the transform before applyRotationDegrees, whose result becomes
     * the texture orientation passed to the renderer. The listener then gets the rotated
     * dimensions.
     */
    @Override
    public void onVideoResolutionChanged(int rotatedWidth, int rotatedHeight, int rotation) {
        this.transform.setViewSize(rotatedWidth, rotatedHeight, rotation);
        int textureRotation = this.transform.applyRotationDegrees(rotation);
        this.renderer.setOrientationAngle(Orientation.fromDegrees(textureRotation),
                this.transform.getRotation());
        this.messageDispatcher.sendMessage(this.messageDispatcher.resolutionChangeMessage,
                rotatedWidth, rotatedHeight);
    }

    /**
     * The cut is closed at the controller's current position, and cutMode returns to 300.
     */
    public void closeCut(long timeMark) {
        long currentTime = this.playbackController.getPosition();
        cutMode = 300;
        this.textEffects.closeCut(currentTime);
    }

    /**
     * Both spans end at the controller's current position; the video filter id drops to 0 and the
     * audio filter id to 100.
     */
    public void endEffects() {
        long syncTime = this.playbackController.getPosition();
        endVideoEffect(syncTime);
        resetAudioFilter(syncTime);
    }

    /**
     * Clears the audio track, then pairs each clip with the overlay at the same index. Each clip
     * must be a TextEffect. It is added to the text effects of the video clip at its output start.
     * The first exception stops the loop, and clips attached before it stay attached.
     */
    public void attachSegments(ArrayList<Clip> clips, ArrayList<TextData> overlays) {
        try {
            timeline.clearAudioTrack();
            int index = 0;
            for (Clip clip : clips) {
                long outTime = clip.getOutStart();
                VideoClip videoClip = timeline.getClipAtTime(outTime);
                TextEffect effect = (TextEffect) clip;
                effect.setTextData(overlays.get(index));
                videoClip.getTextEffects().addClip(clip);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets videoLevel to 200 before ending the span, so later syncVideoParams calls use the
     * default level.
     */
    public void endTextEffect(long position, TextData overlay) {
        try {
            videoLevel = 200;
            this.audioEffects.endTextEffect(position, overlay);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void syncVideoParams(long time) {
        // The argument is replaced by the controller's current position, so all callers get the
        // same time.
        time = this.playbackController.getPosition();
        this.audioEffects.updateTextEffect(time, videoLevel, overlay);

        // When ready, zoomLevel and overlay are refreshed from the timeline for the next
        // applyVideoParams, after the previous values were sent to updateTextEffect.
        if (ready) {
            zoomLevel = timeline.getAudioValueAt(time);
            overlay = timeline.getAudioEffectAt(time);
        }
    }


    public void endVideoEffect(long position) {
        try {
            // The id is cleared before the call that can throw, so it stays cleared even when
            // renderer is null.
            this.videoFilterId = 0;
            this.audioEffects.endVideoEffect(position, renderer.getFilterData());
        } catch (Exception ignored) {

        }

    }

    public void updateAudioPosition(long pos) {
        this.audioEffects.setPosition(pos);
    }

    /**
     * SurfaceTexture.updateTexImage needs the GL context that owns textureId to be current, so
     * this runs on the GL thread. A new frame is latched only when playback is stopped or the
     * renderer is ready. The post-draw path rotates the base matrix and transforms those
     * coordinates. The other path rotates the base matrix but transforms the texture matrix
     * itself. A NullPointerException, such as one after release, is printed and the frame is
     * skipped.
     */
    public void renderFrame() {
        try {
            if (!this.playbackController.isPlaying() || this.renderer.isReady()) {
                this.surfaceTexture.updateTexImage();
            }
            updateVideoEffects();
            applyVideoParams();
            this.surfaceTexture.getTransformMatrix(this.textureMatrix);
            if (this.renderer.isPostDraw()) {
                this.transform.applyRotation(GlUtils.BASE_MATRIX, this.projectionMatrix);
                this.transform.transformCoords(this.projectionMatrix, this.adjustedMatrix, true);
                this.renderer.drawFrameWithMatrix(this.textureId, this.textureMatrix,
                        this.adjustedMatrix);
            } else {
                this.transform.applyRotation(GlUtils.BASE_MATRIX, this.projectionMatrix);
                this.transform.transform(this.textureMatrix, this.adjustedMatrix);
                this.renderer.drawFrameWithMatrix(this.textureId, this.adjustedMatrix,
                        this.projectionMatrix);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Clip> getSegments() {
        return timeline.collectAudioEntries();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void resetCutMode() {
        cutMode = 300;
    }

    /**
     * Same position as syncPosition, but no effects are re-applied.
     */
    public long getPosition() {
        return syncPosition(false);
    }

    /**
     * Returns the controller position raised to seekPosition if it is lower. For example, with a
     * seek target of 1000, a reported 900 returns 1000 and 1200 returns 1200. When t is true, all
     * effects, audio included, are re-applied at that time first.
     */
    public long syncPosition(boolean t) {
        long currentTime = this.playbackController.getPosition();
        if (currentTime < seekPosition) {
            currentTime = seekPosition;

        }
        if (t) {
            this.seekEffects(currentTime, true);
        }
        return currentTime;
    }

}
