/*
 * Runs pitch processing on a worker thread. addFrame stamps caller samples onto a pooled
 * AudioFrame and queues it. run takes each frame, lets PitchShifter process it, renders 16-bit
 * samples, maps timestamps through TimestampMapper and passes chunks of at most 2048 samples to
 * the callback. start must come before addFrame because it creates both queues. After stop the
 * loop reports onFinished, drops the queues and returns.
 */
package app.audio.pitch;

import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AudioProcessTask implements Runnable {
    private static final String tag = AudioProcessTask.class.getSimpleName();
    private final byte[] byteBufLarge;
    private final byte[] byteBufSmall;
    private AudioPitchFilter.Callback callback;
    private int filterId;
    /**
     * Set by flush and cleared by the worker before each poll; while it is set, the frame in hand
     * produces no output.
     */
    private boolean flushing;
    private LinkedBlockingQueue<AudioFrame> inputQueue;
    /**
     * Values of the last processed frame. Both start at -1, so a first frame with other values
     * triggers configure.
     */
    private int lastFilterId;
    private int lastPitchMode;
    /**
     * The latest map from updateParams, read by the worker whenever it reconfigures.
     */
    private HashMap<String, Object> params;
    private int pitchMode;
    private PitchShifter pitchShifter;
    private LinkedBlockingQueue<AudioFrame> recycleQueue;
    private Thread thread;
    private TimestampMapper timeMapper;
    /**
     * Starts true, so addFrame rejects frames until start. stop sets it again, and the worker
     * checks it after each poll.
     */
    private volatile boolean stopped;

    AudioProcessTask(int filterId, boolean isVideo, AudioPitchFilter.Callback callback) {
        this.callback = callback;
        this.lastFilterId = -1;
        this.lastPitchMode = -1;
        this.filterId = filterId;
        // With -1 the first timestamp passes through unchanged; with 0 the first frame's elapsed
        // time counts from zero.
        this.timeMapper = new TimestampMapper(isVideo ? -1 : 0);
        this.pitchShifter = new PitchShifter();
        this.stopped = true;
        // 4096 bytes hold one full 2048-sample chunk of 16-bit samples. The large buffer is reused
        // for every full chunk, so the callback must use or copy the bytes before it returns.
        this.byteBufLarge = new byte[4096];
        this.byteBufSmall = new byte[2048];
    }

    public void updateParams(HashMap<String, Object> params) {
        this.filterId = (Integer) params.get("FILTER_ID");
        this.params = params;
        LinkedBlockingQueue<AudioFrame> queue = this.inputQueue;
        // If more than four frames stamped with the old filter id are waiting, all of them are
        // dropped. Before start the queue is null and nothing is cleared.
        if (queue != null && queue.size() > 4) {
            this.inputQueue.clear();
        }
    }

    void setPitchMode(int mode) {
        this.pitchMode = mode;
        LinkedBlockingQueue<AudioFrame> queue = this.inputQueue;
        if (queue != null && queue.size() > 4) {
            this.inputQueue.clear();
        }
    }

    /**
     * Drops queued frames and sets flushing so the frame being processed yields no output. Before
     * start the NullPointerException is only printed.
     */
    void flush() {
        try {
            this.flushing = true;
            this.inputQueue.clear();
        } catch (NoSuchElementException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    void resetTimeMapper() {
        this.timeMapper.reset();
    }

    public void start() {
        this.inputQueue = new LinkedBlockingQueue<>();
        this.recycleQueue = new LinkedBlockingQueue<>();
        this.stopped = false;
        Thread thread = new Thread(this, "aPrc");
        this.thread = thread;
        thread.start();
    }

    void stop() {
        // stopped is set before the interrupt so the woken worker takes its shutdown path; join
        // then waits until run returns.
        this.stopped = true;
        this.thread.interrupt();
        try {
            this.thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        short[] samples = new short[4096];
        long[] outTimes = new long[2];
        while (true) {
            AudioFrame frame = null;
            try {
                // Cleared before each poll, so a flush silences only the frame in hand at the time
                // it was called.
                this.flushing = false;
                // Waits up to 30 ms. On an empty result the worker sleeps 2 ms and retries while
                // running, or shuts down after stop.
                frame = this.inputQueue.poll(30L, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    if (!this.stopped) {
                        try {
                            Thread.sleep(2L);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    } else {
                        // Shutdown: reset the mapper, report onFinished once and null the
                        // callback, then release both queues so later addFrame calls are rejected.
                        this.timeMapper.reset();
                        if (this.callback != null) {
                            this.callback.onFinished();
                            this.callback = null;
                        }
                        this.inputQueue.clear();
                        this.inputQueue = null;
                        Log.d(tag, "Releasing AudioProcess Task : " + this.recycleQueue.size());
                        this.recycleQueue.clear();
                        this.recycleQueue = null;
                        return;
                    }
                }
            } catch (InterruptedException | NoSuchElementException e) {
                // An interrupt while running only retries; after stop it shuts down the same way
                // as an empty poll.
                if (!this.stopped) {
                    try {
                        Thread.sleep(2L);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    continue;
                } else {
                    this.timeMapper.reset();
                    if (this.callback != null) {
                        this.callback.onFinished();
                        this.callback = null;
                    }
                    this.inputQueue.clear();
                    this.inputQueue = null;
                    Log.d(tag, "Releasing AudioProcess Task : " + this.recycleQueue.size());
                    this.recycleQueue.clear();
                    this.recycleQueue = null;
                    return;
                }
            }
            if (!this.stopped) {
                try {
                    int filterId = frame.filterId;
                    // A new filter id reconfigures from the latest params map, not one captured
                    // with the frame, and uses the previous frame's mode.
                    if (filterId != this.lastFilterId) {
                        this.lastFilterId = filterId;
                        this.pitchShifter.configure(this.params, this.lastPitchMode);
                    }
                    int pitchMode = frame.pitchMode;
                    if (pitchMode != this.lastPitchMode) {
                        this.lastPitchMode = pitchMode;
                        this.pitchShifter.configure(this.params, pitchMode);
                    }
                    // render reads frame.buffer next, so whatever process leaves there is the
                    // output.
                    this.pitchShifter.process(frame.buffer, frame.filterId, frame.sampleCount, frame.getSecondBuffer());
                    // render can double sampleCount in mode 50, so the count is read only after
                    // it.
                    frame.render(samples);
                    this.timeMapper.mapTimestamps(frame.timestamp, frame.filterId, outTimes, this.lastPitchMode);
                    int remaining = frame.sampleCount;
                    int offset = 0;
                    int index = 0;
                    long ts = frame.timestamp;
                    // The frame can go back to the pool before output because everything still
                    // needed is in samples, outTimes, remaining and ts. If seven spares are
                    // already pooled, it is not added.
                    if (this.recycleQueue.size() < 7) {
                        this.recycleQueue.add(frame);
                    }
                    if (this.flushing) {
                        continue;
                    } else {
                        // Output is delivered in chunks of at most 2048 samples
                        while (remaining > 0) {
                            // Example: 3000 samples go out as 2048 from offset 0 with outTimes[0],
                            // then 952 from offset 2048 with outTimes[1], both with the frame's
                            // input timestamp.
                            int chunk = remaining > 2048 ? 2048 : remaining;
                            AudioPitchFilter.Callback cb = this.callback;
                            if (cb != null) {
                                if (chunk == 2048) {
                                    AudioProcessor.ShortToByte_ByteBuffer_Method(samples, offset, chunk, this.byteBufLarge);
                                    cb.onOutput(this.byteBufLarge, outTimes[index], ts);
                                } else {
                                    // A short last chunk gets its own array, which the callback
                                    // may keep, unlike the shared full-chunk buffer.
                                    byte[] partial = new byte[chunk * 2];
                                    AudioProcessor.ShortToByte_ByteBuffer_Method(samples, offset, chunk, partial);
                                    cb.onOutput(partial, outTimes[index], ts);
                                }
                            }
                            remaining -= chunk;
                            offset += chunk;
                            index++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // stop arrived while this frame was waiting, so the frame is skipped and the task
                // shuts down.
                this.timeMapper.reset();
                if (this.callback != null) {
                    this.callback.onFinished();
                    this.callback = null;
                }
                this.inputQueue.clear();
                this.inputQueue = null;
                Log.d(tag, "Releasing AudioProcess Task : " + this.recycleQueue.size());
                this.recycleQueue.clear();
                this.recycleQueue = null;
                return;
            }
        }
    }

    synchronized void addFrame(short[] buffer, long timestamp, short[] secondBuffer) {
        // The queues are read once into locals so the check and the add use the same objects even
        // if shutdown nulls the fields.
        LinkedBlockingQueue<AudioFrame> input = this.inputQueue;
        LinkedBlockingQueue<AudioFrame> recycle = this.recycleQueue;
        if (this.stopped || input == null || recycle == null) {
            Log.e(tag, "addFrame: illegal state");
            return;
        }
        AudioFrame frame = null;
        try {
            frame = recycle.poll();
        } catch (NoSuchElementException e) {
        }
        if (frame == null) {
            frame = new AudioFrame();
        }
        // Filter id and mode are fixed now, at queue time, not when the frame is processed.
        frame.load(buffer, secondBuffer, timestamp, this.filterId, this.pitchMode);
        input.add(frame);
    }

    /**
     * Reusable holder for one input frame. secondBuffer is allocated on the first second-channel
     * input and then kept for reuse.
     */
    private static final class AudioFrame {
        float[] buffer = new float[4096];
        int filterId;
        /**
         * True for inputs of 2048 to 4096 samples or when a second buffer is given; it gates
         * stereo duplication in render.
         */
        boolean dualChannel;
        float[] secondBuffer;
        int pitchMode;
        int sampleCount;
        int secondaryCount;
        long timestamp;

        AudioFrame() {
        }

        /**
         * Scales by 32768 and clamps to 16 bits: 0.5 becomes 16384, and 1.0 gives 32768, which is
         * clamped to 32767.
         */
        private static void floatToShort(float[] src, int length, short[] dest) {
            for (int i = 0; i < length; i++) {
                dest[i] = (short) Math.max(-32768.0f, Math.min(32767.0f, src[i] * 32768.0f));
            }
        }

        /**
         * Averages adjacent pairs in place and halves the count: {0.2, 0.4, 1.0, 0.0} becomes
         * {0.3, 0.5} and 2 is returned. Slot k is written only after slots 2k and 2k+1 have been
         * read.
         */
        private static int downSample(float[] buffer, int length) {
            int index = 0;
            try {
                length /= 2;
                int i = 0;
                for (index = 0; index < length; index++) {
                    buffer[index] = (buffer[i] + buffer[i + 1]) / 2.0f;
                    i += 2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(AudioProcessTask.tag, "downSample:" + buffer.length + "/" + length + ", index" + index);
                e.printStackTrace();
            }
            return length;
        }

        private static int extractMono(float[] buffer, int length) {
            int index = 0;
            try {
                length /= 2;
                int i = 0;
                for (index = 0; index < length; index++) {
                    buffer[index] = (buffer[i] + buffer[i + 1]) / 2.0f;
                    i += 2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(AudioProcessTask.tag, "extractMonoSamples:" + buffer.length + "/" + length + ", index" + index);
                e.printStackTrace();
            }
            return length;
        }

        /**
         * Sets both entries of a pair to their average, so {0.2, 0.4} becomes {0.3, 0.3}. The loop
         * stops at index length/2.
         */
        private static int flattenStereo(float[] buffer, int length) {
            int j = length / 2;
            int i = 0;
            while (i < j) {
                try {
                    float value = (buffer[i] + buffer[i + 1]) / 2.0f;
                    buffer[i] = value;
                    buffer[i + 1] = value;
                    i += 2;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(AudioProcessTask.tag, "flattenStereo:" + buffer.length + "/" + j + ", index" + i);
                    e.printStackTrace();
                    break;
                }
            }
            return j;
        }

        /**
         * Doubles each sample into a pair, walking from the end so each source is copied before
         * its slot is overwritten: {a, b} becomes {a, a, b, b}.
         */
        private static int duplicateToStereo(float[] buffer, int length) {
            int j = length - 1;
            int i = j * 2;
            while (j >= 0) {
                try {
                    buffer[i + 1] = buffer[j];
                    buffer[i] = buffer[j];
                    j--;
                    i -= 2;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(AudioProcessTask.tag, "getStereoSamples:" + buffer.length + "/" + length + ", index" + j);
                    e.printStackTrace();
                    break;
                }
            }
            return length * 2;
        }

        /**
         * Doubles the count by interpolation from the end. Sample k moves to 2k+1 and slot 2k gets
         * the average of samples k and k-1, so {a, b} becomes {a, a, (a+b)/2, b}. Counts above
         * 1024 are returned unchanged.
         */
        private static int upSample(float[] buffer, int length) {
            if (length > 1024) {
                return length;
            }
            int index = length - 1;
            int i = index * 2;
            try {
                while (index > 0) {
                    buffer[i + 1] = buffer[index];
                    buffer[i] = (buffer[index] + buffer[index - 1]) / 2.0f;
                    index--;
                    i -= 2;
                }
                buffer[1] = buffer[0];
                buffer[0] = buffer[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(AudioProcessTask.tag, "upSample:" + buffer.length + "/" + length + ", index" + index);
                e.printStackTrace();
            }
            return length * 2;
        }

        private void render(short[] output) {
            if (this.dualChannel) {
                this.sampleCount = toStereoIfNeeded(this.buffer, this.sampleCount, this.pitchMode);
            }
            floatToShort(this.buffer, this.sampleCount, output);
        }

        private static int toStereoIfNeeded(float[] buffer, int length, int pitchMode) {
            if (pitchMode != 50) {
                return length;
            }
            return duplicateToStereo(buffer, length);
        }

        // Mode 49 halves the sample count, mode 50 mixes to mono and then doubles it
        private static int resampleForMode(float[] buffer, int length, int pitchMode, int filterId) {
            // Example: a 2048-sample input gives 1024 in mode 49. In mode 50 it gives 2048, mixed
            // to 1024 and doubled. A 4096-sample input in mode 50 also ends at 2048, because
            // upSample leaves 2048 unchanged.
            if (pitchMode == 49) {
                return downSample(buffer, length);
            }
            if (pitchMode == 50) {
                return upSample(buffer, extractMono(buffer, length));
            }
            if (filterId == 105) {
                flattenStereo(buffer, length);
            }
            return length;
        }

        float[] getSecondBuffer() {
            // secondBuffer stays allocated across reuses, so the count tells whether this frame
            // has second-channel data.
            if (this.secondaryCount == 0) {
                return null;
            }
            return this.secondBuffer;
        }

        /**
         * Refills this pooled frame. A caught ArrayIndexOutOfBoundsException leaves the fields
         * already set in place, and the timestamp is updated regardless.
         */
        void load(short[] buf, short[] buf2, long ts, int filterId, int mode) {
            try {
                // Only inputs of 2048 to 4096 samples are resampled, and the count from
                // resampleForMode, based on buf.length, replaces the one from shortToFloat.
                this.dualChannel = buf.length <= 4096 && buf.length >= 2048;
                this.filterId = filterId;
                this.pitchMode = mode;
                this.sampleCount = AudioProcessor.shortToFloat(buf, this.buffer);
                if (this.dualChannel) {
                    this.sampleCount = resampleForMode(this.buffer, buf.length, this.pitchMode, filterId);
                }
                if (buf2 != null) {
                    // A second buffer makes the frame dual-channel whatever its own length, and
                    // mode 50 halves its count.
                    this.dualChannel = true;
                    if (this.secondBuffer == null) {
                        this.secondBuffer = new float[4096];
                    }
                    this.secondaryCount = AudioProcessor.shortToFloat(buf2, this.secondBuffer);
                    if (this.pitchMode == 50) {
                        this.secondaryCount = extractMono(this.secondBuffer, buf2.length);
                    }
                } else {
                    this.secondaryCount = 0;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            this.timestamp = ts;
        }
    }
}
