/*
 * Joins a worker thread, a DualTrackPlayer and an AudioTrack. setup() must come before start(),
 * because run() prepares the player, applies any settings stored earlier, seeks to the start
 * position and sends a first pause message. Other threads post pause, resume and seek requests
 * into volatile fields under lock; the worker waits on that lock, handles a pause before a seek,
 * and mixes one buffer per round while playing. Processed audio comes back in onBuffer(), which
 * builds the AudioTrack when first needed with the current format and moves the position forward.
 * release() stops the loop; the worker then frees the player and track and sends the release
 * message.
 */
package app.audio.player;

import app.audio.PlayerListener;

import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.audio.pitch2.PitchFilter;
import app.playback.VideoRenderer;
import app.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Playback engine behind PlaybackController2. One worker thread pulls mixed buffers from a
 * DualTrackPlayer; the renderer's pitch filter hands the processed audio back through onBuffer,
 * where it is written to an AudioTrack and reported as the playback position. Pause, seek, setup
 * and release are confirmed to the controller through a MessageDispatcher.
 */
final class PlayerEngine implements PitchFilter.PitchListener, SegmentAudioSource.SampleListener, MediaSyncController.SyncCallback, Runnable
{
    private static final String TAG = "PlayerEngine";

    private final Timeline project;
    private final PlayerListener listener;
    private final MessageDispatcher dispatcher;
    private final MediaSyncController clock;
    /**
     * Asks the AudioTrack for the low-latency path (Android 8 and later).
     */
    private final boolean lowLatency;
    private final Object lock = new Object();

    /**
     * Null until setup(); run() and the other calls that use it need setup() first.
     */
    private DualTrackPlayer audioPlayer;
    private VideoRenderer renderer;
    private HashMap<String, Object> videoInfo;
    /**
     * Settings that arrive before setup(), applied by the worker once the player is prepared.
     */
    private HashMap<String, Object> pendingConfig;
    private AudioTrack audioTrack;
    private Thread thread;
    /**
     * Defaults until onFormatChanged() reports another format; a change drops the AudioTrack so
     * the next onBuffer() builds one with the new values.
     */
    private int sampleRate = 44100;
    private int channelCount = 2;
    private int rotation;

    private volatile boolean running;
    private volatile boolean playing;
    private volatile boolean pauseRequested;
    /**
     * -1 means no seek is pending; a newer request replaces one not yet taken.
     */
    private volatile long pendingSeek = -1;
    /**
     * Target of the first seek in run().
     */
    private volatile long startPosition;
    /**
     * Timestamp of the last buffer written, or the target of the last seek.
     */
    private volatile long position;

    PlayerEngine(Timeline project, PlayerListener listener, boolean lowLatency) {
        this.project = project;
        this.listener = listener;
        this.lowLatency = lowLatency;
        this.dispatcher = new MessageDispatcher(new Handler(Looper.getMainLooper()), listener);
        this.clock = new MediaSyncController(this);
    }

    long getPosition() {
        return position;
    }

    void setup(HashMap<String, Object> videoInfo, VideoRenderer renderer, HashMap<String, Object> previewInfo, SurfaceTexture texture) {
        this.videoInfo = videoInfo;
        this.renderer = renderer;
        this.audioPlayer = new DualTrackPlayer(this, renderer, clock, videoInfo);
        if (previewInfo != null)
            audioPlayer.updateOutputParams(previewInfo);
    }

    void start() {
        running = true;
        thread = new Thread(this, "playerEngine");
        thread.start();
    }

    void setStartPosition(long position) {
        startPosition = position;
    }

    void pausePlayback() {
        synchronized (lock) {
            pauseRequested = true;
            lock.notifyAll();
        }
    }

    void resumePlayback() {
        synchronized (lock) {
            pauseRequested = false;
            playing = true;
            // An existing track is started here, and a track built later starts itself in
            // createAudioTrack() because playing is now set.
            if (audioTrack != null)
                audioTrack.play();
            lock.notifyAll();
        }
    }

    /**
     * End of stream pauses the engine; the controller reports it once the pause is confirmed.
     */
    void handleEos() {
        pausePlayback();
    }

    boolean seek(long position) {
        // Same as prepareSeek(); the seek is queued and confirmed later through the dispatcher.
        return prepareSeek(position);
    }

    boolean prepareSeek(long position) {
        // Refused before start() and after release(), so a seek is queued only while a worker is
        // there to take it.
        if (!running)
            return false;
        synchronized (lock) {
            pendingSeek = Math.max(0, position);
            lock.notifyAll();
        }
        return true;
    }

    void addAudio(File inputPath) {
        if (audioPlayer != null)
            audioPlayer.setClipFile(inputPath);
    }

    void removeAudio() {
        if (audioPlayer != null)
            audioPlayer.stopClip();
    }

    void applyConfig(HashMap<String, Object> settings) {
        if (audioPlayer == null) {
            // A later call before setup() replaces the stored settings.
            pendingConfig = settings;
            return;
        }
        try {
            audioPlayer.setTrackSource(settings);
        } catch (IOException e) {
            // The error goes to the controller through the dispatcher rather than to the caller.
            dispatcher.send(dispatcher.errorMessage, e.getMessage(), null);
        }
    }

    void updateParams(HashMap<String, Object> config) {
        if (audioPlayer != null)
            audioPlayer.updateOutputParams(config);
    }

    void setVolume(int volume) {
        if (renderer != null)
            renderer.setPitchType(volume);
    }

    void setVideoRotation(int rotation) {
        this.rotation = rotation;
        if (renderer != null)
            listener.onVideoResolutionChanged(renderer.createTexture(), renderer.getFilterEffectId(), rotation);
    }

    void release() {
        synchronized (lock) {
            running = false;
            playing = false;
            lock.notifyAll();
        }
        // With no worker, the release message is sent here; with one, run() sends it after freeing
        // its resources.
        if (thread == null)
            dispatcher.send(dispatcher.releaseMessage, null, null);
    }

    @Override
    public void run() {
        // Runs on the worker, so preparing does not block the caller of start().
        audioPlayer.prepare(project, videoInfo);
        if (pendingConfig != null)
            applyConfig(pendingConfig);
        // The start position is applied before the first message, so the controller sees the
        // engine already there.
        seekTo(startPosition);
        // The first pause tells the controller that setup is done.
        dispatcher.send(dispatcher.pauseMessage, null, null);

        while (running) {
            long seekTarget;
            synchronized (lock) {
                // Waits only while idle; a playing engine does not wait, so mixing goes on without
                // being notified.
                while (running && !playing && !pauseRequested && pendingSeek < 0) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is treated like a release.
                        running = false;
                    }
                }
                seekTarget = pendingSeek;
                pendingSeek = -1;
            }
            if (!running)
                break;

            // A pause is handled before a seek taken in the same round, so the track is paused
            // before it is flushed.
            if (pauseRequested) {
                pauseRequested = false;
                playing = false;
                if (audioTrack != null)
                    audioTrack.pause();
                dispatcher.send(dispatcher.pauseMessage, null, null);
            }
            if (seekTarget >= 0) {
                seekTo(seekTarget);
                dispatcher.send(dispatcher.seekMessage, null, null);
            }
            // One buffer per round, so requests are checked between buffers; the output comes back
            // through onBuffer().
            if (playing)
                audioPlayer.mixNextBuffer();
        }

        // Resources are freed on the worker after the loop, and only then is release confirmed.
        audioPlayer.release();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        thread = null;
        dispatcher.send(dispatcher.releaseMessage, null, null);
        Log.i(TAG, "exit playerEngine");
    }

    private void seekTo(long timeUs) {
        // The player seeks, its clock is reset and both its output and the track are flushed, so
        // audio from before the seek is not played; the position jumps to the target at once.
        audioPlayer.seekTo(timeUs);
        audioPlayer.resetClock();
        audioPlayer.flushOutput();
        if (audioTrack != null)
            audioTrack.flush();
        position = timeUs;
    }

    private void createAudioTrack() {
        int channelMask = (channelCount == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is never smaller than 8192 bytes, even when the platform minimum is lower.
        int bufferSize = Math.max(minSize, 8192);
        // The builder is used from Android 8, where a performance mode can be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioTrack.Builder builder = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelMask)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build())
                    .setBufferSizeInBytes(bufferSize)
                    .setTransferMode(AudioTrack.MODE_STREAM);
            if (lowLatency)
                builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
            audioTrack = builder.build();
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        }
        // A track built while playing starts at once; one built while paused starts in
        // resumePlayback().
        if (playing)
            audioTrack.play();
    }

    @Override
    public void onBuffer(byte[] buffer, long timestamp, long rootTimestamp) {
        // Buffers that arrive while paused or after release are dropped, not written.
        if (!running || !playing)
            return;
        if (audioTrack == null)
            createAudioTrack();
        // In stream mode write() blocks until the data fits in the track, so this call paces its
        // caller to the playback rate.
        audioTrack.write(buffer, 0, buffer.length);
        position = timestamp;
        listener.onUpdatePosition(timestamp);
    }

    @Override
    public void onFinished() {
        Log.i(TAG, "onFinished: pitch filter drained");
    }

    @Override
    public void onBufferReleased(int streamId) {
        // Nothing is held per buffer.
    }

    @Override
    public void onEndOfStream() {
        // End of stream is only passed on here; the controller's answer, through handleEos(),
        // pauses the engine.
        dispatcher.send(dispatcher.eosMessage, null, null);
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        // Keys missing from the format keep the current values.
        int rate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : sampleRate;
        int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channelCount;
        if (rate != sampleRate || channels != channelCount) {
            sampleRate = rate;
            channelCount = channels;
            // The old track is released and a new one is built on the next onBuffer() with the new
            // rate and channel count.
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    @Override
    public void onFlush() {
        if (audioTrack != null)
            audioTrack.flush();
    }

    @Override
    public void onSampleAvailable(byte[] data, int offset, int length, long stamp, int streamId) {
        // Samples reach the engine through the renderer's pitch filter, in onBuffer.
    }

    @Override
    public void onVideoLate(long thisNs) {
        // Late video is reported as buffering on, and catching up as buffering off, both through
        // the dispatcher.
        dispatcher.send(dispatcher.bufferingStateMessage, true, null);
    }

    @Override
    public void onVideoCatchUp() {
        dispatcher.send(dispatcher.bufferingStateMessage, false, null);
    }
}
