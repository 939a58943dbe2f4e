/*
 * Checks the bounding box, centroid and moment ellipse computed for a 10-pixel horizontal line,
 * and for the 4 × 4 rectangle of a ROI.
 */
package esa.neliota.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.ArrayList;

import org.junit.Test;

public class ConnCompPropertiesTest {

	@Test
	public void horizontalLineIsElongatedAndSquareIsRound() {
		ArrayList<Point> line = new ArrayList<Point>();
		for (int x = 2; x <= 11; x++)
			line.add(new Point(x, 5));
		ConnCompProperties cc = new ConnCompProperties(line);
		assertEquals(2, cc.minX);
		assertEquals(11, cc.maxX);
		assertEquals(5, cc.minY);
		assertEquals(5, cc.maxY);
		// The mean of x = 2..11 is (2 + 11) / 2 = 6.5.
		assertEquals(6.5, cc.x_1, 1e-9);
		assertEquals(5.0, cc.y_1, 1e-9);
		// A uniform bar of length 10 has standard deviation 10 / √12, and 4 × 10 / √12 ≈ 11.547.
		assertEquals(40 / Math.sqrt(12), cc.major, 1e-9);	// ellipse with the moments of a 10 x 1 bar
		assertTrue(cc.minor > 0);
		assertTrue(cc.ecc > 0.99 && cc.ecc < 1.0);

		// the ROI's rectangle: a square is round
		ConnCompProperties sq = new ROI(0, 3, 10, 13).toConnectedComponent();
		// The means of 0..3 and of 10..13 are 1.5 and 11.5, so the rectangle is 4 × 4 and its
		// ellipse is a circle.
		assertEquals(1.5, sq.x_0, 1e-9);
		assertEquals(11.5, sq.y_1, 1e-9);
		assertEquals(sq.major, sq.minor, 1e-9);
		assertEquals(0.0, sq.ecc, 1e-9);
	}
}
