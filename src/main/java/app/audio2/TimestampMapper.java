/*
 * Maps input timestamps to output timestamps by scaling each step between consecutive inputs: mode
 * 0 doubles it, mode 2 halves it, and other modes keep it.
 */
package app.audio2;

public class TimestampMapper {
    private int mode = 1;
    private long lastInput = 0;
    private long lastOutput = 0;

    public TimestampMapper(int mode) {
        this.mode = mode;
    }

    /**
     * A backward step returns the input unchanged. In mode 2, with last input and output both 100,
     * an input of 300 gives 200.
     */
    private long computeTime(long input) {
        long delta = input - lastInput;
        if (delta < 0)
            return input;
        switch (mode) {
            case 1:
                break;
            case 0:
                delta *= 2;
                break;
            case 2:
                delta /= 2;
                break;
        }
        return lastOutput + delta;
    }

    public long getLastOutput() {
        return lastOutput;
    }

    public long mapTimestamp(long input) {
        long value;
        if (lastInput == -1)
            value = input;
        else
            value = computeTime(input);
        lastInput = input;
        lastOutput = value;
        return value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Mode 1 keeps its history across a reset.
     */
    public void reset() {
        if (mode == 1)
            return;
        lastInput = 0;
        lastOutput = 0;
    }
}
