/*
 * Drives audio decoding for a multi-clip movie. It maps each clip's sample timestamps onto the
 * movie timeline and passes only samples inside the current segment to the caller's callback. An
 * inner callback handler sits between the DZAudioExtractor and the caller's DZAudioSampleCallback,
 * and it shares the seeking, switching and playing flags with the reader's own methods.
 * setupDecoder runs first, and after that doExtraction is called until it returns true. At the end
 * of a segment, TimeStampFlatter's result decides whether the movie ends, the open clip is seeked,
 * or the extractor is rebuilt on another clip.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.model.GDMovie;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

@SuppressWarnings("WeakerAccess")
public class DZAudioReader {
    private static final String TAG = DZAudioReader.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private final DZAudioSampleCallback AUDIO_CALLBACK;
    private final int MEDIA_INDEX_COUNT;
    /**
     * Filters extractor events. While a seek or clip switch is running, end-of-stream and release
     * events belong to that operation and are not forwarded.
     */
    private final DZAudioSampleCallback mAudioCallbackHandler = new DZAudioSampleCallback() {
        @Override
        public void audioReachedEndOfStream() {
            if (!mIsSeeking && !mIsSwitching) {
                mCurrentTimeStamp = -1;
                // A result of 4 ends the movie; any other value goes to switchTrack to move on to
                // the next segment.
                int deviation = mTimeStampFlatter.handleEndOfSegment();
                if (deviation == 4)
                    AUDIO_CALLBACK.audioReachedEndOfStream();
                else
                    switchTrack(deviation);
            }
        }

        @Override
        public void onReleaseAudioDecoder(int id) {
            // mIsResettingSource swallows one release event and then clears itself.
            if (mIsResettingSource) {
                mIsResettingSource = false;
                Log.v(TAG, "DZAudioExtractor::onReleaseAudioDecoder");
                return;
            }

            if (!mIsSeeking && !mIsSwitching) {
                isPlaying = false;
                AUDIO_CALLBACK.onReleaseAudioDecoder(id);
            }
        }

        @Override
        public void outputFormatChanged(MediaFormat format) {
            AUDIO_CALLBACK.outputFormatChanged(format);
        }

        @Override
        public void postAudioRender() {
            AUDIO_CALLBACK.postAudioRender();
        }

        @Override
        public void preAudioRender(byte[] buffer, int chunkSize, int markerPositionInFrames, long timestamp, int frameSkipCounter) {

            mCurrentTimeStamp = timestamp;
            // Maps a clip timestamp onto the movie timeline. Example: clip time 5,000,000 in a
            // segment with start offset 4,000,000, placed at movie time 2,000,000, gives
            // 3,000,000.
            long totalTime = timestamp + mTimeStampFlatter.currentSegmentStartTime - mTimeStampFlatter.currentSegmentStartOffset;
            // Samples past the segment end are dropped, and so are samples at or before the
            // segment start, because only the else-if branch forwards.
            if (totalTime > mTimeStampFlatter.currentSegmentEndTime) {
                Log.d(TAG, "reached end of segment lets step out");
                // The clip timestamp is pushed to end offset plus segment start time. For a
                // non-negative start time this is at least currentSegmentEndOffset, so the check
                // after extraction raises end of segment.
                mCurrentTimeStamp = mTimeStampFlatter.currentSegmentEndOffset + mTimeStampFlatter.currentSegmentStartTime;
            } else if (totalTime > mTimeStampFlatter.currentSegmentStartTime)
                AUDIO_CALLBACK.preAudioRender(buffer, chunkSize, markerPositionInFrames, totalTime, frameSkipCounter);
        }
    };
    private final TimeStampFlatter mTimeStampFlatter;
    private DZAudioExtractor AUDIO_EXTRACTOR;
    private boolean isPlaying;
    private long mCurrentTimeStamp;
    private boolean mIsSilenceData;
    private boolean mIsSeeking;
    private boolean mIsResettingSource;
    private EmptyAudioSegment SILENCE_DATA_GENERATOR;
    private boolean mIsSwitching;

    DZAudioReader(GDMovie movie, DZAudioSampleCallback callbackHandler) {
        MEDIA_INDEX_COUNT = movie.getClipCount() - 1;
        AUDIO_CALLBACK = callbackHandler;
        mIsSwitching = false;
        mTimeStampFlatter = new TimeStampFlatter(movie);
        AUDIO_EXTRACTOR = new DZAudioExtractor(mAudioCallbackHandler, 0);
    }

    /**
     * Produces silence in place of decoded audio, one step per call, and then runs the same
     * end-of-segment check as doExtraction.
     */
    private boolean extractSilenceData() {
        SILENCE_DATA_GENERATOR.extractSamples(1);
        if (mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
            Log.e(TAG, "Audio reached end of segment " + mCurrentTimeStamp + ">=" + mTimeStampFlatter.currentSegmentEndOffset);
            mAudioCallbackHandler.audioReachedEndOfStream();
        }
        return !isPlaying;
    }

    /**
     * Deviation 2 keeps the current extractor and only seeks it to the next segment's position.
     * Any other value stops the extractor and builds a new one on the next clip. mIsSwitching
     * stays set for that whole span so events from the stopped decoder are ignored, and the
     * finally block clears it even when an unchecked exception escapes.
     */
    private void switchTrack(int deviation) {
        if (deviation == 2) {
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
                    mCurrentTimeStamp = 0;
                    AUDIO_EXTRACTOR = new DZAudioExtractor(mAudioCallbackHandler, 0);
                    AUDIO_EXTRACTOR.setup(new File(mTimeStampFlatter.getNextClip().getMediaPath()));
                    AUDIO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
                } catch (IOException | InvalidParameterException e) {
                    // If the next clip cannot be opened, playback ends: isPlaying is cleared so
                    // doExtraction returns true, and end of stream is reported.
                    e.printStackTrace();
                    isPlaying = false;
                    AUDIO_CALLBACK.audioReachedEndOfStream();
                }
            } finally {
                mIsSwitching = false;
            }
        }
    }

    public void cleanup() {
        AUDIO_EXTRACTOR.cleanup();
    }

    /**
     * Returns true once isPlaying is false, which the decoder-release handler or a failed clip
     * switch sets. Before returning, it reports end of segment when the clip timestamp has reached
     * the segment's end offset.
     */
    boolean doExtraction() {
        if (mIsSilenceData)
            return extractSilenceData();
        AUDIO_EXTRACTOR.doExtraction();
        if (mCurrentTimeStamp >= mTimeStampFlatter.currentSegmentEndOffset) {
            Log.e(TAG, "Audio reached end of segment " + mCurrentTimeStamp + ">=" + mTimeStampFlatter.currentSegmentEndOffset);
            mAudioCallbackHandler.audioReachedEndOfStream();
        }
        return !isPlaying;
    }

    /**
     * mCurrentTimeStamp is cleared even when the seek is ignored during a switch. Deviation 1
     * keeps the open source, so the silence generator gets the movie time while the extractor gets
     * the clip seek time from TimeStampFlatter.
     */
    public void seekTo(long time) {
        mCurrentTimeStamp = 0;

        if (mIsSwitching) {
            Log.w(TAG, "seekTo: seek called while switching");
            return;
        }
        mIsSeeking = true;
        int deviation = mTimeStampFlatter.seekTo(time);
        if (deviation == 1) {
            if (mIsSilenceData)
                SILENCE_DATA_GENERATOR.seekTo(time);
            else
                AUDIO_EXTRACTOR.seekTo(mTimeStampFlatter.getSeekTime());
            mIsSeeking = false;
        } else {
            switchTrack(deviation);
            mIsSeeking = false;
        }
    }

    /**
     * SILENCE_DATA_GENERATOR is only created here, so extraction or seeking in silence mode needs
     * this call first. The silence length is the media duration of the clip opened here.
     */
    void setupDecoder() {
        String clipUrl = mTimeStampFlatter.getNextClip().getMediaPath();
        long movieTimeStamp = mTimeStampFlatter.getNextSegment().getStartTime();
        AUDIO_EXTRACTOR.setup(new File(clipUrl));
        AUDIO_EXTRACTOR.seekTo(movieTimeStamp);
        long duration = DZEffectsPlayer.getMediaDuration(clipUrl);
        SILENCE_DATA_GENERATOR = new EmptyAudioSegment(duration, AUDIO_CALLBACK);
        SILENCE_DATA_GENERATOR.seekTo(movieTimeStamp);
        isPlaying = true;
    }

    void stopDecoding() {
        AUDIO_EXTRACTOR.stopDecoding();
    }

    public interface DZAudioSampleCallback {

        void audioReachedEndOfStream();

        void onReleaseAudioDecoder(int id);

        void outputFormatChanged(MediaFormat format);

        void preAudioRender(byte[] buffer, int chunkSize, int markerPositionInFrames, long timestamp, int frameSkipCounter);

        void postAudioRender();
    }

}
