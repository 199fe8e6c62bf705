/*
 * Caller threads hand PCM to queue, which copies it into the unbounded packets queue. The thread
 * started by start polls that queue every 20 ms, feeds each packet to the codec and drains
 * whatever is ready into the Muxer. running is the shared stop flag, cleared by stop or by the
 * encoder thread on end of stream, and endQueued tells stop whether to wait for a clean finish.
 * Calls must go start, then queue any number of times, then stop; the codec is released on the
 * encoder thread itself.
 */
package app.video.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes 16-bit PCM as AAC on its own thread. Packets handed to queue are copied into
 * AudioPackets and fed to the codec in order; what the codec produces goes to the muxer.
 */
@SuppressWarnings("WeakerAccess")
class AudioEncoder implements Runnable {

    private static final String TAG = AudioEncoder.class.getSimpleName();

    private Thread thread;
    private MediaCodec codec;
    private Muxer muxer;

    private final LinkedBlockingQueue<AudioPacket> packets = new LinkedBlockingQueue<>();

    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Stays -1 until the codec reports its format; the Muxer drops samples with a negative index,
     * and it also returns -1 when it refuses the track.
     */
    private int trackIndex = -1;

    private volatile boolean running;

    /**
     * Written by the queueing thread and read by stop.
     */
    private volatile boolean endQueued;

    /**
     * Used only on the encoder thread; set once the end-of-stream buffer has been queued to the
     * codec.
     */
    private boolean endOfStream;

    /**
     * Sets up an AAC-LC encoder. Returns false only if the codec can't be created or configured.
     */
    boolean start(Muxer muxer, int channelCount, int sampleRate, int bitRate) {

        this.muxer = muxer;

        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Each codec input buffer is asked to hold up to 16384 bytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        try {

            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

            // A null codec becomes an IOException so one catch handles every setup failure.
            if (codec == null) {

                throw new IOException("Failed to create codec " + MediaFormat.MIMETYPE_AUDIO_AAC);
            }

            // No surface or crypto: input arrives as byte buffers.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {

            Log.e(TAG, "Failed to initialise Audio encoder, " + e.getMessage());
            return false;
        }

        // The flags are reset after the codec is ready and before the thread starts, so it never
        // sees values from an earlier run.
        endOfStream = false;
        endQueued = false;
        running = true;

        thread = new Thread(this, "AudioEncThr");
        thread.start();

        return true;
    }

    /**
     * Copies input (at most 4096 bytes, see AudioPacket) for the encoder thread. With
     * endOfStream the packet's bytes are dropped and it only ends the stream.
     */
    void queue(byte[] input, long timestamp, boolean endOfStream) {

        // Before start, or after the thread has stopped running, packets are dropped.
        if (!running) {

            return;
        }

        AudioPacket packet = new AudioPacket();
        packet.set(input, timestamp, endOfStream);
        packets.offer(packet);

        if (endOfStream) {

            endQueued = true;
        }
    }

    /**
     * When the end of stream was queued, first gives the thread up to 1.5 s to encode what is
     * left; then ends it, waiting at most another 1.5 s.
     */
    void stop() {

        if (thread != null) {

            try {

                // Only with an end queued is there a clean finish to wait for; otherwise the
                // thread is stopped at once.
                if (endQueued) {

                    thread.join(1500);
                }

                running = false;
                // The interrupt wakes the thread if it is blocked in poll; run then goes on to
                // release the codec.
                thread.interrupt();
                thread.join(1500);
            } catch (InterruptedException e) {

                Log.w(TAG, "Failed to join audio encoder thread");
            }
        }
    }

    private void feed(AudioPacket packet) {

        int inputIndex;

        // Waits for a free input buffer, draining the output meanwhile so the codec can go on.
        while ((inputIndex = codec.dequeueInputBuffer(20000)) < 0) {

            // Draining while waiting frees codec output space, which lets input buffers come back.
            drain(false);

            // stop can end the wait; the packet is then lost.
            if (!running) {

                return;
            }
        }

        if (packet.endOfStream) {

            // The end marker carries no bytes, only the packet's timestamp; endOfStream makes run
            // leave its loop for the final drain.
            codec.queueInputBuffer(inputIndex, 0, 0, packet.timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            endOfStream = true;
            return;
        }

        ByteBuffer buffer;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            buffer = codec.getInputBuffer(inputIndex);
        } else {

            buffer = codec.getInputBuffers()[inputIndex];
        }

        buffer.clear();
        // Copies no more than the buffer holds; any surplus bytes of the packet are dropped.
        int length = Math.min(packet.length, buffer.remaining());
        buffer.put(packet.data, 0, length);
        codec.queueInputBuffer(inputIndex, 0, length, packet.timestamp, 0);
    }

    /**
     * Moves every ready output buffer to the muxer. With untilEnd it keeps waiting until the
     * codec reports the end of stream.
     */
    private void drain(boolean untilEnd) {

        while (true) {

            final int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);

            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                // Without untilEnd, one empty poll ends the drain; with it, only a stop does.
                if (!untilEnd || !running) {

                    return;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                // Each format change adds a track; the Muxer refuses additions once it has
                // started.
                trackIndex = muxer.addTrack(codec.getOutputFormat(), MediaFormat.MIMETYPE_AUDIO_AAC);
            } else if (outputIndex >= 0) {

                ByteBuffer buffer;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    buffer = codec.getOutputBuffer(outputIndex);
                } else {

                    buffer = codec.getOutputBuffers()[outputIndex];
                }

                // Config data is carried by the track format, as in VideoEncoder.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size != 0 && buffer != null) {

                    // The Muxer takes the bytes from position to limit, so these two lines bound
                    // exactly this sample.
                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(buffer, trackIndex, bufferInfo);
                }

                codec.releaseOutputBuffer(outputIndex, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                    // The codec's last buffer ends both this drain and run's loop.
                    running = false;
                    return;
                }
            }
        }
    }

    @Override
    public void run() {

        bufferInfo = new MediaCodec.BufferInfo();

        try {

            // Ends on stop, or once the end marker has been fed.
            while (running && !endOfStream) {

                // A short poll, so codec output is drained even without new input.
                AudioPacket packet = packets.poll(20, TimeUnit.MILLISECONDS);

                if (packet != null) {

                    feed(packet);
                }

                drain(false);
            }

            if (endOfStream) {

                // Waits for the codec to flush what it still holds, until its end-of-stream output
                // or a stop.
                drain(true);
            }
        } catch (InterruptedException e) {

            // Reached when stop interrupts a poll.
            Log.d(TAG, "Audio encoder thread interrupted");
        } catch (IllegalStateException e) {

            Log.e(TAG, "IllegalState " + e.getMessage());
        }

        // The codec is stopped and released on this thread once the loop ends.
        try {

            codec.stop();
            codec.release();
            codec = null;
            Log.d(TAG, "Audio encoder released");
        } catch (NullPointerException | IllegalStateException e) {

            Log.e(TAG, "Audio Encoder released before starting");
        }
    }
}
