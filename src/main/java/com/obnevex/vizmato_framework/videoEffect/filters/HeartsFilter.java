/*
 * A SequenceFilter subclass that only returns GL_VHEARTS from getFrameSequence and passes the
 * helper and 45 to the parent.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class HeartsFilter extends SequenceFilter {

    HeartsFilter(GlHelper helper) {
        super(helper, 45);
    }

    @Override
    protected VZSequenceResource getFrameSequence() {
        return VZSequenceResource.GL_VHEARTS;
    }

}
