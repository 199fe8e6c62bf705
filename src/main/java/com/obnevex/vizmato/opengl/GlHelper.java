/*
 * Keeps one effect pipeline's sizes and offscreen target, and the calls that draw with them. Size
 * and placement setters raise the bound flag, and effects keep recomputing their layout until
 * unbind clears it. A flavour draws in two steps: setupOffscreen sends a pass into frameTexture,
 * activateRendering returns to the screen, and drawWithBuffers then drawElementsWithTexture sample
 * that texture. A ShaderProgram pass is drawFrame followed by drawElements or drawElementsNoClear.
 * The static side builds and deletes programs, makes textures and direct buffers, and turns GL
 * errors into GlException.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obnevex.vizmato.videoEffect.Orientation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL state shared by one effect pipeline's flavour and filter: the output viewport, the size of
 * the video frame, the offscreen framebuffer that a flavour renders a pass into, and the draw
 * calls of the effect shaders. Its static part compiles, links and deletes shader programs.
 * All calls must run on the thread that owns the GL context.
 */
public class GlHelper {

    private static final int COORDS_PER_VERTEX = 3;
    private static final int TEX_COORDS_PER_VERTEX = 2;
    /**
     * Shared by every instance and filled once in the static block. drawWithBuffers uploads it as
     * both matrices, so it must never be written.
     */
    private static final float[] IDENTITY = new float[16];

    static {
        GlMatrix.setIdentity(IDENTITY);
    }

    /** How a bound texture is sampled: CLAMP_TO_EDGE and LINEAR stop at the edges, REPEAT tiles; all filter linearly. */
    public enum TextureType {
        CLAMP_TO_EDGE, REPEAT, LINEAR
    }

    /** Whether the frames come in as an external (OES) texture rather than a 2D one. */
    private final boolean external;

    // Output viewport: where the effect draws on the current surface.
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    // The whole surface (render target) size.
    private int targetWidth;
    private int targetHeight;
    // The size of the video frame.
    private int boundsWidth;
    private int boundsHeight;

    /**
     * Where and how large the frame sits in the viewport. Here only isTransformed and the getters
     * read them, and setting them raises bound.
     */
    private float originX;
    private float originY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    /** Width over height of the overlay image of the current pass; 1 for a square one. */
    private float overlayAspect = 1f;
    /** Set when the size or orientation changed; effects recompute their layout until unbind. */
    private boolean bound;

    // Offscreen pass.
    private int framebuffer = -1;
    /**
     * -1 until createFramebuffer makes them, and -1 again after releaseOffscreen; the > 0 checks
     * depend on this.
     */
    private int frameTexture = -1;
    /**
     * The size frameTexture was allocated at, compared with the viewport to decide whether to
     * remake it.
     */
    private int frameTextureWidth;
    private int frameTextureHeight;
    /** True between setupOffscreen and activateRendering, while drawing goes into frameTexture. */
    private boolean offscreen;

    public GlHelper(boolean external) {
        this.external = external;
    }

    // ------------------------------------------------------------------ programs

    public static int loadShader(int type, String source) throws GlException {
        int shader = GLES20.glCreateShader(type);
        // 0 means GL made no shader; the pending GL error goes into the message.
        if (shader == 0) {
            throw new GlException("glCreateShader type " + type + " failed: 0x" + Integer.toHexString(GLES20.glGetError()));
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            // The log is read before the shader is deleted, because the log belongs to that shader
            // object.
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new GlException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    public static int linkProgram(int vertexShader, int fragmentShader) throws GlException {
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            throw new GlException("glCreateProgram failed: 0x" + Integer.toHexString(GLES20.glGetError()));
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // The link log is read before the program is deleted; the shaders passed in are left to
        // the caller.
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new GlException("Could not link program: " + log);
        }
        return program;
    }

    /** Compiles and links the program and looks up its standard inputs. */
    public static void initProgram(ShaderProgram program) throws GlException {
        // Each step stores its handle before the next one runs. A throw from a later step
        // therefore leaves the earlier handles on program, where deleteProgram can use them.
        program.vertexShaderHandle = loadShader(GLES20.GL_VERTEX_SHADER, program.vertexSource);
        program.fragmentShaderHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, program.fragmentSource);
        program.programHandle = linkProgram(program.vertexShaderHandle, program.fragmentShaderHandle);
        // GL gives -1 for a name the shaders lack, and the draw methods skip inputs at -1.
        program.positionHandle = GLES20.glGetAttribLocation(program.programHandle, "aPosition");
        program.texCoordHandle = GLES20.glGetAttribLocation(program.programHandle, "aTextureCoord");
        program.mvpMatrixHandle = GLES20.glGetUniformLocation(program.programHandle, "uMVPMatrix");
        program.texMatrixHandle = GLES20.glGetUniformLocation(program.programHandle, "uTexMatrix");
    }

    public static void linkProgram(ShaderProgram program) throws GlException {
        // Another name for initProgram; it compiles as well as links.
        initProgram(program);
    }

    public static void initExtendedProgram(FlavourShaderProgram program) throws GlException {
        // The same steps as initProgram, into FlavourShaderProgram's fields. aTextureCoord1 and
        // aTextureCoord2 are looked up later by FlavourProgram.
        program.vertexShaderId = loadShader(GLES20.GL_VERTEX_SHADER, program.vertexSource);
        program.fragmentShaderId = loadShader(GLES20.GL_FRAGMENT_SHADER, program.fragmentSource);
        program.programId = linkProgram(program.vertexShaderId, program.fragmentShaderId);
        program.positionHandle = GLES20.glGetAttribLocation(program.programId, "aPosition");
        program.texCoordHandle = GLES20.glGetAttribLocation(program.programId, "aTextureCoord");
        program.mvpMatrixHandle = GLES20.glGetUniformLocation(program.programId, "uMVPMatrix");
        program.texMatrixHandle = GLES20.glGetUniformLocation(program.programId, "uTexMatrix");
    }

    public static void deleteProgram(int program, int vertexShader, int fragmentShader) {
        // Handles of 0 or -1 (from a build that failed or never ran) are skipped. Shaders are
        // detached before the program is deleted.
        if (program > 0) {
            GLES20.glDetachShader(program, vertexShader);
            GLES20.glDetachShader(program, fragmentShader);
            GLES20.glDeleteProgram(program);
        }
        if (vertexShader > 0) {
            GLES20.glDeleteShader(vertexShader);
        }
        if (fragmentShader > 0) {
            GLES20.glDeleteShader(fragmentShader);
        }
    }

    // ------------------------------------------------------------------ textures and buffers

    public static FloatBuffer createFloatBuffer(float[] values) {
        // 4 bytes per float in native order for GL, so 12 floats take 48 bytes. The position
        // returns to 0 so readers start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    static void applyTextureType(int target, TextureType type) {
        // Only REPEAT tiles; CLAMP_TO_EDGE and LINEAR produce the same four settings.
        int wrap = type == TextureType.REPEAT ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }

    private static int newTexture(int target) throws GlException {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Bound so the parameters below apply to it; the public callers unbind it afterwards.
        GLES20.glBindTexture(target, textures[0]);
        applyTextureType(target, TextureType.CLAMP_TO_EDGE);
        // One check covers generation, binding and all four parameters.
        checkGlError("create texture");
        return textures[0];
    }

    /** A new edge-clamped 2D texture with no storage yet. */
    public static int createTexture() throws GlException {
        int texture = newTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /** A new external (OES) texture for a SurfaceTexture to feed frames into. */
    public int createExternalTexture() throws GlException {
        int texture = newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return texture;
    }

    /** The texture the frames come in: external (OES) or 2D, as this helper was built. */
    public int createTextureObject() throws GlException {
        return external ? createExternalTexture() : createTexture();
    }

    private static void checkGlError(String op) throws GlException {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    // ------------------------------------------------------------------ sizes

    /** Sets the size of the output viewport. */
    public void resize(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        // The target takes the first viewport size only while it has none. Later resizes leave it
        // to setOutputRect and resetRenderTarget.
        if (targetWidth == 0 || targetHeight == 0) {
            targetWidth = width;
            targetHeight = height;
        }
    }

    /** Moves the output viewport; apply sets it on GL at once. */
    public void setViewport(int x, int y, boolean apply) {
        viewportX = x;
        viewportY = y;
        if (apply) {
            // With apply false the position is only stored; activateRendering sets it on GL later.
            GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    public void setViewPortSize(int width, int height) {
        resize(width, height);
    }

    /** Sets the whole surface size that the rendering goes back to. */
    public void setOutputRect(int width, int height) {
        // Touches neither the viewport nor bound; resetRenderTarget() later gives the viewport
        // this size.
        targetWidth = width;
        targetHeight = height;
    }

    /** The viewport takes the whole render target again. */
    public void resetRenderTarget() {
        viewportX = 0;
        viewportY = 0;
        // With no target size known, the viewport keeps its size and only moves to 0,0. In both
        // cases bound is raised so effects recompute their layout.
        if (targetWidth > 0 && targetHeight > 0) {
            viewportWidth = targetWidth;
            viewportHeight = targetHeight;
        }
        bound = true;
    }

    /**
     * The render target becomes width x height and the viewport (whose size was set before) is
     * centred in it when centre is true.
     */
    public void resetRenderTarget(int width, int height, boolean centre) {
        targetWidth = width;
        targetHeight = height;
        if (centre) {
            // Target 1080x1920 with a 1080x1080 viewport gives x = 0, y = 420. A viewport larger
            // than the target gives a negative offset, and integer division drops half pixels.
            viewportX = (width - viewportWidth) / 2;
            viewportY = (height - viewportHeight) / 2;
        } else {
            viewportX = 0;
            viewportY = 0;
        }
        bound = true;
    }

    /** Sets the size of the video frame. */
    public void setBounds(int width, int height) {
        boundsWidth = width;
        boundsHeight = height;
        bound = true;
    }

    /** The video frame, or the viewport while no frame size is set. */
    public Rect getBounds() {
        // If either side is 0, the viewport size is returned instead.
        if (boundsWidth > 0 && boundsHeight > 0) {
            return new Rect(0, 0, boundsWidth, boundsHeight);
        }
        return new Rect(0, 0, viewportWidth, viewportHeight);
    }

    public Rect getViewportRect() {
        // Built from the values given to glViewport, so top is GL's y offset counted from the
        // bottom of the surface.
        return new Rect(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
    }

    public Rect getViewPortCompleteSize() {
        return getViewportRect();
    }

    /** The viewport size as a rect at the origin. */
    public Rect getFullRect() {
        return new Rect(0, 0, viewportWidth, viewportHeight);
    }

    /** Width over height of the viewport; 1 while it has no size. */
    public float getAspectRatio() {
        // Also keeps the division below from dividing by a zero height.
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return 1f;
        }
        return (float) viewportWidth / viewportHeight;
    }

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
        bound = true;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        bound = true;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** True when the frame is scaled or moved inside the viewport. */
    public boolean isTransformed() {
        // Exact float comparison: any change from 1 or 0, however small, counts.
        return scaleX != 1f || scaleY != 1f || originX != 0f || originY != 0f;
    }

    /**
     * Sets the width-over-height ratio of the overlay image that the next applyOrientationScaled
     * keeps; 1 (the start value) means square.
     */
    public void setOverlayAspect(float overlayAspect) {
        this.overlayAspect = overlayAspect;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void changeAffected(boolean changed) {
        bound = changed;
    }

    public boolean isBound() {
        return bound;
    }

    public void unbind() {
        bound = false;
    }

    // ------------------------------------------------------------------ orientation

    /**
     * Writes into out the overlay matrix for the orientation: the overlay scaled by
     * (scaleX, scaleY), mirrored for a mirrored orientation, then turned by its angle.
     */
    public void applyOrientation(float scaleX, float scaleY, Orientation orientation, float[] out) {
        // New matrices on every call; out receives the product.
        float[] scale = new float[16];
        float[] rotate = new float[16];
        // A mirrored orientation negates only the x scale. The angle is getAngleRadians plus
        // getRotation.
        GlMatrix.makeScale(new float[]{orientation.isMirrored() ? -scaleX : scaleX, scaleY, 1f}, scale);
        GlMatrix.makeRotation(orientation.getAngleRadians() + orientation.getRotation(), rotate);
        GlMatrix.multiply(rotate, scale, out);
    }

    /**
     * As applyOrientation for an overlay that keeps its own shape (see setRotation) on the
     * viewport: the side it fills keeps the scale and the other is cut down by the ratio of the
     * two shapes. A landscape orientation has the viewport's sides exchanged.
     */
    public void applyOrientationScaled(float scale, Orientation orientation, float[] out) {
        float aspect = getAspectRatio();
        if (orientation.isLandscape()) {
            // Landscape uses height over width, so 1920x1080 becomes 0.5625.
            aspect = 1f / aspect;
        }
        // relative compares the viewport shape with the overlay shape; an overlay aspect of 0 or
        // less counts as square. Viewport 1920x1080 with a square overlay: relative = 1.778, so x
        // gets scale/1.778 = 0.5625·scale and y keeps scale.
        float relative = overlayAspect > 0 ? aspect / overlayAspect : aspect;
        if (relative >= 1f) {
            applyOrientation(scale / relative, scale, orientation, out);
        } else {
            // Viewport 1080x1920 (0.5625) with an overlay aspect of 4: relative = 0.1406, so x
            // keeps scale and y is cut to 0.1406·scale.
            applyOrientation(scale, scale * relative, orientation, out);
        }
    }

    // ------------------------------------------------------------------ render targets

    /** Makes (or remakes, at the viewport size) the offscreen framebuffer and its texture. */
    public void createFramebuffer() {
        // At least 1x1, so a viewport with no size still gets a texture GL can allocate.
        int width = Math.max(1, viewportWidth);
        int height = Math.max(1, viewportHeight);
        // An existing pair of the same size is reused as is.
        if (framebuffer > 0 && width == frameTextureWidth && height == frameTextureHeight) {
            return;
        }
        // The old pair is deleted before the new one is made, so a size change never leaves two.
        releaseOffscreen();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        frameTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        applyTextureType(GLES20.GL_TEXTURE_2D, TextureType.CLAMP_TO_EDGE);
        // Null data allocates width x height RGBA storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0);
        // Unbound again, so drawing stays on the screen until setupOffscreen binds the
        // framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        frameTextureWidth = width;
        frameTextureHeight = height;
    }

    public void initFBO() {
        createFramebuffer();
    }

    private void releaseOffscreen() {
        if (framebuffer > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            // Set to -1 so the > 0 checks skip it next time.
            framebuffer = -1;
        }
        if (frameTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
            frameTexture = -1;
        }
    }

    /**
     * Directs drawing into the offscreen texture; a rotated pass has width and height swapped.
     */
    public void setupOffscreen(boolean clear, boolean rotated) {
        // May remake the texture at a new viewport size before binding.
        createFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Reattached because setupTexture may have left another texture on the framebuffer.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0);
        if (rotated) {
            // For a rotated pass, a 1080x1920 texture gets a 1920x1080 viewport.
            GLES20.glViewport(0, 0, frameTextureHeight, frameTextureWidth);
        } else {
            GLES20.glViewport(0, 0, frameTextureWidth, frameTextureHeight);
        }
        // drawElementsWithTexture reads this flag so it does not sample frameTexture while drawing
        // into it.
        offscreen = true;
        if (clear) {
            // Transparent black, unlike the opaque black of drawElements, so areas this pass
            // leaves empty keep zero alpha.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    /** Directs drawing into the given texture through the offscreen framebuffer. */
    public void setupTexture(int texture, boolean rotated) {
        createFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // The given texture replaces frameTexture as the target. offscreen is left as it was, so
        // drawElementsWithTexture still uses that flag to decide whether to sample frameTexture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        if (rotated) {
            GLES20.glViewport(0, 0, frameTextureHeight, frameTextureWidth);
        } else {
            GLES20.glViewport(0, 0, frameTextureWidth, frameTextureHeight);
        }
    }

    /** Ends a setupTexture pass: the framebuffer gets its own texture back and the screen is drawn on again. */
    public void releaseFramebuffer() {
        if (framebuffer > 0) {
            // Restores the attachment that setupTexture replaced.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0);
        }
        activateRendering();
    }

    /** Draws on the screen (framebuffer 0) in the output viewport again. */
    public void activateRendering() {
        offscreen = false;
        // Clearing the flag lets drawElementsWithTexture sample frameTexture again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The stored output viewport, including any offset set with apply false.
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
    }

    // ------------------------------------------------------------------ drawing

    private static void bindAttributes(int positionHandle, FloatBuffer vertexBuffer, int texCoordHandle, FloatBuffer texBuffer, int texStride) {
        // Inputs at -1 (missing from the program) are skipped. Each buffer is rewound because GL
        // reads from its current position.
        if (positionHandle >= 0) {
            vertexBuffer.position(0);
            GLES20.glEnableVertexAttribArray(positionHandle);
            // Positions are packed, so the stride is 3 floats × 4 bytes = 12 bytes; the texture
            // stride comes from the caller.
            GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * 4, vertexBuffer);
        }
        if (texCoordHandle >= 0) {
            texBuffer.position(0);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, TEX_COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, texStride, texBuffer);
        }
    }

    private static void unbindAttributes(int positionHandle, int texCoordHandle) {
        if (positionHandle >= 0) {
            GLES20.glDisableVertexAttribArray(positionHandle);
        }
        if (texCoordHandle >= 0) {
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
    }

    /**
     * Sets up a pass of the program over the frame texture: program, matrices, the texture on
     * unit 0 and the vertex inputs. drawElements then draws it. vertexCount is the number of
     * vertices in vertexBuffer (three floats each); texStride is the byte stride of texBuffer.
     */
    public void drawFrame(ShaderProgram program, float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount,
                          float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        // The program is made current first, because the uniform uploads below go to the program
        // in use.
        GLES20.glUseProgram(program.programHandle);
        checkGlError("glUseProgram");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The target follows the program's isExternal, so textureId must match: an OES texture for
        // an external program, a 2D one otherwise.
        GLES20.glBindTexture(program.isExternal() ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureId);
        // A shader without uMVPMatrix or uTexMatrix has a -1 handle and gets no upload.
        if (program.mvpMatrixHandle >= 0) {
            GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, mvpMatrix, 0);
        }
        if (program.texMatrixHandle >= 0) {
            GLES20.glUniformMatrix4fv(program.texMatrixHandle, 1, false, texMatrix, 0);
        }
        bindAttributes(program.positionHandle, vertexBuffer, program.texCoordHandle, texBuffer, texStride);
        // One check covers the whole setup; if it throws, the program and attributes stay bound.
        checkGlError("drawFrame");
    }

    /** Clears the viewport and draws the indexed triangles of the pass set up by drawFrame. */
    public void drawElements(ShaderProgram program, int indexCount, ShortBuffer indexBuffer) throws GlException {
        // Opaque black fills the bound framebuffer (within any active scissor) before the pass,
        // unlike drawElementsNoClear.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawElementsNoClear(program, indexCount, indexBuffer);
    }

    /** Draws the indexed triangles of the pass set up by drawFrame over what is already drawn. */
    public void drawElementsNoClear(ShaderProgram program, int indexCount, ShortBuffer indexBuffer) throws GlException {
        // Rewound so GL reads the indices from the start; unsigned shorts limit indices to 65535.
        indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        // After the draw, none of this pass stays bound: attributes, texture and program are
        // released before the error check.
        unbindAttributes(program.positionHandle, program.texCoordHandle);
        GLES20.glBindTexture(program.isExternal() ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        checkGlError("glDrawElements");
    }

    /**
     * Sets up the flavour's overlay pass: program, identity matrices and the vertex inputs.
     * vertexCount is the number of vertices in vertexBuffer (three floats each); texStride is the
     * byte stride of texBuffer. drawElementsWithTexture then draws it.
     */
    public void drawWithBuffers(FlavourShaderProgram program, FloatBuffer vertexBuffer, FloatBuffer texBuffer,
                                int vertexCount, int texStride) throws GlException {
        GLES20.glUseProgram(program.programId);
        checkGlError("glUseProgram");
        if (program.mvpMatrixHandle >= 0) {
            // Both matrices get IDENTITY; this pass takes no matrices from the caller.
            GLES20.glUniformMatrix4fv(program.mvpMatrixHandle, 1, false, IDENTITY, 0);
        }
        if (program.texMatrixHandle >= 0) {
            GLES20.glUniformMatrix4fv(program.texMatrixHandle, 1, false, IDENTITY, 0);
        }
        // The same binding as bindAttributes, written out for FlavourShaderProgram's fields. No
        // texture is bound until drawElementsWithTexture.
        if (program.positionHandle >= 0) {
            vertexBuffer.position(0);
            GLES20.glEnableVertexAttribArray(program.positionHandle);
            GLES20.glVertexAttribPointer(program.positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * 4, vertexBuffer);
        }
        if (program.texCoordHandle >= 0) {
            texBuffer.position(0);
            GLES20.glEnableVertexAttribArray(program.texCoordHandle);
            GLES20.glVertexAttribPointer(program.texCoordHandle, TEX_COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, texStride, texBuffer);
        }
    }

    /**
     * Draws the overlay pass set up by drawWithBuffers. Drawn on the screen, it samples the
     * offscreen texture (the frame drawn by setupOffscreen's pass) on unit 0; drawn offscreen, that
     * texture is the target and is not bound.
     */
    public void drawElementsWithTexture(FlavourShaderProgram program, ShortBuffer indexBuffer, int indexCount) throws GlException {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // While drawing offscreen, frameTexture is the target, and GL leaves sampling a texture
        // that is being drawn into undefined; so unit 0 gets no texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offscreen ? 0 : frameTexture);
        indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        unbindAttributes(program.positionHandle, program.texCoordHandle);
        // Texture and program are unbound after the draw, as in drawElementsNoClear.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        checkGlError("drawElementsWithTexture");
    }
}
