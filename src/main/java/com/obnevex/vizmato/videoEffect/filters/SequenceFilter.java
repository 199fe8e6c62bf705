/*
 * Plays an image sequence as an overlay, one texture per frame of a 20 fps FrameTimer.
 * createSequence gives the file names, whose last entry holds frameScale, so frameCount is one
 * less than the list size. prepare must run first: it reads the names, looks up the uniforms and
 * starts the clock at startTime. It also binds a transparent blank texture until a frame loads.
 * Each draw runs updateState to pick and load the frame, draws the video frame, then applyUniforms
 * and drawElements render the overlay.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class SequenceFilter extends AbstractFilter {

    protected final float[] overlayMatrix = new float[16];
    protected ArrayList<String> frameNames;
    protected final int frameRate = 20; // fps (Frame per second)
    protected float frameScale = 1.0f;
    private int frameCount = 0;
    private int textureHandle;
    private int mvpHandle;
    private int cValueHandle;
    /**
     * Starts at -1 so the first update, at elapsed 0, sees a change and loads frame 0.
     */
    private int frameIndex = -1;
    private int currentTexture = -1;
    /**
     * Stands in when no frame is loaded; releaseTexture never deletes it, only releaseProgram
     * does.
     */
    private int blankTexture = -1;
    private FrameTimer clock;
    protected boolean looping;

    SequenceFilter(GlHelper glHelper, int filterId) {
        super(glHelper, filterId, 18, OverlayType.POST_DRAW);
    }

    private void releaseTexture() {
        if(currentTexture >= 0 && currentTexture != blankTexture) {
            GlUtils.deleteTexture(currentTexture);
            currentTexture = -1;
        }
    }

    private void loadFrame() {
        releaseTexture();
        try {
            // From updateState, frameIndex is always between 0 and frameCount - 1, so the last
            // name, the scale entry, is never loaded as a frame.
            currentTexture = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(), frameNames.get(frameIndex));
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
            currentTexture = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(), frameNames.get(0));
        }
    }


    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
            throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(this.program, this.matrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride);

        glHelper.setOverlayAspect(frameScale);
        applyUniforms();

        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }


    @Override
    public long getDuration() {
        if(frameCount > 0) {
            // For example, 41 names give 40 frames, and 40 / 20 = 2 seconds, returned as
            // 2,000,000.
            return (long) ((float)frameCount / frameRate * 1000000.f);
        }
        return -1;
    }


    @Override
    public void prepare(boolean previewMode) throws GlException {
        super.prepare(previewMode);
        frameNames = createSequence().getFileNames();
        loadUniforms();
        initSequence();
        blankTexture = GlUtils.loadResourceTexture(R.drawable.transparent_texture);
        currentTexture = blankTexture;
    }


    @Override
    public void releaseProgram() {
        releaseTexture();
        if(blankTexture >= 0) {
            GlUtils.deleteTexture(blankTexture);
            blankTexture = -1;
        }
        super.releaseProgram();
    }


    @Override
    protected void applyUniforms() throws GlException {
        updateMatrix();
        GlUtils.setUniformFloat(cValueHandle, 0.8f);
        GlUtils.bindTexture(1, textureHandle, currentTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpHandle, 1, false, overlayMatrix, 0);
    }

    @Override
    protected void updateState() throws GlException {
        long deltaFrames = clock.getElapsedFrames();
        if(deltaFrames > -1) {
            // When not looping, every update after the last frame calls onFinished again and
            // returns, and draw still renders the overlay with the last loaded frame.
            if(deltaFrames >= frameCount) {
                if(!looping) {
                    listener.onFinished();
                    return;
                }

                if(frameIndex != (int) (deltaFrames % frameCount)) {
                    releaseTexture();
                    currentTexture = blankTexture;
                }
            }

            // With looping on, frameCount must be above zero, since deltaFrames % 0 throws
            // ArithmeticException; with 40 frames, elapsed frame 45 maps to frame 5.
            int frameId = (int) (deltaFrames % frameCount);
            if(frameIndex != frameId) {
                frameIndex = frameId;
                loadFrame();
            }
        }
    }

    protected abstract VZSequenceResource createSequence();

    protected void initSequence() {
        // frameNames must hold at least one entry; loadUniforms, which runs before this in
        // prepare, reads the last one as the scale.
        frameCount = frameNames.size() - 1;
        clock = FrameTimer.fromFps(frameRate);
        clock.setStartTime(startTime);
    }


    // The last entry of the sequence holds the overlay scale, not a frame
    protected void loadUniforms() throws GlException {
        cValueHandle = GlUtils.getUniformLocation(program.programHandle, "cValue");
        textureHandle = GlUtils.getUniformLocation(program.programHandle, "sTexture0");
        mvpHandle = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix");
        looping = false;
        frameScale = ResourceLoader.loadFloatFromPath(ResourceLoader.getThemesPath(), frameNames.get(frameNames.size() - 1));
    }

    protected void updateMatrix() {
        glHelper.applyOrientationScaled(1.5f, orientation, overlayMatrix);
    }

}
