/*
 * Hosts a camera preview view and passes recording, camera and effect controls to a MediaRecorder
 * that the constructor creates. onCreateView inflates the layout, binds the preview's background
 * color to the recorder's color callbacks, initializes the recorder with an encoder callback and
 * the preview, and waits for the first non-empty layout to hand the root size and orientation to
 * the recorder. onStart registers the recorder as a holder callback of the preview, onStop pauses
 * it, and onDestroy releases it and drops the references. Recording starts through
 * startRecordingVideo and is turned off by stopRecordingInternal, which also undo each other's
 * keep-screen-on setting.
 */
package com.obnevex.vizmato_framework.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.video.DZInstantEffectsManager;
import com.obnevex.vizmato.video.IPreviewChangesCallback;
import com.obnevex.vizmato.video.MovieEncoder;
import com.obnevex.vizmato_framework.camera.ICameraCallback;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.obnevex.vizmato_framework.liverecorder.MediaRecorder;
import com.obnevex.vizmato_framework.open.VZCamera;
import com.obnevex.vizmato_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The preview field is only set in onCreateView, so methods that touch it directly need the view
 * to exist first.
 */
public class DZLiveVideoCaptureFragment extends Fragment {

    /**
     * Receives didStopRecording when the encoder reports an error during a recording, or when it
     * reports that recording stopped.
     */
    public VZCamera.VZCameraViewCallback mCallback;
    protected static final boolean VERBOSE = false;
    /**
     * Set by startRecording and cleared only in the encoder error callback, so an error produces
     * at most one stop notice per recording; isRecording() asks the recorder instead.
     */
    private boolean mIsRecording;
    private CameraSurfaceView mPreviewSurface;  // Camera preview view
    private MediaRecorder mMediaRecorder;
    /**
     * Path given to the latest startRecording call; null before the first recording and after
     * onDestroy.
     */
    private String mLastRecordedVideoPath;
    boolean mMusicActivity = false;
    /**
     * Applied to the preview when the view is created and whenever the recorder asks for
     * applyColor.
     */
    protected int mDefaultColor = Color.BLACK;
    private static final String TAG = DZLiveVideoCaptureFragment.class.getSimpleName();
    private View mRootView = null;
    /**
     * Holds grid visibility requested before the view exists; onCreateView applies it to the new
     * preview.
     */
    private boolean mInitialGridLines = false;

    /**
     * The recorder exists from construction until onDestroy, so setters called before the view is
     * created still reach it.
     */
    public DZLiveVideoCaptureFragment() {
        super();
        mMediaRecorder = new MediaRecorder();
    }

    /**
     * Runs after the recorder is released in onDestroy; afterwards the null-checked methods return
     * false, 0 or do nothing.
     */
    private void cleanUpFragment() {

        if (mMediaRecorder != null)
            mMediaRecorder = null;

        if (mLastRecordedVideoPath != null) {
            mLastRecordedVideoPath = null;
        }

        if (mPreviewSurface != null) {
            mPreviewSurface = null;
        }
    }

    /**
     * The path is stored before encoding begins, and the state is flipped to recording only after
     * startEncoding has the target file.
     */
    private void startRecording(String filePath, boolean hasAudio) {
        mLastRecordedVideoPath = filePath;
        mMediaRecorder.enableWaterMark(false);
        mMediaRecorder.startEncoding(new File(filePath), hasAudio);
        mMediaRecorder.changeRecordingState(true);
        mIsRecording = true;
    }

    /**
     * Only resumes the recorder while attached to an activity; pairs with the onPause calls made
     * in onStop and releaseRecorder.
     */
    public void initializeRecorder() {
        Activity activity = getActivity();
        if(activity==null)
            return;
        mMediaRecorder.onResume();
    }


    protected void setCameraViewCallbackInternal(VZCamera.VZCameraViewCallback callback) {
        mCallback = callback;
    }

    /**
     * Releases the keep-screen-on set by startRecordingVideo; mIsRecording is left unchanged here.
     */
    protected void stopRecordingInternal() {
        mMediaRecorder.changeRecordingState(false);
        mPreviewSurface.setKeepScreenOn(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_recorder,
                container, false);

        mPreviewSurface = (CameraSurfaceView) view
                .findViewById(R.id.cameraSurfaceView);

        //set the grid visibility and background color
        mPreviewSurface.setGridVisibility(mInitialGridLines);
        mPreviewSurface.setBackgroundColor(mDefaultColor);

        // The color callbacks are posted through runOnActivityThread, so they are dropped while
        // detached, and the preview is checked again because onDestroy may have cleared it.
        mMediaRecorder.setColorCallback(new MediaRecorder.ColorCallback() {
            @Override
            public void applyColor() {
                runOnActivityThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPreviewSurface != null) {
                            mPreviewSurface.setBackgroundColor(mDefaultColor);
                            mPreviewSurface.invalidate();
                        }
                    }
                });
            }

            @Override
            public void removeColor() {
                runOnActivityThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mPreviewSurface) {
                            mPreviewSurface.setBackgroundColor(Color.TRANSPARENT);
                            mPreviewSurface.invalidate();
                        } else {
                            Log.w(TAG, "No SurfaceView");
                        }
                    }
                });
            }
        });

        // Returns true in both branches; errors outside a recording are ignored, and the flag is
        // cleared before posting so a burst of errors notifies the callback once, on the preview's
        // UI queue.
        mMediaRecorder.initialize(new MovieEncoder.IMovieEncoderCallback() {
            @Override
            public boolean onError(String errorMessage) {
                if (!mIsRecording)
                    return true;

                mIsRecording = false;
                mPreviewSurface.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mCallback)
                            mCallback.didStopRecording();
                    }
                });
                return true;
            }

            // Unlike onError, this calls the view callback directly on whichever thread the
            // recorder uses.
            @Override
            public void onRecordingStopped() {
                if (null != mCallback) {
                    mCallback.didStopRecording();
                }
            }
        }, mPreviewSurface);

        mRootView = view;
        // Layout passes with a zero size are skipped; for example a 0x0 pass is ignored and a
        // later 1080x1920 pass calls updateRecorderSize, after which the listener removes itself
        // so it runs once per created view.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mRootView == null)
                    return;
                int width = mRootView.getWidth();
                int height = mRootView.getHeight();
                if (width > 0 && height > 0) {
                    updateRecorderSize();
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return view;
    }

    /**
     * Rotation 0 or 180 counts as portrait and 90 or 270 as landscape; e.g. ROTATION_90 with a
     * 1920x1080 root leads to setRecordingProperties(1920, 1080, false). Reading the size inside
     * post waits until the current layout pass ends.
     */
    private void updateRecorderSize() {
        // stays -1 (not portrait) when the window manager is unavailable
        int screenRotation = -1;
        // Reached from the layout listener of the attached view, so getActivity is expected to be
        // present here.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            screenRotation = windowManager.getDefaultDisplay().getRotation();
        }

        final boolean isPortrait = screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180;
        if (mRootView != null) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    int width = mRootView.getWidth();
                    int height = mRootView.getHeight();
                    if (mMediaRecorder != null) {
                        mMediaRecorder.setRecordingProperties(width, height, isPortrait);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Release must come before cleanUpFragment, which drops the recorder reference.
        mMediaRecorder.release();
        cleanUpFragment();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The recorder is passed as a SurfaceHolder.Callback so it is told when the preview
        // surface is created, changed or destroyed.
        mPreviewSurface.getHolder().addCallback(mMediaRecorder);
    }

    @Override
    public void onStop() {
        // The recorder is paused before the fragment finishes stopping.
        mMediaRecorder.onPause();
        super.onStop();
    }

    /**
     * Reports false once onDestroy has cleared the recorder.
     */
    public boolean isInitialized() {
        if (mMediaRecorder != null) {
            return mMediaRecorder.isInitialized();
        }
        return false;
    }

    public boolean isResolutionSupported(int id) {
        return mMediaRecorder.isResolutionSupported(id);
    }

    /**
     * The screen stays awake for the whole recording until stopRecordingInternal turns it off.
     */
    public void startRecordingVideo(String filePath, boolean hasAudio) {
        mPreviewSurface.setKeepScreenOn(true);
        startRecording(filePath, hasAudio);
    }

    public String getVideoPath() {
        return mLastRecordedVideoPath;
    }

    /**
     * Reflects the recorder's own state, not the mIsRecording flag used by the error callback.
     */
    public boolean isRecording() {
        return mMediaRecorder.isRecording();
    }

    public void pauseRecording() {
        if (mMediaRecorder != null) {
            mMediaRecorder.pauseRecording();
        }
    }

    public void resumeRecording() {
        if (mMediaRecorder != null) {
            mMediaRecorder.resumeRecording();
        }
    }

    public void toggleFlash() {
        if (mMediaRecorder != null)
            mMediaRecorder.toggleFlash();
    }

    public boolean isFlashOn() {
        return mMediaRecorder.isFlashOn();
    }

    public boolean hasPresets() {
        if (mMediaRecorder != null)
            return mMediaRecorder.hasPresets();

        return false;
    }

    public ArrayList<VZRecordingPreset> getSupportedPresets() {
        return mMediaRecorder.getSupportedPresets();
    }

    public void liveDraw(boolean effectType) {
        mMediaRecorder.liveDraw(effectType);
    }

    public void normalDraw(boolean effectType) {
        mMediaRecorder.normalDraw(effectType);
    }

    public int getCurrentFilter() {
        return mMediaRecorder.getCurrentFilter();
    }

    public float getCurrentExposure() {
        return mMediaRecorder.getCurrentExposure();
    }

    public int getCurrentVideoEffect() {
        return mMediaRecorder.getCurrentVideoEffect();
    }

    public int getCurrentAudioEffect() {
        return mMediaRecorder.getCurrentAudioEffect();
    }

    public int getCurrentTextEffect() {
        return mMediaRecorder.getCurrentTextEffect();
    }

    public ArrayList<Integer> getZoomRatios(){
        return mMediaRecorder.getZoomRatios();
    }

    public void setExposure(int value) {
        if(mMediaRecorder != null){
            mMediaRecorder.setExposure(value);
        }
    }

    public boolean isFrontCamera() {
        return mMediaRecorder.isFrontCamera();
    }

    public int getMaxZoom() {
        return mMediaRecorder.getMaxZoom();
    }

    public int getCurrentZoom() {
        return mMediaRecorder.getCurrentZoom();
    }

    public long getCurrentTimestamp() {
        return mMediaRecorder.getCurrentTimestamp();
    }

    public void setAspectMode(int aspectMode) {
        if (mMediaRecorder != null)
            mMediaRecorder.setAspectMode(aspectMode);
    }

    /**
     * Returns false when the recorder has been cleared; otherwise the recorder's answer for the
     * requested size.
     */
    public boolean changePreset(int width, int height) {
        if (mMediaRecorder != null) {
            return mMediaRecorder.changePreset(width, height);
        }
        return false;
    }

    public void setDefaultPreset(int width, int height) {
        if (mMediaRecorder != null) {
            mMediaRecorder.setDefaultPreset(width, height);
        }
    }

    public void setCallback(ICameraCallback callback) {
        mMediaRecorder.setCallback(callback);
    }

    public void setPreviewChangesCallback(IPreviewChangesCallback mCallback) {
        mMediaRecorder.setPreviewChangesCallback(mCallback);
    }

    /**
     * Preview width and height read 0 once the recorder is gone.
     */
    public int getCameraPreviewWidth() {
        if (mMediaRecorder != null)
            return mMediaRecorder.getCameraPreviewWidth();
        return 0;
    }

    public int getCameraPreviewHeight() {
        if (mMediaRecorder != null)
            return mMediaRecorder.getCameraPreviewHeight();
        return 0;
    }

    public void setDefaultCamera(boolean isFront) {
        mMediaRecorder.setDefaultCamera(isFront);
    }

    public boolean isZoomSupported() {
        return mMediaRecorder.isZoomSupported();
    }

    public boolean isFlashSupported() {
        return mMediaRecorder.isFlashSupported();
    }

    public boolean isExposureSupported() {
        return mMediaRecorder.isExposureSupported();
    }

    public boolean isFocusSupported() {
        return mMediaRecorder.isFocusSupported();
    }

    public void setFocus(float x, float y) {
        mMediaRecorder.setFocus(x, y);
    }

    public HashMap<String, Object> getCurrentFlavourObject() {
        return mMediaRecorder.getCurrentFlavourObject();
    }

    public void flipCamera() {
        if (mMediaRecorder != null)
            mMediaRecorder.flipCamera();
    }

    public int getCurrentFlavour() {
        return mMediaRecorder.getCurrentFlavour();
    }

    public void changeFlavour(HashMap<String, Object> flavour) {
        if (mMediaRecorder != null)
            mMediaRecorder.updateFlavor(flavour);
    }

    /**
     * Both keys must hold Integer values, or the unboxing casts throw. Type 0 applies the audio
     * filter and removes filter type 1; type 1 applies video filter id and removes type 0; any
     * other type applies both. For example {FILTER_ID: 5, FILTER_TYPE: 1} calls
     * changeFilterMode(5) then removeFilter(0).
     */
    public void selectFilter(HashMap<String, Object> item) {
        int id = (int) item.get("FILTER_ID");
        int type = (int) item.get("FILTER_TYPE");

        switch (type) {
            case 0:
                selectAudioFilter(item);
                removeFilter(1);
                break;
            case 1:
                selectVideoFilter(id);
                removeFilter(0);
                break;
            default:
                selectVideoFilter(id);
                selectAudioFilter(item);
                break;
        }
    }

    public void selectAudioFilter(HashMap<String, Object> item) {
        if (mMediaRecorder != null)
            mMediaRecorder.selectFilterAudio(item);
    }

    public void selectVideoFilter(int effectType) {
        if (mMediaRecorder != null)
            mMediaRecorder.changeFilterMode(effectType);
    }

    public void removeFilter(int effectType) {
        mMediaRecorder.removeFilter(effectType);
    }

    /**
     * Uses the resource color, so the fragment must be attached for getContext to resolve it.
     */
    public void setSurfaceColor() {
        mPreviewSurface.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.video_empty_preview_color));
    }

    public void hideSurfaceView() {
        mPreviewSurface.setVisibility(View.INVISIBLE);
    }

    public void showSurfaceView() {
        mPreviewSurface.setVisibility(View.VISIBLE);
    }

    public void setZoom(int zoomIndex) {
        if (mMediaRecorder != null)
            mMediaRecorder.setZoom(zoomIndex);
    }

    /**
     * Before the view exists the choice is stored and applied later in onCreateView; isGridVisible
     * reads the same stored value until then.
     */
    public void setGridVisibility(boolean visible) {

        if(mPreviewSurface==null) {
            mInitialGridLines = visible;
            return;
        }

        mPreviewSurface.setGridVisibility(visible);
    }

    public boolean isGridVisible() {
        if(mPreviewSurface==null)
            return mInitialGridLines;

        return mPreviewSurface.isGridVisible();
    }

    /**
     * Pauses the recorder without releasing it; initializeRecorder can resume it later.
     */
    public void releaseRecorder() {
        mMediaRecorder.onPause();
    }

    public void releaseRecorderSync() {
        mMediaRecorder.onPauseSync();
    }

    public void setBlockingMode(boolean isBlocking) {
        mMediaRecorder.setBlockingMode(isBlocking);
    }

    /**
     * The runnable is silently dropped when the fragment has no activity; runOnUiThread runs it at
     * once if already on the UI thread, otherwise it is queued.
     */
    public void runOnActivityThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }

    }

    public void setMusicChild() {
        mMusicActivity = true;
    }

    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener listener) {
        mMediaRecorder.setInstantActionListener(listener);
    }

    /**
     * Same effect as hideSurfaceView: the preview keeps its layout space but is not drawn.
     */
    public void inVisibleSurfaceView() {
        mPreviewSurface.setVisibility(View.INVISIBLE);
    }
}
