/*
 * Places one camera frame in one grid cell. The setters store the cell size, drawn size, scroll,
 * rotation and cell corner, and pass effect, rotation and viewport on to the FlavourRenderer when
 * there is one. Each frame, clearFrame clears the surface once; draw then builds a model matrix,
 * multiplies it by the projection and has the renderer draw under a scissor cut to the cell.
 * setCellSize must come before setPreviewSize, which ignores calls until a cell size exists.
 */
package com.obnevex.vizmato.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * One cell of a live preview grid: the camera frame drawn with one flavour or theme. The frame
 * is scaled to cover the cell (output size, keeping the video's shape), centred on the cell and
 * clipped to it. Sizes are in pixels of the view; the projection given to draw maps view pixels.
 */
public class FilterDrawable {
    private final Drawable2d drawable;
    private FlavourRenderer renderer;
    /**
     * -1 means none set. draw falls back to this only when its own texture argument is -1.
     */
    private int textureId = -1;
    private int cellWidth;
    private int cellHeight;
    /**
     * 0 until set. setCellSize copies the cell size here while either side is not positive.
     */
    private int outputWidth;
    private int outputHeight;
    private int viewportX;
    private int viewportY;
    private float rotation;
    private float scrollY;
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    public FilterDrawable(Drawable2d drawable) {
        this.drawable = drawable;
    }

    /** May be null when the flavour's program could not be built; the cell then stays empty. */
    public void setRenderer(FlavourRenderer renderer) {
        this.renderer = renderer;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setEffect(int effectId, boolean isTheme) {
        if (renderer != null) {
            renderer.setType(effectId, isTheme);
        }
    }

    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
        // Only a missing output size is filled in, so a size set earlier by setOutputSize or
        // setPreviewSize is kept.
        if (outputWidth <= 0 || outputHeight <= 0) {
            outputWidth = width;
            outputHeight = height;
        }
    }

    /** The size the frame is drawn at, at least the cell in both directions. */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** The size of the preview the cells show; the frame covers the cell at that shape. */
    public void setPreviewSize(int width, int height) {
        if (width > 0 && height > 0 && cellWidth > 0 && cellHeight > 0) {
            // Cell 300x300 with preview 1280x720: w = 1280*300/720 = 533, which is at least 300,
            // so the output is 533x300. Preview 720x1280: w = 168 < 300, so the output is 300 x
            // 1280*300/720 = 300x533. Integer division rounds down.
            int w = width * cellHeight / height;
            if (w >= cellWidth) {
                outputWidth = w;
                outputHeight = cellHeight;
            } else {
                outputWidth = cellWidth;
                outputHeight = height * cellWidth / width;
            }
        }
    }

    /** Degrees the frame is turned by. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        // The angle goes both into draw's model matrix and to the renderer.
        if (renderer != null) {
            renderer.setOrientation(rotation);
        }
    }

    public void setScrollY(float scrollY) {
        this.scrollY = scrollY;
    }

    /** The cell's lower-left corner and the view size the projection covers. */
    public void setViewport(int x, int y, int viewWidth, int viewHeight) {
        viewportX = x;
        viewportY = y;
        if (renderer != null) {
            renderer.setViewport(x, y, viewWidth, viewHeight);
        }
    }

    /** Clears the whole surface, once a frame before the cells draw. */
    public void clearFrame() {
        // Scissoring is switched off first; otherwise the clear would stay inside the last cell
        // drawn.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        if (renderer != null) {
            renderer.clearColor();
        } else {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    public void beginFrame() {
        clearFrame();
    }

    /**
     * Draws the texture (the texture set, when texture is -1) into the cell. The projection maps
     * view pixels to clip space; texMatrix is the camera's texture transform.
     */
    public void draw(float[] projection, float[] texMatrix, int texture) {
        if (renderer == null || cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        int tex = texture != -1 ? texture : textureId;
        // The drawable spans -0.5..0.5; place it at the cell centre (the viewport starts at the
        // cell corner), at output size, moved by the scroll and turned.
        Matrix.setIdentityM(modelMatrix, 0);
        // The steps apply to vertices in reverse order: scale to output size, turn about the
        // centre, then move. Cell 300x300, output 533x300, no scroll or turn: corner (0.5, 0.5)
        // becomes (266.5, 150), then (416.5, 300).
        Matrix.translateM(modelMatrix, 0, cellWidth / 2f, cellHeight / 2f + scrollY, 0f);
        Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
        Matrix.scaleM(modelMatrix, 0, outputWidth, outputHeight, 1f);
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, modelMatrix, 0);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // Cuts the overflow at the cell edges, using the cell corner given to setViewport.
        GLES20.glScissor(viewportX, viewportY, cellWidth, cellHeight);
        renderer.draw(mvpMatrix, drawable, texMatrix, tex);
        // Switched off again so later drawing is not cut to this cell.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }
}
