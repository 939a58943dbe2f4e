/*
 * Represents an inclusive rectangle of pixels, where -1 in all bounds means unset. updateROI
 * widens the rectangle to cover each box it is given. Other helpers test whether a point lies
 * inside, clamp the rectangle to an image, and expand it into the list of every point it contains.
 */
package esa.neliota.utilities;

import java.awt.Point;
import java.util.ArrayList;

public class ROI { // [minX : maxX, minY : maxY]
	public int xmin;
	public int xmax;
	public int ymin;
	public int ymax;
	private int xBound;
	private int yBound;

	public ROI() {
		xmin = -1;
		xmax = -1;
		ymin = -1;
		ymax = -1;
		xBound = -1;
		yBound = -1;
	}

	public ROI(int minX, int maxX, int minY, int maxY) {
		xmin = minX;
		xmax = maxX;
		ymin = minY;
		ymax = maxY;
		xBound = -1;
		yBound = -1;
	}

	public ConnCompProperties toConnectedComponent() {
		ArrayList<Point> pts = new ArrayList<Point>();
		// The loops are inclusive on both ends, so a 3x2 ROI yields 6 points, column by column.
		for (int x = xmin; x <= xmax; x++)
			for (int y = ymin; y <= ymax; y++)
				pts.add(new Point(x, y));
		return new ConnCompProperties(pts);
	}

	public void applyOutOfBoundsConstraint(int width, int height) {
		// Clamp to [0, width - 1] x [0, height - 1]
		if (xmax >= width) xmax = width - 1;
		if (xmin < 0) xmin = 0;
		if (ymax >= height) ymax = height - 1;
		if (ymin < 0) ymin = 0;
	}

	public void updateROI(int minX, int maxX, int minY, int maxY) {
		// A negative current bound counts as unset and takes the new value; otherwise each min
		// keeps the smaller value and each max the larger. For example, X [10:20] updated with
		// [5:15] becomes [5:20].
		if (xmin < 0)
			xmin = minX;
		else if (xmin > minX)
			xmin = minX;
		if (xmax < 0)
			xmax = maxX;
		else if (xmax < maxX)
			xmax = maxX;
		if (ymin < 0)
			ymin = minY;
		else if (ymin > minY)
			ymin = minY;
		if (ymax < 0)
			ymax = maxY;
		else if (ymax < maxY)
			ymax = maxY;
		if (xBound > 0 || yBound > 0)
			applyOutOfBoundsConstraint(xBound, yBound);
	}

	public boolean isIn(int x, int y) {
		if (x >= xmin && x <= xmax && y >= ymin && y <= ymax)
			return true;
		else
			return false;
	}

	public boolean isIn(Point p) {
		return isIn(p.x, p.y);
	}

	public int area() {
		return getWidth() * getHeight();
	}

	public int getWidth() {
		// An unset (negative) bound gives width 0. For example, xmin 3 and xmax 7 give 5.
		if (xmax >= 0 && xmin >= 0)
			return xmax - xmin + 1;
		else
			return 0;
	}

	public int getHeight() {
		if (ymax >= 0 && ymin >= 0)
			return ymax - ymin + 1;
		else
			return 0;
	}

	/**
	 * There is no check for unset bounds here, so the default -1/-1 ROI reports 1.
	 */
	public int getWidthOutOfBounds() {
		return xmax - xmin + 1;
	}

	public int getHeightOutOfBounds() {
		return ymax - ymin + 1;
	}

	/**
	 * This check ignores the ROI's own bounds; it tests (x, y) against a w x h grid whose upper
	 * limits are exclusive.
	 */
	public boolean isInBounds(int x, int y, int w, int h) {
		if (x >= 0 && x < w && y >= 0 && y < h)
			return true;
		else
			return false;
	}

	public String toString() {
		return new String("X:[" + xmin + " - " + xmax + "] , Y:[" + ymin
				+ " - " + ymax + "]");
	}
}
