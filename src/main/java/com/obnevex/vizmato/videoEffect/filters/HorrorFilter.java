/*
 * Draws the frame and then a horror image on top that blinks on and off. A 25 fps FrameTimer
 * drives updateState, which flips toggleValue between 1.0 and 0.0. applyUniforms then uploads that
 * value as cValue, together with the image texture and an overlay matrix from
 * applyOrientationScaled at scale 1.0. prepare looks up the uniforms and loads the texture, and
 * releaseProgram deletes it.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class HorrorFilter extends AbstractFilter {

    private final float[] overlayMatrix = new float[16];
    private int horrorTexture;
    private int cValueLocation;
    private int mvpLocation;
    private int textureLocation;
    /**
     * Counts frame steps between flips, so each flip takes two steps and the value changes on
     * steps 1, 3, 5 and so on.
     */
    private int toggleState = 0;
    private float toggleValue = 1.0f;
    private final FrameTimer clock = FrameTimer.fromFps(25);


    HorrorFilter(GlHelper glHelper) {
        super(glHelper, 26, 18, OverlayType.POST_DRAW);
    }


    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, this.matrix, quad.vertexBuffer, vertexCount,
                texMatrix, quad.texCoordBuffer, textureId, texStride);
        // The overlay uniforms are set once drawFrame has run, so the indexed draw from
        // drawElements picks them up.
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean previewMode) throws GlException {
        super.prepare(previewMode);
        cValueLocation = GlUtils.getUniformLocation(program.programHandle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.programHandle, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix");
        horrorTexture = GlUtils.loadResourceTexture(R.drawable.horror);
        clock.setStartTime(startTime);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // Deletes the texture loaded in prepare, so a later prepare must load it again before the
        // next draw.
        GlUtils.deleteTexture(horrorTexture);
    }

    @Override
    protected void applyUniforms() throws GlException {
        glHelper.applyOrientationScaled(1.0f, orientation, overlayMatrix);
        GlUtils.setUniformFloat(cValueLocation, toggleValue);
        GlUtils.bindTexture(1, textureLocation, horrorTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, overlayMatrix, 0);

    }

    // Flicker: the overlay value flips on every other frame step
    @Override
    protected void updateState() {
        if(clock.hasFrameAdvanced()) {
            if(toggleState == 0) {
                toggleValue = 1.0f - toggleValue;
                toggleState = 1;
            } else {
                toggleState = 0;
            }
        }
    }

}
