/*
 * Holds one quad for a triangle-strip draw: positions and texture coordinates in direct buffers
 * made once in the constructor, plus the counts and byte strides a draw call needs to describe
 * them. Nothing changes after construction.
 */
package com.obnevex.vizmato.opengl;

import java.nio.FloatBuffer;

/**
 * A rectangle for glDrawArrays(GL_TRIANGLE_STRIP): vertices of three floats (x, y, z) and texture
 * coordinates of two floats. FULL_RECTANGLE covers clip space; RECTANGLE is half its size.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 3;
    private static final int TEX_COORDS_PER_VERTEX = 2;

    /**
     * Four corners in strip order (bottom-left, bottom-right, top-left, top-right), which gives
     * two triangles that cover the square; RECTANGLE_COORDS uses the same order.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
    };
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
            -0.5f, 0.5f, 0.0f,
            0.5f, 0.5f, 0.0f,
    };
    /**
     * Shared by both shapes, corner for corner in the order of the positions, so the whole texture
     * maps onto the quad.
     */
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public enum Prefab {
        FULL_RECTANGLE, RECTANGLE
    }

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;
    private final Prefab prefab;

    public Drawable2d(Prefab shape) {
        // Any shape other than RECTANGLE, null included, gets the full clip-space quad.
        float[] coords = shape == Prefab.RECTANGLE ? RECTANGLE_COORDS : FULL_RECTANGLE_COORDS;
        vertexArray = GlHelper.createFloatBuffer(coords);
        texCoordArray = GlHelper.createFloatBuffer(RECTANGLE_TEX_COORDS);
        // 12 floats / 3 per vertex = 4 vertices for either shape.
        vertexCount = coords.length / COORDS_PER_VERTEX;
        prefab = shape;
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

    public int getVertexStride() {
        // 3 floats × 4 bytes = 12 bytes from one vertex to the next.
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        // 2 floats × 4 bytes = 8 bytes between texture coordinate pairs.
        return TEX_COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    @Override
    public String toString() {
        return "[Drawable2d: " + prefab + "]";
    }
}
