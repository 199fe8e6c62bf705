/*
 * Package-private entry point that forwards a flavour id, an effect id and GlHelper to the
 * filters2 factory, returning the OverlayEffect that VideoEffect draws with.
 */
package com.obnevex.vizmato_framework.videoEffect;

import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.videoEffect.filters2.OverlayEffect;

import java.security.InvalidParameterException;

class FlavourFilterFactory {
    static OverlayEffect createFlavourFilter( int flavourId, int filterVideoEffect, GlHelper glHelper ) throws InvalidParameterException {
        return com.obnevex.vizmato_framework.videoEffect.filters2.FilterFactory.create( flavourId, filterVideoEffect, glHelper );
    }
}
