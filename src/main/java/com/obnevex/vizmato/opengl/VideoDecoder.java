package com.obnevex.vizmato.opengl;

/**
 * The classic watermark: the watermark art is stretched over the whole frame. The encoders pass
 * the frame's origin as the screen size and the frame size as the project size.
 */
class VideoDecoder extends WatermarkRenderer {

    @Override
    public void setViewport(int screenWidth, int screenHeight, float projectWidth, float projectHeight) {
        viewportX = screenWidth;
        viewportY = screenHeight;
        displayWidth = projectWidth;
        displayHeight = projectHeight;
        viewWidth = (int) projectWidth;
        viewHeight = (int) projectHeight;
        GlMatrix.setIdentity(mvpMatrix);
        GlMatrix.setIdentity(texMatrix);
    }
}
