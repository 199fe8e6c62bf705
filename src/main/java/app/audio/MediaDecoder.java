/*
 * Flattens a timeline's clips into an ordered list of play segments when it is built, then drives
 * one MediaExtractor and one MediaCodec through them. prepare() or seekTo() opens a segment, and
 * each decodeFrame() call queues at most one sample and takes at most one output frame. When a
 * segment's file range runs out, the next segment is opened; a segment from the same file reuses
 * the codec after a flush. Output times are moved from file time to timeline time before the
 * callback decides whether to render. The codec, extractor, current index and skip target are
 * shared state that only openPiece() and releaseCodec() reset.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.obnevex.vizmato.effectplayer.MediaCodecFactory;

import app.timeline.CutSegment;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import app.ui.toggle.ToggleDispatcher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes the video of a timeline into a surface, one step per decodeFrame() call. The play
 * segments of every clip are walked in order: each is read from its file range (out start to out
 * end) and its frames are handed on in timeline time (source start onwards). Frames before a seek
 * target are decoded but not shown. The callback decides for each frame whether it is rendered.
 */
public class MediaDecoder {

    private static final String TAG = MediaDecoder.class.getSimpleName();
    /**
     * Each dequeue call waits at most 10 ms, so one decodeFrame() spends at most about 20 ms
     * waiting on the codec, plus whatever the callbacks take.
     */
    private static final long TIMEOUT_US = 10000L;

    /**
     * Errors and the final release.
     */
    public interface Listener {
        void onErrorFromDecoder(String error);

        void onReleaseDecoder();
    }

    public interface DecoderCallback extends Listener {
        /**
         * A decoded frame in timeline time, before it is released to the surface.
         *
         * @return true to render it
         */
        boolean onInputBuffer(MediaCodec.BufferInfo info);

        /**
         * The frame has been rendered to the surface.
         */
        void onOutputBuffer(MediaCodec.BufferInfo info);

        void onVideoSize(int width, int height, int rotation);

        /**
         * The last segment of the timeline has been decoded.
         */
        void onDecoderStopped();
    }

    /**
     * One play segment: a file range shown from a timeline time.
     */
    private static final class Piece {
        final String path;
        final long fileStartUs;
        final long fileEndUs;
        final long timelineStartUs;

        Piece(String path, long fileStartUs, long fileEndUs, long timelineStartUs) {
            this.path = path;
            this.fileStartUs = fileStartUs;
            this.fileEndUs = fileEndUs;
            this.timelineStartUs = timelineStartUs;
        }

        /**
         * Segments play at normal speed, so the timeline end is the start plus the file range
         * length; a file range of 2000000 to 5000000 µs shown from 10000000 µs ends at 13000000
         * µs.
         */
        long timelineEndUs() {
            return timelineStartUs + (fileEndUs - fileStartUs);
        }
    }

    private final ToggleDispatcher buffering;
    private final Surface surface;
    private final DecoderCallback callback;
    private final ArrayList<Piece> pieces = new ArrayList<>();
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    private MediaExtractor extractor;
    private MediaCodec codec;
    private String openPath;
    /**
     * Index into pieces of the open segment; it stays -1 until prepare() or seekTo() opens one.
     */
    private int current = -1;
    /**
     * File time below which decoded frames are dropped; openPiece() sets it to the open target,
     * and the first frame shown sets it back to -1.
     */
    private long skipUntilUs = -1;
    /**
     * Set once end of stream is queued for the current segment, so no more input is fed until the
     * next openPiece().
     */
    private boolean inputDone;
    private boolean finished;
    private boolean released;
    private boolean lastRendered;
    private int rotation;
    /**
     * Last state sent to the buffering dispatcher, so each change is sent only once.
     */
    private boolean bufferingOn;

    /**
     * @param buffering told when decoding stalls on opening a file or a seek; may be null
     */
    public MediaDecoder(ToggleDispatcher buffering, Timeline timeline, Surface surface, DecoderCallback callback) {
        this.buffering = buffering;
        this.surface = surface;
        this.callback = callback;
        // Clips are walked in timeline order and segments in chain order, so pieces ends up in
        // play order; null clips, clips without play segments and segments whose out range is
        // empty or reversed are skipped.
        for (int i = 0; i < timeline.getClipCount(); i++) {
            VideoClip clip = timeline.getClipAt(i);
            if (clip == null || !clip.hasPlaySegments()) continue;
            CutSegment segment = clip.getPlaySegment(0);
            while (segment != null) {
                if (segment.getOutEnd() > segment.getOutStart()) {
                    // The segment's source start is used as the timeline time at which its out
                    // range begins.
                    pieces.add(new Piece(clip.getFilePath(), segment.getOutStart(), segment.getOutEnd(), segment.getSourceStart()));
                }
                segment = clip.hasNextSegment(segment) ? clip.getNextSegment(segment) : null;
            }
        }
    }

    /**
     * Opens the first segment.
     */
    public void prepare() throws IOException {
        // Without a segment there is nothing to open, so preparation fails at once.
        if (pieces.isEmpty()) {
            throw new IOException("timeline has no video to play");
        }
        openPiece(0, pieces.get(0).fileStartUs);
    }

    /**
     * Feeds one sample and handles at most one decoded frame.
     */
    public void decodeFrame() {
        // Before prepare(), after the last segment, after an error or after release(), the call
        // does no decoding and returns after TimelineTracker.sleepBriefly().
        if (finished || released || codec == null) {
            TimelineTracker.sleepBriefly();
            return;
        }
        try {
            // Input is fed before output, so each call moves one sample in and then tries to take
            // one frame out; after end of stream is queued, only draining goes on.
            if (!inputDone) feedInput();
            drainOutput();
        } catch (IllegalStateException | IOException e) {
            Log.e(TAG, "decodeFrame failed", e);
            finished = true;
            callback.onErrorFromDecoder("video decoder failed: " + e.getMessage());
        }
    }

    /**
     * Positions the decoder at a timeline time; frames before it are decoded but not shown.
     */
    public void seekTo(long timelineUs) throws IOException {
        // Takes the first segment whose timeline end lies after the target, and the last segment
        // when the target is past the whole timeline; with segments at 0–4 s and 4–9 s, a seek to
        // 6 s picks the second.
        int index = pieces.size() - 1;
        for (int i = 0; i < pieces.size(); i++) {
            if (timelineUs < pieces.get(i).timelineEndUs()) {
                index = i;
                break;
            }
        }
        Piece piece = pieces.get(index);
        // Maps timeline time back to file time, clamped to the segment's file range; for file
        // range 2–5 s shown from 10 s, a target of 11.5 s gives 3.5 s, and a target of 20 s clamps
        // to 5 s.
        long fileUs = Math.max(piece.fileStartUs, Math.min(timelineUs - piece.timelineStartUs + piece.fileStartUs, piece.fileEndUs));
        openPiece(index, fileUs);
    }

    /**
     * True once the last segment has been decoded.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * True when the frame handled by the last decodeFrame() call was rendered.
     */
    boolean wasFrameRendered() {
        return lastRendered;
    }

    public synchronized void release() {
        // The released flag makes the codec release and onReleaseDecoder() happen only once.
        if (released) return;
        released = true;
        releaseCodec();
        callback.onReleaseDecoder();
    }

    private void openPiece(int index, long fileUs) throws IOException {
        Piece piece = pieces.get(index);
        // Buffering goes on before the open, which may be slow, and stays on until drainOutput()
        // shows the first frame at or past the target, or the timeline ends.
        setBuffering(true);
        // A new file needs a new extractor and codec; for another segment of the open file the
        // codec is only flushed, which drops queued input and output so frames from the old
        // position are not shown.
        if (codec == null || !piece.path.equals(openPath)) {
            releaseCodec();
            extractor = new MediaExtractor();
            extractor.setDataSource(piece.path);
            int track = -1;
            // The first track whose MIME type starts with video/ is decoded; no other track is
            // selected.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                throw new IOException("no video track in " + piece.path);
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
            codec = MediaCodecFactory.createVideoDecoder(format, surface);
            codec.start();
            openPath = piece.path;
            // The container's size is sent as soon as the codec starts; drainOutput() sends it
            // again if the codec reports a new output format.
            callback.onVideoSize(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
        } else {
            codec.flush();
        }
        // The extractor starts at the sync frame at or before the target, so the codec can decode
        // from a key frame; frames between that frame and the target are dropped through
        // skipUntilUs.
        extractor.seekTo(fileUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        current = index;
        skipUntilUs = fileUs;
        inputDone = false;
        // Clearing finished lets a seek after the end of the timeline start decoding again.
        finished = false;
    }

    private void feedInput() {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) return;
        ByteBuffer buffer = codec.getInputBuffer(index);
        // A missing input buffer is treated like an exhausted extractor.
        int size = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
        long time = extractor.getSampleTime();
        // End of stream is queued when the extractor has no more samples or the sample lies past
        // the segment's file end, so decoding stops at the out end even if the file goes on; a
        // sample exactly at the end is still queued, and drainOutput() ends the segment at its
        // frame.
        if (size < 0 || time > pieces.get(current).fileEndUs) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputDone = true;
        } else {
            codec.queueInputBuffer(index, 0, size, time, 0);
            // The extractor advances only after the sample is queued, so the next call reads the
            // following sample.
            extractor.advance();
        }
    }

    private void drainOutput() throws IOException {
        // Reset first, so every early return below leaves it false.
        lastRendered = false;
        int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        // A format change carries no frame; the new size is sent with the rotation read from the
        // container.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                callback.onVideoSize(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
            }
            return;
        }
        // Other negative results mean no frame came out in this call.
        if (index < 0) return;

        Piece piece = pieces.get(current);
        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // The codec's end of stream, or a frame at or past the file end, moves on to the next
        // segment; that frame is dropped, not shown.
        if (eos || info.presentationTimeUs >= piece.fileEndUs) {
            codec.releaseOutputBuffer(index, false);
            nextPiece();
            return;
        }
        // Frames before the segment start (decoded from an earlier sync frame) or before the seek
        // target are released without rendering, and buffering stays on.
        if (info.presentationTimeUs < piece.fileStartUs || info.presentationTimeUs < skipUntilUs) {
            codec.releaseOutputBuffer(index, false);
            return;
        }
        // The first frame that passes after an open clears the skip target and ends buffering.
        skipUntilUs = -1;
        setBuffering(false);
        // File time becomes timeline time in the shared info object, which the callbacks see; with
        // file start 2 s and timeline start 10 s, a frame at 3.5 s is passed on at 11.5 s.
        info.presentationTimeUs = info.presentationTimeUs - piece.fileStartUs + piece.timelineStartUs;
        boolean render = callback.onInputBuffer(info);
        // The frame is rendered only when the callback returns true, and onOutputBuffer() follows
        // only after such a render.
        codec.releaseOutputBuffer(index, render);
        lastRendered = render;
        if (render) {
            callback.onOutputBuffer(info);
        }
    }

    private void nextPiece() throws IOException {
        // The next segment always opens at its file start; after the last one the decoder is
        // marked finished, buffering ends and onDecoderStopped() is sent.
        if (current + 1 < pieces.size()) {
            openPiece(current + 1, pieces.get(current + 1).fileStartUs);
        } else {
            finished = true;
            setBuffering(false);
            callback.onDecoderStopped();
        }
    }

    private void setBuffering(boolean on) {
        if (on == bufferingOn) return;
        bufferingOn = on;
        if (buffering != null) buffering.onToggled(on);
    }

    private void releaseCodec() {
        if (codec != null) {
            // An IllegalStateException from stop() is ignored so that release() and the extractor
            // release still run.
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        // Clearing openPath makes the next openPiece() build a new extractor and codec.
        openPath = null;
    }
}
