/*
 * Makes the frame pulse by changing scaleX and scaleY with a phase that advances each draw, before
 * the transform is applied and the frame is drawn.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * PulseFilter
 */
class PulseFilter3 extends AbstractFilter
{
    private float phase = 1.0f;
    private final FrameTimer randomSource = FrameTimer.fromFps(30);

    PulseFilter3(GlHelper glHelper)
    {
        super(glHelper, 17, 15, OverlayType.PRE_DRAW);
        phase = 1.0f;
    }

    @Override
    public void draw(float[] projectionMatrix,
                     FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix,
                     FloatBuffer texCoordBuffer, int texCoordOffset, int texCoordStride)
        throws GlException
    {
        updatePhase();
        applyTransform(projectionMatrix);
        glHelper.drawWithProgram(program, transformMatrix,
                                 vertexBuffer, vertexStride,
                                 texMatrix,
                                 texCoordBuffer, texCoordOffset, texCoordStride);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    protected void updatePhase()
    {
        // Phase 1 to 4 scales up with the phase; phase 4 to 7 shrinks back, for example phase 5
        // gives scale 3. Beyond 7 the phase resets to 1, and the scale stays unchanged for that
        // frame.
        if (this.phase < 4.0)
        {
            this.scaleX = this.scaleY = this.phase;
        }
        else if (this.phase < (4.0f + 3.0f))
        {
            this.scaleX = this.scaleY = 4.0f - (this.phase - 4.0f);
        }
        else
        {
            this.phase = 1.0f;
        }
        // The step is the timer's frame fraction times 0.1.
        this.phase += (randomSource.getFrameFraction() * 0.1f);
    }
}
