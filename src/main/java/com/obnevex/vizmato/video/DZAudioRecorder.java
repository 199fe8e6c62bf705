/*
 * Captures 16-bit stereo microphone audio at 44100 Hz on its own thread and passes each frame,
 * stamped with a pause-adjusted microsecond time, to an IOnRawSampleReceiveCallback. When the
 * options map names a background track, the constructor sets up a DZAudioExtractor to decode it
 * and a looping MediaPlayer to play it. Before each microphone read, run pumps the extractor until
 * preAudioRender hands back a decoded buffer, and that buffer, converted to shorts, is delivered
 * with the frame. Call startRecording once, then pauseRecording and resumeRecording as needed, and
 * stopRecording last. The pause and running flags are shared between the caller and the recording
 * thread, which waits on the thread object's monitor while paused.
 */
package com.obnevex.vizmato.video;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.effectplayer.DZAudioExtractor;
import com.obnevex.vizmato.effectplayer.DZAudioReader;
import com.obnevex.vizmato.utils.ResourceExtractor;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DZAudioRecorder implements Runnable,
        DZAudioReader.DZAudioSampleCallback {
    private static final String TAG = "DZAudioRecorder";
    private static final boolean VERBOSE = false;

    /**
     * Receives every delivered frame and the final onRecordingStopped call; when null, frames are
     * still read but dropped.
     */
    private IOnRawSampleReceiveCallback mSampleCallback;
    private AudioRecord recorder;
    private MediaPlayer mBgTrackPlayer;
    private DZAudioExtractor mExtractor;

    private final Thread recordingThread;

    /**
     * Java zero-fills new arrays, so this 2048-short frame is silence; it is sent in place of the
     * microphone samples when the background track is mixed at full strength.
     */
    private final short[] SILENCE_DATA = new short[SAMPLES_PER_FRAME];
    /**
     * Scratch buffer for background bytes converted to shorts; run resizes it to half the byte
     * length of each decoded buffer.
     */
    private short[] mSecondaryData = new short[SAMPLES_PER_FRAME / 2];

    /**
     * Both flags are volatile because the caller's thread writes them while the recording thread
     * polls them.
     */
    private volatile boolean mIsRecording = true;
    private volatile boolean mIsPause = false;

    /**
     * Latest decoded background buffer, set by preAudioRender while doExtraction runs on the
     * recording thread.
     */
    private byte[] mBgTrackData;
    private long mPresentationTime = -1;
    private boolean createExtractor = false;

    /**
     * Chosen once in the constructor: 100 and 1.0 when a background track was loaded, 0 and 0.0
     * otherwise.
     */
    private final int MIX_FACTOR;
    private final float MIX_FACTOR_FRACTION;
    private volatile boolean mGotBgData = false;

    private static int[] mSampleRates = new int[]{44100};

    public static final int RECORDER_SAMPLE_RATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    static final int SAMPLES_PER_FRAME = 2048;
    /**
     * Start offset into the background track, in microseconds.
     */
    private long AUDIO_START_POSITION;

    public DZAudioRecorder(final IOnRawSampleReceiveCallback sampleCallback, HashMap<String, Object> hashMap) {

        try {
            // The map value is taken as milliseconds, matching the later division by 1000 before
            // MediaPlayer.seekTo; for example 2500 becomes 2,500,000 here and the player seeks to
            // 2500 ms. A missing key unboxes null and throws, so the track starts at 0.
            AUDIO_START_POSITION = (Integer) hashMap.get("track_start_position") * 1000L;
        } catch (NullPointerException e) {
            AUDIO_START_POSITION = 0;
        }

        mSampleCallback = sampleCallback;

        int minBufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLE_RATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLE_RATE,
                RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, minBufferSize);

        // Fall back to searching for a configuration the device supports.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder = findAudioRecord();
        }
        mPresentationTime = -1;

        // The flag is set to true before the helper runs because the helper only ever clears it,
        // when no background track is configured or it cannot be loaded.
        createExtractor = true;
        createExtractorObjectBasedOnFlavour(hashMap);

        if (createExtractor) {
            MIX_FACTOR = 100;
            MIX_FACTOR_FRACTION = 1.0f;
        } else {
            MIX_FACTOR = 0;
            MIX_FACTOR_FRACTION = 0.0f;
        }
        // The thread runs this object's run method; a Thread can be started only once, so each
        // instance records one session.
        recordingThread = new Thread(this, "AudioRecThrd");
    }

    /**
     * Loads the background track from FLAVOUR_AUDIO_PATH: an Integer is a resource id written out
     * to bgTrack.mp4, with -1 meaning no track, and a String is used as a file path; any other
     * type, or a failure to write or open the file, clears createExtractor.
     */
    private void createExtractorObjectBasedOnFlavour(HashMap<String, Object> hashMap) {
        File fd = null;
        if (hashMap.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int resId = (Integer) hashMap.get("FLAVOUR_AUDIO_PATH");
            if (resId == -1) {
                createExtractor = false;
            } else {
                try {
                    fd = new File(ResourceExtractor.getBasePath() + ResourceExtractor.VIZTUNE_DIR_SUFFIX, "bgTrack.mp4");
                    Utils.convert(fd, resId);

                } catch (IOException e) {
                    e.printStackTrace();
                    createExtractor = false;
                }
            }
        } else if (hashMap.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (hashMap.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                fd = new File(hashMap.get("FLAVOUR_AUDIO_PATH").toString());
            } else {
                createExtractor = false;
            }
        } else {
            createExtractor = false;
        }

        if (createExtractor) {
            // The extractor is set up and seeked before the player is created, so a file it cannot
            // open leaves both mExtractor and the player null.
            mExtractor = new DZAudioExtractor(this, 0);
            try {
                mExtractor.setup(fd);
                mExtractor.seekTo(AUDIO_START_POSITION);
            } catch (IOException e) {
                e.printStackTrace();
                createExtractor = false;
                mExtractor = null;
                return;
            }

            // The player seeks in milliseconds and loops, keeping audible playback running
            // alongside the decoded copy.
            mBgTrackPlayer = MediaPlayer.create(DZDazzleApplication.getAppContext(), Uri.fromFile(fd));
            mBgTrackPlayer.seekTo((int) (AUDIO_START_POSITION / 1000));
            mBgTrackPlayer.setLooping(true);
        }
    }

    // Find a configuration that works
    private AudioRecord findAudioRecord() {
        // The first combination that initializes is returned. Rates are tried in array order, in
        // the 16-bit stereo that run reads. The method returns null when no combination
        // initializes.
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT}) {
                for (final short channelConfig : new short[]{AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        Log.d(TAG, "Attempting rate " + rate
                                + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        int bufferSize = AudioRecord.getMinBufferSize(rate,
                                channelConfig, audioFormat);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            AudioRecord recorder = new AudioRecord(
                                    MediaRecorder.AudioSource.DEFAULT, rate,
                                    channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, rate + "Exception, keep trying.", e);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void audioReachedEndOfStream() {
        // Decoding restarts from the beginning of the track, not from AUDIO_START_POSITION, so
        // later passes include the part skipped at start.
        mExtractor.seekTo(0);
    }

    public interface IOnRawSampleReceiveCallback {
        void onRawSampleReceive(short[] data, long presentationTimeNs, short[] data2);

        void onRawSampleReceive(short[] data, long presentationTimeNs, byte[] bb);

        void onRecordingStopped();
    }

    public interface AudioSampleCallback {
        void onAudioSampleReceived(short[] data, long presentationTime, short[] data2);
    }

    /**
     * The recording thread sees the flag at the top of its next loop pass and blocks there; a read
     * or extraction already under way finishes first.
     */
    public void pauseRecording() {
        mIsPause = true;
        if (mBgTrackPlayer != null)
            mBgTrackPlayer.pause();
    }

    public void resumeRecording() {
        mIsPause = false;

        // notify needs the thread object's monitor; it wakes run from its wait on that same
        // monitor.
        synchronized (recordingThread) {
            recordingThread.notify();
        }
        if (mBgTrackPlayer != null)
            mBgTrackPlayer.start();
    }

    /**
     * Sets how many samples the extractor produces per pass: 2048 for id 49, 8192 for id 50 and
     * 4096 for any other id; does nothing without a background track.
     */
    public void changeFilter(int filterId) {
        if (createExtractor) {
            switch (filterId) {
                case 49:
                    mExtractor.setSampleCount(SAMPLES_PER_FRAME);
                    break;
                case 50:
                    mExtractor.setSampleCount(8192);
                    break;
                default:
                    mExtractor.setSampleCount(4096);
                    break;
            }
        }
    }

    @Override
    public void onReleaseAudioDecoder(int trackIndex) {

    }

    @Override
    public void preAudioRender(byte[] bufferBaseAddress, int offset, int size, long presentationTime, int flags) {
        // Only the reference is kept; run reads it after doExtraction returns, on the same thread.
        mBgTrackData = bufferBaseAddress;
        mGotBgData = true;
    }

    @Override
    public void postAudioRender() {

    }

    @Override
    public void outputFormatChanged(MediaFormat mf) {

    }

    /**
     * Each pass honours a pause, pulls one background buffer if configured, stamps the time, reads
     * one microphone frame and delivers it; cleanup runs after the loop so the recorder is
     * released by the thread that reads from it.
     */
    public void run() {
        // Create a buffer
        short[] audioData = new short[SAMPLES_PER_FRAME];

        PausableClock clock = new PausableClock();
        if (mBgTrackPlayer != null)
            mBgTrackPlayer.start();
        while (mIsRecording) {
            if (mIsPause) {
                // Paused time is excluded from the clock, so timestamps resume where they stopped
                // instead of jumping by the length of the pause.
                clock.markPause();
                try {
                    synchronized (recordingThread) {
                        recordingThread.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clock.markResume();
                /*
                 * Recording can be stopped even in pause state.
                 * If stopRecording was signalled, leave the loop so
                 * that resources get cleaned up.
                 */
                if (!mIsRecording)
                    break;
            }

            /*
             * When there is background audio, extract its next
             * samples before reading the MIC samples.
             */
            if (createExtractor) {
                mGotBgData = false;
                // Spins until preAudioRender fires, but also gives up when recording stops or
                // pauses, so neither waits on the decoder.
                while (!mGotBgData && mIsRecording && !mIsPause)
                    mExtractor.doExtraction();
            }

            // Taken before the blocking read, so the stamp marks when the read began; its origin
            // is System.nanoTime, not zero.
            mPresentationTime = clock.elapsedMicros();
            int read = recorder.read(audioData, 0, SAMPLES_PER_FRAME);
            // AudioRecord.read reports errors as negative values; such a frame is skipped without
            // any callback.
            if (read < 0) {
                continue;
            } else {
                if (mSampleCallback != null) {
                    if (!createExtractor)
                        mSampleCallback.onRawSampleReceive(
                                audioData,
                                mPresentationTime,
                                (byte[]) null
                        );
                    else {
                        // Frames read before the first decoded background buffer arrives produce
                        // no callback.
                        if (mBgTrackData != null) {
                            /*
                             * Resize the secondary buffer to hold the
                             * background data converted from bytes to shorts.
                             */
                            if (mSecondaryData.length != mBgTrackData.length / 2)
                                mSecondaryData = new short[mBgTrackData.length / 2];

                            // MIX_FACTOR is 100 whenever a background track was loaded, so this
                            // branch runs here: the background is scaled by 1.0 and the microphone
                            // frame is replaced by SILENCE_DATA.
                            if (MIX_FACTOR == 100) {
                                short[] temp = Utils.amplifyAudioData(
                                        Utils.byteToShort(mBgTrackData, mSecondaryData),
                                        MIX_FACTOR_FRACTION);
                                mSampleCallback.onRawSampleReceive(
                                        SILENCE_DATA,
                                        mPresentationTime,
                                        temp
                                );
                            } else {
                                short[] micData = Utils.amplifyAudioData(audioData, (1 - MIX_FACTOR_FRACTION));
                                short[] temp = Utils.amplifyAudioData(
                                        Utils.byteToShort(mBgTrackData, mSecondaryData),
                                        MIX_FACTOR);
                                mSampleCallback.onRawSampleReceive(
                                        micData,
                                        mPresentationTime,
                                        temp
                                );
                            }
                        }
                    }
                }
            }
        }
        // The callback hears onRecordingStopped before the recorder itself is stopped and
        // released.
        if (mBgTrackPlayer != null)
            mBgTrackPlayer.stop();
        if (mBgTrackPlayer != null)
            mBgTrackPlayer.release();
        if (mExtractor != null)
            mExtractor.stopDecoding();
        if (mSampleCallback != null)
            mSampleCallback.onRecordingStopped();
        recorder.stop();
        recorder.release();
        Log.v(TAG, "Audio recorder released");
    }

    /**
     * Converts nanoTime to microseconds and subtracts all paused time; for example, a pause from
     * 10,000,000 to 13,000,000 µs adds 3,000,000 to pausedMicros, so a read at 14,000,000 µs is
     * stamped 11,000,000.
     */
    private static final class PausableClock {
        private long pauseStartNanos = 0;
        private long pausedMicros = 0;

        long elapsedMicros() {
            return (System.nanoTime() / 1000) - pausedMicros;
        }

        /**
         * Each markPause must be followed by markResume; a second markPause first would overwrite
         * the recorded start.
         */
        void markPause() {
            pauseStartNanos = System.nanoTime();
        }

        void markResume() {
            pausedMicros += (System.nanoTime() - pauseStartNanos) / 1000;
        }
    }

    /**
     * The recorder starts capturing before the thread begins reading; a second call throws because
     * the thread can only be started once.
     */
    public void startRecording() {
        recorder.startRecording();
        mIsPause = false;
        recordingThread.start();
    }

    public void stopRecording() {
        /*
         * The recorder is stopped and released in the recording thread,
         * which is the thread reading the audio data.
         */
        mIsRecording = false;
        /*
         * In case thread is waiting while pause, then release the lock.
         */
        synchronized (recordingThread) {
            recordingThread.notify();
        }

        /*
         * Join on current thread to make sure nothing is running after this function.
         */
        try {
            // Blocks the caller until run has released the player, extractor and recorder; it must
            // not be called from the recording thread, which would then wait on itself.
            recordingThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
