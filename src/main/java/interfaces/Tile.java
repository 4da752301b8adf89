/*
 * Declares a single grid cell: its four corner points and polygon shape, index and coordinate
 * pairs, a TileType, a neighbour list, and the one Buildable it holds, set with placeObject and
 * cleared with removeObject.
 */
package interfaces;

import common.Point;
import common.Polygon;

import engine.Constants;
import engine.TileNeighbour;

import java.util.ArrayList;

public interface Tile {
	public Point getCoordinates();

	public Point getLeftCorner();

	public Point getTopCorner();

	public Point getRightCorner();

	public Point getBottomCorner();

	public Polygon getShape();

	public int getX();

	public int getY();

	public int getCoordX();

	public int getCoordY();

	public Constants.TileType getType();

	public ArrayList<TileNeighbour> getNeighbours();

	public Buildable getObject();

	public void placeObject(Buildable object);

	public void removeObject();

}
