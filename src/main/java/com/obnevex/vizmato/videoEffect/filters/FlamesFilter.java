/*
 * Loops the flames frame sequence as an overlay with no positional adjustment. applySizeInfo pins
 * both offsets to zero for every size, and getDuration returns -1 like the other looping
 * sequences.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class FlamesFilter extends SequenceOverlayFilter {
    FlamesFilter(GlHelper glHelper) {
        super(glHelper, 52);
        looping = true;
    }

    @Override
    protected VZSequenceResource getSequence() {
        return VZSequenceResource.FLAMES;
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
