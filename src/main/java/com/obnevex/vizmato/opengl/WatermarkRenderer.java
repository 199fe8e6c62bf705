/*
 * Draws a textured watermark quad over the current frame, using a small GL program that the
 * constructor builds once. Subclasses choose the placement in setViewport() by filling the
 * viewport fields and the two matrices. draw() then binds the watermark texture, blends it onto
 * the target with premultiplied-alpha blending, and restores the full-view viewport. The
 * constructor, draw() and release() all make GL calls, so they need a current GL context on the
 * calling thread, and release() must come last.
 */
package com.obnevex.vizmato.opengl;

import android.opengl.GLES20;

import com.obnevex.vizmato.R;

import app.media.player.RemoteConfigManager;

public abstract class WatermarkRenderer {

    /**
     * Subclass-chosen rectangle, in pixels, where the quad is drawn; draw() truncates the two
     * sizes to int.
     */
    protected int viewportX = 0;
    protected int viewportY = 0;
    protected float displayWidth = 0;
    protected float displayHeight = 0;

    private GlUtils.ProgramIds program;

    private int positionLocation;
    private int texCoordLocation;

    private int mvpMatrixLocation;
    private int texMatrixLocation;
    private int samplerLocation;

    /**
     * Full-rectangle prefab that supplies the vertex and texture coordinates, drawn as a triangle
     * strip.
     */
    private Drawable2d quad = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    /**
     * Both matrices start as identity in the constructor, so if a subclass leaves them alone the
     * quad is drawn untransformed and samples the whole texture.
     */
    protected final float[] mvpMatrix = new float[16];
    protected final float[] texMatrix = new float[16];

    /**
     * Set to -1 after deletion so release() deletes the texture at most once; viewWidth and
     * viewHeight give the viewport restored after each draw.
     */
    int watermarkTexture;
    int viewWidth;
    int viewHeight;

    public abstract void setViewport(int screenWidth, int screenHeight, float projectWidth, float projectHeight);

    /**
     * A GlException from program setup or texture loading is only printed, which leaves the object
     * without a program; release() then returns early.
     */
    protected WatermarkRenderer() {
        GlMatrix.setIdentity(mvpMatrix);
        GlMatrix.setIdentity(texMatrix);
        try {
            initProgram();
            watermarkTexture = GlUtils.loadTexture(R.drawable.watermark_1080p);
        } catch (GlException exception) {
            exception.printStackTrace();
        }
    }


    // Picks the renderer variant from the remote configuration
    public static WatermarkRenderer create() {
        if (RemoteConfigManager.INSTANCE.isNewWatermark()) {
            return new NewWatermarkRenderer();
        }
        // Any other configuration gets VideoDecoder, which the return type shows is also a
        // WatermarkRenderer subclass.
        return new VideoDecoder();
    }

    /**
     * Compiles the shader pair and caches the attribute and uniform locations that draw() feeds
     * each frame; the fragment shader outputs the sampled texture color unchanged.
     */
    private void initProgram() throws GlException {
        String vertexShader = "" +
                "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uTexMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * aPosition;\n" +
                "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                "}\n";

        String fragmentShader = "" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture0;\t\t\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "    vec4 tColor;\t\t\n" +
                "    tColor.rgba = texture2D(sTexture, vTextureCoord).rgba;\t\t\n" +
                "    gl_FragColor.rgba = tColor.rgba;\t\t\t\t\n" +
                "}\n";

        program = GlUtils.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program.programId, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program.programId, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program.programId, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program.programId, "uTexMatrix");
        samplerLocation = GlUtils.getUniformLocation(program.programId, "sTexture");
    }

    public void draw() {

        try {
            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE for the source assumes premultiplied-alpha texels, so transparent watermark
            // pixels leave the frame underneath as it was.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            GLES20.glViewport(viewportX, viewportY, (int) displayWidth, (int) displayHeight);
            GLES20.glUseProgram(program.programId);

            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);

            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, quad.getCoordsPerVertex(), GLES20.GL_FLOAT, false, quad.getVertexStride(), quad.getVertexArray());

            GLES20.glEnableVertexAttribArray(texCoordLocation);
            // The texture is bound before the draw call reads the sampler; afterwards the
            // attributes are disabled and the program is unbound, so neither carries over into the
            // next renderer's draw.
            GlUtils.bindTexture(6, samplerLocation, watermarkTexture, GlHelper.TextureType.LINEAR);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, quad.getTexCoordStride(), quad.getTexCoordArray());

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, quad.getVertexCount());

            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);

            GLES20.glUseProgram(0);
        } catch (GlException e) {
            e.printStackTrace();
        }
        // Runs even when drawing threw, so the caller's full-view viewport is always restored.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    /**
     * A second call stops at the null check, because the program reference is cleared at the end.
     */
    public void release() {
        if (program == null) {
            return;
        }

        GlUtils.releaseProgram(program);
        if (watermarkTexture != -1) {
            GlUtils.deleteTexture(watermarkTexture);
            watermarkTexture = -1;
        }
        program = null;
    }
}
