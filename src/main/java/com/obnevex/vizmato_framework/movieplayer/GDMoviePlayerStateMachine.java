/*
 * Holds the current player state and swaps it on request, giving both states a hook around the
 * switch; it also keeps the outside playback listener and the IHelper through which states reach
 * the player.
 */
package com.obnevex.vizmato_framework.movieplayer;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.model.GDVideoEditor;
import com.obnevex.vizmato_framework.effectplayer.DZEffectsPlayer;
import com.obnevex.vizmato_framework.effectplayer.IPlaybackListener;
import com.obnevex.vizmato_framework.movieplayer.GDEditors.GDClipEditior;

public class GDMoviePlayerStateMachine
{
    public IHelper mHelper;
    public IPlaybackListener mPlaybackLisyener;
    private GDPlayerBaseState mCurrentState;
    static final boolean VERBOSE = false;

    public GDMoviePlayerStateMachine(IHelper helper, IPlaybackListener playbackLisyener)
    {
        mHelper = helper;
        mPlaybackLisyener = playbackLisyener;
        mCurrentState = new GDStateUninitialized(this);
    }

    /**
     * During willTransitionTo getActiveState still returns the old state; by didTransitionFrom it
     * returns the new one.
     */
    public void changeState(GDPlayerBaseState incomingState) {
        mCurrentState.willTransitionTo(incomingState);
        GDPlayerBaseState previousState = mCurrentState;
        mCurrentState = incomingState;
        incomingState.didTransitionFrom(previousState);
    }

    public GDPlayerBaseState getActiveState()
    {
        return mCurrentState;
    }

    /**
     * Clears only the listener; readers must check for null, as GDMoviePlayer's posted runnables
     * do.
     */
    void clean()
    {
        mPlaybackLisyener = null;
    }

    public void restartPlayer()
    {

    }

    public interface IHelper
    {
        public GDMovie getMovie();

        public void restartPlayer();

        public GDVideoEditor getCutEdtior();

        public GDClipEditior getClipEditior();

        public DZEffectsPlayer getPlayer();

        public GDDummyPlayer getDummyPlayer();
    }
}
