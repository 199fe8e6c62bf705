package com.obnevex.vizmato.opengl;

/**
 * The sources of one effect shader pass and, once GlHelper.initProgram has built it, its GL
 * handles. The standard inputs are aPosition, aTextureCoord, uMVPMatrix and uTexMatrix.
 */
public class ShaderProgram {
    public final String vertexSource;
    public final String fragmentSource;
    public int programHandle;
    public int vertexShaderHandle;
    public int fragmentShaderHandle;
    public int positionHandle = -1;
    public int texCoordHandle = -1;
    public int mvpMatrixHandle = -1;
    public int texMatrixHandle = -1;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /** True when the fragment shader samples an external (camera or decoder) texture. */
    public boolean isExternal() {
        return fragmentSource != null && fragmentSource.contains("samplerExternalOES");
    }
}
