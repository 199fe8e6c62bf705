/*
 * Rebuilds one shared static list of preview sizes on each call, leaving out any size whose
 * feature id the application reports as unsupported: id 6 removes 640x480, 5 removes 1280x720 and
 * 4 removes 1920x1080.
 */
package app.preset;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import app.camera2.CameraController.PreviewSize;

import java.util.ArrayList;

/**
 * A collection of resolutions that the app is capable of rendering.
 */
public class ResolutionPresets {
    private static ArrayList<PreviewSize> presets = new ArrayList<>();

    public static ArrayList<PreviewSize> getPresets() {
        ArrayList<Integer> disabledFeatures = DZDazzleApplication.getUnSupportedFeatures();
        // The same list object is cleared and refilled, so a list returned earlier changes on the
        // next call; with no unsupported ids all three sizes come back in ascending order.
        presets.clear();
        if(!disabledFeatures.contains(6))
            presets.add(new PreviewSize(640,480));
        if(!disabledFeatures.contains(5))
            presets.add(new PreviewSize(1280,720));
        if(!disabledFeatures.contains(4))
            presets.add(new PreviewSize(1920,1080));
        return presets;
    }
}
