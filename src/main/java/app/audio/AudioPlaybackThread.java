/*
 * Runs a thread that pulls decoded audio from the timeline's AudioExtractor, mixes in a looping
 * background AudioDecoder or a per-effect clip AudioDecoder when present, and hands each buffer to
 * the MovieEncoder at the main track's timestamp. Decoding is pull-driven: the loop clears
 * frameReady, then calls readFrame or extract until a listener's onSampleData stores a buffer and
 * sets the flag, and only then mixes. After each buffer the timestamp is mapped to movie time for
 * the MovieGenerator. selectClipForTime then swaps the clip decoder when the overlay value
 * changes. pause, resumeThread and stopThread coordinate with the loop through volatile flags and
 * the extractor's monitor.
 */
package app.audio;

import android.media.MediaFormat;
import android.util.Log;

import app.audio2.TimestampMapper;
import app.timeline.Timeline;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Mixes timeline audio with an optional background file and per-effect clip audio. Writes the
 * result to a MovieEncoder and reports movie-time progress through the callback.
 */
class AudioPlaybackThread extends Thread {
    private static final String tag = AudioPlaybackThread.class.getSimpleName();
    private final AudioExtractor decoder;
    private final MovieEncoder videoSink;
    private final MovieGenerator callback;
    private final Timeline session;
    private final TimestampMapper timeMapper;
    /**
     * Mix level read from the active flavour info; the mixing steps in run split it between the
     * main track and the mixed-in samples.
     */
    private final int seekValue;
    /**
     * True while a clip decoder for the current effect has been set up; selectClipForTime clears
     * it when the effect changes and returns it.
     */
    private boolean clipActive;
    /**
     * Overlay value last acted on; selectClipForTime does nothing while the value at the current
     * time still equals it.
     */
    private int currentSegment;
    private AudioDecoder backgroundTrack;
    private AudioDecoder clipTrack;
    /**
     * Latest buffers stored by the three listeners; the loop reads them right after its pump step
     * sees frameReady.
     */
    private volatile byte[] backgroundBuffer;
    private volatile byte[] currentBuffer;
    private volatile byte[] clipBuffer;
    private volatile boolean running;
    private volatile boolean paused;
    /**
     * Handshake flag: the loop clears it and pumps a decoder until a listener sets it. stopThread
     * and the main end-of-stream callback also set it, so a pumping loop can exit.
     */
    private volatile boolean frameReady;
    /**
     * Presentation time of the latest main buffer; used as the output time, for the movie-time
     * sync and for effect selection.
     */
    private long timestamp;
    private final long startOffset;
    /**
     * Only stores each background buffer; the loop itself seeks this decoder back to 0 when
     * extract reports end of stream.
     */
    private final AudioExtractor.AudioListener backgroundListener = new AudioExtractor.AudioListener() {
        @Override
        public void onSampleData(byte[] buffer, int offset, int size, long presentationTimeUs, int sessionId) {
            frameReady = true;
            backgroundBuffer = buffer;
        }

        @Override
        public void onFormatChanged(MediaFormat format) {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onOutputReleased(int sessionId) {

        }

        @Override
        public void onEndOfStream() {

        }
    };
    private final AudioExtractor.AudioListener mainListener = new AudioExtractor.AudioListener() {
        @Override
        public void onSampleData(byte[] buffer, int offset, int size, long presentationTimeUs, int sessionId) {
            frameReady = true;
            currentBuffer = buffer;
            // Only the main track sets the timestamp, so mixed-in buffers are written at the main
            // track's time.
            timestamp = presentationTimeUs;
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onOutputReleased(int sessionId) {
            callback.onSegmentCompleted();
        }

        @Override
        public void onEndOfStream() {
            // Setting frameReady after suspending lets a loop waiting in its pump step leave it.
            callback.suspend();
            frameReady = true;
        }
    };
    private final AudioExtractor.AudioListener clipListener = new AudioExtractor.AudioListener() {
        @Override
        public void onSampleData(byte[] buffer, int offset, int size, long presentationTimeUs, int sessionId) {
            frameReady = true;
            clipBuffer = buffer;
        }

        @Override
        public void onFormatChanged(MediaFormat format) {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onOutputReleased(int sessionId) {

        }

        @Override
        public void onEndOfStream() {
            // Clearing clipTrack makes later iterations skip the clip branches until the next
            // effect change creates a new decoder.
            clipTrack.stop();
            clipTrack = null;
        }
    };

    /**
     * Creates an audio playback thread for the given {@link Timeline}
     * configured to output to the audio sink
     *
     * @param session The {@link Timeline} being previewed
     * @param audioOut The {@link MovieEncoder} responsible for actually
     *                 producing audio from a sequence of buffers and timestamps
     */
    AudioPlaybackThread(Timeline session, MovieEncoder audioOut, MovieGenerator callback) {
        clipActive = false;
        // Starts at 100, so the first selectClipForTime call switches effects unless the overlay
        // value at that time is 100.
        currentSegment = 100;
        seekValue = (Integer) DZDazzleApplication.getmActiveFlavourInfo().get("SEEK_VALUE");
        this.session = session;
        this.startOffset = 0L;
        this.callback = callback;
        this.videoSink = audioOut;
        // The extractor also serves as the monitor for pause and stop signalling.
        this.decoder = new AudioExtractor(session, this.mainListener);
        this.timeMapper = new TimestampMapper(1);
        this.backgroundTrack = null;
        this.running = true;
        this.paused = false;
        // Started last so run sees every field assigned above.
        this.start();
    }

    /**
     * Creates an audio playback thread for the given {@link Timeline}
     * configured to incorporate the given audio file
     *
     * @param session The {@link Timeline} being previewed
     * @param background The background music file to be added to the timeline audio
     * @param audioOut The {@link MovieEncoder} responsible for actually
     *                 producing audio from a sequence of buffers and timestamps
     */
    AudioPlaybackThread(Timeline session, File background, MovieEncoder audioOut,
                        MovieGenerator callback, long startAt) {
        clipActive = false;
        currentSegment = 100;
        seekValue = (Integer) DZDazzleApplication.getmActiveFlavourInfo().get("SEEK_VALUE");
        this.session = session;
        this.startOffset = startAt;
        this.callback = callback;
        this.videoSink = audioOut;
        this.decoder = new AudioExtractor(session, this.mainListener);
        this.backgroundTrack = new AudioDecoder(this.backgroundListener, 0);
        try {
            this.backgroundTrack.setSource(background);
            // The background starts at startAt; if setting it up fails, it is detached and left
            // null, and playback goes on with timeline audio and clips only.
            this.backgroundTrack.seekTo(startAt);
        } catch (IOException e) {
            e.printStackTrace();
            this.backgroundTrack.detach();
            this.backgroundTrack = null;
        }
        this.timeMapper = new TimestampMapper(1);
        this.running = true;
        Log.i(tag, "Starting audio thread with bg track, " + background);
        this.start();
    }

    /**
     * Looks up the overlay value at timeUs and acts only when it differs from currentSegment. It
     * then tells the encoder to select that effect, stops any running clip, and searches
     * Utils.audioFxResourceIds for the value. On a match it opens the audio file that
     * EffectCatalog lists for it; a missing file or a failed setSource is logged and leaves
     * clipActive false. Returns whether a clip decoder is active after the check.
     */
    boolean selectClipForTime(long timeUs) {
        int segmentIndex = session.getOverlayValueAt(timeUs);
        if(segmentIndex != currentSegment){
            this.currentSegment = segmentIndex;
            videoSink.selectEffect(segmentIndex);
            boolean isAudioEffect = false;
            int[] effectIds;
            int length;
            if (clipActive) {
                this.clipActive = false;
                if (this.clipTrack != null) {
                    this.clipTrack.stop();
                    this.clipTrack = null;
                }
            }
            effectIds = Utils.audioFxResourceIds;
            length = effectIds.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    break;
                } else if (segmentIndex == effectIds[index]) {
                    isAudioEffect = true;
                    break;
                } else {
                    index++;
                }
            }
            if (isAudioEffect) {
                try {
                    File file = new File((String) EffectCatalog.getAudioFilter(segmentIndex).get("FLAVOUR_AUDIO_PATH"));
                    if (!file.exists()) {
                        throw new IOException(file.getAbsolutePath() + " not exists");
                    }
                    this.clipTrack = new AudioDecoder(this.clipListener);
                    this.clipTrack.setSource(file);
                    this.clipActive = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return this.clipActive;
    }

    /**
     * Pauses this playback thread. Does not necessarily wait
     * for the thread to stop.
     */
    void pause() {
        this.paused = true;
    }

    /**
     * Writes the specified buffers to the audio sink unless
     * the callback is muted.
     *
     * @param clipped The main audio buffer
     * @param buffer Samples to mix in, or null
     * @param presentationTime The time at which to output the buffer
     */
    void writeAudio(byte[] clipped, short[] buffer, long presentationTime) {
        // Nothing reaches the encoder once the callback reports stopped, though the loop keeps
        // decoding.
        if (callback.stopped) {
            return;
        }
        this.videoSink.processAudio(clipped, presentationTime, buffer);
    }

    /**
     * Wakes the paused playback thread.
     */
    void resumeThread() {
        // Clearing paused and notifying under the same lock the loop waits on keeps the wakeup
        // from falling between the loop's check of paused and its wait.
        synchronized (this.decoder) {
            this.paused = false;
            this.decoder.notify();
        }
    }

    /**
     * Sets the time mapper mode and both decoders' buffer sizes from a mode value: 49 gives mapper
     * mode 2 and 2048, 50 gives mode 0 and 8192, anything else mode 1 and 4096. The mapper mode is
     * set before the clip call and each track has its own try. So a null clip track still leaves
     * the mapper mode and the background size applied.
     */
    void configureBuffers(int mode) {
        try {
            switch (mode) {
                case 49:
                    this.timeMapper.setMode(2);
                    this.clipTrack.setBufferSize(2048);
                    break;
                case 50:
                    this.timeMapper.setMode(0);
                    this.clipTrack.setBufferSize(8192);
                    break;
                default:
                    this.timeMapper.setMode(1);
                    this.clipTrack.setBufferSize(4096);
                    break;
            }
        } catch (Exception ignored) {
        }
        try {
            switch (mode) {
                case 49:
                    this.backgroundTrack.setBufferSize(2048);
                    break;
                case 50:
                    this.backgroundTrack.setBufferSize(8192);
                    break;
                default:
                    this.backgroundTrack.setBufferSize(4096);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tells this thread to stop playback (following the current buffer) and
     * eventually run to completion.
     */
    void stopThread() {
        // When the thread is not alive, segment completion is reported directly; a
        // NullPointerException from that call is only logged.
        if (!this.isAlive()) {
            try {
                callback.onSegmentCompleted();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        this.running = false;
        // frameReady lets a running pump step exit after its current read; the interrupt and
        // notify end a pause wait so the loop sees running is false.
        this.frameReady = true;
        this.interrupt();
        synchronized (this.decoder) {
            this.decoder.notify();
        }
    }

    @Override
    public void run() {
        short[] samples;
        try {
            // If the extractor cannot start, the callback is suspended and the thread ends without
            // entering the loop.
            this.decoder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.suspend();
            return;
        }
        try {
            clipActive = false;
            // Reused across iterations as the short buffer for the mixed-in track.
            samples = new short[4096];
            while (this.running) {
                // Pause is checked only at the top of an iteration, so a buffer in progress is
                // still written before waiting.
                if (this.paused) {
                    synchronized (this.decoder) {
                        try {
                            while (this.paused && this.running) {
                                this.decoder.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        this.paused = false;
                    }
                    if (!this.running) {
                        break;
                    }
                }

                try {
                    this.frameReady = false;

                    // Waits for audio track to have a buffer of audio
                    while (!this.frameReady) {
                        // A true result from readFrame means end of stream. The exception thrown
                        // here is caught below, so the iteration skips writing but still runs
                        // selectClipForTime, and the loop continues while running is true.
                        if (this.decoder.readFrame()) {
                            throw new IllegalStateException("eof");
                        }
                    }

                    // Uses buffer if thread was not stopped
                    if (!this.running) {
                        break;
                    }
                    if (backgroundTrack != null) {
                        this.frameReady = false;
                        while (!this.frameReady) {
                            // Seeking back to 0 makes the background loop for as long as the main
                            // track plays.
                            if (this.backgroundTrack.extract()) {
                                Log.e(tag, "Background track reached end of stream");
                                this.backgroundTrack.seekTo(0);
                            }
                        }

                        // Uses buffer if thread was not stopped
                        if (!this.running) {
                            break;
                        }
                        if (clipTrack != null) {
                            this.frameReady = false;
                            while (!frameReady) {
                                // On clip end of stream the pump step is abandoned, so clipBuffer
                                // keeps its previous content for this iteration.
                                if (this.clipTrack.extract()) {
                                    Log.e(tag, "clip track reached end of stream");
                                    break;
                                }
                            }

                            // Uses buffer if thread was not stopped
                            if (!this.running) {
                                break;
                            }
                            // When a clip is active its buffer replaces the background buffer, so
                            // the clip, not the background, is mixed in for this buffer.
                            backgroundBuffer = clipBuffer;
                        }

                        if (backgroundBuffer != null) {
                            if (samples.length != backgroundBuffer.length * 2) {
                                samples = new short[backgroundBuffer.length / 2];
                            }
                            byte[] clipped = this.currentBuffer;
                            // Example with seekValue 30: the main bytes go to amplifyAudioData
                            // with 70 and the mixed-in samples to scaleSamplesPercent with 30,
                            // then both reach the encoder.
                            AudioProcessor.amplifyAudioData(clipped, 100 - this.seekValue);
                            AudioProcessor.byteToShort(backgroundBuffer, samples);
                            Utils.scaleSamplesPercent(samples, this.seekValue);
                            writeAudio(clipped, samples, this.timestamp);
                        }
                    } else if (clipTrack != null) {
                        // Clip without background uses the same pump step, but the main buffer is
                        // passed without amplification and only the clip samples are scaled by
                        // seekValue.
                        this.frameReady = false;

                        // Waits for audio track to have a buffer of audio
                        while (!frameReady) {
                            if (this.clipTrack.extract()) {
                                Log.e(tag, "clip track reached end of stream");
                                break;
                            }
                        }

                        // Uses buffer if thread was not stopped
                        if (!this.running) {
                            break;
                        }
                        if (samples.length != clipBuffer.length * 2) {
                            samples = new short[clipBuffer.length / 2];
                        }

                        byte[] clipped = this.currentBuffer;
                        AudioProcessor.byteToShort(clipBuffer, samples);
                        Utils.scaleSamplesPercent(samples, this.seekValue);
                        writeAudio(clipped, samples, this.timestamp);

                    } else {
                        // With neither extra track, the main buffer is written with no samples to
                        // mix.
                        writeAudio(this.currentBuffer, null, this.timestamp);
                    }
                    // Movie-time progress is reported once per main buffer; the mapper mode comes
                    // from configureBuffers.
                    long movieTimeUs = this.timeMapper.mapTimestamp(this.timestamp);
                    callback.syncToFrameTime(movieTimeUs);
                } catch (IllegalStateException ex) {
                    Log.v(tag, "IllegalStateException: audioReachedEndOfStream ");
                }

                // Switches the clip audio track when the effect at the current time changes
                selectClipForTime(this.timestamp);
            }

            // Once the loop ends, the background and clip decoders are stopped and detached and
            // the extractor is released; an exception in the loop or the cleanup goes to
            // onErrorFromDecoder with an "unknown" prefix.
            if (this.backgroundTrack != null) {
                this.backgroundTrack.stop();
                this.backgroundTrack.detach();
            }
            AudioDecoder clip = this.clipTrack;
            if (clip != null) {
                clip.stop();
                this.clipTrack.detach();
            }
            this.decoder.release();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onErrorFromDecoder("unknown " + e.getMessage());
        }
    }
}
