/*
 * Names the two capture modes, video or GIF.
 */
package com.obnevex.vizmato.liverecorder;

public enum RecordMode {
    RECORD_MODE_VIDEO,
    RECORD_MODE_GIF
}
