/*
 * Configures TextureOverlayEffect with id 511 and the epic overlay and tone-map drawables.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class EpicFlavour extends TextureOverlayEffect {

    EpicFlavour(GlHelper glHelper) {
        super(511, glHelper, R.drawable.epic_overlay, R.drawable.epic_tmap);
    }
}
