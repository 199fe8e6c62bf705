/*
 * Keeps a position and an ended flag. extract() emits the current silence buffer and moves the
 * position by a time scaled from the buffer length, seekTo() moves the position and allows end of
 * stream to be reported again, and setBufferSize() either swaps the buffer or zeroes it.
 */
package app.audio;

import java.util.Arrays;

/**
 * Stands in for the decoder when a clip has no audio track (or its decoder could not be set up):
 * it hands out silent 16-bit stereo chunks at the decoder's pace, by default one chunk of 1024
 * sample frames (23219 µs at 44.1 kHz) a step, until the clip's duration is reached, then reports
 * end of stream.
 */
class RawAudioReader {
    private static final long CHUNK_DURATION_US = 23219L;

    private final long durationUs;
    private final AudioExtractor.AudioListener listener;
    private int bufferSize = 4096;
    private byte[] silence = new byte[bufferSize];
    private long positionUs;
    private boolean ended;

    /**
     * @param durationUs length of the clip in microseconds
     * @param listener   receives the silent chunks and the end of stream
     */
    RawAudioReader(long durationUs, AudioExtractor.AudioListener listener) {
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
            listener.onSampleData(silence, 0, silence.length, positionUs, 0);
            // The step scales with the buffer length: 4096 bytes advance 23219 µs, and 2048 bytes
            // advance 23219 × 2048 / 4096 = 11609 µs after integer division.
            positionUs += CHUNK_DURATION_US * silence.length / 4096L;
        }
    }

    void seekTo(long timeUs) {
        positionUs = Math.max(0, timeUs);
        ended = false;
    }

    void setBufferSize(int size) {
        // A new positive size allocates a new zeroed buffer; the same size or a size of zero or
        // less keeps the buffer and only zeroes it.
        if (size > 0 && size != bufferSize) {
            bufferSize = size;
            silence = new byte[size];
        } else {
            Arrays.fill(silence, (byte) 0);
        }
    }
}
