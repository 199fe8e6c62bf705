/*
 * Full-screen camera screen that records a short clip while the record button is held. Touching
 * down prepares a MediaRecorder on the preview fragment's camera and starts it. Lifting stops it,
 * or, if less than two seconds have passed, schedules a stop two seconds later, and the recorder
 * also stops itself at six seconds through onInfo. The preview fragment is rebuilt when the camera
 * is flipped and on resume, and it is torn down on pause; its start and surface callbacks hide the
 * loading overlays. Orientation broadcasts rotate the flip and flash buttons and set the
 * orientation hint written into the next recording.
 */
package com.obnevex.vizmato.activity;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obnevex.vizmato.camera.CameraPreviewFragment;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.IOException;

public class GifCameraActivity extends AppCompatActivity implements View.OnTouchListener, MediaRecorder.OnInfoListener {
    private static final String LOGTAG = GifCameraActivity.class.getSimpleName();
    private static final boolean VERBOSE = true;
    /**
     * Current preview; createCameraPreviewFragment replaces it and onPause sets it to null, and
     * that null is how onResume knows to rebuild it.
     */
    CameraPreviewFragment mCameraPreviewFragment = null;
    /**
     * Either 0 or 1, toggled by flipCamera; 1 hides the flash button and takes the subtracting
     * branch of the orientation hint, and the same value picks the CamcorderProfile.
     */
    int cameraID = 0;
    /**
     * Non-null only from prepareRecorder until releaseRecorder.
     */
    private MediaRecorder recorder;
    private ImageButton mSwapCameraImageButton, mFlashImageButton;
    private ImageButton mRecordImageButton;
    private CamcorderProfile camcorderProfile;
    private Camera camera;
    private FrameLayout mAnimLayout, mProgressLayout;
    private SharedPreferences mSharedPreferences;
    /**
     * A press released before this many milliseconds of elapsed realtime does not stop at once;
     * see recordButtonTouchedUp.
     */
    private static final int MINIMUM_VIDEO_DURATION = 2 * 1000;
    private static final int MAXIMUM_VIDEO_DURATION = 6 * 1000;

    OrientationEventListener orientationListener;
    /**
     * Device angle in degrees as last read by updateOrientation, starting at 90; it drives both
     * the button rotation and the recording orientation hint.
     */
    int mCurrentOrientation = 90, mCurrentOrientationHint = 90;

    private static final int THRESHOLD = 10;

    /**
     * Swaps in a fresh preview fragment for cameraID in one fade-animated transaction. Any
     * existing fragment is removed and released first, so its camera is let go before the new one
     * is added. The start action is attached after commit; commit only schedules the transaction,
     * so the new fragment has not started yet at that point.
     */
    private void createCameraPreviewFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        if (mCameraPreviewFragment != null) {
            ft.remove(mCameraPreviewFragment);
            mCameraPreviewFragment.release();
            mCameraPreviewFragment = null;
        }

        mCameraPreviewFragment = CameraPreviewFragment.newInstance();

        // The camera id is handed over before the fragment is added.
        mCameraPreviewFragment.setCameraID(cameraID);
        ft.add(R.id.video_preview, mCameraPreviewFragment);
        ft.commit();

        mCameraPreviewFragment.setOnStartAction(new Runnable() {
            @Override
            public void run() {
                updateCameraCreationProgress();
            }
        });
    }

    /**
     * Builds a recorder for one clip in the order MediaRecorder's state machine requires: unlock
     * and attach the camera, set the sources, apply a low-quality profile forced to MPEG-4, then
     * set the output file, limit, listener and orientation hint, and finally prepare. If the temp
     * file or prepare fails, the activity finishes. A failed prepare also releases the recorder
     * and leaves the field null, which startRecording checks.
     */
    private void prepareRecorder() {
        recorder = new MediaRecorder();
        recorder.setPreviewDisplay(mCameraPreviewFragment.getCameraPreview().getSurfaceHolder().getSurface());
        camera = mCameraPreviewFragment.getCamera();
        // Unlocking hands the camera to the recorder; releaseRecorder locks it back for the
        // preview.
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        camcorderProfile = CamcorderProfile.get(cameraID, CamcorderProfile.QUALITY_LOW);
        // Forces MPEG-4 output whatever the profile's own format is.
        camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        recorder.setProfile(camcorderProfile);

        if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
            try {
                File outFile = File.createTempFile("videocapture", ".3gp", Environment.getExternalStorageDirectory());
                recorder.setOutputFile(outFile.getAbsolutePath());
            } catch (IOException e) {
                Log.v(LOGTAG, "Couldn't create file");
                e.printStackTrace();
                finish();
            }
        } else if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            try {
                // Temp file with a generated name in the external storage root; its path goes
                // straight to the recorder.
                File outFile = File.createTempFile("videocapture", ".mp4", Environment.getExternalStorageDirectory());
                recorder.setOutputFile(outFile.getAbsolutePath());
            } catch (IOException e) {
                Log.v(LOGTAG, "Couldn't create file");
                e.printStackTrace();
                finish();
            }
        } else {
            try {
                File outFile = File.createTempFile("videocapture", ".mp4", Environment.getExternalStorageDirectory());
                recorder.setOutputFile(outFile.getAbsolutePath());
            } catch (IOException e) {
                Log.v(LOGTAG, "Couldn't create file");
                e.printStackTrace();
                finish();
            }
        }
        // Same limit as MAXIMUM_VIDEO_DURATION; reaching it reports MAX_DURATION_REACHED to
        // onInfo.
        recorder.setMaxDuration(6000); // 6 seconds
        recorder.setOnInfoListener(this);
        // Only 90 and 270 are shifted by 180; 0 and 180 add nothing. Example: at device angle 90
        // this gives 270, so a rear camera whose sensor orientation is 90 writes (90 + 270) % 360
        // = 0.
        int angleToWriteHint = 0;
        if (mCurrentOrientation == 270 || mCurrentOrientation == 90) {
            angleToWriteHint = (mCurrentOrientation + 180) % 360;
        }
        // For camera 1 the device angle is subtracted, and the +360 keeps the modulo non-negative:
        // sensor 90 minus 270 gives (90 - 270 + 360) % 360 = 180 instead of -180.
        if (cameraID == 1) {
            angleToWriteHint = (mCameraPreviewFragment.getCameraPreview().getCameraOrientation() - angleToWriteHint + 360) % 360;
        } else {
            angleToWriteHint = (mCameraPreviewFragment.getCameraPreview().getCameraOrientation() + angleToWriteHint) % 360;
        }
        recorder.setOrientationHint(angleToWriteHint);
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseRecorder();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            releaseRecorder();
            finish();
        }
    }

    /**
     * Frees the recorder and relocks the camera so the preview can use it again; it needs both the
     * recorder and the camera that prepareRecorder set.
     */
    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        camera.lock();
    }

    /**
     * Elapsed-realtime timestamp of the last recorder start, read when the button is released.
     */
    private long mRecordStartTime = 0;

    /**
     * Turns raw press and release on the record button into start and stop; it returns true for
     * every event, so no click or long press is raised from them.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mRecordImageButton == v) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordButtonTouchedDown();
                    break;
                case MotionEvent.ACTION_UP:
                    recordButtonTouchedUp();
                    break;
            }

        }

        return true;
    }

    private void recordButtonTouchedDown() {
        startRecording();
    }

    private void recordButtonTouchedUp() {
        // Example: released at 1.5 s, a stop is posted for two seconds later, so the clip runs
        // about 3.5 s; released at 3 s, it stops right away.
        long recordingLength = SystemClock.elapsedRealtime() - mRecordStartTime;
        if (recordingLength < MINIMUM_VIDEO_DURATION) {
            startHanlderWithTime(2 * 1000);
        } else {
            stopRecording();
        }
        // Drops any long press or queued input left over from this press.
        mRecordImageButton.cancelLongPress();
        mRecordImageButton.cancelPendingInputEvents();
    }

    private void startRecording() {

        // The flag makes a press during an ongoing recording do nothing.
        if (!recording) {
            prepareRecorder();
            // Null here means prepare failed and the recorder was already released.
            if (recorder == null) {
                return;
            }
            recording = true;
            recorder.start();
            mRecordStartTime = SystemClock.elapsedRealtime();
            Log.v(LOGTAG, "Recording Started");
        }
    }

    /**
     * Both are created once and reused, so each new delay replaces the pending stop instead of
     * adding another.
     */
    Handler mStopRecordingHandler = null;
    Runnable mStopMovieRecoringRunnable = null;

    private void startHanlderWithTime(long duration) {
        if (mStopRecordingHandler == null) {
            mStopRecordingHandler = new Handler();
        }
        // Removing before posting keeps at most one delayed stop in the queue.
        mStopRecordingHandler.removeCallbacks(mStopMovieRecoringRunnable);
        if (mStopMovieRecoringRunnable == null) {
            mStopMovieRecoringRunnable = new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            };
        }
        mStopRecordingHandler.postDelayed(mStopMovieRecoringRunnable, duration);
    }

    /**
     * True from recorder.start until stopRecording or onInfo stops it; both check or clear it so a
     * stop is not run twice.
     */
    boolean recording = false;

    /**
     * Stops and releases the recorder and clears the flag. When nothing is recording it does
     * nothing, so a delayed stop that arrives after onInfo or onPause has no effect.
     */
    private void stopRecording() {
        if (recording) {
            recorder.stop();
            releaseRecorder();
            recording = false;
            showVideoEditingActivity();
        }
    }

    private void showVideoEditingActivity() {
        Log.v(LOGTAG, "Showing VideoEditingActivity");
    }

    /**
     * Recorder callback; only the max-duration event is acted on, by stopping and releasing the
     * recorder here.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.v("VIDEOCAPTURE", "Maximum Duration Reached" + what + "-" + extra);
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.v("VIDEOCAPTURE", "Maximum Duration Reached");
            mr.stop();
            releaseRecorder();
            // The recorder is already stopped; keep the flag in sync so it isn't stopped twice
            recording = false;
        }

    }

    /**
     * Click handler for the flip button. It toggles cameraID, hides the flash control for camera
     * 1, rebuilds the preview for the new id and refreshes the flip icon.
     */
    public void flipCamera(View v) {

        if (cameraID == 0) {
            cameraID = 1;
            mFlashImageButton.setVisibility(View.GONE);
        } else {
            mFlashImageButton.setVisibility(View.VISIBLE);
            cameraID = 0;
        }

        createCameraPreviewFragment();

        updateSwapCameraButtonState();
    }

    /**
     * Toggles torch on the preview's current camera. Any mode other than torch counts as off, so
     * the first press turns the torch on. Does nothing if the fragment has no camera yet.
     */
    public void flashOnOff(View v) {
        camera = mCameraPreviewFragment.getCamera();
        if (camera != null) {
            Camera.Parameters param = camera.getParameters();
            if (!param.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                setFlashButtonState(true);
            } else {
                setFlashButtonState(false);
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(param);
        }
    }

    private void setFlashButtonState(boolean isOn) {
        if (isOn)
            mFlashImageButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.icon_flashoff, R.drawable.icon_flashoff, R.drawable.icon_flashon));
        else
            mFlashImageButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.icon_flashon, R.drawable.icon_flashon, R.drawable.icon_flashoff));
    }

    /**
     * Both overlays start visible and stay until the camera surface is ready; see
     * updateCameraCreationProgress.
     */
    private void setupViews() {
        mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_recording_layout);
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mRecordImageButton = (ImageButton) findViewById(R.id.record_button);
        mRecordImageButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.record_play, R.drawable.record_play, R.drawable.record_stop));
        mSwapCameraImageButton = (ImageButton) this.findViewById(R.id.flip_cam);
        mFlashImageButton = (ImageButton) this.findViewById(R.id.flash_cam);
        mRecordImageButton.setOnTouchListener(this);
    }

    /**
     * Window flags are set before setContentView; views are bound before the fragment is created
     * because its callbacks hide the overlays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_gif_creator);
        setupViews();
        createCameraPreviewFragment();

    }

    /**
     * Stops any clip in progress, shows the overlays again, and removes and releases the preview
     * so the camera is freed while paused; the null fragment then makes onResume rebuild it.
     */
    @Override
    protected void onPause() {

        if (recording) {
            stopRecording();
        }
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (mCameraPreviewFragment != null) {
            ft.remove(mCameraPreviewFragment);
            mCameraPreviewFragment.release();
            mCameraPreviewFragment = null;
        }

        ft.commit();

        super.onPause();
    }

    /**
     * Rotates both buttons by the shorter turn to the new angle: a 270-degree jump becomes a
     * 90-degree turn the other way. Example: rotation 0 and new angle 270 give 270, which is
     * turned into -90.
     */
    private void updateButtonAngles() {
        float degreeChange = mCurrentOrientation - mSwapCameraImageButton.getRotation();
        if (degreeChange == -270.0f)
            degreeChange = 90.0f;
        if (degreeChange == 270.0f)
            degreeChange = -90.0f;
        mSwapCameraImageButton.animate().rotationBy(degreeChange).start();
        mFlashImageButton.animate().rotationBy(degreeChange).start();
    }

    private void updateSwapCameraButtonState() {
        if (cameraID == 0)
            mSwapCameraImageButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.icon_camerarear, R.drawable.icon_camerarear, R.drawable.icon_camerafront));
        else
            mSwapCameraImageButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.icon_camerafront, R.drawable.icon_camerafront, R.drawable.icon_camerarear));
    }

    /**
     * Reads the device angle kept by the application and rotates the buttons only when it has
     * changed.
     */
    private void updateOrientation() {
        int angle = DZDazzleApplication.getDeviceAngleIndegree();
        Log.v(LOGTAG, "changeViewConfigToLandscape, angle:" + angle);
        if (mCurrentOrientation != angle) {
            mCurrentOrientation = angle;
            updateButtonAngles();
        }
    }

    /**
     * Observer method the notification center calls by name for the "orientation" key. Updates are
     * ignored while recording, so the buttons stay put during a clip.
     */
    public void changeViewConfigToLandscape(final Object data) {
        Log.v(LOGTAG, "changeViewConfigToLandscape:" + data);
        if (recording) return;
        if (data instanceof Integer) {
            Integer i = (Integer) data;
            Utils.isLandscapeOrPortrait(i);
            updateOrientation();
        }
    }

    /**
     * Registers for orientation updates, syncs the button angles, shows the flash icon as off, and
     * rebuilds the preview if onPause removed it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        DZDazzleApplication.registerOrientationListener();
        updateOrientation();
        setFlashButtonState(false);
        if (mCameraPreviewFragment == null) {
            createCameraPreviewFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs from the fragment's start action. Once the preview surface exists, it hides both
     * overlays after 50 ms.
     */
    private void updateCameraCreationProgress() {
        mCameraPreviewFragment.getCameraPreview().setOnSurfaceCreationAction(new Runnable() {
            @Override
            public void run() {
                Handler autoHide = new Handler();
                autoHide.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimLayout.setVisibility(View.GONE);
                        mProgressLayout.setVisibility(View.GONE);
                    }
                }, 50);
            }
        });
    }
}
