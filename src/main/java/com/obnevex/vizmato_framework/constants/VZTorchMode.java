/*
 * Plain enum; off is ordinal 0 and on is ordinal 1.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * State of the camera's torch; a camera starts with it off and changeTorchMode toggles between the two.
 */
public enum VZTorchMode {
    VZTorchModeOff,
    VZTorchModeOn
}
