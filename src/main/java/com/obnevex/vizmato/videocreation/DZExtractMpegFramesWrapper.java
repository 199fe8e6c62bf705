/*
 * Decodes single video frames into thumbnail bitmaps. setupCodec opens the file's first video
 * track with a MediaExtractor, sizes a CodecOutputSurface from a timeline dimension resource and
 * starts a MediaCodec decoder that renders onto that surface. extractFrames then seeks to a
 * requested time, feeds samples to the decoder and, once a rendered frame qualifies, draws it and
 * saves it to a file. The extractor, decoder and surface are shared fields, so setupCodec must run
 * before extractFrames, and release frees all three and notifies the callback. Caught exceptions
 * in setup or extraction are reported through onFrameGenerationError.
 */
package com.obnevex.vizmato.videocreation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.thumbnailgeneratorfragment.CodecOutputSurface;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

/*EXTRACT MEPG(I FRAME) WRAPPER CLASS*/
public class DZExtractMpegFramesWrapper {
    private static final String TAG = "DZExtractMpegFramesWrapper";
    private static final boolean VERBOSE = false;
    /**
     * Wait for each dequeue call, in microseconds, which is the unit MediaCodec dequeue timeouts
     * use.
     */
    private static final int TIMEOUT_USEC = 15000;
    /**
     * Total time budget for one extractFrames call, in milliseconds, compared against differences
     * of System.currentTimeMillis.
     */
    private static final int TIMEOUT_EXE = 1500;
    private final String THUMBNAIL_DIRECTORY;
  /**
   * Reused by every dequeueOutputBuffer call; after each call it holds that buffer's size, flags
   * and presentation time.
   */
  private final MediaCodec.BufferInfo CODEC_BUFFER_INFO = new MediaCodec.BufferInfo();

  private MediaCodec mDecoder = null;
  private CodecOutputSurface mOutputSurface = null;
  private MediaExtractor mExtractor = null;
  /**
   * When true, seeks go to the sync frame before the target, and frames earlier than the target
   * are decoded but not kept, so the saved frame is the first one at or after the requested time.
   */
  private boolean mIsHighPrecision = false;
  private FrameManagerCallback mCallback;

  public DZExtractMpegFramesWrapper(String thumbnailDir, boolean isHighPrecision) {
    mIsHighPrecision = isHighPrecision;
    THUMBNAIL_DIRECTORY = thumbnailDir;
  }

    /**
     * Returns the index of the first track whose MIME type starts with video/, or -1 when there is
     * none.
     */
    private int selectTrack(MediaExtractor extractor) {
    int numTracks = extractor.getTrackCount();
    for (int i = 0; i < numTracks; i++) {
        MediaFormat format = extractor.getTrackFormat(i);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video/")) {
            return i;
        }
    }
    return -1;
}

    /**
     * Decodes the frame at the given presentation time and saves it as a thumbnail.
     *
     * @return Bitmap of the decoded frame, or null on failure or timeout
     */
    public Bitmap extractFrames(long frame) {
      Bitmap bitmap;
      File output = null;
      // The name embeds the requested time, so each requested time maps to its own file in the
      // thumbnail directory.
      output = new File(THUMBNAIL_DIRECTORY, "thm"+ frame + ".jgp");

      try {
          long startWhen = System.currentTimeMillis();
          if(mIsHighPrecision) {
              mExtractor.seekTo(frame, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
          } else {
              mExtractor.seekTo(frame, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
          }
          boolean inputDone = false;
          // Each pass queues at most one input sample and polls for at most one output buffer. The
          // loop ends when a frame is saved, the time budget runs out, awaitNewImage fails or an
          // exception is thrown.
          while (true) {
              long curWhen = System.currentTimeMillis();
              if (!inputDone) {
                  int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                  if (inputBufIndex >= 0) {
                      ByteBuffer inputBuf = mDecoder.getInputBuffer(inputBufIndex);
                      if (null != inputBuf) {
                          int chunkSize = mExtractor.readSampleData(inputBuf, 0);
                          // A negative size means the extractor has no more samples, so an empty
                          // end-of-stream buffer is queued and input stops for the rest of the
                          // call.
                          if (chunkSize < 0) {
                              mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                      MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                              inputDone = true;
                          } else {
                              long sampleTime = mExtractor.getSampleTime();
                              mDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                      sampleTime, 0 /*flags*/);
                              // Moves the extractor to the next sample so that the next pass reads
                              // new data.
                              mExtractor.advance();
                          }
                      } else {
                          if ((curWhen - startWhen) >= TIMEOUT_EXE) {
                              return null;
                          }
                          // continue skips the output poll for this pass and retries the input
                          // side.
                          continue;
                      }
                  } else {
                      // No input buffer was free within the wait; the call gives up after 1500 ms
                      // in total, and otherwise goes on to poll for output.
                      if ((curWhen - startWhen) >= TIMEOUT_EXE) {
                          return null;
                      }
                  }
              }
              int decoderStatus = mDecoder.dequeueOutputBuffer(CODEC_BUFFER_INFO, TIMEOUT_USEC);
              if (decoderStatus >= 0) {
                  // Empty buffers and the end-of-stream buffer are released without being
                  // rendered.
                  boolean doRender = (CODEC_BUFFER_INFO.size != 0);
                  if ((CODEC_BUFFER_INFO.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                      doRender = false;
                  }
                  // Releasing with render set to true sends the decoded image to the output
                  // surface that awaitNewImage waits on.
                  mDecoder.releaseOutputBuffer(decoderStatus, doRender);
                  // Frames before the target have already reached the surface but are not kept.
                  // For example, a seek to 2,000,000 µs that lands on a sync frame at 1,500,000 µs
                  // discards each frame until one at or after 2,000,000 µs arrives.
                  if (mIsHighPrecision && (CODEC_BUFFER_INFO.presentationTimeUs < frame))
                      doRender = false;
                  if (doRender) {
                      // If no new image arrives, the loop breaks and the method falls through to
                      // return null.
                      if(!mOutputSurface.awaitNewImage()) break;
                      mOutputSurface.drawImage();
                      bitmap = mOutputSurface.saveFrame(output.getPath());
                      // Flushing clears pending input and output, so the next call starts cleanly
                      // from its own seek.
                      mDecoder.flush();
                      return bitmap;
                  }
              } else {
                  // No output was ready; once 1500 ms have passed, the decoder is flushed so that
                  // it is ready for the next call.
                  if ((curWhen - startWhen) >= TIMEOUT_EXE) {
                      mDecoder.flush();
                      return null;
                  }
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
          // Reports the failure to the callback, if one is set, and then returns null.
          if(mCallback != null) mCallback.onFrameGenerationError();
      }
      return null;
    }

    /**
     * Frees the surface, then the decoder, then the extractor, and nulls each one so a repeated
     * call skips them. If stop throws an IllegalStateException, the decoder reference is still
     * cleared. The callback is told and then dropped.
     */
    public void release() {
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
    if(mCallback != null) mCallback.releaseExtractor();
    mCallback = null;
}

    /**
     * Opens the file, selects its first video track and prepares a decoder that draws onto a
     * surface sized for the timeline. Any exception is reported to the callback rather than
     * thrown.
     */
    public void setupCodec(String path, FrameManagerCallback callback) {
        Resources res = DZDazzleApplication.getAppContext().getResources();
        // Timeline frame width in pixels, taken from a dimension resource.
        int mTimelineFrameWidth = (int)res.getDimension(R.dimen.player_timeline_size);

       mCallback = callback;
      try {
          File inputFile = new File(path);
          if (!inputFile.canRead()) {
              throw new FileNotFoundException("Unable to read " + inputFile);
          }
          mExtractor = new MediaExtractor();
          mExtractor.setDataSource(inputFile.toString());
          int trackIndex = selectTrack(mExtractor);
          if (trackIndex < 0) {
              throw new InvalidParameterException("No video track found in " + inputFile);
          }
          mExtractor.selectTrack(trackIndex);
          MediaFormat mediaFormat = mExtractor.getTrackFormat(trackIndex);
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          retriever.setDataSource(path);
          String rotation =
                  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
          // parseInt throws if the rotation metadata is missing, which is caught below and
          // reported as a frame generation error.
          int imageRotation = Integer.parseInt(rotation);
          // Scale the frame height to the timeline width, taking the rotation into account
          int mTimelineFrameHeight;
          // For a 1920x1080 track rotated 90 degrees and a timeline width of 120, the height is
          // 1920*120/1080 = 213 after integer division; without rotation it would be 1080*120/1920
          // = 67.
          if (imageRotation == 90 || imageRotation == 270) {
              mTimelineFrameHeight = (mediaFormat.getInteger(MediaFormat.KEY_WIDTH) * mTimelineFrameWidth)/ (mediaFormat.getInteger(MediaFormat.KEY_HEIGHT));
          } else {
              mTimelineFrameHeight = (mediaFormat.getInteger(MediaFormat.KEY_HEIGHT) * mTimelineFrameWidth) / (mediaFormat.getInteger(MediaFormat.KEY_WIDTH));
          }
          mOutputSurface = new CodecOutputSurface(mTimelineFrameWidth, mTimelineFrameHeight, 0);
          mDecoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
          try {
              // Binds the decoder's output to the CodecOutputSurface, so decoded frames are
              // rendered there instead of read from buffers.
              mDecoder.configure(mediaFormat, mOutputSurface.getSurface(), null, 0);
          } catch (Exception e) {
              // ignore codec configure
          }
          CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
          // start must follow configure before any buffers can be dequeued in extractFrames.
          mDecoder.start();
      } catch (Exception e) {
          if(mCallback != null) mCallback.onFrameGenerationError();
      }
    }

    /**
     * Interface to send Message to FrameCaptureManager
     */
    public interface FrameManagerCallback {
        void onFrameReceived(Bitmap bitmap, String filePath, int position);
        /**
         * Called by setupCodec and extractFrames when they catch an exception.
         */
        void onFrameGenerationError();
        /**
         * Called from release after the codec resources have been freed.
         */
        void releaseExtractor();
        boolean checkForFrameVisibility(long startUs);
    }

    public void removeCallback() {

    }
}
