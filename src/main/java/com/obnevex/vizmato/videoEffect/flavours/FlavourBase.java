/*
 * Holds the state that every flavour shares: the wrapped filter, the overlay shader program, a
 * quad mesh for the overlay, and the rotation and orientation set by callers. setFilter must come
 * before prepare. prepare reads the filter's overlay type to pick the shader and the starting
 * value of initialized, then prepares the filter and the program, and turns a GlException into
 * false. Subclasses provide render; unless overridden, setActive does nothing and isReady returns
 * true.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.opengl.FlavourShaderProgram;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.QuadMesh;
import com.obnevex.vizmato.videoEffect.Orientation;
import com.obnevex.vizmato.videoEffect.ShaderProvider;
import com.obnevex.vizmato.videoEffect.filters.AbstractFilter;

import java.nio.FloatBuffer;

public abstract class FlavourBase {

    protected AbstractFilter filter;
    /**
     * -1 means no overlay texture is set; subclasses test overlayTexture > -1.
     */
    int overlayTexture = -1;
    int rotation;
    protected boolean initialized;
    protected Orientation orientation;

    protected FlavourShaderProgram overlayFrame;
    protected QuadMesh overlayBounds;
    protected final GlHelper glHelper;
    protected final int effectId;

    public FlavourBase(int effectId, GlHelper glHelper) {
        this.effectId = effectId;
        this.glHelper = glHelper;
        overlayBounds = QuadMesh.create();
        orientation = Orientation.ANGLE_0;
    }

    public boolean prepare() {
        // Frees any program left by an earlier prepare, so repeated calls do not leave one behind.
        release();
        // This is false only for a post-draw overlay with an inverted orientation; FlavourJuly4,
        // for one, spends its first render on a plain filter pass while it is false.
        initialized = filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW || !orientation.isInverted();
        overlayFrame = ShaderProvider.getInstance().createFlavourProgram(effectId, filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);
        try {
            filter.prepare(true);
            GlHelper.initExtendedProgram(overlayFrame);
            return true;
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void release() {
        if (overlayFrame != null) {
            GlHelper.deleteProgram(overlayFrame.programId, overlayFrame.vertexShaderId, overlayFrame.fragmentShaderId);
            overlayFrame = null;
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setFilter(AbstractFilter filter) {
        this.filter = filter;
    }

    /**
     * Only the texture id is stored; width and height are not used here.
     */
    public void setOverlayTexture(int texture, int width, int height) {
        this.overlayTexture = texture;
    }

    public abstract void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                                float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                                boolean isPostDrawOverlay) throws GlException;

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setActive(boolean active) {

    }

    public boolean isReady() {
        return true;
    }
}
