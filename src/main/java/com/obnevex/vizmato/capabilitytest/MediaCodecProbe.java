package com.obnevex.vizmato.capabilitytest;

import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * MediaCapabilityProbe over MediaCodecList: an H.264 decoder and encoder must accept the size,
 * either way round (portrait or landscape).
 */
class MediaCodecProbe implements MediaCapabilityProbe {
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    private final MediaCodecInfo[] codecs;

    MediaCodecProbe() {
        codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
    }

    private boolean supports(boolean encoder, Rect size) {
        if (size == null) {
            return false;
        }
        for (MediaCodecInfo info : codecs) {
            if (info.isEncoder() != encoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MIME)) {
                    continue;
                }
                MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                if (video != null && (video.isSizeSupported(size.width(), size.height())
                        || video.isSizeSupported(size.height(), size.width()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isResolutionSupported(int resolutionId) {
        Rect size = DeviceTest.RESOLUTION_MAP.get(resolutionId);
        return supports(false, size) && supports(true, size);
    }

    @Override
    public boolean isEditSupported(int sourceResolutionId, int targetResolutionId) {
        Rect source = DeviceTest.RESOLUTION_MAP.get(sourceResolutionId);
        Rect target = DeviceTest.RESOLUTION_MAP.get(targetResolutionId);
        return supports(false, source) && supports(true, target);
    }
}
