/*
 * Wraps a streaming AudioTrack set to 44100 Hz stereo 16-bit PCM. It forwards play, pause, stop,
 * write and release to it, and logs or swallows state errors instead of throwing them. After
 * release the track field is null, so later play, pause or write calls end in the caught
 * NullPointerException.
 */
package app.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private AudioTrack track;

    public AudioPlayer() {
        // Fixed size in bytes, not taken from AudioTrack.getMinBufferSize; 4096 bytes hold 1024
        // stereo 16-bit frames, about 23 ms at 44100 Hz.
        int minBufferSize =  4096;
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        track.getState();
    }

    public void release() {
        if (track != null) {
            // Flushing first discards queued samples before the track is freed.
            track.flush();
            track.release();
            track = null;
        }
    }

    public void pause() {
        try {
            // Flushing before pausing drops unplayed data, so a later play does not start with
            // stale audio.
            track.flush();
            track.pause();
        } catch (IllegalStateException|NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void play() {
        try {
            track.play();
        } catch (IllegalStateException|NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (track != null) {
                // Going through pause flushes pending data before the track stops.
                pause();
                track.stop();
            }
        } catch (IllegalStateException|NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Errors are dropped, and the count of bytes written is not checked.
     */
    public void write(byte[] data, int offset, int length) {
        try {
            track.write(data, offset, length);
        } catch (Exception ex) {
        }
    }

}
