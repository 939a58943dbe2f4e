/*
 * Loads the star list shipped with the program and checks that it has a star in each hour of right
 * ascension. It also checks that one known entry parses exactly, including a negative declination
 * of zero degrees. A path that does not exist must give a non-positive count, a message naming the
 * file and an empty list.
 */
package esa.neliota.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import esa.neliota.utilities.StandardStar;

import java.util.List;

import org.junit.Test;

public class StandardStarListReaderTest {

	@Test
	public void shippedListCoversAllRightAscensions() {
		StandardStarListReader reader = new StandardStarListReader("Almanac/NELIOTA Standard Stars.csv");
		int n = reader.loadStandardStarList();
		List<StandardStar> stars = reader.getStarList();
		// The count must be at least 24 for one star per hour to be possible. The reader's message
		// is shown if it is not.
		assertTrue(reader.getMessage(), n >= 24);
		assertEquals(n, stars.size());

		boolean[] hours = new boolean[24];
		StandardStar sa109381 = null;
		for (StandardStar star : stars) {
			// The cast truncates, so 17.73667 marks hour 17. An RA of 24.0 or more would index
			// past the array.
			hours[(int) star.RA.convertToDecimalHours()] = true;
			if (star.name.equals("SA_109_381"))
				sa109381 = star;
		}
		for (int h = 0; h < 24; h++)
			assertTrue("no standard star at RA " + h + "h", hours[h]);

		// 17:44:12 -00:20:32: the sign of a declination of -00 degrees is kept
		assertNotNull(sa109381);
		// 17 + 44/60 + 12/3600 = 17 + 0.73333 + 0.00333 = 17.73667.
		assertEquals(17.73667, sa109381.RA.convertToDecimalHours(), 1e-5);
		// 20/60 + 32/3600 = 0.33333 + 0.00889 = 0.34222, negated by the kept sign.
		assertEquals(-0.34222, sa109381.Dec.convertToDecimalDegrees(), 1e-5);
		assertEquals(0.704, sa109381.B_V, 1e-9);
		assertEquals(11.302, sa109381.R, 1e-9);
		assertEquals(10.869, sa109381.I, 1e-9);
	}

	@Test
	public void missingFileIsAFailureWithMessage() {
		StandardStarListReader reader = new StandardStarListReader("target/no such list.csv");
		assertTrue(reader.loadStandardStarList() <= 0);
		assertTrue(reader.getMessage(), reader.getMessage().contains("target/no such list.csv"));
		assertEquals(0, reader.getStarList().size());
	}
}
