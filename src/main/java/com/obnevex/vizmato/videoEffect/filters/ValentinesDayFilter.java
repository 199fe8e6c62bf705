/*
 * Oriented overlay that plays the GL_VDAY sequence and passes 44 to its parent. offsetY is set to
 * 1.0 after the parent constructor has run.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class ValentinesDayFilter extends OrientedOverlayFilter {

    ValentinesDayFilter(GlHelper helper) {
        super(helper, 44);
        offsetY = 1.0f;
    }

    @Override
    protected VZSequenceResource createSequence() {
        return VZSequenceResource.GL_VDAY;
    }
}
