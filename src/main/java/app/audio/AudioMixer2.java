/*
 * Mixes the timeline's own audio with an optional looping background track and an optional one-off
 * clip, and pushes each mixed frame to an EffectPipeline. start or reconfigure set up an
 * AudioExtractor for the main audio and AudioDecoder instances for the background, and loadClip
 * adds the clip; renderFrame then pulls data synchronously from each source, scales main by 100
 * minus mixRatio percent and the other source by mixRatio percent, or 50 while a clip plays, and
 * hands both to the pipeline and FrameSync. Each source's listener stores the latest buffer and
 * sets the shared frameReady flag, which the read loops clear before pulling and spin on until a
 * callback sets it. frameSize decides whether main or background data is joined from two reads and
 * whether every other render is skipped.
 */
package app.audio;

import android.media.MediaFormat;
import android.util.Log;

import app.audio2.EffectPipeline;
import app.timeline.Timeline;

import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

class AudioMixer2 {

    private static final String TAG = "AudioMixer2";

    /**
     * Outer listener; receives the main source's end-of-stream and release events.
     */
    private final AudioExtractor.AudioListener listener;
    private final EffectPipeline output;
    /**
     * Told the timestamp of each mixed frame after it reaches the pipeline, and told when audio
     * stops.
     */
    private final FrameSync positionListener;
    /**
     * Main timeline source; created in start, so renderFrame and seekTo need start to have run.
     */
    private AudioExtractor reader;
    private AudioDecoder backgroundDecoder;
    private AudioDecoder clipDecoder;
    /**
     * Playable length of the background after trackStartUs, in microseconds; seekTo wraps
     * positions by it.
     */
    private long loopLength;
    /**
     * Background start offset: the track_start_position parameter in milliseconds times 1000, or 0
     * when absent.
     */
    private long trackStartUs;
    /**
     * Set only by resolveAudioFile, and cleared when reconfigure fails to open the file.
     */
    private boolean hasBackground;
    /**
     * Holds the first of two reads while the second is fetched, for main, background or clip data.
     */
    private final byte[] readBuffer = new byte[4096];
    /**
     * Receives two reads joined; its 8192 bytes fit two 4096-byte frames.
     */
    private final byte[] mixBuffer = new byte[8192];
    /**
     * Latest buffers delivered by the three listeners; renderFrame may point primaryData or
     * secondaryData at mixBuffer.
     */
    private byte[] primaryData;
    private byte[] secondaryData;
    private byte[] clipData;
    /**
     * Timestamp of the latest main frame, written by primaryListener and passed on with the mix.
     */
    private volatile long presentationTime;
    /**
     * Handshake between the read loops and the listeners: cleared before pulling, set by a
     * listener on data or on main end of stream.
     */
    private volatile boolean frameReady;
    /**
     * Reused sample arrays, reallocated whenever the byte data's length changes.
     */
    private short[] primarySamples;
    private short[] secondarySamples;
    /**
     * Background share in percent; main gets 100 minus this.
     */
    private int mixRatio;
    /**
     * One of 2048, 4096 or 8192, chosen by setFrameSize.
     */
    private int frameSize;
    /**
     * Flips on each renderFrame while frameSize is 8192 so alternate calls are skipped.
     */
    private boolean alternate;

    /**
     * SEEK_VALUE must be present, since a null Integer cannot be unboxed; a missing
     * track_start_position gives 0.
     */
    AudioMixer2(AudioExtractor.AudioListener l,
                       EffectPipeline out,
                       FrameSync clk,
                       HashMap<String, Object> params) {

        primarySamples = new short[2048];
        secondarySamples = new short[2048];
        mixRatio = 50;
        alternate = false;
        listener = l;
        mixRatio = (Integer) params.get("SEEK_VALUE");

        output = out;
        hasBackground = false;
        positionListener = clk;

        try{
            trackStartUs = ((Integer) params.get("track_start_position")) * 1000L;
        } catch (NullPointerException e) {
            trackStartUs = 0;
        }

    }

    /**
     * Pulls clip data until clipListener delivers a buffer or the clip ends; the end-of-stream
     * callback nulls clipDecoder, which ends the loop with frameReady still false and clipData
     * holding the previous buffer.
     */
    private void drainClip() {
        frameReady = false;
        if (clipDecoder == null)
            return;
        while (!frameReady && clipDecoder != null) {
            boolean eos = clipDecoder.extract();
            if (eos)
                Log.i(TAG, "Finished playing audio clip");
        }
    }

    /**
     * Loops readFrame until primaryListener sets frameReady; end of stream throws
     * IllegalStateException, which renderFrame catches, so that frame is dropped.
     */
    private void readMain() {
        frameReady = false;
        while (!frameReady) {
            boolean eos = reader.readFrame();
            if (eos)
                throw new IllegalStateException("eof");
        }
    }

    /**
     * Clears secondaryData and loops until the background decoder delivers a buffer; at end of
     * stream it seeks back to 0 and continues, so the background repeats.
     */
    private void readBackground() {
        frameReady = false;
        secondaryData = null;
        while (!frameReady) {
            boolean eos = backgroundDecoder.extract();
            if (eos)
                backgroundDecoder.seekTo(0);
        }
    }

    /**
     * An Integer parameter names a raw resource that is copied into bgTrack.mp4 under the asset
     * storage directory, with -1 meaning no background; a String is used as a path. Any other
     * value or a missing key returns null and leaves hasBackground as it was. A failed copy is
     * only printed, and the file is still returned.
     */
    private File resolveAudioFile(HashMap<String,Object> params) {
        File audioFile = null;
        if (params.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int resourceId = (Integer) params.get("FLAVOUR_AUDIO_PATH");
            if (resourceId == -1) {
                hasBackground = false;
            } else {
                hasBackground = true;
                try {
                    audioFile = new File(MediaAssetManager.getStorageRoot() + MediaAssetManager.viztunesDir, "bgTrack.mp4");
                    Utils.copyRawResource(audioFile, resourceId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (params.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (params.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                audioFile = new File(params.get("FLAVOUR_AUDIO_PATH").toString());
                hasBackground = true;
            } else {
                hasBackground = false;
            }
        }
        return audioFile;
    }


    /**
     * Acts only with 8192-byte frames: the first call sets alternate and lets the frame render,
     * the next clears it and returns true so renderFrame skips, giving one render per two calls.
     */
    private boolean toggleFrame() {
        if (frameSize == 8192) {
            if (alternate) {
                alternate = false;
                return true;
            } else {
                alternate = true;
            }
        }
        return false;
    }

    /**
     * Converts main bytes to shorts, scales them to 100 minus mixRatio percent, and sends them to
     * the pipeline with the already scaled background samples, which may be null; FrameSync then
     * gets the same timestamp. With mixRatio 30, main plays at 70 percent and background at 30;
     * main uses mixRatio even when renderFrame gave the clip 50.
     */
    private void mixSamples(short[] backgroundSamples) {
        if (primarySamples.length != (primaryData.length / 2)) {
            Log.i(TAG, "readSampleFromFile: mPrimaryData size changed " + primarySamples.length);
            primarySamples = new short[primaryData.length / 2];
        }

        short[] mainSamples = Utils.bytesToShorts(primaryData, primarySamples);
        Utils.scaleSamplesPercent(mainSamples, 100 - mixRatio);
        output.processAudio(mainSamples, presentationTime, backgroundSamples);
        positionListener.syncAudioFrame(presentationTime);
    }

    /**
     * Maps code 49 to 2048 and 50 to 8192; any other code gives 4096.
     */
    void setFrameSize(int size) {
        try {
            switch (size) {
                case 49: {
                    frameSize = 2048;
                    break;
                }
                case 50: {
                    frameSize = 8192;
                    break;
                }
                default: {
                    frameSize = 4096;
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    void applyParams(HashMap<String, Object> effectParams) {
        // Passes effect parameters straight to the pipeline.
        output.updateFilterParams(effectParams);
    }

    /**
     * Reapplies the start offset and mix ratio, defaulting to 0 and 50, stops any clip and
     * background decoders, then opens the newly resolved file with a background decoder on session
     * id 0 and seeks it to trackStartUs. An open failure detaches that decoder and turns
     * background off. The main reader is left as it is.
     */
    void reconfigure(HashMap<String, Object> params) throws IOException{
        try{
            trackStartUs = ((Integer) params.get("track_start_position")) * 1000L;
        } catch (NullPointerException e) {
            trackStartUs = 0;
        }

        try{
            mixRatio = (Integer) params.get("SEEK_VALUE");
        } catch (NullPointerException e) {
            mixRatio = 50;
        }

        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }

        if (backgroundDecoder != null) {
            backgroundDecoder.stop();
            backgroundDecoder = null;
        }

        File audioFile = resolveAudioFile(params);

        if (audioFile != null) {
            if (backgroundDecoder != null) {
                backgroundDecoder.stop();
                backgroundDecoder.detach();
            }
            backgroundDecoder = new AudioDecoder(secondaryListener);
            try {
                backgroundDecoder.setSource(audioFile);
                // loopLength excludes the skipped lead-in: a 60 s file starting at 10 s loops over
                // 50,000,000 microseconds.
                loopLength = EffectsPlayer.getDurationUs(audioFile.getAbsolutePath()) - trackStartUs;
                backgroundDecoder.seekTo(trackStartUs);
            } catch (IOException | InvalidParameterException e) {
                backgroundDecoder.detach();
                backgroundDecoder = null;
                hasBackground = false;
                e.printStackTrace();
            }
        }
    }

    void setMixRatio(int seekValue) {
        mixRatio = seekValue;
    }

    /**
     * Creates the main reader and, when the parameters name a background, a decoder on session id
     * 1. A background open error is only printed, so hasBackground stays true and the decoder is
     * kept.
     */
    void start(Timeline timeline, HashMap<String, Object> params) {
        reader = new AudioExtractor(timeline, primaryListener);
        File audioFile = resolveAudioFile(params);

        if (hasBackground) {
            backgroundDecoder = new AudioDecoder(secondaryListener, 1);
            try {
                backgroundDecoder.setSource(audioFile);
                loopLength = EffectsPlayer.getDurationUs(audioFile.getAbsolutePath()) - trackStartUs;
            } catch (IOException | InvalidParameterException e) {
                e.printStackTrace();
            }
        }

        try {
            reader.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one mixed frame. With 2048-byte frames two main reads are joined in mixBuffer; with
     * 8192, two background or clip reads are joined instead and toggleFrame skips every other
     * call. A playing clip replaces the background data and forces a 50 percent share.
     * IllegalStateException, such as main end of stream, and NullPointerException abandon the
     * frame.
     */
    void renderFrame() {
        short[] backgroundSamples = null;
        int avgMainLength;
        // Local copy so a clip can override the share for this frame only.
        int mRatio = mixRatio;

        try{
            if (toggleFrame()) {
                return;
            }
            readMain();

            if (frameSize == 2048) {
                avgMainLength = primaryData.length;
                try {
                    System.arraycopy(primaryData, 0, readBuffer, 0, avgMainLength);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                readMain();

                try {
                    System.arraycopy(readBuffer, 0, mixBuffer, 0, avgMainLength);
                }catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                try {
                    System.arraycopy(primaryData, 0, mixBuffer, avgMainLength, primaryData.length);
                }catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                primaryData = mixBuffer;
            }
            if (hasBackground) {
                readBackground();
                if (clipDecoder != null) {
                    drainClip();
                    secondaryData = clipData;
                    mRatio = 50;
                }
                if (frameSize == 8192) {
                    int size1 = secondaryData.length;
                    System.arraycopy(secondaryData, 0, readBuffer, 0, size1);

                    readBackground();
                    // drainClip may have ended the clip and nulled clipDecoder, hence the fresh
                    // check.
                    if (clipDecoder != null) {
                        drainClip();
                        secondaryData = clipData;
                    }

                    System.arraycopy(readBuffer, 0, mixBuffer, 0, size1);
                    System.arraycopy(secondaryData, 0, mixBuffer, size1, secondaryData.length);
                    secondaryData = mixBuffer;
                }
                if (secondarySamples.length != secondaryData.length / 2) {
                    secondarySamples = new short[secondaryData.length / 2];
                }
                backgroundSamples = Utils.bytesToShorts(secondaryData, secondarySamples);
                Utils.scaleSamplesPercent(backgroundSamples, mRatio);
             }else if (clipDecoder != null) {
                drainClip();

                if (frameSize == 8192) {
                    avgMainLength = clipData.length;
                    System.arraycopy(clipData, 0, readBuffer, 0, avgMainLength);

                    drainClip();
                    byte[] combined = new byte[avgMainLength + clipData.length];
                    System.arraycopy(readBuffer, 0, combined, 0, avgMainLength);
                    System.arraycopy(clipData, 0, combined, avgMainLength, clipData.length);
                    clipData = combined;
                }
                if (secondarySamples.length != (clipData.length / 2)) {
                    Log.d(TAG, "readSampleFromFile: mSecondaryData size changed " + secondarySamples.length);
                    secondarySamples = new short[clipData.length / 2];
                }
                backgroundSamples = Utils.bytesToShorts(clipData, secondarySamples);
                Utils.scaleSamplesPercent(backgroundSamples, 50);
            }

            mixSamples(backgroundSamples);
        }catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    void stopClip() {
        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }
    }

    void flushOutput() {
        output.flush();
    }

    public void notifyDone() {
        positionListener.stopAudio();
    }

    /**
     * Seeks main to the position and the background to the same point within its loop: with
     * trackStartUs at 5 s and loopLength 30 s, a seek to 70 s lands at 5 + 10 = 15 s. A loopLength
     * of 0 makes the modulo throw ArithmeticException, and the background stays where it was.
     */
    public void seekTo(long timeMicros) {
        reader.seekTo(timeMicros);
        if (backgroundDecoder != null) {
            try {
                long trackSeek = (timeMicros % loopLength);
                backgroundDecoder.seekTo(trackStartUs + trackSeek);
            } catch (ArithmeticException ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Replaces any playing clip with a new decoder on session id 0; if setSource throws, the error
     * is logged and the decoder is kept anyway.
     */
    void loadClip(File audioFile) {
        if (clipDecoder != null) {
            clipDecoder.stop();
        }

        clipDecoder = new AudioDecoder(clipListener);
        try {
            clipDecoder.setSource(audioFile);
        } catch (IOException | InvalidParameterException e) {
            Log.e(TAG, "Failed to create audio clip extractor");
            e.printStackTrace();
        }
    }

    /**
     * Releases the main reader and stops both decoders; their release callbacks are ignored by the
     * background and clip listeners.
     */
    void release() {
        if (reader != null) {
            reader.release();
        }
        if (backgroundDecoder != null) {
            backgroundDecoder.stop();
            backgroundDecoder = null;
        }
        if (clipDecoder != null) {
            clipDecoder.stop();
            clipDecoder = null;
        }
    }



    /**
     * Keeps a reference to the delivered buffer and ignores offset and size, so the whole array is
     * treated as the frame; end of stream is forwarded and also sets frameReady so the loop in
     * readMain exits.
     */
    private final AudioExtractor.AudioListener primaryListener = new AudioExtractor.AudioListener() {

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onSampleData(byte[] buffer, int offset, int size, long presentationTimeUs, int sessionId) {
            primaryData = buffer;
            presentationTime = presentationTimeUs;
            frameReady = true;
        }

        @Override
        public void onEndOfStream() {
            listener.onEndOfStream();
            frameReady = true;
        }

        @Override
        public void onOutputReleased(int sessionId) {
            listener.onOutputReleased(sessionId);
        }

        @Override
        public void onReady() {
        }
    };

    /**
     * Stores background buffers only; background end of stream is handled by readBackground from
     * the extract result.
     */
    private final AudioExtractor.AudioListener secondaryListener = new AudioExtractor.AudioListener() {

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onSampleData(byte[] buffer, int offset, int size, long presentationTimeUs, int sessionId) {
            secondaryData = buffer;
            frameReady = true;
        }

        @Override
        public void onEndOfStream() {
        }

        @Override
        public void onOutputReleased(int sessionId) {
        }

        @Override
        public void onReady() {
        }
    };

    /**
     * On end of stream it stops and discards clipDecoder and tells the pipeline the clip audio
     * ended, which is how drainClip and renderFrame learn the clip is gone.
     */
    private final AudioExtractor.AudioListener clipListener = new AudioExtractor.AudioListener() {

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onSampleData(byte[] buffer, int offset, int size, long presentationTimeUs, int sessionId) {
            clipData = buffer;
            frameReady = true;
        }

        @Override
        public void onEndOfStream() {
            clipDecoder.stop();
            clipDecoder = null;
            output.notifyAudioEnd();
        }

        @Override
        public void onOutputReleased(int sessionId) {
        }

        @Override
        public void onReady() {
        }
    };
}
