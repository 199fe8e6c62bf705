/*
 * Builds a DualOverlayFilter with id 502 from the haunted1 overlay and haunted tmap, then sets the
 * inherited overlay2ResId to haunted2.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class HauntedOverlayFilter
        extends DualOverlayFilter {

    HauntedOverlayFilter(GlHelper glHelper) {
        super(502, glHelper,
                R.drawable.haunted1_overlay, R.drawable.haunted_tmap);

        overlay2ResId = R.drawable.haunted2_overlay;

    }

}
