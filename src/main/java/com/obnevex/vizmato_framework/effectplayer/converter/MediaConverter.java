/*
 * Converts a list of source clips one at a time into matching destination files on a background
 * thread and reports overall progress through a ConverterProgressCallback. The constructor checks
 * every source file and reads its rotation and duration up front; start() then runs
 * startConversion, which builds a Muxer with a video track and an audio track per clip and polls
 * them every 100 ms. Progress is the running sum of earlier clip durations plus the current clip's
 * track time, divided by the total duration. stop() only raises a flag that the polling loop
 * reads, so the callback is always informed from the conversion thread.
 */
package com.obnevex.vizmato_framework.effectplayer.converter;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaConverter {
    private static final boolean VERBOSE = false;
    private static final String TAG = "MediaConverter";
    private static final int PROGRESS_DELAY_MS = 100;

    private String[] mSourcePaths;
    private String[] mDestinationPaths;
    /**
     * Read once in the constructor; startConversion adds each finished clip's entry to
     * mTotalTimeStamp so later clips report progress past the earlier ones.
     */
    private long[] mSourceDurations;
    private int[] mSourceRotations;
    private int[] mWidths;
    private int[] mHeights;
    private boolean[] mNeedAudioConversion;
    private long mTotalDuration;
    private long mTotalTimeStamp = 0;
    /**
     * Last time sent to onProgress; starts at -1 so the first update is always delivered.
     */
    private long mCurrentTime = -1;
    private boolean mExtractComplete = false;
    private boolean mTotalExtractComplete = false;
    /**
     * Set when a source file is missing or the path arrays differ in length; start() and stop()
     * then do nothing.
     */
    private boolean mInvalid = false;
    private int mProcessedClipCount = 0;
    private ConverterProgressCallback mCallback;
    private Thread mConversionThread;
    private AtomicBoolean mStopConversion = new AtomicBoolean(false);

    private Muxer mMuxer = null;
    private Track mVideo = null;
    private Track mAudio = null;

    /**
     * @param sourcePath        string array containing the media paths of every clip.
     * @param destinationPath   string array containing paths for converted files
     * @param widths            width of the frames
     * @param heights           height of the frames
     * @param needAudioConversion indicates for every clip whether its audio has to be converted
     * @param callback          callback to get notified with progress and other status
     */
    public MediaConverter(String[] sourcePath, String[] destinationPath, int[] widths, int[]
            heights, boolean[] needAudioConversion, ConverterProgressCallback callback) {
        mSourcePaths = sourcePath;
        mSourceDurations = new long[mSourcePaths.length];
        mSourceRotations = new int[mSourcePaths.length];
        mWidths = widths;
        mHeights = heights;
        for (int i = 0; i < mSourcePaths.length; i++) {
            // Stops at the first missing file, leaving later rotations and durations unread and
            // the destinations, callback and audio flags unset.
            if (!(new File(mSourcePaths[i]).exists())) {
                mInvalid = true;
                return;
            } else {
                mSourceRotations[i] = MediaInfo.getRotation(mSourcePaths[i]);
                mSourceDurations[i] = MediaInfo.getDuration(mSourcePaths[i]);
                mTotalDuration += mSourceDurations[i];
            }
        }
        mDestinationPaths = destinationPath;
        if (mDestinationPaths.length != mSourcePaths.length) {
            mInvalid = true;
            return;
        }
        mCallback = callback;
        mNeedAudioConversion = needAudioConversion;
    }

    private long getCurrentTime() {
        // Averages the two tracks' positions, for example 3000 and 3200 give 3100.
        return (long) ((mVideo.getCurrentTime() + mAudio.getCurrentTime()) * 0.5f);
    }

    private boolean isValidState(Track t) {
        // -3 marks a track in an invalid state
        if (t.getState() == -3) {
            return false;
        }

        return true;
    }

    /**
     * Drops the references the conversion used; called once on every exit path of startConversion,
     * after the final callback.
     */
    private void release() {
        mCallback = null;
        if (mConversionThread != null) {
            mConversionThread = null;
        }
        mSourcePaths=null;
        mDestinationPaths=null;
        mSourceDurations=null;
        mSourceRotations=null;
    }

    private void startConversion() {
        System.currentTimeMillis();

        // Each clip gets its own Muxer, VideoTrack and AudioTrack2, and mStopConversion is also
        // checked between clips.
        for (int i = 0; i < mSourcePaths.length && !mStopConversion.get(); i++) {
            Exception error = null;
            mExtractComplete = false;
            mMuxer = null;
            mVideo = null;
            mAudio = null;

            try {
                mMuxer = Muxer.create(mDestinationPaths[i]);

                mVideo = new VideoTrack(mMuxer, mSourcePaths[i], mWidths[i], mHeights[i], mSourceRotations[i]);
                mVideo.start();

                mAudio = new AudioTrack2(mMuxer, mSourcePaths[i], mNeedAudioConversion[i]);
                mAudio.start();

                while (true) {
                    // Sampled before the end check, so a stop still gets one more progress update
                    boolean keepRunning = isValidState(mVideo) && isValidState(mAudio)
                            && !mStopConversion.get();

                    // State 0: the track has reached the end of its input
                    if (mVideo.getState() == 0 && mAudio.getState() == 0) {
                        mExtractComplete = true;
                        updateProgress();
                        break;
                    }

                    if (!mTotalExtractComplete) {
                        updateProgress();
                    } else {
                        if (mCallback != null) {
                            mCallback.onProgress(100);
                        }
                    }
                    Thread.sleep(PROGRESS_DELAY_MS);
                    if (!keepRunning) {
                        break;
                    }
                } // while

                // Records the index of the clip just finished, which onConversionFinished passes
                // on.
                mProcessedClipCount = i;
            } catch (Exception e) {
                error = e;
            } finally {
                // Runs even on failure, so the offset grows by the clip's duration either way;
                // with durations 4000 and 6000 and a second-clip track time of 3000,
                // updateProgress reports (3000 + 4000) * 100 / 10000 = 70.
                mTotalTimeStamp += mSourceDurations[i];
                if (i == mSourcePaths.length - 1 && mExtractComplete) {
                    mTotalExtractComplete = true;
                    if (mCallback != null) {
                        mCallback.onProgress(100);
                    }
                }

                // Tracks are released before the muxer is stopped and released.
                if (mVideo != null)
                    mVideo.release();
                if (mAudio != null)
                    mAudio.release();

                if (mMuxer != null) {
                    mMuxer.stop();
                    mMuxer.release();
                }

                // An incomplete clip removes every destination file, including those of clips
                // already finished.
                if (!mExtractComplete) {
                    for (String destinationPath : mDestinationPaths) {
                        new File(destinationPath).delete();
                    }
                }
            }

            // An exception reports failure immediately and returns without reaching the final
            // callback below.
            if (error != null) {
                if (mCallback != null)
                    mCallback.onConversionFinished(false, mProcessedClipCount);
                release();
                return;
            }

            if (!mExtractComplete)
                break;
        }

        // Reached after all clips finish, on a stop, or when a track goes invalid; the last clip's
        // completion flag decides success.
        if (mCallback != null)
            mCallback.onConversionFinished(mExtractComplete, mProcessedClipCount);

        release();
    }

    private void updateProgress() {
        long currentTime = getCurrentTime() + mTotalTimeStamp;
        // Skips the callback when the time has not changed since the last report.
        if (mCallback != null && mCurrentTime != currentTime) {
            mCurrentTime = currentTime;
            mCallback.onProgress((int) ((float) currentTime * 100 / mTotalDuration));
        }
    }

    /**
     * Starts the conversion on a new thread unless the converter is invalid. The thread calls
     * the onConversionFinished method after the extraction is done.
     */
    public void start() {
        if (mInvalid) {
            return;
        }

        mExtractComplete = false;
        mTotalExtractComplete = false;
        mStopConversion.set(false);
        mConversionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    runConversion(MediaConverter.this);
                }catch (Exception exce){
                    // Catches anything thrown out of startConversion so the listener still hears
                    // about failure.
                    if (getCallback(MediaConverter.this) != null)
                        getCallback(MediaConverter.this).onConversionFinished(false,
                                getProcessedClipCount(MediaConverter.this));
                }
            }
        }, "MainConverter");

        mConversionThread.start();
    }

    public void stop() {
        if (mInvalid) {
            return;
        }
        mStopConversion.set(true);
    }

    /**
     * Static accessors let the anonymous Runnable reach the converter's private state.
     */
    static ConverterProgressCallback getCallback(MediaConverter conversion) {
        return conversion.mCallback;
    }

    static int getProcessedClipCount(MediaConverter conversion) {
        return conversion.mProcessedClipCount;
    }

    static void runConversion(MediaConverter conversion) {
        conversion.startConversion();
    }
}
