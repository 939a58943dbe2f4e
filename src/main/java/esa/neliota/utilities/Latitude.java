/*
 * Stores a latitude as unsigned degrees, minutes and seconds plus a hemisphere flag (NORTH=1,
 * SOUTH=-1). It is built from sexagesimal parts, from parts with an explicit flag, or from a
 * signed decimal value, and it converts back to signed decimal degrees or a formatted string.
 */
package esa.neliota.utilities;

import java.util.Locale;

public class Latitude {
	private double deg;
	private double min;
	private double sec;
	private int NS;

	public final static int NORTH = 1;
	public final static int SOUTH = -1;

	public Latitude(double degrees, double minutes, double seconds) {
		// Only the sign of degrees sets the hemisphere; minutes and seconds are stored as given.
		if (degrees >= 0) {
			deg = degrees;
			NS = NORTH;
		} else {
			deg = -degrees;
			NS = SOUTH;
		}
		min = minutes;
		sec = seconds;
	}

	public Latitude(double degrees, double minutes, double seconds,
			int north_south) {
		deg = degrees;
		min = minutes;
		sec = seconds;
		NS = north_south;
	}

	public Latitude(double degrees) {
		if (degrees < 0) {
			NS = SOUTH;
			degrees = -degrees;
		} else
			NS = NORTH;
		// Example: -37.5125 gives SOUTH and deg 37; the remaining 0.5125 gives min
		// floor(30.75)=30; the remaining 0.0125 gives sec 45.
		deg = Math.floor(degrees);
		degrees -= deg;
		min = Math.floor(degrees * 60);
		degrees -= (min / 60.0);
		sec = degrees * 3600.0;
	}

	public double convertToDecimalDegrees() {
		double decimal = 0;
		// The magnitude is taken first, then the sign is applied if the flag is SOUTH or if a
		// negative deg came in through the four-argument constructor.
		decimal = Math.abs(deg + (min / 60.0) + (sec / 3600.0));
		if (deg < 0 || NS == SOUTH)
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
		if (NS == SOUTH)
			formatted += "S";
		else
			formatted += "N";
		return formatted;
	}

}
