/*
 * Turns each input timestamp into two output timestamps by adding the elapsed input time, scaled
 * by pitch mode, to the last mapped time. As a result, output time in mode 49 runs at half the
 * input rate and in mode 50 at double. reset returns to the start state.
 */
package app.audio.pitch;

class TimestampMapper {
    private long lastInput;
    private long mappedOffset;
    private long startTime;

    TimestampMapper(int startTime) {
        this.startTime = startTime;
        this.lastInput = startTime;
        this.mappedOffset = this.startTime;
    }

    private void computeTimestamps(long sampleTime, long[] timestamps, int pitchMode) {
        // Example with last input 1000, offset 500 and input 1200: delta 200 gives 600 twice in
        // mode 49, 700 twice in other modes, and 700 then 900 in mode 50. A backward timestamp
        // passes through.
        long delta = sampleTime - this.lastInput;
        if (delta < 0) {
            timestamps[0] = sampleTime;
            timestamps[1] = sampleTime;
            return;
        }
        if (pitchMode == 49) {
            timestamps[0] = this.mappedOffset + (delta / 2);
            timestamps[1] = this.mappedOffset + (delta / 2);
        } else if (pitchMode != 50) {
            timestamps[0] = this.mappedOffset + delta;
            timestamps[1] = this.mappedOffset + delta;
        } else {
            timestamps[0] = this.mappedOffset + delta;
            timestamps[1] = this.mappedOffset + (delta * 2);
        }
    }

    long[] mapTimestamps(long sampleTime, int channel, long[] timestamps, int pitchMode) {
        // -1 means there is no previous input, so the timestamp passes through unchanged.
        if (this.lastInput != -1) {
            computeTimestamps(sampleTime, timestamps, pitchMode);
        } else {
            timestamps[0] = sampleTime;
            timestamps[1] = sampleTime;
        }
        this.lastInput = sampleTime;
        this.mappedOffset = timestamps[1];
        return timestamps;
    }

    public void reset() {
        this.lastInput = this.startTime;
        this.mappedOffset = this.startTime;
    }
}
