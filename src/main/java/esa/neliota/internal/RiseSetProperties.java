package esa.neliota.internal;

import esa.neliota.utilities.FullTime;

/**
 * The rise, transit and set of an object on a date, as read from the almanac files.
 */
public class RiseSetProperties {
	
	public String objectName;
	public FullTime riseTime;
	public FullTime transitTime;
	public FullTime setTime;
	public int riseAzimuth;
	public int transitAltitude;
	public int setAzimuth;
	
	
	public RiseSetProperties() {
		objectName = "";
		riseTime = null;
		transitTime = null;
		setTime = null;
		riseAzimuth = -1;
		transitAltitude = -1;
		setAzimuth = -1;
	}	// end RiseSetProperties
	
}	// end class RiseSetProperties
