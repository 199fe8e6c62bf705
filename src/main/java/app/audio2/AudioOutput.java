/*
 * Wraps a streaming AudioTrack for 44100 Hz 16-bit stereo PCM with a 4096-byte buffer; callers
 * push bytes through write and drive it with play, pause and stop. After release the track is
 * null: stop and release then return at once, and pause, play and write catch the resulting
 * exception.
 */
package app.audio2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioOutput {

    private AudioTrack track;

    public AudioOutput() {
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                4096, AudioTrack.MODE_STREAM);
        track.getState();
    }

    public void release() {
        if (track != null) {
            track.flush();
            track.release();
            track = null;
        }
    }

    /**
     * Flushing before pausing discards buffered data not yet played, so play resumes with whatever
     * is written next.
     */
    public void pause() {
        try {
            track.flush();
            track.pause();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        try {
            track.play();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (track != null) {
                pause();
                track.stop();
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void write(byte[] data, int offsetInBytes, int sizeInBytes) {
        try {
            track.write(data, offsetInBytes, sizeInBytes);
        } catch (Exception ignore) {
        }
    }
}
