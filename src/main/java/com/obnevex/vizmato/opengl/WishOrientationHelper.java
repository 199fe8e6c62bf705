package com.obnevex.vizmato.opengl;

/**
 * A greeting twice as wide as tall, over eight tenths of the width, in the centre of the frame.
 */
public class WishOrientationHelper extends OrientationHelper {
    private static final float WISH_ASPECT = 2f;
    private static final float WISH_WIDTH = 0.8f;

    @Override
    protected void compute(float frameWidth, float frameHeight) {
        place(frameWidth, frameHeight, WISH_WIDTH, WISH_ASPECT, 0.5f);
    }
}
