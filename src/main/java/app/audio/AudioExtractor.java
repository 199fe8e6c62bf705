/*
 * Turns a timeline of clips into one audio stream by decoding one clip at a time and forwarding
 * its samples to the caller's listener. The decoder's callbacks go through an inner listener that
 * shifts decoder timestamps into timeline time, drops samples outside the trim window and, at a
 * segment's end, asks the tracker whether to stop or open the next segment. The caller pulls data
 * by calling readFrame repeatedly after start has set the first source. The seeking and switching
 * flags mute end-of-stream and release callbacks while seekTo or openSegment reposition or replace
 * the decoder.
 */
package app.audio;

import android.media.MediaFormat;
import android.util.Log;

import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Extracts audio frames by stepping along the timeline one clip at a time.
 */
public class AudioExtractor {
    private static final String TAG = "AudioExtractor";
    private final TimelineTracker segment;
    private final AudioListener listener;
    private final AudioListener callbacks;
    private AudioDecoder extractor;
    private RawAudioReader decoder;
    private boolean seeking;
    private boolean switching;
    private boolean usingDecoder;
    private boolean releasing;
    private boolean running;

    AudioExtractor(Timeline timeline, AudioListener listener) {
        // Sits between every AudioDecoder this class creates and the caller's listener, so
        // timestamp shifting and segment switching happen before the caller sees any event.
        callbacks = new AudioListener() {
            @Override
            public void onFormatChanged(MediaFormat mediaFormat) {
                AudioExtractor.this.listener.onFormatChanged(mediaFormat);
            }

            @Override
            public void onOutputReleased(int sessionId) {
                // A pending release is swallowed once by clearing the flag; any other release
                // outside a seek or switch marks the extractor stopped, which makes readFrame
                // return true.
                if (releasing) {
                    releasing=false;
                    Log.v(TAG, "DZAudioExtractor::onReleaseAudioDecoder");
                } else if(!seeking && !switching) {
                    running=false;
                    AudioExtractor.this.listener.onOutputReleased(sessionId);
                }
            }

            @Override
            public void onSampleData(byte[] buf, int offset, int size, long timeUs, int sessionId) {
                // position keeps the raw decoder time, which readFrame compares against clipEndUs;
                // only the forwarded timestamp is shifted.
                position = timeUs;
                // Example: decoder time 3,000,000 with trimInUs 1,000,000 and clipStartUs
                // 2,000,000 gives 2,000,000 in timeline time.
                timeUs = timeUs + segment.trimInUs - segment.clipStartUs;
                if(timeUs > segment.trimOutUs) {
                    Log.d(TAG, "reached end of segment lets step out");
                    // Sets position to at least clipEndUs whenever trimInUs is non-negative, so
                    // the next readFrame sees the segment as finished.
                    position = segment.trimInUs + segment.clipEndUs;
                } else {
                    // Samples at or before trimInUs are dropped, so only the part inside
                    // (trimInUs, trimOutUs] reaches the caller.
                    if(timeUs > segment.trimInUs) {
                        AudioExtractor.this.listener.onSampleData(buf, offset, size, timeUs, sessionId);
                    }
                }
            }

            @Override
            public void onEndOfStream() {
                // End-of-stream events that arrive during a seek or a segment switch are ignored,
                // so they cannot advance the timeline a second time.
                if(!seeking && !switching) {
                    // Resetting position stops the readFrame check from firing again for the
                    // segment that just ended.
                    position = -1;
                    int r = segment.handleEndOfSegment();
                    // A result of 4 from the tracker ends the whole stream; any other result is
                    // passed to openSegment to choose how the next segment is opened.
                    if (r == 4) {
                        listener.onEndOfStream();
                    } else {
                        openSegment(r);
                    }
                }
            }

            @Override
            public void onReady() {
                listener.onReady();
            }
        };
        timeline.getClipCount();
        this.listener = listener;
        switching=false;
        segment = new TimelineTracker(timeline);
        // The first decoder has no source yet; start must attach one before readFrame pumps it.
        extractor = new AudioDecoder(callbacks, 0);

    }

    /**
     * Pumps the raw reader one unit, then runs the same end-of-segment check as readFrame; returns
     * true once running has been cleared.
     */
    private boolean checkSegmentEnd() {
        decoder.extract(1);
        if (position >= segment.clipEndUs) {
            Log.e(TAG, "Audio reached end of segment " + position + ">=" + segment.clipEndUs);
            callbacks.onEndOfStream();
        }
        return !running;
    }

    /**
     * A result of 2 reuses the current decoder and only seeks to the tracker's pending position;
     * any other value stops the decoder and builds a new one on the next clip's file.
     */
    private void openSegment(int i) {
        if (i == 2) {
            segment.advanceToNextClip();
            segment.refreshSegment();
            extractor.seekTo(segment.consumePendingPosition());
        } else {
            try {
                // Set before stop so that the release and end-of-stream callbacks from the old
                // decoder are ignored by the inner listener.
                switching=true;
                extractor.stop();
                segment.refreshSegment();
                segment.advanceToNextClip();
                try {
                    position = 0;
                    // position is cleared first so the stale value from the old clip cannot
                    // trigger an immediate end-of-segment.
                    extractor = new AudioDecoder(callbacks, 0);
                    String source = segment.advanceToNextClip().getFilePath();
                    File file = new File(source);
                    extractor.setSource(file);
                    extractor.seekTo(segment.consumePendingPosition());
                } catch (IOException | InvalidParameterException e1) {
                    e1.printStackTrace();
                    // A file that cannot be opened ends playback instead of leaving readFrame
                    // pumping a decoder that has no source.
                    running = false;
                    listener.onEndOfStream();
                }
            } finally {
                // Cleared in finally so that a runtime failure cannot leave every later
                // end-of-stream callback muted.
                switching=false;
            }
        }
    }

    private long position;

    /**
     * Returns true once playback has finished, meaning running is false. Each call pumps the
     * active reader and, when position has reached clipEndUs, runs the segment-end handling
     * synchronously before returning.
     */
    boolean readFrame() {
        if (usingDecoder) {
            return checkSegmentEnd();
        } else {
            extractor.extract();
            if (position >= segment.clipEndUs) {
                Log.e(TAG, "Audio reached end of segment " + position + ">=" + segment.clipEndUs);
                callbacks.onEndOfStream();
            }

            return !running;

        }
    }

    public void seekTo(long d) {
        // Cleared before the switching check, so even an ignored seek cannot leave a position that
        // would end the current segment.
        position = 0;
        if (switching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return;
        }
        seeking = true;
        int i = segment.seekTo(d);
        // A tracker result of 1 seeks in place, using the raw reader's own time or the decoder's
        // pending position; any other result goes through openSegment. seeking is cleared on both
        // paths.
        if (i == 1) {
            if(usingDecoder) {
                decoder.seekTo(d);
            }
            else {
                extractor.seekTo(segment.consumePendingPosition());
            }
            seeking=false;
            return;
        } else {
            openSegment(i);
        }
        seeking = false;
    }

    /**
     * Opens the first clip and seeks both the decoder and the raw reader to the clip's source
     * start. It must run before readFrame, and it throws IOException when the file cannot be set
     * as the decoder's source.
     */
    void start() throws IOException {
        String s = segment.advanceToNextClip().getFilePath();
        long v = segment.refreshSegment().getSourceStart();
        File f = new File(s);
        extractor.setSource(f);
        extractor.seekTo(v);
        decoder = new RawAudioReader(EffectsPlayer.getDurationUs(s), listener);
        decoder.seekTo(v);
        running=true;
    }

    /**
     * Stops only the current decoder; the raw reader and the tracker are left untouched.
     */
    void release() {
        extractor.stop();
    }

    /**
     * The contract used both for the caller's listener and for the inner listener that wraps each
     * decoder.
     */
    public interface AudioListener {
        void onEndOfStream();

        void onFormatChanged(MediaFormat format);

        void onOutputReleased(int sessionId);

        void onReady();

        void onSampleData(byte[] buffer, int offset, int size, long presentationTimeUs, int sessionId);
    }
}
