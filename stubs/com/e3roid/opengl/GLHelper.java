// Stand-in for com.e3roid.opengl.GLHelper of the project's modified e3roid engine. There is no
// GPU here, so every call is inert.
package com.e3roid.opengl;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Shortcuts for GL state, matrices and vertex buffer objects. Each does nothing.
 */
public class GLHelper {

	public static void reset(GL10 gl) {
	}

	public static void hintPerspectiveCorrectionAndFastest(GL10 gl) {
	}

	public static void enableTextures(GL10 gl, boolean enable) {
	}

	public static void enableTexCoordArray(GL10 gl, boolean enable) {
	}

	public static void enableVertexArray(GL10 gl, boolean enable) {
	}

	public static void enableLighting(GL10 gl, boolean enable) {
	}

	public static void enableDither(GL10 gl, boolean enable) {
	}

	public static void enableColorArray(GL10 gl, boolean enable) {
	}

	public static void enableMultiSample(GL10 gl, boolean enable) {
	}

	public static void enableBlend(GL10 gl, boolean enable) {
	}

	public static void blendMode(GL10 gl, int source, int destination) {
	}

	public static void enableCulling(GL10 gl, boolean enable) {
	}

	public static void logGLError(boolean log) {
	}

	public static void checkError(GL10 gl) {
	}

	public static void switchToModelViewMatrix(GL10 gl) {
	}

	public static void bindBuffer(GL11 gl, int bufferID) {
	}

	public static void bindElementBuffer(GL11 gl, int bufferID) {
	}

	public static void vertexZeroPointer(GL11 gl) {
	}

	public static void texCoordZeroPointer(GL11 gl) {
	}

	/**
	 * The buffer's floats never reach a GPU buffer here, whereas e3roid's helper uploads them to
	 * the bound array buffer with glBufferData.
	 */
	public static void bufferFloatData(GL11 gl, int size, FastFloatBuffer buffer, int usage) {
	}

	public static void bufferElementShortData(GL11 gl, int count, ShortBuffer buffer, int usage) {
	}

	public static void deleteBuffer(GL11 gl, int bufferID) {
	}

	public static void deleteElementBuffer(GL11 gl, int bufferID) {
	}
}
