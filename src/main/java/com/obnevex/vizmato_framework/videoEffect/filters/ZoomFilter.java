package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlHelper;

/**
 * EdgeDetectFilter variant created with its own fixed parameters.
 */
class ZoomFilter extends EdgeDetectFilter {

  /**
   * Built by FilterFactory for id 5, yet passes 4 to its parent.
   */
  ZoomFilter(GlHelper helper) {
    super(helper, 4, 3, 1.0f);
  }
}
