/*
 * Adds string-keyed settings and movie-theme handling on top of the recorder base, and implements
 * RecordingController through it. The settings map holds the preset, default camera and torch
 * mode: onCreate fills in missing defaults, and onCreateView reads the map to pick camera facing
 * and preview size after it registers a callback that forwards engine events to the
 * RecordingController listener. Several setters first check isInitialized and isEncoding and
 * report a wrong state as VZException(0), while null or unlisted presets raise VZException(1).
 * setMovieTheme compares the requested theme with the engine's current flavour and, if it changed,
 * applies the matching flavour plus any rate or audio filter from the list onCreateView builds.
 */
package app.camera.recorder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato_framework.exceptions.VZException;
import app.camera2.CameraListener;
import app.effects2.EffectChangeDetector;
import app.mapping.VzEnumMapper;
import app.player.RecordingController;

import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato_framework.constants.VZAspectRatio;
import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZCameraType;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZTorchMode;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraRecorderFragment extends RecorderFragment implements RecordingController {
    /**
     * Converts themes, movie rates and audio effects to integer codes and back. It is created in
     * onCreate and set to null in onDestroy, so setMovieTheme relies on running between those two
     * calls.
     */
    private VzEnumMapper themeMapper;
    private EffectChangeDetector themeValidator;

    /**
     * Keys used: RECORDING_PRESET, RECORDING_CAMERA, RECORDING_DEFAULT_CAMERA and RECORDING_TORCH.
     * The default-camera entry is read once by onCreateView and then reset to null.
     */
    private HashMap<String, Object> settings = new HashMap<>();

    // Effect a theme applies besides its flavour, or null
    private Object themeToEffect(VZMovieTheme theme){
        // Themes not listed fall through to null. A null theme throws NullPointerException from
        // the enum switch.
        switch (theme){
            case VZChaplinTheme:
                return VZMovieRate.VZFastForward;
            case VZHauntedTheme:
                return VZMovieRate.VZSlowMotion;
            case VZFunnyTalkTheme:
                return VZAudioEffect.VZChipmunkAudioEffect;
        }
        return null;
    }

    /**
     * Holds the in-app filters whose FILTER_TYPE is 0, appended on each onCreateView call. It
     * stays empty before that, so setMovieTheme finds no rate or audio filter to apply until the
     * view has been created.
     */
    private ArrayList<HashMap<String, Object>> filters = new ArrayList<>();

    /**
     * prepareEngine returns without starting the thread when no activity is attached. In that case
     * isInitialized stays false and the stored preset is not applied.
     */
    private void initializeCamera() {
        prepareEngine();
        if (isInitialized())
            applyRecordingPreset();
    }


    /**
     * Throws VZException(1) if no preset is stored. The result of the size request is not used.
     */
    private void applyRecordingPreset(){
        int[] size = presetToSize((VZRecordingPreset) settings.get("RECORDING_PRESET"));
        requestPreviewSize(size[0], size[1]);
    }

    public VZRecordingPreset getRecordingPreset(){
        return (VZRecordingPreset) settings.get("RECORDING_PRESET");
    }

    /**
     * Returns {width, height}. For example, VZRecordingPreset1280X720 gives [1280, 720]. A null or
     * unlisted preset throws VZException(1).
     */
    public int[] presetToSize(VZRecordingPreset movieSize) {
        int[] sizes = new int[2];
        if (movieSize == null)
            throw new VZException(1);
        switch (movieSize) {
            case VZRecordingPreset640X480:
                sizes[0] = 640;
                sizes[1] = 480;
                break;
            case VZRecordingPreset1280X720:
                sizes[0] = 1280;
                sizes[1] = 720;
                break;
            case VZRecordingPreset1920X1080:
                sizes[0] = 1920;
                sizes[1] = 1080;
                break;
            default:
                throw new VZException(1);
        }
        return sizes;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public boolean isPresetSupported(VZRecordingPreset preset) {
        // Only the height is checked against the engine; 1280X720, for example, asks whether
        // height 720 is available. A stopped engine gives VZException(0) before the preset is
        // looked at.
        if (!isInitialized())
            throw new VZException(0);
        int[] size = presetToSize(preset);
        return isPresetAvailable(size[1]);
    }

    /**
     * The preset is stored before the check, so it is kept even when VZException(0) is thrown
     * for a running engine. onCreateView sizes the preview from it.
     */
    @Override
    public void storePreset(VZRecordingPreset movieSize) {
        settings.put("RECORDING_PRESET", movieSize);
        if (isInitialized())
            throw new VZException(0);
    }

    @Override
    public void storeCameraType(VZCameraType cameraType){
        // Like storePreset, the value is stored before the state check, so it survives the
        // exception. onCreateView selects the front camera only for VZFrontCamera; any other value
        // selects the back camera.
        settings.put("RECORDING_DEFAULT_CAMERA", cameraType);
        if (isInitialized())
            throw new VZException(0);
    }

    public void stopCamera() {
        // This is a no-op when the engine thread is not running.
        if (isInitialized())
            stopEngine();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public void openCamera() {
        // A second call while the thread runs only logs a warning.
        if (!isInitialized())
            initializeCamera();
        else
            Log.w("VZCamera", "Already Initialized");
    }

    /**
     * Throws unless the engine is initialized and isEncoding() returns true.
     */
    public void closeCamera() {
        if (!isInitialized() || !isEncoding())
            throw new VZException(0);
        stopRecording();
    }

    @Override
    public void setListener(RecordingController.RecordingListener listener) {
        setRecorderListener(listener);
    }

    /**
     * A null preset is reported as VZException(1) before the state check, which reports
     * VZException(0).
     */
    public void setRecordingPreset(VZRecordingPreset preset) {
        if (preset == null)
            throw new VZException(1);
        if (!isInitialized() || isEncoding())
            throw new VZException(0);
        // The preset must be stored first, because applyRecordingPreset reads it back from
        // settings to request the preview size.
        settings.put("RECORDING_PRESET", preset);
        applyRecordingPreset();
    }

    @Override
    public void setAspectRatio(VZAspectRatio aspectRatio) {
        // VZAspectFill maps to scale mode 0; every other ratio, including null, maps to 1.
        setAspectMode(aspectRatio == VZAspectRatio.VZAspectFill ? 0 : 1);
    }

    @Override
    public void setMovieTheme(VZMovieTheme movieTheme) {
        if (!isInitialized() || isEncoding())
            throw new VZException(0);

        // flavour is the code of the requested theme, and theme is the theme the engine's current
        // flavour id maps back to. Both go to the detector, which decides whether anything is
        // applied.
        int flavour = themeMapper.themeToCode(movieTheme);
        VZMovieTheme theme = themeMapper.codeToTheme(getFlavourId());
        boolean isThemeChanged = themeValidator.isThemeChanged(movieTheme, theme,  flavour);
        if (isThemeChanged) {
            // The first flavour whose FLAVOUR_ID equals the requested code is sent to the engine
            // through setSettings, and the break after the effect handling ends the search. No
            // filter is applied if no flavour matches.
            ArrayList<HashMap<String, Object>> flavors = EffectCatalog.getFlavourList();
            for (HashMap<String, Object> flavor : flavors) {
                if ((int) flavor.get("FLAVOUR_ID") == flavour) {
                    setSettings(flavor);
                    Object effect = themeToEffect(movieTheme);
                    if(effect == null)
                        return;
                    else if(effect instanceof VZMovieRate){
                        // Chaplin gives VZFastForward, which rateToCode turns into a filter id.
                        // Only the first filter in the list with that FILTER_ID is applied, and
                        // nothing is applied if none matches.
                        int filter = themeMapper.rateToCode((VZMovieRate)effect);
                        for (HashMap<String, Object> map: filters ) {
                            if((int)map.get("FILTER_ID") == filter){
                                applyFilter(map);
                                break;
                            }
                        }
                    }else if(effect instanceof VZVisualEffect){

                        }else if(effect instanceof VZAudioClip){

                        }else if(effect instanceof VZSticker){

                        }
                    else if(effect instanceof VZAudioEffect){
                        // The funny-talk theme gives VZChipmunkAudioEffect, which is looked up in
                        // the filters list in the same way as a rate.
                        int filter = themeMapper.audioEffectToCode((VZAudioEffect)effect);
                        for (HashMap<String, Object> map: filters ) {
                            if((int)map.get("FILTER_ID") == filter){
                                applyFilter(map);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    public long getRecordingMillis() {
        // A negative engine time is clamped to 0 before the integer division, which truncates. For
        // example, 2,500,000,000 gives 2500 and 1,999,999 gives 1.
        long current = getCurrentTimestamp();
        if (current < 0)
            current = 0;
        return (current) / 1000000;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeMapper = new VzEnumMapper();
        themeValidator = new EffectChangeDetector();

        // Only missing entries are filled, so a preset or camera stored before onCreate is kept.
        if(settings.get("RECORDING_CAMERA") == null)
            settings.put("RECORDING_CAMERA", VZCameraType.VZBackCamera);
        if(settings.get("RECORDING_PRESET") == null)
            settings.put("RECORDING_PRESET", VZRecordingPreset.VZRecordingPreset1920X1080);
        if(settings.get("RECORDING_TORCH") == null)
            settings.put("RECORDING_TORCH", VZTorchMode.VZTorchModeOff);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // This local list shadows the field; this.filters is the field that setMovieTheme
        // searches.
        ArrayList<HashMap<String, Object>> filters = EffectCatalog.getInAppFilters();

        for(HashMap<String, Object> filter : filters){
            if((int) filter.get("FILTER_TYPE") == 0)
                this.filters.add(filter);
        }

        // Each forwarder checks listener for null, because events can arrive before setListener or
        // after the listener is cleared. In that case the event is dropped.
        setCameraCallback(new CameraListener() {
            @Override
            public void onStarted() {
                if (listener != null)
                    listener.onCameraOpened();
            }

            @Override
            public void onInitialized() {
                if (listener != null)
                    listener.onCameraInitialized();
            }

            @Override
            public void onStopped() {
                if (listener != null)
                    listener.onCameraClosed();
            }

            @Override
            public void onReset() {
                // The listener is copied into a local, so the null check and the later call use
                // the same reference.
                RecordingController.RecordingListener listener = CameraRecorderFragment.this.listener;
                if (listener == null)
                    return;
                // Maps preview height to a preset: 480 gives 640X480, 1080 gives 1920X1080, and any
                // other height gives 1280X720. The result is stored so getRecordingPreset reports
                // it.
                VZRecordingPreset preset = VZRecordingPreset.VZRecordingPreset1280X720;
                int previewHeight = getPreviewHeight();
                switch (previewHeight){
                    case 480:
                        preset = VZRecordingPreset.VZRecordingPreset640X480;
                        break;
                    case 1080:
                        preset = VZRecordingPreset.VZRecordingPreset1920X1080;
                        break;
                }
                settings.put("RECORDING_PRESET", preset);
                listener.didSwitchCameraToMode(preset);
            }

            @Override
            public void onRecordingStarted() {
                if (listener != null)
                    listener.didStartRecording();
            }

            @Override
            public void onFirstFrameAfterFlip() {
                if (listener != null)
                    listener.onFirstFrameAfterFlip();
            }

            @Override
            public void onFacingChanged(boolean isFlipped) {
                if (listener != null)
                    listener.onCameraFlipped();
            }

            // Zoom and exposure availability and the preview-sizes event are ignored.
            @Override
            public void onZoomAvailable(boolean isSupported) {
            }

            @Override
            public void onFlashAvailable(boolean isSupported) {
                // This fires whenever flash availability is reported, whatever the value of
                // isSupported.
                if(listener != null)
                    listener.onCameraFlashToggled();
            }

            @Override
            public void onExposureAvailable(boolean isSupported) {
            }

            @Override
            public void onFocusFinished(boolean success) {
                if(listener != null)
                    listener.onFocusFinished(success);
            }

            @Override
            public void onPreviewSizesReady() {
            }

            @Override
            public void onFirstFrameRendered() {
                if (listener != null)
                    listener.onFirstFrameRendered();
            }

            @Override
            public void onCameraError() {
                if (listener != null)
                    listener.onCameraError();
            }
        });

        if(settings.get("RECORDING_DEFAULT_CAMERA") != null){
            // The entry is cleared before the camera is selected, so a later onCreateView does not
            // apply it again.
            boolean frontCamera = settings.get("RECORDING_DEFAULT_CAMERA") == VZCameraType.VZFrontCamera;
            settings.put("RECORDING_DEFAULT_CAMERA", null);
            setFrontCamera(frontCamera);
        }

        // Throws VZException(1) if a null preset was stored, for example through
        // storePreset(null).
        int[] list = presetToSize((VZRecordingPreset) settings.get("RECORDING_PRESET"));
        setPreviewSize(list[0], list[1]);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base onDestroy has already shut the engine down; after this, setMovieTheme can no
        // longer map themes.
        themeMapper = null;
        themeValidator = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
