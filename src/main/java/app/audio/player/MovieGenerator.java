/*
 * Turns a timeline of clips into one encoded movie. startGeneration sizes and configures the
 * encoder, and onEncoderReady then creates the input texture and starts a video decoding thread
 * and, for some timelines, an audio thread that mixes timeline audio with an optional background
 * track or effect clip. Video frame timestamps arrive in onFrameTimestamp, which switches effect
 * modes, renders into the encoder, reports progress and throttles against the audio position; the
 * audio thread throttles the other way through throttleAudio. The two positions are shared through
 * atomics, and the stopped and skipThrottle flags, set under lock as each side ends, decide when
 * both threads are shut down. Completion is reported once, after the expected streams have
 * finished and the encoder reports the saved file.
 */
package app.audio.player;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import app.audio.MediaDecoder;
import app.playback.DecoderTimestamps;
import app.playback.PlaybackTimer;
import app.timeline.TextData;
import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/* This is main class to create any video from the added input clips */
public class MovieGenerator implements MovieEncoder.EncoderCallback, DecoderTimestamps.DecoderListener {
    private static final String TAG = "MovieGenerator";
    /**
     * The inverse of the timeline's lock state; when true, an audio thread is started in
     * onEncoderReady and a second finished stream is awaited.
     */
    private final boolean audioMissing;
    /**
     * Number of onStreamFinished calls needed before the encoder is told to finish: 2 when an
     * audio thread runs, otherwise 1 for video alone.
     */
    private final int streamCount;
    /**
     * Total timeline length, used as the denominator of the progress percentage.
     */
    private long durationUs = 0;
    /**
     * State information of the generator
     */

    private int currentSegmentIndex = 0, finishedCount = 0;
    /**
     * Toggled on each frame while mode 49 is active, so that every other frame is not rendered.
     */
    private boolean skipFrame;
    private final GenerationListener listener;
    private final File outputFile;
    private final Timeline movie;
    /**
     * Shared with the encoder; holds the content size and orientation set in startGeneration and
     * onFrameAvailable2.
     */
    private final VideoTransform frameScheduler;
    /**
     * Takes this generator as its listener and is handed to the video decoder; its mode follows
     * setAudioTrackMode.
     */
    private final DecoderTimestamps pauseController = new DecoderTimestamps(this);
    private MovieEncoder encoder;
    private SurfaceTexture surfaceTexture = null;
    private AudioThread audioThread;
    /**
     * VideoThread and AudioThread : To extract the frames and samples simultaneously
     **/
    private VideoThread videoThread;
    /**
     * The last audio-effect segment sent to the encoder. It is compared by identity, so an update
     * goes out only when the segment object changes.
     */
    private TextData currentSegment = null;
    /**
     * stopped is set once the video side ends. skipThrottle is set once the audio side ends, or
     * from the start when no audio thread runs. Both are read across threads.
     */
    private volatile boolean stopped = false, skipThrottle = false;
    private boolean paused = false, cancelled;
    /**
     * Holds the latest video frame timestamp; throttleAudio measures the audio lead against it.
     */
    private AtomicLong audioPtsUs = new AtomicLong(0);
    /**
     * Holds the latest audio timestamp, written by throttleAudio and read by throttleVideo.
     */
    private AtomicLong videoPtsUs = new AtomicLong(0);
    /*--------------------------------------------------------*/
    private long firstPtsUs = -1;
    /**
     * Guards against reporting the completion more than once
     */
    private boolean completed = false;
    /**
     * Serialises finishAudio and onFrameReleased, so whichever of them runs second sees both end
     * flags set and calls suspend.
     */
    private final Object lock = new Object();
    private SyncClock clock;
    /**
     * An optional override of the application-wide flavour map; while it is null, the
     * application's active map is read each time one is needed.
     */
    private HashMap<String, Object> flavourInfo = null;

    // -------------------------------------------------------------------------------------//
    public MovieGenerator(Timeline movie, GenerationListener listener) {
        // A null timeline is rejected before any state is built.
        if (movie == null)
            throw new InvalidParameterException("Invalid movie " + movie);
        this.movie = movie;
        paused = false;
        cancelled = false;
        this.audioMissing = !movie.isLocked();
        streamCount = audioMissing ? 2 : 1;
        // Without an audio thread nothing advances the audio position, so video throttling is
        // disabled from the start.
        skipThrottle = !audioMissing;
        frameScheduler = new VideoTransform();
        this.listener = listener;
        // This is the clip at time 0, not the generated file; readVideoParam reads its metadata to
        // size the input texture.
        outputFile = new File(movie.getClipContaining(0).getPath());
        durationUs = movie.getTotalLength();
        clock = SyncClock.getInstance();
        // The clock is ticked with 0 here, then with each frame timestamp, and with -1 once the
        // movie is saved.
        clock.tick(0);
    }

    /**
     * Resolves the background track from the FLAVOUR_AUDIO_PATH entry. An Integer is a raw
     * resource that is copied into bgTrack.mp4 under the storage root, with -1 meaning no track. A
     * String is used as a path. Any other value, or a missing key, gives null.
     */
    private File checkFileExist(HashMap<String, Object> mAudioMap) {
        File bgTrackFile = null;
        if (mAudioMap.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int trackId = (Integer) mAudioMap.get("FLAVOUR_AUDIO_PATH");
            if (trackId == -1) return null;
            try {
                bgTrackFile = new File(MediaAssetManager.getStorageRoot() + MediaAssetManager.viztunesDir, "bgTrack.mp4");
                Utils.copyRawResource(bgTrackFile, trackId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mAudioMap.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (mAudioMap.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                bgTrackFile = new File(mAudioMap.get("FLAVOUR_AUDIO_PATH").toString());
            }
        }
        return bgTrackFile;
    }

    /**
     * Returns the integer metadata value for key from the time-0 clip, or def when the file has no
     * video track. Integer.parseInt on a missing value throws NumberFormatException, which is an
     * IllegalArgumentException, so unreadable values also fall back to def.
     */
    private int readVideoParam(int key, int def) {
        try {
            MediaMetadataRetriever metaDataSource = new MediaMetadataRetriever();
            metaDataSource.setDataSource(outputFile.getAbsolutePath());
            String hasVideo = metaDataSource.extractMetadata
                    (MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (hasVideo != null && hasVideo.equalsIgnoreCase("yes")) {
                String value = metaDataSource.extractMetadata(key);
                Log.d(TAG, "getVideoParam:" + key + " = " + value);
                return Integer.parseInt(value);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return def;
    }

    /**
     * Used for the memory-error back-off. The audio thread blocks at the start of its next pass
     * and the video thread before its next frame, until resumeThreads runs.
     */
    private void pauseThreads() {
        if (audioThread != null)
            audioThread.requestStop();

        if (videoThread != null)
            videoThread.pauseDecoding();
    }

    private void resumeThreads() {
        if (audioThread != null)
            audioThread.wakeUp();

        if (videoThread != null)
            videoThread.resumeDecoding();

    }

    /**
     * A resolvable background track selects the mixing constructor. Otherwise the thread encodes
     * timeline audio, plus any effect clip, on its own.
     */
    private void startAudioThread() {
        HashMap<String, Object> flavourInfoMap = flavourInfo != null ? flavourInfo : DZDazzleApplication.getmActiveFlavourInfo();
        File bgTrackFile = checkFileExist(flavourInfoMap);
        if (bgTrackFile == null) {
            audioThread = new AudioThread(movie, encoder, this, flavourInfo);
        } else {
            long seekStart = 0;
            try {
                // track_start_position is multiplied by 1000 to give the seek offset, so 2500
                // gives 2,500,000. A missing entry fails unboxing with NullPointerException and
                // leaves 0.
                seekStart = ((Integer) flavourInfoMap.get("track_start_position")) * 1000L;
            } catch (NullPointerException xe) {
                // no start position: start from the beginning
            }
            audioThread = new AudioThread(movie, bgTrackFile, encoder, this, seekStart, flavourInfo);
        }
    }

    /**
     * Maps the effect mode to the pause controller's mode: 49 to 2, 50 to 0, anything else to 1.
     * It returns true only for 49 and 50, which lets onFrameTimestamp skip requestSetMode for
     * those two.
     */
    private boolean setAudioTrackMode(int index) {
        switch (index) {
            case 49:
                pauseController.setMode(2);
                return true;
            case 50:
                pauseController.setMode(0);
                return true;
            default:
                pauseController.setMode(1);
                return false;
        }
    }

    /**
     * When any stream (audio or video) extraction is completed the event should be forwarded.
     * When all streams are finished, the movie generation is notified as complete.
     */
    private synchronized void onStreamFinished() {
        // After cancellation the encoder is released instead of the stream being counted toward
        // completion.
        if (cancelled) {
            encoder.releaseResources();
            return;
        }
        finishedCount++;
        // With one stream, the first report finishes the encoder; with two, the later of audio and
        // video does.
        if (finishedCount >= streamCount) {
            encoder.onFinished();
            encoder.requestFinish();
        }
    }

    /**
     * The first timestamp seen becomes the base and produces no report. Later ones report the
     * elapsed share of durationUs as a percentage: base 0, pts 2,500,000 and duration 10,000,000
     * give 25.
     */
    private void reportProgress(long presentationTimeUs) {
        if (firstPtsUs == -1) {
            firstPtsUs = presentationTimeUs;
        } else {
            long time = presentationTimeUs - firstPtsUs;
            // Multiplying before dividing keeps the integer result precise to one percent.
            time = time * 100;
            try {
                int progress = (int) (time / durationUs);
                listener.onProgress(progress);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sleeps the video thread when it leads the audio position in videoPtsUs by more than 500 ms,
     * for the excess capped at 500 ms. Video at 2,000,000 and audio at 1,000,000 give 1000 - 500 =
     * 500 ms; video at 1,200,000 gives -300 and no sleep.
     */
    private void throttleVideo(long presentationTimeUs) {
        try {
            /* All calculations are in microseconds except sleep, since sleep takes milliseconds */
            if (skipThrottle) return;

            long aheadTime = (presentationTimeUs - videoPtsUs.get()) / 1000 - 500;
            aheadTime = Math.min(aheadTime, 500);
            if (aheadTime > 0) Thread.sleep(aheadTime);

        } catch (InterruptedException ignored) {
        }

    }

    /**
     * Publishes the audio position for throttleVideo, then sleeps the audio thread by its full
     * lead over the last video frame, capped at 500 ms. Audio at 1,300,000 and video at 1,000,000
     * give 300 ms.
     */
    private void throttleAudio(long presentationTimeUs) {
        videoPtsUs.set(presentationTimeUs);
        // Once the video side has ended there is no position left to wait for, so audio runs
        // unthrottled.
        if (stopped) return;
        try {
            /* All calculations are in microseconds except sleep, since sleep takes milliseconds */
            long aheadTime = (presentationTimeUs - audioPtsUs.get()) / 1000;
            aheadTime = Math.min(aheadTime, 500);
            if (aheadTime > 0) Thread.sleep(aheadTime);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Called when the audio side ends. Setting skipThrottle first keeps the video thread from
     * waiting on an audio position that no longer moves.
     */
    private void finishAudio() {
        synchronized (lock) {
            skipThrottle = true;
            audioThread.stopThread();
            // If video has already ended, both threads are now stopped through suspend.
            if (stopped) suspend();
        }
    }

    /**
     * Stops whichever threads exist and records paused, so that onEncoderReady also stops threads
     * created after this call.
     */
    private void suspend() {
        paused = true;
        if (audioThread != null) audioThread.stopThread();
        if (videoThread != null) videoThread.stopThread();
    }

    /**
     * Must be set before startGeneration to affect the encoder configuration, and before the
     * encoder is ready to affect the audio thread.
     */
    public void setFlavourInfo(HashMap<String, Object> mActiveFlavourInfo) {
        this.flavourInfo = mActiveFlavourInfo;

    }

    public void pause() {
        // This stops both threads through suspend rather than suspending decoding.
        suspend();
    }

    /**
     * Updates the frame scheduler with the incoming clip's size and rotation, then passes the
     * resulting orientation value and the scheduler's rotation to the encoder.
     */
    @Override
    public void onFrameAvailable2(int mVideoWidth, int mVideoHeight, int rotation) {
        frameScheduler.setContentSize(mVideoWidth, mVideoHeight, rotation);
        int rotateVal = frameScheduler.setOrientation(rotation);
        encoder.setOrientationAngle(rotateVal, frameScheduler.getRotation());
    }

    @Override
    public boolean accept(String message) {
        // A "Memory error" message pauses both threads for 100 ms on the calling thread and
        // returns false. Any other message is reported as a failure and returns true.
        if (message.equalsIgnoreCase("Memory error")) {
            pauseThreads();
            Log.e(TAG, "Pausing video creation");
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            Log.e(TAG, "Resuming video creation");
            resumeThreads();
            return false;
        } else {
            listener.onMovieGenerationFailed(message, true);
            return true;
        }
    }

    @Override
    public void onEncoderReady() {
        // The setup runs on the main looper. An external texture from the encoder backs the
        // SurfaceTexture that the video decoder draws into, sized from the time-0 clip with
        // 1920x1080 as the fallback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int textureId;
                textureId = encoder.createExternalTexture();
                surfaceTexture = new SurfaceTexture(textureId);
                encoder.setTextureIdIfReady(textureId);

                int w = readVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
                int h = readVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
                surfaceTexture.setDefaultBufferSize(w, h);

                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // After a 50 ms wait, the audio thread, if one is needed, is created before the
                // video thread.
                if (audioMissing) startAudioThread();
                videoThread = new VideoThread(movie, surfaceTexture, pauseController);
                // A pause requested before the threads existed is applied now by stopping them.
                if (paused) suspend();
            }
        });
    }

    @Override
    public void onFrameReleased() {
        // Called when the video side ends. Setting stopped also halts throttleAudio and mixAudio,
        // and both threads are stopped if audio has already finished.
        synchronized (lock) {
            stopped = true;
            videoThread.stopThread();
            if (skipThrottle) suspend();
        }
    }

    @Override
    public void onFrameTimestamp(MediaCodec.BufferInfo bufferInfo, long presentationTimeUs) {
        clock.tick(presentationTimeUs);
        // Mode and audio-effect lookups use the buffer's own timestamp, while rendering, position
        // sharing and throttling use presentationTimeUs.
        int mode = movie.getEffectValueAt(bufferInfo.presentationTimeUs);
        // On a mode change, the audio decoders' frame size, the pause controller's mode and the
        // encoder's channel mode are updated; requestSetMode goes out only for modes other than 49
        // and 50.
        if (mode != currentSegmentIndex) {
            currentSegmentIndex = mode;
            if (audioThread != null) audioThread.setDecoderBuffer(mode);
            if (!setAudioTrackMode(mode)) encoder.requestSetMode(mode);
            encoder.setChannelMode(mode);
        }

        TextData filterData = movie.getAudioEffectAt(bufferInfo.presentationTimeUs);
        if (filterData != currentSegment) {
            int index = movie.getAudioValueAt(bufferInfo.presentationTimeUs);
            encoder.sendEffectUpdate(index, filterData);
            currentSegment = filterData;

        }
        // Timestamps below 1 still update modes and effects, but they are not rendered and do not
        // count toward progress or throttling.
        if (presentationTimeUs < 1) return;
        // While mode 49 is active this alternates true, false, true, so every other frame is
        // dropped; in any other mode it is always false.
        skipFrame = !skipFrame && currentSegmentIndex == 49;
        if (!skipFrame) {
            try {
                encoder.onTextureFrame(surfaceTexture, presentationTimeUs);
            } catch (NullPointerException ignored) {
                // a frame that cannot be rendered is skipped
            }
        }

        // The timestamp is stored even for a skipped frame, so throttleAudio still sees video
        // progress.
        audioPtsUs.set(presentationTimeUs);
        reportProgress(bufferInfo.presentationTimeUs);
        throttleVideo(presentationTimeUs);
    }

    @Override
    public void onSaved(final String path, final Uri uri) {
        // The completed flag makes repeat calls a no-op. Progress 100 is reported on the calling
        // thread, and after 100 ms completion is posted to the main looper.
        if (completed) return;
        completed = true;
        clock.tick(-1);
        try {
            listener.onProgress(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMovieGenerationComplete(path, uri);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorFromDecoder(String msg) {
        // Stops both threads before reporting the failure, passing true as the listener's
        // cancelled argument.
        suspend();
        try {
            listener.onMovieGenerationFailed(msg, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReleaseDecoder() {
        Log.i(TAG, "onReleaseDecoder: video");
        // Counts the video stream as finished, then releases the texture the decoder drew into.
        // Clearing the field means a second call does not touch the texture again.
        onStreamFinished();
        if (surfaceTexture != null)
            surfaceTexture.release();
        surfaceTexture = null;
    }

    public void startGeneration(String mOutputMvFilePath, boolean mIsSelfieMode) {
        // Builds the encoder and its configuration; the decoding threads start later, from
        // onEncoderReady. A cancelled generator reports completion with a null Uri and builds
        // nothing.
        completed = false;
        if (cancelled) {
            listener.onMovieGenerationComplete(mOutputMvFilePath, null);
            return;
        }

        skipFrame = false;
        encoder = new MovieEncoder(this, frameScheduler, movie.isLocked());
        encoder.setMirror(mIsSelfieMode);

        File outputFile = new File(mOutputMvFilePath);
        VideoSizer sizer = new VideoSizer();
        // VideoSizer stores the measured size in the timeline, so later measurements reuse it.
        sizer.measure(movie);

        int mVideoHeight = sizer.getHeight();
        int mVideoWidth = sizer.getWidth();
        frameScheduler.setContentSize(mVideoWidth, mVideoHeight, 0);

        int mOutputVideoBitRate = movie.getMaxFormatId();
        // The format id serves as the bitrate with a floor of 350594, so 200000 becomes 350594
        // while larger values pass through unchanged.
        if (mOutputVideoBitRate < 350594) {
            mOutputVideoBitRate = 350594;
        }
        encoder.setOrientation(0);
        HashMap<String, Object> mActiveFlavourInfo = flavourInfo == null ? DZDazzleApplication.getmActiveFlavourInfo() : flavourInfo;
        encoder.startRecording(outputFile);

        // eglGetCurrentContext is read on the calling thread, so the encoder gets that thread's
        // current EGL context, or EGL_NO_CONTEXT if none is current.
        MovieEncoder.EncoderConfig config = new MovieEncoder.EncoderConfig(outputFile, mVideoWidth, mVideoHeight, mOutputVideoBitRate, EGL14.eglGetCurrentContext(), 0, mActiveFlavourInfo);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        encoder.sendConfiguration(config);
    }

    /**
     * onProgress receives percentages from reportProgress and 100 from onSaved.
     * onMovieGenerationComplete arrives on the main looper after a save, or directly from
     * startGeneration when the generator is cancelled.
     */
    public interface GenerationListener {
        void onMovieGenerationComplete(String path, Uri uri);

        void onMovieGenerationFailed(String message, boolean cancelled);

        void onProgress(int progress);

    }
    /**
     * Owns the Surface over the SurfaceTexture and the decoder. The thread starts in its
     * constructor, so creating it begins decoding.
     */
    private static class VideoThread extends Thread {
        private final Surface surface;
        private final MediaDecoder.DecoderCallback listener;
        private final MediaDecoder videoDecoder;
        private volatile boolean paused = false, running;

        VideoThread(Timeline movie, SurfaceTexture texture, DecoderTimestamps callback) {
            surface = new Surface(texture);
            this.listener = callback;
            running = true;
            videoDecoder = new MediaDecoder(null, movie, surface, callback);
            start();
        }

        /**
         * Prepares the decoder once, then decodes one frame per pass until running is cleared. The
         * decoder object doubles as the monitor for pause waits, and the decoder and surface are
         * released when the loop ends.
         */
        private void decodeLoop() {
            try {
                videoDecoder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                videoDecoder.release();
                listener.onErrorFromDecoder("Video extractor failed");
                return;
            }
            while (running) {
                if (paused) {
                    synchronized (videoDecoder) {
                        try {
                            // Looping on both flags guards against spurious wake-ups, and the
                            // notify from stopThread ends the wait because running turns false.
                            while (paused && running)
                                videoDecoder.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // paused is cleared even after an interrupt, so an interrupted pause
                        // resumes decoding.
                        paused = false;
                    }

                    if (!running)
                        break;
                }
                videoDecoder.decodeFrame();
            }
            videoDecoder.release();
            surface.release();
        }

        void pauseDecoding() {
            paused = true;
        }

        void stopThread() {
            // When the thread has already ended, the release callback is invoked here because the
            // loop can no longer do it. The notify then wakes a paused loop so it sees running is
            // false.
            if (!isAlive())
                try {
                    listener.onReleaseDecoder();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            running = false;
            interrupt();
            synchronized (videoDecoder) {
                videoDecoder.notify();
            }
        }

        void resumeDecoding() {
            synchronized (videoDecoder) {
                paused = false;
                videoDecoder.notify();
            }
        }

        @Override
        public void run() {
            // Any exception from the loop releases the decoder and surface and reports a save
            // failure.
            try {
                decodeLoop();
            } catch (Exception e) {
                e.printStackTrace();
                videoDecoder.release();
                surface.release();
                listener.onErrorFromDecoder("couldn't save video");
            }
        }
    }

    /**
     * Pulls timeline audio from a SegmentAudioSource and, when present, a background track and an
     * effect clip. Each listener fills its own sample slot and sets the shared audioFrameReady
     * flag. The loop resets that flag before each read, so it pulls from one source until that
     * source yields a sample.
     */
    private static class AudioThread extends Thread {

        private final Timeline movie;
        private final MovieEncoder encoder;
        private final SegmentAudioSource extractor;
        private final PlaybackTimer audioClock;
        private final int volume;
        private final SegmentAudioSource.SampleListener decoderListener = new SegmentAudioSource.SampleListener() {
            @Override
            public void onFormatChanged(MediaFormat format) {

            }

            @Override
            public void onSampleAvailable(byte[] samples, int offset, int length, long presentationTimeUs, int streamId) {
                audioFrameReady = true;
                audioFrame = samples;
                audioPts = presentationTimeUs;
            }

            @Override
            public void onBufferReleased(int streamId) {
                Log.d(TAG, "AudioThread:onReleaseAudioDecoder");
                // releaseReported keeps stopThread from counting the audio stream a second time.
                releaseReported = true;
                owner.onStreamFinished();
            }

            @Override
            public void onEndOfStream() {
                // Ends the audio side; setting audioFrameReady lets the read loop in run stop
                // waiting.
                owner.finishAudio();
                audioFrameReady = true;
            }

            @Override
            public void onFlush() {

            }
        };
        /**
         * Only the samples are kept. The background timestamp is ignored, so mixing follows the
         * timeline audio's timestamp.
         */
        private final SegmentAudioSource.SampleListener bgListener = new SegmentAudioSource.SampleListener() {
            @Override
            public void onFormatChanged(MediaFormat format) {

            }

            @Override
            public void onSampleAvailable(byte[] samples, int offset, int length, long presentationTimeUs, int streamId) {
                audioFrameReady = true;
                bgSamples = samples;
            }

            @Override
            public void onBufferReleased(int streamId) {

            }

            @Override
            public void onEndOfStream() {

            }

            @Override
            public void onFlush() {

            }
        };
        private final SegmentAudioSource.SampleListener clipListener = new SegmentAudioSource.SampleListener() {
            @Override
            public void onFormatChanged(MediaFormat format) {

            }

            @Override
            public void onSampleAvailable(byte[] samples, int offset, int length, long presentationTimeUs, int streamId) {
                audioFrameReady = true;
                clipSamples = samples;
            }

            @Override
            public void onBufferReleased(int streamId) {

            }

            @Override
            public void onEndOfStream() {
                // At the end of the clip its decoder is closed and dropped, so the next pass takes
                // another branch; clipPending stays true.
                clipDecoder.close();
                clipDecoder = null;
            }

            @Override
            public void onFlush() {

            }
        };
        /**
         * True while a clip chosen by updateBgTrack is assigned, so the next overlay change closes
         * that clip first.
         */
        boolean clipPending = false;
        private AudioDecoder bgDecoder;
        private AudioDecoder clipDecoder;
        /**
         * Starts at 100, so the first updateBgTrack call reacts only when the overlay id differs
         * from 100.
         */
        private int lastTrack = 100;
        private final long seekUs;
        private volatile boolean running, pausedFlag, audioFrameReady, releaseReported;
        private volatile byte[] audioFrame, bgSamples, clipSamples;
        private final MovieGenerator owner;
        private long audioPts;

        AudioThread(Timeline movie, File file, MovieEncoder encoder, MovieGenerator owner, long startUs, HashMap<String, Object> param) {
            param = param == null ? DZDazzleApplication.getmActiveFlavourInfo() : param;
            // volume is the SEEK_VALUE entry of the given map, or of the application-wide map when
            // none is given. It is the weight used when mixing.
            volume = (int) param.get("SEEK_VALUE");
            this.movie = movie;
            this.seekUs = startUs;
            this.owner = owner;
            this.encoder = encoder;
            extractor = new SegmentAudioSource(movie, decoderListener);
            bgDecoder = new AudioDecoder(bgListener, 0);
            try {
                bgDecoder.open(file);
                // If opening or seeking throws, bgDecoder is dropped and the thread runs as if no
                // track had been given.
                bgDecoder.seekTo(seekUs);
            } catch (IOException e) {
                e.printStackTrace();
                bgDecoder.reset();
                bgDecoder = null;
            }
            audioClock = new PlaybackTimer();
            running = true;
            Log.i(TAG, "Starting audio thread with bg track, " + file);
            start();
        }

        /**
         * Without a background track, only the timeline audio and any effect clip are encoded.
         */
        AudioThread(Timeline movie, MovieEncoder encoder, MovieGenerator owner, HashMap<String, Object> param) {
            param = param == null ? DZDazzleApplication.getmActiveFlavourInfo() : param;
            volume = (int) param.get("SEEK_VALUE");
            this.movie = movie;
            this.seekUs = 0;
            this.owner = owner;
            this.encoder = encoder;
            extractor = new SegmentAudioSource(movie, decoderListener);
            audioClock = new PlaybackTimer();
            bgDecoder = null;
            running = true;
            pausedFlag = false;
            Log.i(TAG, "Starting audio thread without bg track, ");
            start();
        }

        private void mixAudio(byte[] shortSamples, short[] byteSamples, long presentationTime) {
            // Once the video side has stopped, audio frames are dropped instead of being encoded.
            if (!owner.stopped)
                encoder.processAudio(shortSamples, presentationTime, byteSamples);

        }

        /**
         * Mode 49 sets timer mode 2 and frame size 2048, mode 50 sets timer mode 0 and 8192, and
         * other modes set 1 and 4096. Each decoder is set in its own try, so a missing clip
         * decoder throwing does not stop the background decoder from updating, and the timer mode
         * is applied before the clip call.
         */
        private void setDecoderBuffer(int mode) {
            try {
                switch (mode) {
                    case 49:
                        audioClock.setMode(2);
                        clipDecoder.setFrameSize(2048);
                        break;
                    case 50:
                        audioClock.setMode(0);
                        clipDecoder.setFrameSize(8192);
                        break;
                    default:
                        audioClock.setMode(1);
                        clipDecoder.setFrameSize(4096);
                        break;
                }
            } catch (Exception ignored) {
            }
            try {
                switch (mode) {
                    case 49:
                        bgDecoder.setFrameSize(2048);
                        break;
                    case 50:
                        bgDecoder.setFrameSize(8192);
                        break;
                    default:
                        bgDecoder.setFrameSize(4096);
                }

            } catch (Exception ignored) {
            }
        }

        /**
         * Updates the effect index and the audio clip for the given time
         *
         * @return true if a clip track exists
         */
        boolean updateBgTrack(long presentationTimeUs) {
            int id = movie.getOverlayValueAt(presentationTimeUs);
            // Only a change of overlay id does any work. The encoder's effect index is updated and
            // any previous clip is closed before a new one is looked up.
            if (id != lastTrack) {
                lastTrack = id;
                encoder.setEffectIndex(id);
                if (clipPending) {
                    clipPending = false;
                    // clip decoder was set
                    if (clipDecoder != null) {
                        clipDecoder.close();
                        clipDecoder = null;
                    }
                    Log.i(TAG, "Audio clip removed");
                }
                boolean found = false;
                // A clip is loaded only for ids found in the audio effect resource id table; any
                // other id leaves no clip.
                for (int filter : Utils.audioFxResourceIds) {
                    if (id == filter) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    try {
                        // The clip path comes from the catalog entry's FLAVOUR_AUDIO_PATH. A
                        // missing file is reported through IOException, and no clip becomes
                        // pending.
                        File file = new File((String) EffectCatalog.getAudioFilter(id).get("FLAVOUR_AUDIO_PATH"));
                        if (file.exists()) {
                            clipDecoder = new AudioDecoder(clipListener);
                            clipDecoder.open(file);
                            clipPending = true;
                            Log.i(TAG, "Audio clip set");
                        } else throw new IOException(file.getAbsolutePath() + " not exists");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return clipPending;
        }

        void requestStop() {
            // This pauses rather than ends the loop: run blocks at its next pass until wakeUp or
            // stopThread.
            pausedFlag = true;
        }

        void wakeUp() {
            synchronized (extractor) {
                // The flag is cleared under the extractor monitor, which is the monitor run waits
                // on.
                pausedFlag = false;
                extractor.notify();
            }
        }

        void stopThread() {
            // When the thread has ended without reporting its release, the audio stream is
            // counted as finished here, once.
            if (!isAlive() && !releaseReported) {
                releaseReported = true;
                try {
                    owner.onStreamFinished();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            running = false;
            // release the extractor in run
            audioFrameReady = true;
            // The interrupt and notify end any wait in run, so the loop sees that running is
            // false.
            interrupt();
            synchronized (extractor) {
                extractor.notify();
            }
        }

        @Override
        public void run() {
            try {
                // Each pass reads one timeline frame, then one background frame and, if a clip is
                // active, one clip frame that replaces the background samples; it then mixes them
                // and throttles against the video position. updateBgTrack runs after every pass to
                // switch clips.
                extractor.start();
            } catch (IOException e) {
                e.printStackTrace();
                // If the source cannot start, the audio side is ended at once so the video side is
                // not throttled against it.
                owner.finishAudio();
                return;
            }
            clipPending = false;
            // Initial size only; it is resized below to match the secondary samples.
            short[] mixedSamples = new short[4096];
            while (running) {
                try {
                    // Wait for pause
                    if (pausedFlag) {
                        synchronized (extractor) {
                            try {
                                while (pausedFlag && running)
                                    extractor.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            pausedFlag = false;
                        }
                        if (!running)
                            break;

                    }
                    audioFrameReady = false;
                    boolean audioReachedEndOfStream = false;
                    while (!audioFrameReady) {
                        audioReachedEndOfStream = extractor.readSample();

                        // End of the timeline audio throws to skip mixing for this pass. The catch
                        // below keeps the loop going until running is cleared.
                        if (audioReachedEndOfStream)
                            throw new IllegalStateException("eof");
                    }
                    if (!running)
                        break;
                    if (bgDecoder != null) {
                        boolean bgTrackEOS = false;
                        audioFrameReady = false;
                        while (!audioFrameReady) {
                            bgTrackEOS = bgDecoder.doExtraction();

                            // The background track loops: at its end it seeks back to 0, and
                            // reading continues until a sample arrives.
                            if (bgTrackEOS) {
                                Log.e(TAG, "Background track reached end of stream");
                                bgDecoder.seekTo(0);
                            }
                        }
                        if (!running)
                            break;
                        if (this.clipDecoder != null) {
                            boolean clipEOS = false;
                            audioFrameReady = false;
                            while (!audioFrameReady) {
                                clipEOS = clipDecoder.doExtraction();

                                // Clip end breaks out even without a new sample, leaving
                                // clipSamples at its previous value.
                                if (clipEOS) {
                                    Log.e(TAG, "clip track reached end of stream");
                                    break;
                                }
                            }
                            if (!running)
                                break;
                            // An active clip replaces the background samples for this frame.
                            bgSamples = clipSamples;
                        }
                        if (bgSamples != null) {
                            // Two bytes form one 16-bit sample, so the short buffer holds half the
                            // byte length: 8192 bytes give 4096 shorts.
                            if (mixedSamples.length != bgSamples.length / 2)
                                mixedSamples = new short[bgSamples.length / 2];


                            byte[] byteSamples = audioFrame;
                            // The timeline frame is adjusted by 100 - volume and the secondary
                            // samples are scaled by volume, so volume 30 gives 70 and 30.
                            AudioProcessor.amplifyAudioData(byteSamples, 100 - volume);
                            AudioProcessor.byteToShort(bgSamples, mixedSamples);
                            Utils.scaleSamplesPercent(mixedSamples, volume);
                            mixAudio(byteSamples, mixedSamples, audioPts);

                        }

                    } else if (this.clipDecoder != null) {
                        boolean clipEOS = false;

                        audioFrameReady = false;
                        while (!audioFrameReady) {
                            clipEOS = clipDecoder.doExtraction();

                            if (clipEOS) {
                                Log.e(TAG, "clip track reached end of stream");
                                break;
                            }
                        }
                        if (!running)
                            break;
                        if (mixedSamples.length != clipSamples.length / 2)
                            mixedSamples = new short[clipSamples.length / 2];

                        byte[] byteSamples = audioFrame;
                        // Without a background track the clip samples are scaled by volume, but
                        // the timeline frame is passed unchanged.
                        AudioProcessor.byteToShort(clipSamples, mixedSamples);
                        Utils.scaleSamplesPercent(mixedSamples, volume);
                        mixAudio(byteSamples, mixedSamples, audioPts);

                    } else
                        mixAudio(audioFrame, null, audioPts);
                    // The smoothed position, not the raw timestamp, is what throttles against the
                    // video.
                    long timeNow = audioClock.smooth(audioPts);

                    owner.throttleAudio(timeNow);

                } catch (IllegalStateException ise) {
                    Log.v(TAG, "IllegalStateException: audioReachedEndOfStream ");

                }
                // Runs even after an end-of-stream pass, so clip switching follows the last
                // timestamp that was read.
                updateBgTrack(audioPts);
            }
            // Decoders and the source are released on this thread once the loop ends.
            if (bgDecoder != null) {
                bgDecoder.close();
                bgDecoder.reset();
            }
            if (clipDecoder != null) {
                clipDecoder.close();
                clipDecoder.reset();
            }
            extractor.stop();
        }
    }
}
