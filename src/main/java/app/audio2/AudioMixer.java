/*
 * Records microphone PCM at 44100 Hz, 16-bit stereo, on its own thread. When a background track is
 * configured, it pulls one decoded block of that track per microphone read and passes both to a
 * MixListener, while a looping MediaPlayer plays the same file aloud. The constructor builds the
 * recorder and loads the track, and start begins recording and launches run. pause and resume park
 * and wake that thread through the Thread object's monitor, and stopAndJoin ends the loop and
 * waits for run to release everything. Each callback carries a microsecond timestamp from MixClock
 * with paused spans removed.
 */
package app.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import app.audio.AudioDecoder;
import app.audio.AudioExtractor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AudioMixer implements AudioExtractor.AudioListener, Runnable {

    /**
     * Callbacks arrive on the recording thread, and the arrays passed in are reused for the next
     * block, so a listener must use or copy them before returning.
     */
    public interface MixListener {
        void onRecorded(short[] lin, long pts, byte[] buffer);

        void onMixed(short[] lin, long pts, short[] mix);

        void onStop();
    }

    private static final String TAG = AudioMixer.class.getSimpleName();

    /**
     * Tried by findRecorder when the 44100 Hz stereo recorder fails to initialize. The encoder
     * takes 44100 Hz only.
     */
    private static int[] SAMPLE_RATES = new int[]{44100};

    /**
     * Handed to onMixed as the lin array when the whole track is mixed; nothing here writes to it,
     * so its 2048 samples keep Java's zero fill.
     */
    private final short[] inBuffer = new short[2048];
    /**
     * Conversion target for decoded bytes, reused between reads and resized to half the byte
     * count; for example, a 4096-byte block needs 2048 shorts.
     */
    private short[] shortBuffer = new short[1024];

    private AudioRecord recorder;
    private final Thread thread;
    private final int mixLevel;
    private final float micGain;

    /**
     * Written by the caller's thread and read by the recording thread, hence volatile; the main
     * loop, the extract loop and the wait loop all check them.
     */
    private volatile boolean running = true;
    private volatile boolean paused = false;

    /**
     * Timestamp in microseconds of the latest microphone read, taken from MixClock just before the
     * read; it is -1 until run produces one.
     */
    private long lastTimestamp = -1;
    private AudioDecoder decoder;
    private boolean hasAudio = false;

    private MixListener listener;
    private MediaPlayer player;
    /**
     * Handshake with onSampleData: run clears it and keeps calling decoder.extract until a block
     * arrives. pendingData keeps a reference to the decoder's array, not a copy.
     */
    private volatile boolean dataReady = false;
    private byte[] pendingData;

    /**
     * Track start offset in microseconds, derived from the track_start_position parameter in
     * milliseconds.
     */
    private long startPosition;

    public AudioMixer(MixListener listener, HashMap<String, Object> params) {

        try {
            // A missing key yields null, and unboxing it throws NullPointerException, which the
            // catch turns into a start at 0. For example, 2500 becomes 2500000 here and is turned
            // back into 2500 for MediaPlayer.seekTo.
            Integer start = (Integer) params.get("track_start_position");
            startPosition = start * 1000L;
        } catch (NullPointerException noPath) {
            startPosition = 0;
        }
        this.listener = listener;

        int minBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

        // If the 44100 Hz stereo microphone recorder did not initialize, findRecorder retries with
        // the default audio source.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder = findRecorder();
        }
        lastTimestamp = -1;
        // Assumed true so that loadTrack can clear it; mixLevel and micGain are final and are
        // chosen only after loadTrack has decided.
        hasAudio = true;

        loadTrack(params);

        if (hasAudio) {
            mixLevel = 100;
            micGain = 1.0f;
        } else {
            mixLevel = 0;
            micGain = 0;
        }
        // The Thread object also serves as the monitor for pause, resume and stop signalling.
        thread = new Thread(this, "AudioRecThrd");
    }

    private void loadTrack(HashMap<String, Object> params) {
        File file = null;
        // An Integer is a raw resource id, copied into bgTrack.mp4 under the storage root so the
        // decoder and player can open it as a file; -1 means no track.
        if (params.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int resId = (int) params.get("FLAVOUR_AUDIO_PATH");
            if (resId == -1) {
                hasAudio = false;
            } else {
                try {
                    file = new File(MediaAssetManager.getStorageRoot() + MediaAssetManager.viztunesDir, "bgTrack.mp4");
                    Utils.copyRawResource(file, resId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (params.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (params.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                file = new File(params.get("FLAVOUR_AUDIO_PATH").toString());
            } else
                hasAudio = false;
        }

        // The decoder feeds the mix and the looping player makes the track audible, both from the
        // same file. A failing setSource or seekTo is only logged.
        if (hasAudio) {
            decoder = new AudioDecoder(this, 0);

            try {
                decoder.setSource(file);
                decoder.seekTo(startPosition);
            } catch (IOException e) {
                e.printStackTrace();
            }

            player = MediaPlayer.create(DZDazzleApplication.getAppContext(), Uri.fromFile(file));
            if (player != null) {
                player.seekTo((int) (startPosition / 1000L));
                player.setLooping(true);
            }
        }
    }

    /**
     * The first combination that initializes wins: rates in SAMPLE_RATES order, 16-bit stereo as
     * run reads it, all using the default source. Returns null if none initializes.
     */
    private AudioRecord findRecorder() {
        int[] bits = {AudioFormat.ENCODING_PCM_16BIT};
        int[] channel = {AudioFormat.CHANNEL_IN_STEREO};

        for (int rate : SAMPLE_RATES) {
            for (int b : bits) {
                for (int c : channel) {
                    try {
                        Log.d(TAG, "Attempting rate " + rate + "Hz, bits: " + b + ", channel: "
                                + c);
                        int bufferSize = AudioRecord.getMinBufferSize(rate, c, b);

                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, c, b, bufferSize);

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

    /**
     * Chooses the decoder's buffer size by effect id: 49 gives 2048, 50 gives 8192 and any other
     * id 4096. Without a track there is no decoder and the call does nothing.
     */
    public void setBufferSizeForEffect(int effectId) {
        if (hasAudio) {
            switch (effectId) {
                case 49:
                    decoder.setBufferSize(2048);
                    break;
                case 50:
                    decoder.setBufferSize(8192);
                    break;
                default:
                    decoder.setBufferSize(4096);
                    break;
            }
        }
    }

    /**
     * Rewinds the decoder to 0, not to startPosition, so the mixed track loops along with the
     * looping player.
     */
    @Override
    public void onEndOfStream() {
        decoder.seekTo(0L);
    }

    @Override
    public void onOutputReleased(int sessionId) {
    }

    @Override
    public void onFormatChanged(MediaFormat inputFormat) {
    }

    /**
     * run checks this flag at the top of each loop and in its extract loop; the recording thread
     * then parks until resume or stopAndJoin.
     */
    public void pause() {
        paused = true;
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        paused = false;

        // paused is cleared before the notify, so the wait loop in run sees false when it wakes
        // and does not wait again.
        synchronized (thread) {
            thread.notify();
        }

        if (player != null) {
            player.start();
        }
    }

    /**
     * Recording starts before the thread so that run's first read has data. Thread.start throws if
     * called twice, so each mixer can be started only once.
     */
    public void start() {
        recorder.startRecording();
        paused = false;
        thread.start();
    }

    @Override
    public void onSampleData(byte[] buffer, int offsetInBytes, int sizeInBytes, long presentationTimeUs, int sessionId) {
        pendingData = buffer;
        dataReady = true;
    }

    @Override
    public void onReady() {
    }

    /**
     * Clearing running and notifying lets a paused run leave its wait. join then blocks until run
     * has released the player, decoder and recorder and called onStop, so this must be called from
     * a thread other than the recording thread.
     */
    public void stopAndJoin() {
        running = false;
        synchronized (thread) {
            thread.notify();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        final short[] outBuffer = new short[2048];
        final MixClock clock = new MixClock();

        if (player != null)
            player.start();

        while (running) {

            if (paused) {
                // Marks when the pause began so accumulatePause can subtract its length. For a 2 s
                // pause, pausedTotal grows by 2000000, so timestamps resume without a jump.
                clock.markStart();
                try {
                    synchronized (thread) {
                        while (paused && running) {
                            thread.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                clock.accumulatePause();
                // stopAndJoin can be what woke the wait; in that case go straight to cleanup.
                if (!running) break;
            }

            if (hasAudio) {
                dataReady = false;
                // Leaves early on pause or stop; pendingData may then still hold the previous
                // block.
                while (!dataReady && running && !paused) {
                    decoder.extract();
                }
            }

            lastTimestamp = clock.elapsedMicros();

            // Reads 2048 shorts, which is 1024 interleaved stereo frames or about 23 ms at 44100
            // Hz. A negative result is an error code, and the block is skipped.
            if (recorder.read(outBuffer, 0, outBuffer.length) < 0)
                continue;

            if (listener != null) {
                // Without a track, the raw microphone block goes out through onRecorded with no
                // byte buffer.
                if (!hasAudio) {
                    listener.onRecorded(outBuffer, lastTimestamp, null);
                } else if (pendingData != null) {
                    if (shortBuffer.length != pendingData.length / 2)
                        shortBuffer = new short[pendingData.length / 2];

                    if (mixLevel == 100) {
                        // full track mix: the microphone is replaced by the silent input buffer
                        short[] mixSample = Utils.bytesToShorts(pendingData, shortBuffer);
                        Utils.scaleSamples(mixSample, micGain);
                        listener.onMixed(inBuffer, lastTimestamp, mixSample);
                    } else {
                        Utils.scaleSamples(outBuffer, 1.f - micGain);
                        short[] mixSample = Utils.bytesToShorts(pendingData, shortBuffer);
                        Utils.scaleSamplesPercent(mixSample, mixLevel);

                        listener.onMixed(outBuffer, lastTimestamp, mixSample);
                    }
                }
            }
        }

        // Cleanup runs on the recording thread once the loop ends: the player first, then the
        // decoder, then the listener's onStop, and the recorder last.
        if (player != null) {
            player.stop();
        }

        if (player != null) {
            player.release();
        }

        if (decoder != null) {
            decoder.stop();
        }

        if (listener != null) {
            listener.onStop();
        }
        recorder.stop();
        recorder.release();
        Log.v(TAG, "Audio recorder released");
    }

    /**
     * Microsecond clock that leaves out paused time. elapsedBase holds a raw nanoTime value, while
     * pausedTotal is in microseconds.
     */
    private static final class MixClock {

        private long pausedTotal = 0L;
        private long elapsedBase = 0L;

        MixClock() {
        }

        long elapsedMicros() {
            // Not zero-based: this is monotonic time in microseconds minus all paused time, so
            // only differences between timestamps are meaningful.
            return System.nanoTime() / 1000L - pausedTotal;
        }

        void markStart() {
            elapsedBase = System.nanoTime();
        }

        void accumulatePause() {
            pausedTotal += (System.nanoTime() - elapsedBase) / 1000L;
        }
    }
}
