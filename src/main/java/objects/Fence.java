/*
 * Places a fence sprite on a tile: the type selects one of five cached images, and the fence sits
 * a quarter tile right of and above the tile's corner, with its bottom aligned to the tile's
 * bottom.
 */
package objects;

import drawables.Image;

import engine.IsometricShape;
import engine.Tile;

public class Fence extends SpriteHolder {

	public Fence(Tile parentTile, Type type) {

		// A null type matches no branch and leaves the sprite unset.
		if		(type == Type.FAR_LEFT)	this.setSprite(Image.fromCache("images/fence/far_left.png"));
		else if	(type == Type.LEFT)		this.setSprite(Image.fromCache("images/fence/left.png"));
		else if	(type == Type.MID)		this.setSprite(Image.fromCache("images/fence/mid.png"));
		else if	(type == Type.RIGHT)	this.setSprite(Image.fromCache("images/fence/right.png"));
		else if	(type == Type.FAR_RIGHT)this.setSprite(Image.fromCache("images/fence/far_right.png"));

		// Set location
		this.setLocation(parentTile.x + (IsometricShape.TILE_WIDTH/4), parentTile.y - (IsometricShape.TILE_HEIGHT/4) + parentTile.getHeight() - this.getHeight());
	}

	/** The type of fence */
	public enum Type {
		FAR_LEFT,
		LEFT,
		MID,
		RIGHT,
		FAR_RIGHT,
	}
}
