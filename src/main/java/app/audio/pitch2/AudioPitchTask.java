/*
 * Runs a worker thread that turns queued 16-bit PCM frames into processed byte chunks for a
 * PitchListener. queueFrame copies each input into a pooled AudioFrame as floats, stamped with the
 * filter id and pitch type current at that moment. run takes frames in order, reconfigures
 * PitchEffect when either stamp differs from the last frame, runs the effect, converts the samples
 * back to shorts and maps timestamps through TimestampTracker. start must come before queueFrame,
 * since it creates the pending and pool queues that run releases when it exits.
 */
package app.audio.pitch2;

import android.util.Log;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AudioPitchTask implements Runnable
{
    private static final String logTag = AudioPitchTask.class.getSimpleName();

    /**
     * Frames waiting for the worker; flush empties it, and updateParams and setPitchType drop it
     * once more than four frames wait.
     */
    private LinkedBlockingQueue<AudioFrame> pending;
    /**
     * Used frames kept for queueFrame to reuse; run returns one only while fewer than seven are
     * held.
     */
    private LinkedBlockingQueue<AudioFrame> framePool;
    private PitchEffect effect;
    private TimestampTracker timestamps;
    private Thread thread;
    /**
     * Last map given to updateParams; run hands it to every effect.configure call, so it must be
     * set before the first frame is processed.
     */
    private HashMap< String, Object > params;

    private PitchFilter.PitchListener callback;
    /**
     * lastFilterId and lastPitchType are set to -1 by the constructor and afterwards only by run,
     * so the first frame normally differs and configures the effect; filterId and pitchType are
     * what new frames get stamped with.
     */
    private int lastFilterId;
    private int filterId;
    private int pitchType;
    private int lastPitchType;
    /**
     * Read by the worker on every pass; run leaves its loop when it sees this set after a poll.
     */
    private volatile boolean stopped;
    /**
     * Set by flush and cleared by run at the start of each pass; run skips delivery of the frame
     * it has just processed while it is set.
     */
    private boolean flushing;

    /**
     * One full chunk: 2048 shorts at two bytes each.
     */
    private final byte[] byteBufferLarge = new byte[4096];
    private final byte[] byteBufferSmall = new byte[2048];

    /**
     * One frame's samples as floats in a 4096-value array reused across loads; secondary is
     * allocated on the first load that brings a second input.
     */
    private static final class AudioFrame
    {
        float[] samples;
        float[] secondary;
        /**
         * load applies the pitch-type mode only when the primary has 2048 to 4096 samples;
         * writeOutput checks the final value, which a secondary input also sets.
         */
        boolean  dualChannel;
        /**
         * Number of secondary samples held after load; zero makes getSecondary return null.
         */
        int channelCount;
        int sampleCount;
        long timestamp;

        int filterId;
        int pitchType;

        AudioFrame()
        {
            samples = new float[4096];
        }

        /**
         * Expects values in [-1, 1). For example, 0.5 becomes 16384; values beyond full scale are
         * clipped.
         */
        private static void floatToShort(float[] src, int srcCount, short[] dst)
        {
            for (int i = 0; i < srcCount; i++)
            {
                dst[i] = (short) Math.max(-32768.0f, Math.min(32767.0f, src[i] * 32768.0f));
            }
        }

        /**
         * Averages each adjacent pair into the front half of buf and returns the halved count,
         * e.g. 4096 in gives 2048 out with buf[i] = (buf[2i] + buf[2i + 1]) / 2. An odd count
         * drops its last sample: 5 gives 2.
         */
        private static int downSample(float[] buf, int length)
        {
            int i = 0, index = 0;
            length /= 2;

            try
            {
                for (i = 0, index = 0; i < length; i += 1, index += 2)
                {
                    buf[i] = (buf[index] + buf[index + 1]) / 2;
                }
            } catch (ArrayIndexOutOfBoundsException ex)
            {
                Log.e(logTag, "downSample:" + buf.length + "/" + length + ", index" + i);
                ex.printStackTrace();
            }
            return length;
        }

        /**
         * Same pair averaging as downSample; applyMode and load use it for pitch type 50.
         */
        private static int extractMono(float[] buf, int length)
        {
            int i = 0, index = 0;
            length /= 2;

            try
            {
                for (i = 0, index = 0; i < length; i += 1, index += 2)
                {
                    buf[i] = (buf[index] + buf[index + 1]) / 2;
                }
            } catch (ArrayIndexOutOfBoundsException ex)
            {
                Log.e(logTag, "extractMonoSamples:" + buf.length + "/" + length + ", index" + i);
                ex.printStackTrace();
            }
            return length;
        }

        /**
         * Writes each pair's average back into both slots, covering every whole pair in the
         * buffer. applyMode ignores the returned value.
         */
        private static int flattenStereo(float[] buf, int length)
        {
            int i = 0;
            length /= 2;

            try
            {
                for (i = 0; i < length * 2; i += 2)
                {
                    buf[i] = buf[i + 1] = (buf[i] + buf[i + 1]) / 2;
                }
            } catch (ArrayIndexOutOfBoundsException ex)
            {
                Log.e(logTag, "flattenStereo:" + buf.length + "/" + length + ", index" + i);
                ex.printStackTrace();
            }
            return length;
        }

        /**
         * Doubles length samples in place by writing each into a pair, working from the end so
         * data[i] is read before index 2i or 2i + 1 overwrites it: [a, b, c] becomes [a, a, b, b,
         * c, c] and 6 is returned. An index past the array's end is caught and logged, leaving it
         * partly written.
         */
        private static int duplicateStereo(float[] data, int length)
        {
            int i = length - 1, index = i * 2;

            try
            {
                while (i >= 0)
                {
                    data[index] = data[index + 1] = data[i];
                    index -= 2;
                    i -= 1;
                }
            } catch (ArrayIndexOutOfBoundsException ex)
            {
                Log.e(logTag, "getStereoSamples:" + data.length + "/" + length + ", index" + i);
                ex.printStackTrace();
            }

            return length * 2;
        }

        /**
         * Only type 50 frames are doubled; every other type keeps its count.
         */
        private static int upmixIfNeeded(float[] buf, int length, int type)
        {
            if ( type != 50 )
            {
                return length;
            } else
            {
                return duplicateStereo(buf, length);
            }
        }

        /**
         * Reshapes a freshly loaded frame by pitch type and returns the new count. Type 49 with
         * 4096 samples ends at 2048. Type 50 with 2048 averages to 1024 and interpolates back to
         * 2048, but with 4096 it averages to 2048, which upSample leaves as is. Other types keep
         * the count, and filter 105 replaces each pair with its average.
         */
        private static int applyMode(float[] buf, int length, int type, int filterId)
        {
            switch (type)
            {
                case 49: // halve the sample count
                    length = downSample(buf, length);
                    break;

                case 50: // mono, then double the sample count
                    length = extractMono(buf, length);
                    length = upSample(buf, length);
                    break;

                default:
                    if ( filterId == 105 )
                    {
                        flattenStereo(buf, length);
                    }
                    break;
            }
            return length;
        }

        /**
         * Counts above 1024 come back unchanged. Otherwise it doubles from the end, keeping each
         * sample at 2i + 1 and its average with the previous one at 2i: [a, b, c] becomes [a, a,
         * (a+b)/2, b, (b+c)/2, c], returning 6. Going backwards means buf[i] and buf[i - 1] are
         * read before anything writes over them.
         */
        private static int upSample(float[] buf, int length)
        {
            if ( length > 1024 )
            {
                return length;
            }

            int i = length - 1, k = i * 2;

            try
            {
                while (i > 0)
                {
                    buf[k + 1] = buf[i];
                    buf[k] = (buf[i] + buf[i - 1]) / 2;
                    k -= 2;
                    i -= 1;
                }
                // Index 0 has no predecessor, so the first sample fills both slots of its pair.
                buf[0] = buf[1] = buf[0];
            } catch (ArrayIndexOutOfBoundsException ex)
            {
                Log.e(logTag, "upSample:" + buf.length + "/" + length + ", index" + i);
                ex.printStackTrace();
            }
            return length * 2;
        }

        float[] getSecondary()
        {
            if (channelCount == 0)
            {
                return null;
            } else
            {
                return secondary;
            }
        }

        /**
         * The converted count is replaced by applyMode's result when the primary length is in
         * range, and applyMode is given buffer.length as the count.
         */
        void load(short[] buffer, short[] secondary, long timestamp, int filterId, int type)
        {
            this.timestamp = timestamp;

            try
            {
                dualChannel = buffer.length <= 4096 && buffer.length >= 2048;

                this.filterId = filterId;
                this.pitchType = type;

                sampleCount = AudioProcessor.shortToFloat(buffer, samples);

                if ( dualChannel )
                {
                    sampleCount = applyMode(samples, buffer.length, pitchType, filterId);
                }

                if (secondary != null)
                {
                    // A secondary input marks the frame dual-channel even when the primary length
                    // was out of range, so writeOutput still upmixes a type 50 frame.
                    dualChannel = true;
                    if ( this.secondary == null )
                    {
                        this.secondary = new float[4096];
                    }
                    channelCount = AudioProcessor.shortToFloat(secondary, this.secondary);
                    // For type 50 the secondary is only pair-averaged, so 2048 values become 1024;
                    // it is not upsampled like the primary.
                    if ( type == 50 )
                    {
                        channelCount = extractMono( this.secondary, secondary.length );
                    }
                } else {
                    channelCount = 0;
                }
            } catch (ArrayIndexOutOfBoundsException ex)
            {
                // An out-of-range index leaves the frame partly loaded; queueFrame still queues
                // it.
                ex.printStackTrace();
            }
        }

        /**
         * Type 50 frames are doubled here after effect processing, so 2048 samples write 4096
         * shorts; dst must hold the final count.
         */
        private void writeOutput(short[] dst)
        {
            if ( dualChannel )
            {
                sampleCount = upmixIfNeeded(samples, sampleCount, pitchType);
            }

            floatToShort( samples, sampleCount, dst);
        }
    }

    /**
     * The task stays stopped until start(), and queueFrame logs and ignores calls before then.
     * preferNegative seeds the tracker with -1, which mapTimestamps treats as having no previous
     * input.
     */
    AudioPitchTask(int filterId, boolean preferNegative, PitchFilter.PitchListener callback)
    {
        this.callback = callback;
        lastFilterId = -1;
        lastPitchType = -1;
        this.filterId = filterId;
        timestamps = new TimestampTracker( preferNegative ? (-1) : 0 );
        effect = new PitchEffect();
        stopped = true;
    }

    /**
     * Only one caller at a time takes and loads a frame. Stamping with the current filterId and
     * pitchType means a change reaches only frames queued afterwards.
     */
    synchronized void queueFrame(short[] buffer, long timestamp, short[] second)
    {
        if (stopped)
        {
            Log.e(logTag, "addFrame: illegal state");
            return;
        }

        AudioFrame frame = null;
        try
        {
            frame = framePool.poll();
        } catch (NoSuchElementException ex)
        {

        }

        // poll returns null on an empty pool rather than throwing, so a new frame is made here.
        if ( frame == null )
        {
            frame = new AudioFrame();
        }

        frame.load(buffer, second, timestamp, filterId, pitchType);

        pending.add(frame);
    }

    /**
     * Queued frames are discarded. Since run clears flushing at the start of each pass and checks
     * it after processing, the frame of the current pass is processed but not delivered.
     */
    void flush()
    {
        try
        {
            flushing = true;
            pending.clear();
        } catch (NoSuchElementException | NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }

    void resetTimestamps()
    {
        timestamps.reset();
    }

    /**
     * params must map FILTER_ID to an Integer. The map is stored, but the effect is reconfigured
     * only when a processed frame's filter id or pitch type differs from the previous frame's, so
     * new values under the same id and type wait until one of them changes.
     */
    public void updateParams(HashMap<String, Object> params)
    {
        filterId = (int) params.get( "FILTER_ID" );
        this.params = params;

        if ( pending != null && pending.size() > 4 )
        {
            pending.clear();
        }
    }

    /**
     * Like updateParams, affects only frames queued afterwards and drops a backlog of more than
     * four.
     */
    void setPitchType(int type)
    {
        pitchType = type;
        if ( pending != null && pending.size() > 4 )
        {
            pending.clear();
        }
    }

    /**
     * The queues are created before stopped is cleared and the worker started, because queueFrame
     * and run use them from then on.
     */
    public void start()
    {
        pending = new LinkedBlockingQueue<>();
        framePool = new LinkedBlockingQueue<>();
        stopped = false;
        thread = new Thread(this, "aPrc");
        thread.start();
    }

    @Override
    public void run()
    {
        // Holds writeOutput's result, at most 4096 shorts after type 50 doubling.
        short[] buffer = new short[4096];

        // One output timestamp per delivered chunk; up to 4096 shorts make at most two 2048-short
        // chunks.
        long[] mappedTimestamps = new long[2];

        while (true)
        {
            AudioFrame frame;
            try
            {
                flushing = false;

                // The 30 ms limit lets an idle loop recheck stopped.
                frame = pending.poll(30, TimeUnit.MILLISECONDS);

                if (frame == null)
                {
                    if (stopped)
                    {
                        break;
                    }

                    try
                    {
                        Thread.sleep(2);
                    } catch (InterruptedException e)
                    {
                        // keep polling
                    }
                    continue;
                }
            } catch (InterruptedException | NoSuchElementException ex)
            {
                if (stopped)
                {
                    break;
                }

                try
                {
                    Thread.sleep(2);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                continue;
            }

            // A frame taken after stopping is dropped without processing or returning it to the
            // pool.
            if (stopped )
            {
                break;
            }

            // A filter change configures with the previous pitch type; if the type changed too,
            // the next check configures again, so configure can run twice for one frame.
            if (frame.filterId != lastFilterId)
            {
                lastFilterId = frame.filterId;
                effect.configure( params, lastPitchType);
            }
            if (frame.pitchType != lastPitchType)
            {
                lastPitchType = frame.pitchType;
                effect.configure( params, lastPitchType );
            }

            // process
            effect.process( frame.samples, frame.filterId, frame.sampleCount, frame.getSecondary() );
            // Must follow effect.process, since it converts frame.samples, doubled for type 50,
            // into buffer.
            frame.writeOutput(buffer);
            timestamps.mapTimestamps( frame.timestamp, frame.filterId, mappedTimestamps, lastPitchType );

            // Read after writeOutput, so a type 50 frame of 2048 samples counts as 4096.
            int sampleSize = frame.sampleCount;
            long timestamp = frame.timestamp;

            // The frame can go back before delivery because its samples are already in buffer;
            // beyond seven pooled frames, it is left unreferenced.
            if ( framePool.size() < 7 ) // max frames
                framePool.add( frame );

            if (flushing)
            {
                continue;
            }

            // Sends chunks of at most 2048 shorts. A full chunk uses the 4096-byte array, which is
            // reused, so the listener must copy before returning. A shorter one goes out in an array
            // of its own length.
            int bufferOffset = 0;
            int index = 0;
            // Chunk n gets mappedTimestamps[n]: 4096 shorts go out as two 4096-byte chunks with
            // entries 0 and 1, while 3000 shorts go out as 2048 and then 952 shorts, the second in
            // a 1904-byte array.
            while ( sampleSize > 0 )
            {
                int bufferSize = sampleSize > 2048 ? 2048 : sampleSize;

                // Read into a local for each chunk; callback is set to null only after the loop.
                PitchFilter.PitchListener listener = this.callback;
                if (listener != null)
                {
                    if ( bufferSize == 2048 )
                    {
                        AudioProcessor.ShortToByte_ByteBuffer_Method(buffer, bufferOffset, bufferSize, byteBufferLarge);
                        // rootTimestamp is the frame's input timestamp; only the second argument
                        // is mapped.
                        listener.onBuffer(byteBufferLarge, mappedTimestamps[index], timestamp);
                    } else {
                        byte[] partial = new byte[bufferSize * 2];
                        AudioProcessor.ShortToByte_ByteBuffer_Method(buffer, bufferOffset, bufferSize, partial);
                        listener.onBuffer(partial, mappedTimestamps[index], timestamp);
                    }
                }

                sampleSize -= bufferSize;
                bufferOffset += bufferSize;
                index += 1;
            }
        }
        // After the loop the tracker is reset, the listener gets onFinished and is dropped, and
        // both queues are cleared and released.
        timestamps.reset();
        if (callback != null)
        {
            callback.onFinished();
            callback = null;
        }
        pending.clear();
        pending = null;
        Log.d(logTag, "Releasing AudioProcess Task : " + framePool.size() );
        framePool.clear();
        framePool = null;
    }
}
