package engine;

import drawables.Image;

import objects.SpriteHolder;

public class GreenTile extends SpriteHolder {

	private Tile tile;
	private Constants.TileType type;

	public GreenTile(Tile t) {

		tile = t;

		setSprite(Image.fromCache("images/tile_green" + ".png"));

		setLocation(t.x, t.y);

		type = tile.type;

	}

	/**
	 * Shown only on empty, unlocked tiles while a building needing this tile type is being
	 * dragged. The type was copied at construction, so later tile type changes are not seen.
	 */
	@Override
	public boolean isVisible() {

		return tile.object == null && tile.unlocked && SSActivity.mode == SSActivity.Mode.DRAGGING && type == GameActivity.game.getTileTypeOfDraggedBuilding();

	}

}
