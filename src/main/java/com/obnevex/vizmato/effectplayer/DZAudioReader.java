/*
 * Reads audio for a multi-clip movie by driving one DZAudioExtractor at a time. A TimeStampFlatter
 * maps each sample's clip-local timestamp onto the movie timeline. Extractor events go to the
 * private mAudioCallbackHandler, which rewrites timestamps and drops samples outside the current
 * segment. At a segment's end it asks the flatter whether to seek, move on or finish, then
 * forwards events to the caller's DZAudioSampleCallback. setupDecoder must run before
 * doExtraction, because it opens the first clip and creates the silence generator.
 */
package com.obnevex.vizmato.effectplayer;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.model.GDMovie;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class DZAudioReader {
    private static final String TAG = DZAudioReader.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * The caller's callback; extractor events reach it only after passing through
     * mAudioCallbackHandler.
     */
    private final DZAudioSampleCallback AUDIO_CALLBACK;
    private final int MEDIA_INDEX_COUNT;
    private final TimeStampFlatter mTimeStampFlatter;
    private DZAudioExtractor AUDIO_EXTRACTOR;
    private SilenceDataGenerator SILENCE_DATA_GENERATOR;
    private boolean mIsResettingSource;
    private boolean isPlaying;
    private boolean mIsSeeking;
    private boolean mIsSwitching;
    /**
     * Clip-local timestamp of the last sample, compared with the segment end offset to detect a
     * segment end; it is reset to 0 on seek and to -1 once an end has been handled.
     */
    private long mCurrentTimeStamp;
    private boolean mIsSilenceData;

    DZAudioReader(GDMovie gdMovie, DZAudioSampleCallback audioCallbackHandler) {
        MEDIA_INDEX_COUNT = gdMovie.getClipCount() - 1;
        AUDIO_CALLBACK = audioCallbackHandler;
        mIsSwitching = false;
        mTimeStampFlatter = new TimeStampFlatter(gdMovie);
        // mAudioCallbackHandler is a field initializer, so it has already run by the time the
        // constructor body hands it to the extractor.
        AUDIO_EXTRACTOR = new DZAudioExtractor(mAudioCallbackHandler, 0);
    }

    private boolean extractSilenceData() {
        SILENCE_DATA_GENERATOR.generate(1);
        if (mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
            Log.e(TAG, "Audio reached end of segment " + mCurrentTimeStamp + ">=" + mTimeStampFlatter.currentSegmentEndOffset);
            mAudioCallbackHandler.audioReachedEndOfStream();
        }
        return !isPlaying;
    }

    /**
     * Result 2 advances clip and segment in the flatter and seeks the existing extractor; any
     * other result stops that extractor and builds a new one on the next clip's file, starting
     * from the flatter's seek time.
     */
    private void switchTrack(int seekResult) {
        if (seekResult == 2) {
            mTimeStampFlatter.getNextClip();
            mTimeStampFlatter.getNextSegment();
            AUDIO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
        } else {
            try {
                mIsSwitching = true;
                AUDIO_EXTRACTOR.stopDecoding();
                mTimeStampFlatter.getNextSegment();
                mTimeStampFlatter.getNextClip();
                try {
                    // keeps the IOException handler below valid
                    if (false) {
                        throw (IOException) null;
                    }
                    mCurrentTimeStamp = 0;
                    AUDIO_EXTRACTOR = new DZAudioExtractor(mAudioCallbackHandler, 0);
                    AUDIO_EXTRACTOR.setup(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
                    long startTime = mTimeStampFlatter.getSeekTime();
                    AUDIO_EXTRACTOR.seekTo(startTime);
                } catch (IOException | InvalidParameterException e) {
                    e.printStackTrace();
                    isPlaying = false;
                    AUDIO_CALLBACK.audioReachedEndOfStream();
                }
            } finally {
                // Runs even if switching throws, so later seeks and end-of-stream events are not
                // ignored forever.
                mIsSwitching = false;
            }
        }
    }

    public void cleanup() {
        AUDIO_EXTRACTOR.cleanup();
    }

    /**
     * Returns true once isPlaying is false, telling the caller to stop pumping extraction.
     */
    boolean doExtraction() {
        if (mIsSilenceData) {
            return extractSilenceData();
        } else {
            AUDIO_EXTRACTOR.doExtraction();
            // preAudioRender moves mCurrentTimeStamp to at least the end offset when it sees a
            // sample past the segment end, so this check then fires the segment transition.
            if (mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
                Log.e(TAG, "Audio reached end of segment " + mCurrentTimeStamp + ">=" + mTimeStampFlatter.currentSegmentEndOffset);
                mAudioCallbackHandler.audioReachedEndOfStream();
            }
            return !isPlaying;
        }
    }

    public void seekTo(long startPlayback) {
        mCurrentTimeStamp = 0;
        if (mIsSwitching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return;
        }
        mIsSeeking = true;
        // Result 1 keeps the target in the current source, so only a seek is needed; every other
        // result goes through switchTrack.
        int seekResult = mTimeStampFlatter.seekTo(startPlayback);
        if (seekResult == 1) {
            if (mIsSilenceData) {
                SILENCE_DATA_GENERATOR.seekTo(startPlayback);
            } else {
                AUDIO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
            }
            mIsSeeking = false;
        } else {
            switchTrack(seekResult);
            mIsSeeking = false;
        }
    }

    /**
     * Opens the first clip, seeks to its first segment's start, creates the silence generator
     * sized to that clip's duration, and marks playback active.
     */
    void setupDecoder() {
        String mediaPath = mTimeStampFlatter.getNextClip().getMediaPath();
        long startTime = mTimeStampFlatter.getNextSegment().getStartTime();
        AUDIO_EXTRACTOR.setup(new File(mediaPath));
        AUDIO_EXTRACTOR.seekTo(startTime);

        SILENCE_DATA_GENERATOR = new SilenceDataGenerator(DZEffectsPlayer.getMediaDuration(mediaPath), AUDIO_CALLBACK);
        SILENCE_DATA_GENERATOR.seekTo(startTime);
        isPlaying = true;
    }

    void stopDecoding() {
        AUDIO_EXTRACTOR.stopDecoding();
    }

    private final DZAudioSampleCallback mAudioCallbackHandler = new DZAudioSampleCallback() {
        @Override
        public void audioReachedEndOfStream() {
            // Ignored during a seek or switch so that events raised by those repositioning steps
            // do not advance the flatter a second time.
            if (mIsSeeking || mIsSwitching) return;
            // -1 keeps doExtraction's end-of-segment check false until a new sample arrives.
            mCurrentTimeStamp = -1;
            int seekResult = mTimeStampFlatter.handleEndOfSegment();
            // Result 4 is forwarded to the caller as the end of the stream.
            if (seekResult == 4) {
                AUDIO_CALLBACK.audioReachedEndOfStream();
            } else {
                switchTrack(seekResult);
            }
        }

        @Override
        public void onReleaseAudioDecoder(int trackIndex) {
            // A pending source reset consumes one release event without informing the caller.
            if (mIsResettingSource) {
                mIsResettingSource = false;
                Log.v(TAG, "DZAudioExtractor::onReleaseAudioDecoder");
            } else if (!mIsSeeking && !mIsSwitching) {
                isPlaying = false;
                AUDIO_CALLBACK.onReleaseAudioDecoder(trackIndex);
            }
        }

        @Override
        public void outputFormatChanged(MediaFormat newFormat) {
            AUDIO_CALLBACK.outputFormatChanged(newFormat);
        }

        @Override
        public void postAudioRender() {
            AUDIO_CALLBACK.postAudioRender();
        }

        @Override
        public void preAudioRender(byte[] buffer, int trackIndex, int size, long presentationTimeUs, int flag) {
            mCurrentTimeStamp = presentationTimeUs;
            // Movie time = pts + segmentStartTime - segmentStartOffset; for example, a segment
            // placed at movie time 5,000,000 us and cut from clip offset 2,000,000 us turns sample
            // pts 2,500,000 into 5,500,000.
            presentationTimeUs = presentationTimeUs + mTimeStampFlatter.currentSegmentStartTime - mTimeStampFlatter.currentSegmentStartOffset;
            if (presentationTimeUs > mTimeStampFlatter.currentSegmentEndTime) {
                Log.d(TAG, "reached end of segment lets step out");
                // A sample past the segment end is dropped, and the clip time is pushed to the end
                // offset plus the start time so the next doExtraction treats the segment as
                // finished.
                mCurrentTimeStamp = mTimeStampFlatter.currentSegmentEndOffset + mTimeStampFlatter.currentSegmentStartTime;
            } else if (presentationTimeUs > mTimeStampFlatter.currentSegmentStartTime) {
                AUDIO_CALLBACK.preAudioRender(buffer, trackIndex, size, presentationTimeUs, flag);
            }
        }
    };

    public interface DZAudioSampleCallback {
        void audioReachedEndOfStream();

        void onReleaseAudioDecoder(int trackIndex);

        void outputFormatChanged(MediaFormat newFormat);

        void postAudioRender();

        void preAudioRender(byte[] buffer, int trackIndex, int size, long presentationTimeUs, int flag);
    }
}
