/*
 * Checks Resampler.reSample and AudioChannelProcessor.convertBytes on small PCM buffers built by
 * pcm16. The tests cover upsampling by linear interpolation per channel, 8-bit frames,
 * downsampling, equal rates, empty input and a trailing partial frame. The expected outputs treat
 * a last argument of true as one channel and false as two.
 */
package com.obnevex.multimedia.audioprocessing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Music is brought to the movie's sample rate through Resampler before it is mixed.
 */
public class ResamplerTest {

    /**
     * Packs samples as 16-bit little-endian, low byte first: -1000 is 0xFC18, giving byte 0x18 and
     * then 0xFC.
     */
    private static byte[] pcm16(short... samples) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            out[i * 2] = (byte) (samples[i] & 0xff);
            out[i * 2 + 1] = (byte) ((samples[i] >> 8) & 0xff);
        }
        return out;
    }

    @Test
    public void doublingTheRateInterpolatesBetweenSamplesPerChannel() {
        // Stereo frames: left 0, 1000, -1000; right 100, 300, 500.
        byte[] src = pcm16((short) 0, (short) 100, (short) 1000, (short) 300, (short) -1000, (short) 500);
        // Going from 22050 to 44100 puts a midpoint after each frame, such as (0 + 1000) / 2 = 500
        // on the left, and repeats the last frame because it has no next frame to blend with.
        byte[] out = Resampler.reSample(src, src.length, 16, 22050, 44100, false);
        assertArrayEquals(pcm16(
                (short) 0, (short) 100,
                (short) 500, (short) 200,
                (short) 1000, (short) 300,
                (short) 0, (short) 400,
                (short) -1000, (short) 500,
                (short) -1000, (short) 500), out);
    }

    @Test
    public void eightBitStereoFramesAreSplitOneBytePerChannel() {
        // 8-bit stereo frames: left 10, 30; right 100, 200.
        byte[] src = {10, 100, 30, (byte) 200};
        // The midpoint of 100 and 200 is 150 only if 8-bit samples are read unsigned; read signed,
        // the byte 200 would be -56.
        byte[] expected = {10, 100, 20, (byte) 150, 30, (byte) 200, 30, (byte) 200};
        assertArrayEquals(expected, Resampler.reSample(src, src.length, 8, 22050, 44100, false));
        assertArrayEquals(expected, AudioChannelProcessor.convertBytes(src, src.length, 8, 22050, 44100, false));
    }

    @Test
    public void halvingTheRateKeepsEveryOtherSampleAndEqualRatesCopy() {
        byte[] src = pcm16((short) 10, (short) 20, (short) 30, (short) 40);
        // Going from 44100 to 22050 keeps samples 10 and 30 of a single channel.
        assertArrayEquals(pcm16((short) 10, (short) 30), AudioChannelProcessor.convertBytes(src, src.length, 16, 44100, 22050, true));
        assertArrayEquals(src, Resampler.reSample(src, src.length, 16, 44100, 44100, true));
        assertEquals(0, Resampler.reSample(new byte[0], 0, 16, 44100, 48000, true).length);
    }

    @Test
    public void decodedStereoBufferEndingOnAPartialFrameDropsThatFrame() {
        byte[] frames = pcm16((short) 10, (short) 20, (short) 30, (short) 40);
        // copyOf pads with two zero bytes, which is half of a four-byte stereo frame.
        byte[] src = java.util.Arrays.copyOf(frames, frames.length + 2);
        assertArrayEquals(frames, AudioChannelProcessor.convertBytes(src, src.length, 16, 44100, 44100, false));
    }

    @Test
    public void stereoBufferEndingOnAPartialFrameDropsThatFrame() {
        byte[] frames = pcm16((short) 0, (short) 100, (short) 1000, (short) 300, (short) -1000, (short) 500);
        byte[] src = java.util.Arrays.copyOf(frames, frames.length + 2);
        // Nonzero padding, so the dropped partial frame cannot pass unnoticed as zeros.
        src[frames.length] = 7;
        src[frames.length + 1] = 9;
        assertArrayEquals(frames, Resampler.reSample(src, src.length, 16, 44100, 44100, false));
    }
}
