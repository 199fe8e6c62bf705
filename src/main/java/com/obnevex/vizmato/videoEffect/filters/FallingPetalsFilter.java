/*
 * Loops the falling-petals frame sequence as an overlay with no positional adjustment.
 * applySizeInfo pins both offsets to zero for every size, and getDuration returns -1 like the
 * other looping sequences.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class FallingPetalsFilter extends SequenceOverlayFilter {
    FallingPetalsFilter(GlHelper glHelper) {
        super(glHelper, 56);
        looping = true;
    }

    @Override
    protected VZSequenceResource getSequence() {
        return VZSequenceResource.FALLING_PETALS;
    }

    @Override
    protected void applySizeInfo(ScaleInfo sizeInfo) {
        offsetY = offsetX = 0;
    }

    @Override
    public long getDuration() {
        return -1;
    }
}
