package com.obnevex.vizmato.liverecorder;

/**
 * The screen types a camera screen can offer: video plus GIF, or GIF only.
 */
public enum CameraScreenType {

    /********** Enum {@link CameraScreenType} defines the different camera screen types
     *******/


    CAMERA_SCREEN_TYPE_VIDEO_GIF,       //Both video and GIF
    CAMERA_SCREEN_TYPE_GIF              //Only GIF
}
