package drawables;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * What the scene draws for a SpriteHolder: a texture with its vertex, texture coordinate and
 * index buffers. Image, BitmapSprite and Label implement it.
 */
public interface Sprite {

	/**
	 * [0] is the vertex buffer, [1] the index buffer.
	 */
	public int[] getGeneratedHardwareId();

	public int[] getGeneratedTextureBufferId();

	public int getHeight();

	/**
	 * Holders are sorted and assigned to layers by it.
	 */
	public String getIdentifier();

	public int getTextureID();

	public int getWidth();

	/**
	 * Loads the texture and buffers unless already loaded; force loads them again.
	 */
	public void onLoadSurface(GL10 gl, boolean force);

	public void unloadBuffer(GL11 gl);
}
