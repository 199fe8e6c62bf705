package com.obnevex.vizmato.effectplayer;

/*
Class which implement this interface can listen to different events occurred at a playback,
such as play, pause and other events of playback
 */
public interface IPlaybackListener {
    void closeOpenEffect();

    void blockCutSlider();

    /**
     * positionInUs is in microseconds, the unit of the readers' presentation time stamps.
     */
    void onUpdatePosition(long positionInUs);

    void onVideoResolutionChanged(int width, int height, int rotationInDegree);

    void onErrorFromDecoder(String errorMessage);

    void willPlayerPause();

    void didPlayerPause();

    void onMediaSeek();

    void onMediaPaused();

    void onPlayerRestart();

    void onBufferingStateChanged(boolean isBuffering);

    void onEosReached();

    void onCutConflict();

    void illegalStateException(String errorMessage);

    void onPlayerReleased();

    void onSyncFrameAvailable();

    void willPlayerLoad(boolean shouldPlayAfterLoad);

    void didPlayerLoad();

    void didPlayerLoadWithError();

    void onPlayerSetUp();

    long getCurrentTimestamp();
}
