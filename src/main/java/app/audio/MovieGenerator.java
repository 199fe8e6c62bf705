/*
 * Exports a Timeline to a movie file by coordinating a MovieEncoder with a video playback thread
 * and, when audioOnly is set, an audio playback thread. start() creates the encoder and sends it a
 * configuration. The encoder's onReady callback then, on the main looper, builds the external
 * SurfaceTexture, sizes it from the first clip's metadata and starts the threads. Each frame
 * arrives through onFrame, which pushes effect and text changes to the encoder, encodes the frame,
 * reports percentage progress and may sleep to stay near real time. Stream completions are counted
 * until the target is reached, the encoder is finished, and onSaved forwards the result to the
 * GenerationListener on the main thread.
 */
package app.audio;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.audio2.DecoderTimestamps;
import app.timeline.TextData;
import app.timeline.Timeline;

import com.obnevex.multimedia.utils.MediaInfo;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <h1>Movie Generator</h1>
 * Renders the audio and video of the timeline
 * into a movie file
 */
public class MovieGenerator implements MovieEncoder.EncoderCallbacks, DecoderTimestamps.DecoderListener {

    private static final String TAG = "MovieGenerator";

    private VideoPlaybackThread effectsRenderer;
    private AudioPlaybackThread pipeline;

    private final Timeline movie;

    /**
     * True when the timeline is not locked. Only then is an audio pipeline built.
     */
    private final boolean audioOnly;
    private final int completionTarget;


    private boolean pendingPause;

    private final GenerationListener listener;
    private final File sourceFile;
    private final VideoTransform frameStats;
    private final DecoderTimestamps progressTracker = new DecoderTimestamps(this);

    // Surface texture for encoder to shader communication
    private SurfaceTexture surfaceTexture = null;
    private TextData lastSegment = null;

    private boolean cancelled;

    private MovieEncoder encoder;
    /**
     * Last effect value seen by onFrame. It starts at 0, so a first frame with value 0 sends no
     * effect update.
     */
    private int lastFrameIndex = 0;

    volatile boolean stopped = false;
    /**
     * Shared between onFrame, syncToFrameTime and throttleToRealTime. AtomicLong makes writes from
     * one thread visible to the others.
     */
    private AtomicLong lastRenderedTime = new AtomicLong(0);
    private AtomicLong playbackStart = new AtomicLong(0);

    private boolean segmentEnded;
    private final long durationMs;

    private TimeKeeper timer;
    private int finishedCount = 0;


    private volatile boolean skipThrottle;
    /**
     * -1 means no frame has arrived yet. The first frame's time becomes the baseline for progress.
     */
    private long lastPresentationTime = -1;
    private boolean completed = false;
    private final Object lock = new Object();

    /**
     * Create generator
     *
     * @param timeline to be rendered as teh content of movie
     */
    public MovieGenerator(Timeline timeline, GenerationListener generationListener) {

        if (timeline == null) {
            throw new InvalidParameterException("Invalid movie null");
        }

        movie = timeline;
        pendingPause = false;
        cancelled = false;
        audioOnly = !movie.isLocked();
        //with audio both the audio and the video
        //have to finish before the movie is complete
        completionTarget = audioOnly ? 2 : 1;
        // When audioOnly is false, throttling is off from the start, so frames are encoded as fast
        // as they arrive.
        skipThrottle = !audioOnly;

        this.frameStats = new VideoTransform();

        this.listener = generationListener;
        // Later metadata lookups for the SurfaceTexture size read the clip at time 0.
        this.sourceFile = new File(timeline.getClipContaining(0).getPath());
        this.durationMs =timeline.getTotalLength();

        this.timer = TimeKeeper.getInstance();
        timer.setStartTimeMillis(0);
    }

    /**
     * Without a flavour audio file, the audio thread works from the timeline alone. With one, the
     * track_start_position entry is multiplied by 1000 to give the offset. A missing entry leaves
     * the offset at 0, because unboxing null throws a NullPointerException, which is caught.
     */
    private void setupAudio() {
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        File audio = getAudioFile(flavour);
        if (audio == null) {
            pipeline = new AudioPlaybackThread(movie, encoder, this);
        } else {
            long offset = 0;
            try {
                offset = (int) (flavour.get("track_start_position")) * 1000L;
            } catch (NullPointerException ignore) {
            }
            pipeline = new AudioPlaybackThread(movie, audio, encoder, this, offset);
        }
    }


    /**
     * Maps the effect value onto the tracker mode. A value equal to the character code of '1'
     * gives mode 2, and '2' gives mode 0; both return true. Any other value gives mode 1 and
     * returns false, which makes onFrame forward that effect and its entry info to the encoder.
     */
    private boolean applyFrameType(int stream) {
        switch (stream) {
            case '1':
                progressTracker.setMode(2);
                return true;
            case '2':
                progressTracker.setMode(0);
                return true;
            default:
                progressTracker.setMode(1);
                return false;
        }
    }

    /**
     * Progress is the elapsed time since the first frame, as a percentage of durationMs. Example:
     * a baseline of 0, a time of 5,000,000 and a durationMs of 10,000,000 give 500,000,000 /
     * 10,000,000 = 50. A zero duration throws ArithmeticException, which is swallowed, so no
     * progress is sent.
     */
    private void updateProgress(long time) {
        if(lastPresentationTime ==-1){
            lastPresentationTime = time;
        }else{
            long val = (time - lastPresentationTime) * 100;
            try {
                val /= durationMs;
                listener.onProgress((int) val);
            }catch (Exception ignore){}
        }
    }


    /**
     * Sleeps for the lead of pts over playbackStart, in milliseconds, minus a 500 grace, capped at
     * 500. Example: a pts of 3,000,000 against 1,000,000 gives 2000 - 500 = 1500, capped to 500
     * ms. A difference of 500,000 or less gives no sleep.
     */
    private void throttleToRealTime(long pts) {
        if(skipThrottle) return;
        // limit the speed to at most 500ms
        long throttle = Math.min((pts - playbackStart.get()) / 1000 - 500, 500);
        if (throttle > 0) {
            try {
                Thread.sleep(throttle);
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Sets pendingPause so that onReady stops threads created later, then stops the threads that
     * already exist.
     */
    private void pauseGeneration(){
        pendingPause = true;
        if (pipeline != null) pipeline.stopThread();
        if (effectsRenderer != null) effectsRenderer.stopThread();
    }

    private File getAudioFile(HashMap<String, Object> flavour) {
        File audio = null;
        // The flavour audio entry is either a raw resource id or a path string. A resource id is
        // copied out to bgTrack.mp4, and -1 means no audio. Any other type yields null.
        if (flavour.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int resid = (int) flavour.get("FLAVOUR_AUDIO_PATH");
            if (resid == -1) return null;
            try {
                audio = new File(MediaAssetManager.getStorageRoot() + MediaAssetManager.viztunesDir, "bgTrack.mp4");
                Utils.copyRawResource(audio, resid);
            } catch (IOException ie) {
                ie.printStackTrace();
            }

        } else if (flavour.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (flavour.get("FLAVOUR_AUDIO_PATH").toString() != null)
                audio = new File(flavour.get("FLAVOUR_AUDIO_PATH").toString());
        }
        return audio;
    }

    /**
     * Returns the key's value only when the clip reports a video track ("yes"). No video track, an
     * unreadable file or a non-numeric value all give def.
     */
    private int getMetadataIntOrDefault(int metadataKey, int def) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(sourceFile.getAbsolutePath());

            String hasVideo = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            boolean isVideo = (hasVideo != null && hasVideo.equalsIgnoreCase("yes"));
            if (isVideo) return Integer.parseInt(mediaMetadataRetriever.extractMetadata(metadataKey));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ignore) {
        }

        return def;
    }

    /**
     * Pause audio and video rendering
     */
    private void pauseForMemoryError() {
        if (pipeline != null) pipeline.pause();
        if (effectsRenderer != null)effectsRenderer.pause();
    }

    /**
     * Resume audio and video rendering
     */
    private void resumeAfterMemoryError() {
        if (pipeline != null) pipeline.resumeThread();
        if (effectsRenderer != null) effectsRenderer.resumeThread();
    }

    /**
     * Called once per finished stream. It is synchronized so that calls from several threads
     * update finishedCount without losing counts. Example: when audioOnly is set, the first call
     * makes finishedCount 1 of 2 and does nothing, and the second calls onFinished and
     * sendAudioEnd. After cancel(), each call releases the encoder instead.
     */
    synchronized void onSegmentCompleted() {
        if (cancelled) {
            encoder.release();
            return;
        }
        finishedCount++;
        if (finishedCount >= completionTarget){
            encoder.onFinished();
            encoder.sendAudioEnd();
        }
    }

    /**
     * Record the playback position and wait
     * for the rendered frames to catch up
     *
     * @param pts presentation time of frame
     */
    void syncToFrameTime(long pts) {
        // playbackStart is updated even when stopped, so throttleToRealTime keeps measuring
        // against the latest position. The sleep below is the lead over the last rendered frame,
        // capped at 500. Example: a pts of 2,200,000 against 2,000,000 sleeps 200 ms.
        playbackStart.set(pts);

        if (stopped) {
            return;
        }

        long throttle = Math.min((pts - lastRenderedTime.get()) / 1000, 500);
        if (throttle > 0) {
            try {
                Thread.sleep(throttle);
            } catch (InterruptedException ignore) {
            }
        }

    }

    @Override
    public void onVideoSize(int width, int height, int rotation) {
        //set the view size
        frameStats.setViewSize(width, height, rotation);
        // width now holds the value returned by applyRotationDegrees. The encoder receives it
        // together with the stored rotation.
        width = frameStats.applyRotationDegrees(rotation);
        encoder.setOrientationAngle(width, frameStats.getRotation());
    }

    @Override
    public boolean accept(String msg) {
        // A "Memory error", in any letter case, is recoverable: the threads are paused for 100 ms,
        // resumed, and false is returned. Any other message is reported as a failure and returns
        // true.
        if (msg.equalsIgnoreCase("Memory error")) {
            pauseForMemoryError();
            Log.e(TAG, "Pausing video creation");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "Resuming video creation");
            resumeAfterMemoryError();
            return false;
        }
        listener.onMovieGenerationFailed(msg, true);
        return true;
    }

    @Override
    public void onReady() {
        // The texture is created and registered with the encoder before the video thread is built
        // around it. pendingPause is checked last, so a pause requested earlier stops the newly
        // created threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int textureName = encoder.createExternalTexture();
                surfaceTexture = new SurfaceTexture(textureName);
                encoder.setTextureIdIfReady(textureName);

                // The 1920 by 1080 defaults apply when the clip has no video track or its metadata
                // cannot be read.
                int width = getMetadataIntOrDefault(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
                int height = getMetadataIntOrDefault(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);

                surfaceTexture.setDefaultBufferSize(width, height);

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    if (audioOnly) setupAudio();
                    effectsRenderer = new VideoPlaybackThread(movie, surfaceTexture, progressTracker);
                    if (pendingPause) {
                        pauseGeneration();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A setup failure goes through accept with a message other than the memory
                    // error, so it ends as a generation failure.
                    accept("Unknown");
                }
            }
        });
    }


    @Override
    public void onFlush() {
        // Shares the lock with suspend(). Together they pause all generation once both stopped and
        // skipThrottle are set, in whichever order they arrive. Setting stopped also stops
        // syncToFrameTime from sleeping.
        synchronized (lock){
            stopped = true;
            effectsRenderer.stopThread();
            if (skipThrottle) pauseGeneration();
        }
    }

    @Override
    public void onFrame(MediaCodec.BufferInfo info, long pts) {
        timer.setStartTimeMillis(pts);
        // Effect changes are forwarded only when the value differs from the previous frame. When
        // applyFrameType returns true, the encoder's effect is cleared with 0 and null.
        int frameType = movie.getEffectValueAt(info.presentationTimeUs);
        if (frameType != lastFrameIndex) {
            lastFrameIndex = frameType;
            if (pipeline != null) pipeline.configureBuffers(lastFrameIndex);
            if (!applyFrameType(lastFrameIndex)) {
                encoder.sendEffectListener(lastFrameIndex, movie.getEntryInfoAt(info.presentationTimeUs));
            } else {
                encoder.sendEffectListener(0, null);
            }
            encoder.setAudioOutput(lastFrameIndex);
        }
        TextData text = movie.getAudioEffectAt(info.presentationTimeUs);
        // TextData is compared by reference, so a new object triggers a resend even when its
        // content is equal.
        if (text != lastSegment) {
            int index = movie.getAudioValueAt(info.presentationTimeUs);
            encoder.sendTextConfig(index, text);
            lastSegment = text;
        }

        // Frames with a pts below 1 still update the effect and text, but they are not encoded and
        // do not affect progress or throttling.
        if(pts<1) return;

        // While the effect value is '1', segmentEnded flips on each frame, so every other frame is
        // skipped. For any other value it stays false and every frame is encoded.
        segmentEnded = (!segmentEnded && lastFrameIndex == '1');
        if (!segmentEnded) {
            try {
                encoder.onFrame(surfaceTexture, pts);
            }catch (Exception occurred){}
        }
        lastRenderedTime.set(pts);

       updateProgress(info.presentationTimeUs);
        throttleToRealTime(pts);
    }

    @Override
    public void onSaved(final String path, final Uri uri) {
        // Prevents completion from being delivered twice. start() resets it.
        if(completed) return;
        completed = true;
        timer.setStartTimeMillis(-1);
        try{
            listener.onProgress( 100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onMovieGenerationComplete(path, uri);
                }
            });
        }catch (NullPointerException e){ e.printStackTrace();}
    }

    @Override
    public void onErrorFromDecoder(String message) {
        // Pauses first, so no further frames are produced while the failure is reported.
        pauseGeneration();
        try{
            listener.onMovieGenerationFailed(message, true);
        }catch (NullPointerException ignore){
            ignore.printStackTrace();
        }
    }

    @Override
    public void onReleaseDecoder() {
        Log.i(TAG, "onReleaseDecoder: video");
        // The release of the video decoder counts as one finished stream before the surface
        // texture is freed.
        onSegmentCompleted();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = null;
    }

    void suspend() {
        synchronized (lock) {
            skipThrottle = true;
            if (pipeline != null) pipeline.stopThread();
            if (stopped) {
                pauseGeneration();
            }
        }
    }
    public void start(String path, boolean flipVertical) {
        completed = false;
        // A cancel that arrives before start reports completion right away, with a null uri, and
        // no encoder is created.
        if (cancelled) { //finish generation right away once cancelled
            listener.onMovieGenerationComplete(path, null);
            return;
        }

        segmentEnded = false;
        encoder = new MovieEncoder(this, frameStats, movie.isLocked());
        encoder.setFlipVertical(flipVertical);
        final File output = new File(path);
        //input movie size
        VideoSizeResolver mWidthResolver = new VideoSizeResolver();
        mWidthResolver.applyOutputSize(movie);
        // The resolver's height is used as width, and its width as height. These values are then
        // used consistently in setViewSize, the bitrate lookup and the encoder config.
        final int width = mWidthResolver.getHeight();
        final int height = mWidthResolver.getWidth();
        //set the input movie size
        frameStats.setViewSize(height, width, 0);

        // The bitrate starts from the timeline value, is raised to at least 350594, and is then
        // capped by the bitrate for the output resolution. The cap wins when it is below that
        // floor.
        int bitRate = movie.getMaxFormatId();
        if (bitRate < 350594) bitRate = 350594;
        int maxBitRate = MediaInfo.getBitrateForResolution(height, width);
        bitRate = bitRate > maxBitRate ? maxBitRate : bitRate;
        encoder.setOrientation(0);
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        // The encoder is started before the config is built. The config is sent after a 50 ms
        // pause and carries whichever EGL context is current on the calling thread.
        encoder.start(output);
        MovieEncoder.EncoderConfig config = new MovieEncoder.EncoderConfig(output, height, width,
                bitRate, EGL14.eglGetCurrentContext(), 0, flavour);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        encoder.sendConfig(config);
    }

    /**
     * Before start() the encoder is null, so the call below throws inside the try. Only the
     * cancelled flag then takes effect, and a later start() returns at once.
     */
    public void cancel() {
        cancelled = true;
        try {
        encoder.setDeferNotify();
        pauseGeneration();
        }catch (Exception e){e.printStackTrace();}
    }

    //
    // interface
    //

    public interface GenerationListener {
        /**
         * Notifies the status of the file saving state
         *
         * @param progress percent of total task completed
         *                 vlid value [0..100]
         */
        void onProgress( int progress);

        /**
         * Movie saved and a uri created
         *
         * @param path    file to be used for player
         * @param uriPath uri for media prefered for sharing
         */
        void onMovieGenerationComplete(String path, Uri uriPath);

        /**
         * Movie generation failed
         *
         * @param message cause of this failure
         * @param b
         */
        void onMovieGenerationFailed(String message, boolean b);
    }
}
