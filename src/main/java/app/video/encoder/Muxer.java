/*
 * One instance is shared by the encoders, so every method is synchronized on it. Calls go
 * setOutputFile, then addTrack from each encoder, writeSampleData for every sample, and close at
 * the end. A failed setOutputFile leaves no MediaMuxer, after which every later call returns at
 * once. started is the switch between buffering into pending and writing straight through, and
 * errors reach the VideoRecorder listener as one message.
 */
package app.video.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Writes the encoders' samples into one MP4 file. The muxer starts once as many tracks as given
 * to the constructor were added; samples that arrive before that are kept as FrameBuffers and
 * written in arrival order when it starts.
 */
@SuppressWarnings("WeakerAccess")
class Muxer {

    private static final String TAG = Muxer.class.getSimpleName();

    /**
     * Number of addTrack calls needed before the muxer starts, e.g. 2 for one video and one audio
     * encoder.
     */
    private final int trackCount;
    private final VideoRecorder.ErrorListener errorListener;

    private MediaMuxer mediaMuxer;
    private int addedTracks = 0;
    private boolean started = false;

    private final ArrayList<FrameBuffer> pending = new ArrayList<>();

    Muxer(int trackCount, VideoRecorder.ErrorListener errorListener) {

        this.trackCount = trackCount;
        this.errorListener = errorListener;
    }

    synchronized void setOutputFile(File file) {

        try {

            mediaMuxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | IllegalArgumentException e) {

            Log.e(TAG, "Failed to create muxer for " + file + ", " + e.getMessage());
            reportError("Failed to save video");
        }
    }

    /**
     * Returns the new track's index, or -1 when there is no muxer or all tracks are already
     * added. Adding the last expected track starts the muxer.
     */
    synchronized int addTrack(MediaFormat format, String mimeType) {

        // Once started, MediaMuxer takes no more tracks, so late formats get -1 and
        // writeSampleData later drops their samples.
        if (mediaMuxer == null || started) {

            return -1;
        }

        int index;

        try {

            index = mediaMuxer.addTrack(format);
        } catch (IllegalArgumentException | IllegalStateException e) {

            Log.e(TAG, "Failed to add " + mimeType + " track, " + e.getMessage());
            reportError("Failed to save video");
            return -1;
        }

        addedTracks++;
        Log.d(TAG, "Added " + mimeType + " track " + index + " (" + addedTracks + "/" + trackCount + ")");

        // With trackCount 2, the first call returns its index and leaves the muxer waiting; the
        // second starts it and flushes pending.
        if (addedTracks == trackCount) {

            mediaMuxer.start();
            started = true;

            // Flushed in arrival order, with tracks interleaved as they came.
            for (FrameBuffer frame : pending) {

                mediaMuxer.writeSampleData(frame.trackIndex, frame.buffer, frame.info);
            }

            pending.clear();
        }

        return index;
    }

    /**
     * The buffer's bytes from its position to its limit are the sample. Before the muxer starts
     * they are copied, so the encoder may reuse its buffer at once.
     */
    synchronized void writeSampleData(ByteBuffer buffer, int trackIndex, MediaCodec.BufferInfo info) {

        // Samples of a track that failed or was refused (index -1) are dropped.
        if (mediaMuxer == null || trackIndex < 0) {

            return;
        }

        if (started) {

            mediaMuxer.writeSampleData(trackIndex, buffer, info);
            return;
        }

        // Sized offset + size so the copy fits the sample at its original offset, e.g. offset 0
        // and size 512 give 512 bytes; a fresh BufferInfo is used so the encoder's own can be
        // reused.
        FrameBuffer frame = new FrameBuffer(ByteBuffer.allocate(info.offset + info.size), trackIndex, new MediaCodec.BufferInfo());
        frame.write(buffer, trackIndex, info);
        pending.add(frame);
    }

    /**
     * Stops and releases the muxer. A muxer that never started has written nothing, which is
     * reported as an error.
     */
    synchronized void close() {

        if (mediaMuxer == null) {

            return;
        }

        try {

            // MediaMuxer.stop is valid only after start, so a muxer that never started is released
            // without it.
            if (started) {

                mediaMuxer.stop();
            } else {

                reportError("Failed to save video");
            }
        } catch (IllegalStateException e) {

            Log.e(TAG, "Failed to stop muxer, " + e.getMessage());
            reportError("Failed to save video");
        } finally {

            // Runs on every path: the muxer is freed and the state cleared, so later calls return
            // early.
            mediaMuxer.release();
            mediaMuxer = null;
            started = false;
            pending.clear();
        }
    }

    private void reportError(String message) {

        // With a null listener the message is dropped.
        if (errorListener != null) {

            errorListener.onError2(message);
        }
    }
}
