/*
 * Decodes single frames from a video file into Bitmaps through a hardware MediaCodec that renders
 * onto an offscreen CodecOutputSurface. setupCodec must run first: it opens the first video track,
 * records rotation-corrected width and height and the duration in milliseconds, then configures
 * and starts the decoder. extractFrames reuses that extractor and decoder on each call: it seeks,
 * feeds samples until a frame at or after the requested time is rendered, reads the surface into a
 * Bitmap, and flushes the decoder. release frees the surface, decoder and extractor.
 */
package com.obnevex.cinema.mediaprocess;

import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.obnevex.vizmato.thumbnailgeneratorfragment.CodecOutputSurface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class ThumbnailGenerator {
    /**
     * TIMEOUT_USEC is the wait for each dequeue call, in microseconds (15 ms). TIMEOUT_EXE is the
     * total time budget for one extractFrames call, in milliseconds.
     */
    private static final int TIMEOUT_USEC = 15000;
    private static final int TIMEOUT_EXE = 1500;
    private static final boolean VERBOSE = false;
    private static final String TAG = "ThumbnailGenerator";


    /**
     * Shared BufferInfo that each dequeueOutputBuffer call refills with the size, flags and
     * timestamp of the buffer it returns.
     */
    private final MediaCodec.BufferInfo CODEC_BUFFER_INFO = new MediaCodec.BufferInfo();
    /**
     * Milliseconds. It stays at its previous value (0 initially) when the track format has no
     * duration.
     */
    private long mVideoDuration;
    private int mVideoHeight;
    private int mVideoWidth;

    private MediaCodec mDecoder = null;
    private CodecOutputSurface mOutputSurface = null;
    private MediaExtractor mExtractor = null;

    /**
     * Selects the video track.
     *
     * @return the track index.
     * @throws InvalidParameterException if no video track is found.
     */
    private int selectTrack(MediaExtractor extractor) {
        // Select the first video track we find, ignore the rest.
        int numTracks = extractor.getTrackCount();
        // Returns the first track whose MIME starts with "video/". For example, with audio at
        // index 0 and video at index 1, the result is 1.
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        throw new InvalidParameterException("No video track found");
    }

    /**
     * time is in microseconds, matching seekTo and presentationTimeUs. The result is null when the
     * time budget runs out, the stream ends before the target, the surface gets no image, or any
     * exception occurs.
     */
    public Bitmap extractFrames(long time) {
        boolean sawInputEOS = false;

        try {
            long startMs = System.currentTimeMillis();
            // Seeking to the sync frame at or before time lets the decoder rebuild the target.
            // Frames between that keyframe and the target are decoded and discarded by the loop
            // below.
            mExtractor.seekTo(time, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            while (true) {
                // Elapsed time is measured from startMs on each pass, so the whole feed and drain
                // loop shares one TIMEOUT_EXE budget.
                long guardMs = System.currentTimeMillis();
                if (!sawInputEOS) {
                    int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuf;
                        // getInputBuffer(index) is used above API level 23. Older levels index
                        // into the legacy getInputBuffers array.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            inputBuf = mDecoder.getInputBuffer(inputBufIndex);
                        } else {
                            inputBuf = mDecoder.getInputBuffers()[inputBufIndex];
                        }

                        if (inputBuf == null) {
                            // The continue skips the output drain for this pass, and the loop
                            // retries only while under budget.
                            if (guardMs - startMs < TIMEOUT_EXE) continue;
                            else return null;
                        }

                        int chunkSize = mExtractor.readSampleData(inputBuf, 0);
                        // A negative size means the extractor has no samples left.
                        if (chunkSize < 0) {
                            // End of stream -- send empty frame with EOS flag set.
                            mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawInputEOS = true;
                        } else {
                            // Passing the sample time through lets the decoded output carry it
                            // back in CODEC_BUFFER_INFO.presentationTimeUs for the target
                            // comparison.
                            long presentationTimeUs = mExtractor.getSampleTime();
                            mDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                    presentationTimeUs, 0 /*flags*/);
                            mExtractor.advance();
                        }
                    } else {
                        // No input buffer was free within TIMEOUT_USEC. The call gives up only
                        // once the total budget is spent.
                        if (guardMs - startMs >= TIMEOUT_EXE) return null;
                    }
                }

                int decoderStatus = mDecoder.dequeueOutputBuffer(CODEC_BUFFER_INFO, TIMEOUT_USEC);
                if (decoderStatus >= 0) {
                    // Zero-size output buffers carry no picture, so they are released without
                    // rendering.
                    boolean doRender = (CODEC_BUFFER_INFO.size != 0);

                    // End of stream was reached before a frame at or after time, for example when
                    // time is past the last frame. The flush leaves the decoder ready for the next
                    // seek.
                    if ((CODEC_BUFFER_INFO.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mDecoder.releaseOutputBuffer(decoderStatus, false);
                        mDecoder.flush();
                        return null;
                    }

                    // Each non-empty frame is rendered to the surface, so later frames overwrite
                    // earlier ones. The loop stops on the first rendered frame whose timestamp is
                    // at or after time. For example, with frames at 0, 33333 and 66666 us and time
                    // 50000, it breaks at 66666.
                    mDecoder.releaseOutputBuffer(decoderStatus, doRender);
                    if (CODEC_BUFFER_INFO.presentationTimeUs >= time && doRender) {
                        break;
                    }
                } else {
                    // Negative statuses, such as try-again or format and buffer changes, are not
                    // errors here. They only count against the time budget.
                    if (guardMs - startMs >= TIMEOUT_EXE) {
                        mDecoder.flush();
                        return null;
                    }
                }
            }

            // Waits for the frame released with render=true to reach the surface. If it never
            // arrives, no Bitmap is made.
            boolean isAvailable = mOutputSurface.awaitNewImage();
            if (!isAvailable) return null;

            mOutputSurface.drawImage();
            Bitmap output = mOutputSurface.saveFrame();

            // The flush empties the decoder but keeps it started, so the next extractFrames can
            // seek and decode again.
            mDecoder.flush();
            return output;

        } catch (Exception e) {
            // Any failure, including decoder state errors, ends in the null return below instead
            // of propagating.
            e.printStackTrace();
        }

        return null;
    }

    public long getVideoDuration() {
        return mVideoDuration;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Frees the surface, then the decoder, then the extractor. Each field is set to null, so
     * repeated calls do nothing. An IllegalStateException from stop is caught so the extractor is
     * still released.
     */
    public void release() {
        try {
            if (mOutputSurface != null) {
                mOutputSurface.release();
                mOutputSurface = null;
            }
            if (mDecoder != null) {
                try {
                    mDecoder.stop();
                    mDecoder.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mDecoder = null;
            }
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Throws FileNotFoundException for an unreadable path. IOException can come from setDataSource
     * or decoder creation, and InvalidParameterException when no video track exists.
     */
    public void setupCodec(String videoFilePath) throws IOException {
        File videoFile = new File(videoFilePath);


        if (!videoFile.canRead()) {
            throw new FileNotFoundException("Unable to read " + videoFile);
        }

        mExtractor = new MediaExtractor();
        mExtractor.setDataSource(videoFile.toString());
        int trackIndex = selectTrack(mExtractor);
        mExtractor.selectTrack(trackIndex);
        MediaFormat format = mExtractor.getTrackFormat(trackIndex);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoFilePath);
        String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // parseInt throws on a null or non-numeric rotation value, and that exception leaves
        // setupCodec before the decoder is created.
        int videoRotation = Integer.parseInt(rotation);
        mmr.release();
        // Swap width and height for videos rotated by 90 or 270 degrees.
        if (videoRotation == 90 || videoRotation == 270) {
            mVideoHeight = format.getInteger(MediaFormat.KEY_WIDTH);
            mVideoWidth = format.getInteger(MediaFormat.KEY_HEIGHT);
        } else {
            mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        }

        try {
            // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds. A missing
            // key throws, which is swallowed here.
            mVideoDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000l;
        } catch (Exception e) {
        }
        // Create a MediaCodec decoder, and configure it with the MediaFormat from the
        // extractor.  It's very important to use the format from the extractor because
        // it contains a copy of the CSD-0/CSD-1 codec-specific data chunks.

        mOutputSurface = new CodecOutputSurface(mVideoWidth, mVideoHeight);

        String decoderMime = format.getString(MediaFormat.KEY_MIME);
        mDecoder = MediaCodec.createDecoderByType(decoderMime);
        mDecoder.configure(format, mOutputSurface.getSurface(), null, 0);

        CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        // start must follow configure. extractFrames relies on the decoder already being started.
        mDecoder.start();
    }
}
