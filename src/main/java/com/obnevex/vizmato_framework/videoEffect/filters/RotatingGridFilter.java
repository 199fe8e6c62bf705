/*
 * Builds the grid meshes in prepare, and on each frame draws the input with the mesh that matches
 * the device rotation. When the helper is flipped, only the split-layout mesh is built and it is
 * always used. Otherwise prepare builds an unrotated mesh plus 90, 180 and 270 variants, and the
 * 90 variant reuses the split layout. Every mesh pairs fixed position and texture tables with the
 * same 54-entry index list over a 3x3 block of quads. draw replaces the caller's vertex and
 * texture buffers with the chosen mesh's buffers.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.QuadMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws the input frame on a 4x4-vertex grid mesh chosen by the current rotation angle.
 */
class RotatingGridFilter extends AbstractFilter {

    /**
     * The three rotated meshes stay null when prepare runs while the helper is flipped; draw reads
     * them only on the unflipped path.
     */
    private QuadMesh rotate90Geometry = null;
    private QuadMesh rotate270Geometry = null;
    private QuadMesh rotate180Geometry = null;

    RotatingGridFilter(GlHelper glHelper) {
        super(glHelper, 19, 17, OverlayType.PRE_DRAW);
    }

    /**
     * Expects vertex to hold at least 48 floats (16 vertices of x, y and z) and textureCoord to
     * hold 32 floats (16 u, v pairs), both laid out as four groups of four vertices. Only the
     * first 48 vertex floats are copied.
     */
    private QuadMesh buildGeometry(float[] vertex, float[] textureCoord) {
        QuadMesh result = new QuadMesh();
        // vertexCount holds the number of indices, not vertices: 3 x 3 quads times 2 triangles
        // times 3 indices gives 54, drawn from 16 actual vertices.
        result.vertexCount = 54;
        // normalising to 3D
        float[] vertextmp = new float[3 * 4 * 4];
        int index=0;
        for(int i = 0;i<4*4;i++)
        {
            vertextmp[index] = vertex[index];
            index++;
            vertextmp[index] = vertex[index];
            index++;
            vertextmp[index] = vertex[index];
            index++;
        }

        result.vertexBuffer = GlTextureHelper.createFloatBuffer(vertextmp);
        result.texCoordBuffer = GlTextureHelper.createFloatBuffer(textureCoord);

        short[] tmpIndices = new short[6 * 3 * 3];
        int iindex = 0;
        // Each cell (vi, vj) becomes two triangles built from its corners, with a group stride of
        // 4. Cell (0,0) gives 0,1,4 and 1,4,5, and cell (2,2) starts at 10 and gives 10,11,14 and
        // 11,14,15, so 15 is the highest index and every index stays within the 16 vertices.
        for (int vi = 0; vi < 3; ++vi) {
            for (int vj = 0; vj < 3; ++vj) {
                int vindex = vi * 4 + vj;
                tmpIndices[iindex++] = (short) vindex;
                tmpIndices[iindex++] = (short) (vindex + 1);
                tmpIndices[iindex++] = (short) (vindex + 4);
                tmpIndices[iindex++] = (short) (vindex + 1);
                tmpIndices[iindex++] = (short) (vindex + 4);
                tmpIndices[iindex++] = (short) (vindex + 4 + 1);
            }
        }
        // 54 shorts at 2 bytes each make 108 bytes. Native byte order lets GL read the shorts as
        // they were written, and resetting position to 0 makes reading start at the first index.
        ByteBuffer bb = ByteBuffer.allocateDirect(2 * 6 * 3 * 3);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer ib = bb.asShortBuffer();
        ib.put(tmpIndices);
        ib.position(0);
        result.indexBuffer = ib;
        return result;
    }
    private QuadMesh createUnrotatedGeometry(){
        // In each table the second and third vertex of a group share a position, and the second
        // and third groups repeat each other's positions. As a result, the middle row and middle
        // column of quads have zero area, while the texture coordinates on either side differ, so
        // the sampled image jumps at those lines.
        float[] vertex = new float[]{
                -1,1,0,-1,-0.375f,0,-1,-0.375f,0,-1,-1,0,
                0.15999997f,1,0,0.15999997f,-0.375f,0,0.15999997f,-0.375f,0,0.15999997f,-1,0,
                0.15999997f,1,0,0.15999997f,-0.375f,0,0.15999997f,-0.375f,0,0.15999997f,-1,0,
                1,1,0,1,-0.375f,0,1,-0.375f,0,1,-1,0
        };
        float[] textureCoord = new float[]{
                0,0.84375f,0,0.15625f,0,0.76939654f,0,0.23060343f,
                0.58f,0.84375f,0.58f,0.15625f,1,0.76939654f,1,0.23060343f,
                0.58f,0.84375f,0.58f,0.15625f,0,0.8720238f,0,0.12797621f,
                1,0.84375f,1,0.15625f,1,0.8720238f,1,0.12797621f
        };

        // Builds the mesh with the same copy and index steps as buildGeometry, so the two must
        // change together if the grid layout changes.
        QuadMesh result = new QuadMesh();
        result.vertexCount = 54;
        // normalising to 3D
        float[] vertextmp = new float[3 * 4 * 4];
        int index=0;
        for(int i = 0;i<4*4;i++)
        {
            vertextmp[index] = vertex[index];
            index++;
            vertextmp[index] = vertex[index];
            index++;
            vertextmp[index] = vertex[index];
            index++;
        }
        result.vertexBuffer = GlTextureHelper.createFloatBuffer(vertextmp);
        result.texCoordBuffer = GlTextureHelper.createFloatBuffer(textureCoord);
        // Square tiles
        short[] tmpIndices = new short[6 * 3 * 3];
        int iindex = 0;
        for (int vi = 0; vi < 3; ++vi) {
            for (int vj = 0; vj < 3; ++vj) {
                int vindex = vi * 4 + vj;
                tmpIndices[iindex++] = (short) vindex;
                tmpIndices[iindex++] = (short) (vindex + 1);
                tmpIndices[iindex++] = (short) (vindex + 4);
                tmpIndices[iindex++] = (short) (vindex + 1);
                tmpIndices[iindex++] = (short) (vindex + 4);
                tmpIndices[iindex++] = (short) (vindex + 4 + 1);
            }
        }
        ByteBuffer bb = ByteBuffer.allocateDirect(2 * 6 * 3 * 3);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer ib = bb.asShortBuffer();
        ib.put(tmpIndices);
        ib.position(0);
        result.indexBuffer = ib;
        return result;
    }
    private QuadMesh createRotate180Geometry(){
        // Same structure as the unrotated table, but y runs from -1 up to 1 and the column split
        // moves to about -0.16.
        float[] vertex = new float[]{
                -1,-1,0,-1,0.375f,0,-1,0.375f,0,-1,1,0,
                -0.15999997f,-1,0,-0.15999997f,0.375f,0,-0.15999997f,0.375f,0,-0.15999997f,1,0,
                -0.15999997f,-1,0,-0.15999997f,0.375f,0,-0.15999997f,0.375f,0,-0.15999997f,1,0,
                1,-1,0,1,0.375f,0,1,0.375f,0,1,1,0
        };
        float[] textureCoord = new float[]{
                0,0.15625f,0,0.84375f,0,0.12797621f,0,0.8720238f,
                0.42000002f,0.15625f,0.42000002f,0.84375f,1,0.12797621f,1,0.8720238f,
                0.42000002f,0.15625f,0.42000002f,0.84375f,0,0.23060343f,0,0.76939654f,
                1,0.15625f,1,0.84375f,1,0.23060343f,1,0.76939654f
        };
        return buildGeometry(vertex,textureCoord);
    }
    private QuadMesh createRotate270Geometry(){
        // Here each group holds a constant y with x running from 1 down to -1, so groups follow
        // rows instead of columns.
        float[] vertex = new float[]{
                1,-1,0,-0.375f,-1,0,-0.375f,-1,0,-1,-1,0,
                1,-0.15999997f,0,-0.375f,-0.15999997f,0,-0.375f,-0.15999997f,0,-1,-0.15999997f,0,
                1,-0.15999997f,0,-0.375f,-0.15999997f,0,-0.375f,-0.15999997f,0,-1,-0.15999997f,0,
                1,1,0,-0.375f,1,0,-0.375f,1,0,-1,1,0
        };
        float[] textureCoord = new float[]{
                0.84375f,0,0.15625f,0,0.8720238f,0,0.12797621f,0,
                0.84375f,0.42000002f,0.15625f,0.42000002f,0.8720238f,1,0.12797621f,1,
                0.84375f,0.42000002f,0.15625f,0.42000002f,0.76939654f,0,0.23060343f,0,
                0.84375f,1,0.15625f,1,0.76939654f,1,0.23060343f,1
        };
        return buildGeometry(vertex,textureCoord);
    }
    private QuadMesh createRotate90Geometry(){

        // The 90-degree mesh is the same split layout that the flipped path uses as its only mesh.
        return createSplitGeometry();
    }

    private QuadMesh createGeometry(){
        // A flipped helper gets the split layout as its base mesh; otherwise the base is the
        // unrotated layout.
        if(glHelper.isFlipped())
            return createSplitGeometry();
        // non splitted frame
        return createUnrotatedGeometry();

    }
    private QuadMesh createSplitGeometry(){
        // Groups hold a constant y running from -1 to 1, with the x split at 0.375 and the row
        // split at about 0.16.
        float[] vertex = new float[]{
                -1,-1,0,0.375f,-1,0,0.375f,-1,0,1,-1,0,
                -1,0.15999997f,0,0.375f,0.15999997f,0,0.375f,0.15999997f,0,1,0.15999997f,0,
                -1,0.15999997f,0,0.375f,0.15999997f,0,0.375f,0.15999997f,0,1,0.15999997f,0,
                -1,1,0,0.375f,1,0,0.375f,1,0,1,1,0
        };
        float[] textureCoord = new float[]{
                0.15625f,0,0.84375f,0,0.23060343f,0,0.76939654f,0,
                0.15625f,0.58f,0.84375f,0.58f,0.23060343f,1,0.76939654f,1,
                0.15625f,0.58f,0.84375f,0.58f,0.12797621f,0,0.8720238f,0,
                0.15625f,1,0.84375f,1,0.12797621f,1,0.8720238f,1
        };
        return buildGeometry(vertex,textureCoord);
    }
    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texCoordinates, int coordsPerTex, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        QuadMesh toDraw;
        // A flipped helper always uses the base mesh whatever the angle, because prepare builds no
        // rotated meshes in that case. This relies on isFlipped giving the same answer here as it
        // did in prepare.
        if (glHelper.isFlipped()) toDraw = geometry;
        else {
            // The angle is treated as radians, converted to degrees and rounded. For example, PI/2
            // gives 90 and selects rotate90Geometry, while 1.5 rad gives 86 and falls through to
            // the base mesh, as do 0, -90 and 450.
            float angle = Math.round(Math.toDegrees(orientation.getAngle()));
            if (angle == 90f) toDraw = rotate90Geometry;
            else if (angle == 270f) toDraw = rotate270Geometry;
            else if (angle == 180f) toDraw = rotate180Geometry;
            else toDraw = geometry;
        }
        // The caller's vertices, vertexOffset and texCoordinates are not used; the chosen mesh
        // supplies both buffers, while the strides and coordsPerTex still come from the caller.
        glHelper.drawWithProgram(program, transformMatrix, toDraw.vertexBuffer, vertexStride, texMatrix, toDraw.texCoordBuffer, coordsPerTex, texStride);
        glHelper.drawIndexedAndClear(program, toDraw.vertexCount, toDraw.indexBuffer);
    }

    @Override
    public void prepare(boolean overlayChanged) throws GlException {
        super.prepare(overlayChanged);
        // The base mesh is rebuilt on every prepare; the rotated meshes are rebuilt only when the
        // helper is not flipped.
        geometry = createGeometry();
        if(!glHelper.isFlipped()) {
            rotate90Geometry = createRotate90Geometry();
            rotate270Geometry = createRotate270Geometry();
            rotate180Geometry = createRotate180Geometry();

        }

    }
}
