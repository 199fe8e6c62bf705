/*
 * Holds one timeline thumbnail's frame time, plus a public position field.
 */
package com.obnevex.vizmato.thumbnailgeneratorfragment;

public class DZFrameObject {

    long frameTime;
    public int position;

    public long getFrameTime() {
        return frameTime;
    }

    public void setFrameTime(long frameTime) {
        this.frameTime = frameTime;
    }
}
