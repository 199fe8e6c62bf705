/*
 * Builds its view in code: a full-size holder, into which a DZLibraryVideoFragment grid goes as a
 * child fragment, and a Done button in the bottom-end corner. The config set beforehand decides
 * the grid's arguments and whether Done shows. The grid reports back through the SelectionListener
 * methods, which forward picks and drops to the LibraryListener. Those methods also keep Done
 * enabled only while DZDazzleApplication.getLibraryCount() is above zero. The host drives hiding,
 * showing, back presses and trial outcomes through the public methods, and mPopup tracks one
 * ProTrialDialog at a time.
 */
package com.obnevex.vizmato.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMakeMovieActivity;
import com.obnevex.vizmato.adapters.GalleryAdapter;
import com.obnevex.vizmato.customui.ProTrialDialog;
import com.obnevex.vizmato.model.DZMedia;

/**
 * The media library shown by the picker screens: the gallery grid ({@link DZLibraryVideoFragment})
 * set up from a {@link LibraryConfig}, a Done button for multiple selection, and the trial or
 * purchase pop-up the grid asks for when its selection limit is reached. Picks and drops go to
 * the host's {@link LibraryListener}.
 */
public class LibraryFragment extends Fragment implements GalleryAdapter.SelectionListener {

    /**
     * The tag the pop-up is shown under in the child fragment manager.
     */
    private static final String TAG_POPUP = "library_pro_popup";

    private LibraryListener mListener;
    private LibraryConfig mConfig;
    /**
     * The root built in onCreateView; until then it is null, and the hide and show methods do
     * nothing.
     */
    private View mRootView;
    private DZLibraryVideoFragment mGalleryFragment;
    private Button mDoneButton;
    /**
     * The open pop-up, or null once dismissed.
     */
    private ProTrialDialog mPopup;

    public void setLibraryActionListener(LibraryListener listener) {
        mListener = listener;
    }

    /**
     * Must be set before the view is created; the grid is built from it.
     */
    public void setConfig(LibraryConfig config) {
        mConfig = config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        FrameLayout gridHolder = new FrameLayout(context);
        // A generated id gives the child transaction a container to replace into.
        gridHolder.setId(View.generateViewId());
        root.addView(gridHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mDoneButton = new Button(context);
        mDoneButton.setText(android.R.string.ok);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        // A 16 dp margin converted with the screen density, e.g. 32 pixels at density 2.
        int margin = (int) (16 * context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams doneParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        doneParams.setMargins(margin, margin, margin, margin);
        root.addView(mDoneButton, doneParams);
        // Shown only for multiple selection; with no config it is hidden.
        mDoneButton.setVisibility(mConfig != null && mConfig.isMultipleSelection() ? View.VISIBLE : View.GONE);
        // Disabled until the library count is above zero; updateDoneButton keeps it in step as the
        // selection changes.
        mDoneButton.setEnabled(DZDazzleApplication.getLibraryCount() > 0);

        mGalleryFragment = new DZLibraryVideoFragment();
        Bundle args = new Bundle();
        // These are the keys the grid is given; without a config only the gallery type is passed.
        args.putInt("gallery_type", DZLibraryVideoFragment.LIBRARY_TYPE_GALLERY);
        if (mConfig != null) {
            args.putBoolean("isSlideshow", mConfig.isSlideshow());
            args.putBoolean("is_outro_logo_selection", mConfig.isOutroLogo());
            args.putBoolean("is_pro", mConfig.isSlideshowPro());
            args.putString("parent_context", mConfig.getParentContext());
            args.putBoolean("save_selections", mConfig.isSaveSelections());
            mGalleryFragment.setThumbnailColumnCounts(mConfig.getColumnCount());
        }
        mGalleryFragment.setArguments(args);
        // The grid reports picks, drops and pop-up requests back to this fragment.
        mGalleryFragment.setSelectionCallback(this);
        // Added through the child fragment manager, so the grid's lifecycle follows this
        // fragment's; the holder already has its id from above.
        getChildFragmentManager().beginTransaction().replace(gridHolder.getId(), mGalleryFragment).commit();

        mRootView = root;
        return root;
    }

    /**
     * Done: the host hears of it first. A library opened to change a movie returns to it; a
     * slideshow library goes on to the movie summary screen.
     */
    private void onDone() {
        if (mListener != null) {
            mListener.onDonePressed();
        }
        Activity activity = getActivity();
        // Without an activity or a config, only the listener is told.
        if (activity == null || mConfig == null) return;
        // Changing a movie comes first: a config that is both update and slideshow finishes with
        // RESULT_OK and does not open the summary.
        if (mConfig.isUpdateMovie()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (mConfig.isSlideshow()) {
            startActivity(new Intent(activity, DZMakeMovieActivity.class));
        }
    }

    public void hideFragment() {
        if (mRootView != null) {
            // Stops any running fade before hiding at once.
            mRootView.animate().cancel();
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the library out, then hides it.
     */
    public void hideFragmentAlpha() {
        if (mRootView != null) {
            // Alpha is left at 0 after the fade; unHideFragment restores it.
            mRootView.animate().alpha(0f).setDuration(DZEditModeHelper.ANIMATION_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (mRootView != null) mRootView.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    public void unHideFragment() {
        if (mRootView != null) {
            // Cancelling drops a pending fade, whose end action would otherwise hide the view
            // again, and alpha goes back to 1 after an earlier fade.
            mRootView.animate().cancel();
            mRootView.setAlpha(1f);
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host's progress overlay closed: the library shows again and reloads its media, which the
     * finished work may have changed.
     */
    public void onFragmentClosed() {
        unHideFragment();
        // The grid's list exists only once the grid's view is made; before then nothing is
        // refreshed.
        if (mGalleryFragment != null && mGalleryFragment.mRecyclerView != null) {
            mGalleryFragment.refreshAdapterOnUriChange();
        }
    }

    /**
     * True while the trial or purchase pop-up is open; back then closes it.
     */
    public boolean handleBackPressed() {
        return mPopup != null && mPopup.isAdded();
    }

    public void onBackPressed() {
        dismissPopup();
    }

    public void onStartTrial() {
        // The pop-up closes before the grid hears that the trial started.
        dismissPopup();
        if (mGalleryFragment != null) {
            mGalleryFragment.trialStarted();
        }
    }

    public void onTrialCancel() {
        dismissPopup();
    }

    private void showPopup(boolean trialMode) {
        // At most one pop-up at a time: none is shown while another is open or while this fragment
        // is not attached.
        if (handleBackPressed() || !isAdded()) return;
        mPopup = new ProTrialDialog();
        // True shows the trial pop-up, false the purchase one.
        mPopup.setTrialMode(trialMode);
        mPopup.show(getChildFragmentManager(), TAG_POPUP);
    }

    private void dismissPopup() {
        if (mPopup != null && mPopup.isAdded()) {
            // Allowing state loss lets the dismissal also work after the activity has saved its
            // state; mPopup is cleared either way.
            mPopup.dismissAllowingStateLoss();
        }
        mPopup = null;
    }

    private void updateDoneButton() {
        if (mDoneButton != null) {
            mDoneButton.setEnabled(DZDazzleApplication.getLibraryCount() > 0);
        }
    }

    /**
     * The grid opens the preview of a tapped item itself; a pick with no preview is reported as a
     * selection.
     */
    @Override
    public void onSelectingMedia(String path, String duration, String mediaId, DZMedia.MediaType mediaType, ImageView thumbnail, Bitmap thumbnailBitmap) {
        if (mListener != null) {
            DZMedia media = new DZMedia();
            media.setPath(path);
            media.setType(mediaType);
            media.setDuration(duration);
            try {
                // A non-numeric id is skipped, and the media is passed on without one.
                media.setMediaId(Integer.parseInt(mediaId));
            } catch (NumberFormatException ignored) {
            }
            mListener.onSelectingMedia(media);
        }
    }

    @Override
    public void onSelectingDeselectingMedia() {
        updateDoneButton();
    }

    @Override
    public void onSingleClick(int position) {
        updateDoneButton();
    }

    @Override
    public void showPurchasePopup() {
        showPopup(false);
    }

    @Override
    public void onDeselectingMedia(DZMedia media, String path, DZMedia.MediaType type) {
        if (mListener != null) {
            // Uses the path from the media when the grid passes one, otherwise the path argument.
            mListener.onDeselectingMedia(media != null ? media.getPath() : path, type);
        }
        updateDoneButton();
    }

    /**
     * A pick in the grid (drops come through onDeselectingMedia); the flag only tells whether the
     * card had its thumbnail.
     */
    @Override
    public void onSelectingMediaWithMediaType(boolean thumbnailExists, DZMedia item) {
        if (mListener != null && item != null) {
            mListener.onSelectingMedia(item);
        }
        updateDoneButton();
    }

    @Override
    public void updateMediaCount() {
        updateDoneButton();
    }

    @Override
    public void showTrialPopup() {
        showPopup(true);
    }
}
