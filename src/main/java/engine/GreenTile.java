/*
 * Draws a green marker over a tile only while the player drags a building whose tile type matches
 * this tile's, and only if the tile is unlocked and empty.
 */
package engine;

import drawables.Image;

import objects.SpriteHolder;

public class GreenTile extends SpriteHolder {

	private Tile tile;
	private Constants.TileType type;

	public GreenTile(Tile t) {

		this(t, "images/tile_green" + ".png");

	}

	/**
	 * The same overlay with another image, e.g. AvailableTile.
	 */
	protected GreenTile(Tile t, String imagePath) {

		tile = t;

		setSprite(Image.fromCache(imagePath));

		setLocation(t.x, t.y);

		// The type is copied once here, so later changes to the tile's type do not change
		// visibility.
		type = tile.type;

	}

	@Override
	public boolean isVisible() {

		return tile.object == null && tile.unlocked && SSActivity.mode == SSActivity.Mode.DRAGGING && type == GameActivity.game.getTileTypeOfDraggedBuilding();

	}

}
