/*
 * Keeps one app-wide music player for the chosen track. createPlayer releases any existing player
 * and builds a new one from the model's file path, with this object as its completion listener.
 * startPlayer and stopPlayer then drive that player and catch the NullPointerException raised when
 * none exists. When playback ends, the optional callback runs first and then the player is
 * stopped.
 */
package com.obnevex.vizmato.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.obnevex.vizmato.model.DZMusicListModel;

import java.io.File;

/**
 * Used for playing music,
 * Make sure you call createPlayer to initialize the mediaPlayer,
 * and call startPlayer or stopPlayer to start and stop the MediaPlayer
 */

public class MediaPlayerHelper implements MediaPlayer.OnCompletionListener {


    private static MediaPlayerHelper sInstance;
    private static final String TAG = MediaPlayerHelper.class.getSimpleName();
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    public IMediaPlayerCompletionCallback mMediaPlayerCompletionCallback;

    /**
     * Holds the context from the first getInstance call; contexts passed on later calls are
     * ignored.
     */
    private MediaPlayerHelper(Context context) {
        mContext = context;
    }

    public static MediaPlayerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaPlayerHelper(context);
        }

        return sInstance;
    }

    public void createPlayer(DZMusicListModel musicModel) {

        Log.d(TAG, "createPlayer: before " +mMediaPlayer);
        if(mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // MediaPlayer.create returns null when the file cannot be prepared, so mMediaPlayer may
        // stay null; hence the check before registering the listener.
        mMediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(new File(musicModel.getMusicPath())));
        Log.d(TAG, "createPlayer: after " + mMediaPlayer);

        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(this);
        }
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Unlike startPlayer and stopPlayer, this has no guard and throws NullPointerException when no
     * player has been created.
     */
    public boolean mediaPlayerIsPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void startPlayer() {
        try {
            mMediaPlayer.start();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void stopPlayer() {
        try {
            mMediaPlayer.stop();
            // reset puts the player back in the idle state, so it cannot simply be started again;
            // createPlayer has to run first.
            mMediaPlayer.reset();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: mp = " + mp);
        // The callback runs before the stop, so it sees the player in its completed state.
        if (mMediaPlayerCompletionCallback != null) mMediaPlayerCompletionCallback.onCompletion();
        mp.stop();
    }

    public interface IMediaPlayerCompletionCallback {
        void onCompletion();
    }

    public void setmMediaPlayerCompletionCallback(IMediaPlayerCompletionCallback mMediaPlayerCompletionCallback) {
        this.mMediaPlayerCompletionCallback = mMediaPlayerCompletionCallback;
    }
}
