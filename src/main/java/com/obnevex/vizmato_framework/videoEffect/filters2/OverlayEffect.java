/*
 * Base for effects that pair a wrapped filter with an extra shader pass on a quad mesh. The filter
 * must be set before init, because init reads its overlay type. init frees any old program,
 * records whether the filter is PRE_DRAW in preDraw, fetches a program for depthFunc and that
 * flag, prepares the filter and initialises the program. Rotation, orientation and an optional aux
 * texture are plain setters read by subclass draw methods. release nulls program, so a second call
 * does nothing here.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato_framework.opengl.ExtendedShaderProgram;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.QuadMesh;
import com.obnevex.vizmato_framework.videoEffect.Orientation;
import com.obnevex.vizmato_framework.videoEffect.ShaderProvider;
import com.obnevex.vizmato_framework.videoEffect.filters.AbstractFilter;

import java.nio.FloatBuffer;

public abstract class OverlayEffect {
    final protected GlHelper glHelper;
    protected ExtendedShaderProgram program;
    protected AbstractFilter filter;
    protected QuadMesh geometry;
    protected boolean preDraw;
    /**
     * Effect code passed to ShaderProvider to select the program.
     */
    protected final int depthFunc;
    /**
     * In degrees; subclasses treat 90 and 270 specially.
     */
    int rotation;
    /**
     * -1 means no aux texture; subclasses only use it when it is greater than -1.
     */
    int auxTexture = -1;
    protected Orientation orientation;

    public OverlayEffect(int depthFunc, GlHelper glHelper) {
        this.depthFunc = depthFunc;
        this.glHelper = glHelper;
        geometry = QuadMesh.createQuad();
        orientation = Orientation.ANGLE_0;
    }

    public boolean init() {
        // Virtual call: subclass overrides run too, so re-initialising frees their earlier GL
        // objects.
        release();
        preDraw = (filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);
        program = ShaderProvider.getInstance().getVideoEffectShader(depthFunc,  (filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW));
        try {
            filter.prepare(true);
            GlHelper.initExtendedProgram(program);
            return true;
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void release() {
        if (program != null) {
            GlHelper.deleteProgram(program.programId, program.vertexShader, program.fragmentShader);
            program = null;
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFilter(AbstractFilter filter) {
        this.filter = filter;
    }

    /**
     * Only the texture id is kept; width and height are not stored.
     */
    public void setAuxTexture(int texture, int width, int height) {
        this.auxTexture = texture;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    abstract public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean isPreDraw) throws GlException;
    
}
