/*
 * Holds two final counts, the input samples consumed and the output samples generated, both set
 * once by the constructor.
 */
package com.obnevex.multimedia.audioprocessing;

public class LinearInterpolation$Resampler$Result {

	public final int inputSamplesConsumed;
	public final int outputSamplesGenerated;

	public LinearInterpolation$Resampler$Result(int inputSamplesConsumed, int outputSamplesGenerated) {
		this.inputSamplesConsumed = inputSamplesConsumed;
		this.outputSamplesGenerated = outputSamplesGenerated;
	}
}
