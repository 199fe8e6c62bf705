/*
 * Uses IndiaFlagFilter with two US flag mask drawables returned from createTextureIds, and passes
 * the constant 67 to the parent.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlHelper;

class UsFlagMaskFilter extends IndiaFlagFilter {

    private static final int[] MASK_TEXTURES = {R.drawable.us_flag_mask_1, R.drawable.us_flag_mask_2};

    UsFlagMaskFilter(GlHelper helper) {
        super(helper, 67);
    }

    @Override
    protected int[] createTextureIds() {
        return MASK_TEXTURES;
    }
}
