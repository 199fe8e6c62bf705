/*
 * Draws a shadow image over the frame and slides it on a timer. Each draw advances the scroll
 * offset and runs the base draw path with the filter's own geometry buffers. It then rebuilds the
 * overlay matrix from the offset, the orientation and the aspect ratio. Before the indexed draw it
 * uploads a cValue of 0.7, the shadow texture on unit 1 with REPEAT wrapping, and that matrix. The
 * texture is loaded in prepare and deleted in release.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * ShadowFilter scrolls the shadow texture across the frame as an overlay.
 */
class ShadowFilter extends AbstractFilter {

    private final float[] mvpMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private final float[] translateMatrix = new float[16];
    private final FrameTimer frameTimer = FrameTimer.fromFps(30);
    private int textureHandle;
    private int shadowTexture;
    private int mvpHandle;
    private int alphaHandle;
    private float scrollOffset = 1f;

    ShadowFilter(GlHelper glHelper) {
        super(glHelper, 31, 18, OverlayType.POST_DRAW);
    }

    private void buildMatrices() {
        MatrixUtils.setIdentityMatrix(baseMatrix);
        MatrixUtils.setIdentityMatrix(tempMatrix);
        MatrixUtils.setTranslateMatrix(new float[]{-scrollOffset, -0f, 0f}, translateMatrix);
        MatrixUtils.multiplyMatrices(baseMatrix, translateMatrix, tempMatrix);
        if (orientation.isLandscape()) {
            // ±1.570795 is close to π/2. The sign flips with a landscape orientation.
            MatrixUtils.applyRotation(tempMatrix, baseMatrix, -1.570795f);
            // With an aspect ratio of 2 this scale is (0.5, 2, 1), while the portrait branch below
            // gives (1, 1, 1) for the same ratio.
            MatrixUtils.setScaleMatrix(new float[]{1.0f / glHelper.getAspectRatio(), 2f, 1f}, tempMatrix);
        } else {
            MatrixUtils.applyRotation(tempMatrix, baseMatrix, 1.570795f);
            MatrixUtils.setScaleMatrix(new float[]{1f, 2.0f / glHelper.getAspectRatio(), 1f}, tempMatrix);
        }
        MatrixUtils.multiplyMatrices(baseMatrix, tempMatrix, mvpMatrix);
    }

    protected void updateScroll() {
        final float step = 0.24f;
        if (frameTimer.tick()) {
            scrollOffset -= step;
            // From 1 the offset goes 0.76, 0.52 and so on down to -1.4, then -1.64, which wraps to
            // 1.2. From 1.2 it reaches about -1.44 after 11 fires and wraps on the 12th.
            if (scrollOffset <= -1.5f) scrollOffset = 1.2f;
        }
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride)
            throws GlException {
        updateScroll();
        applyTransform(mvp);
        // This uses geometry.vertexBuffer and geometry.texCoordBuffer rather than the caller's
        // buffers, and only the offsets and strides come from the caller.
        glHelper.drawWithProgram(program, transformMatrix, geometry.vertexBuffer, vertexStride,
                textureMatrix, geometry.texCoordBuffer, texOffset, texStride);
        // The matrix is rebuilt after updateScroll on every draw, so the uploaded value matches
        // this frame's offset and the current orientation and aspect ratio.
        buildMatrices();
        onBind();
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        alphaHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
        textureHandle = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        mvpHandle = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        shadowTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.shadow);
    }

    @Override
    public void release() {
        super.release();
        GlTextureHelper.deleteTexture(shadowTexture);
    }

    @Override
    protected void onBind() throws GlException {
        GlTextureHelper.setUniform1f(alphaHandle, 0.7f);
        GlTextureHelper.bindTextureUnit(1, textureHandle, shadowTexture, GlHelper.TextureType.REPEAT);
        GlTextureHelper.setUniformMatrix4(mvpHandle, 1, false, mvpMatrix, 0);
    }
}
