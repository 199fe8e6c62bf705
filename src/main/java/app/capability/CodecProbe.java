/*
 * Probes whether the device can hold several AVC decoders, and optionally an encoder, at once at
 * sizes taken from DeviceCapability.resolutions; subclasses supply how each codec is created. Each
 * check opens two decoders from the same format and, in the combined checks, an encoder. It
 * records whether any creation returned null or threw, then releases whatever was created and
 * returns the result.
 */
package app.capability;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

/**
 * Abstraction to probe for codec availability across multiple resolutions.
 */
abstract class CodecProbe {
    /**
     * Logs under the DeviceCapability class name.
     */
    private static final String tag = DeviceCapability.class.getSimpleName();

    // Decoders are probed at the first resolution, the encoder at the second
    boolean canEncodeAndDecode(int resolution, int encoderResolution) {
        // Rect right and bottom serve as width and height because each stored rect has its origin
        // at 0,0.
        Rect src = DeviceCapability.resolutions.get(encoderResolution);
        // The encoder stays open while the decoders are probed, so all three codecs must exist at
        // once; a null encoder returns false before any decoder is tried.
        MediaCodec encoder = createEncoder(src.right, src.bottom);
        if (encoder == null) {
            return false;
        }

        boolean result = checkMultipleDecoderInstances(resolution);
        encoder.release();
        return result;
    }

    /**
     * Decoders and encoder both use this resolution key; any exception from the check, including
     * one from an absent key leaving res null, yields false.
     */
    boolean canDecodeAtResolution(int resolution) {
        Rect res = DeviceCapability.resolutions.get(resolution);
        try {
            return checkEncodeAndDecode(resolution, res);
        }catch (Exception ex){
            return false;
        }
    }

    private boolean checkMultipleDecoderInstances(int resolutionIndex) {
        boolean result = true;
        MediaFormat src = createFormat(resolutionIndex);
        MediaCodec[] mMediaCodecs = new MediaCodec[2];
        try {
            for (int i = 0; i < mMediaCodecs.length; i++) {
                mMediaCodecs[i] = createDecoder(src);
                if (mMediaCodecs[i] == null) {
                    result = false;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        // A slot left null, by a failed creation or by the break, marks failure, and every created
        // decoder is released.
        for (int i = 0; i < mMediaCodecs.length; i++) {
            if (mMediaCodecs[i] != null) {
                mMediaCodecs[i].release();
            }
            else {
                result = false;
            }
        }
        if (!result) {
            Log.w(tag, "checkMultipleDecoderInstances() failed for " + resolutionIndex);
        }
        return result;
    }

    private boolean checkEncodeAndDecode(int resolutionIndex, Rect resolution) {
        boolean result = true;
        MediaFormat src = createFormat(resolutionIndex);
        MediaCodec[] mMediaCodec = new MediaCodec[2];
        try {
            for (int i = 0; i < mMediaCodec.length; i++) {
                mMediaCodec[i] = createDecoder(src);
                if (mMediaCodec[i] == null) {
                    result = false;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }

        // The encoder is created while both decoders are still open, before they are released.
        MediaCodec mediaEncoder = createEncoder(resolution.right, resolution.bottom);

        for (int i = 0; i < mMediaCodec.length; i++) {
            if (mMediaCodec[i] != null) {
                mMediaCodec[i].release();
            }
            else{
                result = false;
            }
        }
        if (mediaEncoder != null) {
            mediaEncoder.release();
        }
        else {
            result = false;
        }
        if (!result) {
            Log.w(tag, "checkMultipleDecoderInstances() failed for " + resolutionIndex);
        }
        return result;
    }

    private MediaFormat createFormat(int resolutionIndex) {
        Rect res = DeviceCapability.resolutions.get(resolutionIndex);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                res.right, res.bottom);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Same settings the subclasses use in createEncoder, with a surface color format.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 8388608);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }
    abstract MediaCodec createDecoder(MediaFormat format);
    abstract MediaCodec createEncoder(int width, int height);
}
