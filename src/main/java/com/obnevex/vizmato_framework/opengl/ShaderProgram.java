/*
 * Holds one shader pass's sources and the GL names that are filled in later. The class does no GL
 * work itself, and its location fields stay at -1 until a build sets them.
 */
package com.obnevex.vizmato_framework.opengl;

/**
 * The sources of a filter's shader pass and, once GlHelper.initProgram has built it, its GL
 * names: the program, its two shaders and the locations of the standard inputs (aPosition,
 * aTextureCoord, uMVPMatrix and uSTMatrix; -1 where the shader has none).
 */
public class ShaderProgram {
    final String vertexSource;
    final String fragmentSource;
    public int programId;
    public int vertexShader;
    public int fragmentShader;
    int positionLocation = -1;
    int texCoordLocation = -1;
    int mvpMatrixLocation = -1;
    int texMatrixLocation = -1;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /**
     * True when the fragment shader samples an external (camera or decoder) texture.
     */
    boolean isExternal() {
        // Decided by a text search of the source, not by compiling it; a null source counts as not
        // external.
        return fragmentSource != null && fragmentSource.contains("samplerExternalOES");
    }
}
