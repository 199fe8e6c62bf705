package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

/**
 * Only picks the hearts sequence; playback is inherited from SequenceFilter.
 */
class HeartsSequenceFilter extends SequenceFilter {

    HeartsSequenceFilter(GlHelper helper) {
        super(helper, 45);
    }

    @Override
    protected VZSequenceResource createSequence() {
        return VZSequenceResource.GL_VHEARTS;
    }
}
