package esa.neliota.internal;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The Sun events of a date as theSkyX returns them: rise, transit, set and the
 * start (morning) and end (evening) of the civil, nautical and astronomical twilight.
 * The times are given by theSkyX in decimal hours.
 */
public class SunRiseSetTwilight {
	
	public FullDate date;
	public FullTime riseTime;
	public FullTime transitTime;
	public FullTime setTime;
	public FullTime civilTwilightStart;
	public FullTime civilTwilightEnd;
	public FullTime nauticalTwilightStart;
	public FullTime nauticalTwilightEnd;
	public FullTime astronomicalTwilightStart;
	public FullTime astronomicalTwilightEnd;
	
	
	public SunRiseSetTwilight(String fullPropertyString) throws Exception {
	    Properties props = new Properties();
	    try {
	    	props.load(new StringReader(fullPropertyString));
	    } catch (IOException ioe) {
	    	ioe.printStackTrace();
	    	throw new IOException("Could not read properties from the received string.");
	    }
	    
	    try {
	    	boolean dayToYear = true;
	    	date = new FullDate(props.getProperty("Date", "00/00/00"), "/", dayToYear);
	    	riseTime = parseDecimalHours(props, "Rise_Time");
	    	transitTime = parseDecimalHours(props, "Transit_Time");
	    	setTime = parseDecimalHours(props, "Set_Time");
	    	civilTwilightStart = parseDecimalHours(props, "Civil_Twilight_Start");
	    	civilTwilightEnd = parseDecimalHours(props, "Civil_Twilight_End");
	    	nauticalTwilightStart = parseDecimalHours(props, "Nautical_Twilight_Start");
	    	nauticalTwilightEnd = parseDecimalHours(props, "Nautical_Twilight_End");
	    	astronomicalTwilightStart = parseDecimalHours(props, "Astronomical_Twilight_Start");
	    	astronomicalTwilightEnd = parseDecimalHours(props, "Astronomical_Twilight_End");
	    } catch (NumberFormatException nfe) {
	    	nfe.printStackTrace();
	    	throw new NumberFormatException("One or more properties are not in correct format: " + nfe.getMessage());
	    } catch (IllegalArgumentException iae) {
	    	iae.printStackTrace();
	    	throw new IllegalArgumentException("One or more properties are not in correct format: " + iae.getMessage());
	    }
	    
	}	// end SunRiseSetTwilight
	
	
	// converts the decimal hours of the property to a time rounded to whole seconds
	private FullTime parseDecimalHours(Properties props, String key) {
		double hours = Double.parseDouble(props.getProperty(key, "-1000"));
		
		long seconds = Math.round(hours * 3600.0);
		return new FullTime((int)(seconds / 3600), (int)((seconds % 3600) / 60), (double)(seconds % 60));
	}	// end parseDecimalHours
	
}	// end class SunRiseSetTwilight
