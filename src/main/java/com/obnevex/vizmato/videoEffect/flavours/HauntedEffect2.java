/*
 * Passes code 502, two haunted drawables and the helper to TextureOverlayEffect, then sets
 * thirdTextureId to a second haunted overlay drawable.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class HauntedEffect2 extends TextureOverlayEffect {

    HauntedEffect2(GlHelper helper) {
        super(502, helper, R.drawable.haunted1_overlay, R.drawable.haunted_tmap);
        thirdTextureId = R.drawable.haunted2_overlay;
    }
}
