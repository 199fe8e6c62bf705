/*
 * Declares callbacks only, with no state and no call order enforced here; implementers get
 * buffering changes, end of stream, errors, load, pause and seek confirmations, position updates
 * and video size changes.
 */
package app.audio;

/**
 * Events of the editor's playback engine, from the decoder and audio threads up through
 * PlayerController and EffectsPlayer to the screen that owns the player. Positions are in
 * microseconds of timeline time.
 */
public interface PlayerListener {

    void onBufferingStateChanged(boolean buffering);

    void onEosReached();

    void onErrorFromDecoder(String error);

    void willPlayerLoad(boolean cancellable);

    void onUpdatePosition(long pos);

    void onMediaSeek();

    void willPlayerPause();

    void onPlayerSetUp();

    void didPlayerPause();

    void didPlayerLoad();

    void didPlayerLoadWithError();

    void onMediaPaused();

    void onCutConflict();

    void onPlayerRestart();

    void blockCutSlider();

    void onPlayerReleased();

    void onSyncFrameAvailable();

    void onVideoResolutionChanged(int width, int height, int rotation);
}
