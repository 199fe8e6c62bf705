/*
 * Maps input timestamps to an output clock that advances by the scaled step between consecutive
 * inputs. The last input and output are kept between calls, and a backwards step resets the output
 * to the raw input.
 */
package app.playback;

public class TimeSmoother {
    private long lastInput = 0;
    private long lastOutput = 0;
    private int mode = 1;

    public TimeSmoother(int mode) {
        this.mode = mode;
    }

    /**
     * With lastInput 100, lastOutput 100 and ts 140, mode 2 returns 120 and mode 0 returns 180.
     */
    private long computeSmoothed(long ts) {
        long diff = ts - lastInput;
        if (diff < 0)
            return ts;

        // mode 0 doubles the elapsed time, mode 2 halves it, other modes keep it
        switch (mode) {
            case 2:
                diff = (diff / 2);
                break;
            case 0:
                diff = (diff * 2);
                break;
        }
        return (lastOutput + diff);
    }

    public long smoothTime(long ts) {
        long output;
        // lastInput starts at 0, not -1, so the first call is scaled from 0 too: a first ts of
        // 1000 in mode 2 gives 500.
        if (lastInput == -1)
            output = ts;
        else
            output = computeSmoothed(ts);

        lastInput = ts;
        lastOutput = output;
        return output;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

}
