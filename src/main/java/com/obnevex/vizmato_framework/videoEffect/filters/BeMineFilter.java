/*
 * Zoom-pulse overlay with id 42 and shader 18, whose texture comes from the themes path under the
 * BE_MINE mapping.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

class BeMineFilter extends ZoomPulseFilter {
	
    BeMineFilter(GlHelper glHelper) {
    	super(glHelper, 42, 18);
    }

	@Override
	public void prepare(boolean oes) throws GlException {
		super.prepare(oes);
        lookupUniforms();
        loadOverlayTexture();
        resetZoom();
	}
	
	@Override
	protected void loadOverlayTexture() throws GlException {
       // Only the texture id is loaded, so overlayRatio keeps its default of 1.0 and
       // ZoomPulseFilter.draw passes 1.0 as the overlay aspect.
       overlayTexture = ResourceLoader.loadMappedResourceId( ResourceLoader.getThemesPath(), VZResourceMapping.BE_MINE);
	}
}
