/*
 * Fits a sticker to a frame by choosing a final scale from the frame-to-overlay ratios and then a
 * translation along a single axis that offsets the scaled overlay. Each update method first lets
 * Sticker store the frame size, in landscape swaps the ratios if needed so scaleX is the larger,
 * sets finalScale, and then calls loadTranslation. loadTranslation zeroes both offsets and picks
 * the frame-buffer formula when the orientation is mirrored and the plain formula otherwise,
 * whichever update method ran.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Rect;

import com.obnevex.vizmato.videoEffect.Orientation;

public class StickerFit extends Sticker {

    private static final String TAG = "StickerFit";

    /**
     * The smaller frame side serves as the reference height, and the overlay height is grown by
     * the larger ratio and by finalScale. For a 1920x1080 landscape frame, the reference is 1080
     * and the image is 600*3.2*1 = 1920, so diff is -840 and translateY becomes 0.778.
     */
    private void calculateTranslation(OverlayCords overlayCords) {
        float frameHeight, imageHeight,imageFinalHeight;

        frameHeight = overlayCords.frameWidth;
        imageHeight = overlayCords.overlayHeight;

        float scale = Math.max(overlayCords.scaleX, overlayCords.scaleY);

        if(overlayCords.frameWidth>overlayCords.frameHeight) {
            frameHeight = overlayCords.frameHeight;
        }

        imageFinalHeight = imageHeight * scale * overlayCords.finalScale;

        float diff = (frameHeight - imageFinalHeight);

        // When scaleX < scaleY the offset is negated and multiplied by the aspect ratio. For a
        // 1080x1920 portrait frame, finalScale 0.5625 makes the image exactly 1080 tall, so diff
        // and the offset are 0.
        if (overlayCords.scaleX < overlayCords.scaleY) {
            translateY = -(Math.abs(diff / frameHeight)*overlayCords.frameAspectRatio);
        } else {
            translateY = (Math.abs(diff / frameHeight));
        }
    }

    /**
     * Divides by finalScale instead of multiplying, and sets only one offset: translateY,
     * negative, in real landscape or when scaleX < scaleY, and translateX, positive, otherwise.
     */
    private void calculateTranslationForFrameBuffer(Orientation screenOrientation) {
        float frameHeight, imageHeight, imageFinalHeight;

        frameHeight = mOverlayCords.frameHeight;
        imageHeight = mOverlayCords.overlayHeight;

        float scale = Math.max(mOverlayCords.scaleX, mOverlayCords.scaleY);

        if (screenOrientation.isRealLandscape()) {
            imageFinalHeight = (imageHeight * scale) / mOverlayCords.finalScale;
            float diff = (frameHeight - imageFinalHeight);
            translateY = -(Math.abs(diff / frameHeight));
        } else {
            if (mOverlayCords.scaleX < mOverlayCords.scaleY) {
                imageFinalHeight = (imageHeight * scale) / mOverlayCords.finalScale;
                float diff = (frameHeight - imageFinalHeight);
                translateY = -(Math.abs(diff / frameHeight));
            } else {
                imageFinalHeight = (imageHeight * scale) / mOverlayCords.finalScale;
                float diff = (frameHeight - imageFinalHeight);
                translateX = (Math.abs(diff / frameHeight));
            }
        }
    }

    @Override
    protected void loadTranslation(OverlayCords overlayCords, Orientation orientation) {
        translateX = 0;
        translateY = 0;
        if (orientation.isMirrored()) {
            calculateTranslationForFrameBuffer(orientation);
        } else {
            calculateTranslation(overlayCords);
        }

    }

    /**
     * finalScale is 1 when scaleX exceeds scaleY, and otherwise scaleX/scaleY, which is at most 1.
     */
    @Override
    public void updateCoOrdinates(Rect orignalFrameDimen, Orientation screenOrientation) {
        super.updateCoOrdinates(orignalFrameDimen, screenOrientation);
        if (screenOrientation.isLandscape()) {
            if (mOverlayCords.scaleX <  mOverlayCords.scaleY) {
                mOverlayCords.interchangeScale();
            }
        }
        if (mOverlayCords.scaleX > mOverlayCords.scaleY) {
            mOverlayCords.setScaleValue(OVERLAY_SCALE);
        } else {
            mOverlayCords.setScaleValue(mOverlayCords.scaleX / mOverlayCords.scaleY);
        }

        loadTranslation(mOverlayCords, screenOrientation);

    }

    /**
     * Reverses the comparison in updateCoOrdinates: finalScale is 1 when scaleY exceeds scaleX,
     * and otherwise scaleY/scaleX, multiplied by the aspect ratio in real landscape. For 1920x1080
     * that gives 0.5625 * 1.778 = 1.0, and the frame-buffer formula then computes 600*3.2/1.0 =
     * 1920, diff -840, translateY -0.778.
     */
    @Override
    public void updateCoOrdinatesForFrameBuffer(Rect orignalFrameDimen, Orientation screenOrientation) {
        super.updateCoOrdinatesForFrameBuffer(orignalFrameDimen, screenOrientation);
        if (screenOrientation.isLandscape()) {
            if (mOverlayCords.scaleX <  mOverlayCords.scaleY) {
                mOverlayCords.interchangeScale();
            }
        }
        if (mOverlayCords.scaleY > mOverlayCords.scaleX) {
            mOverlayCords.setScaleValue(OVERLAY_SCALE);
        } else {
            mOverlayCords.setScaleValue(mOverlayCords.scaleY / mOverlayCords.scaleX);
            if (screenOrientation.isRealLandscape()){
                mOverlayCords.finalScale*=mOverlayCords.frameAspectRatio;
            }
        }

        loadTranslation(mOverlayCords, screenOrientation);

    }



}
