package esa.neliota.observation;

import esa.neliota.external.CameraStatus;
import esa.neliota.external.MetInfo;
import esa.neliota.external.MultiLogger;
import esa.neliota.external.OdStoIF;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.external.TelescopeStatus;
import esa.neliota.internal.Block;
import esa.neliota.internal.BlockDark;
import esa.neliota.internal.BlockFlat;
import esa.neliota.internal.BlockMoon;
import esa.neliota.internal.BlockStar;
import esa.neliota.internal.ObjectProperties;
import esa.neliota.internal.ObsPlanIF;
import esa.neliota.internal.ObservationPlan;
import esa.neliota.observation.gui.NeliotaBlockType;
import esa.neliota.observation.gui.ObsSysController;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.TimeInterval;
import esa.neliota.utilities.TimePoint;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * This class is the interface between the high level application and the controls of the instrument's hardware system.
 * 
 * The Observer class is responsible to load Observation Plans and execute them.
 * Its functionality extends to the observation preparation sequence.
 * Execution is driven primarily by methods, which in turn trigger methods of the hardware subsystem controller classes.
 * Therefore, it essentially extends the functionality of the whole ObsSys.
 *
 */
public class Observer
{
	/**
	 * The error codes are negative, which keeps them apart from 0 for success and from the
	 * positive END_OF_OBSERVATION.
	 */
	public static final int		GPS_ERROR = -100;
	public static final int		TEL_ERROR = -101;
	public static final int		CAM_ERROR = -102;
	public static final int		STO_ERROR = -103;
	public static final int		MET_ERROR = -104;
	
	/**
	 * This is positive, so under nextAction's sign rule callers read it as "no step taken" rather
	 * than an error.
	 */
	public static final int		END_OF_OBSERVATION = 13141;
	
	private static final String check = "CHECK";			// Check telescope observation readiness
	
	private static final String telStr = "TEL";				// Telescope string command
	private static final String telTrack = "TRACK";			// Set telescope tracking rate string command
	private static final String telMove = "MOVE";			// Set telescope to move string command
	private static final String telWritePos = "WRITE_POS"; 	// Telescope write position string command
	private static final String telSiderealRate = "SIDEREAL";	// Telescope constant sidereal rate string command
	private static final String telZeroTrackingRate = "ZERO";	// Telescope constant zero rate string command
	
	private static final String camStr = "CAM";				// Camera string command
	private static final String camStartAcq = "START_ACQ"; 	// Camera start acquisition string command
	private static final String camStopAcq = "STOP_ACQ";	// Camera stop acquisition string command
	private static final String camStartRec = "START_REC"; 	// Camera start recording string command
	private static final String camStopRec = "STOP_REC"; 	// Camera stop recording string command
	private static final String camFrameRate = "FRAME_RATE"; 	// Camera frame rate string command
	private static final String camExposure = "EXPOSURE"; 	// Camera exposure string command
	private static final String camAcquireN = "ACQUIRE"; 		// Camera acquire N frames command
	private static final String camSampleFlat = "SAMPLE_FLAT";	// Camera sample command
	private static final String camSampleStar= "SAMPLE_STAR";	// Camera sample command
	
	private static final String stoStr = "STO";				// Storage string command
	private static final String stoMkdir = "MKDIR";			// Make directory string command
	
	private static final String metStr = "MET"; 			// Meteo system command
	private static final String metWriteInfo = "WRITE_INFO"; 	// Meteo write info command
	
	private static final String gpsStr = "GPS"; 			// Gps string command
	
	/**
	 * This must stay a value Double.parseDouble rejects, so an unreplaced flat exposure action
	 * fails instead of setting a value.
	 */
	private static final String unknownExposure = "X";		// A marker that denotes that the exposure time for this specific Block is determined within the action
	private static final String continueBlock = "CONTINUE";	// Dummy command to skip issuing any action
	
	/**
	 * MOVE commands and the precession in updateTelescopeOffsets both use this epoch.
	 */
	public static final double epoch = 2000.0;				// The epoch for all coordinates - must be used for all OOI subsystems
	
	// The observer class:
	private int				currentActionCounter;		// Counter for the current action. The next action to be executed is -- so far -- the element exec_counter in the action list
	/**
	 * These four lists are parallel. Entry i of actionStopAuto, actionType and checkOffsets
	 * describes action i of actionsList, and createActionList rebuilds all four together.
	 */
	private ArrayList<String>		actionsList;			// A vector of strings, each one containing an action of the current block to be executed. These must have been already parsed before execution
	private ArrayList<Boolean>		actionStopAuto;		// A vector of Boolean values that denotes whether each action allows automated execution or not. If null then should stop observation 
	private ArrayList<ActionType>	actionType;			// A vector with the execution type (stage) of every action
	private ArrayList<Boolean>		checkOffsets;		// A vector of Boolean values that denotes whether the update of the telescope coordinates to calculate the offsets will be performed
	private ObservationPlan			plan;				// The plan to be executed
	private ObservationPlan			executedPlan;		// The plan that is being executed, i.e. the loaded plan with actual quantities (like real exposure times)

	private Block				executedBlock;			// The previous block - this is a Block that has been fully executed.
	private Block				activeBlock;			// The current block - this is the Block corresponding to the executed commands. If these are partially executed, then a Block can be "previous" for a partial Block.
	private Block				currentBlock;			// The block that has been informed to the user, but may have not been fully processed or executed. In this case the actual block that is being processed is currentBlock
	private Block				previousBlock;			// The previous scheduled block - this is a scheduled Block that has been executed at a prior point in time
	private Block				nextBlock;				// The next scheduled block
	private Block				nextBlock_1;			// The second next scheduled block
	private Block				nextBlock_2;			// The third next scheduled block
	private Block				nextBlock_3;			// The fourth next scheduled block
	private Block				nextBlock_4;			// The fifth next scheduled block
	
	/**
	 * Once hasLoadedLastBlock is true, the plan is no longer asked for Blocks. hasReachedLastBlock
	 * becomes true when currentBlock runs past the end.
	 */
	private boolean			hasLoadedLastBlock;	// Whether the last Block of the Observation Plan has been loaded to the following blocks (for display)
	private boolean			hasReachedLastBlock;	// Whether the last Block of the Observation Plan has been reached
	
	private MultiLogger		logger;				// Reports messages
	private String				message;			// Internal message
	private javax.swing.Timer		updateTimer;

	private int					moonCounter;		// Count blocks of Moon
	private int					starCounter;		// Count blocks of star
	private int					darkCounter;		// Count blocks of dark
	private int					flatCounter;		// Count blocks of flats
	
	private boolean				useTel;				// Use telescope in observation?
	private boolean				useCam;				// Use camera in observation?
	private boolean				useSto;				// Use storage in observation?
	private boolean				useMet;				// Use meteo in observation?
	private boolean				useGps;				// Use gps in observation?
	private int					mode;				// The mode of the plan

	private TelWorker				telWorker;			// The telescope worker
	private CamWorker				camWorker;			// The camera worker
	private OdStoWorker				stoWorker;			// The storage worker
	private MetLogger				metLogger;			// The meteo worker
	private TimeSyncer				timeSyncer;			// The gps worker
	
	private String				telUpdateMessage;
	private String				camUpdateMessage;
	private String				stoUpdateMessage;
	private String				metUpdateMessage;
	private String				gpsUpdateMessage;
	
	private boolean				updateCameraOK;		// Whether the GUI should try to update camera status
	private boolean				updateTelescopeOK;	// Whether the GUI should try to update telescope status
	private boolean				updateGpsOK;		// Whether the GUI should try to update gps status
	private boolean				updateMeteoOK;		// Whether the GUI should try to update meteo status
	private boolean				updateStorageOK;	// Whether the GUI should try to update storage status

	private int					maxUpdateAttempts;	// The number of times to attempt updating a subsystem before prompting to observation_name
	
	private String				obsPlanDirectory_R;	// The observation plan directory that corresponds to the current plan for R
	private String				obsPlanDirectory_I;	// The observation plan directory that corresponds to the current plan for I
	private String				blockOutputDirectory_R;	// The experiment/observationprogramme_block directory that corresponds to the current block for R
	private String				blockOutputDirectory_I;	// The experiment/observationprogramme_block directory that corresponds to the current block for I
	private boolean				logEnvironmentInfo;	// Whether to log environment parameters (like telescope position and meteo info) for this block
	private boolean				hasLoggedEnvironmentInfo;
	
	enum ActionType 				// An enumeration for the category of any command. This is used to drive the enabling of actions in the controls GUI.
	{
		pre_observation, 			// A command that takes place before the observation starts - e.g. for slewing, but not for sampling, checking camera etc.	
		observation, 				// A command that takes place during the observation - e.g. frame capture, recording etc
		post_observation 			// A command that takes place after the observation - e.g. rewind storage recorder.
	}
	
	enum State 						// The state of the observer.
	{
		inactive, 					// Inactive - the plan is not being executed.
		active, 					// Active - the observation plan has been checked and is ready to be executed.
		running, 					// The Observation Plan is currently in progress and will run to completion without any kind of delay.
		idle, 						// The Observation Plan is currently active, but in idle state (not taking data)
		aborted, 					// The Observation Plan and its sub Blocks are momentarily aborted during execution (e.g. to break for command flat sampling). Still recording data.
		finished					// The observation has finished.
	}
	
	/**
	 * The three arrays are read at the same index and must keep equal lengths. magnitudeI must
	 * stay ascending for the selection in fillObservationCommandsStar.
	 */
	private double[]			starFrameRates = {16., 8., 1.8, 0.45, 0.45, 0.18};		// The frame rates of stars. These depend on the scheme of star blocks.
	private double[]			starExpTimes =   {0.05, 0.1, 0.5, 2.0, 2.0, 5.0};		// The exposure times of stars. These depend on the scheme of star blocks.
	private double[]			magnitudeI	= 	 {7.5, 8.5, 9.5, 10.5, 11.5, 12.5};		// The approximate I magnitude corresponding to the frame rate / exposure time arrays.

	/**
	 * Flat exposures aim between these counts. The single-camera fallback aims at the middle,
	 * 27500.
	 */
	private double				flatLowCountTarget = 25000.;	// The target low pixel count for the R-I sum
	private double				flatHighCountTarget = 30000.;	// The target high pixel count for the R-I sum
	private double				currentExposure;		// The current exposure time in seconds
	private boolean				performsAcquisition;	// Whether the camera is performing acquisition
	
	private double				moonFrameRate;			// The moon frame rate
	private double				moonExpTime;			// The moon exposure time

	/**
	 * Each offset is the actual position minus the planned one. It is recomputed at the flagged
	 * action of a Block of that type.
	 */
	private double[]			offsetMoon = new double[2];	// The offsets of the moon RA and DEC in decimal degrees
	private double[]			offsetStar = new double[2];		// The offsets of the star RA and DEC in decimal degrees
	private double[]			currentOffset = new double[2];	// The current offsets of the RA and DEC in decimal degrees
	private boolean			enableOffsets;			// Whether telescope offsets are enabled or not
	
	private double				frameRateDefault;		// The default frame rate
	private double				expTimeDefault;			// The default exposure time
	private double				frameRateStar;			// The frame rate for saving the star FOV
	private double				expTimeStar;			// The exposure time for saving the star FOV  
	private int					nFrames;				// The number of frames to save in moon or star blocks
	/**
	 * These are frames per exposure step. Star Blocks use nStarFrames, not nFrames.
	 */
	private final int			nStarFrames = 5;		// The number of frames to save in star blocks
	private final int			nDarkFrames = 10;		// The number of frames to save in dark blocks
	private final int			nFlatFrames = 10;		// The number of frames to save in flat blocks
	
	private int					aoiWidth;				// The current width of the camera aoi
	private int					aoiHeight;				// The current height of the camera aoi

	/**
	 * This is cleared in prepareBlockActions, so a manual change lasts for one Block.
	 */
	private boolean				hasChangedExposure;		// If, during the execution of a block, the observer has changed the exposure time and must keep this
	/**
	 * This holds the exposures recorded from moon and star Blocks, plus those loaded from
	 * exposures.csv. Dark Blocks cycle through them.
	 */
	private ArrayList<Double>		darkExpTimes;			// The list of the exposure times used for Darks
	private final String		exposureFilename = "exposures.csv";	//The name of the file where exposure times are written

	private State					state;					// The state of the observer
	
	private TimePoint				plannedStartPoint;		// The last position point corresponding to the execution of a step in the current block, e.g. writing to file, executing a command etc.
	private TimePoint				plannedStopPoint;		// The last position point corresponding to the execution of a step in the current block, e.g. writing to file, executing a command etc.
	private TimeInterval			observationTimeInterval;	// The time interval of the observation
	private boolean				hasStartedBlock;		// Whether start time has been reached
	
	private ObsSysController		gui;					// the GUI that attaches to the observation to display the plan being executed
	
	/**
	 * Create the class.
	 * @param propertyFilename is the name of the property file to load configuration from.
	 */
	public Observer(String propertyFilename)
	{
		// The properties are loaded first. The resets that follow do not touch the exposure and
		// frame-rate values taken from them.
		loadObserverProperties(propertyFilename);
		resetPlanObjects();
		resetHardwareObjects();
		resetExecutionObjects();
	}
	
	/**
	 * Load the observer properties from file or set the defaults manually.
	 * @param propertyFilename is the name of the property file to load configuration from.
	 * @return 0 if successful
	 */
	private int loadObserverProperties(String propertyFilename)
	{
		ObserverProperties props = null;

		try
		{
			// FileNotFoundException is an IOException, so it has to be caught before the
			// IOException branch. Only a missing file leads to a default property file being
			// written. Every other failure keeps the defaults in memory only.
			props = new ObserverProperties(propertyFilename);
		}
		catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
			JOptionPane.showMessageDialog(null, "One or more properties in the file " + propertyFilename + " could not be loaded properly. Continuing with defaults...");
			props = setDefaultObserverProperties();
		}
		catch (FileNotFoundException fnfe)
		{
			JOptionPane.showMessageDialog(null, "The property file " + propertyFilename + " could not be found. Creating defaults...");
			props = setDefaultObserverProperties();
			// Create file
			saveObserverProperties(propertyFilename, props);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(null, "The property file " + propertyFilename + " could not be loaded propely. Continuing with defaults...");
			props = setDefaultObserverProperties();
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
			JOptionPane.showMessageDialog(null, "The property file " + propertyFilename + " is probably missing some values. Continuing with defaults...");
			props = setDefaultObserverProperties();
		}

		// Every branch above sets props, so the configuration comes either from the file or from
		// the defaults.
		setObserverProperties(props);
		return 0;
	}

	/**
	 * Set the default observer property values.
	 * @return the observer properties to load.
	 */
	private ObserverProperties setDefaultObserverProperties()
	{
		ObserverProperties properties = new ObserverProperties();
		// Value of moon exposure time in seconds:
		properties.et_moon = 0.023;
		// Value of standard exposure time in seconds:
		properties.et_Standard = 0.039;
		// Value of moon frame rate in fps:
		properties.fr_moon = 30.0;
		// Value of standard frame rate in fps:
		properties.fr_Standard = 20.0;
		// The number of frames:
		properties.nFrames = 10;
		// Real size of pixel in arcseconds:
		properties.pixelHeightArcsec = 0.8;
		properties.pixelWidthArcsec = 0.8;
		return properties;
	}
	
	/**
	 * Save the current properties to a file.
	 * @param propertyFilename is the name the file to write to.
	 * @param properties is the properties object to save
	 */
	public void saveObserverProperties(String propertyFilename, ObserverProperties properties)
	{
		Properties outputProperties = null;
		FileOutputStream output = null;
		try
		{
			output = new FileOutputStream(propertyFilename);
			// Locale.ENGLISH keeps a dot as the decimal separator whatever the default locale, and
			// values are rounded to three decimals, e.g. 0.023 is stored as "0.023".
			outputProperties = new Properties();
			// Value of moon exposure time in seconds:
			outputProperties.setProperty("MoonExposureTime", String.format(Locale.ENGLISH, "%.3f", properties.et_moon));
			// Value of standard exposure time in seconds:
			outputProperties.setProperty("StandardExposureTime", String.format(Locale.ENGLISH, "%.3f", properties.et_Standard));
			// Value of moon frame rate in fps:
			outputProperties.setProperty("MoonFrameRate", String.format(Locale.ENGLISH, "%.3f", properties.fr_moon));
			// Value of standard frame rate in fps:
			outputProperties.setProperty("StandardFrameRate", String.format(Locale.ENGLISH, "%.3f", properties.fr_Standard));
			// The number of frames:
			outputProperties.setProperty("NumberOfFrames", String.format("%d", properties.nFrames));
			// The real size of the pixel
			outputProperties.setProperty("PixelHeightArcsec", String.format(Locale.ENGLISH, "%.3f", properties.pixelHeightArcsec));
			outputProperties.setProperty("PixelWidthArcsec", String.format(Locale.ENGLISH, "%.3f", properties.pixelWidthArcsec));
			
			outputProperties.store(output, null);
			output.close();
		}
		catch (IOException ioe)
		{
			JOptionPane.showMessageDialog(null, "Default properties have been set, but could not save them to file." );
		}
	}

	/**
	 * Set the names and values of the global program properties.
	 * @param props is the complete set of properties to be loaded.
	 */
	public void setObserverProperties(ObserverProperties props)
	{
		moonFrameRate = props.fr_moon;
		moonExpTime = props.et_moon;
		expTimeDefault = props.et_Standard;
		frameRateDefault = props.fr_Standard;
		// The star exposure and frame rate are fixed here and are not read from the property file.
		expTimeStar = 1.0;
		frameRateStar = 0.95;
		nFrames = props.nFrames;
	}
	
	/**
	 * Set the plan-related variables in the observer to their defaults.
	 */
	private void resetPlanObjects()
	{
		plan = null;
		gui = null;
		observationTimeInterval = null;
		resetBlockCounters();
	}
	
	/**
	 * Set the hardware-related variables to their defaults.
	 */
	private void resetHardwareObjects()
	{
		mode = -1;
		useTel = false;
		useCam = false;
		useSto = false;
		useMet = false;
		telWorker = null;
		camWorker = null;
		stoWorker = null;
		timeSyncer = null;
		metLogger = null;
	}
	
	/**
	 * Set the plan-related variables in the observer to their defaults.
	 */
	private void resetBlockCounters()
	{
		// -1 means no Block of the type has been prepared yet. The first prepared Block gets index
		// 00, unless countObservedBlocks sets the counters from storage first.
		moonCounter = -1;
		starCounter = -1;
		flatCounter = -1;
		darkCounter = -1;
		currentBlock = null;
		previousBlock = null;
		nextBlock = null;
		nextBlock_1 = null;
		nextBlock_2 = null;
		nextBlock_3 = null;
		nextBlock_4 = null;
		// Both flags start true, so that nothing counts as loaded and insertDarkBlock refuses.
		// setPlan clears them.
		hasLoadedLastBlock = true;
		hasReachedLastBlock = true;
	}
	
	/**
	 * Set the execution-related variables in the observer to their defaults.
	 */
	private void resetExecutionObjects()
	{
		logEnvironmentInfo = false;
		hasLoggedEnvironmentInfo = false;
		actionsList = null;
		actionStopAuto = null;
		actionType = null;
		checkOffsets = null;
		currentActionCounter = -1;
		state = State.inactive;
		plannedStartPoint = null;
		plannedStopPoint = null;
		hasChangedExposure = false;
		darkExpTimes = new ArrayList<Double>();
		
		updateCameraOK = false;
		updateTelescopeOK = false;
		updateStorageOK = false;
		updateMeteoOK = false;
		updateGpsOK = false;

		activeBlock = null;
		executedBlock = null;
		aoiWidth = 0;
		aoiHeight = 0;

		enableOffsets = true;
		resetOffsets();
	}
	
	/**
	 * This zeroes all three offset pairs and leaves enableOffsets unchanged.
	 */
	private void resetOffsets()
	{
		offsetMoon[0] = 0.;
		offsetMoon[1] = 0.;
		offsetStar[0] = 0.;
		offsetStar[1] = 0.;
		currentOffset[0] = 0.;
		currentOffset[1] = 0.;		
	}
	
	/**
	 * Only two-element arrays are accepted; anything else is logged and ignored. The values are
	 * copied, so later changes to the caller's array have no effect.
	 */
	public void setOffset(double[] off)
	{
		if (off.length != 2)
			logMessage("The offset must be a 2-element double number.");
		else
		{
			currentOffset[0] = off[0]; 
			currentOffset[1] = off[1];
			logMessage("Set the current offset to (" + String.format(Locale.ENGLISH, "%.4f", off[0]) + " , " + String.format(Locale.ENGLISH, "%.4f", off[1]));
		}
	}
	
	/**
	 * Same rule as setOffset. The value is applied at the next moon MOVE while offsets are
	 * enabled, unless a flagged action recomputes it first.
	 */
	public void setMoonOffset(double[] off)
	{
		if (off.length != 2)
			logMessage("The offset must be a 2-element double number.");
		else
		{
			offsetMoon[0] = off[0]; 
			offsetMoon[1] = off[1];
			logMessage("Set the moon offset to (" + String.format(Locale.ENGLISH, "%.4f", off[0]) + " , " + String.format(Locale.ENGLISH, "%.4f", off[1]));
		}
	}
	
	/**
	 * Same rule as setOffset. The value is applied at the next star MOVE while offsets are
	 * enabled, unless a flagged action recomputes it first.
	 */
	public void setStarOffset(double[] off)
	{
		if (off.length != 2)
			logMessage("The offset must be a 2-element double number.");
		else
		{
			offsetStar[0] = off[0]; 
			offsetStar[1] = off[1];
			logMessage("Set the star offset to (" + String.format(Locale.ENGLISH, "%.4f", off[0]) + " , " + String.format(Locale.ENGLISH, "%.4f", off[1]));
		}
	}
	
	/**
	 * Attach a logger to the Observer.
	 * @param logger is the MultiLogger to attach.
	 */
	public void attachLogger(MultiLogger logger)
	{
		this.logger = logger;
	}

	/**
	 * Load an Observation Plan from its directory.
	 * @param obsplanDirName is the name of the plan directory to load from.
	 * @return 0 if the plan was successfully loaded, -1 otherwise.
	 */
	public int loadPlan(String obsplanDirName)
	{
		ObsPlanIF planIF = new ObsPlanIF();
		int loadOK = planIF.loadPlan(obsplanDirName);
		if (loadOK == 0)
		{
			if (ObsSys.odStoWorker == null)
			{
				JOptionPane.showMessageDialog(null, "Storage has not been initialised. Please return to the Starter tab, initialise, and repeat.");
				message = "Storage has not been initialised";
				loadOK = -1;
			}
			else
			{
				String[] obsPlanDirRI = ObsSys.odStoWorker.getFilterDirectoryPair(obsplanDirName);
				if (obsPlanDirRI != null)
				{
					ObservationPlan loadedPlan = planIF.getObservationPlan();
					setPlan(loadedPlan, obsPlanDirRI[0], obsPlanDirRI[1]);
				}
				else
				{
					message = "Could not get associated plan directories. " + ObsSys.odStoWorker.getMessage();
					loadOK = -1;
				}
			}
		}
		return loadOK;
	}
	
	/**
	 * Set the plan and with it the relevant internal Observer variables.
	 * @param plan is the plan to be loaded in the observer.
	 * @param obsPlanDirName_R is the directory where R observations will be saved.
	 * @param obsPlanDirName_I is the directory where I observations will be saved.
	 */
	public void setPlan(ObservationPlan plan, String obsPlanDirName_R, String obsPlanDirName_I)
	{
		if (plan != null)
		{
			this.plan = plan;
			// The directory names must not be null, as new String(null) throws. A null plan leaves
			// every field unchanged.
			this.obsPlanDirectory_R = new String(obsPlanDirName_R);
			this.obsPlanDirectory_I = new String(obsPlanDirName_I);
			
			useTel = plan.isTelescopeEnabled();
			useCam = plan.isCameraEnabled();
			useSto = plan.isStorageEnabled();
			useMet = plan.isMeteoEnabled();
			useGps = plan.isGPSEnabled();
			
			mode = plan.getMode().getMode();
			
			observationTimeInterval = plan.getObservationTimeInterval();
			
			hasLoadedLastBlock = false;
			hasReachedLastBlock = false;
		}
	}
	
	/**
	 * Return the loaded plan.
	 * @return the loaded plan.
	 */
	public ObservationPlan getLoadedPlan()
	{
		return this.plan;
	}

	/**
	 * Saves the executed Observation Plan to its directory.
	 * @return true if the operation was successful, false otherwise.
	 */
	public boolean saveExecutedPlan()
	{
		message = "";
		if (executedPlan == null)
		{
			message = "Could not save executed plan : No executed plan was produced.";
			return false;
		}

		// Checks if the obsplan directory exists:
		OdStoIF storage = new OdStoIF();
		if ( !storage.directoryExists(obsPlanDirectory_R) )
		{
			message += "Could not save executed plan : Did not find directory " + obsPlanDirectory_R;
			return false;
		}
		ObsPlanIF planIF = new ObsPlanIF();
		String savedDir = planIF.saveExecutedPlan(executedPlan, obsPlanDirectory_R);

		if (savedDir != null)
			message += "Saved executed Observation Plan successfully to directory " + obsPlanDirectory_R + "\n";
		else
		{
			message += "Could not save the executed Observation Plan to the directory " + obsPlanDirectory_R + "\n";
			return false;
		}

		// Checks if the obsplan directory exists:
		if ( !storage.directoryExists(obsPlanDirectory_I) )
		{
			message += "Could not save executed plan : Did not find directory " + obsPlanDirectory_I + "\n";
			return false;
		}
		savedDir = planIF.saveExecutedPlan(executedPlan, obsPlanDirectory_I);

		if (savedDir != null)
			message += "Saved executed Observation Plan successfully to directory " + obsPlanDirectory_I + "\n";
		else
		{
			message += "Could not save the executed Observation Plan to the directory " + obsPlanDirectory_I + "\n";
			return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes the current directory of Block (if this has already been made) and skip to the next block.
	 * @return 0 when no error occurs in the Block transition, the error code if an error has occurred in the transition between the Blocks, 1 otherwise.
	 * @param delete deletes the contents of the Block being skipped.
	 */
	public int skipBlock(boolean delete)
	{
		logMessage("Skipping block...");
		int prepOK;
		if (useCam)
			camWorker.stopRecording();	// The recording of the Block ends with it
		if (delete)
		{
			// Deleting lowers the type counter, so the next Block of that type reuses the index
			// and the directory just removed. The display shift below happens in both branches.
			logMessage("Contents will be deleted.");
			
			if (useSto)
			{
				boolean del = stoWorker.deleteDirectory(blockOutputDirectory_R, true);
				logMessage(stoWorker.getMessage());
				del = stoWorker.deleteDirectory(blockOutputDirectory_I, true);
				logMessage(stoWorker.getMessage());
			}
			
			// Reset Block counters:
			if (currentBlock instanceof BlockMoon)
				moonCounter--;
			else if (currentBlock instanceof BlockStar)
				starCounter--;
			else if (currentBlock instanceof BlockFlat)
				flatCounter--;
			else if (currentBlock instanceof BlockDark)
				darkCounter--;
		}
		else // If the contents will not be deleted:
		{
			logMessage("Contents will not be deleted.");
			
			// When the contents are kept, the partial Block is closed and recorded in the executed
			// plan like a completed one.
			if (activeBlock != null)
			{
				// Sets the active Block ending point (for logging completed Block performance, since we are moving on):
				activeBlock.setEndingPoint(ObsSys.getCurrentDateTime());
				executedPlan.addBlockToSequence(activeBlock);
			}
			executedBlock = activeBlock;	// The previous Block will be the one that was active, until the new Block becomes active
		}
		
		previousBlock = currentBlock;	// Set the current Block being skipped as the new previous Block for display
		currentBlock = nextBlock;	// Move to next Block
		// This is true only when the Block that has just moved into currentBlock is null, meaning
		// the plan has no Block left.
		boolean hasFinished = advanceFollowingBlocks();

		logEnvironmentInfo = false;
		hasLoggedEnvironmentInfo = false;

		// Create action list:
		if (!hasFinished)
		{
			prepOK = prepareBlockActions(currentBlock);
			// Sets the last execution point in the new Block as the start point:
			setPlannedPoint(false);
			logMessage(message);
		}
		else	// If no more Blocks left
		{
			prepOK = Observer.END_OF_OBSERVATION;
			logMessage("Reached the end of the Observation Plan.");
		}
		
		initDisplayBlocksAndActions();
		return prepOK;
	}

	/**
	 * Deletes the current directory of Block and repeat it.
	 * @param delete deletes the contents of the Block being repeated.
	 * @return 0 when no error occurs in the Block preparation phase, the error code otherwise.
	 */
	public int repeatCurrentBlock(boolean delete)
	{
		logMessage("Repeating block...");
		int prepOK;
		if (useCam)
			camWorker.stopRecording();	// The recording of the Block ends with it

		if ( delete || ((activeBlock != null) && !activeBlock.hasStartedExecution()) )	// A Block not started has nothing to keep
		{
			// The counter drops by one here and prepareBlockActions raises it again, so the repeat
			// writes to the same directory name. When contents are kept, the counter is not
			// lowered and the repeat gets the next index.
			logMessage("Contents will be deleted.");
			
			if (useSto)
			{
				// Deletes the Block data directory:
				boolean del = stoWorker.deleteDirectory(blockOutputDirectory_R, true);
				logMessage(stoWorker.getMessage());
				del = stoWorker.deleteDirectory(blockOutputDirectory_I, true);
				logMessage(stoWorker.getMessage());
			}
			
			// Reset Block counters:
			if (currentBlock instanceof BlockMoon)
				moonCounter--;
			else if (currentBlock instanceof BlockStar)
				starCounter--;
			else if (currentBlock instanceof BlockFlat)
				flatCounter--;
			else if (currentBlock instanceof BlockDark)
				darkCounter--;
		}
		else	// If the block is not to be deleted:
		{
			logMessage("Contents will not be deleted.");
			
			if (activeBlock != null)
			{
				// Sets the active Block ending point (for logging completed Block performance, since we are moving on):
				activeBlock.setEndingPoint(ObsSys.getCurrentDateTime());
				executedPlan.addBlockToSequence(activeBlock);
			}
			executedBlock = activeBlock;	// The previous Block will be the one that was active, until the new Block becomes active
		}

		logEnvironmentInfo = false;
		hasLoggedEnvironmentInfo = false;
		
		// Create action list:
		prepOK = prepareBlockActions(currentBlock);	// repeating current Block in this case
		logMessage(message);
		
		initDisplayBlocksAndActions();
		return prepOK;
	}
	
	/**
	 * Aborts the plan.
	 */
	public void abortPlan()
	{
		String outputMess = "Aborting the plan...";

		// Sets the active Block ending point (for the aborted Block of course):
		if (activeBlock != null)
		{
			// The ending point is always stamped, but the Block enters the executed plan only if
			// it has both started and stopped.
			activeBlock.setEndingPoint(ObsSys.getCurrentDateTime());
			// Adds the current Block to the sequence that has been fully executed, but has been stopped:
			if ( activeBlock.hasStartedExecution() && activeBlock.hasStoppedExecution() )
				executedPlan.addBlockToSequence(activeBlock);
		}
		executedBlock = activeBlock;
		
		terminateExecution();
		outputMess += "\n" + message;
		
		message = new String(outputMess);
	}

	/**
	 * Stops acquisition, saves the executed plan and exposure times, and resets the observer state.
	 */
	private void terminateExecution()
	{
		// Stops acquisition
		if (useCam)
			camWorker.stopCameraAcquisition();
		performsAcquisition = false;

		// Saves executed Observation Plan:
		saveExecutedPlan();
		// Exposures are written before resetExecutionObjects, which replaces darkExpTimes with an
		// empty list. In the reverse order the file would be written from that empty list.
		writeExposures();
		
		resetBlockCounters();
		resetExecutionObjects();
		resetPlanObjects();
	}

	/**
	 * Check the availability of the initialised hardware sensors.
	 */
	private int getInitialisedHardwareComponents()
	{
		// retCode stays 1 until a used subsystem is found and then turns 0. It turns -1 if the
		// telescope, camera or storage is used but missing, and a later success never lifts the
		// -1. A missing GPS or meteo only adds a warning.
		int retCode = 1;
		boolean warn = false;
		message = "";
		String errorStr = "Warning : The following components are not initialised: ";
		String notInitComp = "";
		String errorStrFin = " Please return to the Starter panel.";
		
		if (useGps)
		{
			if (ObsSys.timeSyncer == null)
			{
				notInitComp += "GPS;";
				warn = true;
			}
			else
			{
				timeSyncer = ObsSys.timeSyncer;
				if (retCode == 1)
					retCode = 0;
				updateGpsOK = true;
			}
		}
		
		if (useMet)
		{
			if (ObsSys.metLogger == null)
			{
				notInitComp += "MET;";
				warn = true;
			}
			else
			{
				metLogger = ObsSys.metLogger;
				if (retCode == 1)
					retCode = 0;
				updateMeteoOK = true;
			}
		}
		
		if (useTel)
		{
			if (ObsSys.telWorker == null)
			{
				notInitComp += "TEL;";
				retCode = -1;
			}
			else
			{
				telWorker = ObsSys.telWorker;
				if (retCode == 1)
					retCode = 0;
				updateTelescopeOK = true;
			}
		}
		
		if (useCam)
		{
			if (ObsSys.camWorker == null)
			{
				notInitComp += "CAM;";
				retCode = -1;
			}
			else
			{
				camWorker = ObsSys.camWorker;
				if (retCode == 1)
					retCode = 0;
				updateCameraOK = true;
			}
		}

		if (useSto)
		{
			if (ObsSys.odStoWorker == null)
			{
				notInitComp += "STO;";
				retCode = -1;
			}
			else
			{
				stoWorker = ObsSys.odStoWorker;
				if (retCode == 1)
					retCode = 0;
				updateStorageOK = true;
			}
		}
		
		if (retCode == -1)
			this.message = errorStr + notInitComp + " " + errorStrFin;
		else if (retCode == 1)
			this.message = "The plan requires no hardware.";
		else if (retCode == 0)
		{
			this.message = "";
			if (warn)
				this.message += errorStr + notInitComp+ "\n";
			this.message += "Hardware subsystems ready.";
		}

		logMessage(this.message);
		return retCode;
	}
	
	/**
	 * Check the available free space on the Storage system so that the observation can take place.
	 * @return true if there is enough storage available, false otherwise.
	 */
	private boolean checkFreeSpace(ObservationPlan plan)
	{
		message = "";
		if (plan == null)
		{
			this.message = "No plan has been provided.";
			return false;
		}
		if (stoWorker == null)
		{
			this.message = "STO not initialised.";
			return false;
		}
		
		double durationMin = plan.getObservationTimeInterval().getDurationMinutes();
		double estimatedDur_R = stoWorker.getObservationMaximumDuration(this.mode, OdStoWorker.Filter.RED);
		double estimatedDur_I = stoWorker.getObservationMaximumDuration(this.mode, OdStoWorker.Filter.NIR);
		
		double estimatedDur;
		// Choose to satisfy the least availability
		if (estimatedDur_I > estimatedDur_R)
			estimatedDur = estimatedDur_R;
		else
			estimatedDur = estimatedDur_I;
		
		this.message = "Duration based on free space: " + String.format(Locale.ENGLISH, "%.4f", estimatedDur) +
						" ; Plan observation duration: " + String.format(Locale.ENGLISH, "%.4f", durationMin);
		
		if (estimatedDur >= durationMin)
		{
			this.message += " Storage has enough space.";
			logMessage(this.message);
			return true;
		}
		else
		{
			this.message += " Not enough free space.";
			logMessage(this.message);
			// In mode 2 the shortage is reported, but activation goes on.
			if (mode == 2)	// Debug mode
			{
				this.message += " Please be ready to stop the observation.";
				return true;
			}
			else
				return false;
		}
	}
	
	/**
	 * Prepare for executing a given ObservationPlan.
	 * 
	 * Preparation includes the following tasks:
	 * 1)	Connect to the available instrument subsystems.
	 * 2)	Derive the necessary output paths and generate them.
	 * @param controller is the controller of the current activation that shows real-time data and receives action commands from the user. May be null.
	 * @return 0 if activation was successful, positive if a warning occurred, -1 if an error occurred.
	 */
	public int activatePlan(ObsSysController controller)
	{
		// The executed plan is a copy of the loaded plan, made before any check. Every later path
		// that records a Block adds to it.
		executedPlan = new ObservationPlan(plan);
		int initOK = getInitialisedHardwareComponents();			// Check initialisation
		// Any value but 0 stops activation, including 1 when the plan uses no hardware.
		if (initOK != 0)
			return initOK;
		
		boolean spaceOK = checkFreeSpace(plan);
		if (!spaceOK)
			return -1;
		
		// Find already observed Blocks:
		countObservedBlocks();
		// Both calls need the plan directories set by setPlan. loadExposures refills darkExpTimes
		// with the exposures used in earlier sessions of the same plan.
		loadExposures();
		
		// Loads Blocks:
		boolean realPlan = true;
		// Mode 2 is handled as debug here and elsewhere: Blocks are taken in plan order, and
		// command values are used as written.
		if (plan.getMode().getMode() == 2)	// Debug mode
			realPlan = false;
		int loadOK = loadBlocks(realPlan);
		if (loadOK == 0)
		{
			state = State.active;	// The observer moves to active state, since the plan has been checked and loaded
			this.gui = controller;
			initDisplayBlocksAndActions();
		}
		return loadOK;
	}
	
	/**
	 * Send a start acquisition command to the Camera with the default exposure time and frame rate.
	 * @return 0 if successful, -1 otherwise
	 */
	private int startCameraAcquisition()
	{
		return startCameraAcquisition(expTimeDefault, frameRateDefault);
	}
	/**
	 * Send a start acquisition command to the Camera.
	 * @param expTime is the exposure time to set to the Cameras
	 * @param frameRate is the frame rate to set to the Cameras
	 * @return 0 if successful, -1 otherwise
	 */
	private int startCameraAcquisition(double expTime, double frameRate)
	{
		if (useCam)
		{
			// The exposure is set before the frame rate. currentExposure changes only once the
			// camera has accepted the exposure.
			int setET = camWorker.setExposureTime(expTime);
			if (setET != 0)
			{
				message += "\nCould not set exposure time to " + expTime + " : " + camWorker.getMessage();
				return -1;
			}
			currentExposure = expTime;
			
			int setFR	= camWorker.setFrameRate(frameRate);
			if (setFR != 0)
			{
				message += "\nCould not set frame rate to " + frameRate + " : " + camWorker.getMessage();
				return -1;
			}
	
			int startAcq = camWorker.startCameraAcquisition();
			
			if (startAcq != 0)
			{
				message += "\nCould not start acquisition : " + camWorker.getMessage();
				return -1;
			}
			performsAcquisition = true;
		}
		return 0;
	}

	/**
	 * Send a start acquisition command to the Camera depending on the block type.
	 * @param block is the Block to be executed.
	 * @return 0 if successful, -1 otherwise.
	 */
	private int startCameraAcquisition(Block block)
	{
		double frameRate;
		double expTime;
		if (block instanceof BlockStar)	// Select the exposure time depending on the block type
		{
			expTime = expTimeStar;
			frameRate = frameRateStar;
		}
		else
		{
			expTime = expTimeDefault;
			frameRate = frameRateDefault;
		}
		return startCameraAcquisition(expTime, frameRate);
	}

	/**
	 * Find out how many Blocks of each type are already observed for the current plan.
	 */
	private void countObservedBlocks()
	{
		// The counts come from the R plan directory only and are used for both filters. Without
		// storage the counters keep their current values.
		if (useSto && (stoWorker != null) )
		{
			moonCounter = stoWorker.getNumberOfBlocks(obsPlanDirectory_R, OdStoWorker.ObservType.moon);
			starCounter = stoWorker.getNumberOfBlocks(obsPlanDirectory_R, OdStoWorker.ObservType.star);
			darkCounter = stoWorker.getNumberOfBlocks(obsPlanDirectory_R, OdStoWorker.ObservType.dark);
			flatCounter	= stoWorker.getNumberOfBlocks(obsPlanDirectory_R, OdStoWorker.ObservType.flat);
		}
	}
	
	/**
	 * Sets the planned start/end points of the current Block.
	 * This is a set of actions executed when a new Block becomes the active Block for processing.
	 * @param forceStart whether the Block is to be treated as already started.
	 */
	private void setPlannedPoint(boolean forceStart)
	{
		// This needs a non-null currentBlock. hasStartedBlock takes forceStart as it is.
		plannedStartPoint = new TimePoint(currentBlock.getStartingPoint());
		plannedStopPoint = new TimePoint(currentBlock.getEndingPoint());
		hasStartedBlock = forceStart;
	}

	/**
	 * Deactivate the current plan: stops acquisition, saves the executed plan and resets the observer state.
	 */
	public void deactivatePlan()
	{
		// Stops acquisition
		if (useCam)
			camWorker.stopCameraAcquisition();
		performsAcquisition = false;

		state = State.inactive;
		
		// Saves executed Observation Plan:
		saveExecutedPlan();

		resetBlockCounters();
		resetExecutionObjects();
		resetPlanObjects();
	}
	
	/**
	 * Set up the output directories for the observation of a Block.
	 * @param block is the current block.
	 * @return 0 if no error occurred on the check, -1 otherwise.
	 */
	public int preBlockObservation(Block block)
	{
		// The counter is set to -1 before any check. After a failed preparation, nextAction then
		// reports the counter as out of range instead of running stale actions.
		currentActionCounter = -1;
		
		if (block == null)
			return -1;

		// Block subclasses not listed return -1.
		if (block instanceof BlockMoon)
			return preMoonObservation( (BlockMoon) block );
		else if (block instanceof BlockStar)
			return preStarObservation( (BlockStar) block );
		else if (block instanceof BlockDark)
			return preDarkObservation( (BlockDark) block );
		else if (block instanceof BlockFlat)
			return preFlatObservation( (BlockFlat) block);
		
		return -1;
	}

	/**
	 * Setup output directories for Moon Blocks.
	 * @param block is the Moon Block to be processed.
	 * @return 0 if setup was successful, -1 otherwise
	 */
	private int preMoonObservation(BlockMoon block)
	{
		if (useTel)
		{
			if (telWorker == null)
			{
				message = "TEL worker is not found.";
				return -1;
			}
			boolean telReady = telWorker.checkObservationReadiness();
			if (!telReady)
			{
				message = "TEL check failed: " + telWorker.getMessage();
				return -1;
			}
		}
		if (useCam)
		{
			if (camWorker == null)
			{
				message = "Cam worker is not found.";
				return -1;
			}
			camWorker.setCenterCircleDisplayEnabled(false);
			camWorker.setMarginLinesDisplayEnabled(true);
		}
		
		// Initiates current Block object:
		activeBlock = new BlockMoon();	// This must always be created, for an error in intermediate command in the Block may lead to no observation data being taken for this Block to populate the object fields
		BlockMoon temp = (BlockMoon) activeBlock;
		temp.setMoonPosition(new RightAscension(block.RA), new Declination(block.Dec), block.RA_rate, block.Dec_rate);
		
		// Calculates Block number, prepares output directory
		moonCounter++;
		blockOutputDirectory_R = obsPlanDirectory_R + "/" + OdStoWorker.moonStr + "/" + OdStoWorker.moonStr + "_" + getCounterStr(moonCounter);
		blockOutputDirectory_I = obsPlanDirectory_I + "/" + OdStoWorker.moonStr + "/" + OdStoWorker.moonStr + "_" + getCounterStr(moonCounter);

		return 0;
	}

	/**
	 * Setup output directories for star Blocks.
	 * @param block is the star Block to be processed.
	 * @return 0 if setup was successful, -1 otherwise
	 */
	private int preStarObservation(BlockStar block)
	{
		if (useTel)
		{
			if (telWorker == null)
			{
				message = "TEL worker is not found.";
				return -1;
			}
			boolean telReady = telWorker.checkObservationReadiness();
			if (!telReady)
			{
				message = "TEL check failed: " + telWorker.getMessage();
				return -1;
			}
		}
		if (useCam)
		{
			if (camWorker == null)
			{
				message = "Cam worker is not found.";
				return -1;
			}
			camWorker.setCenterCircleDisplayEnabled(true);
			camWorker.setMarginLinesDisplayEnabled(false);
		}
		
		// Inits current Block object:
		activeBlock = new BlockStar();	// This must always be created, for an error in intermediate command in the Block may lead to no observation data being taken for this Block to populate the object fields
		BlockStar temp = (BlockStar) activeBlock;
		temp.setName(block.name);
		temp.angularDistance = block.angularDistance;
		temp.setPosition(new RightAscension(block.RA), new Declination(block.Dec));
		temp.setMagnitude(block.magR, block.magI);
		
		// Finds Block number, prepares output directory
		starCounter++;
		blockOutputDirectory_R = obsPlanDirectory_R + "/" + OdStoWorker.starStr + "/" + OdStoWorker.starStr + "_" + getCounterStr(starCounter);
		blockOutputDirectory_I = obsPlanDirectory_I + "/" + OdStoWorker.starStr + "/" + OdStoWorker.starStr + "_" + getCounterStr(starCounter);

		return 0;
	}

	/**
	 * Setup output directories for dark Blocks.
	 * @param block is the dark Block to be processed.
	 * @return 0 if setup was successful, -1 otherwise
	 */
	private int preDarkObservation(BlockDark block)
	{
		// Dark Blocks check only that the telescope worker exists, not its readiness.
		if (useTel)
		{
			if (telWorker == null)
			{
				message = "TEL worker is not found.";
				return -1;
			}
		}
		if (useCam)
		{
			if (camWorker == null)
			{
				message = "Cam worker is not found.";
				return -1;
			}
			camWorker.setCenterCircleDisplayEnabled(false);
			camWorker.setMarginLinesDisplayEnabled(false);
		}

		// Inits current Block object:
		activeBlock = new BlockDark();	// This must always be created, for an error in intermediate command in the Block may lead to no observation data being taken for this Block to populate the object fields
		
		// Finds Block number, prepares output directory
		darkCounter++;
		blockOutputDirectory_R = obsPlanDirectory_R + "/" + OdStoWorker.darkStr + "/" + OdStoWorker.darkStr + "_" + getCounterStr(darkCounter);
		blockOutputDirectory_I = obsPlanDirectory_I + "/" + OdStoWorker.darkStr + "/" + OdStoWorker.darkStr + "_" + getCounterStr(darkCounter);

		return 0;
	}

	/**
	 * Setup output directories for flat Blocks.
	 * @param block is the flat Block to be processed.
	 * @return 0 if setup was successful, -1 otherwise
	 */
	private int preFlatObservation(BlockFlat block)
	{
		if (useTel)
		{
			if (telWorker == null)
			{
				message = "TEL worker is not found.";
				return -1;
			}
			boolean telReady = telWorker.checkObservationReadiness();
			if (!telReady)
			{
				message = "TEL check failed: " + telWorker.getMessage();
				return -1;
			}
		}
		if (useCam)
		{
			if (camWorker == null)
			{
				message = "Cam worker is not found.";
				return -1;
			}
			camWorker.setCenterCircleDisplayEnabled(false);
			camWorker.setMarginLinesDisplayEnabled(false);
		}

		// Inits current Block object:
		activeBlock = new BlockFlat(); 	// This must always be created, for an error in intermediate command in the Block may lead to no observation data being taken for this Block to populate the object fields
		
		// Finds Block number, prepares output directory
		flatCounter++;
		blockOutputDirectory_R = obsPlanDirectory_R + "/" + OdStoWorker.flatStr + "/" + OdStoWorker.flatStr + "_" + getCounterStr(flatCounter);
		blockOutputDirectory_I = obsPlanDirectory_I + "/" + OdStoWorker.flatStr + "/" + OdStoWorker.flatStr + "_" + getCounterStr(flatCounter);

		return 0;
	}

	/**
	 * Create the list of required actions for observing a Block.
	 * @param block is the Block to be processed.
	 */
	private void createActionList(Block block)
	{
		actionsList = new ArrayList<String>();
		actionStopAuto = new ArrayList<Boolean>();
		actionType = new ArrayList<ActionType>();
		checkOffsets = new ArrayList<Boolean>();
		
		// Depending on block type:
		boolean isMoonOrStar = false;
		if (block instanceof BlockStar)
			isMoonOrStar = true;
		else if (block instanceof BlockMoon)
			isMoonOrStar = true;
		
		// Slew and actions:
		if (useTel)
		{
			// Tracking is set before the slew. Flat and dark Blocks get a tracking action but no
			// MOVE.
			String track = createTrackString(block);
			actionsList.add(track);
			if (block instanceof BlockStar)
			{
				BlockStar blk = (BlockStar) block;
				double ra = blk.RA.convertToDecimalHours();
				double dec = blk.Dec.convertToDecimalDegrees();
				String move = createMoveString(ra, dec);
				actionsList.add(move);
			}
			else if (block instanceof BlockMoon)
			{
				BlockMoon blk = (BlockMoon) block;
				double ra = blk.RA.convertToDecimalHours();
				double dec = blk.Dec.convertToDecimalDegrees();
				String move = createMoveString(ra, dec);
				actionsList.add(move);
			}
		}
		
		if (useCam)
		{
			if (block instanceof BlockStar)
			{
				// Star Blocks set the fixed star exposure and frame rate in the pre-observation
				// stage. The observation stage later sets the pair chosen by magnitude.
				String exp = createExposureFrameRateString(expTimeStar, frameRateStar);
				actionsList.add(exp);
			}
		}
		// Each fill call covers only the actions appended since the previous call, so it must
		// follow its stage at once. Otherwise the actions of a later stage would take the earlier
		// stage's type and flags. The four lists stay index-aligned: the stop flag, type and
		// offset check of action i sit at index i.
		fillObservationStoppingFlags(actionsList, actionStopAuto);
		fillCommandTypes(actionsList, actionType, ActionType.pre_observation);
		fillOffsetCheckingFlags(actionsList, checkOffsets, ActionType.pre_observation, isMoonOrStar);
		
		// Create output directories for camera:
		if (useSto)
		{
			String mkdir_R = createMkdirString(blockOutputDirectory_R);
			actionsList.add(mkdir_R);
			String mkdir_I = createMkdirString(blockOutputDirectory_I);
			actionsList.add(mkdir_I);
		}
		
		// Start camera recording and other data saving
		if (useCam)
		{
			fillObservationCommands (block, actionsList, blockOutputDirectory_R, blockOutputDirectory_I);
		}
		fillObservationStoppingFlags(actionsList, actionStopAuto);
		fillCommandTypes(actionsList, actionType, ActionType.observation);
		fillOffsetCheckingFlags(actionsList, checkOffsets, ActionType.observation, isMoonOrStar);

		// Post-observation
		fillPostObservationCommands(block, actionsList);
		fillObservationStoppingFlags(actionsList, actionStopAuto);
		fillCommandTypes(actionsList, actionType, ActionType.post_observation);
		fillOffsetCheckingFlags(actionsList, checkOffsets, ActionType.post_observation, isMoonOrStar);

		System.out.println("Check actions.");
	}

	/**
	 * Fill in the last value of the array of Boolean values with true to denote that a command stops execution.
	 * If the command list is empty or null or the Boolean list is empty or null, then do not do anything.
	 * If the list of command is not empty and the correct false values have been filled, it adds a true to the last element.
	 * If the Boolean list is not empty, but the false values have not been filled, then also fill them in with false.
	 * @param actionList is the list of commands
	 * @param autoStop is the list of automated stop flags per command.
	 */
	private void fillObservationStoppingFlags(ArrayList<String> actionList, ArrayList<Boolean> autoStop)
	{
		if (actionList == null || autoStop == null)
			return;
		
		int nActions = actionList.size();
		int nFlags = autoStop.size();
		
		int nAdded = 0;
		int nToAdd = nActions - nFlags;
		
		// This writes false for every new action except the last and true for the last, so each
		// stage's final action carries the stop flag. Example: 3 actions with 0 flags give false,
		// false, true. A stage that added no actions adds no flag.
		for (int i = nFlags; i < ( nActions - 1 ); i++)
		{
			autoStop.add(new Boolean(false));
			nAdded++;
		}
		// Add a true to the last element if at least one has been added previously.
		if (nToAdd > 0)
			autoStop.add(new Boolean(true));
		System.out.println("Check actions.");
	}

	/**
	 * Fill in the array of ActionType with values for new actions in the list that need it.
	 * If the command list is empty or null or the Type list is empty or null, then do not do anything.
	 * If there are elements in the command list but no elements in the ActionType corresponding list, then construct the whole list from the given Type value.
	 * If there are elements on either list, replace the elements that are not covered by the values on the type list with new values from the parameter.
	 * If the types are already filled, then it does not change them.
	 * @param actionList is the list of commands
	 * @param actionTypes is the list of command types
	 * @param type is the type of command to fill in.
	 */
	private void fillCommandTypes(ArrayList<String> actionList, ArrayList<ActionType> actionTypes, ActionType type)
	{
		if (actionList == null || actionTypes == null)
			return;
		
		int nActions = actionList.size();
		int nTypes = actionTypes.size();
		
		// Every new action takes the stage's type. Entries already present are never changed.
		for (int i = nTypes; i < nActions; i++)
			actionTypes.add(type);
	}

	/**
	 * Fill in the array of checking offset values for new actions in the list.
	 * If the command list is empty or null or the checking offsets list is empty or null, then do not do anything.
	 * If there are elements in the command list but no elements in the checking offsets corresponding list, then construct the whole list of false values.
	 * If there are elements on either list, replace the elements that are not covered by the values on the type list with new false values. 
	 * @param actionList is the list of commands
	 * @param offsetChecks is the list of command types
	 * @param type is the type of command to fill in.
	 * @param isMoonOrStar is whether it is a moon or star Block.
	 */
	private void fillOffsetCheckingFlags(ArrayList<String> actionList, ArrayList<Boolean> offsetChecks, ActionType type, boolean isMoonOrStar)
	{
		if (actionList == null || offsetChecks == null)
			return;
		
		int nActions = actionList.size();
		int nTypes = offsetChecks.size();
		
		if (!useTel)
		{
			for (int i = nTypes; i < nActions; i++)
				offsetChecks.add(new Boolean(false));
			return;
		}
		
		// Changes to true only for the command to the correct Block type:
		if (!isMoonOrStar)
		{
			for (int i = nTypes; i < nActions; i++)
				offsetChecks.add(new Boolean(false));
		}
		else
		{
			// For moon and star Blocks with the telescope in use, only the first observation-stage
			// action is flagged. Offsets are therefore measured once per Block, after the
			// pre-observation slew has run. Example: with storage enabled, that action is the
			// first STO MKDIR.
			if (type == ActionType.observation)
			{
				offsetChecks.add(new Boolean(true));
				for (int i = nTypes + 1 ; i < nActions; i++)
					offsetChecks.add(new Boolean(false));
			}
			else
			{
				for (int i = nTypes; i < nActions; i++)
					offsetChecks.add(new Boolean(false));				
			}
		}
	}
	
	/**
	 * Add the observation actions of the Block in the action list.
	 * 
	 * The exact manner of producing the commands depends on the nature of the block:
	 * -- The Block is a Moon Block.
	 * -- The Block is a star Block.
	 * -- The Block is a dark Block.
	 * -- The Block is a flat Block.
	 * @param block is the Block for which the commands are produced.
	 * @param actionList is the action list to fill.
	 * @param outputDir_R is the directory to record the R camera data to.
	 * @param outputDir_I is the directory to record the I camera data to.
	 */
	private void fillObservationCommands(Block block, ArrayList<String> actionList, String outputDir_R, String outputDir_I)
	{
		// Darks take their exposures from darkExpTimes, the exposures used so far by moon and star
		// Blocks, and repeat each one. Example: [0.023, 0.5] gives two groups of EXPOSURE,
		// START_REC and ACQUIRE 10.
		if (block instanceof BlockFlat)
			fillObservationCommandsFlat(actionList, outputDir_R, outputDir_I, OdStoWorker.flatStr);
		else if (block instanceof BlockDark)
			fillObservationCommandsExposures(actionList, darkExpTimes, nDarkFrames, outputDir_R, outputDir_I, OdStoWorker.darkStr);
		else if (block instanceof BlockStar)
		{
			BlockStar b = (BlockStar) block;
			fillObservationCommandsStar(actionList,	starFrameRates, starExpTimes, magnitudeI, ((BlockStar)block).magI,
					outputDir_R, outputDir_I, b.name);

		}
		else if (block instanceof BlockMoon)
			fillObservationCommandsMoon(actionList, outputDir_R, outputDir_I);
	}

	/**
	 * Add the actions that are specific to moon Blocks in the action list.
	 * @param actionList is the action list to fill.
	 * @param outputDir_R is the directory to record the R camera data to.
	 * @param outputDir_I is the directory to record the I camera data to.
	 */
	private void fillObservationCommandsMoon(ArrayList<String> actionList, String outputDir_R, String outputDir_I)
	{
		// Stops acquisition:
		String stopAcq = createStopAcquisitionString();
		actionList.add(stopAcq);
		
		// Sets expRate:
		String setExpFr = createExposureFrameRateString(moonExpTime, moonFrameRate);
		actionList.add(setExpFr);
		
		// Creates a recording where the data will be saved:
		String rec = createStartRecordingString(outputDir_R, outputDir_I, OdStoWorker.moonStr);
		actionList.add(rec);

		// Starts acquisition (internal mode):
		String startAcq = createStartAcquisitionString();
		actionList.add(startAcq);
	}
	
	/**
	 * Add the actions that are specific to rate dependent Blocks with fixed exposure times (like moon and star) in the action list.
	 * This version operates by cycling the exposure to the values corresponding to each frame rate.
	 * @param actionList is the action list to fill.
	 * @param rates are the frame rates to cycle through.
	 * @param exposures are the exposure times to cycle through.
	 * @param nFrames is the number of frames to save on each different frame rate.
	 * @param outputDir_R is the directory to record the R camera data to.
	 * @param outputDir_I is the directory to record the I camera data to.
	 * @param filenamePrefix is the prefix for individual files.
	 */
	private void fillObservationCommandsRates(ArrayList<String> actionList, double[] rates, double[] exposures, int nFrames, String outputDir_R, String outputDir_I, String filenamePrefix)
	{
		// Stops acquisition
		String stopAcq = createStopAcquisitionString();
		actionList.add(stopAcq);
		
		// Loop frame rates:
		for (int i = 0; i < rates.length; i++)
		{
			// exposures and rates are read at the same index, so exposures must be at least as
			// long as rates.
			String expRate = createExposureFrameRateString(exposures[i], rates[i]);
			actionList.add(expRate);
			
			if (useSto)
			{
				String fullPrefix = filenamePrefix + "_exposure_" + String.format(Locale.ENGLISH, "%.3f", exposures[i]);
				String startRec = createStartRecordingString(outputDir_R, outputDir_I, fullPrefix);
				actionList.add(startRec);
			}
			String acquire = createAcquireFramesString(nFrames);
			actionList.add(acquire);
		}
	}

	/**
	 * Add the actions that are specific to exposures dependent Blocks in the action list.
	 * This version operates by cycling through the given exposure times.
	 * @param actionList is the action list to fill.
	 * @param exposures are the exposure times to cycle through.
	 * @param nFrames is the number of frames to save on each different exposure time.
	 * @param outputDir_R is the directory to record the R camera data to.
	 * @param outputDir_I is the directory to record the I camera data to.
	 * @param filenamePrefix is the prefix for individual files.
	 */
	private void fillObservationCommandsExposures(ArrayList<String> actionList, ArrayList<Double> exposures, int nFrames, String outputDir_R, String outputDir_I, String filenamePrefix)
	{
		// Stops acquisition
		String stopAcq = createStopAcquisitionString();
		// With an empty exposure list, this STOP_ACQ is the only observation action of the Block.
		actionList.add(stopAcq);
		
		// Loop exposure times:
		for (int i = 0; i < exposures.size() ; i++)
		{
			String expRate = createExposureString(exposures.get(i).doubleValue());
			actionList.add(expRate);
			
			if (useSto)
			{
				// Example: prefix P and exposure 0.5 give "P_exposure_0.500", so each exposure
				// records under its own prefix.
				String fullPrefix = filenamePrefix + "_exposure_" + String.format(Locale.ENGLISH, "%.3f", exposures.get(i));
				String startRec = createStartRecordingString(outputDir_R, outputDir_I, fullPrefix);
				actionList.add(startRec);
			}
			String acquire = createAcquireFramesString(nFrames);
			actionList.add(acquire);
		}
	}
	
	/**
	 * Add the actions that are specific to star Blocks in the action list.
	 * This version selects the exposure corresponding to the star magnitude.
	 * It uses only one pair of exposure/frame rate.
	 * @param actionList is the action list to fill.
	 * @param rates are the frame rates to choose from.
	 * @param exposures are the exposure times to choose from.
	 * @param magnitudes is the attached magnitudes of these exposures.
	 * @param starMag is the catalogue star I magnitude.
	 * @param outputDir_R is the directory to record the R camera data to.
	 * @param outputDir_I is the directory to record the I camera data to.
	 * @param filenamePrefix is the prefix for individual files.
	 */
	private void fillObservationCommandsStar(ArrayList<String> actionList, double[] rates, double[] exposures, double[] magnitudes, double starMag, String outputDir_R, String outputDir_I, String filenamePrefix)
	{
		// Stops acquisition
		String stopAcq = createStopAcquisitionString();
		actionList.add(stopAcq);
		
		// Select frame rate
		int idx;
		for (idx = 0; idx < magnitudes.length - 1; idx++)
		{
			if (magnitudes[idx] >= starMag)
				break;
		}
		double et = exposures[idx];
		double fr = rates[idx];
		
		String expRate = createExposureFrameRateString(et, fr);
		actionList.add(expRate);
		
		if (useSto)
		{
			String fullPrefix = filenamePrefix;
			String startRec = createStartRecordingString(outputDir_R, outputDir_I, fullPrefix);
			actionList.add(startRec);
		}
		String acquire = createAcquireFramesString(nStarFrames);
		actionList.add(acquire);
	}

	/**
	 * Add the actions that are specific to flat Blocks in the action list.
	 * @param actionList is the action list to fill.
	 * @param outputDir_R is the directory to record the R camera data to.
	 * @param outputDir_I is the directory to record the I camera data to.
	 * @param filenamePrefix is the prefix for individual files.
	 */
	private void fillObservationCommandsFlat(ArrayList<String> actionList, String outputDir_R, String outputDir_I, String filenamePrefix)
	{
		// Stops acquisition
		String stopAcq = createStopAcquisitionString();
		actionList.add(stopAcq);
		
		// Samples the mean counts of the cameras:
		String sample = createFlatSampleString();
		actionList.add(sample);

		// Sets exposure. For flats, the exposure time is unknown at this point; the marker is replaced after sampling.
		String setExposure = createExposureString(unknownExposure);
		actionList.add(setExposure);
		
		// Creates a recording where the data will be saved:
		String setRecording = createStartRecordingString(outputDir_R, outputDir_I, filenamePrefix);
		actionList.add(setRecording);
		
		String acquire = createAcquireFramesString(nFlatFrames);
		actionList.add(acquire);
	}

	/**
	 * Add the actions to be taken after the Block has been processed in the action list.
	 * @param block is the block for which the commands are produced.
	 * @param actionList is the action list to fill.
	 */
	private void fillPostObservationCommands(Block block, ArrayList<String> actionList)
	{
		// Ends the recording of the Block, so that the frames acquired after it are not appended to it:
		if (useCam)
			actionList.add(createStopRecordingString());

		// Flat, dark and star Blocks end with the CONTINUE action, which only sets a message and
		// succeeds. Moon Blocks end by stopping acquisition instead.
		if (block instanceof BlockFlat)
			fillPostObservationRatesCommands(actionList);
		else if (block instanceof BlockDark)
			fillPostObservationRatesCommands(actionList);
		else if (block instanceof BlockStar)
			fillPostObservationRatesCommands(actionList);

		if (useCam && (block instanceof BlockMoon))
			fillPostObservationMoonCommands(actionList);
	}

	/**
	 * Add the actions for what to do after a moon Block has been processed.
	 * @param actionList is the action list to fill.
	 */
	private void fillPostObservationMoonCommands(ArrayList<String> actionList)
	{
		// Stops acquisition:
		String stopAcq = createStopAcquisitionString();
		actionList.add(stopAcq);
	}
	
	/**
	 * Add the actions for what to do after a flat, dark or star Block has been processed.
	 * @param actionList is the action list to fill.
	 */
	private void fillPostObservationRatesCommands(ArrayList<String> actionList)
	{
		// parseAction recognises CONTINUE as the first field and returns 0 without touching any
		// hardware.
		String cont = new String(continueBlock);
		actionList.add(cont);
	}

	/**
	 * Create a command to make a Storage directory.
	 * @param outputDir is the directory to make.
	 * @return is the string command to execute.
	 */
	private String createMkdirString(String outputDir)
	{
		// This gives three fields, "STO MKDIR <dir>". The parser rejects any other count.
		String mkdir = stoStr + " " + stoMkdir + " " + outputDir;
		return mkdir;
	}

	/**
	 * Create a command to set the Telescope tracking rate depending on the Block type.
	 * @param block is an instance of Block for which a specific command is applicable. 
	 * @return is the string command to execute.
	 */
	private String createTrackString(Block block)
	{
		String track = telStr + " " + telTrack;
		if (block instanceof BlockStar)
			track += " " + telSiderealRate;	// "TEL TRACK SIDEREAL"
		else if (block instanceof BlockFlat)
			track += " " + telZeroTrackingRate;	//"TEL TRACK ZERO"
		else if (block instanceof BlockDark)
			track += " " + telZeroTrackingRate;	//"TEL TRACK ZERO"
		else if (block instanceof BlockMoon)
		{
			BlockMoon bl = (BlockMoon) block;
			// Example: "TEL TRACK 0.5 -0.2". This has four fields, which parseTelescopeCommand
			// reads as rate offsets.
			track += " " + bl.RA_rate + " " + bl.Dec_rate;
		}
		
		return track;
	}
	
	/**
	 * Create a command to send Telescope to aim at specific RA/DEC sky coordinates depending on the Block.
	 * @param ra is the right ascension
	 * @param dec is the declination
	 * @return is the string command to execute.
	 */
	private String createMoveString(double ra, double dec)
	{
		// Locale.ENGLISH keeps a dot as the decimal separator, so Double.parseDouble can read the
		// numbers back. Example: "TEL MOVE 5.500000 -12.250000".
		String move = telStr + " " + telMove + " " + String.format(Locale.ENGLISH, "%.6f", ra) + " " + String.format(Locale.ENGLISH, "%.6f", dec);
		return move;
	}
	
	/**
	 * Create a command to set the frame rate of the camera.
	 * @param frameRate is the frame rate to set.
	 * @return is the string command to execute.
	 */
	private String createFrameRateString(double frameRate)
	{
		String rate = camStr + " " + camFrameRate + " " + frameRate;
		return rate;
	}

	/**
	 * Create a command to set the exposure time of the camera.
	 * @param expTime is the total exposure time to set.
	 * @return is the string command to execute.
	 */
	private String createExposureString(double expTime)
	{
		// This gives three fields, e.g. "CAM EXPOSURE 0.5". It has the same form as the flat
		// marker, with a number in place of "X".
		String exp = camStr + " " + camExposure + " " + expTime;
		return exp;
	}
	
	/**
	 * Create a command to set the individual exposure times of the cameras.
	 * @param indivExpTime is the pair of correct each camera exposure times (R and I).
	 * @return is the string command to execute.
	 */
	private String createExposureString(double[] indivExpTime)
	{
		String exp = camStr + " " + camExposure + " " + indivExpTime[0] + " " + indivExpTime[1];
		return exp;
	}
	
	/**
	 * Create a command to set the exposure time of a Flat.
	 * @param unknown is a marker that just denotes that exposure was not known at this point.
	 * @return is the string command to execute.
	 */
	private String createExposureString(String unknown)
	{
		String exp = camStr + " " + camExposure + " " + unknown;
		return exp;
	}

	/**
	 * Create a command that sets the frame rate and exposure time of the camera.
	 * @param expTime is the total exposure time to set.
	 * @param frameRate is the frame rate to set.
	 * @return is the string command to execute.
	 */
	private String createExposureFrameRateString(double expTime, double frameRate)
	{
		// This gives five fields, e.g. "CAM EXPOSURE 0.023 FRAME_RATE 30.0". The EXPOSURE parser
		// recognises this form by the FRAME_RATE token in the fourth field. Concatenating a double
		// does not depend on the locale.
		String comm = camStr + " " + camExposure + " " + expTime + " " + camFrameRate + " " + frameRate;
		return comm;
	}

	/**
	 * Create a command for acquiring a certain number of frames from the cameras.
	 * @param n is the number of frames to acquire.
	 * @return the string command to execute.
	 */
	private String createAcquireFramesString(int n)
	{
		// Example: "CAM ACQUIRE 10". The parser refuses zero or negative counts.
		String acq = camStr + " " + camAcquireN + " " + n;
		return acq;
	}

	/**
	 * Create a command for starting the recording to a directory.
	 * @param outputDir_R is the directory to record R data to.
	 * @param outputDir_I is the directory to record I data to.
	 * @param prefix is the prefix containing the type of Observation.
	 * @return is the string command to execute.
	 */
	private String createStartRecordingString(String outputDir_R, String outputDir_I, String prefix)
	{
		// This gives exactly five fields, "CAM START_REC <dir R> <dir I> <prefix>", the only
		// length the parser accepts.
		String startRec = camStr + " " + camStartRec + " " + outputDir_R + " " + outputDir_I + " " + prefix;
		return startRec;
	}

	/**
	 * Create a command for stopping data recording.
	 * @return is the string command to execute.
	 */
	private String createStopRecordingString()
	{
		String stopRec = camStr + " " + camStopRec;
		return stopRec;
	}

	/**
	 * Create a command for stopping the acquisition process.
	 * @return is the string command to execute.
	 */
	private String createStopAcquisitionString()
	{
		String stopAcq = camStr + " " + camStopAcq;
		return stopAcq;
	}

	/**
	 * Create a command for starting the acquisition process.
	 * @return is the string command to execute.
	 */
	private String createStartAcquisitionString()
	{
		String startAcq = camStr + " " + camStartAcq;
		return startAcq;
	}

	/**
	 * Create a command for sampling the mean counts from a Flat operation.
	 * @return is the string command to execute.
	 */
	private String createFlatSampleString()
	{
		String sample = camStr + " " + camSampleFlat;
		return sample;
	}

	/**
	 * Create a command for sampling the mean counts of a flat operation.
	 * @param filter is what filter we want to sample flat from 
	 * @return is the string command to execute.
	 */
	private String createFlatSampleString (String filter)
	{
		String sample = camStr + " " + filter + camSampleFlat;
		return sample;
	}
	/**
	 * Create a command for sampling the mean counts from a Star operation.
	 * @return is the string command to execute.
	 */
	private String createStarSampleString()
	{
		String sample = camStr + " " + camSampleStar;
		return sample;
	}

	/**
	 * This is the main observation method. It's triggered by the user and effectively controls the instrument.
	 * 
	 * This method checks whether there are actions in the current action list.
	 * If at least one action remains, it parses its content and executes it.
	 * If an error occurs at this point, it reports a message in the internal message variable and returns a negative value.
	 * If no actions are left, and there are also no blocks left in the plan, this method reports a message and returns a positive value.
	 * If there are still actions and the last one executes correctly, the exec_counter increases and this method returns 0.
	 * @param forceStart whether the planned start point must be set before the actual start time of the Block - only for special situations involving rearrangement of the Observation Plan order of execution.
	 * @return a negative integer value if an error has occurred during execution, a positive integer value if an execution step did not take place, and 0 if everything went on normally.
	 */
	public int nextAction(boolean forceStart)
	{
		// No action available:
		if ((actionsList == null) || (actionsList.size() == 0))
		{
			message = "No plan or block has been loaded for observation.";
			return 1;
		}
		
		// Counter outside of range which means that something has gone wrong, for this method is also responsible for trying to load the next block when there are no actions:
		if (currentActionCounter < 0 || currentActionCounter >= actionsList.size())
		{
			logMessage("Some kind of error has occurred - the current action counter is outside the range of actions.");
			return -1;
		}
		
		if (gui != null)
			gui.informRecordingState(false);

		// Checks whether telescope offsets for this command must be updated:
		Boolean updateOffsets = checkOffsets.get(currentActionCounter);
		// The offset update runs before the flagged action itself, using the position left by the
		// earlier MOVE of this Block.
		if (updateOffsets)
			updateTelescopeOffsets(activeBlock);
		
		String action = actionsList.get(currentActionCounter);
		logMessage("Executing action " + action);

		int execOK;
		boolean verbose = true;
		execOK = parseAction(action);
	
		// A failed action leaves the counter unchanged, so the next call retries the same action.
		if (execOK == 0)
		{
			// Without the camera, the Block starts with its first executed action:
			if (!useCam && !activeBlock.hasStartedExecution())
				activeBlock.setStartingPoint(ObsSys.getCurrentDateTime());
			// Action completed, so the counter increases
			currentActionCounter++;
			// After the last action, the next Block is prepared within the same call. Its message
			// has already been logged, so the generic log below is skipped.
			if (currentActionCounter >= actionsList.size())
			{
				int loadNextBlock = nextBlock(forceStart);
				if (loadNextBlock != 0)
				{
					System.out.println(message);
					logMessage(message);
					return loadNextBlock;
				}
				verbose = false;
			}
			increaseGuiActionCounter();
		}
		
		if (verbose)
			logMessage(message);
		
		return execOK;
	}
	
	/**
	 * Changes the flag that states whether the position offsets are enabled or not, without changing the calculated offsets.
	 * It essentially toggles the status of this option.
	 */
	public void changePositionOffsetStatus()
	{
		if (enableOffsets)
		{
			enableOffsets = false;
			logMessage("Disabled use of position offset.");			
		}
		else
		{
			enableOffsets = true;
			logMessage("Enabled use of position offset.");			
		}
	}
	
	/**
	 * Update the telescope offsets for the current RA/DEC coordinates.
	 * The flags for these operations are determined when creating the action list, so if we reach here we now what to do. 
	 */
	private void updateTelescopeOffsets(Block activeBlock)
	{
		// Updates telescope status:
		int updateOK = telWorker.updateStatus();
		if (updateOK != 0)
		{
			logMessage("Could not calculate offsets - error updating telescope status: " + telWorker.getLastResponse());
			return;
		}
		// The telescope reports coordinates in its own epoch. They are precessed to
		// Observer.epoch, the epoch MOVE commands use, before they are compared with planned
		// values.
		TelescopeCoords coords = telWorker.retrieveCoords();
		
		// Precesses the current coordinates to epoch 2000:
		double[] actualCoords = TelescopeCoords.precessCoordinates(Observer.epoch, coords.epoch, coords.RA, coords.DEC);
		
		// Calculates the offsets compared to the current pointing coordinates:
		if (activeBlock instanceof BlockStar)
		{
			updateTelescopeStarOffsets( (BlockStar) activeBlock, actualCoords[0], actualCoords[1] );
		}
		else if (activeBlock instanceof BlockMoon)
		{
			updateTelescopeMoonOffsets(actualCoords[0], actualCoords[1]);
		}
		
		// End offsets checking
		if (activeBlock instanceof BlockStar)
			telWorker.saveLastCoordinatesAsStar();
		else if (activeBlock instanceof BlockMoon)
			telWorker.saveLastCoordinatesAsMoon();

		try
		{
			// A failure here is only logged. The offsets computed above are kept either way.
			telWorker.estimatePositionOffsets();	// Calculates offsets in the telescope worker internal storage
			logMessage(telWorker.getMessage());
		}
		catch (Exception e)
		{
			logMessage("Exception while prompting the telWorker to estimate the position offsets : " + e.getMessage());
		}
	}
	
	/**
	 * Updates the telescope offsets for the currently executing BlockStar.
	 * @param activeBlock is the currently active block that should be cast to a BlockStar
	 * @param actualRa is the actual RA at the starting point of the BlockStar.
	 * @param actualDec is the actual DEC at the starting point of the BlockStar.
	 */
	private void updateTelescopeStarOffsets(BlockStar activeBlock, double actualRa, double actualDec)
	{
		try
		{
			// Any failure while converting zeroes both star offsets, so no half-updated pair is
			// left.
			double plannedRa = activeBlock.RA.convertToDecimalHours();
			double plannedDec = activeBlock.Dec.convertToDecimalDegrees();
			offsetStar[0] = actualRa - plannedRa;
			offsetStar[1] = actualDec - plannedDec;
			logMessage("Set the star offsets to " + String.format(Locale.ENGLISH, "(%.6f , %.6f)" , offsetStar[0] , offsetStar[1]) );
		}
		catch (Exception e)
		{
			logMessage("Exception while calculating star offsets : " + e.getMessage());
			offsetStar[0] = 0.;
			offsetStar[1] = 0.;
		}
	}
	
	/**
	 * Updates the telescope offsets for the currently executing BlockMoon. 
	 * @param actualRa is the actual RA of the telescope.
	 * @param actualDec is the actual DEC of the telescope.
	 */
	private void updateTelescopeMoonOffsets(double actualRa, double actualDec)
	{
		// The Moon is moving, so the currently planned coordinates of the Moon are compared to the actual coordinates of the telescope.
		ObjectProperties pos = plan.getCurrentMoonPosition(ObsSys.getCurrentDate(), ObsSys.getCurrentTime());
		// Without a planned position, the moon offsets fall back to zero and the next moon MOVE
		// uses none.
		if (pos == null)
		{
			logMessage("Could not calculate moon offsets - could not get the current position of the Moon from the plan : " + plan.getWarningMessage());
			offsetMoon[0] = 0.;
			offsetMoon[1] = 0.;
		}
		else
		{
			double plannedRa = pos.RA.convertToDecimalHours();
			double plannedDec = pos.Dec.convertToDecimalDegrees();
			offsetMoon[0] = actualRa - plannedRa;
			offsetMoon[1] = actualDec - plannedDec;
			logMessage("Set the moon offsets to " + String.format(Locale.ENGLISH, "(%.6f , %.6f)" , offsetMoon[0] , offsetMoon[1]) );
		}
	}

	/**
	 * Loads a certain number of Blocks from the plan being executed.
     * The previous, current and next blocks are loaded, and the next_1 - next_4 blocks are also loaded.
	 * @param searchCurrent whether the method must search for the current Block to issue it first in the caller.
	 * If this is false, then the method will issue the next Block first.
	 * @return 0 if no error occurred, 1 if no block was provided, -1 otherwise.
	 */
	private int loadBlocks(boolean searchCurrent)
	{
		// In mode 2 the first Block of the plan is taken regardless of the clock, which assumes
		// the plan has been rewound. Otherwise the Block running now is taken, or failing that the
		// next one by time.
		if (!searchCurrent)	// In debug mode
		{
			currentBlock = plan.getNextBlock();	// Assume plan has been rewound
			if (currentBlock == null)
			{
				message = "Could not load first block for observation.";
				hasLoadedLastBlock = true;
				hasReachedLastBlock = true;
				return -1;
			}
		}
		else
		{
			currentBlock = plan.getCurrentBlock(ObsSys.getCurrentDate(), ObsSys.getCurrentTime());
			if (currentBlock == null)
			{
				// If could not find current block, let's search for the next:
				currentBlock = plan.getNextBlock(ObsSys.getCurrentDate(), ObsSys.getCurrentTime(), false);
				if (currentBlock == null)
				{
					message = "Could not load current/next block for observation.";
					hasLoadedLastBlock = true;
					hasReachedLastBlock = true;
					return -1;
				}
			}
		}
		// These calls rely on the plan's own cursor, left by the search above, so their order
		// matters: previous, then next, then the four following Blocks in loadFollowingBlocks.
		previousBlock = plan.getPreviousBlock();
		nextBlock = plan.getNextBlock();

		if (nextBlock != null)
			loadFollowingBlocks();
		else	// If no further Blocks left
			hasLoadedLastBlock = true;

		// Prepares for observing the Block:
		int prepOK = prepareBlockActions(currentBlock);
		setPlannedPoint(false);
		logMessage(message);
		return prepOK;
	}

	/**
	 * Load the Blocks that follow the current one. This is used for display purposes only.
	 */
	private void loadFollowingBlocks()
	{
		// Each getNextBlock call moves the plan's cursor, so the slots fill in plan order. The
		// first null marks the end and stops further calls.
		nextBlock_1 = plan.getNextBlock();
		if (nextBlock_1 == null)
		{
			hasLoadedLastBlock = true;
			return;
		}
		nextBlock_2 = plan.getNextBlock();
		if (nextBlock_2 == null)
		{
			hasLoadedLastBlock = true;
			return;
		}
		nextBlock_3 = plan.getNextBlock();
		if (nextBlock_3 == null)
		{
			hasLoadedLastBlock = true;
			return;
		}
		nextBlock_4 = plan.getNextBlock();
		if (nextBlock_4 == null)
		{
			hasLoadedLastBlock = true;
			return;
		}
	}
	
	/**
	 * This method must be executed at the end of a Block and increases its internal counter index in the plan.
     * It sets that the current loaded Block as past/completed and load the next one in the current position.
	 * 
	 * If no error occurs during this execution, it returns 0.
	 * If an error occurs while parsing or executing the next block, it returns the error code of this process.
	 * If a situation where there is no block left occurs at this point, the method notifies the caller by returning the END_OF_OBSERVATION value.
	 * @param forceStart whether the planned start point must be set before the actual start time of the Block - only for special situations involving rearrangement of the Observation Plan order of execution.
	 * This also means that this call must happen between execution of different commands and not within a Block.
	 * @return END_OF_OBSERVATION if no more blocks exist, the error code if an error has occurred in the transition between the Blocks, 0 otherwise.
	 */
	public int nextBlock(boolean forceStart)
	{
		if (activeBlock != null)
		{
			// Sets the active Block ending point (for logging completed Block performance, since we are moving on):
			activeBlock.setEndingPoint(ObsSys.getCurrentDateTime());
			// Finally, adds block to successfully completed Blocks:
			executedPlan.addBlockToSequence(activeBlock);
		}

		executedBlock = activeBlock;	// set the executedBlock field to the last block before calling the upcoming block

		previousBlock = currentBlock;	// Move Blocks one position back. Note that the previous scheduled Block is set to the current one, and not to the active one.
		currentBlock = nextBlock;	// Move to next Block
		boolean hasFinished = advanceFollowingBlocks();

		logEnvironmentInfo = false;
		hasLoggedEnvironmentInfo = false;

		// Create action list:
		int prepOK;
		if (!hasFinished)
		{
			prepOK = prepareBlockActions(currentBlock);
			// Sets the last execution point in the new Block as the start point:
			setPlannedPoint(forceStart);
			initDisplayBlocksAndActions();
			logMessage(message);
		}
		else	// If no more Blocks left
		{
			prepOK = Observer.END_OF_OBSERVATION;
			logMessage("Reached the end of the Observation Plan.");
		}
		return prepOK;
	}

	/**
	 * Move the following Blocks one place earlier to replace the previous Block in display.
	 * @return true if there is no subsequent Block to load, false if there is at least one left.
	 */
	private boolean advanceFollowingBlocks()
	{
		// The shift runs after currentBlock has already taken nextBlock's old value. A null
		// nextBlock here therefore means currentBlock has just become null and the plan is done.
		// Example: with current A, next B and next_1 null, the first advance gives current B and
		// returns false. The second gives current null and returns true.
		if (nextBlock == null)
			hasReachedLastBlock = true;
		nextBlock = nextBlock_1;
		nextBlock_1 = nextBlock_2;
		nextBlock_2 = nextBlock_3;
		nextBlock_3 = nextBlock_4;

		// Loads next_4 block if exists:
		if (!hasLoadedLastBlock)
		{
			// Only one new Block is fetched per shift, to refill the last display slot. Once the
			// plan has returned null it is not asked again.
			nextBlock_4 = plan.getNextBlock();
			if (nextBlock_4 == null)
				hasLoadedLastBlock = true;
		}
		return hasReachedLastBlock;
	}

	/**
	 * Prepares the Block for observation by setting up the output directories and filling in an action list.
	 * @param block is the Block whose actions will be executed.
	 * @return 0 if the preparation has been successful, 1 if no block was provided, -1 otherwise.
	 */
	private int prepareBlockActions(Block block)
	{
		if (gui != null)
			gui.informRecordingState(false);
		
		// A null Block ends the whole observation here. terminateExecution saves the executed plan
		// and the exposures and resets all state, and 1 is returned.
		if (block == null)
		{
			String outputMess = "No block has been provided. Observation will stop...";
			terminateExecution();
			outputMess += "\n" + message;
			
			message = new String(outputMess);
			return 1;
		}
		// Checks the Block for correctness and prepares for storage:
		int prepOK = preBlockObservation(block);
		// preBlockObservation must run before createActionList. It creates activeBlock and sets
		// blockOutputDirectory_R and _I, and the MKDIR and START_REC actions are built from those.
		if (prepOK != 0)
			return prepOK;
	
		hasChangedExposure = false;	// The last step before filling in the actions and starting the Block for execution.
		
		// This is a method that decides on the actions depending on the executed plan. If we result in an empty list, then this could be considered an unknown exception:
		createActionList(block);
		if ( (actionsList == null) || (actionsList.size() == 0) )
		{
			message = "Did not create any actions for the block.";
			actionStopAuto = new ArrayList<Boolean>();
			checkOffsets = new ArrayList<Boolean>();
			return -1;
		}
		// Execution starts at the first action. nextAction requires the counter to lie inside the
		// list.
		currentActionCounter = 0;

	// Updates GUI and start camera acquisition:
		String blockTypeStr = "";
		if (block instanceof BlockMoon)
		{
			blockTypeStr = "Moon";
			// We must change the scale of the corresponding image depending on the block type.
			if (useCam)
				camWorker.changeDisplayScale(CamWorker.ObservType.moon);
		}
		else if (block instanceof BlockStar)
		{
			blockTypeStr = "Star";
			// We must change the scale of the corresponding image depending on the block type.
			if (useCam)
				camWorker.changeDisplayScale(CamWorker.ObservType.star);
		}
		else if (block instanceof BlockFlat)
		{
			blockTypeStr = "Flat";
			if (useCam)
				camWorker.changeDisplayScale(CamWorker.ObservType.flat);
		}
		else if (block instanceof BlockDark)
		{
			blockTypeStr = "Dark";
			// We must change the scale of the corresponding image depending on the block type.
			if (useCam)
				camWorker.changeDisplayScale(CamWorker.ObservType.dark);
		}
		message = "Prepared next block : " + blockTypeStr;
		
		// Every prepared Block starts acquisition at the default exposure and frame rate. This
		// method returns the camera result, so when useCam is set, 0 also means the camera
		// started.
		int startCam = startCameraAcquisition();
		if (startCam != 0)
			logMessage("Could not start camera acquisition: " + camWorker.getMessage());
		return startCam;
	}

	/**
	 * Parse an action and send its instructions to the right instrument's workers.
	 * @param action is the string containing the action to be parsed.
	 * @return 0 if an action has been successfully executed, -1 otherwise
	 */
	private int parseAction(String action)
	{
		// Actions are split on single spaces. Directory names, prefixes and star names placed in
		// actions must not contain spaces, and each action must match the exact field counts
		// checked below. An action made only of spaces gives an empty array.
		String[] fields = action.split(" ");
		if (fields.length == 0)
		{
			message = "Could not parse command: " + action;
			return -1;
		}
		
		// Check if it is a telescope command:
		if (fields[0].compareToIgnoreCase(telStr) == 0)
			return parseTelescopeCommand(fields, action);
		// Check if it is a camera command:
		else if (fields[0].compareToIgnoreCase(camStr) == 0)
			return parseCameraCommand(fields, action);
		// Check if it is a storage command:
		else if (fields[0].compareToIgnoreCase(stoStr) == 0)
			return parseStorageCommand(fields, action);
		// Dummy command to skip issuing any actions needed for any type of actions with fixed exposure time:
		else if (fields[0].compareToIgnoreCase(continueBlock) == 0)
		{
			message = "Continuing with next block.";
			return 0;
		}
		// Unknown command for any other source:
		else
		{
			message = "Unrecognisable command: " + action;
			return -1;
		}
	}

	/**
	 * Parse a telescope command.
	 * @param fields are the fields constructing the command.
	 * @param action is the original string containing the command.
	 * @return 0 if an action has been successfully executed, -1 otherwise
	 */
	private int parseTelescopeCommand(String[] fields, String action)
	{
		if (fields[1].compareToIgnoreCase(telTrack) == 0)		// Command to change the telescope tracking rate
		{
			if (fields.length == 3 && fields[2].compareToIgnoreCase(telSiderealRate) == 0)	// Sidereal rate
			{
				int trackOK = telWorker.setSiderealTrackingRate();
				if (trackOK != 0)
				{
					message = "Could not set tracking to sidereal rates: " + telWorker.getMessage();
					return -1;
				}
				message = "Set tracking to sidereal rate.";
				return 0;
			}
			else if (fields.length == 3 && fields[2].compareToIgnoreCase(telZeroTrackingRate) == 0)	// Zero rate
			{
				int trackOK = telWorker.setZeroTrackingRate();
				if (trackOK != 0)
				{
					message = "Could not set tracking to zero rates: " + telWorker.getMessage();
					return -1;
				}
				message = "Set tracking to zero rate.";
				return 0;
			}
			else if (fields.length == 4)	// If there is an offset provided.
			{
				// With four fields the two numbers are rates. Outside mode 2 they are ignored and
				// the Moon's rates are taken from the plan for the current time. A
				// NumberFormatException can therefore only come from the mode 2 parse.
				double raOffset, decOffset;
				try
				{
					if (mode == 2)	// If we are on debug we want to get the parameters from the command
					{
						raOffset = Double.parseDouble(fields[2]);
						decOffset = Double.parseDouble(fields[3]);
					}
					else	// Else the parameters of the offset must be interpolated from the plan 
					{
						ObjectProperties pos = plan.getCurrentMoonPosition(ObsSys.getCurrentDate(), ObsSys.getCurrentTime());
						if (pos == null)
						{
							message = "Could not get the current position of the Moon : " + plan.getWarningMessage();
							return -1;
						}
						raOffset = pos.RA_rate;
						decOffset = pos.Dec_rate;
					}
					
					int trackOK = telWorker.setOffsetTrackingRate(raOffset, decOffset);
					if (trackOK != 0)
					{
						message = "Could not set tracking to (" + raOffset + ", " + decOffset + "): " + telWorker.getMessage();
						return -1;
					}
					message = "Set tracking to (" + raOffset + ", " + decOffset + ") successfully.";
					if (activeBlock instanceof BlockMoon)
					{
						BlockMoon temp = (BlockMoon) activeBlock;
						temp.setMoonRates(raOffset, decOffset);
					}
					return 0;
				}
				catch (NumberFormatException nfe)
				{
					message = "Could not parse tracking rates offsets from string " + action;
					return -1;
				}
			}
			else
			{
				message = "Incorrect tracking command: " + action;
				return -1;
			}
		}
		else if (fields[1].compareToIgnoreCase(telMove) == 0)		// Command to move to RA and DEC or star and update IF existing offsets
		{
			if (fields.length == 4)	// Move to RA and DEC
			{
				RightAscension RA = null;
				Declination Dec = null;
				// For moon Blocks outside mode 2, the numbers in the MOVE action are ignored. The
				// position is taken from the plan at execution time instead.
				if (activeBlock instanceof BlockMoon)	// Move in moon coordinates depending on the block type
				{
					if (mode == 2)	// Debug mode
					{
						double ra = Double.parseDouble(fields[2]);
						double dec = Double.parseDouble(fields[3]);
						RA = new RightAscension(ra, false);
						Dec = new Declination(dec);
					}
					else
					{
						ObjectProperties pos = plan.getCurrentMoonPosition(ObsSys.getCurrentDate(), ObsSys.getCurrentTime());
						if (pos == null)
						{
							message = "Could not get the current position of the Moon.";
							return -1;
						}
						else
						{
							RA = new RightAscension(pos.RA);
							Dec = new Declination(pos.Dec);
						}
					}
				}
				else
				{
					try
					{
						double ra = Double.parseDouble(fields[2]);
						double dec = Double.parseDouble(fields[3]);
						RA = new RightAscension(ra, false);
						Dec = new Declination(dec);
					}
					catch (Exception e)
					{
						message = "Could not parse coordinates from string " + action;
						return -1;
					}
				}
				
				// If the possible offsets of enabled telescope movement must be applied:
				boolean useOffsets = false;
				if (enableOffsets)
				{
					if (activeBlock instanceof BlockMoon)
					{
						// setOffset copies the two values into currentOffset, so the offset used
						// by this move does not follow later changes to offsetMoon or offsetStar.
						// Flat and dark Blocks move with a zero offset.
						setOffset(offsetMoon);
						useOffsets = true;
					}
					else if (activeBlock instanceof BlockStar)
					{
						setOffset(offsetStar);
						useOffsets = true;
					}
					else
						setOffset(new double[] {0., 0.});
					
					// Offsets within 1.e-7 of zero on both axes count as none, and the plain move
					// is used.
					if (Math.abs(currentOffset[0]) < 1.e-7 && Math.abs(currentOffset[1]) < 1.e-7)
						useOffsets = false;
				}
				else
					logMessage("INFO : Position offsets are not enabled.");
				
				// Movement actions:
				int moveOK;
				if (!useOffsets)
				{
					moveOK = telWorker.move(RA, Dec, Observer.epoch);
					if (moveOK != 0)
					{
						message = "Could not move TEL to (RA, Dec) = (" + RA.toString() + ", " + Dec.toString() + "): " + telWorker.getMessage();
						return -1;
					}
				}
				else
				{
					moveOK = telWorker.move(RA, Dec, currentOffset[0], currentOffset[1], Observer.epoch);
					if (moveOK != 0)
					{
						message = "Could not move TEL to (RA, Dec) = (" + RA.toString() + ", " + Dec.toString() + ") + offset : (" + String.format(Locale.ENGLISH, "%.6f , %.6f" , currentOffset[0], currentOffset[1]) + "): " + telWorker.getMessage();
						return -1;
					}
				}
				
				// The array holds RA, Dec and epoch at indices 0, 1 and 2, as the log message
				// below reads them.
				double[] coords = telWorker.getLastMoveCoordinates();

				// For camera:
				if (activeBlock instanceof BlockStar)
					telWorker.saveLastCoordinatesAsStar();
				else if (activeBlock instanceof BlockMoon)
					telWorker.saveLastCoordinatesAsMoon();
				
				// Create output log messages:
				message = "Moved TEL to (RA, Dec) = (" + RA.toString() + ", " + Dec.toString() + ").";
				String actualCoordsStr = "(" + String.format(Locale.ENGLISH, "%.6f , %.6f", coords[0], coords[1]) + ")";
				message += "\n" + "Actual coordinates are (RA, Dec) = " + actualCoordsStr + " in E = " + String.format(Locale.ENGLISH, "%.1f", coords[2]);

				// For the display tab:
				if (activeBlock instanceof BlockMoon)
				{
					BlockMoon temp = (BlockMoon) activeBlock;
					temp.setMoonPositionCoordinates(RA, Dec);
				}
				
				return 0;
			}
			else
			{
				message = "Incorrect move command: " + action;
				return -1;
			}
		}
		else
		{
			message = "Unknown telescope command: " + action;
			return -1;
		}
	}
	
	/**
	 * Parse the camera command.
	 * @param fields are the fields constructing the command.
	 * @param action is the original string containing the command.
	 * @return 0 if an action has been successfully executed, -1 otherwise
	 */
	private int parseCameraCommand(String[] fields, String action)
	{
		// Environment logging follows a successful start only. A failed start logs nothing.
		if (fields[1].compareToIgnoreCase(camStartAcq) == 0)		// Command to start camera acquisition
		{
			int startAcq = camWorker.startCameraAcquisition();
			if (startAcq != 0)
			{
				this.message = "Could not start camera acquisition: " + camWorker.getMessage();
				return -1;
			}
			this.message = "Started camera acquisition.";
			performsAcquisition = true;
			logEnvironment();
			return 0;
		}
		else if (fields[1].compareToIgnoreCase(camStartRec) == 0)	// Command to start recording
		{
			if (fields.length == 5)
			{
				String dirname_R = new String(fields[2]);
				String dirname_I = new String(fields[3]);
				String prefix = new String(fields[4]);
				int startRec = camWorker.startRecording(dirname_R, dirname_I, prefix);
				if (startRec != 0)
				{
					this.message = "Could not start camera recording: " + camWorker.getMessage();
					return -1;
				}
				this.message = "Started camera recording.";
				return 0;
			}
			else
			{
				this.message = "Incorrect start camera recording command: " + action;
				return -1;
			}
		}
		else if (fields[1].compareToIgnoreCase(camStopAcq) == 0)	// Command to stop camera acquisition
		{
			int stopAcq = camWorker.stopCameraAcquisition();
			if (stopAcq != 0)
			{
				this.message = "Could not stop camera acquisition: " + camWorker.getMessage();
				return -1;
			}
			this.message = "Stopped camera acquisition.";
			performsAcquisition = false;

			return 0;
		}
		else if (fields[1].compareToIgnoreCase(camStopRec) == 0)	// Command to stop recording to disk
		{
			int stopRec = camWorker.stopRecording();
			if (stopRec != 0)
			{
				this.message = "Could not stop camera recording: " + camWorker.getMessage();
				return -1;
			}
			this.message = "Stopped camera recording.";
			return 0;
		}
		else if (fields[1].compareToIgnoreCase(camFrameRate) == 0)	// Command to  set frame rate
		{
			if (fields.length == 3)
			{
				try
				{
					double rate = Double.parseDouble(fields[2]);
					int setRateOK = camWorker.setFrameRate(rate);
					if (setRateOK != 0)
					{
						this.message = "Could not set frame rate to " + String.format(Locale.ENGLISH, "%.3f", rate) + " : " + camWorker.getMessage();
						return -1;
					}
					this.message = "Set frame rate to " + String.format(Locale.ENGLISH, "%.3f", rate);
					return 0;
				}
				catch (NumberFormatException nfe)
				{
					this.message = "Could not parse frame rate from command " + action;
					return -1;
				}
			}
			else
			{
				this.message = "Incorrect set frame rate command: " + action;
				return -1;
			}
		}
		else if (fields[1].compareToIgnoreCase(camExposure) == 0)	// Command to set exposure time and/or frame rate
		{
			// After a manual exposure change in this Block, the user is asked before each EXPOSURE
			// action. Answering yes skips the action and counts as success.
			if (hasChangedExposure)
			{
				int keep = JOptionPane.showConfirmDialog(null, "You have changed the exposure time for this Block.\nKeep this setting?");
				if (keep == JOptionPane.YES_OPTION)
				{
					this.message = "Action " + action + " skipped by observer_name";
					return 0;
				}
			}

			if (fields.length == 3)
			{
				try
				{
					double expTime = Double.parseDouble(fields[2]);
					int setExpOK = camWorker.setExposureTime(expTime);
					if (setExpOK != 0)
					{
						this.message = "Could not set exposure time to " + String.format(Locale.ENGLISH, "%.3f", expTime) + " : " + camWorker.getMessage();
						return -1;
					}
					this.message = "Set exposure time to " + String.format(Locale.ENGLISH, "%.3f", expTime);
					currentExposure = expTime;
					return 0;
				}
				catch (NumberFormatException nfe)
				{
					this.message = "Could not parse exposure time from command " + action;
					return -1;
				}
			}
			else if (fields.length == 4)	// Individual cameras
			{
				try
				{
					double expTimeR = Double.parseDouble(fields[2]);
					double expTimeI = Double.parseDouble(fields[3]);
					int setExpOK = camWorker.setExposureTime(expTimeR, expTimeI);
					if (setExpOK != 0)
					{
						this.message = "Could not set exposure times individually to [" + String.format(Locale.ENGLISH, "%.3f", expTimeR) + " , " + String.format(Locale.ENGLISH, "%.3f", expTimeI) + " ] : " + camWorker.getMessage();
						return -1;
					}
					this.message = "Set exposure time to [" + String.format(Locale.ENGLISH, "%.3f", expTimeR) + " , " + String.format(Locale.ENGLISH, "%.3f", expTimeI) + "]";
					// With separate exposures, the R value is kept as the current exposure shown.
					currentExposure = expTimeR;
					return 0;
				}
				catch (NumberFormatException nfe)
				{
					this.message = "Could not parse exposure time for command " + action;
					return -1;
				}
			}
			else if (fields.length == 5 && fields[3].compareToIgnoreCase(camFrameRate) == 0)
			{
				try
				{
					double expTime = Double.parseDouble(fields[2]);
					double rate = Double.parseDouble(fields[4]);

					int setExpOK = camWorker.setExposureTime(expTime);
					if (setExpOK != 0)
					{
						this.message = "Could not set exposure time to " + String.format(Locale.ENGLISH, "%.3f", expTime) + " : " + camWorker.getMessage();
						return -1;
					}
					currentExposure = expTime;
					
					int setRateOK = camWorker.setFrameRate(rate);
					if (setRateOK != 0)
					{
						this.message = "Could not set frame rate to " + String.format(Locale.ENGLISH, "%.3f", rate) + " : " + camWorker.getMessage();
						return -1;
					}
					this.message = "Set exposure time to " + String.format(Locale.ENGLISH, "%.3f", expTime) + " and frame rate to " + String.format(Locale.ENGLISH, "%.3f", rate);
					return 0;
				}
				catch (NumberFormatException nfe)
				{
					this.message = "Could not parse exposure time / frame rate from command " + action;
					return -1;
				}
			}
			else
			{
				this.message = "Incorrect set exposure time command: " + action;
				return -1;
			}
		}
		else if (fields[1].compareToIgnoreCase(camAcquireN) == 0)	// Command to acquire N frames from the camera
		{
			if (fields.length == 3)
			{
				try
				{
					// Zero or negative counts are refused before the camera is called.
					int n = Integer.parseInt(fields[2]);
					if (n <= 0)
					{
						this.message = "The number of frames to acquire is not correct: " + n;
						return -1;
					}
					int acqOK = camWorker.acquireNFrames(n);
					if (acqOK != 0)
					{
						this.message = "Could not acquire frames: " + camWorker.getMessage();
						return -1;
					}
					this.message = "Acquired " + n + " frames.";
					camWorker.displayNewFrames();
					logEnvironment();
					return 0;
				}
				catch (NumberFormatException nfe)
				{
					this.message = "Could not parse number of frames for acquisition from command " + action;
					return -1;
				}
			}
			else
			{
				this.message = "Incorrect acquire command: " + action;
				return -1;
			}
		}
		else if (fields[1].compareToIgnoreCase(camSampleFlat) == 0)	// Command to sample counts from a flat
		{
			if (fields.length == 2)
			{
				double[] meanVal = camWorker.sampleMean();
				if (meanVal == null)
				{
					this.message = camWorker.getMessage();
					return -1;
				}
				
				if (!(meanVal[0] < 1.) && !(meanVal[1] < 1.) && !(meanVal[2] < 1.e-4))
				{
					double estExposure = estimateFlatExposureTime(meanVal);
					if (!(estExposure < 1.e-4))
					{
						this.message = "Estimated exposure time = " + String.format(Locale.ENGLISH, "%.3f", estExposure);
						currentExposure = estExposure;
						// After this we must send the action to read an exposure time for the Flat.
						assignExposureAfterSample(estExposure);	// The marker string is already existing.
						return 0;
					}
					else
					{
						this.message = "Could not estimate the suitable exposure time for both cameras.";
						this.message += "\nValues are : " + String.format(Locale.ENGLISH, "%.2f", meanVal[0]) + " (R), " + String.format(Locale.ENGLISH, "%.2f", meanVal[1]) + " (I), in " + String.format(Locale.ENGLISH, "%.2f s", meanVal[2]) + " exposure time";
						
						// Estimation of exposure times for the two cameras separately:
						double[] pairExposures = estimateSingleFlatExposureTime(meanVal);
						if (!(pairExposures[0] < 1.e-4) && !(pairExposures[1] < 1.e-4))
						{
							this.message += "\nEstimated exposure times individually = [" + String.format(Locale.ENGLISH, "%.3f", pairExposures[0]) + " , " + String.format(Locale.ENGLISH, "%.3f", pairExposures[1]) + "]";
							currentExposure = pairExposures[0];	// This provides for flat block display.
							assignExposureAfterSample(pairExposures);	// Tha marker string is already existing.
							return 0;
						}
						else
						{
							this.message += "\nCould not either estimate the suitable exposure individually for filters.";
							return -1;
						}
					}
				}
				else
				{
					this.message = "Returned non positive mean from the sample.";
					this.message += "\nValues returned are " + String.format(Locale.ENGLISH, "%.2f", meanVal[0]) + " (R) , " + String.format(Locale.ENGLISH, "%.2f", meanVal[1]) + " (I)";
					this.message += "\nExposure time = " + String.format(Locale.ENGLISH, "%.3f", meanVal[2]);
					return -1;
				}
			}
			else
			{
				this.message = "Incorrect sample command: " + action;
				return -1;
			}
		}
		else
		{
			this.message = "Unknown camera command: " + action;
			return -1;
		}
	}
	
	/**
	 * Replace the unknown-exposure action that follows the current one with the given exposure time.
	 * @param exposure is the exposure time to set.
	 * @return 0 if the operation was successful, -1 otherwise.
	 */
	private int assignExposureAfterSample(double exposure)
	{
		// Only the action right after the sample is a candidate, and only while it still equals
		// the marker, compared without case. An action already filled in no longer matches and is
		// left as it is. Example: with the sample at index 3, index 4 "CAM EXPOSURE X" becomes
		// "CAM EXPOSURE 2.614".
		int c = currentActionCounter + 1; //Gets the next counter to see if it exists
		if (c >= actionsList.size())
		{
			this.message += "\nChanging the action in the list failed. Invalid counter " + c;
			return -1;
		}
		
		String action = actionsList.get(c);
		// Checks for correctness:
		String match = createExposureString(unknownExposure);
		if (action.compareToIgnoreCase(match) != 0)
		{
			this.message += "\n" + "Changing the action in the list failed for action " + action;
			return -1;
		}
		action = createExposureString(exposure);
		actionsList.set(c, action);
		this.message += "\nReplaced action in the list.";
		return 0;
	}
	/**
	 * Replace the unknown-exposure action that follows the current one with the given individual exposure times.
	 * @param exposure is the pair of exposure times (R and I) to set.
	 * @return 0 if the operation was successful, -1 otherwise.
	 */
	private int assignExposureAfterSample(double[] exposure)
	{
		// Same rule as the single-exposure version, but the replacement carries two values, R
		// first and then I. The EXPOSURE parser reads this as its four-field form. Example: "CAM
		// EXPOSURE X" becomes "CAM EXPOSURE 2.75 1.375".
		int c = currentActionCounter + 1; //Gets the next counter to see if it exists
		if (c >= actionsList.size())
		{
			this.message += "\nChanging the action in the list failed. Invalid counter " + c;
			return -1;
		}
		
		String action = actionsList.get(c);
		// Checks for correctness:
		String match = createExposureString(unknownExposure);
		if (action.compareToIgnoreCase(match) != 0)
		{
			this.message += "\n" + "Changing the action in the list failed for action " + action;
			return -1;
		}
		action = createExposureString(exposure);
		actionsList.set(c, action);
		this.message += "\nReplaced action in the list.";
		return 0;
	}
	
	/**
	 * Parse a storage command.
	 * @param fields are the fields constructing the command.
	 * @param action is the original string containing the command.
	 * @return 0 if an action has been successfully executed, -1 otherwise
	 */
	private int parseStorageCommand(String[] fields, String action)
	{
		if (fields[1].compareToIgnoreCase(stoMkdir) == 0)		// Command to make directory
		{
			if (fields.length == 3)
			{
				String newDir = new String(fields[2]);
				boolean mkdirOK = stoWorker.makeDirectory(newDir);
				if (!mkdirOK)
				{
					this.message = "Could not make directory " + newDir;
					return -1;
				}
				this.message = "Created directory " + newDir;
				// This arms the one-time environment logging for the next START_ACQ or ACQUIRE
				// action of this Block.
				logEnvironmentInfo = true;
				hasLoggedEnvironmentInfo = false;
				return 0;
			}
			else
			{
				this.message = "Incorrect make directory command: " + action;
				return -1;
			}
		}
		else
		{
			this.message = "Unknown storage command: " + action;
			return -1;
		}
	}

	/**
	 * Log environment information (meteo and telescope position) once per Block, record the current exposure time and stamp the active Block start point.
	 */
	private void logEnvironment()
	{
		// Environment info is logged once per Block, and only after a MKDIR action has succeeded,
		// because the meteo and telescope files go into the Block directories created there.
		if (logEnvironmentInfo && !hasLoggedEnvironmentInfo)
		{
			// Environment logging:
			if (useMet && (metLogger != null))
			{
				try
				{
					boolean logMetOK = metLogger.logMeteoInfo(blockOutputDirectory_R);
					if (logMetOK)
						this.message += "\n" + "Logged meteo info to directory " + blockOutputDirectory_R;
					else
						this.message += "\n" + "Could not log meteo info to directory " + blockOutputDirectory_R + " : " + metLogger.getMessage();
					
					logMetOK = metLogger.logMeteoInfo(blockOutputDirectory_I);
					if (logMetOK)
						this.message += "\n" + "Logged meteo info to directory " + blockOutputDirectory_I;
					else
						this.message += "\n" + "Could not log meteo info to directory " + blockOutputDirectory_I + " : " + metLogger.getMessage();
				}
				catch (Exception e)
				{
					this.message += "\n" + "Exception while logging meteo info : " + e.getMessage();
				}
			}
			if (useTel && (telWorker != null))
			{
				try
				{
					boolean logTelOK = telWorker.writeTelescopePosition(blockOutputDirectory_R);
					if (logTelOK)
						this.message += "\n" + "Wrote telescope position to directory " + blockOutputDirectory_R;
					else
						this.message += "\n" + "Could not write telescope position to directory " + blockOutputDirectory_R + " : " + telWorker.getMessage();
					
					logTelOK = telWorker.writeTelescopePosition(blockOutputDirectory_I);
					if (logTelOK)
						this.message += "\n" + "Wrote telescope position to directory " + blockOutputDirectory_I;
					else
						this.message += "\n" + "Could not write telescope position to directory " + blockOutputDirectory_I + " : " + telWorker.getMessage();
				}
				catch (Exception e)
				{
					this.message += "\n" + "Exception while writing telescope position : " + e.getMessage();
				}
			}
			hasLoggedEnvironmentInfo = true;
			if (gui != null)
				gui.informRecordingState(true);
		}
			
		//	Records the exposure time used:
		if (useCam && (camWorker != null) )
		{
			// Only moon and star exposures are recorded. These feed the list that dark Blocks
			// cycle through.
			if (activeBlock instanceof BlockMoon)
			{
				insertCurrentExposure(currentExposure);
			}
			else if (activeBlock instanceof BlockStar)
			{
				
				insertCurrentExposure(currentExposure);
			}	
		}
		
		// System clock stamping:
		activeBlock.setStartingPoint(ObsSys.getCurrentDateTime());
	}

	/**
	 * This adds an exposure to darkExpTimes unless one within 1.e-4 s is already there, then
	 * writes the list to both plan directories. Example: with 0.023 stored, 0.02305 is ignored and
	 * 0.0232 is added.
	 */
	private void insertCurrentExposure(double expTime)
	{
		int i = 0;
		int n = darkExpTimes.size();
		if (n == 0)
		{
			darkExpTimes.add( new Double(expTime) );
			return;
		}
		
		boolean found = false;
		while (i < n && !found)
		{
			if (Math.abs(expTime - darkExpTimes.get(i).doubleValue()) < 1.e-4)
				found = true;
			else
				i++;
		}
		if (!found)
			darkExpTimes.add( new Double(expTime) );
		
		writeExposures();
	}
	
	
	/**
	 * Returns a string representation of a counter number used as suffix in an output directory.
	 * @param counter is the index of the block.
	 * @return the string name.
	 */
	private String getCounterStr(int counter)
	{
		String str = String.format("%02d", counter);
		return str;
	}

	/**
	 * This method returns the time from now to the start and to the end of the observation.
	 * @return an array of 2 integers, with the minutes to the observation start and to the observation end.
	 */
	public int[] timeAdvanceCheck()
	{
		int diffObsStart, diffObsStop;
		
		// The current time is rounded to whole minutes, and the durations are truncated to int,
		// e.g. 90.7 minutes reports 90. This needs an active plan, since the observation interval
		// and the planned points must be set.
		TimePoint curtime = ObsSys.getCurrentDateTime();
		curtime.roundToMinutes();
		
		// Time to start of observation:
		diffObsStart = (int) ( new TimeInterval(curtime, observationTimeInterval.getStartPoint()) ).getDurationMinutes();

		// Remaining time to end of observation:
		diffObsStop = (int) ( (new TimeInterval(curtime, observationTimeInterval.getEndPoint())).getDurationMinutes() );

		// Difference in seconds to when the current Block starts and ends.
		int diffStart, diffStop;

		diffStart = (int) ( (new TimeInterval(curtime, plannedStartPoint)).getDurationSeconds() );
		diffStop = (int) ( (new TimeInterval(curtime, plannedStopPoint)).getDurationSeconds() );
		
		if (!hasStartedBlock)
			Math.abs(diffStart);
		else
			Math.abs(diffStop);
		
		// Creates array of observation information:
		int[] diffs = {diffObsStart, diffObsStop};
		return diffs;
	}
	
	/**
	 * Return the current message string (i.e. a comment of the current state of the observer).
	 * @return a deep copy of the message string is returned, so it can be safely modified by the caller.
	 */
	public String getMessage()
	{
		return new String(this.message);
	}

	/**
	 * Log a message using the available loggers.
	 * @param message is the message to log
	 */
	private void logMessage(String message)
	{
		// Without an attached logger, messages are dropped.
		if (logger != null)
			logger.logMessage(message);
	}
	
	/**
	 * @return Whether the controller should try to update telescope status
	 */
	public boolean canUpdateTelescope()
	{
		return updateTelescopeOK;
	}
	
	/**
	 * @return Whether the controller should try to update camera status
	 */
	public boolean canUpdateCamera()
	{
		return updateCameraOK;
	}
	
	/**
	 * @return Whether the controller should try to update storage status
	 */
	public boolean canUpdateStorage()
	{
		return updateStorageOK;
	}
	
	/**
	 * @return Whether the controller should try to update meteo status
	 */
	public boolean canUpdateMeteo()
	{
		return updateMeteoOK;
	}
	
	/**
	 * @return Whether the controller should try to update gps status
	 */
	public boolean canUpdateGps()
	{
		return updateGpsOK;
	}
	
	/**
	 * Update and Telescope data from the TelWorker and return in a form that can be displayed in GUI.
	 * @return the array of Telescope string data in the following alignment:
	 * 	0 -- RA
	 * 	1 -- DEC
	 * 	2 -- HA
	 * 	3 -- AZ
	 * 	4 -- ALT
	 * 	5 - airmass
	 * 	6 - RA_rate
	 * 	7 - DEC_rate
	 * 	8 - epoch 
	 * 	9 - RA offset
	 * 	10 - DEC offset
	 * 	11 - Sidereal time
	 * 	12 - status l
	 * 	13 - status h
	 * 	14 - status l,h
	 * 	else 0
	 */
	public String[] getTelescopeDataStr()
	{
		// Without a telescope worker the array of blanks is returned. A failed update returns
		// null, so callers must check for null.
		String emptyStr = " ";
		int nElem = 15; 
		String[] str = new String[nElem];
		for (int i = 0; i < nElem; i++)
			str[i] = emptyStr;

		if (telWorker != null)
		{
			try
			{
				int updateOK = telWorker.updateStatus();
				
				if (updateOK == 0)
				{
					TelescopeCoords coords = telWorker.retrieveCoords();
					TelescopeStatus status  = telWorker.retrieveStatus();
					double[] tracking = telWorker.getLastTrackingRates();

					if (coords != null && status != null)
					{
						str[0] = (new RightAscension(coords.RA, false)).toStringFormatted();
						str[1] = (new Declination(coords.DEC)).toStringFormatted();
						str[2] = (new RightAscension(coords.HA, false)).toStringFormatted();
						double[] azalt = TelescopeCoords.HADec2AzAlt(coords.HA, coords.DEC, 37.971944);
						str[3] = String.format(Locale.ENGLISH, "%.6f", azalt[0]);
						str[4] = String.format(Locale.ENGLISH, "%.6f", azalt[1]);
						str[5] = String.format(Locale.ENGLISH, "%.4f", coords.airmass);
						str[6] = String.format(Locale.ENGLISH, "%.6f", tracking[0]);
						str[7] = String.format(Locale.ENGLISH, "%.6f", tracking[1]);
						str[8] = String.format(Locale.ENGLISH, "%5.1f", coords.epoch);
						str[9] = String.format(Locale.ENGLISH, "%.6f", currentOffset[0]);
						str[10] = String.format(Locale.ENGLISH, "%.6f", currentOffset[1]);
						str[11] = (new RightAscension(coords.siderealTime, false)).toStringFormatted();
						str[12] = status.toString_StatL();
						str[13] = status.toString_StatH();
						str[14] = status.toString_StatLH();
						telUpdateMessage = "";
					}
					else
					{
						str = null;
						telUpdateMessage = "TEL update : NULL";
						if (coords == null)
							telUpdateMessage += " coordinates";
						if (status == null)
							telUpdateMessage += " status";
					}
				}
				else
				{
					str = null;
					telUpdateMessage = "TEL update : Error : " + telWorker.getMessage();					
				}
			}
			catch (Exception e)
			{
				telUpdateMessage = "TEL update : Exception : " + e.getMessage();
				e.printStackTrace();
				str = null;
			}
		}
		
		return str;
	}
	
	/**
	 * Return the static telescope update message.
	 * @return the update message of the telescope
	 */
	public String getTelescopeUpdateMessage()
	{
		return telUpdateMessage;
	}
	
	/**
	 * Update and Camera data from the CamWorker and return in a form that can be displayed in GUI.
	 * The status is updated only if the camWorker's isUpdated field is false, otherwise, the available status must be used.
	 * @return the array of Cameras status string data in the following alignment:
	 * 	0 -- maxWidth_R
	 * 	1 -- binning_R
	 * 	2 -- AOI_R
	 * 	3 -- frameRate_R
	 * 	4 -- exposureTime_R
	 * 	5 -- temperature_R
	 * 	6 -- maxWidth_I
	 * 	7 -- binning_I
	 * 	8 -- AOI_I
	 * 	9 -- frameRate_I
	 * 	10 -- exposureTime_I
	 * 	11 -- temperature_I
	 * 	else 0
	 */
	public String[] getCameraDataStr()
	{
		String emptyStr = " ";
		int nElem = 12; 
		String[] str = new String[nElem];
		for (int i = 0; i < nElem; i++)
			str[i] = emptyStr;
		
		if (camWorker != null)
		{
			try
			{
				camUpdateMessage = "";
				boolean isCamUpdated = camWorker.isUpdated();
				
				if (!isCamUpdated)
				{
					int updateOK = camWorker.updateStatus();
					if (updateOK == 0)
						isCamUpdated = true;
					else
					{
						str = null;
						camUpdateMessage = "CAM update : Error : " + camWorker.getMessage();
					}
				}
				
				if (isCamUpdated)
				{
					CameraStatus statR = camWorker.getCameraStatusByFilter("RED");
					CameraStatus statI = camWorker.getCameraStatusByFilter("NIR");
		
					// Fill in the array
					if (statR != null)
					{
						str[0] = "2560x2160";
						str[1] = CameraStatus.binningStr(statR.binning);
						str[2] = String.format("%dx%d", statR.width, statR.height);
						str[3] = String.format(Locale.ENGLISH, "%.2f", statR.frameRate);
						str[4] = String.format(Locale.ENGLISH, "%.3f", statR.exposureTime);
						str[5] = String.format(Locale.ENGLISH, "%.2f", statR.temperature);
						aoiWidth = statR.width;
						aoiHeight = statR.height;
					}
					if (statI != null)
					{
						str[6] = "2560x2160";
						str[7] = CameraStatus.binningStr(statI.binning);
						str[8] = String.format("%dx%d" , statI.width, statI.height);
						str[9] = String.format(Locale.ENGLISH, "%.2f", statI.frameRate);
						str[10] = String.format(Locale.ENGLISH, "%.3f", statI.exposureTime);
						str[11] = String.format(Locale.ENGLISH, "%.2f", statI.temperature);
						aoiWidth = statI.width;
						aoiHeight = statI.height;
					}
				}
				else
				{
					str = null;
					if (camUpdateMessage.length() == 0)
						camUpdateMessage = "CAM update : Error : Could not get updated status correct. Debug the application.";
				}
			}
			catch (Exception e)
			{
				str = null;
				camUpdateMessage = "CAM update : Exception : " + e.getMessage();
			}
		}
		
		return str;
	}

	/**
	 * Update the red Camera frame and return it in a form that can be displayed in GUI.
	 * @return 2D array corresponding to the matrix of the Camera frame counts.
	 */
	public int[][] getRedFrame()
	{
		int[][] frame = null;
		try
		{
			CameraStatus statR = camWorker.getCameraStatusByFilter("RED");
			int pixels[] = camWorker.getFrameByFilter("RED");
			// Converts the one-dimensional array to two-dimensional array:
			int w = statR.width, h = statR.height;
			// The pixels are row-major: pixel (x, y) is at x + y*w. Example: with width 4, pixel
			// (1, 2) is at index 9. Any failure, including a missing camera worker, returns null.
			frame = new int[statR.height][statR.width];
			for (int y = 0; y < h; y++)
			{
				for (int x = 0; x < w; x++)
					frame[y][x] = pixels[x + y*w];
			}
		}
		catch (Exception e)
		{
			frame = null;
			camUpdateMessage = "CAM update : Exception on frames updating : " + e.getMessage();
		}
		return frame;
	}
	
	/**
	 * Update the Infrared Camera frame and return it in a form that can be displayed in GUI.
	 * @return 2D array corresponding to the matrix of the Camera frame counts.
	 */
	public int[][] getNirFrame()
	{
		int[][] frame = null;
		try
		{
			CameraStatus statI = camWorker.getCameraStatusByFilter("NIR");
			int pixels[] = camWorker.getFrameByFilter("NIR");
			// Converts the one-dimensional array to two-dimensional array:
			int w = statI.width, h = statI.height;
			frame = new int[statI.height][statI.width];
			for (int y = 0; y < h; y++)
			{
				for (int x = 0; x < w; x++)
					frame[y][x] = pixels[x + y*w];
			}
		}
		catch (Exception e)
		{
			frame = null;
			camUpdateMessage = "CAM update : Exception on frames updating : " + e.getMessage();
		}
		return frame;
	}

	/**
	 * Return the AOI width of the camera frame.
	 * @return the AOI width of the camera frame.
	 */
	public int getCameraAoiWidth()
	{
		return this.aoiWidth;
	}
	
	/**
	 * Return the AOI height of the camera frame.
	 * @return the AOI height of the camera frame.
	 */
	public int getCameraAoiHeight()
	{
		return this.aoiHeight;
	}
	
	/**
	 * Return the message output after the last camera update attempt.
	 * @return the message output after the last camera update attempt.
	 */
	public String getCameraUpdateMessage()
	{
		return camUpdateMessage;
	}
	
	/**
	 * Estimate the flat exposure time so that the two cameras get to their specific range.
	 * Based on:
	 * RedFutureFrameSum = (RedExposureTime(t) / RedExposureTime(t-1)) * RedFutureFrameSum
	 * NirFutureFrameSum = (NirExposureTime(t) / NirExposureTime(t-1)) * NirFutureFrameSum
	 * = RedFutureFrameSum + NirFutureFrameSum =
	 * = RedExposureTime(t) * (RedCurrentFrameSum/RedExposureTime(t-1)) + NirExposureTime(t) * (NirCurrentFrameSum/NirExposureTime(t-1)) =
	 * = flatLowCountTarget + 0.5*(flatHighCountTarget - flatLowCountTarget)
	 * @param meanVal is the array of the R mean counts, I mean counts and integration time used.
	 * @return the estimated exposure time for flat
	 */
	private double estimateFlatExposureTime(double[] meanVal)
	{
		double countsR = meanVal[0];
		double countsI = meanVal[1];
		double curr_expos = meanVal[2];
		double targetExp = 0;
		// Near-zero counts or exposure would make the divisions below meaningless. A return of 0
		// is the shared "no estimate" value, which the caller tests against 1.e-4.
		if (countsR < 1.e-4 || countsI < 1.e-4 || curr_expos < 1.e-4)
			return 0;
		
		// Counts are taken to scale linearly with exposure, so each camera gets the exposure range
		// that brings its mean into the target window. Example: an R mean of 10000 in 1.0 s gives
		// 2.5 s for 25000 counts and 3.0 s for 30000 counts.
		double expR_high = curr_expos * flatHighCountTarget/countsR;
		double expR_low = curr_expos * flatLowCountTarget/countsR;
		double expI_high = curr_expos * flatHighCountTarget/countsI;
		double expI_low = curr_expos * flatLowCountTarget/countsI;
		if (expR_high < expI_low || expI_high < expR_low)
			return 0;
		
		if (expR_high > expI_high)
			targetExp = expR_low + (expI_high - expR_low)/2;
		else
			targetExp = expI_low + (expR_high - expI_low)/2;
		
		return targetExp;
	}
	
	/**
	 * Estimate the flat exposure times of the two cameras separately.
	 * Considering the current exposure, this brings each camera from its counts to the middle of the target range.
	 * @param meanVal is the array of the R mean counts, I mean counts and integration time used.
	 * @return the estimated exposure times for flat (R and I)
	 */
	private double[] estimateSingleFlatExposureTime(double[] meanVal)
	{
		double[] expTimes = new double[2];
		expTimes[0] = 0.;
		expTimes[1] = 0.;
		double[] counts = new double[2];
		counts[0] = meanVal[0];
		counts[1] = meanVal[1];
		double curr_expos = meanVal[2];
		
		// Any input below 1.e-4 returns both times as 0, which the caller rejects with the same
		// threshold.
		if (counts[0] < 1.e-4 || counts[1] < 1.e-4 || curr_expos < 1.e-4)
			return expTimes;
		
		double midRange = flatLowCountTarget + (flatHighCountTarget - flatLowCountTarget)/2.;
		
		expTimes[0] = curr_expos * midRange/counts[0];
		expTimes[1] = curr_expos * midRange/counts[1];
		
		return expTimes;
	}

	/**
	 * Update Storage data from the OdStoWorker and return in a form that can be displayed in GUI.
	 * @return the array of Storage data in the following alignment:
	 * 	0 -- rootDir_R
	 * 	1 -- totalSpace_R
	 * 	2 -- usableSpace_R
	 * 	3 -- rootDir_I
	 * 	4 -- totalSpace_I
	 * 	5 -- usableSpace_I
	 * 	else 0
	 */
	public String[] getStorageDataStr()
	{
		String emptyStr = " ";
		int nElem = 6; 
		String[] str = new String[nElem];
		for (int i = 0; i < nElem; i++)
			str[i] = emptyStr;
		
		if (stoWorker != null)
		{
			try
			{
				// This needs a loaded plan whenever the storage worker is set, since the mode is
				// read from the plan.
				str[0] = stoWorker.getRootObservationDirectory( plan.getMode().getMode(), OdStoWorker.Filter.RED );
				str[1] = String.format(Locale.ENGLISH, "%.1f TB",
								stoWorker.getObservationTotalSpace(1, OdStoWorker.Filter.RED) );
				str[2] = String.format(Locale.ENGLISH, "%.1f TB",
								stoWorker.getObservationUsableSpace(1, OdStoWorker.Filter.RED) );
				
				str[3] = stoWorker.getRootObservationDirectory( plan.getMode().getMode(), OdStoWorker.Filter.NIR );
				str[4] = String.format(Locale.ENGLISH, "%.1f TB",
								stoWorker.getObservationTotalSpace(2, OdStoWorker.Filter.NIR) );
				str[5] = String.format(Locale.ENGLISH, "%.1f TB",
								stoWorker.getObservationUsableSpace(2, OdStoWorker.Filter.NIR) );

				stoUpdateMessage = "";
			}
			catch (Exception e)
			{
				str = null;
				stoUpdateMessage = "STO update : Exception : " + e.getMessage();
			}
		}
		
		return str;
	}
	
	/**
	 * Return the message related to Storage panel update.
	 * @return the message related to Storage panel update.
	 */
	public String getStorageUpdateMessage()
	{
		return stoUpdateMessage;
	}
	
	/**
	 * Update the GPS data and return them in a form that can be displayed in GUI.
	 * @return the array of the GPS data in the following alignment:
	 * 	0 -- satellite references string
	 * 	1 -- satellite delays string
	 * 	2 -- satellite jitters string
	 * 	3 -- satellite offsets string
	 * 	4 -- dummy empty
	 * 	5 -- dummy empty
	 * 	else 0
	 */

	public String[] getGpsDataStr()
	{
		String emptyStr = " ";
		int nElem = 6; 
		String[] str = new String[nElem];
		for (int i = 0; i < nElem; i++)
			str[i] = emptyStr;

		if (timeSyncer != null)
		{
			try
			{
				boolean updateOK = timeSyncer.update();
				if (updateOK)
				{
					str[0] = timeSyncer.getRefID();
					str[1] = String.format(Locale.ENGLISH, "%.3f ms", timeSyncer.getDelay());
					str[2] = String.format(Locale.ENGLISH, "%.3f ms", timeSyncer.getJitter());
					str[3] = String.format(Locale.ENGLISH, "%.3f ms", timeSyncer.getOffset());
					str[4] = emptyStr;
					str[5] = emptyStr;

					gpsUpdateMessage = "";
				}
				else
				{
					str = null;
					gpsUpdateMessage = "GPS update : Error : " + timeSyncer.getMessage();
				}
			}
			catch (Exception e)
			{
				str = null;
				gpsUpdateMessage = "GPS update : Exception : " + timeSyncer.getMessage();
			}
		}
		
		return str;
	}
	
	/**
	 * Return the message related to GPS panel update.
	 * @return the message related to GPS panel update.
	 */
	public String getGpsUpdateMessage()
	{
		return gpsUpdateMessage;
	}
	
	/**
	 * Update the Meteo data and return them in a form that can be displayed in GUI.
	 * @return the array of the Meteo data in the following alignment:
	 * 	0 -- temperature string
	 * 	1 -- humidity string
	 * 	2 -- wind speed string
	 * 	3 -- wind direction string
	 * 	4 -- Date string
	 * 	5 -- Time string
	 * 	else 0
	 */
	public String[] getMeteoDataStr()
	{
		String emptyStr = " ";
		int nElem = 6; 
		String[] str = new String[nElem];
		for (int i = 0; i < nElem; i++)
			str[i] = emptyStr;

		if (metLogger != null)
		{
			try
			{
				int updateOK = metLogger.updateInfo();
				if (updateOK == 0)
				{
					MetInfo info = metLogger.getInfo();
					if (info != null)
					{
						str[0] = String.format(Locale.ENGLISH, "%.1f \u00b0C", info.temperature);
						// Humidity is truncated to an integer and padded to two digits, e.g. 45.9
						// gives "45%".
						str[1] = String.format(Locale.ENGLISH, "%02d%%", (int)info.humidity);
						str[2] = String.format(Locale.ENGLISH, "%.1f km/h", info.windAvgSpeed);
						str[3] = info.getWindDirectionStr();
						str[4] = info.dateUpd.toString();
						str[5] = info.timeUpd.toString();

						metUpdateMessage = "";
					}
					else
					{
						str = null;
						metUpdateMessage = "MET update : NULL info";
					}
				}
				else
				{
					str = null;
					metUpdateMessage = "MET update : Error : " + metLogger.getMessage();
				}
			}
			catch (Exception e)
			{
				metUpdateMessage = "MET update : Exception : " + e.getMessage();
				str = null;
			}
		}
		
		return str;
	}
	
	/**
	 * Return the message related to Meteo panel update.
	 * @return the message related to Meteo panel update.
	 */
	public String getMeteoUpdateMessage()
	{
		return metUpdateMessage;
	}

	/**
	 * This marks the first action line: 2 when the executed Block's header sits above the current
	 * Block's header, otherwise 1.
	 */
	private void initDisplayBlocksAndActions()
	{
		if (this.gui != null)
		{
			String[] str = createBlockCommandStr();
			NeliotaBlockType types[] = getStringBlockTypes();
			gui.initBlockActions(str, types);
			
			if (executedBlock != null)
				gui.increaseActionCounter(str, types, 2);
			else
				gui.increaseActionCounter(str, types, 1);
		}
	}
	private void increaseGuiActionCounter()
	{
		if (gui != null)
		{
			String[] str = createBlockCommandStr();
			NeliotaBlockType types[] = getStringBlockTypes();
			int headerLines = getNumberOfHeaderLines();
			int activeLineIdx = currentActionCounter + headerLines;
			gui.increaseActionCounter(str, types, activeLineIdx);
		}
	}
	/**
	 * This builds the display lines: the executed Block's header, then the current Block's header
	 * with its actions indented, then up to five following headers. getStringBlockTypes must give
	 * the same count and order, since the GUI reads both arrays by line.
	 */
	private String[] createBlockCommandStr()
	{
		String spaces = "  ";
		
		// Counts the lines:
		int headerLines = 0;
		if (executedBlock != null)
			headerLines++;
		if (currentBlock != null)
			headerLines++;
		
		int nLines = headerLines;
		if (actionsList != null)
			nLines += actionsList.size();
		if (nextBlock != null)
			nLines++;
		if (nextBlock_1 != null)
			nLines++;
		if (nextBlock_2 != null)
			nLines++;
		if (nextBlock_3 != null)
			nLines++;
		if (nextBlock_4 != null)
			nLines++;
		
		String[] str = new String[nLines];
		
		int i = 0;
		if (executedBlock != null)
		{
			str[i] = createBlockHeader(executedBlock);
			i++;
		}
		if (currentBlock != null)
		{
			str[i] = createBlockHeader(currentBlock);
			i++;
			// While currentBlock is set, actionsList must not be null, since it is read here
			// without a check.
			for (int j = 0; j < actionsList.size(); j++)
			{
				str[i] = spaces + new String( actionsList.get(j) );
				i++;
			}
		}
		if (nextBlock != null)
		{
			str[i] = createBlockHeader(nextBlock);
			i++;
		}
		if (nextBlock_1 != null)
		{
			str[i] = createBlockHeader(nextBlock_1);
			i++;
		}
		if (nextBlock_2 != null)
		{
			str[i] = createBlockHeader(nextBlock_2);
			i++;
		}
		if (nextBlock_3 != null)
		{
			str[i] = createBlockHeader(nextBlock_3);
			i++;
		}
		if (nextBlock_4 != null)
		{
			str[i] = createBlockHeader(nextBlock_4);
			i++;
		}
		return str;
	}

	/**
	 * This mirrors the line counting in createBlockCommandStr. Action lines take the current
	 * Block's type.
	 */
	private NeliotaBlockType[] getStringBlockTypes()
	{
		// Counts the lines:
		int headerLines = 0;
		if (executedBlock != null)
			headerLines++;
		if (currentBlock != null)
			headerLines++;
		
		int nLines = headerLines;
		if (actionsList != null)
			nLines += actionsList.size();
		if (nextBlock != null)
			nLines++;
		if (nextBlock_1 != null)
			nLines++;
		if (nextBlock_2 != null)
			nLines++;
		if (nextBlock_3 != null)
			nLines++;
		if (nextBlock_4 != null)
			nLines++;
		NeliotaBlockType[] types = new NeliotaBlockType[nLines];
		
		int i = 0;
		if (executedBlock != null)
		{
			types[i] = getBlockTypeForCommand(executedBlock);
			i++;
		}
		if (currentBlock != null)
		{
			NeliotaBlockType curBlockType = getBlockTypeForCommand(currentBlock);
			types[i] = curBlockType;
			i++;
			
			for (int j = 0; j < actionsList.size(); j++)
			{
				types[i] = curBlockType;
				i++;
			}
		}
		if (nextBlock != null)
		{
			types[i] = getBlockTypeForCommand(nextBlock);
			i++;
		}
		if (nextBlock_1 != null)
		{
			types[i] = getBlockTypeForCommand(nextBlock_1);
			i++;
		}
		if (nextBlock_2 != null)
		{
			types[i] = getBlockTypeForCommand(nextBlock_2);
			i++;
		}
		if (nextBlock_3 != null)
		{
			types[i] = getBlockTypeForCommand(nextBlock_3);
			i++;
		}
		if (nextBlock_4 != null)
		{
			types[i] = getBlockTypeForCommand(nextBlock_4);
			i++;
		}
		return types;
	}
	
	/**
	 * This counts the lines before the current Block's first action. It turns the action counter
	 * into a display line.
	 */
	private int getNumberOfHeaderLines()
	{
		// Counts the lines:
		int headerLines = 0;
		if (executedBlock != null)
			headerLines++;
		if (currentBlock != null)
			headerLines++;
		
		return headerLines;
	}
	/**
	 * Example: "BLOCK MOON START_UT <start> END_UT <end>". Star headers use the star's name
	 * instead of a type word, and an unknown Block type gives an empty line.
	 */
	private String createBlockHeader(Block block)
	{
		String str = "BLOCK ";
		if (block instanceof BlockMoon)
			str += "MOON";
		else if (block instanceof BlockStar)
		{
			BlockStar b = (BlockStar) block;
			str += b.name;
		}
		else if (block instanceof BlockDark)
			str += "DARK";
		else if (block instanceof BlockFlat)
			str += "FLAT";
		else
			return "";					// This will in principle never enter here.
		
		str += " " + "START_UT" + " ";
		str += block.getStartingPoint().toStringCompact();
		str += " " + "END_UT" + " ";
		str += block.getEndingPoint().toStringCompact();

		return str;
	}
	
	/**
	 * Block types not listed map to NONE.
	 */
	private NeliotaBlockType getBlockTypeForCommand(Block block)
	{
		if (block instanceof BlockMoon)
			return NeliotaBlockType.MOON;
		else if (block instanceof BlockStar)
			return NeliotaBlockType.STAR;
		else if (block instanceof BlockDark)
			return NeliotaBlockType.DARK;
		else if (block instanceof BlockFlat)
			return NeliotaBlockType.FLAT;
		
		return NeliotaBlockType.NONE;
	}
	
	/**
	 * Return the current exposure time of the plan, depending on the block being executed in time.
	 * @return the current exposure time of the plan, depending on the block being executed in time.
	 */
	public double getCurrentExposureTime()
	{
		return this.currentExposure;
	}

	/**
	 * Set the exposure time for the cameras, provided that they are available for acquisition.
	 * @param expTime is the exposure time to set
	 * @return 0 if the operation was successful, -1 otherwise.
	 */
	public int setExposureTime(double expTime)
	{
		if (useCam)
		{
			// Acquisition is stopped to change the exposure. It is restarted only if it was
			// running before.
			boolean wasAcq = performsAcquisition;
			int stopOK = camWorker.stopCameraAcquisition();
			if (stopOK != 0)
			{
				this.message = "Could not set exposure time - could not stop acquisition : " + camWorker.getMessage();
				return -1;
			}
			performsAcquisition = false;

			int setET = camWorker.setExposureTime(expTime);
			if (setET != 0)
			{
				this.message = "Could not set exposure time : " + camWorker.getMessage();
				return -1;
			}
			
			if (wasAcq)
			{
				int startOK = camWorker.startCameraAcquisition();
				if (startOK != 0)
				{
					this.message = "Could not restart camera acquisition.";
					return -1;
				}
				performsAcquisition = true;
			}				
		}
		// This flag is set even without a camera. It is cleared when the next Block is prepared,
		// so a manual change applies to one Block only.
		hasChangedExposure = true; // On flags the fact that user changed exposure time manually.
		currentExposure = expTime;
		return 0;
	}
	
	/**
	 * Write the current list of exposure times to the R and I plan directories.
	 * @return true is the procedure was successful, false otherwise.
	 */
	private boolean writeExposures()
	{
		String filenameR = obsPlanDirectory_R + "/" + exposureFilename;
		String filenameI = obsPlanDirectory_I + "/" + exposureFilename;

		boolean wroteR = writeExposuresToFile(filenameR);
		boolean wroteI = writeExposuresToFile(filenameI);
		
		if (wroteR && wroteI)
			return true;
		else
			return false;
	}
	
	/**
	 * Write the current list of exposure times to a file.
	 * @param filename is the file to write to.
	 * @return true is the procedure was successful, false otherwise.
	 */
	private boolean writeExposuresToFile(String filename)
	{
		FileWriter writer = null;
		boolean wroteOK = true;
		try
		{
			// The file is overwritten each time with one line of three-decimal values, each ending
			// in ';', e.g. "0.023;0.500;".
			writer = new FileWriter(filename);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < darkExpTimes.size(); i++)
			{
				double expTime = darkExpTimes.get(i).doubleValue();
				sb.append( String.format(Locale.ENGLISH, "%.3f;", expTime) );
			}
			writer.write(sb.toString());
		}
		catch (IOException e)
		{
			wroteOK = false;
			this.message = "Could not open file " + filename + " to write the list of the exposure times used.";
		}
		catch (Exception e)
		{
			wroteOK = false;
			this.message = "Could not write exposures to file " + filename + " : " + e.getMessage();
		}
		finally
		{
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
				this.message = "Warning: could not close exposure time file properly";
				e.printStackTrace();
			}
		}
		return wroteOK;
	}
	
	/**
	 * Populate the list of Dark exposure times with values that have been used in previous blocks.
	 * @return whether the operation was successful.
	 */
	private boolean loadExposures()
	{
		String filenameR = obsPlanDirectory_R + "/" + exposureFilename;
		String filenameI = obsPlanDirectory_I + "/" + exposureFilename;
		
		boolean success = true;
		
		OdStoIF storage = new OdStoIF();
		// A missing file is not an error. A file that fails to load returns false here, and any
		// file after it is not read.
		if (storage.fileExists(filenameR))
		{
			boolean loadOK = loadExposuresFromFile(filenameR);
			if (!loadOK)
				return false;
		}

		if (storage.fileExists(filenameI))
		{
			boolean loadOK = loadExposuresFromFile(filenameI);
			if (!loadOK)
				return false;
		}

		return success;
	}

	/**
	 * Populate the list of Dark exposure times with values that have been used in previous blocks.
	 * @param filename is the file from which to load an exposure datum information.
	 * @return whether the operation was successful.
	 */
	private boolean loadExposuresFromFile(String filename)
	{
		boolean err = false;
		FileReader reader = null;
		BufferedReader br = null;

		String csvString = "";
		boolean openFile = false, openBR = false;

		try
		{
			reader = new FileReader(filename);
			openFile = true;
			br = new BufferedReader(reader);
			openBR = true;
			
			// Only the first line is read, and split drops the empty field after the last ';'. An
			// empty file gives a null line, which ends in the generic exception branch and returns
			// false.
			csvString = br.readLine();
			String[] fields = csvString.split(";");

			for (int i = 0; i < fields.length; i++)
			{
				try
				{
					double expTime = Double.parseDouble( fields[i] );
					insertCurrentExposure(expTime);
				}
				catch (NumberFormatException e)
				{
					err = true;
					this.message = "Could not parse number from string " + fields[i];
				}
			}
		}
		catch (FileNotFoundException e)
		{
			this.message = "Could not load exposure times. File " + filename + " was not found.";
			return false;
		}
		catch (IOException e)
		{
			this.message = "Could not read exposure from file " + filename;
			return false;
		}
		catch (Exception e)
		{
			this.message = "Exception while reading exposure time file " + filename + " : " + e.getMessage();
			return false;
		}
		finally
		{
			try
			{
				if (openBR)
					br.close();
				if (openFile)
					reader.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (!err)
			return true;
		else
			return false;
	}
	
	/**
	 * Insert a dark Block as the next Block of the active plan, as long as the dark Blocks of the plan.
	 * The following Blocks move one place later.
	 * @return 0 if the dark Block was inserted, -1 otherwise.
	 */
	public int insertDarkBlock()
	{
		// Insertion is refused when no plan is active or the last Block has already been reached.
		if (state == State.inactive || hasReachedLastBlock)
		{
			message = "Could not insert a Dark Block: no Observation Plan is active.";
			return -1;
		}
		
		// Finds a dark Block of the plan for its length (without moving the position of the plan):
		ArrayList<Block> blocks = plan.getBlockList();
		Block planDark = null;
		// The first dark Block of the plan supplies only the duration. The new Block starts now.
		for (int i = 0; i < blocks.size() && planDark == null; i++)
		{
			if (blocks.get(i) instanceof BlockDark)
				planDark = blocks.get(i);
		}
		if (planDark == null)
		{
			message = "Could not insert a Dark Block: the Observation Plan has no Dark Block to take its length from.";
			return -1;
		}
		
		BlockDark dark = new BlockDark();
		TimePoint start = ObsSys.getCurrentDateTime();
		TimePoint end = new TimePoint(start);
		end.addSeconds(planDark.getTimeInterval().getDurationSeconds());
		dark.setStartingPoint(start);
		dark.setEndingPoint(end);
		
		// Inserted before the next Block, so that the plan still continues after the last loaded Block:
		int idx = blocks.indexOf(nextBlock);
		// The dark goes into the plan's list before nextBlock, or at the end if nextBlock is not
		// in the list. It takes the nextBlock slot, so it runs right after the current Block. The
		// display window shifts back one slot.
		if (idx < 0)
			blocks.add(dark);
		else
			blocks.add(idx, dark);
		nextBlock_4 = nextBlock_3;
		nextBlock_3 = nextBlock_2;
		nextBlock_2 = nextBlock_1;
		nextBlock_1 = nextBlock;
		nextBlock = dark;
		
		increaseGuiActionCounter();
		return 0;
	}

	/**
	 * This returns the stop flag of the action about to run. Without flags it returns false.
	 */
	public boolean stopsAutoExecution()
	{
		if ( actionStopAuto == null || actionStopAuto.size() == 0)
			return false;
		else
		{
			// The default is true, so a flag that cannot be read halts automatic execution.
			boolean stop = true;
			String act = "";
			try
			{
				act = new String( actionsList.get(currentActionCounter) );
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				logMessage("Could not get action in counter " + currentActionCounter);
			}
			catch (Exception e)
			{
				logMessage("Could not get action: Exception " + e.getMessage() + " Counter = " + currentActionCounter);
			}
			try
			{
				stop = actionStopAuto.get(currentActionCounter).booleanValue();
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				logMessage("Could not get stop flag in counter " + currentActionCounter);
			}
			catch (Exception e)
			{
				logMessage("Could not get stop flag: Exception " + e.getMessage() + " Counter = " + currentActionCounter);
			}
			
			return stop;
		}
	}
}
