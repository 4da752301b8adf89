package common;

import java.util.ArrayList;

/**
 * A closed shape through the points added, in the order added.
 */
public class Polygon {

	private ArrayList<Point> points = new ArrayList<Point>();

	public void addPoint(int x, int y) {
		points.add(new Point(x, y));
	}

	/**
	 * Counts how often a ray from the point to the right crosses an edge; an odd count is inside.
	 */
	public boolean contains(Point p) {
		boolean inside = false;
		for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
			Point a = points.get(i);
			Point b = points.get(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < a.x + (float) (b.x - a.x) * (p.y - a.y) / (b.y - a.y)) {
				inside = !inside;
			}
		}
		return inside;
	}
}
