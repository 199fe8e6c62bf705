/*
 * Builds a 50 by 50 grid mesh once, pushes its vertices outward or inward by distance from the
 * centre, and renders the frame through it. The constructor stores the mesh in geometry. draw then
 * feeds the mesh's own vertex, texture-coordinate and index buffers to the GL helper instead of
 * the vertex and texture-coordinate buffers passed in.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.QuadMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GridMesh.
 */
class GridMeshFilter extends AbstractFilter
{
    GridMeshFilter(GlHelper glHelper)
    {
        super(glHelper, 19, 17, OverlayType.PRE_DRAW);
        geometry = createMesh();
    }

    private QuadMesh createMesh() {
        final QuadMesh quadMesh = new QuadMesh();
        // 49 by 49 cells times 6 indices per cell equals 14406; this is the number of indices
        // drawn.
        quadMesh.vertexCount = 14406;
        int next;
        // 50 × 50 points × 2 coordinates.
        float[] texCoords = new float[5000];
        int t = 0;
        for (int i = 0; i < 50; i++) {
            for (int j = 0; j < 50; j++) {
                next = t + 1;

                // Dividing by 49 maps column 0 to 0 and column 49 to 1; column 24 gives about
                // 0.49.
                float denom = 50 - 1.0f;
                texCoords[t] = j  * 1.0f / denom;
                texCoords[next] = i  * 1.0f / denom;

                t = next + 1;
            }
        }

        // 2500 points × 3 coordinates (x, y, z).
        float[] vData = new float[7500];
        int i = 0;
        int i2 = 0;
        int j = 0;
        t = 0;
        for (i2 = 0; i2 < 50; i2 ++) {
            for (j = 0; j < 50; ++j) {
                // Maps texture space [0,1] onto clip space [-1,1]; 0.5 becomes 0.
                vData[i++] = (texCoords[t++] * 2) - 1;
                vData[i++] = (texCoords[t++] * 2) - 1;
                vData[i++] = 0;
            }
        }

        // ------------- center space
        int v = 0;
        for (i2 = 0; i2 < 50; i2 ++)
        {
            for (j = 0; j < 50; j ++)
            {
                float x = vData[v];
                float y = vData[v + 1];
                float r = (float) Math.sqrt((x * x) + (y * y));
                float theta = (float) Math.atan2(y, x);

                float rBottom = 0.0f;

                // With rBottom at 0, rFactor equals r, so the new radius is r^2.5 + r − r². For r
                // = 0.5 that gives about 0.43, pulled inward; r = 1 stays 1; a corner at r ≈ 1.414
                // moves out to about 1.79.
                if (r > rBottom)
                {
                    float rFactor = r - rBottom;

                    r = ((float) Math.sqrt(r) * r * rFactor) + ((1.0f - rFactor) * r);
                    x = r * (float) Math.cos(theta);
                    y = r * (float) Math.sin(theta);
                }

                vData[v] = x;
                vData[v + 1] = y;
                v += 3;
            }
        }
        quadMesh.vertexBuffer = GlTextureHelper.createFloatBuffer(vData);
        quadMesh.texCoordBuffer = GlTextureHelper.createFloatBuffer(texCoords);

        int indicesData[] = new int[14406]; //(rows - 1) * (cols - 1) * 6;
        int w = 50;
        int h = 50;
        i2 = 0;
        for (int y = 0; y < w-1; ++y)
        {
            for (int x = 0; x < h-1; ++x)
            {
                // Splits each cell into triangles A, D, B and D, B, C, where A is row y, column x,
                // and B, C and D are its neighbours below, diagonally below-right and to the
                // right.
                int A = y * h + x;
                int B = (y + 1) * h + x;
                int C = (y + 1) * h + (x + 1);
                int D = y * h + (x + 1);
                indicesData[i2++] = A;
                indicesData[i2++] = D;
                indicesData[i2++] = B;
                indicesData[i2++] = D;
                indicesData[i2++] = B;
                indicesData[i2++] = C;
            }

        }

        // The largest index is 2499, which fits in a 16-bit short.
        short[] indices = new short[14406];
        for (int k = 0; k < indices.length; k++) {
            indices[k] = (short) indicesData[k];
        }
        // 14406 shorts × 2 bytes; native byte order is required for GL to read the buffer
        // correctly.
        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(28812);
        indexBuffer.order(ByteOrder.nativeOrder());
        quadMesh.indexBuffer = indexBuffer.asShortBuffer();
        quadMesh.indexBuffer.put(indices);
        // Rewinds after put so GL reads the indices from the start.
        quadMesh.indexBuffer.position(0);

        return quadMesh;
    }

    @Override
    public void draw(float[] projectionMatrix,
                     FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix,
                     FloatBuffer texCoordBuffer, int texCoordOffset, int texCoordStride)
        throws GlException
    {
        applyTransform(projectionMatrix);
        // The caller's vertex stride and texture-coordinate offset and stride are reused with this
        // mesh's buffers.
        glHelper.drawWithProgram(program, transformMatrix,
                                 this.geometry.vertexBuffer, vertexStride,
                                 texMatrix,
                                 this.geometry.texCoordBuffer, texCoordOffset, texCoordStride);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }
}
