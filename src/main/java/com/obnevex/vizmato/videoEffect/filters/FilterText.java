/*
 * Draws a text overlay as a post-draw filter, optionally over an animated callout image, into a
 * sub-rectangle of the current frame. loadText takes the TextData and fetches the callout's image
 * names. For multi-image callouts it starts the frame timer. It then builds the text texture and
 * shader program and sizes the text to the viewport. Each draw advances the callout frame, renders
 * the callout and then the text with their own viewports, and restores the full viewport.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtil;
import com.obnevex.vizmato.videoEffect.AnimationTimer;
import com.obnevex.vizmato_framework.resources.VZCalloutResource;
import com.obnevex.vizmato_framework.resources.VZResourceLoader;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class FilterText extends AbstractFilter {
	private static final String TAG = FilterText.class.getSimpleName();
	private static final boolean VERBOSE = false;
	private AnimationTimer mAnimationTimer;
	private int mCurrentTexture;
	private Rect mCurrentViewportSize;
	private TextData mTextData;
	private int mTextTexture = -1;
	private int mCalloutTexture = -1;
	/**
	 * Rotation and size seen at the last draw; draw compares them with the TextData to detect a
	 * change.
	 */
	private float mCurrentRotation = 999;
	private float mCurrentWidth = -1;
	private float mCurrentHeight = -1;
	private int mAnimationSequenceCount = 0;
	/**
	 * Frame rate given to AnimationTimer when a callout has more than one image.
	 */
	protected final int ANIMATION_RATE = 24; // per
											// second
	private int mTextureHandle;
	protected boolean mLoopAnimation;
	protected ArrayList<String> mTextureImageNamesList;
	

	FilterText(GlHelper glHelper) {
		super(glHelper, 201,
				0,
				OverlayType.POST_DRAW);

		mLoopAnimation = true;
	}

	/**
	 * Uploads the callout image at mCurrentTexture as a texture rotated and sized to the callout;
	 * a GL error is only printed.
	 */
	private void loadCalloutTexture() {
		if (mTextData.hasCallout()) {
			VZCalloutResource calloutResource = VZCalloutResource
					.calloutResourceWithID(mTextData.getCalloutID());
			int index = mCurrentTexture;
			// The index must lie within the list; updateAnimation keeps it below the list size
			// with a modulo.
			String texFileName = mTextureImageNamesList.get(index);
			mCalloutTexture = VZResourceLoader.getRotatedTexture(texFileName,
					mTextData.getRotation(),
					(int) mTextData.getCalloutWidth(),
					(int) mTextData.getCalloutHeight(), null);
			try
			{
				GlUtil.checkGlError("Error, loading texture");
			}
			catch (GlException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Renders the TextData to a bitmap and uploads it into mTextTexture. The previous handle is
	 * not freed here, so loadText calls release first.
	 */
	private void loadTextTexture() {
		Bitmap textBitmap = mTextData
				.generateBitmap(VZResourceLoader.getTextDirectory());
		mTextTexture = GlUtil.loadTextureFromBitmap(textBitmap);
		try
		{
			GlUtil.checkGlError("Error, loading texture");
		}
		catch (GlException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void draw(float[] mvMatrix, FloatBuffer aPosition, int aStride, int aOffset,
                     float[] tpMatrix, FloatBuffer aCoordinate, int bStride, int bOffset) {
		if (mTextData == null)
			return;
		// This runs after the null check, so callout frames stop advancing after releaseText().
		updateAnimation();
		if (mCurrentRotation != mTextData.getRotation()
				|| mCurrentWidth != mTextData.getTextWidth()
				|| mCurrentHeight != mTextData.getTextHeight()) {
			float ratio = mTextData.getTextWidth()
					/ mCurrentViewportSize.width();
			ratio = mTextData.getTextHeight() / mCurrentViewportSize.height();
			mCurrentRotation = mTextData.getRotation();
			mCurrentWidth = mTextData.getTextWidth();
			mCurrentHeight = mTextData.getTextHeight();
		}
		// The filter rotation is cleared before the matrix is built, since the callout's rotation
		// is applied to its texture by loadCalloutTexture.
		mRotate = 0f;;
		loadModelViewProjectionMatrix(mvMatrix);
		// The callout is drawn first so the text lands on top of it.
		if (mTextData.hasCallout()) {
			GL_HELPER.setFilterParams(mFilterProgram, MVP_MATRIX, aPosition, aOffset,
					tpMatrix, aCoordinate, bStride, bOffset);
			GlUtil.setTexture(1, mTextureHandle, mCalloutTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
			RectF calloutRect = mTextData.getCalloutRenderRect();
			GL_HELPER.setViewPortSize((int) calloutRect.width(),
					(int) calloutRect.height());
			// The y offset is measured from the bottom: with a total height of 1080 and a rect
			// bottom of 300, the callout starts at y 780.
			GL_HELPER.resetRenderTarget(((int) (calloutRect.left)),
					(int) ((mTextData.getTotalHeight() - calloutRect.bottom)), false);
			GL_HELPER.drawFilterWithoutClear(mFilterProgram,
					mVertexMap.numberOfIndices, mVertexMap.indices);
		}

		// Both handles are -1 after release(), so the text texture is rebuilt from the kept
		// TextData before it is bound.
		if (mCalloutTexture == mTextTexture) {
			loadTextTexture();
		}
		GL_HELPER.setFilterParams(mFilterProgram, MVP_MATRIX, aPosition, aOffset, tpMatrix,
				aCoordinate, bStride, bOffset);
		// draw text texture
		GlUtil.setTexture(1, mTextureHandle, mTextTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
		GL_HELPER.setViewPortSize((int) mTextData.getTextWidth(),
				(int) mTextData.getTextHeight());
		// The text box uses the same flip: total height 1080, y offset 100 and text height 200
		// give a y of 780.
		GL_HELPER.resetRenderTarget(
				((int) (mTextData.getExtraXOffset())),
				(int) ((mTextData.getTotalHeight() - mTextData
						.getExtraYOffset()) - mTextData.getTextHeight()), false);

		GL_HELPER.drawFilterWithoutClear(mFilterProgram,
				mVertexMap.numberOfIndices, mVertexMap.indices);

		// The full viewport is restored so later filters cover the whole frame. Its size is
		// refreshed only when GlHelper reports a change, which changeAffected then acknowledges.
		if (GL_HELPER.isViewportChanged()) {
			mCurrentViewportSize = GL_HELPER.getViewPortCompleteSize();
			GL_HELPER.changeAffected();
		}
		GL_HELPER.setViewPortSize(mCurrentViewportSize.width(),
				mCurrentViewportSize.height());
		GL_HELPER.resetRenderTarget(mCurrentViewportSize.left, mCurrentViewportSize.top, false);
	}

	/**
	 * Multi-image callouts get a timer and load their frames in updateAnimation. A single image is
	 * loaded once here because no timer exists to refresh it.
	 */
	protected void initAnimation() {
		mAnimationTimer = null;
		// With 5 image names the count is 5, so updateAnimation picks indices 0–4. The list must
		// not be empty, because the single-image path reads index 0.
		mAnimationSequenceCount = mTextureImageNamesList.size();
		mCurrentTexture = 0; // initially use the first image from the array
		if (mTextureImageNamesList.size() > 1) {
			mAnimationTimer = AnimationTimer.createTimerWithFps(ANIMATION_RATE);
			mAnimationTimer.init(mStartTime);
			

			// get the next sequence
			mAnimationTimer.getAnimationFrameCount(false);
		} else {
			// load image for texture
			loadCalloutTexture();
		}
	}

	/**
	 * Without a callout the previous image-name list is kept.
	 */
	public void loadCalloutTextureImages() {
		if (mTextData.hasCallout()) {
			VZCalloutResource calloutResource = VZCalloutResource
					.calloutResourceWithID(mTextData.getCalloutID());
			ArrayList<String> listOfTextureImageNames = calloutResource
					.animatingResourceNames();
			mTextureImageNamesList = listOfTextureImageNames;
		}

	}

	/**
	 * A null TextData is ignored. The image list must be set before initAnimation reads it, and
	 * the program must exist before the sTexture handle is looked up. If loading the program
	 * throws, the later steps are skipped and the error is only printed.
	 */
	public void loadText(TextData textData) {
		if (textData != null) {
			if (mTextTexture > -1) {
				release();
			}
			mTextData = textData;
			if (textData.hasCallout()) {
				loadCalloutTextureImages();
				initAnimation();
			}
			loadTextTexture();
			try {
				super.loadFilterProgram(false);
				mTextureHandle = GlUtil.getPropertyHandle(mFilterProgram.mProgramHandle,
						"sTexture");
				try
				{
					GlUtil.checkGlError("Error, texture handle");
				}
				catch (GlException e)
				{
					e.printStackTrace();
				}
				mCurrentViewportSize = GL_HELPER.getViewPortCompleteSize();
				textData.updateDimensions(mCurrentViewportSize.width(),
						mCurrentViewportSize.height());
			} catch (GlException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Marks both textures -1 so that loadText sees nothing loaded and draw rebuilds the text
	 * texture if TextData remains.
	 */
	@Override
	public void release() {
		super.release();
		GlUtil.deleteTexture(mTextTexture);
		GlUtil.deleteTexture(mCalloutTexture);
		mTextTexture = -1;
		mCalloutTexture = -1;
	}

	/**
	 * Only drops the TextData, so draw returns at once; GL objects stay allocated until release().
	 */
	public void releaseText() {
		mTextData = null;
	}

	/**
	 * Picks the callout frame from the timer's frame count: 7 frames with 5 images gives index 2.
	 * The old callout texture is deleted before the next is loaded.
	 */
	@Override
	protected void updateAnimation() {
		if (mAnimationTimer != null && mAnimationSequenceCount > 0) {
			int frames = mAnimationTimer.getAnimationFrameCount(true);
			// The mCurrentTexture == 0 check lets the first image load before any frame has
			// elapsed.
			if (frames > 0 || mCurrentTexture == 0) {

				mCurrentTexture = frames % mAnimationSequenceCount;
				if (mCalloutTexture >= 0) {
					GlUtil.deleteTexture(mCalloutTexture);
				}
				loadCalloutTexture();

			}
		}
	}
}
