/*
 * Sets up a DualOverlayFilter with 506, the sepia_overlay drawable and the sepia_tmap drawable.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class SepiaEffect2 extends DualOverlayFilter {
    SepiaEffect2(GlHelper glHelper) {
        super(506, glHelper, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
    }
}
