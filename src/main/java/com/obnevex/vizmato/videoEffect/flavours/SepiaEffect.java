/*
 * Configures TextureOverlayEffect with the sepia overlay and sepia_tmap drawables; all rendering
 * is inherited.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class SepiaEffect extends TextureOverlayEffect {

    SepiaEffect(GlHelper glHelper) {
        super(506, glHelper, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
    }

}
