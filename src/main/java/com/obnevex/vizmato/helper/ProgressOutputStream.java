package com.obnevex.vizmato.helper;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Forwards every write to the underlying stream and then reports the cumulative byte count to the
 * listener. setUnderlying and setListener have to be called before the first write.
 */
public class ProgressOutputStream extends OutputStream {

    public interface ProgressListener {
        void progress(long soFar, long total);
    }
    private long totalSize;
    /**
     * Bytes written so far; nothing resets it after construction.
     */
    private int completed;
    private OutputStream underlying;
    private ProgressListener listener;


    public ProgressOutputStream() {
        completed = 0;
    }

    public void setUnderlying(OutputStream os) {
        underlying = os;
    }

    public void setTotalSize(long sz) {
        totalSize = sz;
    }

    public void setListener(ProgressListener l) {
        listener = l;
    }


    private void track(int amt) {
        completed += amt;
        listener.progress(completed, totalSize);
    }

    /// <summary>
    /// Constructor that takes the underlying stream and the total length
    /// </summary>
    /// <param name="total">Total length of the stream (in bytes)</param>
    /// <param name="os">Underlying base stream we're wrapping</param>
    /// <param name="l">Listener delegate that will be invoked</param>
    private ProgressOutputStream(long total, OutputStream os, ProgressListener l) {
        //Set underlying stream
        underlying = os;
        //Set listener
        listener = l;
        //Set completed value
        completed = 0;
        //Set total value
        totalSize = total;
    }


    @Override
    public void write(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        underlying.write(buffer, byteOffset, byteCount);
        // Progress is counted only after the underlying write returns, so a write that throws adds
        // nothing.
        track(byteCount);
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        underlying.write(buffer);
        track(buffer.length);
    }

    @Override
    public void write(int oneByte) throws IOException {
        underlying.write(oneByte);
        track(1);
    }

}
