/*
 * Draws an animated overlay of three layers: a banner image sequence, a frame sequence and a still
 * wish image, each on its own texture unit with its own transform matrix. The overlay is drawn in
 * a pass before or after the filter pass. prepare() must succeed before render: it builds the
 * shader, looks up uniforms, builds the frame-name lists and starts two 32 fps clocks. Every
 * render after the first calls updateFrame, which frees the previous frame's textures, turns clock
 * time into frame indices, loads new textures and steps a plane/wish state machine. drawOverlays
 * then rebuilds the three matrices from the orientation and binds them with the textures.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import android.graphics.Rect;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.BannerOrientationHelper;
import com.obnevex.vizmato.opengl.DefaultOrientationHelper;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.OrientationHelper;
import com.obnevex.vizmato.opengl.WishOrientationHelper;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;
import app.audio.TimeKeeper;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class FlavourJuly4 extends FlavourBase {

    /**
     * Each state supplies the orientation helper for the centre matrix and a frame range that
     * switchState tests against frameIndex; startFrame is inclusive and endFrame is exclusive.
     */
    private enum State {
        STATE_PLANE(new DefaultOrientationHelper(), 0, 183, 50),
        STATE_WISH(new WishOrientationHelper(), 184, 333, 50);

        private OrientationHelper orientationHelper;
        int startFrame;
        int endFrame;

        State(OrientationHelper orientationHelper, int startFrame, int endFrame, long delay) {
            this.orientationHelper = orientationHelper;
            this.startFrame = startFrame;
            this.endFrame = endFrame;
        }
    }

    private int textureTopLoc;
    private int textureCentreLoc;
    private int textureBottomLoc;

    private int overlayMatrixTopLoc;
    private int overlayMatrixCentreLoc;
    private int overlayMatrixBottomLoc;

    private int opacityLoc;

    private int blankTexture;
    private int wishTexture;
    private int planeTexture;

    private float[] topMatrix = new float[16];
    private float[] centreMatrix = new float[16];
    private float[] bottomMatrix = new float[16];

    private ArrayList<String> bannerFrames;
    private ArrayList<String> planeFrames;

    private float[] projectionMatrix = new float[16];

    private OrientationHelper topOrientation = new BannerOrientationHelper();
    private OrientationHelper bottomOrientation = new DefaultOrientationHelper();

    private float[] mvpScratchMatrix = new float[16];

    /**
     * prepare starts both clocks, and setActive gives them one shared start time, which keeps the
     * banner and frame sequences in step.
     */
    private final FrameTimer bannerClock = FrameTimer.fromFps(32);
    private final FrameTimer frameClock = FrameTimer.fromFps(32);

    private int bannerTexture;
    private int bannerIndex;
    private int frameIndex;

    private State currentState;

    private int fadeInStart;
    private int fadeOutStart;
    private float fadeAlpha;

    FlavourJuly4(GlHelper glHelper) {
        super(410, glHelper);

        bannerTexture = -1;
        bannerIndex = 0;
        frameIndex = 0;

        currentState = State.STATE_PLANE;
        // With the ranges above, fadeInStart is 184 + 3 = 187 and fadeOutStart is 333 - 26 = 307,
        // both compared with frameIndex in updateFade.
        fadeInStart = State.STATE_WISH.startFrame + 3;
        fadeOutStart = State.STATE_WISH.endFrame - 26;
        fadeAlpha = 0.0f;
    }

    /**
     * The result goes through mvpScratchMatrix and is copied back, so the caller's array is
     * updated in place and the same reference is returned; translateMatrix works the same way.
     */
    private float[] rotateMatrix(float[] matrix, float angle, int axis) {
        GlMatrix.rotate(matrix, projectionMatrix, mvpScratchMatrix, angle, axis);
        GlMatrix.copy(mvpScratchMatrix, matrix);
        return matrix;
    }

    private float[] translateMatrix(float[] matrix, float x, float y) {
        GlMatrix.translate(matrix, projectionMatrix, mvpScratchMatrix, x, y);
        GlMatrix.copy(mvpScratchMatrix, matrix);
        return matrix;
    }

    /**
     * Must run after super.prepare() has built overlayFrame, because every uniform is looked up on
     * its program. The plane and wish slots start on the shared blank texture. bannerTexture gets
     * a separate transparent texture because releaseFrameTextures deletes the banner on every
     * frame.
     */
    private void initGlHandles() throws GlException {
        opacityLoc = GlUtils.getUniformLocation(overlayFrame.programId, "uOpacity");
        overlayMatrixTopLoc = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlayMatrixTop");
        overlayMatrixCentreLoc = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlayMatrixCentre");
        overlayMatrixBottomLoc = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlayMatrixBottom");

        textureTopLoc = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTop");
        textureCentreLoc = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureCentre");
        textureBottomLoc = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureBottom");

        bannerFrames = VZSequenceResource.JULY_4_THEME_BANNER_IN.getFileNames();
        bannerFrames.addAll(VZSequenceResource.JULY_4_THEME_BANNER_LOOP.getFileNames());

        planeFrames = VZSequenceResource.JULY_4_THEME_PLANE.getFileNames();
        planeFrames.addAll(VZSequenceResource.JULY_4_THEME_CONFETTI.getFileNames());
        planeFrames.add("july_4_theme_wish.png");

        blankTexture = GlUtils.loadTexture(R.drawable.transparent_texture);
        wishTexture = blankTexture;
        planeTexture = blankTexture;

        bannerTexture = GlUtils.loadTexture(R.drawable.transparent_texture);
    }

    /**
     * Called once per render. Freeing first means the banner and frame textures are reloaded each
     * time, while a loaded wish texture is kept because releaseFrameTextures does not touch it.
     */
    private void updateFrame() {
        releaseFrameTextures();

        // Elapsed counts up to 96 are used directly as the index. Past that, the index cycles
        // through 24..95: elapsed 120 gives 24 + (96 % 72) = 48, and elapsed 168 gives 24 + 0 =
        // 24.
        long bannerFrameIndex = bannerClock.getElapsedFrames();
        // The banner intro plays once, after which the loop section repeats
        bannerIndex = (int) (bannerFrameIndex > 96
                ? 24 + ((bannerFrameIndex - 24) % 72)
                : bannerFrameIndex);
        loadBannerTexture();
        updateFrameState();
    }

    // Picks the flip and mirror rotations of the overlay matrices for the current orientation angle
    private void updateMatrices() {
        float angle = orientation.getAngleRadians();
        boolean applyMirror;
        int mirrorAxis;
        boolean flipAll;
        int flipAxis;
        // The branches compare the angle in radians with 4, 2 and 1; for example 4.71 takes the
        // first branch, 3.14 the second, 1.57 the third and 0 the last.
        if (angle > 4) {
            applyMirror = true;
            flipAll = true;
            mirrorAxis = 2;
            flipAxis = 0;
        } else if (angle > 2) {
            if (!orientation.isMirrored()) {
                applyMirror = true;
                flipAll = false;
                mirrorAxis = 1;
                flipAxis = 0;
            } else {
                applyMirror = true;
                flipAll = false;
                mirrorAxis = 0;
                flipAxis = 0;
            }
        } else if (angle > 1) {
            applyMirror = false;
            if (!orientation.isMirrored()) {
                rotateMatrix(topMatrix, 1.570795F, 2);
                rotateMatrix(centreMatrix, 1.570795F, 2);
                rotateMatrix(bottomMatrix, 1.570795F, 2);
            }
            flipAll = true;
            mirrorAxis = 0;
            flipAxis = 1;
        } else {
            if (orientation.isTrueLandscape()) {
                applyMirror = true;
                flipAll = true;
                mirrorAxis = 2;
                flipAxis = 1;
            } else {
                applyMirror = false;
                flipAll = true;
                mirrorAxis = 0;
                flipAxis = 0;
            }
        }
        // Each matrix changes in this order: the optional half-turn flip (3.14159, about π), the
        // translation by its helper's offsets, then the optional half-turn mirror. The offsets
        // therefore land after the flip and before the mirror.
        if (flipAll) {
            rotateMatrix(topMatrix, 3.14159F, flipAxis);
            rotateMatrix(centreMatrix, 3.14159F, flipAxis);
            rotateMatrix(bottomMatrix, 3.14159F, flipAxis);
        }
        topMatrix = translateMatrix(topMatrix, topOrientation.getOffsetX(), topOrientation.getOffsetY());
        centreMatrix = translateMatrix(centreMatrix, currentState.orientationHelper.getOffsetX(), currentState.orientationHelper.getOffsetY());
        bottomMatrix = translateMatrix(bottomMatrix, bottomOrientation.getOffsetX(), bottomOrientation.getOffsetY());
        if (applyMirror) {
            rotateMatrix(topMatrix, 3.14159F, mirrorAxis);
            rotateMatrix(centreMatrix, 3.14159F, mirrorAxis);
            rotateMatrix(bottomMatrix, 3.14159F, mirrorAxis);
        }
    }

    /**
     * applyViewport runs first because it has the orientation helpers compute for the current
     * bounds and hands each matrix to glHelper; updateMatrices then reads those helpers' offsets.
     * Texture units 2, 3 and 4 carry the banner, the frame sequence and the wish image.
     */
    private void drawOverlays(boolean overlayTextureAvailable) throws GlException {
        applyViewport(overlayTextureAvailable);
        updateMatrices();

        // fadeAlpha becomes non-zero only in updateFade during the wish state and is reset to 0
        // when the state returns to plane, so the uniform stays 0 while plane frames play.
        GlUtils.setUniformFloat(opacityLoc, fadeAlpha);

        GlUtils.setUniformMatrix(overlayMatrixTopLoc, 1, false, topMatrix, 0);
        GlUtils.bindTexture(2, textureTopLoc, bannerTexture, GlHelper.TextureType.REPEAT);

        GlUtils.setUniformMatrix(overlayMatrixCentreLoc, 1, false, centreMatrix, 0);
        GlUtils.bindTexture(3, textureCentreLoc, planeTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

        GlUtils.setUniformMatrix(overlayMatrixBottomLoc, 1, false, bottomMatrix, 0);
        GlUtils.bindTexture(4, textureBottomLoc, wishTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    }

    /**
     * With an overlay texture, the helpers use the full rect and both X and Y scales; without one,
     * they use glHelper.getBounds() and only the X scale is passed on.
     */
    private void applyViewport(boolean overlayTextureAvailable) {
        Rect bounds = glHelper.getFullRect();
        // For example, a rect with right 1920 and bottom 1080 becomes right 1080 and bottom 1920
        // when needsRectSwap holds.
        if (needsRectSwap(overlayTextureAvailable, bounds)) {
            int t = bounds.right;
            bounds.right = bounds.bottom;
            bounds.bottom = t;
        }
        if (overlayTextureAvailable) {
            topOrientation.computeForRect(bounds, orientation);
            currentState.orientationHelper.computeForRect(bounds, orientation);
            bottomOrientation.computeForRect(bounds, orientation);
            glHelper.applyOrientation(topOrientation.getScaleX(), topOrientation.getScaleY(), orientation, topMatrix);
            glHelper.applyOrientation(currentState.orientationHelper.getScaleX(), currentState.orientationHelper.getScaleY(), orientation, centreMatrix);
            glHelper.applyOrientation(bottomOrientation.getScaleX(), bottomOrientation.getScaleY(), orientation, bottomMatrix);
        } else {
            topOrientation.computeForBounds(glHelper.getBounds(), orientation);
            currentState.orientationHelper.computeForBounds(glHelper.getBounds(), orientation);
            bottomOrientation.computeForBounds(glHelper.getBounds(), orientation);
            glHelper.applyOrientationScaled(topOrientation.getScaleX(), orientation, topMatrix);
            glHelper.applyOrientationScaled(currentState.orientationHelper.getScaleX(), orientation, centreMatrix);
            glHelper.applyOrientationScaled(bottomOrientation.getScaleX(), orientation, bottomMatrix);
        }
    }

    private boolean needsRectSwap(boolean overlayTextureAvailable, Rect bounds) {
        return overlayTextureAvailable && !orientation.isTrueLandscape() && orientation.isRealLandscape() && bounds.right > bounds.bottom;
    }

    private void updateFrameState() {
        long drawFrameIndex = frameClock.getElapsedFrames();
        // frameIndex wraps at 333, so it runs 0..332; for example, 400 elapsed frames give 400 %
        // 333 = 67.
        frameIndex = (int) (drawFrameIndex % (State.STATE_WISH.endFrame));
        // In either state switchState is tried first, and a texture is loaded only when the state
        // did not change; on a switch, both slots stay blank for this frame.
        switch (currentState) {
            case STATE_PLANE:
                if (!switchState(State.STATE_WISH)) {
                    planeTexture = loadFrameTexture();
                }
                break;
            case STATE_WISH:
                if (!switchState(State.STATE_PLANE)) {
                    planeTexture = loadFrameTexture();
                    // The wish image is loaded once per stay in the wish state and then kept,
                    // since releaseFrameTextures does not free it.
                    if (wishTexture == -1 || wishTexture == blankTexture) {
                        wishTexture = loadWishTexture();
                    }
                    updateFade();
                } else {
                    // Leaving the wish state clears the fade and frameIndex and frees the wish
                    // image, so the next stay in the wish state loads it again.
                    fadeAlpha = 0.0f;
                    frameIndex = 0;
                    releaseWishTexture();
                    wishTexture = blankTexture;
                }
                break;
        }
    }

    /**
     * Any failure, including an index past the end of planeFrames, gives the shared blank texture,
     * which releaseFrameTextures never deletes.
     */
    private int loadFrameTexture() {
        try {
            return ResourceLoader.loadIdInternal(ResourceLoader.getThemesPath(), planeFrames.get(frameIndex), false);
        } catch (Exception e) {
            return blankTexture;
        }
    }

    /**
     * Reads entry STATE_WISH.endFrame (333), an index frameIndex never reaches because it is taken
     * modulo 333; on any failure the blank texture is returned.
     */
    private int loadWishTexture() {
        try {
            return ResourceLoader.loadIdInternal(ResourceLoader.getThemesPath(), planeFrames.get(State.STATE_WISH.endFrame), false);
        } catch (Exception e) {
            return blankTexture;
        }
    }

    // Fades the wish overlay in after fadeInStart and out again after fadeOutStart
    private void updateFade() {
        // The alpha ramps over 10 frames each way. frameIndex 192 gives (192 - 187) / 10 = 0.5,
        // and 197 or more clamps to 1. On the way out, 312 gives 1 - (312 - 307) / 10 = 0.5,
        // reaching 0 at 317.
        if (frameIndex > fadeOutStart) {
            fadeAlpha = 1 - ((float) (frameIndex - fadeOutStart)) / 10;
        } else if (frameIndex > fadeInStart) {
            fadeAlpha = ((float) (frameIndex - fadeInStart)) / 10;
        } else {
            fadeAlpha = 0;
        }
        if (fadeAlpha > 1) {
            fadeAlpha = 1;
        }
        if (fadeAlpha < 0) {
            fadeAlpha = 0;
        }
    }

    /**
     * Switches when frameIndex lies outside the current state's range; for example, 200 in the
     * plane state (0..182) moves to wish. planeTexture is only reset here, because
     * releaseFrameTextures already freed it at the start of updateFrame.
     */
    private boolean switchState(State newState) {
        if (frameIndex < currentState.startFrame || frameIndex >= currentState.endFrame) {
            currentState = newState;
            releaseWishTexture();
            planeTexture = blankTexture;
            wishTexture = blankTexture;
            return true;
        }
        return false;
    }

    /**
     * The banner is always its own texture, so it is freed whenever set. The frame slot is skipped
     * when it holds the shared blank texture, which must outlive each frame.
     */
    private void releaseFrameTextures() {
        if (bannerTexture != -1) {
            GlUtils.deleteTexture(bannerTexture);
            bannerTexture = -1;
        }
        if (planeTexture != -1 && planeTexture != blankTexture) {
            GlUtils.deleteTexture(planeTexture);
            planeTexture = -1;
        }
    }

    private void releaseWishTexture() {
        if (wishTexture != -1 && wishTexture != blankTexture) {
            GlUtils.deleteTexture(wishTexture);
            wishTexture = -1;
        }
    }

    /**
     * On failure a fresh transparent texture is loaded, and releaseFrameTextures frees it next
     * frame; if that load also fails, bannerTexture stays -1 from the earlier release.
     */
    private void loadBannerTexture() {
        try {
            bannerTexture = ResourceLoader.loadIdInternal(ResourceLoader.getThemesPath(), bannerFrames.get(bannerIndex), false);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bannerTexture = GlUtils.loadTexture(R.drawable.transparent_texture);
            } catch (GlException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                       float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                       boolean isPostDrawOverlay) throws GlException {
        // The first render after prepare, while initialized is false, draws only the filter
        // offscreen and returns without loading or drawing any overlay frame.
        if (!initialized) {
            initialized = true;
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            return;
        }

        updateFrame();

        // Post-draw: the filter goes offscreen first and the overlay quad is drawn after it, into
        // the overlay texture when one is set. releaseFramebuffer runs only in that case, to match
        // the setupTexture call.
        if (isPostDrawOverlay) {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();

            if (overlayTexture > -1) {
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            }
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            drawOverlays(overlayTexture > -1);
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            if (overlayTexture > -1) {
                glHelper.releaseFramebuffer();
            }
        } else {
            // Pre-draw: the overlay quad is drawn offscreen first, always with the bounds-based
            // sizing of drawOverlays(false), and the filter is drawn after it.
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            drawOverlays(false);
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            glHelper.activateRendering();

            if (overlayTexture > -1) {
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            }
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            if (overlayTexture > -1) {
                glHelper.releaseFramebuffer();
            }
        }
    }

    @Override
    public boolean prepare() {
        // Uniform handles and frame lists need the program from super.prepare(). The clocks
        // restart only after both steps succeed, so the animation begins at frame 0; any failure
        // returns false.
        if (super.prepare()) {
            try {
                initGlHandles();
                bannerClock.start();
                frameClock.start();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        // blankTexture is deleted after releaseFrameTextures, which compares against it so the
        // shared texture is not deleted through the frame slot.
        releaseFrameTextures();
        if (blankTexture != -1) {
            GlUtils.deleteTexture(blankTexture);
            blankTexture = -1;
        }
    }

    @Override
    public void setActive(boolean active) {
        // Activation aligns both clocks to the TimeKeeper start time in seconds; deactivation
        // changes nothing.
        if (active) {
            long currentTime = TimeKeeper.getInstance().getStartTimeSeconds();
            bannerClock.setStartTime(currentTime);
            frameClock.setStartTime(currentTime);
        }
    }
}
