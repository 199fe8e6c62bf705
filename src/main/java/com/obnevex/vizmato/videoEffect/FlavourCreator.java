/*
 * Package-private pass-through that builds a flavour from an effect id and a filter id through
 * FlavourFactory, declaring InvalidParameterException.
 */
package com.obnevex.vizmato.videoEffect;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.flavours.FlavourBase;
import com.obnevex.vizmato.videoEffect.flavours.FlavourFactory;

import java.security.InvalidParameterException;

class FlavourCreator {

    static FlavourBase create(int effectId, int filterId, GlHelper glHelper) throws InvalidParameterException {
        return FlavourFactory.create(effectId, filterId, glHelper);
    }
}
