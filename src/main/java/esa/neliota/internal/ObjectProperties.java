/*
 * Holds one computed position of a target at a requested date and time: equatorial coordinates
 * with their rates, hour angle, sidereal time, horizontal coordinates, Moon angles, phase and
 * airmass. An instance can be built empty with sentinel values, copied from another instance, or
 * parsed from properties-format text. When it is parsed, the hour angle is derived from the parsed
 * sidereal time and right ascension rather than read.
 */
package esa.neliota.internal;

import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.RightAscension;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class ObjectProperties {
	
	public String objectName;
	public FullDate requestedDate;
	public FullTime requestedTime;
	public RightAscension RA;
	public double RA_rate;
	public Declination Dec;
	public double Dec_rate;
	
	public double hourAngle;
	
	public double siderealTime;
	public double altitude;
	public double azimuth;
	
	public double moonPositionAngle;
	public double moonAngularDiameter;
	public double phase;
	public double airmass;
	
	
	/**
	 * Unset numbers are marked by sentinels: -1000.0 for most fields, and -1.0 for azimuth and the
	 * two Moon angles. Object references start as null and the name starts as an empty string.
	 */
	public ObjectProperties() {
		objectName = "";
		requestedDate = null;
		requestedTime = null;
		RA = null;
		Dec = null;
		RA_rate = -1000.0;
		Dec_rate = -1000.0;
		hourAngle = -1000.0;
		siderealTime = -1000.0;
		altitude = -1000.0;
		azimuth = -1.0;
		moonPositionAngle = -1.0;
		moonAngularDiameter = -1.0;
		phase = -1000.0;
		airmass = -1000.0;
	}	// end ObjectProperties
	
	/**
	 * Builds new name, date, time and coordinate objects from the source's values, keeping nulls
	 * as nulls. Numeric fields are copied by value.
	 */
	public ObjectProperties(ObjectProperties that) {
		objectName = (that.objectName == null) ? null : new String(that.objectName);
		requestedDate = (that.requestedDate == null) ? null : new FullDate(that.requestedDate);
		requestedTime = (that.requestedTime == null) ? null : new FullTime(that.requestedTime);
		RA = (that.RA == null) ? null : new RightAscension(that.RA);
		RA_rate = that.RA_rate;
		Dec = (that.Dec == null) ? null : new Declination(that.Dec);
		Dec_rate = that.Dec_rate;
		hourAngle = that.hourAngle;
		siderealTime = that.siderealTime;
		altitude = that.altitude;
		azimuth = that.azimuth;
		moonPositionAngle = that.moonPositionAngle;
		moonAngularDiameter = that.moonAngularDiameter;
		phase = that.phase;
		airmass = that.airmass;
	}	// end ObjectProperties
	
	/**
	 * The keys read are Name, Date, Time, RightAscension, RA_rate, Declination, Dec_rate,
	 * Sidereal_Time, Altitude, Azimuth, MoonPositionAngle, MoonAngularDiameter, Phase and Airmass.
	 * A missing numeric key falls back to the text "-1000", and a missing Name leaves objectName
	 * null.
	 */
	public ObjectProperties(String fullPropertyString) throws IOException,NumberFormatException,IllegalArgumentException {
	    Properties props = new Properties();
	    try {
	    	props.load(new StringReader(fullPropertyString));
	    } catch (IOException ioe) {
	    	ioe.printStackTrace();
	    	throw new IOException("Could not read properties from the received string.");
	    }
	    
	    objectName = props.getProperty("Name");
	    
	    try {
	    	boolean dayToYear = true;
	    	requestedDate = new FullDate(props.getProperty("Date", "00/00/00"), "/", dayToYear);
	    	requestedTime = new FullTime(props.getProperty("Time", "00:00:00 XX DST"), ":");
	    	double decimalRA = Double.parseDouble( props.getProperty("RightAscension", "-1000"));
	    	RA = new RightAscension(decimalRA, false);
	    	RA_rate = Double.parseDouble( props.getProperty("RA_rate", "-1000") );
	    	double decimalDec = Double.parseDouble( props.getProperty("Declination", "-1000") );
	    	Dec = new Declination(decimalDec);
	    	Dec_rate = Double.parseDouble( props.getProperty("Dec_rate", "-1000") );
	    	siderealTime = Double.parseDouble( props.getProperty("Sidereal_Time", "-1000") );
	    	// RA and siderealTime must already be parsed at this point. Both are used in hours.
	    	hourAngle = calculateHourAngle(siderealTime, RA.convertToDecimalHours());
	    	altitude = Double.parseDouble( props.getProperty("Altitude", "-1000") );
	    	azimuth = Double.parseDouble( props.getProperty("Azimuth", "-1000") );
	    	moonPositionAngle = Double.parseDouble(props.getProperty("MoonPositionAngle", "-1000"));
	    	moonAngularDiameter = Double.parseDouble(props.getProperty("MoonAngularDiameter", "-1000"));
	    	phase = Double.parseDouble(props.getProperty("Phase", "-1000"));
	    	// The parsed percentage becomes a fraction, so 75 gives 0.75. A missing Phase gives
	    	// -1000 / 100 = -10.0 rather than the usual sentinel.
	    	phase = phase / 100.0;
	    	airmass = Double.parseDouble(props.getProperty("Airmass", "-1000"));
	    } catch (NumberFormatException nfe) {
	    	nfe.printStackTrace();
	    	throw new NumberFormatException("One or more properties are not in correct format: " + nfe.getMessage());
	    } catch (IllegalArgumentException iae) {
	    	iae.printStackTrace();
	    	throw new IllegalArgumentException("One or more properties are not in correct format: " + iae.getMessage());
	    }
	    
	}	// end ObjectProperties
	
	
	/**
	 * Brings the difference into the range -12 to +12 hours with a single 24-hour shift. Sidereal
	 * time 1.0 and RA 23.0 give -22.0, which becomes 2.0. Sidereal time 23.0 and RA 1.0 give 22.0,
	 * which becomes -2.0.
	 */
	private double calculateHourAngle(double siderealTime, double rightAscension) {
		double ha = siderealTime - rightAscension;

		// normalize the hour angle so that the difference 
		// is at most 12 hours
		double absHA = Math.abs(ha);
		if (absHA > 12.0) {
			if (ha > 0.0)	ha = ha + (-24.0);
			else			ha = ha + 24.0;
		}

		return ha;
	}	// end calculateHourAngle
	
}	// end class ObjectProperties
