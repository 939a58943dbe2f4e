/*
 * Starts the application and acts as a static hub. main loads system and camera properties, builds
 * the hardware starter, observation manager, FITS editor and main window, gives them one shared
 * logger and the GUI, and then asks for a login before showing the window. The initialise methods
 * run later. Each one runs the starter's init and test steps for one subsystem and, on success,
 * hands the resulting worker to the manager. All state is in static fields, so main must run
 * before other methods; only the log helpers and name getters handle missing state.
 */
package modules;

import sydeDor.CameraWorkerInterface;

import esa.neliota.external.MultiLogger;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.NeliotaOperator;
import esa.neliota.utilities.Formatter;

import gui.KryoneriGuiMain;

import java.io.File;

import javax.swing.JOptionPane;

public class KOS {

	/**
	 * Absolute path of the telescope image, set by loadInputImgNames relative to the process
	 * working directory.
	 */
	public static String telescopeImg;	

	public static KryoneriGuiMain gui;
	public static HardwareStarter starter;
	public static ObservationManager manager;		
	public static SystemProperties props;
	public static CameraProperties camProps;
	public static FitsEditor editor;
	
	private static MultiLogger logger;
	private static NeliotaOperator operator;	
	private static NeliotaOperator observer;
	
	public static void main(String[] args) {		
		
		// Must load first, because loadCameraProperties and attachLogger both read paths from
		// props.
		props = SystemProperties.loadSystemProperties();		
		
		loadCameraProperties();
		
		loadInputImgNames();		
					
		starter = new HardwareStarter();
		manager = new ObservationManager();
		editor = new FitsEditor();
		
		gui = new KryoneriGuiMain();																						
		
		// The logger exists only from here on; the static log helpers drop any message sent before
		// this point because they check for null.
		attachLogger();
		
		// Wiring needs both the logger and gui.obsGui, so it has to come after both are built.
		logger.assignDisplayLogger(gui);
		starter.assignGuiController(gui);		
		starter.assignLogger(logger);
		manager.assignGui(gui.obsGui);
		manager.assignLogger(logger);
		editor.assignLogger(logger);			

		login();
	}
	
	private static void attachLogger() {
		attachLogger(props.logFilePath, props.loggerPropertiesPath);		
	}
	
	private static void loadInputImgNames() {
			
		// The absolute path of an empty File resolves to the working directory, so starting from
		// /app gives /app/res/telescope.jpg.
		File workingDir = new File("");
		telescopeImg = workingDir.getAbsolutePath() + "/res/telescope.jpg";																				
	}

	private static void attachLogger(String filename, String loggerProperties) {		
								
		logger = new MultiLogger();									
		
		logger.setupFileLogger(KOS.class.getName(), filename, loggerProperties);		
	}

	private static void login() {			
		
		NeliotaOperator[] operators = NeliotaGUI.operatorLogin();			
		
		// A null or empty array means nobody logged in, and the process exits with status 0 before
		// the window is shown.
		if ((operators == null) || (operators.length == 0)) {
			logMessage("No login. NELIOTA will exit.");						
			System.exit(0);
		}
		
		// The first entry is the observer, an optional second entry is the operator
		observer = operators[0];		 
		Formatter.observer_name = observer.getFullName();		
		
		
		// Only exactly two entries set the operator; with any other length operator stays null and
		// getOperator returns an empty string.
		if (operators.length == 2) {
			operator = operators[1];
			
			Formatter.operator_name = operator.getFullName();
		}
		
		// The window is shown and its timer started only after a successful login.
		gui.setVisible(true);
		
		gui.startTimer();
		
		logMessage("Logged in as " + observer.getFullName());						
	}
		
	private static void loadCameraProperties() {
					
		try {
			camProps = new CameraProperties(props.cameraPropertiesPath);
		}
		catch (Exception e){					
			
			JOptionPane.showMessageDialog(null, 
				"The camera properties could not be loaded. The system will now exit.");					
			
			System.exit(-1);								
		}						
	}
	
	// Logs with information severity
	public static void logMessage(String message) {
		if (logger != null)
			logger.log(message, 100);
	}
	
	// Logs with warning severity
	public static void logWarning(String warning) {
		if (logger != null)
			logger.log(warning, 101);
	}
	
	// Logs with error severity
	public static void logError(String error) {
		if (logger != null)
			logger.log(error, 102);
	}

	public static String getOperator() {
		if (operator != null)
			return operator.getFullName();
		
		return "";
	}
	
	public static String getObserver() {
		if (observer != null)
			return observer.getFullName();	
		
		return "";
	}
	
	/**
	 * Returns 0 only when both init and test return 0; otherwise returns -1 and leaves
	 * manager.metLogger as it was.
	 */
	public static int initialiseMeteo() {									
		
		int retCode = -1;
		
		int initOK = starter.initialiseMeteo();
				
		if (initOK == 0) {										
			
			int testOK = starter.testMeteo();										
			if (testOK == 0) {																															
				retCode = 0;				
				manager.metLogger = starter.getMetLogger();
			} 
											
		} 
		
		return retCode;										
	}

	/**
	 * Same pattern as initialiseMeteo: the time syncer reaches the manager only if both GPS init
	 * and test return 0.
	 */
	public static int initialiseGps() {		
		int retCode = -1;
		
		int initOK = starter.initialiseGPS();
		
		if (initOK == 0) {										
			
			int testOK = starter.testGps();										
			if (testOK == 0) {																															
				retCode = 0;				
				manager.timeSyncer = starter.getTimeSyncer();
			} 
		}
		
		return retCode;			
	}
	
	/**
	 * Runs init, the status test and the coordinates test in order, returning -1 at the first
	 * non-zero result, so the worker is handed over only if all three pass.
	 */
	public static int initialiseTelescopeReal() {

		int initOK = starter.initialiseTelescope();

		if (initOK != 0) {
			return -1;
		}

		int testStat = starter.testStatCommand();

		if (testStat != 0) {
			return -1;
		}

		
		int testCoords = starter.testCoordsCommand();

		if (testCoords != 0) {
			return -1;
		}		

		manager.telWorker = starter.getTelWorker();

		return 0;
	}
	
	/**
	 * Every test result is ignored here, so this always returns 0 and always hands over the
	 * worker.
	 */
	public static int initialiseTelescopeMock() {
		starter.initialiseTelescopeMock();
		starter.testStatCommand();
		starter.testComnoCommand();
		starter.testCoordsCommand();
		starter.testSlewCommand();
		starter.testGoCommand();
		starter.testStopCommand();
		starter.testTrackCommand();
		
		manager.telWorker = starter.getTelWorker();
		
		return 0;
	}
	
	public static int initialiseCamera() {										
		
		String[] cameras = camProps.usedCameras;
		int camid = NeliotaGUI.chooseOption(cameras,
			"Select which camera system to operate", "Camera selection");
		
		// -1 counts as no selection and aborts before any camera is initialised; any other value
		// is used as an index into cameras.
		if (camid == -1)
			return -1;
		
		int initOK = starter.initialiseCameraSystem( cameras[camid] );															
		if (initOK == 0)  {
			
			assignCameraWorker(starter.getCameraWorker(), starter.getInitialisedCamera());
			
			return 0;
		}
		else 
			return -1;	
			
	}	
	
	public static void assignCameraWorker(CameraWorkerInterface cameraWorker, String cameraId) {
		
		logMessage("Camera initialisation completed successfully.");
		
		// The manager field is set first because the logger is attached through that field.
		manager.camWorker = cameraWorker;
		
		manager.camWorker.attachLogger(logger);						
		
		gui.addInitialisedCameraPanel(cameraWorker, cameraId);											
	}
	
	public static int initialiseStorage() {
		
		int initOK = starter.initialiseStorage();
		
		if (initOK == 0) 
			manager.stoWorker = starter.getStorageWorker();
		
		// Returns the starter's code as-is, unlike the other initialisers, which turn every
		// failure into -1.
		return initOK;
	}
	
	public static void closeSystems() {
		manager.closeSystems();		
	}
	
	public static String getStoragePropertyFile() {							
		return props.storagePropertiesPath;
	}

	public static void startAcquisitionActions(String dirname) {
		// Guards against calls made before main has built the manager.
		if (manager != null) {
			manager.exportMetadata(dirname);			
		}				
	}
	
	public static String getSystemPropertiesPath() {
		return SystemProperties.getSystemPropertiesPath();
	}
	
	public static String[] getAvailableFilters() {
		return camProps.filters;
	}

	public static FitsConverter getConverter() {
		// Each call builds a new converter that shares the application logger.
		return new FitsConverter(logger);
	}
}
