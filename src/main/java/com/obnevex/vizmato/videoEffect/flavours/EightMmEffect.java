/*
 * Passes code 516, -1 in the drawable slot before the tmap and the eightmm_tmap drawable to
 * TextureOverlayEffect.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class EightMmEffect extends TextureOverlayEffect {

    EightMmEffect(GlHelper helper) {
        super(516, helper, -1, R.drawable.eightmm_tmap);
    }
}
