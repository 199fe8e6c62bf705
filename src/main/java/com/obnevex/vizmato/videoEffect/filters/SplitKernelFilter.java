/*
 * Draws the live frame and hands the shader three stored snapshots from an offscreen renderer,
 * together with per-slot weights and aspect-dependent split values. prepare looks up the uniforms,
 * starts the frame timer, loads a transparent texture to seed the offscreen renderer and resets
 * the slot state. Each draw renders with the snapshots stored so far and only then captures the
 * current input. The first draw after a reset fills the slots through initFrames; later draws
 * capture one snapshot per timer tick through advanceFrame. prepare and setPaused both restart
 * this sequence.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.OffscreenRenderer;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class SplitKernelFilter extends AbstractFilter {

    private final float[] mvpMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];

    private int orientationHandle;
    private int splitKernelHandle;

    /**
     * Three textures storing the last 3 frames.
     */
    private int[] frameTextures = new int[3];

    /**
     * Sent as uKernel: 1 for a slot holding a captured frame, 0 for the slot to be written next.
     */
    private float[] frameWeights = new float[3];
    /**
     * Sent as uSplitKernel. updateSplitKernel sets indices 0 to 4, and index 5 keeps its initial
     * 0.
     */
    private float[] splitWeights = new float[6];

    /**
     * The slot advanceFrame writes next; frameDirection makes it bounce between 0 and 2.
     */
    private int currentFrame = 1;
    private int frameDirection = 1;

    private boolean firstFrame = true;
    /**
     * advanceFrame runs only on draws where hasFrameAdvanced reports true, with a 1000 ms
     * interval.
     */
    private final FrameTimer frameTimer = FrameTimer.fromIntervalMillis(1000);

    private float aspectRatio;

    private OffscreenRenderer frameCycler = new OffscreenRenderer(3, false);

    /**
     * Sampler handles for each of the 3 offscreen textures.
     */
    private int[] samplerHandles = new int[3];

    private int overlayMvpHandle;
    private int kernelHandle;
    private int transparentTexture;

    SplitKernelFilter(GlHelper glHelper) {
        super(glHelper, 62, 34, OverlayType.PRE_DRAW);
    }

    /**
     * Initializes the frame cycling textures with the same video frame.
     * The frames are required for the frame kernel function.
     */
    private void initFrames(float[] texMatrix, float[] transformMatrix, int inputTexture) {
        // consume initial frame
        frameTimer.hasFrameAdvanced();

        int i = 0;
        // Stores the input into each slot while getNextSlot() is below 2 and gives each of those
        // slots weight 1. Afterwards slot 1 becomes the next slot to write, with weight 0.
        while (frameCycler.getNextSlot() < 2) {
            frameWeights[i] = 1;
            frameTextures[i] = frameCycler.consume(inputTexture, transformMatrix, texMatrix);
            i++;
        }

        glHelper.activateRendering();

        frameWeights[1] = 0;
        currentFrame = 1;
    }

    /**
     * Portrait path. It first flips texMatrix by pi around axis 0 when the orientation is
     * inverted, otherwise copies it. It then rotates around axis 2 into mvpMatrix: pi/2 when
     * real-landscape and mirrored differ, else 0 if inverted or pi if not.
     */
    private void computeRotation(float[] texMatrix) {
        float angle;

        if(orientation.isInverted()) {
            if (orientation.isRealLandscape() == orientation.isMirrored()) angle = 0;
            else angle = 1.570795F;
            // Flip Vertically
            GlMatrix.rotate(texMatrix, rotationMatrix, 3.14159F, 0);
        } else {
            if (orientation.isRealLandscape() == orientation.isMirrored()) angle = 3.14159F;
            else angle = 1.570795F;
            // Don't flip
            GlMatrix.copy(texMatrix, rotationMatrix);
        }
        GlMatrix.rotate(rotationMatrix, mvpMatrix, angle, 2);
    }

    /**
     * Landscape path. It takes a ratio from the projection matrix, scales texMatrix so that one
     * axis absorbs it, rotates around axis 2, then flips or copies into mvpMatrix. The local
     * aspectRatio is separate from the field.
     */
    private void computeTransform(float[] texMatrix, float[] projMatrix) {
        int scaleAxis = 1;
        float angle;
        if (orientation.isRealLandscape()) {
            float aspectRatio = (projMatrix[4]/projMatrix[1]);
            // A ratio of 1.5 scales y by 1.5; a ratio of 0.5 is below 0.9, so x is scaled by 2
            // instead.
            if (Math.abs(aspectRatio) >= 0.9F) {
                GlMatrix.scale(texMatrix, tempMatrix, 1F, aspectRatio);
            } else {
                GlMatrix.scale(texMatrix, tempMatrix, 1/aspectRatio, 1);
            }
            angle = 3.14159F;
            scaleAxis = -1;
        } else {
            float aspectRatio = (projMatrix[5]/projMatrix[0]);
            if (Math.abs(aspectRatio) >= 0.9F) {
                GlMatrix.scale(texMatrix, tempMatrix, 1F, aspectRatio);
            } else {
                scaleAxis = 0;
                GlMatrix.scale(texMatrix, tempMatrix, 1/aspectRatio, 1);
            }
            angle = 1.570795F;
        }

        // 1. Rotate the scaled frame around the z axis
        GlMatrix.rotate(tempMatrix, rotationMatrix, angle, 2);

        // 2. Flip around the chosen axis, or copy as is
        if(scaleAxis >= 0) {
            GlMatrix.rotate(rotationMatrix, mvpMatrix, 3.14159F, scaleAxis);
        } else {
            GlMatrix.copy(rotationMatrix, mvpMatrix);
        }
    }

    /**
     * Called when the aspect ratio changes.
     * Updates the uniforms that depend on the aspect ratio.
     */
    private void updateSplitKernel() {
        // Example with aspectRatio 2: backTransform 0.25 and step about 0.1667 give 0.4167,
        // 0.5833, 0.25, 0.3333 and 2. A ratio of 1 or less uses fixed thirds.
        if (aspectRatio > 1) {
            final float backTransform = (aspectRatio - 1) / 2 / aspectRatio;
            final float step = (1 / aspectRatio) / 3;
            splitWeights[0] = backTransform + step;
            splitWeights[1] = backTransform + 2 * step;
            splitWeights[2] = backTransform;
            splitWeights[3] = step * aspectRatio;
            splitWeights[4] = aspectRatio;
        } else {
            splitWeights[0] = 0.333f;
            splitWeights[1] = 0.6667f;
            splitWeights[2] = 0;
            splitWeights[3] = splitWeights[0];
            splitWeights[4] = 1;
        }

    }

    /**
     * Captures the frame into the current slot with weight 1,
     * then moves to the next slot and sets its weight to 0.
     * */
    private void advanceFrame(float[] texMatrix, float[] transformMatrix, int inputTexture) {
        frameWeights[currentFrame] = 1;
        frameTextures[currentFrame] = frameCycler.consume(inputTexture, transformMatrix, texMatrix);
        // Starting at slot 1 and moving up, the slots written run 1, 2, 1, 0, 1, 2, so the index
        // stays within 0 to 2.
        if (currentFrame >= 2) {
            frameDirection = -1;
        }
        if (currentFrame <= 0) {
            frameDirection = 1;
        }
        currentFrame = (currentFrame + frameDirection) % 3;
        frameWeights[currentFrame] = 0;
        glHelper.activateRendering();
    }

    /**
     * Clears the frame weights and restarts frame initialization.
     */
    private void resetFrames() {
        // initFrames overwrites this currentFrame on the next draw, since firstFrame is true.
        // frameDirection is left as it was.
        frameWeights[2] = 0;
        frameWeights[1] = 0;
        frameWeights[0] = 0;
        currentFrame = 0;
        firstFrame = true;
    }

    @Override
    /* Draws the filter onto the current rendering surface.*/
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
            throws GlException {

        applyTransform(mvpMatrix);
        // Set up the frame inputs
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        // Set the filter uniforms, then draw the quad
        updateUniforms(mvpMatrix, texMatrix);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);

        // Capturing after the draw means a frame stored now first shows on a later draw. On the
        // first draw after a reset, every weight is still 0.
        if (firstFrame) {
            initFrames(mvpMatrix, texMatrix, textureId);
            firstFrame = false;
        } else {
            if (frameTimer.hasFrameAdvanced()) {
                advanceFrame(mvpMatrix, texMatrix, textureId);
            }
        }

    }

    @Override
    public void prepare(boolean isTransformed) throws GlException {
        super.prepare(isTransformed);

        // In portrait the ratio is 1, which differs from 0, so the first updateUniforms call
        // recomputes the split weights.
        aspectRatio = 0;

        for (int i = 0; i < 3; i++) {
            samplerHandles[i] = GlUtils.getUniformLocation(program.programHandle, "sTexture" + i);
        }

        overlayMvpHandle = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix");
        kernelHandle = GlUtils.getUniformLocation(program.programHandle, "uKernel");
        splitKernelHandle = GlUtils.getUniformLocation(program.programHandle, "uSplitKernel");
        orientationHandle = GlUtils.getUniformLocation(program.programHandle, "uOrientation");

        frameTimer.setStartTime(startTime);

        // A load failure is only printed; prepare still resets the slots.
        try {
            transparentTexture = GlUtils.loadTexture(R.drawable.transparent_texture);
            frameCycler.init(transparentTexture);
        } catch (GlException e) {
            e.printStackTrace();
        }

        resetFrames();
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        frameCycler.release();
        GlUtils.deleteTexture(transparentTexture);
    }

    /**
     * The paused flag is never read: any call clears the weights and slot state and resets
     * frameCycler, so the next draw starts over with initFrames.
     */
    @Override
    public void setPaused(boolean paused) {
        resetFrames();
        frameCycler.reset();
    }

    protected void updateUniforms(float[] texMatrix, float[] transformMatrix) throws GlException {
        int orientationValue;

        float newAspect;
        // Outside portrait the ratio is -transformMatrix[5] / transformMatrix[0], so an identity
        // matrix gives -1.
        if(orientation.isPortrait()) newAspect = 1;
        else newAspect = -transformMatrix[5]/transformMatrix[0];

        if (aspectRatio != newAspect) {
            aspectRatio = newAspect;
            updateSplitKernel();
        }

        // Rotate the portrait mode
        if(orientation.isPortrait()) {
            computeRotation(texMatrix);
            if (orientation.isMirrored()) {
                if (orientation.isRealLandscape()) {
                    // Portrait codes: 3 when mirrored and real landscape, 0 when mirrored
                    // otherwise, 1 when unmirrored. Non-portrait gives 1 for real landscape, else
                    // 0.
                    orientationValue = 3;
                } else {
                    orientationValue = 0;
                }
            } else
                orientationValue = 1;
        } else { // Scale for landscape mode
            computeTransform(texMatrix, transformMatrix);
            if (orientation.isRealLandscape())
                orientationValue = 1;
            else
                orientationValue = 0;
        }

        // mvpMatrix here is the field that computeRotation or computeTransform just filled.
        GlUtils.setUniformMatrix4fv(overlayMvpHandle, 1, false, mvpMatrix, 0);

        for (int i = 0; i < 3; i++) {
            // The slots bind to texture units 1 to 3 with clamp-to-edge sampling, before the
            // weights and split values are uploaded.
            GlUtils.bindTexture(i + 1, samplerHandles[i], frameTextures[i], GlHelper.TextureType.CLAMP_TO_EDGE);
        }

        GlUtils.setUniform1fv(kernelHandle, 3, frameWeights, 0);
        GlUtils.setUniform1fv(splitKernelHandle, 6, splitWeights, 0);
        GlUtils.setUniform1i(orientationHandle, orientationValue);
    }
}
