/*
 * Draws a video frame with three scrolling snow layers composited through an overlay quad. The
 * constructor resets each layer's position and picks its horizontal offset. prepare() loads the
 * themed snow and tmap textures and the uniform locations, then starts a 30 fps frame timer. Each
 * render() rebuilds flakeMatrices from the positions, using builders chosen by the strict flag and
 * glHelper.isTransformed(). updateFrameState2 then advances the positions on a timer tick, binds
 * the four textures and uploads the three matrices. A position step taken in one frame therefore
 * appears only in the next frame's matrices.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

import java.nio.FloatBuffer;
import java.util.Random;

class SnowfallEffect extends FlavourBase {
    // Constants
    private static final int FLAKE_COUNT = 3;

    // Texture ids and uniform handles
    private int snowfall1TextureId;
    /**
     * Texture ids from ResourceLoader, set in loadFrameTexture and deleted in release.
     */
    private int snowfall2TextureId;
    private int snowfall3TextureId;
    private int tmapTextureId;
    /**
     * Index i pairs with flakeMatrices[i] and the uniform uOverlayMatrix(i+1). loadFrameTexture
     * fills exactly three entries, so FLAKE_COUNT must stay 3 unless those lookups change too.
     */
    private int[] overlayMatrixHandles;
    private int snowfall1Handle;
    private int snowfall2Handle;
    private int snowfall3Handle;
    private int tmapTextureHandle;

    // Animation state
    private final Random random = new Random();
    /**
     * Each entry is -1 or 0 and serves as a layer's horizontal offset in the matrix builders.
     */
    private final float[] flakeDirections = new float[FLAKE_COUNT];
    /**
     * Starts at -1 and only ever grows by the layer's speed; nothing here resets or wraps it.
     */
    private final float[] flakePositions = new float[FLAKE_COUNT];
    /**
     * Per-step increments, each half the one before, so the first layer moves fastest; after 30
     * steps layer 0 has moved 0.144 × 30 = 4.32 and layer 2 has moved 1.08.
     */
    private final float[] flakeSpeeds = new float[]{0.144f, 0.072f, 0.036f};
    /**
     * Scratch matrices shared by all builders; each builder sets or overwrites them before use, so
     * their contents carry no meaning between calls.
     */
    private final float[] tempMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private final float[] overlayMatrix = new float[16];
    private final float[][] flakeMatrices = new float[FLAKE_COUNT][16];

    // Frame timer
    private final FrameTimer frameTimer = FrameTimer.fromFps(30);

    /**
     * Needs no GL context: the handle array is allocated and the layer state seeded here, while
     * the GL lookups wait for prepare().
     */
    SnowfallEffect(GlHelper glHelper) {
        super(518, glHelper);
        overlayMatrixHandles = new int[FLAKE_COUNT];
        initGlHandles();
    }

    private void updateFrameState() {
        for (int i = 0; i < flakePositions.length; i++) {
            flakePositions[i] += flakeSpeeds[i];
        }
    }

    /**
     * Resets the flake layers' positions and picks a random horizontal offset for each.
     */
    private void initGlHandles() {
        for (int i = 0; i < FLAKE_COUNT; i++) {
            flakePositions[i] = -1f;
            // nextInt(2) returns 0 or 1, so the direction is -1 or 0.
            flakeDirections[i] = random.nextInt(2) - 1;
        }
    }

    /**
     * Loads the snowfall textures and looks up the shader uniforms.
     */
    private void loadFrameTexture() throws GlException {
        // Textures come from mapped resources under the themes path; the tmap uses the
        // GL_CHRISTMAS_TMAP entry.
        snowfall1TextureId = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_SNOWFALL1);
        snowfall2TextureId = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_SNOWFALL2);
        snowfall3TextureId = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_SNOWFALL3);
        tmapTextureId = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_CHRISTMAS_TMAP);

        tmapTextureHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");
        snowfall1Handle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture1");
        snowfall2Handle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture2");
        snowfall3Handle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture3");

        overlayMatrixHandles[0] = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlayMatrix1");
        overlayMatrixHandles[1] = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlayMatrix2");
        overlayMatrixHandles[2] = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlayMatrix3");
    }

    /**
     * Non-strict path: isTransformed() selects buildLandscapeMatrices, otherwise
     * buildFlippedMatrices.
     */
    private void buildPortraitMatrices() {
        if (glHelper.isTransformed())
            buildLandscapeMatrices();
        else
            buildFlippedMatrices();
    }

    private void buildLandscapeMatrices() {
        GlMatrix.setIdentity(tempMatrix);
        // Choose scaling based on screen orientation
        final Rect rect = glHelper.getFullRect();
        final int w = rect.width();
        final int h = rect.height();
        // The longer side gets 0.5 and the other gets 0.5 / aspect ratio; for example, when width
        // exceeds height and getAspectRatio() is 1.5, the factors are x 0.5 and y about 0.333.
        final float[] scaleFactors =
                w > h
                        ? new float[]{
                        0.5f, 0.5f / glHelper.getAspectRatio(),
                        1.0f}
                        : new float[]{
                        0.5f / glHelper.getAspectRatio(), 0.5f,
                        1.0f};
        GlMatrix.setScale(scaleFactors, baseMatrix);

        // Update transformation matrix for each snowflake
        for (int i = 0; i < FLAKE_COUNT; i++) {
            // Offsets each layer by (direction, position). rotateX writes to a separate output, so
            // each rotation goes through tempMatrix and is copied back.
            GlMatrix.translate(baseMatrix, tempMatrix, flakeDirections[i], flakePositions[i]);
            GlMatrix.copy(tempMatrix, flakeMatrices[i]);
            if (orientation.isInverted()) {
                GlMatrix.rotateX(flakeMatrices[i], tempMatrix, orientation.getAngleRadians());
                GlMatrix.copy(tempMatrix, flakeMatrices[i]);
            }
            // A nonzero filter angle adds a rotation of 1.570795 (about π/2) after any orientation
            // rotation.
            if (filter.getAngle() != 0) {
                GlMatrix.rotateX(flakeMatrices[i], tempMatrix, 1.570795f);
                GlMatrix.copy(tempMatrix, flakeMatrices[i]);
            }
        }
    }

    private void buildFlippedMatrices() {
        GlMatrix.setIdentity(overlayMatrix);
        // setCentre builds baseMatrix from the identity overlayMatrix with factors 0.5 and 0.5 /
        // aspect ratio; overlayMatrix is then free to receive each layer's result.
        if (orientation.isLandscape())
            GlMatrix.setCentre(overlayMatrix, baseMatrix, 0.5f, 0.5f / glHelper.getAspectRatio());
        else
            GlMatrix.setCentre(overlayMatrix, baseMatrix, 0.5f / glHelper.getAspectRatio(), 0.5f);

        // Update transformation matrix for each snowflake
        for (int i = 0; i < FLAKE_COUNT; i++) {
            // Offsets are negated and scaled by glHelper's scale factors, with the X and Y scales
            // swapped in portrait.
            if (orientation.isLandscape())
                GlMatrix.translate(baseMatrix, tempMatrix, -flakeDirections[i] * glHelper.getScaleX(), -flakePositions[i] * glHelper.getScaleY());
            else
                GlMatrix.translate(baseMatrix, tempMatrix, -flakeDirections[i] * glHelper.getScaleY(), -flakePositions[i] * glHelper.getScaleX());
            // Rotates by the orientation angle minus 3.14159, about a half turn less than
            // buildFlippedRotated uses.
            GlMatrix.rotateX(tempMatrix, overlayMatrix, orientation.getAngleRadians() - 3.14159f);
            GlMatrix.copy(overlayMatrix, flakeMatrices[i]);
        }
    }

    /**
     * Same scaling as buildLandscapeMatrices but with negated offsets and no rotation.
     */
    private void buildRotatedMatrix() {
        GlMatrix.setIdentity(tempMatrix);
        // Choose scaling based on screen orientation
        final Rect rect = glHelper.getFullRect();
        final int w = rect.width();
        final int h = rect.height();
        final float[] scaleFactors =
                w > h
                        ? new float[]{
                        0.5f, 0.5f / glHelper.getAspectRatio(),
                        1.0f}
                        : new float[]{
                        0.5f / glHelper.getAspectRatio(), 0.5f,
                        1.0f};
        GlMatrix.setScale(scaleFactors, baseMatrix);

        // Update transformation matrix for each snowflake
        for (int i = 0; i < FLAKE_COUNT; i++) {
            GlMatrix.translate(baseMatrix, tempMatrix, -flakeDirections[i], -flakePositions[i]);
            GlMatrix.copy(tempMatrix, flakeMatrices[i]);
        }
    }

    /**
     * Same as buildFlippedMatrices, except that the rotation is the orientation angle itself.
     */
    private void buildFlippedRotated() {
        GlMatrix.setIdentity(tempMatrix);
        if (orientation.isLandscape())
            GlMatrix.setCentre(tempMatrix, baseMatrix, 0.5f, 0.5f / glHelper.getAspectRatio());
        else
            GlMatrix.setCentre(tempMatrix, baseMatrix, 0.5f / glHelper.getAspectRatio(), 0.5f);

        // Update transformation matrix for each snowflake
        for (int i = 0; i < FLAKE_COUNT; i++) {
            if (orientation.isLandscape())
                GlMatrix.translate(baseMatrix, tempMatrix, -flakeDirections[i] * glHelper.getScaleX(), -flakePositions[i] * glHelper.getScaleY());
            else
                GlMatrix.translate(baseMatrix, tempMatrix, -flakeDirections[i] * glHelper.getScaleY(), -flakePositions[i] * glHelper.getScaleX());
            GlMatrix.rotateX(tempMatrix, overlayMatrix, orientation.getAngleRadians());
            GlMatrix.copy(overlayMatrix, flakeMatrices[i]);
        }
    }

    /**
     * Strict path: isTransformed() selects buildRotatedMatrix, otherwise buildFlippedRotated.
     */
    private void rotateFlakeMatrices() {
        if (glHelper.isTransformed())
            buildRotatedMatrix();
        else
            buildFlippedRotated();
    }

    /**
     * Called between drawWithBuffers and drawElementsWithTexture so the indexed draw sees these
     * textures and matrices. The position step it may take affects only the next frame, because
     * flakeMatrices were already built earlier in render().
     */
    private void updateFrameState2() throws GlException {
        updateMatrices();
        // The snow layers use units 2 to 4 with REPEAT sampling, and the tmap uses unit 5 with
        // clamp-to-edge.
        GlUtils.bindTexture(2, snowfall1Handle, snowfall1TextureId, GlHelper.TextureType.REPEAT);
        GlUtils.bindTexture(3, snowfall2Handle, snowfall2TextureId, GlHelper.TextureType.REPEAT);
        GlUtils.bindTexture(4, snowfall3Handle, snowfall3TextureId, GlHelper.TextureType.REPEAT);
        GlUtils.bindTexture(5, tmapTextureHandle, tmapTextureId, GlHelper.TextureType.CLAMP_TO_EDGE);
        // Upload each flake layer's matrix
        for (int i = 0; i < FLAKE_COUNT; i++) {
            GlUtils.setUniformMatrix(overlayMatrixHandles[i], 1, false, flakeMatrices[i], 0);
        }
    }

    /**
     * Compares the tick count only against zero, so three pending ticks still give a single step.
     */
    private void updateMatrices() {
        if (frameTimer.consumeTicks(false) > 0)
            updateFrameState();
    }

    /**
     * The first call only draws the source through filter and returns, skipping matrix building
     * and the overlay. Strict draws the source before the overlay quad; non-strict draws the quad
     * first and the source after activateRendering.
     */
    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                       float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                       boolean strict) throws GlException {
        if (!initialized) {
            initialized = true;
            glHelper.setupOffscreen(true, (rotation == 90 || rotation == 270));
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            return;
        }

        if (strict) {
            rotateFlakeMatrices();
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();

            // An overlayTexture of -1 means none; both guards share this check, so setupTexture
            // and releaseFramebuffer run as a pair.
            if (overlayTexture > -1)
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);

            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            updateFrameState2();
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);

            if (overlayTexture > -1)
                glHelper.releaseFramebuffer();

        } else {
            buildPortraitMatrices();
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            updateFrameState2();
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            glHelper.activateRendering();
            if (overlayTexture > -1)
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            if (overlayTexture > -1)
                glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean prepare() {
        // Returns false if the base prepare fails or loading throws; the timer then stays
        // unstarted.
        if (super.prepare()) {
            try {
                loadFrameTexture();
                frameTimer.start();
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
        GlUtils.deleteTexture(snowfall1TextureId);
        GlUtils.deleteTexture(snowfall2TextureId);
        GlUtils.deleteTexture(snowfall3TextureId);
        GlUtils.deleteTexture(tmapTextureId);
    }
}
