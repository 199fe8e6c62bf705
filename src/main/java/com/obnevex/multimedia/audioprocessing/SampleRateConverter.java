/*
 * Resamples one channel of PCM through a single static method that holds no state.
 */
package com.obnevex.multimedia.audioprocessing;

/**
 * Converts one channel of 16-bit samples from one sample rate to another by linear interpolation
 * between neighbouring input samples.
 */
public class SampleRateConverter {

	/**
	 * The output holds input.length * dstRate / srcRate samples (rounded down). Equal rates, or an
	 * empty input, return a copy of the input.
	 */
	public static short[] resample(int srcRate, int dstRate, short[] input) {
		if (srcRate == dstRate || input.length == 0 || srcRate <= 0 || dstRate <= 0) {
			return input.clone();
		}

		// The long product avoids int overflow; 1000 samples from 44100 to 22050 Hz give 500
		// outputs, read every 2.0 input samples.
		int outLen = (int) ((long) input.length * dstRate / srcRate);
		short[] output = new short[outLen];
		double step = (double) srcRate / dstRate;
		int last = input.length - 1;

		for (int i = 0; i < outLen; i++) {
			double pos = i * step;
			int index = (int) pos;
			// Positions at or past the last sample repeat it, since there is no right neighbour.
			if (index >= last) {
				output[i] = input[last];
				continue;
			}
			double frac = pos - index;
			// Position 2.5 between samples 100 and 200 gives 150.
			double value = input[index] + (input[index + 1] - input[index]) * frac;
			output[i] = (short) Math.round(value);
		}
		return output;
	}
}
