/*
 * Creates a DualOverlayFilter with id 513, -1 in the overlay slot and the tmap_70s drawable.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class SeventiesFilter extends DualOverlayFilter {
    SeventiesFilter(GlHelper glHelper) {
        super(513, glHelper, -1, R.drawable.tmap_70s);
    }
}
