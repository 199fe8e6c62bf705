/*
 * Base class for GL filters. It holds the shared GlHelper, a QuadMesh, the compiled ShaderProgram,
 * and scale, translation and rotation state that applyTransform combines into matrix. prepare must
 * run before draw: it builds the program from filterId and the PRE_DRAW flag, and fixes startTime
 * from TimeKeeper unless a timestamp is already set. Subclasses implement draw and may override
 * updateState, applyUniforms, getDuration and setPaused, whose defaults do nothing or return -1.
 */
package com.obnevex.vizmato.videoEffect.filters;

import app.audio.TimeKeeper;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.QuadMesh;
import com.obnevex.vizmato.opengl.ShaderProgram;
import com.obnevex.vizmato.videoEffect.EffectPipeline.FilterCallback;
import com.obnevex.vizmato.videoEffect.Orientation;
import com.obnevex.vizmato.videoEffect.ShaderProvider;

import java.nio.FloatBuffer;

public abstract class AbstractFilter {
    protected final GlHelper glHelper;
    protected final int filterId;
    protected final OverlayType overlayType;
    /**
     * Output buffer of applyTransform, reused on every draw; subclasses pass it to drawFrame.
     */
    protected final float[] matrix = new float[16];
    protected ShaderProgram program;
    protected QuadMesh quad;
    protected float angle;
    /**
     * -1 means unset. prepare stores TimeKeeper's start time in seconds only while it is negative;
     * setTimestamp stores frameTime / 1000 instead.
     */
    protected long startTime;
    protected Object data;
    protected float scale = 1;
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected float translateX = 0;
    protected float translateY = 0;
    protected float rotation = 0;
    protected FilterCallback listener;
    protected Orientation orientation;
    protected int videoRotation;

    public AbstractFilter(GlHelper glHelper, int filterType, int filterId, OverlayType overlayType) {
        this.glHelper = glHelper;
        this.filterId = filterId;
        this.overlayType = overlayType;
        quad = QuadMesh.create();
        angle = 0;
        startTime = -1;
    }

    public Object getData() {
        return data;
    }

    public OverlayType getOverlayType() {
        return overlayType;
    }

    public float getAngle() {
        return angle;
    }

    public abstract void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException;

    /**
     * Any earlier program is deleted first, so calling prepare again does not leave the old GL
     * program behind. startTime is kept across calls once it is set.
     */
    public void prepare(boolean external) throws GlException {
        if (program != null) {
            releaseProgram();
        }
        program = ShaderProvider.getInstance().createProgram(filterId, overlayType == OverlayType.PRE_DRAW, external);
        GlHelper.initProgram(program);
        if (startTime < 0) {
            startTime = TimeKeeper.getInstance().getStartTimeSeconds();
        }
    }

    /**
     * Builds the result in matrix. Scale is applied to mvpMatrix, then translation and rotation
     * are multiplied on. With no transform, mvpMatrix is copied unchanged. Example: scale 2
     * with scaleX 1.5 gives an X factor of 3.
     */
    protected void applyTransform(float[] mvpMatrix) {
        GlMatrix.setIdentity(matrix);
        boolean transformed = false;
        if (scale != 1.0f || scaleX != 1 || scaleY != 1) {
            transformed = true;
            float[] scaleMatrix = new float[16];
            float[] scaling = new float[3];
            scaling[0] = scale * scaleX;
            scaling[1] = scale * scaleY;
            scaling[2] = 1;
            GlMatrix.makeScale(scaling, scaleMatrix);
            GlMatrix.multiply(scaleMatrix, mvpMatrix, matrix);
        }
        // X Y
        if (translateX !=0 || translateY !=0) {
            // Starts from the scaled matrix when scaling ran, otherwise from mvpMatrix itself.
            float[] temp = new float[16];
            if (transformed) {
                GlMatrix.copy(matrix, temp);
            } else {
                System.arraycopy(mvpMatrix, 0, temp, 0, 16);
            }
            transformed = true;
            float[] translateMatrix = new float[16];
            float[] offsets = new float[3];
            // Offsets are negated and the translation is multiplied on the right. Example:
            // translateX 0.25 builds a translation of -0.25 on X.
            offsets[0] = -translateX;         // X
            offsets[1] = -translateY;         // Y
            offsets[2] = 0;                    // Z
            GlMatrix.makeTranslation(offsets, translateMatrix);
            GlMatrix.multiply(temp, translateMatrix, matrix);
        }
        if (rotation != 0) {
            float[] rotateMatrix = new float[16];
            // The angle is negated before the rotation matrix is built.
            GlMatrix.makeRotation(-rotation, rotateMatrix);
            float[] temp = new float[16];
            GlMatrix.copy(matrix, temp);
            GlMatrix.multiply(temp, rotateMatrix, matrix);
            transformed = true;
        }
        // Reached only when scale, translation and rotation are all at their defaults.
        if (!transformed) {
            System.arraycopy(mvpMatrix, 0, matrix, 0, 16);
        }
    }

    /**
     * Nulls program afterwards, so a second call does nothing.
     */
    public void releaseProgram() {
        if (program != null) {
            GlHelper.deleteProgram(program.programHandle, program.vertexShaderHandle, program.fragmentShaderHandle);
            program = null;
        }
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public enum OverlayType {
        PRE_DRAW, POST_DRAW
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Example: 5000 gives a startTime of 5, which prepare then keeps.
     */
    public void setTimestamp(long frameTime) {
        startTime = frameTime / 1000;
    }

    public void setListener(FilterCallback listener) {
        this.listener = listener;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOrientationAngle(Orientation orientation, float angle) {
        this.orientation = orientation;
        this.angle = angle;
    }

    protected void applyUniforms() throws GlException {
    }

    protected void updateState() throws GlException {
    }

    public long getDuration() {
        // -1 matches what EffectPipeline.getFilterDuration returns when there is no filter.
        return -1;
    }

    public void setPaused(boolean paused) {
    }

}
