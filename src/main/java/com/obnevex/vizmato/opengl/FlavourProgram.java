/*
 * Copies the GL handles of a built FlavourShaderProgram into public fields once, at construction,
 * and adds the two extra texture coordinate inputs by querying the linked program. Later changes
 * to the FlavourShaderProgram are not seen here.
 */
package com.obnevex.vizmato.opengl;

import android.opengl.GLES20;

/**
 * The handles ThemeFilterDisplay draws a flavour with: the program, the position, up to three
 * texture coordinate inputs (aTextureCoord, aTextureCoord1, aTextureCoord2) and the two matrices.
 * A handle the program lacks is -1.
 */
public class FlavourProgram {
    public final String mVertexShader;
    public final String mFragmentShader;
    public int mProgramHandle;
    public int mVertexShaderHandle;
    public int mFragmentShaderHandle;
    public int mPositionHandle;
    public int mTextureCoHandle0;
    public int mTextureCoHandle1;
    public int mTextureCoHandle2;
    public int mMvpMatrixHandle;
    public int mTextureMatrixHandle;

    /** Takes the built program of a FlavourShaderProgram (see GlHelper.initExtendedProgram). */
    public FlavourProgram(FlavourShaderProgram program) {
        mVertexShader = program.vertexSource;
        mFragmentShader = program.fragmentSource;
        mProgramHandle = program.programId;
        mVertexShaderHandle = program.vertexShaderId;
        mFragmentShaderHandle = program.fragmentShaderId;
        mPositionHandle = program.positionHandle;
        mTextureCoHandle0 = program.texCoordHandle;
        // Looked up here because the built program carries only aTextureCoord; GL returns -1 for a
        // name the program lacks. These queries need the context that built the program to be
        // current.
        mTextureCoHandle1 = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord1");
        mTextureCoHandle2 = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord2");
        mMvpMatrixHandle = program.mvpMatrixHandle;
        mTextureMatrixHandle = program.texMatrixHandle;
    }
}
