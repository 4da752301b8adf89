/*
 * A walkway track that asks every object on an adjacent tile to rerun its road check after the
 * walkway is built or demolished.
 */
package objects;

import engine.SSActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

public class Walkway extends Track {

	public static final String KEY = "walkway";

	public Walkway(Integer id) {
		super(id, KEY, "walkway");
	}

	@Override
	public boolean build() {
		// The road check runs only after a successful placement, so neighbours find the walkway
		// already on its tile.
		if (!super.build()) {
			return false;
		}
		ArrayList<TileNeighbour> neighbours = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		if (neighbours != null) {
			for (TileNeighbour neighbour : neighbours) {
				if (neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					neighbour.getTile().getObject().performRoadCheck();
				}
			}
		}
		return true;
	}

	@Override
	public void demolish() {
		// Neighbours are asked to recheck only after super.demolish has run.
		super.demolish();
		ArrayList<TileNeighbour> neighbours = SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		if (neighbours != null) {
			for (TileNeighbour neighbour : neighbours) {
				if (neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					neighbour.getTile().getObject().performRoadCheck();
				}
			}
		}
	}
}
