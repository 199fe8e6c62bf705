package com.obnevex.vizmato_framework.opengl;

/**
 * An image for a texture could not be read or turned into a texture.
 */
public class GlTextureException extends GlException {
    public GlTextureException(String message) {
        super(message);
    }
}
