package esa.neliota.observation;

import esa.neliota.external.TelIF;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.external.TelescopeStatus;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.TimeInterval;
import esa.neliota.utilities.TimePoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

/**************************************************************
 *     TelWorker class                                        *
 **************************************************************
 *     Extends  : TelIF                                       *
 **************************************************************
 *     Function : This class models the N.EL.IOT.A.           *
 *                observation telescope and the subroutines   *
 *                to trigger it for targets finding           *
 **************************************************************/

public class TelWorker extends TelIF {

	// Frame for TCS testing
	private TelWorkerFrame twFrame = null;

	// IP address and port number
	private String IP;
	private int    port;
	
	// Sidereal tracking rates

	protected double siderealRaRate;
	protected double siderealDecRate;
	
	// Position offsets
	protected double raOffsetPosition;
	protected double decOffsetPosition;
	
	// Last move coordinates
	
	protected double lastMoonRaMovePosition;
	protected double lastMoonDecMovePosition;
	protected double lastMoonEpochMovePosition;
	
	/**
	 * These hold copies of the tracking rates at the moment saveLastTrackingOffsetsAsMoon was
	 * called.
	 */
	protected double lastMoonRaTrackOffset;
	protected double lastMoonDecTrackOffset;
	
	protected TimePoint lastMoonMoveTimePoint;
	protected boolean lastMoonMoveNoted;
	
	protected double lastStarRaMovePosition;
	protected double lastStarDecMovePosition;
	protected double lastStarEpochMovePosition;
	
	protected TimePoint lastStarMoveTimePoint;
	protected boolean lastStarMoveNoted;

	protected double lastRaMovePosition;
	protected double lastDecMovePosition;
	protected double lastEpochMovePosition;
	
	// Last move offsets
	
	protected double lastRaTrackRate;
	protected double lastDecTrackRate;
	
	protected TimePoint lastMoveTimePoint;
	protected boolean lastMoveNoted;
	
	// Message from test functions
	private String message = "";
	
	// Test parameters
	private static final int TEST_STOP_DELAY = 500;     // [ms]
	/**
	 * Each TRACK step waits TEST_TRACK_SAMPLE plus TEST_TRACK_DELAY, so a full testTrackCommand
	 * run lasts at least 3 * 35 s = 105 s.
	 */
	private static final int TEST_TRACK_DELAY = 30000;  // [ms]
	private static final int TEST_TRACK_SAMPLE = 5000;	// [ms]
	
    /**
     * Default constructor.
     */
    public TelWorker() {
    	
        // Load properties from file
    	loadProperties();

        // Set all position offsets to null
        resetAllOffsets();
    }

    /**
     * Load properties from the properties file.
     */

	private void loadProperties() {

		// Load properties
		TelWorkerProperties props = TelWorkerProperties.getDefaultProperties();
		
		// The path is resolved against the process working directory. If the file is missing, all
		// defaults are kept silently.
		File propsFile = new File(new File("").getAbsolutePath() + "/conf/telworker.properties");
		if (propsFile.exists()) {
			Properties propsFromFile = new Properties();
			FileInputStream input = null;
			try {
				input = new FileInputStream(propsFile);
				propsFromFile.load(input);
				input.close();
				// A missing key keeps its default value, because each current default is passed as
				// the fallback.
				props.IP = propsFromFile.getProperty(TelWorkerProperties.propertyName_WinTCS_IP, props.IP);
				props.port = Integer.parseInt(propsFromFile.getProperty(TelWorkerProperties.propertyName_WinTCS_port, Integer.toString(props.port)));
				props.siderealRaRate = Double.parseDouble(propsFromFile.getProperty(TelWorkerProperties.propertyName_siderealRaRate, Double.toString(props.siderealRaRate)));
				props.siderealDecRate = Double.parseDouble(propsFromFile.getProperty(TelWorkerProperties.propertyName_siderealDecRate, Double.toString(props.siderealDecRate)));
			} catch (IOException e) {
				e.printStackTrace();
				// Any read or number error discards every value taken from the file, including
				// ones already parsed, and reverts all four to defaults.
				props = TelWorkerProperties.getDefaultProperties();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				props = TelWorkerProperties.getDefaultProperties();
			}
		}
		
		// Telescope server data
		IP = new String(props.IP);
		port = props.port;
		
		// Sidereal tracking rates

		siderealRaRate = props.siderealRaRate;
		siderealDecRate = props.siderealDecRate;
	}

	
	/**
	 *  Setting position offsets to null
	 */
	private void resetAllOffsets() {
		
		// This clears the Moon, star and last-move state and the offsets. It runs both at
		// construction and on every initialise.
		resetLastMoonMoveCoordinates();
		resetLastMoonTrackingOffsets();
		
		resetLastMoveCoordinates();
		resetLastStarMoveCoordinates();
		
		resetLastTrackingOffsets();
		resetPositionOffsets();
	}
	
	/**
	 * TelWorker initialisation routine.
	 * @return Zero if the initialisation was successful.
	 */
	
	public int initialise() {
		
		// Reset offsets
		resetAllOffsets();
		
		// Initialisation
		return init(IP,port);
	}	
	
	/**
	 * Create and display test frame
	 */
	
	public void displayTestFrame() {
		
		twFrame = new TelWorkerFrame(this);
		twFrame.setVisible(true);
	}
	
	/**
	 * Return a copy of the last command response.
	 */
	
	public String getLastResponse() {
		
		return new String(lastCommandResponse);
	}
	
	/**
	 * Getters
	 */
	
	public String getMessage() {
		
		return new String(message);
	}
	
	/**
	 * Test SLEW command: The function set the coordinates
	 * of the current target. It is different from the GO command,
	 * in the objects are not moved to the position, but the telescope
	 * simply starts tracking it.
	 * @return 
	 * Zero if command was successful, an error code otherwise.
	 */
	public int testSlewCommand() {

		// Get coordinates and check them
		int coordsOK = testCoordsCommand();
		if( coordsOK != 0 ) {
			message = "Test SLEW command: failed (coords error before setting) - "+getLastResponse();
			return coordsOK;
		}
			
		// Get coords from the TelWorker structure
		TelescopeCoords coords = retrieveCoords();
		if( coords == null ) {
			message = "Test SLEW command: failed (coords structure is null before setting)";
			return -1;
		}
		
		// Extract coords from structure
		double ra0 = coords.RA;
		double dec0 = coords.DEC;
		double epoch = coords.epoch;
			
		// Offset coordinates
		double offsetRA = 0.;
		double offsetDec = 1.;		
		// Only the coordinates are set and no GO is sent, so the telescope does not move. Success
		// depends only on the slewEnabled status flag.
		double ra1 = ra0+offsetRA;   // [Hours]
		double dec1 = dec0+offsetDec; // [deg]
		
		// Send the new coordinates to the telescope		
		int sendOK = super.testWinTcsSlewCommand(ra1,dec1,epoch);
		if( sendOK != 0 ) {
					
			message = "Test SLEW command: failed - "+getLastResponse();
			return sendOK;
		}
						
        // Update and check status
		int updateOK = updateStatus();
		if( updateOK != 0 ) {

			message = "Test SLEW command: failed (update status error) - "+getLastResponse();
			return updateOK;
		}

		// Extracting the status flags
		TelescopeStatus stat = retrieveStatus();
			
		// Checking status bit
		if( stat.slewEnabled ) {
			message = "Test SLEW command: success.";
		} else {
			message = "Test SLEW command: failed - status flag nextObjectActive";
			return -1;
		}
		
		return 0;
	}

	/**
	 * Test GO command: 
	 * The function polls the coordinates while the telescope
	 * moves to the current target. If the command was
	 * successful, the coordinates should match within a given
	 * threshold.
	 * 
	 * @return 
	 * Zero if command was successful, an error code otherwise.
	 */
	public int testGoCommand() {

		// Get current coords and check them
		int coordsOK = testCoordsCommand();
		if( coordsOK != 0 ) {
			message = "Test GO command: failed (coords error before moving) - "+getLastResponse();
			return coordsOK;
		}
			
		// Get coords from the TelWorker structure
		TelescopeCoords coords = retrieveCoords();
		if( coords == null ) {
			message = "Test GO command: failed (coords structure is null before moving)";
			return -1;
		}
		
		// Extract coords from structure
		double ra0 = coords.RA;
		double dec0 = coords.DEC;
		double epoch = coords.epoch;
		
		// Offset coordinates
		double offsetRA = 0.08333333333333333;
		double offsetDec = 0.; 		
		// The RA step is 0.08333 h, which is 5 minutes of time. Dec is left unchanged so only RA
		// has to converge.
		double ra1 = ra0+offsetRA;
		double dec1 = dec0+offsetDec;

		RightAscension raCoord = new RightAscension(ra1,false);
		Declination decCoord = new Declination(dec1);
		
		// Precision limits
		double eHour = 0.0002777777777777778; 
		// The tolerances are 1/3600 h, which is 1 second of time, and 2/3600 deg, which is 2
		// arcsec. The println below multiplies by 3600 to show both in those units.
		double eDeg = 0.0005555555555555556;
			
		// Send slew command
		int slewOK = super.testWinTcsSlewCommand(ra1,dec1,epoch);
		if( slewOK != 0 ) {
			message = "Test GO command: failed (slew error) - "+getLastResponse();
			return slewOK;
		}
		
		// Send GO command
		int goOK = super.testWinTcsGoCommand();
		if( goOK != 0 ) {
			
			message = "Test GO command: failed (go error) - "+getLastResponse();
			return goOK;
		}
		
		// Check up to maxWait times
		boolean moving = true;
		// There is no sleep between polls, so the time allowed is 100 COORDS round trips rather
		// than a fixed duration.
		int maxWait = 100;
		int i = 0;
		while( moving ) {
			
			// Get current coords and check them
			coordsOK = testCoordsCommand();
			if( coordsOK != 0 ) {
				
				message = "Test GO command: failed (coords error) - "+getLastResponse();
				// Send stop command
				super.testWinTcsStopCommand();
				return coordsOK;
			}
				
			// Get coords from the TelWorker structure
			coords = retrieveCoords();
			if( coords == null ) {
				
				message = "Test GO command: failed (coords structure is null)";
				// Send stop command
				super.testWinTcsStopCommand();
				return -1;
			}
			
			// Extract latest coords from structure
			double newRA = coords.RA;
			double newDec = coords.DEC;
			System.out.println("RA : "+Math.abs(ra1-newRA)*3600.+" "+eHour*3600.+
					           " Dec : "+Math.abs(dec1-newDec)*3600.+" "+eDeg*3600.);
			
			// Compare positions
			if( Math.abs(ra1-newRA) < eHour && Math.abs(dec1-newDec) < eDeg ) {
				// Check the COMNO command after reaching target
				int comnoOK = testComnoCommand();
				if( comnoOK == 0 ) {
					System.out.println("COMNO = "+getLastUpdatedComno());					
				}
				// Send stop command and exit
				int stopOK = super.testWinTcsStopCommand();
				// On success the result of STOP is returned, so a failed stop makes the test fail
				// even though the target was reached.
				return stopOK;
			} else {
				
				// Next check
				i++;
				if( i >= maxWait )
					moving = false;
			}
		}
		
		// Send stop command (there should NOT be an error)
		super.testWinTcsStopCommand();		
		
		// This is reached only after maxWait polls without convergence. STOP has already been sent
		// and its result is ignored.
		return -1;
	}
	
	/**
	 * Test STOP command: 
	 * The function first sends a slew command,
	 * then sends GO, checks the COMNO status
	 * and sends STOP
	 * 
	 * @return 
	 * Zero if command was successful, an error code otherwise.
	 */
	public int testStopCommand() {
				
		// Get coordinates and check them
		int coordsOK = testCoordsCommand();
		if( coordsOK != 0 ) {
			
			message = "Test STOP command: failed (coords error before moving) - "+getLastResponse();
			return coordsOK;
		}
			
		// Get coords from the TelWorker structure
		TelescopeCoords coords = retrieveCoords();
		if( coords == null ) {
			message = "Test STOP command: failed (coords structure is null before moving)";
			return -1;
		}
		
		// Extract coords from structure
		double ra0 = coords.RA;
		double dec0 = coords.DEC;
		double epoch = coords.epoch;
		
		// Offset coordinates
		double offsetRA = 0.08333333333333333;
		double offsetDec = 1.; 		
		// The target lies 5 minutes of time and 1 degree from the current position, so the GO
		// stays active long enough to sample COMNO while moving.
		double ra1 = ra0-offsetRA;
		double dec1 = dec0-offsetDec;
									
		// Send the new coordinates to the telescope		
		int slewOK = testWinTcsSlewCommand(ra1,dec1,epoch);
		if( slewOK != 0 ) {
			
			message = "Test STOP command: failed (slew error) - "+getLastResponse();
			return slewOK;
		}
		
		// Check the COMNO command before slewing (zero expected)
		int i = 0;
		// This loop polls without delay, up to 20 times, until COMNO reads 0. Any nonzero value
		// left after the loop fails the test before GO is sent.
		int nChecks = 20;
		int comno = -1;
		while( i < nChecks && comno != 0 ) {
			
			int comnoOK = testComnoCommand();
			if( comnoOK != 0 ) {
				
				message = "Test STOP command: failed (comno error before slewing) - "+getLastResponse();
				return comnoOK;
			}
			comno = getLastUpdatedComno();
			if( comno != 0 ) {
				
				System.out.println("COMNO = "+comno);
				i++;
			}
		}
		if( comno != 0 ) {
			message = "Test STOP command: failed (comno before slewing is not zero, but "+comno+")";
			return -1;
		} 

		// Send GO command
		int goOK = super.testWinTcsGoCommand();
		if( goOK != 0 ) {
			
			message = "Test STOP command: failed (go error) - "+getLastResponse();
			return goOK;
		}

		// Starting the check gears
		int status = 0;
		// Three samples 500 ms apart must all read 12. Any other value, or a COMNO send or parse
		// failure, ends the loop early.
		nChecks = 3;
		i = 0;
		while( i < nChecks && status == 0 ) {
			
			// Wait for a fraction of a second
			try {
				Thread.sleep(TEST_STOP_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Read COMNO command
			status = testComnoCommand();

			if( status == 0 ) { 
				comno = getLastUpdatedComno();
				System.out.println("COMNO = "+comno);
				// A value other than 12 here means the GO ended before three samples were taken.
				// The test then reports an unknown result rather than a failure of STOP.
				if( comno == 12 ) {
					i++;
				} else {
					message = "Test STOP command: unknown, GO command no longer active "+
					          "(received "+comno+"). Please check using slew to a more distant target.";
					status = -1;
				}
			} else {
			    message = "Test STOP command: failed (comno error while slewing) - "+getLastResponse();
			    System.out.println(message);
			}
		}
		
		// Send stop command
		status = testWinTcsStopCommand();
		// STOP is sent whatever the sampling loop ended with, and that loop's status is
		// overwritten here.
		if( status != 0 ) {
			message = "Test STOP command: failed (stop error) - "+getLastResponse();
			return status;
		}
		
		// Check if the telescope stopped in a reasonable time (5 seconds)
		try {
			// The telescope gets a fixed 5 s to come to rest before COMNO must read 0.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
			
		// Read COMNO command
		status = testComnoCommand();
		if( status != 0 ) {
			message = "Test STOP command: failed (comno error after stop) - "+getLastResponse();
			return status;
		}

		// Finally
		comno = getLastUpdatedComno();
		if( comno == 0 ) {
			message = "Test STOP command: success.";
			return 0;
		} else {
			message = "Test STOP command: failed, active comno is not zero (received "+comno+").";
			return -1;
		}
	}

	/**
	 * Test COMNO command: The function sends the COMNO command
	 * to the TCS and check the response format.
	 * 
	 * @return 
	 * Zero if command was successful, an error code otherwise.
	 */
	public int testComnoCommand() {
		
		// Send command
		int sendOK = super.testWinTcsComnoCommand();
		if( sendOK != 0 ) {
			
			message = "Test COMNO command: failed (comno error) - "+getLastResponse();
			return sendOK;
		}

		// Parse the response

		int status = parseComnoResponse(lastCommandResponse);
		if( status == 0 ) {
			message = "Test COMNO command: success.";
			return 0;
		}
		else
		{
			message = "Test COMNO command: failed (parse comno) - "+getLastResponse();
			return status;
		}
	}

	/**
	 * Test COORDS command: The function sends the COORDS command
	 * to the TCS and check the response format.
	 * 
	 * @return 
	 * Zero if command was successful, an error code otherwise.
	 */
	public int testCoordsCommand() {
	
		// Send command
		int sendOK = super.testWinTcsCoordsCommand();
		if( sendOK != 0 ) {
			
			message = "Test COORDS command: failed (coords error) - "+getLastResponse();
			return sendOK;
		}

		// Parse the response
		
		int status = parseCoordsResponse(lastCommandResponse);
		if( status == 0 ) {
			message = "Test COORDS command: success.";
			return 0;
		}
		else
		{
			message = "Test COORDS command: failed (parse coords) - "+getLastResponse();
			return status;
		}
		
	}

	/**
	 * Test STAT command: The function sends the STATUS command
	 * to the TCS and check the response format.
	 * 
	 * @return 
	 * Zero if command was successful, an error code otherwise.
	 */
	public int testStatCommand() {
		
		// Send command
		int sendOK = super.testWinTcsStatCommand();
		if( sendOK != 0 ) {

			message = "Test STAT command: failed (stat error) - "+getLastResponse();
			return sendOK;
		}

		// Parse the response
		
		int status = parseStatResponse(lastCommandResponse);
		if( status == 0 ) {
			message = "Test STAT command: success.";
			return 0;
		}
		else
		{
			message = "Test STAT command: failed (parse error) - "+getLastResponse();
			return status;
		}
		
	}

	/**
	 * Test TRACK command :
	 * 1 - set tracking rates to 0 and checks no movement
	 * 2 - set tracking rates to sidereal and checks movement of Ra and HA and not Dec
	 * 3 - set nonsidereal tracking rates (e.g. to sidereal +- some values) and check
	 * @return
	 * Zero if test was successful, an error code otherwise.
	 */

	public int testTrackCommand() {
		
		// Operational private variables
		double ra0,dec0,ha0;
		double ra1,dec1,ha1;
		double diffRa,diffDec,diffHa;
		double errHour;
		double errDeg;
		double errHourSec;
		double errDegArcsec;
		int status;
		int trackOK;

		// First check status bits
		int statusOK = testStatCommand();
		if (statusOK != 0) {
			
			message = "Test TRACK command: failed (stat error) - "+getLastResponse();
			return statusOK;
		}
		
		// Get status
		TelescopeStatus statusFlags = retrieveStatus();
		// The pre-checks require tracking on and the auxiliary rate off. Without them the three
		// steps would measure the wrong motion.
		if( statusFlags == null ) {
			
			message = "Test TRACK command: failed (status structure is null)";
			return -1;
		}		

		// Are all in OK condition?
		if( statusFlags.track != true ) {
			
			message  = "Test TRACK command: failed, tracking is OFF. Please enable "+
			           "the tracking from the switch and repeat the initialisation.";
			return -1;
		}
		if( statusFlags.auxTrackRate != false ) {
			
			message  = "Test TRACK command: failed, tracking is set to auxiliary. "+
			           "Please set the tracking from the switch and repeat the initialisation.";
			return -1;
		}
		
		// Accurary for Ra and Dec
		errDegArcsec=.5;
		errHourSec=.5;
	 	// Both tolerances are 0.5/3600 = 0.000138889, in degrees for Dec and in hours for RA and
	 	// HA.
	 	errDeg = errDegArcsec/3600.; // deg
		errHour = errHourSec/3600.;  // hours
		
		// Message
		message = "Test TRACK. Acceptance range = "+errDeg+" degrees, "+errHour+" hours\n"; 

		TelescopeCoords coords = null;
		
		// Step 1
	
		message = message+"Step 1. check tracking rates to 0. ";
		// set tracking rates
		trackOK = super.testWinTcsTrackCommand(0., 0.,
				   						  	   0., 0.);
		if(trackOK != 0) {
			
			message = message+"Failed (track setting error)";
			return trackOK;
		}

		// Waiting a few seconds...
		try {
			// This waits for the new rates to take effect before the baseline coordinates are
			// read.
			Thread.sleep(TEST_TRACK_SAMPLE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Get initial coords and check them
		status = testCoordsCommand();
		if( status != 0 ) {
			
			message = message+"Failed (coords error before waiting) - "+getLastResponse();
			return status;
		}
			
		// Get coords from the TelWorker structure
		coords = retrieveCoords();
		if( coords == null ) {
			
			message = message+"Failed (coords struct is null before waiting)";
			return -1;
		}
			
		// Extract latest coords from structure
		ra0 = coords.RA;
		dec0 = coords.DEC;
		ha0 = coords.HA;
		
		// Waiting ...
		try {
			// At the sidereal rate, 30 s changes RA or HA by about 0.00835 h, far above the
			// 0.000139 h tolerance. This makes the moved and not-moved checks unambiguous.
			Thread.sleep(TEST_TRACK_DELAY);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
					
		// Get new coords and check them
		status = testCoordsCommand();
		if( status != 0 ) {
			
			message = message+"Failed (coords error after waiting) - "+getLastResponse();
			return status;
		}
						
		// Get coords from the TelWorker structure
		coords = retrieveCoords();
		if( coords == null ) {
			
			message = message+"Failed (coords struct is null after waiting)";
			return -1;
		}
							
		// Extract latest coords from structure
		ra1 = coords.RA;
		dec1 = coords.DEC;
		ha1 = coords.HA;

		// Perform check
		System.out.println("Perform the checking");
		System.out.println("(ra1,ra0) = ( "+ra1+","+ra0+")");
		System.out.println("(dec1,dec0) = ( "+dec1+","+dec0+")");
		System.out.println("(ha1,ha0) = ( "+ha1+","+ha0+")");
		
		diffRa = Math.abs(ra1 - ra0);
		diffDec = Math.abs(dec1 - dec0);
		diffHa = Math.abs(ha1 - ha0);
			
		// With zero rates the step passes only if RA changed by more than the tolerance and HA by
		// less. Dec is not checked in this step.
		if (diffRa<=errHour || diffHa >= errHour) {
			
			System.out.println("RA diff = "+diffRa+" error = "+errHour);
			System.out.println("Dec diff = "+diffDec+" error = "+errDeg);
			System.out.println("HA diff = "+diffHa+" error = "+errHour);
			message = message+"Failed (accuracy check)";
			return -1;
		}
		
		message = message+"Passed.";
		
		message = message+"\n";
		
		// Step 2
	
		message = message+"Step 2. check tracking rates to sidereal. ";
		// set tracking rates
		trackOK = super.testWinTcsTrackCommand(siderealRaRate,siderealDecRate,
		                                  0., 0.);
		if(trackOK != 0) {
			
			message = message+"Failed (track setting error)";
			return trackOK;
		}

		// Waiting a few seconds...
		try {
			Thread.sleep(TEST_TRACK_SAMPLE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Get initial coords and check them
		status = testCoordsCommand();
		if( status != 0 ) {
			
			message = message+"Failed (coords error before waiting) - "+getLastResponse();
			return status;
		}
			
		// Get coords from the TelWorker structure
		coords = retrieveCoords();
		if( coords == null ) {
			
			message = message+"Failed (coords struct is null before waiting)";
			return -1;
		}
			
		// Extract latest coords from structure
		ra0 = coords.RA;
		dec0 = coords.DEC;
		ha0 = coords.HA;
		
		// Waiting ...
		try {
			Thread.sleep(TEST_TRACK_DELAY);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
					
		// Get new coords and check them
		status = testCoordsCommand();
		if( status != 0 ) {
			
			message = message+"Failed (coords error after setting) - "+getLastResponse();
			return status;
		}
						
		// Get coords from the TelWorker structure
		coords = retrieveCoords();
		if( coords == null ) {
			
			message = message+"Failed (coords struct is null after setting)";
			return -1;
		}
							
		// Extract latest coords from structure
		ra1 = coords.RA;
		dec1 = coords.DEC;
		ha1 = coords.HA;

		// Perform check
		System.out.println("Perform the checking");
		System.out.println("(ra1,ra0) = ( "+ra1+","+ra0+")");
		System.out.println("(dec1,dec0) = ( "+dec1+","+dec0+")");
		System.out.println("(ha1,ha0) = ( "+ha1+","+ha0+")");
		
		diffRa = Math.abs(ra1 - ra0);
		diffDec = Math.abs(dec1 - dec0);
		diffHa = Math.abs(ha1 - ha0);
		
		// With sidereal rates the step passes only if RA and Dec each stay within the tolerance
		// while HA moves by more.
		if (diffRa>=errHour || diffDec >= errDeg || diffHa <= errHour) {
			
			System.out.println("RA diff = "+diffRa+" error = "+errHour);
			System.out.println("Dec diff = "+diffDec+" error = "+errDeg);
			System.out.println("HA diff = "+diffHa+" error = "+errHour);
			message = message+"Failed (accuracy check)";
			return -1;
		}

		message = message+"Passed.";
		message = message+"\n";
		
		// Step 3
	
		message = message+"Step 3. check tracking rates to sidereal + offset. ";
		// set tracking rates
		double offsetRa = +.5;
		double offsetDec = -.25;

		// The same sign rule as setOffsetTrackingRate applies: the RA offset is subtracted from
		// sidereal and the Dec offset added. Here that gives sidereal-0.5 and sidereal-0.25.
		trackOK = super.testWinTcsTrackCommand(siderealRaRate-offsetRa,siderealDecRate+offsetDec,
		                                  0., 0.);
		if(trackOK != 0) {
			
			message = message+"Failed (track setting error)";
			return trackOK;
		}

		// Waiting a few seconds...
		try {
			Thread.sleep(TEST_TRACK_SAMPLE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Get initial coords and check them
		status = testCoordsCommand();
		if( status != 0 ) {
			
			message = message+"Failed (coords error before waiting) - "+getLastResponse();
			return status;
		}
			
		// Get coords from the TelWorker structure
		coords = retrieveCoords();
		if( coords == null ) {
			
			message = message+"Failed (coords struct is null before waiting)";
			return -1;
		}
			
		// Extract latest coords from structure
		ra0 = coords.RA;
		dec0 = coords.DEC;
		ha0 = coords.HA;
		
		// Waiting ...
		try {
			Thread.sleep(TEST_TRACK_DELAY);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
					
		// Get new coords and check them
		status = testCoordsCommand();
		if( status != 0 ) {
			
			message = message+"Failed (coords error after setting) - "+getLastResponse();
			return status;
		}
						
		// Get coords from the TelWorker structure
		coords = retrieveCoords();
		if( coords == null ) {
			
			message = message+"Failed (coords struct is null after setting)";
			return -1;
		}
							
		// Extract latest coords from structure
		ra1 = coords.RA;
		dec1 = coords.DEC;
		ha1 = coords.HA;

		// Perform check
		System.out.println("Perform the checking");
		System.out.println("(ra1,ra0) = ( "+ra1+","+ra0+")");
		System.out.println("(dec1,dec0) = ( "+dec1+","+dec0+")");
		System.out.println("(ha1,ha0) = ( "+ha1+","+ha0+")");
		
		diffRa = Math.abs(ra1 - ra0);
		diffDec = Math.abs(dec1 - dec0);
		diffHa = Math.abs(ha1 - ha0);
		
		// With offset rates the step passes only if RA, Dec and HA each moved by more than the
		// tolerance.
		if (diffRa<=errHour || diffDec <= errDeg || diffHa <= errHour) {

			System.out.println("RA diff = "+diffRa+" error = "+errHour);
			System.out.println("Dec diff = "+diffDec+" error = "+errDeg);
			System.out.println("HA diff = "+diffHa+" error = "+errHour);
			message = message+"Failed (accuracy check)";
			return -1;
		}
		
		message = message+"Passed.";
		return 0;
	}

	/**
	 * Check the TCS status for observation: returns true if the status is OK
     * for the observation, false if it cannot observe.
	 * @return true if the telescope is ready for observation
	 */
	public boolean checkObservationReadiness() {

		// Update status
		int updateOK = super.updateStatus();
		if( updateOK != 0 ) {

			message = "Could not update status: "+getLastResponse();
			return false;
		}

		TelescopeStatus statusFlags = retrieveStatus();

		boolean OK = true;
		String incorrectFlags = "";
		
		// Every failing flag is collected, not just the first, so the message lists all reasons at
		// once.
		if( statusFlags.initialized == false ) {		
			
			incorrectFlags +=" Initialized status flag is OFF;";
			OK = false;
		}
		if( statusFlags.auxTrackRate == true ) {		
			
			incorrectFlags +=" Auxiliary track rate is ON;";
			OK = false;
		}
		if( statusFlags.track == false ) {		
			
			incorrectFlags +=" Tracking is OFF;";
			OK = false;
		}
		if( statusFlags.rateCorr == false ) {		
			
			incorrectFlags +=" Rate correction is OFF;";
			OK = false;
		}
		if( statusFlags.mirrorDoorsOpen == false ) {		
			
			incorrectFlags +=" Mirror Doors Open is OFF;";
			OK = false;
		}

		if(OK) {
			message = "TEL check status - observation: OK.";
		}
		else {
			message = "TEL check status - observation: ERROR:"+incorrectFlags;
		}
		
		return OK;
	}

	/**
	 * Check the TCS status for dark frames: returns true if the status is OK
     * for dark frames, false otherwise.
	 * @return true if the telescope is ready for dark frames
	 */
	public boolean checkDarkReadiness() {

		// Update status
		int updateOK = super.updateStatus();
		if( updateOK != 0 ) {

			message = "Could not update status: "+getLastResponse();
			return false;
		}

		TelescopeStatus statusFlags = retrieveStatus();

		boolean OK = true;
		String incorrectFlags = "";
		
		if( statusFlags.initialized == false ) {		
			
			incorrectFlags +="Initialized status flag is OFF;";
			OK = false;
		}
		// Dark frames require the mirror doors closed, which is the opposite of the observation
		// check.
		if( statusFlags.mirrorDoorsOpen == true ) {		
			
			incorrectFlags +="Mirror Doors Open is ON;";
			OK = false;
		}
		if( statusFlags.dome == true ) {		
			
			incorrectFlags +="Dome is ON;";
			OK = false;
		}

		if(OK) {
			message = "TEL check status - dark: OK.";
		}
		else {
			message = "TEL check status - dark: ERROR:"+incorrectFlags;
		}
		
		return OK;
	}

	/**
	 * Set tracking rates to sidereal tracking rates.
	 */
	
	public int setSiderealTrackingRate() {
		
		// Set tracking rates
		int setOK = super.setTracking(siderealRaRate,siderealDecRate);
		if( setOK == 0 ) {
			
			lastRaTrackRate = siderealRaRate;
			lastDecTrackRate = siderealDecRate;
		}
		
		return setOK;
	}

	/**
	 * Set an offset to tracking rates.
	 */
	
	public int setOffsetTrackingRate(double raRateOffset, double decRateOffset) {
		
		// Set tracking rates
		int setOK = super.setTracking(siderealRaRate-raRateOffset,siderealDecRate+decRateOffset);
		
		if( setOK == 0 ) {
			
			// The RA offset lowers the rate and the Dec offset raises it. For example,
			// raRateOffset 0.5 gives siderealRaRate-0.5. The stored values change only when the
			// TCS accepted the command.
			lastRaTrackRate = siderealRaRate-raRateOffset;
			lastDecTrackRate = siderealDecRate+decRateOffset;
		}
		
		return setOK;
	}

	/**
	 * Set tracking rates to zero.
	 */
	
	public int setZeroTrackingRate() {
		
		// Set tracking rates
		int setOK = super.setTracking(0., 0.);
		if( setOK == 0 ) {
			
			lastRaTrackRate = 0;
			lastDecTrackRate = 0;
		}
		
		return setOK;
	}
	
	/**
	 * Retrieve the telescope coordinates from the TelWorker structure
	 * and get other coordinates from the format conversion module.
	 * 
	 * @return telCoords TelescopeCoords structure containing telescope coordinates.
	 */

	@Override
	public TelescopeCoords retrieveCoords() {
		
		// Get base coordinates from the higher level command
        TelescopeCoords coords = super.retrieveCoords();

        // Put them in horizontal coords
        double[] azalt = TelescopeCoords.HADec2AzAlt(coords.HA, coords.DEC, 37.971944);
        // The fixed third argument to HADec2AzAlt affects every azimuth and altitude this class
        // reports or writes.
        coords.azimuth = azalt[0];
        coords.altitude = azalt[1];
        
        // Retrieve current tracking rates
        double[] rates  = getLastTrackingRates();
        // These rates come from getLastTrackingRates, so they follow the same TCS-first rule as
        // estimatePositionOffsets.
        coords.raRate  = rates[0];
        coords.decRate = rates[1];
        
		return coords;
    }

	/**
	 * Write the telescope coordinates on file.
	 */
	public boolean writeTelescopePosition(String outputDirPath) {

		int updateOK = super.updateStatus();
		if( updateOK != 0 ) {

			message = "Could not update status: "+getLastResponse();
			return false;
		}

		TelescopeCoords coords = retrieveCoords();
		
        // Collecting the telescope position as properties

		Properties props = new Properties();
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the JVM default locale is, so
		// the file parses the same everywhere.
		props.setProperty("RightAscension",String.format(Locale.ENGLISH,"%.6f",coords.RA));
		props.setProperty("Declination",String.format(Locale.ENGLISH,"%.6f",coords.DEC));
		props.setProperty("HourAngle",String.format(Locale.ENGLISH,"%.6f",coords.HA));
		props.setProperty("Epoch",String.format(Locale.ENGLISH,"%4.1f",coords.epoch));
        props.setProperty("SiderealTime",String.format(Locale.ENGLISH,"%.6f",coords.siderealTime));
		props.setProperty("UniversalTime",String.format(Locale.ENGLISH,"%.6f",coords.universalTime));
		props.setProperty("Year",String.format(Locale.ENGLISH,"%4.6f",coords.year));
		props.setProperty("Airmass",String.format(Locale.ENGLISH,"%1.3f",coords.airmass));
		props.setProperty("Azimuth",String.format(Locale.ENGLISH,"%.6f",coords.azimuth));
		props.setProperty("Altitude",String.format(Locale.ENGLISH,"%.6f",coords.altitude));
		// These two keys hold tracking rates, not offsets. They are written with three decimals.
		props.setProperty("RATrackOffset",String.format(Locale.ENGLISH,"%.3f",coords.raRate));
		props.setProperty("DecRateOffset",String.format(Locale.ENGLISH,"%.3f",coords.decRate));
        
        OutputStream output = null;
		boolean wrote = false;

		File outputDir = new File(outputDirPath);
		// The status update above has already been sent by the time a missing directory is
		// reported.
		if( !outputDir.exists() ) {
			message = "Could not find directory "+outputDirPath;
			return false;
		}
		
		// Each call replaces any existing tel_position.properties in that directory.
		String telPositionPath = outputDirPath+"/"+"tel_position.properties";
		
		try {
			
			output = new FileOutputStream(telPositionPath);
			
            // save properties to the output directory
			props.store(output, null);

			// Closing the file
			output.close();

			wrote = true;

		} catch (IOException e) {
			e.printStackTrace();
			message = "IOException while saving TEL position to file "+outputDirPath;
		}
		return wrote;
	}	
	
	/**
	 * Move the telescope to a specific position;
	 * it does not apply any offset to the coordinates.
	 * @param RA - RightAscension structure
	 * @param Dec - Declination structure
	 * @param epoch - epoch in years (e.g. 2000)
	 * @return 0 if the GO command succeeded, another value otherwise.
	 */
	@Override
	public int move(RightAscension RA, Declination Dec, double epoch) {
		
		// Apply command
		int moveOK = super.move(RA, Dec, epoch);
		
		if(moveOK != 0)
			return moveOK;
		
		// Update status
		int updateOK = super.updateStatus();
		// A failed status update still returns the successful move result. In that case the
		// last-move position, offsets and time keep their previous values and only the message
		// warns.
		if( updateOK != 0 ) {

			message = "Warning: could not update status after move command : "+getLastResponse();
			
		} else {
			
			// Update last coordinates
			
			TelescopeCoords coords = retrieveCoords();
			
			// The coordinates stored are those the TCS reports after the move, not the requested
			// ones.
			lastRaMovePosition    = coords.RA;
			lastDecMovePosition   = coords.DEC;
			lastEpochMovePosition = coords.epoch;
			
			// Reset offsets from last move
			raOffsetPosition = 0.;
			// A plain move clears the offsets, so a later estimate treats this move as un-offset.
			decOffsetPosition = 0.;
			
			// Save time
			lastMoveTimePoint = ObsSys.getCurrentDateTime();
			lastMoveNoted = true;
		}
		
		return moveOK;
	}
	
	/**
	 * Move the telescope to a specific position;
	 * it does apply some offset to the coordinates.
	 * @param RA - RightAscension structure
	 * @param Dec - Declination structure
	 * @param epoch - epoch in years (e.g. 2000)
	 * @return 0 if the GO command succeeded, another value otherwise.
	 */
	public int move(RightAscension RA, Declination Dec,
			        double offsetRa, double offsetDec,
			        double epoch) {

		// Compute offseted coordinates
		RightAscension newRa = new RightAscension(RA.convertToDecimalHours()+offsetRa,false);
		// Offsets are added in decimal hours for RA and decimal degrees for Dec before the move is
		// sent.
		Declination newDec = new Declination(Dec.convertToDecimalDegrees()+offsetDec);
		
		// Apply command
		int moveOK = super.move(newRa, newDec, epoch);
		
		if(moveOK != 0)
			return moveOK;
		
		// Update status
		int updateOK = super.updateStatus();
		if( updateOK != 0 ) {

			message = "Warning: could not update status after move command : "+getLastResponse();
		} else {
			
			// Update last coordinates
			
			TelescopeCoords coords = retrieveCoords();
			
			lastRaMovePosition    = coords.RA;
			lastDecMovePosition   = coords.DEC;
			lastEpochMovePosition = coords.epoch;
			
			// Update position offsets
			raOffsetPosition = offsetRa;
			// The offsets are kept so estimatePositionOffsets can subtract them from the recorded
			// move position.
			decOffsetPosition = offsetDec;
			
			// Save time
			lastMoveTimePoint = ObsSys.getCurrentDateTime();
			lastMoveNoted = true;
		}
		
		return moveOK;
	}

	/**
	 * Set position offsets: the offsets represent the telescope shift due to the ObjectFinder.
	 * @param offsetRA
	 * @param offsetDec
	 */
	public void setPositionOffsets( double offsetRA, double offsetDec ) {
		
		this.raOffsetPosition = offsetRA;
		this.decOffsetPosition = offsetDec;
	}
	
	/**
	 * Reset position offsets to null.
	 */
	public void resetPositionOffsets() {
		
		this.raOffsetPosition = 0;
		this.decOffsetPosition = 0;
	}
	
	/**
	 * Getters
	 */
	
	public double[] getPositionOffsets() {
		
		double[] off = new double[2];
		off[0] = raOffsetPosition;
		off[1] = decOffsetPosition;
		
		return off;
	}

	/**
	 * Getters
	 */
	
	public double[] getLastMoveCoordinates() {
		
		double[] coords = new double[3];
		
		coords[0] = lastRaMovePosition;
		coords[1] = lastDecMovePosition;
		coords[2] = lastEpochMovePosition;
		
		return coords;
	}
	
	/**
	 * Reset last offsets.
	 */
	
	public void resetLastMoveCoordinates() {
		
		lastRaMovePosition = 0;
		lastDecMovePosition = 0;
		lastEpochMovePosition = 0;
		
		// The time is set even though no move was made. lastMoveNoted false is what stops
		// estimatePositionOffsets from using it.
		lastMoveTimePoint = ObsSys.getCurrentDateTime();
		lastMoveNoted = false;
	}
	
	/**
	 * Save last move coordinates as Moon position.
	 */
	
	public void saveLastCoordinatesAsMoon() {
	
		lastMoonRaMovePosition = this.lastRaMovePosition;
		lastMoonDecMovePosition = this.lastDecMovePosition;
		lastMoonEpochMovePosition = this.lastEpochMovePosition;

		// This marks the Moon position as noted even if no move has been noted since the last
		// reset.
		lastMoonMoveTimePoint = new TimePoint(lastMoveTimePoint);
		lastMoonMoveNoted = true;
	}
	
	/**
	 * Getters
	 */
	
	public double[] getLastMoonMoveCoordinates() {
		
		double[] coords = new double[3];
		
		coords[0] = lastMoonRaMovePosition;
		coords[1] = lastMoonDecMovePosition;
		coords[2] = lastMoonEpochMovePosition;
		
		return coords;
	}
	
	/**
	 * Resetters
	 */
	
	public void resetLastMoonMoveCoordinates() {
		
		lastMoonRaMovePosition = 0;
		lastMoonDecMovePosition = 0;
		lastMoonEpochMovePosition = 0;

		lastMoonMoveTimePoint = ObsSys.getCurrentDateTime();
		lastMoonMoveNoted = false;
	}
	
	/**
	 * Save last move coordinates as star position.
	 */
	
	public void saveLastCoordinatesAsStar() {
	
		lastStarRaMovePosition = this.lastRaMovePosition;
		lastStarDecMovePosition = this.lastDecMovePosition;
		lastStarEpochMovePosition = this.lastEpochMovePosition;

		lastStarMoveTimePoint = new TimePoint(lastMoveTimePoint);
		lastStarMoveNoted = true;
	}
	
	/**
	 * Getters
	 */
	
	public double[] getLastStarMoveCoordinates() {
		
		double[] coords = new double[3];
		
		coords[0] = lastStarRaMovePosition;
		coords[1] = lastStarDecMovePosition;
		coords[2] = lastStarEpochMovePosition;
		
		return coords;
	}
	
	/**
	 * Resetters
	 */
	
	public void resetLastStarMoveCoordinates() {
		
		lastStarRaMovePosition = 0;
		lastStarDecMovePosition = 0;
		lastStarEpochMovePosition = 0;

		lastStarMoveTimePoint = ObsSys.getCurrentDateTime();
		lastStarMoveNoted = false;
	}

	/**
	 * Getters
	 */
	
	public double[] getLastTrackingRates() {
		
		// Rates reported by the TCS take priority over the locally remembered ones.
		if(parsesTrackingRates())
			return getTrackingRates();
		
		double[] off = new double[2];
		off[0] = lastRaTrackRate;
		off[1] = lastDecTrackRate;
		
		return off;
	}

	/**
	 * Reset Tracking variables.
	 */

	public void resetLastTrackingOffsets() {
		
		
		lastRaTrackRate = 0;
		lastDecTrackRate = 0;
	}

	/**
	 * Save last tracking offsets in the section related to Moon moving
	 */
	
	public void saveLastTrackingOffsetsAsMoon() {

		lastMoonRaTrackOffset  = lastRaTrackRate;
		lastMoonDecTrackOffset = lastDecTrackRate;
	}
	
	/**
	 * Getters
	 */
	
	public double[] getLastMoonTrackingOffsets() {
		
		double[] off = new double[2];
		off[0] = lastMoonRaTrackOffset;
		off[1] = lastMoonDecTrackOffset;
		
	    return off;	
	}

	/**
	 * Reset tracking offsets related to Moon moving.
	 */

	public void resetLastMoonTrackingOffsets() {
		
		lastMoonRaTrackOffset = 0;
		lastMoonDecTrackOffset = 0;		
	}

	/**
	 * Estimate position offsets from the last move
	 * coordinates and the current telescope line status.
	 * Returns { 0, 0 } if no operation has been done after start of observations.
	 */
	public double[] estimatePositionOffsets() {
		
		// Check if any move has been done
		
		if(!lastMoveNoted) {
			
			// Both early exits return {0, 0}, the same as a true zero offset. Only the message
			// tells a caller that no estimate was made.
			message = "Could not estimate position offsets : Has not noted any move.";
			return new double[] { 0, 0 };
		}
		
		// Update status and coords
		
		int updateOK = updateStatus();
		if( updateOK != 0 ) {
			
			message = "Could not estimate position offsets : Failed to update telescope status : "+getLastResponse();
			return new double[] { 0, 0 };
		}
			
		TelescopeCoords coords = retrieveCoords();
		
		// Update time
		
		TimePoint now = ObsSys.getCurrentDateTime();
		
		// Get equatorial coordinates before and after update and compute differences
		
		message = "";
		
		double[] off = new double[2];

		// The baseline is the position recorded after the last move minus the offset applied to
		// that move. For example, a move made with offsetRa 0.01 h that reported RA 5.2100 h gives
		// a baseline of 5.2000 h, so d_ra measures from the un-offset target.
		double ra0 = this.lastRaMovePosition-this.raOffsetPosition;
		message += "RA_0 = "+String.format(Locale.ENGLISH, "%.6f - %.6f = %.6f",
		lastRaMovePosition,this.raOffsetPosition,ra0);
		
		double dec0 = this.lastDecMovePosition-this.decOffsetPosition;
		message += "  #  "+"Dec_0 = "+String.format(Locale.ENGLISH, "%.6f - %.6f = %.6f",
		lastDecMovePosition,this.decOffsetPosition,dec0);
		
		double ra1 = coords.RA;
		double dec1 = coords.DEC;
		
		// This difference mixes two things: the tracking drift since the move and any real shift
		// of the telescope. The drift part is removed further down.
		double d_ra = ra1 - ra0;
		double d_dec = dec1 - dec0;
		
		message += "\n"+"dRA = "+String.format(Locale.ENGLISH, "%.6f - %.6f = %.6f",ra1,ra0,d_ra);
		message += "  #  ";
		message += "dDec = "+String.format(Locale.ENGLISH, "%.6f - %.6f = %.6f",dec1,dec0,d_dec);
	
		// Get last track rates usable for position offset estimation

		double raRate, decRate;
		
		// Rates parsed from the TCS take priority. The locally remembered rates are used only when
		// the TCS response does not carry them, and those are updated only by the
		// set...TrackingRate methods.
		if(parsesTrackingRates()) {
			
			double[] rates = getTrackingRates();
			
			raRate  = rates[0];
			decRate = rates[1];
		}
		else {
			
			raRate  = lastRaTrackRate;
			decRate  = lastDecTrackRate;
		}
			
		// Get current elapsed time
		
		TimeInterval elapsedTime = new TimeInterval(lastMoveTimePoint, now);
		// Elapsed time is measured from lastMoveTimePoint. That is the move time, or the reset
		// time if only a reset has happened since.
		double elapsedSec = elapsedTime.getDurationSeconds();
		
		// Compute elapsed offset (RA rate in arc seconds per sidereal second - TEL output)
		
		double d_ra_off  = (raRate/3600./15.)*elapsedSec;
		// Rates are in arc seconds per second. RA is converted to hours by /3600 and /15. For
		// example, raRate 15 over 60 s gives 15/3600/15*60 = 0.016667 h. Dec needs only /3600:
		// decRate 1 over 60 s gives 0.016667 deg.
		double d_dec_off = decRate/3600.*elapsedSec;
		
		// Print details
		
		message += "\n"+"dRA_off = "+String.format(Locale.ENGLISH, "%.2f/3600/15 * %.2f = %.6f",raRate,elapsedSec,d_ra_off);
		message += "  #  ";
		message += "dDec_off = "+String.format(Locale.ENGLISH, "%.2f/3600 * %.2f = %.6f",decRate,elapsedSec,d_dec_off);

		// Subtract last offset to get the real difference
		
		off[0] = d_ra-d_ra_off;
		// Each result is the measured difference minus the drift the rates alone would explain.
		// For example, d_ra 0.020000 minus d_ra_off 0.016667 gives 0.003333 h.
		off[1] = d_dec-d_dec_off;

		message += "\n"+"dRA final = "+String.format(Locale.ENGLISH, "%.6f - %.6f = %.6f",d_ra,d_ra_off,off[0]);
		message += "  #  ";
		message += "dDec final = "+String.format(Locale.ENGLISH, "%.6f - %.6f = %.6f",d_dec,d_dec_off,off[1]);

		return off;
	}

}
