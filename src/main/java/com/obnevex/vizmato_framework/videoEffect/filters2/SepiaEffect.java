/*
 * Sepia DualOverlayFilter: code 515, the sepia overlay drawable, and -1 as second drawable.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class SepiaEffect extends DualOverlayFilter {
    SepiaEffect(GlHelper glHelper) {
        super(515, glHelper, R.drawable.sepia_overlay, -1);
    }
}
