// Stand-in for com.e3roid.drawable.texture.Texture of the project's modified e3roid engine. It
// keeps the image size, the power-of-two GL size and the loaded flag; its GL work is inert.
package com.e3roid.drawable.texture;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image to be drawn as a GL texture. width and height are the drawn size (subclasses shrink
 * the width to one frame); the GL size is the whole image's, rounded up to powers of two.
 */
public class Texture {

	public static enum Option {
		REPEATING_BILINEAR
	}

	protected int width = 0;
	protected int height = 0;
	private int glWidth = 1;
	private int glHeight = 1;
	private int textureID = 0;
	private boolean loaded = false;

	/**
	 * Sets the whole image's size, and from it the GL size.
	 */
	protected void setImageSize(int width, int height) {
		setSize(width, height);
		glWidth = powerOfTwo(width);
		glHeight = powerOfTwo(height);
	}

	private static int powerOfTwo(int n) {
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}

	protected void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getGLWidth() {
		return glWidth;
	}

	public int getGLHeight() {
		return glHeight;
	}

	public float getCoordStartX() {
		return 0;
	}

	public float getCoordStartY() {
		return 0;
	}

	public float getCoordEndX() {
		return (float) width / glWidth;
	}

	public float getCoordEndY() {
		return (float) height / glHeight;
	}

	public boolean isFlipped() {
		return false;
	}

	public boolean isReusable() {
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	protected void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public int getTextureID() {
		return textureID;
	}

	public void loadTexture(GL10 gl) {
		textureID = generateTextureID(gl);
		setLoaded(true);
	}

	public void unloadTexture(GL10 gl) {
		textureID = 0;
		setLoaded(false);
	}

	protected int generateTextureID(GL10 gl) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		return ids[0];
	}

	protected void unload(GL10 gl) {
		if (isLoaded())
			unloadTexture(gl);
	}

	public void remove(GL10 gl) {
		unload(gl);
	}

	/**
	 * Nothing is swept: without a GPU no texture memory is held.
	 */
	public void keepAlive() {
	}

	public static void unloadUnusedTextures(GL10 gl) {
	}

	public void setAntiAliasing(boolean antiAliasing) {
	}

	public String describe() {
		return getClass().getSimpleName() + " " + width + "x" + height + " (texture " + textureID + ")";
	}
}
