/*
 * Applies pitch shift and an optional echo to float frames through an AudioProcessor. configure
 * sets processor flags and fields from a params map by filter id, then overrides the pitch ratio
 * for pitch types 49 and 50; process depends on it, since it reads echoEnabled, echoDelay,
 * echoGain, pitchShiftOn and outputMix. For echo, process keeps a delay line across calls: it
 * first fills the line with gain-scaled input, adding no echo, and once full each frame writes a
 * new slice at inputPos and hands the slice at outputPos to the processor with the output.
 */
package app.audio.pitch2;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.vizmato.utils.Utils;

import java.util.HashMap;

class PitchEffect
{

    private AudioProcessor processor;
    private boolean pitchShiftOn;
    private float echoDelay;
    /**
     * Built on demand with delaySize values and discarded when process sees a different prevSize.
     */
    private float[] echoBuffer;
    private float echoGain;
    private int delaySize;
    private boolean echoEnabled;
    private int inputPos;
    private int outputPos;
    private int lastLength;
    private boolean outputMix;
    /**
     * False until the delay line has been filled once; until then output goes through without the
     * delay line.
     */
    private boolean echoPrimed;
    private final float[] scratch = new float[4096];

    PitchEffect()
    {
        processor = new AudioProcessor();
    }

    /**
     * FILTER_ID and PITCH_VALUE must map to Integer for every id; 101 also needs ECHO, and 102,
     * 105 and 106 need APPLY_PITCH and ECHO as Boolean. Unknown ids act like 100 and turn
     * everything off. 101 and 102 leave echoDelay, echoGain and outputMix as an earlier call set
     * them, zero and false before any, and 104 changes only the equalizer state.
     */
    private void applySettings(HashMap<String, Object> params)
    {
        int selectedFilterNumber = (int) params.get("FILTER_ID");

        float pitchValue = Utils.percentToRatio( (int) params.get("PITCH_VALUE") );

        switch (selectedFilterNumber) {
            case 100:
            default:

                processor.setMixEnabled(false);
                processor.setPitchShiftValue(0);
                processor.setOutputMixEnabled( false );
                processor.setPitchShiftEnabled( false );

                pitchShiftOn = false;
                outputMix = false;
                echoEnabled = false;

                break;

            case 101:
                processor.setMixEnabled(false);
                processor.setPitchShiftValue( pitchValue );
                processor.setOutputMixEnabled( false );
                processor.setPitchShiftEnabled( true );

                pitchShiftOn = true;
                echoEnabled = (boolean) params.get( "ECHO" );

                break;

            case 102:
                processor.setMixEnabled(false);
                processor.setPitchShiftValue( pitchValue );
                processor.setOutputMixEnabled( false );
                processor.setPitchShiftEnabled( (boolean) params.get( "APPLY_PITCH" ) );

                pitchShiftOn = (boolean) params.get( "APPLY_PITCH" );
                echoEnabled = (boolean) params.get( "ECHO" );

                break;

            case 104:
                processor.setEqualizerState(false);

                break;

            case 105:
                processor.setMixEnabled(false);
                processor.setPitchShiftValue( pitchValue );
                processor.setOutputMixEnabled( false );
                processor.setPitchShiftEnabled( (boolean) params.get( "APPLY_PITCH" ) );

                outputMix = true;

                // process multiplies by 44100, so 0.1 gives 4410 before rounding down.
                echoDelay = 0.1f;
                echoGain = 0.5f;

                pitchShiftOn = (boolean) params.get( "APPLY_PITCH" );
                echoEnabled = (boolean) params.get( "ECHO" );

                break;

            case 106:
                processor.setMixEnabled(true);
                processor.setPitchShiftValue( pitchValue );
                processor.setOutputMixEnabled( false );
                processor.setPitchShiftEnabled( (boolean) params.get( "APPLY_PITCH" ) );

                outputMix = false;

                echoDelay = 0.2f;
                echoGain = 0.4f;

                pitchShiftOn = (boolean) params.get( "APPLY_PITCH" );
                echoEnabled = (boolean) params.get( "ECHO" );

                break;

        }
    }

    /**
     * Copies inputSize values scaled by echoGain from input at inputOffset into output at
     * outputOffset; an index past either end is caught and printed, leaving output partly written.
     */
    private void applyGain( float echoGain, int inputSize, float[] input, float[] output, int inputOffset, int outputOffset )
    {
        int i, index = inputOffset;

        try {
            for( i = 0; i < inputSize; i += 1 )
                output[outputOffset++] = input[index++] * echoGain;
        } catch ( ArrayIndexOutOfBoundsException ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs applySettings first, then halves the ratio from PITCH_VALUE for type 49 and doubles it
     * for type 50, forcing pitch shift on: a ratio of 1.2 becomes 0.6 or 2.4, and 0 becomes 0.5 or
     * 2.
     */
    void configure( HashMap<String, Object> params, int pitchType )
    {
        float pitchValue = Utils.percentToRatio((int) params.get( "PITCH_VALUE" ) );

        applySettings(params);

        if (pitchType == 49)
        {
            if ( pitchValue != 0.0 )
                pitchValue = pitchValue * 0.5f;
            else
                pitchValue = 0.5f;

            processor.setPitchShiftValue(pitchValue);
            processor.setPitchShiftEnabled(true);
            pitchShiftOn = true;

        } else if (pitchType == 50)
        {
            if ( pitchValue != 0.0 )
                pitchValue = pitchValue * 2;
            else
                pitchValue = 2;

            processor.setPitchShiftValue(pitchValue);
            pitchShiftOn = true;
            processor.setPitchShiftEnabled(true);

        } else {
            // Other types set the params ratio even for filter 100, whose applySettings set 0, but
            // keep the pitch-shift switch applySettings chose.
            processor.setPitchShiftValue(pitchValue * 1);
        }
    }

    /**
     * run passes the frame's filter id as prevSize, so a filter change discards the delay line;
     * currentSize is the frame's sample count.
     */
    void process(float[] input, int prevSize, int currentSize, float[] secondary)
    {

        if ( lastLength != prevSize && echoBuffer != null )
            echoBuffer = null;

        if ( echoEnabled )
        {
            if  (echoBuffer == null) {

                // delay line length, a whole multiple of the frame size
                delaySize = (int) Math.floor(echoDelay * 44100.0f);

                // Example: 4410 with 2048-sample frames loses the remainder 314 and becomes 4096,
                // so inputPos and outputPos wrap exactly at the end. currentSize is the divisor
                // and must be nonzero here.
                int requiredReminder = delaySize % currentSize;
                if ( requiredReminder > 0 )
                    delaySize = delaySize - requiredReminder;
                // A delay shorter than one frame, such as the 0 that 101 or 102 leave before any
                // delay is set, grows to one frame.
                if ( delaySize < currentSize )
                    delaySize = currentSize;

                echoBuffer = new float[delaySize];

                inputPos = 0;
                outputPos = 0;
                echoPrimed = false;

            }

            // Once primed, the frame is copied to scratch, run through the processor with pitch
            // shift off against the slice at inputPos, and the result scaled into that slice; the
            // output path below resets these flags.
            if ( echoPrimed )
            {
                processor.setMixEnabled(true);
                processor.setPitchShiftEnabled(false);
                processor.setOutputMixEnabled(false);

                System.arraycopy(input, 0, scratch, 0, currentSize);

                processor.smbPitchShift(scratch, 0, echoBuffer, inputPos, null, currentSize);

                applyGain( echoGain, currentSize, scratch, echoBuffer, 0, inputPos );
            }
            else
            {
                // While priming, the slice only stores scaled input: with 4096 values and
                // 2048-sample frames, two frames fill it.
                applyGain( echoGain, currentSize, input, echoBuffer, 0, inputPos);
            }

            inputPos += currentSize;
            // The first wrap marks the line primed.
            if (inputPos >= delaySize) {
                inputPos = 0;
                echoPrimed = true;
            }
        }

        // Without a full line, or with echo off, the processor runs with the flags configure left;
        // otherwise the filter's pitch and output-mix choices are restored after the echo path
        // changed them.
        if (!echoPrimed || !echoEnabled )
        {
            processor.smbPitchShift(input, null, secondary, currentSize);
        } else {
            processor.setMixEnabled(true);
            processor.setPitchShiftEnabled( pitchShiftOn );
            processor.setOutputMixEnabled( outputMix );

            processor.smbPitchShift(input, 0, echoBuffer, outputPos, secondary, currentSize);

            outputPos += currentSize;
            if ( outputPos >= delaySize )
                outputPos = 0;
        }

        lastLength = prevSize;
    }
}
