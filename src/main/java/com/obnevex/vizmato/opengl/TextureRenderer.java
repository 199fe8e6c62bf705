package com.obnevex.vizmato.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Draws a texture over the whole viewport through an MVP and a texture matrix. The no-argument
 * form draws 2D textures; external draws external (OES) ones. The program is built on first use
 * on the GL thread.
 */
public class TextureRenderer {
    static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    static final String FRAGMENT_SHADER_EXT = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final boolean external;
    private final ShaderProgram program;
    private final Drawable2d rectangle = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private boolean built;

    public TextureRenderer() {
        this(false);
    }

    public TextureRenderer(boolean external) {
        this.external = external;
        program = new ShaderProgram(VERTEX_SHADER, external ? FRAGMENT_SHADER_EXT : FRAGMENT_SHADER_2D);
    }

    public boolean isExternal() {
        return external;
    }

    private void build() throws GlException {
        if (!built) {
            GlHelper.initProgram(program);
            built = true;
        }
    }

    /** A new texture of this renderer's kind, edge-clamped and linear. */
    public int createTexture() throws GlException {
        int target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GlHelper.applyTextureType(target, GlHelper.TextureType.CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }

    public void draw(int textureId, float[] mvpMatrix, float[] texMatrix) throws GlException {
        build();
        int target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glUseProgram(program.programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(program.texMatrixHandle, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(program.positionHandle);
        GLES20.glVertexAttribPointer(program.positionHandle, rectangle.getCoordsPerVertex(), GLES20.GL_FLOAT, false, rectangle.getVertexStride(), rectangle.getVertexArray());
        GLES20.glEnableVertexAttribArray(program.texCoordHandle);
        GLES20.glVertexAttribPointer(program.texCoordHandle, 2, GLES20.GL_FLOAT, false, rectangle.getTexCoordStride(), rectangle.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, rectangle.getVertexCount());
        GLES20.glDisableVertexAttribArray(program.positionHandle);
        GLES20.glDisableVertexAttribArray(program.texCoordHandle);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException("TextureRenderer.draw: glError 0x" + Integer.toHexString(error));
        }
    }

    public void release() {
        if (built) {
            GlHelper.deleteProgram(program.programHandle, program.vertexShaderHandle, program.fragmentShaderHandle);
            built = false;
        }
    }
}
