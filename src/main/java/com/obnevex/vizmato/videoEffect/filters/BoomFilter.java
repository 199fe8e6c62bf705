/*
 * Draws a scaled overlay textured with the boom drawable. prepare runs the base setup, then looks
 * up uniforms, loads the texture and resets the scale, in that order, so each prepare starts the
 * overlay from its initial scale.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

class BoomFilter extends ScaledOverlayFilter {
    BoomFilter(GlHelper glHelper) {
        super(glHelper, 20, 18);
    }

    @Override
    public void prepare(boolean reset) throws GlException {
        super.prepare(reset);
        loadUniforms();
        loadTexture();
        resetScale();
    }

    @Override
    protected void loadTexture() throws GlException {
        overlayTexture = GlUtils.loadDrawableTexture(R.drawable.boom);
    }
}
