package game;

import common.F;
import common.Point;
import common.Polygon;

import definitions.ExpansionDefinition;

import engine.GameActivity;
import engine.IsometricShape;
import engine.Scene;
import engine.Tile;

import interfaces.Buildable;

import java.lang.reflect.Array;
import java.util.ArrayList;

import objects.Fence;
import objects.SpriteHolder;

/**
 * A fixed 68 by 68 tile array, of which only the top-left tileCountX by tileCountY block is
 * unlocked for play. The array and the counts are static, so constructing another Grid replaces
 * them for every instance.
 */
public class Grid extends IsometricShape implements interfaces.Grid {

	private static Tile[][] grid;
	
	//2x2-tile expansions
	private static int tileCountX = 22;
	private static int tileCountY = 22;

	/**
	 * Constructor
	 * @param topCornerPositionX The x position for the top corner of the tile in the top-left corner.
	 * @param topCornerPositionY The y position for the top corner of the tile in the top-left corner.
	 */
	public Grid(int topCornerPositionX, int topCornerPositionY) {
		// Shifts left by half the width of 68 tiles so that the top corner of tile (0, 0) lands on
		// the given position.
		super(topCornerPositionX - TILE_WIDTH * 68 / 2, topCornerPositionY, 68, 68);
		int[] arraySize = {68, 68};
		// Creates a 68 by 68 array of nulls, which addTiles fills.
		grid = (Tile[][])Array.newInstance(Tile.class, arraySize);
		//set the correct size
		int dx = ExpansionDefinition.expansionsExecuted();
		// Each executed expansion adds 2 tiles per axis, e.g. 3 expansions give 22 + 6 = 28.
		tileCountX = 22 + (dx * 2);
		tileCountY = 22 + (dx * 2);
	}

	/**
	 * Method to add fences to the borders of the playing area
	 */
	private void addFences() {
		// Old fences are hidden and stripped of their sprite, not removed from the scene.
		ArrayList<SpriteHolder> fencesToDelete = new ArrayList<SpriteHolder>();
		ArrayList<SpriteHolder> allObjs = Scene.getHolders();
		//hide existing fences
		if (allObjs != null) {
			SpriteHolder obj;
			// If the scan throws, the exception goes to F.debug and the fences collected so far
			// are still hidden.
			try {
				for (int i = 0, n = allObjs.size(); i < n; i++) {
					obj = allObjs.get(i);
					if (obj instanceof objects.Fence) {
						fencesToDelete.add(obj);
					}
				}
			} catch (Exception e) {
				F.debug(e);
			}
			//hide all fences that will be deleted
			for (SpriteHolder fence : fencesToDelete) {
				fence.setSprite(null);
				fence.setVisible(false);
			}
		}
		//create new positions for fences
		if (tileCountX < 68 && tileCountY < 68) {
			// Inclusive bound: tileCountX + 1 fences along y = tileCountY, with the MID piece at
			// the shared corner.
			for (int i = 0; i <= tileCountX; i++) {
				Fence.Type type = Fence.Type.LEFT;
				if (i == 0) {
					type = Fence.Type.FAR_LEFT;
				}
				if (i == tileCountX) {
					type = Fence.Type.MID;
				}
				new Fence(grid[i][tileCountY], type);
			}
			// Exclusive bound, because the corner at (tileCountX, tileCountY) already got a fence
			// above.
			for (int i = 0; i < tileCountY; i++) {
				Fence.Type type = Fence.Type.RIGHT;
				if (i == 0) {
					type = Fence.Type.FAR_RIGHT;
				}
				new Fence(grid[tileCountX][i], type);
			}
		}
	}

	/**
	 * Method to return percentage of empty spots on the grid
	 * @return The percentage of empty spots on the grid
	 */
	public static int getPercentageFreeSpace() {
		int spacesTotal = 0;
		int spacesFree = 0;
		for (int x = 0, nX = grid.length; x < nX; x++) {
			for (int y = 0, nY = grid[x].length; y < nY; y++) {
				if (grid[x][y] != null && grid[x][y].isUnlocked()) {
					spacesTotal++;
					if (grid[x][y].getObject() == null) {
						spacesFree++;
					}
				}
			}
		}
		// Needs at least one unlocked tile, otherwise the integer division by zero throws, so call
		// this after addTiles. The result truncates, e.g. 50 free of 484 gives 10.
		return (spacesFree * 100) / spacesTotal;
	}

	@Override
	/**
	 * Method to add all the tiles.
	 */
	public void addTiles() {
		for (int x = 0, nX = grid.length; x < nX; x++) {
			for (int y = 0, nY = grid[x].length; y < nY; y++) {
				grid[x][y] = new Tile(x, y);
				grid[x][y].setUnlocked(x < tileCountX && y < tileCountY);
			}
		}
		Game.grid.addFences();
	}

	/**
	 * Requires addTiles to have filled the array. The counts only grow, so tiles never become
	 * locked again.
	 */
	public void expand() {
		//increase grid
		tileCountX += 2;
		tileCountY += 2;
		//add free spots to grid
		for (int x = 0, nX = grid.length; x < nX; x++) {
			for (int y = 0, nY = grid[x].length; y < nY; y++) {
				grid[x][y].setUnlocked(x < tileCountX && y < tileCountY);
			}
		}
		//adjust fences
		addFences();
	}

	/**
	 * Method to get the object of the tile clicked
	 * @param clickedPoint The point which was clicked
	 * @return The object of the selected tile clicked
	 */
	public Buildable getClickedObject(Point clickedPoint) {
		Buildable buildableObject = null;
		Tile tile = inside(clickedPoint);
		// Only objects inside the unlocked block are returned.
		if (tile != null && isWithinBounds(tile.getCoordX(), tile.getCoordY())) {
			buildableObject = tile.getObject();
		}
		return buildableObject;
	}

	@Override
	public int getHeight() {
		// Uses the unlocked counts, not the 68 by 68 array, e.g. 22 + 22 = 44 tile heights.
		return (tileCountX + tileCountY) * TILE_HEIGHT;
	}

	@Override
	public Tile getTile(int tileX, int tileY) {
		if (tileX >= 0 && tileX < grid.length && tileY >= 0 && tileY < grid[tileX].length) {
			return grid[tileX][tileY];
		} else {
			return null;
		}
	}

	/**
	 * Reports the full array size, not the unlocked count.
	 */
	@Override
	public int getTileCountX() {
		return grid.length;
	}

	@Override
	public int getTileCountY() {
		return grid[0].length;
	}

	public ArrayList<Tile> getTiles() {
		ArrayList<Tile> tiles = new ArrayList<Tile>();
		for (int x = 0, nX = grid.length; x < nX; x++) {
			for (int y = 0, nY = grid[x].length; y < nY; y++) {
				tiles.add(grid[x][y]);
			}
		}
		return tiles;
	}

	@Override
	public int getWidth() {
		return (tileCountX + tileCountY) * TILE_WIDTH;
	}

	@Override
	public Tile inside(Point point) {
		if (point != null) {
			for (int x = 0, nX = grid.length; x < nX; x++) {
				for (int y = 0, nY = grid[x].length; y < nY; y++) {
					Tile tile = grid[x][y];
					// A cheap box test runs first. Its strict comparisons reject points exactly on
					// the box edge, and the first match in x-then-y order wins.
					if (tile != null && point.x > tile.x && point.y > tile.y && point.x < tile.x + TILE_WIDTH && point.y < tile.y + TILE_HEIGHT) {
						Polygon shape = tile.getShape();
						if (shape != null && shape.contains(point)) {
							return tile;
						}
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public boolean isOccupied(int tileX, int tileY) {
		Tile tile = getTile(tileX, tileY);
		// Coordinates outside the array count as occupied.
		if (tile == null || tile.getObject() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isUnavailable(int x, int y) {
		Tile tile = getTile(x, y);
		int gbth = GameActivity.getBackgroundTotalHeight();
		int gbtw = GameActivity.getBackgroundTotalWidth();
		// Coordinates must be inside the array, because getTile returns null otherwise and this
		// dereferences the result.
		return tile.getTopCorner().y <= 0 || tile.getBottomCorner().y >= gbth || tile.getLeftCorner().x <= 0 || tile.getRightCorner().x >= gbtw;
	}

	@Override
	public boolean isWithinBounds(int tileX, int tileY) {
		return (tileX >= 0 && tileX < tileCountX && tileY >= 0 && tileY < tileCountY);
	}

	@Override
	public boolean isWithinBounds(int tileX, int tileY, boolean mayBuildOnLockedExpansion) {
		return isWithinBounds(tileX, tileY);
	}
}
