/*
 * Holds 16-bit little-endian PCM conversion helpers and a pitch-shift stage run in the native
 * audioProcess library, loaded when the class is first used. The static methods move samples
 * between byte, short and float form and scale volume. Each instance keeps the pitch and mix flags
 * set through its setters and passes them to smbPitchShiftNative on every call, and the native
 * frame size is set through setParams on the first call and again whenever numsamples changes.
 */
package com.obnevex.multimedia.audioprocessing;

import android.util.Log;

import java.nio.BufferUnderflowException;

public class AudioProcessor {

	private final static String LOG_TAG = AudioProcessor.class.getSimpleName();
	/**
	 * Frame size last sent to setParams; 0 until the first smbPitchShift call.
	 */
	private int frameSize = 0;

	static {
                System.loadLibrary("audioProcess");
    }

	private boolean mixEnabled = false;
	private boolean pitchShiftEnabled = false;
	private boolean outputMixEnabled = false;
	private float pitchShiftValue = 1.0f;
	/**
	 * Starts true so the first smbPitchShift call configures the native side even when numsamples
	 * already equals frameSize.
	 */
	private boolean paramsDirty = true;

	public static byte[] ShortToByte_ByteBuffer_Method(short[] input,
			int startIndex, int shorts, byte[] buffer) {
		int byte_index = 0;
		// Writes from buffer index 0 whatever startIndex is, low byte first, so buffer needs room
		// for 2 * shorts bytes; -2 (0xFFFE) becomes 0xFE, 0xFF.
		for (int endIndex = startIndex + shorts; startIndex < endIndex; startIndex++) {
			buffer[byte_index++] = (byte) (input[startIndex] & 0x00FF);
			buffer[byte_index++] = (byte) (input[startIndex] >>> 8);
		}

		return buffer;
	}

	public static byte[] amplifyAudioData(byte[] buffer, int amp_ratio) {
		// amp_ratio is a percentage, so 150 scales each sample by 1.5.
		float ratio = (float) amp_ratio / 100;
		for (int i = 0; i + 1 < buffer.length; i += 2) {
			int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
			// Results are clamped to the short range: 30000 at 150 percent would be 45000 and is
			// stored as 32767. The buffer is changed in place and an odd final byte is left
			// untouched.
			int scaled = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) ((float) sample * ratio)));
			buffer[i] = (byte) scaled;
			buffer[i + 1] = (byte) (scaled >> 8);
		}
		return buffer;
	}

	public static short[] byteToShort(byte[] src, short[] dst) {
		int srcIndex = 0;
		int dstIndex = 0;
		try {
			// dst must hold at least src.length / 2 shorts; an odd final byte is skipped.
			for (dstIndex = 0; dstIndex < src.length / 2; dstIndex++) {
				dst[dstIndex] = (short) ((short) (src[srcIndex] & 0xff) | (short) src[srcIndex + 1] << 8);
				srcIndex += 2;
			}
		} catch (ArrayIndexOutOfBoundsException | BufferUnderflowException e) {
			Log.d(LOG_TAG, "byteToShort:: src: " + src.length + ",dst:"
					+ dst.length);
			Log.d(LOG_TAG, "byteToShort:: srcIndex: " + srcIndex + ",dstIndex:"
					+ dstIndex);
			throw e;
		}
		return dst;
	}

	public static int shortToFloat(short[] src, float[] dst) {
		try {

			int len = src.length;
			for (int i = 0; i < len; ++i) {
				int x = src[i];
				// Dividing by 32768 maps -32768 to -1.0 and 32767 to just under 1.0.
				dst[i] = (float) x / 32768.0f;
			}

			return len;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public void setMixEnabled(boolean enable) {
    	mixEnabled = enable;
    }

    public void setOutputMixEnabled(boolean enable) {
    	outputMixEnabled = enable;
    }

	public void setPitchShiftEnabled(boolean enable) {
		pitchShiftEnabled = enable;
	}

	public void setPitchShiftValue(float value) {
		pitchShiftValue = value;
	}

	public int smbPitchShift(float[] input, float[] output, float[] workBuffer,
			int numsamples) {

		// This runs before the length checks, so a call rejected with -1 still updates frameSize
		// and the native parameters.
		if (numsamples != frameSize || paramsDirty) {
			paramsDirty = false;
			frameSize = numsamples;
			setParams(frameSize);
		}

		// Returns -1 without processing when input holds fewer than numsamples values, or when
		// output is given and is too short; output itself may be null.
		if (input.length < numsamples)
			return -1;
		if ((output != null) && (output.length < numsamples))
			return -1;

		smbPitchShiftNative(input, 0, output, 0, workBuffer, frameSize,
				numsamples, pitchShiftValue, pitchShiftEnabled, mixEnabled,
				outputMixEnabled);
		return 0;
	}

	public int smbPitchShift(float[] input, int inputOffset, float[] output,
			int outputOffset, float[] workBuffer, int numsamples) {

		if (numsamples != frameSize || paramsDirty) {
			paramsDirty = false;
			frameSize = numsamples;
			Log.i(LOG_TAG, "setAudioParam: " + numsamples);
			setParams(frameSize);
		}

		// The checks include the offsets: with inputOffset 256 and numsamples 1024, input needs at
		// least 1280 values.
		if (input.length < (numsamples + inputOffset))
			return -1;
		if ((output != null) && (output.length < (numsamples + outputOffset)))
			return -1;

		smbPitchShiftNative(input, inputOffset, output, outputOffset,
				workBuffer, frameSize, numsamples, pitchShiftValue,
				pitchShiftEnabled, mixEnabled, outputMixEnabled);
		return 0;
	}

	private static native void smbPitchShiftNative(float[] input,
			int inputOffset, float[] output, int outputOffset,
			float[] workBuffer, int frameSize, int numsamples,
			float pitchShiftValue, boolean pitchShiftEnabled,
			boolean mixEnabled, boolean outputMixEnabled);

	/**
	 * Called by both smbPitchShift overloads before the shift whenever the frame size changes or
	 * on the first call.
	 */
	private static native void setParams(int frameSize);

    public void setEqualizerState(boolean enable) {
    }

}
