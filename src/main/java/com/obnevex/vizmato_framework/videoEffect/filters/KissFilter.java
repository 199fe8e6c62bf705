/*
 * A zoom-pulse filter whose overlay texture is the kiss drawable from the app resources. prepare
 * runs the parent prepare, then looks up uniforms, loads the overlay and resets the zoom, in that
 * order.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

class KissFilter extends ZoomPulseFilter {

    KissFilter(GlHelper helper) {
        super(helper, 23, 18);
    }

    @Override
    public void prepare(boolean overlayChanged) throws GlException {
        super.prepare(overlayChanged);
        lookupUniforms();
        loadOverlayTexture();
        resetZoom();
    }

    @Override
    protected void loadOverlayTexture() throws GlException {
        overlayTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.kiss);
    }
}
