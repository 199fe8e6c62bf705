/*
 * Contract for a camera recording component shown as a Fragment, configured with camera type,
 * aspect ratio, theme and recording preset, whose preset support can be queried first.
 */
package app.player;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato_framework.constants.VZAspectRatio;
import com.obnevex.vizmato_framework.constants.VZCameraType;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;

public interface RecordingController {
    Fragment getFragment();
    void storeCameraType(VZCameraType type);
    void setAspectRatio(VZAspectRatio ratio);
    void setMovieTheme(VZMovieTheme theme);

    boolean isPresetSupported(VZRecordingPreset preset);
    void storePreset(VZRecordingPreset preset);
    void setRecordingPreset(VZRecordingPreset preset);
    void setListener(RecordingListener listener);

    /**
     * Receives camera lifecycle events (open, initialize, error, close, flip and the first frames
     * before and after a flip), focus and flash results, mode switches and recording start and
     * stop.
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
