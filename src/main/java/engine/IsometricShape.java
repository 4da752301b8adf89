/*
 * Models a diamond footprint of sizeX by sizeY tiles whose bounding box starts at (x, y). Width
 * and height are fixed at construction, e.g. 2 by 1 tiles with 64 by 32 tiles give 96 by 48. The
 * corners come from the current position, and the outline polygon is built from them once on the
 * first call.
 */
package engine;

import common.Point;
import common.Polygon;

import java.util.ArrayList;

public class IsometricShape {

	public static final int TILE_WIDTH = SSActivity.integer("TILE_WIDTH");
	public static final int TILE_HEIGHT = SSActivity.integer("TILE_HEIGHT");

	private Polygon shape;

	protected int width; // Cache dont calculate at any time
	protected int height; // Cache dont calculate at any time

	public int x, y;

	private int size_x, size_y; // The width and height will be in tiles

	public IsometricShape(int x, int y, int size) {
		this(x, y, size, size);
	}

	public IsometricShape(int x, int y, int sizeX, int sizeY) {
		this(x, y, sizeX, sizeY, true);
	}

	/**
	 * The drawn flag is accepted but not stored.
	 */
	public IsometricShape(int x, int y, int sizeX, int sizeY, boolean drawn) {

		this.x = x;
		this.y = y;

		size_x = sizeX;
		size_y = sizeY;

		width = (size_x + size_y) * TILE_WIDTH / 2;
		height = (size_x + size_y) * TILE_HEIGHT / 2;

	}

	public IsometricShape(Point p, int size) {
		this(p.x, p.y, size);
	}

	public IsometricShape(Point p, int sizeX, int sizeY) {
		this(p.x, p.y, sizeX, sizeY);
	}

	public Point getBottomCorner() {
		// For 2 by 1 tiles at (0, 0) with 64 by 32 tiles this gives (64, 48).
		return new Point(x + size_x * TILE_WIDTH / 2, y + (size_x + size_y) * TILE_HEIGHT / 2);
	}

	public int getHeight() {
		return height;
	}

	public Point getLeftCorner() {
		return new Point(x, y + size_y * TILE_HEIGHT / 2);
	}

	public Point getLocation() {
		// The left corner's x is x itself, so this equals (x, y).
		return new Point(getLeftCorner().x, y);
	}

	public Point getRightCorner() {
		return new Point(x + (size_x + size_y) * TILE_WIDTH / 2, y + size_x * TILE_HEIGHT / 2);
	}

	public Polygon getShape() {

		// Built once and then cached; later setLocation calls do not rebuild it.
		if (shape == null) {

			ArrayList<Point> corners = new ArrayList<Point>();
			corners.add(getTopCorner());
			corners.add(getLeftCorner());
			corners.add(getBottomCorner());
			corners.add(getRightCorner());

			shape = new Polygon();

			int l = corners.size();

			for (int i = 0; i < l; i++)
				shape.addPoint(corners.get(i).x, corners.get(i).y);

			corners.clear();

		}

		return shape;

	}

	public Point getTopCorner() {
		// For 2 by 1 tiles at (0, 0) with 64 by 32 tiles this gives (32, 0).
		return new Point(x + size_y * TILE_WIDTH / 2, y);
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setLocation(float x, float y) {
		setLocation((int) x, (int) y);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setLocation(Point location) {
		setLocation(location.x, location.y);
	}

}
