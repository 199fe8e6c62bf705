/*
 * Package-private entry point that forwards a filter type and GlHelper to the filters package
 * factory; its declared InvalidParameterException passes through.
 */
package com.obnevex.vizmato_framework.videoEffect;

import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.videoEffect.filters.AbstractFilter;

import java.security.InvalidParameterException;

class FilterFactory {
    static AbstractFilter createFilter( int filterType, GlHelper glHelper ) throws InvalidParameterException {
        return   com.obnevex.vizmato_framework.videoEffect.filters.FilterFactory.create( filterType, glHelper );
    }
}
