/*
 * Edge filter built through the four-argument constructor with shader 3 and colorAdjust 1.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlHelper;

class EdgeEnhanceFilter extends EdgeDetectFilter {
    EdgeEnhanceFilter(GlHelper glHelper) {
        super(glHelper, 4, 3,
                1.f);
    }

}
