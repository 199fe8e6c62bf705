/*
 * Creates and configures MediaCodec audio and video decoders and encoders from a MediaFormat whose
 * MIME type picks the codec. Each entry point checks the platform level through hasAsyncCodec and
 * forwards to one of two private stateless helper classes, building a fresh helper on every call.
 * Both helpers run the same steps: read the MIME, create the codec by type, then call configure.
 * They differ only in which exceptions they catch. On failure a helper releases any codec it
 * already created and throws an IOException, so the caller receives either a configured codec,
 * which this class no longer tracks, or an exception.
 */
package com.obnevex.vizmato.effectplayer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodec.CodecException;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

public class MediaCodecFactory {

    /**
     * Audio decoders are configured with no output surface and flags 0, so decoded data is read
     * back through the codec's buffers.
     */
    public static MediaCodec createAudioDecoder(MediaFormat inputFormat) throws IOException{
        if(hasAsyncCodec()){
            return new AsyncCodecFactory().createAudioDecoder3(inputFormat);
        } else {
            return new LegacyCodecFactory().createAudioDecoder2(inputFormat);
        }
    }

    /**
     * The surface is handed to configure as the decoder's output target.
     */
    public static MediaCodec createVideoDecoder(MediaFormat inputFormat, Surface surface)throws IOException{
        if(hasAsyncCodec()){
            return new AsyncCodecFactory().createVideoDecoder3(inputFormat, surface);
        } else {
            return new LegacyCodecFactory().createVideoDecoder2(inputFormat, surface);
        }
    }

    static MediaCodec createAudioEncoder(MediaFormat inputFormat) throws IOException {
        if(hasAsyncCodec()){
            return new AsyncCodecFactory().createAudioEncoder3(inputFormat);
        } else {
            return new LegacyCodecFactory().createAudioEncoder2(inputFormat);
        }
    }

    /**
     * Goes through a helper that writes KEY_COLOR_FORMAT into inputFormat, so the caller's format
     * object is changed by this call.
     */
    static MediaCodec createVideoEncoder(MediaFormat inputFormat, Surface surface) throws IOException{
        if(hasAsyncCodec()){
            return new AsyncCodecFactory().createVideoEncoder3(inputFormat, surface);
        } else {
            return new LegacyCodecFactory().createVideoEncoder2(inputFormat, surface);
        }
    }

    /**
     * True only above API 23 (Android M); on API 23 itself and below, the legacy helper is used.
     */
    public static boolean hasAsyncCodec(){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    @TargetApi(21)
    private static class AsyncCodecFactory{
        public MediaCodec createAudioDecoder3(MediaFormat inputFormat) throws IOException {
            // Declared outside the try so the catch can release a codec that was created before
            // configure failed; still being null there means creation itself failed.
            MediaCodec decoder = null;
            try {
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                decoder = MediaCodec.createDecoderByType(mime);
                // If configure throws, the codec already exists and must be released before
                // rethrowing, otherwise its native resources stay held.
                decoder.configure(inputFormat, null, null, 0);
            }catch (IOException|CodecException e){
                if(decoder != null){
                    decoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return decoder;
        }

        public MediaCodec createAudioEncoder3(MediaFormat inputFormat) throws IOException {
            MediaCodec encoder = null;
            try {
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                encoder = MediaCodec.createEncoderByType(mime);
                // CONFIGURE_FLAG_ENCODE makes the codec take raw input and produce compressed
                // output; this method catches NullPointerException as well as IOException and
                // CodecException.
                encoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }catch (IOException|NullPointerException|CodecException e){
                if(encoder != null){
                    encoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return encoder;
        }

        public MediaCodec createVideoDecoder3(MediaFormat inputFormat, Surface surface) throws IOException {
            MediaCodec decoder = null;
            try {
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(inputFormat, surface, null, 0);
            }catch (IOException|CodecException e){
                if(decoder != null){
                    decoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return decoder;
        }

        public MediaCodec createVideoEncoder3(MediaFormat inputFormat, Surface surface) throws IOException {
            MediaCodec encoder = null;
            try {
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                // COLOR_FormatSurface tells the encoder that its input frames arrive through a
                // Surface rather than byte buffers. It is written before createEncoderByType, so
                // the caller's format is changed even when creation later fails.
                inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                encoder = MediaCodec.createEncoderByType(mime);
                encoder.configure(inputFormat, surface, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }catch (IOException|NullPointerException|CodecException e){
                if(encoder != null){
                    encoder.release();
                }
                throw new IOException("Couldn't create media encoder");
            }
            return encoder;
        }

    }

    /**
     * Used on API 23 and below. It catches IllegalStateException, the superclass of
     * CodecException, so it needs no API 21 types, and it also catches NullPointerException.
     */
    private static class LegacyCodecFactory{
        public MediaCodec createAudioDecoder2(MediaFormat inputFormat) throws IOException {
            MediaCodec decoder = null;
            try {
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(inputFormat, null, null, 0);
            }catch (IOException|NullPointerException|IllegalStateException e){
                if(decoder != null){
                    decoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return decoder;
        }

        public MediaCodec createAudioEncoder2(MediaFormat inputFormat) throws IOException {
            MediaCodec encoder = null;
            try {
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                encoder = MediaCodec.createEncoderByType(mime);
                encoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }catch (IOException|NullPointerException|IllegalStateException e){
                if(encoder != null){
                    encoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return encoder;
        }

        public MediaCodec createVideoDecoder2(MediaFormat inputFormat, Surface surface) throws IOException {
            MediaCodec decoder = null;
            try {
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(inputFormat, surface, null, 0);
            }catch (IOException|NullPointerException|IllegalStateException e){
                // The IOException thrown below does not carry the original exception as its cause,
                // so this printed trace is the only record of what failed.
                e.printStackTrace();
                if(decoder != null){
                    decoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return decoder;
        }

        public MediaCodec createVideoEncoder2(MediaFormat inputFormat, Surface surface) throws IOException {
            MediaCodec encoder = null;
            try {
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                // Same surface-input colour format as the newer helper, also written into the
                // caller's format before the codec exists.
                inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                encoder = MediaCodec.createEncoderByType(mime);
                encoder.configure(inputFormat, surface, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }catch (IOException|NullPointerException|IllegalStateException e){
                if(encoder != null){
                    encoder.release();
                }
                throw new IOException("Couldn't create media decoder");
            }
            return encoder;
        }

    }
}
