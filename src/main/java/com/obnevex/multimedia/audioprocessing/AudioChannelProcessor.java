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

		// bytePerSample is divided by 8, so 16 gives 2 bytes per sample. Trailing bytes that do
		// not form a whole sample are dropped.
		int bSample = (bytePerSample / 8);

		int sSampleLen = (bytesLen / (bSample));

		short[] sSamples = new short[sSampleLen];
		int sampleIndex = 0;
		for (int dbyteIndex = 0; dbyteIndex < sSampleLen; ++dbyteIndex) {
			short s = 0;

			for (int dbIndex = 0; dbIndex < bSample; ++dbIndex) {
				// Bytes are combined little-endian; with one byte per sample the short holds 0 to
				// 255.
				int temp = (srcBuffer[sampleIndex++] & 0xff);
				temp <<= (8 * dbIndex);
				s = (short) (s | ((short) temp));
			}
			sSamples[dbyteIndex] = s;
		}

		short[] dSamples = SampleRateConverter.resample(srcRate, dstRate, sSamples);

		int dBufferLen = dSamples.length;
		byte[] dBuffer;

		if (bSample == 1) {
			dBuffer = new byte[dBufferLen];
			for (int i = 0; i < dBufferLen; ++i) {

				// One-byte output keeps only the low byte of each resampled short.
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
	 * Expects 2-byte samples interleaved as L, R in 4-byte frames. bytesLen must be at most
	 * srcBuffer.length; a trailing partial frame is dropped.
	 */
	private static byte[] convertStereo(byte[] srcBuffer, int bytesLen,
			int bytePerSample, int srcRate, int dstRate) {
		byte[] srcLeft = new byte[bytesLen / 2];
		byte[] srcRight = new byte[bytesLen / 2];

		int index = 0;
		for (int i = 0; i + 3 < bytesLen; i += 4) {
			srcLeft[index] = srcBuffer[i];
			srcLeft[index + 1] = srcBuffer[i + 1];
			srcRight[index] = srcBuffer[i + 2];
			srcRight[index + 1] = srcBuffer[i + 3];

			index += 2;
		}

		byte[] dstLeft = convertSamples(srcLeft, srcLeft.length,
				bytePerSample, srcRate, dstRate);

		byte[] dstRight = convertSamples(srcRight, srcRight.length,
				bytePerSample, srcRate, dstRate);

		// Sized from the left channel only, so both channels must resample to the same length.
		byte[] dstLeftRight = new byte[dstLeft.length * 2];

		index = 0;
		for (int i = 0; i < dstLeftRight.length; i += 4) {
			dstLeftRight[i] = dstLeft[index];
			dstLeftRight[i + 1] = dstLeft[index + 1];
			dstLeftRight[i + 2] = dstRight[index];
			dstLeftRight[i + 3] = dstRight[index + 1];
			index += 2;
		}

		return dstLeftRight;
	}
}
