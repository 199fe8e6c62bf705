/*
 * Converts source clips one after another on a background thread, each into its own destination
 * file, and reports combined progress and a final result through the callback. For each clip, a
 * muxer is shared by a video effect track and an audio track. Both are started and then polled
 * every 100 ms until both report state 0, one reports state -3, or a stop is requested. Progress
 * is the average track position plus the durations of earlier clips, divided by the total duration
 * of all clips. Any incomplete clip or exception ends the run.
 */
package com.obnevex.vizmato.effectplayer.converter;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaConverter {

    private static final String TAG = "MediaConverter";
    private static final boolean VERBOSE = false;

    private FlavourFactory mVideo;
    private FlavourFactory mAudio;
    private Muxer mMuxer;
    private String[] mSourcePaths;
    private long[] mSourceDurations;
    private int[] mSourceRotations;
    private String[] mDestinationPaths;
    private boolean[] mNeedAudioConversion;
    private int[] mWidths;
    private int[] mHeights;
    private ConverterProgressCallback mCallback;
    private Thread mConversionThread;
    /**
     * Set when both tracks of the current clip reach state 0; it decides whether the next clip
     * runs, whether outputs are deleted, and the final status.
     */
    private boolean mExtractComplete = false;
    private boolean mTotalExtractComplete = false;
    /**
     * Set when a source file is missing or the destination count differs from the source count;
     * start() and stop() then do nothing.
     */
    private boolean mInvalid = false;
    private int mProcessedClipCount = 0;

    /**
     * Sum of all source durations; the denominator of every percentage.
     */
    private long mTotalDuration = 0;
    /**
     * Durations of clips already processed, added to the current clip's position so progress spans
     * the whole list.
     */
    private long mTotalTimeStamp = 0;
    /**
     * Last absolute position reported, so an unchanged position is not sent again.
     */
    private long mCurrentTime = -1;

    private static final int PROGRESS_DELAY_MS = 100;

    /**
     * Atomic because stop() writes it from the caller's thread while the conversion thread reads
     * it.
     */
    private AtomicBoolean mStopConversion = new AtomicBoolean(false);

    public MediaConverter(String[] sourcePaths, String[] destPaths, int[] widths, int[] heights, boolean[] needAudioConversion, ConverterProgressCallback callback) {
        mMuxer = null;
        mVideo = null;
        mAudio = null;

        mSourcePaths = sourcePaths;
        mSourceDurations = new long[sourcePaths.length];
        mSourceRotations = new int[sourcePaths.length];

        mWidths = widths;
        mHeights = heights;

        // A missing source returns before destinations and callback are stored, leaving the
        // instance unusable.
        for (int index = 0; index < mSourcePaths.length; index++) {
            File sourceFile = new File(sourcePaths[index]);
            if (!sourceFile.exists()) {
                mInvalid = true;
                return;
            }

            mSourceRotations[index] = MediaInfo.getRotation(sourcePaths[index]);

            mSourceDurations[index] = MediaInfo.getDuration(sourcePaths[index]);
            mTotalDuration += mSourceDurations[index];
        }

        mDestinationPaths = destPaths;

        // The destination count is checked only after every source has been probed.
        if (destPaths.length != sourcePaths.length) {
            mInvalid = true;
            return;
        }

        mCallback = callback;
        mNeedAudioConversion = needAudioConversion;
    }

    private long getCurrentTime() {
        // Averages the two track positions; for example, video at 4000 and audio at 6000 give
        // 5000.
        return (long) (0.5f * (mVideo.getPresentationTime() + mAudio.getPresentationTime()));
    }

    // state -3 marks a failed track
    private boolean isValidState(FlavourFactory flavour) {
        return flavour.getState() != -3;
    }

    private void release() {
        mCallback = null;
        if (mConversionThread != null) {
            mConversionThread = null;
        }
        mSourcePaths = null;
        mDestinationPaths = null;
        mSourceDurations = null;
        mSourceRotations = null;
    }

    public void start() {
        if (mInvalid) return;

        mExtractComplete = false;
        mTotalExtractComplete = false;
        mStopConversion.set(false);
        // Any exception escaping the conversion becomes a failed finish callback.
        mConversionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startConversion();
                } catch (Exception e) {
                    if (mCallback != null)
                        mCallback.onConversionFinished(false, mProcessedClipCount);
                }
            }
        }, "MainConverter");

        mConversionThread.start();
    }

    public void stop() {
        if (mInvalid) return;

        // Only raises the flag; the polling loop sees it within one sleep interval, and unless
        // both tracks have already finished, the clip is left incomplete.
        mStopConversion.set(true);
    }

    private void startConversion() {

        long dTime = System.currentTimeMillis();

        for (int index = 0; index < mSourcePaths.length; index++) {
            // A stop requested between clips ends the run before the next clip starts.
            if (mStopConversion.get()) {
                break;
            }
            Exception exception = null;
            mExtractComplete = false;
            // Cleared on each pass so the finally block stops only objects created for this clip.
            mMuxer = null;
            mVideo = null;
            mAudio = null;
            try {
                mMuxer = Muxer.create(mDestinationPaths[index]);

                mVideo = new VideoEffectFilter20(mMuxer, mSourcePaths[index], mWidths[index], mHeights[index], mSourceRotations[index]);
                mVideo.start();

                mAudio = new AudioTrackConverter(mMuxer, mSourcePaths[index], mNeedAudioConversion[index]);
                mAudio.start();

                while (true) {
                    // validity is sampled before the end-of-stream check, so one more progress update runs after a failure or stop
                    boolean isRunning = isValidState(mVideo) && isValidState(mAudio) && !mStopConversion.get();

                    // state 0: both tracks have been fully extracted
                    if ((mVideo.getState() == 0) && (mAudio.getState() == 0)) {
                        mExtractComplete = true;
                        updateProgress();
                        break;
                    }

                    if (!mTotalExtractComplete)
                        updateProgress();
                    else {
                        if (mCallback != null)
                            mCallback.onProgress(100);
                    }

                    Thread.sleep(PROGRESS_DELAY_MS);

                    if (!isRunning)
                        break;
                }

                // Holds the zero-based index of this clip once its polling loop ends without an
                // exception.
                mProcessedClipCount = index;

            } catch (Exception e) {
                exception = e;
            } finally {
                // Moves the time offset to the start of the next clip.
                mTotalTimeStamp += mSourceDurations[index];

                // Only the last clip, when fully extracted, forces a final 100 percent.
                if ((index == mSourcePaths.length - 1) && mExtractComplete) {
                    mTotalExtractComplete = true;
                    if (mCallback != null) mCallback.onProgress(100);
                }

                if (mVideo != null)
                    mVideo.stop();
                if (mAudio != null)
                    mAudio.stop();
                if (mMuxer != null) {
                    mMuxer.stop();
                    mMuxer.release();
                }

                // An incomplete clip removes every destination file, including those written for
                // earlier clips.
                if (!mExtractComplete) {
                    for (String outputPath : mDestinationPaths)
                        new File(outputPath).delete();
                }
            }

            // A complete clip moves on to the next; an incomplete one without an exception (stop
            // requested or track state -3) ends the loop.
            if (exception == null) {
                if (mExtractComplete)
                    continue;
                break;
            } else {
                // The rethrown exception always lands in the catch, which reports failure with the
                // count so far and releases state.
                try {
                    throw exception;
                } catch (Exception e) {
                    if (mCallback != null)
                        mCallback.onConversionFinished(false, mProcessedClipCount);
                    release();
                    return;
                }
            }
        }

        // Reached after a stop, an incomplete clip or all clips; the status is whether the last
        // clip attempted was fully extracted.
        if (mCallback != null)
            mCallback.onConversionFinished(mExtractComplete, mProcessedClipCount);
        release();
    }

    private void updateProgress() {
        long currentTime = getCurrentTime() + mTotalTimeStamp;
        // Example: a total of 20000 over two clips of 10000 each, with the second clip at average
        // 5000, gives 15000 and reports 75.
        if (mCallback != null && mCurrentTime != currentTime) {
            mCurrentTime = currentTime;
            mCallback.onProgress((int) ((currentTime * 100.0f) / mTotalDuration));
        }
    }
}
