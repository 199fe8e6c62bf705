/*
 * Public camera contract. Callers pick a camera type and recording preset, show the preview
 * through a Fragment, record to an output path, and apply music, filters, themes, video and audio
 * effects, stickers and rate changes. Camera and recording events come back through
 * VZCameraViewCallback.
 */
package com.obnevex.vizmato_framework.open;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato_framework.constants.VZAspectRatio;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZCameraType;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZTorchMode;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;

public interface VZCamera {
    /**
     * There are two init entry points, one by camera type and one by recording preset.
     */
    void initWithCameraType(VZCameraType type);
    void initWithRecordingPreset(VZRecordingPreset preset);
    void setPresetForRecording(VZRecordingPreset preset);
    /**
     * Lets callers check a preset before passing it to setPresetForRecording or
     * initWithRecordingPreset.
     */
    boolean isPresetSupported(VZRecordingPreset preset);


    void setCameraViewCallback(VZCameraViewCallback callback);
    /**
     * The preview is delivered as an androidx Fragment for the host to place in its layout.
     */
    Fragment getFragment();
    void setAspectRatio(VZAspectRatio aspectRatio);
    /**
     * Zoom is an int, with maximumZoomFactor as the upper value and zoomFactor as the current one.
     */
    void setZoomFactor(int zoomFactor);
    int maximumZoomFactor();
    int zoomFactor();


    void startSession();
    void stopSession();
    /**
     * Takes a file path string as its destination; stopRecording ends it.
     */
    void startRecordingAtURL(String outputFilePath);
    void stopRecording();
    void setDefaultBackgroundColor(int color);

    VZRecordingPreset getCurrentPreset();
    VZCameraType getCameraType();
    VZTorchMode getTorchMode();

    void changeTorchMode(VZTorchMode mode);
    void switchCameraType(VZCameraType type);

    long duration();

    /**
     * Music is set from a URL string and cleared with no argument.
     */
    void setBackgroundMusicWithUrl(String url);
    void removeBackgroundMusic();

    void setFilter(VZMovieFilter movieFilter);
    VZMovieFilter activeFilter();

    void setTheme(VZMovieTheme movieTheme);
    VZMovieTheme activeTheme();

    /**
     * Each effect kind below has a start, an end with no argument, and a getter for the active
     * value.
     */
    void startVideoEffect(VZVisualEffect videoEffect);
    void endVideoEffect();
    VZVisualEffect activeVideoEffect();

    void startAudioEffect(VZAudioEffect audioEffect);
    void endAudioEffect();
    VZAudioEffect activeAudioEffect();

    void startStickerEffect(VZSticker sticker);
    void endStickerEffect();
    VZSticker activeSticker();

    void startRateChange(VZMovieRate rate);
    void endRateChange();
    VZMovieRate activeRate();

    /**
     * Lifecycle, focus, recording, flip, flash, first-frame and mode-switch notifications; focus
     * reports a boolean status.
     */
    interface VZCameraViewCallback{
        void onCameraInitialized();
        void onCameraOpened();
        void onCameraClosed();
        void onCameraError();
        void onFocusFinished(boolean status);
        void didStartRecording();
        void didStopRecording();
        void onCameraFlipped();
        void onCameraFlashToggled();
        void onFirstFrameRendered();
        void onFirstFrameAfterFlip();
        void didSwitchCameraToMode(VZRecordingPreset mode);
    }
}
