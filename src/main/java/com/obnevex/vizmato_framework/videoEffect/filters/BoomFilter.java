/*
 * Reuses the ZoomPulseFilter drawing with the boom drawable loaded as the overlay texture, under
 * its own shader pair.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

/**
 * BoomFilter uses the boom drawable as its overlay texture.
 */
class BoomFilter extends ZoomPulseFilter {
    BoomFilter(GlHelper helper) {
        super(helper, 20, 18);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        // This call dispatches to the override below, so the overlay texture is always the boom
        // drawable.
        lookupUniforms();
        loadOverlayTexture();
        resetZoom();
    }

    @Override
    protected void loadOverlayTexture() throws GlException {
        overlayTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.boom);
    }
}
