/*
 * A sequence filter that supplies the GL_XMAS_GIFT frames to OrientedOffsetFilter and passes 48 to
 * the parent constructor.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import android.graphics.Rect;

import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class XmasGiftFilter extends OrientedOffsetFilter {

    XmasGiftFilter(GlHelper helper) {
        super(helper, 48);

        Rect iBounds = glHelper.getFullRect();
        int right = iBounds.right;
        int bottom = iBounds.bottom;
        // Set after the parent constructor returns, so it replaces any offsetY set there.
        offsetY = -1.0f;
    }

    @Override
    protected VZSequenceResource getFrameSequence() {
        return VZSequenceResource.GL_XMAS_GIFT;
    }
}
