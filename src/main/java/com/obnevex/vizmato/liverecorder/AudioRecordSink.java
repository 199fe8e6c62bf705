/*
 * Routes audio callbacks from a pitch filter and a mixer into an optional effect pipeline and a
 * movie encoder. Recorded or mixed frames reach the pipeline only after setSink has supplied one;
 * until then they are dropped. onOutput passes bytes straight to the encoder with their input
 * timestamp, onFinished stops the encoder's recording, and onStop releases the pipeline's
 * renderer.
 */
package com.obnevex.vizmato.liverecorder;

import app.audio2.AudioMixer;
import app.audio2.EffectPipeline;
import app.audio2.MovieEncoder;
import app.audio.pitch.AudioPitchFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Forwards recorded and mixed audio to the effect pipeline and the encoder
 */
public class AudioRecordSink implements AudioPitchFilter.Callback, AudioMixer.MixListener {
    private final MovieEncoder encoder;
    /**
     * Scratch array reused across onRecorded calls to hold decoded effect samples; it is
     * reallocated only when the incoming byte count changes, e.g. 4096 bytes fit the initial 2048
     * shorts.
     */
    private short[] buffer = new short[2048];
    private EffectPipeline effectPipeline;

    public AudioRecordSink(MovieEncoder encoder) {
        this.encoder = encoder;
    }

    public void start() {
    }

    @Override
    public void onFinished() {
        encoder.stopRecording();
    }

    @Override
    public void onStop() {
        if (effectPipeline != null) {
            effectPipeline.releaseRenderer();
        }
    }


    @Override
    public void onRecorded(short[] backgroundFrame, long time, byte[] effectAudio) {
        if (effectPipeline != null) {
            if (effectAudio != null) {
                // Two bytes make one 16-bit sample, so a 3000-byte input needs 1500 shorts and
                // triggers a reallocation here.
                if (buffer.length * 2 != effectAudio.length) {
                    buffer = new short[effectAudio.length / 2];
                }
                // Decodes the bytes as little-endian 16-bit PCM; the same array is handed to the
                // pipeline on every call and is overwritten on the next one.
                ByteBuffer.wrap(effectAudio).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
                effectPipeline.processAudio(backgroundFrame, time, buffer);
            } else {
                effectPipeline.processAudio(backgroundFrame, time, null);
            }
        }
    }

    @Override
    public void onMixed(short[] background, long time, short[] foreGround) {
        if (effectPipeline != null) {
            effectPipeline.processAudio(background, time, foreGround);
        }
    }

    @Override
    public void onOutput(byte[] output, long timeInflux, long timeSpent) {
        encoder.writeAudio(output, timeInflux);
    }

    public void setSink(EffectPipeline effectPipeline) {
        this.effectPipeline = effectPipeline;
    }

}
