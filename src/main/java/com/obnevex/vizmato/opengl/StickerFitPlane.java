/*
 * Positions a sticker overlay scaled to fit the frame, for on-screen drawing and for frame-buffer
 * drawing. Each update method lets the base class fill mOverlayCords, calls interchangeScale in
 * landscape when scaleX is below scaleY, sets finalScale, then calls loadTranslation.
 * loadTranslation zeroes both offsets and uses calculateTranslationForFrameBuffer for mirrored
 * orientations and calculateTranslation otherwise.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Rect;

import com.obnevex.vizmato.videoEffect.Orientation;

/**
 * Sticker whose overlay is positioned to fit the frame plane.
 */
public class StickerFitPlane extends Sticker{

    private static final String TAG = "StickerFitPlane";

    public StickerFitPlane() {
        super();
    }

    @Override
    public void updateCoOrdinates(Rect surface, Orientation orientation) {

        super.updateCoOrdinates(surface,orientation);

        if(orientation.isLandscape()){
            if(mOverlayCords.scaleX < mOverlayCords.scaleY)
                mOverlayCords.interchangeScale();

        }

        // finalScale is 1 when scaleX exceeds scaleY, else scaleX / scaleY. Example: 1 and 2 give
        // 0.5.
        if(mOverlayCords.scaleX > mOverlayCords.scaleY) {
            mOverlayCords.finalScale = 1.0f;
        }else{
            mOverlayCords.finalScale = mOverlayCords.scaleX / mOverlayCords.scaleY ;
        }

        loadTranslation(mOverlayCords, orientation);

    }
    private void calculateTranslation(OverlayCords cords){
        float fixedDimension = cords.frameWidth;
        float variableDimension = cords.overlayHeight;

        float watermarkScaleFattor = Math.max(cords.scaleX, cords.scaleY);
        // Uses the smaller frame side, or the width when the sides are equal.
        fixedDimension = (cords.frameWidth > cords.frameHeight) ? cords.frameHeight : fixedDimension;

        float translateDy = (fixedDimension - (variableDimension * watermarkScaleFattor * cords.finalScale));
        // Example: fixed 1000, overlayHeight 200, larger scale 2, finalScale 1 gives 0.6. With
        // scaleX below scaleY it becomes -0.6 times frameAspectRatio, otherwise +0.6.
        if(cords.scaleX < cords.scaleY){
            translateDy = -Math.abs(translateDy / fixedDimension);
            translateY = cords.frameAspectRatio * translateDy;
        }
        else {
            translateDy = Math.abs(translateDy / fixedDimension);
            translateY = translateDy;
        }


    }


    private void calculateTranslationForFrameBuffer(Orientation orientation) {

        float fixedDimension = mOverlayCords.frameHeight;
        float variableDimension = mOverlayCords.overlayHeight;
        float watermarkScaleFactor = Math.max(mOverlayCords.scaleX, mOverlayCords.scaleY);
        float translateDy;

        // In real landscape the overlay height is divided by finalScale, not multiplied, and the
        // offset is always zero or negative.
        if(orientation.isRealLandscape()) {
            translateDy = (fixedDimension - (variableDimension * watermarkScaleFactor) / mOverlayCords.finalScale);
            translateDy = -Math.abs(translateDy / fixedDimension);
            translateY = translateDy;

        } else{

            // In other mirrored orientations, translateY is zero when scaleX is below scaleY.
            // Otherwise only translateX is set, from frameHeight and scaleX.
            if(mOverlayCords.scaleX < mOverlayCords.scaleY) {
                translateY = 0;
            }
            else {
                fixedDimension = mOverlayCords.frameHeight;
                translateX = (fixedDimension - (variableDimension * mOverlayCords.scaleX) / mOverlayCords.finalScale);
                translateX = Math.abs(translateX / fixedDimension);
            }
        }

    }

    @Override
    protected void loadTranslation(OverlayCords cords, Orientation orientation) {
        // Reset first so an offset that a branch leaves unassigned stays zero.
        translateX = translateY = 0;
        if(orientation.isMirrored()){
            calculateTranslationForFrameBuffer(orientation);
        }else{
            calculateTranslation(cords);
        }

    }

    /**
     * Configures the scale to fit Windows, Orientation, Screen and Watermark's dimensions.
     */
    @Override
    public void updateCoOrdinatesForFrameBuffer(Rect surface,Orientation orientation){
        super.updateCoOrdinatesForFrameBuffer(surface,orientation);

        if(orientation.isLandscape()){
            if(mOverlayCords.scaleX < mOverlayCords.scaleY)
                mOverlayCords.interchangeScale();
        }

        // Unlike updateCoOrdinates, this uses scaleY / scaleX and multiplies by frameAspectRatio
        // only in real landscape. Example: scaleX 2, scaleY 1, aspect 1.5 gives 0.75.
        if(mOverlayCords.scaleY > mOverlayCords.scaleX) {
            mOverlayCords.finalScale = 1.0f;
        }else{
            mOverlayCords.finalScale = mOverlayCords.scaleY / mOverlayCords.scaleX ;
            if(orientation.isRealLandscape()){
                mOverlayCords.finalScale *= mOverlayCords.frameAspectRatio;
            }
        }

        loadTranslation(mOverlayCords, orientation);
    }


}
