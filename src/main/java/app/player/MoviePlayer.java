/*
 * Contract for a fragment-based movie player that loads a movie list, applies themes, filters,
 * stickers, audio effects, music, audio clips, visual effects and playback rates, and controls
 * play, pause and seeking. Playback events reach a PlayerListener and position updates reach a
 * TimeListener, each registered through its own setter.
 */
package app.player;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;

public interface MoviePlayer {
    /** Returns the movie player fragment */
    Fragment asFragment();

    /** Returns the loader interface */
    AssetLoader createController();

    /** Sets a listener for player events */
    void setPlayerCallback(PlayerListener listener);

    void release();

    /** Returns the movie duration */
    long getDurationSeconds();

    void setMovieList(String format);
    void applyTheme(VZMovieTheme type);
    void applyFilter(VZMovieFilter code);
    void applySticker(VZSticker animatedSticker);
    void refreshSticker();
    void applyAudioEffect(VZAudioEffect code);
    void clearAudioEffect();
    void setMusicPath(String sdPath);
    void applyAudioClip(VZAudioClip sound);
    VZAudioClip getAudioClip();
    void clearMusic();
    void applyVisualEffect(VZVisualEffect visualEffect);
    void resetVisualEffect();
    void applyPlaybackRate(VZMovieRate rate);
    void clearPlaybackRate();
    boolean isPlaying();

    void seekToMillis(long l);
    void play();
    void pause();
    void stopPositionTimer();
    void setTimeListener(TimeListener timeListener);
    interface TimeListener{
        void onTimeChanged(long time);
    }
    /**
     * Callbacks cover loading (will start, ready, failed), playback start, pause and end, and the
     * start and finish of a seek.
     */
    interface PlayerListener {
        void moviePlaybackDidReachEnd();
        void moviePlayerReadyToPlay();
        void moviePlayerDidStartPlayback();
        void moviePlayerDidPausePlayback();
        void moviePlayerSeekDidStart();
        void moviePlayerSeekDidFinish();

        /**
         * The only listener callback that carries a value, a VZPlayerError.
         */
        void moviePlayerLoadFailedWithError(VZPlayerError error);

        void moviePlayerWillStartLoading();
    }
}
