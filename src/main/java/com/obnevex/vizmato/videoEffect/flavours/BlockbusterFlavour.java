/*
 * Sets up a texture-overlay effect with effect id 510 and two drawable resources passed to
 * TextureOverlayEffect.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class BlockbusterFlavour extends TextureOverlayEffect {

    BlockbusterFlavour(GlHelper glHelper) {
        super(510, glHelper, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
    }
}
