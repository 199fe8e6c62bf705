package com.obnevex.vizmato.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Geometry drawn with glDrawElements: vertices of three floats (x, y, z), texture coordinates of
 * two floats and short indices. create() gives the full-frame quad, two triangles.
 */
public class QuadMesh {
    public static final int COORDS_PER_VERTEX = 3;
    public static final int COORDS_PER_TEXEL = 2;

    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public ShortBuffer indexBuffer;
    public int indexCount;

    private static final float[] QUAD_VERTICES = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };
    private static final float[] QUAD_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final short[] QUAD_INDICES = {0, 1, 2, 2, 1, 3};

    public static QuadMesh create() {
        QuadMesh mesh = new QuadMesh();
        mesh.vertexBuffer = GlHelper.createFloatBuffer(QUAD_VERTICES);
        mesh.texCoordBuffer = GlHelper.createFloatBuffer(QUAD_TEX_COORDS);
        ShortBuffer indices = ByteBuffer.allocateDirect(QUAD_INDICES.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indices.put(QUAD_INDICES);
        indices.position(0);
        mesh.indexBuffer = indices;
        mesh.indexCount = QUAD_INDICES.length;
        return mesh;
    }
}
