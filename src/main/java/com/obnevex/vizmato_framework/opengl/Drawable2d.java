/*
 * Holds fixed quad data as direct native-order FloatBuffers made by
 * GlTextureHelper.createFloatBuffer, plus the vertex count and byte strides that
 * glVertexAttribPointer and glDrawArrays need. Every instance is built from the same
 * full-rectangle arrays.
 */
package com.obnevex.vizmato_framework.opengl;

import java.nio.FloatBuffer;

/**
 * A shape drawn as a triangle strip: its vertices (two floats each) and texture coordinates.
 * FULL_RECTANGLE covers the whole viewport.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;
    private static final int TEX_COORDS_PER_VERTEX = 2;

    /**
     * The corners go bottom-left, bottom-right, top-left, top-right, so a triangle strip draws two
     * triangles covering clip space from -1 to 1.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Each pair maps the vertex at the same index onto the texture's 0..1 range, so the
     * bottom-left corner samples (0, 0).
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public enum Prefab {
        FULL_RECTANGLE
    }

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;

    public Drawable2d(Prefab shape) {
        vertexArray = GlTextureHelper.createFloatBuffer(FULL_RECTANGLE_COORDS);
        texCoordArray = GlTextureHelper.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
        // The array holds eight floats at two per vertex, which gives four vertices.
        vertexCount = FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    /**
     * Two floats of 4 bytes each give an 8-byte stride; GlHelper.coordsPerVertex turns a stride of
     * 8 back into 2 floats.
     */
    public int getVertexStride() {
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return TEX_COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }
}
