/*
 * Draws a ParticleEffect with OpenGL ES 2.0 as one textured quad per live particle.
 * onSurfaceCreated builds the program, quad buffers and textures and sets the view matrix.
 * onSurfaceChanged then builds the projection from that view matrix and gives the effect a
 * pixel-to-world spawn transform. The first onTouch starts the effect and sets ready; draw does
 * nothing until ready is set and initialisation has succeeded, and each draw ticks the effect and
 * then renders its active particles.
 */
package com.obnevex.vizmato.videoEffect.renderer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.ShaderProgram;
import com.obnevex.vizmato.videoEffect.ShaderProvider;
import com.obnevex.vizmato.videoEffect.particlesystem.Particle;
import com.obnevex.vizmato.videoEffect.particlesystem.ParticleEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ParticleRenderer {
	private ShaderProgram program;
	private int mvpMatrixHandle;
	private int positionHandle;
	private  int textureHandle;
	private  int texCoordHandle;
	private  int alphaHandle;
	private  int hueHandle;

	/** Identity matrix used as the base for each particle's transform */
	private float[] baseMatrix = new float[16];

	/** Per-particle model matrix */
	private float[] modelMatrix = new float[16];
	private float[] viewMatrix = new float[16];
	private float[] projectionMatrix = new float[16];
	private float[] mvpMatrix = new float[16];

	private ParticleEffect effect;

	/**
	 * GL texture names, one per effect drawable in the same order, so a particle's textureIndex
	 * selects both.
	 */
	private int[] textureIds;

	private boolean needsReload;

	private float viewWidth;
	private float viewHeight;

	private FloatBuffer   vertexBuffer; 	// buffer holding the vertices
	private FloatBuffer   texCoordBuffer;
	private ShortBuffer indexBuffer;	// buffer holding the indices

	/**
	 * Static, so every renderer shares the most recently built index array.
	 */
	private static short[] indices;

	private boolean			ready;


	private void initProgram() {
		// Any GlException here leaves needsReload true, which keeps draw from rendering; uniforms
		// are looked up after glUseProgram, and textures are loaded last.
		try {
			// Prepare the rendering data
			createGeometry();
			ShaderProvider provider = ShaderProvider.getInstance();
			program = provider.createProgram(33, true, true);

			GlHelper.linkProgram(program);
			GLES20.glUseProgram(program.programHandle);
			fetchUniformLocations();
			loadTextures();
			needsReload = false;
		} catch (GlException e) {
			e.printStackTrace();
			needsReload = true;
		}
	}

	private void createGeometry() {
		// Half the effect's scale gives a quad of side effect.scale centred on the origin; scale 1
		// spans -0.5 to 0.5.
		float size = effect.scale/2.0f;

		// A quad centered on the origin, sized by the effect's scale.
		final float[] quad = new float[] {
				-size,  size, (float)0.0,
				-size, -size, (float)0.0,
				size, -size, (float)0.0,
				size,  size, (float)0.0,
		};

		indices = new short[] {
				0, 1, 2,
				0, 2, 3
		};

		// GL reads client-side arrays from direct buffers in native byte order; position(0)
		// rewinds after put so drawing starts at the first value.
		ByteBuffer vbb = ByteBuffer.allocateDirect(quad.length * 4); // (# of coordinate values * 4 bytes per float)
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(quad);
		vertexBuffer.position(0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	private void fetchUniformLocations() {
		// Look up the attribute and uniform locations in the program
		positionHandle = GLES20.glGetAttribLocation(program.programHandle, "vPosition");
		mvpMatrixHandle = GLES20.glGetUniformLocation(program.programHandle, "uMVPMatrix");
		texCoordHandle = GLES20.glGetAttribLocation(program.programHandle, "a_texCoord");
		alphaHandle =  GLES20.glGetUniformLocation(program.programHandle, "u_alpha");
		hueHandle =  GLES20.glGetUniformLocation(program.programHandle, "u_hue");
		textureHandle = GLES20.glGetUniformLocation(program.programHandle, "s_texture");
	}

	/**
	 * If the effect has no texture array, the NullPointerException is printed and textureIds stays
	 * null, which loadTextures checks for.
	 */
	public ParticleRenderer(ParticleEffect particleEffect) {
		effect = particleEffect;

		try {
			textureIds = new int[effect.textureIds.length];
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		Matrix.setIdentityM(baseMatrix, 0);
		needsReload = true;
	}

	private void drawParticle(Particle particle) {
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

		try {
			// A textureIndex outside the loaded array falls back to the first texture.
			GlUtils.bindTexture(2, textureHandle, textureIds[particle.textureIndex], GlHelper.TextureType.CLAMP_TO_EDGE);
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			e.printStackTrace();
			try {
				GlUtils.bindTexture(2, textureHandle, textureIds[0], GlHelper.TextureType.CLAMP_TO_EDGE);
			} catch (GlException e1) {
				e1.printStackTrace();
			}
		} catch (GlException e) {
			e.printStackTrace();
		}

		GLES20.glUniform1f(alphaHandle, particle.getAlpha());
		GLES20.glUniform1f(hueHandle, particle.hue);

		// Draw the currently bound geometry, supplying it with an index list.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
	}

	private void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	private void updateProjection(float width, float height) {
		float left, right, bottom, top;
		float aspect = width/height;

		// In landscape x spans -1 to 1; in portrait x spans plus or minus width/height, e.g.
		// 1080x1920 gives 0.5625, with y from -1 to 1.
		if (width > height) {
			left = -1.0f;
			right = 1.0f;
			top = height/width;
			bottom = -top;
		} else {
			left = -aspect;
			right = aspect;
			bottom = -1.0f;
			top = 1.0f;
		}

		float[] frustumMatrix = new float[16];
		// Near plane 1 and far plane 10 keep particles at z 0 visible from the eye at z 1.5, which
		// onSurfaceCreated sets and which must exist before this multiply.
		Matrix.frustumM(frustumMatrix, 0, left, right, bottom, top, 1f, 10.0f);
		Matrix.multiplyMM(projectionMatrix, 0, frustumMatrix, 0, viewMatrix, 0);
	}

	private void loadTextures() {
		// Texture coordinate data.  Dimension = 2
		float texCoord[] =
				{
						0f,0f, // 0.0/0.0-----1.0/0.0
						0f,1f, // 		|		   |
						1f,1f, // 		|		   |
						1f,0f	 // 0.0/1.0-----1.0/1.0
				};

		ByteBuffer texCordBuffer = ByteBuffer.allocateDirect(texCoord.length * 4);
		texCordBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = texCordBuffer.asFloatBuffer();
		texCoordBuffer.put(texCoord);
		texCoordBuffer.position(0);
		// Load a GL texture for each of the effect's drawable resources
		for (int i = 0; textureIds != null && i < textureIds.length; i++) {
			try {
				textureIds[i] = GlUtils.loadTexture(effect.textureIds[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void draw(long deltatime) {
		if (!ready)
			return;
		if (needsReload)
			return;

		GLES20.glUseProgram(program.programHandle);

		GLES20.glEnable(GLES20.GL_BLEND);
		// GL_ONE for the source treats texture colours as already multiplied by alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		try {
			// Advances the effect's clock before drawing; a NullPointerException inside the effect
			// skips the whole frame.
			effect.tick(deltatime);
		} catch (NullPointerException e) {
			return;
		}

		try {
			GLES20.glEnableVertexAttribArray(positionHandle);
			GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
			GLES20.glEnableVertexAttribArray(texCoordHandle);
			GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
			for (Particle particle : effect.getParticles()) {
				// Built fresh from the identity for each particle: translate, rotate about z in
				// degrees, then scale; mvp = projection * model.
				Matrix.translateM(modelMatrix, 0, baseMatrix, 0, particle.x, particle.y, 0);
				Matrix.rotateM(modelMatrix, 0, particle.getRotation(), 0, 0, 1);
				Matrix.scaleM(modelMatrix, 0, particle.getScale(), particle.getScale(), 1);

				Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

				drawParticle(particle);
			}
			GLES20.glDisableVertexAttribArray(positionHandle);
			GLES20.glDisableVertexAttribArray(texCoordHandle);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFinished() {
		return effect.isFinished();
	}

	public void onSurfaceCreated() {
		// Set the background clear color to dark gray.
		GLES20.glClearColor( 0.1f, 0.1f, 0.1f, 1.0f );

		initProgram();

		// Position the eye in front of the origin.
		Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 1.5f, 0.0f, 0.0f, -5.0f, 0.0f, 1.0f, 0.0f);
	}

	public void onSurfaceChanged(int width, int height) {
		setViewSize(width, height);
		effect.onSizeChanged(width, height);

		// 1080x1920 gives ratio 0.5625, below 0.7, so the smaller factor is used; ratios from 0.7
		// to 1.5 use the larger one.
		float ratio = (float) width / height;

		float scale1;
		if (ratio < 0.7 || ratio > 1.5)
			scale1 = 0.862069f;
		else
			scale1 = 1.16f;

		float scaleX, scaleY, biasX, biasY;
		// Maps pixels so the shorter side spans 2 units: for 1080x1920, scaleX = scaleY = 2/1080,
		// biasX = 1 and biasY = 1920/1080 ≈ 1.78, so pixel (0,0) lands at (-1, -1.78) before
		// scale1.
		if (viewWidth < viewHeight) {
			scaleX = 2.0f / viewWidth;
			biasX = 1.0f;
			biasY = viewHeight / viewWidth;
			scaleY = 2.0f * biasY / viewHeight;
		} else {
			biasX = viewWidth / viewHeight;
			scaleX = 2.0f * biasX / viewWidth;
			scaleY = 2.0f / viewHeight;
			biasY = 1.0f;
		}
		updateProjection(viewWidth, viewHeight);
		effect.setSpawnTransform(scaleX * scale1, biasX * scale1, scaleY * scale1, biasY * scale1);
	}

	public void onTouch(float ratioX, float ratioY, long deltatime) {
		if (!ready) {
			// particleCount is used as particles per second; the touch coordinates are fractions
			// of the view size, turned into pixels here.
			effect.start(ratioX*viewWidth, ratioY*viewHeight, effect.particleCount);
			ready = true;
		} else {
			// Later touches move the spawn point, truncated to whole pixels, and jump the clock
			// ahead by deltatime.
			effect.setPosition((int) (ratioX*viewWidth), (int) (ratioY*viewHeight));
			effect.advance(deltatime);
		}
	}

	public void clear() {
		// Returns every live particle to the pool without stopping emission.
		effect.reset();
	}

	public void	pause() {
		effect.stop();
	}

	public void onMove(float x , float y) {
		effect.setPosition(x*viewWidth, y*viewHeight);
	}
}
