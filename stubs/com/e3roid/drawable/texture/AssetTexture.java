// Stand-in for com.e3roid.drawable.texture.AssetTexture of the project's modified e3roid engine
// (no Context parameter: it reads the assets of engine.SSActivity.instance).
package com.e3roid.drawable.texture;

import android.graphics.BitmapFactory;
import android.util.Log;

import engine.SSActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * A texture made from an image in the assets, sized as that image. Only the bounds are decoded.
 */
public class AssetTexture extends Texture {

	/**
	 * Colour filters applied to the pixels when they are loaded; they never change the size.
	 */
	public static enum Filter {
		BLUE, GRAY, GREEN, RED, SEMI_TRANSPARENT
	}

	protected Filter filter;

	/**
	 * A missing or unreadable asset is logged and gives a 0x0 texture.
	 */
	public AssetTexture(String assetPath, Option option) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try {
			InputStream in = SSActivity.instance.getAssets().open(assetPath);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
		} catch (IOException e) {
			Log.e("e3roid", "Failed to read asset " + assetPath, e);
		}
		setImageSize(Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
	}
}
