/*
 * Zoom-pulse overlay with id 41 and shader 18, whose texture id and overlay aspect both come from
 * an int array mapped to LOVE_YOU under the themes path.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

class LoveYouFilter extends ZoomPulseFilter {

	LoveYouFilter(GlHelper glHelper) {
		super(glHelper, 41, 18);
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
        // values[0] is the texture id and values[1] the overlay ratio, so the array needs at least
        // two entries. The ratio is an int widened to float, so it is always a whole number such
        // as 2.0.
        int[] values = ResourceLoader.loadMappedIntArray( ResourceLoader.getThemesPath(), VZResourceMapping.LOVE_YOU );
        overlayTexture = values[0];
        overlayRatio = values[1];
    }

}
