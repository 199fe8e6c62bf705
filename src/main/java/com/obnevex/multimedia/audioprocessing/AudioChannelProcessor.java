/*
 * Resamples raw PCM byte buffers from one sample rate to another, for mono data or for two-channel
 * interleaved data. convertBytes picks the path; the stereo path splits the frames into left and
 * right byte arrays, runs each through the mono path and interleaves the results again. Samples
 * are read and written low byte first, and bytePerSample is divided by 8, so 8 gives one byte per
 * sample and 16 gives two.
 */
package com.obnevex.multimedia.audioprocessing;

public class AudioChannelProcessor {

	public static byte[] convertBytes(byte[] srcBuffer, int bytesLen,
			int bytePerSample, int srcRate, int dstRate, boolean monoMode) {
		if (monoMode) {
			return convertSamples(srcBuffer, bytesLen, bytePerSample, srcRate,
					dstRate);
		}

		return convertStereo(srcBuffer, bytesLen, bytePerSample, srcRate,
				dstRate);
	}

	private static byte[] convertSamples(byte[] srcBuffer, int bytesLen,
			int bytePerSample, int srcRate, int dstRate) {

		int bSample = (bytePerSample / 8);

		// Trailing bytes that do not fill a whole sample are ignored.
		int sSampleLen = (bytesLen / (bSample));

		short[] sSamples = new short[sSampleLen];
		int sampleIndex = 0;
		for (int dbyteIndex = 0; dbyteIndex < sSampleLen; ++dbyteIndex) {
			short s = 0;

			// Bytes are combined low byte first, so 0x34 followed by 0x12 gives 0x1234; at one
			// byte per sample the value stays in 0 to 255.
			for (int dbIndex = 0; dbIndex < bSample; ++dbIndex) {
				int temp = (srcBuffer[sampleIndex++] & 0xff);
				temp <<= (8 * dbIndex);
				s = (short) (s | ((short) temp));
			}
			sSamples[dbyteIndex] = s;
		}

		short[] dSamples = SampleRateConverter.resample(srcRate, dstRate, sSamples);

		int dBufferLen = dSamples.length;
		byte[] dBuffer;

		// At one byte per sample only the low byte of each resampled value is written back.
		if (bSample == 1) {
			dBuffer = new byte[dBufferLen];
			for (int i = 0; i < dBufferLen; ++i) {

				dBuffer[i] = (byte) (dSamples[i]);
			}
		} else {
			dBuffer = new byte[dBufferLen * 2];
			for (int i = 0; i < dSamples.length; ++i) {

				dBuffer[i * 2] = (byte) (dSamples[i] & 0xff);
				dBuffer[(i * 2) + 1] = (byte) ((dSamples[i] >> 8) & 0xff);
			}
		}

		return dBuffer;
	}

	/**
	 * Expects samples interleaved as L, R, one sample of each channel per frame. bytesLen must be
	 * at most srcBuffer.length; a trailing partial frame is dropped.
	 */
	private static byte[] convertStereo(byte[] srcBuffer, int bytesLen,
			int bytePerSample, int srcRate, int dstRate) {
		byte[] srcLeft = new byte[bytesLen / 2];
		byte[] srcRight = new byte[bytesLen / 2];
		int bSample = (bytePerSample / 8);

		int index = 0;
		// Each pass copies one frame; with two-byte samples, bytes 0 and 1 go to the left array
		// and bytes 2 and 3 to the right.
		for (int i = 0; i + 2 * bSample - 1 < bytesLen; i += 2 * bSample) {
			System.arraycopy(srcBuffer, i, srcLeft, index, bSample);
			System.arraycopy(srcBuffer, i + bSample, srcRight, index, bSample);

			index += bSample;
		}

		byte[] dstLeft = convertSamples(srcLeft, srcLeft.length,
				bytePerSample, srcRate, dstRate);

		byte[] dstRight = convertSamples(srcRight, srcRight.length,
				bytePerSample, srcRate, dstRate);

		// The output is sized from the left channel and the loop reads as many bytes from the
		// right, so both resampled channels must come back the same length.
		byte[] dstLeftRight = new byte[dstLeft.length * 2];
		// convertSamples writes one byte per sample at 8 bits, else two
		int dSample = (bSample == 1) ? 1 : 2;

		index = 0;
		for (int i = 0; i < dstLeftRight.length; i += 2 * dSample) {
			System.arraycopy(dstLeft, index, dstLeftRight, i, dSample);
			System.arraycopy(dstRight, index, dstLeftRight, i + dSample, dSample);
			index += dSample;
		}

		return dstLeftRight;
	}
}
