/*
 * Wraps one streaming AudioTrack that plays 16-bit stereo PCM at 44100 Hz on the music stream;
 * callers push bytes with write and drive it with play, pause and stop. After cleanup the track is
 * released and the field is null, so later calls throw inside their try blocks, where the
 * exceptions are printed or, in write, dropped.
 */
package com.obnevex.vizmato.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class DZAudioRenderer 
{
	private AudioTrack mAudioTrack;
	
	private static final boolean VERBOSE = false;
	/**
	 * 4096 bytes holds 1024 stereo frames of 4 bytes each, about 23 ms at 44100 Hz.
	 */
	private final static int BUFFER_SIZE_IN_BYTES = 4096;
	private static final String TAG = "DZAudioRenderer";
	
	private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_STEREO;
    private final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private final static int sampleRateInHz  = 44100;

	
	public DZAudioRenderer ()
	{	
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                BUFFER_SIZE_IN_BYTES, AudioTrack.MODE_STREAM);

		mAudioTrack.getState();
	}	
	
	public void cleanup()
	{
        if(null != mAudioTrack) {
            mAudioTrack.flush();
            mAudioTrack.release();
            mAudioTrack = null;
        }
	}
	
	public void write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		try {
			mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
		} catch (Exception e) {

		}
	}
	

	/**
	 * Flushes pending audio data and pauses playback.
	 */

	public void pause() {
		try {
			mAudioTrack.flush();
			mAudioTrack.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public void play() {
		try {
			mAudioTrack.play();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (mAudioTrack != null) {
				pause();
				mAudioTrack.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
}
