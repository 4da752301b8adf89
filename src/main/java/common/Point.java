package common;

/**
 * A point with integer coordinates, in scene pixels or in grid coordinates.
 */
public class Point {

	public int x, y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Touch positions come as floats and are cut to whole pixels, e.g. 12.7 gives 12.
	 */
	public Point(float x, float y) {
		this((int) x, (int) y);
	}

	@Override
	public Point clone() {
		return new Point(x, y);
	}
}
