/*
 * Shows a fixed image overlay whose texture loadTexture takes from R.drawable.pow. prepare runs
 * the parent setup first, then loads the uniforms, loads the texture and resets the scale, in that
 * order.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

class PowFilter extends ScaledOverlayFilter {
    PowFilter(GlHelper glHelper) {
        super(glHelper, 43, 18);
    }

    @Override
    public void prepare(boolean tracked) throws GlException {
        super.prepare(tracked);
        loadUniforms();
        loadTexture();
        resetScale();

    }

    @Override
    protected void loadTexture() throws GlException {
        overlayTexture = GlUtils.loadTextureResource(R.drawable.pow);
    }
}
