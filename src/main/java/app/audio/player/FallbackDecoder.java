/*
 * Keeps a position and an ended flag. extract() emits the current silence buffer and moves the
 * position by a time scaled from frameSize, seekTo() moves the position and allows end of stream
 * to be reported again, and setFrameSize() swaps or zeroes the buffer so that silence.length
 * always equals frameSize.
 */
package app.audio.player;

import java.util.Arrays;

/**
 * Stands in for the decoder when a clip has no audio track (or its decoder could not be set up):
 * it hands out silent 16-bit stereo chunks at the decoder's pace, by default one chunk of 1024
 * sample frames (23219 µs at 44.1 kHz) a step, until the clip's duration is reached, then reports
 * end of stream.
 */
class FallbackDecoder {
    private static final long CHUNK_DURATION_US = 23219L;

    private final long durationUs;
    private final SegmentAudioSource.SampleListener listener;
    private int frameSize = 4096;
    private byte[] silence = new byte[frameSize];
    private long positionUs;
    private boolean ended;

    /**
     * @param durationUs length of the clip in microseconds
     * @param listener   receives the silent chunks and the end of stream
     */
    FallbackDecoder(long durationUs, SegmentAudioSource.SampleListener listener) {
        this.durationUs = durationUs;
        this.listener = listener;
    }

    /**
     * Emits up to count silent chunks from the current position.
     */
    void extract(int count) {
        for (int i = 0; i < count; i++) {
            if (ended) {
                return;
            }
            // End of stream is reported once until seekTo() clears ended; a duration of zero or
            // less ends on the first call without sending any chunk.
            if (positionUs >= durationUs) {
                ended = true;
                listener.onEndOfStream();
                return;
            }
            listener.onSampleAvailable(silence, 0, silence.length, positionUs, 0);
            // The step scales with frameSize: 4096 advances 23219 µs, and 1024 advances 23219 ×
            // 1024 / 4096 = 5804 µs after integer division.
            positionUs += CHUNK_DURATION_US * frameSize / 4096L;
        }
    }

    void seekTo(long timeUs) {
        positionUs = Math.max(0, timeUs);
        ended = false;
    }

    void setFrameSize(int size) {
        // A new positive size allocates a new zeroed buffer; the same size or a size of zero or
        // less keeps the buffer and only zeroes it.
        if (size > 0 && size != frameSize) {
            frameSize = size;
            silence = new byte[size];
        } else {
            Arrays.fill(silence, (byte) 0);
        }
    }
}
