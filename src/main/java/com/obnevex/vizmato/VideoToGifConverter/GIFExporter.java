/*
 * Drives GIF export on a worker thread. encode steps through the timeline at fixed intervals, asks
 * FrameSource for each clip's decoded frame, composes it with text and watermark on one reused
 * canvas, and hands the pixels to GifEncoder. At the end the thread takes one outcome: a cancel
 * deletes the file and completes with a null uri, a failure deletes it and reports failure, and a
 * success scans it into the media store. Completion and failure reach the listener on the main
 * thread; progress is reported from the worker.
 */
package com.obnevex.vizmato.VideoToGifConverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.resources.ResourceLoader;

import app.timeline.CutSegment;
import app.timeline.TextData;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the timeline into an animated GIF: the timeline is sampled FRAMES_PER_SECOND times a
 * second, each sample taken from its clip's file at the matching file time, scaled to the size the
 * GIF quality setting asks for, with the text on the timeline at that time and, when asked, the
 * watermark drawn over it. The work runs on its own thread; progress goes from 0 to 100.
 */
public class GIFExporter {
    private static final String TAG = "GIFExporter";

    public enum GifSizeType {
        GifSize_High, GifSize_Mid, GifSize_Low
    }

    public interface GIFExporterListener {
        void onGIFExporterComplete(String result, Uri uri);

        void onGIFExporterFailed(String path);

        void onGIFExporterProgress(long progress);
    }

    static final int FRAMES_PER_SECOND = 10;
    /**
     * 100,000 µs, so one sample per tenth of a second of timeline.
     */
    private static final long FRAME_INTERVAL_US = 1000000L / FRAMES_PER_SECOND;
    // How long the scan may take before the file uri is reported instead of the media store's.
    private static final long SCAN_TIMEOUT_MS = 8000;

    private final Timeline mMovie;
    private final GIFExporterListener mListener;
    private final boolean mWatermark;
    private final float mSpeed;
    /**
     * Completion and failure are posted through this handler, so the listener gets them on the
     * main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel on the caller's thread and read by the worker between frames and again in
     * report.
     */
    private volatile boolean mCancelled;
    /**
     * Holds only the latest export's thread, so cancel interrupts only that one.
     */
    private Thread mThread;

    /**
     * speed scales playback: 1 keeps the timeline's pace, 2 shows each frame half as long.
     */
    public GIFExporter(Timeline movie, GIFExporterListener listener, boolean watermark, float speed) {
        mMovie = movie;
        mListener = listener;
        mWatermark = watermark;
        // A zero or negative speed falls back to 1.
        mSpeed = speed > 0 ? speed : 1f;
    }

    /**
     * Longest side of the GIF for a size type.
     */
    static int maxSide(GifSizeType type) {
        // GifSize_Low and any other value give 240.
        switch (type) {
            case GifSize_High:
                return 480;
            case GifSize_Mid:
                return 360;
            default:
                return 240;
        }
    }

    public void export(final String path) {
        mCancelled = false;
        // The size setting is read on the calling thread before the worker starts, so a later
        // change does not affect this export.
        final GifSizeType sizeType = DZDazzleApplication.getGifDefaultOutputWidth().getGifSizeType();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    // IO and runtime errors are logged and leave done false, so they end in the
                    // failure branch unless the export was cancelled.
                    done = encode(path, maxSide(sizeType));
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "export failed", e);
                }
                // The cancel flag is checked before the result, so a cancel wins even after a
                // finished encode.
                if (mCancelled) {
                    new File(path).delete();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGIFExporterComplete(path, null);
                        }
                    });
                } else if (done) {
                    // Runs on the worker thread, and scanAndFinish moves the reporting to the main
                    // thread itself.
                    scanAndFinish(path);
                } else {
                    new File(path).delete();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onGIFExporterFailed(path);
                        }
                    });
                }
            }
        }, TAG);
        mThread.start();
    }

    /**
     * Stops the export; the partial file is deleted and completion is reported with a null uri, so
     * the caller, seeing it stopped the export, cleans up and leaves.
     */
    public void cancel() {
        // The encode loop stops at its next frame check; a frame that is already decoding finishes
        // first.
        mCancelled = true;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private boolean encode(String path, int maxSide) throws IOException {
        long length = mMovie.getTotalLength();
        if (length <= 0) {
            return false;
        }
        // Rounds up. A 2,350,000 µs timeline gives (2,350,000 + 99,999) / 100,000 = 24 frames,
        // sampled at 0 to 2,300,000 µs.
        int frameCount = (int) Math.max(1, (length + FRAME_INTERVAL_US - 1) / FRAME_INTERVAL_US);
        // The delay is in hundredths of a second: speed 1 gives 10, speed 2 gives 5, speed 0.5
        // gives 20, and speed 8 gives 1.25, which rounds to 1 and is raised to 2.
        int delayCs = Math.max(2, Math.round(100f / FRAMES_PER_SECOND / mSpeed));

        Context context = DZDazzleApplication.getAppContext();
        // Decoded once per export and stretched over the whole canvas on every frame.
        Bitmap watermark = mWatermark ? BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_1080p) : null;
        // Keeps the current clip's file open across consecutive frames.
        FrameSource source = new FrameSource();
        Bitmap canvasBitmap = null;
        Canvas canvas = null;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int[] pixels = null;
        int width = 0, height = 0;
        long lastProgress = -1;
        int written = 0;

        // The try-with-resources closes the encoder, writing the trailer, before the finally block
        // runs. If the file cannot be opened, FileNotFoundException reaches export's catch.
        try (GifEncoder encoder = new GifEncoder(new FileOutputStream(path))) {
            for (int i = 0; i < frameCount && !mCancelled; i++) {
                long time = Math.min(i * FRAME_INTERVAL_US, length - 1);
                Bitmap frame = source.frameAt(mMovie.getClipAtTime(time), time);
                // A frame that cannot be decoded is skipped, so the GIF has one frame fewer.
                if (frame == null) {
                    continue;
                }
                // The first decoded frame fixes the canvas size, since GifEncoder rejects any
                // later size change.
                if (canvas == null) {
                    int w = mMovie.getWidth() > 0 ? mMovie.getWidth() : frame.getWidth();
                    int h = mMovie.getHeight() > 0 ? mMovie.getHeight() : frame.getHeight();
                    // Never enlarges. A 1920x1080 timeline at maxSide 480 gets scale 0.25 and a
                    // 480x270 canvas.
                    float scale = Math.min(1f, (float) maxSide / Math.max(w, h));
                    width = Math.max(1, Math.round(w * scale));
                    height = Math.max(1, Math.round(h * scale));
                    canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(canvasBitmap);
                    pixels = new int[width * height];
                }
                // Black fills the bars fitInside leaves when the frame's shape differs from the
                // canvas.
                canvas.drawColor(0xFF000000);
                canvas.drawBitmap(frame, null, fitInside(frame.getWidth(), frame.getHeight(), width, height), paint);
                // frameAt always returns a fresh bitmap, so recycling it leaves FrameSource's
                // cached still intact.
                frame.recycle();
                // The TextData from getAudioEffectAt for this time is drawn over the frame; null
                // draws nothing.
                drawText(canvas, mMovie.getAudioEffectAt(time), width, height, paint);
                if (watermark != null) {
                    canvas.drawBitmap(watermark, null, new Rect(0, 0, width, height), paint);
                }
                // One pixel array is reused for every frame; the encoder reads it before the next
                // frame overwrites it.
                canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                encoder.addFrame(pixels, width, height, delayCs);
                written++;

                // With 24 frames the first report is 4 and the last is 100. A value is reported
                // only when it changes, directly on the worker thread.
                long progress = (i + 1) * 100L / frameCount;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    mListener.onGIFExporterProgress(progress);
                }
            }
        } finally {
            // Runs on success, failure and cancel alike, so decoders and bitmaps are freed on
            // every path.
            source.release();
            if (canvasBitmap != null) canvasBitmap.recycle();
            if (watermark != null) watermark.recycle();
        }
        // The export counts as done only if at least one frame was written and no cancel arrived.
        return written > 0 && !mCancelled;
    }

    /**
     * The largest rectangle of the source's aspect ratio centred in width x height.
     */
    static Rect fitInside(int srcWidth, int srcHeight, int width, int height) {
        // A 1080x1920 frame in 480x270 gets scale 0.140625 and becomes 152x270 at left 164, top 0.
        float scale = Math.min((float) width / srcWidth, (float) height / srcHeight);
        int w = Math.round(srcWidth * scale), h = Math.round(srcHeight * scale);
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * Draws a text's rendered bitmap where the editor placed it; its position is kept relative to
     * the size the editor laid it out in.
     */
    private static void drawText(Canvas canvas, TextData text, int width, int height, Paint paint) {
        // A text with no layout size is skipped, which also keeps the scale division below from
        // using zero.
        if (text == null || text.getTotalWidth() <= 0 || text.getTotalHeight() <= 0) {
            return;
        }
        Bitmap bitmap = text.loadBitmap(ResourceLoader.getTextPath());
        if (bitmap == null) {
            return;
        }
        // A text laid out at 1080x1920 on a 270x480 canvas gets sx = sy = 0.25, so glX 400 lands
        // at x 100.
        float sx = (float) width / text.getTotalWidth();
        float sy = (float) height / text.getTotalHeight();
        RectF dst = new RectF(text.getGlX() * sx, text.getGlY() * sy,
                (text.getGlX() + text.getTextWidth()) * sx, (text.getGlY() + text.getTextHeight()) * sy);
        canvas.save();
        // Rotates about the box's centre; save and restore keep the rotation off the watermark and
        // later frames.
        canvas.rotate(text.getRotation(), dst.centerX(), dst.centerY());
        canvas.drawBitmap(bitmap, null, dst, paint);
        canvas.restore();
        // The text bitmap is loaded and freed again on every frame it appears in.
        bitmap.recycle();
    }

    /**
     * Decodes frames of the clips' files, keeping one retriever open per file while the timeline
     * stays in it. A clip that is a still image gives its picture at every time.
     */
    private static final class FrameSource {
        private String path;
        private MediaMetadataRetriever retriever;
        private Bitmap still;

        Bitmap frameAt(VideoClip clip, long timelineTime) {
            open(clip.getPath());
            if (still != null) {
                // Copied so that encode can recycle the result without destroying the cached
                // still.
                return still.copy(Bitmap.Config.ARGB_8888, false);
            }
            if (retriever == null) {
                return null;
            }
            // Timeline and file times are in microseconds, the unit getFrameAtTime takes. A null
            // result makes encode skip the frame.
            return retriever.getFrameAtTime(fileTime(clip, timelineTime), MediaMetadataRetriever.OPTION_CLOSEST);
        }

        /**
         * A clip's play segments map timeline time (source range) to file time (out range).
         */
        static long fileTime(VideoClip clip, long timelineTime) {
            if (!clip.hasPlaySegments()) {
                // A clip starting at 3,000,000 shows file time 500,000 at timeline 3,500,000;
                // times before the start clamp to 0.
                return Math.max(0, timelineTime - clip.getStartTime());
            }
            CutSegment segment = clip.getPlaySegmentAt(timelineTime);
            // With sourceStart 2,000,000 and outStart 10,000,000, timeline 2,400,000 maps to file
            // time 10,400,000.
            return Math.max(0, segment.getOutStart() + (timelineTime - segment.getSourceStart()));
        }

        private void open(String newPath) {
            // The same path keeps the open retriever or still; a new path releases them first.
            if (newPath.equals(path)) {
                return;
            }
            release();
            path = newPath;
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(newPath);
                retriever = r;
            } catch (RuntimeException e) {
                try {
                    r.release();
                } catch (RuntimeException | IOException ignored) {
                }
                still = BitmapFactory.decodeFile(newPath);
            }
        }

        void release() {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                }
                retriever = null;
            }
            if (still != null) {
                still.recycle();
                still = null;
            }
            // Cleared so that the next open always reopens, even for the same path.
            path = null;
        }
    }

    /**
     * Adds the GIF to the media store; the store's uri is reported when the scan answers, else the
     * file's uri after SCAN_TIMEOUT_MS, whichever comes first.
     */
    private void scanAndFinish(final String path) {
        // Shared by the timeout and the scan callback; both run on the main thread, so the first
        // one to run reports and the second does nothing.
        final boolean[] reported = {false};
        final Runnable fallback = new Runnable() {
            @Override
            public void run() {
                report(reported, path, Uri.fromFile(new File(path)));
            }
        };
        // The timeout is posted before the scan starts, so a scan that never answers still ends in
        // a report.
        mMainHandler.postDelayed(fallback, SCAN_TIMEOUT_MS);
        MediaScannerConnection.scanFile(DZDazzleApplication.getAppContext(), new String[]{path}, new String[]{"image/gif"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String scanned, final Uri uri) {
                // The scan answers on another thread, so the work is reposted to reach the same
                // thread as the timeout.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMainHandler.removeCallbacks(fallback);
                        // A scan that returns no store uri falls back to the file's uri.
                        report(reported, path, uri != null ? uri : Uri.fromFile(new File(path)));
                    }
                });
            }
        });
    }

    private void report(boolean[] reported, String path, Uri uri) {
        if (reported[0]) {
            return;
        }
        reported[0] = true;
        // A cancel that arrives after encoding but before the scan finishes still deletes the file
        // and reports a null uri.
        if (mCancelled) {
            new File(path).delete();
            mListener.onGIFExporterComplete(path, null);
            return;
        }
        mListener.onGIFExporterComplete(path, uri);
    }
}
