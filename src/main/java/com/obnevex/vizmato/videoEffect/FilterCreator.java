/*
 * Package-private pass-through that builds a filter for an id through FilterFactory, declaring
 * InvalidParameterException.
 */
package com.obnevex.vizmato.videoEffect;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.filters.AbstractFilter;
import com.obnevex.vizmato.videoEffect.filters.FilterFactory;

import java.security.InvalidParameterException;

class FilterCreator {

    static AbstractFilter create(int filterId, GlHelper glHelper) throws InvalidParameterException {
        return FilterFactory.createFilter(filterId, glHelper);
    }
}
