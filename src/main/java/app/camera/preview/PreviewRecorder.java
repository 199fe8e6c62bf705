/*
 * Drives a camera preview and, in record mode, a video encode from one dedicated Looper thread
 * started by startThread; attachCamera comes first, since it creates the camera controller,
 * encoder, audio sink and listeners. Public setters mostly queue messages, held in pendingMessages
 * until run() creates the PreviewHandler, which then calls the private methods on that thread. A
 * created SurfaceHolder leads to initSurface, which builds the screen surface, viewport, effect
 * pipeline and camera texture. Each camera frame enters onFrameAvailable, which applies pending
 * filter and size changes and steps a state machine that starts, feeds, pauses, resumes or stops
 * the encoder. stopThread queues teardown and camera release, and the release message quits the
 * looper.
 */
package app.camera.preview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import app.audio.TimeKeeper;
import app.audio2.AudioMixer;
import app.audio2.CameraEffect;
import app.audio2.EffectPipeline;
import app.audio2.MovieEncoder;
import app.camera2.Camera2Controller;
import app.camera2.CameraController;
import app.camera2.CameraFactory;
import app.camera2.CameraListener;
import app.camera2.RotationListener;

import com.obnevex.multimedia.utils.MediaInfo;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.liverecorder.AudioRecordSink;
import com.obnevex.vizmato.opengl.EglCore;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlViewport;
import com.obnevex.vizmato.opengl.TextureRenderer;
import com.obnevex.vizmato.opengl.WindowSurface;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videoEffect.Orientation;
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
 * Camera preview and recording control, driven from its own GL thread.
 */
public class PreviewRecorder implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, Runnable {

    /**
     * Lifecycle callbacks: onStart fires when startThread begins and when releaseResources runs,
     * and onStop fires once the first frame has been handled.
     */
    public interface RecordingListener {
        void onStart();
        void onStop();
    }

    /**
     * Encoder input surface, non-null from startEncoding until stopEncoding or tearDownRecorder
     * releases it.
     */
    private WindowSurface cameraSurface;

    /**
     * Crop bounds read back from the pipeline in updateViewport outside record mode, used as the
     * viewport rectangle for every on-screen draw.
     */
    private Rect cropRect;
    /**
     * On-screen EGL surface built from the SurfaceHolder in initSurface; while it is non-null,
     * initSurface returns without rebuilding anything.
     */
    private WindowSurface outputSurface;
    private GlViewport viewport;
    private EffectPipeline filterPipeline;
    private CameraEffect recordingView;
    /**
     * Frame times in nanoseconds: frameTimestamp is the latest frame, pauseTimestamp the frame at
     * which a pause took effect, and pausedDuration the sum of all pauses, which renderFrame
     * subtracts before asking the encoder for a relative time.
     */
    private long frameTimestamp;
    private long pauseTimestamp;
    private long pausedDuration;
    /**
     * notifyFlip is set by a frame dropped for a flip and reported as onFirstFrameAfterFlip by the
     * next handled frame; firstFrameSent lets the first-frame callbacks fire once per attachCamera
     * or startThread.
     */
    private boolean notifyFlip;
    private boolean firstFrameSent;

    private AudioRecordSink liveRecorder;
    private AudioMixer effectRenderer;
    private CameraListener eventListener;
    private RotationListener rotationListener;
    private CameraListener controllerListener;
    private EffectPipeline.PlaybackListener filterListener;
    /**
     * One of the STATE_ constants, or -1 after attachCamera; volatile because public methods such
     * as isEncoding, pauseEncoding and resumeEncoding read or write it without going through the
     * handler.
     */
    private volatile int state;
    private MovieEncoder encoderSession;
    /**
     * Texture owned by the viewport, also given to the pipeline as its overlay texture; -1 after
     * teardown.
     */
    private int inputTextureId;

    private boolean flipped;
    /**
     * onFrameAvailable compares filterId with defaultFilterId on each frame and any mismatch
     * reapplies the default filter, so startEncoding, a flip and recreateEglContext assign -1 or 0
     * to filterId to force that reapply when it differs.
     */
    private int defaultFilterId;
    private int filterId;
    /**
     * 0 crops the frame to fill the view, 1 fits it inside, any other value gives an empty
     * viewport; see updateViewport.
     */
    private int scaleMode = 1;
    /**
     * View area in pixels from setFocusArea; -1 until set, which keeps updateViewport from
     * computing anything.
     */
    private int viewWidth = -1, viewHeight = -1;
    private boolean fitInside = false;
    private boolean rotatedFlag = false;
    private boolean frontCamera = false;
    /**
     * Offsets last sent to the pipeline with setOffsets; each is 1 or -1, and updateOrientation
     * compares against them to avoid resending (1, 1).
     */
    private int flipX = 1, flipY = 1;

    private HashMap<String, Object> filterParams;
    private HashMap<String, Object> flavourInfo;

    /**
     * States of the per-frame machine in onFrameAvailable; each REQUESTED state and RESCHEDULED
     * lasts one handled frame before being replaced.
     */
    private static final int STATE_HALTED = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_RESCHEDULED = 2;
    private static final int STATE_PAUSE_REQUESTED = 3;
    private static final int STATE_RESUME_REQUESTED = 4;
    private static final int STATE_PAUSED = 5;

    //SurfaceTexture variables
    private SurfaceTexture surfaceTexture;
    /**
     * -1 until initSurface creates the external texture from the pipeline; ensureSurfaceTexture
     * builds no SurfaceTexture while it is -1.
     */
    private int cameraTextureId;
    private EglCore eglCore;
    private CameraController cameraController;
    /**
     * textureMatrix is a row of orientationTable chosen by quarter turns, from the mirrored rows
     * for front cameras; transformMatrix is set to identity in initPipeline and passed to every
     * viewport draw.
     */
    private float[] textureMatrix;
    private float[] transformMatrix = new float[16];

    private final MatrixTable orientationTable = new MatrixTable();
    private int currentCameraRotation;
    private int currentRotationDiff;
    /**
     * Rotation values copied when encoding starts or stops, so the encoded orientation does not
     * follow the device during a recording.
     */
    private int frozenRotationDiff = 0;
    private int frozenCameraRotation = 0;
    /**
     * Camera preview size, -1 until onReset reports one; setPreviewSize derives outputWidth and
     * outputHeight from it.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean rotated90 = false;
    /**
     * Sensor orientation in quarter turns (0 to 3), computed in onStarted; front cameras add a
     * half turn first.
     */
    private int rotationSteps = 0;
    //Surface variables
    private int surfaceWidth;
    private int surfaceHeight;
    private CameraSurfaceView cameraView;
    private int outputWidth;
    private int outputHeight;

    /**
     * Set whenever view size, preview size, scale mode or filter changes; the next frame clears it
     * and recomputes the viewport. Atomic because setters on other threads set it while the
     * recorder thread reads and clears it.
     */
    private AtomicBoolean pendingResize = new AtomicBoolean();
    private Handler handler;
    private Handler uiHandler;

    private boolean recordMode = false;

    /**
     * threadLock guards the handler handoff between startThread and run() and is notified after
     * most lifecycle steps; surfaceLock is taken only in releaseResources, around threadLock.
     */
    private final Object threadLock = new Object();
    private final Object surfaceLock = new Object();
    private boolean threadAlive = false;

    private boolean cameraReady = false;
    private boolean flipRequested = false;
    private boolean frameCallbackEnabled = true;
    private boolean skipNextFrame = false;

    private Timer focusTimer = null;
    private boolean focusTimerDone = false;
    private static int threadCount = 0;
    private boolean initialized = false;
    private boolean suppressUpdates = false;
    /**
     * Messages queued while no handler exists; run() retargets and sends them in order, then
     * clears the list.
     */
    private ArrayList<Message> pendingMessages = new ArrayList<>();
    private boolean previewEnabled = true;

    private RecordingListener recordingListener;
    /**
     * Posted 40 ms after a frame that arrived while the pipeline was not ready, so a frame is
     * tried again even if the camera sends no new one; the null argument makes onFrameAvailable
     * advance frameTimestamp by 40 ms instead of reading it.
     */
    private final Runnable retryFrameRunnable = new Runnable() {
        @Override
        public void run() {
            onFrameAvailable(null);
        }
    };

    /**
     * These three helpers forward the EGL core, the texture transform and the camera texture to
     * the recording view when one is set; they run on the recorder thread through
     * MSG_EGL_CONTEXT_READY, MSG_UPDATE_RECORDING_MATRIX and MSG_RECORDING_VIEW_READY.
     */
    private void updateRecordingContext() {
        if (recordingView != null) recordingView.attachRenderer(eglCore);
    }

    private void updateRecordingMatrix() {
        if (recordingView != null) recordingView.setTransform(textureMatrix, currentCameraRotation);
    }

    private void updateCameraTexture() {
        if (recordingView != null) recordingView.setCameraTexture(cameraTextureId);
    }

    /**
     * Draws one recorded frame twice: first the pipeline output onto the screen surface with the
     * frozen rotation, then the viewport texture into the encoder surface with a presentation
     * time. The encoder surface is left current on return.
     */
    private void renderFrame(SurfaceTexture surfaceTexture) throws GlException {
        final int width = cameraSurface.getWidth();
        final int height = cameraSurface.getHeight();
        if (outputSurface != null) {
            outputSurface.makeCurrent();
            // frozenRotationDiff, copied in startEncoding, keeps the encoded rotation fixed for
            // the whole recording even if the device turns.
            filterPipeline.setRotation(frozenRotationDiff);
            filterPipeline.drawFrame(cameraTextureId, textureMatrix);
            this.viewport.setViewport(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
            this.viewport.drawFrameWithRotation(inputTextureId, transformMatrix, frozenRotationDiff);
            outputSurface.swapBuffers();
        }
        cameraSurface.makeCurrent();
        // Pauses are removed from the frame time here before the encoder converts it; a relative
        // time of 0 sends nothing to the encoder for this frame.
        final long timestamp = encoderSession.getRelativeTime(frameTimestamp - pausedDuration);
        if (timestamp == 0) return;

        // With filter 49 every other frame is dropped
        skipNextFrame = !skipNextFrame && filterId == 49;
        if (skipNextFrame) return;
        // The encoder draw fills the whole encoder surface, unlike the cropped screen draw above.
        this.viewport.setViewport(0, 0, width, height);

        this.viewport.drawFrame(inputTextureId, transformMatrix, flipped);
        cameraSurface.setPresentationTime(timestamp);
        cameraSurface.swapBuffers();
        encoderSession.setStreamEnd(false);
    }

    /**
     * Replaces any EGL core with a new one sharing the current thread's context, then calls
     * surfaceCreated for the view's holder, which queues MSG_SURFACE_CREATED so initSurface runs
     * after this message. A GlException leaves eglCore null, and onFrameAvailable then returns
     * early on every frame.
     */
    private void createEglContext() {
        try {
            if (eglCore!= null) {
                eglCore.release();
                eglCore = null;
            }

            eglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);

            synchronized (threadLock) {
                if (cameraView != null && cameraView.getHolder() != null) surfaceCreated(cameraView.getHolder());
                threadLock.notify();
            }
            updateRecordingContext();
        } catch (GlException error) {

        }
    }

    /**
     * Final camera release before the looper quits. Resetting the preview size to -1 keeps
     * updateViewport from using stale sizes, and cameraReady false makes switchCamera and
     * applyExposure do nothing.
     */
    private void releaseResources() {
        synchronized (surfaceLock) {
            synchronized (threadLock) {
                if (recordingListener != null) recordingListener.onStart();
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                previewHeight = -1;
                previewWidth = -1;
                cameraReady = false;
                cameraController.release();
                threadLock.notify();
            }
            surfaceLock.notify();
        }
    }

    /**
     * Releases in dependency order: any running encode first, then the pipeline's link to the live
     * recorder, the pipeline, the encoder and screen surfaces, the viewport and finally the EGL
     * core they were built on. Setting both texture ids to -1 keeps ensureSurfaceTexture from
     * building on a released texture.
     */
    private void tearDownRecorder() {
        if (isEncoding()) stopEncoding();

        if (recordingView != null) recordingView.pauseEffect();

        if (liveRecorder != null) {
            liveRecorder.setSink(null);
        }
        if (filterPipeline != null) {
            filterPipeline.setListener(null);
            filterPipeline.release(true);
            filterPipeline = null;
        }

        if (cameraSurface != null) {
            cameraSurface.release();
            cameraSurface = null;
        }

        if (viewport != null) {
            viewport.release(true);
            viewport = null;
        }

        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        cameraTextureId = -1;
        inputTextureId = -1;
    }

    /**
     * Message.obtain with a null handler leaves the target unset; it is set here, or in run() when
     * a held message is finally sent.
     */
    private void queueMessage(int what, int arg1, int arg2) {
        final Message message = Message.obtain(null, what, arg1, arg2);
        if (handler != null) {
            message.setTarget(handler);
            handler.sendMessage(message);
        } else {
            pendingMessages.add(message);

        }
    }

    /**
     * Same routing as queueMessage; a null payload obtains a message without obj.
     */
    private void queueMessageWithPayload(int what, Object payload) {
        final Message message;
        if (payload != null) {
            message = Message.obtain(null, what, payload);
        } else {
            message = Message.obtain(null, what);
        }

        if (handler != null) {
            message.setTarget(handler);
            handler.sendMessage(message);
        } else {
            pendingMessages.add(message);
        }
    }
    /**
     * Output size for the encoder: with the device turned 90 or 270 degrees the larger side
     * becomes the width, otherwise the smaller one. A 1920x1080 preview gives 1920x1080 when
     * rotated90 and 1080x1920 when not, and a 1080x1920 preview gives the same two results.
     */
    private void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        if (rotated90) {
            if(width>height)
            {
                outputWidth =width;
                outputHeight= height;
            }
            else {
                outputWidth = height;
                outputHeight = width;
            }
        } else {
            if (width > height) {
                outputWidth = height;
                outputHeight = width;
            } else {
                outputWidth = width;
                outputHeight = height;
            }
        }
        // The next frame recomputes the viewport for the new size.
        pendingResize.set(true);
    }

    /**
     * Only hands the request to the controller; the size in use is read back from the controller
     * in onReset.
     */
    private void trySetPreviewSize(int width, int height) {
        cameraController.trySetPreviewSize(width, height);
    }

    /**
     * Creates the SurfaceTexture once a camera texture exists, makes this object its frame
     * listener and hands it to the camera. On later calls it only reattaches the existing texture
     * while the camera is not previewing.
     */
    private void ensureSurfaceTexture() {
        if (surfaceTexture == null && cameraTextureId != -1) {
            surfaceTexture = new SurfaceTexture(cameraTextureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            cameraController.setPreviewTexture(surfaceTexture);
        }
        else if (!cameraController.isPreviewing())
        {
            if (surfaceTexture != null) cameraController.setPreviewTexture(surfaceTexture);
        }
    }

    /**
     * Drops every listener and the view; the null checks around these fields then skip the work of
     * callbacks still pending on the thread.
     */
    private void clearListeners() {
        eventListener = null;
        controllerListener = null;
        rotationListener = null;
        recordingView = null;
        filterListener = null;
        cameraView = null;
    }

    private void setZoom(int zoom) {
        cameraController.setZoom(zoom);
    }

    /**
     * A switch requested before the camera is ready only sets flipRequested; either way the next
     * handled frame is dropped and sets filterId to -1, so the following frame reapplies the
     * default filter and resizes the viewport.
     */
    private void switchCamera() {
        if (cameraReady) cameraController.switchCamera();
        flipRequested = true;
    }

    /**
     * Maps a ±1000 range onto the viewWidth by viewHeight area: x' = x·viewWidth/2000 +
     * viewWidth/2, so -1000 goes to 0, 0 to the centre and 1000 to viewWidth. Camera2 front cameras
     * are flipped vertically first, and every point is rotated by the sensor quarter turns. The
     * inverse takes view points back into that range.
     */
    private void focusOnPoint(float x, float y) {
        final Matrix matrix = new Matrix();
        matrix.reset();
        if (cameraController.getClass().equals(Camera2Controller.class)) {
            matrix.setScale(1, cameraController.isFrontFacing() ? -1 : 1);
        }
        matrix.postRotate(rotationSteps * 90);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);

        final Matrix transform = new Matrix();
        matrix.invert(transform);

        // A 5 second timer reports onFocusFinished(false) unless the controller's onFocusFinished
        // sets focusTimerDone first; a new request cancels the previous timer. The task runs on
        // the Timer's own thread.
        focusTimerDone = false;
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer.purge();
            focusTimer = null;
        }
        focusTimer = new Timer();
        focusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!focusTimerDone) {
                    focusTimerDone = true;
                    focusTimer = null;
                    if (eventListener != null) eventListener.onFocusFinished(false);
                }
            }
        }, 5000);
        cameraController.focusAt(x, y, transform);
    }

    /**
     * Width and height go in the order the caller gives; every caller here passes the surface
     * height first.
     */
    private void notifySurfaceSize(int width, int height) {
        if (filterPipeline != null) filterPipeline.setTargetSize(width, height);
    }

    /**
     * Ignored until startCamera has marked the camera ready.
     */
    private void applyExposure(int value) {
        if (cameraReady) cameraController.setExposure(value);
    }

    private void attachCallbacks() {
        cameraController.start(controllerListener, rotationListener);
    }

    /**
     * Freezes the orientation for the recording. currentCameraRotation is an angle, so 270 selects
     * table row 3. Both current rotations are copied into the frozen fields used by renderFrame and
     * updateOrientation.
     */
    private void startEncoding() throws GlException {
        try {
            // A filterId of -1 makes the next frame reapply the default filter, unless that id is
            // itself -1, and recompute the viewport.
            filterId = -1;
            if(frontCamera)
            {
                // Example: a front camera at 90 degrees takes mirrored row 1; the row stays in
                // place until pauseEncoding or stopEncoding replaces it.
                textureMatrix = orientationTable.mirrored[currentCameraRotation / 90];
            }
            else {
                textureMatrix = orientationTable.normal[currentCameraRotation / 90];
            }

            frozenRotationDiff = currentRotationDiff;
            frozenCameraRotation = currentCameraRotation;
            pausedDuration = 0;

            // Uses the output size from setPreviewSize or the rotation listener, e.g. 1080x1920 for a
            // portrait preview, with a bitrate picked for that resolution.
            encoderSession.setVideoSize(outputWidth, outputHeight, MediaInfo.getBitrateForResolution(outputWidth, outputHeight));
            viewport.applyViewport(0, 0, outputWidth, outputHeight);
            // The encoder's input surface becomes the EGL window surface for recorded frames, and
            // making it current directs the GL setup that follows at it.
            cameraSurface = new WindowSurface(eglCore, encoderSession.getInputSurface(), true);
            cameraSurface.makeCurrent();

            // RECORDING is set only after the encoder surface exists, so a GlException from the
            // steps above leaves the state HALTED and the next frame tries again; onFrameAvailable
            // catches and ignores that exception.
            state = STATE_RECORDING;
            createEffectRenderer();
            // rotatedFlag keeps the landscape flag of the recording start, which updateOrientation
            // uses in record mode.
            rotatedFlag = rotated90;
            // While recording, the filter crop covers the full encoder surface instead of the
            // on-screen crop from updateViewport.
            filterPipeline.setCrop(0, 0, cameraSurface.getWidth(), cameraSurface.getHeight());
            // When the pipeline is not ready, the orientation is set here directly from the frozen
            // rotation, since this path does not call updateOrientation.
            if (!filterPipeline.isReady()) {
                Orientation orientation = Orientation.ANGLE_0;
                orientation.setRealLandscape(rotatedFlag);
                orientation.setFrontCamera(frontCamera);
                orientation.setRotation(frozenRotationDiff);
                filterPipeline.setOrientation(orientation);
            }

            if (controllerListener != null) controllerListener.onRecordingStarted();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the audio mixer for a new recording. When called from startEncoding, filterId is -1,
     * so that value goes to updateAudioEffect; the catalog entry for the stored FILTER_ID reaches
     * the pipeline only when the catalog has one.
     */
    private void createEffectRenderer() {
        effectRenderer = new AudioMixer(liveRecorder, flavourInfo);
        effectRenderer.setBufferSizeForEffect(defaultFilterId);
        encoderSession.updateAudioEffect(filterId);
        final HashMap<String, Object> param = EffectCatalog.getAudioFilter((Integer) filterParams.get("FILTER_ID"));
        if (param != null) {
            filterPipeline.setParams(param);
        }

        effectRenderer.start();
    }

    /**
     * Runs on the recorder thread from MSG_START_CAMERA. The listeners reach the controller before
     * openCamera is called, and an exception in any step is reported as onCameraError while
     * cameraReady stays true.
     */
    private void startCamera() {
        synchronized (threadLock) {
            try {
                cameraReady = true;
                filterId = -1;
                createEglContext();
                attachCallbacks();
                cameraController.openCamera();
                ensureSurfaceTexture();

                threadLock.notify();
            } catch (Exception e) {
                if (eventListener != null) eventListener.onCameraError();
            }
        }
    }

    /**
     * Returns to preview: the state becomes HALTED first, the mixer is stopped, the encoder is
     * asked to stop, and the on-screen size, viewport and orientation are restored. The live
     * rotation is then copied into the frozen fields and the texture transform goes back to the
     * sensor row before the encoder surface is released.
     */
    private void stopEncoding() {
        state = STATE_HALTED;
        releaseEffectRenderer();
        if (encoderSession != null) {
            encoderSession.requestStop();
        }
        notifySurfaceSize(surfaceHeight, surfaceWidth);
        updateViewport();
        updateOrientation();
        frozenRotationDiff = currentRotationDiff;
        frozenCameraRotation = currentCameraRotation;
        if(frontCamera)
        {
            textureMatrix = orientationTable.mirrored[rotationSteps];
        }
        else
        {
            textureMatrix = orientationTable.normal[rotationSteps];
        }
        rotatedFlag = rotated90;
        if (cameraSurface != null) {
            cameraSurface.release();
            cameraSurface = null;
        }
    }

    /**
     * Called from attachCamera. recordMode starts as whatever the encoder reports from isRunning,
     * and textureMatrix starts at row 0 until onStarted picks the sensor row.
     */
    private void initPipeline(MovieEncoder.ErrorListener errorListener) {
        encoderSession = new MovieEncoder(errorListener);
        liveRecorder = new AudioRecordSink(encoderSession);
        flavourInfo = Utils.getFirstFlavourMap();
        filterParams = EffectCatalog.getAudioFilter((Integer) flavourInfo.get("default_filter_id"));
        setRecordMode(encoderSession.isRunning());
        textureMatrix = orientationTable.normal[0];
        android.opengl.Matrix.setIdentityM(transformMatrix, 0);

        // Updates the rotation fields and output size immediately but sends the recording matrix
        // and orientation work to the recorder thread through the handler. The output size follows
        // setPreviewSize's rule: camera rotation 90 with a 1280x720 preview gives 1280x720,
        // rotation 0 gives 720x1280. Unlike setPreviewSize it leaves pendingResize unchanged.
        rotationListener = new RotationListener() {
            @Override
            public void onRotationChanged(int cameraRotation, int rotationDiff) {
                currentCameraRotation = cameraRotation;
                currentRotationDiff = rotationDiff;
                rotated90 = cameraController.getRotation() == 90 || cameraController.getRotation() == 270;
                if(rotated90)
                {
                    if(previewWidth>previewHeight)
                    {
                        outputWidth=previewWidth;
                        outputHeight=previewHeight;
                    }
                    else
                    {
                        outputWidth = previewHeight;
                        outputHeight = previewWidth;
                    }

                }
                else
                {
                    if(previewWidth>previewHeight)
                    {
                        outputWidth=previewHeight;
                        outputHeight=previewWidth;
                    }
                    else
                    {
                        outputWidth = previewWidth;
                        outputHeight = previewHeight;
                    }
                }
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_UPDATE_RECORDING_MATRIX));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateOrientation();
                            } catch (NullPointerException exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
            }
        };

        // Forwards controller events to eventListener, adding the recorder's own handling for
        // start, reset, focus and first frame.
        controllerListener = new CameraListener() {
            @Override
            public void onStarted() {
                if (eventListener != null) eventListener.onStarted();
                frontCamera = cameraController.isFrontFacing();
                if (frontCamera) {
                    // Front cameras add a half turn before dividing: a sensor orientation of 270
                    // gives (270+180)%360 = 90, so rotationSteps is 1; a back camera at 90 also
                    // gives 1.
                    rotationSteps = (((cameraController.getSensorOrientation() + 180) % 360) / 90);
                    textureMatrix = orientationTable.mirrored[rotationSteps];
                } else {
                    rotationSteps = (cameraController.getSensorOrientation() / 90);
                    textureMatrix = orientationTable.normal[rotationSteps];
                }

                if (filterPipeline != null) {
                    filterPipeline.setFrontCamera(frontCamera);
                    filterPipeline.setOrientationRotation(0f);
                }

                if (handler != null) handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_UPDATE_RECORDING_MATRIX));
            }

            @Override
            public void onCameraError() {
                if (eventListener != null) eventListener.onCameraError();
            }

            @Override
            public void onReset() {
                // A reset drops the next frame as a flip does and takes the new preview size from
                // the controller.
                flipRequested = true;
                setPreviewSize(cameraController.getPreviewWidth(), cameraController.getPreviewHeight());
                if (eventListener != null) eventListener.onReset();
            }

            @Override
            public void onZoomAvailable(boolean supported) {
                if (eventListener != null) eventListener.onZoomAvailable(supported);
            }

            @Override
            public void onRecordingStarted() {
                if (eventListener != null) eventListener.onRecordingStarted();
            }

            @Override
            public void onExposureAvailable(boolean available) {
                if (eventListener != null) eventListener.onExposureAvailable(available);
            }

            @Override
            public void onFacingChanged(boolean frontFacing) {
                if (eventListener != null) eventListener.onFacingChanged(frontFacing);
            }

            @Override
            public void onFlashAvailable(boolean available) {
                if (eventListener != null) eventListener.onFlashAvailable(available);
            }

            @Override
            public void onFocusFinished(boolean result) {
                // Marks focus done and cancels the 5 second fallback timer, so only this result
                // reaches eventListener.
                focusTimerDone = true;
                if (focusTimer != null) {
                    focusTimer.cancel();
                    focusTimer.purge();
                    focusTimer = null;
                }
                if (eventListener != null) eventListener.onFocusFinished(result);
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onPreviewSizesReady() {
                if (eventListener != null) eventListener.onPreviewSizesReady();
            }

            @Override
            public void onFirstFrameRendered() {
                postInvalidateView();
                if (eventListener != null) eventListener.onFirstFrameRendered();
                else new NullPointerException().printStackTrace();
            }

            @Override
            public void onInitialized() {

            }

            @Override
            public void onFirstFrameAfterFlip() {
            }
        };
        initialized = true;
        if (eventListener != null) eventListener.onInitialized();
    }

    /**
     * The field is cleared after stopping, so a second call does nothing.
     */
    private void releaseEffectRenderer() {
        if (effectRenderer != null) {
            effectRenderer.stopAndJoin();
            effectRenderer = null;
        }
    }

    private void postInvalidateView() {
        if (cameraView != null) cameraView.postInvalidate();
    }

    /**
     * Runs on the recorder thread from MSG_SURFACE_CREATED and does nothing if a screen surface
     * exists, EGL is missing or the surface is invalid. Otherwise it builds the screen surface, a
     * new viewport and pipeline, links the pipeline to the live recorder, creates the camera
     * texture and SurfaceTexture, and sets the state: RESCHEDULED in record mode so the next frame
     * rebuilds the EGL context, HALTED otherwise. An exception leaves whatever was built so far.
     */
    private void initSurface(SurfaceHolder holder) {
        TimeKeeper.getInstance().setStartTimeMillis(-1);
        if (eglCore != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            try {
                if (outputSurface != null) return;
                outputSurface = new WindowSurface(eglCore, holder.getSurface(), false);
                outputSurface.makeCurrent();

                if (viewport != null) viewport.release(true);
                viewport = new GlViewport(new TextureRenderer());

                if (filterPipeline != null) filterPipeline.release(true);

                if (flavourInfo == null) flavourInfo = Utils.getFirstFlavourMap();

                filterPipeline = new EffectPipeline(filterId, liveRecorder,(Integer) filterParams.get("FILTER_ID"),flavourInfo,false);

                filterPipeline.setEffectEnabled(false);
                filterPipeline.setListener(filterListener);
                synchronized (threadLock) {
                    if (liveRecorder != null) liveRecorder.setSink(filterPipeline);
                    threadLock.notify();
                }

                updateOrientation();
                notifySurfaceSize(surfaceHeight, surfaceWidth);

                // The camera texture comes from the pipeline, and ensureSurfaceTexture can only
                // create the SurfaceTexture once it exists.
                cameraTextureId = filterPipeline.createExternalTexture();

                if (handler != null) handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_RECORDING_VIEW_READY));
                ensureSurfaceTexture();
                inputTextureId = viewport.getTextureId();
                filterPipeline.setOverlayTexture(inputTextureId, -1, -1);

                if (recordMode) state = STATE_RESCHEDULED;
                else state = STATE_HALTED;

                postInvalidateView();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Unregisters this object from the holder before tearing everything down.
     */
    private void destroySurface(SurfaceHolder holder) {
        holder.removeCallback(this);
        tearDownRecorder();
    }

    private void toggleFlash() {
        cameraController.toggleFlash();
    }

    /**
     * Runs on the first frame that finds filterId differing from defaultFilterId; the default id
     * goes to pitch, audio and video filtering, and copying it into filterId stops the next frame
     * from repeating this. outputSurface is made current before updateOrientation touches the
     * pipeline.
     */
    private void applyDefaultFilter() {
        filterPipeline.setPitchMode(defaultFilterId);
        encoderSession.setAudioEffect(defaultFilterId);
        filterPipeline.setVideoFilterId(defaultFilterId);
        try {
            outputSurface.makeCurrent();

        } catch (GlException ex) {

        }
        filterId = defaultFilterId;
        updateOrientation();
    }

    /**
     * Handles MSG_UPDATE_FILTER: the map becomes flavourInfo, filterParams changes only when the
     * catalog has an entry for its default_filter_id, and defaultFilterId is read from the map for
     * the next frame to apply. A map without default_filter_id throws NullPointerException when
     * that value is unboxed.
     */
    private void applyFilterParams(HashMap<String, Object> environment) {
        flavourInfo = environment;
        final HashMap<String, Object> params = EffectCatalog.getAudioFilter((Integer) environment.get("default_filter_id"));
        if (params != null) {
            filterParams = params;
        }

        defaultFilterId = (Integer) flavourInfo.get("default_filter_id");

        if (filterPipeline != null) {
            try {
                outputSurface.makeCurrent();
            } catch (GlException ex) {
            }
            filterPipeline.updateFlavour(flavourInfo);
        }
        updateOrientation();
    }

    /**
     * A ready pipeline takes its angle from frozenCameraRotation in record mode or
     * currentCameraRotation in preview, and front cameras get flip offsets. Otherwise the offsets
     * return to (1, 1). The angle is then 0 while recording or resuming, frozenRotationDiff in
     * other record states and currentRotationDiff in preview. Angles other than 90, 180 or 270 give
     * ANGLE_0.
     */
    private void updateOrientation() {
        final Orientation orientation;
        int step;
        if (filterPipeline != null) {
            if (filterPipeline.isReady()) {
                // In this branch step is a camera angle from 0 to 270, not a rotation difference
                // as in the not-ready branch.
                step = recordMode ? frozenCameraRotation : currentCameraRotation;
                if(frontCamera)
                {
                    // Front camera offsets by quarter turns: 1 gives (-1, 1), 2 gives (1, 1), 3
                    // gives (1, -1) and 0 gives (-1, -1).
                    switch (rotationSteps * 90) {
                        case 90:
                            flipX=-1;
                            flipY = 1;
                            break;
                        case 180:
                            flipX=1;
                            flipY = 1;
                            break;
                        case 270:
                            flipX=1;
                            flipY = -1;
                            break;
                        case 0:
                            flipX=-1;
                            flipY =-1;
                            break;
                    }

                    if (filterPipeline != null) {
                        filterPipeline.setOffsets(flipX,flipY);
                    }
                }
                else {
                    // Back cameras resend (1, 1) only when a front-camera value is still set, so
                    // the pipeline is not updated on every call.
                    if (flipX == -1 || flipY == -1) {
                        flipX = 1;
                        flipY = 1;
                        if (filterPipeline != null) {
                            filterPipeline.setOffsets(flipX, flipY);
                        }
                    }
                }
            } else {

                if (flipX == -1 || flipY == -1) {
                    flipX = 1;
                    flipY = 1;
                    if (filterPipeline != null) {
                        filterPipeline.setOffsets(flipX, flipY);
                    }
                }
                if (recordMode) step = (state == STATE_RECORDING || state == STATE_RESUME_REQUESTED) ? 0 : frozenRotationDiff;
                else step = currentRotationDiff;
            }

            switch (step) {
                case 90:
                    orientation = Orientation.ANGLE_90;
                    break;
                case 180:
                    orientation = Orientation.ANGLE_180;
                    break;
                case 270:
                    orientation = Orientation.ANGLE_270;
                    break;
                default:
                    orientation = Orientation.ANGLE_0;
                    break;
            }

            // Record mode keeps rotatedFlag from the last start or stop and leaves the
            // orientation's rotation as it is; preview sets it to 0 and uses the live rotated90.
            if (recordMode) {
                orientation.setRealLandscape(rotatedFlag);
            } else {
                orientation.setRotation(0);
                orientation.setRealLandscape(rotated90);
            }
            orientation.setFrontCamera(frontCamera);
            orientation.setMirrored(true);
            filterPipeline.setOrientation(orientation);

        }
    }

    /**
     * Runs from the RESCHEDULED state that initSurface sets in record mode. The EGL surfaces and
     * pipeline are released before the core, then the new core is attached to the existing screen
     * and encoder surfaces and a new pipeline is linked to the live recorder. filterId 0 makes the
     * next frame reapply any nonzero default filter.
     */
    private void recreateEglContext() throws GlException {
        if (recordMode && cameraSurface != null) cameraSurface.releaseEglSurface();
        outputSurface.releaseEglSurface();
        filterPipeline.release(false);
        eglCore.release();

        try {
            eglCore = new EglCore(EGL14.eglGetCurrentContext(), 1);
            if (handler != null) handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_EGL_CONTEXT_READY));
        } catch (GlException ex) {
        }

        outputSurface.setEglCore(eglCore);
        if (recordMode && cameraSurface != null) cameraSurface.setEglCore(eglCore);

        filterId = 0;
        filterPipeline = new EffectPipeline(filterId, liveRecorder,(Integer) filterParams.get("FILTER_ID"),flavourInfo,false);

        filterPipeline.setEffectEnabled(false);

        filterPipeline.setListener(filterListener);
        liveRecorder.setSink(filterPipeline);
        updateOrientation();
    }

    /**
     * Returns true and changes nothing while the preview or view size is unknown; both start at
     * -1. Otherwise it fits the frame to the viewWidth by viewHeight area and applies the rectangle
     * to the grid and the viewport, and outside record mode also to the filter crop.
     */
    private boolean updateViewport() {
        // An unknown size makes the caller drop this frame.
        if (previewWidth <= 0 || previewHeight <= 0 || viewWidth < 0 || viewHeight < 0) return true;

        int width = previewWidth;
        int height = previewHeight;
        int x = 0, y = 0;

        // Puts the frame in the orientation the view wants: with fitInside a landscape preview is
        // swapped to portrait, so 1920x1080 becomes 1080x1920; without it a portrait or square
        // preview is swapped to landscape. x only holds the old width during the swap and is
        // overwritten by the scale mode below.
        if (fitInside) {
            if (previewWidth > previewHeight) {
                x = previewWidth;
                width = previewHeight;
                height = x;
            }
        } else {
            if (previewWidth <= previewHeight) {
                x = previewWidth;
                width = previewHeight;
                height = x;
            }
        }

        // Mode 0 crops the frame to fill the view, mode 1 fits the frame inside it
        switch (scaleMode) {
            // Example, 1080x1920 frame in a 1080x2340 view: newWidth = 1080*2340/1920 = 1316,
            // wider than the view, so x = -(1316-1080)/2 = -118, y = 0 and the rectangle is
            // 1316x2340, cropping 118 pixels on each side.
            case 0: {
                int newWidth = (width * viewHeight) / height;
                if (newWidth <= viewWidth) {
                    int newHeight = (height * viewWidth) / width;
                    y = -(newHeight - viewHeight) / 2;
                    x = 0;
                    height = newHeight;
                    width = viewWidth;
                } else {
                    x = -(newWidth - viewWidth) / 2;
                    y = 0;
                    height = viewHeight;
                    width = newWidth;
                }
            }
            break;
            // Same 1080x1920 frame in a 1080x2340 view: newWidth 1316 is at least 1080, so
            // newHeight = 1920*1080/1080 = 1920 and y = -(1920-2340)/2 = 210, giving a 1080x1920
            // rectangle with 210-pixel bands above and below.
            case 1: {
                int newWidth = (width * viewHeight) / height;
                if (newWidth >= viewWidth) {
                    int newHeight = (height * viewWidth) / width;
                    y = -(newHeight - viewHeight) / 2;
                    x = 0;
                    height = newHeight;
                    width = viewWidth;
                } else {
                    x = -(newWidth - viewWidth) / 2;
                    y = 0;
                    height = viewHeight;
                    width = newWidth;
                }
            }
            break;
            default: {
                y = 0;
                x = 0;
                height = 0;
                width = 0;
            }
            break;
        }

        // The grid gets the same rectangle as the viewport; in record mode the filter crop keeps
        // the encoder size set by startEncoding or resumeEncoding.
        cameraView.setGridBounds(x, y, width, height);
        if (!recordMode) {
            filterPipeline.setCrop(x, y, width, height);
            cropRect = filterPipeline.getBounds();
        }
        viewport.setViewport(x, y, width, height);
        pendingResize.set(false);
        return false;
    }

    /**
     * Draws the camera through the pipeline at rotation 0 and then the viewport texture into the
     * crop rectangle on screen; it draws nothing while a ready recording view is set or previews
     * are disabled.
     */
    private void renderPreview() throws GlException {
        if (recordingView != null && recordingView.isReady()) return;
        if (!previewEnabled) {
            return;
        }

        if (outputSurface != null) {
            outputSurface.makeCurrent();
            filterPipeline.setRotation(0);
            filterPipeline.drawFrame(cameraTextureId, textureMatrix);
            this.viewport.setViewport(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
            this.viewport.drawFrame(inputTextureId, transformMatrix, false);
            outputSurface.swapBuffers();
        }
    }

    /**
     * Starts the recorder thread and blocks on threadLock until run() has created the handler and
     * flushed held messages, then asks it to start the camera. Returns at once if the thread is
     * already running; the thread name carries a static counter.
     */
    public void startThread() {
        if (threadAlive) {
            return;
        }

        firstFrameSent = false;
        if (recordingListener != null) recordingListener.onStart();
        flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
        Thread thread = new Thread(this, "MediaRecorder" + (threadCount++));

        synchronized (threadLock) {
            try {
                thread.start();
                threadLock.wait();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        if (handler != null) handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_START_CAMERA));
    }

    /**
     * Switches to the live camera rotation. The next frame pauses audio mixing, stamps the pause
     * time and moves to STATE_PAUSED, which draws only the preview.
     */
    public void pauseEncoding() {
        state = STATE_PAUSE_REQUESTED;
        if (frontCamera)
            textureMatrix = orientationTable.mirrored[rotationSteps];
        else
            textureMatrix = orientationTable.normal[rotationSteps];

        updateOrientation();
    }

    /**
     * Drops the encoder, the audio sink and all listeners under threadLock, then stops the thread
     * through stopThread, which does nothing while suppressUpdates is set.
     */
    public void shutdown() {
        synchronized (threadLock) {
            encoderSession = null;
            if (liveRecorder != null) {
                liveRecorder.start();
                liveRecorder.setSink(null);
                liveRecorder = null;
            }
            clearListeners();
            threadLock.notify();
        }
        stopThread();
    }

    /**
     * Type 1 resets the default filter id, type 0 loads catalog entry 100, and any other value
     * does both.
     */
    public void removeFilter(int filterType) {
        if (filterType == 1) {
            setDefaultFilterId(0);
            if (effectRenderer != null) effectRenderer.setBufferSizeForEffect(0);
        } else if (filterType == 0) {
            setFilterParams(EffectCatalog.getAudioFilter(100));
        } else {
            setDefaultFilterId(0);
            setFilterParams(EffectCatalog.getAudioFilter(100));
            if (effectRenderer != null) effectRenderer.setBufferSizeForEffect(0);
        }
    }

    /**
     * Restores the texture transform from the frozen angle, so 180 gives row 2, and the full
     * encoder-size crop; the next frame resumes mixing and adds the pause gap to pausedDuration.
     */
    public void resumeEncoding() {
        state = STATE_RESUME_REQUESTED;
        if (frontCamera)
            textureMatrix = orientationTable.mirrored[frozenCameraRotation / 90];
        else textureMatrix = orientationTable.normal[frozenCameraRotation / 90];

        if (filterPipeline != null && cameraSurface != null) {
            filterPipeline.setCrop(0, 0, cameraSurface.getWidth(), cameraSurface.getHeight());
        }
        updateOrientation();
    }

    /**
     * Always stored, and later read when a pipeline or mixer is built, but pushed to the current
     * pipeline only in record mode and only when the catalog knows the FILTER_ID.
     */
    public void setFilterParams(HashMap<String, Object> param) {
        filterParams = param;
        if (!recordMode) return;
        HashMap<String, Object> params = EffectCatalog.getAudioFilter((Integer) param.get("FILTER_ID"));

        if (params != null && filterPipeline != null) filterPipeline.setParams(params);
    }

    /**
     * Only an actual change schedules a viewport update.
     */
    public void setScaleMode(int mode) {
        if (scaleMode != mode) {
            scaleMode = mode;
            pendingResize.set(true);
        }
    }

    /**
     * While set, stopThread returns at once.
     */
    public void setSuppressUpdates(boolean suppress) {
        suppressUpdates = suppress;
    }

    /**
     * Replays past events to a new listener: the first frame, initialization, and start plus
     * preview sizes once the controller reports a preview height. The listener must not be null,
     * and attachCamera must have created the controller.
     */
    public void setEventListener(CameraListener listener) {
        eventListener = listener;
        if (firstFrameSent) eventListener.onFirstFrameRendered();
        if (initialized) eventListener.onInitialized();
        if (cameraController.getPreviewHeight() != 0) {
            eventListener.onStarted();
            eventListener.onPreviewSizesReady();
        }

    }

    /**
     * The next frame applies the id through applyDefaultFilter when it differs from filterId;
     * exceptions, such as from a null encoder after shutdown, are ignored.
     */
    public void setDefaultFilterId(int filterId) {
        try {
            defaultFilterId = filterId;
            if (effectRenderer != null) effectRenderer.setBufferSizeForEffect(defaultFilterId);
            encoderSession.setAudioEffect(filterId);
        } catch (Exception exception) {
        }
    }

    /**
     * Always returns true; the request runs later on the recorder thread.
     */
    public boolean requestPreviewSize(int width, int height) {
        queueMessage(PreviewHandler.MSG_SET_PREVIEW_SIZE, width, height);
        return true;
    }

    public void setStateListener(RecordingListener listener) {
        recordingListener = listener;
    }

    public void selectCameraFacing(boolean frontFacing) {
        cameraController.selectCameraFacing(frontFacing);
    }

    /**
     * Synchronized on this, like onFrameAvailable, so a mode change waits until a frame in
     * progress has finished.
     */
    public synchronized void setRecordMode(boolean enable) {
        recordMode = enable;
    }

    public void setCameraSize(int width, int height) {
        cameraController.storeSelectedSize(width, height);
    }

    private void handleFlashState(boolean enabled) {

    }

    private void handleFocusResult(int result, int trigger) {

    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * The level travels boxed in obj and is unboxed by the handler.
     */
    public void setZoomLevel(int level) {
        queueMessageWithPayload(PreviewHandler.MSG_SET_ZOOM, level);
    }

    public void requestSwitchCamera() {
        queueMessageWithPayload(PreviewHandler.MSG_SWITCH_CAMERA, null);
    }

    /**
     * The point travels as a two-element array, x first.
     */
    public void requestFocusAt(float x, float y) {
        queueMessageWithPayload(PreviewHandler.MSG_FOCUS_ON_POINT, new float[]{x, y});
    }

    public int getPreviewHeight() {
        return cameraController.getPreviewHeight();
    }

    public int getPreviewWidth() {
        return cameraController.getPreviewWidth();
    }

    public void setFilterListener(EffectPipeline.PlaybackListener listener) {
        this.filterListener = listener;
    }

    public float getExposureValue() {
        return cameraController.getExposureValue();
    }

    /**
     * A view attached late receives the transform at once, and the camera texture and EGL core too
     * if they already exist, all through handler messages.
     */
    public void setRecordingView(CameraEffect recordingView) {
        this.recordingView = recordingView;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_UPDATE_RECORDING_MATRIX));
            if (cameraTextureId != -1) {

                handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_RECORDING_VIEW_READY));
            }
            if (eglCore != null) {

                handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_EGL_CONTEXT_READY));
            }

        }

    }

    /**
     * Returns 0 while no pipeline exists.
     */
    public int getFlavourId() {
        try {
            return filterPipeline.getFlavourId();
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    /**
     * Sets the area used by updateViewport and focusOnPoint and schedules a viewport update.
     */
    public void setFocusArea(int width, int height, boolean fitInside) {
        viewWidth = width;
        viewHeight = height;
        this.fitInside = fitInside;
        pendingResize.set(true);
    }

    /**
     * 0 unless isEncoding holds, so a paused recording reports 0.
     */
    public long getElapsedTime() {
        if (isEncoding()) {
            return encoderSession.getCurrentTime();
        }
        return 0;
    }

    public int getZoomLevel() {
        return cameraController.getZoomLevel();
    }

    public void setExposure(int value) {
        queueMessageWithPayload(PreviewHandler.MSG_SET_EXPOSURE, value);
    }

    /**
     * Only starts the encoder's file output; recordMode is set separately through setRecordMode.
     */
    public void startRecording(File file, boolean withAudio) {
        encoderSession.startRecording(file, withAudio);
    }

    public int getMaxZoom() {
        return cameraController.getMaxZoom();
    }

    public ArrayList<VZRecordingPreset> getSupportedPresets() {
        return cameraController.getRecordingPresets();
    }

    public ArrayList<Integer> getZoomRatios() {
        return cameraController.getZoomRatios();
    }

    public boolean hasPreviewSizes() {
        return cameraController.hasPreviewSizes();
    }

    /**
     * The controller created here is used by startCamera and by most getters, so this comes before
     * startThread. State -1 matches no case in onFrameAvailable, so frames draw nothing until
     * initSurface sets HALTED or RESCHEDULED.
     */
    public void attachCamera(MovieEncoder.ErrorListener errorListener, CameraSurfaceView cameraView) {
        TimeKeeper.getInstance().setStartTimeMillis(-1);
        synchronized (threadLock) {
            firstFrameSent = false;
            cameraController = CameraFactory.create(cameraView.getContext());
            this.cameraView = cameraView;
            cameraTextureId = -1;
            state = -1;
            recordMode = false;
            pendingResize.set(false);
            previewHeight = -1;
            previewWidth = -1;
            filterId = 0;
            defaultFilterId = 0;
            initPipeline(errorListener);
            threadLock.notify();
        }
    }
    /**
     * Called with a SurfaceTexture for each camera frame and with null by retryFrameRunnable; it
     * returns early until EGL and the screen surface exist.
     */
    @Override
    synchronized public void onFrameAvailable(SurfaceTexture st) {
        if (st != null) {
            // SurfaceTexture timestamps are in nanoseconds.
            frameTimestamp = st.getTimestamp();

        }
        else {
            // Retried frame: advance the timestamp by 40 ms
            frameTimestamp += 40000000L;

        }

        boolean skip = false;
        try {
            if (eglCore == null) return;

            if (outputSurface == null) return;

            outputSurface.makeCurrent();
            // While the pipeline is not ready the camera image is not latched, and a retry is
            // posted at the end.
            skip = !filterPipeline.isReady();

            if (surfaceTexture != null && !skip) {
                try {
                    surfaceTexture.updateTexImage();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }



            // The flip frame ends here without drawing.
            if (flipRequested) {
                flipRequested = false;
                filterId = -1;
                notifyFlip = true;
                return;
            }

            // Apply the selected filter when it changed.
            if (filterId != defaultFilterId) {
                applyDefaultFilter();
                pendingResize.set(true);
            }

            // If sizes are still unknown the frame is dropped, and since the flag is already
            // cleared, the viewport waits for the next setFocusArea, setPreviewSize, scale or
            // filter change.
            if (pendingResize.get()) {
                pendingResize.set(false);
                if (updateViewport()) return;
            }

            // One step per frame. HALTED starts the encoder, and startEncoding itself sets
            // RECORDING. RESCHEDULED rebuilds the EGL context. PAUSE_REQUESTED pauses audio mixing
            // and stamps the pause time. RESUME_REQUESTED resumes mixing and adds the gap to
            // pausedDuration.
            if (recordMode) {
                switch (state) {
                    case STATE_HALTED:
                        startEncoding();
                        filterPipeline.setCameraFacing(true);
                        break;
                    case STATE_RECORDING:
                        renderFrame(surfaceTexture);
                        break;
                    case STATE_RESCHEDULED:
                        recreateEglContext();
                        // After a rebuild, an existing encoder surface continues recording
                        // directly; without one, HALTED starts a new encode on the next frame.
                        state = cameraSurface != null ? STATE_RECORDING : STATE_HALTED;
                        break;
                    case STATE_PAUSE_REQUESTED:
                        effectRenderer.pause();
                        pauseTimestamp = frameTimestamp;
                        state =STATE_PAUSED;
                        break;
                    case STATE_RESUME_REQUESTED:
                        effectRenderer.resume();
                        filterPipeline.setCameraFacing(false);
                        state = STATE_RECORDING;
                        // Example: paused at a frame stamped 10.0 s and resumed at 12.5 s adds 2.5
                        // s, so the encoder times from renderFrame continue without the gap.
                        pausedDuration += frameTimestamp - pauseTimestamp;
                        break;
                    case STATE_PAUSED:
                        renderPreview();
                        break;
                }
            } else {
                // Outside record mode any active recording state is ended by stopEncoding, which
                // sets HALTED, so clearing record mode stops the encode on the next frame.
                switch (state) {
                    case STATE_HALTED:
                        renderPreview();
                        break;
                    case STATE_RECORDING:
                    case STATE_RESUME_REQUESTED:
                    case STATE_PAUSE_REQUESTED:
                    case STATE_RESCHEDULED:
                        stopEncoding();
                        break;
                    case STATE_PAUSED:
                        renderPreview();
                        break;
                }
            }

            // The recording view's effect is resumed on each handled frame; tearDownRecorder
            // pauses it.
            if (frameCallbackEnabled && recordingView != null) {
                recordingView.resumeEffect();
            }

            if (notifyFlip) {
                notifyFlip = false;
                if (eventListener != null) eventListener.onFirstFrameAfterFlip();
            }

            // The first handled frame invalidates the view and fires onFirstFrameRendered and
            // onStop once, until attachCamera or startThread resets firstFrameSent.
            if (!firstFrameSent) {
                firstFrameSent = true;
                postInvalidateView();

                if (eventListener != null) eventListener.onFirstFrameRendered();
                else new NullPointerException().printStackTrace();

                if (recordingListener != null) recordingListener.onStop();
            }

        } catch (GlException | NullPointerException error) {
        }
        // Reached only when the body did not return early; uiHandler uses this thread's looper, so
        // the retry comes back here on the recorder thread.
        if (skip) uiHandler.postDelayed(retryFrameRunnable, 40);
    }

    public void requestToggleFlash() {
        queueMessageWithPayload(PreviewHandler.MSG_TOGGLE_FLASH, null);
    }

    /**
     * Body of the recorder thread: prepares a looper, creates both handlers, flushes held messages
     * and wakes startThread, then processes messages until MSG_STOP_CAMERA quits the looper.
     * Afterwards it clears the handler, so later requests are held in pendingMessages again, and
     * reports onStopped.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (threadLock) {
            threadAlive = true;
            handler = new PreviewHandler(this);
            uiHandler = new PreviewHandler(this);
            for (Message message : pendingMessages) {
                message.setTarget(handler);
                handler.sendMessage(message);
            }
            pendingMessages.clear();
            threadLock.notify();
        }
        Looper.loop();
        synchronized (threadLock) {
            threadAlive = false;
            handler = null;
            threadLock.notify();
        }
        if (eventListener != null) eventListener.onStopped();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stored for the later notifySurfaceSize calls in initSurface and stopEncoding.
        surfaceWidth = width;
        surfaceHeight = height;
        notifySurfaceSize(height, width);
    }

    /**
     * Called by the holder and also directly from createEglContext. It posts to the UI thread to
     * let the view draw, and queues initSurface for the recorder thread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                if (cameraView != null) {
                    cameraView.setWillNotDraw(false);
                    cameraView.invalidate();
                }
            }
        });
        queueMessageWithPayload(PreviewHandler.MSG_SURFACE_CREATED, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ignored while no recorder thread is running.
        if (handler != null) handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_SURFACE_DESTROYED, holder));
    }

    public boolean isFlashSupported() {
        return cameraController.hasFlash();
    }

    public boolean isAutoFocusSupported() {
        return cameraController.isFocusSupported();
    }

    public boolean isExposureSupported() {
        return cameraController.isExposureSupported();
    }

    public boolean hasFrontCamera() {
        return cameraController.hasFrontCamera();
    }

    public boolean isFrontCamera() {
        return cameraController.isFrontFacing();
    }

    /**
     * True while the torch is lit; the recorder shows it as the flash button's selected state.
     */
    public boolean isFlashOn() {
        return cameraController.isFlashOn();
    }

    public void queueFilterParams(HashMap<String, Object> environment) {
        queueMessageWithPayload(PreviewHandler.MSG_UPDATE_FILTER, environment);
    }

    /**
     * Reads threadAlive under the lock, so it sees the value run() last stored.
     */
    public boolean isThreadRunning() {
        boolean isRunning = false;
        synchronized (threadLock) {
            isRunning = threadAlive;
            threadLock.notify();
        }
        return isRunning;
    }

    /**
     * RESCHEDULED and PAUSED count as not encoding.
     */
    public boolean isEncoding() {
        return state == STATE_RECORDING || state == STATE_RESUME_REQUESTED || state==STATE_PAUSE_REQUESTED;
    }

    public boolean supportsPreviewHeight(int height) {
        return cameraController.supportsPreviewHeight(height);
    }

    public boolean isZoomSupported() {
        return cameraController.isZoomSupported();
    }

    /**
     * Saves the current preview size with the controller, then queues teardown and, when the
     * camera was marked ready, camera release and looper exit; the handler runs them in that
     * order.
     */
    public void stopThread() {
        if (suppressUpdates) return;
        setCameraSize(getPreviewWidth(), getPreviewHeight());
        if (!threadAlive) return;

        synchronized (threadLock) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_TEARDOWN_RECORDER));
                if (cameraReady) handler.sendMessage(handler.obtainMessage(PreviewHandler.MSG_STOP_CAMERA));
            }
            threadLock.notify();
        }
    }

    /**
     * Routes messages to the recorder's private methods on the recorder thread. It holds the
     * recorder weakly, and once MSG_STOP_CAMERA clears the reference, later messages are ignored.
     */
    private static class PreviewHandler extends Handler {
        /**
         * Message codes; the switch below only needs them to be distinct.
         */
        private static final int MSG_START_CAMERA = 4;
        private static final int MSG_STOP_CAMERA = 5;
        private static final int MSG_SURFACE_CREATED = 6;
        private static final int MSG_SURFACE_DESTROYED = 7;
        private static final int MSG_UPDATE_FILTER = 8;
        private static final int MSG_UPDATE_RECORDING_MATRIX = 11;
        private static final int MSG_EGL_CONTEXT_READY = 10;
        private static final int MSG_TEARDOWN_RECORDER = 13;
        private static final int MSG_SET_PREVIEW_SIZE = 14;
        private static final int MSG_SWITCH_CAMERA = 15;
        private static final int MSG_TOGGLE_FLASH = 16;
        private static final int MSG_FLASH_READY = 17;
        private static final int MSG_FOCUS_RESULT = 18;
        private static final int MSG_SET_EXPOSURE = 19;
        private static final int MSG_SET_ZOOM = 20;
        private static final int MSG_FOCUS_ON_POINT = 21;
        private static final int MSG_RECORDING_VIEW_READY = 12;
        private WeakReference<PreviewRecorder> owner;

        PreviewHandler(PreviewRecorder owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message message) {
            final PreviewRecorder self = owner.get();
            if (self == null) return;

            switch (message.what) {
                case MSG_UPDATE_FILTER:
                    self.applyFilterParams((HashMap<String, Object>) message.obj);
                    break;
                case MSG_RECORDING_VIEW_READY:
                    self.updateCameraTexture();
                    break;
                case MSG_SURFACE_CREATED:
                    self.initSurface((SurfaceHolder) message.obj);
                    break;
                case MSG_SURFACE_DESTROYED:
                    self.destroySurface((SurfaceHolder) message.obj);
                    break;
                case MSG_EGL_CONTEXT_READY:
                    self.updateRecordingContext();
                    break;
                case MSG_UPDATE_RECORDING_MATRIX:
                    self.updateRecordingMatrix();
                    break;
                case MSG_FLASH_READY:
                    self.handleFlashState((Boolean) message.obj);
                    break;
                case MSG_START_CAMERA:
                    self.startCamera();
                    break;
                case MSG_SWITCH_CAMERA:
                    self.switchCamera();
                    break;
                // Releases the camera, drops the recorder reference and quits this thread's
                // looper, which ends run().
                case MSG_STOP_CAMERA:
                    self.releaseResources();
                    owner.clear();
                    Looper.myLooper().quit();
                    break;
                case MSG_TOGGLE_FLASH:
                    self.toggleFlash();
                    break;
                case MSG_SET_PREVIEW_SIZE:
                    self.trySetPreviewSize(message.arg1, message.arg2);
                    break;
                case MSG_FOCUS_RESULT:
                    self.handleFocusResult(message.arg1, message.arg2);
                    break;
                case MSG_SET_EXPOSURE:
                    self.applyExposure((Integer) message.obj);
                    break;
                case MSG_SET_ZOOM:
                    self.setZoom((Integer) message.obj);
                    break;
                case MSG_FOCUS_ON_POINT:
                    float[] point = (float[]) message.obj;
                    self.focusOnPoint(point[0], point[1]);
                    break;
                case MSG_TEARDOWN_RECORDER:
                    self.tearDownRecorder();
                    break;
            }
        }

    }

}
