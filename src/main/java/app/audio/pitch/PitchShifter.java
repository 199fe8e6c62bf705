/*
 * Keeps AudioProcessor set for the current filter and pitch mode and runs each frame through its
 * smbPitchShift, optionally adding an echo from a circular delay line. AudioProcessTask calls
 * configure when a frame's filter id or mode changes, and calls process once per frame. process
 * resets the delay line whenever the filter id changes, and reads from it only after the write
 * side has filled it once.
 */
package app.audio.pitch;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.vizmato.utils.Utils;

import java.util.HashMap;

class PitchShifter {
    private final AudioProcessor audioProcessor = new AudioProcessor();
    /**
     * Circular delay line: inputIndex is where a frame's echo is written and outputIndex is where
     * a frame reads it. Each advances by sampleCount and wraps at delaySize.
     */
    private float[] delayBuffer;
    private int delaySize;
    private boolean echoEnabled;
    /**
     * True once the write side wraps; before that, frames bypass the delay line.
     */
    private boolean echoReady;
    private float echoDelaySeconds;
    private int inputIndex;
    private int lastFilterId;
    private int outputIndex;
    /**
     * Gain used by scaleCopy when writing into the delay line.
     */
    private float pitchRatio;
    private boolean outputMixEnabled;
    private boolean pitchShiftEnabled;
    private final float[] scratch = new float[4096];

    /**
     * FILTER_ID must be a non-null Integer. Ids 101, 102, 105 and 106 unbox ECHO, and all of them
     * except 101 also unbox APPLY_PITCH, so those keys need non-null Booleans. Filter 104 only
     * turns the equalizer off and leaves every other setting as it was.
     */
    private void applyFilterSettings(HashMap<String, Object> params) {
        int filterId = (Integer) params.get("FILTER_ID");
        float pitchRatioValue = Utils.percentToRatio((Integer) params.get("PITCH_VALUE"));
        switch (filterId) {
            case 100:
                this.audioProcessor.setMixEnabled(false);
                this.audioProcessor.setPitchShiftValue(0.0f);
                this.audioProcessor.setOutputMixEnabled(false);
                this.audioProcessor.setPitchShiftEnabled(false);
                this.outputMixEnabled = false;
                this.pitchShiftEnabled = false;
                this.echoEnabled = false;
                return;
            case 101:
                this.audioProcessor.setMixEnabled(false);
                this.audioProcessor.setPitchShiftValue(pitchRatioValue);
                this.audioProcessor.setOutputMixEnabled(false);
                this.audioProcessor.setPitchShiftEnabled(true);
                this.pitchShiftEnabled = true;
                this.echoEnabled = (Boolean) params.get("ECHO");
                return;
            case 102:
                this.audioProcessor.setMixEnabled(false);
                this.audioProcessor.setPitchShiftValue(pitchRatioValue);
                this.audioProcessor.setOutputMixEnabled(false);
                this.audioProcessor.setPitchShiftEnabled((Boolean) params.get("APPLY_PITCH"));
                this.pitchShiftEnabled = (Boolean) params.get("APPLY_PITCH");
                this.echoEnabled = (Boolean) params.get("ECHO");
                return;
            // Listed before 104, 105 and 106, yet by switch rules it still runs only for ids that
            // no case matches.
            default:
                this.audioProcessor.setMixEnabled(false);
                this.audioProcessor.setPitchShiftValue(0.0f);
                this.audioProcessor.setOutputMixEnabled(false);
                this.audioProcessor.setPitchShiftEnabled(false);
                this.outputMixEnabled = false;
                this.pitchShiftEnabled = false;
                this.echoEnabled = false;
                return;
            case 104:
                this.audioProcessor.setEqualizerState(false);
                return;
            case 105:
                this.audioProcessor.setMixEnabled(false);
                this.audioProcessor.setPitchShiftValue(pitchRatioValue);
                this.audioProcessor.setOutputMixEnabled(false);
                this.audioProcessor.setPitchShiftEnabled((Boolean) params.get("APPLY_PITCH"));
                this.outputMixEnabled = true;
                this.pitchRatio = 0.5f;
                this.echoDelaySeconds = 0.1f;
                this.pitchShiftEnabled = (Boolean) params.get("APPLY_PITCH");
                this.echoEnabled = (Boolean) params.get("ECHO");
                return;
            case 106:
                this.audioProcessor.setMixEnabled(true);
                this.audioProcessor.setPitchShiftValue(pitchRatioValue);
                this.audioProcessor.setOutputMixEnabled(false);
                this.audioProcessor.setPitchShiftEnabled((Boolean) params.get("APPLY_PITCH"));
                this.outputMixEnabled = false;
                this.echoDelaySeconds = 0.2f;
                this.pitchRatio = 0.4f;
                this.pitchShiftEnabled = (Boolean) params.get("APPLY_PITCH");
                this.echoEnabled = (Boolean) params.get("ECHO");
                return;
        }
    }

    /**
     * Copies count values from src at srcOffset to dst at dstOffset, multiplied by scale, so scale
     * 0.5 turns {0.4, 0.8} into {0.2, 0.4}. An out-of-range index ends the copy early.
     */
    private void scaleCopy(float scale, int count, float[] src, float[] dst, int srcOffset, int dstOffset) {
        int i = srcOffset;
        while (i < count + srcOffset) {
            try {
                dst[dstOffset] = src[i] * scale;
                i++;
                dstOffset++;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    PitchShifter() {
    }

    /**
     * Filter settings are applied first, then the mode overrides the pitch value. Mode 49 halves
     * the ratio and mode 50 doubles it, with a ratio of 0 becoming 0.5 or 2.0, and both modes
     * force pitch shifting on. For example, a ratio of 1.2 becomes 0.6 or 2.4. Other modes set the
     * ratio as is, replacing the 0 set for filter 100.
     */
    void configure(HashMap<String, Object> params, int mode) {
        float pitchRatioValue = Utils.percentToRatio((Integer) params.get("PITCH_VALUE"));
        applyFilterSettings(params);
        if (mode == 49) {
            if (pitchRatioValue != 0.0d) {
                pitchRatioValue *= 0.5f;
            } else {
                pitchRatioValue = 0.5f;
            }
            this.audioProcessor.setPitchShiftValue(pitchRatioValue);
            this.audioProcessor.setPitchShiftEnabled(true);
            this.pitchShiftEnabled = true;
            return;
        }
        if (mode == 50) {
            if (pitchRatioValue != 0.0d) {
                pitchRatioValue *= 2.0f;
            } else {
                pitchRatioValue = 2.0f;
            }
            this.audioProcessor.setPitchShiftValue(pitchRatioValue);
            this.pitchShiftEnabled = true;
            this.audioProcessor.setPitchShiftEnabled(true);
            return;
        }
        this.audioProcessor.setPitchShiftValue(pitchRatioValue * 1.0f);
    }

    void process(float[] buffer, int filterId, int sampleCount, float[] secondBuffer) {
        if (this.lastFilterId != filterId) {
            this.delayBuffer = null;
        }
        if (this.echoEnabled) {
            if (this.delayBuffer == null) {
                // Delay line length in samples at 44.1 kHz, rounded down to whole frames
                int delay = (int) Math.floor(this.echoDelaySeconds * 44100.0f);
                this.delaySize = delay;
                // Example: 0.1 s gives 4410 samples. With 1024-sample frames the remainder 314
                // trims it to 4096, exactly four frames, so indexes moving by sampleCount wrap
                // exactly at delaySize. A delay shorter than one frame is raised to one frame.
                int remainder = delay % sampleCount;
                if (remainder > 0) {
                    this.delaySize = delay - remainder;
                }
                if (this.delaySize < sampleCount) {
                    this.delaySize = sampleCount;
                }
                this.delayBuffer = new float[this.delaySize];
                this.outputIndex = 0;
                this.inputIndex = 0;
                this.echoReady = false;
            }
            // Once the line is full, the new echo is first run through smbPitchShift in mix mode
            // with pitch shifting off, on a copy in scratch rather than on buffer. These setters
            // change shared AudioProcessor state, so the main call below sets all three flags
            // again.
            if (this.echoReady) {
                this.audioProcessor.setMixEnabled(true);
                this.audioProcessor.setPitchShiftEnabled(false);
                this.audioProcessor.setOutputMixEnabled(false);
                System.arraycopy(buffer, 0, this.scratch, 0, sampleCount);
                this.audioProcessor.smbPitchShift(this.scratch, 0, this.delayBuffer, this.inputIndex, null, sampleCount);
                scaleCopy(this.pitchRatio, sampleCount, this.scratch, this.delayBuffer, 0, this.inputIndex);
            } else {
                scaleCopy(this.pitchRatio, sampleCount, buffer, this.delayBuffer, 0, this.inputIndex);
            }
            int nextInput = this.inputIndex + sampleCount;
            this.inputIndex = nextInput;
            // The frame that fills the line also wraps the write index and enables reading below.
            if (nextInput >= this.delaySize) {
                this.inputIndex = 0;
                this.echoReady = true;
            }
        }
        // With echo on and the line full, the frame is processed together with the delay line at
        // outputIndex; otherwise it goes through without the delay line.
        if (this.echoReady && this.echoEnabled) {
            this.audioProcessor.setMixEnabled(true);
            this.audioProcessor.setPitchShiftEnabled(this.pitchShiftEnabled);
            this.audioProcessor.setOutputMixEnabled(this.outputMixEnabled);
            this.audioProcessor.smbPitchShift(buffer, 0, this.delayBuffer, this.outputIndex, secondBuffer, sampleCount);
            int nextOutput = this.outputIndex + sampleCount;
            this.outputIndex = nextOutput;
            if (nextOutput >= this.delaySize) {
                this.outputIndex = 0;
            }
        } else {
            this.audioProcessor.smbPitchShift(buffer, null, secondBuffer, sampleCount);
        }
        // Kept so the next call can detect a filter change and rebuild the delay line.
        this.lastFilterId = filterId;
    }
}
