/*
 * Runs video encoding on its own looper thread. startRecording starts the thread and blocks until
 * the thread's handler exists; callers then send configuration, frame, effect and stop requests as
 * messages, which EncoderHandler runs on that thread. Each camera frame from onTextureFrame waits
 * until earlier frames are drawn, then goes through the effect pipeline into an EGL window surface
 * backed by the recorder's input surface. Audio from the pitch and mix callbacks passes through
 * the same pipeline and is written with times relative to the first output position. Finishing is
 * counted in a static counter, and at the target count everything is released, the looper quits
 * and the file goes to the media scanner.
 */
package app.audio.player;

import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import app.audio.pitch.AudioPitchFilter.Callback;
import app.audio2.AudioMixer.MixListener;
import app.audio2.EffectPipeline;
import app.audio2.TimestampMapper;
import app.video.encoder.VideoRecorder;
import app.timeline.TextData;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.opengl.EglCore;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.WatermarkRenderer;
import com.obnevex.vizmato.opengl.WindowSurface;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.videoEffect.Orientation;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

class MovieEncoder implements Runnable, Callback, MixListener {
    private static final String TAG = MovieEncoder.class.getSimpleName();
    private final VideoTransform mTextureDrawer;
    /**
     * Nanosecond timestamp of the first drawn frame, or -1 until one is drawn; video presentation
     * times are measured from it. prepareEncoder and sendConfiguration reset it to -1.
     */
    private long mBaseTimestamp = -1;
    /**
     * First audio position seen by onOutput, or -1 until then; startRecording resets it so each
     * recording's audio starts at zero.
     */
    private long mBaseAudioTime = -1;
    private EffectPipeline mEffectPipeline;
    private EncoderCallback mCallback;
    private TimestampMapper mAudioRouter;
    /**
     * Effect index that applyEffect received before the pipeline existed, or -1 for none;
     * prepareEncoder applies it once the pipeline is built.
     */
    private int mPendingEffect = -1;
    /**
     * mThreadRunning stops startRecording from starting a second thread, mReady is set by run once
     * the handler exists, and mSurfaceReady makes configure do its setup only once per recording.
     */
    private boolean mThreadRunning, mReady, mSurfaceReady;
    private volatile EncoderHandler mHandler;
    private final Object mReadyLock = new Object();
    /**
     * Static, so they are shared by every instance. Each finished stream (video stop or audio
     * finished) adds one to sCompletedCount, and maybeFinishEncoding finishes when it equals
     * sTargetCount, which the constructor sets.
     */
    private static int sCompletedCount = 0, sTargetCount;
    private WatermarkRenderer mRenderer;

    /**
     * Encoder configuration.
     * <p>
     * Object is immutable, which means we can safely pass it between threads without
     * explicit synchronization (and don't need to worry about it getting tweaked out from
     * under us).
     */
    static class EncoderConfig {
        final File outputFile;
        final int width;
        final int height;
        final int bitRate;
        final EGLContext eglContext;
        final int effectId;
        final HashMap<String, Object> params;

        EncoderConfig(File file, int w, int h, int bitRate, EGLContext sharedEglContext, int effectMode, HashMap<String, Object> p) {
            outputFile = file;
            width = w;
            height = h;
            this.bitRate = bitRate;
            eglContext = sharedEglContext;
            effectId = effectMode;
            params = p;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + width + "x" + height + " @" + bitRate + " to '" + outputFile.toString() +
                    "' ctxt=" + eglContext;
        }
    }

    /**
     * Holds the encoder weakly so queued messages don't keep it alive; a message that arrives
     * after the encoder is collected is dropped.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<MovieEncoder> owner;
        // Handler for EncoderThread.  Used for messages sent from the UI thread (or whatever
        // is driving the encoder) to the encoder thread.
        EncoderHandler(MovieEncoder encoder) {
            owner = new WeakReference<>(encoder);
        }

        // runs on encoder thread
        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            // Any exception from a handler method is printed and swallowed, so the looper keeps
            // running for later messages.
            try {
                MovieEncoder encoder = owner.get();
                if (encoder == null) {
                    return;
                }

                switch (what) {
                    case MSG_START_RECORDING:
                        // Start messages carry the map built by sendConfiguration; only its Config
                        // entry is read here.
                        HashMap<String, Object> map = (HashMap<String, Object>) obj;
                        encoder.configure((EncoderConfig) map.get("Config"));
                        break;
                    case MSG_STOP_RECORDING:
                        encoder.onFrameDone();
                        break;
                    case MSG_QUIT:
                        Looper.myLooper().quit();
                        break;
                    case MSG_SETUP_CONTEXT:
                        encoder.setupContext((EGLContext) obj);
                        break;
                    case MSG_SET_EFFECT_PARAMS:
                        encoder.setEffectParams((HashMap<String, Object>) obj);
                        break;
                    case MSG_SET_MODE:
                        encoder.setEffectMode((int) obj);
                        break;
                    case MSG_SET_EFFECT_STRENGTH:
                        encoder.setEffectStrength((int) obj);
                        break;
                    case MSG_FRAME_AVAILABLE:
                        // onTextureFrame split the 64-bit timestamp into a high half in arg1 and a
                        // low half in arg2. Masking arg2 stops a negative low half from
                        // sign-extending into the high bits: arg1 = 1 and arg2 = -1 rebuild
                        // 0x1FFFFFFFF.
                        encoder.drawFrame((long) inputMessage.arg2 & 0xffffffffL | (long) inputMessage.arg1 << 32);
                        break;
                    case MSG_SET_FRAME_EFFECT:
                        encoder.setFrameEffect((TextData) obj);
                        break;
                    default:
                        Log.e(TAG, "handleMessage: unknown message " + what);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private WindowSurface mEglWindow;
    private VideoRecorder mMuxer;
    private boolean mNoScan;
    private EglCore mEglCore;

    private int mTextureId;
    private int mEffectId;
    private boolean mMirror;

    /**
     * Scratch matrices reused on every frame so drawing allocates nothing; onTextureFrame also
     * writes mTexMatrix on the caller's thread.
     */
    private final float[] mMvpMatrix = new float[16];
    private final float[] mTexMatrix = new float[16];
    private final float[] mTempMatrix = new float[16];
    private String mOutputPath;
    /**
     * Reusable sample buffer for byte-to-short conversion; it is replaced whenever an incoming
     * byte buffer is not exactly twice its length.
     */
    private short[] mAudioBuffer = new short[2048];
    private int mOrientation = 0;
    private boolean mNoAudio = false;

    private final Object mScanLock = new Object();
    private final Object mFrameLock = new Object();

    private final static int MSG_START_RECORDING = 0;
    private final static int MSG_STOP_RECORDING = 1;
    private final static int MSG_QUIT = 5;
    private final static int MSG_SETUP_CONTEXT = 4;
    private final static int MSG_SET_MODE = 6;
    private final static int MSG_SET_EFFECT_PARAMS = 10;
    private final static int MSG_SET_EFFECT_STRENGTH = 15;
    private final static int MSG_SET_FRAME_EFFECT = 16;
    private final static int MSG_FRAME_AVAILABLE = 14;
    /**
     * Longest wait, in milliseconds, for a frame-available signal before the frame is drawn
     * anyway.
     */
    private final static int DRAW_WAIT_TIME = 100;
    /**
     * Static so the encoder thread can read the texture that the caller's thread registered on the
     * first frame.
     */
    private static SurfaceTexture sSurfaceTexture;
    /**
     * Queued and drawn frame counts; onTextureFrame waits while queued exceeds done, which keeps
     * about one frame in flight.
     */
    private AtomicLong mFramesQueued = new AtomicLong(0);
    private AtomicLong mFramesDone = new AtomicLong(0);

    /**
     * Encoder constructor. Creates an encoder object ready to receive frames.
     */
    MovieEncoder(EncoderCallback callback, VideoTransform textureDrawer, boolean isMono) {
        // Two finished streams are needed when audio is kept and one when mono, because mono skips
        // every audio callback. The router starts in mode 1, the same mode setChannelMode uses by
        // default.
        if (!isMono)
            sTargetCount = 2;
        else
            sTargetCount = 1;
        mNoAudio = isMono;
        mTextureDrawer = textureDrawer;
        mCallback = callback;
        mAudioRouter = new TimestampMapper(1);

    }

    /**
     * Stops recording if a recording is currently in progress.
     * <p>
     * Call this on the UI thread to notify the encoder thread that it needs to stop
     * when it is convenient.
     */

    void requestFinish() {
        // Does nothing before run has created the handler.
        if (mHandler != null)
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
    }

    /**
     * Runs on the encoder thread after the final drain. GL objects and the pipeline go first, then
     * the recorder. createMuxer sets mNoScan to false, so on that path the file is handed to
     * scanOutputFile, not reported as onSaved with nulls.
     */
    void releaseResources() {
        if (mEglWindow != null) {
            mEglWindow.release();
            mEglWindow = null;
        }
        if (mEffectPipeline != null) {
            mEffectPipeline.release(false);
            mEffectPipeline = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mRenderer != null) {
            mRenderer.release();
            mRenderer = null;
        }
        mMuxer.release();

        if (mNoScan) {
            if (mCallback != null)
                mCallback.onSaved(null, null);
        } else {
            scanOutputFile();
        }
    }

    /**
     * Called after each finished stream. Only when the count reaches the target does it drain
     * video with end-of-stream, clear mSurfaceReady so a later configure sets up again, release
     * everything, and post MSG_QUIT so run returns.
     */
    private void maybeFinishEncoding() {
        if (sCompletedCount == sTargetCount) {
            mMuxer.drainVideo(true);
            mSurfaceReady = false;
            releaseResources();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
        }
    }

    /**
     * Tells the video recorder that there was a change of orientation.
     */
    public void setOrientation(int angle) {
        mOrientation = angle;
    }

    /**
     * Sets the texture id used for drawing frames, once the encoder thread is ready.
     */
    public void setTextureIdIfReady(int textureId) {
        // Before the thread is ready the id is dropped, not stored for later.
        if (!mReady) {
            return;
        }
        setTextureId(textureId);
    }

    private void setTextureId(int id) {
        mTextureId = id;
    }


    /**
     * Only the first start message of a recording does the setup; later ones are ignored until
     * maybeFinishEncoding clears mSurfaceReady. The watermark renderer gets the full output size
     * as its viewport.
     */
    private void configure(EncoderConfig config) {
        if (!mSurfaceReady) {
            prepareEncoder(config.eglContext, config.width, config.height, config.bitRate, config.effectId, config.params);
            mRenderer = WatermarkRenderer.create();
            mRenderer.setViewport(0, 0, config.width, config.height);
            mSurfaceReady = true;
        }
    }

    /**
     * Reached through onFinished when the audio path ends: it closes the audio track and counts
     * one finished stream.
     */
    private void finishSegment() {
        mMuxer.endAudio();
        sCompletedCount++;
        maybeFinishEncoding();
    }

    /**
     * Video side of finishing: a drain with end-of-stream counts one stream. If the drain throws,
     * the stream is not counted, but maybeFinishEncoding still checks the total.
     */
    private void onFrameDone() {
        try {
            mMuxer.drainVideo(true);
            sCompletedCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        maybeFinishEncoding();
    }

    /**
     * Apply the given effect to the video being captured.
     */
    private void applyEffect(int effect) {
        // Clearing the pending index first means only the latest request made before the pipeline
        // exists is kept. A null map from the catalog leaves the pipeline's parameters unchanged.
        mPendingEffect = -1;
        HashMap<String, Object> params = EffectCatalog.getAudioFilter(effect);
        if (mEffectPipeline == null) {
            mPendingEffect = effect;
            Log.e(TAG, "effect manager null" + mPendingEffect);
            return;
        }
        if (params != null) {
            mEffectPipeline.setParams(params);
        }
    }

    /**
     * Ignored, not queued, when no pipeline exists yet.
     */
    private void setEffectMode(int mode) {
        if (mEffectPipeline == null) {
            return;
        }
        mEffectPipeline.setVideoFilterId(mode);
    }

    /**
     * Handles a context change by recreating the EGL core with the new shared context
     * and rebuilding the effect pipeline.
     */
    private void setupContext(EGLContext eglContext) throws GlException {
        // The window keeps its native surface but gets a new EGL surface on the new core. It is
        // made current before the new pipeline is built, so the pipeline's GL setup runs in the
        // new context. The pipeline restarts with effect id 0, so earlier filter choices are not
        // carried over; only orientation is applied again.
        mEglWindow.releaseEglSurface();
        mEffectPipeline.release(false);
        mEglCore.release();
        mEglCore = new EglCore(eglContext, 1);
        mEglWindow.setEglCore(mEglCore);
        mEglWindow.makeCurrent();
        mEffectId = 0;
        mEffectPipeline = new EffectPipeline(mEffectId, this, 100);
        mEffectPipeline.setOrientation(Orientation.fromDegrees(mOrientation));
    }

    private void createMuxer(File output) {
        mNoScan = false;
        // Error messages from the recorder go to the callback's accept, and its return value
        // becomes the listener's result.
        mMuxer = new VideoRecorder(output, new VideoRecorder.ErrorListener() {
            @Override
            public boolean onError2(String message) {
                return mCallback.accept(message);
            }
        }, !mNoAudio, true);
    }

    /**
     * Latches the newest camera image into the shared texture, then waits up to DRAW_WAIT_TIME ms
     * for the listener installed by onTextureFrame to notify; a missed notify costs only the
     * timeout.
     */
    private void awaitFrame() {
        try {
            if (sSurfaceTexture != null) {
                sSurfaceTexture.updateTexImage();
            }
            synchronized (mFrameLock) {
                mFrameLock.wait(DRAW_WAIT_TIME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the encoder thread for each MSG_FRAME_AVAILABLE. Presentation time is relative to
     * the first frame: with a first timestamp of 5,000,000 ns and this one at 38,000,000 ns, the
     * frame is stamped 33,000,000 ns.
     */
    private void drawFrame(long timestampNanos) {
        try {
            try {
                awaitFrame();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (mBaseTimestamp == -1) {
                mBaseTimestamp = timestampNanos;
            }
            long ts = timestampNanos - mBaseTimestamp;

            sSurfaceTexture.getTransformMatrix(mTexMatrix);
            // In post-draw mode the texture matrix goes to the pipeline unchanged and the drawer's
            // transform is applied to the rotation matrix. Otherwise the transform is applied to
            // the texture matrix and the rotation matrix is passed as it is.
            if (mEffectPipeline.isPostDraw()) {
                mTextureDrawer.applyRotation(GlUtils.IDENTITY_MATRIX, mMvpMatrix);
                mTextureDrawer.transformIgnoreOffset(mMvpMatrix, mTempMatrix, true);
                mEffectPipeline.drawFrameWithMatrix(mTextureId, mTexMatrix, mTempMatrix);
            } else {
                mTextureDrawer.applyRotation(GlUtils.IDENTITY_MATRIX, mMvpMatrix);
                mTextureDrawer.transform(mTexMatrix, mTempMatrix);
                mEffectPipeline.drawFrameWithMatrix(mTextureId, mTempMatrix, mMvpMatrix);
            }
            mEglWindow.setPresentationTime(ts);
            // The watermark is drawn over the frame only while mirror is set.
            if (mRenderer != null && mMirror) {
                mRenderer.draw();
            }
            // Swapping submits the frame to the encoder input; the non-final drain then moves any
            // ready output into the file.
            mEglWindow.swapBuffers();
            mMuxer.drainVideo(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Counted in finally so that a failed frame still releases the caller waiting in
            // onTextureFrame.
            mFramesDone.incrementAndGet();
        }
    }

    private void setEffectParams(HashMap<String, Object> params) {
        if (mEffectPipeline == null)
            return;
        mEffectPipeline.updateFlavour(params);
    }

    /**
     * Passes the frame effect data on to the effect pipeline.
     */
    private void setFrameEffect(TextData effect) {
        if (mEffectPipeline == null)
            return;
        mEffectPipeline.setOverlay(effect);
    }

    private void setEffectStrength(int strength) {
        if (mEffectPipeline == null)
            return;
        mEffectPipeline.setOverlayId(strength);
    }

    /**
     * Resets the video time base, starts the recorder's video track, and wraps its input surface
     * in an EGL window on a core that shares the caller's context, so textures from that context,
     * such as mTextureId, can be drawn.
     */
    private void prepareEncoder(EGLContext sharedContext, int width, int height, int bitRate, int effectId, HashMap<String, Object> params) {
        try {
            mBaseTimestamp = -1;
            mMuxer.startVideo(width, height, bitRate);

            mEglCore = new EglCore(sharedContext, 1);
            Surface surface = mMuxer.getInputSurface();
            mEglWindow = new WindowSurface(mEglCore, surface, true);
            mEglWindow.makeCurrent();

            mEffectId = effectId;
            // A pipeline that already exists is reused across configurations; a new one is built,
            // and onEncoderReady fired, only when releaseResources or nothing before has left it
            // null.
            if (mEffectPipeline == null) {

                mEffectPipeline = new EffectPipeline(mEffectId, this, 100);
                mEffectPipeline.setOrientation(Orientation.fromDegrees(mOrientation));
                if (mPendingEffect != -1) {
                    HashMap<String, Object> audioParams = EffectCatalog.getAudioFilter(mPendingEffect);
                    mEffectPipeline.setParams(audioParams);
                    mPendingEffect = -1;
                }
                mEffectPipeline.updateFlavour(params);
                if (mCallback != null)
                    mCallback.onEncoderReady();
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareEncoder failed");
            e.printStackTrace();
        }

        // the pipeline is also set up when the surface setup above failed
        mEffectId = effectId;
        if (mEffectPipeline == null) {

            mEffectPipeline = new EffectPipeline(mEffectId, this, 100);
            mEffectPipeline.setOrientation(Orientation.fromDegrees(mOrientation));
            if (mPendingEffect != -1) {
                HashMap<String, Object> audioParams = EffectCatalog.getAudioFilter(mPendingEffect);
                mEffectPipeline.setParams(audioParams);
                mPendingEffect = -1;
            }
            mEffectPipeline.updateFlavour(params);
            if (mCallback != null)
                mCallback.onEncoderReady();
        }

        mEffectPipeline.setTargetSize(height, width);
    }

    /**
     * Writes an encoded sample into the muxer
     * <p>
     *
     * @param data encoded audio data.
     */
    private void writeAudio(byte[] data, long timestampNs) {
        if (mMuxer != null)
            mMuxer.writeAudio(data, timestampNs);
    }

    /**
     * Tells the video recorder that the channel setup has changed.
     */
    void setChannelMode(int mode) {
        // Maps the given mode to a router mode: 49 gives 2, 50 gives 0, and any other value gives
        // 1. The pipeline receives the unmapped value.
        switch (mode) {
            case 49:
                mAudioRouter.setMode(2);
                break;
            case 50:
                mAudioRouter.setMode(0);
                break;
            default:
                mAudioRouter.setMode(1);
                break;
        }
        mEffectPipeline.setPitchMode(mode);
    }

    /**
     * Sends the encoder configuration to the encoder thread.  (Call from non-encoder thread.)
     */
    void sendConfiguration(EncoderConfig config) {
        // Dropped while the thread is not ready, that is, before startRecording has returned. The
        // Filter entry is put in the map but the handler never reads it.
        if (!mReady)
            return;
        mBaseTimestamp = -1;
        HashMap<String, Object> map = new HashMap<>();
        map.put("Config", config);
        map.put("Filter", config.effectId);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, map));
    }

    /**
     * Asks the encoder thread to update the effect mode.
     */
    void requestSetMode(int mode) {
        if (mHandler != null)
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MODE, mode));
    }

    /**
     * Runs on the calling thread, not through the handler.
     */
    void setEffectIndex(int index) {
        applyEffect(index);
    }

    void sendEffectUpdate(int strength, TextData data) {
        if (mHandler != null) {
            // Both messages run in order on the encoder looper, so the overlay id is set before
            // the overlay data.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_EFFECT_STRENGTH, strength));
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_FRAME_EFFECT, data));
        }
    }

    void setOrientationAngle(int degrees, float angle) {
        // This and createExternalTexture call the pipeline directly on the caller's thread and
        // need it to exist.
        mEffectPipeline.setOrientationAngle(Orientation.fromDegrees(degrees), angle);
    }

    int createExternalTexture() {
        return mEffectPipeline.createExternalTexture();
    }

    void setMirror(boolean mirror) {
        mMirror = mirror;
    }


    void startRecording(File output) {
        // The output path is stored even when a thread is already running. Otherwise the method
        // starts the looper thread and blocks until run has set mReady. An interrupt does not end
        // the wait early; it is recorded and restored afterwards. It then resets the audio time
        // base and finished count and creates the recorder, which configure later starts.
        mOutputPath = output.getAbsolutePath();
        if (mThreadRunning)
            return;

        Thread thread = new Thread(this, "DZMovieEncoder");
        thread.start();
        mThreadRunning = true;

        boolean interrupted = false;
        synchronized (mReadyLock) {
            while (!mReady) {
                try {
                    mReadyLock.wait();
                } catch (InterruptedException ie) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        mBaseAudioTime = -1;
        sCompletedCount = 0;
        createMuxer(output);
    }

    @Override
    public void onFinished() {
        // Audio-finished callback: counts the audio stream toward finishing.
        finishSegment();
    }

    @Override
    public void onStop() {
        if (mEffectPipeline != null)
            mEffectPipeline.releaseRenderer();
    }

    @Override
    public void onRecorded(final short[] buffer, long timestamp, final byte[] clipBuffer) {
        if (mNoAudio)
            return;
        if (mEffectPipeline == null)
            return;
        // Clip bytes are converted into the reusable sample buffer: a 4096-byte clip fills the
        // initial 2048 shorts without a new allocation.
        if (clipBuffer != null) {
            if (mAudioBuffer.length * 2 != clipBuffer.length)
                mAudioBuffer = new short[clipBuffer.length / 2];
            AudioProcessor.byteToShort(clipBuffer, mAudioBuffer);
            mEffectPipeline.processAudio(buffer, timestamp, mAudioBuffer);
        } else {
            mEffectPipeline.processAudio(buffer, timestamp, null);
        }
    }

    @Override
    public void onMixed(final short[] buffer, long timestamp, short[] mix) {
        if (mNoAudio)
            return;
        if (mEffectPipeline == null) {
            return;
        }
        mEffectPipeline.processAudio(buffer, timestamp, mix);
    }

    @Override
    public void onOutput(byte[] data, long position, long timestamp) {
        if (mNoAudio)
            return;
        if (!mReady)
            return;
        // Positions are taken as microseconds from the first output and scaled to nanoseconds:
        // positions 1,000,000 then 1,023,220 give 0 and 23,220,000 ns.
        if (mBaseAudioTime == -1)
            mBaseAudioTime = position;
        long offsetMicroSeconds = position - mBaseAudioTime;
        writeAudio(data, offsetMicroSeconds * 1000);
    }

    @Override
    public void run() {
        // Establish a Looper for this thread, and define a Handler for it.
        Looper.prepare();
        // The handler is created and mReady set under mReadyLock, so startRecording's wait loop
        // sees both together. After MSG_QUIT ends the loop, the flags are cleared so
        // startRecording can start a new thread.
        synchronized (mReadyLock) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyLock.notify();
        }
        Looper.loop();

        mThreadRunning = false;
        mReady = false;
        mHandler = null;
    }

    /**
     * Posts a notification, then asks the media scanner to index the file. The scan result and an
     * 8-second fallback on the main thread both deliver onSaved and clear mCallback under
     * mScanLock. Whichever runs second finds the callback null and its exception is caught, so
     * onSaved reaches the callback at most once.
     */
    private void scanOutputFile() {
        // tell the media scanner about the new file
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        MediaScannerConnection.scanFile(DZDazzleApplication.getAppContext(), new String[]{mOutputPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i(TAG, path + " added into : " + uri);
                        synchronized (mScanLock) {
                            try {
                                mCallback.onSaved(path, uri);
                                mCallback = null;
                            } catch (NullPointerException err) {
                                err.printStackTrace();
                            }
                        }
                    }
                });

        try {
            // report the file anyway if the scanner has not answered in time
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (mScanLock) {
                        try {
                            mCallback.onSaved(mOutputPath, Uri.fromFile(new File(mOutputPath)));
                            mCallback = null;
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
            }, 8000);
        } catch (NullPointerException e) {
        }
    }

    interface EncoderCallback {
        void onSaved(String path, Uri uri);

        boolean accept(String message);

        void onEncoderReady();
    }

    /**
     * Called for each camera frame on the producing thread; synchronized so calls queue one at a
     * time. On the first frame of a recording it keeps the texture and installs a listener that
     * wakes awaitFrame. The microsecond timestamp becomes nanoseconds and is split into two ints
     * for the message.
     */
    synchronized void onTextureFrame(final SurfaceTexture surfaceTexture, long timestamp) {
        if (!mReady)
            return;
        surfaceTexture.getTransformMatrix(mTexMatrix);
        if (mBaseTimestamp == -1) {
            sSurfaceTexture = surfaceTexture;
            sSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    synchronized (mFrameLock) {
                        mFrameLock.notify();
                    }
                }
            });
        }
        timestamp = timestamp * 1000;
        waitForPendingFrames();
        mFramesQueued.incrementAndGet();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE,
                (int) (timestamp >> 32), (int) timestamp));
    }

    /**
     * Polls every 3 ms while a queued frame is not yet drawn, and gives up after 2501 sleeps,
     * about 7.5 s, so the caller is not blocked indefinitely by a stalled encoder thread.
     */
    private void waitForPendingFrames() {
        try {
            for (int i = 0; mFramesQueued.get() > mFramesDone.get(); i++) {
                Thread.sleep(3);
                if (i >= 2500) { // give up after 2500 polls
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts 16-bit PCM bytes to samples and passes them through the effect pipeline.
     */
    void processAudio(byte[] buffer, long timestamp, short[] out) {

        // Same conversion as onRecorded; a byte length that is not twice the current sample count
        // reallocates, so 3000 bytes gives 1500 shorts.
        if (mEffectPipeline == null)
            return;
        if (mAudioBuffer.length * 2 != buffer.length)
            mAudioBuffer = new short[buffer.length / 2];
        AudioProcessor.byteToShort(buffer, mAudioBuffer);
        mEffectPipeline.processAudio(mAudioBuffer, timestamp, out);
    }
}
