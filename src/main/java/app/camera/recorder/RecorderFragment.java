/*
 * Hosts the camera preview and owns a PreviewRecorder engine, forwarding most calls to it.
 * onCreateView inflates the layout and connects the surface view to the engine. It adds a state
 * listener that changes the view background on start and stop, and an error listener that ends
 * recording and reports didStopRecording. A one-shot layout listener then passes the laid-out size
 * and orientation to the engine as the focus area. onStart registers the engine as a
 * surface-holder callback, onStop stops the engine thread, and onDestroy shuts the engine down and
 * drops references. Some forwarders guard against a null engine and others call it directly.
 */
package app.camera.recorder;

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

import app.audio2.CameraEffect;
import app.audio2.EffectPipeline;
import app.audio2.MovieEncoder;
import app.camera.preview.PreviewRecorder;
import app.camera2.CameraListener;
import app.player.RecordingController;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.obnevex.vizmato_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RecorderFragment extends Fragment {

    /**
     * Set through setRecorderListener and read by the subclass callbacks and the error listener.
     * While it is null, events are dropped.
     */
    public RecordingController.RecordingListener listener;
    private CameraSurfaceView surfaceView;
    /**
     * True from startRecordingToFile until the engine reports an error. The error listener reports
     * didStopRecording only while this flag is true, so repeated errors are reported once.
     */
    private boolean recording;

    /**
     * Applied in onCreateView and again each time the engine reports onStart; the engine's onStop
     * sets the view transparent instead. Changing the field alone takes effect at the next of
     * those points.
     */
    protected int backgroundColor = Color.BLACK;
    /**
     * Holds the grid setting while no surface view exists; onCreateView passes it to the view.
     */
    private boolean gridVisible = false;

    /**
     * Created with the fragment and set to null by releaseResources in onDestroy. After that, the
     * null-guarded methods do nothing and the others throw NullPointerException.
     */
    private PreviewRecorder engine = new PreviewRecorder();
    private String filePath;
    private View rootView = null;
    private static final String TAG = RecorderFragment.class.getSimpleName();

    private void startRecordingToFile(String file, boolean withAudio) {
        this.filePath = file;
        // The flip is cleared and the file started before record mode is switched on, and the flag
        // is set last.
        engine.setFlipped(false);
        engine.startRecording(new File(file), withAudio);
        engine.setRecordMode(true);
        recording = true;
    }

    private void updatePreviewSize() {
        boolean isPortrait = false;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            int rotation = wm.getDefaultDisplay().getRotation();
            // Rotation 0 or 180 counts as portrait
            isPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        }
        if (rootView != null) {
            final boolean finalIsPortrait = isPortrait;
            // Posted so the width and height are read on the UI thread after the layout pass.
            // Rotation 90 or 270, or a missing WindowManager, counts as landscape.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    int width = rootView.getWidth();
                    int height = rootView.getHeight();
                    if (engine != null)
                        engine.setFocusArea(width, height, finalIsPortrait);
                }
            });
        }
    }

    private void releaseResources() {
        // The null checks do not change the result; all three references end up null.
        if (engine != null){
            engine = null;
        }
        if (filePath != null)
            filePath = null;
        if (surfaceView != null)
            surfaceView = null;
    }


    public void setEffect(CameraEffect effect){
        engine.setRecordingView(effect);
    }

    public void setEmptyPreviewBackground(){
        // getContext must return a context, so this needs the fragment to be attached and the view
        // to be created.
        surfaceView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.video_empty_preview_color));
    }

    public void setExposure(int value){
        if (engine != null)
            engine.setExposure(value);
    }

    public void prepareEngine(){
        // Without an activity the thread is not started, so isInitialized stays false.
        if (getActivity() == null)
            return;
        engine.startThread();
    }

    public void requestToggleFlash() {
        if (engine != null)
            engine.requestToggleFlash();
    }

    public void stopEngine(){
        engine.stopThread();
    }
    public void pauseEngine() {}

    public void requestSwitchCamera(){
        if (engine != null)
            engine.requestSwitchCamera();
    }

    public void startRecording(String file, boolean withAudio){
        // surfaceView exists only after onCreateView. The screen stays on until stopRecording.
        surfaceView.setKeepScreenOn(true);
        startRecordingToFile(file, withAudio);
    }

    protected void stopRecording() {
        // Neither the recording flag nor filePath is cleared, so getFilePath still returns the
        // last file.
        engine.setRecordMode(false);
        surfaceView.setKeepScreenOn(false);
    }

    public void setSettings(HashMap<String, Object> settings){
        if (engine != null)
            engine.queueFilterParams(settings);
    }

    public void hidePreview(){
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public void hideSurfaceView(){
        surfaceView.setVisibility(View.INVISIBLE);
    }

    public void showPreview(){
        surfaceView.setVisibility(View.VISIBLE);
    }

    public void runOnUiThread2(Runnable runnable){
        if (getActivity() != null)
            getActivity().runOnUiThread(runnable);
    }

    public int getPreviewHeight(){
        // Returns 0 after release; CameraRecorderFragment's onReset maps any height other than 480
        // or 1080, including 0, to the 1280X720 preset.
        if (engine == null)
            return 0;
        return engine.getPreviewHeight();
    }

    public int getPreviewWidth(){
        if (engine == null)
            return 0;
        return engine.getPreviewWidth();
    }

    public boolean isEncoding(){
        return engine.isEncoding();
    }

    public boolean isFlashSupported() {
        return engine.isFlashSupported();
    }

    public boolean isZoomSupported(){
        return engine.isZoomSupported();
    }

    public boolean isFrontCamera(){
        return engine.isFrontCamera();
    }

    public int getMaxZoom(){
        return engine.getMaxZoom();
    }

    public float getExposureValue(){
        return engine.getExposureValue();
    }

    public boolean isInitialized(){
        // True only while the engine exists and its thread is running. prepareEngine sets this,
        // and stopEngine or onStop clears it.
        return (engine != null && engine.isThreadRunning());
    }

    public String getFilePath(){
        return filePath;
    }

    public void pauseEncoding() {
        if (engine != null)
            engine.pauseEncoding();
    }

    public boolean hasPreviewSizes(){
        return (engine != null && engine.hasPreviewSizes());
    }

    public long getCurrentTimestamp(){
        return engine.getElapsedTime();
    }

    public void applyFilter(HashMap<String, Object> filterParams) {
        if (engine != null)
            engine.setFilterParams(filterParams);
    }

    public void applyFilterByType(HashMap<String, Object> filterParams) {
        // Both keys must be present; a missing one unboxes null and throws NullPointerException.
        int filterId = (int) filterParams.get("FILTER_ID");
        int filterType = (int) filterParams.get("FILTER_TYPE");
        // Type 1 sets the default filter id and removes type 0. Type 0 applies the parameters and
        // removes type 1. Any other type does both the id and the apply. Example: FILTER_ID 5 with
        // FILTER_TYPE 1 calls setFilterId(5), then removeFilter(0).
        switch (filterType){
            case 1:
                setFilterId(filterId);
                removeFilter(0);
                break;
            case 0:
                applyFilter(filterParams);
                removeFilter(1);
                break;
            default:
                setFilterId(filterId);
                applyFilter(filterParams);
                break;
        }
    }

    public boolean isGridVisible(){
        // Before the view exists, this reports the stored field.
        return (surfaceView == null ? gridVisible : surfaceView.isGridVisible());
    }

    public boolean requestPreviewSize(int width, int height){
        // Returns false when the engine has been released.
        return (engine != null && engine.requestPreviewSize(width, height));
    }

    public void resumeEncoding() {
        if (engine != null)
            engine.resumeEncoding();
    }

    public boolean isExposureSupported(){
        return engine.isExposureSupported();
    }

    public boolean isPresetAvailable(int height){
        // Only the height is checked, so presets of equal height are not told apart.
        return engine.supportsPreviewHeight(height);
    }

    public ArrayList<VZRecordingPreset> getSupportedPresets(){
        return engine.getSupportedPresets();
    }

    public ArrayList<Integer> getZoomRatios(){
        return engine.getZoomRatios();
    }

    public void setFilterId(int filterId){
        if (engine != null)
            engine.setDefaultFilterId(filterId);
    }

    public void setAspectMode(int mode){
        if (engine != null)
            engine.setScaleMode(mode);
    }

    public void setSuppressUpdates(boolean suppress){
        engine.setSuppressUpdates(suppress);
    }

    public void removeFilter(int filterType){
        engine.removeFilter(filterType);
    }

    public void setCameraCallback(CameraListener listener){
        engine.setEventListener(listener);
    }

    public void setInstantActionListener(EffectPipeline.PlaybackListener listener){
        engine.setFilterListener(listener);
    }

    protected void setRecorderListener(RecordingController.RecordingListener listener){
        this.listener = listener;
    }

    public void setFrontCamera(boolean front) {
        engine.selectCameraFacing(front);
    }

    public void setPreviewSize(int width, int height){
        if (engine != null)
            engine.setCameraSize(width, height);
    }

    public void setZoomLevel(int level) {
        if (engine != null)
            engine.setZoomLevel(level);
    }

    public void setFocusPoint(float x, float y){
        engine.requestFocusAt(x, y);
    }

    public boolean isFlashOn(){
        return engine.isFlashOn();
    }

    public boolean isAutoFocusSupported() {
        return engine.isAutoFocusSupported();
    }

    public void setGridVisible(boolean visible){
        // Once the view exists, the setting goes only to the view and the field keeps its old
        // value.
        if (surfaceView == null)
            gridVisible = visible;
        else
            surfaceView.setGridVisibility(visible);
    }

    public int getFlavourId(){
        return engine.getFlavourId();
    }

    public int getZoomLevel(){
        return engine.getZoomLevel();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recorder, container, false);

        surfaceView = (CameraSurfaceView) view.findViewById(R.id.cameraSurfaceView);
        surfaceView.setGridVisibility(gridVisible);
        surfaceView.setBackgroundColor(backgroundColor);
        // The engine may call these from another thread, so each update is posted through
        // runOnUiThread2, which drops it when no activity is attached.
        engine.setStateListener(new PreviewRecorder.RecordingListener() {
            @Override
            public void onStart() {
                runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        if(surfaceView != null){
                            surfaceView.setBackgroundColor(backgroundColor);
                            surfaceView.invalidate();
                        }
                    }
                });
            }

            @Override
            public void onStop() {
                runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        if(surfaceView != null){
                            surfaceView.setBackgroundColor(Color.TRANSPARENT);
                            surfaceView.invalidate();
                        }else
                            Log.w(TAG, "No SurfaceView");
                    }
                });
            }
        });
        engine.attachCamera(new MovieEncoder.ErrorListener() {
            @Override
            public boolean onError(String error) {
                // Always returns true. When not recording, it does nothing else; otherwise it
                // clears the flag and posts didStopRecording to the view's thread.
                if (!recording)
                    return true;
                recording = false;
                surfaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.didStopRecording();
                    }
                });
                return true;
            }
        }, surfaceView);

        rootView = view;
        final ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered until the root view has a positive size, then
                // updates the focus area once and removes itself.
                if (rootView != null && rootView.getWidth() > 0 && rootView.getHeight() > 0) {

                        updatePreviewSize();

                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Shutdown must come before releaseResources, which sets engine to null.
        engine.shutdown();
        releaseResources();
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
        // Registers the engine for the surface's creation, change and destruction events.
        surfaceView.getHolder().addCallback(engine);
    }

    @Override
    public void onStop() {
        // The thread is stopped before super.onStop, and isInitialized returns false afterwards.
        engine.stopThread();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
