/*
 * Base for post-draw overlays that play an image sequence from the themes path over the frame at
 * 20 fps. prepare reads the sequence's file names and treats the last name as a file holding an
 * intensity value and the rest as frames. It then looks up uniforms and resets the frame timer.
 * Each draw advances the frame index from the timer, deleting the old frame texture and loading
 * the new one. When the non-looping sequence passes its last frame it calls the listener instead.
 * onBind refreshes the overlay matrix through updateMatrix, which subclasses may override.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class SequenceFilter extends AbstractFilter {

    /**
     * Rate of the sequence timer, also used by getFrameTimeUs; fixed at 20.
     */
    protected final int frameRate;
    protected float intensity = 1.0f;
    protected boolean loop;
    protected ArrayList<String> frameNames;

    private FrameTimer frameTimer;
    /**
     * Overlay matrix, filled by updateMatrix and uploaded in onBind; subclasses write into it.
     */
    protected final float[] mvpMatrix = new float[16];

    private int alphaLocation;
    private int mvpLocation;
    private int textureLocation;
    /**
     * -1 means no texture is loaded; release and advanceFrame delete only values of 0 or more.
     */
    private int currentTexture = -1;
    private int frameIndex;
    /**
     * Number of image frames, one less than the file-name count; stays 0 until prepare.
     */
    private int frameCount = 0;

    SequenceFilter(GlHelper glHelper, int vizId) {
        super(glHelper, vizId, 18, OverlayType.POST_DRAW);
        this.frameRate = 20;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {

        advanceFrame();

        applyTransform(mvpMatrix);
        glHelper.drawWithProgram(program, transformMatrix, vertexBuffer, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);

        // The intensity read from the sequence's last entry is passed as the overlay aspect.
        glHelper.setOverlayAspect(intensity);

        onBind();

        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public long getFrameTimeUs() {
        if(frameCount <= 0)
            return -1;
        // The conversion to microseconds happens before the division. With 35 frames at 20
        // fps, (35 + 4) * 1,000,000 / 20 gives 1,950,000.
        return ((frameCount + 4) * 1000000L) / frameRate;
    }

    @Override
    public void prepare(boolean oes) throws GlException {
        // Order matters: frameNames must be set before initUniforms reads its last entry, and
        // initFrames sizes the sequence from it.
        super.prepare(oes);
        frameNames = getFrameSequence().getFileNames();
        initUniforms();
        initFrames();
    }

    @Override
    public void release() {
        if(currentTexture >= 0)
            GlTextureHelper.deleteTexture(currentTexture);
        super.release();
    }

    @Override
    protected void onBind() throws GlException {
        updateMatrix();
        GlTextureHelper.setUniform1f(alphaLocation, 0.8f);
        GlTextureHelper.bindTextureUnit(1, textureLocation, currentTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
    }

    protected void initFrames() {
        // The final name holds the intensity, not an image, so it is excluded: 36 names give 35
        // frames.
        frameCount = frameNames.size() - 1;
        frameIndex = 0;
        frameTimer = FrameTimer.fromFps(frameRate);
    }

    protected void initUniforms() throws GlException {
        alphaLocation   = GlTextureHelper.getUniformLocation(program.programId, "cValue");
        textureLocation = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        mvpLocation     = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        // Playback stops at the end instead of wrapping.
        loop = false;
        // The last entry of the sequence holds the intensity value
        intensity = ResourceLoader.loadFloatFromPath(ResourceLoader.getThemesPath(), frameNames.get(frameNames.size() - 1));
    }

    protected void updateMatrix() {
        // 1.5 is passed as the zoom argument of computeTransform.
        glHelper.computeTransform(1.5f, orientation, mvpMatrix);
    }

    protected void advanceFrame() throws GlException{
        // The count returned by the timer is used directly as the frame index. The branch also
        // runs while frameIndex is 0, so the first draw loads frame 0 even before the timer counts
        // a frame.
        int frameTick = frameTimer.consumeFrames(true);
        if(frameTick > 0 || frameIndex == 0) {
            frameIndex = frameTick;
            // Example: with 35 frames, a count of 35 ends playback. Because loop is false, the
            // listener is notified and the previous texture is kept, so listener must be set by
            // then.
            if(frameIndex >= frameCount) {
                if(!loop) {
                    listener.onUpdate();
                    return;
                }
                frameIndex = 0;
            }
            // The old texture is deleted before the next one loads, so at most one frame texture
            // is held.
            if(currentTexture >= 0)
                GlTextureHelper.deleteTexture(currentTexture);
            currentTexture = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(), frameNames.get(frameIndex));
        }
    }

    protected abstract VZSequenceResource getFrameSequence();
}
