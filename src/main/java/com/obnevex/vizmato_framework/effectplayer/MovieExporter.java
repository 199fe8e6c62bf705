/*
 * Exports a GDMovie to a video file by running a decoding thread for video and, unless the movie
 * is a GIF, one for audio, and feeding both into a MovieEncoder2. exportMovie creates and starts
 * the encoder; onEffectManagerCreated then builds the SurfaceTexture and starts the threads.
 * syncFrameAvailable and the audio loop pace each other through the last video and audio
 * timestamps, so neither runs more than about half a second ahead. Each stream reports end of
 * stream under EOS_SYNC, and the second one to finish shuts both threads down. The encoder is
 * stopped only once every track has counted its release in stopMovieEncoder.
 */
package com.obnevex.vizmato_framework.effectplayer;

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
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.utils.ResourceExtractor;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.video.DZAudioSpeedControlCallback;
import com.obnevex.vizmato_framework.video.DZVideoSpeedControlCallback;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MovieExporter implements MovieEncoder2.EncoderCallback, DZVideoSpeedControlCallback.SyncFrameCallback {
    private static final String TAG = MovieExporter.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final boolean SUPPORT_AUDIO = true, SUPPORT_VIDEO = true;
    /**
     * Longest pause in milliseconds that waitForVideoFrame makes the audio thread take while it
     * waits for video.
     */
    private static final long MAX_LAG = 500;
    /**
     * Used twice in waitForAudioFrame: video waits only when it is more than this many
     * milliseconds ahead of audio, and then waits at most this long.
     */
    private static final int MIN_AUDIO_LAG = 500;
    private final DZVideoSpeedControlCallback VIDEO_SPEED_CONTROLLER_CALLBACK = new DZVideoSpeedControlCallback(this);
    private final MovieGeneratorListener MOVIE_GENERATOR_CALLBACK;
    private VideoThread mVideoThread;
    private AudioThread mAudioThread;
    private MovieEncoder2 mMovieEncoder;
    /**
     * Set by finishEncoding; onEffectManagerCreated checks it after starting the threads, so a
     * stop requested before they existed still shuts them down.
     */
    private boolean mStopMovieCreation;

    private final GDMovie MOVIE;
    private final VideoResolutionHandler RESOLUTION_HANDLER;
    private final boolean HAS_AUDIO_CHANNEL;

    private final File mSourceVideo;

    private long movieLength = 0;

    private SurfaceTexture mSurfaceTexture = null;
    /**
     * Volatile because each stream sets its flag on its own thread while the other stream's pacing
     * code reads it; a GIF starts with audioEOSReached already true.
     */
    private volatile boolean videoEOSReached = false, audioEOSReached = false;

    /**
     * Toggled in syncFrameAvailable, and only while effect 49 is active.
     */
    private boolean mShouldSkipFrame;
    /**
     * Latest timestamps of each stream, read across threads by waitForAudioFrame and
     * waitForVideoFrame.
     */
    private AtomicLong mLastVideoTimestamp, mLastAudioTimestamp;
    /**
     * Counts track releases in stopMovieEncoder; recording stops once it reaches
     * NUMBER_OF_TRACKS_IN_VIDEO.
     */
    private int mNumberOfStopsCalled = 0;
    /**
     * Presentation time of the first frame passed to updateProgress; -1 until that frame arrives.
     */
    private long mMediaStartTime;
    /**
     * Keeps onEncodingFinished to one completion report per exportMovie call.
     */
    private boolean mIsCallbackSent = false;
    /**
     * Lock shared by endOfStreamReached and audioReachedEndOfStream, so exactly one of them sees
     * both flags set and calls finishEncoding.
     */
    private final Object EOS_SYNC = new Object();
    private HashMap<String, Object> mFlavour = null;

    /**
     * Throws InvalidParameterException for a null movie, and reads the path of the clip at time 0
     * as the source used by getVideoParam.
     */
    public MovieExporter(GDMovie movie, MovieGeneratorListener callback) {
        if (movie == null)
            throw new InvalidParameterException("Invalid movie null");

        mLastVideoTimestamp = new AtomicLong(0);
        mLastAudioTimestamp = new AtomicLong(0);
        mStopMovieCreation = false;
        mMediaStartTime = -1;
        mIsMovieGenerationInterrupted = false;
        MOVIE = movie;
        // A GIF has one track (video only), so stopMovieEncoder needs one release, and audio is
        // treated as finished from the start.
        if (movie.isGIF()) {
            HAS_AUDIO_CHANNEL = false;
            NUMBER_OF_TRACKS_IN_VIDEO = 1;
            audioEOSReached = true;
        } else {
            HAS_AUDIO_CHANNEL = true;
            NUMBER_OF_TRACKS_IN_VIDEO = 2;
        }

        RESOLUTION_HANDLER = new VideoResolutionHandler();
        MOVIE_GENERATOR_CALLBACK = callback;
        mSourceVideo = new File(MOVIE.getClipAtTime(0).getMediaPath());
        movieLength = MOVIE.getMovieLength();
        mMovieTimer = MovieTimer.getInstance();
        mMovieTimer.setCurrentTime(0);
    }

    @Override
    public void onEffectManagerCreated() {
        // Runs on the main looper. It relies on mMovieEncoder, so exportMovie must already have
        // created the encoder.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int textureId = mMovieEncoder.createTextureId();
                mSurfaceTexture = new SurfaceTexture(textureId);
                mMovieEncoder.setTextureId(textureId);
                // The buffer size follows the source clip; a clip without readable size metadata
                // falls back to 1920 by 1080.
                int videoWidth = getVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
                int videoHeight = getVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
                mSurfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The audio thread is created before the video thread, and both start running
                // inside their constructors.
                if (SUPPORT_AUDIO && HAS_AUDIO_CHANNEL)
                    setAudioThreadBasedOnFilter();
                if (SUPPORT_VIDEO) {
                    mVideoThread = new VideoThread(MOVIE, mSurfaceTexture, VIDEO_SPEED_CONTROLLER_CALLBACK);
                }
                if (mStopMovieCreation) {
                    finishEncoding();
                }
            }
        });
    }

    /**
     * Sets up the encoder for one export and starts it. An export after interruptMovieCreation
     * reports completion at once with a null Uri and encodes nothing.
     */
    public void exportMovie(String movieOutputPath, boolean shouldAddAudioToOutput) {
        mIsCallbackSent = false;

        if (mIsMovieGenerationInterrupted) {
            MOVIE_GENERATOR_CALLBACK.onMovieGenerationComplete(movieOutputPath, null);
            return;
        }
        mShouldSkipFrame = false;

        mMovieEncoder = new MovieEncoder2(this, RESOLUTION_HANDLER, MOVIE.isGIF());

        mMovieEncoder.setAudioEnabled(shouldAddAudioToOutput);
        final GDMovie movie = MOVIE;

        File movieFile = new File(movieOutputPath);

        // The output frame size comes from MovieSizeHandler for this movie and is stored in
        // RESOLUTION_HANDLER with rotation 0.
        MovieSizeHandler surfaceSizeHandler = new MovieSizeHandler();
        surfaceSizeHandler.calculateSurfaceSize(movie);
        int currentEffect = 0;

        int destinationVideoHeight = surfaceSizeHandler.getHeight();
        int destinationVideoWidth = surfaceSizeHandler.getWidth();
        RESOLUTION_HANDLER.setVideoFrameResolution(destinationVideoWidth, destinationVideoHeight, 0);

        int bitRate = MOVIE.getOutputBitrate();
        // Raises the bitrate to a floor: a movie bitrate of 200000 becomes 350594, while 2000000
        // is kept.
        if (bitRate < 350594) {
            bitRate = 350594;
        }

        mMovieEncoder.configureEncoder(currentEffect);

        // Flavour set through setFlavour wins; otherwise the application's active flavour is used.
        HashMap<String, Object> flavourMap = mFlavour;
        if (flavourMap == null) {
            flavourMap = DZDazzleApplication.getmActiveFlavourInfo();
        }
        mMovieEncoder.setOutputFile(movieFile);
        // The config captures the EGL context current on the calling thread, and encoding starts
        // with effect 0.
        final MovieEncoder2.EncoderConfig encoderConfig = new MovieEncoder2.EncoderConfig(movieFile,
                destinationVideoWidth, destinationVideoHeight, bitRate, EGL14.eglGetCurrentContext(), currentEffect, flavourMap);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mMovieEncoder.startEncoding(encoderConfig);
    }

    @Override
    public void onResolutionChanged(int width, int height, int rotation) {
        RESOLUTION_HANDLER.setVideoFrameResolution(width, height, rotation);
        rotation = RESOLUTION_HANDLER.setRotationCorrectionValue(rotation);
        mMovieEncoder.setRotation(rotation, RESOLUTION_HANDLER.getRotationCorrectionValue());
    }

    @Override
    public boolean onErrorOccurred(String videoPath) {
        if (videoPath.equalsIgnoreCase("Memory error")) {
              /*On a memory error, pause video creation for a short
               *while, then resume video creation
               */
            pauseMovieGeneration();
            Log.e(TAG, "Pausing video creation");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "Resuming video creation");
            resumeMovieGeneration();
            return false;
        } else {
            MOVIE_GENERATOR_CALLBACK.onMovieGenerationFailed(videoPath, true);
            return true;
        }
    }

    /**
     * With no source track from the flavour the audio thread carries only the movie's own audio;
     * otherwise the track found is mixed in as background.
     */
    private void setAudioThreadBasedOnFilter() {
        HashMap<String, Object> flavourMap = mFlavour;
        if (flavourMap == null) {
            flavourMap = DZDazzleApplication.getmActiveFlavourInfo();
        }
        File audioSource = getTheSourceTrack(flavourMap);

        if (audioSource == null) {
            mAudioThread = new AudioThread(MOVIE, mMovieEncoder, this, mFlavour);
        } else {
            long trackStartPos;
            try {
                // The flavour value is scaled by 1000, so 1500 becomes 1500000. A missing key
                // unboxes null and throws NullPointerException, which leaves the start at 0.
                trackStartPos = (int) flavourMap.get("track_start_position") * 1000L;
            } catch (NullPointerException e) {
                trackStartPos = 0;
            }

            // Passes mFlavour, which may be null; AudioThread then looks up the active flavour
            // itself.
            mAudioThread = new AudioThread(MOVIE, audioSource, mMovieEncoder, this, trackStartPos, mFlavour);
        }
    }

    /**
     * Returns defaultValue when the source has no video track. A missing or non-numeric value
     * makes parseInt throw NumberFormatException, a subclass of IllegalArgumentException, so that
     * case also gets the default.
     */
    private int getVideoParam(int param, int defaultValue) {

        int videoParam = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mSourceVideo.getAbsolutePath());
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (hasVideo != null && hasVideo.equalsIgnoreCase("yes")) {
                String videoParamString = retriever.extractMetadata(param);
                Log.d(TAG, "getVideoParam:" + param + " = " + videoParamString);
                videoParam = Integer.parseInt(videoParamString);
            } else {
                videoParam = defaultValue;
            }
        } catch (IllegalArgumentException e) {
            videoParam = defaultValue;
            e.printStackTrace();
        }
        return videoParam;
    }

    /**
     * An Integer FLAVOUR_AUDIO_PATH other than -1 is a resource that Utils.convert writes to
     * bgTrack.mp4 under the viztune directory; a String is used as a file path; -1, a missing key
     * or any other type gives null.
     */
    private File getTheSourceTrack(HashMap<String, Object> flavourMap) {
        File file = null;
        if (flavourMap.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int audioResourceId = (int) flavourMap.get("FLAVOUR_AUDIO_PATH");
            if (audioResourceId != -1) {
                String audioPath = ResourceExtractor.getBasePath() + ResourceExtractor.VIZTUNE_DIR_SUFFIX;
                String bgTrackPath = "bgTrack.mp4";
                try {

                    file = new File(audioPath, bgTrackPath);
                    Utils.convert(file, audioResourceId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file = null;
            }
        } else if (flavourMap.get("FLAVOUR_AUDIO_PATH") instanceof String && flavourMap.get("FLAVOUR_AUDIO_PATH").toString() != null) {
            file = new File(flavourMap.get("FLAVOUR_AUDIO_PATH").toString());

        }
        return file;
    }

    @Override
    public void onErrorFromDecoder(String error) {
        finishEncoding();
        try {
            MOVIE_GENERATOR_CALLBACK.onMovieGenerationFailed(error, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point for the same shutdown that end of stream triggers.
     */
    public void stopMovieCreation() {
        finishEncoding();
    }

    /**
     * Only asks the threads to stop. The encoder itself stops later, in stopMovieEncoder, as each
     * thread reports its release.
     */
    private void finishEncoding() {
        mStopMovieCreation = true;
        if (mAudioThread != null) {
            mAudioThread.shutdown();
        }
        if (mVideoThread != null) {
            mVideoThread.shutdown();
        }
    }

    @Override
    public void endOfStreamReached() {
        synchronized (EOS_SYNC) {
            videoEOSReached = true;
            mVideoThread.shutdown();
            if (audioEOSReached) {
                finishEncoding();
            }
        }
    }

    /**
     * Called from the audio thread at end of stream or when the audio decoder fails to set up.
     */
    private void audioReachedEndOfStream() {
        synchronized (EOS_SYNC) {
            audioEOSReached = true;
            mAudioThread.shutdown();
            if (videoEOSReached) {
                finishEncoding();
            }
        }
    }

    @Override
    public void onEncodingFinished(final String outPath, final Uri uri) {
        if (mIsCallbackSent) {
            return;
        }
        mIsCallbackSent = true;
        mMovieTimer.setCurrentTime(-1);
        try {
            MOVIE_GENERATOR_CALLBACK.onProgress(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    MOVIE_GENERATOR_CALLBACK.onMovieGenerationComplete(outPath, uri);
                }
            });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once set, stopMovieEncoder cancels the encoding instead of stopping it, and later
     * exportMovie calls return at once.
     */
    private boolean mIsMovieGenerationInterrupted;

    /**
     * Aborts the encoder and shuts down the threads. Any exception is caught and printed, for
     * example when no export has created mMovieEncoder yet.
     */
    public void interruptMovieCreation() {
        mIsMovieGenerationInterrupted = true;
        try {
            mMovieEncoder.abort();
            finishEncoding();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the video release and the audio release can arrive on different
     * threads. With two tracks the first call only counts, and the second stops audio and video
     * recording.
     */
    private synchronized void stopMovieEncoder() {
        if (mIsMovieGenerationInterrupted) {
            mMovieEncoder.cancelEncoding();
        } else {
            mNumberOfStopsCalled++;
            if (mNumberOfStopsCalled >= NUMBER_OF_TRACKS_IN_VIDEO) {
                mMovieEncoder.stopAudioRecording();
                mMovieEncoder.stopRecording();
            }
        }
    }

    /**
     * 1 for a GIF, 2 otherwise; set in the constructor.
     */
    private final int NUMBER_OF_TRACKS_IN_VIDEO;


    @Override
    public void onReleaseDecoder() {
        Log.i(TAG, "onReleaseDecoder: video");
        stopMovieEncoder();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = null;
    }

    /**
     * Each thread only sees the flag at the top of its loop and then waits on its reader's monitor
     * until resumeMovieGeneration notifies it.
     */
    private void pauseMovieGeneration() {
        if (mAudioThread != null)
            mAudioThread.pause();
        if (mVideoThread != null)
            mVideoThread.pause();
    }

    private void resumeMovieGeneration() {
        if (mAudioThread != null)
            mAudioThread.resumeWaiting();
        if (mVideoThread != null)
            mVideoThread.resumeWaiting();
    }

    /**
     * Effect last applied by syncFrameAvailable; starting at 0 means a movie that opens with
     * effect 0 needs no reconfiguration.
     */
    private int mCurrentFilter = 0;
    private TextData mCurrentTextData = null;
    private MovieTimer mMovieTimer;

    /**
     * The first call only records the start time. Later calls report (time - start) * 100 /
     * movieLength, so with a start of 33000, time 5033000 and length 10000000 progress is 50. This
     * relies on movieLength using the same unit as the presentation times.
     */
    private void updateProgress(long presentationTime) {
        if (mMediaStartTime == -1) {
            mMediaStartTime = presentationTime;
        } else {
            presentationTime -= mMediaStartTime;
            presentationTime *= 100;
            try {
                int progress = (int) (presentationTime / movieLength);
                MOVIE_GENERATOR_CALLBACK.onProgress(progress);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void syncFrameAvailable(MediaCodec.BufferInfo info, long presentationTimeForCurrentFrame) {
        // The shared MovieTimer is moved to this frame's output time before any effect is looked
        // up.
        mMovieTimer.setCurrentTime(presentationTimeForCurrentFrame);
        int currentEffect = MOVIE.getCurrentVideoEffect(info.presentationTimeUs);
        // On a change of effect, speed effects 49 and 50 retime audio and video; any other value
        // is passed to the encoder as a visual effect.
        if (currentEffect != mCurrentFilter) {
            mCurrentFilter = currentEffect;
            if (mAudioThread != null)
                mAudioThread.configureSpeed(mCurrentFilter);
            if (!setVideoSpeed(mCurrentFilter))
                mMovieEncoder.applyVideoEffect(mCurrentFilter);
            mMovieEncoder.setCurrentEffect(currentEffect);
        }

        TextData textData = MOVIE.getCurrentTextData(info.presentationTimeUs);
        // Compared by reference, so text is reapplied only when the movie returns a different
        // TextData object, including a switch to or from null.
        if (textData != mCurrentTextData) {
            int textEffect = MOVIE.getCurrentTextEffect(info.presentationTimeUs);
            mMovieEncoder.applyTextEffect(textEffect, textData);
            mCurrentTextData = textData;
        }
        // Frames without a valid presentation time are not encoded
        if (presentationTimeForCurrentFrame < 1)
            return;

        // Effect 49 drops every other frame
        mShouldSkipFrame = !mShouldSkipFrame && mCurrentFilter == 49;
        // The flag alternates only while effect 49 is active: false becomes true (frame skipped),
        // true becomes false (frame drawn). For any other effect it is false and every frame is
        // drawn.
        if (!mShouldSkipFrame) {
            try {
                mMovieEncoder.drawFrame(mSurfaceTexture, presentationTimeForCurrentFrame);
            } catch (NullPointerException ex) {

            }
        }
        // Skipped frames still advance the video timestamp, so audio pacing keeps following the
        // stream's time.
        mLastVideoTimestamp.set(presentationTimeForCurrentFrame);
        updateProgress(info.presentationTimeUs);
        waitForAudioFrame(presentationTimeForCurrentFrame);

    }

    /**
     * Blocks the video side while it leads audio by more than MIN_AUDIO_LAG. For video at 1800000
     * and audio at 500000 the gap is 1300, minus 500 gives 800, capped to a 500 ms sleep. For
     * video at 900000 the result is -100 and there is no wait.
     */
    private void waitForAudioFrame(long frameTime) {
        if (audioEOSReached)
            return;
        long lastSampleTime = mLastAudioTimestamp.get();
        long diff = frameTime - lastSampleTime;
        diff /= 1000;
        diff -= MIN_AUDIO_LAG;
        if (diff > MIN_AUDIO_LAG)
            diff = MIN_AUDIO_LAG;
        if (diff > 0) try {
            Thread.sleep(diff);
        } catch (InterruptedException e) {

        }
    }

    /**
     * Records this audio time for waitForAudioFrame, then sleeps by the amount audio leads video,
     * up to MAX_LAG. Audio at 2300000 against video at 2000000 sleeps 300 ms. After video ends it
     * never waits.
     */
    private void waitForVideoFrame(long frameTime) {
        mLastAudioTimestamp.set(frameTime);
        if (videoEOSReached)
            return;
        long lastSampleTime = mLastVideoTimestamp.get();
        long diff = frameTime - lastSampleTime;
        diff /= 1000;
        if (diff > MAX_LAG) {
            diff = MAX_LAG;
        }
        if (diff > 0) try {
            Thread.sleep(diff);
        } catch (InterruptedException e) {

        }
    }

    // Returns true when the effect is handled as a speed change
    private boolean setVideoSpeed(int effect) {
        // 50 sets speed value 0 and 49 sets 2; any other effect resets the speed to 1 and returns
        // false, so the caller applies it as a visual effect.
        switch (effect) {
            case 50:
                VIDEO_SPEED_CONTROLLER_CALLBACK.setSpeedEffect(0);
                return true;
            case 49:
                VIDEO_SPEED_CONTROLLER_CALLBACK.setSpeedEffect(2);
                return true;
            default:
                VIDEO_SPEED_CONTROLLER_CALLBACK.setSpeedEffect(1);
        }
        return false;
    }

    /**
     * Requires exportMovie to have created mMovieEncoder.
     */
    public void setTextData(TextData textData) {
        mMovieEncoder.applyText(textData);
    }

    /**
     * Must be called before exportMovie and onEffectManagerCreated, because both read mFlavour
     * when they run.
     */
    public void setFlavour(HashMap<String, Object> flavour) {
        this.mFlavour = flavour;
    }

    /**
     * Progress is reported as an integer from updateProgress and as 100 on completion; completion
     * is posted to the main thread, while failures are called on whichever thread detected them.
     */
    public interface MovieGeneratorListener {

        void onProgress(int progress);

        void onMovieGenerationComplete(String outputFilePath, Uri uri);

        void onMovieGenerationFailed(String error, boolean isError);
    }


    /**
     * Pulls decoded audio from the movie and, if present, from a looping background track and a
     * per-effect clip, then mixes and writes each chunk. Extractor callbacks place samples in the
     * volatile fields and set sampleReady, and the run loop pumps each source until its flag is
     * set.
     */
    private static class AudioThread extends Thread {
        boolean clipActive = false;
        private final int seekValue;
        private final GDMovie movie;
        private final DZAudioReader audioReader;
        private final DZAudioSpeedControlCallback speedCallback;
        private final MovieEncoder2 encoder;
        private final MovieExporter exporter;
        private final long startPosition;
        /**
         * Starts at 100, so the first call to updateAudioEffect always sees a change unless the
         * movie's effect is itself 100.
         */
        private int currentAudioEffect = 100;
        private DZAudioExtractor bgExtractor, clipExtractor;
        private volatile boolean paused;
        private volatile boolean running;
        private volatile boolean releaseReported;
        private volatile byte[] mainSamples;
        private volatile byte[] bgTrackSamples;
        private volatile byte[] clipSamples;
        /**
         * Shared by all three callbacks; the run loop clears it before pumping each source, and
         * shutdown sets it so pumping loops exit.
         */
        private volatile boolean sampleReady;
        private long timestamp;
        private final DZAudioReader.DZAudioSampleCallback mainCallback = new DZAudioReader.DZAudioSampleCallback() {
            @Override
            public void preAudioRender(byte[] sample, int chunkSize, int byteRatio, long presentationTimeUs, int sampleCount) {
                sampleReady = true;
                mainSamples = sample;
                // The main track's time is the one used for writing and pacing every mixed chunk.
                timestamp = presentationTimeUs;
            }

            @Override
            public void postAudioRender() {

            }

            @Override
            public void outputFormatChanged(MediaFormat format) {

            }

            @Override
            public void audioReachedEndOfStream() {
                // Setting sampleReady as well lets the pumping loop leave after end of stream.
                exporter.audioReachedEndOfStream();
                sampleReady = true;
            }

            @Override
            public void onReleaseAudioDecoder(int audioRate) {
                Log.d(TAG, "AudioThread:onReleaseAudioDecoder");
                // Marks the stop as counted so shutdown does not count it a second time.
                releaseReported = true;
                exporter.stopMovieEncoder();
            }
        };
        private final DZAudioReader.DZAudioSampleCallback bgTrackCallback = new DZAudioReader.DZAudioSampleCallback() {
            @Override
            public void preAudioRender(byte[] sample, int chunkSize, int byteRatio, long presentationTimeUs, int sampleCount) {
                sampleReady = true;
                bgTrackSamples = sample;
            }

            @Override
            public void postAudioRender() {

            }

            @Override
            public void outputFormatChanged(MediaFormat format) {

            }

            @Override
            public void audioReachedEndOfStream() {

            }

            @Override
            public void onReleaseAudioDecoder(int audioRate) {

            }
        };
        private final DZAudioReader.DZAudioSampleCallback clipCallback = new DZAudioReader.DZAudioSampleCallback() {
            @Override
            public void preAudioRender(byte[] sample, int chunkSize, int byteRatio, long presentationTimeUs, int sampleCount) {
                sampleReady = true;
                clipSamples = sample;
            }

            @Override
            public void postAudioRender() {

            }

            @Override
            public void outputFormatChanged(MediaFormat format) {

            }

            @Override
            public void audioReachedEndOfStream() {
                // The clip simply stops at its end; the run loop skips clip mixing from the next
                // chunk on.
                clipExtractor.stopDecoding();
                clipExtractor = null;
            }

            @Override
            public void onReleaseAudioDecoder(int audioRate) {

            }
        };

        /**
         * Used when there is no background track. SEEK_VALUE is unboxed from the flavour and fixes
         * the mixing weights for the whole export.
         */
        AudioThread(GDMovie movie, MovieEncoder2 encoder, MovieExporter exporter, HashMap flavour) {
            if (flavour == null) {
                flavour = DZDazzleApplication.getmActiveFlavourInfo();
            }
            this.seekValue = (int) flavour.get("SEEK_VALUE");
            this.movie = movie;
            this.startPosition = 0;
            this.exporter = exporter;
            this.encoder = encoder;
            this.audioReader = new DZAudioReader(movie, mainCallback);
            this.speedCallback = new DZAudioSpeedControlCallback();
            this.bgExtractor = null;
            this.running = true;
            this.paused = false;
            Log.i(TAG, "Starting audio thread without bg track, ");
            start();
        }

        /**
         * Chunks arriving after video has ended are dropped, so the audio never runs past the
         * video.
         */
        private void writeAudioFrame(byte[] mainSamples, short[] bgTrackSamples, long time) {

            if (exporter.videoEOSReached)
                return;

            encoder.writeAudioSamples(mainSamples, time, bgTrackSamples);
        }

        /**
         * If the background track cannot be set up or seeked to startPosition, the extractor is
         * cleaned up and dropped, and the thread behaves like the one without a track.
         */
        AudioThread(GDMovie movie, File bgTrack, MovieEncoder2 encoder, MovieExporter exporter, long startPosition, HashMap flavour) {
            if (flavour == null) {
                flavour = DZDazzleApplication.getmActiveFlavourInfo();
            }
            this.seekValue = (int) flavour.get("SEEK_VALUE");
            this.movie = movie;
            this.startPosition = startPosition;
            this.exporter = exporter;
            this.encoder = encoder;
            this.audioReader = new DZAudioReader(movie, mainCallback);
            this.bgExtractor = new DZAudioExtractor(bgTrackCallback, 0);
            try {
                bgExtractor.setup(bgTrack);
                bgExtractor.seekTo(startPosition);
            } catch (IOException e) {
                e.printStackTrace();
                bgExtractor.cleanup();
                bgExtractor = null;
            }
            this.speedCallback = new DZAudioSpeedControlCallback();
            this.running = true;
            Log.i(TAG, "Starting audio thread with bg track, " + bgTrack);
            start();
        }

        /**
         * Speed value and chunk size go together: 50 uses 0 and 8192, 49 uses 2 and 2048, anything
         * else 1 and 4096. The speed is set before the clip extractor is touched, so a missing
         * clip still leaves the speed applied; the background extractor has its own try block for
         * the same reason.
         */
        private void configureSpeed(int effect) {
            try {
                switch (effect) {
                    case 50:
                        speedCallback.setspeedEffect(0);
                        clipExtractor.setSampleCount(8192);
                        break;
                    case 49:
                        speedCallback.setspeedEffect(2);
                        clipExtractor.setSampleCount(2048);
                        break;
                    default:
                        speedCallback.setspeedEffect(1);
                        clipExtractor.setSampleCount(4096);
                }
            } catch (Exception ex) {

            }
            try {
                switch (effect) {
                    case 50:
                        bgExtractor.setSampleCount(8192);
                        break;
                    case 49:
                        bgExtractor.setSampleCount(2048);
                        break;
                    default:
                        bgExtractor.setSampleCount(4096);
                }
            } catch (Exception ex) {

            }
        }

        /**
         * On an effect change the encoder is told, any active clip is stopped, and if the new
         * effect is listed in Utils.BACKGROUND_MUSIC_ID its audio file is opened as the new clip.
         * A missing file is logged and leaves no clip. Returns whether a clip is active.
         */
        boolean updateAudioEffect(long presentationTime) {
            int effect = movie.getCurrentAudioEffect(presentationTime);
            if (effect != currentAudioEffect) {
                currentAudioEffect = effect;
                encoder.setAudioEffect(currentAudioEffect);

                if (clipActive) {
                    clipActive = false;
                    if (clipExtractor != null) {
                        clipExtractor.stopDecoding();
                        clipExtractor = null;
                    }
                    Log.i(TAG, "Audio clip removed");
                }
                for (int id : Utils.BACKGROUND_MUSIC_ID) {
                    if (effect == id) {
                        try {
                            HashMap<String, Object> flavourMap = DZDataProvider.audioEffectInfoForEffect(effect);
                            String nameOfFlavour = (String) flavourMap.get("FLAVOUR_AUDIO_PATH");
                            File audioTrack = new File(nameOfFlavour);
                            if (audioTrack.exists()) {
                                clipExtractor = new DZAudioExtractor(clipCallback);
                                clipExtractor.setup(audioTrack);
                                clipActive = true;
                                Log.i(TAG, "Audio clip set");
                            } else {
                                throw new IOException(audioTrack.getAbsolutePath() + " not exists");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
            return clipActive;
        }

        void pause() {
            paused = true;
        }

        /**
         * Wakes the run loop if it is waiting on audioReader after pause.
         */
        void resumeWaiting() {
            synchronized (audioReader) {
                audioReader.notify();
            }
        }

        void shutdown() {

            // A thread that ended without reporting its own release has its stop counted here, once.
            // Otherwise the encoder would wait for a track that never reports.
            if (!this.isAlive() && !releaseReported) {
                releaseReported = true;
                try {
                    exporter.stopMovieEncoder();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Clearing running ends the main loop, setting sampleReady ends any pumping loop,
            // interrupt breaks sleeps in pacing, and notify wakes a paused wait.
            running = false;
            sampleReady = true;

            interrupt();
            synchronized (audioReader) {
                audioReader.notify();
            }
        }

        @Override
        public void run() {
            // If the decoder cannot be set up, the audio stream counts as ended, so video alone
            // can finish the export.
            try {
                this.audioReader.setupDecoder();
            } catch (IOException e) {
                e.printStackTrace();
                exporter.audioReachedEndOfStream();
                return;
            }

            clipActive = false;
            // Holds the background or clip samples as shorts and is reallocated to half the byte
            // count of each chunk; 8192 bytes give 4096 shorts.
            short[] bgSamples = new short[4096];
            while (running) {
                if (paused) {
                    synchronized (audioReader) {
                        try {
                            audioReader.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        paused = false;
                    }
                    if (!running)
                        break;
                }

                try {
                    sampleReady = false;
                    // An end of stream from the main reader is raised as IllegalStateException,
                    // which skips mixing for this pass.
                    while (!sampleReady) {
                        if (audioReader.doExtraction()) {
                            throw new IllegalStateException("eof");
                        }
                    }
                    if (!running)
                        break;

                    if (bgExtractor != null) {
                        sampleReady = false;
                        // At its end the background track seeks back to 0, so it loops under the
                        // movie's audio for the whole export.
                        while (!sampleReady) {
                            if (bgExtractor.doExtraction()) {
                                Log.e(TAG, "Background track reached end of stream");
                                bgExtractor.seekTo(0);
                            }
                        }
                        if (!running)
                            break;
                        if (clipExtractor != null) {
                            sampleReady = false;
                            while (!sampleReady) {
                                if (clipExtractor.doExtraction()) {
                                    Log.e(TAG, "clip track reached end of stream");
                                    break;
                                }
                            }
                            if (!running)
                                break;
                            // An active clip replaces the background samples for this chunk.
                            bgTrackSamples = clipSamples;
                        }

                        if (bgTrackSamples != null) {
                            if (bgSamples.length != bgTrackSamples.length * 2) {
                                bgSamples = new short[bgTrackSamples.length / 2];
                            }
                            // Main and mixed-in samples are weighted by 100 - seekValue and
                            // seekValue; with seekValue 30 that is 70 and 30.
                            writeAudioFrame(AudioProcessor.amplifyAudioData(mainSamples, 100 - seekValue),
                                    Utils.amplifyAudioData(AudioProcessor.byteToShort(bgTrackSamples, bgSamples), seekValue), timestamp);
                        }
                    } else {
                        if (clipExtractor != null) {
                            sampleReady = false;
                            while (!sampleReady) {
                                if (clipExtractor.doExtraction()) {
                                    Log.e(TAG, "clip track reached end of stream");
                                    break;
                                }
                            }
                            if (!running)
                                break;
                            if (bgSamples.length != clipSamples.length * 2) {
                                bgSamples = new short[clipSamples.length / 2];
                            }
                            // Without a background track the main samples stay at full level and
                            // only the clip is weighted by seekValue.
                            writeAudioFrame(mainSamples, Utils.amplifyAudioData(AudioProcessor.byteToShort(clipSamples, bgSamples), seekValue), timestamp);
                        } else
                            writeAudioFrame(mainSamples, null, timestamp);
                    }

                    // The chunk's time is mapped through the speed callback before audio is paced
                    // against video.
                    long frameTime = speedCallback.presentationTimeForCurrentFrame(timestamp);
                    exporter.waitForVideoFrame(frameTime);
                } catch (IllegalStateException e) {
                    Log.v(TAG, "IllegalStateException: audioReachedEndOfStream ");
                }
                // Runs even after a caught end of stream, so effect changes still take effect
                // while the loop continues.
                updateAudioEffect(timestamp);
            }
            // Releases every extractor still held once the loop ends, whatever the reason.
            if (bgExtractor != null) {
                bgExtractor.stopDecoding();
                bgExtractor.cleanup();
            }
            if (clipExtractor != null) {
                clipExtractor.stopDecoding();
                clipExtractor.cleanup();
            }
            audioReader.stopDecoding();
        }
    }

    /**
     * Decodes the movie's video frame by frame onto a Surface built from the exporter's
     * SurfaceTexture; the speed control callback it was given receives the frames and errors.
     */
    private static class VideoThread extends Thread {

        private final DZVideoReader videoReader;
        private final DZVideoReader.FrameCallback callback;
        private final Surface outputSurface;
        private volatile boolean paused = false;
        private volatile boolean running;

        VideoThread(GDMovie movie, SurfaceTexture surfaceTexture, DZVideoSpeedControlCallback viedeoSpeedControlCallback) {
            outputSurface = new Surface(surfaceTexture);
            callback = viedeoSpeedControlCallback;
            running = true;
            this.videoReader = new DZVideoReader(null, movie, outputSurface, viedeoSpeedControlCallback);
            start();
        }

        void pause() {
            paused = true;
        }

        /**
         * A thread that has already ended gets onReleaseDecoder called directly, so its release
         * still reaches the callback; the rest wakes a running thread so it can leave its loop.
         */
        void shutdown() {
            if (!this.isAlive()) {
                try {
                    callback.onReleaseDecoder();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            running = false;
            interrupt();
            synchronized (videoReader) {
                videoReader.notify();
            }
        }

        void resumeWaiting() {
            synchronized (videoReader) {
                videoReader.notify();
            }
        }

        @Override
        public void run() {
            // Any exception from decoding is reported as a decoder error, which ends the export
            // through the callback.
            try {
                decodeFrames();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onErrorFromDecoder("couldn't save video");
            }
        }

        private void decodeFrames() {
            try {
                // On setup failure the decoder is released before the error is reported, and no
                // frames are decoded.
                videoReader.initDecoding();
            } catch (IOException e) {
                e.printStackTrace();
                videoReader.releaseDecoder();
                callback.onErrorFromDecoder("Video extractor failed");
                return;
            }
            while (running) {
                if (paused) {
                    synchronized (videoReader) {
                        try {
                            videoReader.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        paused = false;
                    }
                    if (!running)
                        break;
                }
                // One frame per pass, so pause and shutdown are checked between frames.
                videoReader.extractSingleFrame();
            }
            // The decoder and the Surface are released when the loop ends, whether by shutdown or
            // not.
            videoReader.releaseDecoder();
            outputSurface.release();
        }
    }
}
