/*
 * Renders the incoming frame through `filter` and through this effect's own shader program. That
 * program receives an overlay image, a tmap image, small random offsets and an on/off overlay
 * flag. Each effect pass calls applyUniforms, which calls advance first, so the animation timers
 * move only when the effect geometry is drawn. Offsets are re-rolled on the 20 fps timer, while a
 * six-step cycle moves on the 2000 ms timer and turns the overlay on for one step in six. draw
 * uses isPreDraw to choose whether the filter or the effect runs first; init must succeed before
 * draw, and release frees both textures.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopShapesEffect extends OverlayEffect {
    /**
     * Re-rolls offsetX and offsetY in advance() each time it fires.
     */
    private final FrameTimer overlayTimer = FrameTimer.fromFps(20);
    /**
     * Moves frameIndex one step of its six-step cycle each time it fires.
     */
    private final FrameTimer frameTimer = FrameTimer.fromIntervalMillis(2000L);

    private int offsetXHandle;
    private int offsetYHandle;

    private int overlayFlagHandle;
    private int sTexture0Handle;
    private int sTextureTMHandle;

    private int overlayTexture;
    private int tmapTexture;

    private float offsetX, offsetY;
    private int frameIndex = 0;

    HipHopShapesEffect(GlHelper glHelper) {
        super(405, glHelper);
    }

    /**
     * The uniform lookups read program.programId, so this must run after super.init() has built
     * the program; init calls it only in that case.
     */
    private void loadResources() throws GlException {
        overlayTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.gl_hip_hop_shapes);
        tmapTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.hiphop_tmap);

        overlayFlagHandle = GlTextureHelper.getUniformLocation(program.programId, "hasOverlay");
        offsetXHandle = GlTextureHelper.getUniformLocation(program.programId, "translateX");
        offsetYHandle = GlTextureHelper.getUniformLocation(program.programId, "translateY");
        sTextureTMHandle = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
        sTexture0Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
    }

    private void applyUniforms() throws GlException {

        // Advancing here ties the animation to effect passes, so a draw call that renders only the
        // filter does not move the timers.
        advance();

        // The overlay is shown only on the last step of the cycle
        if (frameIndex == 5) {
            GlTextureHelper.setUniform1i(overlayFlagHandle, 1);
        } else {
            GlTextureHelper.setUniform1i(overlayFlagHandle, 0);
        }

        // offsetX is 0, 1 or 2 and offsetY is 0 or 1, both sent as floats.
        GlTextureHelper.setUniform1f(offsetXHandle, offsetX);
        GlTextureHelper.setUniform1f(offsetYHandle, offsetY);

        // The overlay goes on texture unit 2 with linear sampling and the tmap on unit 4, clamped
        // to edge; the samplers sTexture0 and sTextureTM are pointed at those units.
        GlTextureHelper.bindTextureUnit(2, sTexture0Handle, overlayTexture, GlHelper.TextureType.LINEAR);
        GlTextureHelper.bindTextureUnit(4, sTextureTMHandle, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

    }

    private void advance() {

        if (overlayTimer.tick()) {
            Random r = new Random();
            // nextInt(3) yields 0 to 2 and nextInt(2) yields 0 to 1; these values hold until
            // overlayTimer fires again.
            offsetX = r.nextInt(3);
            offsetY = r.nextInt(2);
        }

        if (frameTimer.tick()) {
            frameIndex++;
            // The wrap after 5 makes frameIndex run 0,1,2,3,4,5,0 and so on; the overlay is shown
            // only at 5, which is one step in six.
            if (frameIndex > 5) {
                frameIndex = 0;
            }
        }
    }

    @Override
    public void draw(float[] vpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex,
                     int texStride, boolean isPreDraw) throws GlException {
        // On the first call only the filter is rendered into the render target. The method returns
        // there unless glHelper reports a flipped target, in which case it falls through to a full
        // pass.
        if (!preDraw) {
            preDraw = true;
            // The second argument is true for quarter-turn rotations (90 or 270).
            glHelper.setupRenderTarget(true, (rotation == 90 || rotation == 270));
            filter.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if (!glHelper.isFlipped())
                return;
        }

        // With isPreDraw the filter output is drawn first and the effect geometry over it;
        // otherwise the effect is drawn first and the filter after it.
        if (isPreDraw) {
            glHelper.setupRenderTarget(true, (rotation == 90 || rotation == 270));
            filter.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            // An auxTexture of -1 means none is set; each prepareTexture call is paired with
            // releaseFramebuffer after the draw.
            if (auxTexture > -1) {
                glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
            }

            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer,
                    vertexStride, texStride);
            // These calls sit between drawWithExtendedBuffers and drawIndexedExtended, so the
            // uniforms and texture bindings are in place for the indexed draw.
            applyUniforms();

            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.vertexCount);

            if (auxTexture > -1) {
                glHelper.releaseFramebuffer();
            }

        } else {
            glHelper.setupRenderTarget(true, (rotation == 90 || rotation == 270));
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer,
                    vertexStride, texStride);
            applyUniforms();

            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.vertexCount);
            glHelper.activateViewport();
            if (auxTexture > -1) {
                glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
            }

            filter.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    texMatrix, texBuffer, coordsPerTex, texStride);

            if (auxTexture > -1) {
                glHelper.releaseFramebuffer();
            }
        }
    }

    @Override
    public boolean init() {
        // Loading needs the program built by super.init(), so it stops if that fails; a
        // GlException during loading is printed and reported as false.
        if (!super.init())
            return false;

        try {
            loadResources();
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void release() {
        super.release();
        // Both textures come from loadResources and are deleted after the base release.
        GlTextureHelper.deleteTexture(overlayTexture);
        GlTextureHelper.deleteTexture(tmapTexture);
    }
}
