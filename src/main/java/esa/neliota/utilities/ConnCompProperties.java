package esa.neliota.utilities;

import java.awt.Point;
import java.util.ArrayList;

/**
 * Properties of a connected component of pixels: bounding box, position and shape
 * (second moments).
 */
public class ConnCompProperties {
	public int minX;		// bounding box [minX : maxX, minY : maxY]
	public int maxX;
	public int minY;
	public int maxY;
	public double x_0;		// position of order zero: centre of the bounding box
	public double y_0;
	public double x_1;		// position of first order: centroid of the pixels
	public double y_1;
	public double ecc;		// eccentricity of the ellipse with the same second moments [0, 1]
	public double major;	// major axis length of that ellipse (pixels)
	public double minor;	// minor axis length of that ellipse (pixels)

	public ConnCompProperties() {
		minX = -1;
		maxX = -1;
		minY = -1;
		maxY = -1;
		x_0 = 0;
		y_0 = 0;
		x_1 = 0;
		y_1 = 0;
		ecc = 0;
		major = 0;
		minor = 0;
	}

	public ConnCompProperties(ArrayList<Point> points) {
		this();
		if (points == null || points.isEmpty())
			return;

		// Bounding box and first moments
		double sumX = 0;
		double sumY = 0;
		minX = maxX = points.get(0).x;
		minY = maxY = points.get(0).y;
		for (Point p : points) {
			if (p.x < minX) minX = p.x;
			if (p.x > maxX) maxX = p.x;
			if (p.y < minY) minY = p.y;
			if (p.y > maxY) maxY = p.y;
			sumX += p.x;
			sumY += p.y;
		}
		int n = points.size();
		x_0 = (minX + maxX) / 2.0;
		y_0 = (minY + maxY) / 2.0;
		x_1 = sumX / n;
		y_1 = sumY / n;

		// Central second moments; 1/12 is the moment of a pixel of unit size,
		// so that a single pixel or a line still has a minor axis > 0
		double uxx = 0;
		double uyy = 0;
		double uxy = 0;
		for (Point p : points) {
			double dx = p.x - x_1;
			double dy = p.y - y_1;
			uxx += dx * dx;
			uyy += dy * dy;
			uxy += dx * dy;
		}
		uxx = uxx / n + 1.0 / 12.0;
		uyy = uyy / n + 1.0 / 12.0;
		uxy = uxy / n;

		// Axes of the ellipse having the same second moments
		double common = Math.sqrt((uxx - uyy) * (uxx - uyy) + 4 * uxy * uxy);
		major = 2 * Math.sqrt(2) * Math.sqrt(uxx + uyy + common);
		minor = 2 * Math.sqrt(2) * Math.sqrt(uxx + uyy - common);
		ecc = Math.sqrt(1 - (minor / major) * (minor / major));
	}
}
