/*
 * Sets up a texture-overlay effect with effect id 515, one overlay drawable, and -1 as the second
 * resource argument.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class SepiaFlavour extends TextureOverlayEffect {

    SepiaFlavour(GlHelper glHelper) {
        super(515, glHelper, R.drawable.sepia_overlay, -1);
    }
}
