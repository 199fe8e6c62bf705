/*
 * Plays a timeline with audio and video effect filters and a text overlay. A PlaybackController2
 * engine drives playback, AudioEffectManager and CutObserver record and resolve effects by
 * position, and a VideoRenderer draws each frame from a SurfaceTexture. A 33 ms Timer posts to a
 * main-looper handler, which calls updatePosition(true) and so syncFrame. When syncEnabled is set,
 * syncFrame applies the filters stored in the timeline; otherwise it updates cut segments. Engine
 * callbacks arrive through PlayerListener and go to the outer listener through MessageDispatcher.
 * initRenderer or initRendererWithCrop must run before prepare, because prepare and the queued GL
 * runnables dereference renderer.
 */
package app.audio.player;

import app.audio.PlayerListener;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.Orientation;

import app.effects.AudioEffectManager;
import app.player.state.CutObserver;
import app.playback.VideoRenderer;
import app.timeline.TextData;
import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class DZEffectsPlayer implements PlayerListener, AudioEffectManager.AudioEffectListener, CutObserver.CutListener {
    private static String TAG = "DZEffectsPlayer";

    private Timeline movie;
    private GLSurfaceView surfaceView;

    private final PlaybackController2 engine;

    private final AudioEffectManager audioPipeline;
    private final CutObserver videoFrameSync;
    private HashMap<String, Object> currentFilterParams;

    /**
     * Filter the engine was last configured with; it is reset to 100 whenever the requested filter
     * is refused or defaults are applied.
     */
    private int activeAudioFilterId;
    /**
     * Filter chosen through applyFilter or loadFilterId; updateAudioFilter decides whether it
     * becomes active.
     */
    private int requestedAudioFilterId;
    /**
     * Video filter id set by setVideoFilterId; resetVideoFilter, applyFlavour and onEosReached set
     * it back to 0.
     */
    private int pendingVideoFilterId;
    /**
     * Cut window length passed to CutObserver; every reset path sets it back to 300.
     */
    private int cutDuration;

    private boolean syncEnabled;
    private boolean videoEnabled;

    private int textureId;
    private SurfaceTexture surfaceTexture;
    private VideoTransform glFrameRenderer;

    private HashMap<String, Object> flavourParams;
    private VideoRenderer renderer;
    private VideoRenderer.Listener instantActionListener;
    /**
     * Lower bound for reported positions, so a read taken right after seekTo never shows a
     * position before the seek target.
     */
    private long seekPosition;
    /**
     * Null while stopped; startTimer creates a timer only when this is null, so repeated play
     * calls never stack timers.
     */
    private Timer syncTimer;
    /**
     * Last video effect value read from the timeline; updateVideoFilter returns early while it is
     * unchanged.
     */
    private int videoEffectId;
    private TextData overlay;
    /**
     * clipAlpha is what setOverlay records into the effect pipeline, while overlayAlpha is what
     * applyOverlay hands to the renderer; both default to 200.
     */
    private int clipAlpha, overlayAlpha;
    private final MessageDispatcher eventDispatcher;
    private PlayerListener listener;

    private final float[] textureMatrix;
    private final float[] drawMatrix;
    private final float[] vertexMatrix;
    private int videoRotation;
    private VideoSizer videoDimensions;

    public DZEffectsPlayer(Timeline movie, HashMap<String, Object> flavour, GLSurfaceView surface, PlayerListener listener, boolean useOpensles) {
        seekPosition = 0;
        syncEnabled = false;
        cutDuration = 300;
        textureMatrix = new float[16];
        drawMatrix = new float[16];
        vertexMatrix = new float[16];
        overlayAlpha = 200;
        clipAlpha = 200;
        videoEnabled = true;

        this.movie = movie;
        this.surfaceView=surface;
        this.flavourParams=flavour;

        this.audioPipeline = new AudioEffectManager(movie, this);
        this.videoFrameSync = new CutObserver(movie, this);
        this.engine = new PlaybackController2(this.movie, this, useOpensles);
        // readVideoRotation catches its own failures, so videoRotation stays at 0 when the clip
        // metadata cannot be read.
        try {
            this.readVideoRotation();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        this.videoDimensions = new VideoSizer();
        this.eventDispatcher = new MessageDispatcher(new Handler(), listener);
        this.listener=listener;
        // Dimensions must be measured before VideoTransform is built from them on the next line.
        this.videoDimensions.measure(movie);
        glFrameRenderer = new VideoTransform(videoDimensions.getWidth(), videoDimensions.getHeight());

        SyncClock.getInstance().tick(-1L);
    }

    /**
     * Sets the timeline offset from FLAVOUR_ID and zeroes both video filter ids. The renderer
     * update is queued onto the GLSurfaceView's GL thread, so renderer must exist by the time that
     * runnable runs.
     */
    private void applyFlavour(HashMap<String, Object> flavourParams, GLSurfaceView surfaceView) {
        movie.setOffset((Integer) flavourParams.get("FLAVOUR_ID"));
        pendingVideoFilterId=videoEffectId =0;
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setFlavourInfo(EffectCatalog.getFlavour(movie.getOffset()));
            }
        });
    }

    private void loadFilterId(HashMap<String, Object> params) {
        requestedAudioFilterId = (Integer)params.get("FILTER_ID");
    }

    /**
     * Runs only on timer-driven sync ticks. If the GateKeepClass check reports the requested
     * filter as not owned while sync is on, the filter is applied only where the timeline's
     * overlay value is 100 or a first-track entry exists. Anywhere else playback pauses and both
     * ids fall back to 100. In every other case the requested filter is recorded as an effect at
     * this position. The active filter then follows the timeline value if that value differs.
     */
    private void updateAudioFilter(long position) {
        boolean filterApplied = true;
        GateKeepClass store = GateKeepClass.getInstance(DZDazzleApplication.getAppContext());
        if (!store.isAudioIAOwned(requestedAudioFilterId) && syncEnabled) {

            boolean hasHit = movie.findFirstTrackEntry(position) != null;

            if (movie.getOverlayValueAt(position) == 100 || hasHit) {
                if (hasHit) {
                    // Closes the audio effect that ends at this position before the new filter is
                    // applied.
                    audioPipeline.endAudioEffect(position);
                }
                HashMap<String,Object> adjustment = EffectCatalog.getAudioFilter(requestedAudioFilterId);
                activeAudioFilterId = requestedAudioFilterId;
                engine.applyConfig(adjustment);
            } else {
                requestedAudioFilterId = 100;
                activeAudioFilterId = 100;

                if (engine.pause()) {
                    stopTimer();
                }

                if (instantActionListener != null) {
                    instantActionListener.onEndOfAudioInstantAction();
                }
                filterApplied = false;
            }
        } else {
            filterApplied = false;
        }

        // Also reached after a refusal, so the fallback id 100 is recorded with a random colour.
        if (!filterApplied) {
            int color = DZDazzleApplication.getRandomAudioColor();
            String audioColour = EffectCatalog.getArgbColor(color);
            audioPipeline.recordAudioEffect(position, requestedAudioFilterId, audioColour);

            // Example: active 100 and a timeline value of 7 at this position loads preset 7 and
            // makes 7 the active id.
            if (activeAudioFilterId != movie.getOverlayValueAt(position)) {
                HashMap<String,Object> preset = EffectCatalog.getAudioFilter(movie.getOverlayValueAt(position));
                if (syncEnabled) {
                    loadAudioFile(preset, movie.getOverlayValueAt(position));
                    activeAudioFilterId = movie.getOverlayValueAt(position);
                    currentFilterParams = EffectCatalog.getAudioFilter(activeAudioFilterId);
                }
            }
        }
    }

    /**
     * Returns the engine's applyConfig result whether or not a clip file was attached. The loop
     * stops at the first id equal to filterId, so activeAudioFilterId is compared only with the
     * ids up to that point when deciding whether to drop the current clip.
     */
    private boolean loadAudioFile(HashMap<String, Object> params, int filterId) {
        boolean isPremiumAudio = false;
        boolean removeCurrentClip = false;
        for (int id : Utils.audioFxResourceIds) {
            if (filterId == id) {
                isPremiumAudio = true;
                break;
            }
            if (activeAudioFilterId == id) {
                removeCurrentClip = true;
            }
        }
        if (removeCurrentClip) {
            engine.removeAudioClip();
        }

        if (isPremiumAudio) {
            try {
                File pcmFile = new File((String) params.get("FLAVOUR_AUDIO_PATH"));
                // A missing file goes to the catch below, so no clip is added but the config is
                // still applied.
                if (!pcmFile.exists()) {
                    throw new IOException("" + pcmFile.getAbsolutePath() + " not exists");
                }

                long position = updatePosition(false);
                GateKeepClass store = GateKeepClass.getInstance(DZDazzleApplication.getAppContext());
                if (store.isAudioIAOwned(filterId)) {
                    // getAudioDuration scales metadata milliseconds by 1000 to match positions.
                    // Example: position 2,000,000 and duration 3,000,000 give 5,000,000. With a
                    // total length of 4,000,000 that is clamped to 4,000,000, unless
                    // findClipOffset returns an earlier non-negative end.
                    long end = getAudioDuration(pcmFile.getAbsolutePath()) + position;

                    if (end >= movie.getTotalLength()) {
                        end = movie.getTotalLength();
                    }

                    long gapEnd = movie.findClipOffset(position, end);
                    if (gapEnd > -1) {
                        end = gapEnd;
                    }
                    // Closes the audio effect at the computed end, so it never runs past the clip
                    // or the timeline.
                    useNoAudioFilter(end);
                    if (instantActionListener != null) {
                        instantActionListener.onEndOfAudioInstantAction();
                    }
                    audioPipeline.onPositionUpdate(end);
                }
                engine.addAudioClip(pcmFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (renderer != null) {
            renderer.flushAudio();
        }
        return engine.applyConfig(params);
    }

    private void seekVideoFrame(long position) {
        videoFrameSync.onCutChanged(position, cutDuration);
    }

    /**
     * With sync on, the audio filter is rechecked only on timer ticks, while the video filter, the
     * overlay and the effect position are updated on every call. With sync off, the cut observer
     * runs updateSegment, then onCutChanged, then resolveConflict, in that order.
     */
    private void syncFrame(long position, boolean isTimerTriggered) {
        if (syncEnabled) {
            if (isTimerTriggered) {
                updateAudioFilter(position);
            }
            updateVideoFilter(position);
            updateOverlayFrame(position);
            audioPipeline.onPositionUpdate(position);
        } else {
            videoFrameSync.updateSegment(position, cutDuration);
            seekVideoFrame(position);
            videoFrameSync.resolveConflict(position);
        }
    }

    /**
     * Reads metadata key 24 from the clip at time 0 and parses it as an integer. A null or
     * non-numeric value leaves videoRotation unchanged. Exceptions from opening the source are
     * caught by the outer block.
     */
    private void readVideoRotation() {
        try {
            MediaMetadataRetriever retriever =new MediaMetadataRetriever();
            retriever.setDataSource(movie.getClipContaining(0L).getFilePath());
            try {
                this.videoRotation =Integer.parseInt(retriever.extractMetadata(24));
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
     * Does nothing until a renderer exists.
     */
    private void applyOverlay() {
        if (renderer!=null&&this.videoEnabled){
            renderer.setOverlayAlpha(overlayAlpha);
            renderer.setOverlay(overlay);
        }
    }

    /**
     * When the GateKeepClass check reports pendingVideoFilterId as not owned, that id is applied
     * directly: volume 0 for 50, 2 for 49, 1 otherwise. Otherwise the pending id is recorded as a
     * video effect. With sync on, the timeline's effect value at this position is then applied
     * with the same volume mapping, but only when it differs from videoEffectId.
     */
    private void updateVideoFilter(long position) {
        GateKeepClass store = GateKeepClass.getInstance(DZDazzleApplication.getAppContext());
        boolean premiumEngaged=!store.isVideoIAOwned(pendingVideoFilterId);
        if (premiumEngaged){
            engine.setVideoRotation(pendingVideoFilterId);
            if (pendingVideoFilterId == 50) {
                engine.setVolume(0);
            } else if (pendingVideoFilterId == 49) {
                engine.setVolume(2);
            } else {
                engine.setVolume(1);
            }
        }else{
            int color = DZDazzleApplication.getRandomColor();
            String audioColour = EffectCatalog.getArgbColor(color);
            audioPipeline.recordVideoEffect(position, pendingVideoFilterId, audioColour);
            if (syncEnabled){
                int videoColourFilter = movie.getEffectValueAt(position);
                if (videoColourFilter != videoEffectId) {
                    videoEffectId = videoColourFilter;
                } else {
                    return;
                }

                if (videoEffectId == 50) {
                    engine.setVolume(0);
                } else if (videoEffectId == 49) {
                    engine.setVolume(2);
                } else {
                    engine.setVolume(1);
                }

                engine.setVideoRotation(videoEffectId);
            }
        }
    }

    /**
     * Called for every rendered frame. An id that is not owned takes effect only where the
     * timeline effect value is 0 or a third-track entry exists; elsewhere playback pauses. The
     * other path applies videoEffectId and closes the video effect at the renderer-reported
     * playback length past the current position, clamped to the timeline length and to findTimeOf.
     */
    private void updateVideoTrack() {
        if (renderer != null) {
            long position;
            GateKeepClass store = GateKeepClass.getInstance(DZDazzleApplication.getAppContext());
            boolean premiumVideo=store.isVideoIAOwned(pendingVideoFilterId);
            boolean premiumPauseState = !premiumVideo;
            if (premiumPauseState) {
                position = getPosition();
                boolean hasHit = movie.findThirdTrackEntry(position) != null;
                if (movie.getEffectValueAt(position) == 0 || hasHit) {
                    // The timeline entry here ends the current video effect, so its id is cleared
                    // as well.
                    if (hasHit) {
                        audioPipeline.endVideoEffect(position);
                        videoEffectId = 0;
                    }
                    renderer.setFilterType(pendingVideoFilterId);
                    renderer.setPitchType(pendingVideoFilterId);
                } else {
                    if (engine.pause()) {
                        stopTimer();
                    }
                    if (instantActionListener != null) {
                        instantActionListener.onEndOfVideoInstantAction();
                    }
                    premiumPauseState = false;
                }
            }

            if (!premiumPauseState) {
                boolean set = renderer.setFilterType(videoEffectId);
                renderer.setPitchType(videoEffectId);
                // Nothing further is done when the renderer rejects the id.
                if (!set) {
                    return;
                }
                long end = renderer.getPlaybackPosition();
                // A non-positive renderer length leaves the video effect open.
                if (end>0) {
                    position = updatePosition(false);
                    end += position;

                    if (end >= movie.getTotalLength()) {
                        end = movie.getTotalLength();
                    }
                    long gapEnd = movie.findTimeOf(position, end);
                    if (gapEnd > -1) {
                        end = gapEnd;
                    }

                    resetVideoFilter(end);
                    if (instantActionListener != null) {
                        instantActionListener.onEndOfVideoInstantAction();
                    }

                    audioPipeline.onPositionUpdate(end);
                }
            }
        }
    }

    /**
     * Safe to call repeatedly; a cancelled Timer cannot be rescheduled, so the field is nulled for
     * startTimer to build a new one.
     */
    private void stopTimer() {
        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }
    }

    /**
     * Returns 0 on any failure. Otherwise it returns the metadata duration times 1000; for
     * example, 2500 gives 2,500,000.
     */
    public static long getAudioDuration(String fileName) {
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(fileName);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            retriever.release();

            try {
                duration = 1000 * Long.parseLong(durationStr);
            } catch (NumberFormatException e) {
            }

        } catch (Exception e) {
        }
        return duration;
    }


    /**
     * flavourParams must contain default_filter_id, since a missing key fails when it is unboxed
     * to int.
     */
    private void applyDefaults(HashMap<String,Object> params) {
        activeAudioFilterId = 100;
        currentFilterParams = EffectCatalog.getAudioFilter((Integer) params.get("default_filter_id"));
        requestedAudioFilterId = (Integer)params.get("default_filter_id");
    }

    private void resetAlpha() {
        clipAlpha=200;
        overlayAlpha =200;
    }


    /**
     * The timer thread only posts message 1 to positionHandler, so sync work runs on the main
     * looper at a fixed rate of 33 ms with no initial delay. Posting errors are ignored.
     */
    public void startTimer() {
        if (syncTimer == null) {
            syncTimer = new Timer();
            syncTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        positionHandler.obtainMessage(1).sendToTarget();
                    } catch (Exception e) {
                    }
                }

            }, 0, 33);
        }
    }
    /**
     * The timer is stopped first so that no sync tick runs against a pausing engine.
     */
    public boolean pausePlayback() {
        stopTimer();
        return engine.pause();
    }

    /**
     * Throws InvalidParameterException for an empty timeline. applyDefaults must run before
     * setupPlayer, because it fills currentFilterParams. renderer must already have been created
     * by initRenderer or initRendererWithCrop.
     */
    public void prepare() {
        if (!movie.hasContent()) {
            Log.e(TAG, "DZEffectsPlayer: invalid movie");
            throw new InvalidParameterException("Unsupported movie");
        }

        syncEnabled=false;
        this.seekPosition = 0;
        applyDefaults(flavourParams);
        applyFlavour(flavourParams, surfaceView);
        resetAlpha();
        renderer.resetAudioTimestamps();
        engine.setupPlayer(flavourParams,renderer, currentFilterParams,surfaceTexture);
    }

    /**
     * Type 1 clears the pending video filter; every call then runs one timer-style sync tick.
     */
    public void resetFilter(int type) {
        // type 1: video filter
        if (type == 1) {
            setVideoFilterId(0);
        }
        updatePosition(true);
    }

    /**
     * The timer starts and an immediate sync tick runs before the engine resumes, so filters match
     * the start position.
     */
    public boolean play(){
        startTimer();
        updatePosition(true);
        return engine.resume();
    }

    /**
     * When the engine refuses to start a seek, a seek message is still sent and false is returned.
     * Out-of-range targets are clamped: for example, -5 becomes 0, and anything past the total
     * length becomes the total length. When paused, the frame is synced and the engine seeked at
     * once, because no timer tick will do it.
     */
    public boolean seekTo(long position) {
        if (!engine.tryBeginSeek()) {
            eventDispatcher.send(eventDispatcher.seekMessage,null,null);
            Log.w(TAG, "seekTo: failed");
            return false;
        }

        if (position > movie.getTotalLength()) {
               position=movie.getTotalLength();
        }

        if (position < 0) {
            position= 0;
        }

        seekPosition = position;
        engine.setStartPosition(position);
        if (engine.isPausedState()) {
            syncFrame(position, false);
            engine.seekTo(position);
        }
        return engine.beginSeek(position);
    }

    /**
     * FILTER_TYPE 0 clears the video filter and stores the requested audio id. Type 1 sets the
     * video id, and its resetFilter(0) only runs a sync tick. Any other type just syncs. Params
     * must contain FILTER_ID and FILTER_TYPE.
     */
    public void applyFilter(HashMap<String, Object> params) {
        int filterId = (Integer) params.get("FILTER_ID");
        int filterType=(Integer)params.get("FILTER_TYPE");

        switch (filterType){
            case 0: // audio filter
                resetFilter(1);
                loadFilterId(params);
                break;
            case 1: // video filter
                setVideoFilterId(filterId);
                resetFilter(0);
                break;
        }
        updatePosition(true);
    }

    public void setMovie(Timeline movie) {
        this.movie =movie;
    }

    public void setListener(PlayerListener listener) {
        this.eventDispatcher.setListener(listener);
        this.listener=listener;
    }

    /**
     * Takes height before width but passes width first to setSize. It creates the GL texture and
     * wraps it in the SurfaceTexture that renderFrame reads.
     */
    public void initRenderer(int videoHeight, int videoWidth, int filterId) {
        this.renderer = new VideoRenderer(videoEffectId,engine.getEngine(), filterId);
        this.renderer.setListener(instantActionListener);
        this.renderer.setOrientation(Orientation.fromDegrees(this.videoRotation));
        this.textureId = this.renderer.createTexture();
        this.renderer.setSize(videoWidth,videoHeight);
        this.surfaceTexture=new SurfaceTexture(textureId);
    }

    /**
     * Same setup as initRenderer, but it applies a crop rectangle (width before height) instead of
     * a size.
     */
    public void initRendererWithCrop(int cropX,int cropY,int cropHeight,int cropWidth, int filterId){
        renderer = new VideoRenderer(videoEffectId,engine.getEngine(), filterId);
        renderer.setListener(instantActionListener);
        renderer.setOrientation(Orientation.fromDegrees(this.videoRotation));
        textureId = renderer.createTexture();
        renderer.setCrop(cropX,cropY,cropWidth,cropHeight);
        surfaceTexture = new SurfaceTexture(textureId);
    }

    /**
     * The sync runs without the timer flag, so the audio filter is not rechecked.
     */
    public void setOverlay(int alphaValue, TextData overlay) {
        clipAlpha=alphaValue;
        this.overlay=overlay;
        syncFrame(getPosition(), false);
    }

    public void setVideoFilterId(int id) {
        pendingVideoFilterId=id;
    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public boolean stop() {
        stopTimer();
        return engine.releasePlayer();
    }

    /**
     * The position argument is replaced by the engine's current position. With sync on,
     * overlayAlpha and overlay are then reloaded from the timeline, so a manual overlay only lasts
     * where the timeline holds none.
     */
    public void updateOverlayFrame(long position) {
        position=engine.getCurrentPosition();
        audioPipeline.recordOverlay(position, this.clipAlpha, this.overlay);
        if (syncEnabled) {
            this.overlayAlpha = movie.getAudioValueAt(position);
            this.overlay = movie.getAudioEffectAt(position);
        }
    }

    @Override
    public void blockCutSlider() {
        cutDuration=300;
        updatePosition(true);
        eventDispatcher.send(eventDispatcher.blockCutMessage,null,null);
    }

    /**
     * Clears the video filter, then resets the requested audio filter to 100, with a sync tick
     * after each step. FLAVOUR_ID values 400 and 0 skip the effect pipeline notice. The params are
     * captured for the GL-thread runnable, and the engine's updateParams result is returned.
     */
    public boolean loadFlavour(final HashMap<String, Object> flavourParams, boolean isPremium) {
        resetFilter(1);
        requestedAudioFilterId = 100;
        resetFilter(0);
        movie.setOffset((Integer)flavourParams.get("FLAVOUR_ID"));

        boolean skipAudioFilter = (Integer)flavourParams.get("FLAVOUR_ID") == 400 || (Integer)flavourParams.get("FLAVOUR_ID") == 0;
        if (!skipAudioFilter && isPremium) {
            audioPipeline.onFlavourChanged();
        }

        this.flavourParams = flavourParams;
        surfaceView.queueEvent(new Runnable() {
            public void run() {
                renderer.setFlavourInfo(flavourParams);
            }
        });

        return engine.updateParams(flavourParams);
    }

    public void useNoAudioFilter(long position) {
        requestedAudioFilterId = 100;
        audioPipeline.endAudioEffect(position);
    }

    /**
     * Closes both the video and the audio effect at the engine's current position.
     */
    public void resync() {
        long position = engine.getCurrentPosition();
        resetVideoFilter(position);
        useNoAudioFilter(position);
    }

    public void resetVideoFilter(long position) {
        pendingVideoFilterId = 0;
        audioPipeline.endVideoEffect(position);
    }

    /**
     * updateTexImage latches the newest decoded frame before filters and the overlay are refreshed
     * and the transform matrix is read. The two branches pass different matrices to drawFrame: the
     * post-draw overlay path keeps the texture matrix as is, and the other path transforms it. A
     * NullPointerException, such as before initRenderer, is logged and the frame is skipped.
     */
    public void renderFrame() {
        try {
            this.surfaceTexture.updateTexImage();
            this.updateVideoTrack();
            this.applyOverlay();
            this.surfaceTexture.getTransformMatrix(textureMatrix);
            if (this.renderer.isPostDrawOverlay()) {
                this.glFrameRenderer.applyRotation(GlTextureHelper.IDENTITY_MATRIX, vertexMatrix);
                this.glFrameRenderer.transformIgnoreOffset( this.vertexMatrix,  this.drawMatrix ,true);
                this.renderer.drawFrame(this.textureId, this.textureMatrix, this.drawMatrix);
            } else {
                this.glFrameRenderer.applyRotation(GlTextureHelper.IDENTITY_MATRIX, vertexMatrix);
                this.glFrameRenderer.transform(this.textureMatrix, this.drawMatrix);
                this.renderer.drawFrame(this.textureId, this.drawMatrix, this.vertexMatrix);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled=syncEnabled;
    }

    public void resetCutSlider() {
        this.cutDuration=300;
    }

    /*GETTERS*/
    public int getAudioFilterId() {
        return activeAudioFilterId;
    }

    public int getFilterEffectId() {
        return this.renderer.getFilterEffectId();
    }

    public int getFilterType() {
        return this.renderer.getFilterType();
    }

    public HashMap<String, Object> getFilterParams() {
        return this.renderer.getFlavourInfo();
    }

    public long getPosition() {
        return updatePosition(false);
    }

    /**
     * Example: after seekTo(5,000,000) while the engine still reports 4,980,000, this returns
     * 5,000,000. Only timer-style calls trigger syncFrame.
     */
    public long updatePosition(boolean isTriggeredByTimer) {
        long position = this.engine.getCurrentPosition();
        if (position < this.seekPosition) {
            position = this.seekPosition;
        }

        if (isTriggeredByTimer) {
            syncFrame(position, true);
        }

        return position;
    }

    public int getFlavourId() {
        if (renderer == null) {
            return 0;
        } else {
            return renderer.getFlavourId();
        }
    }

    public int getVideoWidth() {
        return videoDimensions.getHeight();
    }

    public int getVideoHeight() {
        return videoDimensions.getWidth();
    }

    /**
     * A NullPointerException from the engine is reported as not playing.
     */
    public boolean isPlaying() {
      try {
        return engine.isPlayingState();
      } catch (NullPointerException e) {
        e.printStackTrace();
        return false;
      }
    }

    /**
     * Runs on the main looper for each timer message. The position is re-read and checked against
     * the timeline length before the listener gets it divided by 1000.
     */
    public Handler positionHandler = new Handler(Looper.getMainLooper()) {
        /*
         * handleMessage() defines the operations to perform when
         * the Handler receives a new Message to process.
         */
        @Override
        public void handleMessage(Message inputMessage) {
            long position =updatePosition(true);
            if (getPosition() <= movie.getTotalLength()) {
                try {
                    listener.onUpdatePosition(position / 1000);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                audioPipeline.onPositionUpdate(position);
                videoFrameSync.resolveConflict(position);
            }
        }
    };


    //HANDLERS FOR STUFFS SENT FROM ENGINE
    @Override
    public void onVideoResolutionChanged(int width, int height, int degree) {
        // setOrientation may return an adjusted angle, and that adjusted angle is what the
        // renderer receives.
        this.glFrameRenderer.setContentSize(width,height,degree);
        degree = this.glFrameRenderer.setOrientation(degree);
        this.renderer.setOrientationAngle(Orientation.fromDegrees(degree),glFrameRenderer.getRotation());
        eventDispatcher.send(eventDispatcher.resolutionChangeMessage,width,height);
    }

    //FRAME SYNC
    @Override
    public void onSyncFrameAvailable() {
        surfaceView.requestRender();
    }

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void willPlayerLoad(boolean didSucceed) {
    }

    @Override
    public void onEosReached() {
        // Resets the video filter, the audio request (to the FILTER_ID of preset 100), the overlay
        // and the cut window, then syncs at the timeline's total length rather than the engine
        // position. onCutConflict adds one more sync tick and a cut-conflict message before the
        // timer stops and end notices go out.
        setVideoFilterId(0);
        loadFilterId(EffectCatalog.getAudioFilter(100));
        setOverlay(200,null);
        resetCutSlider();
        long eos = movie.getTotalLength();

        if (syncEnabled) {
            updateAudioFilter(eos);
            updateVideoFilter(eos);
            updateOverlayFrame(eos);
            audioPipeline.onPositionUpdate(eos);
        } else {
            videoFrameSync.updateSegment(eos, cutDuration);
            seekVideoFrame(eos);
            videoFrameSync.resolveConflict(eos);
        }
        onCutConflict();
        stopTimer();
        if (instantActionListener != null) {
            instantActionListener.onEndOfVideoInstantAction();
            instantActionListener.onEndOfAudioInstantAction();
            instantActionListener.onEndOfTextInstantAction();
        }
        eventDispatcher.send(eventDispatcher.eosMessage,null,null);
    }

    @Override
    public void onMediaPaused() {
        eventDispatcher.send(eventDispatcher.pauseMessage,null,null);
    }

    @Override
    public void onMediaSeek() {
        eventDispatcher.send(eventDispatcher.seekMessage,null,null);
    }

    @Override
    public void willPlayerPause() {}

    @Override
    public void didPlayerPause() {}

    @Override
    public void onPlayerReleased() {
        // Delayed by 20 in the dispatcher's units, while setup is delayed by 10.
        eventDispatcher.sendDelayed(eventDispatcher.releaseMessage, null, null,20);
    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        eventDispatcher.send(eventDispatcher.bufferingStateMessage,isBuffering,null);
    }

    @Override
    public void onPlayerSetUp() {
        eventDispatcher.sendDelayed(eventDispatcher.setupMessage,null,null,10);
    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void onPlayerRestart() {
        eventDispatcher.send(eventDispatcher.restartMessage,null,null);
    }

    @Override
    public void onErrorFromDecoder(String error) {
        eventDispatcher.send(eventDispatcher.errorMessage,error,null);
    }

    @Override
    public void onUpdatePosition(long pos) {
    }


    // CUT OBSERVER
    @Override
    public void onCutConflict() {
        cutDuration=300;
        updatePosition(true);
        eventDispatcher.send(eventDispatcher.cutConflictMessage,null,null);
    }


    // AUDIO EFFECT OBSERVER
    @Override
    public void onEffectConflict(int effectType) {
        // Playback pauses for every type; only types 1, 0 and 3 also send an end notice.
        pausePlayback();
        switch (effectType) {
            case 1: // video
                if (instantActionListener != null) {
                    instantActionListener.onEndOfVideoInstantAction();
                }
                break;
            case 0: // audio
                if (instantActionListener != null) {
                    instantActionListener.onEndOfAudioInstantAction();
                }
                break;
            case 3: // text
                if (instantActionListener != null) {
                    instantActionListener.onEndOfTextInstantAction();
                }
                break;
        }
    }
}
