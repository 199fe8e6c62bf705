/*
 * Builds the full-frame quad by copying static vertex, texture-coordinate and index arrays into
 * buffers that a renderer hands to GL. createQuad sets all three count fields to the number of
 * indices, 6, so a reader of any of them draws the same two triangles.
 */
package com.obnevex.vizmato_framework.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Geometry drawn with glDrawElements: vertices of three floats, texture coordinates of two and
 * short indices. vertexCount (also read as numberOfVertices and indexCount) is the number of
 * indices to draw; a mesh built by hand sets vertexCount.
 */
public class QuadMesh {
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public ShortBuffer indexBuffer;
    public int vertexCount;
    public int numberOfVertices;
    public int indexCount;

    /**
     * Corners in the order bottom-left, bottom-right, top-left, top-right, in clip space.
     */
    private static final float[] VERTICES = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };
    /**
     * Same corner order as VERTICES, with (0, 0) at the bottom-left of the image.
     */
    private static final float[] TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Triangles 0-1-2 and 2-1-3 share the diagonal from corner 1 to corner 2.
     */
    private static final short[] INDICES = {0, 1, 2, 2, 1, 3};

    /**
     * The full-frame quad, two triangles.
     */
    public static QuadMesh createQuad() {
        QuadMesh mesh = new QuadMesh();
        mesh.vertexBuffer = GlTextureHelper.createFloatBuffer(VERTICES);
        mesh.texCoordBuffer = GlTextureHelper.createFloatBuffer(TEX_COORDS);
        // Two bytes per short, in direct native-order memory that GL can read.
        ShortBuffer indices = ByteBuffer.allocateDirect(INDICES.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(INDICES);
        // Rewinds after put so reads start at the first index.
        indices.position(0);
        mesh.indexBuffer = indices;
        mesh.vertexCount = INDICES.length;
        mesh.numberOfVertices = INDICES.length;
        mesh.indexCount = INDICES.length;
        return mesh;
    }

    public static QuadMesh create() {
        return createQuad();
    }
}
