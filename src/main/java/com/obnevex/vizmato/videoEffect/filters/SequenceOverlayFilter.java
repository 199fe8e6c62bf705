/*
 * Overlays an image sequence on the video. The frame file names come from a sequence resource
 * supplied by a subclass, and the images are loaded one at a time from the themes path as a 20 fps
 * timer advances. prepare reads the uniform locations, takes a float from the last list entry, and
 * measures the first image; it then sets up the counters and the timer, loads a transparent
 * default texture, and starts the timer. Each draw advances the frame, sets the overlay aspect,
 * and rebuilds the overlay matrix from the size data. A sequence that doesn't loop calls
 * listener.onFinished once the elapsed frames pass frameCount.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class SequenceOverlayFilter extends AbstractFilter {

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

    protected float[] overlayMatrix = new float[16];
    protected float[] tempMatrix = new float[16];
    /**
     * -1 means none; otherwise it is the texture of the frame being shown, or defaultTextureId
     * after a failed load.
     */
    protected int currentTextureId = -1;

    private int texture0Location;
    private int imageWidth;
    private int imageHeight;
    private float overlayScale;
    private boolean sizeComputed;
    private int cValueLocation;
    private int mvpLocation;

    private ArrayList<String> frameNames;
    private int defaultTextureId;
    private int frameIndex;
    private int frameCount;
    /**
     * Read from the last name in the sequence; draw sends it, or its inverse when rotated, as the
     * overlay aspect.
     */
    private float frameDuration = 1;

    protected float offsetX = (float) 0.0;
    protected float offsetY = (float) 0.0;
    protected ScaleInfo sizeInfo;
    /**
     * When true, the image's width and height are swapped for sizing, the overlay matrix gets a
     * quarter turn, and the aspect is inverted.
     */
    protected boolean rotated = false;
    protected boolean looping;
    /**
     * Passed to FrameTimer.fromFps, so it sets a rate of 20 frames per second.
     */
    protected final int timerPeriod = 20;
    private FrameTimer frameTimer;

    SequenceOverlayFilter(GlHelper glHelper, int vertexShader) {
        super(glHelper, vertexShader, 18, OverlayType.POST_DRAW );
        sizeInfo = new ScaleInfo();
    }

    SequenceOverlayFilter(GlHelper glHelper, int vertexShader, int fragmentShader) {
        super(glHelper, vertexShader, fragmentShader, OverlayType.POST_DRAW );
        sizeInfo = new ScaleInfo();
    }

    protected abstract VZSequenceResource getSequence();
    protected abstract void applySizeInfo( ScaleInfo sizeInfo );
    /**
     * Called after the new view size is stored and before the ratios are computed, so an override
     * sees the current viewWidth and viewHeight.
     */
    protected void onSizeChanged() { }

    private void updateSizeInfo() {
        if ((!sizeComputed) || glHelper.isBound()) {
            sizeComputed = true;

            Rect videoBorderRect = glHelper.getFullRect();
            int videoWidth = videoBorderRect.right;
            int videoHeight = videoBorderRect.bottom;

            sizeInfo.setViewSize( videoWidth, videoHeight );
            onSizeChanged();

            float viewWidthChange;
            float viewHeightChange;

            // Example: a 1920x1080 view with a 400x600 rotated image gives 1920/600 = 3.2 and
            // 1080/400 = 2.7, and the stored image size becomes 600x400.
            if( rotated ) {
                viewWidthChange = (float) videoWidth / imageHeight;
                viewHeightChange = (float) videoHeight / imageWidth;
                sizeInfo.setImageSize( imageHeight, imageWidth );
            }
            else {
                viewWidthChange = (float) videoWidth / imageWidth;
                viewHeightChange = (float) videoHeight / imageHeight;
                sizeInfo.setImageSize( imageWidth, imageHeight );
            }

            // The ratios are swapped unless the orientation is landscape and the width ratio is
            // below the height ratio. Example: a portrait 1080x1920 view with a 600x600 image
            // gives 1.8 and 3.2, which become 3.2 and 1.8.
            if( !orientation.isLandscape() || !(viewWidthChange < viewHeightChange)) {
                // swap the scale factors on x and y
                float tmp = viewWidthChange;
                viewWidthChange = viewHeightChange;
                viewHeightChange = tmp;
            }

            // overlayScale never exceeds 1. In the example, 1.8 / 3.2 gives overlayScale = 0.5625.
            if( viewHeightChange > viewWidthChange ) {
                overlayScale = (float)1.0;
            }
            else {
                overlayScale = viewHeightChange/viewWidthChange;
            }
            // The height ratio is passed first, so sizeInfo.scaleX holds viewHeightChange and
            // scaleY holds viewWidthChange.
            sizeInfo.setScale( viewHeightChange, viewWidthChange, overlayScale );
            applySizeInfo( sizeInfo );
        }
    }

    /**
     * Maps the elapsed frames onto an index modulo frameCount, and loads a new texture only when
     * the index changes. Example: with frameCount 10 and looping on, 23 elapsed frames give index
     * 3. With looping off, 11 elapsed frames report onFinished and return. frameNames needs at
     * least two entries; with one, frameCount is 0 and the modulo throws ArithmeticException.
     */
    private void updateFrame() {
        long elapsedFrames = frameTimer.getElapsedFrames();
        if( elapsedFrames > -1 || frameIndex == 0 ) {
            if (elapsedFrames > frameCount && !looping) {
                listener.onFinished();
                return;
            }
            int newIndex = (int) (elapsedFrames % frameCount);
            if( newIndex != frameIndex ) {
                frameIndex = newIndex;
                try {
                    // The default texture is kept here and is deleted only in releaseProgram.
                    if (currentTextureId >= 0 && currentTextureId != defaultTextureId) {
                        GlUtils.deleteTexture(currentTextureId);
                    }
                    currentTextureId = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(), frameNames.get(frameIndex));
                } catch (Exception e) {
                    // Any load failure shows the texture loaded from transparent_texture in
                    // prepare.
                    currentTextureId = defaultTextureId;
                }
            }
        }
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);

        // configure video texture
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride );
        if( rotated ) {
            glHelper.setOverlayAspect(1/frameDuration);
        }
        else {
            glHelper.setOverlayAspect(frameDuration);
        }

        // configure overlay texture mappings
        applyUniforms();
        // draw overlay on existing characters
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare(boolean shouldInitTextures) throws GlException {
        super.prepare(shouldInitTextures);

        frameNames = getSequence().getFileNames();
        loadFirstFrame();
        // initFrames creates frameTimer, which has to exist before setStartTime below.
        initFrames();

        overlayScale = (float)1.0;
        // The overlay starts on the default texture, so a valid texture is bound before the first
        // image loads.
        currentTextureId = defaultTextureId = GlUtils.loadTexture( R.drawable.transparent_texture );
        frameTimer.setStartTime( startTime );
    }

    @Override
    public void releaseProgram() {
        glHelper.setOverlayAspect(1);
        if (currentTextureId >= 0) {
            GlUtils.deleteTexture(currentTextureId);
            currentTextureId = -1;
        }
        if (defaultTextureId >= 0) {
            GlUtils.deleteTexture(defaultTextureId);
            defaultTextureId = -1;
        }
        super.releaseProgram();
    }

    @Override
    protected void applyUniforms() throws GlException {
        updateMatrices();
        GlUtils.setUniform1f( cValueLocation, 1 );
        GlUtils.bindTextureUnit( 1, texture0Location, currentTextureId, GlHelper.TextureType.CLAMP_TO_EDGE );
        GlUtils.setUniformMatrix4( mvpLocation, 1, false, overlayMatrix, 0 );
    }

    @Override
    protected void updateState() throws GlException {
        updateFrame();
    }

    protected void initFrames() {
        // The last name holds the frameDuration value rather than an image, so it is excluded: 11
        // names give 10 frames, with indices 0..9.
        frameCount = frameNames.size()-1;
        frameIndex = 0;
        frameTimer = FrameTimer.fromFps( timerPeriod );
    }

    protected void loadFirstFrame() throws GlException {
        cValueLocation = GlUtils.getUniformLocation( program.programHandle, "cValue" );
        texture0Location = GlUtils.getUniformLocation( program.programHandle, "sTexture0" );
        mvpLocation = GlUtils.getUniformLocation( program.programHandle, "uOverlayMVPMatrix" );

        frameDuration = ResourceLoader.loadFloatFromPath( ResourceLoader.getThemesPath(), frameNames.get(frameNames.size()-1) );
        try {
            Bitmap bitmap = ResourceLoader.loadBitmap(ResourceLoader.getThemesPath(), frameNames.get(0));
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            bitmap.recycle();
        }
        catch( Exception e ) {
            // If the first image can't be loaded, a 600x600 size is used for sizing.
            imageWidth = imageHeight = 600;
            e.printStackTrace();
        }
    }

    protected void updateMatrices() {
        updateSizeInfo();
        glHelper.applyOrientationScaled(overlayScale, orientation, overlayMatrix);
        GlMatrix.translate(overlayMatrix, tempMatrix, offsetX, offsetY);
        if( rotated ) {
            // Turns the translated matrix a quarter turn (π/2) about Z and writes it back into
            // overlayMatrix; without rotation, the translated matrix is just copied back.
            GlMatrix.rotateZ( tempMatrix, overlayMatrix, 1.570795f );
        }
        else {
            GlMatrix.copy(tempMatrix, overlayMatrix);
        }
    }
}
