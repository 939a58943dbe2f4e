/*
 * Checks that negative declinations keep their sign in the decimal value and in every string form,
 * including values whose degree part is zero.
 */
package esa.neliota.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeclinationTest {

	@Test
	public void sexagesimalKeepsTheSignOfTheDegrees() {
		Declination dec = new Declination(-10, 2, 16);
		// -(10 + 2/60 + 16/3600) = -10.037778.
		assertEquals(-10.0378, dec.convertToDecimalDegrees(), 1e-4);
		assertEquals("-10\u00b0 02' 16.00\"", dec.toString());
		assertEquals("-10:02:16", dec.toStringSemicolon());
		assertEquals("-10.037778", dec.toStringDecimal());
		assertEquals("<html>-10<sup>o</sup>02<sup>'</sup>16<sup>\"</sup></html>", dec.toStringFormatted());
	}

	@Test
	public void smallNegativeDecimalStaysNegative() {
		// With -0.5 the degree field is 0, so the sign must be kept apart from it: 30 minutes
		// print as "-00:30:00".
		Declination dec = new Declination(-0.5);
		assertEquals(-0.5, dec.convertToDecimalDegrees(), 1e-9);
		assertEquals("-00:30:00", dec.toStringSemicolon());
		assertEquals(-0.5, new Declination(dec).convertToDecimalDegrees(), 1e-9);
		// 0.975° × 60 = 58.5', so 37.975 prints as 37:58:30 with an explicit plus sign.
		assertEquals("+37:58:30", new Declination(37.975).toStringSemicolon());
	}
}
