/*
 * An Item that passes its stored LENGTH_SECONDS to warpSeconds on each distinct unit in the game,
 * then deletes itself from storage.
 */
package items;

import common.F;

import engine.SSActivity;

import interfaces.Buildable;

import java.util.ArrayList;

public class TimeWarp extends Item {
	private static final String LENGTH_SECONDS = "LENGTH_SECONDS";

	public static TimeWarp get(int lengthInSeconds) {
		return new TimeWarp(0, LENGTH_SECONDS + "=" + lengthInSeconds);
	}

	public TimeWarp(Integer id, String parameters) {
		super(id, TimeWarp.class.getSimpleName(), parameters);
	}

	public long getLengthInSeconds() {
		return F.toLong(this.getParameter(LENGTH_SECONDS), 0);
	}

	public void use() {
		long secondsWarp = this.getLengthInSeconds();
		ArrayList<Integer> applied = new ArrayList<Integer>();
		for (Buildable unit : SSActivity.game.getUnits()) {
			if (unit != null) {
				Integer id = unit.getId();
				if (id == null) {
					// Units without an id are keyed by position: grid (12, 34) gives 120034,
					// distinct for each position while y stays below 10000.
					id = unit.getGridX() * 10000 + unit.getGridY();
				}
				// Keeps a unit listed more than once in getUnits from being warped twice.
				if (!applied.contains(id)) {
					unit.warpSeconds(secondsWarp);
					applied.add(id);
				}
			}
		}
		applied.clear();
		// Runs after the loop, so storage loses the item only once every unit is warped; a zero or
		// missing length still consumes it.
		this.delete();
	}

}
