/*
 * Sets up a DualOverlayFilter with 512, no overlay drawable (-1) and the oldschool_tmap drawable.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class OldSchoolEffect extends DualOverlayFilter {
    OldSchoolEffect(GlHelper glHelper) {
        super(512, glHelper, -1, R.drawable.oldschool_tmap);
    }
}
