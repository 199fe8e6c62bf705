/*
 * Encodes rendered frames and processed audio into one output file through a VideoRecorder, on its
 * own looper thread. start launches the thread, waits until run has created the handler and set
 * ready, then opens the output. sendConfig then posts START_RECORDING to set up EGL, the encoder
 * surface and the effect pipeline. Producer threads call onFrame, which posts SHARED_FRAME so
 * drawFrame renders on the encoder thread. Audio callbacks feed the pipeline, and onOutput writes
 * the encoded packets with rebased timestamps. Two completions, the video drain posted by
 * sendAudioEnd and onFinished ending audio, are counted in static fields; when the count reaches
 * expectedCount the encoder releases, notifies and quits its looper.
 */
package app.audio;

import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import app.audio.pitch.AudioPitchFilter;
import app.audio2.AudioMixer;
import app.audio2.EffectPipeline;
import app.audio2.TimestampMapper;
import app.timeline.Clip;
import app.timeline.TextData;
import app.video.encoder.VideoRecorder;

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

class MovieEncoder implements Runnable, AudioPitchFilter.Callback, AudioMixer.MixListener {

    private static final String TAG = MovieEncoder.class.getSimpleName();

    /**
     * Static, so it is shared by all instances; onFrame installs it on the first frame after a
     * timing reset, and drawFrame and latchTexture read it on the encoder thread.
     */
    private static SurfaceTexture sharedTexture;
    private final float[] mvpMatrix = new float[16];
    private final Object lock = new Object();
    private final Object frameLock = new Object();
    private final Object threadLock = new Object();
    /**
     * onFrame increments framesQueued and drawFrame always increments framesDone; their gap is the
     * backlog that waitForFrames throttles on.
     */
    private final AtomicLong framesQueued = new AtomicLong(0);
    private final AtomicLong framesDone = new AtomicLong(0);
    private final VideoTransform renderer;
    private final float[] texMatrix = new float[16];
    private final float[] adjustedMatrix = new float[16];
    private WindowSurface windowSurface;
    private EffectPipeline effectManager;
    private EglCore eglCore;
    private int textureId;
    private int mode;
    private WatermarkRenderer offscreenSurface;
    private boolean flipVertical;
    private String outputPath;

    private VideoRecorder mediaMuxer;

    private EncoderCallbacks listener;
    /**
     * Written by the encoder thread in run and read by caller threads that post messages.
     */
    private volatile EncoderHandler handler;
    private boolean threadRunning;
    private boolean ready;
    private TimestampMapper audioMode;

    private boolean eglSetupDone = false;

    /**
     * -1 means unset: drawFrame takes the first drawn timestamp as zero, and onFrame uses -1 to
     * know it must install sharedTexture.
     */
    private long baseTimeUs = -1;

    private long baseAudioUs = -1;

    private int pendingEffect = -1;
    /**
     * Holds the 16-bit view of a byte audio buffer and is reallocated whenever its size no longer
     * matches; the default fits 4096 bytes.
     */
    private short[] pcmBuffer = new short[2048];
    private int orientation = 0;
    private boolean skipAudio;
    private boolean deferNotify;
    /**
     * Both counts are static, so completions and the expected total are shared across instances;
     * each constructor overwrites expectedCount.
     */
    private static int completedCount = 0;
    private static int expectedCount;


    MovieEncoder(EncoderCallbacks listener, VideoTransform renderer, boolean skipAudio) {
        if (!skipAudio) {
            // Two completions are needed with audio, the video drain and the audio end, and only
            // one when audio is skipped.
            expectedCount = 2;
        } else {
            expectedCount = 1;
        }
        this.skipAudio = skipAudio;
        this.renderer = renderer;
        this.listener = listener;
        audioMode = new TimestampMapper(1);
    }

    private void writeAudioSample(byte[] data, long timeNs) {
        if (mediaMuxer != null) {

            mediaMuxer.writeAudio(data, timeNs);

        }
    }

    /**
     * Runs on the encoder thread for each SHARED_FRAME. A failure to latch the texture is ignored
     * so the frame is still drawn. Example: a first frame at 5,000,000,000 ns is presented at 0,
     * and the next at 5,033,333,333 ns is presented at 33,333,333.
     */
    private void drawFrame(long timeNs) {
        try {
            try {
                if (effectManager.isReady()) {
                    latchTexture();
                }
            } catch (Exception ignore) {
            }
            try {
                if (baseTimeUs == -1)
                    baseTimeUs = timeNs;

                timeNs = timeNs - baseTimeUs;

                sharedTexture.getTransformMatrix(texMatrix);

                // In post-draw mode the texture matrix is passed unchanged and the rotation is
                // applied to the vertex matrix; otherwise the texture matrix is transformed and
                // the rotation matrix is passed as-is.
                if (effectManager.isPostDraw()) {
                    renderer.applyRotation(GlUtils.IDENTITY_MATRIX, mvpMatrix);
                    renderer.transformCoords(mvpMatrix, adjustedMatrix, true);
                    effectManager.drawFrameWithMatrix(textureId, texMatrix, adjustedMatrix);
                } else {
                    renderer.applyRotation(GlUtils.IDENTITY_MATRIX, mvpMatrix);
                    renderer.transform(texMatrix, adjustedMatrix);
                    effectManager.drawFrameWithMatrix(textureId, adjustedMatrix, mvpMatrix);
                }


                windowSurface.setPresentationTime(timeNs);
                // The overlay is drawn only when flipVertical is set and the renderer exists, and
                // it must come before swapBuffers to be part of this frame.
                if (offscreenSurface != null && flipVertical)
                    offscreenSurface.draw();

                windowSurface.swapBuffers();

                // Pulls pending encoder output without signalling end of stream.
                mediaMuxer.drainVideo(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Counted in finally so a failed draw still shrinks the backlog; without it
            // waitForFrames would wait out its whole poll limit.
            framesDone.incrementAndGet();
        }
    }

    /**
     * Each new output starts with deferNotify off, so release scans the file unless setDeferNotify
     * is called afterwards. Recorder errors are forwarded to listener.accept, and an audio track
     * is requested unless audio is skipped.
     */
    private void openOutput(File outputFile) {
        this.deferNotify = false;

        mediaMuxer = new VideoRecorder(outputFile, new VideoRecorder.ErrorListener() {

            @Override
            public boolean onError2(String error) {
                return listener.accept(error);
            }
        }, !skipAudio, true);
    }

    private void applyEffectParams(HashMap<String, Object> params) {
        if (effectManager == null)
            return;
        effectManager.updateFlavour(params);
    }

    private void setTextureId(int id) {
        this.textureId = id;
    }

    /**
     * Sets up the encoder surface, pipeline and overlay renderer only once per recording;
     * checkAllDone clears eglSetupDone so the next recording repeats the setup.
     */
    private void startEncoding(EncoderConfig config) {
        if (!eglSetupDone) {
            prepareEncoder(config.eglContext, config.width, config.height, config.frameRate, config.filterId, config.extras);
            offscreenSurface = WatermarkRenderer.create();
            offscreenSurface.setViewport(0, 0, config.width, config.height);
            eglSetupDone = true;
        }

    }

    /**
     * Ends the audio track and counts one completion toward expectedCount.
     */
    private void onFrameDone() {

        mediaMuxer.endAudio();
        completedCount++;


        checkAllDone();
    }

    /**
     * Drains the video encoder to end of stream; a completion is counted only if the drain does
     * not throw, but checkAllDone runs either way.
     */
    private void finishAudio() {
        try {
            mediaMuxer.drainVideo(true);
            completedCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkAllDone();
    }

    /**
     * If the pipeline does not exist yet, the id is kept in pendingEffect and applied by
     * prepareEncoder once it builds one; null params are ignored.
     */
    private void applyEffect(int id) {
        pendingEffect = -1;
        HashMap<String, Object> params = EffectCatalog.getAudioFilter(id);

        if (effectManager == null) {
            pendingEffect = id;
            Log.e(TAG, "effect manager null" + pendingEffect);
        } else if (params != null)
            effectManager.setParams(params);
    }

    private void sendEffectEvent(int event, Object param, long encTimeUs) {
        if (effectManager == null)
            return;
        effectManager.applyOption(event, param, encTimeUs);
    }

    /**
     * Rebuilds the GL state on a new shared context: the surface, pipeline and EGL core are
     * released first, then the same window surface is reattached to the new core and made current
     * before a new pipeline with mode 0 is created.
     */
    private void resetEncoder(EGLContext ctx) throws GlException {

        windowSurface.releaseEglSurface();
        effectManager.release(false);
        eglCore.release();

        eglCore = new EglCore(ctx, 1);
        windowSurface.setEglCore(eglCore);
        windowSurface.makeCurrent();

        mode = 0;
        effectManager = new EffectPipeline(mode, this, 100);
        effectManager.setOrientation(Orientation.fromDegrees(orientation));
    }

    private void latchTexture() {
        sharedTexture.updateTexImage();
    }

    private void applyEffectConfig(TextData data) {
        if (effectManager == null)
            return;

        effectManager.setOverlay(data);
    }

    private void setEffectStage(int stage) {
        if (effectManager == null)
            return;

        effectManager.setOverlayId(stage);

    }

    /**
     * Starts the video encoder, creates an EGL core sharing the caller's context and makes a
     * window surface over the encoder's input surface current. The pipeline is built once, with
     * any pending effect and the extras applied and onReady fired. The block after the try builds
     * the pipeline if the try threw before doing so, so setTargetSize and setViewport always have
     * one.
     */
    private void prepareEncoder(EGLContext eglContext, int width, int height, int bitRate, final int filterId, HashMap<String, Object> extras) {
        try {
            baseTimeUs = -1;

            // Needs mediaMuxer from openOutput, so START_RECORDING must follow start.
            mediaMuxer.startVideo(width, height, bitRate);

            eglCore = new EglCore(eglContext, 1);
            Surface surface = mediaMuxer.getInputSurface();
            windowSurface = new WindowSurface(eglCore, surface, true);
            windowSurface.makeCurrent();

            mode = filterId;
            if (effectManager == null) {
                effectManager = new EffectPipeline(mode, this, 100);
                effectManager.setOrientation(Orientation.fromDegrees(orientation));
                if (pendingEffect != -1) {
                    HashMap<String, Object> params = EffectCatalog.getAudioFilter(pendingEffect);
                    effectManager.setParams(params);
                    pendingEffect = -1;
                }
                effectManager.updateFlavour(extras);
                if (listener != null)
                    listener.onReady();
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareEncoder failed");
            e.printStackTrace();
        }
        mode = filterId;
        if (effectManager == null) {

            effectManager = new EffectPipeline(mode, this, 100);
            effectManager.setOrientation(Orientation.fromDegrees(orientation));
            if (pendingEffect != -1) {
                HashMap<String, Object> params = EffectCatalog.getAudioFilter(pendingEffect);
                effectManager.setParams(params);
                pendingEffect = -1;
            }
            effectManager.updateFlavour(extras);
            if (listener != null)
                listener.onReady();
        }
        effectManager.setTargetSize(height, width);
        effectManager.setViewport(width, height);
    }

    /**
     * Applies back-pressure to the producer: it polls every 3 ms while frames are still undrawn
     * and gives up after about 7.5 s, so a stalled encoder thread cannot block onFrame forever.
     */
    private void waitForFrames() {
        int count = 0;
        try {
            while (framesQueued.get() > framesDone.get()) {
                Thread.sleep(3);
                // Stop waiting after 2500 polls
                if (++count > 2500) {
                    break;
                }
            }// end of while()
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The media scanner callback and an 8 s delayed fallback on the main thread both try to
     * deliver onSaved under lock. Whichever runs first nulls the listener, and the other's call
     * then throws a NullPointerException that is caught, so onSaved is delivered once.
     */
    private void scanAndFinish() {
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        MediaScannerConnection.scanFile(DZDazzleApplication.getAppContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i(TAG, path + " added into : " + uri);
                synchronized (lock) {
                    try {
                        listener.onSaved(path, uri);
                        listener = null;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        try {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            listener.onSaved(outputPath, Uri.fromFile(new File(outputPath)));
                            listener = null;
                        } catch (NullPointerException e) {
                            // do nothing
                        }
                    }
                }
            }, 8000);

        } catch (NullPointerException e) {
        }
    }

    /**
     * Once every expected completion is in, it does a final drain, clears eglSetupDone, releases
     * all resources and posts STOP_RECORDING to end the looper.
     */
    private void checkAllDone() {
        if (completedCount == expectedCount) {
            mediaMuxer.drainVideo(true);
            eglSetupDone = false;

            release();
            handler.sendMessage(handler.obtainMessage(EncoderHandler.STOP_RECORDING));
        }
    }

    /**
     * Ignored until the encoder thread is ready. The first frame after a timing reset installs the
     * texture and posts a latch. Timestamps arrive in microseconds and are multiplied by 1000 to
     * nanoseconds before waiting for backlog room and queueing.
     */
    synchronized void onFrame(SurfaceTexture st, long timestamp) {
        if (!ready)
            return;

        st.getTransformMatrix(texMatrix);

        if (baseTimeUs == -1) {
            sharedTexture = st;
            sharedTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (frameLock) {
                        frameLock.notify();
                    }
                }
            });
            handler.sendMessage(handler.obtainMessage(EncoderHandler.LATCH_TEXTURE));
        }

        timestamp = timestamp * 1000;

        waitForFrames();

        framesQueued.incrementAndGet();

        // Message args are ints, so the 64-bit time is split: 5,000,000,000 (0x12A05F200) is sent
        // as arg1 = 1 and arg2 = 0x2A05F200.
        handler.sendMessage(handler.obtainMessage(EncoderHandler.SHARED_FRAME
                , (int) (timestamp >> 32), (int) (timestamp & 0xffffffff)));

    }

    void setDeferNotify() {
        this.deferNotify = true;
    }

    /**
     * Blocks until run has created the handler and set ready, then keeps the interrupt status. The
     * output is opened only afterwards, so sendConfig must not be called before start returns. A
     * second call while the thread runs only updates outputPath.
     */
    void start(File outputFile) {
        outputPath = outputFile.getAbsolutePath();

        if (threadRunning) {
            return;
        }

        new Thread(this, "DZMovieEncoder").start();
        threadRunning = true;
        boolean interrupted = false;
        synchronized (threadLock) {
            while (!ready) {
                try {
                    threadLock.wait();
                } catch (InterruptedException ie) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        baseAudioUs = -1;

        // Resets the static completion count and the audio time base for the new recording.
        completedCount = 0;
        openOutput(outputFile);
    }

    /**
     * Releases the GL objects, then the recorder. With deferNotify set it reports onSaved with
     * nulls right away; otherwise it scans the file and notifies later.
     */
    void release() {
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (effectManager != null) {
            effectManager.release(false);
            effectManager = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (offscreenSurface != null) {
            offscreenSurface.release();
            offscreenSurface = null;
        }

        mediaMuxer.release();

        if (deferNotify)
        {
            if (listener != null)
                listener.onSaved(null, null);
        }
        else
            scanAndFinish();

    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setTextureIdIfReady(int textureId) {
        if (!ready)
            return;
        setTextureId(textureId);
    }

    /**
     * The cases compare against the character codes of '1' and '2', so output must be 49 or 50 to
     * choose those mapper modes, and any other value selects mode 1. effectManager must already
     * exist.
     */
    void setAudioOutput(int output) {
        switch (output) {
            case '1':
                audioMode.setMode(2);
                break;
            case '2':
                audioMode.setMode(0);
                break;
            default:
                audioMode.setMode(1);
                break;
        }

        effectManager.setPitchMode(output);
    }

    /**
     * Ignored before the thread is ready. It resets baseTimeUs so drawFrame restarts presentation
     * time at zero and onFrame re-installs the texture; the handler reads only the Config entry.
     */
    void sendConfig(EncoderConfig encoderConfig) {

        if (!ready)
            return;

        baseTimeUs = -1;
        HashMap<String, Object> data = new HashMap<>();
        data.put("Config", encoderConfig);
        data.put("Filter", encoderConfig.filterId);

        handler.sendMessage(handler.obtainMessage(EncoderHandler.START_RECORDING, data));
    }

    void sendAudioEnd() {

        if (handler != null)
            handler.sendMessage(handler.obtainMessage(EncoderHandler.ON_AUDIO_END));
    }

    void selectEffect(int index) {
        applyEffect(index);
    }

    void sendEffectListener(int event, Clip.ClipData data) {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(EncoderHandler.EFFECT_EVENT, event, 1, data));
    }

    @Override
    public void onFinished() {
        onFrameDone();
    }

    void sendTextConfig(int effect, TextData data) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(EncoderHandler.EFFECT_STAGE, effect));
            handler.sendMessage(handler.obtainMessage(EncoderHandler.EFFECT_CONFIG, data));
        }
    }

    @Override
    public void onStop() {
        if (effectManager != null)
            effectManager.releaseRenderer();

    }

    /**
     * Converts the byte buffer to 16-bit samples, reallocating pcmBuffer when the byte length is
     * not twice its size (4096 bytes fit the default 2048 shorts). Calls are dropped when audio is
     * skipped or no pipeline exists.
     */
    @Override
    public void onRecorded(short[] clipSamples, long presentationTimeNs, byte[] clipBuffer) {
        if (skipAudio)
            return;

        if (effectManager == null)
            return;

        if (clipBuffer != null) {
            if ((pcmBuffer.length * 2) != clipBuffer.length) {
                pcmBuffer = new short[clipBuffer.length / 2];
            }
            AudioProcessor.byteToShort(clipBuffer, pcmBuffer);
            effectManager.processAudio(clipSamples, presentationTimeNs, pcmBuffer);
        } else {
            effectManager.processAudio(clipSamples, presentationTimeNs, null);
        }
    }

    @Override
    public void onMixed(short[] clipSamples, long presentationTimeNs, short[] finalSamples) {
        if (skipAudio)
            return;

        if (effectManager == null)
            return;

        effectManager.processAudio(clipSamples, presentationTimeNs, finalSamples);
    }

    /**
     * The first packet sets the audio time base. Example: base 2,000,000 and pts 2,023,220 give
     * 23,220 µs, written as 23,220,000 ns.
     */
    @Override
    public void onOutput(byte[] encoded, long pts, long sourceTimestamp) {

        if (skipAudio)
            return;

        if (!ready)
            return;

        if (baseAudioUs == -1)
            baseAudioUs = pts;

        pts = pts - baseAudioUs;


        writeAudioSample(encoded, pts * 1000);

    }

    /**
     * The looper runs until STOP_RECORDING quits it; clearing threadRunning, ready and handler
     * afterwards lets a later start launch a fresh thread.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (threadLock) {
            handler = new EncoderHandler(this);
            ready = true;
            threadLock.notify();
        }
        Looper.loop();

        threadRunning = false;
        ready = false;
        handler = null;
    }

    /**
     * Same conversion as onRecorded, but without the skipAudio check and requiring a non-null
     * clipBuffer.
     */
    void processAudio(byte[] clipBuffer, long presentationTimeNs, short[] finalSamples) {
        if (effectManager != null) {
            if ((pcmBuffer.length * 2) != clipBuffer.length) {
                pcmBuffer = new short[clipBuffer.length / 2];
            }
            AudioProcessor.byteToShort(clipBuffer, pcmBuffer);
            effectManager.processAudio(pcmBuffer, presentationTimeNs, finalSamples);
        }
    }

    void setOrientationAngle(int degrees, float angle) {
        effectManager.setOrientationAngle(Orientation.fromDegrees(degrees), angle);
    }

    int createExternalTexture() {
        return effectManager.createExternalTexture();
    }

    void setFlipVertical(boolean f) {
        flipVertical = f;
    }

    interface EncoderCallbacks {

        void onSaved(String savedPath, Uri uri);

        boolean accept(String error);

        void onReady();

    }

    /**
     * Holds the encoder weakly so queued messages do not keep it alive, and catches every
     * exception so one failing message cannot stop the looper.
     */
    private static class EncoderHandler extends Handler {

        private static final int START_RECORDING = 0;
        private static final int ON_AUDIO_END = 1;
        private static final int STOP_RECORDING = 3;
        private static final int UPDATE_PARAMS = 5;
        private static final int SHARED_FRAME = 6;
        private static final int EFFECT_STAGE = 7;
        private static final int EFFECT_CONFIG = 8;
        private static final int LATCH_TEXTURE = 9;
        private static final int UPDATE_EFFECT = 2;
        private static final int EFFECT_EVENT = 4;

        private WeakReference<MovieEncoder> encoder;

        EncoderHandler(MovieEncoder mf) {
            encoder = new WeakReference<>(mf);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            try {


                MovieEncoder movieEncoder = encoder.get();
                if (movieEncoder == null) {
                    return;
                }

                switch (what) {
                    case LATCH_TEXTURE:
                        movieEncoder.latchTexture();
                        break;
                    case START_RECORDING:

                        HashMap map = (HashMap) inputMessage.obj;

                        EncoderConfig config = (EncoderConfig) map.get("Config");
                        movieEncoder.startEncoding(config);
                        break;
                    case ON_AUDIO_END:
                        movieEncoder.finishAudio();
                        break;
                    case UPDATE_EFFECT:
                        movieEncoder.resetEncoder((EGLContext) inputMessage.obj);
                        break;
                    case STOP_RECORDING:
                        Looper.myLooper().quit();
                        break;
                    case EFFECT_EVENT:
                        int event = inputMessage.arg1;
                        long time;
                        Object param = null;
                        try {
                            param = ((Clip.ClipData) inputMessage.obj).data;
                            // The event time is the negated clip out-start; if obj is not usable
                            // ClipData, time falls back to 1 and param may stay null.
                            time = -((Clip.ClipData) inputMessage.obj).outStart;
                        } catch (Exception e) {
                            time = 1;
                        }
                        movieEncoder.sendEffectEvent(event, param, time);
                        break;
                    case EFFECT_STAGE:
                        int effect = (int) inputMessage.obj;
                        movieEncoder.setEffectStage(effect);
                        break;
                    case EFFECT_CONFIG:
                        TextData data = (TextData) inputMessage.obj;
                        movieEncoder.applyEffectConfig(data);
                        break;
                    case UPDATE_PARAMS:
                        movieEncoder.applyEffectParams((HashMap) inputMessage.obj);
                        break;
                    case SHARED_FRAME:
                        // Masking arg2 with 0xffffffffL stops its sign from spreading into the
                        // high word when the two halves are joined again.
                        long timestamp = ((long) inputMessage.arg1 << 32) | (inputMessage.arg2 & 0xffffffffL);
                        movieEncoder.drawFrame(timestamp);
                        break;
                    default:
                        Log.e(TAG, "handleMessage: unknown message " + what);
                        break;
                }
            }
            catch ( Exception ignore)
            {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Immutable settings for one recording; only START_RECORDING reads them, through
     * startEncoding.
     */
    static class EncoderConfig {
        final File outputFile;
        final int width;
        final int height;
        final int frameRate;
        final EGLContext eglContext;
        final int filterId;
        final HashMap<String, Object> extras;

        EncoderConfig(File outputFile, int width, int height
                , int frameRate, EGLContext sharedEglContext, int filterId
                , HashMap<String, Object> extras) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.eglContext = sharedEglContext;
            this.filterId = filterId;
            this.extras = extras;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + width + "x" + height + " @" + frameRate + " to '" + outputFile.toString() + "' ctxt=" + eglContext;
        }
    }
}
