// Stand-in for com.e3roid.opengl.Camera of the project's modified e3roid engine. It keeps the
// view size and the perspective flag; its GL matrix work is inert.
package com.e3roid.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * The part of the world the screen shows, as a width and height in world units.
 */
public class Camera {

	private int width = 0;
	private int height = 0;
	private boolean perspective = false;

	public void setView(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void enablePerspective(boolean perspective) {
		this.perspective = perspective;
	}

	public boolean isPerspective() {
		return perspective;
	}

	public void defaultLook() {
	}

	public void reloadMatrix(GL10 gl) {
	}

	public void look(GL10 gl) {
	}
}
