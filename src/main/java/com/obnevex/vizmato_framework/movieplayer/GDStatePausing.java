package com.obnevex.vizmato_framework.movieplayer;

import android.os.Handler;
import android.os.Looper;

import com.obnevex.vizmato_framework.effectplayer.IPlaybackListener;

/**
 * This is class for handling pausing state of GD player. Actual pausing does not happen immediately
 * this could cause some delay in invoking listener callback for pause state. Request for any
 * different operation can be given during pausing state. After pause it would behave  according to
 * pending operation.
 */
public class GDStatePausing extends GDPlayerBaseState {
    static final String TAG1 = GDStatePausing.class.getSimpleName();

    /**
     * Holds only the most recent request made while pausing; each new request replaces the
     * previous one. Pause reads it in didTransitionFrom.
     */
    public RequestObject mRequestObject;
    // Fallback that treats the player as paused if no pause callback arrives in time
    Runnable fakeMediaPauseCallback = new Runnable() {
        public void run() {
            onMediaPaused();
        }
    };
    final Handler mHandler = new Handler(Looper.getMainLooper());

    public GDStatePausing(final GDMoviePlayerStateMachine stateMachine) {
        super(stateMachine);
        // If the player has not reported the pause within TIME_OUT (100 ms), the runnable
        // completes the transition itself. A later real callback then goes to Pause, whose handler
        // does nothing.
        mHandler.postDelayed(fakeMediaPauseCallback, TIME_OUT);
        super.print(TAG1 + "constructor", false);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    /**
     * Called once the mediaplayer has paused. Notifies the playback listener and switches to the
     * paused state, then clears the pending request.
     */
    public void onMediaPaused() {
        super.print(TAG1 + ": media paused changes state ", false);
        IPlaybackListener playbackListener = mStateMachine.mPlaybackLisyener;
        // With no playback listener nothing happens: the state stays Pausing and the pending
        // request is kept.
        if (playbackListener != null) {
            playbackListener.didPlayerPause();
            // Cancel the timeout so the switch to Pause happens only once.
            mHandler.removeCallbacks(fakeMediaPauseCallback);
            mStateMachine.changeState(new GDStatePause(mStateMachine));
            mStateMachine.mPlaybackLisyener.onMediaPaused();
            // Cleared only after changeState, so Pause can still read it in didTransitionFrom.
            mRequestObject = null;
        }
    }

    @Override
    public void onUpdatePosition(final long position) {
        super.illegalStateException(TAG1 + " onUpdatePosition called");
    }

    @Override
    public void stop() {
        super.illegalStateException(TAG1 + " stop called");
    }


    @Override
    public void resume() {
        super.illegalStateException(TAG1 + "resume called");
    }

    @Override
    public void pause() {
        super.illegalStateException(TAG1 + " pause called");
    }

    @Override
    public void repositionClip(final int startPos, final int endPos) {
        // Request codes are 0 seek, 1 reposition, 2 preview and 3 delete; Pause decodes them after
        // the pause completes.
        mRequestObject = new RequestObject(1);
        mRequestObject.repositionRequest(startPos, endPos);
    }

    @Override
    public void deleteClip(final int clipNumber) {
        mRequestObject = new RequestObject(3);
        mRequestObject.setDeleteClipIndex(clipNumber);
    }

    /**
     * @param deviationTime
     * @param isPreviewOperation
     * @return false. Creates a pending preview request that is performed once the pause completes.
     */
    public boolean previewVideoFrame(final long deviationTime, final boolean isPreviewOperation) {
        mRequestObject = new RequestObject(2);
        mRequestObject.setTimestamp(deviationTime);
        return false;
    }

    @Override
    public void seekPlayer(final long deviationTime) {
        mRequestObject = new RequestObject(0);
        mRequestObject.setTimestamp(deviationTime);
    }
}
