/*
 * Runs a camera preview and video recorder on its own looper thread. Public methods post numbered
 * messages to a RecorderHandler; if the thread has not started yet, the messages are held in a
 * list. Each camera frame goes through onFrameAvailable, which latches the external texture,
 * renders effects through DZInstantEffectsManager, draws to the preview window surface and, while
 * recording, to the encoder's input surface. mRecordingStatus and mRecordingEnabled form a small
 * state machine that advances once per frame. mReadyLock and mWaitLock hand control between caller
 * threads and the looper thread during start-up and teardown. initialize must run before onResume,
 * and all EGL objects are built on the looper thread.
 */
package com.obnevex.vizmato_framework.liverecorder;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.obnevex.multimedia.utils.PlayerHelper;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.effectplayer.MovieTimer;
import com.obnevex.vizmato.liverecorder.AudioFrameRouter;
import com.obnevex.vizmato.opengl.EglCore;
import com.obnevex.vizmato.opengl.FullFrameRect;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.Texture2dDisplay;
import com.obnevex.vizmato.opengl.WindowSurface;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato_framework.utils.Utils;
import com.obnevex.vizmato.video.DZAudioRecorder;
import com.obnevex.vizmato.video.DZInstantEffectsManager;
import com.obnevex.vizmato.video.IPreviewChangesCallback;
import com.obnevex.vizmato.video.MovieEncoder;
import com.obnevex.vizmato.videoEffect.Orientation;
import com.obnevex.vizmato_framework.camera.AbstractCamera;
import com.obnevex.vizmato_framework.camera.CameraFactory;
import com.obnevex.vizmato_framework.camera.CameraTwo;
import com.obnevex.vizmato_framework.camera.ICameraCallback;
import com.obnevex.vizmato_framework.camera.IOrientationCallback;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.obnevex.vizmato_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the frame listener for the camera SurfaceTexture, as the SurfaceHolder callback for the
 * preview view, and as the Runnable body of the looper thread that onResume starts.
 */
public class MediaRecorder implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, Runnable {

    /**
     * Aspect modes read by updateVideoSize. changeAspect flips between them with (mode + 1) % 2,
     * so only these two values come out of that path.
     */
    public static final int ASPECT_FILL = 0;
    public static final int ASPECT_FIT = 1;
    private static final boolean EXTREME_VERBOSE = false;
    /**
     * Milliseconds the focus timer in setFocusInternal waits before it reports onFocus(false) to
     * the interface callback if the camera has not answered by then.
     */
    private static final int FOCUS_WAIT_DURATION = 5000;
    /**
     * Values of mRecordingStatus, handled once per frame in onFrameAvailable. PAUSED and RESUMED
     * are requests that the next frame turns into PREVIEW and ON. UPDATE_SURFACE asks the next
     * frame to rebuild the EGL context before encoding continues.
     */
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_PAUSED = 3;
    private static final int RECORDING_PREVIEW = 5;
    private static final int RECORDING_RESUMED = 4;
    private static final int RECORDING_UPDATE_SURFACE = 2;
    private static final String TAG = "MediaRecorder";
    private static final boolean VERBOSE = false;
    private static final long VIDEO_TIME_OFFSET = 200000000L;
    /**
     * Suffix for looper thread names. It goes up by one each time onResume actually starts a
     * thread.
     */
    private static int sThreadCount;
    private AudioFrameRouter mAudioFrameRouter;
    private DZAudioRecorder mAudioRecorder;
    private AbstractCamera mCamera;
    private ICameraCallback mCameraCallback;
    private Handler mCameraCallbackHandler;
    private int mCameraTexture;
    private ColorCallback mColorCallback;
    private HashMap<String, Object> mCurrentAudioFilter;
    private int mCurrentFilter;
    private HashMap<String, Object> mCurrentFlavor;
    private long mCurrentVideoTimeStamp;
    private Rect mCurrentViewportSize;
    /**
     * Holds front and back texture transform arrays indexed by a quarter-turn count (rotation /
     * 90, so 0 to 3). mSTMatrix always points at one entry, chosen from sensor orientation for
     * preview and from device rotation while recording.
     */
    private final DisplayMatrix DISPLAY_MATRIX = new DisplayMatrix();
    private FullFrameRect mDisplay;
    private DZInstantEffectsManager mEffectManager;
    private EglCore mEglCore;
    private int mEncoderHeight;
    private int mEncoderWidth;
    private boolean mHasWaterMark;
    private int mIncomingHeight;
    private int mIncomingWidth;
    private WindowSurface mInputWindowSurface;
    private DZInstantEffectsManager.IInstantActionListener mInstantActionListener;
    private ICameraCallback mInterfaceCameraCallback;
    private int mNewFilter;
    private IOrientationCallback mOrientationCallback;
    private long mPauseTimeStamp;
    private IPreviewChangesCallback mPreviewChangesCallback;
    private int mPreviewTexture;
    private WindowSurface mPreviewWindowSurface;
    private RecorderHandler mRecorderHandler;
    /**
     * Volatile because pauseRecording and resumeRecording write it from the caller's thread while
     * the frame path reads and advances it.
     */
    private volatile int mRecordingStatus;
    private float[] mSTMatrix;
    private SurfaceTexture mSurfaceTexture;
    private CameraSurfaceView mSurfaceView;
    private int mViewHeight;
    private int mViewWidth;
    private MovieEncoder movieEncoder;
    private boolean mRecordingEnabled = false;
    private boolean mRecordingPaused = false;
    /**
     * Set by callers (setRecordingProperties, changeAspect, setAspectMode) and by
     * setCameraPreviewSize. onFrameAvailable clears it and calls updateVideoSize on the next
     * frame, so layout work stays on the render thread.
     */
    private AtomicBoolean mIncomingSizeUpdated = new AtomicBoolean();
    private float[] mIdentityMatrix = new float[16]; //identity matrix
    private int mRecordingExtraRotation = 0;
    private int mRecordingRotation = 0;
    private int mCurrentExtraRotation = 0;
    private int mCurrentRotation = 0;
    private int mCameraOrientationIndex = 0;
    private int mScaleX = 1;
    private int mScaleY = 1;
    private boolean mFrontCamera = false;
    private boolean mPortrait = false;
    private boolean mOrientationLandscape = false;
    private boolean mRecordingOrientationLandscape = false;
    private int mAspectMode = ASPECT_FIT;
    private boolean mSkipFrame = false;
    private boolean mSkippedFrame = false;
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Total nanoseconds spent paused in the current recording. recordingPreview subtracts it from
     * each camera timestamp so encoded time runs on without a gap. startRecording resets it to 0.
     */
    private long mVideoTimestampOffset = 0;
    private boolean mFirstFrameRendered = false;
    /**
     * mReadyLock guards the start-up handshake and the handler and camera flags. mWaitLock exists
     * so onPauseSync can block until releaseCamera has run on the looper thread.
     */
    private final Object mReadyLock = new Object();
    private final Object mWaitLock = new Object();
    private boolean mInitialized = false;
    private boolean mCameraOpened = false;
    private boolean mUseLocalResource = false;
    private Timer mFocusTimer = null;
    private boolean mFocusFinished = false;
    private boolean mFinishedInit = false;
    private boolean mBlockingMode = false;
    private long mFpsTime = 0;
    private int mFpsCount = 0;
    /**
     * Messages created before run() has made mRecorderHandler. run() sets their target and sends
     * them in insertion order, then clears the list.
     */
    private ArrayList<Message> mQueuedMessages = new ArrayList<>();
    private boolean mDraw = true;
    private boolean mLiveDraw = true;
    private boolean mShouldSkipFrames = false;
    /**
     * Feeds a simulated frame: onFrameAvailable(null) moves the timestamp forward by 40 ms instead
     * of reading the camera. It is posted when the effects manager does not want a new camera
     * image, so rendering goes on at about 25 fps.
     */
    private final Runnable cameraCallbackSimulator = new Runnable() {
        public void run() {
            MediaRecorder.this.onFrameAvailable(null);
        }
    };

    private void changePresetInternal(int width, int height) {
        this.mCamera.changePreset(width, height);
    }

    /**
     * Creates the SurfaceTexture only once a camera texture id exists (not -1), registers this
     * object as its frame listener and hands it to the camera. If the texture already exists but
     * the camera has none attached, it is attached again. Both initializeCamera and
     * surfaceCreatedInternal call this, so whichever of them runs second completes the binding.
     */
    private void checkSurface() {
        if ((this.mSurfaceTexture == null) && (this.mCameraTexture != -1)) {
            this.mSurfaceTexture = new SurfaceTexture(this.mCameraTexture);
            this.mSurfaceTexture.setOnFrameAvailableListener(this);
            this.mCamera.setSurfaceTexture(this.mSurfaceTexture);
        } else if ((!this.mCamera.hasSurfaceTexture()) && (this.mSurfaceTexture != null)) {
            this.mCamera.setSurfaceTexture(this.mSurfaceTexture);
        }
    }

    /**
     * Drops every listener reference and the view, so callbacks and invalidations stop reaching
     * outside objects after release().
     */
    private void cleanupCallbacks() {
        this.mInterfaceCameraCallback = null;
        this.mCameraCallback = null;
        this.mOrientationCallback = null;
        this.mPreviewChangesCallback = null;
        this.mInstantActionListener = null;
        this.mSurfaceView = null;
    }

    /**
     * Sets mSkipFrame even when the camera is not open. The next frame is then dropped and sets
     * mCurrentFilter to -1, which makes the following frame reapply the filter and report
     * onFirstFrameAfterFlip.
     */
    private void flipCameraInternal() {
        if (this.mCameraOpened)
            this.mCamera.flipCamera();
        this.mSkipFrame = true;
    }

    /**
     * Runs on the looper thread for message 4, which onResume sends. mCurrentFilter = -1 differs
     * from any requested filter, so the first drawn frame goes through updateFilter. The EGL core
     * is rebuilt before the camera starts, and listeners are set before initialization. Any
     * exception is reported through onError, with mCameraOpened already true.
     */
    private void initializeCamera() {
        synchronized (mReadyLock) {
            try {
                this.mCameraOpened = true;
                this.mCurrentFilter = -1;
                recreateEglCore();
                setupListener();
                this.mCamera.initializeCamera();
                checkSurface();
                mReadyLock.notify();
            } catch (Exception e) {
                if (this.mInterfaceCameraCallback != null)
                    this.mInterfaceCameraCallback.onError();
            }
        }
    }

    /**
     * Builds the encoder and the audio router that feeds it, loads the default flavor and its
     * audio filter, and starts on back-camera matrix 0. It then creates the orientation and camera
     * callbacks. mFinishedInit lets setCallback replay onInitialized for listeners that register
     * later.
     */
    private void initializeInternal(MovieEncoder.IMovieEncoderCallback iMovieEncoderCallback) {
        this.movieEncoder = new MovieEncoder(iMovieEncoderCallback);
        this.mAudioFrameRouter = new AudioFrameRouter(this.movieEncoder);
        this.mCurrentFlavor = Utils.getDefaultFlavourInfo();
        // The flavor's "default_filter_id" entry is unboxed as an Integer, so the flavor map must
        // contain it.
        this.mCurrentAudioFilter = DZDataProvider.audioEffectInfoForEffect(((Integer) this.mCurrentFlavor.get("default_filter_id")));
        // Copies the encoder's current recording flag, so mRecordingEnabled starts in agreement
        // with an encoder that is already recording.
        changeRecordingState(this.movieEncoder.isRecording());
        this.mSTMatrix = this.DISPLAY_MATRIX.backMatrices[0];
        Matrix.setIdentityM(this.mIdentityMatrix, 0);
        // Recomputes encoder dimensions so the long side follows the landscape flag. For example,
        // an incoming 1280x720 gives 720x1280 in portrait and 1280x720 in landscape. It then sends
        // message 11 to publish the matrix and rotation, and posts updateOrientation to the looper
        // thread, where it runs after that message.
        this.mOrientationCallback = new IOrientationCallback() {
            public void onOrientationChanged(int rotation, int extraRotation) {
                MediaRecorder.this.mCurrentRotation = rotation;
                MediaRecorder.this.mCurrentExtraRotation = extraRotation;
                // Landscape means the camera reports a current orientation of 90 or 270 degrees.
                // Every other value counts as portrait.
                MediaRecorder.this.mOrientationLandscape = (MediaRecorder.this.mCamera.getCurrentOrientation() == 90)
                        || (MediaRecorder.this.mCamera.getCurrentOrientation() == 270);
                if (MediaRecorder.this.mOrientationLandscape) {
                    if (MediaRecorder.this.mIncomingWidth > MediaRecorder.this.mIncomingHeight) {
                        MediaRecorder.this.mEncoderWidth = MediaRecorder.this.mIncomingWidth;
                        MediaRecorder.this.mEncoderHeight = MediaRecorder.this.mIncomingHeight;
                    } else {
                        MediaRecorder.this.mEncoderWidth = MediaRecorder.this.mIncomingHeight;
                        MediaRecorder.this.mEncoderHeight = MediaRecorder.this.mIncomingWidth;
                    }
                } else if (MediaRecorder.this.mIncomingWidth > MediaRecorder.this.mIncomingHeight) {
                    MediaRecorder.this.mEncoderWidth = MediaRecorder.this.mIncomingHeight;
                    MediaRecorder.this.mEncoderHeight = MediaRecorder.this.mIncomingWidth;
                } else {
                    MediaRecorder.this.mEncoderWidth = MediaRecorder.this.mIncomingWidth;
                    MediaRecorder.this.mEncoderHeight = MediaRecorder.this.mIncomingHeight;
                }

                if (MediaRecorder.this.mRecorderHandler != null) {
                    mRecorderHandler.sendMessage(mRecorderHandler.obtainMessage(11));
                    mRecorderHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateOrientation();
                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        // Camera events: most are passed on to the interface callback when one is set. Focus, open
        // and size events update local state first.
        this.mCameraCallback = new ICameraCallback() {
            public void onClosed() {
            }

            public void onError() {
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onError();
            }

            public void onExposure(boolean result) {
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onExposure(result);
            }

            public void onFirstFrameAfterFlip() {
            }

            // Invalidates the view before passing the event on. With no interface callback set, it
            // only prints a stack trace.
            public void onFirstFrameRendered() {
                invalidateSurfaceView();
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onFirstFrameRendered();
                else new NullPointerException().printStackTrace();
            }

            public void onFlashToggled(boolean result) {
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onFlashToggled(result);
            }

            public void onFlipped(boolean result) {
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onFlipped(result);
            }

            // Marks focus as finished and cancels the timeout timer from setFocusInternal, so that
            // timer's fallback onFocus(false) is not sent as well. The real result is then passed
            // on.
            public void onFocus(boolean result) {
                MediaRecorder.this.mFocusFinished = true;
                if (MediaRecorder.this.mFocusTimer != null) {
                    MediaRecorder.this.mFocusTimer.cancel();
                    MediaRecorder.this.mFocusTimer.purge();
                    MediaRecorder.this.mFocusTimer = null;
                }

                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onFocus(result);
            }

            public void onInitialized() {
            }

            // Chooses the texture matrix from the sensor orientation. Back camera: index =
            // orientation / 90, so 90 gives 1. Front camera: the orientation is turned 180 degrees
            // first, so 270 gives (450 % 360) / 90 = 1 and 90 gives 3. Message 11 then publishes
            // the new matrix to the preview-changes callback.
            public void onOpened() {
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onOpened();

                MediaRecorder.this.mFrontCamera = MediaRecorder.this.mCamera.isFrontCamera();
                if (MediaRecorder.this.mFrontCamera) {
                    MediaRecorder.this.mCameraOrientationIndex = (MediaRecorder.this.mCamera.getCameraOrientation() + 180) % 360 / 90;
                    MediaRecorder.this.mSTMatrix = MediaRecorder.this.DISPLAY_MATRIX.frontMatrices[MediaRecorder.this.mCameraOrientationIndex];
                } else {
                    MediaRecorder.this.mCameraOrientationIndex = MediaRecorder.this.mCamera.getCameraOrientation() / 90;
                    MediaRecorder.this.mSTMatrix = MediaRecorder.this.DISPLAY_MATRIX.backMatrices[MediaRecorder.this.mCameraOrientationIndex];
                }

                if (MediaRecorder.this.mEffectManager != null) {
                    MediaRecorder.this.mEffectManager.setFrontCamera(MediaRecorder.this.mFrontCamera);
                    MediaRecorder.this.mEffectManager.setRealAngle(0.0F);
                }
                if (MediaRecorder.this.mRecorderHandler != null)
                    MediaRecorder.this.mRecorderHandler.sendMessage(MediaRecorder.this.mRecorderHandler.obtainMessage(11));
            }

            public void onPresetsUpdated() {
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onPresetsUpdated();
            }

            // Drops the next frame and recomputes the encoder size for the new preview size.
            // setCameraPreviewSize also raises the layout flag so updateVideoSize runs again.
            public void onSizeChanged() {
                MediaRecorder.this.mSkipFrame = true;
                MediaRecorder.this.setCameraPreviewSize(MediaRecorder.this.mCamera.getCameraPreviewWidth(),
                        MediaRecorder.this.mCamera.getCameraPreviewHeight());
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onSizeChanged();
            }

            public void onStartedRecording() {
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onStartedRecording();
            }

            public void onZoom(boolean result) {
                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onZoom(result);
            }
        };
        this.mFinishedInit = true;
        if (this.mInterfaceCameraCallback != null)
            this.mInterfaceCameraCallback.onInitialized();
    }

    /**
     * Uses postInvalidate because this is reached from the looper thread and camera callbacks, not
     * the UI thread.
     */
    private void invalidateSurfaceView() {
        if (this.mSurfaceView != null) this.mSurfaceView.postInvalidate();
    }

    /**
     * Draws one preview-only frame. It returns early when the preview-changes callback is drawing
     * on its own or when mDraw is off. The effects manager renders the camera texture through
     * mSTMatrix with no extra rotation, and mDisplay then draws mPreviewTexture, which that
     * manager received in surfaceCreatedInternal, inside mCurrentViewportSize. That rectangle
     * comes from updateVideoSize.
     */
    private void normalPreview() throws GlException {
        if (this.mPreviewChangesCallback != null && this.mPreviewChangesCallback.isDrawing())
            return;
        else if (!this.mDraw) return;
        else {
            if (this.mPreviewWindowSurface != null) {
                this.mPreviewWindowSurface.makeCurrent();

                this.mEffectManager.setCameraRotation(0);
                this.mEffectManager.drawFrame(this.mCameraTexture, this.mSTMatrix);
                this.mDisplay.setViewport(mCurrentViewportSize.left, mCurrentViewportSize.top, mCurrentViewportSize.right, mCurrentViewportSize.bottom);
                this.mDisplay.drawFrame(this.mPreviewTexture, this.mIdentityMatrix,false);

                this.mPreviewWindowSurface.swapBuffers();
            }
            return;
        }
    }

    /**
     * Publishing helpers for the preview-changes callback, run on the looper thread for messages
     * 10 (EGL core), 11 (matrix and rotation) and 12 (camera texture). Each does nothing when no
     * callback is set.
     */
    private void previewChangesEgl() {
        if (this.mPreviewChangesCallback != null) this.mPreviewChangesCallback.createdEglCore(this.mEglCore);
    }

    private void previewChangesOrientation() {
        if (this.mPreviewChangesCallback != null) {
            this.mPreviewChangesCallback.orientationChanged(this.mSTMatrix, this.mCurrentRotation);
        }
    }

    private void previewChangesTexture() {
        if (this.mPreviewChangesCallback != null) {
            this.mPreviewChangesCallback.setCameraTexture(this.mCameraTexture);
        }
    }

    /**
     * Draws one frame to two targets. First the preview, using the rotation frozen at recording
     * start. Then the same preview texture, full size, into the encoder input surface with an
     * adjusted presentation time. The encoder surface size is read before any makeCurrent call.
     */
    private void recordingPreview(SurfaceTexture surfaceTexture) throws GlException {
        int width = this.mInputWindowSurface.getWidth();
        int height = this.mInputWindowSurface.getHeight();
        if (this.mPreviewWindowSurface != null) {
            this.mPreviewWindowSurface.makeCurrent();
            this.mEffectManager.setCameraRotation(this.mRecordingExtraRotation);
            this.mEffectManager.drawFrame(this.mCameraTexture, this.mSTMatrix);
            this.mDisplay.setViewport(mCurrentViewportSize.left, mCurrentViewportSize.top, mCurrentViewportSize.right, mCurrentViewportSize.bottom);
            mDisplay.drawFrameWithRotation(this.mPreviewTexture, this.mIdentityMatrix, this.mRecordingExtraRotation);
            this.mPreviewWindowSurface.swapBuffers();
        }
        this.mInputWindowSurface.makeCurrent();
        // Removes paused time from the timestamp. For example, a pause from 10 s to 13 s sets the
        // offset to 3,000,000,000 ns, so a frame captured at 14 s is passed on as 11 s. A returned
        // value of 0 drops the frame for the encoder only; the preview has already been drawn.
        long presentationTime = this.movieEncoder.handleTimeStamp(this.mCurrentVideoTimeStamp - this.mVideoTimestampOffset);
        if (presentationTime == 0) return;
        else {
            // filter 49 encodes only every other frame
            mShouldSkipFrames = !mShouldSkipFrames && mCurrentFilter == 49;

            // The flag alternates only while that filter is active, so the first eligible frame is
            // dropped and the next one encoded. Any other filter forces it to false, and every
            // frame is encoded.
            if (mShouldSkipFrames) return;
            else {
                this.mDisplay.setViewport(0, 0, width, height);
                this.mDisplay.drawFrame(this.mPreviewTexture, this.mIdentityMatrix, mHasWaterMark);
                this.mInputWindowSurface.setPresentationTime(presentationTime);
                this.mInputWindowSurface.swapBuffers();

                // Output is drained after each submitted frame. Frames dropped above neither swap
                // nor drain.
                this.movieEncoder.drainEncoder(false);
                return;
            }
        }
    }

    /**
     * Releases the old core and builds a new one that shares the context current on this thread.
     * If the view has a holder, surfaceCreated queues message 6 so the preview surface is rebuilt
     * on the new core. A GlException leaves mEglCore null, and onFrameAvailable then returns early
     * on every frame.
     */
    private void recreateEglCore() {
        try {
            if (this.mEglCore != null) {
                this.mEglCore.release();
                this.mEglCore = null;
            }
            this.mEglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);
            synchronized (this.mReadyLock) {
                if ((this.mSurfaceView != null) && (this.mSurfaceView.getHolder() != null))
                    surfaceCreated(this.mSurfaceView.getHolder());
                this.mReadyLock.notify();
            }
            previewChangesEgl();

        } catch (GlException ue) {
        }
    }

    /**
     * Runs for message 5 just before the looper quits. Resetting the incoming size to -1 makes
     * updateVideoSize ignore layout until the camera reports a size again. The notify on
     * mReadyLock wakes threads waiting on that lock; the notify on mWaitLock releases onPauseSync.
     */
    private void releaseCamera() {
        synchronized (this.mWaitLock) {
            synchronized (this.mReadyLock) {
                if (this.mColorCallback != null) this.mColorCallback.applyColor();
                if (this.mSurfaceTexture != null) {
                    this.mSurfaceTexture.release();
                    this.mSurfaceTexture = null;
                }
                this.mIncomingHeight = -1;
                this.mIncomingWidth = -1;
                this.mCameraOpened = false;
                this.mCamera.release();
                this.mReadyLock.notify();
            }
            this.mWaitLock.notify();
        }
    }

    /**
     * Runs for message 13 and when the surface is destroyed. Recording stops first, while the
     * encoder surface and effects manager still exist. The effects manager is detached from the
     * audio router before it is released. Window surfaces and the display go before the EglCore
     * that owns them. The texture ids are set to -1 so checkSurface and setPreviewChangesCallback
     * do not use stale ids.
     */
    private void releaseEgl() {
        if (isRecording() || this.mRecordingStatus == RECORDING_PREVIEW) stopRecording();
        if (this.mPreviewChangesCallback != null) this.mPreviewChangesCallback.releaseEgl();
        if (this.mAudioFrameRouter != null) this.mAudioFrameRouter.setEffectManager(null);
        if (this.mEffectManager != null) {
            this.mEffectManager.setInstantActionListener(null);
            this.mEffectManager.release(true);
            this.mEffectManager = null;
        }
        if (this.mInputWindowSurface != null) {
            this.mInputWindowSurface.release();
            this.mInputWindowSurface = null;
        }
        if (this.mDisplay != null) {
            this.mDisplay.release(true);
            this.mDisplay = null;
        }
        if (this.mPreviewWindowSurface != null) {
            this.mPreviewWindowSurface.release();
            this.mPreviewWindowSurface = null;
        }
        if (this.mEglCore != null) {
            this.mEglCore.release();
            this.mEglCore = null;
        }

        this.mCameraTexture = -1;
        this.mPreviewTexture = -1;
    }

    /**
     * Messages are obtained without a target. Before the looper thread has built its handler they
     * wait in mQueuedMessages, and run() replays them in order. Otherwise they go straight to the
     * handler.
     */
    private void sendMessage(int message, Object obj) {
        Message msg;
        if (obj != null) msg = Message.obtain(null, message, obj);
        else msg = Message.obtain(null, message);
        if (this.mRecorderHandler != null) {
            msg.setTarget(this.mRecorderHandler);
            this.mRecorderHandler.sendMessage(msg);
        } else {
            mQueuedMessages.add(msg);
        }

    }

    /**
     * Applies the same long-side mapping as the orientation callback: landscape puts the longer
     * incoming side in width, portrait puts it in height. The layout flag is raised so the next
     * frame relays the view.
     */
    private void setCameraPreviewSize(int width, int height) {
        this.mIncomingWidth = width;
        this.mIncomingHeight = height;
        if (this.mOrientationLandscape) {
            if (this.mIncomingWidth > this.mIncomingHeight) {
                this.mEncoderWidth = this.mIncomingWidth;
                this.mEncoderHeight = this.mIncomingHeight;
            } else {
                this.mEncoderWidth = this.mIncomingHeight;
                this.mEncoderHeight = this.mIncomingWidth;
            }
        } else {
            if (this.mIncomingWidth > this.mIncomingHeight) {
                this.mEncoderWidth = this.mIncomingHeight;
                this.mEncoderHeight = this.mIncomingWidth;
            } else {
                this.mEncoderWidth = this.mIncomingWidth;
                this.mEncoderHeight = this.mIncomingHeight;
            }
        }
        this.mIncomingSizeUpdated.set(true);
    }

    private void setDefaultCameraInternal(boolean enabled) {
    }

    private void setDefaultPresetInternal(int width, int height) {
    }

    private void setExposureInternal(int exposure) {
        this.mCamera.setExposureOffset(exposure);
    }

    /**
     * Builds a matrix from a 2000-unit square centred on the origin to view pixels. It mirrors
     * vertically for a front CameraTwo, rotates by sensor orientation, scales by view size / 2000
     * and moves the origin to the view centre. For example, with a 1080x1920 view and index 0,
     * (1000, -1000) maps to (1080, 0). The camera receives the inverse.
     */
    private void setFocusInternal(float x, float y) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.reset();
        if (this.mCamera.getClass().equals(CameraTwo.class))
            matrix.setScale(1.0F, this.mCamera.isFrontCamera() ? -1.0F : 1.0F);

        matrix.postRotate(this.mCameraOrientationIndex * 90);
        matrix.postScale(this.mWidth / 2000.0F, this.mHeight / 2000.0F);
        matrix.postTranslate(this.mWidth / 2.0F, this.mHeight / 2.0F);

        android.graphics.Matrix inverse = new android.graphics.Matrix();
        matrix.invert(inverse);

        // Only the latest request can time out: the previous timer is cancelled, and onFocus
        // cancels the new one. If the camera never answers, the timer reports onFocus(false) after
        // FOCUS_WAIT_DURATION.
        this.mFocusFinished = false;
        if (this.mFocusTimer != null) {
            this.mFocusTimer.cancel();
            this.mFocusTimer.purge();
            this.mFocusTimer = null;
        }

        this.mFocusTimer = new Timer();
        this.mFocusTimer.schedule(new TimerTask() {
            public void run() {
                if (MediaRecorder.this.mFocusFinished) return;
                MediaRecorder.this.mFocusFinished = true;
                mFocusTimer = null;

                if (MediaRecorder.this.mInterfaceCameraCallback != null)
                    MediaRecorder.this.mInterfaceCameraCallback.onFocus(false);
            }
        }, FOCUS_WAIT_DURATION);
        this.mCamera.setFocus(x, y, inverse);

    }

    /**
     * Callers pass mViewHeight first and mViewWidth second. Nothing happens before
     * surfaceCreatedInternal has built the effects manager.
     */
    private void setVideoViewSize(int width, int height) {
        if (mEffectManager != null)
            this.mEffectManager.setViewViewSize(width, height);
    }

    private void setZoomInternal(int zoomLevel) {
        if (mCameraOpened)
            mCamera.setZoom(zoomLevel);
    }

    private void setupListener() {
        this.mCamera.setListeners(this.mCameraCallback, this.mOrientationCallback);
    }

    /**
     * Called by the frame path when recording is enabled and status is OFF. It picks the matrix
     * from device rotation, freezes the rotation values, starts the encoder at encoder size with a
     * size-based bitrate, and wraps the encoder's input surface. The effects viewport is set to
     * that surface. If an IllegalArgumentException is thrown before status becomes ON, the next
     * frame calls this again.
     */
    private void startRecording() throws GlException {
        try {
            mCurrentFilter = -1;

            if (mFrontCamera) {
                // Device rotation picks the matrix index. For example, 270 degrees gives index 3.
                mSTMatrix = DISPLAY_MATRIX.frontMatrices[(mCurrentRotation / 90)];
            } else {
                mSTMatrix = DISPLAY_MATRIX.backMatrices[(mCurrentRotation / 90)];
            }

            mRecordingExtraRotation = mCurrentExtraRotation;
            mRecordingRotation = mCurrentRotation;
            mVideoTimestampOffset = 0;
            movieEncoder.startRecording(mEncoderWidth, mEncoderHeight, PlayerHelper.getVideoBitrate(this.mEncoderWidth, this.mEncoderHeight));
            mDisplay.setRecordedVideoSize(0, 0, mEncoderWidth, mEncoderHeight);
            mInputWindowSurface = new WindowSurface(mEglCore, movieEncoder.getInputSurface(), true);
            mInputWindowSurface.makeCurrent();
            // Status becomes ON before audio starts and before the orientation is set, so
            // updateOrientation sees an active recording.
            mRecordingStatus = RECORDING_ON;
            startRecordingAudio();
            mRecordingOrientationLandscape = mOrientationLandscape;
            mEffectManager.setViewport(0, 0, mInputWindowSurface.getWidth(), mInputWindowSurface.getHeight());
            // Without an overlay, the view orientation is fixed at ANGLE_0, carrying the frozen
            // extra rotation, the landscape flag and the camera side. updateOrientation then uses
            // rotation 0 while status is ON or RESUMED.
            if (!mEffectManager.hasOverlay()) {
                Orientation orientation = Orientation.ANGLE_0;
                orientation.setRealLandscape(mRecordingOrientationLandscape);
                orientation.setFrontCamera(mFrontCamera);
                orientation.setRotation(mRecordingExtraRotation);
                mEffectManager.setViewOrientation(orientation);
            }

            if (mCameraCallback != null) {
                mCameraCallback.onStartedRecording();
            }

        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }

    /**
     * Each recording gets a new audio recorder that writes into the audio router. The pending
     * filter id goes to both the recorder and the encoder. The effect for the current audio
     * filter's "FILTER_ID" is set only when the lookup returns one.
     */
    private void startRecordingAudio() {
        this.mAudioRecorder = new DZAudioRecorder(this.mAudioFrameRouter, this.mCurrentFlavor);
        this.mAudioRecorder.changeFilter(this.mNewFilter);
        this.movieEncoder.updateAudioEffect(this.mNewFilter);
        HashMap<String, Object> audioEffect = DZDataProvider.audioEffectInfoForEffect((Integer) this.mCurrentAudioFilter.get("FILTER_ID"));
        if (audioEffect != null) this.mEffectManager.setAudioEffect(audioEffect);
        this.mAudioRecorder.startRecording();
    }

    /**
     * Called from releaseEgl and from the frame path once recording is disabled. Status is set to
     * OFF first so updateOrientation and the next frame treat the session as ended. Audio stops
     * before the encoder. The preview layout, orientation and sensor-based matrix are restored,
     * and the encoder input surface is released last.
     */
    private void stopRecording() {
        mRecordingPaused = false;
        mRecordingStatus = RECORDING_OFF;
        stopRecordingAudio();
        if (movieEncoder != null)
            movieEncoder.stopRecording();
        setVideoViewSize(mViewHeight, mViewWidth);
        updateVideoSize();
        updateOrientation();
        mRecordingExtraRotation = mCurrentExtraRotation;
        mRecordingRotation = mCurrentRotation;
        if (mFrontCamera) {
            mSTMatrix = DISPLAY_MATRIX.frontMatrices[mCameraOrientationIndex];
        } else {
            mSTMatrix = DISPLAY_MATRIX.backMatrices[mCameraOrientationIndex];
        }
        mRecordingOrientationLandscape = mOrientationLandscape;
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }

    }

    private void stopRecordingAudio() {
        if (this.mAudioRecorder != null) {
            this.mAudioRecorder.stopRecording();
            this.mAudioRecorder = null;
        }
    }

    /**
     * Runs on the looper thread for message 6. It needs an EglCore and a valid surface. It returns
     * if a preview surface already exists, because recreateEglCore and the holder callback can
     * both queue this message. It builds the display and effects manager, creates the camera
     * texture so checkSurface can make the SurfaceTexture, and then sets the starting status.
     * Exceptions are swallowed.
     */
    private void surfaceCreatedInternal(SurfaceHolder holder) {
        MovieTimer.getInstance().setCurrentTime(-1L);
        if ((this.mEglCore != null) && (holder.getSurface() != null) && (holder.getSurface().isValid())) {
            try {
                if (this.mPreviewWindowSurface != null) return;
                this.mPreviewWindowSurface = new WindowSurface(this.mEglCore, holder.getSurface(), false);
                this.mPreviewWindowSurface.makeCurrent();

                if (this.mDisplay != null) this.mDisplay.release(true);
                mDisplay = new FullFrameRect(new Texture2dDisplay());

                if (this.mEffectManager != null) this.mEffectManager.release(true);

                if (this.mCurrentFlavor == null) this.mCurrentFlavor = Utils.getDefaultFlavourInfo();
                this.mEffectManager = new DZInstantEffectsManager(this.mCurrentFilter, this.mAudioFrameRouter,
                        (Integer) this.mCurrentAudioFilter.get("FILTER_ID"), this.mCurrentFlavor, false);
                this.mEffectManager.setPostEditing(false);
                this.mEffectManager.setInstantActionListener(this.mInstantActionListener);
                synchronized (this.mReadyLock) {

                    if (this.mAudioFrameRouter != null) {
                        this.mAudioFrameRouter.setEffectManager(this.mEffectManager);
                    }

                    this.mReadyLock.notify();
                }
                updateOrientation();

                setVideoViewSize(this.mViewHeight, this.mViewWidth);
                // The camera texture has to exist before checkSurface, otherwise no SurfaceTexture
                // is created. Message 12 passes this id to the preview-changes callback.
                this.mCameraTexture = this.mEffectManager.createTextureObject();

                if (this.mRecorderHandler != null) {
                    this.mRecorderHandler.sendMessage(this.mRecorderHandler.obtainMessage(12));
                }
                checkSurface();
                this.mPreviewTexture = this.mDisplay.createTextureObject();
                this.mEffectManager.setPreviewTexture(this.mPreviewTexture, -1, -1);
                // When recording is enabled and the encoder surface still exists, UPDATE_SURFACE
                // makes the next frame run updateSharedContext before encoding resumes.
                if (this.mRecordingEnabled && this.mInputWindowSurface != null) {
                    this.mRecordingStatus = RECORDING_UPDATE_SURFACE;
                } else {
                    this.mRecordingStatus = RECORDING_OFF;
                }
                invalidateSurfaceView();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Unregisters from the holder, then frees every GL object and sets the texture ids to -1. A
     * later surfaceCreated builds everything again.
     */
    private void surfaceDestroyedInternal(SurfaceHolder holder) {
        holder.removeCallback(this);
        releaseEgl();
    }

    private void toggleFlashInternal() {
        this.mCamera.toggleFlash();
    }

    /**
     * Runs on the frame thread when mNewFilter differs from the applied filter. It sets speed and
     * video effects, then makes the preview surface current again before drawing continues.
     * Recording the applied id stops this from repeating each frame. updateOrientation runs again
     * because its branch depends on hasOverlay for the new effect.
     */
    private void updateFilter() {
        this.mEffectManager.setVideoSpeedEffect(this.mNewFilter);
        this.movieEncoder.updateSpeedEffect(this.mNewFilter);
        this.mEffectManager.setVideoEffect(this.mNewFilter);
        try {
            this.mPreviewWindowSurface.makeCurrent();
        } catch (GlException ue) {
        }
        this.mCurrentFilter = this.mNewFilter;
        updateOrientation();
    }

    /**
     * Runs for message 8. The previous audio filter is kept when the new flavor's lookup returns
     * null. mNewFilter becomes the flavor's default, so the next frame's filter comparison calls
     * updateFilter.
     */
    private void updateFlavorInternal(HashMap<String, Object> currentFlavorInfo) {
        this.mCurrentFlavor = currentFlavorInfo;
        HashMap<String, Object> audioFilter = DZDataProvider.audioEffectInfoForEffect((Integer) this.mCurrentFlavor.get("default_filter_id"));
        if (audioFilter != null) this.mCurrentAudioFilter = audioFilter;
        this.mNewFilter = (Integer) this.mCurrentFlavor.get("default_filter_id");
        if (this.mEffectManager != null) {
            try {
                this.mPreviewWindowSurface.makeCurrent();
            } catch (GlException ue) {
            }
            this.mEffectManager.setFlavor(currentFlavorInfo);
        }
        updateOrientation();
    }

    /**
     * With an overlay, rotation is the device rotation, frozen during recording. The front camera
     * gets a mirror scale by sensor angle: 270 → (1,-1), 180 → (1,1), 90 → (-1,1), 0 → (-1,-1).
     * Without an overlay, any mirror is reset and the extra rotation is used, or 0 while status is
     * ON or RESUMED. Unlisted angles fall back to ANGLE_0.
     */
    private void updateOrientation() {
        int rotation;
        if (this.mEffectManager == null) return;
        Orientation orientation;
        if (this.mEffectManager.hasOverlay()) {
            if (this.mRecordingEnabled) {
                rotation = this.mRecordingRotation;
            } else {
                rotation = this.mCurrentRotation;
            }
            if (mFrontCamera) {
                switch (mCameraOrientationIndex * 90) {
                    case 270:
                        mScaleX = 1;
                        mScaleY = -1;
                        break;
                    case 180:
                        mScaleX = 1;
                        mScaleY = 1;
                        break;
                    case 90:
                        mScaleX = -1;
                        mScaleY = 1;
                        break;
                    case 0:
                        mScaleX = -1;
                        mScaleY = -1;
                        break;
                }
                if (mEffectManager != null) {
                    mEffectManager.setScale(mScaleX, mScaleY);
                }

            } else {
                // Calls setScale only when a mirror is active, so repeated calls on the back
                // camera leave the effects manager untouched.
                if (mScaleX == -1 || mScaleY == -1) {
                    mScaleX = 1;
                    mScaleY = 1;
                    if (mEffectManager != null) {
                        mEffectManager.setScale(mScaleX, mScaleY);
                    }
                }
            }

        } else {
            if (mScaleX == -1 || mScaleY == -1) {
                mScaleX = 1;
                mScaleY = 1;
                if (mEffectManager != null) {
                    mEffectManager.setScale(mScaleX, mScaleY);
                }
            }
            if (mRecordingEnabled) {
                if (mRecordingStatus == RECORDING_ON || mRecordingStatus == RECORDING_RESUMED) {
                    rotation = 0;
                } else {
                    rotation = mRecordingExtraRotation;
                }
            } else {
                rotation = mCurrentExtraRotation;
            }
        }
        switch (rotation) {
            case 270:
                orientation = Orientation.ANGLE_270;
                break;
            case 180:
                orientation = Orientation.ANGLE_180;
                break;
            case 90:
                orientation = Orientation.ANGLE_90;
                break;
            case 0:
            default:
                orientation = Orientation.ANGLE_0;
                break;
        }
        // The shared Orientation.ANGLE_* instances are changed in place. Outside recording,
        // setRotation(0) clears a rotation that startRecording may have left on ANGLE_0.
        if (mRecordingEnabled) {
            orientation.setRealLandscape(mRecordingOrientationLandscape);
        } else {
            orientation.setRotation(0);
            orientation.setRealLandscape(mOrientationLandscape);
        }

        orientation.setFrontCamera(this.mFrontCamera);
        orientation.setMirrored(true);
        mEffectManager.setViewOrientation(orientation);
    }

    /**
     * Runs when the surface was recreated while recording continues (status UPDATE_SURFACE). It
     * releases the EGL surfaces but keeps their window-surface objects, releases the effects
     * manager's GL resources and the core, and builds a core on the current context. Both surfaces
     * are reattached and message 10 publishes the new core. The new effects manager starts at
     * filter 0, so a different mNewFilter is applied again by updateFilter.
     */
    private void updateSharedContext() throws GlException {
        if (mRecordingEnabled) {
            mInputWindowSurface.releaseEglSurface();
        }
        mPreviewWindowSurface.releaseEglSurface();
        mEffectManager.release(false);
        mEglCore.release();
        try {
            mEglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);
            if (mRecorderHandler != null) {
                mRecorderHandler.sendMessage(mRecorderHandler.obtainMessage(10));
            }
        } catch (GlException ue) {
        }
        mPreviewWindowSurface.setEglCore(mEglCore);
        if (mRecordingEnabled) {
            mInputWindowSurface.setEglCore(mEglCore);
        }
        mCurrentFilter = 0;
        mEffectManager = new DZInstantEffectsManager(mCurrentFilter, mAudioFrameRouter, (Integer) mCurrentAudioFilter.get("FILTER_ID"), mCurrentFlavor, false);
        mEffectManager.setPostEditing(false);
        mEffectManager.setInstantActionListener(mInstantActionListener);
        mAudioFrameRouter.setEffectManager(mEffectManager);
        updateOrientation();
    }

    /**
     * Returns true, with nothing applied, while the incoming or target size is unknown; the frame
     * path then draws nothing. Otherwise it returns false. Incoming dimensions are swapped to
     * match the portrait flag. FILL covers the view and crops evenly; FIT letterboxes it.
     */
    private boolean updateVideoSize() {
        boolean ret = true;
        if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
            return ret;
        }
        if (mWidth < 0 || mHeight < 0) {
            return ret;
        }
        int incomingWidth = mIncomingWidth;
        int incomingHeight = mIncomingHeight;
        int width = mWidth;
        int height = mHeight;
        int x = 0;
        int y = 0;

        if (mPortrait) {
            if (incomingWidth > incomingHeight) {
                int v = incomingWidth;
                incomingWidth = incomingHeight;
                incomingHeight = v;
            }
        } else {
            if (incomingWidth <= incomingHeight) {
                int v = incomingWidth;
                incomingWidth = incomingHeight;
                incomingHeight = v;
            }
        }
        // With 720x1280 incoming and a 1080x2160 view: FILL gives tempWidth 1215, x = -67 and
        // width 1215. FIT gives tempHeight 1920, y = 120 and height 1920. Any other mode gives a
        // 0x0 rectangle.
        switch (mAspectMode) {
            case ASPECT_FILL:
                int tempWidth = incomingWidth * height / incomingHeight;
                if (tempWidth <= width) {
                    int tempHeight = incomingHeight * width / incomingWidth;
                    y = -(tempHeight - height) / 2;
                    height = tempHeight;
                } else {
                    x = -(tempWidth - width) / 2;
                    width = tempWidth;
                }

                break;
            case ASPECT_FIT:
                tempWidth = incomingWidth * height / incomingHeight;
                if (tempWidth >= width) {
                    int tempHeight = incomingHeight * width / incomingWidth;
                    y = -(tempHeight - height) / 2;
                    height = tempHeight;
                } else {
                    x = -(tempWidth - width) / 2;
                    width = tempWidth;
                }

                break;
            default:
                width = 0;
                height = 0;
                break;
        }
        mSurfaceView.setSize(x, y, width, height);
        // While recording, the effects viewport stays at the encoder surface size. Only the view,
        // the display and, outside recording, the preview viewport rectangle move.
        if (!mRecordingEnabled) {
            mEffectManager.setViewport(x, y, width, height);
            mCurrentViewportSize = mEffectManager.getViewportSize();
        }
        mDisplay.setViewport(x, y, width, height);
        mIncomingSizeUpdated.set(false);
        ret = false;

        return ret;
    }

    public void changeAspect() {
        this.mAspectMode = (this.mAspectMode + 1) % 2;
        this.mIncomingSizeUpdated.set(true);
    }

    /**
     * Video effects change on the next frame through the mNewFilter comparison. The audio recorder
     * filter and the encoder speed change now. Exceptions are swallowed, including the one when
     * movieEncoder is null after release().
     */
    public void changeFilterMode(int newFilter) {
        try {
            this.mNewFilter = newFilter;
            if (this.mAudioRecorder != null) {
                this.mAudioRecorder.changeFilter(this.mNewFilter);
            }
            this.movieEncoder.updateSpeedEffect(this.mNewFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Sends message 14 for the looper thread and returns true at once, whatever the camera later
     * does with the preset.
     */
    public boolean changePreset(int width, int height) {
        sendMessage(14, width, height);
        return true;
    }

    /**
     * onFrameAvailable is also synchronized on this instance, so this flag never changes partway
     * through a frame.
     */
    public synchronized void changeRecordingState(boolean recordingEnabled) {
        this.mRecordingEnabled = recordingEnabled;
    }

    public void enableWaterMark(boolean enable) {
        this.mHasWaterMark = enable;
    }

    /**
     * Flip, flash, zoom, exposure, focus and preset calls all run on the looper thread through
     * messages 14 to 21.
     */
    public void flipCamera() {
        sendMessage(15, null);
    }

    public int getCameraPreviewHeight() {
        return mCamera.getCameraPreviewHeight();
    }

    public int getCameraPreviewWidth() {
        return mCamera.getCameraPreviewWidth();
    }

    public int getCurrentAudioEffect() {
        return mEffectManager.getCurrentAudioEffect();
    }

    public float getCurrentExposure() {
        return this.mCamera.getCurrentExposure();
    }

    public int getCurrentFilter() {
        return this.mEffectManager.getCurrentFilter();
    }

    /**
     * Returns 0 when the effects manager does not exist yet or has been released.
     */
    public int getCurrentFlavour() {

        int currentFlavour;
        try {
            currentFlavour=this.mEffectManager.getCurrentFlavour();
        }
        catch (NullPointerException e){
            return 0;
        }
        return currentFlavour;
    }

    public HashMap<String, Object> getCurrentFlavourObject() {
        return this.mEffectManager.getCurrentFlavourObject();
    }

    public int getCurrentTextEffect() {
        return this.mEffectManager.getCurrentTextEffect();
    }

    /**
     * Returns 0 unless status is ON, RESUMED or PAUSED.
     */
    public long getCurrentTimestamp() {
        if (isRecording())
            return this.movieEncoder.getTimestamp();
        return 0L;
    }

    public int getCurrentVideoEffect() {
        return this.mEffectManager.getCurrentVideoEffect();
    }

    public int getCurrentZoom() {
        return this.mCamera.getCurrentZoom();
    }

    public int getMaxZoom() {
        return this.mCamera.getMaxZoom();
    }

    public ArrayList<VZRecordingPreset> getSupportedPresets() {
        return this.mCamera.getSupportedPresets();
    }

    public ArrayList<Integer> getZoomRatios() {
        return this.mCamera.getZoomRatios();
    }

    public boolean hasPresets() {
        return this.mCamera.hasPresets();
    }

    /**
     * Must run before onResume and before any method that touches mCamera. Status -1 matches no
     * case in the frame switch, so frames draw nothing until surfaceCreatedInternal sets OFF or
     * UPDATE_SURFACE. Filter ids start equal at 0.
     */
    public void initialize(MovieEncoder.IMovieEncoderCallback iMovieEncoderCallback, CameraSurfaceView CameraSurfaceView) {
        MovieTimer.getInstance().setCurrentTime(-1L);
        synchronized (mReadyLock) {
            mFirstFrameRendered = false;
            mCamera = CameraFactory.getCamera(CameraSurfaceView.getContext());
            mSurfaceView = CameraSurfaceView;

            mCameraTexture = -1;
            mRecordingStatus = -1;
            mRecordingEnabled = false;

            mIncomingSizeUpdated.set(false);
            mIncomingHeight = -1;
            mIncomingWidth = -1;

            mCurrentFilter = 0;
            mNewFilter = 0;

            initializeInternal(iMovieEncoderCallback);
            mReadyLock.notify();
        }
    }

    public boolean isExposureSupported() {
        return this.mCamera.isExposureSupported();
    }

    public boolean isFlashOn() {
        return this.mCamera.isFlashOn();
    }

    public boolean isFlashSupported() {
        return this.mCamera.isFlashSupported();
    }

    public boolean isFocusSupported() {
        return this.mCamera.isFocusSupported();
    }

    public boolean isFrontCamera() {
        return this.mCamera.isFrontCamera();
    }

    /**
     * Reports whether the looper thread is running: run() sets the flag before Looper.loop and
     * clears it after the loop quits.
     */
    public boolean isInitialized() {
        synchronized (mReadyLock) {
            boolean initialized = mInitialized;
            mReadyLock.notify();
            return initialized;
        }
    }

    /**
     * PREVIEW and UPDATE_SURFACE do not count. After pauseRecording, the next frame moves PAUSED
     * to PREVIEW, and from then on this returns false.
     */
    public boolean isRecording() {
        return this.mRecordingStatus == RECORDING_ON
                || this.mRecordingStatus == RECORDING_RESUMED
                || this.mRecordingStatus == RECORDING_PAUSED;
    }

    public boolean isResolutionSupported(int width) {
        return this.mCamera.isResolutionSupported(width);
    }

    public boolean isZoomSupported() {
        return this.mCamera.isZoomSupported();
    }

    public void liveDraw(boolean enable) {
        this.mLiveDraw = enable;
    }

    public void normalDraw(boolean enable) {
        this.mDraw = enable;
    }

    /**
     * Per-frame entry, for real frames from the SurfaceTexture and for simulated ones with null.
     * It latches the camera image only if the effects manager wants a new frame. It then handles
     * frame skipping, filter changes and layout, and advances the recording state machine.
     * NullPointerException and GlException drop the frame silently.
     */
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        System.currentTimeMillis();
        if (surfaceTexture != null) {
            mCurrentVideoTimeStamp = surfaceTexture.getTimestamp();
        } else {
            // simulated frame, advance by 40 ms
            mCurrentVideoTimeStamp += 40000000;
        }

        boolean update = true;
        try {
            // These early returns leave update true, so no simulated frame is scheduled until a
            // real one arrives.
            if (mEglCore == null) return;

            if (mPreviewWindowSurface == null) {
                return;
            }


            mPreviewWindowSurface.makeCurrent();
            // When this is false, the camera image stays unlatched, the last texture is reused,
            // and a simulated frame is posted at the end.
            update = mEffectManager.shouldUpdateVideoFrame();
            if ((this.mSurfaceTexture != null) && (update)) {
                try {
                    this.mSurfaceTexture.updateTexImage();
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }

            // The dropped frame sets mCurrentFilter to -1, so the next frame calls updateFilter.
            // mSkippedFrame makes that frame report onFirstFrameAfterFlip.
            if (mSkipFrame) {
                mSkipFrame = false;
                this.mCurrentFilter = -1;
                mSkippedFrame = true;
                return;
            }

            if (mCurrentFilter != mNewFilter) {
                updateFilter();
                // A filter change also forces a relayout, because updateFilter can change the
                // orientation and viewport the effects manager uses.
                mIncomingSizeUpdated.set(true);
            }

            if (mIncomingSizeUpdated.get()){
                mIncomingSizeUpdated.set(false);
                // The flag is cleared before the call. A true result means sizes are still
                // unknown; the next size report sets the flag again.
                if (updateVideoSize())
                {
                    return;
                }
            }


            if (mRecordingEnabled) {
                switch (this.mRecordingStatus) {

                    // The frame that starts recording draws nothing itself. resetCamera(true) runs
                    // only after the encoder surface exists.
                    case RECORDING_OFF: {
                        startRecording();
                        mEffectManager.resetCamera(true);
                        break;
                    }

                    case RECORDING_ON: {
                        recordingPreview(this.mSurfaceTexture);
                        break;
                    }

                    // The context is rebuilt on this frame, and encoding resumes on the next one.
                    case RECORDING_UPDATE_SURFACE: {
                        updateSharedContext();
                        mRecordingStatus = RECORDING_ON;
                        break;
                    }

                    // The pause timestamp is the frame time of the first paused frame. Audio
                    // pauses on the same frame.
                    case RECORDING_PAUSED: {
                        mAudioRecorder.pauseRecording();
                        mPauseTimeStamp = mCurrentVideoTimeStamp;
                        mRecordingStatus = RECORDING_PREVIEW;
                        break;
                    }

                    case RECORDING_RESUMED: {
                        mAudioRecorder.resumeRecording();
                        mEffectManager.resetCamera(false);
                        mRecordingStatus = RECORDING_ON;
                        // For example, a pause frame at 10 s and a resume frame at 13 s add 3 s to
                        // the offset that recordingPreview subtracts.
                        mVideoTimestampOffset += mCurrentVideoTimeStamp - mPauseTimeStamp;
                        break;
                    }

                    case RECORDING_PREVIEW: {
                        normalPreview();
                        break;
                    }
                }
            } else {
                // With recording disabled, any active or paused status ends the session through
                // stopRecording. That sets status to OFF, and plain preview resumes on the next
                // frame. Status -1 matches no case.
                switch (this.mRecordingStatus) {
                    case RECORDING_OFF: {
                        normalPreview();
                        break;
                    }

                    case RECORDING_ON:
                    case RECORDING_PAUSED:
                    case RECORDING_RESUMED:
                    case RECORDING_UPDATE_SURFACE: {
                        stopRecording();
                        break;
                    }

                    case RECORDING_PREVIEW: {
                        stopRecording();
                        break;
                    }
                }
            }

            if ((mLiveDraw) && (this.mPreviewChangesCallback != null)) {
                this.mPreviewChangesCallback.drawLivePreview();
            }

            if (mSkippedFrame) {
                mSkippedFrame = false;
                if (mInterfaceCameraCallback != null) {
                    mInterfaceCameraCallback.onFirstFrameAfterFlip();
                }
            }

            // Runs once per initialize or onResume. The first drawn frame invalidates the view,
            // notifies the interface callback and removes the colour overlay applied on resume.
            if (!mFirstFrameRendered) {
                mFirstFrameRendered = true;
                invalidateSurfaceView();
                if (this.mInterfaceCameraCallback != null)
                    this.mInterfaceCameraCallback.onFirstFrameRendered();
                else new NullPointerException().printStackTrace();
                if (mColorCallback != null)
                    mColorCallback.removeColor();
            }

        } catch (NullPointerException e) {
        } catch (GlException e) {
        }
        if (!update) {
            // mCameraCallbackHandler uses the same looper, so the simulated frame runs on the
            // render thread 40 ms later.
            this.mCameraCallbackHandler.postDelayed(cameraCallbackSimulator, 40L);
        }
    }

    /**
     * Starts teardown without waiting, and does nothing while mBlockingMode is on. The current
     * preview size is saved as the default preset first. Message 13 frees EGL, then message 5
     * releases the camera and quits the looper; message 5 is sent only if the camera was opened.
     */
    public void onPause() {
        if (this.mBlockingMode) return;
        setDefaultPreset(getCameraPreviewWidth(), getCameraPreviewHeight());

        if (!this.mInitialized) return;
        else {
            synchronized (mReadyLock) {
                if (mRecorderHandler != null) {
                    mRecorderHandler.sendMessage(mRecorderHandler.obtainMessage(13));
                    if (this.mCameraOpened) {
                        mRecorderHandler.sendMessage(mRecorderHandler.obtainMessage(5));
                    }
                }
                mReadyLock.notify();
            }
        }
    }

    /**
     * Same teardown as onPause, but blocking and without the mBlockingMode check. The handler and
     * camera flag are read under mReadyLock. mWaitLock stays held from before message 5 until
     * wait(), and releaseCamera needs that lock to notify, so the notify cannot come before the
     * wait.
     */
    public void onPauseSync() {
        setDefaultPreset(getCameraPreviewWidth(), getCameraPreviewHeight());

        if (!this.mInitialized) return;
        else {
            synchronized (mWaitLock) {
                Handler localHandler;
                boolean cameraOpened;
                synchronized (mReadyLock) {
                    localHandler = mRecorderHandler;
                    cameraOpened = mCameraOpened;
                    mReadyLock.notify();
                }
                if ((localHandler != null)) {
                    localHandler.sendMessage(localHandler.obtainMessage(13));
                    if (cameraOpened) {
                        localHandler.sendMessage(localHandler.obtainMessage(5));
                        try {
                            mWaitLock.wait();
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                mWaitLock.notify();
            }

        }

    }


    /**
     * Returns at once if the looper thread already runs. The thread starts inside the synchronized
     * block, so run() cannot notify before this thread waits. Once the handler exists, message 4
     * opens the camera.
     */
    public void onResume() {
        if (this.mInitialized) return;
        mFirstFrameRendered = false;
        if (this.mColorCallback != null) this.mColorCallback.applyColor();
        this.mCurrentFlavor = DZDazzleApplication.getmActiveFlavourInfo();
        Thread localThread = new Thread(this, "MediaRecorder" + sThreadCount++);

        synchronized (mReadyLock) {
            try {
                localThread.start();
                mReadyLock.wait();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
        Handler localHandler = mRecorderHandler;
        if (localHandler != null) localHandler.sendMessage(localHandler.obtainMessage(4));
    }

    /**
     * Called from the caller's thread; the next frame pauses audio and records the pause time. The
     * preview goes back to the sensor-based matrix, and updateOrientation picks the paused-state
     * rotation.
     */
    public void pauseRecording() {
        mRecordingStatus = RECORDING_PAUSED;
        mRecordingPaused = true;
        if (this.mFrontCamera) {
            this.mSTMatrix = this.DISPLAY_MATRIX.frontMatrices[this.mCameraOrientationIndex];
        } else {
            this.mSTMatrix = this.DISPLAY_MATRIX.backMatrices[this.mCameraOrientationIndex];
        }
        updateOrientation();
    }

    /**
     * Drops the encoder, the audio router and all callbacks under the lock, then tears down the
     * thread with onPause. After this, recording calls that use movieEncoder need initialize to
     * run again.
     */
    public void release() {
        synchronized (this.mReadyLock) {
            this.movieEncoder = null;
            if (this.mAudioFrameRouter != null) {
                this.mAudioFrameRouter.release();
                this.mAudioFrameRouter.setEffectManager(null);
                this.mAudioFrameRouter = null;
            }
            cleanupCallbacks();
            this.mReadyLock.notify();
        }
        onPause();
    }

    /**
     * Effect type 1 clears the video filter, 0 resets audio to the effect info for id 100, and any
     * other value does both. The audio recorder's filter is cleared directly as well when one is
     * active.
     */
    public void removeFilter(int effectType) {
        if (effectType == 1) {
            changeFilterMode(0);
            if (this.mAudioRecorder != null) this.mAudioRecorder.changeFilter(0);
        } else if (effectType == 0) {
            selectFilterAudio(DZDataProvider.audioEffectInfoForEffect(100));
        } else {
            changeFilterMode(0);
            selectFilterAudio(DZDataProvider.audioEffectInfoForEffect(100));
            if (this.mAudioRecorder != null) this.mAudioRecorder.changeFilter(0);
        }
    }

    /**
     * Goes back to the matrix for the rotation frozen at recording start and points the effects
     * viewport at the encoder surface again. The next frame resumes audio and extends the
     * timestamp offset.
     */
    public void resumeRecording() {
        mRecordingStatus = RECORDING_RESUMED;
        mRecordingPaused = false;
        if (mFrontCamera) {
            mSTMatrix = DISPLAY_MATRIX.frontMatrices[(mRecordingRotation / 90)];
        } else {
            mSTMatrix = DISPLAY_MATRIX.backMatrices[(mRecordingRotation / 90)];
        }
        if (mEffectManager != null) {
            if (mInputWindowSurface != null) {
                this.mEffectManager.setViewport(0, 0, this.mInputWindowSurface.getWidth(), this.mInputWindowSurface.getHeight());
            }
        }
        updateOrientation();
    }

    /**
     * Looper thread body. Both handlers are bound to this looper. Queued messages are replayed in
     * order before the notify that releases onResume. Looper.loop returns once message 5 quits the
     * looper; the state is then cleared and onClosed is reported.
     */
    public void run() {
        Looper.prepare();
        synchronized (this.mReadyLock) {
            mInitialized = true;
            mRecorderHandler = new RecorderHandler(this);
            mCameraCallbackHandler = new RecorderHandler(this);
            for (Message localMessage : this.mQueuedMessages) {
                localMessage.setTarget(this.mRecorderHandler);
                this.mRecorderHandler.sendMessage(localMessage);
            }
            this.mQueuedMessages.clear();
            this.mReadyLock.notify();
        }
        Looper.loop();
        synchronized (this.mReadyLock) {
            mInitialized = false;
            mRecorderHandler = null;
            this.mReadyLock.notify();
        }
        if (this.mInterfaceCameraCallback != null)
            this.mInterfaceCameraCallback.onClosed();
    }

    /**
     * The filter is always stored for the next startRecordingAudio. It reaches the effects manager
     * at once only while recording is enabled and the lookup by "FILTER_ID" succeeds.
     */
    public void selectFilterAudio(HashMap<String, Object> audioFilter) {

        this.mCurrentAudioFilter = audioFilter;
        if (this.mRecordingEnabled) {
            HashMap<String, Object> localHashMap = DZDataProvider.audioEffectInfoForEffect((Integer) audioFilter.get("FILTER_ID"));
            if ((localHashMap != null) && (this.mEffectManager != null))
                this.mEffectManager.setAudioEffect(localHashMap);
        }
    }

    /**
     * Raises the layout flag only when the mode actually changes, so setting the same mode again
     * causes no relayout.
     */
    public void setAspectMode(int aspectMode) {
        if (this.mAspectMode != aspectMode) {
            this.mAspectMode = aspectMode;
            this.mIncomingSizeUpdated.set(true);
        }
    }

    public void setBlockingMode(boolean state) {
        this.mBlockingMode = state;
    }

    /**
     * Replays events that already happened for a late listener: first frame, initialization, and
     * open plus presets once the camera reports a nonzero preview height. The argument must be
     * non-null, and initialize must have run.
     */
    public void setCallback(ICameraCallback iCameraCallback) {
        this.mInterfaceCameraCallback = iCameraCallback;
        if (this.mFirstFrameRendered) {
            this.mInterfaceCameraCallback.onFirstFrameRendered();
        }
        if (this.mFinishedInit) {
            this.mInterfaceCameraCallback.onInitialized();
        }

        if (this.mCamera.getCameraPreviewHeight() != 0) {
            this.mInterfaceCameraCallback.onOpened();
            this.mInterfaceCameraCallback.onPresetsUpdated();
        }
    }

    public void setColorCallback(ColorCallback colorCallback) {
        this.mColorCallback = colorCallback;
    }

    public void setDefaultCamera(boolean enabled) {
        this.mCamera.setDefaultCamera(enabled);
    }

    public void setDefaultPreset(int width, int height) {
        this.mCamera.setDefaultPreset(width, height);
    }

    /**
     * The int is boxed to Integer here, and the handler unboxes it for message 20. Zoom works the
     * same way with message 19.
     */
    public void setExposure(int value) {
        sendMessage(20, value);
    }

    public void setFocus(float x, float y) {
        sendMessage(21, new float[]{x, y});
    }

    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener listener) {
        this.mInstantActionListener = listener;
    }

    /**
     * Publishes the current state to a new listener through the looper: orientation always, the
     * camera texture if one exists, and the EGL core if one exists. Nothing is sent while the
     * looper thread is down.
     */
    public void setPreviewChangesCallback(IPreviewChangesCallback iPreviewChangesCallback) {
        this.mPreviewChangesCallback = iPreviewChangesCallback;
        if (this.mRecorderHandler != null) {
            this.mRecorderHandler.sendMessage(mRecorderHandler.obtainMessage(11));
            if (this.mCameraTexture != -1) {
                this.mRecorderHandler.sendMessage(this.mRecorderHandler.obtainMessage(12));
            }
            if (this.mEglCore != null)
                this.mRecorderHandler.sendMessage(mRecorderHandler.obtainMessage(10));
        }
    }

    /**
     * Target view size and portrait flag used by updateVideoSize, and by setFocusInternal's view
     * mapping. A relayout is flagged for the next frame.
     */
    public void setRecordingProperties(int width, int height, boolean isPortrait) {
        this.mWidth = width;
        this.mHeight = height;
        this.mPortrait = isPortrait;
        this.mIncomingSizeUpdated.set(true);
    }

    public void setUseLocalResource(boolean enabled) {
        this.mUseLocalResource = enabled;
    }

    public void setZoom(int level) {
        sendMessage(19, level);
    }

    public void startEncoding(File file, boolean v) {
        movieEncoder.prepareForEncoding(file, v);
    }

    /**
     * Runs on the UI thread. It stores the view size and passes it on with height first, the same
     * order stopRecording and surfaceCreatedInternal use.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.mViewWidth = width;
        this.mViewHeight = height;
        setVideoViewSize(this.mViewHeight, this.mViewWidth);
    }

    /**
     * The UI-side step runs on the view's queue and enables onDraw. The EGL work goes to the
     * looper thread as message 6, or waits in the queue if the thread has not started.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                if (MediaRecorder.this.mSurfaceView != null) {
                    MediaRecorder.this.mSurfaceView.setWillNotDraw(false);
                    MediaRecorder.this.mSurfaceView.invalidate();
                }
            }
        });

        sendMessage(6, holder);
    }

    /**
     * Unlike sendMessage, this is not queued: with no handler running, the destroy event is
     * dropped.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.mRecorderHandler != null)
            this.mRecorderHandler.sendMessage(mRecorderHandler.obtainMessage(7, holder));
    }

    public void toggleFlash() {
        sendMessage(16, null);
    }

    public void updateFlavor(HashMap<String, Object> currentFlavorInfo) {
        sendMessage(8, currentFlavorInfo);
    }

    /**
     * Carries two ints in arg1 and arg2. Unset messages are queued the same way as in the object
     * variant.
     */
    private void sendMessage(int message, int param1, int param2) {
        Message msg = Message.obtain(null, message, param1, param2);
        if (this.mRecorderHandler != null) {
            msg.setTarget(this.mRecorderHandler);
            this.mRecorderHandler.sendMessage(msg);
        } else {
            mQueuedMessages.add(msg);
        }
    }

    /**
     * applyColor runs on resume and on camera release; removeColor runs after the first frame is
     * drawn.
     */
    public interface ColorCallback {

        void applyColor();

        void removeColor();
    }

    /**
     * Holds the recorder through a weak reference, so queued messages do not keep it alive. Each
     * what-code calls one internal method on the looper thread, and codes with no case are
     * ignored. Runnables posted to this handler bypass handleMessage.
     */
    private static class RecorderHandler extends Handler {

        private WeakReference recorderRef;

        RecorderHandler(MediaRecorder recorder) {
            this.recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message message) {
            MediaRecorder recorder = (MediaRecorder) this.recorderRef.get();
            if (recorder == null) return;

            switch (message.what) {

                case 4:
                    recorder.initializeCamera();
                    break;
                // Releases the camera, clears the reference so later messages are ignored, and
                // quits the looper so run() continues past Looper.loop.
                case 5:
                    recorder.releaseCamera();
                    recorderRef.clear();
                    Looper.myLooper().quit();
                    break;

                case 6:
                    recorder.surfaceCreatedInternal((SurfaceHolder) message.obj);
                    break;

                case 7:
                    recorder.surfaceDestroyedInternal((SurfaceHolder) message.obj);
                    break;

                case 8:
                    recorder.updateFlavorInternal((HashMap<String, Object>) message.obj);
                    break;

                case 10:
                    recorder.previewChangesEgl();
                    break;

                case 11:
                    recorder.previewChangesOrientation();
                    break;

                case 12:
                    recorder.previewChangesTexture();
                    break;

                case 13:
                    recorder.releaseEgl();
                    break;

                case 14:
                    recorder.changePresetInternal(message.arg1, message.arg2);
                    break;

                case 15:
                    recorder.flipCameraInternal();
                    break;

                case 16:
                    recorder.toggleFlashInternal();
                    break;

                case 17:
                    recorder.setDefaultCameraInternal((Boolean) message.obj);
                    break;

                case 18:
                    recorder.setDefaultPresetInternal(message.arg1, message.arg2);
                    break;

                case 19:
                    recorder.setZoomInternal((Integer) message.obj);
                    break;

                case 20:
                    recorder.setExposureInternal((Integer) message.obj);
                    break;

                // The two-element array built by setFocus holds the x and y of the focus point.
                case 21:
                    float[] coordinates = (float[]) message.obj;
                    recorder.setFocusInternal(coordinates[0], coordinates[1]);
                    break;
            }
        }

    }
}
