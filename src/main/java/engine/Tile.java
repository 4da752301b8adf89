/*
 * Models one isometric map cell: its grid coordinates, a pixel position derived from the grid's
 * top corner, a landscape type read from the game's tile-type table, an unlock flag and the
 * building placed on it. Construction also creates the surface and availability overlay sprites
 * when the tile has a known type and lies inside the background area. Neighbours are computed from
 * the grid on first request and cached. Placing an object runs its road check only when the object
 * changes, then refreshes its z-index.
 */
package engine;

import common.Point;

import interfaces.Buildable;
import interfaces.Grid;

import java.util.ArrayList;

import managers.ResourceManager;

public class Tile extends IsometricShape implements interfaces.Tile {

	public static enum Color {
		DEFAULT,
		GREEN
	}

	private ArrayList<TileNeighbour> neighbours;
	protected Buildable object;

	/**
	 * Starts locked; SurfaceTile reads this flag directly to decide visibility.
	 */
	protected boolean unlocked = false;
	
	private int coordX;
	private int coordY;

	protected Constants.TileType type;

	/**
	 * Pixel position of the tile's top-left: e.g. coords (3,1) give topCorner.x + 2*TILE_WIDTH/2 -
	 * TILE_WIDTH/2 = topCorner.x + TILE_WIDTH/2, and topCorner.y + 4*TILE_HEIGHT/2 = topCorner.y +
	 * 2*TILE_HEIGHT.
	 */
	public Tile(int coordX, int coordY) {
		this(coordX,coordY,
				SSActivity.game.getGrid().getTopCorner().x + (coordX - coordY) * TILE_WIDTH/2 - TILE_WIDTH/2,
				SSActivity.game.getGrid().getTopCorner().y + (coordX + coordY) * TILE_HEIGHT/2,
				1,
				1);
	}

	private Tile(int coordX, int coordY, int x, int y, int size_x, int size_y) {
		super(x, y, size_x, size_y);

		this.coordX = coordX;
		this.coordY = coordY;

		type = Constants.TileType.UNAVAILABLE;

		// Types of landscapes
		int[][] gridTileTypes = SSActivity.game.getGridTileTypes();
		// The table is indexed row first, so coordY picks the row; tiles beyond the table, or with
		// a value outside 0 to 5, stay UNAVAILABLE.
		if (coordY<gridTileTypes.length && coordX<gridTileTypes[0].length) {
			int tileValue = gridTileTypes[coordY][coordX];
            if(tileValue == 0)
                type = Constants.TileType.WATER;
			else if (tileValue == 1)
				type = Constants.TileType.SHORE;
			else if (tileValue == 2)
				type = Constants.TileType.BEACH;
			else if (tileValue == 3)
				type = Constants.TileType.LAND;
			else if (tileValue == 4)
				type = Constants.TileType.CITY;
			else if (tileValue == 5)
				type = Constants.TileType.AIRPORT;
		}

		// Check if tile is visible:
		int backgroundTotalWidth 	= GameActivity.getBackgroundTotalWidth();
		int backgroundTotalHeight 	= GameActivity.getBackgroundTotalHeight();

		// Overlays are made only for typed tiles whose top-left pixel lies inside the background,
		// allowing one tile width of slack to the left and above.
		if(type != Constants.TileType.UNAVAILABLE && x < backgroundTotalWidth && x > -TILE_WIDTH && y < backgroundTotalHeight && y > -TILE_WIDTH) {
			new SurfaceTile(this);

            // The AvailableTile overlay is used when its image asset is present, otherwise a
            // GreenTile.
            if(ResourceManager.assetExists("images/tile_available.png"))
                new AvailableTile(this);
            else
                new GreenTile(this);
        }
	}

	/**
	 * Unlike the constructor, this places the origin at half the grid width rather than at the top
	 * corner; e.g. (3,1) gives width/2 + TILE_WIDTH, with y = 2*TILE_HEIGHT, and each product is
	 * halved with integer truncation.
	 */
	public static int getX(int gridCoordX, int gridCoordY) {
		return SSActivity.game.getGrid().getWidth()/2 + (TILE_WIDTH * gridCoordX / 2) - (TILE_WIDTH * gridCoordY / 2);
	}
	public static int getY(int gridCoordX, int gridCoordY) {
		return (TILE_HEIGHT * (gridCoordX + gridCoordY) / 2);
	}
	
	/**
	 * Centre is the top-left pixel plus half a tile in each direction.
	 */
	public int getCenterPixelX() {
		return x+TILE_WIDTH/2;
	}
	public int getCenterPixelY() {
		return y+TILE_HEIGHT/2;
	}

	@Override
	public int getCoordX() {
		return coordX;
	}
	@Override
	public int getCoordY() {
		return coordY;
	}
	@Override
	public Point getCoordinates() {
		return new Point(coordX, coordY);
	}
	@Override
	public ArrayList<TileNeighbour> getNeighbours() {
		// An empty cached list is rebuilt on the next call; otherwise the list is built once.
		if(this.neighbours == null || this.neighbours.size() == 0) {
			Grid grid = SSActivity.game.getGrid();
			this.neighbours = new ArrayList<TileNeighbour>();
			int tileCountX = grid.getTileCountX();
			int tileCountY = grid.getTileCountY();
			// Neighbours are only added where the adjacent coordinate is inside the grid, in the
			// order north (coordY-1), east, south, west, so corner tiles get two entries and edge
			// tiles three.
			if(this.coordY > 0)
				this.neighbours.add(new TileNeighbour(common.Constants.Direction.NORTH,	grid.getTile(this.coordX,			this.coordY-1)));
			if(this.coordX < tileCountX - 1)
				this.neighbours.add(new TileNeighbour(common.Constants.Direction.EAST,		grid.getTile(this.coordX+1,	this.coordY)));
			if(this.coordY < tileCountY - 1)
				this.neighbours.add(new TileNeighbour(common.Constants.Direction.SOUTH,	grid.getTile(this.coordX,			this.coordY+1)));
			if(this.coordX > 0)
				this.neighbours.add(new TileNeighbour(common.Constants.Direction.WEST,		grid.getTile(this.coordX-1,	this.coordY)));
		}
		return this.neighbours;
	}

	@Override
	public Buildable getObject() {
		return this.object;
	}
	@Override
	public Constants.TileType getType() {
		return this.type;
	}
	

	public boolean isUnlocked() {
		return this.unlocked;
	}

	@Override
	public void placeObject(Buildable object) {
		// The road check runs only for a different, non-null object; placing the same object again
		// just refreshes its z-index.
		if(this.object != object && object != null) {
			object.performRoadCheck();
		}
		this.object = object;

		object.setZindex();
	}

	@Override
	public void removeObject() {
		// Only drops the reference; the removed object is not told.
		this.object = null;
	}

	public void setUnlocked(boolean unlock) {
		this.unlocked = unlock;
	}

	@Override
	public String toString() {
		return "[" + coordX + "," + coordY + "]";
	}

}
