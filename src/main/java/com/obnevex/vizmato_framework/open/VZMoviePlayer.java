/*
 * Public movie-player contract. Callers load a movie by path, get a thumbnail generator and an
 * exporter for it, show playback through a Fragment, control play, pause and seeking, apply the
 * same effect families as the camera plus audio clips, and receive load, seek and playback events
 * plus time changes through callbacks.
 */
package com.obnevex.vizmato_framework.open;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;

public interface VZMoviePlayer {
    void initWithMovie(String moviePath);

    /**
     * Both factories work on the movie currently loaded by initWithMovie.
     */
    VZThumbnailGenerator thumbnailGeneratorForActiveMovie();

    VZExportSession exporterForActiveMovie();

    Fragment getFragment();

    void setFilter(VZMovieFilter movieFilter);

    VZMovieFilter activeFilter();

    void setTheme(VZMovieTheme movieTheme);

    VZMovieTheme activeTheme();

    void startVideoEffect(VZVisualEffect videoEffect);

    void endVideoEffect();

    VZVisualEffect activeVideoEffect();

    void startAudioEffect(VZAudioEffect audioEffect);

    void endAudioEffect();

    VZAudioEffect activeAudioEffect();

    void startStickerEffect(VZSticker sticker);

    void endStickerEffect();

    VZSticker activeSticker();

    void startRateChange(VZMovieRate rate);

    void endRateChange();

    VZMovieRate activeRate();

    void setAudioClip(VZAudioClip audioClip);

    VZAudioClip activeAudioClip();

    void setBackgroundMusicWithUrl(String musicUrl);

    void removeBackgroundMusic();

    void play();

    void pause();

    /**
     * The parameter is named seconds, and currentTime and duration return long values.
     */
    void seekToTime(long seconds);

    long currentTime();

    long duration();

    void setPlayerCallback(VZMoviePlayerCallback playerCallback);

    boolean isPlaying();

    /**
     * One observer is added, and the remove method takes no argument.
     */
    void addMovieTimeChangeObserver(VZMovieTimeChangeCallback observer);

    void removeMovieTimeChangeObserver();

    /**
     * release takes no argument and returns nothing.
     */
    void release();

    /**
     * Loading, readiness and failure, end of playback, seek start and finish, and playback start
     * and pause events.
     */
    interface VZMoviePlayerCallback{
        void moviePlayerWillStartLoading();

        void moviePlayerLoadFailedWithError(VZPlayerError error);

        void moviePlaybackDidReachEnd();

        void moviePlayerReadyToPlay();

        void moviePlayerSeekDidStart();

        void moviePlayerSeekDidFinish();

        void moviePlayerDidStartPlayback();

        void moviePlayerDidPausePlayback();
    }

    interface VZMovieTimeChangeCallback{
        void onTimeChanged(long time);
    }
}
