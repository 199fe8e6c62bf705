/*
 * Converts raw little-endian PCM bytes from one sample rate to another. Mono input goes straight
 * to reSampleInternal, which packs the bytes into shorts, hands them to
 * SampleRateConverter.resample and unpacks the result back into bytes. Stereo input is first split
 * into left and right byte buffers. Each buffer is resampled the same way, and the two results are
 * then interleaved again frame by frame.
 */
package com.obnevex.multimedia.audioprocessing;

public class Resampler {
	public static byte[] reSample(byte[] src, int srcLen,
			int bitsPerSample, int srcSampleRate, int destSampleRate,
			boolean isMono) {
		if(isMono)
			return reSampleInternal(src, srcLen, bitsPerSample,
					srcSampleRate, destSampleRate);
		else
			return reSampleStereo(src, srcLen, bitsPerSample,
					srcSampleRate, destSampleRate);
	}

	private static byte[] reSampleInternal(byte[] src, int srcLen,
			int bitsPerSample, int srcSampleRate, int destSampleRate) {
		// A bitsPerSample under 8 makes this zero, so the division on the next line throws
		// ArithmeticException.
		int bytePerSample = bitsPerSample / 8;
		// Trailing bytes that do not fill a whole sample are dropped: srcLen 5 at 16 bits gives 2
		// samples.
		int samplesInInput = srcLen / bytePerSample;
		int sample_index = 0;
		short[] shortInput = new short[samplesInInput];
		// Assemble little-endian samples from the input bytes
		for (int i = 0; i < samplesInInput; i++) {
			short bSample = 0;
			for (int byte_index = 0; byte_index < bytePerSample; byte_index++) {
				// The & 0xFF stops sign extension, so each byte lands unsigned in its slot: bytes
				// 0x34 then 0x12 give 0x1234.
				bSample |= (short) ((src[sample_index] & 0xFF) << (byte_index * 8));
				sample_index++;
			}
			shortInput[i] = bSample;
		}
		short[] shortOutput = SampleRateConverter.resample(srcSampleRate,
				destSampleRate, shortInput);

		int outByteLen = shortOutput.length;
		byte[] out = null;
		// At 8 bits only the low byte of each short is written back, one byte per output sample.
		if (bytePerSample == 1) {
			out = new byte[outByteLen];
			for (int i = 0; i < outByteLen; i++) {
				out[i] = (byte) shortOutput[i];
			}
		} else {
			out = new byte[outByteLen * 2];
			for (int i = 0; i < shortOutput.length; i++) {
				// The low byte goes first, which keeps the output in the same little-endian order
				// as the input.
				out[i * 2] = (byte) (shortOutput[i] & 0xff);
				out[i * 2 + 1] = (byte) ((shortOutput[i] >> 8) & 0xff);
			}
		}
		return out;
	}

	private static byte[] reSampleStereo(byte[] src, int srcLen,
			int bitsPerSample, int srcSampleRate, int destSampleRate) {
		// Each channel holds half the input bytes, since a frame carries one sample per channel.
		int byteChannelLen=srcLen/2;
		int bytePerSample = bitsPerSample / 8;
		byte[] leftBuffer= new byte[byteChannelLen];
		byte[] rightBuffer= new byte[byteChannelLen];
		int channelIndex=0;
		// Split interleaved frames, one sample of each channel per frame, into left and right channels
		for(int i=0; i + 2 * bytePerSample - 1 < srcLen; i=i+2*bytePerSample){
			System.arraycopy(src, i, leftBuffer, channelIndex, bytePerSample);
			System.arraycopy(src, i + bytePerSample, rightBuffer, channelIndex, bytePerSample);
			channelIndex+=bytePerSample;
		}
		byte[] leftData = reSampleInternal(leftBuffer, byteChannelLen, bitsPerSample,
				srcSampleRate, destSampleRate);
		byte[] rightData = reSampleInternal(rightBuffer, byteChannelLen, bitsPerSample,
				srcSampleRate, destSampleRate);
		// The result takes one output sample (one byte at 8 bits, else two) from each channel per
		// frame, so it is twice the left channel's length.
		int outBytePerSample = bytePerSample == 1 ? 1 : 2;
		int retLength = (leftData.length )*2;
		channelIndex=0;
		byte[] retSample= new byte[retLength];
		// Each pass writes one left sample and then one right sample, so the channels alternate in
		// the output.
		for(int i=0; i < retLength; i=i+2*outBytePerSample){
			System.arraycopy(leftData, channelIndex, retSample, i, outBytePerSample);
			System.arraycopy(rightData, channelIndex, retSample, i + outBytePerSample, outBytePerSample);
			channelIndex+=outBytePerSample;
		}
		return retSample;
	}
}
