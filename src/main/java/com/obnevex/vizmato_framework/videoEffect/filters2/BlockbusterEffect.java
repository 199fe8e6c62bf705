/*
 * Blockbuster effect: a DualOverlayFilter given the code 510 plus the blockbuster overlay and tmap
 * drawables.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlHelper;

class BlockbusterEffect extends DualOverlayFilter {
    BlockbusterEffect(GlHelper glHelper) {
        super(510, glHelper, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
    }
}
