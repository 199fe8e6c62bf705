/*
 * Draws a text overlay onto the frame, with an optional callout image behind it that can be
 * animated. setCallout must run first: it stores the TextData, loads the callout's frame names and
 * starts its animation, builds the text texture, prepares the program and sizes the callout to the
 * current viewport. Each draw then advances the animation, draws the callout frame in its render
 * rectangle and the text in its own rectangle, and restores the viewport saved in bounds. All of
 * these steps share the texture handles, frameIndex and bounds; clearCallout turns draw into a
 * no-op.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import android.graphics.Rect;
import android.graphics.RectF;

import app.timeline.TextData;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZCalloutResource;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CalloutFilter extends AbstractFilter {

	/**
	 * Location of the sTexture uniform, looked up in setCallout; both the callout and text
	 * textures are bound to unit 1 through it.
	 */
	private int textureHandle;
	/**
	 * -1 means no texture is held; setCallout calls release first only when a text texture exists,
	 * and release sets both handles back to -1.
	 */
	private int defaultTexture = -1;
	private int calloutTexture = -1;

	/**
	 * Viewport captured in setCallout and refreshed in draw while the helper is active; each draw
	 * ends by restoring it.
	 */
	private Rect bounds;
	private TextData callout;
	/**
	 * Passed to FrameTimer.fromFps, so the callout animation runs at 24 frames per second.
	 */
	protected final int frameDelay;
	protected ArrayList<String> textureNames;

	private float lastRotation = 999;
	private float lastTotalWidth = -1;
	private float lastTextHeight = -1;
	private FrameTimer frameTimer;
	/**
	 * Last valid index into textureNames; for a single-frame callout it is 0, which stops
	 * advanceFrame from doing anything.
	 */
	private int maxIndex = 0;
	private int frameIndex;

	CalloutFilter(GlHelper glHelper) {
		super(glHelper, 201, 0, OverlayType.POST_DRAW);
		frameDelay = 24;
	}

	/**
	 * Loads textureNames[frameIndex], scaled to the callout's width and height and carrying its
	 * rotation, so loadFrameNames must have filled textureNames first. A GL error is only printed.
	 */
	private void loadCalloutTexture() {
		if (callout.hasCallout()) {
			VZCalloutResource res = VZCalloutResource.fromId(callout.getCalloutIndex());
			calloutTexture =  ResourceLoader.loadTextureRegion(textureNames.get(frameIndex), callout.getRotation(), (int) callout.getCalloutWidth(), (int) callout.getCalloutHeight(), null);
			try {
				GlTextureHelper.checkGlError("Error, loading texture");
			} catch (GlException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders the callout's bitmap into a new texture and overwrites the previous handle without
	 * deleting it.
	 */
	private void loadDefaultTexture() {
		defaultTexture = GlTextureHelper.createTexture(callout.loadBitmap(ResourceLoader.getTextPath()));
		try {
			GlTextureHelper.checkGlError("Error, loading texture");
		} catch (GlException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer mVertexBuffer, int coordsPerVertex, int vertexStride,
	                 float[] texMatrix, FloatBuffer mTexBuffer, int coordsPerTex, int texStride) throws GlException {
		if ( callout != null ) {
			// Runs before any drawing, so the callout frame shown is the current one.
			advanceFrame();
			if (lastRotation != callout.getRotation() || lastTotalWidth != callout.getTotalWidth() || lastTextHeight != callout.getTextHeight()) {
				float scaleX = (float) callout.getTotalWidth() / (float) bounds.width();
				float scaleY = callout.getTextHeight() / (float) bounds.height();
				lastRotation = callout.getRotation();
				lastTotalWidth = callout.getTotalWidth();
				lastTextHeight = callout.getTextHeight();
			}
			// Rotation is cleared before the transform is built; the callout frame receives the
			// rotation when it is loaded.
			rotation = 0;
			applyTransform(mvpMatrix);

			// The callout is drawn before the text, so the text lands on top of it.
			if ( callout.hasCallout() ) {
				glHelper.drawWithProgram(program, transformMatrix, mVertexBuffer, vertexStride, texMatrix, mTexBuffer, coordsPerTex, texStride);
				GlTextureHelper.bindTextureUnit(1, textureHandle, calloutTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
				RectF r = callout.getRenderRect();
				glHelper.setSize((int) r.width(), (int) r.height());
				// The render rectangle counts from the top, while a GL viewport counts from the
				// bottom: with totalHeight 1080 and r.bottom 300, the viewport starts at y 780.
				glHelper.setViewport((int) r.left,(int) (callout.getTotalHeight() - r.bottom),false);
				glHelper.drawIndexed(program, geometry.vertexCount, geometry.indexBuffer);
			}

			if ( calloutTexture == defaultTexture ) {
				loadDefaultTexture();
			}

			glHelper.drawWithProgram(program, transformMatrix, mVertexBuffer, vertexStride, texMatrix, mTexBuffer, coordsPerTex, texStride);
			GlTextureHelper.bindTextureUnit(1, textureHandle, defaultTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

			glHelper.setSize(callout.getTotalWidth(),(int)callout.getTextHeight());
			// Same flip for the text: with totalHeight 1080, glY 100 and textHeight 200, the
			// viewport starts at y 1080 - 100 - 200 = 780.
			glHelper.setViewport((int)callout.getGlX(),(int) (callout.getTotalHeight() - callout.getGlY() - callout.getTextHeight()),false );
			glHelper.drawIndexed(program, geometry.vertexCount, geometry.indexBuffer);

			if ( glHelper.isActive() ) {
				bounds = glHelper.getViewportRect();
				glHelper.deactivate();
			}

			// Restores the full viewport so later drawing does not stay clipped to the text
			// rectangle.
			glHelper.setSize(bounds.width(),bounds.height());
			glHelper.setViewport(bounds.left,bounds.top,false);
		}

	}

	@Override
	public void release() {
		super.release();
		// Deletes both textures and resets them to -1, so a later setCallout does not release them
		// a second time.
		GlTextureHelper.deleteTexture(defaultTexture);
		GlTextureHelper.deleteTexture(calloutTexture);
		defaultTexture = -1;
		calloutTexture = -1;
	}

	/**
	 * With several frame names a timer drives advanceFrame; with exactly one name its texture is
	 * loaded now and never changes.
	 */
	protected void initAnimation() {
		frameTimer = null;
		maxIndex = textureNames.size() - 1;
		frameIndex = 0;
		if ( textureNames.size() > 1 ) {
			frameTimer = FrameTimer.fromFps(frameDelay);
		} else {
			loadCalloutTexture();
		}
	}

	/**
	 * Frame names are looked up by the callout's index; without a callout, textureNames keeps its
	 * earlier value.
	 */
	public void loadFrameNames() {
		if ( callout.hasCallout() ) {
			VZCalloutResource res = VZCalloutResource.fromId(callout.getCalloutIndex());
			textureNames = res.getFileNames();
		}
	}

	/**
	 * A null argument is ignored; clearCallout is the way to remove a callout. The order matters:
	 * the old textures are released first, and the animation needs this.callout to be set. GL
	 * failures are printed rather than thrown.
	 */
	public void setCallout( TextData callout ) {
		if ( callout != null ) {
			if ( defaultTexture > -1 ) {
				release();
			}

			this.callout = callout;

			if ( callout.hasCallout() ) {
				loadFrameNames();
				initAnimation();
			}

			loadDefaultTexture();
			try {
				super.prepare(false);
				textureHandle = GlTextureHelper.getUniformLocation(program.programId, "sTexture");
				try {
					GlTextureHelper.checkGlError("Error, texture handle");
				} catch (GlException e) {
					e.printStackTrace();
				}
				bounds = glHelper.getViewportRect();
				// Sizes the callout to the viewport captured just before; draw later uses these
				// sizes for its rectangles.
				callout.resize(bounds.width(),bounds.height());
			} catch (GlException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no callout, draw does nothing.
	 */
	public void clearCallout() {
		callout = null;
	}

	/**
	 * Runs only with a timer and at least two frames. It loads a frame when frames have been
	 * consumed, and also while the index is still 0.
	 */
	protected void advanceFrame() throws GlException {
		if (frameTimer != null && maxIndex > 0) {
			final int frameCount = frameTimer.consumeFrames(true);
			if (frameCount > 0 || frameIndex == 0) {

				// frameCount counts from the first call. With 5 names, maxIndex is 4, so a
				// frameCount of 6 gives index 1.
				frameIndex = frameCount % (maxIndex + 1);
				// Frees the previous frame's texture before its handle is replaced.
				if ( calloutTexture >= 0 ) {
					GlTextureHelper.deleteTexture(calloutTexture);
				}
				loadCalloutTexture();
			}
		}
	}
}
