/*
 * Scaled overlay whose texture and rotation come from the LOVE_YOU entry of a mapped int array
 * under the themes path.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

class LoveYouFilter extends ScaledOverlayFilter {

    LoveYouFilter(GlHelper helper) {
        super(helper, 41, 18);
    }

    /**
     * Runs in this order: the parent's prepare, the uniforms, the texture and rotation, then the
     * scale reset.
     */
    @Override
    public void prepare(boolean isAnalyzing) throws GlException {
        super.prepare(isAnalyzing);
        loadUniforms();
        loadTexture();
        resetScale();
    }

    @Override
    protected void loadTexture() throws GlException {
        // The array must hold at least two ints: index 0 becomes overlayTexture and index 1
        // becomes rotationValue. A shorter array throws ArrayIndexOutOfBoundsException.
        int[] mapping = ResourceLoader.loadMappedIntArray(ResourceLoader.getThemesPath(), VZResourceMapping.LOVE_YOU);
        overlayTexture = mapping[0];
        rotationValue = mapping[1];
    }
}
