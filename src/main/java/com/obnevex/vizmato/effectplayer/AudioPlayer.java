/*
 * Plays a main audio file mixed with a looping background file on its own thread. The extractor
 * callbacks store each decoded buffer and raise a shared flag. run() pulls one buffer per track,
 * weights the two by the balance from setPercentage, mixes them and writes the result to the
 * renderer. play() starts the thread; pause and resume park and wake it through a shared lock, and
 * stopPlayer() ends it.
 */
package com.obnevex.vizmato.effectplayer;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.vizmato.video.DZAudioRenderer;
import com.obnevex.vizmato.video.DZAudioSpeedControlCallback;
import com.google.common.util.concurrent.AtomicDouble;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements Runnable {

    private final static String TAG = AudioPlayer.class.getSimpleName();
    /**
     * Reciprocals of the 16-bit extremes, 1/-32768 and 1/32767, that mixAudioSignals uses to scale
     * the product term.
     */
    private final static double ONE_BY_INT_MIN = 1.0 / Short.MIN_VALUE;
    private final static double ONE_BY_INT_MAX = 1.0 / Short.MAX_VALUE;

    private Thread mPlayerThread;
    private DZAudioRenderer mAudioRenderer;
    private DZAudioExtractor mExtractor;
    private final boolean HAS_BG_TRACK = true; // Mixes the background track into the output when set
    private DZAudioExtractor mBackgroundExtractor;

    /**
     * Output buffer reused across mixes; run() grows it whenever a mix is longer than 4096 bytes.
     */
    private byte[] mixAudioData = new byte[4096];
    private long mPresentationTime;
    private DZAudioSpeedControlCallback mAudioSpeedController;

    private volatile boolean mIsAlive;
    private volatile boolean mIsPaused;
    private byte[] mMusicTrack;
    private byte[] mBackgroundTrack;
    /**
     * Either callback sets this flag, so it ends the main-track extraction loop as well as the
     * background one; run() clears it before each loop.
     */
    private volatile boolean mGotBgData;
    private final Object lock = new Object();

    private DZAudioReader.DZAudioSampleCallback mainTrackListener = new DZAudioReader.DZAudioSampleCallback() {

        @Override
        public void outputFormatChanged(MediaFormat format) {

        }

        @Override
        public void preAudioRender(byte buffer[], int offset, int size, long pts, int flags) {
            // Only the reference and the timestamp are kept for run(); HAS_BG_TRACK is fixed true,
            // so the direct-write branch is not taken.
            mPresentationTime = pts;
            mMusicTrack = buffer;
            if (!HAS_BG_TRACK) {
                mAudioRenderer.write(buffer, offset, size);
                mAudioSpeedController.syncAudioFrame(mPresentationTime);
            }
            mGotBgData = true;
        }

        @Override
        public void postAudioRender() {}

        @Override
        public void audioReachedEndOfStream() {
            // Rewinding at end of stream makes the track loop.
            mExtractor.seekTo(0);
        }

        @Override
        public void onReleaseAudioDecoder(int mTrackFormat) {}

    };

    private DZAudioReader.DZAudioSampleCallback bgTrackListener = new DZAudioReader.DZAudioSampleCallback() {
        @Override
        public void outputFormatChanged(MediaFormat format) {

        }

        @Override
        public void preAudioRender(byte buffer[], int offset, int size, long pts, int flags) {
            mBackgroundTrack = buffer;
            mGotBgData = true;
        }

        @Override
        public void postAudioRender() {
        }

        @Override
        public void audioReachedEndOfStream() {
            mBackgroundExtractor.seekTo(0);
        }

        @Override
        public void onReleaseAudioDecoder(int TrackFormat) {

        }
    };

    private final AtomicDouble mPercentageFactor = new AtomicDouble(0.0);
    /**
     * Scales every little-endian 16-bit sample by amp, so audioData must have even length. For
     * example, amp 0.5 turns sample 100 into 50.
     */
    private static byte [] amplifyAudioData(byte [] audioData, float amp)
    {
        byte [] ampData = new byte[audioData.length];
        for(int i = 0 ;i < audioData.length ; i+=2)
        {
            short sample = (short) ((audioData[i] & 0xff) | (audioData[i+1] << 8));
            sample = (short) (sample * amp);
            ampData[i] = (byte) sample;
            ampData[i+1] = (byte) (sample >> 8);
        }
        return ampData;
    }

    private static void mixAudioSignals(byte[] A, byte[] B, byte[] outSignal) {
        int minLength = A.length < B.length ? A.length : B.length;
        // Stepping while i + 1 is in range drops a trailing odd byte. outSignal must hold at least
        // the shorter input, and bytes past that length are left unchanged.
        for (int i = 0; i + 1 < minLength; i += 2) {
            int a = (short) ((A[i] & 0xff) | (A[i+1] << 8));
            int b = (short) ((B[i] & 0xff) | (B[i+1] << 8));
            int out;
            // Same-sign samples lose their scaled product so the sum stays in 16 bits. For
            // example, 16384 and 16384 give 32768 - 8192.25, truncated to 24575, and two samples
            // of -16384 give -24576. Opposite-sign samples cannot overflow, so they are simply
            // added.
            if (a < 0 && b < 0)
                out = (int) (a + b - ((a * b) * ONE_BY_INT_MIN));
            else if (a > 0 && b > 0)
                out = (int) (a + b - ((a * b) * ONE_BY_INT_MAX));
            else
                out = a + b;
            outSignal[i] = (byte) out;
            outSignal[i+1] = (byte) (out >> 8);
        }
    }

    public AudioPlayer(File audioFile, File bgFile, long startTime) {
        mAudioRenderer = new DZAudioRenderer();
        mExtractor = new DZAudioExtractor(mainTrackListener, 0);
        mBackgroundExtractor = new DZAudioExtractor(bgTrackListener, 1);
        mAudioSpeedController = new DZAudioSpeedControlCallback();

        try {
            mExtractor.setup(audioFile);
            mBackgroundExtractor.setup(bgFile);
            // startTime is multiplied by 1000 before seeking. An IOException is only printed, so
            // the player is still built.
            mExtractor.seekTo(startTime*1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        // mIsPaused starts false, so this reports true even before play().
        return !mIsPaused;
    }

    public void pausePlayer() {
        this.mIsPaused = true;
    }

    public void play() {
        mIsAlive   = true;
        mIsPaused = false;
        mPlayerThread = new Thread(this, "ap");
        mPlayerThread.start();
    }

    public void resumePlayer() {
        // The flag is cleared before notify so the woken wait loop sees it and exits.
        this.mIsPaused = false;
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void run() {
        mAudioRenderer.play();
        try {
            while (mIsAlive) {
                if(mIsPaused) {
                    synchronized (lock) {
                        mAudioRenderer.pause();
                        try {
                            // An interrupt from stopPlayer() lands in the catch, after which the
                            // cleared mIsAlive ends the outer loop.
                            while (mIsPaused && mIsAlive) {
                                lock.wait();
                            }
                            Log.i(TAG, " extractor started");
                            mAudioRenderer.play();
                        } catch (InterruptedException catchException) {
                            catchException.printStackTrace();
                            Log.e(TAG, "got eos error ending throwing error");
                        }
                    }
                }

                mGotBgData = false;
                while (!mGotBgData && mIsAlive && !mIsPaused) {
                    mExtractor.doExtraction();
                }

                if(HAS_BG_TRACK) {
                    mGotBgData = false;
                    while (!mGotBgData && mIsAlive && !mIsPaused) {
                        mBackgroundExtractor.doExtraction();
                    }

                    // Each buffer is null until its extractor has delivered once, so the first
                    // passes skip mixing.
                    if (mMusicTrack == null || mBackgroundTrack == null) continue;

                    // The main track gets weight p and the background 1 - p; for example,
                    // setPercentage(30) gives 0.3 and 0.7.
                    byte audioOne[] = amplifyAudioData(mMusicTrack, (float) mPercentageFactor.get());
                    byte audioTwo[] = amplifyAudioData(mBackgroundTrack, (float)(1.0 - mPercentageFactor.get()));

                    int mixLength = Math.min(audioOne.length, audioTwo.length);
                    if (mixAudioData.length < mixLength) mixAudioData = new byte[mixLength];
                    mixAudioSignals(audioOne, audioTwo, mixAudioData);
                    mGotBgData = true;

                    mAudioRenderer.write(mixAudioData, 0, mixLength);
                    mAudioSpeedController.syncAudioFrame(mPresentationTime);
                }
            }
        } catch (Exception e) {
        }

        // Runs after the loop ends or an exception escapes it; errors during release are ignored.
        try {
            mAudioRenderer.stop();
            mExtractor.stopDecoding();
            if(HAS_BG_TRACK) mBackgroundExtractor.stopDecoding();
            mAudioRenderer.cleanup();
        } catch (Exception exception) {
        }
    }

    public void setPercentage(int progress) {
        mPercentageFactor.set(progress / 100.0);
    }

    public void stopPlayer() {
        // play() must have run first, since mPlayerThread is null until then. The interrupt wakes
        // a paused thread, and join waits for its cleanup.
        mIsAlive = false;
        mPlayerThread.interrupt();
        try {
            mPlayerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
