/*
 * Holds the two shader sources, plus the program, shader and input handles that
 * GlHelper.initExtendedProgram fills in; the inputs stay -1 until then.
 */
package com.obnevex.vizmato.opengl;

/**
 * The sources of a flavour's overlay pass and, once GlHelper.initExtendedProgram has built it,
 * its GL handles.
 */
public class FlavourShaderProgram {
    public final String vertexSource;
    public final String fragmentSource;
    public int programId;
    public int vertexShaderId;
    public int fragmentShaderId;
    public int positionHandle = -1;
    public int texCoordHandle = -1;
    public int mvpMatrixHandle = -1;
    public int texMatrixHandle = -1;

    public FlavourShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /**
     * Decided by searching the fragment source text for samplerExternalOES; a null source counts
     * as not external.
     */
    public boolean isExternal() {
        return fragmentSource != null && fragmentSource.contains("samplerExternalOES");
    }
}
