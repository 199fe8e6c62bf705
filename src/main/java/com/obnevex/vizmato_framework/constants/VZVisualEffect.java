/*
 * Plain enum with no state; the declaration order fixes each ordinal, with VZNormalPlayback at 0
 * and the effects following in the listed order.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Instant visual effects; VZNormalPlayback shows the movie without one.
 */
public enum VZVisualEffect {
    VZNormalPlayback,
    VZBlackWhiteInstantEffect,
    VZColorsFlickerAction,
    VZInvertInstantAction,
    VZRGBSplitPlayback,
    VZJitterPlayback,
    VZPulseInstantEffect,
    VZBeatsAction,
    VZFluidInstantAction,
    VZPixelatePlayback,
    VZMirrorInstantEffect,
    VZZoomPlayback,
    VZShakePlayback,
    VZInsetPlayback,
    VZLensInstantEffect,
    VZSpinInstantEffect,
    VZLineArtInstantAction
}
