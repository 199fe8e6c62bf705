/*
 * Creates a DualOverlayFilter with id 516, -1 in the overlay slot and the eightmm_tmap drawable.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class EightMmFilter extends DualOverlayFilter {
    EightMmFilter(GlHelper glHelper) {
        super(516, glHelper, -1, R.drawable.eightmm_tmap);
    }
}
