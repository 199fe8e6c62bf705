package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

class XmasWishFilter extends ScaledOverlayFilter {
    XmasWishFilter(GlHelper glHelper) {
        super(glHelper, 47, 18);
    }

    @Override
    public void prepare(boolean tracked) throws GlException {
        // Order matters: the program from super.prepare comes before uniforms and scale reset. The
        // parent prepare already loads the texture; a second load would leave the first undeleted.
        super.prepare(tracked);
        loadUniforms();
        resetScale();
    }

    @Override
    protected void loadTexture() throws GlException {
        // The mapped array must hold at least two ids. Index 0 is the overlay texture and index 1
        // is alpha; a shorter array throws.
        int[] ids = ResourceLoader.loadMappedIntArray(ResourceLoader.getThemesPath(), VZResourceMapping.XMAS_WISH);
        overlayTexture = ids[0];
        rotationValue = ids[1];
    }
}
