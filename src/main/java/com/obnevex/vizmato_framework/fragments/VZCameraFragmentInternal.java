/*
 * Implements the VZCamera interface on top of DZLiveVideoCaptureFragment, turning enum-based
 * public calls into the base fragment's recording, flash, zoom, preset and effect calls. Camera
 * type, torch mode and recording preset live in the mConfigInfo map; onCreate fills in defaults
 * and onCreateView reads the preset back to set the default size, so the getters return null until
 * onCreate has run. Effect calls go through VZEffectTranslator, which maps enums to numeric IDs
 * and back, and VZEffectValidator, which decides whether an effect is applied. Audio and rate
 * effects are picked from the instant-effect entries gathered in onCreateView. Camera events reach
 * the public callback through an ICameraCallback registered there.
 */
package com.obnevex.vizmato_framework.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato_framework.camera.ICameraCallback;
import com.obnevex.vizmato_framework.constants.VZAspectRatio;
import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZCameraType;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZTorchMode;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;
import com.obnevex.vizmato_framework.exceptions.VZException;
import com.obnevex.vizmato_framework.open.VZCamera;
import com.obnevex.vizmato_framework.translator.VZEffectTranslator;
import com.obnevex.vizmato_framework.validation.VZEffectValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VZCameraFragmentInternal extends DZLiveVideoCaptureFragment implements VZCamera{

    private final static String TAG = "VZCamera";

    /**
     * Preview heights matched in onSizeChanged to choose the preset reported to the callback;
     * heights not listed here fall back to 1280X720.
     */
    public static final int HEIGHT_1080 = 1080;
    public static final int HEIGHT_720 = 720;
    public static final int HEIGHT_480 = 480;

    /**
     * Holds the camera type, torch mode, preset and pending default camera under the string keys
     * below; values are stored as Object and cast back on read, so each key must only ever hold
     * its own enum type.
     */
    private HashMap<String, Object> mConfigInfo = new HashMap<String, Object>();

    private static final String RECORDING_CAMERA = "RECORDING_CAMERA";
    private static final String RECORDING_TORCH = "RECORDING_TORCH";
    private static final String RECORDING_PRESET = "RECORDING_PRESET";
    /**
     * Read once in onCreateView and then cleared to null, so a pending default camera is applied
     * to only one view creation.
     */
    private static final String RECORDING_DEFAULT_CAMERA = "RECORDING_DEFAULT_CAMERA";

    /**
     * Set true by startSession and false by stopSession and stopSessionSync.
     */
    private boolean mStartRecorder = false;

    private VZEffectTranslator mTranslator;
    private VZEffectValidator mValidator;

    /**
     * Instant-effect entries whose FILTER_TYPE is 0, gathered in onCreateView; audio effects, rate
     * changes and theme auto-actions all find their filter here by FILTER_ID, so effect starts can
     * only match entries once the view has been created.
     */
    private ArrayList<HashMap<String, Object>> mAudioIA = new ArrayList<>();
    /**
     * Set true after background music is applied and false when it is removed or the URL is null.
     */
    private boolean mHasMusic = false;



    /**
     * Maps a theme to the instant action applied along with it in setTheme: Chaplin gives fast
     * forward, Haunted gives slow motion, FunnyTalk gives the chipmunk audio effect, and every
     * other theme gives null, meaning no extra action.
     */
    private Object getAutoInstantAction(VZMovieTheme theme)
    {
        Object object = null;
        switch (theme)
        {
            case VZChaplinTheme:
             object = VZMovieRate.VZFastForward;
             break;

            case VZHauntedTheme:
                object = VZMovieRate.VZSlowMotion;
                break;

            case VZFunnyTalkTheme:
                object = VZAudioEffect.VZChipmunkAudioEffect;
                break;
        }
        return object;
    }

    /**
     * Repeat requests, such as picking the camera or torch mode already stored, end here with a
     * warning instead of an exception.
     */
    private void invalidOperation()
    {
        Log.w(TAG, "Invalid Operation");
    }

    /**
     * Writes the audio source and seek value into the current flavour map and hands it back to
     * changeFlavour; the source is either a file path String or an Integer resource ID, and null
     * clears the music.
     */
    private void setBackgroundMusic(Object object, int seek)
    {
        HashMap<String, Object> flavour = getCurrentFlavourObject();
        flavour.put("FLAVOUR_AUDIO_PATH", object);
        flavour.put("SEEK_VALUE", seek);
        changeFlavour(flavour);
    }



    /**
     * Returns {width, height} for a preset, for example 1280X720 gives {1280, 720}; a null or
     * unlisted preset throws VZException(1).
     */
    public int[] getSize(VZRecordingPreset preset)
    {
        int[] size = new int[2];
        if(preset == null)
            throw new VZException(1);
        switch(preset)
        {
            case VZRecordingPreset640X480:
                size[0] = 640;
                size[1] = 480;
                break;

            case VZRecordingPreset1920X1080:
                size[0] = 1920;
                size[1] = 1080;
                break;

            case VZRecordingPreset1280X720:
                size[0] = 1280;
                size[1] = 720;
                break;

            default: throw new VZException(1);
        }
        return size;
    }

    /**
     * Applies the stored preset; getSize throws if RECORDING_PRESET is null, so this relies on
     * onCreate having stored a default first.
     */
    private void updatePreset()
    {
        int[] size=getSize((VZRecordingPreset) mConfigInfo.get(RECORDING_PRESET));
        changePreset(size[0], size[1]);
    }

    /**
     * updatePreset runs only if isInitialized reports true right after initializeRecorder returns.
     */
    private void startRecorder()
    {
        initializeRecorder();
        if (isInitialized()) updatePreset();
    }

    /**
     * Switch between the front/back camera of a device.
     * @param cameraType {@link VZCameraType}
     * @throws VZException on failure. Reasons for failure include:
     * <ul>
     *     <li>Recording was active during the operation.</li>
     *     <li>VZCamera has not been properly initialized.</li>
     * </ul>
     */
    @Override
    public void switchCameraType(VZCameraType cameraType) {
        if (!isInitialized() || isRecording()) throw new VZException(0);

        // Asking for the camera already stored is only logged. A new type resets the stored torch
        // to off before flipCamera, so getTorchMode starts from off for the new camera.
        if (cameraType == mConfigInfo.get(RECORDING_CAMERA)) invalidOperation();
        else
        {
            mConfigInfo.put(RECORDING_CAMERA, cameraType);
            mConfigInfo.put(RECORDING_TORCH, VZTorchMode.VZTorchModeOff);
            flipCamera();
        }
    }

    /**
     * Get active {@link VZCameraType} property of the Camera.
     * @return VZCameraType that is currently active for the camera.
     */
    @Override
    public VZCameraType getCameraType() {
        return (VZCameraType) mConfigInfo.get(RECORDING_CAMERA);
    }

    /**
     * Set {@link VZTorchMode} for the Camera
     * @param torchMode
     * @throws VZException on failure. Reasons for failure include:
     * <ul>
     *     <li>VZCamera has not been properly initialized.</li>
     * </ul>
     */
    @Override
    public void changeTorchMode(VZTorchMode torchMode) {

        if (!isInitialized()) throw new VZException(0);

        // toggleFlash takes no mode, so the stored value is the only record of which mode was
        // asked for; it is toggled only when the requested mode differs from the stored one.
        if(torchMode == mConfigInfo.get(RECORDING_TORCH)) invalidOperation();
        else
        {
            mConfigInfo.put(RECORDING_TORCH, torchMode);
            toggleFlash();
        }
    }

    /**
     * Get Current Active TorchMode for the Camera
     * @return VZTorchMode that is currently active for the camera.
     */
    @Override
    public VZTorchMode getTorchMode() {
        return (VZTorchMode) mConfigInfo.get(RECORDING_TORCH);
    }

    /**
     * Check if a particular {@link VZRecordingPreset} is supported by the device before setting it.
     * @param preset {@link VZRecordingPreset}
     * @return True if resolution pertaining to the preset is supported. Else False.
     * @throws VZException on failure. Reasons for failure include:
     * <ul>
     *     <li>VZCamera has not been properly initialized.</li>
     * </ul>
     */
    @Override
    public boolean isPresetSupported(VZRecordingPreset preset)
    {
        if (!isInitialized()) throw new VZException(0);

        // Only the height is checked, for example VZRecordingPreset1280X720 asks
        // isResolutionSupported(720). A null preset passes the init check and then throws
        // VZException(1) from getSize.
        int[] size = getSize(preset);
        return isResolutionSupported(size[1]);
    }

    /**
     *On Success sets the passed {@link VZRecordingPreset} and sets it as the default preset for recording
     * @param preset RecordingMode that the User has chosen
     * @throws VZException on failure.Reasons for failure include
     * <ul>
     *     <li>The preset was null</li>
     *     <li>Camera has not been initialized completely</li>
     *     <li>Recording was active during the operation</li>
     * </ul>
     */
    @Override
    public void setPresetForRecording(VZRecordingPreset preset) {
        // The null check comes before the state check, so a null preset gives VZException(1) even
        // on an uninitialized camera.
        if (preset == null)
        {
            throw new VZException(1);
        }

        else if(!isInitialized() || isRecording())
        {
            throw new VZException(0);
        }

        else mConfigInfo.put(RECORDING_PRESET, preset);

        // Reached only after the new preset is stored, since both failing branches throw.
        updatePreset();
    }

    /**
     * Get Active {@link VZRecordingPreset} for the camera
     * @return Current VZRecordingPreset of the device
     */
    @Override
    public VZRecordingPreset getCurrentPreset() {
        return (VZRecordingPreset) mConfigInfo.get(RECORDING_PRESET);
    }

    /***
     * On Success, starts the recording at the given URL and starts view recording.
     * @param url The url where recording should be saved.
     * @throws  VZException on failure. Reasons for failure include:
     * <ul>
     *     <li>VZCamera has not been properly initialized</li>
     *     <li>Recording was active during the operation</li>
     * </ul>
     */
    @Override
    public void startRecordingAtURL(String url)
    {
        if(!isInitialized() || isRecording()) throw new VZException(0);
        startRecordingVideo(url, true);
    }

    /*** Stops the current Recording of the camera session
     * @throws  VZException on failure. Reasons for failure include:
     * <ul>
     *     <li>VZCamera has not been properly initialized</li>
     *     <li>No Recording was active during the operation</li>
     * </ul>*/
    @Override
    public void stopRecording() {
        // Throws when no recording is active, unlike the repeat checks for camera and torch, which
        // only log.
        if (!isInitialized() || !isRecording()) throw new VZException(0);

        stopRecordingInternal();
    }

    /**
     *Get the Elapsed Recording Time for the already recorded portion of the video.
     * @return Current timestamp divided by 1,000,000; 0 if the timestamp is negative.
     */
    @Override
    public long duration()
    {
        // The timestamp is clamped at zero and divided by 1,000,000 with integer division, for
        // example 3,750,000 gives 3 and -20 gives 0.
        long time = getCurrentTimestamp();
        if(time < 0) time = 0;
        return (time / (int) 1e6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view= super.onCreateView(inflater, container, savedInstanceState);

        // Keeps only entries with FILTER_TYPE 0; the int cast unboxes the stored value, so an
        // entry whose FILTER_TYPE is missing or not an Integer throws here.
        ArrayList<HashMap<String, Object>> audioFilters=DZDataProvider.getInstantEffectsInfo();
        for(HashMap<String, Object> filterinfo: audioFilters){
            if(((int)filterinfo.get("FILTER_TYPE")==0))
                mAudioIA.add(filterinfo);
        }

        // Forwards base-fragment camera events to mCallback, checking it for null on each event;
        // exposure, zoom and presets-updated events are not forwarded.
        setCallback(new ICameraCallback() {
            @Override
            public void onFirstFrameAfterFlip() {
                if(mCallback != null) mCallback.onFirstFrameAfterFlip();
            }

            @Override
            public void onExposure(boolean isExposureLocked) {
            }

            @Override
            public void onFlashToggled(boolean hasFlash) {
                if(mCallback != null) mCallback.onCameraFlashToggled();
            }

            @Override
            public void onSizeChanged() {
                // The preset is mapped and stored only when a callback is set, so without one the
                // stored preset is not updated from the preview size.
                if(mCallback != null){
                    VZRecordingPreset preset=VZRecordingPreset.VZRecordingPreset1280X720;
                    // Maps the preview height to a preset, for example 1080 gives 1920X1080 and an
                    // unlisted 960 keeps the 1280X720 default; the result replaces the stored
                    // preset before the callback hears of it.
                    int height = getCameraPreviewHeight();
                    switch (height)
                    {
                        case HEIGHT_480:
                            preset= VZRecordingPreset.VZRecordingPreset640X480;
                            break;
                        case HEIGHT_720:
                            preset = VZRecordingPreset.VZRecordingPreset1280X720;
                            break;
                        case HEIGHT_1080:
                            preset = VZRecordingPreset.VZRecordingPreset1920X1080;
                            break;
                    }
                    mConfigInfo.put(RECORDING_PRESET, preset);
                    mCallback.didSwitchCameraToMode(preset);
                }
            }

            @Override
            public void onFlipped(boolean isFrontCamera) {

                if(mCallback != null) mCallback.onCameraFlipped();
            }

            @Override
            public void onZoom(boolean isSuccess) {
            }

            @Override
            public void onFocus(boolean isSuccess) {
                if(mCallback != null) mCallback.onFocusFinished(isSuccess);
            }

            @Override
            public void onError() {
                if(mCallback != null)mCallback.onCameraError();
            }

            @Override
            public void onFirstFrameRendered() {
                if(mCallback != null) mCallback.onFirstFrameRendered();
            }

            @Override
            public void onStartedRecording() {
                if(mCallback != null) mCallback.didStartRecording();
            }

            @Override
            public void onClosed() {
                if(mCallback != null) mCallback.onCameraClosed();
            }

            @Override
            public void onOpened() {
                if(mCallback != null) mCallback.onCameraOpened();
            }

            @Override
            public void onInitialized()
            {
                if(mCallback != null) mCallback.onCameraInitialized();
            }

            @Override
            public void onPresetsUpdated() {
            }
        });

        // A pending default camera is turned into a front or back flag, cleared so it is used
        // once, and passed to setDefaultCamera.
        if(mConfigInfo.get(RECORDING_DEFAULT_CAMERA) != null){
            boolean isFront= (mConfigInfo.get(RECORDING_DEFAULT_CAMERA)==VZCameraType.VZFrontCamera );
            mConfigInfo.put(RECORDING_DEFAULT_CAMERA, null);
            setDefaultCamera(isFront);
        }

        // RECORDING_PRESET is never null here because onCreate runs before onCreateView in the
        // fragment lifecycle and stores 1920X1080 when it is absent.
        int size[] = getSize((VZRecordingPreset) mConfigInfo.get(RECORDING_PRESET));
        setDefaultPreset(size[0], size[1]);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // New translator and validator instances are built on each onCreate; onDestroy clears
        // them, so the effect methods need onCreate to have run first.
        mTranslator= new VZEffectTranslator();
        mValidator= new VZEffectValidator();

        // Defaults are written only when a key is absent, so values already in the map are kept:
        // back camera, 1920X1080 preset and torch off.
        if (mConfigInfo.get(RECORDING_CAMERA) == null)
        {
            mConfigInfo.put(RECORDING_CAMERA, VZCameraType.VZBackCamera);
        }

        if (mConfigInfo.get(RECORDING_PRESET) == null) {
            mConfigInfo.put(RECORDING_PRESET, VZRecordingPreset.VZRecordingPreset1920X1080);
        }

        if (mConfigInfo.get(RECORDING_TORCH) == null) {
            mConfigInfo.put(RECORDING_TORCH, VZTorchMode.VZTorchModeOff);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The references are dropped after super.onDestroy; onCreate builds new ones if the
        // fragment is created again.
        mTranslator=null;
        mValidator=null;
    }

    /**
     * Adds Background Music for the Current Recording Session.
     * @param url Path of the audio file, or an android.resource:// URL ending in a resource ID
     * @throws VZException on failure.Reasons for failure include
     * <ul>
     *     <li>VZCamera has not been initialized completely</li>
     *     <li>Recording was active during the operation</li>
     *     <li>The URL was null</li>
     *     <li>The Audio File specified at the URL was not found</li>
     * </ul>
     */
    @Override
    public void setBackgroundMusicWithUrl(String url)
    {
        // Holds the file path String, or is replaced by the parsed Integer resource ID for
        // android.resource URLs.
        Object bgImg = url;
        if (!isInitialized() || isRecording()) throw new VZException(0);
        // A null URL clears mHasMusic before throwing, while the music already in the flavour is
        // left unchanged.
        if (url == null)
        {
            mHasMusic = false;
            throw new VZException(1);
        }
        File file = new File(url);
        // android.resource URLs skip the file existence check; any other path that does not exist
        // throws VZException(3).
        if(!url.startsWith("android.resource://") && !(file.exists())) throw new VZException(3);
        if (url.startsWith("android.resource://"))
        {
            // The text after the last slash is parsed as the resource ID, for example a URL ending
            // in "/1234" gives 1234; a non-numeric ending makes Integer.parseInt throw
            // NumberFormatException.
            String resID_String = url.substring(url.lastIndexOf("/")+1);
            bgImg = Integer.parseInt(resID_String);
        }
        setBackgroundMusic(bgImg, 100);
        mHasMusic = true;
    }


    /**
     * Remove the previously applied background music from the recorded movie
     * @throws VZException on failure.Reasons for failure include
     * <ul>
     *     <li>VZCamera has not been initialized completely</li>
     *     <li>Recording was active during the operation</li>
     * </ul>
     */
    @Override
    public void removeBackgroundMusic() {
        if (!isInitialized() || isRecording()) throw new VZException(0);

        // A null source clears the music through the same flavour update used to set it.
        setBackgroundMusic(null, 50);
        mHasMusic = false;
    }

    @Override
    public void setDefaultBackgroundColor(int defaultColor) {
        // Writes straight to the base fragment's mDefaultColor, with no initialization check.
        mDefaultColor = defaultColor;
    }

    @Override
    public void setCameraViewCallback(VZCameraViewCallback callback) {
        setCameraViewCallbackInternal(callback);
    }

    @Override
    public int maximumZoomFactor() {
        if (!isInitialized()) throw new VZException(0);

        return getMaxZoom();
    }

    @Override
    public int zoomFactor() {
        if (!isInitialized()) throw new VZException(0);

        return getCurrentZoom();
    }

    @Override
    public void setZoomFactor(int zoom) {
        if (!isInitialized()) throw new VZException(0);

        // Requests above the maximum are clamped, for example zoom 15 with a maximum of 10 calls
        // setZoom(10); values at or below the maximum pass through unchanged.
        if (zoom <= maximumZoomFactor())
        {
            setZoom(zoom);
        }
        else setZoom(maximumZoomFactor());
    }

    @Override
    public void startStickerEffect(VZSticker sticker) {
        if (!isInitialized()) throw new VZException(0);

        // Stickers and video effects share one slot, read by getCurrentVideoEffect and set by
        // selectVideoFilter. The current ID is translated back to a sticker so the validator can
        // compare the new one with it; the filter is applied only when the validator returns true.
        int stickerEffectID = mTranslator.getStickerEffect(sticker);
        VZSticker existingSticker = mTranslator.getStickerEffect(getCurrentVideoEffect());
        if (mValidator.validateStickerEffect(sticker, existingSticker, stickerEffectID)) selectVideoFilter(stickerEffectID);
    }

    @Override
    public void startVideoEffect(VZVisualEffect videoEffect) {

        if (!isInitialized()) throw new VZException(0);

        // Same shared video-effect slot as stickers; the current ID is translated back to a visual
        // effect for the validator's comparison.
        int videoEffectID = mTranslator.getVideoEffect(videoEffect);
        VZVisualEffect existingVideo = mTranslator.getVideoEffect(getCurrentVideoEffect());
        if (mValidator.validateVideoEffect(videoEffect, existingVideo, videoEffectID)) selectVideoFilter(videoEffectID);
    }


    @Override
    public void setTheme(VZMovieTheme theme) {

        // Themes cannot change while recording, and the flavour is applied only if the validator
        // accepts the translated ID.
        if (!isInitialized() || isRecording()) throw new VZException(0);

        int flavourID = mTranslator.getTheme(theme);
        VZMovieTheme existingTheme = mTranslator.getTheme(getCurrentFlavour());
        if (mValidator.validateTheme(theme, existingTheme, flavourID))
        {
            ArrayList<HashMap<String, Object>> allFlavours = DZDataProvider.getFlavourInfo();
            // Finds the flavour entry whose FLAVOUR_ID equals the translated ID; if none matches,
            // nothing changes.
            for (HashMap<String, Object> flavour: allFlavours)
            {
                if (((int)flavour.get("FLAVOUR_ID")) == flavourID)
                {
                    changeFlavour(flavour);

                    // After the flavour is applied, themes with an auto-action also start a
                    // matching instant filter from mAudioIA; themes without one return here.
                    Object object = getAutoInstantAction(theme);
                    if (object == null)
                    {
                        return;
                    }

                    int filterID;
                    if (object instanceof VZMovieRate)
                    {
                        // Rate changes and audio effects are both looked up in mAudioIA, so a
                        // theme's auto-action takes the same slot that startRateChange and
                        // startAudioEffect use.
                        filterID = mTranslator.getRateChange((VZMovieRate) object);
                        for (HashMap<String, Object> filter: mAudioIA)
                        {
                            if (((int) filter.get("FILTER_ID")) == filterID)
                            {
                                selectAudioFilter(filter);
                                return;
                            }
                        }
                    }
                    else if (object instanceof VZVisualEffect)
                    {

                    }
                    else if (object instanceof VZAudioClip)
                    {

                    }
                    else if (object instanceof VZSticker)
                    {

                    }
                    else if (object instanceof VZAudioEffect)
                    {
                        filterID = mTranslator.getAudioEffect((VZAudioEffect) object);
                        for (HashMap<String, Object> filter: mAudioIA)
                        {
                            if (((int) filter.get("FILTER_ID")) == filterID)
                            {
                                selectAudioFilter(filter);
                                return;
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void endVideoEffect() {
        if (!isInitialized()) throw new VZException(0);
        // The current ID is translated only so the validator can check it; its return value is not
        // used, and selectVideoFilter(0) runs unless the validator throws.
        int videoEffectID = getCurrentVideoEffect();
        VZVisualEffect videoEffect = mTranslator.getVideoEffect(videoEffectID);

        mValidator.validateEndVideoEffect(videoEffect);
        selectVideoFilter(0);
    }

    @Override
    public void endStickerEffect() {
        if (!isInitialized()) throw new VZException(0);
        // Clears the same shared video-effect slot as endVideoEffect, after the validator checks
        // that the current effect translates to a sticker.
        int videoEffectID = getCurrentVideoEffect();
        VZSticker sticker = mTranslator.getStickerEffect(videoEffectID);
        mValidator.validateEndStickerEffect(sticker);
        selectVideoFilter(0);
    }


    /**
     * Start an instant AudioEffect effect
     * @param audioEffect
     * @throws VZException on failure.Reasons for failure include
     * <ul>
     *     <li>VZCamera has not been initialized completely</li>
     *     <li>Invalid AudioEffect was passed</li>
     *     <li>AudioEffect was NULL or AudioEffect was already being used by the Engine</li>
     * </ul>
     */
    @Override
    public void startAudioEffect(VZAudioEffect audioEffect) {
        if (!isInitialized()) throw new VZException(0);
        int audioEffectID = mTranslator.getAudioEffect(audioEffect);
        VZAudioEffect currentEffect = mTranslator.getAudioEffect(getCurrentAudioEffect());
        if (mValidator.validateAudioEffect(audioEffect, currentEffect, audioEffectID))
        {
            // A translated ID of 100 is handled by removeFilter(0) rather than by a lookup in
            // mAudioIA.
            if (audioEffectID == 100)
            {
                removeFilter(0);
                return;
            }

            // If no entry in mAudioIA has the translated FILTER_ID, the call returns without
            // changing anything.
            for (HashMap<String, Object> filter: mAudioIA)
            {
                if (((int) filter.get("FILTER_ID")) == audioEffectID)
                {
                    selectAudioFilter(filter);
                    return;
                }
            }
        }
    }

    /**
     * Ends the previous applied Instant Audio Effect
     */
    @Override
    public void endAudioEffect() {
        if (!isInitialized()) throw new VZException(0);
        int audioEffectID = getCurrentAudioEffect();
        VZAudioEffect audioEffect = mTranslator.getAudioEffect(audioEffectID);
        // As in the other end methods, the validator result is ignored and removeFilter(0) runs
        // unless validation throws.
        mValidator.validateEndAudioEffect(audioEffect);
        removeFilter(0);
    }

    @Override
    public void setFilter(VZMovieFilter filter) {
        if (!isInitialized() || isRecording()) throw new VZException(0);
        int filterID = mTranslator.getFilter(filter);
        VZMovieFilter currentFilter = mTranslator.getFilter(getCurrentFilter());
        if (mValidator.validateFilter(filter, currentFilter, filterID))
        {
            // The video effect of the custom filter entry is copied into the flavour info for ID
            // 400, and that flavour is applied, so the filter is set by changing the flavour.
            HashMap<String, Object> flavour = DZDataProvider.getCustomVideoInfoForId(filterID);
            HashMap<String, Object> preFlavour = DZDataProvider.flavourInfoForFlavourID(400);
            preFlavour.put("FILTER_VIDEO_EFFECT", flavour.get("FILTER_VIDEO_EFFECT"));
            changeFlavour(preFlavour);
        }
    }

    @Override
    public void setAspectRatio(VZAspectRatio ratio) {
        // VZAspectFill maps to mode 0; every other value, including null, maps to 1.
        setAspectMode(ratio == VZAspectRatio.VZAspectFill ? 0 : 1);
    }

    @Override
    public VZMovieTheme activeTheme() {
        if (!isInitialized()) throw new VZException(0);

        // Each active* getter translates the current base-fragment ID back to an enum and returns
        // a neutral default when the translator gives null, so these getters never return null.
        int themeID = getCurrentFlavour();
        VZMovieTheme activeTheme = mTranslator.getTheme(themeID);
        return (activeTheme == null)?VZMovieTheme.VZOriginalTheme:activeTheme;
    }

    @Override
    public VZVisualEffect activeVideoEffect() {
        if (!isInitialized()) throw new VZException(0);

        int videoEffectID = getCurrentVideoEffect();
        VZVisualEffect activeVideo = mTranslator.getVideoEffect(videoEffectID);
        return (activeVideo == null)?VZVisualEffect.VZNormalPlayback:activeVideo;
    }

    @Override
    public VZSticker activeSticker() {
        if (!isInitialized()) throw new VZException(0);

        int videoEffectID = getCurrentVideoEffect();
        VZSticker activeSticker = mTranslator.getStickerEffect(videoEffectID);
        return (activeSticker == null)?VZSticker.VZNoSticker:activeSticker;
    }

    @Override
    public VZAudioEffect activeAudioEffect() {
        if (!isInitialized()) throw new VZException(0);

        // Audio effects and rate changes share getCurrentAudioEffect, so activeAudioEffect and
        // activeRate read the same ID through different translations.
        int audioEffectID = getCurrentAudioEffect();
        VZAudioEffect activeEffect = mTranslator.getAudioEffect(audioEffectID);
        return (activeEffect == null)?VZAudioEffect.VZNoAudioEffect:activeEffect;
    }

    @Override
    public VZMovieFilter activeFilter() {
        if (!isInitialized()) throw new VZException(0);

        int filterID = getCurrentFilter();
        VZMovieFilter activeFilter = mTranslator.getFilter(filterID);
        return (activeFilter == null)?VZMovieFilter.VZNoFilter:activeFilter;
    }

    @Override
    public void startRateChange(VZMovieRate rate) {
        if (!isInitialized()) throw new VZException(0);

        int rateEffectID = mTranslator.getRateChange(rate);
        // The current audio-effect ID is translated as a rate so the validator can compare the
        // two; an ID of 100 removes the filter instead of selecting one.
        VZMovieRate exisitingRate = mTranslator.getRateChange(getCurrentAudioEffect());
        if (mValidator.validateRateEffect(rate, exisitingRate, rateEffectID))
        {
            if (rateEffectID == 100)
            {
                removeFilter(0);
                return;
            }

            // Rate filters come from the same mAudioIA list as audio effects; an unmatched ID
            // leaves the current filter in place.
            for (HashMap<String, Object> filter: mAudioIA)
            {
                if (((int) filter.get("FILTER_ID")) == rateEffectID)
                {
                    selectAudioFilter(filter);
                    return;
                }
            }
        }
    }

    @Override
    public VZMovieRate activeRate() {
        if (!isInitialized()) throw new VZException(0);

        int audioEffectID = getCurrentAudioEffect();
        VZMovieRate activeRate = mTranslator.getRateChange(audioEffectID);
        return (activeRate == null)?VZMovieRate.VZNormal:activeRate;
    }

    @Override
    public void endRateChange() {
        if (!isInitialized()) throw new VZException(0);
        int rateEffectID = getCurrentAudioEffect();
        VZMovieRate rateEffect = mTranslator.getRateChange(rateEffectID);
        // The validator checks the current rate; removeFilter(0) then clears the shared audio slot
        // unless validation throws.
        mValidator.validateEndRateEffect(rateEffect);
        removeFilter(0);
    }

    @Override
    public Fragment getFragment() {
        // Gives callers that hold only the VZCamera interface the Fragment instance.
        return this;
    }

    @Override
    public void stopSession() {

        mStartRecorder = false;

        // The recorder is released only if it was initialized, so calling this twice or before
        // startSession only clears the flag.
        if(isInitialized()) releaseRecorder();
    }


    public void stopSessionSync() {

        mStartRecorder = false;

        // Same as stopSession, but releases through releaseRecorderSync.
        if(isInitialized()) releaseRecorderSync();
    }


    @Override
    public void startSession() {
        mStartRecorder = true;
        // A session that is already initialized is only logged, so repeated calls do not
        // reinitialize the recorder.
        if (!isInitialized())
        {

            startRecorder();
        }
        else Log.w(TAG, "Already Initialized");
    }

}
