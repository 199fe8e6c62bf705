/*
 * The screen keeps one selection (path, name, and whether it changed) and at most one preview
 * MediaPlayer. onCreate seeds the path from the active flavour's audio, which may be a file path
 * or a resource id; it then shows a gallery whose fragments call back into this class. Picks and
 * removals update the selection and the player. Genre lists open on a back stack above the
 * gallery. Only a back press at the gallery level packs the selection into the result. The player
 * is paused in onPause and released in onDestroy.
 */
package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.BaseMusicAdapter;
import com.obnevex.vizmato.fragments.DZMusicGallery;
import com.obnevex.vizmato.fragments.DZMusicViztunesGenreFragment;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.Utils;

import java.io.IOException;

/**
 * Music picker of the editor and the recorder (request code 12). It hosts a {@link DZMusicGallery},
 * previews the picked track, and on leaving returns "FLAVOUR_AUDIO_PATH" (null when the music was
 * removed), the track's name under {@link Utils#musicNameKey}, "SEEK_VALUE" (the volume it was
 * given), "track_start_position", and "music_old" when nothing was changed.
 */
public class DZMusicSelectionActivity extends AppCompatActivity implements BaseMusicAdapter.MusicSelectionCallback,
        DZMusicGallery.MusicSelectionCallback {

    private DZMusicGallery mGallery;
    private int mContainerId;
    private MediaPlayer mPreviewPlayer;
    private String mSelectedPath;
    private String mSelectedName;
    private boolean mChanged = false;
    private int mSeekValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is 50 when the caller passes nothing. Nothing here changes the value, so it
        // is returned as it came in.
        mSeekValue = getIntent().getIntExtra("SEEK_VALUE", 50);
        Object active = DZDazzleApplication.getmActiveFlavourInfo() != null
                ? DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") : null;
        if (active instanceof String) {
            mSelectedPath = (String) active;
        } else if (active instanceof Integer && (Integer) active != -1) {
            mSelectedPath = "android.resource://" + getPackageName() + "/" + active;
        }

        // The music list puts its coach marks on the overlay and base layers of this layout.
        setContentView(R.layout.activity_music_selection);
        // Genre fragments are added to this same holder, on top of the gallery.
        mContainerId = R.id.music_gallery_holder;

        mGallery = new DZMusicGallery();
        Bundle args = new Bundle();
        args.putBoolean("isSlideshow", false);
        mGallery.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(mContainerId, mGallery).commit();
    }

    @Override
    public void onBackPressed() {
        // A genre list is still open, so back pops it and no result is set yet.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        Intent data = new Intent();
        data.putExtra("SEEK_VALUE", mSeekValue);
        // Any pick or removal counts as a change, even picking the track that was already
        // selected.
        data.putExtra("music_old", !mChanged);
        data.putExtra("FLAVOUR_AUDIO_PATH", mSelectedPath);
        data.putExtra(Utils.musicNameKey, mSelectedName);
        // The track always starts at 0.
        data.putExtra("track_start_position", 0);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The player is only paused here; it stays allocated until onDestroy.
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mPreviewPlayer != null) {
            // The field is nulled so isPlaying and pausePlayer see no player.
            mPreviewPlayer.release();
            mPreviewPlayer = null;
        }
    }

    /**
     * The picked track becomes the selection and plays as a looping preview. A track that cannot
     * be played is refused.
     */
    @Override
    public boolean onAudioSelected(MediaInfo item) {
        if (item == null || item.getPath() == null) return false;
        // The old preview is released first, so at most one player exists.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(this, android.net.Uri.parse(item.getPath()));
            player.setLooping(true);
            // prepare() is synchronous, so start() runs only once the source is ready.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // The earlier preview is already released, but mSelectedPath still holds the earlier
            // pick. That pick stays selected without a preview.
            player.release();
            Toast.makeText(this, R.string.toast_invalid_file, Toast.LENGTH_SHORT).show();
            return false;
        }
        mPreviewPlayer = player;
        mSelectedPath = item.getPath();
        mSelectedName = item.getName();
        mChanged = true;
        return true;
    }

    @Override
    public void onAudioDeselected() {
        releasePlayer();
        mSelectedPath = null;
        mSelectedName = null;
        mChanged = true;
    }

    @Override
    public boolean isPlaying() {
        // mPreviewPlayer is null before the first pick and after any release.
        return mPreviewPlayer != null && mPreviewPlayer.isPlaying();
    }

    @Override
    public void pausePlayer() {
        if (isPlaying()) {
            mPreviewPlayer.pause();
        }
    }

    @Override
    public void updateMusicControls() {
        if (mGallery != null && mGallery.isAdded()) {
            // The gallery may not be attached yet or may have been removed; in either case the
            // controls are not updated.
            mGallery.onTogglePlayPause(isPlaying());
        }
    }

    @Override
    public void onNoMusicAvailable() {
        onAudioDeselected();
    }

    @Override
    public String getActivePath() {
        // The music adapters compare each track's path with this one: none selected is "".
        return mSelectedPath != null ? mSelectedPath : "";
    }

    @Override
    public void onGalleryCreated() {
        updateMusicControls();
    }

    @Override
    public void onSelectingMusic(int status) {
        if (status == STATUS_ERROR) {
            // Only the path is cleared; the name and mChanged keep their values.
            mSelectedPath = null;
        }
        updateMusicControls();
    }

    /**
     * A genre opens its track list over the gallery; back returns to the gallery.
     */
    @Override
    public void openGenreFragment(String genre) {
        DZMusicViztunesGenreFragment genreFragment = new DZMusicViztunesGenreFragment();
        Bundle args = new Bundle();
        args.putString(DZMusicViztunesGenreFragment.GENRE_NAME_TAG, genre);
        genreFragment.setArguments(args);
        genreFragment.setAudioSelectionCallback(this);
        // add, unlike replace, keeps the gallery underneath. The back stack entry is named after
        // the genre.
        getSupportFragmentManager().beginTransaction().add(mContainerId, genreFragment).addToBackStack(genre).commit();
    }

    @Override
    public void showController(boolean show) {
        if (!show) {
            // Hiding the controller pauses the preview. Showing it does not restart playback.
            pausePlayer();
        }
    }

    @Override
    public void onListUpdated(boolean hasMusic, String searchStr) {
        // An empty list with no search pauses the preview. An empty search result leaves it
        // playing.
        if (!hasMusic && searchStr == null) {
            pausePlayer();
        }
    }
}
