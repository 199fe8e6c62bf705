/*
 * Draws an animated glitch overlay over the filtered video frame, using shader uniforms, a noise
 * texture and three frame-by-frame bitmap sequences (smoke, light leak, face). prepare looks up
 * the uniform locations, loads the fixed textures and the sequence file names, then starts the
 * effect clock. After a first render call that only draws the filter, each render runs
 * updateFrame2: once per new clock frame it swaps in the sequence textures, randomizes the noise
 * rotation and sets glitchData. bindUniforms then rebuilds the overlay matrices for the current
 * orientation and uploads every uniform and texture. Sequence frames outside their range fall back
 * to one shared transparent texture.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import android.graphics.Rect;

import app.audio.TimeKeeper;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.DefaultOrientationHelper;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.OrientationHelper;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

class GlitchFlavour extends FlavourBase {
    private long lastFrameTime;
    private int transparentTexture;
    private int lightLeakTexture;
    private int faceTexture;
    private int smokeTexture;
    private int noiseTexture;
    private int orientationHandle;
    private int glitchDataHandle;
    private int overlayMatrixTopHandle;
    private int overlayMatrixCentreHandle;
    private int noiseOverlayMatrixHandle;
    private int textureLLHandle;
    private int textureCentreHandle;
    private int noiseTextureHandle;
    private int texture0Handle;
    private ArrayList<String> smokeFrames;
    private ArrayList<String> lightLeakFrames;
    private ArrayList<String> faceFrames;
    private final ArrayList<Integer> glitchFrameIndicesA = new ArrayList<>(Arrays.asList(327, 328, 330, 331, 337, 338, 340, 341));
    private final ArrayList<Integer> glitchFrameIndicesB = new ArrayList<>(Arrays.asList(2, 3, 4, 116, 117, 118, 216, 217, 218, 528, 529, 530));
    private final float []glitchData = new float[9];
    private float []overlayMatrix = new float[16];
    private float []overlayMatrixCentre = new float[16];
    private float []tempMatrix = new float[16];
    private float []tempMatrix2 = new float[16];
    private float []noiseMatrix = new float[16];
    private final FrameTimer effectClock = FrameTimer.fromFps(25);
    private final Random random = new Random();
    private final OrientationHelper orientationHelper = new DefaultOrientationHelper();

    GlitchFlavour(GlHelper glHelper) {
        super(411, glHelper);
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            effectClock.setStartTime(TimeKeeper.getInstance().getStartTimeSeconds());
        }
    }

    @Override
    public boolean prepare() {
        if (!super.prepare()) {
            return false;
        }
        try {
            loadWishTexture();
            effectClock.start();
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean realtime) throws GlException {
        if(!initialized){
            initialized = true;
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            return;
        }
        updateFrame2();

        if(realtime) {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            if(overlayTexture > -1)
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            // The realtime flag passed on here depends on whether an overlay texture is set, not
            // on the render mode itself.
            bindUniforms(overlayTexture > -1);
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            if(overlayTexture > -1)
                glHelper.releaseFramebuffer();
        }
        else {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            bindUniforms(false);
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            glHelper.activateRendering();
            if(overlayTexture > -1)
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            if(overlayTexture > -1)
                glHelper.releaseFramebuffer();
        }
    }

    /**
     * updateMatrices must run before loadFrameTexture, because loadFrameTexture rotates and
     * translates the matrices it just rebuilt. Only after both are the matrices uploaded.
     * Direction is 0 only for a mirrored portrait orientation and 1 in every other case. Textures
     * use units 2, 3, 4 and 6.
     */
    private void bindUniforms(boolean realtime) throws GlException {
        updateMatrices(realtime);
        loadFrameTexture();
        int direction = orientation.isPortrait() && orientation.isMirrored() ? 0 : 1;
        GlUtils.setUniform1i(orientationHandle, direction);
        GlUtils.setUniform1fv(glitchDataHandle, 9, glitchData, 0);
        GlUtils.setUniformMatrix4fv(overlayMatrixTopHandle, 1, false, overlayMatrix, 0);
        GlUtils.bindTexture(2, textureLLHandle, lightLeakTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

        GlUtils.setUniformMatrix4fv(overlayMatrixCentreHandle, 1, false, overlayMatrixCentre, 0);
        GlUtils.setUniformMatrix4fv(noiseOverlayMatrixHandle, 1, false, noiseMatrix, 0);
        GlUtils.bindTexture(3, noiseTextureHandle, noiseTexture, GlHelper.TextureType.REPEAT);
        GlUtils.bindTexture(4, textureCentreHandle, faceTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.bindTexture(6, texture0Handle, smokeTexture, GlHelper.TextureType.REPEAT);
    }

    @Override
    public void release() {
        super.release();
        // Frame textures are released while transparentTexture still holds its id. If it were
        // reset to -1 first, a frame texture that points at the transparent texture would no
        // longer match it and would be deleted a second time.
        initGlHandles();
        if(transparentTexture != -1) {
            GlUtils.deleteTexture(transparentTexture);
            transparentTexture = -1;
        }
        GlUtils.deleteTexture(noiseTexture);
    }

    private void randomizeRotation() {
        // The angle is uniform in [0, 2π) radians and is written into noiseMatrix on each new
        // clock frame.
        GlMatrix.setRotation(random.nextFloat() * 6.28319f, noiseMatrix);
    }

    /**
     * Fills three start/end pairs in slots 3–8. Each start is in [0.3, 0.8) and each end is start
     * plus [0.01, 0.11). For example, draws of 0.4 and 0.5 give start 0.5 and end 0.56. Slot 0 is
     * set to 1, slot 1 to [0, 0.5) and slot 2 to [1, 2).
     */
    private void randomizeGlitchData() {
        glitchData[3] = (random.nextFloat() * 0.5f) + 0.3f;
        glitchData[4] = glitchData[3] + ((random.nextFloat() * 0.1f) + 0.01f);
        glitchData[5] = (random.nextFloat() * 0.5f) + 0.3f;
        glitchData[6] = glitchData[5] + ((random.nextFloat() * 0.1f) + 0.01f);
        glitchData[7] = (random.nextFloat() * 0.5f) + 0.3f;
        glitchData[8] = glitchData[7] + ((random.nextFloat() * 0.1f) + 0.01f);
        glitchData[0] = 1;
        glitchData[1] = random.nextFloat() * 0.5f;
        glitchData[2] = random.nextFloat() + 1;
    }

    private void updateFrame2() {
        // The work runs only when the elapsed frame count changes, so repeated renders within one
        // clock frame reuse the same textures and data. The index wraps at 601: a count of 1000
        // gives 399. Smoke gets the raw count because it wraps on its own. The two index lists are
        // disjoint. On list-A frames, only slots 0–4 are overwritten; slots 5–8 keep the last
        // random values.
        long frameCount = effectClock.getElapsedFrames();
        if(frameCount != lastFrameTime) {
            lastFrameTime = frameCount;
            int frameIdx = (int) (lastFrameTime % 601);
            loadSmokeFrame(lastFrameTime);
            loadLightLeakFrame(frameIdx);
            loadFaceFrame(frameIdx);
            randomizeRotation();
            if (glitchFrameIndicesA.contains(frameIdx)) {
                updateMatrices();
            }
            else if (glitchFrameIndicesB.contains(frameIdx)) {
                randomizeGlitchData();
            }
            else {
                glitchData[0] = 0;
            }
        }
    }

    private void loadSmokeFrame(long frameNumber) {
        // Deletes the previous smoke texture before loading the next one. For example, a count of
        // 160 gives entry 10.
        updateFrameState();
        int shortFrameIdx = (int) (frameNumber % 150);
        smokeTexture = loadTexture(smokeFrames, shortFrameIdx, 0, 150);
    }

    private void loadLightLeakFrame(int frameNumber) {
        releaseFrameTextures();
        // Indices 110 to 533 map to list entries 0 to 423; for example, frame 200 loads entry 90.
        // Any other index gets the transparent texture.
        lightLeakTexture = loadTexture(lightLeakFrames, frameNumber, 110, 533);
    }

    private void loadFaceFrame(int frameNumber) {
        releaseFaceTexture();
        // Indices 314 to 357 map to list entries 0 to 43; every other index shows the transparent
        // texture.
        faceTexture = loadTexture(faceFrames, frameNumber, 314, 357);
    }

    /**
     * The range check is inclusive at both ends. For example, frame 320 with start 314 loads
     * uids.get(6). Any exception during loading is printed, and the shared transparent texture is
     * returned instead, so the caller always receives a usable id.
     */
    private int loadTexture(ArrayList<String> uids, int frame, int start, int end) {
        if (frame < start || frame > end) {
            return transparentTexture;
        }
        try {
            return ResourceLoader.loadIdInternal(ResourceLoader.getThemesPath(), uids.get(frame - start), false);
        } catch (Exception e) {
            e.printStackTrace();
            return transparentTexture;
        }
    }

    private void releaseFrameTextures() {
        // The texture is skipped when it is -1 or is the shared transparent texture, so the shared
        // texture survives per-frame swaps. It is reset to -1 after deletion, so it is never
        // deleted twice.
        if (lightLeakTexture != -1 && lightLeakTexture != transparentTexture) {
            GlUtils.deleteTexture(lightLeakTexture);
            lightLeakTexture = -1;
        }
    }

    private void updateFrameState() {
        // This releases the current smoke texture despite the method name. It follows the same -1
        // and transparent-texture rules as the other release helpers.
        if (smokeTexture != -1 && smokeTexture != transparentTexture) {
            GlUtils.deleteTexture(smokeTexture);
            smokeTexture = -1;
        }
    }

    private void releaseFaceTexture() {
        if (faceTexture != -1 && faceTexture != transparentTexture) {
            GlUtils.deleteTexture(faceTexture);
            faceTexture = -1;
        }
    }

    private void initGlHandles() {
        updateFrameState();
        releaseFrameTextures();
        releaseFaceTexture();
    }

    /**
     * The full rect's width and height are swapped in place when needsRotation holds. Realtime
     * sizes from that rect and gives the centre matrix an x scale of 1.0. Otherwise both matrices
     * use the helper's bounds and the same x scale.
     */
    private void updateMatrices(boolean realtime) {
        Rect fullRect = glHelper.getFullRect();
        if (needsRotation(realtime, fullRect)) {
            int w = fullRect.right;
            fullRect.right = fullRect.bottom;
            fullRect.bottom = w;
        }
        if (realtime) {
            orientationHelper.computeForRect(fullRect, orientation);
            glHelper.applyOrientation(orientationHelper.getScaleX(), orientationHelper.getScaleY(), orientation, overlayMatrix);
            glHelper.applyOrientation(1.0f, orientationHelper.getScaleY(), orientation, overlayMatrixCentre);
        }
        else {
            orientationHelper.computeForBounds(glHelper.getBounds(), orientation);
            glHelper.applyOrientationScaled(orientationHelper.getScaleX(), orientation, overlayMatrix);
            glHelper.applyOrientationScaled(orientationHelper.getScaleX(), orientation, overlayMatrixCentre);
        }
    }

    private boolean needsRotation(boolean realtime, Rect full) {
        // True only in realtime, when the orientation is not landscape but is "real" landscape and
        // the rect is wider than tall. For example, right 1920 and bottom 1080 become 1080 × 1920.
        return realtime && orientation.isLandscape() == false && orientation.isRealLandscape() && full.right > full.bottom;
    }

    private void updateMatrices() {
        // Writes fixed glitch values for the list-A frames; slots 5–8 are left unchanged.
        this.glitchData[3] = 0;
        this.glitchData[4] = 2;
        this.glitchData[0] = 1;
        this.glitchData[1] = 2;
        this.glitchData[2] = 3;
    }

    // Rotates and translates the overlay matrices to match the frame orientation
    private void loadFrameTexture() {
        // The thresholds split the angle into quarter turns: about 4.71 takes the first branch, π
        // (3.14) the second, about 1.57 the third, and 0 the last two. Each branch chooses flips
        // and the axes they use.
        float orientation = this.orientation.getAngleRadians();
        boolean flipX = false, flipY = false;
        int t_axis = 1, r_axis = 2;
        if (orientation > 4.0f) {
            flipX = true;
            flipY = true;
            t_axis = 0;
        } else if (orientation > 2.0f) {
            flipX = true;
            r_axis = this.orientation.isPortrait() ? 0 : 1;
            t_axis = 0;
        } else if (orientation > 1.0f) {
            if (!this.orientation.isPortrait()) {
                overlayMatrix = rotateMatrix(overlayMatrix, 1.570795f, 2);
                overlayMatrixCentre = rotateMatrix(overlayMatrixCentre, 1.570795f, 2);
            }
            flipY = true;
        } else if (!this.orientation.isLandscape()) {
            flipY = true;
            t_axis = 0;
        } else {
            flipX = true;
            flipY = true;
        }

        if (flipY) {
            this.overlayMatrix = rotateMatrix(this.overlayMatrix, 3.14159f, t_axis);
            this.overlayMatrixCentre = rotateMatrix(this.overlayMatrixCentre, 3.14159f, t_axis);
        }

        // Only the top matrix is shifted by the negated orientation offsets. The shift comes after
        // the Y flip and before the X flip, so it is rotated by the X flip but not by the Y flip.
        this.overlayMatrix = translateMatrix(this.overlayMatrix, -orientationHelper.getOffsetX(), -orientationHelper.getOffsetY());
        if (flipX) {
            this.overlayMatrix = rotateMatrix(this.overlayMatrix, 3.14159f, r_axis);
            this.overlayMatrixCentre = rotateMatrix(this.overlayMatrixCentre, 3.14159f, r_axis);
        }
    }

    private void loadWishTexture() throws GlException {
        // These uniform names must match the overlay program's shader, and the handles are reused
        // on every bindUniforms call.
        orientationHandle = GlUtils.getUniformLocation(overlayFrame.programId, "uOrientation");
        glitchDataHandle = GlUtils.getUniformLocation(overlayFrame.programId, "uGlitchData");
        overlayMatrixCentreHandle = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlayMatrixCentre");
        overlayMatrixTopHandle = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlayMatrixTop");
        noiseOverlayMatrixHandle = GlUtils.getUniformLocation(overlayFrame.programId, "uNoiseOverlayMatrix");
        noiseTextureHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sNoiseTexture");
        texture0Handle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");
        textureLLHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureLL");
        textureCentreHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureCentre");
        transparentTexture = GlUtils.loadTexture(R.drawable.transparent_texture);
        noiseTexture = GlUtils.loadTexture(R.drawable.metal_dreamy_noise);
        // Starting at -1 lets the first release calls skip deletion, since nothing is loaded yet.
        faceTexture = -1;
        lightLeakTexture = -1;
        smokeTexture = -1;
        smokeFrames = VZSequenceResource.CREEP_THEME_SMOKE.getFileNames();
        lightLeakFrames = VZSequenceResource.CREEP_THEME_LIGHT_LEAK.getFileNames();
        faceFrames = VZSequenceResource.CREEP_THEME_FACE.getFileNames();

    }

    private float[] rotateMatrix(float[] matrix, float angle, int axis) {
        // Both temp matrices are shared scratch space for all calls. The result is copied back
        // into the given array, which is then returned, so callers' assignments keep the same
        // array.
        GlMatrix.rotate(matrix, tempMatrix, tempMatrix2, angle, axis);
        GlMatrix.copy(tempMatrix2, matrix);
        return matrix;
    }

    private float[] translateMatrix(float[] matrix, float x, float y) {
        GlMatrix.translate(matrix, tempMatrix, tempMatrix2, x, y);
        GlMatrix.copy(tempMatrix2, matrix);
        return matrix;
    }
}
