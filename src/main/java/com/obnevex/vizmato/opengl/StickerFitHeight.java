/*
 * Sets the scale and offset of a 400 by 400 sticker overlay, both for drawing on screen and for
 * drawing into a frame buffer. Each update method first lets the base class fill mOverlayCords
 * from the surface and orientation. In landscape it calls interchangeScale when scaleX is below
 * scaleY, then picks finalScale by comparing the two scales, and ends by calling loadTranslation.
 * loadTranslation clears translateX and translateY, then picks helpers by orientation. Mirrored
 * orientations use the frame-buffer helpers and all others use calculateHorizontalTranslation. The
 * helpers express offsets as fractions of a frame dimension, so finalScale must be set before they
 * run.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Rect;

import com.obnevex.vizmato.videoEffect.Orientation;

/**
 * Sticker whose overlay is positioned to fit the frame height.
 */
public class StickerFitHeight extends Sticker{

    private static final String TAG = "StickerFitHeight";


    /**
     * Sets the sticker and overlay size to 400 by 400 before any update, so the translation
     * helpers read overlayWidth and overlayHeight from these values.
     */
    public StickerFitHeight() {
        super();
        stickerWidth = 400f;
        stickerHeight = 400f;
        mOverlayCords.setOverlayDimens(400f,400f);
    }

    /**
     * Configures the scale to fit Windows, Orientation, Screen and Watermark's dimensions.
     */
    @Override
    public void updateCoOrdinates(Rect surface, Orientation orientation) {

        super.updateCoOrdinates(surface,orientation);

        // interchangeScale runs before finalScale is chosen, so the comparison below reads the
        // updated scales.
        if(orientation.isLandscape()){
            if(mOverlayCords.scaleX < mOverlayCords.scaleY)
                mOverlayCords.interchangeScale();

        }

        // If scaleX is below scaleY, finalScale takes the frame aspect ratio. Otherwise it is the
        // scale ratio, e.g. scaleX 1.5 and scaleY 1 give 1.5.
        if(mOverlayCords.scaleX < mOverlayCords.scaleY) {
            mOverlayCords.finalScale = mOverlayCords.frameAspectRatio;
        }else{
            mOverlayCords.finalScale = mOverlayCords.scaleX / mOverlayCords.scaleY;
        }

        loadTranslation(mOverlayCords, orientation);
    }

    @Override
    public void updateCoOrdinatesForFrameBuffer(Rect surface, Orientation orientation) {

        super.updateCoOrdinatesForFrameBuffer(surface,orientation);

        if(orientation.isLandscape()){
            if(mOverlayCords.scaleX < mOverlayCords.scaleY)
                mOverlayCords.interchangeScale();
        }

        // If scaleY exceeds scaleX, a fixed finalScale of 1.45 is used. Otherwise finalScale is
        // scaleX / scaleY, multiplied by frameAspectRatio unless the orientation is real
        // landscape.
        if(mOverlayCords.scaleY > mOverlayCords.scaleX) {
            mOverlayCords.finalScale = 1.45f;
        }else{
            mOverlayCords.finalScale = mOverlayCords.scaleX / mOverlayCords.scaleY ;
            if(!orientation.isRealLandscape()){
                mOverlayCords.finalScale *= mOverlayCords.frameAspectRatio;
            }
        }

        loadTranslation(mOverlayCords, orientation);
    }
    private void calculateTranslation(OverlayCords cords){
        float fixedDimension = cords.frameWidth;
        float variableDimension = cords.overlayHeight;

        float watermarkScaleFattor = Math.max(cords.scaleX, cords.scaleY);
        // The fixed dimension is frameHeight when the frame is wider than tall, else frameWidth,
        // so it is the smaller side, or the width on a tie.
        fixedDimension = (cords.frameWidth > cords.frameHeight) ? cords.frameHeight : fixedDimension;

        // Example: fixed 1000, overlayHeight 200, larger scale 2, finalScale 1 gives (1000 - 400)
        // / 1000, which becomes -0.6. The result is always zero or negative.
        translateY = (fixedDimension - (variableDimension * watermarkScaleFattor * cords.finalScale));
        translateY = -Math.abs(translateY / fixedDimension);

    }

    private void calculateHorizontalTranslation() {
        float variableDimension = mOverlayCords.overlayWidth;
        float scaleFactor = mOverlayCords.scaleY;
        float fixedDimension;

        // Both branches compute the same magnitude from frameHeight. Only the sign differs:
        // positive when scaleX is below scaleY, negative otherwise. Example: frameHeight 1000,
        // overlayWidth 400, scaleY 1, finalScale 2 gives (1000 - 200) / 1000 = ±0.8.
        if(mOverlayCords.scaleX < mOverlayCords.scaleY) {
            fixedDimension = mOverlayCords.frameHeight;
            translateX = (fixedDimension - (variableDimension * scaleFactor)/mOverlayCords.finalScale);
            translateX = Math.abs(translateX / fixedDimension);
        }else{
            fixedDimension = mOverlayCords.frameHeight;
            translateX = (fixedDimension - (variableDimension * scaleFactor)/mOverlayCords.finalScale);
            translateX = -Math.abs(translateX / fixedDimension);
        }

    }

    private void calculateTranslationForFrameBuffer(OverlayCords cords) {
        float variableDimension = cords.overlayHeight;
        float scaleFactor = cords.scaleY;

        // When scaleX exceeds scaleY, both offsets are zeroed and no vertical offset is computed.
        if(mOverlayCords.scaleX > mOverlayCords.scaleY) {
            translateX = translateY = 0;
            return;
        }

        float fixedDimension = cords.frameHeight;
        // Example: frameHeight 1000, overlayHeight 400, scaleY 1, finalScale 2 gives |1000 - 200|
        // / 1000 = 0.8.
        translateY = (fixedDimension - (variableDimension * scaleFactor)/cords.finalScale);
        translateY = Math.abs(translateY / fixedDimension);


    }
    private void calculateHorizontalTranslationForFrameBuffer(Orientation orientation) {

        float variableDimension = mOverlayCords.overlayWidth;
        float scaleFactor = mOverlayCords.scaleY;
        float fixedDimension;

        // In real landscape, translateX is set only when scaleX exceeds scaleY, using frameWidth
        // and scaleX. Otherwise it keeps its earlier value.
        if(orientation.isRealLandscape()) {
            if (mOverlayCords.scaleX > mOverlayCords.scaleY) {
                fixedDimension = mOverlayCords.frameWidth;
                translateX = (fixedDimension - (variableDimension * mOverlayCords.scaleX) / mOverlayCords.finalScale);
                translateX = Math.abs(translateX / fixedDimension);
            }
        }
        else {
            if (mOverlayCords.scaleX < mOverlayCords.scaleY) {
                fixedDimension = mOverlayCords.frameWidth;
                translateX = (fixedDimension - (variableDimension * scaleFactor) / mOverlayCords.finalScale);
                translateX = Math.abs(translateX / fixedDimension);
            } else {
                fixedDimension = mOverlayCords.frameHeight;
                translateY = (fixedDimension - (variableDimension * mOverlayCords.scaleY) / mOverlayCords.finalScale);
                translateY = Math.abs(translateY / fixedDimension);
            }
        }

    }

    @Override
    protected void loadTranslation(OverlayCords cords, Orientation orientation) {
        // Reset first so that branches which assign nothing leave a zero offset.
        translateX = translateY = 0;
        if(orientation.isMirrored()){
            // In mirrored portrait the vertical helper runs first and the horizontal helper
            // second, so the second helper may overwrite translateY.
            if(!orientation.isLandscape()) {
                calculateTranslationForFrameBuffer(cords);

            }
            calculateHorizontalTranslationForFrameBuffer(orientation);

        }else{
            calculateHorizontalTranslation();
        }
    }
}
