package com.obnevex.vizmato_framework.capabilitytest;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.capabilitytest.DeviceTest;
import com.obnevex.vizmato_framework.camera.AbstractCamera;

import java.util.ArrayList;

/**
 * Capabilities:
 * It's important to make decisions based on the capabilities of the device.
 * The static methods in this class return capabilities of the device the
 * application is running on. **/
public class Capabilities {

	public static final int MAX_WIDTH = 4096;
	public static final int MAX_HEIGHT = 2160;
	public static final int MAXIMUM_FPS = 30000;
	/**
	 * Shared list that every call clears and refills, so callers all hold this same instance and
	 * see its contents change on the next call.
	 */
	private static ArrayList<AbstractCamera.Size> sAvailablePresets = new ArrayList<AbstractCamera.Size>();



	/**
	 * Get available presets of the device.
	 * User should only provide presets that are part of these presets.
	 * */
	public static ArrayList<AbstractCamera.Size> getAvailablePresets() {

		ArrayList<Integer> unSupportedFeatureList = DZDazzleApplication.getUnSupportedFeatures();

		// Cleared first so repeated calls don't pile up entries. Presets go in smallest to
		// largest, each only when its flag is not in the unsupported list.
		sAvailablePresets.clear();
        if(!unSupportedFeatureList.contains(DeviceTest.FLAG_SD_VIDEO))
            sAvailablePresets.add(new AbstractCamera.Size(640, 480));
        if(!unSupportedFeatureList.contains(DeviceTest.FLAG_HD_VIDEO))
    		sAvailablePresets.add(new AbstractCamera.Size(1280, 720));
        if(!unSupportedFeatureList.contains(DeviceTest.FLAG_FHD_VIDEO))
    		sAvailablePresets.add(new AbstractCamera.Size(1920, 1080));
        
		return sAvailablePresets;
	}

}
