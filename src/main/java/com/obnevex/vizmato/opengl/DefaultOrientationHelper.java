/*
 * Each compute sets the inherited scale to one and the offset to zero, whatever frame size it is
 * given.
 */
package com.obnevex.vizmato.opengl;

/**
 * The overlay covers the whole frame.
 */
public class DefaultOrientationHelper extends OrientationHelper {
    @Override
    protected void compute(float frameWidth, float frameHeight) {
        scaleX = 1f;
        scaleY = 1f;
        offsetX = 0f;
        offsetY = 0f;
    }
}
