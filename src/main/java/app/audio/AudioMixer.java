/*
 * Plays a primary audio file, mixed with a secondary one, on a thread named ap. Two AudioDecoder
 * instances push decoded data into the two anonymous listeners. These copy it into mainBuffer and
 * secondaryBuffer and set frameReady, and run keeps calling extract on each decoder until its
 * listener has fired. Each pass then weights the primary by volume and the secondary by one minus
 * volume, mixes them as 16-bit samples and writes the result to an AudioOutput, handing the last
 * primary timestamp to a TimestampMapper. pause, resume and stop steer the loop through volatile
 * flags and the lock monitor.
 */
package app.audio;

import android.media.MediaFormat;
import android.util.Log;

import com.google.common.util.concurrent.AtomicDouble;

import app.audio2.AudioOutput;
import app.audio2.TimestampMapper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class AudioMixer implements Runnable {
    private static final String TAG = AudioMixer.class.getSimpleName();

    private AudioExtractor.AudioListener primaryListener = new AudioExtractor.AudioListener() {
        @Override
        public void onOutputReleased(int sessionId) {

        }

        @Override
        public void onFormatChanged(MediaFormat format) {

        }

        @Override
        public void onEndOfStream() {
            // Sends the decoder back to the start, so the primary loops at end of stream; the
            // secondary listener does the same.
            primaryExtractor.seekTo(0L);
        }

        @Override
        public void onSampleData(byte[] buffer, int offset, int size, long timestamp, int sessionId) {
            AudioMixer.this.timestamp = timestamp;
            // The copy gives run its own array, separate from the decoder's buffer.
            mainBuffer = Arrays.copyOfRange(buffer, offset, offset + size);

            // With mixing off, the primary is written straight through here, and run does no
            // writing of its own.
            if (!mixEnabled) {
                mixer.write(buffer, offset, size);
                sink.mapTimestamp(AudioMixer.this.timestamp);
            }

            // Ends run's extract loop for this decoder.
            frameReady = true;
        }

        @Override
        public void onReady() {

        }
    };

    private AudioExtractor.AudioListener secondaryListener = new AudioExtractor.AudioListener() {
        @Override
        public void onOutputReleased(int sessionId) {

        }

        @Override
        public void onFormatChanged(MediaFormat format) {

        }


        @Override
        public void onEndOfStream() {
            secondaryExtractor.seekTo(0L);
        }

        @Override
        public void onSampleData(byte[] buffer, int offset, int size, long timestamp, int sessionId) {
            secondaryBuffer = Arrays.copyOfRange(buffer, offset, offset + size);
            // Shares frameReady with the primary listener. run clears it before each decoder's
            // loop, so each loop ends on its own decoder's data.
            frameReady = true;
        }

        @Override
        public void onReady() {

        }
    };
    private byte[] secondaryBuffer;

    /**
     * Field initializers, including both decoders, run before this body. This is the only
     * constructor, so mixing is always on. The start point is multiplied by 1000 before the seek,
     * e.g. 1500 becomes 1500000. An IOException skips the remaining steps and is only printed.
     */
    public AudioMixer(File primaryFile, File secondaryFile, long startPointInMs) {
        mixEnabled = true;
        try {
            primaryExtractor.setSource(primaryFile);
            secondaryExtractor.setSource(secondaryFile);
            primaryExtractor.seekTo(startPointInMs * 1000L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on 16-bit little-endian samples, two bytes per step, so the buffer length must be
     * even. The short cast keeps only the low 16 bits of the scaled sample.
     */
    private static byte[] scale(byte[] buffer, final float scale) {
        byte[] scaledBuffer = new byte[buffer.length];
        for (int i = 0; i < buffer.length; i += 2) {
            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            // For example, sample 1000 at scale 0.3 becomes 300; the float product is truncated
            // toward zero.
            sample = (short) (sample * scale);
            scaledBuffer[i] = (byte) sample;
            scaledBuffer[i + 1] = (byte) (sample >> 8);
        }
        return scaledBuffer;
    }

    // Adds two buffers sample by sample, softening the sum where both samples share a sign.
    private static void mix(byte[] inputA, byte[] inputB, byte[] output) {
        int result;
        // The output must hold at least the shorter input's length; run sizes mixBuffer to fit.
        int length = (inputA.length < inputB.length) ? inputA.length : inputB.length;
        // The i + 1 bound skips a trailing odd byte.
        for (int i = 0; i + 1 < length; i += 2) {
            // 16-bit little-endian samples
            int a = (short) ((inputA[i] & 0xff) | (inputA[i + 1] << 8));
            int b = (short) ((inputB[i] & 0xff) | (inputB[i + 1] << 8));

            // Same-sign sums move toward zero. For example, a = 1000 and b = 2000 give 3000 minus
            // 2000000 times the factor (about 61.04), which truncates to 2938; with -1000 and
            // -2000 the result is -2938.
            if(a < 0 && b < 0) {
                result = (int) (( a + b ) - ( ( a * b) * -0.00003051757812 ));
            }
            else if (a > 0 && b > 0) {
                result = (int) (( a + b ) - ( ( a * b) * 0.00003051850948 ));
            }
            else {
                result = a + b;
                // opposite signs or a zero sample: plain sum
            }
           // Keeps the low 16 bits, so a result outside the 16-bit range wraps.
           output[i] = (byte) result;
           output[i + 1] = (byte) (result >> 8);
        }
    }

    private AudioOutput mixer = new AudioOutput();
    private AudioDecoder primaryExtractor = new AudioDecoder(this.primaryListener, 0);
    private AudioDecoder secondaryExtractor = new AudioDecoder(this.secondaryListener, 1);
    private final boolean mixEnabled;
    private volatile boolean running;
    private volatile boolean paused;
    private Thread thread;
    private final Object lock = new Object();
    private volatile boolean frameReady;
    private byte[] mainBuffer;
    /**
     * Grown in run when a frame is longer, and never shrunk.
     */
    private byte[] mixBuffer = new byte[4096];
    /**
     * Starts at 0.0, so until setVolume is called the primary is scaled to silence and the
     * secondary plays at full scale.
     */
    private final AtomicDouble volume = new AtomicDouble(0.0D);
    private long timestamp;
    private TimestampMapper sink = new TimestampMapper(1);

    public boolean isPlaying() {
        return running && !paused;
    }

    /**
     * Only sets the flag. run pauses the output at its next check, and the extract loops end early
     * once the flag is set.
     */
    public void pause() {
        paused = true;
    }

    public void start() {
        running = true;
        paused = false;
        thread = new Thread(this, "ap");
        thread.start();
    }


    public void resume() {
        // notify needs the lock held; it wakes the wait in run.
        synchronized (lock) {
            paused = false;
            lock.notify();
        }
    }

    public void setVolume(final int volume) {
        // For example, 30 becomes 0.3, so run scales the primary by 0.3 and the secondary by 0.7.
        // No range is enforced.
        this.volume.set((double) volume / 100.0D);
    }

    public void stop() {
        running = false;
        // interrupt breaks a wait in run, the loop then exits because running is false, and join
        // waits for the cleanup to finish.
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        mixer.play();

        try {
            while (running) {
                if (paused) {
                    synchronized (lock) {
                        mixer.pause();
                        try {
                            // The loop goes back to waiting on a wakeup that comes while still
                            // paused, and stop ends it by clearing running.
                            while (paused && running) {
                                lock.wait();
                            }
                            Log.i(TAG, " extractor started");
                            mixer.play();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            Log.e(TAG, "got eos error ending throwing error");
                        }
                    }
                }

                // Cleared first, so only a fresh callback ends the loop.
                frameReady = false;
                while (!frameReady && running && !paused) {
                    primaryExtractor.extract();
                }

                if (mixEnabled) {
                    frameReady = false;
                    while (!frameReady && running && !paused) {
                        secondaryExtractor.extract();
                    }
                    // A null buffer before the first frame, or any other exception, ends the loop
                    // through the catch below, which logs it and clears running so isPlaying
                    // reports false. Cleanup still runs.
                    int mixLength = Math.min(mainBuffer.length, secondaryBuffer.length);
                    if (mixBuffer.length < mixLength) {
                        mixBuffer = new byte[mixLength];
                    }
                    // Both inputs are scaled into new arrays. mix covers only the shorter length,
                    // so any tail of the longer buffer is dropped.
                    mix(scale(mainBuffer, (float) volume.get()), scale(secondaryBuffer, (float) (1.0D - volume.get())), mixBuffer);
                    frameReady = true;
                    mixer.write(mixBuffer, 0, mixLength);
                    // timestamp is the value from the last primary callback.
                    sink.mapTimestamp(timestamp);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "mixing failed", e);
            running = false;
        }

        // Reached both after a normal exit and after a failure; any error during this cleanup is
        // swallowed.
        try {
            mixer.stop();
            primaryExtractor.stop();
            if (mixEnabled) {
                secondaryExtractor.stop();
            }
            mixer.release();
        } catch (Exception ignored) {
        }
    }
}
