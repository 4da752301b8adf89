package engine;

/**
 * A GreenTile drawn with the available-tile image; Tile uses it when that image exists.
 */
public class AvailableTile extends GreenTile {

	public AvailableTile(Tile t) {

		super(t, "images/tile_available.png");

	}

}
