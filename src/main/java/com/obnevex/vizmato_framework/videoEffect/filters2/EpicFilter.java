/*
 * Epic effect: filter id 511 with its own overlay and tone-map images and no second overlay.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class EpicFilter extends DualOverlayFilter {
    EpicFilter(GlHelper glHelper) {
        super(511, glHelper, R.drawable.epic_overlay, R.drawable.epic_tmap);
    }
}
