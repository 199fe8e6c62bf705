/*
 * Each compute passes the frame size, the 4:1 aspect and two factors of 1 to the inherited place
 * step.
 */
package com.obnevex.vizmato.opengl;

/**
 * A banner four times wider than tall across the whole width at the top of the frame.
 */
public class BannerOrientationHelper extends OrientationHelper {
    private static final float BANNER_ASPECT = 4f;

    @Override
    protected void compute(float frameWidth, float frameHeight) {
        place(frameWidth, frameHeight, 1f, BANNER_ASPECT, 1f);
    }
}
