/*
 * Pairs an adjacent tile with the compass direction in which it lies from the tile whose neighbour
 * list holds it.
 */
package engine;

public class TileNeighbour {

	private common.Constants.Direction direction;
	private interfaces.Tile tile;

	public TileNeighbour(common.Constants.Direction direction, interfaces.Tile tile) {
		this.direction = direction;
		this.tile = tile;
	}
	public common.Constants.Direction getDirection() {
		return direction;
	}
	public interfaces.Tile getTile() {
		return tile;
	}

}
