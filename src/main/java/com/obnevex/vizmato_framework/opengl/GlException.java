/*
 * A checked exception carrying only a message; GlTextureException extends it.
 */
package com.obnevex.vizmato_framework.opengl;

/**
 * A GL call or a resource load for GL failed.
 */
public class GlException extends Exception {
    public GlException(String message) {
        super(message);
    }
}
