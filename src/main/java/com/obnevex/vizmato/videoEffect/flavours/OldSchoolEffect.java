/*
 * Configures TextureOverlayEffect with the oldschool_tmap drawable and -1 in the overlay
 * drawable's position.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class OldSchoolEffect extends TextureOverlayEffect {

    OldSchoolEffect(GlHelper glHelper) {
        super(512, glHelper, -1, R.drawable.oldschool_tmap);
    }

}
