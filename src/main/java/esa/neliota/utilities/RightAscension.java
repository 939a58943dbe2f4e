/*
 * Stores a right ascension as hours, minutes and seconds. It is built from parts, from a copy,
 * from decimal hours, or from decimal degrees at 15 degrees per hour. It renders as decimal hours,
 * decimal degrees, or several text layouts. The decimal constructors store the magnitude of
 * negative input, and both conversions use the absolute hours.
 */
package esa.neliota.utilities;

import java.util.Locale;

public class RightAscension {
	public double hours;
	public double minutes;
	public double seconds;

	public RightAscension(double hours, double minutes, double seconds) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	public RightAscension(double decimalHours) {
		if (decimalHours < 0)
			decimalHours = -decimalHours;

		// Example: 5.5875 h gives hours 5; the remaining 0.5875 gives minutes floor(35.25)=35; the
		// remaining 0.0041667 h gives 15 seconds.
		hours = Math.floor(decimalHours);
		decimalHours -= hours;
		minutes = Math.abs(Math.floor(decimalHours * 60.0));
		decimalHours -= (minutes / 60.0);
		seconds = Math.abs(decimalHours * 3600.0);
	}

	public RightAscension(double decimal, boolean IsInDegrees) {
		// Example: 83.8125 degrees divided by 15 is 5.5875 h, which splits into 5h 35m 15s as in
		// the constructor above.
		if (IsInDegrees)
			decimal = decimal / 15.0;

		if (decimal < 0)
			decimal = -decimal;

		hours = Math.floor(decimal);
		decimal -= hours;
		minutes = Math.abs(Math.floor(decimal * 60.0));
		decimal -= (minutes / 60.0);
		seconds = Math.abs(decimal * 3600.0);
	}

	public RightAscension(RightAscension ra) {
		hours = ra.hours;
		minutes = ra.minutes;
		seconds = ra.seconds;
	}

	public double convertToDecimalHours() {
		double decimal = Math.abs(hours) + (minutes / 60.0) + (seconds / 3600.0);
		return decimal;
	}

	public double convertToDecimalDegrees() {
		// One hour is 15 degrees, one minute 0.25 and one second 1/240. For example, 5h 35m 15s
		// gives 75 + 8.75 + 0.0625 = 83.8125.
		double decimal = 15.0 * Math.abs(hours) + (minutes / 4.0)
				+ (seconds / 240.0);
		return decimal;
	}

	public String toString() {
		String formatted = "";
		formatted += String.format("%02d", (int) Math.abs(hours));
		formatted += "h ";
		formatted += String.format("%02d", (int) minutes);
		formatted += "m ";
		// Locale.ENGLISH keeps a dot as the decimal separator. The width of 2 is smaller than the
		// output, so 5 seconds prints as "5.00", not "05.00".
		formatted += String.format(Locale.ENGLISH, "%02.2f", seconds);
		formatted += "s";
		return formatted;
	}

	public String toStringDecimalHours() {
		String formatted = String.format(Locale.ENGLISH, "%.6f",
				this.convertToDecimalHours());
		return formatted;
	}

	public String toStringDecimalDegrees() {
		String formatted = String.format(Locale.ENGLISH, "%.6f",
				this.convertToDecimalDegrees());
		return formatted;
	}

	public String toStringSemicolon() {
		String formatted = "";
		formatted += String.format("%02d", (int) Math.abs(hours));
		formatted += ":";
		formatted += String.format("%02d", (int) minutes);
		formatted += ":";
		// The seconds are truncated to a whole number here, not rounded.
		formatted += String.format(Locale.ENGLISH, "%02d", (int) seconds);
		return formatted;
	}

	/**
	 * Produces HTML markup with superscript h, m and s unit letters; the seconds are truncated as
	 * in toStringSemicolon.
	 */
	public String toStringFormatted() {
		String formatted = "";
		formatted += "<html>";
		formatted += String.format("%02d", (int) Math.abs(hours));
		formatted += "<sup>h</sup>";
		formatted += String.format("%02d", (int) Math.abs(minutes));
		formatted += "<sup>m</sup>";
		formatted += String.format("%02d", (int) seconds);
		formatted += "<sup>s</sup></html>";
		return formatted;
	}
}
