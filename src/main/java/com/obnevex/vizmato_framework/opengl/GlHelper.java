/*
 * A filter pass takes two calls: drawWithProgram binds the program, its matrices and attributes,
 * then drawIndexed or drawIndexedAndClear issues the draw and unbinds everything. A flavour pass
 * pairs drawWithExtendedBuffers with drawIndexedExtended, which samples frameTexture, so
 * setupRenderTarget must have redirected the filter pass into it beforehand and releaseFramebuffer
 * must have restored the screen. The viewport fields are stored by the setters and only reach GL
 * through setViewport with apply, activateViewport and releaseFramebuffer. Program and texture
 * creation are static and touch none of the instance state.
 */
package com.obnevex.vizmato_framework.opengl;

import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obnevex.vizmato_framework.videoEffect.Orientation;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL state of one effect chain (VideoEffect or VideoEffectManager) and the draw calls of its
 * filters: the output viewport, the sizer factors, the offscreen framebuffer a flavour renders its
 * filter into, and the building, drawing and deleting of shader programs. Frames come in as an
 * external (OES) texture in preview or as 2D textures when exporting; the 2D path is the flipped
 * one. Every call must run on the thread that owns the GL context.
 */
public class GlHelper {

    /**
     * How a bound texture is sampled: edge-clamped, repeated, or edge-clamped with linear
     * filtering.
     */
    public enum TextureType {
        CLAMP_TO_EDGE, REPEAT, LINEAR
    }

    /**
     * Tightly packed position buffers and the extended pass use three floats per vertex;
     * Drawable2d's two-float vertices pass a stride of 8, which coordsPerVertex maps to 2.
     */
    private static final int COORDS_PER_VERTEX = 3;
    /**
     * Filled once by the static block below; the extended pass loads it into both its matrix
     * uniforms.
     */
    private static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    /**
     * True when frames come in as OES textures; it selects the target in createTextureObject and
     * the answer of isFlipped.
     */
    private final boolean external;

    /**
     * The viewport starts at 0 and keeps zero size until setSize; texture and framebuffer
     * allocation clamp the size to at least 1.
     */
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    /**
     * Defaults of 1 mean the frame is not scaled in the viewport.
     */
    private float sizerWidth = 1f;
    private float sizerHeight = 1f;
    /** Width over height of the overlay that computeTransform places next. */
    private float overlayAspect = 1f;
    /** Set when the viewport or the sizer changed, until deactivate. */
    private boolean active;

    /**
     * -1 means not made yet; GL never generates 0 as a name, so the > 0 checks below tell a live
     * object from a missing one.
     */
    private int framebuffer = -1;
    private int frameTexture = -1;
    /**
     * Size the offscreen texture was allocated at, so initFBO can tell whether it must be rebuilt.
     */
    private int frameWidth;
    private int frameHeight;

    public GlHelper(boolean external) {
        this.external = external;
    }

    // ---------------------------------------------------------------- programs

    private static int loadShader(int type, String source) throws GlException {
        int shader = GLES20.glCreateShader(type);
        // glCreateShader returns 0 on failure, for example when no GL context is current on this
        // thread.
        if (shader == 0) {
            throw new GlException("glCreateShader " + type + " failed");
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            // The info log is read before the shader is deleted, because it can no longer be
            // queried afterwards.
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new GlException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    /**
     * Compiles and links the program and looks up its standard inputs.
     */
    public static void initProgram(ShaderProgram program) throws GlException {
        if (program.vertexSource == null || program.fragmentSource == null) {
            throw new GlException("No shader source");
        }
        // The shader ids are stored on the program before linking, so deleteProgram can later free
        // them together with the program id.
        program.vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, program.vertexSource);
        program.fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, program.fragmentSource);
        int id = GLES20.glCreateProgram();
        if (id == 0) {
            throw new GlException("glCreateProgram failed");
        }
        GLES20.glAttachShader(id, program.vertexShader);
        GLES20.glAttachShader(id, program.fragmentShader);
        GLES20.glLinkProgram(id);
        int[] status = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(id);
            // A program that fails to link is deleted, and programId stays as it was; the compiled
            // shaders remain recorded on the program.
            GLES20.glDeleteProgram(id);
            throw new GlException("Could not link program: " + log);
        }
        program.programId = id;
        // A name the shader does not declare yields -1, and every draw call skips locations below
        // 0, so a shader may leave out, for example, uSTMatrix.
        program.positionLocation = GLES20.glGetAttribLocation(id, "aPosition");
        program.texCoordLocation = GLES20.glGetAttribLocation(id, "aTextureCoord");
        program.mvpMatrixLocation = GLES20.glGetUniformLocation(id, "uMVPMatrix");
        program.texMatrixLocation = GLES20.glGetUniformLocation(id, "uSTMatrix");
    }

    public static void initExtendedProgram(ExtendedShaderProgram program) throws GlException {
        initProgram(program);
    }

    public static void deleteProgram(int programId, int vertexShader, int fragmentShader) {
        // Ids of 0 or below are skipped, so parts that were never created can be passed as 0 or
        // -1.
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
        }
        if (vertexShader > 0) {
            GLES20.glDeleteShader(vertexShader);
        }
        if (fragmentShader > 0) {
            GLES20.glDeleteShader(fragmentShader);
        }
    }

    // ---------------------------------------------------------------- textures

    private static int newTexture(int target) throws GlException {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // The texture is bound only long enough to set its sampling and is then unbound.
        // checkGlError also throws on an error left pending by an earlier call.
        GLES20.glBindTexture(target, ids[0]);
        applyTextureType(target, TextureType.CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        GlTextureHelper.checkGlError("create texture");
        return ids[0];
    }

    static void applyTextureType(int target, TextureType type) {
        // CLAMP_TO_EDGE gives clamping with nearest minification, REPEAT gives repeat with linear,
        // and LINEAR gives clamping with linear. Magnification is always linear. The settings
        // apply to the texture currently bound to target on the active unit.
        int wrap = type == TextureType.REPEAT ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
        int filter = type == TextureType.CLAMP_TO_EDGE ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }

    /**
     * A new edge-clamped 2D texture with no storage yet.
     */
    public static int createTexture2D() throws GlException {
        return newTexture(GLES20.GL_TEXTURE_2D);
    }

    /**
     * A 2D texture of the viewport's size, for a chain's output.
     */
    public int createTexture() throws GlException {
        int texture = newTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The size is clamped to 1 so a texture can be allocated before setSize; a 0x0 viewport
        // gives a 1x1 texture. Null data allocates storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, Math.max(1, viewportWidth), Math.max(1, viewportHeight),
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * The texture the frames come in: external (OES) in preview, 2D otherwise.
     */
    public int createTextureObject() throws GlException {
        return newTexture(external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D);
    }

    // ---------------------------------------------------------------- sizes

    public void setSize(int width, int height) {
        // glViewport is not called here; the new size takes effect at the next activateViewport,
        // setViewport with apply, or initFBO rebuild.
        viewportWidth = width;
        viewportHeight = height;
        active = true;
    }

    public void setViewPortSize(int width, int height) {
        setSize(width, height);
    }

    /**
     * Moves the viewport; apply sets it on GL at once.
     */
    public void setViewport(int x, int y, boolean apply) {
        viewportX = x;
        viewportY = y;
        active = true;
        if (apply) {
            // The width and height are the stored ones, so setSize must come first for a new size
            // to be used here.
            GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    /**
     * The viewport starts at the origin again and is applied.
     */
    public void resetRenderTarget() {
        setViewport(0, 0, true);
    }

    public void resetRenderTarget(int x, int y, boolean apply) {
        setViewport(x, y, apply);
    }

    public Rect getViewportRect() {
        // Rect's right and bottom are exclusive, so they are the origin plus the width and height.
        return new Rect(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
    }

    public Rect getViewPortCompleteSize() {
        return getViewportRect();
    }

    /**
     * The viewport's size as a rect at the origin.
     */
    public Rect getFullRect() {
        return new Rect(0, 0, viewportWidth, viewportHeight);
    }

    /**
     * Width over height of the viewport; 1 while it has no size.
     */
    public float getAspectRatio() {
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return 1f;
        }
        return (float) viewportWidth / viewportHeight;
    }

    /**
     * Factors by which the frame is scaled in the viewport; effects scale their offsets by them.
     */
    public void setScale(float width, float height) {
        sizerWidth = width;
        sizerHeight = height;
        active = true;
    }

    public float getSizerWidth() {
        return sizerWidth;
    }

    public float getSizerHeight() {
        return sizerHeight;
    }

    public boolean isActive() {
        return active;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * True for 2D input frames (export), whose rows come in the other way up from OES frames.
     */
    public boolean isFlipped() {
        return !external;
    }

    /**
     * Width over height of the overlay the next computeTransform places.
     */
    public void setOverlayAspect(float overlayAspect) {
        // Zero or negative aspects fall back to 1, so computeTransform never collapses or mirrors
        // the overlay through this factor.
        this.overlayAspect = overlayAspect > 0 ? overlayAspect : 1f;
    }

    /**
     * Writes into out the matrix of an overlay drawn at 1/zoom of the viewport, keeping the
     * overlay's own aspect ratio (see setOverlayAspect) on the viewport and turned by the orientation's
     * angle (mirrored for the front camera).
     */
    public void computeTransform(float zoom, Orientation orientation, float[] out) {
        // A zoom of 0 is treated as 1 to avoid dividing by zero; a zoom of 2 draws the overlay at
        // half size.
        float scale = zoom != 0 ? 1f / zoom : 1f;
        float sx = scale;
        float sy = scale;
        // The factor is the overlay's aspect over the viewport's. In landscape the viewport's
        // width and height trade places under the quarter turn, so dividing by h/w becomes
        // multiplying by w/h.
        float aspect = overlayAspect / getAspectRatio();
        if (orientation != null && orientation.isLandscape()) {
            aspect = overlayAspect * getAspectRatio();
        }
        // The overlay is fitted inside the square scale. At zoom 1, a 2:1 overlay on a square
        // viewport gives sx 1 and sy 0.5, and a 1:2 overlay gives sx 0.5 and sy 1.
        if (aspect >= 1f) {
            sy /= aspect;
        } else {
            sx *= aspect;
        }
        if (orientation != null && orientation.isFrontCamera()) {
            // Negating the x scale mirrors the overlay horizontally for the front camera.
            sx = -sx;
        }
        float[] scaleMatrix = new float[16];
        MatrixUtils.setScaleMatrix(new float[]{sx, sy, 1f}, scaleMatrix);
        float[] rotation = new float[16];
        MatrixUtils.setRotateZMatrix(orientation != null ? orientation.getAngle() : 0f, rotation);
        MatrixUtils.multiplyMatrices(rotation, scaleMatrix, out);
    }

    // ---------------------------------------------------------------- render targets

    /**
     * Makes (or remakes at the viewport's size) the offscreen framebuffer and its texture.
     */
    public void initFBO() {
        int width = Math.max(1, viewportWidth);
        int height = Math.max(1, viewportHeight);
        // An existing framebuffer is kept while the size matches; any size change, for example
        // 1280x720 becoming 720x1280, deletes and rebuilds both the framebuffer and its texture.
        if (framebuffer > 0 && width == frameWidth && height == frameHeight) {
            return;
        }
        releaseOffscreen();
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        frameTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        // LINEAR means clamped edges with linear filtering, so the flavour pass samples the
        // filter's output smoothly.
        applyTextureType(GLES20.GL_TEXTURE_2D, TextureType.LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0);
        // The framebuffer is unbound once its texture is attached, so creating it does not
        // redirect the caller's drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        frameWidth = width;
        frameHeight = height;
    }

    private void releaseOffscreen() {
        if (framebuffer > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            // Resetting to -1 after deleting lets the later > 0 checks and initFBO treat the
            // object as gone.
            framebuffer = -1;
        }
        if (frameTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
            frameTexture = -1;
        }
    }

    private void bindOffscreen(int texture, boolean rotated) {
        initFBO();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // This replaces the current color attachment with the given texture; releaseFramebuffer
        // puts frameTexture back.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        if (rotated) {
            // A rotated pass swaps the viewport's sides, so a 1280x720 frame gets a 720x1280
            // viewport.
            GLES20.glViewport(0, 0, frameHeight, frameWidth);
        } else {
            GLES20.glViewport(0, 0, frameWidth, frameHeight);
        }
    }

    /**
     * Directs drawing into the offscreen texture, which the extended pass then samples; a rotated
     * pass has width and height swapped.
     */
    public void setupRenderTarget(boolean clear, boolean rotated) {
        initFBO();
        // bindOffscreen calls initFBO again, which returns early because the size has not changed
        // since the call above.
        bindOffscreen(frameTexture, rotated);
        if (clear) {
            // The clear is transparent, with alpha 0, unlike the opaque black of
            // drawIndexedAndClear.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    /**
     * Directs drawing into the given texture instead of the screen, until releaseFramebuffer.
     */
    public void prepareTexture(int texture, boolean rotated) {
        // GL only draws into an attached texture that has storage, such as one made by
        // createTexture.
        bindOffscreen(texture, rotated);
    }

    /**
     * Gives the framebuffer its own texture back and draws on the screen again.
     */
    public void releaseFramebuffer() {
        // The own texture is reattached only when the framebuffer exists; either way, drawing then
        // goes to the screen.
        if (framebuffer > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTexture, 0);
        }
        activateViewport();
    }

    /**
     * Draws on the screen (framebuffer 0) in the viewport again.
     */
    public void activateViewport() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
    }

    // ---------------------------------------------------------------- drawing

    private static void enableAttribute(int location, int size, int stride, FloatBuffer buffer) {
        if (location >= 0 && buffer != null) {
            // glVertexAttribPointer reads a Buffer from its current position, so the position is
            // reset to 0 first. A location of -1 or a null buffer skips the attribute entirely.
            buffer.position(0);
            GLES20.glEnableVertexAttribArray(location);
            GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, buffer);
        }
    }

    /**
     * A packed buffer (stride 0) holds three floats per vertex; otherwise the stride tells.
     */
    private static int coordsPerVertex(int vertexStride) {
        // The stride in bytes is divided by 4 to get floats and clamped to 2..4. A stride of 8
        // gives 2, 12 gives 3, 0 gives 3, and 20 gives 4.
        return vertexStride > 0 ? Math.max(2, Math.min(4, vertexStride / 4)) : COORDS_PER_VERTEX;
    }

    private static void disableAttributes(ShaderProgram program) {
        if (program.positionLocation >= 0) {
            GLES20.glDisableVertexAttribArray(program.positionLocation);
        }
        if (program.texCoordLocation >= 0) {
            GLES20.glDisableVertexAttribArray(program.texCoordLocation);
        }
    }

    /**
     * Sets up a filter pass over the frame texture bound on unit 0: the program, its matrices and
     * the vertex inputs (coordsPerTex floats per texture coordinate, strides in bytes). drawIndexedAndClear or drawIndexed then draws it.
     */
    public void drawWithProgram(ShaderProgram program, float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride,
                                float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
        GLES20.glUseProgram(program.programId);
        // This throws on any pending GL error before the uniforms and attributes are set.
        GlTextureHelper.checkGlError("glUseProgram");
        if (program.mvpMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        }
        if (program.texMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(program.texMatrixLocation, 1, false, texMatrix, 0);
        }
        enableAttribute(program.positionLocation, coordsPerVertex(vertexStride), vertexStride, vertexBuffer);
        // A coordsPerTex of 0 or below falls back to two floats per texture coordinate.
        enableAttribute(program.texCoordLocation, coordsPerTex > 0 ? coordsPerTex : 2, texStride, texBuffer);
    }

    /**
     * Clears the target and draws the indexed triangles of the pass set up by drawWithProgram.
     */
    public void drawIndexedAndClear(ShaderProgram program, int indexCount, ShortBuffer indexBuffer) throws GlException {
        // The clear is opaque black, so nothing from the target's previous contents shows through
        // the pass.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawIndexed(program, indexCount, indexBuffer);
    }

    /**
     * Draws the indexed triangles of the pass set up by drawWithProgram over what is drawn.
     */
    public void drawIndexed(ShaderProgram program, int indexCount, ShortBuffer indexBuffer) throws GlException {
        // The index buffer is rewound for the same reason as the vertex buffers, since GL reads it
        // from its current position.
        indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        // The attribute arrays are disabled and the program unbound after the draw, so the next
        // pass starts with no arrays enabled.
        disableAttributes(program);
        GLES20.glUseProgram(0);
        GlTextureHelper.checkGlError("glDrawElements");
    }

    /**
     * Sets up a flavour pass over a QuadMesh: the program with identity matrices and its vertex
     * inputs (three floats per vertex and two per texture coordinate, strides in bytes).
     */
    public void drawWithExtendedBuffers(ExtendedShaderProgram program, FloatBuffer vertexBuffer, FloatBuffer texBuffer,
                                        int vertexStride, int texStride) throws GlException {
        GLES20.glUseProgram(program.programId);
        GlTextureHelper.checkGlError("glUseProgram");
        if (program.mvpMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, IDENTITY, 0);
        }
        if (program.texMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(program.texMatrixLocation, 1, false, IDENTITY, 0);
        }
        enableAttribute(program.positionLocation, COORDS_PER_VERTEX, vertexStride, vertexBuffer);
        enableAttribute(program.texCoordLocation, 2, texStride, texBuffer);
    }

    /**
     * Draws the flavour pass set up by drawWithExtendedBuffers, sampling the offscreen texture of
     * the filter's pass on unit 0.
     */
    public void drawIndexedExtended(ExtendedShaderProgram program, ShortBuffer indexBuffer, int indexCount) throws GlException {
        // Unit 0 is forced and frameTexture bound on it, so the shader's sampler must read unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        indexBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        disableAttributes(program);
        // The offscreen texture is unbound so it is no longer bound when it next serves as a
        // render target.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        GlTextureHelper.checkGlError("glDrawElements");
    }
}
