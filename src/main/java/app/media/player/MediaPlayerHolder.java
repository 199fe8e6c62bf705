/*
 * Process-wide holder of one MediaPlayer for local files. createPlayer swaps in a prepared player
 * for a path, and play and stop act on it. A finished playback notifies the optional
 * CompletionListener, then stops the player. Only the first getInstance context is kept.
 */
package app.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.obnevex.vizmato.model.MediaInfo;

import java.io.File;

public class MediaPlayerHolder implements MediaPlayer.OnCompletionListener {

    private static final String TAG = MediaPlayerHolder.class.getSimpleName();

    private static MediaPlayerHolder instance;
    private Context context;
    private MediaPlayer player;
    public CompletionListener completionListener;

    private MediaPlayerHolder(Context context) {
        this.context = context;
    }

    public static MediaPlayerHolder getInstance(Context context) {

        if (instance == null) {
            instance = new MediaPlayerHolder(context);
        }

        return instance;
    }

    public void createPlayer(MediaInfo mediaInfo) {
        Log.d(TAG, "createPlayer: before " + player);
        // The old player is released before a new one is made. stop throws IllegalStateException
        // in some states, so it is caught and release still runs.
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        Uri uri = Uri.fromFile(new File(mediaInfo.getPath()));
        // MediaPlayer.create returns null when the file cannot be prepared. play and stop then
        // catch the resulting NullPointerException.
        player = MediaPlayer.create(context, uri);
        Log.d(TAG, "createPlayer: after " + player);

        if (player != null) {
            player.setOnCompletionListener(this);
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();

    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void play() {
        try {
            player.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void stop() {
        try {
            player.stop();
            // After reset the player needs preparing again, so playback resumes only after another
            // createPlayer.
            player.reset();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: mp = " + mp);

        if (completionListener != null) {
            completionListener.onCompletion();
        }

        mp.stop();
    }

    public interface CompletionListener {
        void onCompletion();
    }
}
