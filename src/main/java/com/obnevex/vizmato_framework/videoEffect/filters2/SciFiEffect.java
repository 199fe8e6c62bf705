/*
 * Renders the wrapped filter together with a sci-fi overlay pass that samples an overlay texture,
 * a wheel or hexagon texture chosen by orientation, and a tmap. Each draw first advances spinAngle
 * from elapsed wall-clock time. One of the transform builders then writes a 4x4 matrix into the
 * shared resultMatrix field, and bindTextures uploads it as uOverlay3TextureMatrix; the builders'
 * return values are ignored. The isPreDraw argument selects the phase builder and draws the
 * wrapped filter before the overlay, while the other path draws the overlay first. init must
 * succeed before draw, since it loads the textures and uniform locations that draw binds.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import android.graphics.Rect;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class SciFiEffect
        extends OverlayEffect {

    /**
     * Uniform locations for program.programId, filled in by loadTextures during init.
     */
    private int textureTMLocation;
    private int texture0Location;
    private int texture3Location;
    private int overlay3MatrixLocation;
    private int overlay1MatrixLocation;

    /**
     * Texture ids created in loadTextures and deleted in release; wheel and hexagon share texture
     * unit 5 and are chosen per draw by orientation.
     */
    private int overlayTexture;
    private int wheelTexture;
    private int hexagonTexture;
    private int tmapTexture;


    /**
     * Scratch matrices shared by every transform builder and by bindTextures; resultMatrix carries
     * the overlay matrix from a builder to the uniform upload, so a builder must run before
     * bindTextures in each pass.
     */
    private final float[] resultMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] baseMatrix = new float[16];

    /**
     * spinAngle is in radians and grows with elapsed time; flipped is true while
     * buildAnimatedTransform's half-turn shift is applied to it.
     */
    private float spinAngle = 0;
    /**
     * -1 means no tick has been timed yet.
     */
    private long lastTimeMillis = -1;
    private boolean flipped = false;

    /**
     * spinAngle only changes on calls where this timer's tick() returns true.
     */
    private final FrameTimer timer = FrameTimer.fromFps(30);

    private final float[] identityMatrix = new float[16];

    SciFiEffect(GlHelper glHelper) {
        super(406, glHelper);
        MatrixUtils.setIdentityMatrix(identityMatrix);
    }

    /**
     * If the timer ticks here, this stores the start time, so the first timed step adds no
     * rotation.
     */
    private void startAnimation() { advanceRotation(); }

    /**
     * Must run after super.init, because the uniform lookups read program.programId.
     */
    private void loadTextures() throws GlException {
        overlayTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.scifi_overlay);
        wheelTexture = ResourceLoader.loadTextureId(R.drawable.scifi_wheel);
        hexagonTexture = ResourceLoader.loadTextureId(R.drawable.scifi_hexagon);
        tmapTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.scifi_tmap);

        textureTMLocation = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
        texture0Location = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        texture3Location = GlTextureHelper.getUniformLocation(program.programId, "sTexture3");
        overlay3MatrixLocation = GlTextureHelper.getUniformLocation(program.programId, "uOverlay3TextureMatrix");
        overlay1MatrixLocation = GlTextureHelper.getUniformLocation(program.programId, "uOverlay1TextureMatrix");
    }


    /**
     * A flipped helper gets the fixed, non-spinning transform; otherwise the spinning one is built
     * into resultMatrix.
     */
    private float[] buildTransform() {
        if(glHelper.isFlipped())
            return buildLandscapeTransform();

        return buildAnimatedTransform();
    }

    /**
     * Composes a rotation of about -π, a mirrored scale (negative x) with the aspect ratio on the
     * longer side, and a translation by minus the offsets. Example: a 1920x1080 rect uses scale
     * (-3.7*aspect, 3.7) and shifts by (-0.7, -0.5); a taller rect swaps the aspect factor and the
     * offsets. spinAngle and flipped are left untouched.
     */
    private float[] buildLandscapeTransform() {
        MatrixUtils.setIdentityMatrix(baseMatrix);
        MatrixUtils.setIdentityMatrix(tempMatrix);

        //rotate 180 degree
        rotateMatrix(tempMatrix, baseMatrix, -3.14159f);

        //resize to fit width
        Rect fullRect = glHelper.getFullRect();
        if(fullRect.width() > fullRect.height()) {
            float[] scaleFactor = new float[]{
                    -3.7f * glHelper.getAspectRatio(), 3.7f, 1};
            MatrixUtils.setScaleMatrix(scaleFactor, tempMatrix);
            MatrixUtils.multiplyMatrices(baseMatrix, tempMatrix, resultMatrix);

            // translateMatrix writes its product into tempMatrix, not resultMatrix.
            translateMatrix(resultMatrix, tempMatrix, 0.7f, 0.5f);
        }
        else {
            float[] scaleFactor = new float[]{
                    -3.7f, 3.7f * glHelper.getAspectRatio(), 1};
            MatrixUtils.setScaleMatrix(scaleFactor, tempMatrix);
            MatrixUtils.multiplyMatrices(baseMatrix, tempMatrix, resultMatrix);

            translateMatrix(resultMatrix, tempMatrix, 0.5f, 0.7f);
        }

        MatrixUtils.copyMatrix(tempMatrix, resultMatrix);

        return resultMatrix;
    }

    /**
     * Composes Rz(spin or half turn) * scale * translate(-scaleW, -scaleH) * Rz(orientation angle)
     * into resultMatrix. Scale and offsets are multiplied by the helper's sizer width and height,
     * so with both sizers at 1 a landscape frame gets the same 0.7 and 0.5 offsets as
     * buildLandscapeTransform.
     */
    private float[] buildAnimatedTransform() {
        MatrixUtils.setIdentityMatrix(baseMatrix);
        MatrixUtils.setIdentityMatrix(tempMatrix);

        // shift the rotation by half a turn when entering this mode
        if (!flipped) {
            // Example: spinAngle 1.0 becomes 1.0 - 3.14159 + 0.1 = -2.04159 on the first call
            // after a phase draw; later calls skip this until buildPhaseTransform clears flipped.
            spinAngle = spinAngle - 3.14159f + 0.1f;
            flipped = true;
        }

        float scaleW = 0, scaleH = 0;
        // Only the landscape branch spins with spinAngle; portrait uses a fixed half turn.
        if(orientation.isLandscape()) {
            rotateMatrix(tempMatrix, baseMatrix, spinAngle);
            float[] scaleFactor = new float[]{
                    -3.7f * glHelper.getAspectRatio(), 3.7f, 1};
            scaleFactor[0] *= glHelper.getSizerWidth();
            scaleFactor[1] *= glHelper.getSizerHeight();

            MatrixUtils.setScaleMatrix(scaleFactor, tempMatrix);
            scaleW = glHelper.getSizerWidth() * 0.7f;
            scaleH = glHelper.getSizerHeight() * 0.5f;
        }
        else {
            rotateMatrix(tempMatrix, baseMatrix, -3.14159f);
            float[] scaleFactor = new float[] { -3.7f , 3.7f * glHelper.getAspectRatio(), 1};
            // Portrait swaps which sizer dimension feeds each axis, matching the swapped offsets
            // below.
            scaleFactor[0] *= glHelper.getSizerHeight();
            scaleFactor[1] *= glHelper.getSizerWidth();


            MatrixUtils.setScaleMatrix(scaleFactor, tempMatrix);
            scaleW = glHelper.getSizerHeight() * 0.5f;
            scaleH = glHelper.getSizerWidth() * 0.7f;
        }

        MatrixUtils.multiplyMatrices(baseMatrix, tempMatrix, resultMatrix);

        translateMatrix(resultMatrix, tempMatrix, scaleW, scaleH);

        // The orientation rotation is applied last, after the translation.
        rotateMatrix(tempMatrix, resultMatrix, orientation.getAngle());

        return resultMatrix;
    }

    /**
     * Used for pre-draw passes; buildPortraitFlipTransform relies on baseMatrix and tempMatrix
     * being reset to identity here.
     */
    private float[] buildPhaseTransform() {
        MatrixUtils.setIdentityMatrix(baseMatrix);
        MatrixUtils.setIdentityMatrix(tempMatrix);


        // undo the half-turn shift applied by buildAnimatedTransform()
        if (flipped) {
            flipped = false;
            // Round trip example: -2.04159 + 3.14159 + 0.1 = 1.2, so leaving and re-entering the
            // animated mode leaves spinAngle 0.2 rad above its earlier 1.0.
            spinAngle = spinAngle + 3.14159f + 0.1f;
        }

        if(glHelper.isFlipped())
            buildLandscapeFlipTransform();
        else
            buildPortraitFlipTransform();

        return resultMatrix;
    }

    /**
     * Unlike buildLandscapeTransform, there is no rotation and no mirroring: x scale is positive
     * and the y offset is negated, so the shift is (-0.7, +0.5) for a wide rect or (-0.5, +0.7)
     * for a tall one.
     */
    private void buildLandscapeFlipTransform() {
        MatrixUtils.setIdentityMatrix(baseMatrix);
        MatrixUtils.setIdentityMatrix(tempMatrix);

        float[] scaleFactor;
        Rect fullRect = glHelper.getFullRect();
        if(fullRect.width() > fullRect.height()) {
            scaleFactor = new float[]{ 3.7f*glHelper.getAspectRatio(), 3.7f, 1};
            MatrixUtils.setScaleMatrix(scaleFactor, tempMatrix);
            MatrixUtils.multiplyMatrices(baseMatrix, tempMatrix, resultMatrix);

            translateMatrix(resultMatrix, tempMatrix, 0.7f, -0.5f);
        }
        else {
            scaleFactor = new float[]{ 3.7f, 3.7f*glHelper.getAspectRatio(), 1};
            MatrixUtils.setScaleMatrix(scaleFactor, tempMatrix);
            MatrixUtils.multiplyMatrices(baseMatrix, tempMatrix, resultMatrix);

            translateMatrix(resultMatrix, tempMatrix, 0.5f, -0.7f);
        }

        MatrixUtils.copyMatrix(tempMatrix, resultMatrix);
    }

    /**
     * Landscape orientation spins by spinAngle, while portrait leaves baseMatrix as identity, so
     * there is no spin. Unlike buildAnimatedTransform, sizer width and height are not applied.
     */
    private void buildPortraitFlipTransform() {
        float[] scaleFactor;
        if(orientation.isLandscape()) {
            rotateMatrix(tempMatrix, baseMatrix, spinAngle);
            scaleFactor = new float[]{3.7f * glHelper.getAspectRatio(), 3.7f, 1};
            MatrixUtils.setScaleMatrix(scaleFactor, tempMatrix);
            MatrixUtils.multiplyMatrices(baseMatrix, tempMatrix, resultMatrix);

            translateMatrix(resultMatrix, tempMatrix, 0.7f, -0.5f);
        }
        else {
            scaleFactor = new float[]{3.7f, 3.7f * glHelper.getAspectRatio(), 1};
            MatrixUtils.setScaleMatrix(scaleFactor, tempMatrix);
            MatrixUtils.multiplyMatrices(baseMatrix, tempMatrix, resultMatrix);

            translateMatrix(resultMatrix, tempMatrix, 0.5f, -0.7f);
        }
        rotateMatrix(tempMatrix, resultMatrix, orientation.getAngle());
    }


    /**
     * Overwrites finalResult with current * Rz(angle); because finalResult is reset first, it must
     * not be the same array as current. A new 16-float array is allocated on every call.
     */
    public static void rotateMatrix(float[] current, float[] finalResult, float angleInRadians) {
        MatrixUtils.setIdentityMatrix(finalResult);

        float[] newRot = new float[16];
        MatrixUtils.setRotateZMatrix(angleInRadians, newRot);
        MatrixUtils.multiplyMatrices(current, newRot, finalResult);
    }



    /**
     * Binds the overlay to unit 2, the wheel or hexagon to unit 5 and the tmap to unit 6, then
     * uploads resultMatrix as the last builder left it. Afterwards tempMatrix and baseMatrix hold
     * the overlay 1 matrix, not builder state.
     */
    private void bindTextures() throws GlException {

        GlTextureHelper.bindTextureUnit(2, texture0Location, overlayTexture, GlHelper.TextureType.LINEAR);

        if(orientation.isLandscape())
            GlTextureHelper.bindTextureUnit(5, texture3Location, wheelTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        else
            GlTextureHelper.bindTextureUnit(5, texture3Location, hexagonTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

        GlTextureHelper.bindTextureUnit(6, textureTMLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

        GlTextureHelper.setUniformMatrix4(overlay3MatrixLocation, 1, false, resultMatrix, 0);

        // Overlay 1 is scaled vertically to 0.5 in landscape and 0.7 in portrait, then rotated by
        // the orientation angle.
        float[] scaleMatrix;
        if(orientation.isLandscape())
            scaleMatrix = new float[]{ 1, 0.5f, 1};
        else
            scaleMatrix = new float[]{ 1, 0.7f, 1};

        MatrixUtils.setIdentityMatrix(tempMatrix);
        MatrixUtils.setIdentityMatrix(baseMatrix);
        MatrixUtils.setScaleMatrix(scaleMatrix, tempMatrix);
        rotateMatrix(tempMatrix, baseMatrix, orientation.getAngle());
        GlTextureHelper.setUniformMatrix4(overlay1MatrixLocation, 1, false, baseMatrix, 0);
    }


    /**
     * Writes result * T(-x, -y, 0) into transMatrix; result is only read. Offsets are negated, so
     * x = 0.7 shifts by -0.7.
     */
    public static void translateMatrix(float[] result, float[] transMatrix, float x, float y) {
        float[] newRot = new float[16];
        MatrixUtils.setIdentityMatrix(newRot);
        MatrixUtils.setTranslateMatrix(new float[]{-x, -y, 0}, newRot);
        MatrixUtils.multiplyMatrices(result, newRot, transMatrix);
    }



    /**
     * Adds 0.1 rad per 33 ms elapsed since the previous tick, so 66 ms adds 0.2 rad. The first
     * tick only records the time, giving a zero delta. Calls that do not tick add nothing, and
     * their time is counted in the next tick's delta.
     */
    private void advanceRotation() {
        if(timer.tick()) {

            if(lastTimeMillis == -1)
                lastTimeMillis = System.currentTimeMillis();

            long deltaTime = System.currentTimeMillis() - lastTimeMillis;

            spinAngle += (0.1f * deltaTime) / 33;
            lastTimeMillis = System.currentTimeMillis();
        }
    }

    /**
     * preDraw is the inherited field and isPreDraw is the caller's argument; they are separate
     * flags.
     */
    @Override
    public void draw(final float[] mvpMatrix,
                     final FloatBuffer pVertexBuffer, int coordsPerVertex, int vertexStride,
                     final float[] texMatrix, final FloatBuffer pTexCoordBuffer, int coordsPerTex, int texStride,
                     boolean isPreDraw) throws GlException {

        advanceRotation();


        {
            // The first draw on this instance renders only the wrapped filter; when the helper is
            // not flipped, it returns here without an overlay pass for that call.
            if(!preDraw) {
                preDraw = true;
                // The second flag is true only for rotations of 90 or 270.
                glHelper.setupRenderTarget(true, (rotation == 90 || rotation == 270));
                // Draw textures
                filter.draw(mvpMatrix, pVertexBuffer, coordsPerVertex, vertexStride, texMatrix, pTexCoordBuffer, coordsPerTex, texStride);

                glHelper.activateViewport();


                if(!glHelper.isFlipped())
                    return;
            }



            // The wrapped filter is drawn before the overlay. buildPhaseTransform's return value
            // is ignored because bindTextures reads resultMatrix directly.
            if(isPreDraw) {

                buildPhaseTransform();

                glHelper.setupRenderTarget(true, (rotation == 90 || rotation == 270));
                // Draw textures
                filter.draw(mvpMatrix, pVertexBuffer, coordsPerVertex, vertexStride, texMatrix, pTexCoordBuffer, coordsPerTex, texStride);

                glHelper.activateViewport();


                // prepareTexture and releaseFramebuffer are paired on the same auxTexture > -1
                // condition.
                if(auxTexture > -1) {
                    glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
                }


                glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
                // Uniforms are bound after the extended buffers are set and before the indexed
                // draw that uses them.
                bindTextures();

                glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.indexCount);


                if(auxTexture > -1){
                    glHelper.releaseFramebuffer();
                }
            }
            else {

                // The overlay pass is drawn first; the wrapped filter follows once the viewport
                // and optional aux texture are set.
                buildTransform();

                glHelper.setupRenderTarget(true, (rotation == 90 || rotation == 270));

                glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);

                bindTextures();

                glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.indexCount);

                glHelper.activateViewport();


                if(auxTexture > -1) {
                    glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
                }


                filter.draw(mvpMatrix, pVertexBuffer, coordsPerVertex, vertexStride, texMatrix, pTexCoordBuffer, coordsPerTex, texStride);

                if(auxTexture > -1){
                    glHelper.releaseFramebuffer();
                }
            }

        }
    }


    @Override
    public boolean init() {

        if (!super.init()) {
            return false;
        }

        try {
            // Any GlException from loading makes init return false after printing the stack trace.
            loadTextures();
        }
        catch (GlException exception) {
            exception.printStackTrace();
            return false;
        }

        // The rotation clock starts only after the textures load.
        startAnimation();
        return true;
    }

    @Override
    public void release() {
        // Base resources are released first, then the four textures created in loadTextures.
        super.release();
        GlTextureHelper.deleteTexture(overlayTexture);
        GlTextureHelper.deleteTexture(wheelTexture);
        GlTextureHelper.deleteTexture(hexagonTexture);
        GlTextureHelper.deleteTexture(tmapTexture);
    }

}
