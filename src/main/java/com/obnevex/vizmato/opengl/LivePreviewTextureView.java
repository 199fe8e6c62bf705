/*
 * Renders a grid of live camera previews, each cell drawn through its own shader effect, into this
 * view's SurfaceTexture using an EglCore supplied from outside. The fragment reports rows,
 * columns, mode and orientation through onGridSize. computeCellSizes turns display metrics and
 * dimension resources into one cell size and a Rect per cell, and updateViewport derives the
 * scaled preview size that every FilterDrawable receives. Drawables are built in initRenderer once
 * a core and a surface texture are present and no window surface exists; setTransform,
 * setCameraTexture, attachRenderer and resumeEffect each retry it while rendering is false.
 * resumeEffect draws a frame only when ready or a redraw is pending, and pauseEffect releases
 * every GL object; a shared lock guards the surface texture and grid state.
 */
package com.obnevex.vizmato.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.WindowManager;

import app.audio2.CameraEffect;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.ThemeFilterGrid;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videoEffect.ShaderProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewTextureView extends TextureView implements CameraEffect, ThemeFilterGrid.ItemDimensionsListener, TextureView.SurfaceTextureListener {
    private static final String TAG = LivePreviewTextureView.class.getSimpleName();

    /**
     * Wraps surfaceTexture for EGL drawing; null until initRenderer succeeds, and reset to null by
     * pauseEffect and by attachRenderer with a different core.
     */
    private WindowSurface windowSurface = null;
    /**
     * One rectangle mesh shared by every FilterDrawable built in addDrawable.
     */
    private Drawable2d drawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
    /**
     * Orthographic projection spanning the whole surface in pixels, rebuilt on each updateViewport
     * that gets past the size check.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * Texture matrix from setTransform, passed unchanged to every draw; null until setTransform is
     * first called.
     */
    private float[] transform;
    /**
     * Camera texture name, -1 until setCameraTexture; it is given to each drawable at creation and
     * again on every draw.
     */
    private int cameraTexture = -1;
    /**
     * One Rect per grid cell in top-left pixel coordinates, indexed row * gridColumns + col;
     * entries are overwritten in place, so the list never shrinks when the grid gets smaller.
     */
    private ArrayList<Rect> rects = new ArrayList<>();
    private int gridRows = -1, gridColumns = -1;
    /**
     * Selects which drawable list is laid out, sized and drawn.
     */
    private boolean themeMode = false;
    private boolean portrait = false;
    /**
     * Value passed to the previous setPreview call.
     */
    private boolean lastPreview = false;
    /**
     * Set by start, cleared by stop and setPreview; together with needsRedraw it decides whether
     * resumeEffect draws.
     */
    private boolean ready = false;
    private boolean needsRedraw = false;

    /**
     * Filled from the theme list in initRenderer and drawn when themeMode is false; themeDrawables
     * below is filled from the flavour list and drawn when it is true.
     */
    private ArrayList<FilterDrawable> filterDrawables = new ArrayList<>();
    private ArrayList<FilterDrawable> themeDrawables = new ArrayList<>();
    /**
     * Surface size in pixels, -1 until the surface texture reports it; while any of these or the
     * preview size is -1, updateViewport keeps hidden true.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    private int previewWidth = -1;
    private int previewHeight = -1;

    /**
     * Scaled preview width and height from updateViewport, handed to each drawable through
     * setPreviewSize.
     */
    private int viewX = -1;
    private int viewY = -1;
    /**
     * A value of -1 tells updateViewport to run computeCellSizes again; onGridSize resets both to
     * force that.
     */
    private int cellWidth = -1;
    private int cellHeight = -1;

    /**
     * While true, drawFrame still clears the surface but draws no cells.
     */
    private boolean hidden = false;
    /**
     * Nothing in this class changes it from 0, so updateViewport takes the cover branch.
     */
    private int scaleMode = 0;
    /**
     * True once initRenderer starts building a surface, false after releaseRenderer; the retry
     * paths call initRenderer only while it is false.
     */
    private boolean rendering = false;
    private EglCore eglCore;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Monitor for surface and grid state; each synchronized block ends with notify to wake one
     * waiter, and no method here waits on it.
     */
    private final Object lock = new Object();
    /**
     * Second argument of setTransform, applied to each drawable before it draws.
     */
    private float rotation = 0.0f;
    public LivePreviewTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers this view as its own SurfaceTextureListener so the surface callbacks below drive
     * sizing and teardown.
     */
    public LivePreviewTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /**
     * Builds one FilterDrawable whose program pairs a vertex shader chosen by effectID with the
     * fragment shader ShaderProvider returns for it, and appends it to the theme or filter list.
     * If compiling throws GlException, the drawable is still added with a null renderer, so list
     * positions keep matching catalog order and rect indices.
     */
    private void addDrawable(int effectID, int texID, boolean isTheme) {
        // Default vertex shader: transforms the position by uMVPMatrix and writes the
        // uTexMatrix-transformed coordinate to all three varyings.
        String vsNoEffect = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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

        // Adds three overlay varyings set to the transformed coordinate; vTextureCoord0 comes from
        // aTextureCoord1 and vTextureCoord00 from the transformed coordinate multiplied again by
        // uMVPMatrix.
        String vsBottomPanel = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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

        // Passes aTextureCoord1 and the untransformed aTextureCoord through as the second and
        // third varyings.
        String vsStaticBrigntess = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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

        // Applies the two overlay matrices to the MVP-transformed coordinate, giving
        // vTextureCoord0 and the two-component vTextureCoord3; vTextureCoord00 takes
        // aTextureCoord2.
        String vsImageOverlayMadness = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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

        // Adds vNoiseCoord equal to the transformed coordinate; the other two varyings pass
        // aTextureCoord1 and aTextureCoord2 through.
        String vsNoise = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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

        // Adds vScaleTextureCoord equal to the transformed coordinate; the other two varyings pass
        // aTextureCoord1 and aTextureCoord2 through.
        String vsScale = "uniform mat4 uMVPMatrix;\n" +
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

        // Theme drawables pick among six vertex shaders by ID; any other ID keeps the default.
        if (isTheme) {
            switch (effectID) {
                case 500:
                    vsNoEffect = ShaderProvider.getInstance().getVertexShader(effectID);
                    break;
                case 501:
                    vsNoEffect = vsScale;
                    break;
                case 504:
                    vsNoEffect = vsNoise;
                    break;
                case 518:
                    vsNoEffect = vsBottomPanel;
                    break;
                case 507:
                    vsNoEffect = vsStaticBrigntess;
                    break;
                case 508:
                    vsNoEffect = vsImageOverlayMadness;
                    break;
                default:
                    break;
            }
        } else {
            // Filter drawables replace the default only for ID 500, using ShaderProvider's vertex
            // shader.
            if(effectID == 500) {
                vsNoEffect = ShaderProvider.getInstance().getVertexShader(effectID);
            }
        }

        FlavourRenderer fr = null;
        FilterDrawable fd;


        // The program is built against whatever EGL context is current, so a window surface must
        // already be current; initRenderer makes it so before its loops.
        try {
            FlavourShaderProgram program = new FlavourShaderProgram(vsNoEffect, ShaderProvider.getInstance().getFragmentShader(effectID, false));
            GlHelper.initExtendedProgram(program);
            fr = new FlavourRenderer(program);
        } catch (GlException e) {
            e.printStackTrace();
        }
        fd = new FilterDrawable(drawable);
        fd.setRenderer(fr);
        fd.setTextureId(texID);
        fd.setEffect(effectID, isTheme);
        // Cell size is only passed once computeCellSizes has produced it; otherwise updateViewport
        // supplies it later.
        if (cellWidth > 0)
            fd.setCellSize(cellWidth, cellHeight);
        if (isTheme) {
            themeDrawables.add(fd);
        } else {
            filterDrawables.add(fd);
        }
    }

    /**
     * Derives cell size from the full real display size, not the view size: margins, toolbar
     * heights, gaps and spacing are subtracted, then the remaining panel is divided by the counts.
     * Example, landscape filter mode, width 1920, margin 20, horizontal spacing 10, three columns:
     * 1920 - 40 - 20 = 1860, so cellWidth is 620. A zero row or column count makes the integer
     * division throw ArithmeticException.
     */
    private void computeCellSizes() {
        Context ctx = getContext();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int panelWidth, panelHeight, defNumColumns, defNumRows;
        float spaceV, spaceH;
        if (themeMode) {
            defNumRows = gridRows;
            defNumColumns = gridColumns;
            // Theme mode: phones subtract toolbar height plus grid gap twice and double the
            // vertical spacing; tablets subtract them once, the doubled spacing directly, and use
            // bottom_margin as the spacing.
            if (portrait) {
                if (!Utils.isTablet(ctx)) {
                    panelHeight = metrics.heightPixels - ((int) ctx.getResources().getDimension(R.dimen.tool_height) + (int) ctx.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2;
                    spaceV = ctx.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2.0f;
                } else {
                    panelHeight = metrics.heightPixels - ((int) ctx.getResources().getDimension(R.dimen.tool_height) + (int) ctx.getResources().getDimension(R.dimen.total_gap_grid_theme)) - (int) (ctx.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);
                    spaceV = ctx.getResources().getDimension(R.dimen.bottom_margin);
                }
                panelWidth = metrics.widthPixels - (int) ctx.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2;
                spaceH = ctx.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * 2.0f;
                panelWidth -= (int) spaceH;
            } else {
                panelWidth = metrics.widthPixels - ((int) ctx.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2) - (int) (ctx.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * 2);
                if (Utils.isTablet(ctx)) {
                    panelHeight = metrics.heightPixels - ((int) ctx.getResources().getDimension(R.dimen.tool_height) + (int) ctx.getResources().getDimension(R.dimen.total_gap_grid_theme)) - (int) (ctx.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);
                    spaceV = ctx.getResources().getDimension(R.dimen.bottom_margin);
                } else {
                    panelHeight = metrics.heightPixels - ((int) ctx.getResources().getDimension(R.dimen.tool_height) + (int) ctx.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2;
                    spaceV = ctx.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2.0f;
                }
            }
            // Both theme branches subtract spaceV from the height once more here.
            panelHeight -= (int) spaceV;
        } else {
            // Portrait filter mode swaps the counts, so the spacing terms below use gridRows for
            // width and gridColumns for height.
            if (portrait) {
                defNumRows = gridColumns;
                defNumColumns = gridRows;
                spaceV = ctx.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical);
                spaceH = ctx.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal);
                if (!Utils.isTablet(ctx)) {
                    panelHeight = height - (int) (spaceV * (defNumColumns - 1)) - (int) (ctx.getResources().getDimension(R.dimen.tool_height) * 2);
                } else {
                    panelHeight = height - (int) (spaceV * (defNumColumns - 1)) - (int) (ctx.getResources().getDimension(R.dimen.tool_height) * 2);
                }
                panelWidth = width - (int) (ctx.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2) - (int) (spaceH * (defNumRows - 1));
            } else {
                defNumRows = gridRows;
                defNumColumns = gridColumns;

                panelWidth = width - (int) (ctx.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2) - (int) (ctx.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * (defNumColumns - 1));
                if (!Utils.isTablet(ctx)) {
                    panelHeight = height - (int) (ctx.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (defNumRows - 1)) - (int) (ctx.getResources().getDimension(R.dimen.tool_height) * 2);
                } else {
                    panelHeight = height - (int) (ctx.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (defNumRows - 1)) - (int) (ctx.getResources().getDimension(R.dimen.tool_height) * 2);
                }
            }
        }

        // With the swap above, portrait filter mode still divides width by gridColumns and height
        // by gridRows; theme portrait divides width by gridRows and height by gridColumns.
        if (portrait) {
            cellWidth = panelWidth / defNumRows;
            cellHeight = panelHeight / defNumColumns;
        } else {
            cellWidth = panelWidth / defNumColumns;
            cellHeight = panelHeight / defNumRows;
        }
        // Cells are placed three per row whatever gridColumns is: column is num % 3 and row is num
        // / 3. Example, num 4: row 1, column 1, so left = margin + cellWidth + spacingH and top =
        // cellHeight + spacingV, plus the grid gap in theme mode.
        for (int row = 0; row < gridRows; row++)
            for (int col = 0; col < gridColumns; col++) {
                int i = row * gridColumns + col;
                int num = row * gridColumns + col;
                Rect rect = new Rect();
                int baseX, baseY;
                if (themeMode) {
                    int tileX = (num) / 3;
                    baseY = (int) ((cellHeight * tileX) + (ctx.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * tileX) + ctx.getResources().getDimension(R.dimen.total_gap_grid_theme));
                    baseX = (int) (ctx.getResources().getDimension(R.dimen.live_preview_theme_margin) + (cellWidth * ((num) % 3)) + ((ctx.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * ((num) % 3))));
                } else {
                    int tileX = (num) / 3;
                    baseY = (int) ((cellHeight * tileX) + (ctx.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * tileX));
                    baseX = (int) (ctx.getResources().getDimension(R.dimen.live_preview_filter_margin) + (cellWidth * ((num) % 3)) + ((ctx.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * ((num) % 3))));
                }
                rect.left = baseX;
                rect.top = baseY;
                rect.right = baseX + cellWidth;
                rect.bottom = baseY + cellHeight;
                // Indices rise from 0, so whenever size <= i the size equals i and this add
                // appends.
                if (rects.size() <= i) {
                    rects.add(i, rect);
                } else {
                    rects.set(i, rect);
                }
                // Only drawables already present at this index get the new size; later ones get it
                // from updateViewport.
                if (themeMode) {
                    if (themeDrawables.size() > i)
                        themeDrawables.get(i).setCellSize(cellWidth, cellHeight);
                } else {
                    if (filterDrawables.size() > i)
                        filterDrawables.get(i).setCellSize(cellWidth, cellHeight);
                }
            }
    }

    /**
     * Checks the surface texture under the lock, then draws outside it. Each cell's rect is
     * converted to a GL viewport origin, whose y axis runs up from the bottom. Example:
     * surfaceHeight 1000, rect top 100, cellHeight 300 gives y = 600.
     */
    private void drawFrame() {
        synchronized (lock) {
            if (surfaceTexture == null) {
                Log.w(TAG, "Null ST, not drawing");
                lock.notify();
                return;
            }
            lock.notify();
        }
        // Nothing is drawn until initRenderer has built a surface and computeCellSizes has
        // produced rects.
        if (windowSurface == null || rects.size() <= 0) {
            return;
        }
        // A failed makeCurrent is only printed; drawing continues.
        try {
            windowSurface.makeCurrent();
        } catch (GlException e) {
            e.printStackTrace();
        }
        int i = 0;
        if (themeMode) {
            if (themeDrawables != null && themeDrawables.size() > 0) {
                // The frame is cleared once through the first drawable before any cell, so a
                // hidden grid still yields a cleared frame when buffers swap.
                themeDrawables.get(0).clearFrame();
                if (!hidden) {
                    for (FilterDrawable fd : themeDrawables) {
                        // Drawables without a rect are skipped but i still advances, keeping
                        // drawable i paired with rect i.
                        if (i < rects.size() && rects.get(i) != null) {
                            int x = rects.get(i).left;
                            int y = surfaceHeight - rects.get(i).top - cellHeight;
                            fd.setRotation(rotation);
                            // Passes the cell's lower-left corner together with the whole surface
                            // size.
                            fd.setViewport(x, y, surfaceWidth, surfaceHeight);
                            fd.draw(projectionMatrix, transform, cameraTexture);
                        }
                        i++;
                    }
                }
            }
        } else {
            if (filterDrawables != null && filterDrawables.size() > 0) {
                filterDrawables.get(0).clearFrame();
                if (!hidden) {
                    for (FilterDrawable fd : filterDrawables) {
                        if (i < rects.size() && rects.get(i) != null) {
                            int x = rects.get(i).left;
                            int y = surfaceHeight - rects.get(i).top - cellHeight;
                            fd.setViewport(x, y, surfaceWidth, surfaceHeight);
                            fd.setRotation(rotation);
                            fd.draw(projectionMatrix, transform, cameraTexture);
                        }
                        i++;
                    }
                }
            }
        }
        // Presents the frame, including a cleared-only frame when hidden.
        windowSurface.swapBuffers();
    }

    /**
     * Builds the window surface and both drawable lists only when a core and a surface texture
     * exist and no surface is built yet. rendering is set before construction, so a GlException
     * here leaves it true and the retry paths skip further attempts until releaseRenderer clears
     * it. The lock is notified whether or not anything was built.
     */
    private void initRenderer() {
        synchronized (lock) {
            try {
                if (eglCore != null && windowSurface == null && surfaceTexture != null) {
                    rendering = true;
                    windowSurface = new WindowSurface(eglCore, surfaceTexture);
                    // Programs compile against the current context, so it must be current before
                    // addDrawable runs.
                    windowSurface.makeCurrent();
                    // Flavour entries become theme drawables and theme entries filter drawables;
                    // each map's FILTER_VIDEO_EFFECT must hold an Integer, or the cast or unboxing
                    // throws.
                    ArrayList<HashMap<String, Object>> flavours = com.obnevex.vizmato.utils.EffectCatalog.getFlavourList();
                    // Clearing before refilling keeps a rebuild from appending duplicate drawables
                    // after earlier ones.
                    themeDrawables.clear();
                    for (HashMap<String, Object> flavour : flavours) {
                        addDrawable((int) flavour.get("FILTER_VIDEO_EFFECT"), cameraTexture, true);
                    }
                    ArrayList<HashMap<String, Object>> themes = com.obnevex.vizmato.utils.EffectCatalog.getThemeList();
                    filterDrawables.clear();
                    for (HashMap<String, Object> theme : themes) {
                        addDrawable((int) theme.get("FILTER_VIDEO_EFFECT"), cameraTexture, false);
                    }
                    // Gives the new drawables their preview and cell sizes.
                    updateViewport();
                }
            } catch (GlException e) {
                e.printStackTrace();
            }
            lock.notify();
        }
    }

    /**
     * Drops the core and clears rendering so a later retry can rebuild; the window surface itself
     * is released only in pauseEffect and attachRenderer.
     */
    private void releaseRenderer() {
        eglCore = null;
        rendering = false;
    }

    /**
     * Recomputes cells if reset, hides the grid while any surface or preview size is unknown,
     * rebuilds the projection and derives the preview size scaled to one cell. computeCellSizes
     * runs before the size check, so it needs a grid from onGridSize.
     */
    private void updateViewport() {
        if (cellWidth < 0 || cellHeight < 0) {
            computeCellSizes();
        }

        if (previewWidth < 0 || previewHeight < 0 || surfaceWidth < 0 || surfaceHeight < 0) {
            hidden = true;
            return;
        } else {
            hidden = false;
        }

        int viewWidth = cellWidth;
        int viewHeight = cellHeight;
        // Maps pixel coordinates 0..surfaceWidth and 0..surfaceHeight onto clip space.
        Matrix.orthoM(projectionMatrix, 0, 0, surfaceWidth, 0, surfaceHeight, -1, 1);
        int aWidth;
        int aHeight;
        // Orders the preview so aWidth is the short side and aHeight the long side; 1280x720 gives
        // aWidth 720, aHeight 1280.
        if (previewWidth > previewHeight) {
            aWidth = previewHeight;
            aHeight = previewWidth;
        } else {
            aWidth = previewWidth;
            aHeight = previewHeight;
        }

        int originX = 0;
        int originY = 0;
        int xMax = surfaceWidth;
        int yMax = surfaceHeight;
        // Scale mode 0 covers the whole cell, scale mode 1 fits inside it.
        if (scaleMode == 0) {
            // Worked example, cell 400x300, preview 720x1280: xMax = 720 * 300 / 1280 = 168, which
            // is at most 400, so yMax = 1280 * 400 / 720 = 711 and xMax becomes 400, giving a
            // 400x711 preview that covers the cell.
            xMax = aWidth * viewHeight / aHeight;
            if (xMax <= viewWidth) {
                yMax = aHeight * viewWidth / aWidth;
                originX = -(yMax - viewHeight) / 2;
                xMax = viewWidth;
            } else {
                originY = -(xMax - viewWidth) / 2;
                yMax = viewHeight;
            }
        } else if (scaleMode == 1) {
            // Same arithmetic with the comparison reversed: the branch scaling by width runs when
            // the height-scaled width reaches or exceeds the cell width.
            xMax = aWidth * viewHeight / aHeight;
            if (xMax >= viewWidth) {
                yMax = aHeight * viewWidth / aWidth;
                originX = -(yMax - viewHeight) / 2;
                xMax = viewWidth;
            } else {
                originY = -(xMax - viewWidth) / 2;
                yMax = viewHeight;
            }
        }

        viewX = xMax;
        viewY = yMax;

        // Only the active mode's list is updated; the other gets sizes when onGridSize switches
        // mode and calls this again.
        if (themeMode) {
            for (int i = 0; i < themeDrawables.size(); i++) {
                FilterDrawable fd = themeDrawables.get(i);
                fd.setPreviewSize(viewX, viewY);
                fd.setCellSize(cellWidth, cellHeight);
            }
        } else {
            for (int i = 0; i < filterDrawables.size(); i++) {
                FilterDrawable fd = filterDrawables.get(i);
                fd.setPreviewSize(viewX, viewY);
                fd.setCellSize(cellWidth, cellHeight);
            }
        }
    }

    /**
     * Lets resumeEffect draw on each call.
     */
    @Override
    public void start() {
        ready = true;
    }

    /**
     * Keeps the matrix reference and stores the second argument as the rotation applied in
     * drawFrame, then retries renderer setup.
     */
    @Override
    public void setTransform(float[] m, float aspectRatio) {
        transform = m;
        rotation = aspectRatio;
        if (rendering == false) {
            initRenderer();
        }
    }

    /**
     * Stops resumeEffect drawing unless a redraw is pending.
     */
    @Override
    public void stop() {
        ready = false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Makes the surface current so each drawable's release acts on this context, releases both
     * lists and the surface, then clears the core. The lists keep their released entries until
     * initRenderer clears and refills them.
     */
    @Override
    public void pauseEffect() {
        if (windowSurface != null) {
            try {
                windowSurface.makeCurrent();
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        for (FilterDrawable fd : themeDrawables) {
            fd.release();
        }
        for (FilterDrawable fd : filterDrawables) {
            fd.release();
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        releaseRenderer();
    }

    /**
     * Retries setup, then draws when ready or when setPreview asked for a redraw; the pending flag
     * is consumed so it yields one frame.
     */
    @Override
    public void resumeEffect() {
        if (rendering == false) {
            initRenderer();
        }
        if (ready || needsRedraw) {
            if (needsRedraw) {
                needsRedraw = false;
            }
            drawFrame();
        }
    }

    public void restorePreview() {

    }

    public void clearPreview() {
    }

    /**
     * A redraw is requested only when the previous value was false, and ready is cleared then.
     * Example: the first call ever sets needsRedraw and clears ready whatever previewMode is; a
     * following call after a true value only records it.
     */
    @Override
    public void setPreview(boolean previewMode) {
        if (lastPreview == false) {
            needsRedraw = true;
            ready = false;
        }
        lastPreview = previewMode;
    }

    /**
     * Does nothing for the same core; for a new one the old surface is torn down and setup retried
     * on the new core.
     */
    @Override
    public void attachRenderer(EglCore eglCore) {
        if (this.eglCore == null || !this.eglCore.equals(eglCore)) {
            this.eglCore = eglCore;
            // The old window surface and its drawables are released before a new surface is built
            // on the new core; the drawables only when its context can still be made current.
            if (windowSurface != null) {
                try {
                    windowSurface.makeCurrent();
                    for (FilterDrawable fd : themeDrawables) {
                        fd.release();
                    }
                    for (FilterDrawable fd : filterDrawables) {
                        fd.release();
                    }
                } catch (GlException e) {
                    e.printStackTrace();
                }
                windowSurface.release();
            }
            windowSurface = null;
            // rendering still true from an earlier build skips this, leaving windowSurface null
            // until releaseRenderer runs.
            if (rendering == false) {
                initRenderer();
            }
        }
    }

    /**
     * hidden takes effect at once, so frames only clear while the view fades to transparent over
     * 700 ms.
     */
    public void fadeOut() {
        hidden = true;
        animate().alpha(0.0f).setDuration(700).start();
    }

    /**
     * This is called by the fragment to specify the number of rows and columns as well as
     * the orientation.
     */
    @Override
    public void onGridSize(int rows, int columns, boolean themeMode, boolean portrait) {
        // The end action clears hidden after 700 ms; updateViewport below clears it sooner when
        // all four sizes are known.
        animate().alpha(1.0f).setDuration(700).withEndAction(new Runnable() {
            @Override
            public void run() {
                hidden = false;
            }
        }).start();
        // Resetting the cell size to -1 makes updateViewport recompute cells and rects for the new
        // grid under the lock.
        synchronized (lock) {
            this.themeMode = themeMode;
            this.portrait = portrait;
            gridRows = rows;
            gridColumns = columns;
            cellWidth = -1;
            cellHeight = -1;
            updateViewport();
            lock.notify();
        }
    }

    /**
     * Records the surface and its size but builds no renderer; that happens on the next call that
     * retries initRenderer.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        synchronized (lock) {
            surfaceTexture = st;
            if (width > -1 && height > -1) {
                surfaceWidth = width;
                surfaceHeight = height;
                updateViewport();
            }
            lock.notify();
        }

    }

    /**
     * Clears the reference so drawFrame exits early; returning true lets TextureView release the
     * SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        synchronized (lock) {
            surfaceTexture = null;
            lock.notify();
        }
        releaseRenderer();
        return true;
    }

    /**
     * Re-lays out only on a real size change; unlike the other callbacks this runs without the
     * lock.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
        if (width > -1 && height > -1 && (surfaceWidth != width || surfaceHeight != height)) {
            surfaceWidth = width;
            surfaceHeight = height;
            updateViewport();
        }
    }

    /**
     * Keeps the stored reference matching the texture that delivered the update.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
        synchronized (lock) {
            if (surfaceTexture != st)
                surfaceTexture = st;
            lock.notify();
        }
    }

    /**
     * Camera frame size used for the aspect scaling in updateViewport; the grid stays hidden while
     * either is -1.
     */
    public void setPreviewSize(int mVideoWidth, int mVideoHeight) {
        previewWidth = mVideoWidth;
        previewHeight = mVideoHeight;
        updateViewport();
    }

    /**
     * drawFrame passes this name on every draw; setup is retried so drawables built now receive it
     * at creation.
     */
    @Override
    public void setCameraTexture(int texid) {
        cameraTexture = texid;
        if (rendering == false) {
            initRenderer();
        }
    }
}
