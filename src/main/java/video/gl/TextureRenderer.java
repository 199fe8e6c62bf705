/*
 * Renders one decoded video frame per call through an external texture. The constructor does no GL
 * work; init builds the program and the texture on the GL thread. getTextureId gives the texture
 * that a SurfaceTexture is created on, configure sets the fit and rotation matrix from the frame
 * size, and drawFrame is called once per frame. createProgram and loadShader are static, and
 * EglCore also uses them to build its program.
 */
package video.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the decoder's frame, held in an external (OES) texture, over the current surface. The
 * frame is turned upright by its rotation; with an aspect ratio above 0 (the target's width over
 * height) it is fitted inside the target keeping its own proportions, otherwise it fills the
 * target. init() and drawFrame() need a current GL context.
 */
/*package*/ class TextureRenderer {
    private static final String TAG = TextureRenderer.class.getSimpleName();

    /**
     * GL fills in z = 0 and w = 1 for the two-component texture coordinates, so the 4x4
     * SurfaceTexture matrix can be applied to them directly.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * The extension directive has to come first for samplerExternalOES to compile.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    // x, y, z, u, v of a full-target triangle strip
    private static final float[] VERTICES = {
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
             1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f, 0.0f, 1.0f,
             1.0f,  1.0f, 0.0f, 1.0f, 1.0f,
    };
    private static final int STRIDE_BYTES = 5 * 4;

    /**
     * Fixed at construction; configure reads it for every frame size.
     */
    private final float aspectRatio;
    private final FloatBuffer vertices;
    private final float[] mvpMatrix = new float[16];
    private final float[] stMatrix = new float[16];

    private int program;
    /**
     * Stays -1 until init has run, so getTextureId before init returns -1.
     */
    private int textureId = -1;
    private int uMVPMatrixLocation;
    private int uSTMatrixLocation;
    private int aPositionLocation;
    private int aTextureCoordLocation;

    /*package*/ TextureRenderer(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        vertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(VERTICES).position(0);
        // With identity defaults, a drawFrame before configure fills the target with no rotation.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(stMatrix, 0);
    }

    /**
     * Builds the program and the external texture the SurfaceTexture is bound to.
     */
    /*package*/ void init() {
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPositionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uMVPMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        uSTMatrixLocation = GLES20.glGetUniformLocation(program, "uSTMatrix");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures take no mipmaps and allow only clamp-to-edge wrapping, so linear
        // filtering and clamping are set here.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /*package*/ int getTextureId() {
        return textureId;
    }

    /**
     * Sets the frame's size and rotation (degrees, clockwise as stored in the video). For
     * example, a 1920x1080 frame with rotation 90 is drawn turned upright as 1080x1920.
     */
    /*package*/ void configure(int width, int height, int rotation) {
        // Reset on each call so a second configure replaces the previous fit instead of
        // compounding it.
        Matrix.setIdentityM(mvpMatrix, 0);
        // 90 and 270 swap the displayed width and height; 0 and 180 keep them.
        boolean swapped = (rotation % 180) != 0;
        // With no aspect ratio or a zero size, the frame is only rotated and is stretched to fill
        // the target.
        if (aspectRatio > 0 && width > 0 && height > 0) {
            float frameAspect = swapped ? (float) height / width : (float) width / height;
            // Taking the example above with a 16:9 target (1.78), frameAspect is 0.5625, so the
            // else branch scales x to 0.5625 / 1.78 = 0.32 and leaves black bars at the sides.
            if (frameAspect > aspectRatio) {
                Matrix.scaleM(mvpMatrix, 0, 1.0f, aspectRatio / frameAspect, 1.0f);
            } else {
                Matrix.scaleM(mvpMatrix, 0, frameAspect / aspectRatio, 1.0f, 1.0f);
            }
        }
        if (rotation != 0) {
            // rotateM post-multiplies, so the quad is turned before the fit scale is applied;
            // positive angles turn counter-clockwise, so the negated angle turns clockwise by
            // rotation.
            Matrix.rotateM(mvpMatrix, 0, -rotation, 0.0f, 0.0f, 1.0f);
        }
    }

    /**
     * Clears the target to black and draws the SurfaceTexture's latest image.
     */
    /*package*/ void drawFrame(SurfaceTexture surfaceTexture) {
        // Read every frame because the SurfaceTexture's transform can change with each image it
        // latches.
        surfaceTexture.getTransformMatrix(stMatrix);

        // The black clear fills any bars left by the fit scale.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        vertices.position(0);
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, STRIDE_BYTES, vertices);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        // Same interleaved layout as EglCore: an offset of 3 floats for u, v and a stride of 20
        // bytes.
        vertices.position(3);
        GLES20.glVertexAttribPointer(aTextureCoordLocation, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, vertices);
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);

        GLES20.glUniformMatrix4fv(uMVPMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uSTMatrixLocation, 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTextureCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    /*package*/ static int createProgram(String vertexSource, String fragmentSource) {
        // Links both shaders into a new program. On link failure it logs the info log, deletes the
        // program and throws IllegalStateException, so a returned id has always linked.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("Could not link program");
        }
        return program;
    }

    /**
     * Compiles one shader of the given type; a failed compile is logged, the shader is deleted,
     * and an IllegalStateException naming the type is thrown.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Could not compile shader " + type);
        }
        return shader;
    }
}
