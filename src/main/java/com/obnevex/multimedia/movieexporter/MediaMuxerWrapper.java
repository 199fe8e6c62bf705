/*
 * Collects encoded samples from AudioEncoder and VideoEncoder into one MP4 file. setOutputFile
 * must come before addTrack; each encoder adds its track when its output format appears, and the
 * addTrack call that reaches mTrackCount starts the muxer and flushes the samples held in
 * mPending. All state changes go through synchronized methods, since both encoders share one
 * instance.
 */
package com.obnevex.multimedia.movieexporter;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * MP4 muxer shared by the audio and video encoders of one MediaEncoder. It starts once the
 * expected number of tracks has been added; samples that arrive before then are copied and
 * written, in arrival order, as soon as it starts.
 */
class MediaMuxerWrapper {
    private static final String TAG = MediaMuxerWrapper.class.getSimpleName();

    private final int mTrackCount;
    private final MediaEncoder.ExporterStatusListener mStatusListener;

    private MediaMuxer mMuxer;
    private int mAddedTracks;
    private boolean mStarted;
    /**
     * Kept so a hint set before setOutputFile is applied when the muxer is created.
     */
    private int mOrientation;
    private final List<PendingSample> mPending = new ArrayList<>();

    MediaMuxerWrapper(int trackCount, MediaEncoder.ExporterStatusListener statusListener) {
        mTrackCount = trackCount;
        mStatusListener = statusListener;
    }

    synchronized void setOutputFile(File outputFile) {
        try {
            mMuxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (mOrientation != 0) {
                mMuxer.setOrientationHint(mOrientation);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "setOutputFile: " + e.getMessage());
            // A null muxer makes addTrack return -1 and writeSampleData drop everything, so a
            // failed file only shows through the listener.
            mMuxer = null;
            reportError("Failed to create " + outputFile);
        }
    }

    /**
     * Degrees, 0, 90, 180 or 270; it only takes effect before the muxer starts.
     */
    synchronized void setOrientation(int orientation) {
        mOrientation = orientation;
        // MediaMuxer takes the hint only before start; afterwards the value is just stored.
        if (mMuxer != null && !mStarted) {
            try {
                mMuxer.setOrientationHint(orientation);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "setOrientation: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the track index, or -1 when there is no muxer or it has already started.
     */
    synchronized int addTrack(MediaFormat format) {
        // MediaMuxer cannot add tracks after start, so the -1 makes the late encoder's writes
        // drop.
        if (mMuxer == null || mStarted) {
            return -1;
        }
        int track = mMuxer.addTrack(format);
        mAddedTracks++;
        // With a track count of 2 the first addTrack only registers its track, and the second
        // starts the muxer.
        if (mAddedTracks >= mTrackCount) {
            mMuxer.start();
            mStarted = true;
            // Pending samples go out before anything written later, keeping arrival order; their
            // info has offset 0 to match the wrapped copy.
            for (PendingSample sample : mPending) {
                mMuxer.writeSampleData(sample.track, ByteBuffer.wrap(sample.data), sample.info);
            }
            mPending.clear();
        }
        return track;
    }

    synchronized boolean isStarted() {
        return mStarted;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (mMuxer == null || track < 0) {
            return;
        }
        if (mStarted) {
            mMuxer.writeSampleData(track, data, info);
            return;
        }
        // The encoders release their output buffer right after this call, so the bytes are copied
        // now.
        byte[] copy = new byte[info.size];
        data.position(info.offset);
        data.get(copy, 0, info.size);
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        mPending.add(new PendingSample(track, copy, copyInfo));
    }

    synchronized void release() {
        if (mMuxer == null) {
            return;
        }
        try {
            // Only a started muxer is stopped; a failed stop is reported as an error, but the
            // muxer is still released.
            if (mStarted) {
                mMuxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "release: " + e.getMessage());
            reportError("Failed to finish video");
        }
        mMuxer.release();
        mMuxer = null;
        // After release the wrapper drops writes and reports not started.
        mStarted = false;
        mPending.clear();
    }

    void reportError(String error) {
        if (mStatusListener != null) {
            mStatusListener.onErrorOccurred(error);
        }
    }

    private static class PendingSample {
        final int track;
        final byte[] data;
        final MediaCodec.BufferInfo info;

        PendingSample(int track, byte[] data, MediaCodec.BufferInfo info) {
            this.track = track;
            this.data = data;
            this.info = info;
        }
    }
}
