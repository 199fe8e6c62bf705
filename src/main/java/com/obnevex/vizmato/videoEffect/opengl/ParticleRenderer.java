/*
 * Draws one textured quad per active particle of a ParticleSystemManager with GLES20. The expected
 * order is the constructor, then loadParticleSystem, which compiles the program, builds the quad
 * and UV buffers, loads one texture per decorator and sets the view matrix. Next comes
 * setSurfaceSize, which builds the projection and the manager's scale factors, then start, then
 * drawFrame once per frame. mGotError blocks drawing until setup succeeds, and mIsActive is set by
 * the first start and is never cleared here, so later starts resume emitting rather than emitting
 * anew.
 */
package com.obnevex.vizmato.videoEffect.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obnevex.vizmato.opengl.FilterProgram;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtil;
import com.obnevex.vizmato.videoEffect.ShaderProvider;
import com.obnevex.vizmato.videoEffect.particlesystem.Particle;
import com.obnevex.vizmato.videoEffect.particlesystem.ParticleSystemManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ParticleRenderer {
    private static final String TAG = "ParticleRenderer";
    private static final boolean VERBOSE = false;
    private static final float ASPECT_RATIO_FACTOR = 2.0f;

    /**
     * Static, so every instance shares the last index array built by setupTriangle.
     */
    private static short[] indices;
    private FloatBuffer vertexBuffer, uvBuffer;
    private ShortBuffer drawListBuffer;
    private FilterProgram mProgram;

    private int mPositionHandle;
    private int mTextureCoordinateHandle;
    private int mMVPMatrixHandle;
    private int mTextureHandle;
    private int mHueHandle;
    private int mAlphaHandle;

    /**
     * Base matrix that each particle's translation starts from, so no transform carries over
     * between particles.
     */
    private float[] mIdentityMatrix = new float[16];
    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    /**
     * Serves first as scratch for the frustum in setViewPort, then is overwritten per particle
     * with projection times model.
     */
    private float[] mMVPMatrix = new float[16];

    /**
     * One GL texture id per decorator sequence entry, indexed by a particle's
     * mDecoratorSequenceIndex; it stays null if the manager or its sequence is null.
     */
    private int[] mTextureIds;

    private ParticleSystemManager mParticleSystemManager;
    private boolean mGotError;
    private boolean mIsActive;
    /**
     * Surface size in pixels, zero until setSurfaceSize; start and updateEmitPoint multiply their
     * fractional inputs by these values.
     */
    private float mSurfaceWidth;
    private float mSurfaceHeight;


    public ParticleRenderer(ParticleSystemManager particleSystemManager) {
        mParticleSystemManager = particleSystemManager;
        try{
            mTextureIds = new int[mParticleSystemManager.mDecoratorSequence.length];
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        Matrix.setIdentityM(mIdentityMatrix, 0);
        // Set error flag as true by default. It stays true until setting up glProgram completed
        mGotError = true;
    }

    private void loadProgramHandles() {
        mPositionHandle = GLES20.glGetAttribLocation(
                mProgram.mProgramHandle,
                "vPosition");

        mMVPMatrixHandle = GLES20.glGetUniformLocation(
                mProgram.mProgramHandle,
                "uMVPMatrix");

        mTextureCoordinateHandle = GLES20.glGetAttribLocation(
                mProgram.mProgramHandle,
                "a_texCoord");

        mAlphaHandle = GLES20.glGetUniformLocation(
                mProgram.mProgramHandle,
                "u_alpha");

        mHueHandle = GLES20.glGetUniformLocation(
                mProgram.mProgramHandle,
                "u_hue");

        mTextureHandle = GLES20.glGetUniformLocation(
                mProgram.mProgramHandle,
                "s_texture");

    }

    /**
     * Expects drawFrame to have just filled mMVPMatrix for this particle. If the particle's
     * texture lookup fails because the array is null or the index is out of range, it falls back
     * to the first texture.
     */
    private void renderParticle(Particle aParticle) {
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        try {
            GlUtil.setTexture(2, mTextureHandle, mTextureIds[aParticle.mDecoratorSequenceIndex], GlHelper.TextureType.CLAMP_TO_EDGE);
        } catch (NullPointerException | IndexOutOfBoundsException e){
            e.printStackTrace();
            try {
                GlUtil.setTexture(2, mTextureHandle, mTextureIds[0], GlHelper.TextureType.CLAMP_TO_EDGE);
            } catch (GlException e1) {
                e1.printStackTrace();
            }
        } catch (GlException e) {
            e.printStackTrace();
        }

        GLES20.glUniform1f(mAlphaHandle, aParticle.getAlpha());
        GLES20.glUniform1f(mHueHandle, aParticle.mHueValue);
        // Six indices draw the quad as two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    private void scaleToViewPort(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    /**
     * The quad buffers are built first, then the program is compiled and made current so its
     * handles can be looked up, and textures load last. mGotError is cleared only when every step
     * succeeds.
     */
    private void setUpProgram() {
        try{
            setupTriangle();
            mProgram = ShaderProvider.getInstance().getFilterProgram(33,true,true);
            mProgram = GlHelper.compileProgram(mProgram);
            GLES20.glUseProgram(mProgram.mProgramHandle);
            loadProgramHandles();
            setupImage();
            mGotError = false;
        }catch (GlException e) {
            e.printStackTrace();
            mGotError = true;
        }
    }

    /**
     * Builds a frustum with near 1 and far 10 in which the shorter side spans -1 to 1. For
     * example, 1080x1920 gives x from -0.5625 to 0.5625 and y from -1 to 1, while 1920x1080 gives
     * x from -1 to 1 and y from -0.5625 to 0.5625.
     */
    private void setViewPort(float w, float h) {
        float aRatio = ((float) w) / h;

        float left = -aRatio;
        float right = aRatio;
        float bottom = -1.0f;
        float top = 1.0f;

        if (w > h) {
            aRatio = ((float) h) / w;
            left = -1.0f;
            right = 1.0f;
            bottom = -aRatio;
            top = aRatio;
        }
        // this projection matrix is applied to object coordinates
        // in the drawFrame() method
        // near, far
        Matrix.frustumM(mMVPMatrix, 0, left, right, bottom, top, 1f, 10f);

        // Projection times view; mViewMatrix must already be set by loadParticleSystem, since a
        // zeroed array would give an all-zero product.
        Matrix.multiplyMM(mProjectionMatrix, 0, mMVPMatrix, 0, mViewMatrix, 0);
    }

    private void setupImage() {
        // 32 bytes hold 8 floats, one UV pair for each of the four quad corners.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        uvBuffer = bb.asFloatBuffer();

        float u = 0, v = 1;
        // The pairs (0,0), (0,1), (1,1), (1,0) line up with the left-top, left-bottom,
        // right-bottom and right-top vertices.
        float uvs[] = { u, u, u, v, v, v, v, u };

        uvBuffer.put(uvs);
        uvBuffer.position(0);

        // A texture that fails to load is printed and leaves 0 in its slot, and the remaining
        // textures still load.
        for(int i = 0; mTextureIds != null && i < mTextureIds.length; i++){
            try {
                mTextureIds[i] = GlUtil.loadTexture(mParticleSystemManager.mDecoratorSequence[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupTriangle() {
        // Verticies
        float x = mParticleSystemManager.mParticleSize / 2.0f;
        float y = mParticleSystemManager.mParticleSize / 2.0f;
        float vertices[] = { -x, y, 0.0f, // 0. left-top

                -x, -y, 0.0f, // 1. left-bottom

                x, -y, 0.0f, // 2. right-bottom

                x, y, 0.0f // 3. right-top
        };

        // The order of vertexrendering for a quad
        indices = new short[] { 0, 1, 2, 0, 2, 3 };

        // The vertex buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(indices);
        drawListBuffer.position(0);

    }

    /**
     * Skips the frame until start has run and setup has succeeded. Blending uses ONE and
     * ONE_MINUS_SRC_ALPHA, and a NullPointerException from the manager's update drops the frame.
     */
    public void drawFrame(long presentationTimeMS) {
        if (!mIsActive || mGotError) {
            return;
        }

        GLES20.glUseProgram(mProgram.mProgramHandle);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        try {
            mParticleSystemManager.update(presentationTimeMS);
        } catch (NullPointerException ignored) {
            return;
        }

        try {
            GLES20.glEnableVertexAttribArray(mPositionHandle);
            // Three floats per position and two per UV, packed tightly, which is why the stride is
            // 0.
            GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

            GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
            GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, uvBuffer);

            for (Particle p : mParticleSystemManager.getActiveParticles()) {
                // Translate, rotate and scale...
                Matrix.translateM(mModelMatrix, 0, mIdentityMatrix, 0, p.mCurrentX, p.mCurrentY, 0.0f);
                Matrix.rotateM(mModelMatrix, 0, p.getRotation(), 0.0f, 0.0f, 1.0f);
                Matrix.scaleM(mModelMatrix, 0, p.getScale(), p.getScale(), 1f);

                // Accumulate and apply view and projection transformations
                Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mModelMatrix, 0);

                renderParticle(p);
            }

            GLES20.glDisableVertexAttribArray(mPositionHandle);
            GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public boolean isIdle() {
        return mParticleSystemManager.isIdle();
    }

    /**
     * The eye sits at z 1.5 and looks toward (0,0,-5) with y up; this must run before
     * setSurfaceSize, because setViewPort multiplies by this view matrix.
     */
    public void loadParticleSystem() {
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);
        setUpProgram();
        // Set the camera position (View matrix). Where the camera is looking and its direction.
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 1.5f, 0f, 0f, -5.0f, 0f, 1f, 0f);
    }

    /**
     * The aspect ratio picks the final factor: below 0.7 or above 1.5 it is 2/2.32, about 0.862,
     * and otherwise it is 1.16. For 1080x1920 the ratio is 0.5625, so 0.862 is used. The portrait
     * branch then gives normalizedSizeX = 2/1080, normalizedHeight = 1.778, and normalizedSizeY =
     * 2*1.778/1920, which equals 2/1080. All four values reach configureScaleFactor multiplied by
     * 0.862.
     */
    public void setSurfaceSize(int width, int height) {
        float normalizedWidth = 1.0f;
        float normalizedHeight = 1.0f;
        float normalizedSizeX = 0.0f;
        float normalizedSizeY = 0.0f;

        float aspectRatio = ((float) width) / height;
        // Scale the particle with aspect ratio
        float finalAspectRatio = (aspectRatio < 0.7 || aspectRatio > 1.5) ? ASPECT_RATIO_FACTOR / 2.32f : 1.16f;

        // Scale coordinates to fit the particle in view port
        scaleToViewPort(width, height);
        mParticleSystemManager.setSurfaceSize(width, height);
        if (mSurfaceWidth < mSurfaceHeight) {
            normalizedSizeX = ASPECT_RATIO_FACTOR / mSurfaceWidth;
            normalizedHeight = mSurfaceHeight / mSurfaceWidth;
            normalizedSizeY = ASPECT_RATIO_FACTOR * normalizedHeight / mSurfaceHeight;
        } else {
            normalizedWidth = mSurfaceWidth / mSurfaceHeight;
            normalizedSizeY = ASPECT_RATIO_FACTOR / mSurfaceHeight;
            normalizedSizeX = ASPECT_RATIO_FACTOR * normalizedWidth / mSurfaceWidth;
        }

        // Assign view port
        setViewPort(mSurfaceWidth, mSurfaceHeight);
        mParticleSystemManager.configureScaleFactor(normalizedSizeX * finalAspectRatio, normalizedWidth * finalAspectRatio,
                normalizedSizeY * finalAspectRatio, normalizedHeight * finalAspectRatio);
    }

    public void start(float x, float y, long presentationTime) {
        if (!mIsActive) {
            // x and y are fractions of the surface; 0.5 and 0.5 on 1080x1920 emit at pixel (540,
            // 960) at mParticlesPerSec.
            mParticleSystemManager.emit(x * mSurfaceWidth, y * mSurfaceHeight, mParticleSystemManager.mParticlesPerSec);
            mIsActive = true;
        } else {
            // Later calls truncate the emit point to int pixels and resume emitting from the given
            // presentation time.
            mParticleSystemManager.updateEmitPoint((int) (x * mSurfaceWidth), (int) (y * mSurfaceHeight));
            mParticleSystemManager.resumeEmitting(presentationTime);
        }
    }

    public void stopAnimation() {
        mParticleSystemManager.cleanupAnimation();
    }

    public void stopEmitting() {
        mParticleSystemManager.pauseEmitting();
    }

    public void updateEmitPoint(float x, float y) {
        // Passes float pixel coordinates, whereas start casts them to int.
        mParticleSystemManager.updateEmitPoint(x * mSurfaceWidth, y * mSurfaceHeight);
    }

}
