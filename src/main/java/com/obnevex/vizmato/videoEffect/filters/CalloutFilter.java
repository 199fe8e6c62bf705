/*
 * Renders a callout over the video: an optional animated frame image drawn into the callout's
 * render rectangle, then the text bitmap drawn at the text position. setCallout must run before
 * draw, because it loads the frame names, starts the frame timer, uploads the text bitmap,
 * prepares the program and sizes the callout to the viewport. Each draw advances the frame
 * animation through updateState, draws each quad into its own viewport, and then restores the
 * saved viewport. releaseProgram frees both textures, and clearCallout turns draw into a no-op.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZCalloutResource;

import app.timeline.TextData;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CalloutFilter extends AbstractFilter {
    /**
     * Passed to FrameTimer.fromFps as the rate for stepping through frame names.
     */
    protected final int frameInterval = 24;
    protected ArrayList<String> frameNames;
    private int frameCount;
    private int frameIndex;
    private FrameTimer frameTimer;
    /**
     * -1 means no texture is held; setCallout releases the previous program only when this is
     * above -1.
     */
    private int calloutTexture = -1;
    private int frameTexture = -1;
    private int textureHandle;

    /**
     * Captured in setCallout and refreshed in draw while glHelper is bound; draw restores it after
     * drawing both quads.
     */
    private Rect viewport;

    private TextData callout;

    CalloutFilter(GlHelper glHelper) {
        super(glHelper, 201, 0, OverlayType.POST_DRAW);
    }

    /**
     * Loads the frame name at frameIndex as a texture sized to the callout width and height and
     * turned by the callout rotation. Returns early for text without a callout, and GL errors are
     * printed rather than thrown.
     */
    private void loadCalloutTexture() {
        if (!callout.hasCallout()) {
            return;
        }
        VZCalloutResource calloutResource = VZCalloutResource.fromId(callout.getCalloutIndex());

        frameTexture = ResourceLoader.loadTextureRegion(frameNames.get(frameIndex), callout.getRotation(), (int) callout.getCalloutWidth(), (int) callout.getCalloutHeight(), null);

        try {
            GlUtils.checkError("Error, loading texture");
        } catch (GlException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Uploads the callout's text bitmap as calloutTexture, with errors printed rather than thrown.
     */
    private void loadTexture() {
        Bitmap calloutBitmap = callout.loadBitmap(ResourceLoader.getTextPath());
        calloutTexture = GlUtils.loadBitmapTexture(calloutBitmap);

        try {
            GlUtils.checkError("Error, loading texture");
        } catch (GlException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * These hold the last rotation, text width and text height.
     */
    private float cachedRotation = 999;
    private float cachedWidth = -1;
    private float cachedHeight = -1;

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        // This check runs before updateState, so the frame animation does not advance with no
        // callout set.
        if (callout == null) return;

        updateState();

        // The cached values are refreshed only on a draw where the rotation or the text size
        // differs from the last stored ones.
        if (cachedRotation != callout.getRotation() || cachedWidth != callout.getTextWidth() || cachedHeight != callout.getTextHeight()) {
            float widthRatio = callout.getTextWidth() / viewport.width();
            float heightRatio = callout.getTextHeight() / viewport.height();

            cachedRotation = callout.getRotation();
            cachedWidth = callout.getTextWidth();
            cachedHeight = callout.getTextHeight();
        }
        // The base rotation is forced to 0 before applyTransform; the callout rotation reaches the
        // frame image through loadCalloutTexture instead.
        rotation = 0.0f;

        applyTransform(mvpMatrix);

        if (callout.hasCallout()) {
            glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
            GlUtils.bindTexture(1, textureHandle, frameTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
            RectF rect = callout.getRenderRect();
            glHelper.resize((int) rect.width(), (int) rect.height());
            // GL counts y from the bottom, so the rectangle's bottom edge is subtracted from the
            // total height. For example, a total height of 1080 and a bottom of 900 give y = 180.
            glHelper.setViewport((int) rect.left, (int) (callout.getTotalHeight() - rect.bottom), false);
            glHelper.drawElementsNoClear(program, quad.indexCount, quad.indexBuffer);
        }
        if (frameTexture == calloutTexture) {
            loadTexture();
        }

        // The text pass uses a viewport of the text size, with y = totalHeight − glY − textHeight.
        // For example, 1080 − 100 − 200 gives 780.
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        GlUtils.bindTexture(1, textureHandle, calloutTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        glHelper.resize((int) callout.getTextWidth(), (int) callout.getTextHeight());
        glHelper.setViewport((int) callout.getGlX(), (int) (callout.getTotalHeight() - callout.getGlY() - callout.getTextHeight()), false);
        glHelper.drawElementsNoClear(program, quad.indexCount, quad.indexBuffer);

        // While glHelper is bound, the current viewport is captured and the binding released;
        // otherwise the viewport saved earlier is reused.
        if (glHelper.isBound()) {
            viewport = glHelper.getViewportRect();
            glHelper.unbind();
        }

        // Restores the full viewport so that later drawing is not confined to the callout's last
        // rectangle.
        glHelper.resize(viewport.width(), viewport.height());
        glHelper.setViewport(viewport.left, viewport.top, false);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // Frees both textures and clears the stored ids.
        GlUtils.deleteTexture(calloutTexture);
        GlUtils.deleteTexture(frameTexture);
        calloutTexture = -1;
        frameTexture = -1;
    }

    @Override
    protected void updateState() throws GlException {
        // A timer exists only when there is more than one frame name. The tick count is wrapped by
        // frameCount, so tick 7 with 5 names gives index 2. The old frame texture is deleted
        // before the next one loads.
        if (frameTimer != null && frameCount > 0) {
            int frame = frameTimer.consumeTicks(true);
            if (frame > 0 || frameIndex == 0) {
                frameIndex = frame % frameCount;

                if (frameTexture >= 0) {
                    GlUtils.deleteTexture(frameTexture);
                }
                loadCalloutTexture();
            }
        }
    }

    /**
     * Points the animation back at the first name. frameCount equals the number of names, and the
     * timer starts from the filter's startTime.
     */
    protected void startFrameTimer() {
        frameTimer = null;
        // frameCount is the number of names, so 5 names cycle through indices 0 to 4. A single
        // name gets no timer and loads once.
        frameCount = frameNames.size();
        frameIndex = 0;
        if (frameNames.size() > 1) {
            frameTimer = FrameTimer.fromFps(frameInterval);
            frameTimer.setStartTime(startTime);
            frameTimer.consumeTicks(false);
        } else {
            loadCalloutTexture();
        }
    }

    /**
     * Fills frameNames from the callout resource that matches the callout index; leaves it
     * unchanged for text without a callout.
     */
    public void loadFrameNames() {
        if (callout.hasCallout()) {
            VZCalloutResource calloutResource = VZCalloutResource.fromId(callout.getCalloutIndex());
            frameNames = calloutResource.getFileNames();
        }
    }

    /**
     * A null argument is ignored and keeps the current callout. Order matters here: frame names
     * must be loaded before startFrameTimer reads them, and super.prepare must finish before the
     * uniform lookup reads program. A GL failure is printed and leaves the filter only partly set
     * up.
     */
    public void setCallout(TextData callout) {
        if (callout == null)
            return;

        if (calloutTexture > -1)
            releaseProgram();
        this.callout = callout;
        if (callout.hasCallout()) {
            loadFrameNames();
            startFrameTimer();
        }
        loadTexture();
        try {
            super.prepare(false);
            textureHandle = GlUtils.getUniformLocation(program.programHandle, "sTexture");
            try {
                GlUtils.checkError("Error, texture handle");
            } catch (GlException exception) {
                exception.printStackTrace();
            }
            viewport = glHelper.getViewportRect();
            // Gives the callout the current viewport size before any draw uses its positions.
            callout.resize(viewport.width(), viewport.height());
        } catch (GlException e) {
            e.printStackTrace();
        }
    }

    /**
     * After this call draw returns at once; the textures stay allocated until releaseProgram.
     */
    public void clearCallout() {
        this.callout = null;
    }
}
