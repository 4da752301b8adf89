// Stand-in for com.e3roid.drawable.texture.BitmapTexture of the project's modified e3roid engine.
package com.e3roid.drawable.texture;

import android.graphics.Bitmap;

/**
 * A texture made from a bitmap, sized as the bitmap.
 */
public class BitmapTexture extends Texture {

	private Bitmap bitmap;

	public BitmapTexture(Bitmap bitmap, Option option) {
		setBitmap(bitmap);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageSize(bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Nothing is uploaded, so the bitmap is never recycled.
	 */
	public void recycleBitmap(boolean recycle) {
	}
}
