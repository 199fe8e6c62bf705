package com.obnevex.vizmato.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ShortBuffer;

/**
 * A ring of framebuffers, each with its own texture, that keeps the last few frames: consume
 * draws a frame into the next slot and hands back that slot's texture. The textures take the
 * viewport size current when init runs. external says whether the frames drawn in are external
 * (OES) textures.
 */
public class OffscreenRenderer {
    private final int count;
    private final boolean external;
    private final int[] framebuffers;
    private final int[] textures;
    private final QuadMesh quad = QuadMesh.create();
    private final ShaderProgram copyProgram;
    private final ShaderProgram fillProgram;
    private int width;
    private int height;
    private int next;
    private boolean ready;

    public OffscreenRenderer(int count, boolean external) {
        this.count = count;
        this.external = external;
        framebuffers = new int[count];
        textures = new int[count];
        copyProgram = new ShaderProgram(TextureRenderer.VERTEX_SHADER,
                external ? TextureRenderer.FRAGMENT_SHADER_EXT : TextureRenderer.FRAGMENT_SHADER_2D);
        fillProgram = new ShaderProgram(TextureRenderer.VERTEX_SHADER, TextureRenderer.FRAGMENT_SHADER_2D);
    }

    /**
     * Makes the framebuffers at the current viewport size and fills every slot with the 2D
     * texture given.
     */
    public void init(int texture) throws GlException {
        release();
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        width = Math.max(1, viewport[2]);
        height = Math.max(1, viewport[3]);
        GlHelper.initProgram(copyProgram);
        GlHelper.initProgram(fillProgram);
        GLES20.glGenFramebuffers(count, framebuffers, 0);
        GLES20.glGenTextures(count, textures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GlHelper.applyTextureType(GLES20.GL_TEXTURE_2D, GlHelper.TextureType.CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        ready = true;
        float[] identity = new float[16];
        GlMatrix.setIdentity(identity);
        for (int i = 0; i < count; i++) {
            render(fillProgram, false, framebuffers[i], texture, identity, identity);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        next = 0;
    }

    private void render(ShaderProgram program, boolean externalInput, int framebuffer, int texture, float[] mvpMatrix, float[] texMatrix) {
        int target = externalInput ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program.programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(program.texMatrixHandle, 1, false, texMatrix, 0);
        quad.vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(program.positionHandle);
        GLES20.glVertexAttribPointer(program.positionHandle, QuadMesh.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, quad.vertexBuffer);
        quad.texCoordBuffer.position(0);
        GLES20.glEnableVertexAttribArray(program.texCoordHandle);
        GLES20.glVertexAttribPointer(program.texCoordHandle, QuadMesh.COORDS_PER_TEXEL, GLES20.GL_FLOAT, false, 0, quad.texCoordBuffer);
        ShortBuffer indices = quad.indexBuffer;
        indices.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, quad.indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
        GLES20.glDisableVertexAttribArray(program.positionHandle);
        GLES20.glDisableVertexAttribArray(program.texCoordHandle);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Draws the frame into the next slot and returns that slot's texture (0 before init, when
     * nothing is drawn but the slot still moves on).
     * The caller goes back to its own render target afterwards.
     */
    public int consume(int texture, float[] mvpMatrix, float[] texMatrix) {
        int slot = next;
        if (ready) {
            render(copyProgram, external, framebuffers[slot], texture, mvpMatrix, texMatrix);
        }
        next = (next + 1) % count;
        return textures[slot];
    }

    /** As consume, without the texture. */
    public void draw(int texture, float[] mvpMatrix, float[] texMatrix) {
        consume(texture, mvpMatrix, texMatrix);
    }

    /** The slot the next frame goes into. */
    public int getNextSlot() {
        return next;
    }

    /** The slot textures, oldest slot first from slot 0. */
    public int[] getTextureIds() {
        return textures;
    }

    /** The next frame goes into slot 0 again. */
    public void reset() {
        next = 0;
    }

    public void release() {
        if (!ready) {
            return;
        }
        GLES20.glDeleteFramebuffers(count, framebuffers, 0);
        GLES20.glDeleteTextures(count, textures, 0);
        GlHelper.deleteProgram(copyProgram.programHandle, copyProgram.vertexShaderHandle, copyProgram.fragmentShaderHandle);
        GlHelper.deleteProgram(fillProgram.programHandle, fillProgram.vertexShaderHandle, fillProgram.fragmentShaderHandle);
        ready = false;
        next = 0;
    }
}
