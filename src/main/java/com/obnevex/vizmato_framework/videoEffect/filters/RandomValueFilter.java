/*
 * Pre-draw filter with shader 10 that passes a random float to its shader in cValue. The value
 * changes only when a 30 fps FrameTimer ticks, so the same value is reused between ticks, and it
 * is 0 before the first tick.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class RandomValueFilter extends AbstractFilter {

    private final FrameTimer frameTimer;
    private float value;
    private int valueLocation;

    RandomValueFilter(GlHelper glHelper) {
        super(glHelper, 12, 10, OverlayType.PRE_DRAW);
        frameTimer = FrameTimer.fromFps(30);
    }

    /**
     * nextInt(50) yields 0 to 49, so the result runs from 0.00 to 0.49 in steps of 0.01; 37 gives
     * 0.37.
     */
    private float randomValue() {
        return new Random().nextInt(50) / 100.0f;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int coordsPerTex, int texStride) throws GlException {


        updateValue();
        applyTransform(mvpMatrix);

        glHelper.drawWithProgram(program, transformMatrix,vertexBuffer, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
        // Set between drawWithProgram and drawIndexedAndClear, the same place the other filters
        // set their uniforms in onBind.
        GlTextureHelper.setUniform1f(valueLocation, value);

        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer );

    }

   @Override
    public void prepare(boolean oes) throws GlException {
       super.prepare(oes);
       valueLocation = GlTextureHelper.getUniformLocation(program.programId, "cValue");
   }

    protected void updateValue() {
        if(frameTimer.tick()) {
            value = randomValue();
        }
    }
}
