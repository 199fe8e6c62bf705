/*
 * Passes code 513, -1 in the drawable slot before the tmap and the tmap_70s drawable to
 * TextureOverlayEffect.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class Tmap70sEffect extends TextureOverlayEffect {

    Tmap70sEffect(GlHelper helper) {
        super(513, helper,  -1, R.drawable.tmap_70s);
    }
}
