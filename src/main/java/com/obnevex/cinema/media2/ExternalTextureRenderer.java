/*
 * Draws the current frame of a SurfaceTexture's external texture over the whole viewport as a
 * textured quad with OpenGL ES 2.0. setup must run first on a thread with a current GL context: it
 * links the shader program, caches the attribute and uniform locations, and generates the texture
 * whose id getTextureId returns. Each drawFrame then reads the SurfaceTexture transform into
 * stMatrix, binds the program and texture, points both attributes into the one interleaved vertex
 * buffer and draws. mvpMatrix is never changed after construction, so the only geometric change is
 * the 180-degree Z rotation from adjustMatrix.
 */
package com.obnevex.cinema.media2;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.obnevex.cinema.mediaprocess.MatrixUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ExternalTextureRenderer {
	private static final String TAG = "ExternalTextureRenderer";

	// Interleaved x, y, z, u, v for a full-screen triangle strip
	private static final float[] VERTICES = new float[]{-1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F};
	private FloatBuffer vertexBuffer;
	private float[] mvpMatrix = new float[16];
	/**
	 * Overwritten each frame from getTransformMatrix and applied to texture coordinates in the
	 * vertex shader.
	 */
	private float[] stMatrix = new float[16];
	private int uSTMatrixLocation;
	private int uMVPMatrixLocation;
	/**
	 * Replaced by the texture name generated in setup; drawFrame binds whatever value is here.
	 */
	private int textureId = -12345;
	private int programHandle;
	private int aTextureCoordLocation;
	private int aPositionLocation;

	public ExternalTextureRenderer() {
		// 20 floats × 4 bytes = 80 bytes, in a direct buffer with native byte order that GL reads
		// directly as a client-side attribute array.
		this.vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) this.vertexBuffer.put(VERTICES)).position(0);
		Matrix.setIdentityM(this.mvpMatrix, 0);
		Matrix.setIdentityM(this.stMatrix, 0);
	}

	/**
	 * Returns 0 if either shader fails to compile or linking fails. No exception is raised, so a 0
	 * handle passes silently into setup.
	 */
	private int createProgram(String vertexShaderSource, String fragmentShaderSource) throws IOException {
		int vertexShader = this.loadShader(35633, vertexShaderSource);
		if (vertexShader == 0) {
			return 0;
		} else {
			int fragmentShader = this.loadShader(35632, fragmentShaderSource);
			if (fragmentShader == 0) {
				return 0;
			} else {
				int program = GLES20.glCreateProgram();
				if (program == 0) {
					Log.e(TAG, "Could not create program");
				}

				GLES20.glAttachShader(program, vertexShader);
				GLES20.glAttachShader(program, fragmentShader);
				GLES20.glLinkProgram(program);
				int[] linkStatus = new int[1];
				// On link failure the program is deleted and 0 returned, so no half-linked handle
				// escapes.
				GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
				if (linkStatus[0] != 1) {
					Log.e(TAG, "Could not link program: ");
					Log.e(TAG, GLES20.glGetProgramInfoLog(program));
					GLES20.glDeleteProgram(program);
					program = 0;
				}

				return program;
			}
		}
	}

	/**
	 * When compilation fails, logs the info log, deletes the shader and returns 0.
	 */
	private int loadShader(int shaderType, String source) throws IOException {
		int shader = GLES20.glCreateShader(shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, 35713, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "Could not compile shader " + shaderType + ":");
			Log.e(TAG, " " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}

		return shader;
	}

	/**
	 * Needs setup to have run on the same GL context. Any exception is printed and that frame is
	 * skipped.
	 */
	public void drawFrame(SurfaceTexture surfaceTexture) {
		try {
			surfaceTexture.getTransformMatrix(this.stMatrix);
			GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
			GLES20.glClear(16384);
			GLES20.glUseProgram(this.programHandle);
			GLES20.glActiveTexture(33984);
			GLES20.glBindTexture(36197, this.textureId);
			((Buffer) this.vertexBuffer).position(0);
			GLES20.glVertexAttribPointer(this.aPositionLocation, 3, 5126, false, 20, this.vertexBuffer);
			GLES20.glEnableVertexAttribArray(this.aPositionLocation);
			((Buffer) this.vertexBuffer).position(3);
			GLES20.glVertexAttribPointer(this.aTextureCoordLocation, 2, 5126, false, 20, this.vertexBuffer);
			GLES20.glEnableVertexAttribArray(this.aTextureCoordLocation);
			// A fresh array each frame: mvpMatrix combined with a 180-degree Z rotation.
			float[] finalMatrix = this.adjustMatrix(this.mvpMatrix);
			GLES20.glUniformMatrix4fv(this.uMVPMatrixLocation, 1, false, finalMatrix, 0);
			GLES20.glUniformMatrix4fv(this.uSTMatrixLocation, 1, false, this.stMatrix, 0);
			// Draws 4 vertices, because the 20 floats hold 5 per vertex.
			GLES20.glDrawArrays(5, 0, 4);
			GLES20.glBindTexture(36197, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getTextureId() {
		return this.textureId;
	}

	/**
	 * Builds a 180-degree Z rotation and returns the result of MatrixUtils multiplying MVPMatrix
	 * with it. results starts as identity, and each call allocates new arrays.
	 */
	protected float[] adjustMatrix(float[] MVPMatrix) {
		float[] results = new float[16];
		MatrixUtils.mat4f_LoadIdentity(results);
		float[] matrix = new float[16];
		MatrixUtils.mat4f_LoadZRotation((float)Math.toRadians(180.0D), matrix);
		float[] tempMatrix2 = new float[16];
		MatrixUtils.mat4f_CopyMat4f(results, tempMatrix2);
		MatrixUtils.mat4f_MultiplyMat4f(MVPMatrix, matrix, results);
		return results;
	}

	public void setup() {
			try {
				// The vertex shader transforms positions by uMVPMatrix and texture coordinates by
				// uSTMatrix. The fragment shader samples an external OES texture.
				programHandle = createProgram("uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n", "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
				aPositionLocation = GLES20.glGetAttribLocation(this.programHandle, "aPosition");
				aTextureCoordLocation = GLES20.glGetAttribLocation(this.programHandle, "aTextureCoord");
				uMVPMatrixLocation = GLES20.glGetUniformLocation(this.programHandle, "uMVPMatrix");
				uSTMatrixLocation = GLES20.glGetUniformLocation(this.programHandle, "uSTMatrix");
				// Generates one texture name here, kept and bound by every later drawFrame.
				int[] textures = new int[1];
				GLES20.glGenTextures(1, textures, 0);
				this.textureId = textures[0];
				GLES20.glBindTexture(36197, this.textureId);
				// Filtering and wrap parameters are set once while the texture is bound and stay
				// with that texture.
				GLES20.glTexParameterf(36197, 10241, 9728.0F);
				GLES20.glTexParameterf(36197, 10240, 9729.0F);
				GLES20.glTexParameteri(36197, 10242, 33071);
				GLES20.glTexParameteri(36197, 10243, 33071);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
