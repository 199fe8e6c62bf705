/*
 * Draws the video frame and then an overlay that samples two image textures, where a subclass
 * supplies the two resource ids and receives the computed size data. prepare must run
 * createTextureIds before initTextures, because initTextures reads the first id to find the
 * overlay aspect ratio and the image size; only after that are both textures loaded. On each draw
 * the frame is drawn, the overlay aspect is set, and applyUniforms rebuilds the two overlay
 * matrices. Both matrices use the same orientation scale of 1.2, but their offsets have opposite
 * signs. releaseProgram deletes both textures and sets the overlay aspect back to 1.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato_framework.opengl.GlTextureException;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

abstract class DualTextureFilter extends AbstractFilter {

    /**
     * Size data passed to applySizeInfo: the view size in pixels, the measured image size, the
     * view-to-image ratio on each axis, and a fixed overall scale.
     */
    static class ScaleInfo {
        int viewWidth;
        int viewHeight;
        int imageWidth;
        int imageHeight;
        float scaleX;
        float scaleY;
        float scale;

        private void setImageSize( int width, int height ) {
            imageWidth = width;
            imageHeight = height;
        }

        private void setScale(float x, float y, float scale) {
            scaleX = x;
            scaleY = y;
            this.scale = scale;
        }

        private void setViewSize(int width, int height) {
            viewWidth = width;
            viewHeight = height;
        }
    }

    /**
     * overlayMatrix and overlayMatrix2 feed the two overlay MVP uniforms; tempMatrix receives each
     * translate result before it is copied back.
     */
    protected float[] overlayMatrix = new float[16];
    protected float[] overlayMatrix2 = new float[16];
    protected float[] tempMatrix = new float[16];

    private int texture0Location;
    private int texture1Location;
    private int imageWidth;
    private int imageHeight;
    /**
     * Set on the first size computation; after that, the sizes are recomputed only on calls where
     * glHelper reports bound.
     */
    private boolean sizeComputed;
    private int cValueLocation;
    private int mvpLocation;
    private int mvp2Location;

    /**
     * -1 means no texture is loaded; releaseProgram deletes only ids >= 0 and resets them to -1,
     * so a second release skips the deletes.
     */
    private int texture0Id = -1;
    private int texture1Id = -1;
    private int[] textureIds;

    /**
     * Aspect ratio of the first image, sent to setOverlayAspect on every draw; it stays 1 if
     * reading it fails.
     */
    private float scaleFactor = 1;
    /**
     * Set by subclasses; the first overlay is translated by (offsetX, offsetY) and the second by
     * (-offsetX, -offsetY).
     */
    protected float offsetX = (float) 0.0;
    protected float offsetY = (float) 0.0;
    protected ScaleInfo sizeInfo = new ScaleInfo();

    DualTextureFilter(GlHelper glHelper, int vertexShader) {
        super(glHelper, vertexShader, 31, OverlayType.POST_DRAW );
    }

    protected abstract int[] createTextureIds();
    protected abstract void applySizeInfo( ScaleInfo sizeInfo );

    /**
     * Calls glHelper.unbind() before recomputing, then stores the image size, the view size and
     * the per-axis ratios, and hands them to applySizeInfo.
     */
    private void updateSizeInfo() {

        if ((!sizeComputed) || glHelper.isBound()) {
            glHelper.unbind();
            sizeComputed = true;
            Rect videoBorderRect = glHelper.getFullRect();
            // The rect's right and bottom edges are used as the video width and height, measured
            // from zero.
            int videoWidth = videoBorderRect.right;
            int videoHeight = videoBorderRect.bottom;

            float viewWidthChange = 0;
            float viewHeightChange = 0;

            sizeInfo.setImageSize( imageWidth, imageHeight );
            if( orientation.isLandscape() ) {
                // For sideways video at rotation 0 or 180, the view is measured with width and height
                // exchanged. Example: 1920x1080 video and a 600x600 image give 1080/600 = 1.8 for
                // width and 1920/600 = 3.2 for height.
                if ((videoRotation == 0) || (videoRotation == 180)) {
                    viewWidthChange = (float) videoHeight / (float) imageWidth;
                    viewHeightChange = (float) videoWidth / (float) imageHeight;
                    sizeInfo.setViewSize( videoHeight, videoWidth );
                }
                else {
                    viewWidthChange = (float) videoWidth / (float) imageWidth;
                    viewHeightChange = (float) videoHeight / (float) imageHeight;
                    sizeInfo.setViewSize( videoWidth, videoHeight );
                }
            }
            else {
                viewWidthChange = (float) videoWidth / (float) imageWidth;
                viewHeightChange = (float) videoHeight / (float) imageHeight;
                sizeInfo.setViewSize( videoWidth, videoHeight );
            }

            // Example: a 1920x1080 landscape video at rotation 90 with a 600x600 image gives 3.2
            // and 1.8 above, which become 1.8 and 3.2 here; at rotation 0 the 1.8 and 3.2 become
            // 3.2 and 1.8.
            if( orientation.isLandscape() ) {
                // swap the scale factors on x and y
                float tmp = viewWidthChange;
                viewWidthChange = viewHeightChange;
                viewHeightChange = tmp;
            }

            // The fixed scale of 1.2 is the same factor updateMatrices passes to
            // applyOrientationScaled.
            sizeInfo.setScale( viewWidthChange, viewHeightChange, (float) 1.2 );
            applySizeInfo(sizeInfo);
        }
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();

        applyTransform(mvpMatrix);

        // configure video texture
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        // Set on every draw before the overlay elements are drawn; releaseProgram restores it to
        // 1.
        glHelper.setOverlayAspect(scaleFactor);

        // configure overlay texture mappings
        applyUniforms();
        // draw overlay on existing characters
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare(boolean fresh) throws GlException {
        super.prepare(fresh);
        // textureIds needs at least two entries, because both the first and second ids are loaded
        // below.
        textureIds = createTextureIds();
        initTextures();
        texture0Id = GlUtils.loadTexture(textureIds[0]);
        texture1Id = GlUtils.loadTexture(textureIds[1]);

    }

    @Override
    public void releaseProgram() {
        glHelper.setOverlayAspect(1);
        if (texture0Id >= 0) {
            GlUtils.deleteTexture(texture0Id);
            texture0Id = -1;
        }
        if (texture1Id >= 0) {
            GlUtils.deleteTexture(texture1Id);
            texture1Id = -1;
        }
        super.releaseProgram();
    }

    @Override
    protected void applyUniforms() throws GlException {
        updateMatrices();
        GlUtils.setUniform1f( cValueLocation, 1 );
        GlUtils.bindTextureUnit( 1, texture0Location, texture0Id, GlHelper.TextureType.CLAMP_TO_EDGE );
        GlUtils.bindTextureUnit( 2, texture1Location, texture1Id, GlHelper.TextureType.CLAMP_TO_EDGE );
        GlUtils.setUniformMatrix4( mvpLocation, 1, false, overlayMatrix, 0 );
        GlUtils.setUniformMatrix4( mvp2Location, 1, false, overlayMatrix2, 0 );
    }

    protected void initTextures() throws GlException {
        cValueLocation = GlUtils.getUniformLocation( program.programHandle, "cValue" );
        texture0Location = GlUtils.getUniformLocation( program.programHandle, "sTexture0" );
        texture1Location = GlUtils.getUniformLocation( program.programHandle, "sTexture1" );
        mvpLocation = GlUtils.getUniformLocation( program.programHandle, "uOverlayMVPMatrix" );
        mvp2Location = GlUtils.getUniformLocation( program.programHandle, "uOverlayMVPMatrix2" );

        // If the aspect ratio can't be read, the stack trace is printed and scaleFactor keeps its
        // earlier value.
        try {
            scaleFactor = GlTextureHelper.getResourceAspectRatio(textureIds[0], DZDazzleApplication.getAppContext());
        } catch (GlTextureException e) {
            e.printStackTrace();
        }
        try {
            // The first image is decoded only to read its size, and the bitmap is recycled right
            // away; any failure falls back to 600x600.
            Bitmap bitmap = GlTextureHelper.decodeResourceBitmap(textureIds[0], DZDazzleApplication.getAppContext());
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            bitmap.recycle();
        }
        catch( Exception e ) {
            imageWidth = imageHeight = 600;
            e.printStackTrace();
        }
    }

    protected void updateMatrices() {
        updateSizeInfo();
        // The translated result goes into tempMatrix and is copied back into overlayMatrix; the
        // second matrix is built the same way with the opposite offset.
        glHelper.applyOrientationScaled(1.2f, orientation, overlayMatrix);
        GlMatrix.translate(overlayMatrix, tempMatrix, offsetX, offsetY);
        GlMatrix.copy(tempMatrix, overlayMatrix);

        glHelper.applyOrientationScaled(1.2f, orientation, overlayMatrix2);
        GlMatrix.translate(overlayMatrix2, tempMatrix, -offsetX, -offsetY);
        GlMatrix.copy(tempMatrix, overlayMatrix2);
    }
}
