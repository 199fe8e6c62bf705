/*
 * Draws the input frame through one of several hard-coded 4x4 vertex grids, chosen by the
 * orientation's rotation angle. At repeated grid positions the texture coordinates differ. prepare
 * lets the base class set up first, then replaces the inherited quad with the grid that selectMesh
 * picks. Only when glHelper is not transformed does it also build three grids for rotated input.
 * Every builder copies 48 vertex floats, keeps 32 texture floats and generates the same 54
 * triangle indices into a direct, native-order buffer. draw then passes the chosen grid's buffers
 * to drawFrame and drawElements.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.QuadMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class RotatedMeshFilter extends AbstractFilter {

    /**
     * Grids for rotated input. prepare fills them only when glHelper.isTransformed() is false, and
     * draw reads them for rotation angles 90, 270 and 180 respectively.
     */
    private QuadMesh tiltedMesh = null;
    private QuadMesh quarterTurnMesh = null;
    private QuadMesh halfTurnMesh = null;

    RotatedMeshFilter(GlHelper glHelper) {
        super(glHelper, 19, 17, OverlayType.PRE_DRAW);
    }

    /**
     * Builds a grid from arrays the caller supplies. inputVertices needs at least 48 floats (16
     * points of x, y, z), and inputTexCoords holds the 16 u, v pairs unchanged.
     */
    private QuadMesh buildMesh(float[] inputVertices, float[] inputTexCoords) {
        QuadMesh quadMesh = new QuadMesh();
        // A 4x4 grid of points has nine cells; two triangles per cell and three indices per
        // triangle give 9 * 2 * 3 = 54.
        quadMesh.indexCount = 54;

        //Point array of size 16 x 3 (48 floats)
        //Texture array of size 16 x 2 (32 floats)

        float[] meshVertices = new float[48];
        int index = 0;

        // Sixteen iterations of three components copy exactly the first 48 floats, in order.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                meshVertices[index] = inputVertices[index];
                index++;
                meshVertices[index] = inputVertices[index];
                index++;
                meshVertices[index] = inputVertices[index];
                index++;
            }
        }

        quadMesh.vertexBuffer = GlUtils.createFloatBuffer(meshVertices);
        quadMesh.texCoordBuffer = GlUtils.createFloatBuffer(inputTexCoords);

        short tempIndices[] = new short[54];

        int vpos = 0;
        // Points are numbered x * 4 + y, so bottom (curr + 4) is the matching point in the next
        // group of four, and each cell emits two triangles that share its diagonal.
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                int curr = (x * 4) + y;

                int bottom = curr + 4;

                tempIndices[vpos++] = (short) (curr);
                tempIndices[vpos++] = (short) (curr+1);
                tempIndices[vpos++] = (short) (bottom);
                // Java evaluates the index vpos++ before the right side, so vpos - 3 already sees
                // the increment. For the first cell (curr 0) this copies entries 1 and 2, giving
                // the triangles 0,1,4 and 1,4,5.
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = (short) (bottom+1);
            }
        }

        // 54 shorts at 2 bytes each make 108 bytes. The direct buffer uses native order as OpenGL
        // expects, and position 0 makes drawElements read from the first index.
        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(108);
        indexBuffer.order(ByteOrder.nativeOrder());

        ShortBuffer indices = indexBuffer.asShortBuffer();
        indices.put(tempIndices);
        indices.position(0);
        quadMesh.indexBuffer = indices;
        return quadMesh;
    }

    /**
     * Points 4 to 7 repeat points 8 to 11, and within each group of four the second and third
     * points coincide. The middle row and middle column of cells therefore have zero area, and
     * only the four corner cells show.
     */
    private QuadMesh createTiltedMesh() {

        //Point array of size 16 x 3 (48 floats)
        //Texture array of size 16 x 2 (32 floats)
        final float[] vPoints = {-1F, 1F, 0F,
                -1F, -0.375F, 0F,
                -1F, -0.375F, 0F,
                -1F, -1F, 0F,
                0.15999997F, 1F, 0F,
                0.15999997F, -0.375F, 0F,
                0.15999997F, -0.375F, 0F,
                0.15999997F, -1F, 0F,
                0.15999997F, 1F, 0F,
                0.15999997F, -0.375F, 0F,
                0.15999997F, -0.375F, 0F,
                0.15999997F, -1F, 0F,
                1F, 1F, 0F,
                1F, -0.375F, 0F,
                1F, -0.375F, 0F,
                1F, -1F, 0F,
        };

        // Coinciding points carry different texture coordinates, so each visible corner cell
        // samples its own rectangle. For example, the cell on points 0, 1, 4 and 5 spans u 0 to
        // 0.58 and v 0.84375 to 0.15625.
        final float[] tPoints = {0F, 0.84375F,
                0F, 0.15625F,
                0F, 0.76939654F,
                0F, 0.23060343F,
                0.58F, 0.84375F,
                0.58F, 0.15625F,
                1F, 0.76939654F,
                1F, 0.23060343F,
                0.58F, 0.84375F,
                0.58F, 0.15625F,
                0F, 0.8720238F,
                0F, 0.12797621F,
                1F, 0.84375F,
                1F, 0.15625F,
                1F, 0.8720238F,
                1F, 0.12797621F,
        };

        // The vertex copy, the 54-index pattern and the 108-byte native index buffer from here on
        // match buildMesh, applied to the arrays above.
        QuadMesh quadMesh = new QuadMesh();
        quadMesh.indexCount = 54;

        //Point array of size 16 x 3 (48 floats)
        //Texture array of size 16 x 2 (32 floats)

        float[] meshVertices = new float[48];
        int index = 0;

        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                meshVertices[index] = vPoints[index];
                index++;
                meshVertices[index] = vPoints[index];
                index++;
                meshVertices[index] = vPoints[index];
                index++;
            }
        }

        quadMesh.vertexBuffer = GlUtils.createFloatBuffer(meshVertices);
        quadMesh.texCoordBuffer = GlUtils.createFloatBuffer(tPoints);

        short tempIndices[] = new short[54];

        int vpos = 0;
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                int curr = (x * 4) + y;

                int bottom = curr + 4;

                tempIndices[vpos++] = (short) (curr);
                tempIndices[vpos++] = (short) (curr+1);
                tempIndices[vpos++] = (short) (bottom);
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = (short) (bottom+1);
            }
        }

        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(108);
        indexBuffer.order(ByteOrder.nativeOrder());

        ShortBuffer indices = indexBuffer.asShortBuffer();
        indices.put(tempIndices);
        indices.position(0);
        quadMesh.indexBuffer = indices;
        return quadMesh;
    }

    /**
     * Same group structure as the tilted layout, but the inner split points have the opposite sign
     * (x at -0.15999997, y at 0.375), and y runs from -1 up to 1 within each group. The doubled
     * points again leave only four visible corner cells.
     */
    private QuadMesh createQuarterTurnMesh() {
        //Point array of size 16 x 3 (48 floats)
        //Texture array of size 16 x 2 (32 floats)
        final float[] vPoints = {-1F, -1F, 0F,
                -1F, 0.375F, 0F,
                -1F, 0.375F, 0F,
                -1F, 1F, 0F,
                -0.15999997F, -1F, 0F,
                -0.15999997F, 0.375F, 0F,
                -0.15999997F, 0.375F, 0F,
                -0.15999997F, 1F, 0F,
                -0.15999997F, -1F, 0F,
                -0.15999997F, 0.375F, 0F,
                -0.15999997F, 0.375F, 0F,
                -0.15999997F, 1F, 0F,
                1F, -1F, 0F,
                1F, 0.375F, 0F,
                1F, 0.375F, 0F,
                1F, 1F, 0F,
        };

        // The first column of visible cells now ends at u 0.42000002, matching the moved x split;
        // the cell order follows the tilted layout.
        final float[] tPoints = {0F, 0.15625F,
                0F, 0.84375F,
                0F, 0.12797621F,
                0F, 0.8720238F,
                0.42000002F, 0.15625F,
                0.42000002F, 0.84375F,
                1F, 0.12797621F,
                1F, 0.8720238F,
                0.42000002F, 0.15625F,
                0.42000002F, 0.84375F,
                0F, 0.23060343F,
                0F, 0.76939654F,
                1F, 0.15625F,
                1F, 0.84375F,
                1F, 0.23060343F,
                1F, 0.76939654F,
        };

        // The grid assembly below is identical to buildMesh.
        QuadMesh quadMesh = new QuadMesh();
        quadMesh.indexCount = 54;

        //Point array of size 16 x 3 (48 floats)
        //Texture array of size 16 x 2 (32 floats)

        float[] meshVertices = new float[48];
        int index = 0;

        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                meshVertices[index] = vPoints[index];
                index++;
                meshVertices[index] = vPoints[index];
                index++;
                meshVertices[index] = vPoints[index];
                index++;
            }
        }

        quadMesh.vertexBuffer = GlUtils.createFloatBuffer(meshVertices);
        quadMesh.texCoordBuffer = GlUtils.createFloatBuffer(tPoints);

        short tempIndices[] = new short[54];

        int vpos = 0;
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                int curr = (x * 4) + y;

                int bottom = curr + 4;

                tempIndices[vpos++] = (short) (curr);
                tempIndices[vpos++] = (short) (curr+1);
                tempIndices[vpos++] = (short) (bottom);
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = (short) (bottom+1);
            }
        }

        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(108);
        indexBuffer.order(ByteOrder.nativeOrder());

        ShortBuffer indices = indexBuffer.asShortBuffer();
        indices.put(tempIndices);
        indices.position(0);
        quadMesh.indexBuffer = indices;
        return quadMesh;
    }

    /**
     * Here each group of four shares a y value (-1, -0.15999997, -0.15999997, 1) while x varies
     * inside the group (1, -0.375, -0.375, -1), so the grid is transposed relative to the tilted
     * and quarter-turn layouts.
     */
    private QuadMesh createHalfTurnMesh() {
        //Point array of size 16 x 3 (48 floats)
        //Texture array of size 16 x 2 (32 floats)
        final float[] vPoints = {1F, -1F, 0F,
                -0.375F, -1F, 0F,
                -0.375F, -1F, 0F,
                -1F, -1F, 0F,
                1F, -0.15999997F, 0F,
                -0.375F, -0.15999997F, 0F,
                -0.375F, -0.15999997F, 0F,
                -1F, -0.15999997F, 0F,
                1F, -0.15999997F, 0F,
                -0.375F, -0.15999997F, 0F,
                -0.375F, -0.15999997F, 0F,
                -1F, -0.15999997F, 0F,
                1F, 1F, 0F,
                -0.375F, 1F, 0F,
                -0.375F, 1F, 0F,
                -1F, 1F, 0F,
        };

        // Texture pairs are transposed to match: u varies within each group of four and v changes
        // between groups.
        final float[] tPoints = {0.84375F, 0F,
                0.15625F, 0F,
                0.8720238F, 0F,
                0.12797621F, 0F,
                0.84375F, 0.42000002F,
                0.15625F, 0.42000002F,
                0.8720238F, 1F,
                0.12797621F, 1F,
                0.84375F, 0.42000002F,
                0.15625F, 0.42000002F,
                0.76939654F, 0F,
                0.23060343F, 0F,
                0.84375F, 1F,
                0.15625F, 1F,
                0.76939654F, 1F,
                0.23060343F, 1F,
        };

        // The grid assembly below is identical to buildMesh.
        QuadMesh quadMesh = new QuadMesh();
        quadMesh.indexCount = 54;

        //Point array of size 16 x 3 (48 floats)
        //Texture array of size 16 x 2 (32 floats)

        float[] meshVertices = new float[48];
        int index = 0;

        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                meshVertices[index] = vPoints[index];
                index++;
                meshVertices[index] = vPoints[index];
                index++;
                meshVertices[index] = vPoints[index];
                index++;
            }
        }

        quadMesh.vertexBuffer = GlUtils.createFloatBuffer(meshVertices);
        quadMesh.texCoordBuffer = GlUtils.createFloatBuffer(tPoints);

        short tempIndices[] = new short[54];

        int vpos = 0;
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                int curr = (x * 4) + y;

                int bottom = curr + 4;

                tempIndices[vpos++] = (short) (curr);
                tempIndices[vpos++] = (short) (curr+1);
                tempIndices[vpos++] = (short) (bottom);
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = (short) (bottom+1);
            }
        }

        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(108);
        indexBuffer.order(ByteOrder.nativeOrder());

        ShortBuffer indices = indexBuffer.asShortBuffer();
        indices.put(tempIndices);
        indices.position(0);
        quadMesh.indexBuffer = indices;
        return quadMesh;
    }

    /**
     * Builds a new grid on every call, identical to createFrameMesh.
     */
    private QuadMesh createDefaultMesh() {

        return(createFrameMesh());
    }

    /**
     * Picks the grid that replaces the base quad: the frame layout when glHelper reports a
     * transformed state, the tilted layout otherwise. Each call allocates new buffers.
     */
    private QuadMesh selectMesh() {
        if(glHelper.isTransformed()) {
            return createFrameMesh();
        } else {
            return createTiltedMesh();
        }
    }

    /**
     * Each group of four shares a y value (-1, 0.15999997, 0.15999997, 1) while x varies inside it
     * (-1, 0.375, 0.375, 1). As in the other layouts, the doubled points leave four visible corner
     * cells.
     */
    private QuadMesh createFrameMesh() {
        final float[] vPoints = {-1F, -1F, 0F,
                0.375F, -1F, 0F,
                0.375F, -1F, 0F,
                1F, -1F, 0F,
                -1F, 0.15999997F, 0F,
                0.375F, 0.15999997F, 0F,
                0.375F, 0.15999997F, 0F,
                1F, 0.15999997F, 0F,
                -1F, 0.15999997F, 0F,
                0.375F, 0.15999997F, 0F,
                0.375F, 0.15999997F, 0F,
                1F, 0.15999997F, 0F,
                -1F, 1F, 0F,
                0.375F, 1F, 0F,
                0.375F, 1F, 0F,
                1F, 1F, 0F,
        };

        // u varies within a group and v between groups; the first row of visible cells stops at v
        // 0.58, the matching split.
        final float[] tPoints = {0.15625F, 0F,
                0.84375F, 0F,
                0.23060343F, 0F,
                0.76939654F, 0F,
                0.15625F, 0.58F,
                0.84375F, 0.58F,
                0.23060343F, 1F,
                0.76939654F, 1F,
                0.15625F, 0.58F,
                0.84375F, 0.58F,
                0.12797621F, 0F,
                0.8720238F, 0F,
                0.15625F, 1F,
                0.84375F, 1F,
                0.12797621F, 1F,
                0.8720238F, 1F,
        };

        // The grid assembly below is identical to buildMesh.
        QuadMesh quadMesh = new QuadMesh();
        quadMesh.indexCount = 54;

        //Point array of size 16 x 3 (48 floats)
        //Texture array of size 16 x 2 (32 floats)

        float[] meshVertices = new float[48];
        int index = 0;

        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                meshVertices[index] = vPoints[index];
                index++;
                meshVertices[index] = vPoints[index];
                index++;
                meshVertices[index] = vPoints[index];
                index++;
            }
        }

        quadMesh.vertexBuffer = GlUtils.createFloatBuffer(meshVertices);
        quadMesh.texCoordBuffer = GlUtils.createFloatBuffer(tPoints);

        short[] tempIndices = new short[54];

        int vpos = 0;
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                int curr = (x * 4) + y;

                int bottom = curr + 4;

                tempIndices[vpos++] = (short) (curr);
                tempIndices[vpos++] = (short) (curr+1);
                tempIndices[vpos++] = (short) (bottom);
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = tempIndices[vpos - 3];
                tempIndices[vpos++] = (short) (bottom+1);
            }
        }

        ByteBuffer indexBuffer = ByteBuffer.allocateDirect(108);
        indexBuffer.order(ByteOrder.nativeOrder());

        ShortBuffer indices = indexBuffer.asShortBuffer();
        indices.put(tempIndices);
        indices.position(0);
        quadMesh.indexBuffer = indices;
        return quadMesh;
    }


    /**
     * Picks which grid to draw, then sends its vertex and texture buffers to drawFrame and its
     * indices to drawElements; vertexCount still comes from the caller.
     */
    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int textureId, int texStride)
            throws GlException {
        applyTransform(mvpMatrix);

        QuadMesh mesh;
        // In the transformed state only quad is used, because prepare builds no rotation grids
        // then.
        if (glHelper.isTransformed()) {
            mesh = quad;
        } else {
            // Angles are compared exactly, so only 90, 270 and 180 pick a rotation grid, and any
            // other value, such as 0 or 89.5, falls to quad. The three fields are non-null only if
            // prepare ran while glHelper was not transformed.
            float angle = orientation.getRotation();

            if (angle == 90.0F) {
                mesh = tiltedMesh;
            } else if (angle == 270.0F) {
                mesh = quarterTurnMesh;
            } else if (angle == 180.0F) {
                mesh = halfTurnMesh;
            } else {
                // If the transformed state is the same as during prepare, quad here is the tilted
                // grid that selectMesh returned.
                mesh = quad;
            }
        }

        // Rotated mesh filter uses 3D vertices and 2D texture coordinates.
        glHelper.drawFrame(program, matrix, mesh.vertexBuffer, vertexCount, texMatrix, mesh.texCoordBuffer,
                textureId, texStride);
        // Every grid built in this class has an indexCount of 54.
        glHelper.drawElements(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void prepare(boolean isTransformed) throws GlException {
        super.prepare(isTransformed);
        // Runs after super.prepare, so whatever the inherited quad held is replaced before any
        // draw.
        quad = selectMesh();
        // In the untransformed state all three rotation grids are rebuilt on every prepare. In the
        // transformed state they keep their earlier values, which are null on first use.
        if (!glHelper.isTransformed()) {
            tiltedMesh = createDefaultMesh();
            quarterTurnMesh = createHalfTurnMesh();
            halfTurnMesh = createQuarterTurnMesh();
        }
    }

}
