/*
 * Replaces the default quad with a 50 by 50 grid mesh whose points are remapped along their
 * radius, so the frame texture appears warped when drawn. The mesh is built once in the
 * constructor. draw then uses the mesh's own vertex and texture-coordinate buffers, but still
 * passes the caller's vertexCount, texture matrix and texture id.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.QuadMesh;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class GridWarpFilter extends AbstractFilter {

    GridWarpFilter(GlHelper helper) {
        super(helper, 19, 17, OverlayType.PRE_DRAW);
        quad = createGridMesh();
    }

    private QuadMesh createGridMesh() {
        // The grid has 2500 points and 2 * 3 * 49 * 49 = 14406 indices. Every point index stays
        // below 32767, so the casts to short stay positive.
        final int cols = 50, rows = 50;
        final int pointCount = cols * rows;
        final int elemCount = 2 * 3 * (rows - 1) * (cols - 1);
        QuadMesh gridMesh = new QuadMesh();
        gridMesh.indexCount = elemCount;

        // Texture coordinates span 0..1 in row-major order: the point at (i, j) gets (j / 49, i /
        // 49).
        float[] texture = new float[2 * pointCount];
        float wi = rows - 1.0f, hi = cols - 1.0f;
        int idx = 0;
        for (int i = 0; i < cols; ++i)  {
            for (int j = 0; j < rows; ++j) {
                texture[idx++] = j / wi;
                texture[idx++] = i / hi;
            }
        }

        float[] vertices = new float[pointCount * 3];
        idx = 0;
        int jdx = 0;
        for (int i = 0; i < cols; ++i) {
            for (int j = 0; j < rows; ++j) {
                // Each texture coordinate maps to clip space as t * 2 - 1, with z = 0. idx
                // advances by 2 and jdx by 3 per point.
                vertices[jdx++] = texture[idx++] * 2.0f - 1.0f;
                vertices[jdx++] = texture[idx++] * 2.0f - 1.0f;
                vertices[jdx++] = 0.0f;
            }
        }

        // Moves each vertex along its radius by a factor that depends on its distance from the centre
        idx = 0;
        for (int i = 0; i < cols; ++i) {
            for (int j = 0; j < rows; ++j) {
                // Since amount equals r, the new radius is mul = r^2.5 + (1 - r) * r, with the
                // angle from atan2 kept. At r = 0.5, mul = 0.177 + 0.25 = 0.427, so the point
                // moves inward. At r = 1 the point is unchanged. At a corner, r = 1.414, mul is
                // about 1.79, so the point moves outward.
                float r = (float) Math.sqrt(vertices[idx] * vertices[idx] + vertices[idx + 1] * vertices[idx + 1]);
                float a = (float) Math.atan2(vertices[idx + 1], vertices[idx]);
                // A point exactly at the origin would keep its position.
                if (r > 0) {
                    final float amount = r;
                    final float mul = (float) Math.sqrt(r) * r * amount + (1.0f - amount) * r;
                    vertices[idx] = mul * (float) Math.cos(a);
                    vertices[idx + 1] = mul * (float) Math.sin(a);
                }

                idx += 3;
            }
        }


        gridMesh.vertexBuffer = GlUtils.toFloatBuffer(vertices);
        gridMesh.texCoordBuffer = GlUtils.toFloatBuffer(texture);

        short[] elements = new short[elemCount];
        idx = 0;
        // Each cell yields two triangles, (A, A+1, B) and (A+1, B, B+1), where B is the point one
        // row below A. For the first cell these are 0, 1, 50 and 1, 50, 51.
        for (int i = 0; i < rows - 1; ++i) {
            for (int j = 0; j < cols - 1; ++j) {
                short idxA = (short) (i * cols + j);
                short idxB = (short) ((i + 1) * cols + j);

                elements[idx++] = idxA;
                elements[idx++] = (short) (idxA + 1);
                elements[idx++] = idxB;

                elements[idx++] = (short) (idxA + 1);
                elements[idx++] = idxB;
                elements[idx++] = (short) (idxB + 1);
            }
        }

        // The buffer holds two bytes per short index in native byte order. Its position is rewound
        // to 0 so that reading starts at the first index.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(elemCount * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer elemBuffer = byteBuffer.asShortBuffer();
        elemBuffer.put(elements);
        ((Buffer) elemBuffer).position(0);
        gridMesh.indexBuffer = elemBuffer;

        return gridMesh;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, quad.vertexBuffer, vertexCount, texMatrix, quad.texCoordBuffer, textureId, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
