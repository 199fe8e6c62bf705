/*
 * Shows the Christmas-gift sequence through OrientedOverlayFilter, and the constructor fixes
 * offsetY at -1. createSequence supplies the sequence resource.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class XmasGiftFilter extends OrientedOverlayFilter {

    XmasGiftFilter(GlHelper glHelper) {
        super(glHelper, 48);
        Rect bounds = this.glHelper.getFullRect();
        final float bw = bounds.right, bh = bounds.bottom;
        offsetY = -1;
    }

    @Override
    protected VZSequenceResource createSequence() {
        return VZSequenceResource.GL_XMAS_GIFT;
    }
}
