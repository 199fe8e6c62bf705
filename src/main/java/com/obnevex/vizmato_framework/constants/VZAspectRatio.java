/*
 * Enum with no members of its own; the declaration order fixes each constant's ordinal, 0 for fill
 * and 1 for fit.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * How the camera preview fills its view: VZAspectFill crops to fill it (aspect mode 0), VZAspectFit shows the whole frame (mode 1).
 */
public enum VZAspectRatio {
    VZAspectFill,
    VZAspectFit
}
