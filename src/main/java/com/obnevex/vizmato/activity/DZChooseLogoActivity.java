/*
 * The screen hosts a LibraryFragment in a container built in code and listens to it. A path
 * reaches saveLogo in one of two ways: straight from a selected media item, or on Done from the
 * outro path held by DZDazzleApplication. saveLogo stores the path and closes the screen.
 */
package com.obnevex.vizmato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;

import com.obnevex.vizmato.fragments.LibraryFragment;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.utils.Utils;

/**
 * Picks the image shown as the slideshow's outro logo. The library opens with the caller's extras
 * (outro_logo mode); the picked image is stored under {@link Utils#outroPathKey} and the screen
 * returns RESULT_OK. Leaving without a pick returns RESULT_CANCELED.
 */
public class DZChooseLogoActivity extends AppCompatActivity implements LibraryListener {

    private LibraryFragment mLibraryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The generated id gives the fragment transaction a container to target.
        container.setId(View.generateViewId());
        setContentView(container);

        // This is set first, so every exit that does not go through saveLogo carries this result.
        setResult(RESULT_CANCELED);
        mLibraryFragment = new LibraryFragment();
        mLibraryFragment.setLibraryActionListener(this);
        mLibraryFragment.setConfig(LibraryConfig.create(getIntent().getExtras()));
        getSupportFragmentManager().beginTransaction().replace(container.getId(), mLibraryFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back while it has its own state to unwind. Otherwise the activity
        // closes.
        if (mLibraryFragment.handleBackPressed()) {
            mLibraryFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void saveLogo(String path) {
        // apply writes to disk in the background. Readers of the same preferences see the new
        // value at once.
        Utils.getVizmatoPrefs(this).edit().putString(Utils.outroPathKey, path).apply();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSelectingMedia(DZMedia media) {
        // A selection without a path is ignored and the screen stays open.
        if (media != null && media.getPath() != null) {
            saveLogo(media.getPath());
        }
    }

    @Override
    public void onDeselectingMedia(String uri, DZMedia.MediaType type) {
        // This clears only the application's outro. A path already stored in the preferences is
        // left as it is.
        DZDazzleApplication.clearOutro();
    }

    @Override
    public void onDonePressed() {
        String path = DZDazzleApplication.getOutroPath();
        // Done with no outro path held does nothing.
        if (path != null) {
            saveLogo(path);
        }
    }

    @Override
    public void onLibraryFragmentClosed() {
        finish();
    }
}
