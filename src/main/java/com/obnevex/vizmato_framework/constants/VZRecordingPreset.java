/*
 * Each constant carries its size as a fixed label string that is set once in the constructor.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Recording sizes a camera can be set to, named width X height.
 */
public enum VZRecordingPreset {
    VZRecordingPreset640X480("640X480"),
    VZRecordingPreset1280X720("1280X720"),
    VZRecordingPreset1920X1080("1920X1080");

    /**
     * Immutable label passed by the constant declarations, for example "640X480".
     */
    private final String mPresetName;

    VZRecordingPreset(String presetName) {
        mPresetName = presetName;
    }

    /**
     * The size as width X height, e.g. "1280X720".
     */
    public String getPresetName() {
        return mPresetName;
    }
}
