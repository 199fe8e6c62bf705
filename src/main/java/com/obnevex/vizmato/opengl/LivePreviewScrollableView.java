/*
 * Renders the camera texture through a grid of shader effects, one filter layer per entry of the
 * theme filter list, each drawn into its own cell of this TextureView. Surface callbacks,
 * onGridSize, onItemSizeChanged and setVideoSize feed view, grid and video sizes into
 * updateLayout, which relies on computeCellLayout for the cell rectangles and then sets the
 * projection and each layer's output and cell sizes. initRenderer builds the window surface and
 * the layers only once an EglCore, the SurfaceTexture and the theme filter list are all present,
 * so setThemeFilterInfo has to be called before it runs. drawFrame draws only the layers whose
 * cells lie near the range given by onProgressUpdate, and resumeEffect is the only caller of
 * drawFrame. Surface, grid and size changes made under lock notify it before the lock is released.
 */
package com.obnevex.vizmato.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

import app.audio2.CameraEffect;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.BaseGridAdapter;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videoEffect.ShaderProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the camera texture, transform and lifecycle calls through CameraEffect, grid dimensions
 * through GridSizeListener, and its own surface's lifecycle through the SurfaceTextureListener
 * that the constructor registers.
 */
public class LivePreviewScrollableView extends TextureView implements CameraEffect, BaseGridAdapter.GridSizeListener,
        TextureView.SurfaceTextureListener {

    /**
     * Window surface over surfaceTexture on the EGL core in source. It is null until initRenderer
     * builds it, and pauseEffect and attachRenderer set it back to null.
     */
    private WindowSurface renderer = null;

    /**
     * A single rectangle geometry shared by every FilterDrawable layer.
     */
    private Drawable2d drawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);

    /**
     * Orthographic projection over view pixels, from 0 to viewWidth and 0 to viewHeight, set in
     * updateLayout.
     */
    private float projMatrix[] = new float[16];

    /**
     * GL texture id of the camera frames, -1 until setCameraTexture; it is given to each new layer
     * and again to every draw call.
     */
    private int cameraTexture = -1;

    /**
     * One rectangle per grid cell in top-down view pixels, indexed like layers, so layer i is
     * drawn into cellRects[i].
     */
    private ArrayList<Rect> cellRects = new ArrayList<>();

    /**
     * computeCellLayout loops gridCols times over rows and places gridRows cells in each row, so
     * gridRows is the number of cells per row.
     */
    private int gridCols = -1;
    private int gridRows = -1;
    /**
     * Set from onGridSize's swappedReferences and read only by computeCellLayout.
     */
    private boolean isVertical = false;
    /**
     * Value passed to the previous setPreview call.
     */
    private boolean wasScrolling = false;
    /**
     * Set by start and cleared by stop or setPreview; isReady reports it, and resumeEffect draws
     * while it is true.
     */
    private boolean rendering = false;
    /**
     * Asks resumeEffect for one drawFrame even while rendering is false; the flag is cleared when
     * that frame is drawn.
     */
    private boolean pendingRedraw = false;


    /**
     * One FilterDrawable per theme filter, in themeFilterInfo order.
     */
    private ArrayList<FilterDrawable> layers = new ArrayList<>();

    /**
     * EGL core given to attachRenderer; reset() drops it without releasing it.
     */
    private EglCore source;
    /**
     * View sizes come from the surface callbacks and video sizes from setVideoSize; while any of
     * the four is not positive, updateLayout leaves layoutPending set.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int videoWidth = -1;
    private int videoHeight = -1;

    /**
     * A value of -1 marks the cell size as stale; updateLayout recomputes it through
     * computeCellLayout whenever either value is not positive.
     */
    private int cellWidth = -1;
    private int cellHeight = -1;

    /**
     * Pixel values read from dimension resources once, in the constructor.
     */
    private float verticalSpacing;
    private float horizontalSpacing;
    private float margin;

    /**
     * While true, drawFrame draws no layer but still swaps buffers; updateLayout sets it, and the
     * end of onGridSize's fade clears it.
     */
    private boolean layoutPending = false;

    /**
     * Set by initRenderer when it builds the renderer and cleared by reset(); while false,
     * setTransform, setCameraTexture, resumeEffect and attachRenderer each call initRenderer
     * again.
     */
    private boolean rendererReady = false;
    /**
     * The view's surface, written under lock; null before onSurfaceTextureAvailable and after
     * onSurfaceTextureDestroyed.
     */
    private SurfaceTexture surfaceTexture = null;
    /**
     * Uses the same top-down pixel space as cellRects. Both values are -1 until onProgressUpdate is
     * called.
     */
    private int visibleTop = -1;
    private int visibleBottom = -1;

    /**
     * Guards the surface and layout updates; each holder calls notify before leaving the block.
     */
    private final Object lock = new Object();
    /**
     * Scroll offset from setTransform, handed to every drawn layer.
     */
    private float scrollY = 0.0f;
    /**
     * Camera texture transform from setTransform, kept as the array reference it was given and
     * passed to each layer's draw.
     */
    private float[] texMatrix;

    /**
     * Each map's "FILTER_VIDEO_EFFECT" entry is cast to int as the effect id, and the presence of
     * a "FLAVOUR_ID" key marks that entry as a flavour filter.
     */
    private ArrayList<HashMap<String, Object>> themeFilterInfo;

    public LivePreviewScrollableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePreviewScrollableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers this view as its own surface listener so that the onSurfaceTexture callbacks
        // below receive its surface.
        setSurfaceTextureListener(this);
        verticalSpacing = getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical);
        horizontalSpacing = getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal);
        margin = getResources().getDimension(R.dimen.live_preview_theme_margin);
    }
    /**
     * Pads cellRects with empty rectangles until index is a valid position; for example, with size
     * 2 and index 4 it adds three. The list never shrinks here.
     */
    private void ensureRect(int index) {
        for (int i = cellRects.size(); i <= index; ++i) {
            cellRects.add(new Rect());
        }
    }

    /**
     * Chooses a vertex shader by effect id, pairs it with ShaderProvider's fragment shader for
     * that id, and wraps the compiled program in a FilterDrawable appended to layers. GL objects
     * are created here, so the renderer's context must be current, which initRenderer ensures
     * before calling it.
     */
    private void addFilterLayer(int effectId, int cameraTexture, boolean isFlavor) {
        // Default shader, kept for flavour ids 504 and 519 because no branch below replaces it:
        // vTextureCoord and vNoiseCoord get the transformed coordinate, and vTextureCoord0 and
        // vTextureCoord00 get the raw extra attributes.
        String mVertexShader = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                "varying vec4 vNoiseCoord; \t\t\t\n" +
                "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                " \t vNoiseCoord = texCoords; \t\t\n" +
                " \t vTextureCoord0 = aTextureCoord1;   \n" +
                " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n" +
                "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
        // In the flavour path each listed id gets its own set of varyings and overlay matrices,
        // while ids not listed, other than 504 and 519, get the generic shader at the end that
        // copies the transformed coordinate into all three varyings.
        if (isFlavor) {
            // For id 500, both the vertex and the fragment shader come from ShaderProvider, in the
            // flavour path and in the plain path.
            if (effectId == 500) {
                ShaderProvider sp = ShaderProvider.getInstance();
                String vShader = sp.getVertexShader(effectId);
                mVertexShader = vShader;
            } else if (effectId == 501) {
                // Same as the generic shader, plus vScaleTextureCoord equal to the transformed
                // coordinate.
                mVertexShader =
                        "uniform mat4 uMVPMatrix;\n" +
                                "uniform mat4 uTexMatrix;\n" +
                                "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n" +
                                "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \n" +
                                "varying vec4 vScaleTextureCoord; \n" +
                                "void main() { \n" +
                                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord = texCoords; \n" +
                                " \t vTextureCoord0 = aTextureCoord1; \n" +
                                " \t vTextureCoord00 = aTextureCoord2; \n" +
                                " \t vScaleTextureCoord = texCoords; \n" +
                                "} \n";
            } else if (effectId == 522) {
                // Overlay coordinates are the xy parts of aTextureCoord1 and aTextureCoord2,
                // passed through unchanged.
                mVertexShader =
                        "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                                "varying vec4 vTextureCoord; \t\t\t\n" +
                                "varying vec2 vOverlayCoordTop, vOverlayCoordCentre; \t\t\t\n" +
                                "varying vec4 vNoiseCoord; \t\t\t\n" +
                                "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vNoiseCoord = texCoords; \t\t\n" +
                                " \t vOverlayCoordTop = aTextureCoord1.xy;   \n" +
                                " \t vOverlayCoordCentre = aTextureCoord2.xy; \t\t\t\t\t\t\t\t\t\n" +
                                "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            } else if (effectId == 507) {
                // Here vTextureCoord00 gets the raw aTextureCoord, not aTextureCoord2.
                mVertexShader =
                        "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                                "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                                "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord00 = aTextureCoord; \t\t\t\t\t\t\t\t\t\n" +
                                "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            } else if (effectId == 508) {
                // Two overlay coordinates are the overlay matrices applied to uMVPMatrix times the
                // transformed coordinate; the third varying is narrowed to its xy.
                mVertexShader =
                        "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uOverlay1TextureMatrix;\t\t\t\t\t\t\t\t    \n" +
                                "uniform mat4 uOverlay3TextureMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                                "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                                "varying lowp vec2 vTextureCoord3;\t\t\t\t\t\n" +
                                "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord0 = uOverlay1TextureMatrix * texCoords1; \t\t\t\t\n" +
                                " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords2 = uOverlay3TextureMatrix * texCoords1;\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord3 = texCoords2.xy;\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            } else if (effectId == 518) {
                // The three overlay varyings all equal the transformed coordinate, and
                // vTextureCoord00 gets uMVPMatrix times it.
                mVertexShader = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "uniform mat4 uOverlayMatrix1, uOverlayMatrix2, uOverlayMatrix3;\t\n" +
                        "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                        "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                        "varying vec4 vOverlayCoord1, vOverlayCoord2, vOverlayCoord3; \t\t\t\n" +
                        "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                        "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                        "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                        " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                        " \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n" +
                        "\t texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                        " \t vTextureCoord00 = texCoords1; \t\t\t\t\t\t\t\t\t\n" +
                        " \t vOverlayCoord1 = texCoords;\t\t\t\t\t\t\n" +
                        " \t vOverlayCoord2 = texCoords;\t\t\t\t\t\t\n" +
                        " \t vOverlayCoord3 = texCoords;\t\t\t\t\t\t\n" +
                        "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            } else if (effectId == 520) {
                // Each overlay coordinate is its overlay matrix times the transformed coordinate,
                // mapped from -1..1 to 0..1 by (x + 1) / 2 and then swizzled to yx; for example -1
                // maps to 0, 0 to 0.5 and 1 to 1.
                mVertexShader =
                        "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uOverlayMatrixTop;\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uOverlayMatrixCentre;\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uOverlayMatrixBottom;\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aTextureCoord;\t\t\t\n" +
                                "varying vec4 vTextureCoord; \t\t\t\n" +
                                "varying vec2 vOverlayCoordTop; \t\t\t\n" +
                                "varying vec2 vOverlayCoordCentre; \t\t\t\n" +
                                "varying vec2 vOverlayCoordBottom; \t\t\t\n" +
                                "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                                " \t vec4 texCoordsResult = (texCoords1 + 1.0)/ 2.0; \t\t\t\t\t\n" +
                                " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords2 = uOverlayMatrixTop * texCoords;\t\t\t\t\n" +
                                " \t texCoordsResult = (texCoords2 + 1.0)/ 2.0;\t\t\t\t\t\t\n" +
                                " \t vOverlayCoordTop = texCoordsResult.yx;\t\t\t\t\t\t\t\n" +
                                "\t texCoords2 = uOverlayMatrixCentre * texCoords;\t\t\t\t\n" +
                                " \t texCoordsResult = (texCoords2 + 1.0)/ 2.0;\t\t\t\t\t\t\n" +
                                " \t vOverlayCoordCentre = texCoordsResult.yx;\t\t\t\t\t\t\t\n" +
                                "\t texCoords2 = uOverlayMatrixBottom * texCoords;\t\t\t\t\n" +
                                " \t texCoordsResult = (texCoords2 + 1.0)/ 2.0;\t\t\t\t\t\t\n" +
                                " \t vOverlayCoordBottom = texCoordsResult.yx;\t\t\t\t\t\t\t\n" +
                                "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            } else if (effectId != 504 && effectId != 519) {
                mVertexShader =
                        "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                                "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                                "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            }
        } else {
            // Plain (non-flavour) filters differ only for id 500; every other id gets the generic
            // shader.
            if (effectId == 500) {
                ShaderProvider sp = ShaderProvider.getInstance();
                String vShader = sp.getVertexShader(effectId);
                mVertexShader = vShader;
            } else {
                mVertexShader =
                        "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                                "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                                "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
            }
        }
        // A local variable, separate from the renderer field. It stays null when any step below
        // throws GlException, and the layer is still appended, so layer indices keep lining up
        // with cellRects.
        FlavourRenderer renderer = null;
        try {
            String mFragmentShader = ShaderProvider.getInstance().getFragmentShader(effectId, false);
            FlavourShaderProgram p = new FlavourShaderProgram(mVertexShader, mFragmentShader);
            GlHelper.initExtendedProgram(p);
            renderer = new FlavourRenderer(p);
        } catch (GlException ge) {
            ge.printStackTrace();
        }
        // The cell size is applied only if it is already known; otherwise the updateLayout call
        // that initRenderer makes after adding layers sets it on every layer.
        FilterDrawable layer = new FilterDrawable(drawable);
        layer.setRenderer(renderer);
        layer.setTextureId(cameraTexture);
        layer.setEffect(effectId, isFlavor);
        if (cellWidth > 0) {
            layer.setCellSize(cellWidth, cellHeight);
        }
        layers.add(layer);
    }

    /**
     * Subtracts the margins and spacing from the view size and divides what is left among the
     * cells. For example, viewWidth 1080, margin 24, gridRows 3 and horizontalSpacing 12 leave
     * 1080 - 48 - 24 = 1008, so cellWidth is 336; viewHeight 800, gridCols 2 and verticalSpacing
     * 10 leave 790, so cellHeight is 395. Integer division drops any remainder.
     */
    private void computeCellLayout() {
        int availableWidth;
        int availableHeight;

        Context context = this.getContext();
        // Without a view size there is nothing to divide, so the cell sizes stay at -1 and
        // updateLayout will try again.
        if (viewWidth <= 0 || viewHeight <= 0)
            return;

        if (isVertical) {
            availableHeight = viewHeight - (int) ((gridCols - 1) *
                    ((Utils.isTablet(context))
                            ? verticalSpacing : verticalSpacing));
            availableWidth = viewWidth - (int) (2 * margin) -
                    (int) ((gridRows - 1) * horizontalSpacing);
        } else {
            availableWidth = (int) (viewWidth - (2 * margin) -
                    (gridRows - 1) * horizontalSpacing);
            availableHeight = viewHeight - (int) ((gridCols - 1) *
                    ((Utils.isTablet(context))
                            ? verticalSpacing : verticalSpacing));
        }

        int numSwappedCols, numSwappedRows;
        if (isVertical) {
            numSwappedCols = gridRows;
            numSwappedRows = gridCols;
        } else {
            numSwappedCols = gridCols;
            numSwappedRows = gridRows;
        }
        if (isVertical) {
            cellWidth = availableWidth / numSwappedCols;
            cellHeight = availableHeight / numSwappedRows;
        } else {
            cellWidth = availableWidth / numSwappedRows;
            cellHeight = availableHeight / numSwappedCols;
        }

        // Builds the rectangles in row order with index = row * gridRows + col. With the sizes
        // above, row 1 and col 2 give index 5, left = 24 + 2 * (336 + 12) = 720 and top = 1 * (395
        // + 10) = 405.
        for (int row = 0; row < gridCols; ++row) {
            for (int col = 0; col < gridRows; ++col) {
                int index = (row * gridRows) + col;
                int mirroredIndex = index;
                int layerIndex = index;
                // In an Arabic locale the column is mirrored, so col 0 of row 1 with gridRows 3
                // uses position 5. Its rectangle is still stored at index, which means layer index
                // is drawn in the mirrored column.
                if (Utils.isArabicLocale()) {
                    mirroredIndex = (row * gridRows) + (gridRows - 1 - col);
                    layerIndex = mirroredIndex;
                }
                Rect cellRect = new Rect();
                // cell positions are placed gridRows to a row
                int cellCol = mirroredIndex % gridRows;
                int cellRow = mirroredIndex / gridRows;
                int left = (int) (margin + cellWidth * cellCol + horizontalSpacing * cellCol);
                int top = (int) (cellHeight * cellRow + verticalSpacing * cellRow);
                cellRect.left = left;
                cellRect.top = top;
                cellRect.right = left + cellWidth;
                cellRect.bottom = top + cellHeight;
                // In increasing index order a new rectangle is needed exactly when the size equals
                // index, so add appends it; in the mirrored case ensureRect pads the list first,
                // so set replaces the entry.
                if (Utils.isArabicLocale()) {
                    ensureRect(layerIndex);
                }
                if (cellRects.size() <= layerIndex) {
                    cellRects.add(index, cellRect);
                } else {
                    cellRects.set(index, cellRect);
                }
                // There can be fewer layers than cells, so only existing layers get the size.
                if (layers.size() > layerIndex) {
                    layers.get(layerIndex).setCellSize(cellWidth, cellHeight);
                }
            }
        }
    }

    /**
     * Draws one frame: it returns early without a surface, a renderer or any cell rectangles,
     * makes the context current, has layer 0 begin the frame, draws each layer whose cell is near
     * the visible range, then swaps buffers. A makeCurrent failure is printed, and drawing still
     * goes on.
     */
    private void drawFrame() {
        synchronized (lock) {
            if (surfaceTexture == null) {
                lock.notify();
                return;
            }
            lock.notify();
        }
        // Before onGridSize and a view size have produced cells, cellRects is empty and the frame
        // is skipped.
        if (renderer == null || cellRects.size() <= 0) return;

        try {
            renderer.makeCurrent();
        } catch (GlException ge) {
            ge.printStackTrace();
        }


        if (layers != null && layers.size() > 0) {
            layers.get(0).beginFrame();
            if (!layoutPending) {
                for (int index = 0; index < layers.size(); ++index) {
                    if (index < cellRects.size() && cellRects.get(index) != null) {
                        Rect rect = cellRects.get(index);
                        // Allows one cell height of slack on each side. With visibleTop 1000,
                        // visibleBottom 1800 and cell height 395, a cell spanning 700..1095 is
                        // drawn, since 700 >= 605, and one spanning 1805..2200 is skipped, since
                        // 2200 > 2195. Before onProgressUpdate both bounds are -1, so no cell with
                        // top >= 0 passes and nothing is drawn.
                        int minTop = visibleTop - rect.height();
                        int maxBot = visibleBottom + rect.height();
                        /**
                         * Check for visible area
                         */
                        if (rect.top >= minTop && rect.bottom <= maxBot) {
                            int posX = rect.left;
                            // Turns the top-down rectangle into GL's bottom-up viewport origin;
                            // for example, viewHeight 800, top 405 and cellHeight 395 give posY 0.
                            int posY = viewHeight - rect.top - cellHeight;
                            layers.get(index).setScrollY(scrollY);
                            layers.get(index).setViewport(posX, posY, viewWidth, viewHeight);
                            layers.get(index).draw(projMatrix, texMatrix, cameraTexture);
                        }
                    }
                }
            }
        }
        renderer.swapBuffers();
    }

    /**
     * Builds the renderer only when a core and a surface are present and no renderer exists.
     * rendererReady is set before the build, so a GlException here leaves it true, and later
     * callers stop retrying until reset() clears it.
     */
    private void initRenderer() {
        synchronized (lock) {
            try {
                if (source != null && renderer == null && surfaceTexture != null) {
                    rendererReady = true;
                    renderer = new WindowSurface(source, surfaceTexture);
                    renderer.makeCurrent();
                    // Rebuilds the layers from themeFilterInfo in list order, with the context
                    // just made current so their programs belong to it; the list has to be set
                    // beforehand.
                    layers.clear();
                    for (HashMap<String, Object> themeFilter : themeFilterInfo) {
                        boolean isFlavorFilter = false;
                        if (themeFilter.containsKey("FLAVOUR_ID")) {
                            isFlavorFilter = true;
                        }
                        // The cast unboxes the map value, so that value has to be an Integer.
                        addFilterLayer((int) themeFilter.get("FILTER_VIDEO_EFFECT"), cameraTexture, isFlavorFilter);
                    }
                    updateLayout();
                }
            } catch (GlException ge) {
                ge.printStackTrace();
            }
            lock.notify();
        }
    }

    /**
     * Drops the core reference and the ready flag without releasing anything, and leaves the
     * renderer field as it is. After onSurfaceTextureDestroyed that field is still set, so
     * initRenderer builds nothing until pauseEffect or attachRenderer clears it.
     */
    private void reset() {
        source = null;
        rendererReady = false;
    }

    /**
     * Recomputes the cells if they are stale, then, once all four sizes are known, sizes each
     * layer's output to keep the video's portrait ratio while covering the whole cell. For
     * example, video 1920x1080 becomes 1080x1920; for a 336x395 cell, 1080 * 395 / 1920 = 222 is
     * not more than 336, so outputHeight becomes 1920 * 336 / 1080 = 597, giving 336x597.
     */
    private void updateLayout() {
        if (cellWidth <= 0 || cellHeight <= 0) {
            computeCellLayout();
        }
        if (videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            layoutPending = false;
        } else {
            layoutPending = true;
            return;
        }
        int outputWidth = cellWidth;
        int outputHeight = cellHeight;
        Matrix.orthoM(projMatrix, 0, 0, viewWidth, 0, viewHeight, -1, 1);
        int visibleWidth = videoWidth;
        int visibleHeight = videoHeight;
        // Landscape dimensions are swapped, so the aspect used is always the portrait one.
        if (visibleWidth > visibleHeight) {
            visibleWidth = videoHeight;
            visibleHeight = videoWidth;
        }
        int width = visibleWidth * outputHeight / visibleHeight;
        if (width > outputWidth) {
            outputWidth = width;
        } else {
            outputHeight = visibleHeight * outputWidth / visibleWidth;
        }
        for (int index = 0; index < layers.size(); ++index) {
            FilterDrawable drawable = layers.get(index);
            drawable.setOutputSize(outputWidth, outputHeight);
            drawable.setCellSize(cellWidth, cellHeight);
        }
    }


    @Override
    public void start() {
        rendering = true;
    }

    @Override
    public void setTransform(float[] texMatrix, float scrollY) {
        this.texMatrix = texMatrix;
        this.scrollY = scrollY;
        if (!rendererReady) {
            initRenderer();
        }
    }

    @Override
    public void stop() {
        rendering = false;
    }

    @Override
    public boolean isReady() {
        return rendering;
    }

    /**
     * Makes the old context current so that layer and surface release act on it, releases both,
     * then clears the core and the ready flag. The released layers stay in the list until
     * initRenderer clears it.
     */
    @Override
    public void pauseEffect() {
        if (renderer != null) {
            try {
                renderer.makeCurrent();
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        for (FilterDrawable d : layers) {
            d.release();
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        reset();
    }

    public void pauseRendering() {

    }

    /**
     * Builds the renderer if it is missing, then draws at most one frame, and only while rendering
     * or when a redraw is pending.
     */
    @Override
    public void resumeEffect() {
        if (!rendererReady) {
            initRenderer();
        }
        if (rendering || pendingRedraw) {
            if (pendingRedraw)
                pendingRedraw = false;
            drawFrame();
        }
    }

    public void resumeRendering() {
    }

    /**
     * A call that follows a non-scrolling call schedules one redraw and stops rendering. Starting
     * from false, setPreview(true) sets pendingRedraw; a further setPreview(true) and then
     * setPreview(false) change nothing else; the next call schedules again.
     */
    @Override
    public void setPreview(boolean scrolling) {
        if (!wasScrolling) {
            pendingRedraw = true;
            rendering = false;
        }
        wasScrolling = scrolling;
    }

    /**
     * Only stores the bounds; they take effect at the next drawFrame.
     */
    @Override
    public void onProgressUpdate(int top, int bottom) {
        this.visibleTop = top;
        this.visibleBottom = bottom;
    }

    @Override
    public void onItemSizeChanged(int width, int height) {
        // The cells follow the grid's items: unset them so updateLayout recomputes them.
        synchronized (lock) {
            cellWidth = -1;
            cellHeight = -1;
            updateLayout();
            lock.notify();
        }
    }

    @Override
    public void attachRenderer(EglCore core) {
        // Attaching the same core again is a no-op. A new core releases the current renderer and
        // its layers, and the renderer is rebuilt here only while rendererReady is false. The
        // layers are released only when the renderer's context can be made current: once its
        // core is released, their GL objects are gone with it, and their ids could name the new
        // context's objects.
        if (source != null && source.equals(core)) {
            return;
        }
        if (renderer != null) {
            try {
                renderer.makeCurrent();
                for (FilterDrawable d : layers) {
                    d.release();
                }
            } catch (GlException e) {
                e.printStackTrace();
            }
            renderer.release();
        }
        this.source = core;
        this.renderer = null;
        if (!rendererReady) {
            initRenderer();
        }
    }

    /**
     * The fade to full alpha clears layoutPending after 700 ms, even if updateLayout below set it
     * again for lack of sizes. Marking the cells stale makes updateLayout recompute them for the
     * new grid.
     */
    @Override
    public void onGridSize(int columns, int rows, boolean animate, boolean swappedReferences) {
        animate().alpha(1).setDuration(700).withEndAction(new Runnable() {
            @Override
            public void run() {
                layoutPending = false;
            }
        }).start();
        synchronized (lock) {
            isVertical = swappedReferences;
            gridCols = columns;
            gridRows = rows;
            cellWidth = -1;
            cellHeight = -1;
            updateLayout();
            lock.notify();
        }
    }

    /**
     * Stores the surface but does not build the renderer; a later setTransform, setCameraTexture,
     * resumeEffect or attachRenderer does that. A zero size is ignored.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceTexture = surface;
            if (width > 0 && height > 0) {
                viewWidth = width;
                viewHeight = height;
                updateLayout();
            }
            lock.notify();
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself. reset() runs after
     * the lock is released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (lock) {
            surfaceTexture = null;
            lock.notify();
        }
        reset();
        return true;
    }

    /**
     * Applies a size only when both width and height differ from the stored ones, so 1080x800 to
     * 1080x900 is ignored. The cells are not marked stale, so updateLayout keeps the current cell
     * sizes.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (width > 0 && height > 0 && viewWidth != width && viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            updateLayout();
        }
    }

    /**
     * Keeps the stored surface in step with the one being updated.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        synchronized (lock) {
            if (surfaceTexture != surface) {
                surfaceTexture = surface;
            }
            lock.notify();
        }
    }

    /**
     * Can complete a pending layout once the view and grid sizes are known.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateLayout();
    }

    /**
     * The id is also passed to every draw call, so a change is used from the next frame even by
     * existing layers.
     */
    @Override
    public void setCameraTexture(int textureId) {
        cameraTexture = textureId;
        if (!rendererReady) {
            initRenderer();
        }
    }

    /**
     * Only stores the list reference; it is read the next time initRenderer builds the layers.
     */
    public void setThemeFilterInfo(ArrayList<HashMap<String, Object>> themeFilterInfos) {
        this.themeFilterInfo = themeFilterInfos;
    }


}
