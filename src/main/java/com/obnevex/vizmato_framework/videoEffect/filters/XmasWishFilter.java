/*
 * A zoom-pulse filter whose overlay texture id and ratio come from a mapped integer array under
 * the themes path. prepare adds a uniform lookup and a zoom reset after the parent prepare.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

class XmasWishFilter extends ZoomPulseFilter {

    XmasWishFilter(GlHelper helper) {
        super(helper, 47, 18);
    }

    @Override
    public void prepare(boolean overlayChanged) throws GlException {
        // The parent prepare already loads the overlay texture; a second load here would leave
        // the first one undeleted.
        super.prepare(overlayChanged);
        lookupUniforms();
        resetZoom();
    }

    @Override
    protected void loadOverlayTexture() throws GlException {
        int[] terms = ResourceLoader.loadMappedIntArray(ResourceLoader.getThemesPath(), VZResourceMapping.XMAS_WISH);
        // terms[0] is taken as the texture id and terms[1] as the ratio, so the mapped array needs
        // at least two entries or the indexing throws.
        overlayTexture = terms[0];
        overlayRatio = terms[1];
    }

}
