package com.obnevex.vizmato.activity;
import android.graphics.Bitmap;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.recorder.CameraRecorderFragment;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.customui.RecordModeSwitch;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.DownloadQueue;
import app.playlist.PlaylistFilterListener;
import app.camera.library.LibraryListener;
import java.util.ArrayList;

public class DZVideoEditingActivity extends AppCompatActivity implements PlaylistFilterListener, View.OnClickListener, ThumbnailLoadTask.ThumbnailListener, CustomFrameLayout.PaneChangesListener, InstantActionSelectionView.SelectionModeCallback, FilterModeListener, DownloadQueue.DownloadQueueListener, StoreHelper.IUIStoreCallback, CoachMarkDisappearListener, LibraryListener, ProgressbarFragment.DZProgressbarCallback {


    private CustomFrameLayout mRootView;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private RecordModeSwitch mRecordModeSwitch;
    private boolean isRecording = false;
    private boolean mBlockTouch = false;

    public void onPositiveActionSelected() {

    }

    public void onNegativeActionSelected() {

    }

    public void onSelectingHiphop() {

    }

    @Override
    public void onSelectingMedia(DZMedia media) {

    }

    @Override
    public void onStoreInfoFetchComplete(boolean isstoreProdcuts) {
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String objectId, int jobId) {

    }



    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale and onScaleEnd.
            mRootView.suppressTouches();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            mRootView.setScale(true);
            mRootView.setLockLayout(true);
            // This flag is set for the whole gesture, and onScaleEnd does not clear it.
            mBlockTouch = true;
            if (mLiveVideoCaptureFragment.isCameraReady()) {
                ArrayList<Integer> zooms = mLiveVideoCaptureFragment.getSupportedSizes();
                if(zooms != null) {
                    int currentIndex = mLiveVideoCaptureFragment.getRecordingMode();
                    // Each zoom entry is a value times 100, and scale is relative to the previous
                    // event because onScale returns true. For example, entry 200 with scale 1.2
                    // seeks 2.4x.
                    float soughtZoom = (zooms.get(currentIndex) / 100.0f) * scale;
                    int end = mLiveVideoCaptureFragment.getMaxZoomIndex();
                    // Both bounds clamp. At or below 1.0x, the zoom goes to the first level. At or
                    // beyond the level at getMaxZoomIndex(), it goes to that level.
                    if (soughtZoom <= 1.0f) {
                        currentIndex = 0;
                    } else if (soughtZoom >= (zooms.get(end) / 100.0f)){
                        currentIndex = end;
                    }
                    else if (scale > 1.0f) {
                        // Zooming in: first supported level at or above the sought zoom
                        for (int i = currentIndex; i < zooms.size(); i++) {
                            float currentZoom = (zooms.get(i) / 100.0f);
                            if (currentZoom >= soughtZoom) {
                                currentIndex = i;
                                break;
                            }
                        }
                    } else {
                        // Zooming out: first supported level at or below the sought zoom
                        for (int i = currentIndex; i >= 0; i--) {
                            float currentZoom = (zooms.get(i) / 100.0f);
                            if (currentZoom <= soughtZoom) {
                                currentIndex = i;
                                break;
                            }
                        }
                    }
                    mLiveVideoCaptureFragment.setZoomLevel(currentIndex);
                }
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mRootView.setScale(false);
            // The layout stays locked while recording or outside video mode. Only onScaleEnd
            // unlocks it, and only under this condition.
            if (!isRecording && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mRootView.setLockLayout(false);
            }
        }
    }
}
