/*
 * Stores a longitude as degrees, minutes and seconds plus a direction flag, where positive input
 * means WEST (1) and negative means EAST (-1). It is built from parts or from a signed decimal
 * value, and it converts back to signed decimal degrees with the same sign convention.
 */
package esa.neliota.utilities;

import java.util.Locale;

public class Longitude {
	private double deg;
	private double min;
	private double sec;
	private int EW;

	public final static int WEST = 1;
	public final static int EAST = -1;

	public Longitude(double degrees, double minutes, double seconds) {
		if (degrees >= 0) {
			deg = degrees;
			EW = WEST;
		} else {
			deg = -degrees;
			EW = EAST;
		}
		min = minutes;
		sec = seconds;
	}

	public Longitude(double degrees, double minutes, double seconds,
			int east_west) {
		deg = degrees;
		min = minutes;
		sec = seconds;
		EW = east_west;
	}

	public Longitude(double degrees) {
		if (degrees < 0) {
			EW = EAST;
			degrees = -degrees;
		} else
			EW = WEST;
		// Example: 23.25 gives WEST with deg 23, min floor(15.0)=15 and sec 0;
		// convertToDecimalDegrees returns 23.25 again.
		deg = Math.floor(degrees);
		degrees -= deg;
		min = Math.floor(degrees * 60);
		degrees -= (min / 60.0);
		sec = degrees * 3600.0;
	}

	public double convertToDecimalDegrees() {
		double decimal = 0;
		decimal = deg + (min / 60.0) + (sec / 3600.0);
		// Unlike Latitude, no absolute value is taken, so the result's sign depends only on the EW
		// flag and on the signs of the stored parts.
		if (EW == EAST)
			decimal = -decimal;
		return decimal;
	}

	public String toString() {
		String formatted = "";
		formatted += String.format("%02d", (int) Math.abs(deg));
		formatted += "\u00b0 ";
		formatted += String.format("%02d", (int) min);
		formatted += "' ";
		formatted += String.format(Locale.ENGLISH, "%02.2f", sec);
		formatted += "\" ";
		if (EW == EAST)
			formatted += "E";
		else
			formatted += "W";
		return formatted;
	}
}
