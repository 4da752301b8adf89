/*
 * Draws the shared tile image at its tile's pixel position, visible only in surface view when the
 * tile is unlocked and holds an object that is not a road.
 */
package engine;

import drawables.Image;

import objects.Road;
import objects.SpriteHolder;

public class SurfaceTile extends SpriteHolder {

	private Tile tile;

	public SurfaceTile(Tile tile) {
		this.tile = tile;
		this.setSprite(Image.fromCache("images/tile.png"));
		this.setLocation(tile.x, tile.y);
	}

	@Override
	public boolean isVisible() {
		if(this.tile.unlocked && SSActivity.viewType == SSActivity.ViewType.SURFACES && this.tile.object != null && !(this.tile.object instanceof Road))
			return true;
		return false;
	}

}
