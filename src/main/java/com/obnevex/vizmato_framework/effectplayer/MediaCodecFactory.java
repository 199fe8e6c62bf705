/*
 * Creates and configures Android MediaCodec audio and video decoders and encoders from a
 * MediaFormat, taking the codec type from the format's MIME string. Each public entry point asks
 * hasAsyncCodec and then hands off to one of two nested factories whose methods build the codec in
 * the same way and differ only in which exceptions they catch. Codecs are returned configured but
 * not started. Any creation or configuration failure releases the partly built codec and surfaces
 * as an IOException without the original cause attached.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

public class MediaCodecFactory {

    /**
     * A new, stateless nested factory is created for every call, so callers share nothing between
     * codecs.
     */
    public static MediaCodec createAudioDecoder(MediaFormat format)
            throws IOException {

        if (hasAsyncCodec()) {
            AsyncCodecFactory factory = new AsyncCodecFactory();
            return factory.createAudioDecoder5(format);
        } else {
            SyncCodecFactory factory = new SyncCodecFactory();
            return factory.createAudioDecoder4(format);
        }
    }

    static MediaCodec createAudioEncoder(MediaFormat format)
            throws IOException {

        if (hasAsyncCodec()) {
            AsyncCodecFactory factory = new AsyncCodecFactory();
            return factory.createAudioEncoder5(format);
        } else {
            SyncCodecFactory factory = new SyncCodecFactory();
            return factory.createAudioEncoder4(format);
        }
    }

    public static MediaCodec createVideoDecoder(MediaFormat format, Surface surface)
            throws IOException {

        if (hasAsyncCodec()) {
            AsyncCodecFactory factory = new AsyncCodecFactory();
            return factory.createVideoDecoder5(format, surface);
        } else {
            SyncCodecFactory factory = new SyncCodecFactory();
            return factory.createVideoDecoder4(format, surface);
        }
    }

    static MediaCodec createVideoEncoder(MediaFormat format, Surface surface)
            throws IOException {

        if (hasAsyncCodec()) {
            AsyncCodecFactory factory = new AsyncCodecFactory();
            return factory.createVideoEncoder5(format, surface);
        } else {
            SyncCodecFactory factory = new SyncCodecFactory();
            return factory.createVideoEncoder4(format, surface);
        }
    }

    /**
     * True only when SDK_INT is strictly greater than M, so a device running M itself takes the
     * SyncCodecFactory path.
     */
    static boolean hasAsyncCodec() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Catches MediaCodec.CodecException, which only exists from LOLLIPOP on; this class is reached
     * only when hasAsyncCodec is true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class AsyncCodecFactory {

        public MediaCodec createAudioDecoder5(MediaFormat format) throws IOException {
            MediaCodec decoder = null;
            try {
                decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                // A null surface and flags 0 give a decoder that writes output into its own
                // buffers rather than rendering.
                decoder.configure(format, null, null, 0);
            } catch (IOException | MediaCodec.CodecException e) {
                // The codec is released before rethrowing so that a codec created but not
                // configured is not left holding resources.
                if (decoder != null) {
                    decoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return decoder;
        }

        public MediaCodec createAudioEncoder5(MediaFormat format) throws IOException {
            MediaCodec encoder = null;
            try {
                encoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
                // CONFIGURE_FLAG_ENCODE is what makes configure set this codec up as an encoder.
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (IOException | NullPointerException | MediaCodec.CodecException e) {
                if (encoder != null) {
                    encoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return encoder;
        }

        public MediaCodec createVideoDecoder5(MediaFormat format, Surface surface)
                throws IOException {
            MediaCodec decoder = null;
            try {
                decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                decoder.configure(format, surface, null, 0);
            } catch (IOException | MediaCodec.CodecException e) {
                if (decoder != null) {
                    decoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return decoder;
        }

        public MediaCodec createVideoEncoder5(MediaFormat format, Surface surface)
                throws IOException {
            MediaCodec encoder = null;

            try {
                String mime = format.getString(MediaFormat.KEY_MIME);
                // The colour format is written into the caller's MediaFormat object itself, so the
                // caller's format still carries COLOR_FormatSurface afterwards.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                encoder = MediaCodec.createEncoderByType(mime);
                // Passes the caller's surface to configure together with CONFIGURE_FLAG_ENCODE.
                encoder.configure(format, surface, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (IOException | NullPointerException | MediaCodec.CodecException e) {
                if (encoder != null) {
                    encoder.release();
                }
                throw new IOException("Couldn't create media encoder");
            }
            return encoder;
        }
    }

    /**
     * Catches IllegalStateException, the parent class of MediaCodec.CodecException, so it covers
     * configure failures without naming a type that is missing before LOLLIPOP.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static class SyncCodecFactory {

        public MediaCodec createAudioDecoder4(MediaFormat format) throws IOException {
            MediaCodec decoder = null;
            try {
                decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                decoder.configure(format, null, null, 0);
            } catch (IOException | NullPointerException | IllegalStateException e) {
                if (decoder != null) {
                    decoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return decoder;
        }

        public MediaCodec createAudioEncoder4(MediaFormat format) throws IOException {
            MediaCodec encoder = null;
            try {
                encoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (IOException | NullPointerException | IllegalStateException e) {
                if (encoder != null) {
                    encoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }

            return encoder;
        }

        public MediaCodec createVideoDecoder4(MediaFormat format, Surface surface)
                throws IOException {
            MediaCodec decoder = null;
            try {
                decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                // Passing the surface makes the decoder render decoded frames there instead of
                // returning them in its output buffers.
                decoder.configure(format, surface, null, 0);

            } catch (IOException | NullPointerException | IllegalStateException e) {
                if (decoder != null) {
                    decoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }

            return decoder;
        }

        public MediaCodec createVideoEncoder4(MediaFormat format, Surface surface)
                throws IOException {
            MediaCodec encoder = null;

            try {
                String mime = format.getString(MediaFormat.KEY_MIME);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                encoder = MediaCodec.createEncoderByType(mime);
                encoder.configure(format, surface, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (IOException | NullPointerException | IllegalStateException e) {
                if (encoder != null) {
                    encoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }

            return encoder;
        }
    }
}
