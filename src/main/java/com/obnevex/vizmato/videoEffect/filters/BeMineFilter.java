/*
 * Shows the BE_MINE image, found through the resource mapping under the themes path, as a
 * ScaledOverlayFilter overlay that zooms in at the start, with filter id 42 and layer 18; the base
 * class binds it on each draw and deletes it in releaseProgram.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

class BeMineFilter extends ScaledOverlayFilter {

    BeMineFilter(GlHelper glHelper) {
        super(glHelper, 42, 18);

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
        overlayTexture = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(),
                VZResourceMapping.BE_MINE);
    }

}
