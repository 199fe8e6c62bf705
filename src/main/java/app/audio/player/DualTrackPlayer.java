/*
 * Mixes timeline audio with an optional looping background track or a one-off clip, and passes the
 * result with its timestamp to a VideoRenderer and a MediaSyncController. prepare or
 * setTrackSource sets up the sources. Each mixNextBuffer call then pulls decoded buffers by
 * driving the decoders in busy-wait loops until a listener callback stores data and raises the
 * shared dataReady flag. Depending on bufferSize, one or two decoded buffers per source are
 * joined, converted to shorts and scaled by percentages derived from seekValue before
 * renderSamples hands them on. seekTo, stopClip and release reposition or close the decoders
 * between calls.
 */
package app.audio.player;

import android.media.MediaFormat;
import android.util.Log;

import app.playback.VideoRenderer;
import app.timeline.Timeline;

import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

class DualTrackPlayer {
    private static final String TAG = "DualTrackPlayer";

    private final VideoRenderer audioOutput;
    private final SegmentAudioSource.SampleListener listener;
    private byte[] primaryData;
    private byte[] secondaryData;
    private byte[] clipData;
    /**
     * Timestamp of the last primary buffer, written by primaryListener and passed on to both the
     * renderer and the clock.
     */
    private volatile long sampleTime;
    /**
     * Raised by the listeners when a buffer arrives, or when the primary source reaches end of
     * stream. Each wait method clears it first and then spins until it turns true.
     */
    private volatile boolean dataReady;
    private long trackLength;
    private long trackStart;
    private boolean hasSecondaryTrack;
    /**
     * Mix weight in percent. Secondary or clip audio is scaled by this value and primary audio by
     * 100 minus it, so 30 gives 70% primary and 30% secondary.
     */
    private int seekValue;
    /**
     * Left at 0 until setBufferSize runs, and 0 takes the same paths as 4096. 2048 joins two
     * primary buffers per call, and 8192 joins two secondary or clip buffers and skips every other
     * call.
     */
    private int bufferSize;
    /**
     * Toggled by shouldSkipFrame to halve the rate of working calls in 8192 mode.
     */
    private boolean alternate = false;
    /**
     * Scratch that holds the first of two joined buffers while the second one is decoded.
     */
    private final byte[] primaryBuffer = new byte[4096];
    /**
     * Holds two joined buffers. Its two uses never meet in one call because the 2048 and 8192
     * branches exclude each other.
     */
    private final byte[] secondaryBuffer = new byte[8192];
    private SegmentAudioSource segmentSource;
    private AudioDecoder trackExtractor;
    private AudioDecoder clipExtractor;
    /**
     * Receives the clip decoder's output. At end of stream it closes and clears clipExtractor,
     * which ends any waitForClip loop and sends later calls down the non-clip paths, then tells
     * the renderer that audio has ended.
     */
    private final SegmentAudioSource.SampleListener clipListener = new SegmentAudioSource.SampleListener() {
        @Override
        public void onEndOfStream() {
            clipExtractor.close();
            clipExtractor = null;
            audioOutput.fireEndOfAudio();
        }

        @Override
        public void onSampleAvailable(byte[] data, int offset, int length, long stamp, int streamId) {
            clipData = data;
            dataReady = true;
        }

        @Override
        public void onBufferReleased(int streamId) {
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onFlush() {
        }
    };
    private short[] primarySamples;
    private short[] secondarySamples;
    /**
     * Receives timeline audio from segmentSource and stores each buffer with its timestamp.
     * Release and end of stream go to the outer listener, and end of stream also raises dataReady
     * so waitForSegmentData stops waiting.
     */
    private final SegmentAudioSource.SampleListener primaryListener = new SegmentAudioSource.SampleListener() {
        @Override
        public void onBufferReleased(int streamId) {
            listener.onBufferReleased(streamId);
        }

        @Override
        public void onEndOfStream() {
            listener.onEndOfStream();
            dataReady = true;
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onSampleAvailable(byte[] data, int offset, int length, long stamp, int streamId) {
            primaryData = data;
            sampleTime = stamp;
            dataReady = true;
        }

        @Override
        public void onFlush() {
        }
    };
    /**
     * Only the sample callback acts here; the end of the background track is handled through the
     * doExtraction return value in waitForSecondaryData.
     */
    private final SegmentAudioSource.SampleListener secondaryListener = new SegmentAudioSource.SampleListener() {

        @Override
        public void onBufferReleased(int streamId) {
        }

        @Override
        public void onEndOfStream() {
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onFlush() {
        }


        @Override
        public void onSampleAvailable(byte[] data, int offset, int length, long stamp, int streamId) {
            secondaryData = data;
            dataReady = true;
        }
    };
    private final MediaSyncController clock;

    /**
     * Unboxing a missing SEEK_VALUE throws here, unlike setTrackSource, which falls back to 50.
     * The start position is scaled by 1000, so 2500 becomes 2,500,000, and a missing key falls to
     * 0 through the caught NullPointerException.
     */
    DualTrackPlayer(SegmentAudioSource.SampleListener listener, VideoRenderer videoRenderer, MediaSyncController syncController, HashMap<String, Object> metadata) {
        primarySamples = new short[2048];
        secondarySamples = new short[2048];
        seekValue = 50;
        this.listener = listener;
        seekValue = (Integer) metadata.get("SEEK_VALUE");
        audioOutput = videoRenderer;
        hasSecondaryTrack = false;
        clock = syncController;
        try {
            trackStart = (long) (Integer) metadata.get("track_start_position") * 1000L;
        } catch (NullPointerException e) {
            trackStart = 0L;
        }
    }

    /**
     * Decodes clip audio until clipListener stores a buffer or the clip ends and clears
     * clipExtractor. If the clip ends, clipData keeps its previous buffer.
     */
    private void waitForClip() {
        dataReady = false;
        if(clipExtractor == null) return;
        while (!dataReady && clipExtractor != null)
            if (clipExtractor.doExtraction())
                Log.i(TAG, "Finished playing audio clip");
    }

    /**
     * Steps segmentSource until primaryListener reports a buffer or end of stream. A true return
     * from readSample means the source went inactive; it becomes an IllegalStateException, which
     * mixNextBuffer catches so that call renders nothing.
     */
    private void waitForSegmentData() {
        dataReady = false;
        while (!dataReady)
            if (segmentSource.readSample())
                throw new IllegalStateException("eof");
    }

    private void waitForSecondaryData() {
        dataReady = false;
        secondaryData = null;
        // the background track loops: rewind it when it ends
        while (!dataReady)
            if (trackExtractor.doExtraction())
                trackExtractor.seekTo(0L);
    }

    /**
     * Reads FLAVOUR_AUDIO_PATH. An Integer other than -1 is copied out as a raw resource to
     * bgTrack.mp4 under the storage root, a String is used as a file path, and -1 yields null.
     * Sets hasSecondaryTrack as it goes; any other value type returns null and leaves the flag
     * unchanged. If the copy fails, the File is still returned.
     */
    private File resolveAudioFile(HashMap<String, Object> metadata) {
        File audio = null;
        if (metadata.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int i = (Integer) metadata.get("FLAVOUR_AUDIO_PATH");
            if (i != -1) {
                hasSecondaryTrack = true;
                try {
                    audio = new File(MediaAssetManager.getStorageRoot() + MediaAssetManager.viztunesDir, "bgTrack.mp4");
                    Utils.copyRawResource(audio, i);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                hasSecondaryTrack = false;
        } else if (metadata.get("FLAVOUR_AUDIO_PATH") instanceof String)
            if (metadata.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                hasSecondaryTrack = true;
                audio = new File(metadata.get("FLAVOUR_AUDIO_PATH").toString());
            } else
                hasSecondaryTrack = false;
        return audio;
    }

    /**
     * In 8192 mode the first call arms alternate and returns false, and the next disarms it and
     * returns true, so every second mixNextBuffer call does nothing. Other sizes never skip.
     */
    private boolean shouldSkipFrame() {
        if (bufferSize == 8192) {
            if(alternate) {
                alternate = false;
                return true;
            } else {
                alternate = true;
            }
        }
        return false;
    }

    /**
     * The reusable short array is resized only when the byte length changes; 8192 bytes need 4096
     * shorts. Primary audio is scaled before the renderer gets both arrays, and the clock then
     * gets the same timestamp.
     */
    private void renderSamples(short[] asecondarySamples) {
        if(primarySamples.length != primaryData.length / 2) {
            Log.i(TAG, "readSampleFromFile: mPrimaryData size changed " + primarySamples.length);
            primarySamples = new short[primaryData.length / 2];
        }

        short[] primaryShorts = Utils.bytesToShorts(primaryData, primarySamples);
        Utils.scaleSamplesPercent(primaryShorts, 100 - seekValue);
        audioOutput.feedAudio(primaryShorts, sampleTime, asecondarySamples);
        clock.syncAudioFrame(sampleTime);
    }

    void updateOutputParams(HashMap<String, Object> metadata) {
        audioOutput.applyFilterSettings(metadata);
    }

    /**
     * Reloads the start position and mix weight, each with a fallback when absent, then closes
     * both decoders, which stops a running clip too. The new background decoder is positioned at
     * trackStart, and trackLength counts only the part after it. If opening fails, the secondary
     * track is switched off.
     */
    void setTrackSource(HashMap<String, Object> metadata) throws IOException {
        try {
            trackStart = (long) (Integer) metadata.get("track_start_position") * 1000L;
        } catch (NullPointerException e) {
            trackStart = 0L;
        }

        try {
            seekValue = (Integer) metadata.get("SEEK_VALUE");
        } catch (NullPointerException e) {
            seekValue = 50;
        }


        if (clipExtractor != null) {
            clipExtractor.close();
            clipExtractor = null;
        }

        if (trackExtractor != null) {
            trackExtractor.close();
            trackExtractor = null;
        }

        File file;
        if ((file = resolveAudioFile(metadata)) != null) {
            if (trackExtractor != null) {
                trackExtractor.close();
                trackExtractor.reset();
            }

            trackExtractor = new AudioDecoder(secondaryListener);
            try {
                trackExtractor.open(file);
                trackLength = DZEffectsPlayer.getAudioDuration(file.getAbsolutePath()) - trackStart;
                trackExtractor.seekTo(trackStart);
            } catch (IOException | InvalidParameterException e) {
                trackExtractor.reset();
                trackExtractor = null;
                hasSecondaryTrack = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before mixNextBuffer or seekTo, since both use segmentSource. Opening errors are
     * only printed, which leaves the decoder assigned and hasSecondaryTrack set.
     */
    void prepare(Timeline timeline, HashMap<String, Object> metadata) {
        segmentSource = new SegmentAudioSource(timeline, primaryListener);

        File file = resolveAudioFile(metadata);
        if (hasSecondaryTrack) {
            trackExtractor = new AudioDecoder(secondaryListener, 1);
            try {
                trackExtractor.open(file);
                trackLength = DZEffectsPlayer.getAudioDuration(file.getAbsolutePath()) - trackStart;
            } catch (IOException | InvalidParameterException e) {
                e.printStackTrace();
            }
        }

        try {
            segmentSource.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces one mixed output buffer per call. seekValue is read once into seek, so a clip can
     * override it to 50 without changing the field.
     */
    void mixNextBuffer() {
        short[] asecondarySamples = null;
        int seek = seekValue;
        try {
            if(shouldSkipFrame())
                return;
            waitForSegmentData();
            // 2048 mode: two primary buffers are joined in secondaryBuffer so each output carries
            // two buffers of data. primaryData then refers to that whole 8192-byte array.
            if (bufferSize == 2048) {
                int primaryLenght = primaryData.length;
                try {
                    System.arraycopy(primaryData, 0, primaryBuffer, 0, primaryLenght);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                waitForSegmentData();
                try {
                    System.arraycopy(primaryBuffer, 0, secondaryBuffer, 0, primaryLenght);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    System.arraycopy(primaryData, 0, secondaryBuffer, primaryLenght, primaryData.length);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                primaryData = secondaryBuffer; // borrowing the same buffer
            }

            // A clip, if present, takes the place of the background buffer at an even 50%. The
            // background track is still decoded, so it keeps advancing.
            if (hasSecondaryTrack) {
                waitForSecondaryData();

                if(clipExtractor != null) {
                    waitForClip();
                    secondaryData = clipData;
                    seek = 50;
                }

                // 8192 mode: two background or clip buffers are joined in secondaryBuffer,
                // doubling the length of the secondary array.
                if (bufferSize == 8192) {
                    int secondaryLength = secondaryData.length;
                    System.arraycopy(secondaryData, 0, primaryBuffer, 0, secondaryLength);
                    waitForSecondaryData();
                    if(clipExtractor != null) {
                        waitForClip();
                        secondaryData = clipData;
                    }
                    System.arraycopy(primaryBuffer, 0, secondaryBuffer, 0, secondaryLength);
                    System.arraycopy(secondaryData, 0, secondaryBuffer, secondaryLength, secondaryData.length);
                    secondaryData = secondaryBuffer;
                }

                if(secondarySamples.length != secondaryData.length / 2) {
                    Log.d(TAG, "readSampleFromFile: mSecondaryData size changed " + secondarySamples.length);
                    secondarySamples = new short[secondaryData.length / 2];
                }
                asecondarySamples = Utils.bytesToShorts(secondaryData, secondarySamples);
                Utils.scaleSamplesPercent(asecondarySamples, seek);
            } else if(clipExtractor != null) {
                waitForClip();
                if (bufferSize == 8192) {
                    int clipLenght = clipData.length;
                    System.arraycopy(clipData, 0, primaryBuffer, 0, clipLenght);
                    waitForClip();
                    byte[] tempSecondaryData = new byte[clipData.length + clipLenght];
                    System.arraycopy(primaryBuffer, 0, tempSecondaryData, 0, clipLenght);
                    System.arraycopy(clipData, 0, tempSecondaryData, clipLenght, clipData.length);
                    clipData = tempSecondaryData;
                }

                if(secondarySamples.length != clipData.length / 2) {
                    Log.d(TAG, "readSampleFromFile: mSecondaryData size changed " + secondarySamples.length);
                    secondarySamples = new short[clipData.length / 2];
                }
                asecondarySamples = Utils.bytesToShorts(clipData, secondarySamples);
                Utils.scaleSamplesPercent(asecondarySamples, 50);
            }

            renderSamples(asecondarySamples);
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    void stopClip() {
        if (clipExtractor != null) {
            clipExtractor.close();
            clipExtractor = null;
        }
    }

    void flushOutput() {
        audioOutput.flushAudio();
    }

    public void resetClock() {
        clock.flushAudio();
    }

    /**
     * Seeks the timeline, then puts the background track at the matching point of its loop. For
     * example, trackStart 1,000,000, trackLength 10,000,000 and timeUs 23,000,000 give a remainder
     * of 3,000,000 and a position of 4,000,000. A zero trackLength makes the modulo throw
     * ArithmeticException, which is caught and leaves the track where it was.
     */
    public void seekTo(long timeUs) {
        segmentSource.seekTo(timeUs);
        if (trackExtractor != null) {
            try {
                long nSegRemainder = timeUs % trackLength;
                long sPos = trackStart + nSegRemainder;
                trackExtractor.seekTo(sPos);
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any current clip. A failed open is only logged, and clipExtractor stays set to the
     * new decoder.
     */
    void setClipFile(File audioClip) {
        if (clipExtractor != null) clipExtractor.close();
        clipExtractor = new AudioDecoder(clipListener);
        try {
            clipExtractor.open(audioClip);
        } catch (IOException | InvalidParameterException e) {
            Log.e(TAG, "Failed to create audio clip extractor");
            e.printStackTrace();
        }
    }

    void release() {
        if (segmentSource != null)
            segmentSource.stop();
        if (trackExtractor != null){
            trackExtractor.close();
            trackExtractor = null;
        }
        if (clipExtractor != null){
            clipExtractor.close();
            clipExtractor = null;
        }
    }

    /**
     * codec is matched against the character codes of '1' and '2' (49 and 50), not the numbers 1
     * and 2. Any other value selects 4096.
     */
    void setBufferSize(int codec) {
        try {
            switch (codec) {
                case '1':
                    bufferSize = 2048;
                    break;

                default:
                    bufferSize = 4096;
                    break;

                case '2':
                    bufferSize = 8192;
                    break;

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
