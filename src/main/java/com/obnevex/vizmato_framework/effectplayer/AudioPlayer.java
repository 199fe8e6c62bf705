/*
 * Plays a main audio track mixed with a background track on a dedicated thread. Two
 * DZAudioExtractor instances push decoded buffers into the two callbacks, which store the latest
 * buffer and raise the shared mGotBgData flag. run pumps each extractor until that flag is raised,
 * scales the main track by the percentage factor and the background by its complement, mixes the
 * 16-bit samples and writes the result to the DZAudioRenderer. It then reports the main track's
 * presentation time to the speed controller. pausePlayer and resumePlayer park and wake the thread
 * through lock, and stopPlayer ends the loop.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.vizmato_framework.video.DZAudioRenderer;
import com.obnevex.vizmato_framework.video.DZAudioSpeedControlCallback;
import com.google.common.util.concurrent.AtomicDouble;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements Runnable {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    private final Object lock = new Object();
    /**
     * Reciprocals of 32767 and -32768, the 16-bit sample limits, used by mixAudioSignals to pull
     * same-signed sums back toward range.
     */
    private static final double ONE_BY_INT_MAX = 3.051850948e-05;
    private static final double ONE_BY_INT_MIN = -3.051757812e-05;
    private DZAudioReader.DZAudioSampleCallback mainTrackListener = new DZAudioReader.DZAudioSampleCallback() {
        @Override
        public void onReleaseAudioDecoder(int id) {

        }

        @Override
        public void outputFormatChanged(MediaFormat inputFormat) {

        }

        @Override
        public void audioReachedEndOfStream() {
            // Rewinds on end of stream so the main track loops, while run keeps pulling until a
            // buffer arrives.
            mExtractor.seekTo(0);
        }

        @Override
        public void preAudioRender(byte[] buffer, int offset, int length, long presentationTime, int sampleRate) {
            // Only the main track's time is kept, so the speed controller follows the main track
            // even when the output is mixed.
            mPresentationTime = presentationTime;
            mMusicTrack = buffer;
            // With a background track, the buffer is only stored here and run writes it after
            // mixing.
            if (!HAS_BG_TRACK) {
                mAudioRenderer.write(buffer, offset, length);
                mAudioSpeedController.syncAudioFrame(mPresentationTime);
            }
            // Raising the flag ends whichever extraction loop in run is waiting on this track.
            mGotBgData = true;
        }

        @Override
        public void postAudioRender() {

        }
    };
    private DZAudioReader.DZAudioSampleCallback bgTrackListener = new DZAudioReader.DZAudioSampleCallback() {
        @Override
        public void onReleaseAudioDecoder(int id) {

        }

        @Override
        public void outputFormatChanged(MediaFormat inputFormat) {

        }

        @Override
        public void audioReachedEndOfStream() {
            // Loops the background track from its start, independently of the main track.
            mBackgroundExtractor.seekTo(0);
        }

        @Override
        public void preAudioRender(byte[] buffer, int offset, int length, long presentationTime, int sampleRate) {
            // Keeps a reference to the buffer, which amplifyAudioData reads in run after
            // extraction returns.
            mBackgroundTrack = buffer;
            mGotBgData = true;
        }

        @Override
        public void postAudioRender() {

        }
    };

    private final AtomicDouble mPercentageFactor = new AtomicDouble(0);
    private byte[] mMusicTrack;
    private byte[] mBackgroundTrack;
    /**
     * Handshake between run and the callbacks: run clears it, and a callback sets it when a buffer
     * arrives.
     */
    private volatile boolean mGotBgData;
    private DZAudioRenderer mAudioRenderer;
    private DZAudioExtractor mExtractor;
    private DZAudioExtractor mBackgroundExtractor;
    /**
     * Grows to fit the largest mix and never shrinks, so writes use the computed mix length rather
     * than its size.
     */
    private byte[] mixAudioData = new byte[4096];
    private long mPresentationTime;
    private volatile boolean mIsAlive;
    private Thread mPlayerThread;
    private DZAudioSpeedControlCallback mAudioSpeedController;
    private volatile boolean mIsPaused;
    private final boolean HAS_BG_TRACK = true;

    public AudioPlayer(File audioFile, File bgAudioFile, long startTimeInMs) {
        mAudioRenderer = new DZAudioRenderer();
        mExtractor = new DZAudioExtractor(mainTrackListener, 0);
        mBackgroundExtractor = new DZAudioExtractor(bgTrackListener, 1);
        mAudioSpeedController = new DZAudioSpeedControlCallback();
        try {
            mExtractor.setup(audioFile);
            mBackgroundExtractor.setup(bgAudioFile);
            // Only the main track is offset, by the start time times 1000 (2500 ms becomes
            // 2500000). Setup errors are printed and the player is still built.
            mExtractor.seekTo(startTimeInMs * 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales every little-endian 16-bit sample by pFactor into a new array. The target length must
     * be even, or the second store runs past the end. Example: sample 100 at 0.3 becomes 30.
     */
    private static byte[] amplifyAudioData(byte[] target, float pFactor) {
        byte[] result = new byte[target.length];
        for (int byteIndex = 0; byteIndex < target.length; byteIndex += 2) {
            short sample = (short) ((target[byteIndex] & 0xff) | (target[byteIndex + 1] << 8));
            sample = (short) (sample * pFactor);
            result[byteIndex] = (byte) sample;
            result[byteIndex + 1] = (byte) (sample >> 8);
        }

        return result;
    }

    public boolean isPlaying() {
        return !mIsPaused;
    }

    public void pausePlayer() {
        mIsPaused = true;
    }

    public void play() {
        mIsAlive = true;
        mIsPaused = false;
        // Each call starts a new thread running run, and stopPlayer joins the latest one.
        mPlayerThread = new Thread(this, "ap");
        mPlayerThread.start();
    }

    public void resumePlayer() {
        mIsPaused = false;
        // The flag is cleared before notify, so the woken wait loop in run sees it and exits.
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void run() {
        mAudioRenderer.play();
        while (mIsAlive) {
            if (mIsPaused) {
                synchronized (lock) {
                    mAudioRenderer.pause();
                    try {
                        // Rechecking both flags after each wake keeps spurious wakeups paused and
                        // lets a stop end the wait.
                        while (mIsPaused && mIsAlive) {
                            lock.wait();
                        }
                        Log.i(TAG, " extractor started");
                        mAudioRenderer.play();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "got eos error ending throwing error");
                    }
                }
            }
            mGotBgData = false;
            // Pumps the main extractor until its callback delivers a buffer; a pause or stop also
            // breaks out.
            while (!mGotBgData && mIsAlive && !mIsPaused) {
                mExtractor.doExtraction();
            }

            if (HAS_BG_TRACK) {
                mGotBgData = false;
                while (!mGotBgData && mIsAlive && !mIsPaused) {
                    mBackgroundExtractor.doExtraction();
                }

                // Skips mixing until each track has delivered at least one buffer.
                if (mMusicTrack == null || mBackgroundTrack == null) {
                    continue;
                }

                // The main track gets factor p and the background gets 1 - p. With p at 0.5, a
                // main sample of 1000 becomes 500 and a background sample of 400 becomes 200.
                byte[] musicData = amplifyAudioData(mMusicTrack, (float) mPercentageFactor.get());
                byte[] bgData = amplifyAudioData(mBackgroundTrack, (float) (1.0f - mPercentageFactor.get()));
                // Only the shorter buffer's length is mixed and written, so the tail of the longer
                // one is dropped.
                int mixLength = Math.min(musicData.length, bgData.length);
                if (mixAudioData.length < mixLength) mixAudioData = new byte[mixLength];
                mixAudioSignals(musicData, bgData, mixAudioData);
                mGotBgData = true;
                mAudioRenderer.write(mixAudioData, 0, mixLength);
                mAudioSpeedController.syncAudioFrame(mPresentationTime);
            }
        }
        // After the loop, the renderer stops, the decoders stop, and the renderer is released
        // last.
        mAudioRenderer.stop();
        mExtractor.stopDecoding();
        if (HAS_BG_TRACK) {
            mBackgroundExtractor.stopDecoding();
        }
        mAudioRenderer.cleanup();
    }

    public void setPercentage(int percentage) {
        // 70 gives 0.7 for the main track and 0.3 for the background. The initial 0 leaves the
        // main track silent and the background at full level.
        mPercentageFactor.set((double) percentage / 100);
    }

    private static void mixAudioSignals(byte[] musicTrack, byte[] bgTrack, byte[] output) {
        final int minLength = (musicTrack.length < bgTrack.length) ? musicTrack.length : bgTrack.length;
        // The index + 1 bound skips a trailing odd byte.
        for (int index = 0; index + 1 < minLength; index += 2) {
            int music = (short) ((musicTrack[index] & 0xff) | (musicTrack[index + 1] << 8));
            int bg = (short) ((bgTrack[index] & 0xff) | (bgTrack[index + 1] << 8));
            int out;
            // Same-signed pairs subtract their product scaled by the sample limit to soften
            // clipping. For example, 16384 and 16384 give 32768 - 8192.25, truncated to 24575, and
            // -16384 twice gives -24576. Opposite signs cannot leave the range, so they are simply
            // added.
            if (music < 0 && bg < 0) {
                // use Negative algo
                out = (int) (music + bg - (music * bg * ONE_BY_INT_MIN));
            } else if (music > 0 && bg > 0) {
                // use Positive algo
                out = (int) (music + bg - (music * bg * ONE_BY_INT_MAX));
            } else {
                // just add them
                out = music + bg;
            }
            // Stored little-endian like the input, keeping only the low 16 bits of out.
            output[index] = (byte) out;
            output[index + 1] = (byte) (out >> 8);
        }
    }

    public void stopPlayer() {
        mIsAlive = false;
        // The interrupt wakes a thread parked in lock.wait, since this method does not notify.
        // join then waits for the teardown in run. play must have run first, so that mPlayerThread
        // is set.
        mPlayerThread.interrupt();
        try {
            mPlayerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
