/*
 * Plain enum; the back camera has ordinal 0 and the front camera 1.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Which camera of the device records.
 */
public enum VZCameraType {
    VZBackCamera,
    VZFrontCamera
}
