/*
 * Configures TextureOverlayEffect with the nostalgia overlay and nostalgia_tmap drawables; all
 * rendering is inherited.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class NostalgiaEffect extends TextureOverlayEffect {

    NostalgiaEffect(GlHelper glHelper) {
        super(503, glHelper, R.drawable.nostalgia_overlay, R.drawable.nostalgia_tmap);
    }

}
