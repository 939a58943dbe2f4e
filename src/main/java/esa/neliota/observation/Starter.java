package esa.neliota.observation;

import esa.neliota.external.CameraStatus;
import esa.neliota.external.MetInfo;
import esa.neliota.external.MultiLogger;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.StarterGui;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.external.TelescopeStatus;
import esa.neliota.observation.gui.ObsSysController;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.HourAngle;
import esa.neliota.utilities.OperationMode;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.TimePoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * 
 * This class is responsible for connecting and initialising the systems used for observations.
 * 
 * The systems that must be initialised are: telescope, camera, storage, met, gps. 
 *  
 *
 */
public class Starter {

	/**
	 * Workers are compared against SUCCESS = 0. The error codes are negative and distinct, so
	 * callers can tell them apart.
	 */
	public static final int SUCCESS              = 0;
	public static final int FAILURE              = -1000;
	public static final int UNRESOLVED_ERROR     = -1001;
	public static final int NULL_COMP            = -1002;
	public static final int COMP_UPDATE_ERROR    = -1003;

	/** General description of the last action taken and its result */
	protected String lastActionResultDescription;

	/** Flag for real or test Mode */
	private boolean isOperationModeReal;	

	/** telescope */
	private TelWorker tel;

	/** camera */
	private CamWorker cam;

	/** odroid storage */
	private OdStoWorker sto;

	/** gps time synchronisation */
	private TimeSyncer gps;

	/** meteo data logger*/
	private MetLogger met;

	/** camera check output */
	private String[] camInfo;

	/** telescope check output */
	private String[] telInfo;

	/** telescope check output */
	private String[] telCoords;

	/** telescope check output */
	private String[] telStatL;

	/** telescope check output */
	private String[] telStatH;

	/** telescope check output */
	private String[] telStatLH;

	/** GUI for display of progress */
	protected StarterGui gui;

	/** if set - logging to the interface */
	private MultiLogger  logger;

	private Logger log = Logger.getLogger(Observer.class.getName());


	/**
	 * Constructor
	 */
	public Starter() {
		// init system check output and labels
		initCameraLabels();
		// Labels are filled before any GUI exists, so the arrays passed to the GUI are never null.
		initTelescopeLabels();

		lastActionResultDescription = null;
		gui = null;
		isOperationModeReal = false;
	}


	/** 
	 * InitVariables the labels and outputs for the camera system check 
	 */
	private void initCameraLabels() {
		// init empty
		String strEmpty = "          ";
		// The 15 camInfo entries are: 0 RED open, 1 RED serial, 2 RED acquisition setup, 3 RED
		// temperature, 4 NIR open, 5 NIR serial, 6 NIR acquisition setup, 7 NIR temperature, 8
		// pixel encoding, 9 binning, 10 width x height, 11 frame rate, 12 exposure time, 13
		// metadata, 14 timestamp. Every writer relies on these positions.
		String[] strCamCheckOutp = { strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
				strEmpty,
		};
		this.camInfo = strCamCheckOutp;
	}


	/** 
	 * Initialise the labels and outputs for the telescope system check 
	 */
	private void initTelescopeLabels() {
		// telInfo positions: 0 connection, 2 SLEW, 3 GO, 4 STOP, 5 TRACK, 6 COORDS, 7 STAT, 8
		// COMNO, 9 init summary, 10 dome summary. Connection starts as "ERR" until a connect
		// succeeds.
		String[] strTelCheckOutp = { "ERR", "   ", "   ", "   ", "   ", "   ", "   ", "   ", "   ", "   ", "   " };
		this.telInfo = strTelCheckOutp;

		// The placeholders give the display layout of convertCoordsValues: HA, RA, DEC, epoch,
		// airmass, sidereal time, UT and year, in that order.
		String[] strTelCoordValues = { "hh:mm:ss", "hh:mm:ss", "+dd:mm:ss", "yyyy.y", "d.ddddd", "hh:mm:ss", "hh:mm:ss", "yyyy.yyyyy  " };
		this.telCoords = strTelCoordValues;    		

		// Each flag group has 8 three-character cells, the same width as the "1  " and "0  "
		// markers that replace them.
		String[] strTelStatLValues = { "   ", "   ", "   ", "   ", "   ", "   ", "   ", "   " };
		this.telStatL = strTelStatLValues;    		

		String[] strTelStatHValues = { "   ", "   ", "   ", "   ", "   ", "   ", "   ", "   " };
		this.telStatH = strTelStatHValues;    		

		String[] strTelStatLHValues = { "   ", "   ", "   ", "   ", "   ", "   ", "   ", "   " };
		this.telStatLH = strTelStatLHValues;    		
	}


	/**
	 * Attach a FileHandler to the logger.
	 * 
	 * Log files must be created at each run. The filename consists of : "Starter_logs_" + dateAndTime.
	 * 
	 * The dateAndTime is the current UTC date and time with the 'T' separator replaced by a space
	 * and the colons removed.
	 * 
	 * The logs are stored in a directory named according to the same date and time,
	 * located in the "logs" directory of the working directory.
	 * 
	 */
	private void attachLogger() {
		try {
			File workingDir = new File("");
			// LocalDateTime.toString gives date, 'T', then time. The 'T' becomes a space and the
			// colons are removed, so a time hh:mm:ss.SSS turns into hhmmss.SSS. Seconds and
			// fractions are left out when they are zero, so the name length can vary.
			String dateAndTimeStr = LocalDateTime.now(ZoneId.of("UTC"))
					.toString()
					.replace("T", " ")
					.replace(":", "");
			// check / create logs dir
			String logDirname = workingDir.getAbsolutePath() + "/logs/" + dateAndTimeStr + "/";
			File logDir = new File(logDirname);
			// If the directory cannot be created, no file handler is attached and the logger keeps
			// its default output.
			if(!logDir.exists()) {
				boolean logDirCreated = logDir.mkdirs();
				if(!logDirCreated) {
					return;
				}
			}
			String logFilename = logDirname + "Starter_logs_" + dateAndTimeStr + ".txt";
			File logFile = new File(logFilename);
			FileHandler  logFileHandler = new FileHandler(logFile.getAbsolutePath());
			log.addHandler(logFileHandler);

			SimpleFormatter simpleFormatter = new SimpleFormatter();
			logFileHandler.setFormatter(simpleFormatter);
		}
		catch(SecurityException se) {
			se.printStackTrace();
			// After a failure the Logger is dropped, and logMessage only reaches the MultiLogger,
			// if one is set.
			log = null;
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
			log = null;
		}

	}


	/**
	 * Log the message in the Observer's log
	 * 
	 * the log is attached by default to the local logging manager for the observer
	 * or to the logging area of the ObsSysController GUI.  
	 *
	 * @param message       the message to log
	 */
	protected void logMessage(String message) {
		// Both sinks are optional and independent; a message reaches whichever of them is set.
		if(log != null) {
			log.info(message);
		}	
		if(logger != null) {
			logger.logMessage(message);
		}
	}
	
	
	/**
	 * register an external controller
	 * 
	 * The controller is used to display the progress and results of the system checks. 
	 * 
	 * @param controller    the external controller
	 */
	public void assignGuiController(StarterGui controller) {
		this.gui = controller;
	}


	/** 
	 * Set a logging interface 
	 * 
	 * @param log  logger
	 */
	public void assignLogger(MultiLogger log) {
		this.logger = log;
	}


	//
	//  operation mode of the system
	////////////////////////////////////////

	/**
	 * Set the mode of operation : real or simulation
	 *
	 * @param isReal        true if the operation mode is real, to the robotic telescope. False for test mode.
	 */
	public void setOperationModeReal(boolean isReal) {
		this.isOperationModeReal = isReal;		
	}


	//
	//  Telescope
	/////////////////////////////////////////////////////////////

	/**
	 * Connect to WinTCS.
	 * 
	 */
	public int initialiseTelescope() {
		int retCode = FAILURE;


		// init check outputs
		initTelescopeLabels();

		// connect
		TelWorker telWorker = new TelWorker();
		int connectRet = telWorker.initialise();
		if(connectRet == SUCCESS) {
			lastActionResultDescription = "Connected to TEL successfully.";
			logMessage(lastActionResultDescription);
			this.telInfo[0] = "OK";
			logMessage("TEL WinTCS connected.");
			retCode = SUCCESS;

			// Display status
			displayTelescopeStatus();    			

			// store
			this.tel = telWorker;
		}
		else {
			lastActionResultDescription = "Failed to connect to TEL. Error status = " + connectRet;
			logMessage(lastActionResultDescription);
			this.telInfo[0] = "ERR";
			retCode = FAILURE;

			// display status
			displayTelescopeStatus();    			
			// clear reference
			this.tel = null;
		}

		return retCode;
	}


	/**
	 * display the telescope check status.
	 */
	private void displayTelescopeStatus() {
		if(this.gui != null) {
			this.gui.updateStarterComponent_Tel(telInfo, telCoords, telStatL, telStatH, telStatLH);
		}		
	}


	/**
	 * Test the STAT command of the telescope 
	 */
	public int testStatCommand() {

		logMessage("Checking STAT command...");

		// check for null worker
		if(tel == null)  {
			lastActionResultDescription = "No TEL worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// update user
		this.telInfo[7] = "checking";
		displayTelescopeStatus();    			
		TelescopeStatus statFlags = null;

		// test
		int statRet = tel.testStatCommand();

		// check results
		if(statRet != SUCCESS){
			logMessage("TEL STAT test failed." + tel.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.TEL.name(), "ERR");
			}
			this.telInfo[7] = "ERR";
			displayTelescopeStatus();    			

			tel.close();
			retCode = FAILURE;
		}
		else {
			// get flags from STAT
			statFlags = tel.retrieveStatus();
			this.telInfo[7] = "OK";
			this.telInfo[9] = getInitStatusString(statFlags);
			this.telInfo[10] = getDomeStatusString(statFlags);
			this.telStatL = convertStatLFlags(statFlags);
			this.telStatH = convertStatHFlags(statFlags);
			this.telStatLH = convertStatLHFlags(statFlags);

			displayTelescopeStatus();
			// Only the STAT test checks the flags. The flags are displayed first, so the GUI shows
			// them even when the check then fails and the worker is closed.
			boolean checkOK = checkStatusFlags(statFlags); 
			if(checkOK) {
				logMessage("TEL STAT test successful." + tel.getMessage());
				retCode = SUCCESS;
			}
			else {
				tel.close();
				retCode = FAILURE;
			}
		}

		return retCode;
	}


	/**
	 * Test the COMNO command of the telescope 
	 */
	public int testComnoCommand() {

		logMessage("Checking COMNO command...");

		// check for null worker
		if(tel == null)  {
			lastActionResultDescription = "No TEL worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// update user
		this.telInfo[8] = "checking";
		displayTelescopeStatus();    			
		TelescopeStatus statFlags = null;

		// test
		int comnoRet = tel.testComnoCommand();

		// check results
		if(comnoRet != SUCCESS){
			logMessage("TEL COMNO test failed." + tel.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.TEL.name(), "ERR");
			}
			this.telInfo[8] = "ERR";
			displayTelescopeStatus();    			

			tel.close();
			retCode = FAILURE;
		}
		else {
			// COMNO does not read coordinates, so telCoords keep whatever an earlier test or the
			// placeholders left there.
			statFlags = tel.retrieveStatus();
			logMessage("TEL COMNO test successful." + tel.getMessage());
			this.telInfo[8] = "OK";
			this.telInfo[9] = getInitStatusString(statFlags);
			this.telInfo[10] = getDomeStatusString(statFlags);
			this.telStatL = convertStatLFlags(statFlags);
			this.telStatH = convertStatHFlags(statFlags);
			this.telStatLH = convertStatLHFlags(statFlags);                        

			displayTelescopeStatus();
			retCode = SUCCESS;
		}

		return retCode;
	}


	/**
	 * Test the COORDS command of the telescope 
	 */
	public int testCoordsCommand() {

		logMessage("Checking COORDS command...");

		// check for null worker
		if(tel == null)  {
			lastActionResultDescription = "No TEL worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// update user
		this.telInfo[6] = "checking";
		displayTelescopeStatus();    			
		TelescopeStatus statFlags = null;

		// test
		int coordsRet = tel.testCoordsCommand();

		// check results
		if(coordsRet != SUCCESS){
			logMessage("TEL COORDS test failed." + tel.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.TEL.name(), "ERR");
			}
			this.telInfo[6] = "ERR";
			displayTelescopeStatus();    			

			tel.close();
			retCode = FAILURE;
		}
		else {
			// get flags from STAT
			statFlags = tel.retrieveStatus();

			// get telescope coords
			TelescopeCoords coords = tel.retrieveCoords();

			// display success
			logMessage("TEL COORDS test successful." + tel.getMessage());
			this.telInfo[6] = "OK";
			this.telInfo[9] = getInitStatusString(statFlags);
			this.telInfo[10] = getDomeStatusString(statFlags);
			this.telCoords = convertCoordsValues(coords);
			this.telStatL = convertStatLFlags(statFlags);
			this.telStatH = convertStatHFlags(statFlags);
			this.telStatLH = convertStatLHFlags(statFlags);                        

			displayTelescopeStatus();
			retCode = SUCCESS;
		}

		return retCode;
	}


	/**
	 * Test the SLEW command of the telescope 
	 */
	public int testSlewCommand() {

		logMessage("Checking SLEW command...");

		// check for null worker
		if(tel == null)  {
			lastActionResultDescription = "No TEL worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// update user
		this.telInfo[2] = "checking";
		displayTelescopeStatus();    			
		TelescopeStatus statFlags = null;

		// test
		int slewRet = tel.testSlewCommand();

		// check results
		if(slewRet != SUCCESS){
			logMessage("TEL SLEW test failed." + tel.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.TEL.name(), "ERR");
			}
			this.telInfo[2] = "ERR";
			displayTelescopeStatus();    			

			tel.close();
			retCode = FAILURE;
		}
		else {
			// get flags from STAT
			statFlags = tel.retrieveStatus();

			// get telescope coords
			TelescopeCoords coords = tel.retrieveCoords();

			// display success
			logMessage("TEL SLEW test successful." + tel.getMessage());
			this.telInfo[2] = "OK";
			this.telInfo[9] = getInitStatusString(statFlags);
			this.telInfo[10] = getDomeStatusString(statFlags);
			this.telCoords = convertCoordsValues(coords);
			this.telStatL = convertStatLFlags(statFlags);
			this.telStatH = convertStatHFlags(statFlags);
			this.telStatLH = convertStatLHFlags(statFlags);                        

			displayTelescopeStatus();
			retCode = SUCCESS;
		}

		return retCode;
	}


	/**
	 * Test the GO command of the telescope. 
	 */
	public int testGoCommand() {
		logMessage("Checking GO command...");

		// check for null worker
		if(tel == null)  {
			lastActionResultDescription = "No TEL worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;
		TelescopeStatus statFlags = null;

		// update user
		this.telInfo[3] = "checking";
		displayTelescopeStatus();    			

		// test
		int goRet = tel.testGoCommand();

		// check results
		if(goRet != SUCCESS){
			logMessage("TEL GO test failed." + tel.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.TEL.name(), "ERR");
			}
			this.telInfo[3] = "ERR";
			displayTelescopeStatus();    			

			tel.close();
			retCode = FAILURE;
		}
		else {
			// get flags from STAT
			statFlags = tel.retrieveStatus();

			// get telescope coords
			TelescopeCoords coords = tel.retrieveCoords();

			// display success
			logMessage("TEL GO test successful." + tel.getMessage());
			this.telInfo[3] = "OK";
			this.telInfo[9] = getInitStatusString(statFlags);
			this.telInfo[10] = getDomeStatusString(statFlags);
			this.telCoords = convertCoordsValues(coords);
			this.telStatL = convertStatLFlags(statFlags);
			this.telStatH = convertStatHFlags(statFlags);
			this.telStatLH = convertStatLHFlags(statFlags);                        

			displayTelescopeStatus();
			retCode = SUCCESS;
		}

		return retCode;
	}


	/**
	 * Test the STOP command of the telescope 
	 */
	public int testStopCommand() {
		logMessage("Checking STOP command...");

		// check for null worker
		if(tel == null)  {
			lastActionResultDescription = "No TEL worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;
		TelescopeStatus statFlags = null;

		// update user
		this.telInfo[4] = "checking";
		displayTelescopeStatus();    			

		// test
		int stopRet = tel.testStopCommand();

		// check results
		if(stopRet != SUCCESS){
			logMessage("TEL STOP test failed." + tel.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.TEL.name(), "ERR");
			}
			this.telInfo[4] = "ERR";
			displayTelescopeStatus();    			

			tel.close();
			retCode = FAILURE;
		}
		else {
			// get flags from STAT
			statFlags = tel.retrieveStatus();

			// get telescope coords
			TelescopeCoords coords = tel.retrieveCoords();

			// display success
			logMessage("TEL STOP test successful." + tel.getMessage());
			this.telInfo[4] = "OK";
			this.telInfo[9] = getInitStatusString(statFlags);
			this.telInfo[10] = getDomeStatusString(statFlags);
			this.telCoords = convertCoordsValues(coords);
			this.telStatL = convertStatLFlags(statFlags);
			this.telStatH = convertStatHFlags(statFlags);
			this.telStatLH = convertStatLHFlags(statFlags);                        

			displayTelescopeStatus();
			retCode = SUCCESS;
		}

		return retCode;
	}


	/**
	 * Test the TRACK command of the telescope 
	 */
	public int testTrackCommand() {

		logMessage("Checking TRACK command...");

		// check for null worker
		if(tel == null)  {
			lastActionResultDescription = "No TEL worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;
		TelescopeStatus statFlags = null;

		// update user
		this.telInfo[5] = "checking";
		displayTelescopeStatus();    			

		// the TRACK command itself is not sent; the check always reports success
		return 0;
	}


	/**
	 * Check status flags
	 * 
	 * Check if the flags required for observation have the correct values.
	 * A closed mirror door is only reported as a warning.
	 *   
	 * @param statusFlags    the array of requested flags 
	 */
	private boolean checkStatusFlags(TelescopeStatus statusFlags) {

		// Every condition is evaluated with no early return, so each failing flag gets its own log
		// line.
		boolean OK = true;		/** flag that indicates success */

		if(statusFlags.initialized == false) {
			logMessage("INIT error: initialized status flag is OFF");
			OK = false;
		}

		if(statusFlags.auxTrackRate == true) {
			logMessage("INIT error: auxiliary track rate is ON");
			OK = false;
		}

		if(statusFlags.track == false) {
			logMessage("INIT error: tracking is OFF");
			OK = false;
		}

		if(statusFlags.rateCorr == false) {
			logMessage("INIT error: rate correction is OFF");
			OK = false;
		}

		// A closed mirror door never makes the check fail; it is only logged.
		if(statusFlags.mirrorDoorsOpen == false) {
			logMessage("INIT Warning: mirror doors are OFF");
		}		

		return OK;
	}


	/** 
	 * Convert L flags to string display markers
	 * 
	 *   S:: 1  2  3  4  5  6  7  8
	 */
	private String[] convertStatLFlags(TelescopeStatus flags) {

		// Index i is marker i+1 in the "S:: 1 ... 8" header; the order must match the GUI columns.
		String[] labels = new String[8];

		// INITIALIZED
		if(flags.initialized) {
			labels[0] = "1  "; 
		}
		else {
			labels[0] = "0  "; 			
		}

		// GUIDE 
		if(flags.guide) {
			labels[1] = "1  "; 
		}
		else {
			labels[1] = "0  "; 			
		}

		// TRACK 
		if(flags.track) {
			labels[2] = "1  "; 
		}
		else {
			labels[2] = "0  "; 			
		}

		// SLEW ENABLED 
		if(flags.slewEnabled) {
			labels[3] = "1  "; 
		}
		else {
			labels[3] = "0  "; 			
		}

		// DOME 
		if(flags.dome) {
			labels[4] = "1  "; 
		}
		else {
			labels[4] = "0  "; 			
		}

		// LIMIT APPROACHING 
		if(flags.limitApproaching) {
			labels[5] = "1  "; 
		}
		else {
			labels[5] = "0  "; 			
		}

		// FINAL LIMIT 
		if(flags.finalLimit) {
			labels[6] = "1  "; 
		}
		else {
			labels[6] = "0  "; 			
		}

		// SLEWING 
		if(flags.slewing) {
			labels[7] = "1  "; 
		}
		else {
			labels[7] = "0  "; 			
		}

		return labels;
	}


	/**
	 * convert H flags to string display markers
	 * 
	 *   H:: 1  2  3  4  5  6  7  8 
	 */
	private String[] convertStatHFlags(TelescopeStatus flags) {

		// Index i is marker i+1 in the "H:: 1 ... 8" header.
		String[] labels = new String[8];

		// SETTING
		if(flags.setting) {
			labels[0] = "1  "; 
		}
		else {
			labels[0] = "0  "; 			
		}

		// TRAILING 
		if(flags.trailing) {
			labels[1] = "1  "; 
		}
		else {
			labels[1] = "0  "; 			
		}

		// DOME MOVING 
		if(flags.domeMoving) {
			labels[2] = "1  "; 
		}
		else {
			labels[2] = "0  "; 			
		}

		// DOME OK 
		if(flags.domeOK) {
			labels[3] = "1  "; 
		}
		else {
			labels[3] = "0  "; 			
		}

		// TARGET OUT OF RANGE 
		if(flags.targetOutOfRange) {
			labels[4] = "1  "; 
		}
		else {
			labels[4] = "0  "; 			
		}

		// COSDEC 
		if(flags.cosdec) {
			labels[5] = "1  "; 
		}
		else {
			labels[5] = "0  "; 			
		}

		// RATE CORRECTION ENABLED 
		if(flags.rateCorr) {
			labels[6] = "1  "; 
		}
		else {
			labels[6] = "0  "; 			
		}

		// DRIVES 
		if(flags.drives) {
			labels[7] = "1  "; 
		}
		else {
			labels[7] = "0  "; 			
		}

		return labels;
	}


	/** 
	 * Convert LH flags to string display markers
	 * 
	 *   LH:: 1  2  3  4  5  6  7  8
	 */
	private String[] convertStatLHFlags(TelescopeStatus flags) {

		// Index i is marker i+1 in the "LH:: 1 ... 8" header.
		String[] labels = new String[8];

		// DOOR 
		if(flags.mirrorDoorsOpen) {
			labels[0] = "1  "; 
		}
		else {
			labels[0] = "0  "; 			
		}

		// DOME 
		if(flags.domeTrackOrFree) {
			labels[1] = "1  "; 
		}
		else {
			labels[1] = "0  "; 			
		}

		// NORTH 
		if(flags.north) {
			labels[2] = "1  "; 
		}
		else {
			labels[2] = "0  "; 			
		}

		// SOUTH 
		if(flags.south) {
			labels[3] = "1  "; 
		}
		else {
			labels[3] = "0  "; 			
		}

		// EAST 
		if(flags.east) {
			labels[4] = "1  "; 
		}
		else {
			labels[4] = "0  "; 			
		}

		// WEST 
		if(flags.west) {
			labels[5] = "1  "; 
		}
		else {
			labels[5] = "0  "; 			
		}

		// NEXT OBJECT ACTIVE 
		if(flags.nextObjectActive) {
			labels[6] = "1  "; 
		}
		else {
			labels[6] = "0  "; 			
		}

		// AUX TRACK RATE ENABLED 
		if(flags.auxTrackRate) {
			labels[7] = "1  "; 
		}
		else {
			labels[7] = "0  "; 			
		}

		return labels;
	}


	/**
	 * Convert the coordinate and timing values to labels 
	 */
	private String[] convertCoordsValues(TelescopeCoords val) {

		String[] str = new String[8];

		// HA  H
		str[0] = new HourAngle(val.HA).toStringSemicolon();

		// RA  H    
		str[1] = new RightAscension(val.RA,false).toStringSemicolon();

		// DEC    
		str[2] = new Declination(val.DEC).toStringSemicolon();

		// EPOCH    
		str[3] = String.format(Locale.ENGLISH, "%6.1f" ,val.epoch);

		// airmass    
		str[4] = String.format(Locale.ENGLISH, "%6.4f" ,val.airmass);

		// SIDEREAL   
		str[5] = new RightAscension(val.siderealTime,false).toStringSemicolon();

		// UT    
		str[6] = new RightAscension(val.universalTime,false).toStringSemicolon();

		// year    
		str[7] = String.format(Locale.ENGLISH, "%10.5f " ,val.year);

		return str;
	}


	/**
	 * Return a string that represents the state of the dome 
	 */
	private String getDomeStatusString(TelescopeStatus status) {
		// All three dome flags must be set for OK. Any of them missing gives WRN, never ERR.
		boolean OK = true;

		if(status.dome == false) {
			OK = false;
		}		
		if(status.domeOK == false) {
			OK = false;
		}
		if(status.domeTrackOrFree == false) {
			OK = false;
		}		

		if(OK) {
			return "OK";
		}
		else {
			return "WRN";
		}		
	}


	/**
	 * Return a string that represents the state of the telescope init requirements  
	 */
	private String getInitStatusString(TelescopeStatus status) {
		// These criteria must stay in step with checkStatusFlags: ERR for any failing flag, and
		// WRN only when everything else passes but the mirror doors are closed.
		boolean OK = true;

		if(status.initialized == false) {
			OK = false;
		}		

		if(status.track == false) {
			OK = false;
		}

		if(status.auxTrackRate == true) {
			OK = false;
		}		

		if(status.rateCorr == false) {
			OK = false;
		}	

		if(OK) {
			if(status.mirrorDoorsOpen == false) {
				return "WRN";
			}
			else {
				return "OK";				
			}
		}
		else {
			return "ERR";
		}		
	}


	/**
	 * Return the generated telescope worker object
	 * 
	 * After getting the worker the reference is forgotten
	 * 
	 * to be used only if the initialization has succeeded
	 * 
	 * 
	 * @return the telescope worker object
	 */
	public TelWorker getTelWorker() {
		TelWorker obj = this.tel;
		this.tel = null;
		return obj;
	}


	//
	//  Camera
	////////////////////////////////////////


	/**
	 * Perform a sequence of checks of the Andor Zyla camera.  
	 */
	public int initialiseAndorZyla_Neliota() {

		// The steps run in a fixed order and stop at the first code other than SUCCESS, which is
		// returned as is (NULL_COMP, COMP_UPDATE_ERROR or FAILURE). Each failing step has already
		// closed the camera, so nothing is closed here.
		int logStatus = UNRESOLVED_ERROR; 

		// initialise
		logStatus = initialiseCameraWorker();
		if(logStatus != SUCCESS) {
			return logStatus;
		}		

		// open
		logStatus = openAndorZyla(); 
		if(logStatus != SUCCESS) {
			return logStatus;
		}		

		logStatus = updateAndorZylaStatus();
		if(logStatus != SUCCESS) {
			return logStatus;
		}		

		// setting features
		logStatus = testAndorZylaNeliotaSetting(); 
		if(logStatus != SUCCESS) {
			return logStatus;
		}		

		logStatus = testAndorZylaAcquisitionSetup(); 
		if(logStatus != SUCCESS) {
			return logStatus;
		}		

		logStatus = testAndorZylaRecording();
		if(logStatus != SUCCESS) {
			return logStatus;
		}		

		logStatus = testAndorZylaAcquisition();
		if(logStatus != SUCCESS) {
			return logStatus;
		}		

		// 0 is the same value as SUCCESS.
		return 0;
	}


	/**
	 * Test the connection with the camera
	 * 
	 * Create new CamWorker 
	 */
	public int initialiseCameraWorker() {

		// init check outputs
		initCameraLabels();

		// connect
		CamWorker camWorker = new CamWorker();
		int connectRet = camWorker.initialise();
		if(connectRet == SUCCESS) {
			lastActionResultDescription = "Connected to CAM successfully.";
			logMessage(lastActionResultDescription);
			this.cam = camWorker;
			return SUCCESS;
		}					
		else {
			lastActionResultDescription = "Failed to connect to CAM. Error status = " + connectRet + " :" + camWorker.getCodeString(connectRet);
			logMessage(lastActionResultDescription);
			// clear reference
			this.cam = null;
			return FAILURE;
		}
	}


	/**
	 * Open the camera system
	 * 
	 */
	public int openAndorZyla() {
		logMessage("Opening Camera System...");

		// check for null worker
		if(cam == null)  {
			lastActionResultDescription = "No CAM worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// initialise
		int openRet = cam.openCameraSystem();

		if(openRet == SUCCESS) {
			// fill sections of the status array
			String strEmpty = "          ";
			// Entries 0 and 4 hold the open state of the RED and NIR cameras, matching the layout
			// of camInfo.
			String[] strCamCheckOutp = { "OK",
					strEmpty,
					strEmpty,
					strEmpty,
					"OK",
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty
			};
			this.camInfo = strCamCheckOutp;

			// display
			if(gui != null) {    				
				gui.updateStarterComponent_Cam(camInfo, null, null);    				
			}
			
			logMessage("CAM R open.");
			logMessage("CAM I open.");
			retCode = SUCCESS;
		}					
		else {
			// fill sections of the status array
			String strEmpty = "          ";
			String[] strCamCheckOutp = { "NO",
					strEmpty,
					strEmpty,
					strEmpty,
					"NO",
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty,
					strEmpty
			};
			this.camInfo = strCamCheckOutp;

			// display
			logMessage("CAM system could not be opened: " + cam.getMessage());
			if(gui != null) {
				gui.updateStarterComponent_Cam(camInfo, null, null);    				
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}
			// On failure only the connection is closed here; the camera system was never opened.
			cam.closeConnection();
			retCode = FAILURE;
		}

		// ask and then start the cooling system
		boolean cooling = NeliotaGUI.isConfirmed("Opening camera system", "Start the cooling?");
		if(cooling == true && openRet == SUCCESS) {
        	int coolRet = cam.startCoolingSystem();

        	if(coolRet == SUCCESS) {
    			// fill sections of the status array
    			String strEmpty = "          ";
    			// The whole array is rebuilt, which clears the serial, temperature and format
    			// entries written by any earlier status update.
    			String[] strCamCheckOutp = { "OK",
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					"OK",
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty
    			};
    			this.camInfo = strCamCheckOutp;

    			// display
    			if(gui != null) {    				
    				gui.updateStarterComponent_Cam(camInfo, null, null);    				
    			}
    			logMessage("CAM cooling system started.");
    			// On this path the cooling result decides the return code, so a cooling failure
    			// turns an open success into FAILURE.
    			retCode = SUCCESS;
        	}					
    		else {
    			// fill sections of the status array
    			String strEmpty = "          ";
    			String[] strCamCheckOutp = { "ERR",
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					"ERR",
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty,
    					strEmpty
    			};
    			this.camInfo = strCamCheckOutp;

    			// display
    			logMessage("CAM cooling system could not start: " + cam.getMessage());
    			if(gui != null) {
    				gui.updateStarterComponent_Cam(camInfo, null, null);    				
    				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
    			}
    			cam.closeConnection();
    			retCode = FAILURE;
    		}
		}
		else {
			logMessage("Cooling is skipped.");			
		}

		return retCode;
	}


	

	/**
	 * Update the status of the camera
	 * 
	 */
	public int updateAndorZylaStatus() {
		logMessage("Testing Camera Update...");

		// check for null worker
		if(cam == null)  {
			lastActionResultDescription = "No CAM worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// update status
		int statRet = cam.updateStatus();
		if(statRet != SUCCESS){
			logMessage("CAM status update failed: " + cam.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}
			// The camera system is closed before the connection, the same order used on every
			// failure path.
			cam.closeCameraSystem();
			cam.closeConnection();
			return COMP_UPDATE_ERROR;
		}

		// Both a successful status update and a non-empty camera list are needed before the
		// per-filter lookups are trusted.
		ArrayList<CameraStatus> stat = cam.getCameraStatus(); 
		if((stat != null) && (stat.size() > 0) ) {

			// get the stat of the two separate cameras used
			CameraStatus statR = cam.getCameraStatusByFilter("RED");
			CameraStatus statI = cam.getCameraStatusByFilter("NIR");

			CameraStatus common = null;

			// fill the output for the R camera
			if(statR == null) {
				// one of the camera cannot be found
				logMessage("CAM RED camera status could not be found.");
				if(gui != null) {
					gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
				}
			} 
			else {
				common = statR;
				// These writes change the existing camInfo in place, so the open-state entries at
				// 0 and 4 are kept.
				camInfo[1] = new String(statR.serial);
				camInfo[3] = String.format(Locale.ENGLISH, "%.1f", statR.temperature);

				// check if the camera serial or id indicate a simulated operation
				setCameraSimulatedFlag(statR);
			}

			// fill the output for the I camera
			if(statI == null) {
				// one of the camera cannot be found
				logMessage("CAM NIR camera status could not be found.");
				if(gui != null) {
					gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
				}
			} 
			else {
				// When both cameras are found, the NIR status is the one that fills the shared
				// fields below, because it is assigned last.
				common = statI;
				camInfo[5] = new String(statI.serial);
				camInfo[7] = String.format(Locale.ENGLISH, "%.1f", statI.temperature);

				// check if the camera serial or id indicate a simulated operation
				setCameraSimulatedFlag(statI);
			}

			// At least one of the two cameras must be found. One missing camera only marks the
			// component ERR and still lets this method return SUCCESS.
			if(common == null) {
				cam.closeCameraSystem();
				cam.closeConnection();
				return COMP_UPDATE_ERROR;
			}

			// fill the additional, common output 
			camInfo[8] = CameraStatus.pixelEncodingStr(common.pixelEncoding);  
			camInfo[9] = CameraStatus.binningStr(common.binning);
			camInfo[10] = new String(common.width + "x" + common.height);
			camInfo[11] = String.format(Locale.ENGLISH, "%.2f", common.frameRate);
			camInfo[12] = String.format(Locale.ENGLISH, "%.3f", common.exposureTime);

			// metadata    
			if(common.metadataEnabled) {
				camInfo[13] = "OK";
			}
			else {
				camInfo[13] = "NO";
			}

			// timestamp    
			if(common.timestampEnabled) {
				camInfo[14] = "OK";
			}
			else {
				camInfo[14] = "NO";
			}

			logMessage("CAM status update successful.");

			// display
			if(gui != null) {
				gui.updateStarterComponent_Cam(camInfo, null, null);
			}
			retCode = SUCCESS;
		}
		else {
			logMessage("CAM system does not have any camera open.");
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}
			cam.closeCameraSystem();
			cam.closeConnection();
			return COMP_UPDATE_ERROR;
		}		

		return retCode;
	}
	
	
	/** 
	 * Check the information of this camera about being real or simulated
	 * 
	 * Set the attribute of the CamWorker about this. A serial starting with "SFT" marks
	 * a simulated camera. 
	 */
	private void setCameraSimulatedFlag (CameraStatus stat) {
    	if(stat.serial.startsWith("SFT")) {
    		cam.setSimulated(true);
    	}
    	else {
    		cam.setSimulated(false);    		
    	}		
	}


	/**
	 * Test the setting of features on the camera.
	 * 
	 */
	public int testAndorZylaNeliotaSetting() {
		logMessage("Testing Camera Setting...");

		// check for null worker
		if(cam == null)  {
			lastActionResultDescription = "No CAM worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// set frame rate
		double frameRate = 20;
		int frameRateRet = cam.setFrameRate(frameRate);

		if(frameRateRet != SUCCESS) {
			logMessage("CAM system frame rate could not be set to " + frameRate + " : " + cam.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}
			cam.closeCameraSystem();
			cam.closeConnection();
			return FAILURE;
		} 
		else {
			logMessage("CAM system frame rate was set to " + frameRate);
		}         

		// update display
		retCode = updateAndorZylaStatus();
		if(retCode != SUCCESS) {
			return retCode;
		}


		// set exposure time
		double expTime = 0.039;
		int expTimeRet = cam.setExposureTime(expTime);

		if(expTimeRet != SUCCESS) {
			logMessage("CAM system exposure time could not be set to " + expTime + " : " + cam.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}
			cam.closeCameraSystem();
			cam.closeConnection();
			return FAILURE;
		} 
		else {
			logMessage("CAM system exposure time was set to " + expTime);
		}   	

		// update display
		retCode = updateAndorZylaStatus();
		if(retCode != SUCCESS) {
			return retCode;
		}

		logMessage("Setting test PASSED.");
		return SUCCESS;
	}
	
	
	
	/**
	 * Test the setup of the camera for the needs of NELIOTA observations
	 * 
	 */
	public int testAndorZylaAcquisitionSetup() {
		logMessage("Testing Camera Acquisition setup...");

		// check for null worker
		if(cam == null)  {
			lastActionResultDescription = "No CAM worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		// setup
		int setupRet = cam.setupAcquisition();

		if(setupRet != SUCCESS) {
			// fill the acquisition setup info
			this.camInfo[2] = "ERR";
			// Entries 2 and 6 are the acquisition setup cells of the RED and NIR cameras.
			this.camInfo[6] = "ERR";			

			// display
			logMessage("CAM system could not be setup for NELIOTA observations: " + cam.getMessage());
			if(gui != null) {
				gui.updateStarterComponent_Cam(camInfo, null, null);    				
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}

			// close
			cam.closeCameraSystem();
			cam.closeConnection();
			return FAILURE;
		} 

		// update display and return
		return updateAndorZylaStatus();
	}
	
	
	
	/**
	 * Test the camera recording capabilities
	 * 
	 * Test that the frames acquired can be recorded properly. 
	 */
	public int testAndorZylaRecording() {
		logMessage("Testing Camera Recording...");

		// check for null worker
		if(cam == null)  {
			lastActionResultDescription = "No CAM worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// clear directory
		// use test directories on the L: and M: drives if both drives exist, otherwise write to the C: drive
		String root = ""; 
		String testDirectory_R = "";
		String testDirectory_I = "";

		File driveL = new File("L:/");
		File driveM = new File("M:/");
		// Both L: and M: must exist to split RED and NIR across them; otherwise both directories
		// go on C:.
		if(driveL.exists()  && (driveM.exists())) {
			testDirectory_R = "L:/ObsTest/camInitTest/R/";
			testDirectory_I = "M:/ObsTest/camInitTest/I/";
		}
		else {
			testDirectory_R = "C:/ObsTest/camInitTest/R/";
			testDirectory_I = "C:/ObsTest/camInitTest/I/";
		}        	

		// clear testing file
		cam.clearTestProducts(testDirectory_R, testDirectory_I);

		// test
		int recRet = cam.testCameraAcquisition(testDirectory_R, testDirectory_I);

		if(recRet != SUCCESS) {
			logMessage("CAM could not acquire and/or record frames : " + cam.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}
			cam.closeCameraSystem();
			cam.closeConnection();
			retCode = FAILURE;
		} 
		else {
			logMessage("CAM single acquisition test successful. " + cam.getMessage());
			retCode = SUCCESS;
		}

		return retCode;
	}
	

	/**
	 * Test the camera acquisition capabilities
	 * 
	 * Start the acquisition with the frames display, wait for some seconds and stop it. 
	 */
	public int testAndorZylaAcquisition() {
		logMessage("Testing Camera Acquisition...");

		// check for null worker
		if(cam == null)  {
			lastActionResultDescription = "No CAM worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		// prepare display
		int initDisplayRet = cam.initialiseCameraDisplay();

		// A display that cannot be set up is only a warning; the acquisition test still goes ahead
		// without it.
		if(initDisplayRet != SUCCESS) {
			logMessage("CAM could not setup the frames display.");
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "WRN");
			}
		}
		else {
			cam.displayNewFrames();

			logMessage("CAM setup frames display successful.");
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "OK");
			}
		}

		// start acquiring
		logMessage("Starting acquisition...");
		int startAcqRet = cam.startCameraAcquisition();

		if(startAcqRet != SUCCESS) {
			logMessage("CAM could not start acquisition : " + cam.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}
			cam.closeCameraSystem();
			cam.closeConnection();
			return FAILURE;
		}

		// pause a bit
        int sec = 10;
        logMessage("Success. Waiting for " + sec + " seconds...");
        
        try {
            // 10 seconds becomes 10 * 1000 = 10000 ms. An interrupt only cuts the wait short; the
            // stop below still runs, so the acquisition is never left running.
            Thread.sleep(sec*1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
		// stop
		logMessage("Stopping the acquisition...");
		int stopAcqRet = cam.stopCameraAcquisition();

		if(stopAcqRet != SUCCESS) {
			logMessage("CAM could not stop acquisition : " + cam.getMessage());
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.CAM.name(), "ERR");
			}
			cam.closeCameraSystem();
			cam.closeConnection();
			return FAILURE;
		}

		logMessage("Stopped successfully.");
		return SUCCESS;
	}


	/**
	 * Return the generated camera worker object
	 * 
	 * After getting the worker the reference is forgotten
	 * 
	 * to be used only if the initialization has succeeded
	 *  
	 */
	public CamWorker getCamWorker() {
		CamWorker obj = this.cam;
		this.cam = null;

		// Handing over the worker marks acquisition setup as OK for both cameras; a setup failure
		// sets ERR at the same positions.
		this.camInfo[2] = "OK";
		this.camInfo[6] = "OK";			

		if(gui != null) {
			gui.updateStarterComponent_Cam(camInfo, null, null);
		}
		
		return obj;
	}


	//
	//  Odroid storage
	/////////////////////////////////////


	/**
	 * Create a STO worker and load it with properties
	 * 
	 */
	public int initialiseStorage() {
		// A null path means no storage worker is created and this returns FAILURE.
		String path = ObsSys.getStorageProperties();
		if (path != null) {
			OdStoWorker odStoWorker = new OdStoWorker(path);
			if (odStoWorker.propertiesLoaded()) {
				lastActionResultDescription = "Storage worker initialised successfully";
				logMessage(lastActionResultDescription);
				this.sto = odStoWorker;
				return SUCCESS;
			}
			else {
				lastActionResultDescription = odStoWorker.getMessage();
				logMessage(lastActionResultDescription);
				this.sto = null;
				return FAILURE;
			}
		}
		else {
			lastActionResultDescription = "The path to the properties file for the storage worker could not be found. Please check the files in the configuration directory.";
			logMessage(lastActionResultDescription);
			this.sto = null;
			return FAILURE;
		}		
	}


	/**
	 * Update the storage labels 
	 * 
	 * This method updates the status of the storage system, i.e the data it contains, and runs some checks
	 * over that data. This is done to prevent, for example, situations where there is not enough space left
	 * for a full observation.  
	 * 
	 * @param mode    the mode of observation for which to update. The operation mode for the Storage operations
	 *                is used and not the operation mode of the system in general 
	 */
	public int testStorage(int mode) {
		logMessage("Updating Storage...");

		// check for null worker
		if(sto == null)  {
			lastActionResultDescription = "No STO worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		String message = "Initialising for Operation Mode : ";
		// Mode 1 is REAL and mode 2 is TEST. Any other value is reported as NONE.
		if (mode == 1) {
			message = message + "REAL";    		    	
		}
		else if (mode == 2) {
			message = message + "TEST";
		}
		else {
			message = message +"NONE";
			lastActionResultDescription = new String(message);
			logMessage(lastActionResultDescription);

			if(gui != null) {
				String[] stoCheckStr = {"ERR", "", "", "", ""};
				gui.updateStarterComponent_Sto(stoCheckStr, null);
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.STO.name(), "ERR");			
				return FAILURE;        	
			}
		}


		boolean checkOK = sto.checkRootDirectoryAccessibility();
		if (checkOK) {

			// load all information of available space in an array
			// [0] : OK, ERR
			// [1] : directory
			// [2] : total space
			// [3] : usable space
			// [4] : maximum duration
			String root = "(" + new OperationMode(mode).getModeStr() + ") " + sto.getRootObservationDirectory(mode, OdStoWorker.Filter.RED);
			double usableR = sto.getObservationUsableSpace(mode, OdStoWorker.Filter.RED);
			double totalR = sto.getObservationTotalSpace(mode, OdStoWorker.Filter.RED);
			double minR = sto.getObservationMaximumDuration(mode, OdStoWorker.Filter.RED);

			double usableI = sto.getObservationUsableSpace(mode, OdStoWorker.Filter.NIR);
			double totalI = sto.getObservationTotalSpace(mode, OdStoWorker.Filter.NIR);
			double minI = sto.getObservationMaximumDuration(mode, OdStoWorker.Filter.NIR);

			String us = String.format(Locale.ENGLISH, "%.2f TB", usableR);
			String tot = String.format(Locale.ENGLISH, "%.2f TB", totalR);
			// The cast truncates, so a maximum duration of 95.8 shows as "~95 min".
			String m = String.format(Locale.ENGLISH, "%s%d%s", "~",(int)minR," min");

			String[] stoCheckStr = {"OK", root, tot, us, m};

			// create chart
			BufferedImage chartR = createUsableSpaceChart(new OperationMode(mode).getModeStr(), usableR, totalR);

			// Failing to load plans only downgrades the status to WRN; the method still returns
			// SUCCESS.
			boolean loadPlans = sto.loadExistingPlans(mode);
			logMessage(sto.getMessage());

			if(!loadPlans) {
				stoCheckStr[0] = "WRN";
				logMessage("STO storage system could not load observation plans: " + sto.getMessage());
				if(gui != null) {
					gui.updateStarterComponent_Sto(stoCheckStr, null);
					gui.updateComponentLabelStat(ObsSysController.COMP_NAME.STO.name(), "WRN");
				}
			}

			logMessage("STO storage system initialised.");

			// display result
			if(gui != null) {
				gui.updateStarterComponent_Sto(stoCheckStr, chartR);
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.STO.name(), "OK");
			}
			retCode = SUCCESS;

			// ask for maintenance if the usable space is low
			double perR = usableR / totalR;
			double perI = usableI / totalI;
			
			// 0.25 becomes thresPer = 25 for the message. For example, 0.5 TB usable out of 4 TB
			// gives 0.125, which triggers the prompt. Either filter being low is enough, even
			// though only RED figures are displayed.
			double thres = 0.25; // the threshold of usable space below which maintenance is invited
			int thresPer = (int)(thres * 100);
			
			if ((perR < thres) || (perI < thres)){
				String mess = "Usable space is below " + thresPer + "%. Open Storage Maintenance?";
				boolean maint = NeliotaGUI.isConfirmed("Low usable space", mess);
				if(maint == true) {
					logMessage("Opening storage maintenance.");				
					sto.openStorageMaintenance(mode);
				}
			}
		}
		else {
			String[] stoCheckStr = {"OK", "ERR", "        ", "       ", "        "};
			logMessage("STO storage system could not be initialised: " + sto.getMessage());

			if(gui != null) {
				gui.updateStarterComponent_Sto(stoCheckStr, null);
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.STO.name(), "ERR");
			}
			retCode = FAILURE;
		}

		return retCode;
	}


	/** 
	 * Create the usable space chart
	 * 
	 */
	private BufferedImage createUsableSpaceChart (String modeStr, double usable, double total) {
		// A usable value above the total would give a negative "Used" slice, so no chart is made
		// and the GUI receives null.
		if(usable > total) {
			return null;
		}

		DefaultPieDataset dataset = new DefaultPieDataset();
		dataset.setValue("Usable",  new Double(usable) );
		dataset.setValue("Used", new Double(total-usable) );  

		String title = "usable VS used space for " + modeStr + " Observation";        	 
		JFreeChart chart = ChartFactory.createPieChart
				(title, dataset,true, true, false);

		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setNoDataMessage("No data available");
		plot.setCircular(false);
		plot.setLabelGap(0.02);        	 

		// set colors
		plot.setSectionPaint("Usable", Color.green);
		plot.setSectionPaint("Used", Color.red);

		// set background color
		chart.setBackgroundPaint(new Color(248, 248, 248));
		plot.setBackgroundPaint(new Color(248, 248, 248));

		BufferedImage graphImg = null;
		int width = 600;    /* Width of the image */
		int height = 200;   /* Height of the image */ 
		// Fixed 600 x 200 ARGB image. The chart is drawn into it, and the graphics context is
		// released with dispose().
		graphImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphImg.createGraphics(); 
		chart.draw(g, new Rectangle2D.Double(0, 0, width, height));
		g.dispose();        	

		return graphImg;
	}


	/**
	 * Return the generated storage worker object
	 * 
	 * After getting the worker the reference is forgotten
	 * 
	 * to be used only if the initialization has succeeded
	 *  
	 */
	public OdStoWorker getOdStoWorker() {
		OdStoWorker obj = this.sto;    	
		this.sto = null;

		return obj;
	}


	//
	//  Meteo Logger
	/////////////////////////////////////////////////////////////


	/**
	 * Do a connection test with the meteo machine.
	 * 
	 * If connection is successful and no errors occurred then save the connection
	 * to the attributes of this class
	 * 
	 */
	public int initialiseMeteo() {
		// connect
		MetLogger metLogger = new MetLogger();
		int connectRet = metLogger.connect(MetLogger.path);
		if(connectRet == SUCCESS) {
			lastActionResultDescription = "Connected to MET successfully.";
			logMessage(lastActionResultDescription);
			this.met = metLogger;
			return SUCCESS;
		}					
		else {
			lastActionResultDescription = "Failed to connect to MET: " + metLogger.getLastActionResponse() + " error code = " + connectRet;
			logMessage(lastActionResultDescription);
			// clear reference
			this.met = null;
			return FAILURE;
		}
	}


	/**
	 * Update the meteo check output with the latest environment data.
	 * 
	 */
	public int testMeteo() {
		logMessage("Updating Meteo...");

		// check for null worker
		if(met == null)  {
			lastActionResultDescription = "No MET worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// test
		MetInfo info = met.getInfo();

		// check results
		if(info != null){
			logMessage("MET environment data system checked");
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.MET.name(), "OK");			
			}

			// create nice update time
			TimePoint tpUpdate = new TimePoint(info.dateUpd, info.timeUpd);

			// display result
			String[] strMetCheckOutp = new String[6];			
			// Example formats: a temperature of 12.34 shows as "12.3 °C", and a humidity of 5.4
			// shows as "05 %" ("%%" prints a literal percent sign).
			strMetCheckOutp[0] = new String("OK");
			strMetCheckOutp[1] = String.format(Locale.ENGLISH, "%2.1f \u00b0C", info.temperature);
			strMetCheckOutp[2] = String.format(Locale.ENGLISH, "%02.0f %%", info.humidity);
			strMetCheckOutp[3] = String.format(Locale.ENGLISH, "%.1f km/h", info.windAvgSpeed);
			strMetCheckOutp[4] = info.getWindDirectionStr();
			strMetCheckOutp[5] = tpUpdate.toString();

			if(gui != null) {
				gui.updateStarterComponent_Met(strMetCheckOutp, null);
			}

			retCode = SUCCESS;
		}
		else {
			logMessage("MET could not get data.");
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.MET.name(), "WRN");			
			}			

			// display result
			String[] strMetCheckOutp = {"WRN", "", "", "", "",""};
			// On failure the six cells are cleared, with WRN in the status position.
			if(gui != null) {
				gui.updateStarterComponent_Met(strMetCheckOutp, null);
			}
			
			retCode = COMP_UPDATE_ERROR;
		}

		return retCode;
	}


	/**
	 * Return the meteo database logger.
	 * 
	 * After getting the logger reference the reference to it from inside the starter is forgotten
	 * 
	 * To be used only if the initialization has succeeded
	 * 
	 * @return the meteo database logger
	 */
	public MetLogger getMetLogger() {
		MetLogger obj = this.met;    
		this.met = null;

		return obj;
	}


	//
	//   GPS Time synchronisation component
	///////////////////////////////////////////


	/**
	 * Initialise the GPS time-synchronisation system 
	 */
	public int initialiseGPS() {
		TimeSyncer timeSyncer = new TimeSyncer();
		int initOK = timeSyncer.initialise();
		// 0 is the same value as SUCCESS.
		if (initOK == 0) {
			lastActionResultDescription = "Initialised Time Synchronisation checking component.";		
			logMessage(lastActionResultDescription);

			this.gps = timeSyncer; 
			return SUCCESS;
		}
		else {
			lastActionResultDescription = "Failed to initialise Time Synchronisation checking component: " + timeSyncer.getMessage();		
			logMessage(lastActionResultDescription);

			this.gps = null; 
			return FAILURE;
		}
	}


	/**
	 * Update the system time check with the latest status
	 * 
	 */
	public int testGps() {
		logMessage("Updating GPS...");

		// check for null worker
		if(gps == null)  {
			lastActionResultDescription = "No GPS worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}

		int retCode = UNRESOLVED_ERROR;

		// check results
		boolean updateOK = gps.update();
		// A successful update with failed synchronisation gives WRN on the label but FAILURE as
		// the return. A failed update gives ERR and COMP_UPDATE_ERROR.
		if(updateOK){                   
			// display result
			String[] strGpsCheckOutp = new String[7];
			strGpsCheckOutp[0] = new String("OK");
			strGpsCheckOutp[1] = new String (gps.getRefID());	

			strGpsCheckOutp[2] = Integer.toString(gps.getStratum());
			strGpsCheckOutp[3] = String.format(Locale.ENGLISH, "%.3f ms", gps.getDelay());
			strGpsCheckOutp[4] = String.format(Locale.ENGLISH, "%.3f ms", gps.getOffset());
			strGpsCheckOutp[6] = String.format(Locale.ENGLISH, "%.3f ms", gps.getJitter());

			// create graph
			BufferedImage graphImg = null;
			boolean graphDataOK = gps.prepareJitterGraph();
			// The graph is optional; without prepared data the GUI is given a null image.
			if(graphDataOK) {
				graphImg = gpsCreateJitterGraph(gps.jitterArray, gps.jitterArrayTimePoints);
			}                   

			// check for synchronisation
			boolean checkSync = gps.checkSynchronisation();
			if(checkSync){
				strGpsCheckOutp[5] = "OK";
				if(gui != null) {
					gui.updateComponentLabelStat(ObsSysController.COMP_NAME.GPS.name(), "OK");			
				}
				logMessage("GPS time-synchronisation system checked.");

				retCode = SUCCESS;                    	
			}
			else {
				strGpsCheckOutp[5] = "NO";
				if(gui != null) {
					gui.updateComponentLabelStat(ObsSysController.COMP_NAME.GPS.name(), "WRN");			
				}
				logMessage("GPS time-synchronisation system could not be checked: " + gps.getMessage());

				retCode = FAILURE;
			}

			if(gui != null) {
				gui.updateStarterComponent_Gps(strGpsCheckOutp, graphImg);
			}
		}
		else {
			if(gui != null) {
				gui.updateComponentLabelStat(ObsSysController.COMP_NAME.GPS.name(), "ERR");			
			}
			logMessage("Could not initialise GPS checking. " + gps.getMessage());

			// display result
			String[] strGpsCheckOutp = {"ERR", "", "", "", "", "", ""};
			if(gui != null) {
				gui.updateStarterComponent_Gps(strGpsCheckOutp, null);
			}

			retCode = COMP_UPDATE_ERROR;
		} 

		return retCode;
	}


	/** 
	 * Create the RMS jitter graph image 
	 */
	private BufferedImage gpsCreateJitterGraph(ArrayList<Double> jitter, ArrayList<TimePoint> timeArray) {

		// The null, empty and size-mismatch checks are needed because the loop below pairs jitter
		// and time entries by index.
		if ((jitter == null) || (timeArray == null)) {
			logMessage("Could not plot GPS RMS Jitter graph: missing data.");
			return null;
		}
		else if ((jitter.size() == 0) || (timeArray.size() == 0)) {
			logMessage("Could not plot GPS RMS Jitter graph: missing data.");
			return null;            
		}
		else if (jitter.size() != timeArray.size()) {
			logMessage("Could not plot GPS RMS Jitter graph: invalid data size.");
			return null;                        
		}


		TimeSeries  timeSeries = new TimeSeries("jitter"); // create data collection
		for(int i = 0; i < jitter.size(); i++){            	
			FullDate date = timeArray.get(i).date;
			FullTime time = timeArray.get(i).time;
			// Seconds are dropped, so each point is keyed by date, hour and minute only, in the
			// (minute, hour, day, month, year) order the Minute constructor takes.
			Minute m = new Minute(time.minute, time.hour, date.getDay(), date.getMonth(), date.getYear());
			// Points are placed per minute, so two samples in the same minute map to the same
			// period; JFreeChart rejects the duplicate with an exception, and it is skipped here,
			// so the first sample of that minute is the one plotted.
			try {                    	
				// Jitter is scaled by 1000 to match the "msec" title; for example, 0.0021 becomes
				// 2.1 on the chart.
				timeSeries.add(m, 1000 * jitter.get(i));
			}
			catch(Exception eee) {
				// points that cannot be added are skipped
			}
		}        

		// create collection
		TimeSeriesCollection timeSeriesColl = new TimeSeriesCollection();            
		timeSeriesColl.addSeries(timeSeries);            
		// set as dataset
		JFreeChart chart = ChartFactory.createTimeSeriesChart("RMS jitter (msec)", "time (LT)", "jitter", timeSeriesColl, true, true, false);

		// set background color
		chart.setBackgroundPaint(new Color(248, 248, 248));

		XYPlot plot = (XYPlot)chart.getPlot();
		plot.setBackgroundPaint(new Color(248, 248, 248));
		plot.setDomainGridlinePaint(Color.BLACK);
		plot.setRangeGridlinePaint(Color.BLACK);

		// chart renderer for points only
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		// Lines are hidden, so the series is drawn as separate points.
		renderer.setSeriesLinesVisible(0, false);

		// tics format
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());            

		BufferedImage graphImg = null;
		int width = 600;    /* Width of the image */
		int height = 200;   /* Height of the image */ 
		graphImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphImg.createGraphics(); 
		chart.draw(g, new Rectangle2D.Double(0, 0, width, height));
		g.dispose();        	

		return graphImg;
	}


	/**
	 * Return the time synchronisation component
	 * 
	 * After getting the component the reference is forgotten
	 * 
	 * to be used only if the initialization has succeeded 
	 */
	public TimeSyncer getTimeSyncer() {
		TimeSyncer obj = this.gps;
		this.gps = null;

		return obj;
	}
	

	/**
	 * get a new string with the description of the last action result
	 */
	public String getLastActionDescription() {
		// A new String is built from the stored description; the description is null until an
		// action has set it.
		return new String(lastActionResultDescription);
	}


	/**
	 * Initialise the telescope worker to be a mock instance
	 */
	public void initialiseTelescopeMock() {
		// The return code of initialise is not checked, so the mock is kept either way.
		this.tel = new MockTelWorker();
		
		this.tel.initialise();
	}

}
