/*
 * Public entry point: the constructor builds an AudioPitchTask with FILTER_ID from params, applies
 * params and starts its worker thread, so process can queue frames right away. The other methods
 * forward to the task.
 */
package app.audio.pitch2;

import java.util.HashMap;

public class PitchFilter
{
    public interface PitchListener
    {
        void onBuffer(byte[] buffer, long timestamp, long rootTimestamp);
        void onFinished();
    }

    private final AudioPitchTask processor;

    public PitchFilter(PitchListener filterListener, HashMap< String, Object > params)
    {
        super();
        // false seeds the tracker with 0, so the first frame's timestamp is mapped as a delta from
        // 0.
        processor = new AudioPitchTask((int) params.get("FILTER_ID"), false, filterListener);
        processor.updateParams(params);
        processor.start();
    }

    public void updateParams(HashMap< String, Object > params)
    {
        processor.updateParams(params);
    }

    public void setPitchType(int pitchType)
    {
        processor.setPitchType(pitchType);
    }

    public synchronized void process(short[] in, long timestamp, short[] inSec)
    {
        processor.queueFrame(in, timestamp, inSec);
    }

    public void flush()
    {
        processor.flush();
    }

    public void resetTimestamps()
    {
        processor.resetTimestamps();
    }
}
