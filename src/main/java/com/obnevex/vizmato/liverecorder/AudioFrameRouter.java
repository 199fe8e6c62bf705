/*
 * Routes live-recording audio between a recorder, an optional instant-effects manager and a movie
 * encoder. Raw samples from the recorder go to the effects manager once setEffectManager has
 * supplied one, and are dropped otherwise. Filtered samples come back through onSampleAvailable
 * and go to the encoder, as do stop requests.
 */
package com.obnevex.vizmato.liverecorder;

import com.obnevex.vizmato.audioprocessing.DZAudioEffectsManager;
import com.obnevex.vizmato.video.DZAudioRecorder;
import com.obnevex.vizmato.video.DZInstantEffectsManager;
import com.obnevex.vizmato.video.MovieEncoder;

public class AudioFrameRouter implements DZAudioEffectsManager.FilteredAudioSampleCallback, DZAudioRecorder.IOnRawSampleReceiveCallback {
    private final MovieEncoder MOVIE_ENCODER;
    /**
     * Reusable buffer handed to the effects manager along with byte-sourced samples;
     * onRawSampleReceive resizes it to match the byte input.
     */
    private short[] mShortSamples = new short[2048];
    private DZInstantEffectsManager mEffectManager;


    public AudioFrameRouter(MovieEncoder movieEncoder) {
        MOVIE_ENCODER = movieEncoder;
    }

    public void setEffectManager(DZInstantEffectsManager effectManager){
        mEffectManager= effectManager;
    }

    @Override
    public void onRawSampleReceive(short[] samples, long pts, byte[] original_samples) {
        if (mEffectManager!=null) {
            if (original_samples != null) {
                // Holds one short per two bytes: 4096 bytes keep the initial 2048-short buffer,
                // while 3000 bytes replace it with 1500 shorts.
                if (mShortSamples.length * 2 != original_samples.length) {
                    mShortSamples = new short[original_samples.length / 2];
                }
                mEffectManager.sampleFromExtractor(samples, pts, mShortSamples);
            } else {
                mEffectManager.sampleFromExtractor(samples, pts, null);
            }
        }
    }

    @Override
    public void onRecordingStopped() {
        if (mEffectManager!=null)
        mEffectManager.audioRelease();
    }

    @Override
    public void stopAudioRecording() {
        MOVIE_ENCODER.stopAudioRecording();
    }

    @Override
    public void onSampleAvailable(byte[] buffer, long dts, long pts) {
        // The encoder receives the buffer and dts only.
        MOVIE_ENCODER.onSampleAvailable(buffer, dts);
    }

    @Override
    public void onRawSampleReceive(short[] samples, long pts, short[] original_samples) {
        if (mEffectManager!=null)
        mEffectManager.sampleFromExtractor(samples, pts, original_samples);

    }

    public void release() {

    }
}
