/*
 * A sequence filter whose only own behavior is returning the Christmas animation resource for
 * SequenceFilter to play.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class ChristmasAnimFilter extends SequenceFilter {
    ChristmasAnimFilter(GlHelper glHelper) {
        super(glHelper, 46);
    }

    @Override
    protected VZSequenceResource createSequence() {
        return VZSequenceResource.CHRISTAMAS_ANIM;
    }
}
