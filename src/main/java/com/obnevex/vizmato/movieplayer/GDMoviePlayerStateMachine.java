/*
 * Holds the player's current state object and swaps it on request. States reach the player, clip
 * editor and movie through the IHelper, and report to the playback listener stored here.
 */
package com.obnevex.vizmato.movieplayer;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.effectplayer.DZEffectsPlayer;
import com.obnevex.vizmato.effectplayer.IPlaybackListener;
import com.obnevex.vizmato.model.GDVideoEditor;
import com.obnevex.vizmato.movieplayer.GDEditors.GDClipEditior;

public class GDMoviePlayerStateMachine {
    final static boolean VERBOSE = false;
    private GDPlayerBaseState mCurrentState;
    public IPlaybackListener mPlaybackLisyener;

    /**
     * `mHelper` is assigned before the first state is built, because state constructors can read
     * `mHelper` (GDStateInitialized calls `getPlayer()` in its constructor).
     */
    public GDMoviePlayerStateMachine(IHelper helper, IPlaybackListener playbackLisyener) {
        this.mHelper = helper;
        this.mPlaybackLisyener = playbackLisyener;
        mCurrentState = new GDStateUninitialized(this);
    }

    public GDPlayerBaseState getActiveState() {
        return mCurrentState;
    }

    /**
     * Dropping the listener means later state calls that forward to `mPlaybackLisyener` have no
     * target.
     */
    void clean() {
        this.mPlaybackLisyener = null;
    }

    public void restartPlayer() {
    }

    /**
     * The outgoing state is told first, then the field is swapped, then the incoming state is told
     * with the old state, so each hook sees the machine already pointing at the right state.
     */
    public void changeState(GDPlayerBaseState newState) {
        mCurrentState.willTransitionTo(newState);
        GDPlayerBaseState oldState = mCurrentState;
        mCurrentState = newState;
        newState.didTransitionFrom(oldState);
    }

    public static interface IHelper {
        DZEffectsPlayer getPlayer();

        GDClipEditior getClipEditior();

        GDVideoEditor getCutEdtior();

        GDDummyPlayer getDummyPlayer();

        GDMovie getMovie();

        void restartPlayer();
    }

    public IHelper mHelper;

}
