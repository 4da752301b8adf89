/*
 * Models one piece of track on the isometric grid whose sprite follows the same-type tracks on its
 * four sides. checkNeighbours scans the tile's neighbours for tracks with the same image name and
 * caches them until neighboursChanged is set again. checkImage turns that list into a sprite index
 * and, when asked, redraws the neighbours too. build, demolish and click change the grid or the
 * demolish mark, then flag and redraw the affected tracks, so a neighbour's cached list is rebuilt
 * before its image is recomputed. While a track is marked for demolishing, a separate red sprite
 * holder is shown instead.
 */
package objects;

import common.Constants;
import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity;
import engine.TileNeighbour;

import interfaces.Buildable;
import interfaces.Grid;
import interfaces.Tile;

import java.util.ArrayList;

public class Track extends StaticUnit {
	protected String imageName;
	/**
	 * Second holder showing the _delete image; checkImage and demolish switch its visibility
	 * opposite to the main sprite.
	 */
	protected SpriteHolder red;
	protected ArrayList<TrackNeighbour> neighbours;
	/**
	 * Starts true so the first checkNeighbours call scans the grid; after that the cached list is
	 * rebuilt only once someone sets this flag again.
	 */
	protected boolean neighboursChanged = true;
	/**
	 * Index of the loaded sprite. 0 matches none of the indices checkImage picks (1 to 11), so the
	 * first call always loads a sprite.
	 */
	protected int currentIndex = 0;

	/**
	 * Pairs a same-type adjacent track with the side it lies on, as reported by the tile's
	 * neighbour list.
	 */
	public class TrackNeighbour {
		private Constants.Direction direction;
		private Track track;

		public TrackNeighbour(Constants.Direction direction, Track track) {
			this.direction = direction;
			this.track = track;
		}

		public Constants.Direction getDirection() {
			return direction;
		}

		public Track getTrack() {
			return track;
		}
	}

	public Track(Integer id, String key, String imageName) {
		super(id, key, STATE_ACTIVE, false);
		this.imageName = imageName;
		// No sprite until checkImage chooses one from the neighbour layout.
		this.setSprite(null);
		red = new SpriteHolder();
		red.setSprite(Image.fromCache("images/" + imageName + "_delete.png"));
		red.setVisible(false);
	}

	/**
	 * Each track in the unit list is visited here anyway, so none needs to cascade to its
	 * neighbours.
	 */
	public static void checkImages() {
		ArrayList<Buildable> units = SSActivity.game.getUnits();
		int len = units.size();
		for (int i = 0; i < len; i++) {
			if (units.get(i) instanceof Track) {
				if (units.get(i) instanceof Track) {
					((Track) units.get(i)).checkImage(false);
				}
			}
		}
	}

	/**
	 * Counts only units whose class equals the given one exactly, so subclasses are left out;
	 * returns null when there are none.
	 */
	public static Track getRandom(Class track) {
		ArrayList<Track> list = new ArrayList<Track>();
		ArrayList<Buildable> units = SSActivity.game.getUnits();
		int len = units.size();
		for (int i = 0; i < len; i++) {
			if (units.get(i) instanceof Track) {
				if (units.get(i).getClass().equals(track)) {
					list.add((Track) units.get(i));
				}
			}
		}
		if (list.size() == 0) {
			return null;
		}
		return list.get(F.getRandom(0, list.size() - 1));
	}

	/**
	 * Tracks connect only when they share the same image name, so different track kinds on
	 * adjacent tiles stay unjoined.
	 */
	private boolean isSameTrackType(Track track) {
		return imageName.equals(track.imageName);
	}

	@Override
	public boolean allowUpgrades() {
		return false;
	}

	@Override
	public boolean build() {
		if (isValidLocation()) {
			SSActivity.game.getGrid().getTile(getGridX(), getGridY()).placeObject(this);
			setState(STATE_ACTIVE);
			this.saveToDb();
			// Each new neighbour is flagged so its cached list is rebuilt to include this track
			// before checkImage(true) redraws it.
			checkNeighbours();
			int len = neighbours.size();
			for (int i = 0; i < len; i++) {
				neighbours.get(i).getTrack().neighboursChanged = true;
			}
			checkImage(true);
			return true;
		}
		return false;
	}

	/**
	 * For example, tracks to the north and east give index 4 and load images/<imageName>4.png,
	 * while a track with no neighbours gets index 1. The sprite is reloaded only when the index
	 * changes. With checkNeighbours true, each unmarked neighbour is flagged and redrawn with
	 * false, so a change spreads exactly one tile out.
	 */
	public void checkImage(boolean checkNeighbours) {
		checkNeighbours();
		// A marked track shows only the red holder and returns early, leaving its index and its
		// neighbours untouched.
		if (!isMarkedForDemolishing()) {
			setVisible(true);
			red.setVisible(false);
		} else {
			setVisible(false);
			red.setVisible(true);
			return;
		}
		boolean top = false;
		boolean bottom = false;
		boolean right = false;
		boolean left = false;
		int tmpIndex = currentIndex;
		ArrayList<TrackNeighbour> neighbours = getNeighbours();
		int len = neighbours.size();
		for (int i = 0; i < len; i++) {
			if (neighbours.get(i).getDirection() == Constants.Direction.NORTH) {
				top = true;
			} else if (neighbours.get(i).getDirection() == Constants.Direction.SOUTH) {
				bottom = true;
			} else if (neighbours.get(i).getDirection() == Constants.Direction.EAST) {
				right = true;
			} else if (neighbours.get(i).getDirection() == Constants.Direction.WEST) {
				left = true;
			}
		}
		// Pick the sprite index from the sides that connect to the same track type
		if (neighbours != null && neighbours.size() != 0) {
			if (top && right && bottom && left) {
				tmpIndex = 7;
			} else if (right && bottom && left) {
				tmpIndex = 8;
			} else if (top && right && left) {
				tmpIndex = 9;
			} else if (top && bottom && left) {
				tmpIndex = 10;
			} else if (top && right && bottom) {
				tmpIndex = 11;
			} else if (bottom && left) {
				tmpIndex = 3;
			} else if (top && right) {
				tmpIndex = 4;
			} else if (right && bottom) {
				tmpIndex = 5;
			} else if (top && left) {
				tmpIndex = 6;
			} else if (!top && !bottom) {
				if (!left && !right) {
					tmpIndex = 7;
				} else {
					tmpIndex = 1;
				}
			} else {
				// Reached with north and/or south neighbours only, since any pairing with east or
				// west matched above.
				tmpIndex = 2;
			}
		} else {
			tmpIndex = 1;
		}
		if (tmpIndex != currentIndex) {
			setSprite(Image.fromCache("images/" + imageName + tmpIndex + ".png"));
			currentIndex = tmpIndex;
		}
		if (checkNeighbours) {
			int len2 = neighbours.size();
			for (int i = 0; i < len2; i++) {
				if (!neighbours.get(i).getTrack().isMarkedForDemolishing()) {
					neighbours.get(i).getTrack().neighboursChanged = true;
					neighbours.get(i).getTrack().checkImage(false);
				}
			}
		}
	}

	/**
	 * The flag is cleared before the scan, so a missing tile leaves an empty list that stays until
	 * the flag is set again.
	 */
	public void checkNeighbours() {
		if (!neighboursChanged && this.neighbours != null) {
			return;
		} else {
			neighboursChanged = false;
		}
		this.neighbours = new ArrayList<Track.TrackNeighbour>();
		Tile tile = SSActivity.game.getGrid().getTile(getGridX(), getGridY());
		if (tile == null) {
			return;
		}
		ArrayList<TileNeighbour> neighbours = tile.getNeighbours();
		TileNeighbour neighbour = null;
		int len = neighbours.size();
		for (int i = 0; i < len; i++) {
			neighbour = neighbours.get(i);
			// Empty tiles, other objects and tracks of another type are skipped.
			if (neighbour.getTile() != null && neighbour.getTile().getObject() != null && (neighbour.getTile().getObject() instanceof Track)) {
				if (this.isSameTrackType((Track) neighbour.getTile().getObject())) {
					this.neighbours.add(new TrackNeighbour(neighbour.getDirection(), (Track) neighbour.getTile().getObject()));
				}
			}
		}
	}

	@Override
	public boolean click() {
		boolean result = false;
		if (GameActivity.instance.getMode() == SSActivity.Mode.DESTROY) {
			setMarkForDemolishing(!isMarkedForDemolishing());
			checkImage(false);
			result = true;
		}
		return result;
	}

	@Override
	public void demolish() {
		super.setVisible(false);
		red.setVisible(false);
		setSprite(null);
		checkNeighbours();
		super.demolish();
		int len = neighbours.size();
		Track neighbour = null;
		for (int i = 0; i < len; i++) {
			neighbour = neighbours.get(i).getTrack();
			neighbour.neighboursChanged = true;
			neighbour.checkImage(false);
		}
	}

	@Override
	public void finalize() {
		try {
			if (neighbours != null) {
				neighbours.clear();
			}
			neighbours = null;
			super.finalize();
		} catch (Throwable e) {
		}
	}

	/**
	 * Integer division; for example, x = 100 with a width of 64 gives 132.
	 */
	public int getCenterPixelX() {
		return getX() + getWidth() / 2;
	}

	public int getCenterPixelY() {
		return getY() + getHeight() / 2;
	}

	@Override
	public int getHeight() {
		return IsometricShape.TILE_HEIGHT;
	}

	@Override
	public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean requestAddress, boolean clean) {
		return "images/" + imageName + ".png";
	}

	/**
	 * Returns the first cached neighbour on the given side, or null when there is none; the list
	 * is rebuilt first if flagged.
	 */
	public Track getNeighbour(Constants.Direction direction) {
		checkNeighbours();
		Track track = null;
		int len = neighbours.size();
		TrackNeighbour neighbour = null;
		for (int i = 0; i < len && track == null; i++) {
			neighbour = neighbours.get(i);
			if (neighbour.getDirection() == direction) {
				track = neighbour.getTrack();
			} else if (neighbour.getDirection() == direction) {
				track = neighbour.getTrack();
			} else if (neighbour.getDirection() == direction) {
				track = neighbour.getTrack();
			} else if (neighbour.getDirection() == direction) {
				track = neighbour.getTrack();
			}
		}
		return track;
	}

	public ArrayList<TrackNeighbour> getNeighbours() {
		checkNeighbours();
		return neighbours;
	}

	@Override
	public int getWidth() {
		return IsometricShape.TILE_WIDTH;
	}

	@Override
	public int getZindex() {
		return 0;
	}

	@Override
	public int getZpriority() {
		return 0;
	}

	public boolean hasNeighbours() {
		checkNeighbours();
		return neighbours.size() > 0;
	}

	@Override
	public boolean isValidLocation() {
		Grid grid = SSActivity.game.getGrid();
		return !grid.isOccupied(getGridX(), getGridY()) && grid.isWithinBounds(getGridX(), getGridY()) && (grid.getTile(getGridX(), getGridY()).getType() == engine.Constants.TileType.LAND || grid.getTile(getGridX(), getGridY()).getType() == engine.Constants.TileType.AIRPORT || grid.getTile(getGridX(), getGridY()).getType() == engine.Constants.TileType.CITY);
	}

	@Override
	public void setLocation(int x, int y) {
		if (red != null) {
			red.setLocation(x, y);
		}
		super.setLocation(x, y);
	}

	@Override
	public void setMarkForDemolishing(boolean markedForDemolishing) {
		if (!SSActivity.game.getGrid().isWithinBounds(getGridX(), getGridY()) || SSActivity.game.getGrid().getTile(getGridX(), getGridY()).getType() == engine.Constants.TileType.UNAVAILABLE) {
			return;
		} else {
			super.setMarkForDemolishing(markedForDemolishing);
		}
	}

	@Override
	public void updateImage() {
	}
}
