package app.player;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato_framework.constants.VZAspectRatio;
import com.obnevex.vizmato_framework.constants.VZCameraType;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;

/**
 * Camera recording screen exposed as a Fragment; its events arrive through the RecordingListener
 * set on it.
 */
public interface RecordingController {
    Fragment asFragment();
    void setCameraType(VZCameraType type);
    void setAspectRatio(VZAspectRatio ratio);
    void applyTheme(VZMovieTheme theme);

    /**
     * Reports whether setRecordingPreset can take this preset.
     */
    boolean supportsPreset(VZRecordingPreset preset);
    void setRecordingPreset(VZRecordingPreset preset);
    void setRecordingListener(RecordingListener listener);

    /**
     * Camera lifecycle, flip, focus and recording callbacks.
     */
    interface RecordingListener {
        void onFirstFrameRendered();
        void onCameraOpened();
        void onCameraInitialized();
        void onCameraError();
        void onCameraClosed();
        void onCameraFlipped();
        void onFocusFinished(boolean b);
        void onCameraFlashToggled();
        void onFirstFrameAfterFlip();
        void didSwitchCameraToMode(VZRecordingPreset mode);
        void didStartRecording();
        void didStopRecording();
    }
}
