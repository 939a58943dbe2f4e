package esa.neliota.external;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * TelescopeCoords.java Contains methods for reading real telescope coordinates
 * from a properties file
 * 
 */
public class TelescopeCoords {
	
	/**
	 * The RA in HOURS and decimal parts
	 */
	public double RA;
	/**
	 * The DEC in degrees and decimal parts
	 */
	public double DEC;
	/**
	 * The hour angle in hours and decimal parts
	 */
	public double HA;
	/**
	 * The airmass
	 */
	public double airmass;
	/**
	 * The sidereal time
	 */
	public double siderealTime;
	/**
	 * The universal time
	 */
	public double universalTime;
	/**
	 * The year
	 */
	public double year;
	/**
	 * The telescope epoch
	 */
	public double epoch;
	/**
	 * The right ascension rate
	 */
	public double raRate;
	/**
	 * The declination rate
	 */
	public double decRate;
	/**
	 * Azimuth
	 */
	public double azimuth;
	/**
	 * Altitude
	 */
	public double altitude;

	/** Right ascension */
	public static final String _ra = "RightAscension";
	/** Declination */
	public static final String _dec = "Declination";
	/** Hour angle */
	public static final String _hourAngle = "HourAngle";
	/** Epoch */
	public static final String _epoch = "Epoch";
	/** Sidereal Time */
	public static final String _siderealTime = "SiderealTime";
	/** Universal Time */
	public static final String _ut = "UniversalTime";
	/** Year */
	public static final String _year = "Year";
	/** Airmass */
	public static final String _airmass = "Airmass";
	/** RA Rate */
	public static final String _raRateOffset = "RATrackOffset";
	/** DEC Rate */
	public static final String _decRateOffset = "DecRateOffset";
	/** Azimuth */
	public static final String _azimuth = "Azimuth";
	/** Altitude */
	public static final String _altitude = "Altitude";

	/**
	 * Constructor
	 */
	public TelescopeCoords() {}
	
	/**
	 * Copy constructor
	 * 
	 * @param coords
	 */
	public TelescopeCoords(TelescopeCoords coords) {
		// Copies all twelve fields. A field added to the class must be added here too, or copies
		// keep 0.0 for it.
		HA = coords.HA;
		RA = coords.RA;
		DEC = coords.DEC;
		epoch = coords.epoch;
		airmass = coords.airmass;
		siderealTime = coords.siderealTime;
		universalTime = coords.universalTime;
		year = coords.year;
		raRate = coords.raRate;
		decRate = coords.decRate;
		azimuth = coords.azimuth;
		altitude = coords.altitude;
	}

	/**
	 * Reads the telescope coordinates from file
	 * 
	 * @param propertyFilename
	 *            the file name
	 * @return coordinates of the telescope
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	public static TelescopeCoords readTelescopeCoords(String propertyFilename) throws IOException,
			NumberFormatException {

		Properties propsFromFile = new Properties();
		InputStream input = null;
		TelescopeCoords telCoords = null;

		input = new FileInputStream(propertyFilename);
		// load the properties file from the input stream.
		propsFromFile.load(input);

		telCoords = new TelescopeCoords();

		// The first eight keys are required. A missing key makes getProperty return null and
		// Double.parseDouble throw NullPointerException. A malformed value throws
		// NumberFormatException.
		telCoords.RA = Double.parseDouble(propsFromFile.getProperty(_ra));
		telCoords.DEC = Double.parseDouble(propsFromFile.getProperty(_dec));
		telCoords.HA = Double.parseDouble(propsFromFile.getProperty(_hourAngle));
		telCoords.epoch = Double.parseDouble(propsFromFile.getProperty(_epoch));
		telCoords.airmass = Double.parseDouble(propsFromFile.getProperty(_airmass));
		telCoords.siderealTime = Double.parseDouble(propsFromFile.getProperty(_siderealTime));
		telCoords.universalTime = Double.parseDouble(propsFromFile.getProperty(_ut));
		telCoords.year = Double.parseDouble(propsFromFile.getProperty(_year));
		// sometimes these coords don't exist on the properties file
		try {
			// For these four keys any failure is printed and the field keeps 0.0, so 0.0 cannot be
			// told apart from a missing key.
			telCoords.altitude = Double.parseDouble(propsFromFile.getProperty(_altitude));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			telCoords.azimuth = Double.parseDouble(propsFromFile.getProperty(_azimuth));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			telCoords.raRate = Double.parseDouble(propsFromFile.getProperty(_raRateOffset));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			telCoords.decRate = Double.parseDouble(propsFromFile.getProperty(_decRateOffset));
		} catch (Exception e) {
			e.printStackTrace();
		}

		input.close();
		return (telCoords);
	}

	/************* Precession ***************************/

	/**
	 * Precess input coordinates to the fixed epoch of targetEpoch
	 * 
	 * @param targetEpoch
	 *            the target epoch
	 * @param inputEpoch
	 * @param inputRa
	 * @param inputDec
	 * @return double [], telescope ra and dec coordinates
	 */
	public static double[] precessCoordinates(double targetEpoch, double inputEpoch, double inputRa,
			double inputDec) {
		double a, b, c, zeta, z, theta;
		double jdfixed, jdinput, T, t, outputRa, outputDec;

		// Inputs are RA in hours and DEC in degrees. Both become radians here; hours times pi/12.
		inputRa = inputRa * 3.1415926535897932384626433 / 12.0;
		inputDec = inputDec * 3.1415926535897932384626433 / 180.0;

		// Epochs are decimal years turned into Julian dates of 365.25-day years counted from
		// 2451545.0 at 2000.0. For example, 2025.5 gives 2451545.0 + 9313.875 = 2460858.875.
		jdfixed = (targetEpoch - 2000.0) * 365.25 + 2451545.0;
		jdinput = (inputEpoch - 2000.0) * 365.25 + 2451545.0;
		// T is the input epoch and t the span to the target, both in centuries of 36525 days. t is
		// negative when precessing to an earlier epoch.
		T = (jdinput - 2451545.0) / 36525.0;
		t = (jdfixed - jdinput) / 36525.0;

		// The three precession angles come out in arcseconds.
		zeta = (2306.2181 + 1.39656 * T - 0.000139 * T * T) * t
				+ (0.30188 - 0.000344 * T) * t * t + 0.017998 * t * t * t;
		z = (2306.2181 + 1.39656 * T - 0.000139 * T * T) * t + (1.09468 + 0.000066 * T) * t * t
				+ 0.018203 * t * t * t;
		theta = (2004.3109 - 0.8533 * T - 0.000217 * T * T) * t + (-0.42665 - 0.000217 * T) * t * t
				+ -0.041833 * t * t * t;

		// Arcseconds to radians: pi / (180 * 3600) = pi / 648000.
		zeta = zeta * 3.1415926535897932384626433 / 648000.0;
		z = z * 3.1415926535897932384626433 / 648000.0;
		theta = theta * 3.1415926535897932384626433 / 648000.0;

		a = Math.sin(inputRa + zeta) * Math.cos(inputDec);
		b = Math.cos(inputRa + zeta) * Math.cos(theta) * Math.cos(inputDec) - Math.sin(theta)
				* Math.sin(inputDec);
		c = Math.cos(inputRa + zeta) * Math.sin(theta) * Math.cos(inputDec) + Math.cos(theta)
				* Math.sin(inputDec);

		// Near a pole asin(c) loses precision, so for |c| > 0.9 the declination comes from the
		// length of (a, b), with the sign of c.
		if (c > 0.9) {
			outputDec = Math.acos(Math.sqrt(a * a + b * b));
		} else if (c < -0.9) {
			outputDec = -Math.acos(Math.sqrt(a * a + b * b));
		} else {
			outputDec = Math.asin(c);
		}

		// atan2 keeps the quadrant. The sum with z may fall outside 0..2pi, so Map24 wraps the
		// hours below.
		outputRa = Math.atan2(a, b) + z;

		outputRa = outputRa * 12.0 / 3.1415926535897932384626433;
		outputDec = outputDec * 180.0 / 3.1415926535897932384626433;

		if (outputDec > 90.0) {
			outputDec = 180.0 - outputDec;
			outputRa += 12.0;
		}

		if (outputDec < -90.0) {
			outputDec = -180.0 - outputDec;
			outputRa += 12.0;
		}

		outputRa = Map24(outputRa);

		// Index 0 is RA in hours, index 1 is DEC in degrees.
		double[] newCoords = new double[2];

		newCoords[0] = outputRa;
		newCoords[1] = outputDec;

		return newCoords;
	}

	/*************************************************************************
	 * Range reduction routines Map to (0-24) [Hours], (0-360)[Degrees], (-180-180) [Degrees]
	 *************************************************************************/
	private static double Map24(double hour) {
		int n;
		// Negative hours get one extra turn: -1.5 gives n = 0 - 1 = -1 and 22.5. 50 gives n = 2
		// and 2.0. Values from 0 to 24 inclusive pass unchanged.
		if (hour < 0) {
			n = (int) (hour / 24.0) - 1;
			hour = hour - n * 24.0;
		} else if (hour > 24.0) {
			n = (int) (hour / 24.0);
			hour = hour - n * 24.0;
		}
		return (hour);
	}

	private static double Map12(double hour) {
		// Result lies in (-12, 12]: 18 becomes -6, 12 stays 12.
		hour = Map24(hour);
		if (hour > 12.0) {
			hour -= 24.0;
		}
		return hour;
	}

	private static double Map360(double angle) {
		int n;
		// Same wrapping as Map24 with 360 degrees: -30 gives 330, 725 gives 5.
		if (angle < 0) {
			n = (int) (angle / 360.0) - 1;
			angle = angle - n * 360.0;
		} else if (angle > 360.0) {
			n = (int) (angle / 360.0);
			angle = angle - n * 360.0;
		}
		return (angle);
	}

	private static double Map180(double angle) {
		// Result lies in (-180, 180]: 270 becomes -90.
		angle = Map360(angle);
		if (angle > 180.0) {
			angle -= 360.0;
		}
		return angle;
	}

	/**
	 * Converts hour angle [hours] and declination [degrees] at the given site latitude
	 * [degrees] to azimuth and altitude [degrees]
	 */
	public static double[] HADec2AzAlt(double xi, double xd, double xm) {
		double zp, zo, zpx, x0, y0, z0, xe, z1, e0, f0, z2;
		// xi is the hour angle in hours, xd the declination and xm the site latitude, both in
		// degrees; 15 degrees per hour.
		xi = Math.toRadians(15 * xi); // hour to degrees to radians
		xd = Math.toRadians(xd); // degrees to radians
		xm = Math.toRadians(xm); // degrees to radians
		zpx = Math.cos(xm);
		zo = Math.sin(xm);
		x0 = Math.cos(xi);
		y0 = Math.sin(xi);
		z0 = Math.cos(xd);
		zp = Math.sin(xd);
		// xe is the sine of the altitude.
		xe = z0 * zpx * x0 + zp * zo;
		// Equals asin(xe). The 1e-20 keeps the division finite when xe is 1, at the zenith.
		z1 = Math.atan(xe / (Math.sqrt(1 - xe * xe) + 1e-20));
		e0 = Math.cos(z1);
		f0 = zpx * e0;
		// f0 is cos(latitude) times cos(altitude), not negative for latitudes within ±90. The
		// floor avoids dividing by zero at the zenith or a pole.
		if (f0 < 1e-10) {
			f0 = 1e-10;
		}
		// This is cos(azimuth) measured from north. acos gives 0..pi, the eastern half.
		z2 = (zp - xe * zo) / f0;
		z2 = Math.acos(z2);
		// A positive sine of the hour angle means west of the meridian, so the azimuth is mirrored
		// to 2pi minus it.
		if (y0 > 0.0) {
			z2 = 6.283185307179586 - z2;
		}
		double[] azalt = new double[2];
		// Index 0 is azimuth and index 1 altitude, both in degrees.
		azalt[0] = Math.toDegrees(z2);
		azalt[1] = Math.toDegrees(z1);
		return azalt;
	}

	public static double hourAngle(double st, double ra) {
		// before call, should call Map12 or Map24
		double ha = st - ra;
		// Wraps only once: st = 1, ra = 23 gives -22 + 24 = 2. The result lies in 0..24 only if
		// both inputs do.
		if (ha < 0.0) {
			ha += 24.0;
		}
		return ha;
	}
}
