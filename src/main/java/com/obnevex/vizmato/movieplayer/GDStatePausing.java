/*
 * Transitional state between asking the player to pause and the pause being confirmed. It waits
 * for onMediaPaused, either from the player or from a 100 ms fallback posted on the main looper,
 * then notifies the playback listener and moves to GDStatePause. Seek, reposition, delete and
 * preview calls made meanwhile are not executed but stored as one RequestObject for GDStatePause
 * to replay on entry. Resume, pause, stop and position updates are rejected through
 * illegalStateException.
 */
package com.obnevex.vizmato.movieplayer;

import android.os.Handler;
import android.os.Looper;

import com.obnevex.vizmato.effectplayer.IPlaybackListener;

public class GDStatePausing extends GDPlayerBaseState {
    public RequestObject mRequestObject;
    final static String TAG1 = GDStatePausing.class.getSimpleName();

    /**
     * Fallback that runs the same path as a real pause callback, so leaving this state does not
     * depend on the player reporting the pause.
     */
    Runnable fakeMediaPauseCallback = new Runnable() {
        public void run() {

            onMediaPaused();
        }
    };

    final Handler mHandler = new Handler(Looper.getMainLooper());

    public GDStatePausing(GDMoviePlayerStateMachine context) {
        super(context);
        // The 100 ms countdown starts as soon as the state is built, before it registers as the
        // player's listener.
        mHandler.postDelayed(fakeMediaPauseCallback, 100);
        super.print(TAG1+"constructor",false);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void onMediaPaused() {
        super.print(TAG1 + ": media paused changes state ",false);
        IPlaybackListener playbacklistener = mStateMachine.mPlaybackLisyener;
        // With no playback listener nothing happens and the state stays as it is; the fallback, if
        // still pending, will retry the same check once.
        if(playbacklistener!=null){
            playbacklistener.didPlayerPause();
            // Removing the pending fallback keeps a real callback and the timer from both changing
            // state.
            mHandler.removeCallbacks(fakeMediaPauseCallback);
            mStateMachine.changeState(new GDStatePause(mStateMachine));
            mStateMachine.mPlaybackLisyener.onMediaPaused();
            mRequestObject=null;
        }
    }

    @Override
    public void onUpdatePosition(long ts) {
        super.illegalStateException(TAG1+" onUpdatePosition called");
    }

    @Override
    public void resume() {
        super.illegalStateException(TAG1+"resume called");
    }

    @Override
    public void pause() {

        super.illegalStateException(TAG1 + " pause called");
    }

    @Override
    public void stop() {
        super.illegalStateException(TAG1+" stop called");
    }

    @Override
    public void seekPlayer(long ts) {
        // Only the latest deferred request is kept; each new call replaces any earlier seek,
        // reposition, delete or preview.
        mRequestObject=new RequestObject(RequestObject.SEEK_REQUEST);
        mRequestObject.setTimestamp(ts);
    }

    @Override
    public void repositionClip(int startPos, int endPos) {
        mRequestObject=new RequestObject(RequestObject.REPOSTION_REQUEST);
        mRequestObject.repositionRequest(startPos, endPos);
    }

    @Override
    public void deleteClip(int pos) {
        mRequestObject=new RequestObject(RequestObject.DELETE_CLIP);
        mRequestObject.setDeleteClipIndex(pos);
    }

    @Override
    public boolean previewVideoFrame(long ts, boolean isEffetResetRequired) {
        // Returns false because the frame is only queued here, not previewed.
        mRequestObject=new RequestObject(RequestObject.PREVIEW_REQUEST);
        mRequestObject.setTimestamp(ts);
        return false;
    }
}
