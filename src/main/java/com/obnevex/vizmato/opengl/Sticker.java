/*
 * Base class for overlay stickers. It holds the overlay's fixed 600x600 size and, once a frame
 * size is supplied, the frame-to-overlay ratios, a final scale and a translation that subclasses
 * compute. The two update methods pass a Rect's right and bottom into OverlayCords as frame width
 * and height, and subclasses then derive translateX and translateY, which callers read through the
 * getters. loadOverlayMatrix is a separate static method that builds a rotate-and-scale transform
 * with MatrixUtils.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Rect;

import com.obnevex.vizmato.videoEffect.Orientation;

public abstract class Sticker {

    protected final static float OVERLAY_SCALE = 1f;

    protected static final String TAG = "Sticker";
    protected static final boolean VERBOSE = false;

    /**
     * The overlay size is copied into OverlayCords by the constructor. This works because field
     * initialisers run before the constructor body.
     */
    protected float stickerWidth = 600, stickerHeight = 600;

    protected float translateX, translateY;

    protected OverlayCords mOverlayCords;

    /**
     * Every value here other than the overlay size stays 0 until setValues runs, so getScale and
     * getFrameAspectRatio return 0 before the first update.
     */
    public static class OverlayCords {
        protected float overlayWidth;
        protected float overlayHeight;
        protected float frameWidth;
        protected float frameHeight;

        protected float frameAspectRatio;
        protected float scaleX;
        protected float scaleY;

        protected float finalScale;

        protected void setOverlayDimens(float w, float h) {
            overlayWidth = w;
            overlayHeight = h;
        }

        protected void interchangeScale() {
            float temp = scaleX;
            scaleX = scaleY;
            scaleY = temp;
        }

        protected void setScaleValue(float scale) {
            finalScale = scale;
        }

        /**
         * For a 1920x1080 frame and the 600x600 overlay, the aspect ratio is 1.778, scaleX is 3.2
         * and scaleY is 1.8, and finalScale resets to OVERLAY_SCALE. A zero height or zero overlay
         * size yields infinity or NaN instead of an exception.
         */
        protected void setValues(float frameW, float frameH) {
            frameWidth = frameW;
            frameHeight = frameH;

            frameAspectRatio = frameW/frameH;

            scaleX = (frameWidth / overlayWidth);
            scaleY = (frameHeight / overlayHeight);

            finalScale = OVERLAY_SCALE;
        }

        protected void setValues(float scaleX, float scaleY, float finalScale) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.finalScale = finalScale;
        }

    }

    public float getFrameAspectRatio() {
        return mOverlayCords.frameAspectRatio;
    }

    public Sticker() {
        mOverlayCords = new OverlayCords();

        mOverlayCords.setOverlayDimens(stickerWidth, stickerHeight);
    }

    protected void loadTranslation(OverlayCords overlayCords, Orientation orientation) {
        translateX = 0;
        translateY = 0;
    }

    public float getScale() {
        return mOverlayCords.finalScale;
    }


    /**
     * Writes R * S into mOverlayTransform, where R is a Z rotation by the orientation's angle, so
     * vertices are scaled first and rotated afterwards. In landscape the factors are (inWidth,
     * inWidth/inHeight), otherwise (inWidth*inHeight, inWidth); with inWidth 2 and inHeight 1,
     * both branches give (2, 2). The rotation goes through the MatrixUtils shared scratch array.
     */
    public static void loadOverlayMatrix(float inWidth, float inHeight, Orientation orientation, float[] mOverlayTransform) {
        float scaleMatrix[] = new float[16];
        float temp[] = new float[16];
        MatrixUtils.mat4f_LoadIdentity(temp);
        MatrixUtils.mat4f_LoadIdentity(scaleMatrix);

        if (orientation.isLandscape()) {

            MatrixUtils.rotatedMatrix(scaleMatrix, temp, orientation.getAngleRadians());
            float[] scale = new float[3];
            scale[0] = inWidth;
            scale[1] = (inWidth / inHeight);
            scale[2] = 1.0f;
            scale[0] *= OVERLAY_SCALE;
            scale[1] *= OVERLAY_SCALE;
            MatrixUtils.mat4f_LoadScale(scale, scaleMatrix);
        } else {
            MatrixUtils.rotatedMatrix(scaleMatrix, temp, orientation.getAngleRadians());
            float[] scale = new float[3];
            scale[0] = inWidth * inHeight;
            scale[1] = inWidth;
            scale[2] = 1.0f;
            scale[0] *= OVERLAY_SCALE;
            scale[1] *= OVERLAY_SCALE;
            MatrixUtils.mat4f_LoadScale(scale, scaleMatrix);
        }
        MatrixUtils.mat4f_MultiplyMat4f(temp, scaleMatrix, mOverlayTransform);
    }

    /**
     * Right and bottom serve as width and height, which match the Rect's size only when left and
     * top are 0. The base class sets no translation here.
     */
    public void updateCoOrdinates(Rect orignalFrameDimen, Orientation screenOrientation) {
        mOverlayCords.setValues(orignalFrameDimen.right, orignalFrameDimen.bottom);
    }

    public void updateCoOrdinatesForFrameBuffer(Rect orignalFrameDimen, Orientation screenOrientation) {
        mOverlayCords.setValues(orignalFrameDimen.right, orignalFrameDimen.bottom);

    }


    public float getTranslateX() {
        return translateX;
    }


    public float getTranslateY() {
        return translateY;
    }



}
