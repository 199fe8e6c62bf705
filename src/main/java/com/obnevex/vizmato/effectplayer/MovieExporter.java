/*
 * Drives one export of a GDMovie from start to finish. exportMovie sizes and configures a
 * MovieEncoder2 and starts it. The encoder's onEffectManagerCreated callback then builds a
 * SurfaceTexture on the encoder's texture and starts the video thread and, for non-GIF movies, an
 * audio thread. Each frame given to syncFrameAvailable switches filters and text effects by
 * presentation time, draws into the encoder, reports progress and throttles against the audio
 * clock, while waitForVideoFrame throttles the audio side against the video clock. End of stream
 * on each track is joined under one lock, and the encoder stops only after stopMovieEncoder has
 * run once per track.
 */
package com.obnevex.vizmato.effectplayer;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.multimedia.utils.PlayerHelper;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.ResourceExtractor;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.video.DZVideoSpeedControlCallback;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Exports a {@link GDMovie} using a {@link MovieEncoder2} fed by a {@link VideoThread}
 * and, when the movie has an audio channel, an {@link AudioThread}. The video thread
 * renders into a {@link SurfaceTexture} whose texture is provided by the encoder.
 */

@SuppressWarnings("unused")
public class MovieExporter implements MovieEncoder2.EncoderListener, DZVideoSpeedControlCallback.SyncFrameCallback {

    private static final String TAG = MovieExporter.class.getSimpleName();

    private static final boolean VERBOSE = false;
    private static final boolean SUPPORT_VIDEO = true;
    private static final boolean SUPPORT_AUDIO = true;

    public interface MovieGeneratorListener {

        /**
         * Movie generation was completed successfully.
         *
         * @param movieOutputPath The absolute file path of the generated video.
         * @param movieUri        The {@link Uri} of the generated video.
         */
        void onMovieGenerationComplete(String movieOutputPath, Uri movieUri);

        /**
         * Called multiple times during the movie generation. This method reports the progress of
         * video processing.
         *
         * @param progress percentage of the movie processed so far.
         */
        void onProgress(int progress);

        /**
         * Unable to generate the movie, encountered an error while processing.
         *
         * @param message Reason.
         * @param fatal   Whether the failure is fatal.
         */
        void onMovieGenerationFailed(String message, boolean fatal);
    }

    /**
     * Built with this exporter as its sync-frame callback and handed to the video thread;
     * setVideoSpeed also sets its speed effect whenever the filter changes.
     */
    private final DZVideoSpeedControlCallback VIDEO_SPEED_CONTROLLER_CALLBACK = new DZVideoSpeedControlCallback(this);

    private MovieEncoder2 mMovieEncoder;
    private SurfaceTexture mSurfaceTexture = null;
    private TextData mCurrentTextData = null;
    private int mCurrentFilter = 0;
    volatile boolean videoEOSReached = false;
    /**
     * Latest drawn video time and latest reported audio time, shared between the two track threads
     * so that each can hold back when it runs ahead of the other.
     */
    private AtomicLong mLastVideoTimestamp = new AtomicLong(0);
    private AtomicLong mLastAudioTimestamp = new AtomicLong(0);
    /**
     * Counts calls to stopMovieEncoder, so the encoder stops only once every track has reported.
     */
    private int mNumberOfStopsCalled = 0;
    /**
     * -1 means no frame has been seen yet; the first frame's presentation time becomes the zero
     * point for progress.
     */
    private long mMediaStartTime = -1;
    private boolean mIsCallbackSent = false;
    /**
     * Guards the two end-of-stream flags, so the track that finishes second always sees the
     * other's flag and calls finishEncoding.
     */
    private final Object EOS_SYNC = new Object();

    private final VideoResolutionHandler RESOLUTION_HANDLER;
    private final GDMovie MOVIE;
    private final File mSourceVideo;
    private final MovieGeneratorListener MOVIE_GENERATOR_CALLBACK;
    private final boolean HAS_AUDIO_CHANNEL;
    private final int NUMBER_OF_TRACKS_IN_VIDEO;
    private final long movieLength;
    private MovieTimer mMovieTimer;
    private boolean mShouldSkipFrame;
    private boolean mStopMovieCreation;
    private AudioThread mAudioThread;
    private VideoThread mVideoThread;
    private boolean mIsMovieGenerationInterrupted;
    private volatile boolean audioEOSReached;
    private static final int MIN_AUDIO_LAG = 500;
    private static final long MAX_LAG = 500;

    /**
     * Throws InvalidParameterException for a null movie. A GIF movie is treated as having no
     * audio, so only one track has to report end of stream and stop. The source video is the clip
     * at time 0, and the shared MovieTimer is reset to 0.
     */
    public MovieExporter(GDMovie movie, MovieGeneratorListener callback) {
        if (movie == null) {
            throw new InvalidParameterException("Invalid movie " + movie);
        }
        MOVIE = movie;
        mStopMovieCreation = false;
        mIsMovieGenerationInterrupted = false;
        HAS_AUDIO_CHANNEL = !movie.isGIF();
        NUMBER_OF_TRACKS_IN_VIDEO = HAS_AUDIO_CHANNEL ? 2 : 1;
        // With no audio channel the audio side counts as already ended, so video end of stream
        // alone finishes encoding.
        audioEOSReached = HAS_AUDIO_CHANNEL != true;
        RESOLUTION_HANDLER = new VideoResolutionHandler();
        MOVIE_GENERATOR_CALLBACK = callback;
        mSourceVideo = new File(movie.getClipAtTime(0).getMediaPath());
        movieLength = movie.getMovieLength();
        mMovieTimer = MovieTimer.getInstance();
        mMovieTimer.setCurrentTime(0);
    }

    /**
     * Marks the movie creation as stopped and asks the audio and video threads to stop.
     */
    private void finishEncoding() {
        // This flag is checked again in onEffectManagerCreated, because a stop requested before
        // the threads exist finds both thread fields null here.
        mStopMovieCreation = true;
        if (mAudioThread != null) {
            mAudioThread.requestStop();
        }
        if (mVideoThread != null) {
            mVideoThread.requestStop();
        }
    }

    /**
     * An Integer value is a raw resource id: -1 means no track, and any other id is written to
     * bgTrack.mp4 in the tune directory. If that write throws IOException, the error is printed
     * and the File is still returned. A String value is used as a file path, and any other value
     * or a missing key gives null.
     */
    private File getTheSourceTrack(HashMap<String, Object> effectInfo) {
        File track = null;
        if (effectInfo.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int resoId = ((int) effectInfo.get("FLAVOUR_AUDIO_PATH"));
            if (resoId == -1) return null;
            try {
                track = new File(ResourceExtractor.getBasePath() + ResourceExtractor.VIZTUNE_DIR_SUFFIX, "bgTrack.mp4");
                Utils.convert(track, resoId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (effectInfo.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (effectInfo.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                track = new File(effectInfo.get("FLAVOUR_AUDIO_PATH").toString());
            }
        }
        return track;
    }

    /**
     * Returns defaultVal when the source has no video track, when the value is missing or not
     * numeric (parseInt of null throws NumberFormatException, an IllegalArgumentException), or on
     * any other exception.
     */
    private int getVideoParam(int param, int defaultVal) {
        try {
            String value;
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(mSourceVideo.getAbsolutePath());

            value = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);

            if (value != null && value.equalsIgnoreCase("yes")) {
                value = metadataRetriever.extractMetadata(param);
            } else {
                return defaultVal;
            }

            return Integer.parseInt(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return defaultVal;
    }

    private void pauseMovieGeneration() {
        if (mAudioThread != null) mAudioThread.pause();
        if (mVideoThread != null) mVideoThread.pause();
    }

    private void resumeMovieGeneration() {
        if (mAudioThread != null) mAudioThread.resume();
        if (mVideoThread != null) mVideoThread.resume();
    }

    /**
     * With no flavour track, the audio thread takes its audio from the movie itself; otherwise the
     * flavour track is used, starting at its stored position.
     */
    private void setAudioThreadBasedOnFilter() {
        HashMap<String, Object> effectInfo = DZDazzleApplication.getmActiveFlavourInfo();
        File sourceMusicSong = getTheSourceTrack(effectInfo);
        if (sourceMusicSong == null) {
            mAudioThread = new AudioThread(MOVIE, mMovieEncoder, this);
        } else {
            int trackStartPosition = 0;
            try {
                // If the key is missing, unboxing null throws NullPointerException and the start
                // stays 0. A stored value of 5 is passed on as 5000.
                trackStartPosition = (int) effectInfo.get("track_start_position");
            } catch (NullPointerException ignored) {
            }
            mAudioThread = new AudioThread(MOVIE, sourceMusicSong, mMovieEncoder, this, trackStartPosition * 1000L);
        }
    }

    /**
     * Applies the playback speed for speed filters.
     *
     * @return true if the filter is a speed filter.
     */
    private boolean setVideoSpeed(int filterEffect) {
        // Filter ids 49 and 50 select speed effects 2 and 0; any other filter resets the speed
        // effect to 1.
        switch (filterEffect) {
            case 49:
                VIDEO_SPEED_CONTROLLER_CALLBACK.setSpeedEffect(2);
                return true;
            case 50:
                VIDEO_SPEED_CONTROLLER_CALLBACK.setSpeedEffect(0);
                return true;
            default:
                VIDEO_SPEED_CONTROLLER_CALLBACK.setSpeedEffect(1);
                return false;
        }
    }

    /**
     * Progress is the elapsed presentation time as a percentage of movieLength, assuming both use
     * the same unit. For example, with a start of 1,000,000, a timestamp of 6,000,000 and a length
     * of 10,000,000: 5,000,000 × 100 / 10,000,000 = 50. An ArithmeticException from a zero length
     * is swallowed.
     */
    private void updateProgress(long mediaTimestamp) {
        if (mMediaStartTime == -1) {
            mMediaStartTime = mediaTimestamp;
        } else {
            long mediaTimeLapse = (mediaTimestamp - mMediaStartTime) * 100;
            try {
                int progress = (int) (mediaTimeLapse / movieLength);
                MOVIE_GENERATOR_CALLBACK.onProgress(progress);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Video waits only when it is more than MAX_LAG ahead of the last audio time, and never for
     * more than MAX_LAG ms. For example, video at 2,000,000 and audio at 1,200,000 gives 800 − 500
     * = 300, so it sleeps 300 ms.
     */
    private void waitForAudioFrame(final long audioSampleTime) {
        if (audioEOSReached) return;
        long lag = (audioSampleTime - mLastAudioTimestamp.get()) / 1000L - MAX_LAG;
        lag = Math.min(lag, MAX_LAG);
        if (lag > 0) {
            try {
                Thread.sleep(lag);
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * This method is invoked when {@link AudioThread} reaches end of the audio track.
     */
    void audioReachedEndOfStream() {
        // Runs on the audio side and mirrors endOfStreamReached; whichever of the two runs second
        // calls finishEncoding.
        synchronized (EOS_SYNC) {
            audioEOSReached = true;
            mAudioThread.requestStop();
            if (videoEOSReached) {
                finishEncoding();
            }
        }
    }

    @Override
    public void endOfStreamReached() {
        synchronized (EOS_SYNC) {
            videoEOSReached = true;
            mVideoThread.requestStop();
            if (audioEOSReached) {
                finishEncoding();
            }
        }
    }

    public void exportMovie(String outputPath, boolean enableMediaCodecSupport) {
        mIsCallbackSent = false;
        // A movie interrupted before export starts is reported as complete with a null Uri, and no
        // encoder is created.
        if (mIsMovieGenerationInterrupted) {
            MOVIE_GENERATOR_CALLBACK.onMovieGenerationComplete(outputPath, null);
            return;
        }
        mShouldSkipFrame = false;
        mMovieEncoder = new MovieEncoder2(this, RESOLUTION_HANDLER, MOVIE.isGIF());
        mMovieEncoder.setMediaCodecEnabled(enableMediaCodecSupport);
        File outputFile = new File(outputPath);

        MovieSizeHandler movieSizeHandler = new MovieSizeHandler();
        movieSizeHandler.calculateSurfaceSize(MOVIE);

        int height = movieSizeHandler.getHeight();
        int width = movieSizeHandler.getWidth();
        // Rotation starts at 0 here; onResolutionChanged updates it later.
        RESOLUTION_HANDLER.setVideoFrameResolution(width, height, 0);


        // The bitrate is clamped between this floor and the device maximum for the frame size. For
        // example, a requested 200,000 is raised to 350,594, and anything above
        // PlayerHelper.getVideoBitrate(width, height) is lowered to that value.
        final int INIT_BITRATE = 350594;
        int bitRate = MOVIE.getOutputBitrate();
        bitRate = bitRate < INIT_BITRATE ? INIT_BITRATE : bitRate;
        int maxRate = PlayerHelper.getVideoBitrate(width, height);
        bitRate = bitRate > maxRate ? maxRate : bitRate;

        // Matches the initial value of mCurrentFilter, so a movie that starts on filter 0 causes
        // no filter switch on its first frame.
        mMovieEncoder.setInitialFilter(0);

        HashMap<String, Object> effectInfo = DZDazzleApplication.getmActiveFlavourInfo();

        mMovieEncoder.setOutputFile(outputFile);
        // Passes the EGL context current on the calling thread, or EGL_NO_CONTEXT if that thread
        // has none.
        MovieEncoder2.EncoderConfig config = new MovieEncoder2.EncoderConfig(outputFile, width, height, bitRate, EGL14.eglGetCurrentContext(), 0, effectInfo);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mMovieEncoder.startRecording(config);
    }

    /**
     * Setting the flag first makes any later stopMovieEncoder cancel the recording instead of
     * finishing it.
     */
    public void interruptMovieCreation() {
        mIsMovieGenerationInterrupted = true;
        try {
            mMovieEncoder.interruptRecording();
            finishEncoding();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEffectManagerCreated() {
        // Runs on the main thread. The SurfaceTexture wraps the encoder's texture and takes its
        // buffer size from the source video, or 1920x1080 when that is unknown. The audio thread
        // is created before the video thread, so it exists before the first frame reaches
        // syncFrameAvailable.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int mTextureId = mMovieEncoder.getTextureId();
                mSurfaceTexture = new SurfaceTexture(mTextureId);
                mMovieEncoder.setTextureId(mTextureId);
                int width = getVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 1920);
                int height = getVideoParam(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 1080);
                mSurfaceTexture.setDefaultBufferSize(width, height);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    if (HAS_AUDIO_CHANNEL) {
                        setAudioThreadBasedOnFilter();
                    }
                    mVideoThread = new VideoThread(MOVIE, mSurfaceTexture, VIDEO_SPEED_CONTROLLER_CALLBACK);
                    // Repeats a stop that was requested before the threads existed, so the new
                    // threads are told to stop too.
                    if (mStopMovieCreation) finishEncoding();
                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorOccurred("Unknown");
                }
            }
        });
    }

    @Override
    public void onEncodingFinished(final String outputPath, final Uri uri) {
        // Only the first call reports completion. Setting the timer to -1 makes MovieTimer fall
        // back to the system clock.
        if (mIsCallbackSent) return;
        mIsCallbackSent = true;
        mMovieTimer.setCurrentTime(-1);
        try {
            MOVIE_GENERATOR_CALLBACK.onProgress(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            // Completion is posted to the main thread after progress 100 and a short pause.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MOVIE_GENERATOR_CALLBACK.onMovieGenerationComplete(outputPath, uri);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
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

    @Override
    public boolean onErrorOccurred(String error) {
        // A "Memory error", matched without regard to case, briefly pauses and resumes both
        // threads and returns false. Any other error is reported as fatal and returns true.
        if (error.equalsIgnoreCase("Memory error")) {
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
        }
        MOVIE_GENERATOR_CALLBACK.onMovieGenerationFailed(error, true);
        return true;
    }

    @Override
    public void onReleaseDecoder() {
        Log.i(TAG, "onReleaseDecoder: video");
        // Counts as one track's stop, then frees the surface that the video thread drew into.
        stopMovieEncoder();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = null;
    }

    @Override
    public void onResolutionChanged(int width, int height, int rotation) {
        RESOLUTION_HANDLER.setVideoFrameResolution(width, height, rotation);
        // The corrected orientation and the handler's correction value are passed to the encoder
        // together.
        int orientation = RESOLUTION_HANDLER.setRotationCorrectionValue(rotation);
        mMovieEncoder.setRotation(orientation, RESOLUTION_HANDLER.getRotationCorrectionValue());
    }

    public void setTextData(TextData textData) {
        mMovieEncoder.setTextData(textData);
    }

    /**
     * Synchronized because each track can call it from its own thread. After an interrupt, every
     * call cancels the recording. Otherwise audio and video recording stop on the call that brings
     * the count to NUMBER_OF_TRACKS_IN_VIDEO, which is 2 with audio and 1 for a GIF.
     */
    synchronized void stopMovieEncoder() {
        if (mIsMovieGenerationInterrupted) {
            mMovieEncoder.cancelRecording();
            return;
        }
        mNumberOfStopsCalled++;
        if (mNumberOfStopsCalled >= NUMBER_OF_TRACKS_IN_VIDEO) {
            mMovieEncoder.stopAudioRecording();
            mMovieEncoder.stopRecording();
        }
    }

    @Override
    public void syncFrameAvailable(MediaCodec.BufferInfo syncFrameInfo, long mediaPlaybackTime) {
        // Publishes the playback time through the shared MovieTimer before any effect is chosen
        // for this frame.
        mMovieTimer.setCurrentTime(mediaPlaybackTime);
        int checkFilterId = MOVIE.getCurrentVideoEffect(syncFrameInfo.presentationTimeUs);
        if (checkFilterId != mCurrentFilter) {
            mCurrentFilter = checkFilterId;
            if (mAudioThread != null) {
                mAudioThread.setFilter(mCurrentFilter);
            }
            // Speed filters change timing only, so the encoder gets effect 0 with no info; any
            // other filter gets its id and the info for the current time.
            if (setVideoSpeed(mCurrentFilter)) {
                mMovieEncoder.setVideoEffect(0, null);
            } else {
                mMovieEncoder.setVideoEffect(mCurrentFilter, MOVIE.getIaInfo(syncFrameInfo.presentationTimeUs));
            }
            mMovieEncoder.setCurrentFilter(mCurrentFilter);
        }

        final TextData textData = MOVIE.getCurrentTextData(syncFrameInfo.presentationTimeUs);
        // Compared by reference, so the text effect is re-sent only when a different TextData
        // object is returned.
        if (textData != mCurrentTextData) {
            int effectId = MOVIE.getCurrentTextEffect(syncFrameInfo.presentationTimeUs);
            mMovieEncoder.setTextEffect(effectId, textData);
            mCurrentTextData = textData;
        }

        // Frames with a playback time of 0 or less update effects but are not drawn, timed or
        // throttled.
        if (mediaPlaybackTime < 1) return;
        // The fast speed filter drops every other frame.
        mShouldSkipFrame = !mShouldSkipFrame && mCurrentFilter == 49;
        if (!mShouldSkipFrame) {
            try {
                mMovieEncoder.drawFrame(mSurfaceTexture, mediaPlaybackTime);
            } catch (Exception ignore) {
            }
        }
        mLastVideoTimestamp.set(mediaPlaybackTime);
        updateProgress(syncFrameInfo.presentationTimeUs);

        waitForAudioFrame(mediaPlaybackTime);
    }

    /**
     * Records the audio time before checking video end of stream, so waitForAudioFrame still sees
     * current audio. Audio sleeps for the whole gap, capped at MAX_LAG: audio at 2,300,000 against
     * video at 1,500,000 gives 800, which is capped to a 500 ms sleep.
     */
    void waitForVideoFrame(final long videoSampleTime) {
        mLastAudioTimestamp.set(videoSampleTime);
        if (videoEOSReached) return;
        long lag = (videoSampleTime - mLastVideoTimestamp.get()) / 1000L;
        lag = Math.min(lag, MAX_LAG);
        if (lag > 0) {
            try {
                Thread.sleep(lag);
            } catch (InterruptedException ignored) {
            }
        }
    }

}
