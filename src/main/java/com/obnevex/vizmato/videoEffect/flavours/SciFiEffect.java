/*
 * Draws an animated sci-fi overlay together with the video frame. Each render call advances a
 * time-driven angle, builds one overlay texture matrix in shared scratch arrays, and then draws
 * the source frame with filter and the overlay quad with overlayFrame. The order of those draws
 * depends on whether the call is the first one, a sampling entry or a regular frame. render relies
 * on the textures and uniform handles that prepare loads, and release deletes those textures. A
 * rotated flag and shifts of about π to angle track which matrix path the previous frame took.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import android.graphics.Rect;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class SciFiEffect extends FlavourBase {

    /**
     * Radians. updateTimer raises it with elapsed time, and it shifts by about π whenever
     * rendering switches between buildRotatedMatrix and updateAndBuildMatrix; only the landscape
     * branches read it.
     */
    private float angle = 0;
    /**
     * -1 means no tick has been seen yet, so the first tick only records the time.
     */
    private long lastTimeMillis = -1;
    /**
     * True after buildRotatedMatrix has subtracted π from angle, and until updateAndBuildMatrix
     * adds it back, so each shift is applied once per switch.
     */
    private boolean rotated = false;
    private final FrameTimer frameTimer = FrameTimer.fromFps(30);

    private int texture0Handle;
    private int overlayTexture4;

    private int overlay3MatrixHandle;
    private int overlay1MatrixHandle;

    private int wheelTexture;
    private int tmapTexture;
    private int hexagonTexture;
    private int tmapHandle;
    private int texture3Handle;
    private final float[] identityMatrix = new float[16];
    /**
     * Shared scratch: the builders reset baseMatrix and tempMatrix, or rely on their caller having
     * done so, and leave their answer here for releaseWishTexture to upload.
     */
    private final float[] resultMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] baseMatrix = new float[16];

    SciFiEffect(GlHelper helper) {
        super(406, helper);
        GlMatrix.setIdentity(identityMatrix);
    }

    /**
     * Only advances the angle; prepare calls it once during setup.
     */
    private void updateMatrices() {
        updateTimer();
    }

    /**
     * Loads the four drawables that release later deletes and caches the sampler and matrix
     * uniform locations of overlayFrame's program.
     */
    private void loadFrameTexture() throws GlException {
        overlayTexture4 = GlUtils.loadTexture(R.drawable.scifi_overlay);
        wheelTexture = GlUtils.loadTextureRaw(R.drawable.scifi_wheel);
        hexagonTexture = GlUtils.loadTextureRaw(R.drawable.scifi_hexagon);
        tmapTexture = GlUtils.loadTexture(R.drawable.scifi_tmap);

        tmapHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");

        texture0Handle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");
        texture3Handle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture3");
        overlay3MatrixHandle = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlay3TextureMatrix");
        overlay1MatrixHandle = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlay1TextureMatrix");
    }

    /**
     * Matrix for the regular render path: a fixed layout when glHelper reports a transform,
     * otherwise the angle-driven one; render ignores the return value and uses resultMatrix.
     */
    private float[] updateFade() {
        return glHelper.isTransformed() ? loadWishTexture() : buildRotatedMatrix();
    }

    /**
     * Static layout rotated by -π, with a negative x scale of 3.7 and the aspect ratio applied to
     * the longer axis of the full rect.
     */
    private float[] loadWishTexture() {

        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(tempMatrix);

        rotateMatrix(tempMatrix, baseMatrix, -3.14159f);

        Rect targetRect = glHelper.getFullRect();

        // A square rect takes the else branch because width must strictly exceed height. For
        // example, aspect ratio 1.5 in landscape gives scale (-5.55, 3.7) and a translateMatrix
        // shift of (-0.7, -0.5).
        if (targetRect.width() > targetRect.height()) {
            GlMatrix.scale(new float[]{-3.7f * glHelper.getAspectRatio(), 3.7f, 1.0f}, tempMatrix);
            GlMatrix.multiply(baseMatrix, tempMatrix, resultMatrix);
            translateMatrix(resultMatrix, tempMatrix, 0.7f, 0.5f);
        } else {
            GlMatrix.scale(new float[]{-3.7f, 3.7f * glHelper.getAspectRatio(), 1.0f}, tempMatrix);
            GlMatrix.multiply(baseMatrix, tempMatrix, resultMatrix);
            translateMatrix(resultMatrix, tempMatrix, 0.5f, 0.7f);
        }

        GlMatrix.copy(tempMatrix, resultMatrix);

        return resultMatrix;
    }

    private float[] buildRotatedMatrix() {

        // Despite its name, rotation holds the x offset for translateMatrix and shadows the
        // rotation field that render compares with 90 and 270.
        float rotation = 0.0f;
        float y = 0.0f;
        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(tempMatrix);

        // On the first call after the sampling path, angle moves by -π+0.1; for example, 1.0
        // becomes -2.04159, and updateAndBuildMatrix later turns that into 1.2.
        if (!rotated) {
            rotated = true;
            angle -= 3.14159f;
            angle += 0.1f;
        }

        // Landscape spins by the time-driven angle, while portrait stays at a fixed -π. In
        // portrait the glHelper scale factors swap axes, and the offsets become (0.5, 0.7) instead
        // of (0.7, 0.5).
        if (orientation.isLandscape()) {

            rotateMatrix(tempMatrix, baseMatrix, angle);
            float[] scale = new float[]{-3.7f * glHelper.getAspectRatio(), 3.7f, 1.0f};
            scale[0] *= glHelper.getScaleX();
            scale[1] *= glHelper.getScaleY();
            GlMatrix.scale(scale, tempMatrix);
            rotation = 0.7f * glHelper.getScaleX();
            y = 0.5f * glHelper.getScaleY();
        } else {
            rotateMatrix(tempMatrix, baseMatrix, -3.14159f);
            float[] scale = new float[]{-3.7f, 3.7f * glHelper.getAspectRatio(), 1.0f};
            scale[0] *= glHelper.getScaleY();
            scale[1] *= glHelper.getScaleX();
            GlMatrix.scale(scale, tempMatrix);

            rotation = 0.5f * glHelper.getScaleY();
            y = 0.7f * glHelper.getScaleX();
        }

        // resultMatrix = rotation*scale, then tempMatrix = resultMatrix*translation(-rotation,
        // -y), and finally resultMatrix = tempMatrix rotated by the orientation angle.
        GlMatrix.multiply(baseMatrix, tempMatrix, resultMatrix);
        translateMatrix(resultMatrix, tempMatrix, rotation, y);
        rotateMatrix(tempMatrix, resultMatrix, orientation.getAngleRadians());
        return resultMatrix;
    }

    /**
     * Matrix for the sampling path; render ignores the return value and relies on resultMatrix
     * being filled before releaseWishTexture.
     */
    private float[] updateAndBuildMatrix() {

        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(tempMatrix);

        // Undoes buildRotatedMatrix's -π and adds another 0.1, so a round trip between the two
        // paths nets +0.2 on top of the timer.
        if (rotated) {
            rotated = false;
            angle += 3.14159f;
            angle += 0.1f;
        }

        if (glHelper.isTransformed()) {
            loadBannerTexture();
        } else {
            initGlHandles();
        }

        return resultMatrix;
    }

    /**
     * Same as loadWishTexture but without the -π rotation or the negative x scale; the negative y
     * offset makes the shift (-0.7, +0.5) in landscape and (-0.5, +0.7) otherwise.
     */
    private void loadBannerTexture() {

        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(tempMatrix);

        Rect targetRect = glHelper.getFullRect();
        if (targetRect.width() > targetRect.height()) {
            GlMatrix.scale(new float[]{3.7f * glHelper.getAspectRatio(), 3.7f, 1.0f}, tempMatrix);
            GlMatrix.multiply(baseMatrix, tempMatrix, resultMatrix);
            translateMatrix(resultMatrix, tempMatrix, 0.7f, -0.5f);
        } else {
            GlMatrix.scale(new float[]{3.7f, 3.7f * glHelper.getAspectRatio(), 1.0f}, tempMatrix);
            GlMatrix.multiply(baseMatrix, tempMatrix, resultMatrix);
            translateMatrix(resultMatrix, tempMatrix, 0.5f, -0.7f);
        }

        GlMatrix.copy(tempMatrix, resultMatrix);
    }

    /**
     * The portrait branch multiplies baseMatrix without setting it, so this depends on
     * updateAndBuildMatrix having reset baseMatrix and tempMatrix first.
     */
    private void initGlHandles() {

        if (orientation.isLandscape()) {
            rotateMatrix(tempMatrix, baseMatrix, angle);
            GlMatrix.scale(new float[]{3.7f * glHelper.getAspectRatio(), 3.7f, 1.0f}, tempMatrix);
            GlMatrix.multiply(baseMatrix, tempMatrix, resultMatrix);
            translateMatrix(resultMatrix, tempMatrix, 0.7f, -0.5f);
        } else {
            GlMatrix.scale(new float[]{3.7f, 3.7f * glHelper.getAspectRatio(), 1.0f}, tempMatrix);
            GlMatrix.multiply(baseMatrix, tempMatrix, resultMatrix);
            translateMatrix(resultMatrix, tempMatrix, 0.5f, -0.7f);
        }

        rotateMatrix(tempMatrix, resultMatrix, orientation.getAngleRadians());
    }

    // src = dest * rotationZ(rotateAngle)
    public static void rotateMatrix(float[] dest, float[] src, float rotateAngle) {
        // src is overwritten before dest is read, so passing the same array as dest and src would
        // leave only the rotation.
        GlMatrix.setIdentity(src);

        float[] rotateMatrix = new float[16];
        GlMatrix.rotateZ(rotateAngle, rotateMatrix);
        GlMatrix.multiply(dest, rotateMatrix, src);
    }

    /**
     * Binds the textures to units 2, 5 and 6 and uploads both overlay matrices; it reuses
     * tempMatrix and baseMatrix, so only resultMatrix must already hold this frame's builder
     * output.
     */
    private void releaseWishTexture() throws GlException {
        GlUtils.bindTexture(2, texture0Handle, overlayTexture4, GlHelper.TextureType.LINEAR);

        // Landscape puts the wheel drawable on unit 5, and portrait puts the hexagon drawable
        // there.
        if (orientation.isLandscape())
            GlUtils.bindTexture(5, texture3Handle, wheelTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        else
            GlUtils.bindTexture(5, texture3Handle, hexagonTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

        GlUtils.bindTexture(6, tmapHandle, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

        GlUtils.setUniformMatrix(overlay3MatrixHandle, 1, false, resultMatrix, 0);

        GlMatrix.setIdentity(tempMatrix);
        GlMatrix.setIdentity(baseMatrix);

        // A y scale of 0.7 in portrait and 0.5 in landscape matches the y offsets the builders use
        // for those layouts.
        float[] scale = !orientation.isLandscape() ? new float[]{1.0f, 0.7f, 1.0f} :
                new float[]{1.0f, 0.5f, 1.0f};
        GlMatrix.scale(scale, tempMatrix);
        // Mirrored but not inverted orientations add a quarter turn (1.570795, half of 3.14159) to
        // the overlay 1 rotation.
        if (!orientation.isInverted() && orientation.isMirrored()) {
            rotateMatrix(tempMatrix, baseMatrix, orientation.getAngleRadians() + 1.570795f);
        } else {
            rotateMatrix(tempMatrix, baseMatrix, orientation.getAngleRadians());
        }

        GlUtils.setUniformMatrix(overlay1MatrixHandle, 1, false, baseMatrix, 0);
    }

    // src = dest * translation(-tx, -ty)
    public static void translateMatrix(float[] dest, float[] src, float tx, float ty) {
        float[] tempMatrix = new float[16];
        GlMatrix.setIdentity(tempMatrix);
        // The offsets are negated, so a call with (0.7, -0.5) shifts by (-0.7, 0.5).
        GlMatrix.translate(new float[]{-tx, -ty, 0.0f}, tempMatrix);
        GlMatrix.multiply(dest, tempMatrix, src);
    }

    // Advances the rotation angle by the elapsed time whenever the timer ticks
    private void updateTimer() {
        // Angle rises 0.1 per 33 ms elapsed; for example, 66 ms since the last tick adds 0.2.
        if(frameTimer.hasFrameAdvanced()) {
            if(lastTimeMillis == -1)
                lastTimeMillis = System.currentTimeMillis();
            angle += 0.1f * (System.currentTimeMillis() - lastTimeMillis) / 33;
            lastTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void render(
            float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
            int vertexCount,
            float[] texMatrix, FloatBuffer texBuffer,
            int textureId, int texStride,
            boolean samplingEntry
    ) throws GlException {
        updateTimer();
        // The first call only draws the source frame offscreen, without any overlay;
        // setupOffscreen's flag is true when rotation is 90 or 270.
        if (!initialized) {
            initialized = true;
            glHelper.setupOffscreen(
                    true,
                    rotation == 90 || rotation == 270
            );

            filter.draw(
                    mvpMatrix,
                    vertexBuffer,
                    vertexOffset,
                    vertexCount,
                    texMatrix,
                    texBuffer,
                    textureId,
                    texStride
            );

            glHelper.activateRendering();
        } else if (samplingEntry) {
            // Sampling path: the source frame is drawn first, and after activateRendering the
            // overlay quad and the indexed overlay draw follow.
            updateAndBuildMatrix();
            glHelper.setupOffscreen(
                    true,
                    rotation == 90 || rotation == 270
            );

            filter.draw(
                    mvpMatrix,
                    vertexBuffer,
                    vertexOffset,
                    vertexCount,
                    texMatrix, texBuffer,
                    textureId,
                    texStride
            );

            glHelper.activateRendering();

            // setup scene or decor
            if(overlayTexture > -1)
                glHelper.setupTexture(
                        overlayTexture,
                        rotation == 90 || rotation == 270
                );

            // setupTexture above and releaseFramebuffer below share the same overlayTexture > -1
            // check, so they are always paired.
            glHelper.drawWithBuffers(
                    overlayFrame,
                    overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer,
                    vertexCount, texStride
            );

            // Must come after the matrix build so resultMatrix is current, and before the indexed
            // overlayFrame draw.
            releaseWishTexture();
            glHelper.drawElementsWithTexture(
                    overlayFrame,
                    overlayBounds.indexBuffer,
                    overlayBounds.indexCount
            );
            if(overlayTexture > -1)
                glHelper.releaseFramebuffer();
        } else {
            // Build the overlay matrix for this frame
            updateFade();
            // render scene to texture
            glHelper.setupOffscreen(
                    true,
                    rotation == 90 || rotation == 270
            );

            // The regular path reverses the order: both overlay draws go offscreen first, and
            // filter draws the source frame only after activateRendering.
            glHelper.drawWithBuffers(
                    overlayFrame,
                    overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer,
                    vertexCount, texStride
            );
            releaseWishTexture();
            glHelper.drawElementsWithTexture(
                    overlayFrame,
                    overlayBounds.indexBuffer,
                    overlayBounds.indexCount
            );
            glHelper.activateRendering();
            // setup scene or decor
            if(overlayTexture > -1)
                glHelper.setupTexture(
                        overlayTexture,
                        rotation == 90 || rotation == 270
                );

            filter.draw(
                    mvpMatrix,
                    vertexBuffer,
                    vertexOffset,
                    vertexCount,
                    texMatrix,
                    texBuffer,
                    textureId,
                    texStride
            );
            if(overlayTexture > -1)
                glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean prepare() {
        // Returns false without loading anything if the base setup fails; a GlException while
        // loading also returns false, after its stack trace is printed.
        if (!super.prepare()) return false;
        try {
            loadFrameTexture();
            updateMatrices();
            frameTimer.start();
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        super.release();
        // Deletes the four textures from loadFrameTexture after the base class has released its
        // own resources.
        GlUtils.deleteTexture(overlayTexture4);
        GlUtils.deleteTexture(wheelTexture);
        GlUtils.deleteTexture(hexagonTexture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
