/*
 * Plays an image sequence of up to 82 frames over the video during one phase of a five-phase
 * cycle, rendering through `filter` and through this effect's shader program. loadResources
 * fetches the tmap texture and the first sequence frame from the themes path. applyUniforms binds
 * both textures and sets the overlay flag. advance runs at the end of each full draw: it moves the
 * phase on the 2000 ms timer and, only in phase 4, swaps in the next sequence frame on the 25 fps
 * timer. Each swap deletes the previous GL texture before loading the next, so this class keeps
 * one frame texture at a time.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class LoveLightLeakEffect extends OverlayEffect {
    /**
     * Steps through the sequence frames, but only while phase is 4.
     */
    private final FrameTimer frameTimer = FrameTimer.fromFps(25);
    /**
     * Moves phase one step each time it fires, cycling 0 to 4.
     */
    private final FrameTimer sequenceTimer = FrameTimer.fromIntervalMillis(2000L);

    private int overlayFlagHandle;

    private int sTexture0Handle;
    private int sTextureTMHandle;

    /**
     * A value of -1 means no sequence frame is loaded yet, which advance checks before deleting.
     */
    private int lightLeakTexture = -1;
    private int tmapTexture;

    private int phase;
    private int frameIndex = 0;
    /**
     * Filled in loadResources; indices 0 to 81 are read, so it must hold at least 82 names or get
     * throws.
     */
    protected ArrayList<String> frameNames;

    LoveLightLeakEffect(GlHelper glHelper) {
        super(407, glHelper);
    }

    /**
     * The uniform lookups need program.programId, so this runs only after super.init() succeeds.
     * Frame 0 is loaded here so the shader has an image before the first swap.
     */
    private void loadResources() throws GlException {
        tmapTexture = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(),
                VZResourceMapping.GL_LOVESTRUCK_TMAP);

        overlayFlagHandle = GlTextureHelper.getUniformLocation(program.programId, "hasOverlay");
        sTextureTMHandle = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
        sTexture0Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");

        frameNames = VZSequenceResource.GL_LOVE_LIGHT_LEAK.getFileNames();
        lightLeakTexture = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(), frameNames.get(0));
    }

    private void applyUniforms() throws GlException {

        // The flag is 1 only in phase 4, the only phase in which frames advance; in phases 0 to 3
        // the last loaded frame stays bound but is flagged off.
        if (phase == 4) {
            GlTextureHelper.setUniform1i(overlayFlagHandle, 1);
        } else {
            GlTextureHelper.setUniform1i(overlayFlagHandle, 0);
        }

        // The current frame goes on unit 2 and the tmap on unit 3, both clamped to edge.
        GlTextureHelper.bindTextureUnit(2, sTexture0Handle, lightLeakTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.bindTextureUnit(3, sTextureTMHandle, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

    }

    private void advance() throws GlException {

        if (sequenceTimer.tick()) {
            phase++;
            // The wrap makes phases run 0,1,2,3,4,0 and so on, so the leak shows in one phase out
            // of five.
            if (phase > 4) {
                phase = 0;
            }
        }

        // Light leak frames only advance while the overlay phase is active
        if (frameTimer.tick()) {
            if (phase == 4) {
                // frameIndex is not reset when phase leaves 4, so the next overlay phase resumes
                // the sequence where it stopped; after 81 it returns to 0.
                frameIndex++;
                if (frameIndex >= 82) {
                    frameIndex = 0;
                }
                // Deleting before loading keeps only one frame texture alive; the -1 check skips
                // the delete when nothing is loaded.
                if (lightLeakTexture != -1) {
                    GlTextureHelper.deleteTexture(lightLeakTexture);
                }
                lightLeakTexture = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(),
                        frameNames.get(frameIndex));
            }
        }
    }

    @Override
    public void draw(float[] vpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride,
                     boolean isPreDraw) throws GlException {
        // The first call renders only the filter and returns unless glHelper reports a flipped
        // target; that early return also skips advance.
        if (!preDraw) {
            preDraw = true;
            glHelper.setupRenderTarget(true, (rotation == 90 || rotation == 270));
            filter.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if (!glHelper.isFlipped())
                return;
        }

        // With isPreDraw the filter is drawn first and the light leak over it; in the else branch
        // the effect is drawn first and the filter after it.
        if (isPreDraw) {
            glHelper.setupRenderTarget(true, (rotation == 90 || rotation == 270));
            filter.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if (auxTexture > -1) {
                glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
            }

            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer,
                    vertexStride, texStride);
            // These calls come after drawWithExtendedBuffers and before drawIndexedExtended, so
            // the flag and bindings apply to the indexed draw.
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

        // Advancing after rendering means each draw uses the state left by the previous call, so a
        // frame swapped in here first appears on the next draw.
        advance();
    }

    @Override
    public boolean init() {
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
        // Frees the currently loaded sequence frame and the tmap after the base release.
        super.release();
        GlTextureHelper.deleteTexture(lightLeakTexture);
        GlTextureHelper.deleteTexture(tmapTexture);
    }
}
