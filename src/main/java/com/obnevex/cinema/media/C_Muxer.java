/*
 * Wraps one android.media.MediaMuxer so every call absorbs its own exceptions. Callers add tracks,
 * start, write samples, stop and release, in that order. If the constructor's IOException is
 * swallowed, mMuxer stays null, and every later method catches the resulting exception; addTrack
 * then returns -1 and the void methods do nothing.
 */
package com.obnevex.cinema.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class C_Muxer {
    private static final String TAG = "C_Muxer";
    private static final boolean VERBOSE = false;
    private MediaMuxer mMuxer;

    public C_Muxer(String path, int format) {
        try {
            this.mMuxer = new MediaMuxer(path, format);
        } catch (IOException e) {
            ;
        }

    }

    /**
     * Returns the muxer's track index for later writeSampleData calls, or -1 on any exception.
     */
    public int addTrack(MediaFormat format) {
        int result;
        try {
            result = this.mMuxer.addTrack(format);
        } catch (Exception e) {
            result = -1;
        }

        return result;
    }

    /**
     * Returns null when construction failed.
     */
    public MediaMuxer getMuxer() {
        return this.mMuxer;
    }

    public void release() {
        try {
            this.mMuxer.release();
        } catch (Exception e) {
            ;
        }

    }

    public void start() {
        try {
            this.mMuxer.start();
        } catch (Exception e) {
            ;
        }

    }

    public void stop() {
        try {
            this.mMuxer.stop();
        } catch (Exception e) {
            ;
        }

    }

    public void writeSampleData(int trackIndex, ByteBuffer buf, MediaCodec.BufferInfo bufferInfo) {
        try {
            this.mMuxer.writeSampleData(trackIndex, buf, bufferInfo);
        } catch (Exception e) {
            ;
        }

    }
}
