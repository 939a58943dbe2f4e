/*
 * Stands in for the telescope worker without any hardware. Each command writes a fixed text into
 * message and reports success: every int method returns 0 and the readiness checks return true.
 * The move and tracking-rate methods also record the requested position, offsets, time and rates
 * in fields inherited from TelWorker. retrieveCoords builds coordinates from those recorded values
 * plus a fixed hour angle and airmass and the UTC clock from ObsSys. writeTelescopePosition saves
 * those coordinates to a file, so a move and a rate setter must come first for the reported values
 * to reflect a request.
 */
package esa.neliota.observation;

import esa.neliota.external.TelescopeCoords;
import esa.neliota.external.TelescopeStatus;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.RightAscension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

public class MockTelWorker extends TelWorker {
	/**
	 * Text of the most recent call, read through getMessage; empty until the first call sets it.
	 */
	protected String message;
	protected String lastResponse;
	
	public MockTelWorker() {
		message = "";
		lastResponse = "Mocked response.";
	}
	
    public int initialise() {
    	message =  "TEL mocked initialise.";
        return 0;
    }

    public void displayTestFrame() {
    }
    
    /**
     * Returns a new String holding the latest message, so callers do not share the field's object.
     */
    public String getMessage() { return (new String(message)); }
    
    public int testSlewCommand() {
    	message = "TEL mocked slew command test.";
    	return 0;
    }
    
    public int testGoCommand() {
    	message = "TEL mocked go command test.";
    	return 0;
    }
    
    public int testStopCommand() {
    	message = "TEL mocked stop command test.";
    	return 0;
    }

    public int testComnoCommand() {
    	message = "TEL mocked comno command test.";
    	return 0;
    }
    
    public int testCoordsCommand() {
    	message = "TEL mocked coords command test.";
    	return 0;
    }
    
    public int testStatCommand() {
    	message = "TEL mocked stat command test.";
    	return 0;
    }
    
    public int testTrackCommand() {
    	message = "TEL mocked track command test.";
    	return 0;
    }
    
    public boolean checkObservationReadiness() {
    	message =  "TEL mocked check observation readiness.";
        return true;
    }

    public boolean checkDarkReadiness() {
    	message = "TEL mocked check dark readiness.";
        return true;
    }
    
    public int setSiderealTrackingRate() {
    	message = "TEL mocked set sidereal tracking rate.";
    	
        // Copies the inherited sidereal rates into the last-rate fields, which the offset and zero
        // setters also overwrite.
        lastRaTrackRate = siderealRaRate;
        lastDecTrackRate = siderealDecRate;
        
        return 0;
    }

    public int setOffsetTrackingRate(double raRateOffset, double decRateOffset) {
    	// Locale.ENGLISH keeps a dot as the decimal separator whatever the default locale; 0.12345
    	// prints as 0.123.
    	message = "TEL mocked set offset tracking rate to (" +
                String.format(Locale.ENGLISH,"%.3f", raRateOffset) + 
                        ", " + 
                        String.format(Locale.ENGLISH,"%.3f", decRateOffset) +
                        ").";
        
    	// The RA offset is subtracted and the Dec offset added: offsets (0.5, 0.2) store
    	// siderealRaRate − 0.5 and siderealDecRate + 0.2.
    	lastRaTrackRate = siderealRaRate - raRateOffset;
    	lastDecTrackRate = siderealDecRate + decRateOffset;
    
    	return 0;
    }

    public int setZeroTrackingRate() {
    	message = "TEL mocked set zero tracking rate.";
    	
        lastRaTrackRate = 0.0;
        lastDecTrackRate = 0.0;
        
        return 0;
    }
    
    public int move(RightAscension RA, Declination Dec, double epoch) {
        message =  "TEL mocked move telescope to position (" + RA.toString() +
                        ", " +
                        Dec.toString() +
                        ").";
        
        // Position is kept in decimal hours and decimal degrees so retrieveCoords can use it
        // directly.
        lastRaMovePosition = RA.convertToDecimalHours();
        lastDecMovePosition = Dec.convertToDecimalDegrees();
        lastEpochMovePosition = epoch;
        
        // A plain move clears any offset left by the offset overload, so a later read shows no
        // stale offset.
        raOffsetPosition = 0.0;
        decOffsetPosition = 0.0;
        
        // Time of the move from the UTC clock; it is null if getCurrentDateTime could not parse
        // the clock text.
        lastMoveTimePoint = ObsSys.getCurrentDateTime();
        lastMoveNoted = true;

        return 0;
    }

    public int move(RightAscension RA, Declination Dec, double offsetRa, double offsetDec, double epoch) {
        message =  "TEL mocked move telescope to position (" + RA.toString() + ", " + Dec.toString() + ") with offset (" +
                offsetRa + ", " + offsetDec + ").";

        lastRaMovePosition = RA.convertToDecimalHours();
        lastDecMovePosition = Dec.convertToDecimalDegrees();
        lastEpochMovePosition = epoch;

        // Offsets are stored as passed, without conversion or range checks.
        raOffsetPosition = offsetRa;
        decOffsetPosition = offsetDec;

        lastMoveTimePoint = ObsSys.getCurrentDateTime();
        lastMoveNoted = true;

        return 0;
    }

    public double[] estimatePositionOffsets() {
        // Returns a new two-element array of zeros on each call, so callers may change it freely.
        double[] off = new double[2];
		off[0] = 0.0;
		off[1] = 0.0;
        return off;
    }

    public int updateStatus() {
        message = "TEL mocked update status.";

        return 0;
    }

    public TelescopeCoords retrieveCoords() {
        TelescopeCoords coords = new TelescopeCoords();

        // RA and Dec echo the last recorded move; airmass 2.4 and hour angle −2.1 are fixed.
        coords.DEC = lastDecMovePosition;
        coords.RA = lastRaMovePosition;
        coords.airmass = 2.4;
        coords.epoch = lastEpochMovePosition;

        coords.HA = -2.1;
        // Sidereal time is RA minus the fixed hour angle: RA 10.0 gives 12.1.
        coords.siderealTime = coords.RA - coords.HA;
        // Dividing the seconds count by 3600 gives hours, e.g. 45000 s gives 12.5.
        coords.universalTime = ObsSys.getCurrentTime().ConvertToSeconds()/3600.;

        FullDate dt = ObsSys.getCurrentDate();
        // Fractional year: 183 days in adds 183/365.25 ≈ 0.501 to the year number.
        coords.year = dt.getYear() + dt.getDaysFromStartOfYear()/365.25;

        // Azimuth and altitude come from the fixed hour angle, the recorded Dec and the site
        // latitude, as elements 0 and 1.
        double[] azalt = TelescopeCoords.HADec2AzAlt(coords.HA, coords.DEC, ObsSys.SITE_LAT);
        coords.azimuth = azalt[0];
        coords.altitude = azalt[1];

        double[] rates = getLastTrackingRates();
        coords.raRate = rates[0];
        coords.decRate = rates[1];

        return coords;
    }

    public TelescopeStatus retrieveStatus() {
		// A fresh status with fixed flags on each call; no flag depends on any earlier call.
		TelescopeStatus stat = new TelescopeStatus();
		
		stat.initialized = true;
		stat.guide = false;
		stat.track = true;
		stat.slewEnabled = true;
		stat.dome = true;
		stat.limitApproaching = false;
		stat.finalLimit = false;
		stat.slewing = false;
		stat.setting = true;
		stat.trailing = false;
		stat.domeMoving = false;
		stat.domeOK = true;
		stat.targetOutOfRange = false;
		stat.cosdec = true;
		stat.rateCorr = true;
		stat.drives = true;
		stat.mirrorDoorsOpen = true;
		stat.domeTrackOrFree = true;
		stat.north = false;
		stat.south = false;
		stat.east = false;
		stat.west = false;
		stat.nextObjectActive = true;
		stat.auxTrackRate = false;
		
		return stat;
	}
    
    public boolean writeTelescopePosition(String outputDirPath) {
		TelescopeCoords coords = retrieveCoords();
		
	  	Properties props = new Properties();
		// Every value is formatted with Locale.ENGLISH so the file uses a dot separator; Epoch
		// gets one decimal (2000.0), Airmass two (2.40).
		props.setProperty("RightAscension", String.format(Locale.ENGLISH,"%.6f", coords.RA));
		props.setProperty("Declination", String.format(Locale.ENGLISH,"%.6f", coords.DEC));
		props.setProperty("HourAngle", String.format(Locale.ENGLISH,"%.6f", coords.HA));
		props.setProperty("Epoch", String.format(Locale.ENGLISH,"%4.1f", coords.epoch));
		props.setProperty("SiderealTime", String.format(Locale.ENGLISH,"%.6f", coords.siderealTime));
		props.setProperty("UniversalTime", String.format(Locale.ENGLISH,"%.6f", coords.universalTime));
		props.setProperty("Year", String.format(Locale.ENGLISH, "%4.6f", coords.year));
		props.setProperty("Airmass", String.format(Locale.ENGLISH,"%1.2f", coords.airmass));
		props.setProperty("Azimuth", String.format(Locale.ENGLISH,"%.6f", coords.azimuth));
		props.setProperty("Altitude", String.format(Locale.ENGLISH,"%.6f", coords.altitude));
		// The RATrackOffset and DecRateOffset keys carry the tracking rates from retrieveCoords,
		// three decimals each.
		props.setProperty("RATrackOffset", String.format(Locale.ENGLISH,"%.3f", coords.raRate));
		props.setProperty("DecRateOffset", String.format(Locale.ENGLISH,"%.3f", coords.decRate));
		
		OutputStream output = null;
		
	    File outputDir = new File(outputDirPath);
	    // Only existence is checked; if the path is a plain file the stream cannot open, the
	    // IOException branch runs and false is returned.
	    if (!outputDir.exists()) {
	        message = "Could not find directory " + outputDirPath;
	        return false;
	    }
	    
	    String telPositionPath = outputDirPath + "/" + "tel_position.properties";
	    boolean wrote = false;
    	try {

			output = new FileOutputStream(telPositionPath);
	 
			// set the properties value
			props.store(output, null);
	 
			output.close();
			
			// Set only after store and close both succeed, so any IOException leaves the result
			// false with message naming the directory.
			wrote = true;
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	message = "IOException while saving TEL position to file " + outputDirPath;
	    } 
		
    	return wrote;
	}
    
    public int close() {
    	message = "TEL mocked disconnect";
    	return 0;
    }
}
