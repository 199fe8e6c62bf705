/*
 * Plays a frame-sequence overlay: it gives SequenceFilter the effect id 46, which FilterFactory
 * maps here, and the CHRISTAMAS_ANIM sequence resource.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

/**
 * Holiday animation overlay (sequence backed).
 */
class ChristmasAnimFilter extends SequenceFilter {

  ChristmasAnimFilter(GlHelper helper) {
    super(helper, 46);
  }

  @Override
  protected VZSequenceResource getFrameSequence() {
    return VZSequenceResource.CHRISTAMAS_ANIM;
  }
}
