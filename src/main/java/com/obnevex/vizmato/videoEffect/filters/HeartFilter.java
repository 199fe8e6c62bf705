/*
 * Overlays the heart drawable with the ScaledOverlayFilter zoom-in, using filter id 21 and layer
 * 18; loadTexture supplies the texture that the base class binds on each draw and deletes in
 * releaseProgram.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

class HeartFilter extends ScaledOverlayFilter {

    HeartFilter(GlHelper glHelper) {
        super(glHelper, 21, 18);
    }

    @Override
    public void prepare(boolean previewMode) throws GlException {
        super.prepare(previewMode);
        loadUniforms();
        loadTexture();
        resetScale();
    }

    @Override
    protected void loadTexture() throws GlException {
        overlayTexture = GlUtils.loadResourceTexture(R.drawable.heart);
    }
}
