/*
 * Base for the GL filters: each instance owns a quad mesh, a shader program fetched by id, and a
 * transform state made of scale, translation, rotation, orientation and flip. The expected order
 * is construct, then prepare (which gets the program from ShaderProvider and initialises it), then
 * repeated draw, then release. The subclasses shown call applyTransform early in draw and set
 * their extra uniforms between drawWithProgram and drawIndexedAndClear. The overlay type is fixed
 * at construction and chooses which shader variant prepare asks for.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;
import com.obnevex.vizmato_framework.opengl.QuadMesh;
import com.obnevex.vizmato_framework.opengl.ShaderProgram;
import com.obnevex.vizmato_framework.videoEffect.Orientation;
import com.obnevex.vizmato_framework.videoEffect.ShaderProvider;
import com.obnevex.vizmato_framework.videoEffect.VideoEffect;

import java.nio.FloatBuffer;

/**
 * Abstract base class for video effect filters.
 */
public abstract class AbstractFilter {

    /**
     * ShaderProvider receives this only as the boolean "is PRE_DRAW"; the filters here that bind a
     * second texture on unit 1 use POST_DRAW.
     */
    public enum OverlayType{
        PRE_DRAW, POST_DRAW
    }

    /**
     * Handed to ShaderProvider on every prepare and never changes.
     */
    protected final int shaderId;
    protected final GlHelper glHelper;
    protected VideoEffect.Callback listener;
    protected ShaderProgram program;
    protected QuadMesh geometry;
    /**
     * Output of applyTransform, which rewrites it on every call; subclasses pass it to
     * drawWithProgram.
     */
    protected final float[] transformMatrix = new float[16];
    /**
     * scale multiplies both scaleX and scaleY; when all three are 1.0 the scale step is skipped.
     */
    protected float scale    = 1.0f;
    protected float scaleX   = 1.0f;
    protected float scaleY   = 1.0f;
    protected float translateX = 0.0f;
    protected float translateY = 0.0f;
    /**
     * Rotation about Z, applied negated in applyTransform.
     */
    protected float rotation = 0.0f;
    protected Orientation orientation;
    /**
     * Set only by setOrientationAndFlip and starts at 0; OrientationFilter treats any nonzero
     * value as flipped.
     */
    protected float flip;
    protected final OverlayType overlayType;

    /**
     * viz_id is accepted but not stored. The quad mesh is created here, so geometry exists before
     * prepare, while program stays null until prepare runs.
     */
    public AbstractFilter(GlHelper glHelper, int viz_id, int shaderId, OverlayType type) {
        this.glHelper = glHelper;
        this.shaderId = shaderId;
        this.overlayType = type;
        this.geometry = QuadMesh.createQuad();
        this.flip = 0.0f;
    }

    public OverlayType getOverlayType() {
        return overlayType;
    }

    public float getFlip() {
        return flip;
    }

    /**
     * Must run before draw, since draw uses program; oes is forwarded to pick the shader variant.
     */
    public void prepare(boolean oes) throws GlException {
        // Releasing first means a second prepare, for instance with a different oes, deletes the
        // old program before the new one is stored.
        if(program != null)
            release();

        ShaderProgram shader = ShaderProvider.getInstance()
                .getProgramShader(shaderId,  (overlayType == OverlayType.PRE_DRAW), oes);
        program = shader;
        GlHelper.initProgram(program);
    }

    /**
     * Scale runs first and is multiplied with previous, then translation, then the Z rotation,
     * each multiplied onto the running result. Example: scale 2, scaleX 1, scaleY 1.5 gives scale
     * factors {2, 3, 1}.
     */
    protected void applyTransform(float[] previous) {
        boolean cleared = false;
        MatrixUtils.setIdentityMatrix(transformMatrix);

        if(scale != 1.0f || scaleX != 1.0f || scaleY != 1.0f) {
            float[] scaleTrans = new float[16];
            float[] scaleVect = new float[] {scaleX * scale, scaleY * scale, 1.0f};
            MatrixUtils.setScaleMatrix(scaleVect, scaleTrans);
            MatrixUtils.multiplyMatrices(scaleTrans, previous, transformMatrix);
            cleared = true;
        }

        if(translateX != 0.0 || translateY != 0.0) {
            float[] translationMatrix = new float[16];
            // Translation is negated, so translateX 0.25 shifts by -0.25.
            float[] translation = new float[] {-translateX, -translateY, 0.0f};
            MatrixUtils.setTranslateMatrix(translation, translationMatrix);
            MatrixUtils.multiplyMatrices(transformMatrix, translationMatrix, transformMatrix);
            cleared = true;
        }

        if(rotation != 0.0f) {
            float[] rotationMatrix = new float[16];
            MatrixUtils.setRotateZMatrix(-rotation, rotationMatrix);
            float[] tempMatrix = new float[16];
            // The product is computed from a snapshot copy rather than from transformMatrix while
            // it is being written.
            MatrixUtils.copyMatrix(transformMatrix, tempMatrix);
            MatrixUtils.multiplyMatrices(tempMatrix, rotationMatrix, transformMatrix);
            cleared = true;
        }

        // With default state (all scales 1, no translation, no rotation) the result is previous
        // copied unchanged, replacing the identity set above.
        if(!cleared) {
            System.arraycopy(previous, 0, transformMatrix, 0, 16);
        }
    }

    public abstract void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException;

    protected void onBind() throws GlException {}

    /**
     * -1 means no fixed duration; SequenceFilter overrides this with a length derived from its
     * frame count.
     */
    public long getFrameTimeUs() {
        return -1;
    }

    /**
     * Nulling program makes a second release a no-op and lets prepare tell whether there is
     * anything to free.
     */
    public void release() {
        if(program != null) {
            GlHelper.deleteProgram(program.programId, program.vertexShader, program.fragmentShader);
            program = null;
        }
    }

    public void setListener(VideoEffect.Callback listener) {
        this.listener = listener;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOrientationAndFlip(Orientation orientation, float flip) {
        this.orientation = orientation;
        this.flip = flip;
    }

}
