package com.obnevex.vizmato.opengl;

/**
 * The newer watermark: the 16:9 watermark art keeps its shape, across the frame's width on a
 * landscape frame and across its height, turned a quarter, on a portrait one, centred. The
 * encoders pass the frame's origin as the screen size and the frame size as the project size.
 */
class NewWatermarkRenderer extends WatermarkRenderer {
    private static final float ART_ASPECT = 16f / 9f;

    @Override
    public void setViewport(int screenWidth, int screenHeight, float projectWidth, float projectHeight) {
        viewWidth = (int) projectWidth;
        viewHeight = (int) projectHeight;
        GlMatrix.setIdentity(mvpMatrix);
        GlMatrix.setIdentity(texMatrix);
        boolean portrait = projectHeight > projectWidth;
        float longSide = portrait ? projectHeight : projectWidth;
        float shortSide = portrait ? projectWidth : projectHeight;
        float artLong = longSide;
        float artShort = artLong / ART_ASPECT;
        if (artShort > shortSide) {
            artShort = shortSide;
            artLong = artShort * ART_ASPECT;
        }
        if (portrait) {
            displayWidth = artShort;
            displayHeight = artLong;
            // the art's long side runs up the frame
            GlMatrix.makeRotation((float) (Math.PI / 2), mvpMatrix);
        } else {
            displayWidth = artLong;
            displayHeight = artShort;
        }
        viewportX = screenWidth + (int) ((projectWidth - displayWidth) / 2);
        viewportY = screenHeight + (int) ((projectHeight - displayHeight) / 2);
    }
}
