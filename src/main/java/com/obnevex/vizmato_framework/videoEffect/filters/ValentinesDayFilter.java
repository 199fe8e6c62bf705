/*
 * Plays the GL_VDAY frame sequence as an offset overlay, with offsetY set to 1 after the parent
 * constructor runs.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

class ValentinesDayFilter extends OrientedOffsetFilter {

	ValentinesDayFilter(GlHelper glHelper) {
		super(glHelper, 44 );
		offsetY = 1;
	}

	@Override
	protected VZSequenceResource getFrameSequence() {
		return VZSequenceResource.GL_VDAY;
	}

}
