/*
 * Drives a VideoDecoder through the clips and segments of a Timeline, using ClipTimeline to map
 * decoder timestamps to timeline time and to pick what to decode next. An inner callback rewrites
 * frame times, drops frames outside the loaded segment or before an extraction target, and
 * switches segment or clip when decoding finishes. prepare must run first to configure the decoder
 * on the first clip. After that, renderFrame pumps output step by step and seekTo moves the
 * decoder. A clip change releases and reconfigures the decoder under switchLock, while
 * switchingDecoder holds back the finish and release callbacks.
 */
package app.audio.player;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoFrameExtractor
{
    private final VideoDecoder decoder;
    /**
     * Set true by prepare and cleared on a release callback outside a switch or on a failed
     * switch; renderFrame and extractFrameAt return its negation.
     */
    private boolean decodeFailed;
    /**
     * Timeline-time threshold below which frames are dropped during extraction; -1 otherwise.
     */
    private long extractTargetUs;
    private final ClipTimeline timeline;
    private boolean seeking;
    private boolean extracting;
    private final Lock switchLock;
    /**
     * extractedPts is the timeline time of the last frame seen; lastFramePts is its raw decoder
     * time, or -1 after a reset.
     */
    private long extractedPts;
    private long lastFramePts;
    private boolean switchingDecoder;
    private final VideoDecoder2.DecoderCallback listener;
    private final VideoDecoder2.DecoderCallback decoderCallback = new VideoDecoder2.DecoderCallback()
    {
        @Override
        public void onFrameAvailable2(int width, int height, int rotation) {
            listener.onFrameAvailable2(width, height, rotation);
        }

        @Override
        public void onDecoderFinished() {
            // A seek or switch moves the decoder itself, so a finish reported during either one is
            // ignored.
            if(seeking || switchingDecoder)
                return;
            lastFramePts = -1;
            int result;
            // 4: end of stream
            if((result = timeline.handleEndOfSegment()) == 4)
            {
                // While extracting, the duration is written so that the extraction loop ends
                // instead of the listener being told.
                if(extracting) {
                    extractedPts = timeline.getTimelineDuration();
                } else
                    listener.onDecoderFinished();
            } else
                switchClip(result);
        }

        @Override
        public void onOutputBuffer(MediaCodec.BufferInfo bufferInfo) {
            listener.onOutputBuffer(bufferInfo);
        }

        @Override
        public boolean onFrameReady(MediaCodec.BufferInfo bufferInfo) {
            lastFramePts = bufferInfo.presentationTimeUs;

            // Decoder time to timeline time: with clipStartUs 10 s and segStartUs 4 s, decoder pts
            // 5 s becomes 11 s.
            bufferInfo.presentationTimeUs += timeline.clipStartUs;
            bufferInfo.presentationTimeUs -= timeline.segStartUs;
            extractedPts = bufferInfo.presentationTimeUs;

            if(bufferInfo.presentationTimeUs < timeline.clipStartUs)
                return false;
            // A frame past the clip end sets lastFramePts to segEndUs + clipStartUs, which is at
            // least segEndUs when clipStartUs is non-negative, so the next end check calls
            // onDecoderFinished.
            if(bufferInfo.presentationTimeUs > timeline.clipEndUs) {
                lastFramePts = timeline.segEndUs + timeline.clipStartUs;
                return false;
            }

            // During extraction, frames more than 10 ms before the requested time are decoded but
            // not passed on.
            if(extractedPts < extractTargetUs)
                return false;

            return listener.onFrameReady(bufferInfo);
        }

        @Override
        public void onErrorFromDecoder(String error) {
            listener.onErrorFromDecoder(error);
        }

        @Override
        public void onReleaseDecoder() {
            // A release inside a switch belongs to the decoder being replaced and is not reported.
            if(!switchingDecoder) {
                decodeFailed = false;
                listener.onReleaseDecoder();
            }
        }
    };
    private final static String logTag = "VideoFrameExtractor";

    public VideoFrameExtractor(Timeline project, Surface surface, VideoDecoder2.DecoderCallback listener) {
        this.extractTargetUs = -1;
        // Fair lock, so waiting threads get it in arrival order.
        this.switchLock = new ReentrantLock(true);
        this.switchingDecoder = false;
        this.listener = listener;
        seeking = false;
        project.getClipCount();
        this.timeline = new ClipTimeline(project);
        this.decoder = new VideoDecoder(surface, decoderCallback);
    }

    private void flushDecoder() {
        decoder.flush();
    }

    private boolean extractFrameAt(long pts) {
        extracting = true;
        // Decodes until a frame at or after pts is seen or 600 ms pass; the target is set 10,000
        // µs early, so for pts 0 it is −10,000 and the first in-range frame passes.
        extractTargetUs = pts - 10000;
        extractedPts = -1;

        final long start = System.currentTimeMillis();
        final long CUTOFF = 600;

        try {
            do {
                decoder.decodeStep();
            } while (System.currentTimeMillis() <= start + CUTOFF && extractedPts < pts);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        extractTargetUs = -1;
        extracting = false;
        try {
            switchLock.lock();
            if (switchingDecoder)
                Log.w(logTag, "extractSingleFrame: called while switching");
        } finally {
            switchLock.unlock();
        }

        // If the last frame reached the loaded segment's decoder end, this is treated as finished,
        // which may switch segment or clip.
        if(lastFramePts >= timeline.segEndUs)
            decoderCallback.onDecoderFinished();

        return !decodeFailed;
    }

    private void switchClip(int result) {
        // 2: next segment of the same clip
        if(result == 2) {
            timeline.moveToCurrentClip();
            timeline.reloadSegment();
            decoder.flush();
            decoder.seekTo(timeline.consumePendingSeek());
        } else {
            // Another clip: the decoder is released and reconfigured with the new clip's file; a
            // frame is decoded at 0, then it flushes, seeks to the pending position and extracts a
            // frame there.
            try {
                switchLock.lock();
                switchingDecoder = true;
                decoder.release();
                timeline.reloadSegment();
                timeline.moveToCurrentClip();
                try {
                    decoder.configure(new File(timeline.moveToCurrentClip().getPath()));
                    extractFrameAt(0);
                    flushDecoder();
                    long pending = timeline.consumePendingSeek();
                    decoder.seekTo(pending);
                    extractFrameAt(pending);
                } catch (IOException | InvalidParameterException ex) {
                    ex.printStackTrace();
                    decodeFailed = false;
                    // A clip that cannot be opened ends playback through the listener.
                    listener.onDecoderFinished();
                }
            } finally {
                switchLock.unlock();
                // The flag is cleared on every exit, so later finish and release callbacks are
                // handled again.
                switchingDecoder = false;
            }
        }
    }

    public boolean renderFrame()
    {
        // Pumps one round of decoder output, then runs the same end-of-segment check as
        // extractFrameAt.
        decoder.pumpOutput();
        try {
            switchLock.lock();
            if (switchingDecoder)
                Log.w(logTag, "extractSingleFrame: called while switching");
        } finally {
            switchLock.unlock();
        }

        if(lastFramePts >= timeline.segEndUs)
            decoderCallback.onDecoderFinished();

        return !decodeFailed;
    }

    public void prepare() throws IOException {
        this.lastFramePts = -1;
        this.decodeFailed = true;
        // Opens the clip found for time 0 and seeks to its segment's decoder start.
        decoder.configure(new File(timeline.moveToCurrentClip().getPath()));
        decoder.seekTo(timeline.segStartUs);
    }

    public void release()
    {
        decoder.release();
        Log.i(logTag, "Video encoder released");
    }

    public boolean seekTo(long position)
    {
        // Resets lastFramePts so a stale end position does not trigger a segment change right
        // after the seek.
        lastFramePts = 0;
        if(switchingDecoder) {
            Log.w(logTag, "seekTo: seek called while switching");
            return false;
        }

        // Holds back onDecoderFinished while the decoder is moved; returns true for an in-segment
        // seek (including the failed-lookup case) and false after a segment or clip switch.
        seeking = true;
        int result;
        // 1: position lies in the current segment
        if((result = timeline.seekTo(position)) == 1)
        {
            flushDecoder();
            long pending = timeline.consumePendingSeek();
            decoder.seekTo(pending);
            seeking = false;
            return true;
        }
        switchClip(result);

        seeking = false;
        return false;
    }
}
