/*
 * Sets up an EGL display, a recordable ES2 context and a window surface on a given Surface, then
 * draws one 2D texture per frame onto it as a quad. The constructor runs setupEgl, makeCurrent and
 * setupProgram in that order, because the shader program can only be built once a context is
 * current on the calling thread. Each frame goes through drawFrame, then setPresentationTime, then
 * swapBuffers, and release tears the EGL objects down.
 */
package video.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * EGL display, context and window surface over the encoder's input Surface. The context is
 * recordable and is shared with EglFrameSurface, so the pool textures filled there can be drawn
 * here with drawFrame, stamped with setPresentationTime and sent to the encoder by swapBuffers.
 * With an aspect ratio above 0 (the texture's width over height) the texture is fitted inside the
 * surface keeping its proportions; otherwise it fills the surface.
 */
/*package*/ class EglCore {

    // EGL_RECORDABLE_ANDROID: the config can feed a MediaCodec input surface.
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Applies uMVPMatrix to each corner, which is how the aspect scaling set in the constructor
     * reaches the drawn quad, and passes the texture coordinate through unchanged.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = aTextureCoord;\n" +
            "}\n";

    /**
     * sTexture is never set, so it keeps the default sampler value 0 and reads the texture that
     * drawFrame binds to GL_TEXTURE0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Four interleaved vertices of x, y, z, u, v in triangle-strip order, spanning clip space from
     * -1 to 1; texture v 0 maps to y -1.
     */
    private static final float[] VERTICES = {
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
             1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f, 0.0f, 1.0f,
             1.0f,  1.0f, 0.0f, 1.0f, 1.0f,
    };
    /**
     * Bytes from one vertex to the next: five floats of four bytes, so 20.
     */
    private static final int STRIDE_BYTES = 5 * 4;

    /**
     * Surface size in pixels, used for the viewport and for the surface aspect ratio.
     */
    private final int width;
    private final int height;
    /**
     * Column-major 4x4 transform sent as uMVPMatrix; it is set only in the constructor.
     */
    private final float[] mvpMatrix = new float[16];
    /**
     * A direct buffer in native byte order, since glVertexAttribPointer reads client memory
     * outside the Java heap; drawFrame moves its position to select each attribute.
     */
    private final FloatBuffer vertices;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private int program;
    private int uMVPMatrixLocation;
    private int aPositionLocation;
    private int aTextureCoordLocation;

    /*package*/ EglCore(Surface surface, int width, int height, float aspectRatio) throws IOException {
        // A missing surface is reported as IOException like the EGL failures, while bad sizes
        // throw IllegalArgumentException.
        if (surface == null) {
            throw new IOException("no encoder surface");
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
        this.height = height;

        vertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(VERTICES).position(0);

        Matrix.setIdentityM(mvpMatrix, 0);
        // Example: a 1280x720 surface gives 1.778; a texture of aspect 2.0 is wider, so y is
        // scaled by 1.778 / 2.0 = 0.889 and black bands stay above and below, while a square
        // texture of aspect 1.0 scales x by 1.0 / 1.778 = 0.5625.
        float surfaceAspect = (float) width / height;
        if (aspectRatio > 0) {
            if (aspectRatio > surfaceAspect) {
                Matrix.scaleM(mvpMatrix, 0, 1.0f, surfaceAspect / aspectRatio, 1.0f);
            } else {
                Matrix.scaleM(mvpMatrix, 0, aspectRatio / surfaceAspect, 1.0f, 1.0f);
            }
        }

        // The context must be current before setupProgram issues GL calls.
        setupEgl(surface);
        makeCurrent();
        setupProgram();
    }

    private void checkEglError(String msg) throws IOException {
        // eglGetError reports the last EGL call on this thread, so this must run right after the
        // call it checks.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new IOException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    private void setupEgl(Surface surface) throws IOException {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new IOException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            // Reset so the field does not keep a display that failed to initialize.
            display = EGL14.EGL_NO_DISPLAY;
            throw new IOException("unable to initialize EGL14");
        }

        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                // Window for the encoder, pbuffer so EglFrameSurface can share this context.
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        // Only the first matching config is taken; numConfigs below 1 means none matched even when
        // the call succeeded.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] < 1) {
            throw new IOException("unable to find recordable RGB888 ES2 EGL config");
        }

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_NO_CONTEXT as the share context means this one shares with none and is itself the
        // context others reach through getContext; client version 2 matches the ES2 renderable bit
        // in the config.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        checkEglError("eglCreateContext");
        if (context == null) {
            throw new IOException("null context");
        }

        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new IOException("surface was null");
        }
    }

    private void setupProgram() {
        // Locations are looked up by the names in the two shader sources, so renaming one side
        // without the other yields -1 locations.
        program = TextureRenderer.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPositionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uMVPMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
    }

    /*package*/ EGLDisplay getDisplay() {
        return display;
    }

    /*package*/ EGLContext getContext() {
        return context;
    }

    /*package*/ void makeCurrent() {
        // Binds the context and the window surface for drawing and reading on the calling thread;
        // the result is not checked.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    /**
     * Draws a 2D texture over the encoder surface, on a black background.
     */
    /*package*/ void drawFrame(int textureId) {
        // The viewport always spans the whole surface; any letterbox comes from the matrix, and
        // the clear paints the uncovered bands black.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Position 0 points the position attribute at x, y, z; position 3 below skips those floats
        // to reach u, v, both stepping by STRIDE_BYTES.
        vertices.position(0);
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, STRIDE_BYTES, vertices);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        vertices.position(3);
        GLES20.glVertexAttribPointer(aTextureCoordLocation, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, vertices);
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);

        GLES20.glUniformMatrix4fv(uMVPMatrixLocation, 1, false, mvpMatrix, 0);
        // Four strip vertices make two triangles covering the scaled quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTextureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Time stamp of the next swapped frame, in nanoseconds.
     */
    /*package*/ void setPresentationTime(long nsecs) {
        // Must be called before swapBuffers for the frame it stamps.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    /*package*/ boolean swapBuffers() {
        // Returns false when EGL cannot post the frame.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    /*package*/ void release() {
        // The context is made non-current before it and the surface are destroyed, then the
        // thread's EGL state is released and the display terminated; the fields keep their old
        // handles.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }
}
