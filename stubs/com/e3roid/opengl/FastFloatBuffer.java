// Stand-in for com.e3roid.opengl.FastFloatBuffer of the project's modified e3roid engine.
package com.e3roid.opengl;

import java.nio.FloatBuffer;

/**
 * A float buffer with the GL buffer name it is uploaded to and an "uploaded" flag.
 */
public class FastFloatBuffer {

	private final FloatBuffer buffer;
	private int bufferID = 0;
	private boolean loaded = false;

	private FastFloatBuffer(float[] values) {
		buffer = FloatBuffer.wrap(values);
	}

	public static FastFloatBuffer createBuffer(float[] values) {
		return new FastFloatBuffer(values);
	}

	/**
	 * @return the number of floats
	 */
	public int capacity() {
		return buffer.capacity();
	}

	public void clear() {
		buffer.clear();
	}

	public int getBufferID() {
		return bufferID;
	}

	public void setBufferID(int bufferID) {
		this.bufferID = bufferID;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
