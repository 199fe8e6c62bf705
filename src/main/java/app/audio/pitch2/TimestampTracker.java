/*
 * Maps each frame's input timestamp to two output timestamps by advancing an output clock by the
 * input delta, scaled by pitch type, and carries the second value into the next call. Starting at
 * 0, a first type 49 frame at 1000 maps to 500, and a frame 40 later maps to 520.
 */
package app.audio.pitch2;

class TimestampTracker
{
    private long startOffset;
    private long lastInput;
    private long lastOutput;

    TimestampTracker(int offsetValue)
    {
        startOffset = offsetValue;
        lastInput = startOffset;
        lastOutput = startOffset;
    }

    private void computeTimestamps(long time, long[] timestamps, int pitchType)
    {
        long offset = time - this.lastInput;

        // Input going backwards restarts the clock at time itself.
        if ( offset < 0 )
        {
            timestamps[0] = time;
            timestamps[1] = time;
            return;
        }

        switch ( pitchType )
        {
            case 49: // output advances at half the input rate
                timestamps[0] = timestamps[1] = lastOutput + (offset / 2);
                break;

            case 50: // second half of the doubled output
                // Delta 40 from output 1000 gives 1040 and 1080, and the next call continues from
                // 1080.
                timestamps[0] = lastOutput + offset;
                timestamps[1] = lastOutput + offset * 2;
                break;

            default:
                timestamps[0] = timestamps[1] = lastOutput + offset;
                break;
        }
    }

    long[] mapTimestamps(long time, int filterId, long[] timestamps, int pitchType)
    {
        // -1, as seeded by the constructor or reset, means no previous input, so the time passes
        // through unchanged.
        if (lastInput != -1)
            this.computeTimestamps( time, timestamps, pitchType );
        else {
            timestamps[0] = time;
            timestamps[1] = time;
        }
        lastInput = time;
        lastOutput = timestamps[1];
        return timestamps;
    }

    public void reset()
    {
        lastInput = lastOutput = startOffset;
    }
}
