/*
 * Declares the tile grid: three corner points, lookup of a Tile by point or by x and y index, size
 * and tile counts, bounds tests that can ignore corners, and checks for unavailable or occupied
 * cells.
 */
package interfaces;

import common.Point;

public interface Grid {
	public Point getLeftCorner();

	public Point getTopCorner();

	public Point getBottomCorner();

	public void addTiles();

	public Tile inside(Point point);

	public Tile getTile(int x, int y);

	public int getWidth();

	public int getHeight();

	public boolean isWithinBounds(int x, int y);

	public boolean isWithinBounds(int x, int y, boolean ignoreCorners);

	public int getTileCountX();

	public int getTileCountY();

	public boolean isUnavailable(int modX, int modY);

	public boolean isOccupied(int modX, int modY);
}
