package com.obnevex.vizmato.capabilitytest;

/**
 * Answers what the device's media codecs can do for the resolutions of DeviceTest.RESOLUTION_MAP,
 * given by their VIDEO_* ids.
 */
interface MediaCapabilityProbe {

    /** True when a video of this resolution can be both decoded and encoded. */
    boolean isResolutionSupported(int resolutionId);

    /**
     * True when a video of the source resolution can be decoded while one of the target
     * resolution is encoded, as editing does.
     */
    boolean isEditSupported(int sourceResolutionId, int targetResolutionId);
}
