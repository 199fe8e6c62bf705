/*
 * Adds no fields or behaviour of its own; its type is what GlHelper.drawWithExtendedBuffers and
 * drawIndexedExtended accept.
 */
package com.obnevex.vizmato_framework.opengl;

/**
 * The shader pass of a flavour effect, drawn over the offscreen texture of its filter's pass;
 * built by GlHelper.initExtendedProgram like a ShaderProgram.
 */
public class ExtendedShaderProgram extends ShaderProgram {
    public ExtendedShaderProgram(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
