/*
 * Creates AVC decoders and encoders for devices below API 21 in the same way as CodecProbe21,
 * returning null when creation or configuration throws one of the caught exception types.
 */
package app.capability;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Codec probe implementation for API levels below 21
 */
class LegacyCodecProbe extends CodecProbe {

     @Override
    MediaCodec createDecoder(MediaFormat mediaFormat) {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(mediaFormat, null, null, 0);
        } catch (IOException | NullPointerException | IllegalStateException e) {
            if (codec != null) {
                codec.release();
            }
            codec = null;
        }
        return codec;
    }

    @Override
    MediaCodec createEncoder(int width, int height) {
        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType("video/avc");
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 8388608);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException | NullPointerException | IllegalStateException e) {
            if (encoder != null) {
                encoder.release();
            }
            encoder = null;
        }
        return encoder;
    }
}
