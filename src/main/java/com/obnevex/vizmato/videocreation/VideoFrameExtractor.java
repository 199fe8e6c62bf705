/*
 * Decodes single video frames into small bitmaps by feeding a MediaExtractor's video samples into
 * a MediaCodec decoder that renders onto a FrameGrabber surface. open must run first to build the
 * extractor, grabber and decoder. getFrameAt then seeks, decodes until one frame is rendered, and
 * has the grabber capture it. release tears all three down and tells the listener. Errors inside
 * open or getFrameAt go to the listener's onFrameGenerationError rather than being thrown.
 */
package com.obnevex.vizmato.videocreation;

import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import app.thumbnail.FrameGrabber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class VideoFrameExtractor {
    /**
     * Reused by every dequeueOutputBuffer call, so it only describes the most recent output
     * buffer.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec codec = null;
    private FrameGrabber thumbnailWriter = null;
    private MediaExtractor extractor = null;
    private ExtractorListener listener;
    private final String outputDir;
    /**
     * Chooses the seek mode: either the previous sync frame followed by decoding forward to the
     * requested time, or the nearest sync frame taken as it is.
     */
    private boolean usePreviousSync;

    public interface ExtractorListener {
        void onFrameReceived(Bitmap bitmap, String filename, int frameNo);

        void onFrameGenerationError();

        void releaseExtractor();

        boolean checkForFrameVisibility(long time);
    }

    public VideoFrameExtractor(String outDir, boolean previousSync) {
        usePreviousSync = previousSync;
        outputDir = outDir;
    }

    /**
     * Returns the index of the first track whose MIME type starts with video/, or -1 when there is
     * none.
     */
    private int getTrackIdx(MediaExtractor ext) {
        int trackCount = ext.getTrackCount();
        for (int i = 0; i < trackCount; ++i) {
            MediaFormat format = ext.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The time is in microseconds, as used by seekTo and presentationTimeUs. The whole call shares
     * one 1500 ms budget measured from entry, each dequeue waits at most 15 ms, and running past
     * the budget ends with null.
     */
    public Bitmap getFrameAt(long time) throws IOException {
        try {
            boolean mIsEndOfStream = false;
            long startTime = System.currentTimeMillis();
            boolean eosReceived = false;

            if (usePreviousSync)
                extractor.seekTo(time, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            else
                extractor.seekTo(time, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            while (!eosReceived) {
                long now = System.currentTimeMillis();

                if (!mIsEndOfStream) {
                    int inputBufIndex = codec.dequeueInputBuffer(15000L);
                    if (inputBufIndex >= 0) {
                        ByteBuffer buffer;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            buffer = codec.getInputBuffer(inputBufIndex);
                        else
                            buffer = codec.getInputBuffers()[inputBufIndex];
                        if (buffer == null) {
                            if (now - startTime >= 1500)
                                return null;
                            continue;
                        }

                        int sampleSize = extractor.readSampleData(buffer, 0);
                        if (sampleSize < 0) {
                            // A negative size means the extractor has no more samples, so an empty
                            // end-of-stream buffer is queued and no further input is fed.
                            codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            mIsEndOfStream = true;
                        } else {
                            long sampleTime = extractor.getSampleTime();
                            codec.queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, 0);
                            extractor.advance();
                        }
                    } else {
                        if (now - startTime >= 1500)
                            return null;
                    }
                }

                int decoderStatus = codec.dequeueOutputBuffer(bufferInfo, 15000L);
                if (decoderStatus < 0) {
                    if (now - startTime >= 1500) {
                        codec.flush();
                        return null;
                    }
                    continue;
                } else {
                    // Only buffers with data and without the end-of-stream flag are rendered to
                    // the grabber's surface. Once end of stream has come out, nothing more arrives
                    // and the loop ends through the timeout.
                    boolean doRender = bufferInfo.size != 0;
                    boolean isEOS = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (isEOS)
                        doRender = false;

                    codec.releaseOutputBuffer(decoderStatus, doRender);

                    // With previous-sync seeking, frames before the requested time are passed over
                    // so decoding moves forward from the sync frame to the target.
                    if (usePreviousSync && bufferInfo.presentationTimeUs < time)
                        continue;
                    if (!doRender)
                        continue;

                    eosReceived = true;
                }
            }

            // Waits for the rendered frame to reach the grabber before its texture is updated and
            // the frame is read into a bitmap saved under a name built from the time.
            if (!thumbnailWriter.awaitFrame())
                return null;

            File f = new File(outputDir, "thm" + time + ".jgp");
            thumbnailWriter.updateTexture();
            Bitmap bmp = thumbnailWriter.captureFrame(f.getPath());
            // Flushing clears decoder state so the next call's seek starts from fresh input.
            codec.flush();
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFrameGenerationError();
        }
        return null;
    }

    public void pause() {

    }

    /**
     * Releases the grabber, the decoder and the extractor in that order and clears each field, so
     * a second call leaves them alone. The listener is told, then dropped.
     */
    public void release() {
        if (thumbnailWriter != null) {
            thumbnailWriter.release();
            thumbnailWriter = null;
        }

        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            codec = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        if (listener != null)
            listener.releaseExtractor();
        listener = null;
    }

    public void open(String filePath, ExtractorListener listener) throws IOException {
        int posterSize = (int) (DZDazzleApplication.getAppContext().getResources().getDimension(R.dimen.player_timeline_size));
        this.listener = listener;

        try {
            File inputFile = new File(filePath);
            if (!inputFile.canRead())
                throw new FileNotFoundException("Unable to read " + inputFile);

            extractor = new MediaExtractor();
            extractor.setDataSource(inputFile.toString());

            int trackIndex = getTrackIdx(extractor);
            if (trackIndex < 0) {
                throw new InvalidParameterException("No video track found in " + inputFile);
            }

            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            int degrees = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int videoHeight, videoWidth;
            // With a 90 or 270 degree rotation, the track's width and height are swapped so the
            // poster follows the displayed frame.
            videoHeight = (degrees == 90 || degrees == 270) ? format.getInteger(MediaFormat.KEY_WIDTH) : format.getInteger(MediaFormat.KEY_HEIGHT);
            videoWidth = (degrees == 90 || degrees == 270) ? format.getInteger(MediaFormat.KEY_HEIGHT) : format.getInteger(MediaFormat.KEY_WIDTH);
            float orientationFix = 0;

            // Older releases do not apply the rotation on the decoder surface
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // On those releases the grabber is given a quarter turn, with opposite signs for
                // 90 and 270 degrees.
                if (degrees == 90)
                    orientationFix = -1.570795f;
                else if (degrees == 270)
                    orientationFix = 1.570795f;
            }

            // Height keeps the displayed ratio at the fixed poster width. A 1920 by 1080 track
            // rotated 90 degrees with a poster width of 100 gives 1920 * 100 / 1080 = 177 after
            // integer division.
            int posterHeight = (videoHeight * posterSize) / videoWidth;
            thumbnailWriter = new FrameGrabber(posterSize, posterHeight, orientationFix);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            try {
                // The decoder renders into the grabber's surface, which is how getFrameAt's
                // rendered buffers reach captureFrame.
                codec.configure(format, thumbnailWriter.getSurface(), null, 0);
            } catch (Exception ignored) {
            }
            CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            codec.start();
        } catch (Exception e) {
            if (this.listener != null)
                this.listener.onFrameGenerationError();
        }
    }
}
