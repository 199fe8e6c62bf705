/*
 * Positions a sticker overlay scaled to fit the frame width. The on-screen and frame-buffer update
 * methods each let the base class fill mOverlayCords and call interchangeScale in landscape when
 * scaleX is below scaleY. They then set finalScale, which includes the frame aspect ratio in some
 * cases, and call loadTranslation. loadTranslation zeroes both offsets and, for mirrored
 * orientations, computes one vertical magnitude. It then moves or rescales that value by landscape
 * versus portrait. Non-mirrored orientations use calculateTranslation.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Rect;

import com.obnevex.vizmato.videoEffect.Orientation;

/**
 * Sticker whose overlay is positioned to fit the frame width.
 */
public class StickerFitWidth extends Sticker{

    private static final String TAG = "StickerFitWidth";

    public StickerFitWidth() {
        super();
    }


    /**
     * Configures the scale to fit Windows, Orientation, Screen and Watermark's dimensions.
     */
    @Override
    public void updateCoOrdinates(Rect surface, Orientation orientation) {

        super.updateCoOrdinates(surface,orientation);

        if(orientation.isLandscape()){
            if(mOverlayCords.scaleX < mOverlayCords.scaleY)
                mOverlayCords.interchangeScale();
        }

        // When scaleX is not above scaleY, the scale ratio is divided by frameAspectRatio.
        // Example: 1/2 with aspect 0.5 gives 1.0.
        if(mOverlayCords.scaleX > mOverlayCords.scaleY) {
            mOverlayCords.finalScale = 1.0f;
        }else{
            mOverlayCords.finalScale = (mOverlayCords.scaleX / mOverlayCords.scaleY)/mOverlayCords.frameAspectRatio;
        }


        loadTranslation(mOverlayCords, orientation);
    }

    private void calculateTranslation(OverlayCords cords){
        float fixedDimension = cords.frameWidth;
        float variableDimension = cords.overlayHeight;

        float watermarkScaleFattor = Math.max(cords.scaleX, cords.scaleY);
        fixedDimension = (cords.frameWidth > cords.frameHeight) ? cords.frameHeight : fixedDimension;

        float translateDy = (fixedDimension - (variableDimension * watermarkScaleFattor * cords.finalScale));
        // Example: fixed 1000, overlayHeight 200, larger scale 2, finalScale 1 gives 0.6. With
        // scaleX below scaleY it becomes -0.6 times frameAspectRatio, otherwise 0.6.
        if(cords.scaleX < cords.scaleY){
            translateDy = -Math.abs(translateDy / fixedDimension);
            translateY = cords.frameAspectRatio * translateDy;
        }
        else {
            translateDy = Math.abs(translateDy / fixedDimension);
            translateY = translateDy;
        }

    }

    /**
     * Configures the scale to fit Windows, Orientation, Screen and Watermark's dimensions.
     */

    @Override
    public void updateCoOrdinatesForFrameBuffer(Rect surface, Orientation orientation) {

        super.updateCoOrdinatesForFrameBuffer(surface,orientation);
        if(orientation.isLandscape()){
            if(mOverlayCords.scaleX < mOverlayCords.scaleY)
                mOverlayCords.interchangeScale();
        }

        // If scaleY exceeds scaleX, finalScale is the inverse aspect ratio. Otherwise it is scaleY
        // / scaleX, multiplied by the aspect ratio only in real landscape.
        if(mOverlayCords.scaleY > mOverlayCords.scaleX) {
            mOverlayCords.finalScale = 1.0f / mOverlayCords.frameAspectRatio;
        }else{
            mOverlayCords.finalScale = mOverlayCords.scaleY / mOverlayCords.scaleX ;
             if(orientation.isRealLandscape()){
                 mOverlayCords.finalScale *= mOverlayCords.frameAspectRatio;
             }
        }

        loadTranslation(mOverlayCords, orientation);

    }

    private void calculateTranslationForFrameBuffer(OverlayCords cords) {

        float fixedDimension = cords.frameWidth;
        float variableDimension = cords.overlayHeight;


        float watermarkScaleFattor = Math.max(cords.scaleX, cords.scaleY);
        fixedDimension = (cords.frameWidth > cords.frameHeight)? cords.frameHeight: fixedDimension;

        // finalScale is not used here, and the result is always zero or positive. Example: fixed
        // 1000, overlayHeight 200, larger scale 2 gives 0.6.
        float translateDy = (fixedDimension - (variableDimension * watermarkScaleFattor));
        translateDy = Math.abs(translateDy / fixedDimension);
        translateY = translateDy;


    }

    @Override
    protected void loadTranslation(OverlayCords cords, Orientation orientation) {
        translateX = translateY = 0;
        if(orientation.isMirrored()){
            // In mirrored landscape the computed magnitude is moved into translateX and translateY
            // is cleared.
            if(orientation.isLandscape()){
                calculateTranslationForFrameBuffer(cords);
                if(orientation.isLandscape()) {
                    translateX = translateY;
                    translateY = 0;
                }else{
                    translateY = -translateY;
                }
            }
            else{
                // In mirrored portrait the magnitude is negated and scaled by the aspect ratio.
                // Example: 0.6 with aspect 0.5 gives -0.3.
                calculateTranslationForFrameBuffer(cords);
                translateY = mOverlayCords.frameAspectRatio * (-translateY);
            }
        }else{
            calculateTranslation(cords);


        }
    }


}
