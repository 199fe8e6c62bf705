/*
 * Renders one frame texture as a viewport-sized quad through a shader program, adding overlay,
 * tone-map and theme textures chosen by an integer type code. setType maps the code to drawable
 * resources, deletes the textures of the previous setup, uploads the new ones and looks up the
 * shader uniforms they need. draw then binds the frame on texture unit 0, binds the loaded extras,
 * issues one triangle strip and unbinds everything. setType and setSize must run before the first
 * draw, because they write the state draw reads. Every method issues GLES calls and so must run on
 * the thread whose GL context is current, and GL errors are printed rather than passed to the
 * caller.
 */
package com.obnevex.vizmato_framework.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obnevex.vizmato.R;

public class ThemeFilterDisplay {

    private static final boolean VERBOSE = false;
    private static final String TAG = "ThemeFilterDisplay";

    /**
     * Clear colour used by clearColor, set once in the constructor with equal red, green and blue
     * components.
     */
    private float mClearR, mClearG, mClearB;


    private GlUtil.GlProgram mGlProgramHandle;
    private FlavourProgram mFlavourProgram;

    /**
     * Viewport origin and size applied at the start of every draw; until setSize is called they
     * are zero, giving an empty viewport.
     */
    private int mStartX = 0;
    private int mStartY = 0;
    private int mViewPortWidth = 0;
    private int mViewPortHeight = 0;

    /**
     * Drawable resource ids picked by setType, where -1 means unused; every check tests for a
     * value above zero, so -1 turns off loading, uniform lookup and binding of that texture.
     */
    private int mFilterOverlayId, mFilterOverlay2Id, mToneMapId;

    /**
     * Type code from the last setType, which setFlavourSpecificData reads to pick its theme
     * branch.
     */
    private int mType;
    private float[] mOverlayMatrix = new float[16];

    /**
     * The frame texture is bound to this target on unit 0 and unbound from it after drawing.
     */
    private int mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    /**
     * GL texture names held by this object: slots 1 and 2 hold overlays and slots 3 to 5 hold
     * theme textures; deleteTextures frees them and resets them to 0.
     */
    private int mOverlayTexture1, mOverlayTexture2, mOverlayTexture3, mOverlayTexture4, mOverlayTexture5;

    private boolean mIsTheme = false;
    private float mOrientation = 0;

    private int mOverlaySwitchHandle;
    /**
     * Uniform locations looked up in setType against mFlavourProgram's program; each keeps its
     * value from an earlier type until a later setType overwrites it.
     */
    private int mOverlayTextureHandle1, mOverlayTextureHandle2, mOverlayTextureHandle3, mOverlayTextureHandle4, mOverlayTextureHandle5;
    private int mOverlayMatrixHandle, mMatrixHandle;
    private int mNoiseOpacityHandle;
    private int mToneMapTextureHandle, mToneMapTexture;

    // Used for rotation
    private final float[] mRotationMatrix = new float[16];
    /**
     * Scratch output for the rotation times mOverlayMatrix, reused on every frame so draw
     * allocates nothing.
     */
    private final float[] mTemporaryMatrix = new float[16];


    /**
     * Builds a program from the flavour's shaders into mGlProgramHandle, which only release uses;
     * drawing goes through mFlavourProgram.mProgramHandle. If creation fails, the exception is
     * printed and mGlProgramHandle stays null.
     */
    ThemeFilterDisplay (FlavourProgram program) {

        mFlavourProgram = program;
        mClearR = mClearG = mClearB = 0.1764706f;

        try {
            mGlProgramHandle = GlUtil.createGlProgram(mFlavourProgram.mVertexShader, mFlavourProgram.mFragmentShader);

        } catch (GlException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the colour and depth buffers with the fixed clear colour at full alpha.
     */
    void clearColor() {
        GLES20.glClearColor(mClearR, mClearG, mClearB, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }


    /**
     * Draws a viewport sized quad textured with the given texture.
     *
     * @param mvpMatrix    a 4x4 model / view / projection matrix
     * @param texMatrix    a 4x4 texture transform matrix
     * @param texId        the texture to draw
     */
    public void draw(float[] mvpMatrix, Drawable2d mTexRectDrawable,
                     float[] texMatrix, int texId) {
        try {
            GLES20.glViewport(mStartX, mStartY, mViewPortWidth, mViewPortHeight);

            // setFlavourParams must come first because it calls glUseProgram, and the uniform
            // writes in setFlavourSpecificData apply to the current program.
            setFlavourParams(mFlavourProgram, mvpMatrix, texMatrix, mTexRectDrawable, texId);

            setFlavourSpecificData();

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mTexRectDrawable.getVertexCount());

            // Teardown undoes setFlavourParams: it unbinds the target and disables each attribute
            // array that was enabled, testing the optional ones with the same > 0 check. It then
            // clears the current program, so later GL code starts with no program in use.
            GLES20.glBindTexture(mTextureTarget, 0);
            GLES20.glDisableVertexAttribArray(mFlavourProgram.mPositionHandle);
            GLES20.glDisableVertexAttribArray(mFlavourProgram.mTextureCoHandle0);
            if (mFlavourProgram.mTextureCoHandle1 > 0) {
                GLES20.glDisableVertexAttribArray(mFlavourProgram.mTextureCoHandle1);
            }
            GlUtil.checkGlError("Error");
            if (mFlavourProgram.mTextureCoHandle2 > 0) {
                GLES20.glDisableVertexAttribArray(mFlavourProgram.mTextureCoHandle2);
            }
            GlUtil.checkGlError("Error");
            GLES20.glUseProgram(0);

            GlUtil.checkGlError("Error");

        } catch (GlException e) {
            // A GlException anywhere in the try skips the remaining steps, including the teardown,
            // and is only printed.
            e.printStackTrace();
        }
    }



    /**
     * Frees mGlProgramHandle and the textures loaded in setType.
     */
    public void release() {
        // Nulling the field stops a second call from releasing the same program again; the
        // flavour's own program is not released here.
        GlUtil.releaseProgram(mGlProgramHandle);
        mGlProgramHandle = null;
        deleteTextures();
    }

    private void deleteTextures() {
        // Collects all six texture names, including zeros for unused slots; glDeleteTextures
        // ignores zero names, so unused slots need no special case.
        int[] textures = {mOverlayTexture1, mOverlayTexture2, mOverlayTexture3, mOverlayTexture4, mOverlayTexture5, mToneMapTexture};
        GLES20.glDeleteTextures(textures.length, textures, 0);
        // Resetting the names to 0 stops a later deleteTextures from deleting names that GL may
        // since have handed out again.
        mOverlayTexture1 = mOverlayTexture2 = mOverlayTexture3 = mOverlayTexture4 = mOverlayTexture5 = mToneMapTexture = 0;
    }


    public void setFlavourParams(FlavourProgram flavour, float[] mvpMult, float[] backMult, Drawable2d drawableBack, int currentTextureID) {
        // Makes the flavour program current and wires the frame texture, both matrices and the
        // drawable's vertex and texture-coordinate arrays into it.
        GLES20.glUseProgram(flavour.mProgramHandle);

        // The frame texture always goes to unit 0; setFlavourSpecificData passes 2 and higher for
        // the extra textures.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTextureTarget, currentTextureID);

        // Copy the model / view / projection matrix over.
        GLES20.glUniformMatrix4fv(flavour.mMvpMatrixHandle, 1, false, mvpMult, 0);
        GLES20.glUniformMatrix4fv(flavour.mTextureMatrixHandle, 1, false, backMult, 0);

        GLES20.glEnableVertexAttribArray(flavour.mPositionHandle);
        GLES20.glVertexAttribPointer(flavour.mPositionHandle, drawableBack.getCoordsPerVertex(),
                GLES20.GL_FLOAT, false, drawableBack.getVertexStride(), drawableBack.getVertexArray());
        // The first coordinate set is always enabled with two floats per vertex. Sets 1 and 2
        // reuse the same coordinate array, so every texture is sampled over the same rectangle,
        // and each is skipped unless its handle is above zero.
        GLES20.glEnableVertexAttribArray(flavour.mTextureCoHandle0);
        GLES20.glVertexAttribPointer(flavour.mTextureCoHandle0, 2,
                GLES20.GL_FLOAT, false, drawableBack.getTexCoordStride(), drawableBack.getTexCoordArray());

        if (flavour.mTextureCoHandle1 > 0) {
            GLES20.glEnableVertexAttribArray(flavour.mTextureCoHandle1);
            GLES20.glVertexAttribPointer(flavour.mTextureCoHandle1, 2,
                    GLES20.GL_FLOAT, false, drawableBack.getTexCoordStride(), drawableBack.getTexCoordArray());
        }

        if (flavour.mTextureCoHandle2 > 0) {
            GLES20.glEnableVertexAttribArray(flavour.mTextureCoHandle2);
            GLES20.glVertexAttribPointer(flavour.mTextureCoHandle2, 2,
                    GLES20.GL_FLOAT, false, drawableBack.getTexCoordStride(), drawableBack.getTexCoordArray());
        }
    }

    protected void setFlavourSpecificData() {
        // Binds the optional overlays and tone map under numbers 2, 3 and 4, skipping each whose
        // resource id setType left at -1. For example, type 515 sets only the first overlay, so
        // only number 2 is bound.
        if (mFilterOverlayId > 0) {
            GlUtil.setTexture(2, mOverlayTextureHandle1, mOverlayTexture1, GlHelper.TextureType.LINEAR);
        }

        if (mFilterOverlay2Id > 0) {
            GlUtil.setTexture(3, mOverlayTextureHandle2, mOverlayTexture2, GlHelper.TextureType.LINEAR);
        }

        if (mToneMapId > 0) {
            GlUtil.setTexture(4, mToneMapTextureHandle, mToneMapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        }

        // Theme branch keyed on mType; a type with no case here binds nothing extra.
        if (mIsTheme) {
            // mOverlayMatrix is reset to identity on every frame, so the type 508 rotation never
            // builds up across frames.
            MatrixUtils.mat4f_LoadIdentity(mOverlayMatrix);
            switch (mType) {
                case 501:
                    GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.LINEAR);
                    GlUtil.setTexture(6, mOverlayTextureHandle4, mOverlayTexture4, GlHelper.TextureType.LINEAR);
                    break;

                case 504:
                    GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.CLAMP_TO_EDGE);
                    // Type 504 writes a noise opacity of zero on every frame.
                    GlUtil.setProperty1f(mNoiseOpacityHandle, 0.0f);
                    break;

                case 508:
                    GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.CLAMP_TO_EDGE);
                    // Example: mOrientation 90 gives a rotation of π/2 radians about Z.
                    // Multiplying by the identity leaves that rotation, which goes to
                    // uOverlay1TextureMatrix, while the plain identity goes to
                    // uOverlay3TextureMatrix.
                    MatrixUtils.mat4f_LoadZRotation((float) Math.toRadians(mOrientation), mRotationMatrix);
                    MatrixUtils.mat4f_MultiplyMat4f(mRotationMatrix, mOverlayMatrix, mTemporaryMatrix);
                    GlUtil.setMatrix4fv(mOverlayMatrixHandle, 1, false, mTemporaryMatrix, 0);
                    GlUtil.setMatrix4fv(mMatrixHandle, 1, false, mOverlayMatrix, 0);
                    break;

                case 507:
                    // Type 507 writes 0 to the hasOverlay uniform on every frame.
                    GlUtil.setProperty1i(mOverlaySwitchHandle, 0);
                    break;

                case 518:
                    // Type 518 binds all three theme slots under 5, 6 and 7; setType leaves them
                    // holding the transparent_texture drawable for this type.
                    GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.LINEAR);
                    GlUtil.setTexture(6, mOverlayTextureHandle4, mOverlayTexture4, GlHelper.TextureType.LINEAR);
                    GlUtil.setTexture(7, mOverlayTextureHandle5, mOverlayTexture5, GlHelper.TextureType.LINEAR);
                    break;
            }
        }

    }


    /**
     * Value in degrees, read only by the type 508 branch, so the change shows on the next draw.
     */
    public void setOrientation(float orientation) {
        mOrientation = orientation;
    }


    /**
     * Stores the viewport for draw; the arguments are in the order x, y, width, height.
     */
    void setSize(int x, int y, int width, int height) {
        mStartX = x;
        mStartY = y;
        mViewPortHeight = height;
        mViewPortWidth = width;
    }

    public void setType(int type, boolean isTheme) {

        // Every resource id is reset to -1 before the switch, so ids from the previous type do not
        // carry over and an unlisted type loads no overlay or tone map.
        mFilterOverlayId = mFilterOverlay2Id = mToneMapId = -1;
        // The previous type's textures are freed before new ones load, so only one set is held at
        // a time.
        deleteTextures();

        mIsTheme = isTheme;

        // In theme mode, slots 3 to 5 are filled with the transparent_texture drawable, so any
        // theme slot a case does not replace still holds a valid texture.
        if (isTheme) {
            try {
                mOverlayTexture3 = GlUtil.loadTexture(R.drawable.transparent_texture);
                mOverlayTexture4 = GlUtil.loadTexture(R.drawable.transparent_texture);
                mOverlayTexture5 = GlUtil.loadTexture(R.drawable.transparent_texture);
            } catch (GlException e) {
                e.printStackTrace();
            }
        }

        switch (type) {

            case 506:
                mFilterOverlayId = R.drawable.sepia_overlay;
                mToneMapId = R.drawable.sepia_tmap;
            break;

            case 511:
                mFilterOverlayId = R.drawable.epic_overlay;
                mToneMapId = R.drawable.epic_tmap;
                break;

            case 514:
                mFilterOverlayId = R.drawable.cine_overlay;
                mToneMapId = R.drawable.cine_tmap;
                break;

            case 512:
                mToneMapId = R.drawable.oldschool_tmap;
                break;

            case 504:
                mToneMapId = R.drawable.eightmm_tmap;
                mFilterOverlayId = R.drawable.transparent_texture;
                mFilterOverlay2Id = R.drawable.metal_8mm_vignette;
                try {
                    // The placeholder in slot 3 is deleted before being replaced so its name is
                    // not left allocated; when isTheme is false, slot 3 is 0 here and the delete
                    // does nothing.
                    GLES20.glDeleteTextures(1, new int[]{mOverlayTexture3}, 0);
                    mOverlayTexture3 = GlUtil.loadTexture(R.drawable.sepia_overlay);
                    // These handles are set whatever isTheme is, but draw binds them only in theme
                    // mode.
                    mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "noiseTexture");
                    mNoiseOpacityHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "noiseOpacity");
                } catch (GlException e) {
                    e.printStackTrace();
                }
                break;

            case 515:
                mFilterOverlayId = R.drawable.sepia_overlay;
                break;

            case 521:
                mFilterOverlayId = R.drawable.haunted1_overlay;
                mToneMapId = R.drawable.haunted_tmap;
                mFilterOverlay2Id = R.drawable.haunted2_overlay;
                break;

            case 508:
                mToneMapId = R.drawable.scifi_tmap;
                mFilterOverlayId = R.drawable.scifi_overlay;
                try {
                    // Type 508 keeps the slot 3 placeholder and only looks up handles; its
                    // matrices are computed per frame in setFlavourSpecificData.
                    mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture3");
                    mOverlayMatrixHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "uOverlay1TextureMatrix");
                    mMatrixHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "uOverlay3TextureMatrix");
                } catch (GlException e) {
                    e.printStackTrace();
                }
                break;

            case 503:
                mFilterOverlayId = R.drawable.nostalgia_overlay;
                mToneMapId = R.drawable.nostalgia_tmap;
                break;

            case 501:
                mToneMapId = R.drawable.metal_chaplin_tmap;
                mFilterOverlayId = R.drawable.sepia_overlay;
                mFilterOverlay2Id = R.drawable.transparent_texture;
                try {
                    GLES20.glDeleteTextures(1, new int[]{mOverlayTexture3}, 0);
                    mOverlayTexture3 = GlUtil.loadTexture(R.drawable.metal_chaplin_overlay3);
                    mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture02");
                    mOverlayTextureHandle4 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture03");
                } catch (GlException e) {
                    e.printStackTrace();
                }
                break;

            case 505:
                mToneMapId = R.drawable.funnytalks_tmap;

                break;

            case 507:
                mToneMapId = R.drawable.hiphop_tmap;
                mFilterOverlayId = R.drawable.transparent_texture;
                try {
                    mOverlaySwitchHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "hasOverlay");

                } catch (GlException e) {
                    e.printStackTrace();
                }
                break;

            case 510:
                mFilterOverlayId = R.drawable.blockbuster_overlay;
                mToneMapId = R.drawable.blockbuster_tmap;
                break;

            case 516:
                mToneMapId = R.drawable.eightmm_tmap;

                break;

            case 509:
                mToneMapId = R.drawable.noir_tmap;

                break;

            case 513:
                mToneMapId = R.drawable.tmap_70s;

                break;

            case 518:
                mToneMapId = R.drawable.gl_christmas_tmap;

                try {
                    mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture1");
                    mOverlayTextureHandle4 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture2");
                    mOverlayTextureHandle5 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture3");
                } catch (GlException e) {
                    e.printStackTrace();
                }
                break;

            case 517:
                mToneMapId = R.drawable.gl_lovestruck_tmap;
                mFilterOverlayId = R.drawable.transparent_texture;
                break;
        }

        // Loads the textures chosen above and looks up their uniforms; a failure stops the
        // remaining loads and lookups and is only printed, and mType is still updated.
        try {
            if (mFilterOverlayId > 0) {
                mOverlayTexture1 = GlUtil.loadTexture(mFilterOverlayId);
            }

            if (mFilterOverlay2Id > 0) {
                mOverlayTexture2 = GlUtil.loadTexture(mFilterOverlay2Id);

            } else {
                // With no second overlay, slot 2 takes slot 1's texture name, or 0 when there is
                // no first overlay. For example, type 515 gives both slots the sepia_overlay
                // texture, but mFilterOverlay2Id stays -1, so slot 2 is never bound.
                mOverlayTexture2 = mOverlayTexture1;
            }

            if (mToneMapId > 0) {
                mToneMapTexture = GlUtil.loadTexture(mToneMapId);
            }

            if (mToneMapId > 0) {
                mToneMapTextureHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTextureTM");
            }

            if (mFilterOverlayId > 0) {
                mOverlayTextureHandle1 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture0");
            }

            if (mFilterOverlay2Id > 0) {
                mOverlayTextureHandle2 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture00");
            }

        } catch (GlException e) {
            e.printStackTrace();
        }

        // Stored after loading, for the theme switch in setFlavourSpecificData.
        mType = type;
    }
}
