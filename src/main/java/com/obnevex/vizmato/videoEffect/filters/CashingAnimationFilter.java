/*
 * Plays the cashing animation sequence in a loop as an overlay and, for some orientations, shifts
 * it vertically. applySizeInfo clears both offsets on every call, then asks computeOffset for a
 * vertical offset only for mirrored real-landscape orientations, where the offset is negated at
 * 180 degrees, or for non-mirrored, non-landscape ones.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.Orientation;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class CashingAnimationFilter extends SequenceOverlayFilter {

    CashingAnimationFilter(GlHelper helper) {
        super(helper, 55);
        looping = true;
    }

    @Override
    public long getDuration() {
        return -1L;
    }

    @Override
    protected VZSequenceResource getSequence() {
        return VZSequenceResource.CASHING_ANIMATION;
    }

    /**
     * Compares the shorter view side s with the scaled image height sc, which is the larger of
     * scaleX and scaleY times imageHeight times scale. For example, s = 1080 and sc = 1620 give
     * |1080 - 1620| / 1080 = 0.5. A zero shorter side gives a non-finite offsetY.
     */
    private void computeOffset(ScaleInfo info) {
        float s = info.viewWidth, h = info.imageHeight;
        float sc = Math.max(info.scaleX, info.scaleY);

        s = info.viewWidth > info.viewHeight ? info.viewHeight : info.viewWidth;
        sc *= h;

        sc *= info.scale;
        offsetY = Math.abs((s - sc) / s);
    }

    @Override
    protected void applySizeInfo(ScaleInfo info) {
        // Offsets are cleared first so that orientations which skip computeOffset draw unshifted.
        offsetX = 0;
        offsetY = 0;

        if (orientation.isMirrored()) {
            if (orientation.isRealLandscape()) {
                computeOffset(info);
                if (orientation == Orientation.ANGLE_180) offsetY = -offsetY;
            }

        } else if (!orientation.isLandscape()) computeOffset(info);
    }
}
