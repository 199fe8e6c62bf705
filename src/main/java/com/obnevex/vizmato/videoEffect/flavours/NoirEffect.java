/*
 * Configures TextureOverlayEffect with the noir_tmap drawable and -1 in the overlay drawable's
 * position.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class NoirEffect extends TextureOverlayEffect {

    NoirEffect(GlHelper glHelper) {
        super(509, glHelper, -1 , R.drawable.noir_tmap);
    }

}
