/*
 * Callbacks a player uses to report lifecycle, position, pause, seek, buffering, resolution,
 * end-of-stream and error events to its host, plus a few editing signals about cuts and effects.
 * getCurrentTimestamp is the only method that returns a value to the player.
 */
package com.obnevex.vizmato_framework.effectplayer;

public interface IPlaybackListener {
    public void onPlayerSetUp();
    public void onPlayerRestart();
    public void onEosReached();
    public void onErrorFromDecoder(String text);
    public void onSyncFrameAvailable();
    public void onVideoResolutionChanged(int width, int height, int orientation);
    public void onUpdatePosition(long position);
    public void onMediaPaused();
    public void onMediaSeek();
    public void didPlayerLoad();
    public void onBufferingStateChanged(boolean state);
    public void illegalStateException(String text);
    public void didPlayerLoadWithError();
    public void willPlayerLoad(boolean state);
    public void willPlayerPause();
    public void didPlayerPause();
    public void onPlayerReleased();
    public long getCurrentTimestamp();
    public void blockCutSlider();
    public void onCutConflict();
    public void closeOpenEffect();
}
