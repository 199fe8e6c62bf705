/*
 * Turns the app's unsupported-feature flags into the offered video frame sizes, keeping 640x480,
 * 1280x720 and 1920x1080 in that order unless their flag is listed.
 */
package com.obnevex.vizmato.capabilitytest;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato_framework.camera.AbstractCamera;

import java.util.ArrayList;

public class Capabilities {
    public static final int MAX_WIDTH = 4096;
    public static final int MAX_HEIGHT = 2160;
    public static final int MAXIMUM_FPS = 30000;

    private static ArrayList<AbstractCamera.Size> sAvailablePresets =  new ArrayList<>();

    public static ArrayList<AbstractCamera.Size> getAvailablePresets() {
        ArrayList<Integer> unSupportedFeatures = DZDazzleApplication.getUnSupportedFeatures();
        // One shared list is cleared and refilled on each call, so every caller gets the same
        // instance and a later call rewrites lists returned earlier.
        sAvailablePresets.clear();

        // For example, with only FLAG_FHD_VIDEO listed the result is [640x480, 1280x720].
        if (!unSupportedFeatures.contains(DeviceTest.FLAG_SD_VIDEO))
            sAvailablePresets.add(new AbstractCamera.Size(640, 480));

        if (!unSupportedFeatures.contains(DeviceTest.FLAG_HD_VIDEO))
            sAvailablePresets.add(new AbstractCamera.Size(1280, 720));

        if (!unSupportedFeatures.contains(DeviceTest.FLAG_FHD_VIDEO))
            sAvailablePresets.add(new AbstractCamera.Size(1920, 1080));

        return sAvailablePresets;
    }
}
