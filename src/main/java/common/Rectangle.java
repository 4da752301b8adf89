package common;

/**
 * An area with integer position and size. x and y are its top-left corner.
 */
public class Rectangle {

	public int x, y, width, height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The left and top edges are inside, the right and bottom ones are not, e.g. x=10 and
	 * width 20 hold 10 to 29.
	 */
	public boolean contains(Point p) {
		return p.x >= x && p.x < x + width && p.y >= y && p.y < y + height;
	}

	public int getHeight() {
		return height;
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
}
