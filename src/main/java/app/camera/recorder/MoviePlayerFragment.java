/*
 * Wraps the inherited player in the MoviePlayer interface. setMovieList stores a path in the
 * fragment arguments, onAttach builds a one-clip Timeline from it, and the load callbacks report
 * readiness or failure to the registered PlayerListener. Effect methods turn enums into integer
 * codes through VzEnumMapper and ask EffectChangeDetector whether the value differs from what the
 * player reports. If it does, they set player options from the audio filter list built in
 * onCreateView, change the flavour, or set a video filter id. A seek on a playing player first
 * pauses it and then finishes in onMediaPaused and onMediaSeek, with the seeking flag shared by
 * those callbacks and the position timer, which reports seconds to the TimeListener once a second.
 */
package app.camera.recorder;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.audio.player.DeviceCaps;
import app.effects.FilterPresets;
import app.effects.MediaUtils;
import app.effects2.EffectChangeDetector;
import com.obnevex.vizmato_framework.exceptions.VZException;
import app.export.MovieExportPresenter;
import app.mapping.VzEnumMapper;
import app.player.AssetLoader;
import app.player.MoviePlayer;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Once loading fails, loadFailed stays true, and nearly every public operation then throws
 * VZException(0) instead of touching the player.
 */
public class MoviePlayerFragment extends PlayerFragment implements MoviePlayer {
    private static final String TAG = MoviePlayerFragment.class.getSimpleName();

    /**
     * Audio filter presets whose FILTER_TYPE is 0, filled in onCreateView. The apply methods
     * search it by FILTER_ID, so calls made before the view exists find no match and change
     * nothing.
     */
    private ArrayList<HashMap<String, Object>> filters = new ArrayList<>();
    /**
     * Only written to, by applyMusic, which records the last music source under CURRENT_MUSIC.
     */
    private HashMap<String, Object> extras = new HashMap<>();

    private MoviePlayer.PlayerListener playerCallback;
    /**
     * Set in didPlayerLoad and never cleared here; setTimeListener checks it to decide whether to
     * start the timer itself.
     */
    private boolean playerLoaded = false;
    private MoviePlayer.TimeListener timeListener;
    private Timer positionTimer;
    /**
     * True from seekToMillis until onMediaSeek. The didPlayerLoad timer task skips reports while
     * it is set, and onMediaPaused uses it to tell a seek pause from an ordinary one.
     */
    private boolean seeking = false;
    /**
     * Offset saved when a seek has to pause the player first; it stays -1 until such a seek
     * happens.
     */
    private long pendingSeek = -1;
    private VzEnumMapper effectMapper = new VzEnumMapper();
    /**
     * Each apply method acts only when this reports that the requested value differs from the
     * current one.
     */
    private EffectChangeDetector effectValidator = new EffectChangeDetector();


    // Some themes also bring a playback rate or an audio effect with them.
    private Object themeToEffect(VZMovieTheme theme) {
        Object effect = null;
        switch (theme) {
            case VZChaplinTheme:
                effect = VZMovieRate.VZFastForward;
                break;
            case VZHauntedTheme:
                effect = VZMovieRate.VZSlowMotion;
                break;
            case VZFunnyTalkTheme:
                effect = VZAudioEffect.VZChipmunkAudioEffect;
                break;

        }

        return effect;
    }


    /**
     * Returns 100 when there is no player. That is the same code the audio clip, audio effect and
     * rate methods treat as a request to remove filter slot 0. All three of those read their
     * current value from this one audio filter id.
     */
    private int getAudioClipIndex() {
        if (player == null) {
            return 100;
        }

        return player.getAudioFilterId();
    }

    /**
     * Falls back to 500 when no player exists; otherwise returns the player's filter effect id,
     * which applyFilter maps back to a VZMovieFilter.
     */
    private int getFilterIndex() {
        if ( player == null) {
            return 500;
        }
        return player.getFilterEffectId();
    }

    private int getThemeIndex() {
        if ( player == null) {
            return 0;
        }

        return player.getFilterType();
    }

    /**
     * Dereferences player without a null check, so callers need a loaded player. applyMusic edits
     * the returned map before applying it, and createController passes it to the export presenter.
     */
    private HashMap<String, Object> getPlayerParams() {
        return player.getMetadata();
    }

    /**
     * Integer division truncates, so a timestamp of 2999 reports 2 and 3000 reports 3.
     */
    private long getPositionSeconds() {
        return getCurrentTimestamp() / 1000;
    }

    private int getVisualEffectIndex() {
        if ( player == null) {
            return 0;
        }
        return player.getFlavourId();
    }

    public MoviePlayerFragment() {
        super();
        // Sets the inherited useMovieObject flag before any lifecycle call runs.
        useMovieObject = true;
    }

    /**
     * Puts the source under EXTERNAL_MUSIC and the index under SEEK_VALUE in the player's
     * metadata, then applies that map with changeFlavourNoReset. clearMusic passes a null source
     * with 50, and setMusicPath passes a path or resource id with 100.
     */
    private void applyMusic(Object src, int index) {
        if (loadFailed) {
            throw new VZException(0);
        }
        extras.put("CURRENT_MUSIC", src);
        HashMap<String, Object> options = getPlayerParams();
        options.put("EXTERNAL_MUSIC", src);
        options.put("SEEK_VALUE", index);
        changeFlavourNoReset(options);
    }

    @Override
    public void resetVisualEffect() {
        if (loadFailed) {
            throw new VZException(0);
        }
        VZVisualEffect current = effectMapper.codeToVisualEffect(getVisualEffectIndex());
        effectValidator.onVisualEffectChanged(current);
        player.setVideoFilterId(0);
    }

    /**
     * Does nothing when no timeline has been built. seekToMillis calls the timeline directly
     * inside a try instead.
     */
    public void resetAllClips() {
        if (movie != null) {
            movie.resetAllClips();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }
    public void resetPlayerState() {
        reset();
    }

    @Override
    public void setPlayerCallback(MoviePlayer.PlayerListener cb) {
        this.playerCallback = cb;
        // A callback registered after loading has already failed gets the failure at once, with
        // the stored playerError or VZUnknownError when none is stored, so late listeners still
        // learn of it.
        if (loadFailed && this.playerCallback != null) {
            if (playerError != null) {
                this.playerCallback.moviePlayerLoadFailedWithError(playerError);
            } else {
                this.playerCallback.moviePlayerLoadFailedWithError(VZPlayerError.VZUnknownError);
            }
        }
    }

    @Override
    public void applyTheme(VZMovieTheme theme) {
        if (loadFailed) {
            throw new VZException(0);
        }
        // The theme becomes a flavour code. Nothing happens unless the validator reports a change
        // from the theme that the player's filter type maps to.
        int flavourId = effectMapper.themeToCode(theme);
        VZMovieTheme current = effectMapper.codeToTheme(getThemeIndex());

        if (effectValidator.isThemeChanged(theme, current, flavourId)) {
            // Only the first preset whose FLAVOUR_ID equals the code is applied, and the loop ends
            // after it. If no preset matches, neither the flavour nor the companion effect is
            // applied.
            for (HashMap<String, Object> flavour : FilterPresets.getFlavourList()) {
                if ((Integer) flavour.get("FLAVOUR_ID") == flavourId) {
                    changeFlavourNoReset(flavour);
                    // For example, VZChaplinTheme yields VZFastForward, whose rate code picks an
                    // entry in filters that is set on the player after the flavour. Themes without
                    // a companion effect stop at the flavour.
                    Object effect = themeToEffect(theme);
                    if (effect != null) {
                        if (effect instanceof VZMovieRate) {
                            int index = effectMapper.rateToCode((VZMovieRate) effect);
                            for (HashMap<String, Object> flt : filters) {
                                if ((int) flt.get("FILTER_ID") == index) {
                                    player.setOptions(flt);
                                    break;
                                }
                            }
                        } else if (effect instanceof VZAudioEffect) {
                            int index = effectMapper.audioEffectToCode((VZAudioEffect) effect);
                            for (HashMap<String, Object> flt : filters) {
                                if ((int) flt.get("FILTER_ID") == index) {
                                    player.setOptions(flt);
                                    break;
                                }
                            }
                        }
                    }
                    break;

                }
            }
        }
    }

    @Override
    public void applyAudioClip(VZAudioClip clip) {
        if (loadFailed) {
            throw new VZException(0);
        }
        int index = effectMapper.audioClipToCode(clip);
        int clipCode = effectMapper.audioClipToCode(clip);
        VZAudioClip current = effectMapper.codeToAudioClip(getAudioClipIndex());
        if (effectValidator.isClipChanged(clip, current, clipCode)) {
            // Code 100 removes filter slot 0 instead of searching filters. Any other code sets the
            // first matching preset and resumes playback through play(), which also notifies the
            // callback.
            if (index == 100) {
                removeFilter(0);
            } else {
                for (HashMap<String, Object> flt : filters) {
                    if ((int) flt.get("FILTER_ID") == index) {
                        player.setOptions(flt);
                        play();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void didPlayerLoad() {
        super.didPlayerLoad();
        playerLoaded = true;

        // The timer starts here only if a listener was set before loading; otherwise
        // setTimeListener starts it once playerLoaded is true. Any previous timer is cancelled
        // first, so two timers never report at once.
        if (timeListener != null) {
            if (positionTimer != null) {
                positionTimer.cancel();
                positionTimer.purge();
                positionTimer = null;
            }
            TimerTask frameCaller = new TimerTask() {
                @Override
                public void run() {
                    if (!seeking) {
                        if (timeListener != null) {
                            timeListener.onTimeChanged(getPositionSeconds());
                        }
                    }
                }
            };
            positionTimer = new Timer();
            // Zero delay and a 1000 ms period give one report at once and then one per second, all
            // on the Timer's background thread rather than the main thread.
            positionTimer.scheduleAtFixedRate(frameCaller, 0, 1000);
        }

        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerReadyToPlay();
        }
    }

    @Override
    public void didPlayerLoadWithError() {
        // Set before calling super. The callback below always gets VZUnknownError rather than the
        // stored playerError.
        loadFailed = true;

        Log.e(TAG, "Player Load Error");


        super.didPlayerLoadWithError();

        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerLoadFailedWithError(VZPlayerError.VZUnknownError);
        }
    }

    @Override
    public void clearMusic() {
        if (loadFailed) {
            throw new VZException(0);
        }
        applyMusic(null, 50);
    }

    @Override
    public void setMusicPath(String filepath) {
        if (loadFailed) {
            throw new VZException(0);
        }
        // A null path throws code 1 without marking the player failed, unlike a missing file.
        if (filepath == null) {
            throw new VZException(1);
        }

        File file = new File(filepath);
        if (file.exists() || filepath.startsWith("android.resource://")) {
            Object src = filepath;
            // Resource paths are accepted without the File check. For resource paths, the last segment
            // must be numeric, so ".../2131" yields the Integer 2131 and a non-numeric segment
            // throws NumberFormatException.
            if (filepath.startsWith("android.resource://")) {
                src = Integer.parseInt(filepath.substring(filepath.lastIndexOf("/") + 1));
            }
            applyMusic(src, 100);
        } else {
            // A missing file marks the player failed, so later calls throw VZException(0).
            loadFailed = true;
            throw new VZException(3);
        }
    }

    @Override
    public void seekToMillis(long millis) {
        if (loadFailed) {
            throw new VZException(0);
        }

        try {
            // Failures here, such as there being no timeline yet, are only logged, so the seek
            // still goes ahead.
            movie.resetAllClips();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.seeking = true;

        // The offset passed on is millis times 1000, so 2500 becomes 2,500,000.
        long offset = millis*1000;

        // Filter slots 0 and 1 are removed before every seek, so effects applied in those slots do
        // not survive it.
        removeFilter(0);
        removeFilter(1);

        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerSeekDidStart();
        }

        try {
            if (isPlaying()) {
                // The seek is done once the player reports it has paused.
                pendingSeek = offset;
                pausePlayer();
            } else {
                // When the player is already paused, the seek starts at once and only onMediaSeek
                // ends it.
                seekTo(offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        if (loadFailed) {
            throw new VZException(0);
        }

        if ( player == null) {
            return false;
        }

        return player.isPlaying();
    }

    @Override
    public long getDurationSeconds() {
        if (loadFailed) {
            throw new VZException(0);
        }

        if (movie == null) {
            throw new VZException(2);
        }

        // Truncates, so a total length of 12999 gives 12.
        return movie.getTotalLength() / 1000;
    }

    @Override
    public void setMovieList(String path) {
        // Null or missing paths mark the player failed and throw code 3, so every guarded method
        // afterwards throws code 0.
        if (path == null) {
            loadFailed = true;
            throw new VZException(3);
        }
        File file = new File(path);
        if (file.exists()) {
            DeviceCaps.classifyFile(path, DZDazzleApplication.getUnSupportedFeatures());
            Bundle bundle = new Bundle();
            bundle.putString("MOVIE_LIST", path);
            // Replaces the fragment's arguments. This must happen before the fragment is attached,
            // since onAttach reads MOVIE_LIST from these arguments.
            setArguments(bundle);
        } else {
            loadFailed = true;
            throw new VZException(3);
        }
    }

    @Override
    public void applyAudioEffect(VZAudioEffect effect) {
        if (loadFailed) {
            throw new VZException(0);
        }
        int index = effectMapper.audioEffectToCode(effect);
        VZAudioEffect current = effectMapper.codeToAudioEffect(getAudioClipIndex());

        if (effectValidator.isEffectChanged(effect, current, index)) {

            // As with audio clips, code 100 clears slot 0; other codes apply the first matching
            // preset and resume playback.
            if (index == 100) {
                removeFilter(0);
            } else {
                for (HashMap<String, Object> flt : filters) {
                    if ((Integer) flt.get("FILTER_ID") == index) {
                        player.setOptions(flt);
                        play();
                        break;
                    }
                }
            }
        }
    }
    @Override
    public void applyVisualEffect(VZVisualEffect effect) {
        if (loadFailed) {
            throw new VZException(0);
        }
        int index = effectMapper.visualEffectToCode(effect);
        VZVisualEffect current = effectMapper.codeToVisualEffect(getVisualEffectIndex());

        // Visual effects bypass the filters list and go straight to the player's video filter id,
        // followed by play().
        if (effectValidator.isVisualEffectChanged(effect, current, index)) {
            player.setVideoFilterId(index);
            play();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Once loading has failed, only the framework attach runs and no timeline is built.
        if (loadFailed) {
            super.onAttach(context);
            return;
        }
        // getArguments returns null unless setMovieList or another caller has set arguments first.
        moviePath = getArguments().getString("MOVIE_LIST");

        if (moviePath == null) {
            loadFailed = true;
            throw new VZException(3);
        }

        // The timeline holds a single clip spanning the file's whole length, inserted at position
        // 0.
        movie = new Timeline();
        long length = MediaUtils.getDurationUs(moviePath);

        VideoClip clip = new VideoClip(moviePath, length);
        try {
            movie.insertClip(clip, 0);
        } catch (Exception e) {
            // A failed insert marks the player failed, but attachment continues so the fragment
            // still attaches.
            loadFailed = true;
        }
        try {
            // Exceptions from super.onAttach or from muting are swallowed; the player starts muted
            // when both succeed.
            super.onAttach(context);
            player.setMuted(true);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBufferingStateChanged(boolean state) {
        super.onBufferingStateChanged(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Each view creation appends the type-0 presets again. Lookups stop at the first match, so
        // the repeats do not change which preset is used.
        for (HashMap<String, Object> item : FilterPresets.getAudioFilters()) {
            int type = (Integer) item.get("FILTER_TYPE");
            if (type == 0) {
                filters.add(item);
            }
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filters != null) {
            filters.clear();
            filters = null;
        }
    }

    @Override
    public void onEosReached() {
        try {
            // A pause failure is logged, and the end-of-playback callback still fires.
            super.onEosReached();
            pausePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playerCallback != null) {
            playerCallback.moviePlaybackDidReachEnd();
        }
    }

    @Override
    public void onErrorFromDecoder(String msg) {
        super.onErrorFromDecoder(msg);
    }

    @Override
    public void onMediaPaused() {
        super.onMediaPaused();
        // A pause caused by seekToMillis finishes the seek here with the stored offset, before
        // listeners hear of the pause.
        if (seeking) {
            seekTo(pendingSeek);
        }
        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerDidPausePlayback();
        }
    }

    @Override
    public void onMediaSeek() {
        super.onMediaSeek();

        // Clearing the flag ends the seek started in seekToMillis and lets the didPlayerLoad timer
        // task report again.
        seeking = false;

        if (playerCallback != null) {
            playerCallback.moviePlayerSeekDidFinish();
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
    public void onUpdatePosition(long position) {
        super.onUpdatePosition(position);
    }

    @Override
    public void pause() {
        if (loadFailed) {
            throw new VZException(0);
        }
        try {
            // No pause callback is sent here; it arrives through onMediaPaused.
            pausePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        if (loadFailed) {
            throw new VZException(0);
        }
        try {
            // If resuming throws, the start callback is skipped and the error is only logged.
            resumePlayer();
            if (playerCallback != null) {
                playerCallback.moviePlayerDidStartPlayback();
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPositionTimer() {
        try {
            // The listener is cleared first, so a task that is already running finds it null and
            // reports nothing.
            timeListener = null;
            if (positionTimer != null) {
                positionTimer.cancel();
                positionTimer.purge();
                positionTimer = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void applyFilter(VZMovieFilter value) {
        if (loadFailed) {
            throw new VZException(0);
        }
        int index = effectMapper.filterToCode(value);
        VZMovieFilter current = effectMapper.codeToFilter(getFilterIndex());

        if (effectValidator.isFilterChanged(value, current, index)) {
            // The video effect from the matching entry is copied into preset 400, and the combined
            // map is applied without a reset.
            HashMap<String, Object> data = FilterPresets.findVideoEffect(index);
            HashMap<String, Object> options = FilterPresets.getFlavour(400);
            options.put("FILTER_VIDEO_EFFECT", data.get("FILTER_VIDEO_EFFECT"));
            changeFlavourNoReset(options);
        }
    }

    @Override
    public void release() {
        // Has no loadFailed check, so it can run after a failure.
        stopPositionTimer();
        super.stopRenderingVideo();
    }

    @Override
    public VZAudioClip getAudioClip() {
        if (loadFailed) {
            throw new VZException(0);
        }
        int index = getAudioClipIndex();
        VZAudioClip option = effectMapper.codeToAudioClip(index);
        // A code with no mapped clip reads as VZNoAudioClip.
        return  option != null ? option : VZAudioClip.VZNoAudioClip;
    }

    @Override
    public void refreshSticker() {
        if (loadFailed) {
            throw new VZException(0);
        }
        VZSticker current = effectMapper.codeToSticker(getVisualEffectIndex());
        effectValidator.onStickerChanged(current);
        player.setVideoFilterId(0);
    }

    @Override
    public AssetLoader createController() {
        if (loadFailed) {
            throw new VZException(0);
        }
        if (movie == null) {
            throw new VZException(2);
        }

        // The export presenter uses this fragment's timeline, takes the player's metadata as its
        // settings, and renders through this fragment.
        MovieExportPresenter presenter = new MovieExportPresenter(movie);
        presenter.setSettings(getPlayerParams());
        presenter.setRenderer(this);
        return presenter;
    }

    @Override
    public void clearAudioEffect() {
        if (loadFailed) {
            throw new VZException(0);
        }
        VZAudioEffect effect = effectMapper.codeToAudioEffect(getAudioClipIndex());
        effectValidator.onAudioEffectChanged(effect);
        removeFilter(0);
    }

    @Override
    public void applyPlaybackRate(VZMovieRate value) {
        if (loadFailed) {
            throw new VZException(0);
        }
        int index = effectMapper.rateToCode(value);
        // The rate is read from the same audio filter id as clips and audio effects, and clearing
        // it likewise removes slot 0.
        VZMovieRate current = effectMapper.codeToRate(getAudioClipIndex());

        if (effectValidator.isRateChanged(value, current, index)) {

            if (index == 100) {
                removeFilter(0);
            } else {
                for (HashMap<String, Object> flt : filters) {
                    if ((Integer) flt.get("FILTER_ID") == index) {
                        player.setOptions(flt);
                        play();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void willPlayerLoad(boolean cancellable) {
        super.willPlayerLoad(cancellable);
        if (playerCallback != null) {
            playerCallback.moviePlayerWillStartLoading();
        }
    }

    @Override
    public void clearPlaybackRate() {
        if (loadFailed) {
            throw new VZException(0);
        }

        VZMovieRate current = effectMapper.codeToRate(getAudioClipIndex());

        effectValidator.onMovieRateChanged(current);

        removeFilter(0);
    }

    @Override
    public void applySticker(VZSticker value) {
        if (loadFailed) {
            throw new VZException(0);
        }
        int index = effectMapper.stickerToCode(value);
        VZSticker current = effectMapper.codeToSticker(getVisualEffectIndex());


        if (effectValidator.isStickerChanged(value, current, index)) {
            // Stickers write the same video filter id that visual effects use.
            player.setVideoFilterId(index);
            play();
        }
    }

    @Override
    public void setTimeListener(MoviePlayer.TimeListener listener) {
        if (loadFailed) {
            throw new VZException(0);
        }
        this.timeListener = listener;

        // Before loading, only the listener is stored and didPlayerLoad starts the timer. After
        // loading, any running timer is replaced here.
        if (playerLoaded && timeListener != null) {
            if (positionTimer != null) {
                positionTimer.cancel();
                positionTimer.purge();
                positionTimer = null;
            }
            TimerTask frameCaller = new TimerTask() {
                @Override
                public void run() {
                    // This task reports even while seeking, and exceptions from the listener are
                    // logged so the Timer keeps running.
                    try {
                        if (timeListener != null) {
                            timeListener.onTimeChanged(getPositionSeconds());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            positionTimer = new Timer();
            positionTimer.scheduleAtFixedRate(frameCaller, 0, 1000);
        }
    }

    @Override
    public Fragment asFragment() {
        return this;
    }
}
