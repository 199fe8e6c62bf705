/*
 * Draws the frame after other drawing, with a horror image bound as a second texture and a cValue
 * uniform that switches between 1.0 and 0.0 on a 25 fps timer. prepare must run before draw
 * because it finds the uniform locations and loads the image. Each draw updates the toggle, builds
 * the transform, passes this filter's own geometry to drawWithProgram, sets the uniforms and
 * texture in onBind, and then issues the indexed draw.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class HorrorFilter extends AbstractFilter {
    private int cValueHandle;
    private int textureHandle0;
    private int mvpHandle;
    private int horrorTexture;

    /**
     * Overlay matrix, rebuilt from the current orientation on each bind and uploaded as
     * uOverlayMVPMatrix.
     */
    private final float[] matrix = new float[16];
    /**
     * Holds 0 or 1; updateFlip uses it to let only every second timer tick swap cValue.
     */
    private int skipNextTick = 0;
    private float cValue = 1.0f;
    private final FrameTimer timer = FrameTimer.fromFps(25);

    HorrorFilter(GlHelper glHelper) {
        super(glHelper, 26, 18, OverlayType.POST_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer mVertexBuffer, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer mTexBuffer, int coordsPerTex, int texStride) throws GlException {
        updateFlip();
        applyTransform(mvpMatrix);
        // Uses the filter's own geometry buffers, not the vertex and texture buffers passed in.
        glHelper.drawWithProgram(program, transformMatrix, geometry.vertexBuffer, vertexStride, texMatrix, geometry.texCoordBuffer, coordsPerTex, texStride);
        // Uniforms and the texture are set between drawWithProgram and the indexed draw, so they
        // apply to this draw.
        onBind();
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean flip) throws GlException {
        super.prepare(flip);
        cValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
        textureHandle0 = GlTextureHelper.getUniformLocation(program.programId,"sTexture0");
        mvpHandle = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        horrorTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.horror);
    }

    @Override
    public void release() {
        super.release();
        // The program is released by the parent class, and the horror texture is deleted here.
        GlTextureHelper.deleteTexture(horrorTexture);
    }

    @Override
    protected void onBind() throws GlException {
        // Rebuilt on every bind, so a change of orientation takes effect on the next frame.
        glHelper.computeTransform(1,orientation,matrix);
        GlTextureHelper.setUniform1f(cValueHandle,cValue);
        GlTextureHelper.bindTextureUnit(1,textureHandle0,horrorTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.setUniformMatrix4(mvpHandle, 1, false, matrix, 0);
    }

    /**
     * cValue starts at 1.0, and 1.0 - cValue swaps it between exactly 1.0 and 0.0. skipNextTick lets only
     * every second true tick swap it, so each value holds for two ticks.
     */
    protected void updateFlip() {
        final boolean timerWorking = timer.tick();
        if (timerWorking) {
            if (skipNextTick == 0) {
                cValue = 1.0f - cValue;
                skipNextTick = 1;
            } else {
                skipNextTick = 0;
            }
        }
    }
}
