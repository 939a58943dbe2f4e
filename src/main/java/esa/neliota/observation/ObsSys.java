/*
 * Starts the observation system and holds its shared state. main loads the system settings and
 * builds the Observer, Starter and Planner from the paths those settings name. It then shows the
 * controller window, and only after that creates the file logger and hands it to the window and
 * the components. The public static worker fields start null and are filled elsewhere;
 * closeSystems shuts the telescope and camera workers down in order and nulls them. It also serves
 * the UTC clock as TimePoint, date, time and Julian date, which MockTelWorker uses when it records
 * moves and reports coordinates.
 */
package esa.neliota.observation;

import esa.neliota.external.MultiLogger;
import esa.neliota.external.OdStoIF;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.internal.ObsPlanIF;
import esa.neliota.internal.ObservationPlan;
import esa.neliota.observation.gui.ObsSysController;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.TimePoint;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

public class ObsSys {
	public static Planner planner;
	public static Observer observer;

	public static Starter starter;
	public static TelWorker telWorker;
	public static CamWorker camWorker;
	public static MetLogger metLogger;

	public static OdStoWorker odStoWorker;
	public static TimeSyncer timeSyncer;
	private static ObsSysController controller;
	private static ObsSysProperties obsSysProperties;
	
	private static boolean testMode;
	
	private static MultiLogger logger;

	/**
	 * Site coordinates; SITE_LAT is the latitude passed to TelescopeCoords.HADec2AzAlt.
	 */
	public static final double SITE_LONG = 22.618611;
	public static final double SITE_LAT = 37.971944;
	public static final double SITE_ELEVATION = 930.;
	
	public static final double SITE_APERTURE_DIAMETER = 1200.;
    
    public static void main(String[] args) {
		// Must run first: the Observer and Planner constructors take their settings paths from the
		// result, and the logger later needs its paths too.
		obsSysProperties = loadSystemProperties();
		
    	observer = new Observer(obsSysProperties.observerPropertiesPath);
    	
    	starter = new Starter();
    	planner = new Planner(obsSysProperties.plannerPropertiesPath); 
    	
    	// Support objects
    	odStoWorker = null;
    	camWorker = null;
    	telWorker = null;
    	metLogger = null;
    	timeSyncer = null;
    	
    	// The window is built and shown on the event thread, as TelState does, and waited for:
    	try {
    		// invokeAndWait blocks until the window exists, so controller is set before
    		// assignDisplayLogger runs; if the event task throws, the error is only printed and
    		// controller may stay null.
    		EventQueue.invokeAndWait(new Runnable() {
    			public void run() {
    				controller = new ObsSysController();
    				controller.setVisible(true);
    			}
    		});
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	// Until this point logger is null, so any logMessage call made earlier is dropped.
    	attachLogger();
    	
    	logger.assignDisplayLogger(controller);
    	
    	starter.assignGuiController(controller);
    	
    	planner.attachLogger(logger);
    	observer.attachLogger(logger);
    	starter.assignLogger(logger);
    }

	private static ObsSysProperties loadSystemProperties() {
		File workingDirectory = new File(".");
		// Reads conf/obssys.properties under the working directory; a missing string key leaves
		// its field null.
		String obsSysPropertiesPath = workingDirectory.getAbsolutePath() + "/conf/obssys.properties";
		
		Properties propsFromFile = new Properties();
		ObsSysProperties obsProperties = null;

		InputStream input = null;

		try {
			input = new FileInputStream(obsSysPropertiesPath);
			propsFromFile.load(input);

			obsProperties = new ObsSysProperties();

			obsProperties.plannerPropertiesPath = propsFromFile.getProperty(ObsSysProperties.propertyName_PlannerPropertiesPath);
			obsProperties.storagePropertiesPath = propsFromFile.getProperty(ObsSysProperties.propertyName_StoragePropertiesPath);
			obsProperties.observerPropertiesPath = propsFromFile.getProperty(ObsSysProperties.propertyName_ObserverPropertiesPath);
			// A missing or non-numeric Timezone throws NumberFormatException, which neither catch
			// below handles, so it leaves this method.
			obsProperties.timeZone = Integer.parseInt(propsFromFile.getProperty(ObsSysProperties.propertyName_TimeZone));
			obsProperties.logFilePath = propsFromFile.getProperty(ObsSysProperties.propertyName_LogFilePath);
			obsProperties.loggerPropertiesPath = propsFromFile.getProperty(ObsSysProperties.propertyName_LoggerPropertiesPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,  "Could not find the system properties file. Creating and continuing with defaults...");
			
			obsProperties = setDefaultSystemProperties();
			saveSystemPropertiesFile(obsProperties);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,  "Could not load the system properties file properly. Continuing with defaults...");
			
			obsProperties = setDefaultSystemProperties();
		}
		
		return obsProperties;
	}
	
	private static ObsSysProperties setDefaultSystemProperties() {
		ObsSysProperties properties = new ObsSysProperties();
		// Defaults sit under the working directory: settings files in conf, the log in
		// logs/log.txt, and time zone 2.
		File workingDirectory = new File("");
		
		String confDirectory = workingDirectory.getAbsolutePath() + "/conf";
		
		properties.plannerPropertiesPath =confDirectory + "/planner.properties";
		properties.storagePropertiesPath = confDirectory + "/storage.properties";
		properties.observerPropertiesPath = confDirectory + "/observer.properties";
		properties.logFilePath = workingDirectory.getAbsolutePath() + "/logs/log.txt";
		properties.loggerPropertiesPath = confDirectory + "/log4j.properties";
		properties.timeZone = 2;
		
		return properties;
	}

	private static void saveSystemPropertiesFile(ObsSysProperties properties) {
	  	Properties props = null;
	  	OutputStream output = null;
	  	
	  	File workingDirectory = new File("");
	  	String obsSysPropertiesDir = workingDirectory.getAbsolutePath() + "/conf";
	  	
	  	File confDir = new File(obsSysPropertiesDir);
	  	// Creates conf, with any missing parents, before writing; if it cannot be created, the
	  	// stream open below fails and the dialog reports it.
	  	if (!confDir.exists() || !confDir.isDirectory()) {
			confDir.mkdirs();
		}
	  	String obsSysPropertiesPath = obsSysPropertiesDir + "/obssys.properties";
		
	  	try {
			output = new FileOutputStream(obsSysPropertiesPath);

			props = new Properties();

			// Writes the same six keys that loadSystemProperties reads, so a saved file loads back
			// to these values.
			props.setProperty(ObsSysProperties.propertyName_PlannerPropertiesPath, properties.plannerPropertiesPath);
			props.setProperty(ObsSysProperties.propertyName_StoragePropertiesPath, properties.storagePropertiesPath);
			props.setProperty(ObsSysProperties.propertyName_ObserverPropertiesPath, properties.observerPropertiesPath);
			props.setProperty(ObsSysProperties.propertyName_TimeZone, Integer.toString(properties.timeZone));
			props.setProperty(ObsSysProperties.propertyName_LogFilePath, properties.logFilePath);
			props.setProperty(ObsSysProperties.propertyName_LoggerPropertiesPath, properties.loggerPropertiesPath);

			props.store(output, null);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not save the properties to the file.");
		}
	}
    
    private static void attachLogger() {
    	// Needs obsSysProperties to be loaded first, as main does.
    	attachLogger(obsSysProperties.logFilePath, obsSysProperties.loggerPropertiesPath);
	}
    
    private static void attachLogger(String filename, String loggerProperties) {
    	logger = new MultiLogger();	
    	logger.setupFileLogger(ObsSys.class.getName(), filename, loggerProperties);
	}
    
    public static void logMessage( String message ) {
    	// Messages are silently dropped while no logger exists, so callers may log at any time.
    	if (logger != null) {
    		logger.logMessage(message);
    	}
    }
    
    public static TimePoint getCurrentDateTime() {
    	// LocalDateTime.toString joins date and time with T; replacing T with a space and
    	// splitting yields two fields, the date with dashes and the time with colons.
    	String dateAndTimeStr = LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T", " ");
    	
    	String[] fields = dateAndTimeStr.split(" ");
    	if (fields.length != 2) { return null; }
    	
    	TimePoint now = null;
    	// Any parse failure in FullDate, FullTime or TimePoint makes the result null rather than
    	// throwing.
    	try {
    		FullDate date = new FullDate(fields[0], "-");
    		FullTime time = new FullTime(fields[1], ":");
    		
            now = new TimePoint(date, time);
    	}
    	catch (Exception e) {
    		now = null;
    	}
    	
    	return now;
    }
    
    public static FullTime getCurrentTime() {
    	TimePoint now = getCurrentDateTime();
    	// null passes through when the clock text could not be parsed.
    	if (now == null) { return null; }
    	
    	
    	return now.time;
    }
    
    public static FullDate getCurrentDate() {
    	TimePoint now = getCurrentDateTime();
    	if (now == null) { return null; }
    	
    	return now.date;
    }
    
    public static int getTimeZone() {
    	return obsSysProperties.timeZone;
    }
    
    public static double getCurrentJulianDate() {    	
    	TimePoint now = getCurrentDateTime();
    	int year = now.date.getYear();
    	int month = now.date.getMonth();
    	int day = now.date.getDay();
    	// Hours as a fraction: 18:30:00 gives 18 + 30/60 + 0/3600 = 18.5.
    	double ut = ((double) now.time.hour) + ((double) now.time.minute)/60. + ((double) now.time.second)/3600.;
    	
    	return calculateJulianDate(year, month, day, ut);
    }
    
    private static double calculateJulianDate(int ny, int nm, int nd, double ut) {
    	 /*
		     * Converts a calendar date and UT (in hours) to the
		     * corresponding Julian date.
    	 */
    	 double day;
    	 double jd;
    	 double a;
    	 double b;
    	 double c;
    	 double d;

    	 day=nd+(ut/24.);
    	 // January and February are treated as months 13 and 14 of the previous year; for
    	 // February, d = (int)(30.6001 × 15) = 459.
    	 if(nm==1 || nm==2)
	     {
	         ny=ny-1;
	         nm=nm+12;
	     }
    	 
         double julianDays = ny+(nm/12.)+(day/365.25);
	     // Dates at or past the threshold year fraction get the century term: ny 1999 gives a = 19
	     // and b = 2 − 19 + 4 = −13; earlier dates use b = 0.
	     if(julianDays>=1582.874401095140)
	     {
	         a=(int) (ny/100.0);
	         b=2-a+(int) (a/4.0);
	     }
	     else
	     {
	         b=0;
	     }
	
	     // Casting truncates toward zero, so negative years subtract 0.75 first: ny −1 gives
	     // (int)(−366.0) = −366 instead of −365.
	     if(ny<0)
	     {
	         c=(int) ((365.25*ny)-0.75);
	     }
	     else
	     {
	         c=(int) (365.25*ny);
	     }
	
	     d=(int)(30.6001*(nm+1));
	     // The day includes the UT fraction, e.g. day 1 at 12 h adds 1.5.
	     jd=b+c+d+day+1720994.50;

    	return jd;
    }
    
    private static void testObservationPlan() {
    	OdStoIF storage = new OdStoIF();
    	String planDirname = storage.openSelectDirectoryDialog(null, "Select Observation Plan to test.");
		// A cancelled selection returns null and ends the test.
		if (planDirname == null) {
			logMessage("No plan was selected.");
			return;
		}
		
		ObservationPlan plan = null;

		// Open and read the Observation Plan config file
		ObsPlanIF planIF = new ObsPlanIF();
		int loadOK = planIF.loadPlan(planDirname);
		if (loadOK != 0)
		{
			logMessage("Could not load Observation Plan");
			return;
		}

		plan = planIF.getObservationPlan();
		// The storage worker must be initialised from the Starter tab first; without it the plan
		// directories cannot be resolved.
		if (odStoWorker == null) {
			JOptionPane.showMessageDialog(null, "Storage has not been initialised. Please return to the Starter tab, initialise, and repeat.");
			return;
		}
		String[] obsPlanDirRI = odStoWorker.getFilterDirectoryPair(planDirname);

		// The two entries of the returned pair are passed in order as the plan's directories.
		observer.setPlan(plan, obsPlanDirRI[0], obsPlanDirRI[1]);
		observer.activatePlan(controller);
    	
    	logMessage(observer.getMessage());
    }
    
    public static String getStorageProperties() {
    	String path = null;
    	
    	// Returns a copy of the storage settings path, or null if settings are not loaded or the
    	// key was absent.
    	if (obsSysProperties != null) {
	    	if (obsSysProperties.storagePropertiesPath != null) {
	    		path = new String(obsSysProperties.storagePropertiesPath);
	    	}
    	}
    	
    	return path;
    }
    
    public static void closeSystems() {
    	// The telescope is handled before the cameras; its rate is restored to sidereal before the
    	// connection closes, and a failed restore also shows a dialog asking for a manual restore.
    	if (telWorker != null) {
    		logMessage("Restoring tracking rate to sidereal...");
    		int telTrackRestore = telWorker.setSiderealTrackingRate();
    		if (telTrackRestore != 0) {
    			String message = "Warning - Could not set tracking to sidereal rate : " + telWorker.getMessage();
        		logMessage(message);
        		
        		String messageOut = "Could not set tracking tracking to sidereal rate. Please restore from the WinTCS panel.";
        		JOptionPane.showMessageDialog(null, messageOut);
    		}
    		
    		logMessage("Closing connection to the Telescope...");
    		int telClose = telWorker.close();
    		if (telClose != 0) {
        		logMessage("Warning - Could not close connection normally : " + telWorker.getMessage());
        	}
    		// Nulled even after failed steps, so a second closeSystems call skips this block.
    		telWorker = null;
    	}

    	if (camWorker != null) {
       		logMessage("Closing connection to the Camera system...");
       		
       		// Each camera step runs even if the previous one failed; failures are only logged.
       		int stop = camWorker.stopAcquisition();
       		if (stop != 0) {
       			logMessage("Warning - Could not stop acquisition : " + camWorker.getMessage());
       		}
       		camWorker.closeFramesDisplay();
       		
       		int closeCam = camWorker.closeCameraSystem();
       		if (closeCam != 0) {
       			logMessage("Warning - Could not close cameras normally : " + camWorker.getMessage());
       		}
    		
       		
       		int closeConn = camWorker.closeConnection();
       		if (closeConn != 0) {
       			logMessage("Warning - Could not close connection normally : " + camWorker.getMessage());
       		}
       		camWorker = null;
    	}
    }

    /**
     * Logs a fixed test position in decimal units, then the same position after
     * TelescopeCoords.precessCoordinates with epochs 2000.0 and 2016.5.
     */
    public static void testCoordsConversion() {
        RightAscension testRa = new RightAscension(14.0, 23.0, 13.0);
        Declination testDec = new Declination(-10.0, 2.0, 16.0);
        double testEpoch = 2016.5;

        logMessage(String.format(Locale.ENGLISH,"Coordinates in %.1f = (%.6f , %.6f)", testEpoch, testRa.convertToDecimalHours(), testDec.convertToDecimalDegrees()));

        double[] coords = TelescopeCoords.precessCoordinates(2000.0, testEpoch, testRa.convertToDecimalHours(), testDec.convertToDecimalDegrees());

        logMessage(String.format(Locale.ENGLISH,"Converted coordinates to 2000.0 = (%.6f , %.6f)", coords[0], coords[1]));
    }
}
