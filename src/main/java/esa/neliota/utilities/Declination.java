package esa.neliota.utilities;

import java.util.Locale;

public class Declination {
	public double degrees;
	public double minutes;
	public double seconds;
	public int sign;

	/**
	 * Constructs the declination using the parameters. The parameters should
	 * be possitive and the sign is determined by the sign of the degrees argument
	 */
	public Declination(double degrees, double minutes, double seconds) {
		if (degrees < 0) {
			degrees = -degrees;
			sign = -1;
		} else
			sign = 1;
		this.degrees = degrees;
		this.minutes = Math.abs(minutes);
		this.seconds = Math.abs(seconds);
	}

	public Declination(double decimalDegrees) {
		if (decimalDegrees < 0) {
			decimalDegrees = -decimalDegrees;
			sign = -1;
		} else
			sign = 1;

		degrees = Math.floor(decimalDegrees);
		decimalDegrees -= degrees;
		minutes = Math.floor(decimalDegrees * 60.0);
		decimalDegrees -= (minutes / 60.0);
		seconds = Math.abs(decimalDegrees * 3600.0);
	}

	public Declination(Declination dec) {
		degrees = dec.degrees;
		minutes = dec.minutes;
		seconds = dec.seconds;
		sign = dec.sign;
	}

	public double convertToDecimalDegrees() {
		double decimal = degrees + (minutes / 60.0) + (seconds / 3600.0);
		return sign * decimal;
	}

	/**
	 * Returns the coordinate in the format [+-]dd° mm' ss.ss"
	 */
	public String toString() {
		String formatted = "";
		formatted += (sign < 0 ? "-" : "+");
		formatted += String.format("%02d", (int) degrees);
		formatted += "\u00b0 ";
		formatted += String.format("%02d", (int) minutes);
		formatted += "' ";
		formatted += String.format(Locale.ENGLISH, "%05.2f", seconds);
		formatted += "\"";
		return formatted;
	}

	/**
	 * Returns the coordinate in the format [+-]dd:mm:ss
	 */
	public String toStringSemicolon() {
		String formatted = "";
		formatted += (sign < 0 ? "-" : "+");
		formatted += String.format("%02d", (int) degrees);
		formatted += ":";
		formatted += String.format("%02d", (int) minutes);
		formatted += ":";
		formatted += String.format("%02d", (int) seconds);
		return formatted;
	}

	/**
	 * Returns the coordinate in decimal degrees
	 */
	public String toStringDecimal() {
		String formatted = String.format(Locale.ENGLISH, "%.6f",
				this.convertToDecimalDegrees());
		return formatted;
	}

	/**
	 * Returns the coordinate in HTML format as [+-]dd mm ss with the units as superscripts
	 */
	public String toStringFormatted() {
		String formatted = "";
		formatted += "<html>";
		formatted += (sign < 0 ? "-" : "+");
		formatted += String.format("%02d", (int) degrees);
		formatted += "<sup>o</sup>";
		formatted += String.format("%02d", (int) minutes);
		formatted += "<sup>'</sup>";
		formatted += String.format("%02d", (int) seconds);
		formatted += "<sup>\"</sup></html>";
		return formatted;
	}
}
