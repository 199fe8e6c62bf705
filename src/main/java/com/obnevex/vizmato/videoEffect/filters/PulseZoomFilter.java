package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Pre-draw filter that toggles the zoom between 1 and 1.6 at 10 fps.
 */
class PulseZoomFilter extends AbstractFilter {

    private float pulseScale = (float)1;
    private final FrameTimer pulseTimer = FrameTimer.fromFps( 10 );

    PulseZoomFilter(GlHelper glHelper) {
        super(glHelper, 29, 15, OverlayType.PRE_DRAW );
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);

        // draw the frame video frame
        glHelper.drawFrame( program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride );

        // draw overlay on existing characters
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    protected void updateState() {

        if( pulseTimer.hasFrameAdvanced() ) {
            // Exact float comparison holds because pulseScale is only ever assigned these two
            // literals. Any other value falls back to 1.
            if (pulseScale == 1) {
                pulseScale = (float) 1.6;
            } else if (pulseScale == (float) 1.6) {
                pulseScale = (float) 1;
            } else {
                pulseScale = (float) 1;
            }
            // Both axes are set together so the zoom stays uniform.
            scaleY = scaleX = pulseScale;
        }
    }
}
