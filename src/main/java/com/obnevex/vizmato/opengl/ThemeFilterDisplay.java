/*
 * Renders one frame texture through a filter shader, layering overlay, tone-map and theme textures
 * chosen per numbered type. setType runs first: it frees the textures of the previous type, picks
 * drawable resources and extra sampler handles for the new type, then loads the basic layers. draw
 * then applies the viewport stored by setSize and selects the program, frame and vertex data
 * through setFlavourParams. It binds the stored textures to units 2 to 7 through
 * setFlavourSpecificData according to the saved mType, issues the strip draw and unbinds. Its GL
 * calls need the context that created the program and textures to be current.
 */
package com.obnevex.vizmato.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.obnevex.vizmato.R;

public class ThemeFilterDisplay {
	private static final String TAG = "ThemeFilterDisplay";

	private static final boolean VERBOSE = false;
	private GlUtil.ProgramHandles mGlProgramHandle;
	/**
	 * Resource ids of the first overlay, second overlay and tone map for the current type; setType
	 * resets them to -1, and any non-positive value leaves that layer's texture unit unbound.
	 */
	private int mFilterOverlayId, mFilterOverlay2Id, mToneMapId;
	private int mOverlaySwitchHandle;
	private int mStartX = 0, mStartY = 0;
	private int mViewPortWidth = 0, mViewPortHeight = 0;
	/**
	 * Only type 508 uploads this matrix: as uOverlay3TextureMatrix, and as the right operand of
	 * the rotation product.
	 */
	private float[] mOverlayMatrix = new float[16];
	private boolean mIsTheme = false;
	private float mOrientation = 0.0f;
	private final float[] mRotationMatrix = new float[16];
	private final float[] mTemporaryMatrix = new float[16];
	private int mOverlayMatrixHandle, mMatrixHandle, mNoiseOpacityHandle;
	private float mClearR, mClearG, mClearB;
	/**
	 * mType is the last type given to setType and selects the theme branch in
	 * setFlavourSpecificData; mTransparentTexture is the transparent drawable, loaded once in the
	 * constructor and used as the default for units 5 to 7.
	 */
	private int mType, mTransparentTexture;

	private FlavourProgram mFlavourProgram;
	/**
	 * Sampler locations, looked up per type in setType because each shader names its samplers
	 * differently; handles 3 to 5 keep their previous values when a type does not look them up.
	 */
	private int mOverlayTextureHandle1, mOverlayTextureHandle2, mOverlayTextureHandle3, mOverlayTextureHandle4, mOverlayTextureHandle5, mToneMapTextureHandle;
	/**
	 * GL texture names for the handles above; deleteLoadedTextures frees 1, 2, 3 and the tone map,
	 * while 4 and 5 are only ever assigned the shared transparent texture.
	 */
	private int mOverlayTexture1, mOverlayTexture2, mOverlayTexture3, mOverlayTexture4, mOverlayTexture5, mToneMapTexture;

	/**
	 * The frame is bound on the external OES target, so the fragment shader must sample it as an
	 * external texture.
	 */
	private int mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

	ThemeFilterDisplay(FlavourProgram program) {
		mFlavourProgram = program;
		// 45/255 is about 0.176, the dark grey used by clearColor.
		mClearB = mClearG = mClearR = 45.0f / 255.0f;
		try {
			// This handle is used only by release; draw and the uniform lookups in setType use
			// mFlavourProgram.mProgramHandle.
			mGlProgramHandle = GlUtil.createGlProgram(mFlavourProgram.mVertexShader, mFlavourProgram.mFragmentShader);
		} catch (GlException e) {
			e.printStackTrace();
		}
		try {
			// Loaded once and shared by every theme type, which is why deleteLoadedTextures never
			// deletes this name.
			mTransparentTexture = GlUtil.loadTexture(R.drawable.transparent_texture);
		} catch (GlException e) {
			e.printStackTrace();
		}

	}

	void clearColor() {
		GLES20.glClearColor(mClearR, mClearG, mClearB, 1.0f);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Issues the draw call. Does the full setup on every call.
	 * 
	 * @param mvpMatrix
	 *            The 4x4 projection matrix.
	 * @param mDrawable
	 *            The drawable providing vertex and texture coordinate data.
	 * @param texMatrix
	 *            A 4x4 transformation matrix for texture coords.
	 * @param textureId
	 *            The texture to draw.
	 */
public void draw(float[] mvpMatrix, Drawable2d mDrawable, float[] texMatrix, int textureId) {
	try {
		// Reapplied per draw, so a change made through setSize takes effect on the next frame.
		GLES20.glViewport(mStartX, mStartY, mViewPortWidth, mViewPortHeight);

		// The program must be in use before setFlavourSpecificData, because uniform writes go to
		// the current program.
		setFlavourParams(mFlavourProgram, mvpMatrix, texMatrix, mDrawable, textureId);
		GlUtil.checkGlError("setFlavourParams");
		setFlavourSpecificData();
		GlUtil.checkGlError("setFlavourSpecificData");

		// A triangle strip, so four vertices from the drawable make the two triangles of one quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable.getVertexCount());

		GLES20.glBindTexture(mTextureTarget, 0);
		GlUtil.checkGlError("glBindTexture NULL");

		GLES20.glDisableVertexAttribArray(mFlavourProgram.mPositionHandle);
		GlUtil.checkGlError("disable  mPositionHandle");
		GLES20.glDisableVertexAttribArray(mFlavourProgram.mTextureCoHandle0);
		GlUtil.checkGlError("disable mTextureCoHandle0");
		// setFlavourParams enables an optional attribute only when its location is positive, so
		// the same test governs disabling.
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
		e.printStackTrace();
	}
}

	/**
	 * Frees only the program linked in the constructor; the loaded textures are left as they are.
	 */
	public void release() {
		GlUtil.releaseProgram(mGlProgramHandle);
		mGlProgramHandle = null;
	}

	/**
	 * Binds the frame to unit 0 and feeds both matrices and the vertex arrays; the optional
	 * coordinate attributes read the same buffer and stride as attribute 0, so every sampler gets
	 * identical coordinates.
	 */
	public void setFlavourParams(FlavourProgram defaultProgram, float[] mvpMatrix, float[] texMatrix, Drawable2d mDrawable, int textureId) {
		// Select the program.
		GLES20.glUseProgram(defaultProgram.mProgramHandle);
		// Set the texture.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Unit 0 carries the frame; setFlavourSpecificData uses units 2 to 7 for the other
		// textures.
		GLES20.glBindTexture(mTextureTarget, textureId);

		// Copy the model / view / projection matrix over.
		GLES20.glUniformMatrix4fv(defaultProgram.mMvpMatrixHandle, 1, false, mvpMatrix, 0);
		// Copy the texture transformation matrix over.
		GLES20.glUniformMatrix4fv(defaultProgram.mTextureMatrixHandle, 1, false, texMatrix, 0);

		GLES20.glEnableVertexAttribArray(defaultProgram.mPositionHandle);
		GLES20.glVertexAttribPointer(defaultProgram.mPositionHandle, mDrawable.getCoordsPerVertex(), GLES20.GL_FLOAT, false, mDrawable.getVertexStride(),
				mDrawable.getVertexArray());

		GLES20.glEnableVertexAttribArray(defaultProgram.mTextureCoHandle0);
		GLES20.glVertexAttribPointer(defaultProgram.mTextureCoHandle0, 2, GLES20.GL_FLOAT, false, mDrawable.getTexCoordStride(), mDrawable.getTexCoordArray());

		if (defaultProgram.mTextureCoHandle1 > 0) {
			GLES20.glEnableVertexAttribArray(defaultProgram.mTextureCoHandle1);
			GLES20.glVertexAttribPointer(defaultProgram.mTextureCoHandle1, 2, GLES20.GL_FLOAT, false, mDrawable.getTexCoordStride(), mDrawable.getTexCoordArray());

		}
		if (defaultProgram.mTextureCoHandle2 > 0) {
			GLES20.glEnableVertexAttribArray(defaultProgram.mTextureCoHandle2);
			GLES20.glVertexAttribPointer(defaultProgram.mTextureCoHandle2, 2, GLES20.GL_FLOAT, false, mDrawable.getTexCoordStride(), mDrawable.getTexCoordArray());
		}
	}

	/**
	 * Each id test mirrors setType, where an unused layer stays -1. Example: type 509 sets only a
	 * tone map, so outside a theme only unit 4 (sTextureTM) is bound besides the frame.
	 */
	protected void setFlavourSpecificData() {
		/**********
		 * Sets the overlay textures based on which filter is set.
		 */
		if (mFilterOverlayId > 0) {
			GlUtil.setTexture(2, mOverlayTextureHandle1, mOverlayTexture1, GlHelper.TextureType.LINEAR);
		}

		if (mFilterOverlay2Id > 0) {
			GlUtil.setTexture(3, mOverlayTextureHandle2, mOverlayTexture2, GlHelper.TextureType.LINEAR);
		}

		if (mToneMapId > 0) {
			GlUtil.setTexture(4, mToneMapTextureHandle, mToneMapTexture,GlHelper.TextureType.CLAMP_TO_EDGE);
		}

		// set the extra textures used by theme flavours
		if (mIsTheme) {
			// Reset on every themed draw, so the 508 rotation starts from identity instead of
			// building up across frames.
			MatrixUtils.mat4f_LoadIdentity(mOverlayMatrix);
			switch (mType) {
			// Types 518, 520 and 522 bind three textures; any that setType did not load is the
			// shared transparent texture.
			case 518:
				GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.LINEAR);
				GlUtil.setTexture(6, mOverlayTextureHandle4, mOverlayTexture4, GlHelper.TextureType.LINEAR);
				GlUtil.setTexture(7, mOverlayTextureHandle5, mOverlayTexture5, GlHelper.TextureType.LINEAR);
				break;
			case 519:
				GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.CLAMP_TO_EDGE);
				// Type 519 puts the vignette held in mOverlayTexture2 on unit 6 through the
				// sTexture00 handle; unit 3 is skipped because its mFilterOverlay2Id stays -1.
				GlUtil.setTexture(6, mOverlayTextureHandle4, mOverlayTexture2, GlHelper.TextureType.CLAMP_TO_EDGE);
				break;
			case 522:
				GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.CLAMP_TO_EDGE);
				GlUtil.setTexture(6, mOverlayTextureHandle4, mOverlayTexture4, GlHelper.TextureType.CLAMP_TO_EDGE);
				GlUtil.setTexture(7, mOverlayTextureHandle5, mOverlayTexture5, GlHelper.TextureType.CLAMP_TO_EDGE);
				break;
			case 520:
				GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.LINEAR);
				GlUtil.setTexture(6, mOverlayTextureHandle4, mOverlayTexture4, GlHelper.TextureType.LINEAR);
				GlUtil.setTexture(7, mOverlayTextureHandle5, mOverlayTexture5, GlHelper.TextureType.LINEAR);
				break;
			case 507:
				GlUtil.setProperty1i(mOverlaySwitchHandle, 0);
				break;
			case 504:
				GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.CLAMP_TO_EDGE);
				GlUtil.setProperty1f(mNoiseOpacityHandle, 0.0f);
				break;
			case 508:
				GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3,GlHelper.TextureType.CLAMP_TO_EDGE);
				// Example: mOrientation 90 becomes about 1.5708 radians; times the identity, the
				// product is that Z rotation alone, sent as uOverlay1TextureMatrix.
				MatrixUtils.mat4f_LoadZRotation((float) Math.toRadians(mOrientation), mRotationMatrix);
				MatrixUtils.mat4f_MultiplyMat4f(mRotationMatrix, mOverlayMatrix, mTemporaryMatrix);
				GlUtil.setMatrix4fv(mOverlayMatrixHandle, 1, false, mTemporaryMatrix, 0);
				GlUtil.setMatrix4fv(mMatrixHandle, 1, false, mOverlayMatrix, 0);
				break;
			case 501:
				GlUtil.setTexture(5, mOverlayTextureHandle3, mOverlayTexture3, GlHelper.TextureType.LINEAR);
				GlUtil.setTexture(6, mOverlayTextureHandle4, mOverlayTexture4, GlHelper.TextureType.LINEAR);
				break;
			}
		}
	}

	/**
	 * Kept in degrees and read only by type 508 on the next draw.
	 */
	public void setOrientation(float rotate) {
		mOrientation = rotate;
	}

	/**
	 * Only stored here; draw applies it as the viewport.
	 */
	void setSize(int x, int y, int width, int height) {
		mStartX = x;
		mStartY = y;
		mViewPortHeight = height;
		mViewPortWidth = width;
	}

	/**
	 * Deletes each distinct positive name among overlays 1 to 3 and the tone map, except the
	 * transparent texture. Example: names {7, 7, 9, 12} mark index 1 as seen, so 7, 9 and 12 are
	 * each deleted once.
	 */
	private void deleteLoadedTextures() {
		int[] ids = { mOverlayTexture1, mOverlayTexture2, mOverlayTexture3, mToneMapTexture };
		for (int i = 0; i < ids.length; i++) {
			boolean seen = false;
			for (int j = 0; j < i; j++) {
				seen |= ids[j] == ids[i];
			}
			if (ids[i] > 0 && ids[i] != mTransparentTexture && !seen) {
				// Deletes the single name at offset i of the array.
				GLES20.glDeleteTextures(1, ids, i);
			}
		}
		// Zeroed so a later call cannot delete the same names again.
		mOverlayTexture1 = mOverlayTexture2 = mOverlayTexture3 = mToneMapTexture = 0;
	}

	public void setType(int type, boolean mIsTheme) {
		deleteLoadedTextures();
		// -1 marks a layer unused; every later > 0 test in this class relies on this reset.
		mFilterOverlayId = mFilterOverlay2Id = mToneMapId = -1;
		this.mIsTheme = mIsTheme;
		if (this.mIsTheme) {
			try {
				// Theme units 5 to 7 default to the transparent texture, so a theme loading fewer
				// than three extra textures still samples a loaded texture on each unit.
				mOverlayTexture3 = mOverlayTexture4 = mOverlayTexture5 = mTransparentTexture;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (type) {
		case 501:
			// Texture 3 and handles 3 and 4 are bound only when mIsTheme is true.
			mToneMapId = R.drawable.metal_chaplin_tmap;
			mFilterOverlayId = R.drawable.sepia_overlay;
			mFilterOverlay2Id = R.drawable.transparent_texture;
			try {
				mOverlayTexture3 = GlUtil.loadTexture(R.drawable.metal_chaplin_overlay3);
				mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture02");
				mOverlayTextureHandle4 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture03");
			} catch (GlException e) {
				e.printStackTrace();
			}
			break;
		case 502:
		// Types 502 and 521 share the same three layers.
		case 521:
			mFilterOverlayId = R.drawable.haunted1_overlay;
			mToneMapId = R.drawable.haunted_tmap;
			mFilterOverlay2Id = R.drawable.haunted2_overlay;
			break;
		case 503:
			mFilterOverlayId = R.drawable.nostalgia_overlay;
			mToneMapId = R.drawable.nostalgia_tmap;
			break;
		case 504:
			mToneMapId = R.drawable.eightmm_tmap;
			mFilterOverlayId = R.drawable.transparent_texture;
			mFilterOverlay2Id = R.drawable.metal_8mm_vignette;
			try {
				// sepia_overlay is loaded as this type's noise texture, and draw writes its
				// opacity as 0.
				mOverlayTexture3 = GlUtil.loadTexture( R.drawable.sepia_overlay);
				mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "noiseTexture");
				mNoiseOpacityHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "noiseOpacity");
			} catch (GlException e) {
				e.printStackTrace();
			}
			break;
		case 505:
			mToneMapId = R.drawable.funnytalks_tmap;
			break;
		case 506:
			mFilterOverlayId = R.drawable.sepia_overlay;
			mToneMapId = R.drawable.sepia_tmap;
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
		case 508:
			mToneMapId = R.drawable.scifi_tmap;
			mFilterOverlayId = R.drawable.scifi_overlay;
			try {
				// No texture 3 is loaded for this type, so under a theme sTexture3 samples the
				// transparent texture.
				mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture3");
				mOverlayMatrixHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "uOverlay1TextureMatrix");
				mMatrixHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "uOverlay3TextureMatrix");
			} catch (GlException e) {
				e.printStackTrace();
			}
			break;
		case 509:
			mToneMapId = R.drawable.noir_tmap;
			break;
		case 510:
			mFilterOverlayId = R.drawable.blockbuster_overlay;
			mToneMapId = R.drawable.blockbuster_tmap;
			break;
		case 511:
			mFilterOverlayId = R.drawable.epic_overlay;
			mToneMapId = R.drawable.epic_tmap;
			break;
		case 512:
			mToneMapId = R.drawable.oldschool_tmap;
			break;
		case 513:
			mToneMapId = R.drawable.tmap_70s;
			break;
		case 514:
			mFilterOverlayId = R.drawable.cine_overlay;
			mToneMapId = R.drawable.cine_tmap;
			break;
		case 515:
			mFilterOverlayId = R.drawable.sepia_overlay;
			break;
		case 516:
			mToneMapId = R.drawable.eightmm_tmap;
			break;
		case 517:
			mToneMapId = R.drawable.gl_lovestruck_tmap;
			mFilterOverlayId = R.drawable.transparent_texture;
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
		case 519:
			mToneMapId = R.drawable.dreamy_tmap;
			mFilterOverlayId = R.drawable.transparent_texture;
			try {
				mOverlayTexture3 = GlUtil.loadTexture(R.drawable.metal_dreamy_noise);
				// Loaded here rather than through mFilterOverlay2Id, which stays -1, so the
				// aliasing step below leaves it in place.
				mOverlayTexture2 = GlUtil.loadTexture( R.drawable.dreamy_vignette);
				mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "noiseTexture");
				mOverlayTextureHandle4 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture00");
			} catch (GlException e) {
				e.printStackTrace();
			}
			break;
		case 520:
			try {
				mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTextureTop");
				mOverlayTextureHandle4 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTextureCentre");
				mOverlayTextureHandle5 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTextureBottom");
			} catch (GlException e) {
				e.printStackTrace();
			}
			break;
		case 522:
			try {
				mFilterOverlayId = R.drawable.transparent_texture;
				mOverlayTexture3 = GlUtil.loadTexture(R.drawable.metal_dreamy_noise);
				mOverlayTextureHandle3 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sNoiseTexture");
				mOverlayTextureHandle4 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTextureCentre");
				mOverlayTextureHandle5 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTextureLL");

			} catch (GlException e) {
				e.printStackTrace();
			}
			break;

		// Unknown types keep every id at -1 and have no theme case, so draw binds only the frame.
		default:
			break;
		}

		try {
			if (mFilterOverlayId > 0) {
				mOverlayTexture1 = GlUtil.loadTexture( mFilterOverlayId);
			}
			if (mFilterOverlay2Id > 0) {
				mOverlayTexture2 = GlUtil.loadTexture(mFilterOverlay2Id);
			} else if (type != 519) {
				// With no second overlay, slot 2 reuses the first overlay's texture, so unit 3
				// never holds a stale texture from an earlier type. This runs after the switch, so
				// type 519, which loads its own mOverlayTexture2 there, is skipped.
				mOverlayTexture2 = mOverlayTexture1;
			}
			if (mToneMapId > 0) {
				mToneMapTexture = GlUtil.loadTexture( mToneMapId);
			}
			// A GlException from any load skips every later load and lookup in this block.
			if (mToneMapId > 0) {
				mToneMapTextureHandle = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTextureTM");
			}
			if (mFilterOverlayId > 0) {
				mOverlayTextureHandle1 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture0");
			}
			if (mFilterOverlay2Id > 0) {
				// This sTexture00 handle feeds unit 3; type 519 looks up the same name for unit 6
				// instead.
				mOverlayTextureHandle2 = GlUtil.getPropertyHandle(mFlavourProgram.mProgramHandle, "sTexture00");
			}
		} catch (GlException e) {
			e.printStackTrace();
		}

		// Saved after the loads; setFlavourSpecificData reads it on each draw.
		mType = type;
	}
}
