/*
 * Sets up a DualOverlayFilter with 503, the nostalgia_overlay drawable and the nostalgia_tmap
 * drawable.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class NostalgiaEffect extends DualOverlayFilter {
    NostalgiaEffect(GlHelper glHelper) {
        super(503, glHelper, R.drawable.nostalgia_overlay, R.drawable.nostalgia_tmap);
    }
}
