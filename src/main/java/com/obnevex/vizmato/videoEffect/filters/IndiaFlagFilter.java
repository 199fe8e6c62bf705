/*
 * Places two flag mask textures through DualTextureFilter and works out offsetX and offsetY from
 * how far the scaled image falls short of, or overflows, the view. applySizeInfo resets both
 * offsets and picks one of three branches by orientation. In each branch a log helper sets offsetY
 * and a compute helper sets offsetX, and the branch then negates or swaps them to suit mirroring
 * and rotation. Both offsets leave the helpers as fractions of the view size that are never
 * positive.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.util.Log;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class IndiaFlagFilter extends DualTextureFilter {
    private static final String TAG = "IndiaFlagFilter";
    /**
     * Every instance returns this same static array from createTextureIds, not a copy.
     */
    private static final int[] FLAG_MASKS = new int[] {
            R.drawable.india_flag_mask_1,
            R.drawable.india_flag_mask_2
    };

    IndiaFlagFilter(GlHelper helper) {
        // Uses filter id 66 when none is given.
        this(helper, 66);
    }

    IndiaFlagFilter(GlHelper helper, int filterId) {
        super(helper, filterId);
    }

    @Override
    protected int[] createTextureIds() {
        return FLAG_MASKS;
    }

    @Override
    protected void applySizeInfo(ScaleInfo scaleInfo) {
        offsetY = 0;
        offsetX = 0;

        if(orientation.isRealLandscape()) {
            if(!orientation.isInverted()) {
                logTranslationD(scaleInfo);
                computeOffsetXFromScaleX(scaleInfo);

                if(orientation.isMirrored()) {
                    offsetY = -offsetY;
                }

                // Swap the axes for a rotated frame
                float tmp = offsetY;
                // The swap maps (x, y) to (y, -x); for example, offsetX -0.1 and offsetY -0.2
                // become offsetX -0.2 and offsetY 0.1.
                offsetY = -offsetX;
                offsetX = tmp;

            } else {
                logTranslationV(scaleInfo);
                computeOffsetXFromScaleY(scaleInfo);

                if(orientation.isMirrored()) {
                    offsetX = -offsetX;
                }
            }

        } else {
            logTranslationD(scaleInfo);
            computeOffsetXFromScaleX(scaleInfo);
            if(orientation.isInverted()) {
                float tmp = offsetY;
                offsetY = -offsetX;
                offsetX = tmp;
            }
        }
    }

    private void computeOffsetXFromScaleY(ScaleInfo scaleInfo) {
        float viewWidth = scaleInfo.viewWidth;
        float scaledImageWidth = scaleInfo.imageWidth * scaleInfo.scaleY / scaleInfo.scale;
        float x =  viewWidth - scaledImageWidth;
        // Example: viewWidth 1080, imageWidth 1920, scaleY 0.5 and scale 1 give a scaled width of
        // 960, a gap of 120 and an offsetX of about -0.111; a gap of -120 gives the same value
        // because of Math.abs.
        offsetX = -Math.abs(x / viewWidth);
    }

    private void logTranslationV(ScaleInfo scaleInfo) {
        float viewHeight = scaleInfo.viewHeight;
        float imageHeight = scaleInfo.imageHeight;
        float scale = scaleInfo.scale;
        float scaleY = scaleInfo.scaleY;
        float scaledImageHeight = imageHeight * scaleY / scale;
        float y =  viewHeight - scaledImageHeight;
        offsetY = -Math.abs(y / viewHeight);
        // offsetX is still 0 in this log, since applySizeInfo resets it and computes it only after
        // this call.
        Log.v(TAG, "loadTranslation: [" + viewHeight + ", " + imageHeight + ", " + scale + ", " +
                y + ", " + scaleY + "] " + offsetX + " X " + offsetY);
    }

    private void computeOffsetXFromScaleX(ScaleInfo scaleInfo) {
        float viewWidth = scaleInfo.viewWidth;
        float scaledImageWidth = scaleInfo.imageWidth * scaleInfo.scaleX / scaleInfo.scale;
        float x =  viewWidth - scaledImageWidth;
        offsetX = -Math.abs(x / viewWidth);
    }

    private void logTranslationD(ScaleInfo scaleInfo) {
        float viewHeight = scaleInfo.viewHeight;
        float imageHeight = scaleInfo.imageHeight;
        float scale = scaleInfo.scale;
        float scaleX = scaleInfo.scaleX;
        float scaledImageHeight = imageHeight * scaleX / scale;
        float y =  viewHeight - scaledImageHeight;
        offsetY = -Math.abs(y / viewHeight);
        Log.d(TAG, "loadTranslation: [" + viewHeight + ", " + imageHeight + ", " + scale + ", " +
                y + ", " + scaleX + "] " + offsetX + " X " + offsetY);
    }

    @Override
    public long getDuration() {
        return -1L;
    }

}
