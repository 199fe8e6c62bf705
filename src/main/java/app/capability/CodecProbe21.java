/*
 * Creates AVC decoders and encoders through MediaCodec's type-based factories and configures them
 * without a surface, returning null instead of throwing when creation or configuration fails.
 */
package app.capability;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Codec probe esp. for API level 21 and above
 */
class CodecProbe21 extends CodecProbe {
    @TargetApi(21)
    @Override
    MediaCodec createDecoder(MediaFormat mediaFormat) {
        MediaCodec codec = null;
        try {
            // The decoder type is fixed to AVC whatever MIME type the passed format carries.
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(mediaFormat, null, null, 0);
        } catch (Exception ex) {
            // Any exception releases a codec created before configure failed, so no half-made
            // codec is left open.
            if (codec != null) codec.release();
            codec = null;
        }
        return codec;
    }

    @TargetApi(21)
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
            // Configured as an encoder with the same format settings the base class uses for
            // decoders.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception ex) {
            if (encoder != null) encoder.release();
            encoder = null;
        }
        return encoder;
    }
}
