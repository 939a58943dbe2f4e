/*
 * Drives one or two cameras by sending text commands over the inherited CamIF connection to a
 * local server, and turns the replies into status objects and image buffers for the GUI and the
 * acquisition manager. The constructor reads option lists and defaults from zyla.properties.
 * Callers then run initialise, then openCameraSystem (which selects camera 0), then
 * setCameraToOperate when needed; its index (0, 1 or BOTH_CAMERAS) routes every later command.
 * updateStatus caches one AndorZylaInfo per camera, and the dimension, image, exposure and
 * progress code all read those cached objects. Frame-counted acquisitions start a background
 * thread that polls the cached statuses, drives the GUI progress bar and stops the acquisition
 * when each watched camera reaches its count. Image getters apply software binning when the camera
 * reports a simulated serial, and a vertical flip when the Reverse property asks for it.
 */
package seltaVio;

import sydeDor.CameraInfo;
import sydeDor.CameraWorkerAcquisitionSlot;
import sydeDor.CameraWorkerInterface;

import esa.neliota.external.CamIF;
import esa.neliota.external.CameraStatus;
import esa.neliota.external.MultiLogger;
import esa.neliota.utilities.DoubleStr;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.ROI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import modules.KOS;

/**
 * Extends CamIF for the command transport, status parsing and frame buffers, and implements
 * CameraWorkerInterface for the callers; each public operation builds a command string and passes
 * it to execute.
 */
public class AndorZylaWorker extends CamIF implements CameraWorkerInterface {

	// String identifier
	public static final String identifier = "Andor Zyla 5.5";
	
	// Communication parameters 
	// => Commands are sent to the Andor2Kryo server listening to a local port.
	private String IP = "127.0.0.1";
	/**
	 * Only initialise reads IP and port, when it opens the connection.
	 */
	private int port = 3456;
	/**
	 * Last status or error text, returned as a copy by getMessage; the serial guard in most
	 * setters logs it after getSelectedCameraSerial has filled it with the reason for failing.
	 */
	private String message; 
    private String updateMessage; // For update status
    private String propLoadMessage; // For property loading
	
	// Camera status(es)
	private AndorZylaInfo cameraStatus0, cameraStatus1;
	/**
	 * Selected camera index; -1 until openCameraSystem sets 0 or setCameraToOperate is called, and
	 * while it is -1 every serial-guarded method returns -1 and getStatus returns null.
	 */
	private int cameraNextOperation = -1;
    /**
     * Shared between the caller's thread and the monitor thread: the start methods set it, while
     * stopCameraAcquisition and the monitor loop clear it.
     */
    private boolean isAcquiring;
	
	// Option lists and defaults read from the properties file
	private boolean propsLoaded;
	/**
	 * Filled by readProperties in file order; replaced by empty arrays when loading fails, so
	 * lookups then return -1.
	 */
	private String[] shutterOptions, readoutRateOptions, pixelEncodingOptions, binningOptions;
	/**
	 * Each default is an index into the matching option array, falling back to 0 when the
	 * configured default text matches no option.
	 */
	private int defShutterOption, defReadoutRateOption, defPixelEncodingOption, defBinningOption;
	/**
	 * One entry per camera, in the order listed in Def_Filter; each is an index into
	 * KOS.getAvailableFilters(), or -1 for a name that is not in that list.
	 */
	private int [] defFilterOption;
	/**
	 * One flag per camera index; an entry is true only for the exact lowercase text "true".
	 */
	private Boolean[] reverse;
	
	// The sample ROI
	private ROI sampleRoi0, sampleRoi1;
	/**
	 * Fraction of the frame size that setSampleRoi uses as the half-extent of the sample box
	 * around the image centre.
	 */
	private double sampleDimPercent;
	/**
	 * Target level handed to estimateFlatExposureTime when a flat exposure is derived from a
	 * sample frame.
	 */
	private double target;
	
	// Various properties
	private String object, obstype, observer, operator;
	private static final String propertyName_Shutter = "Shutter";
	private static final String propertyName_ReadoutRate = "ReadoutRate";
	private static final String propertyName_PixelEncoding = "PixelEncoding";
	private static final String propertyName_Binning = "Binning";
	private static final String propertyName_Filter = "Filter";
	private static final String propertyName_Reverse = "Reverse";
	/**
	 * Used with String.split, which takes a regular expression; a comma has no special meaning
	 * there.
	 */
	private static final String delimiter = ",";
	
	// The logger 
	private MultiLogger logger = null;
	
	// The GUI (set by the GUI when it launches)
	private KryoneriGuiAndorZyla gui = null;
	
	// The simulation mode (software binning)
	private boolean simulated;
	/**
	 * Software binning factors used only in simulated mode; setSimulatedBinning sets them and
	 * rescaleBuffer and getImageDimension() divide by them, so they must stay at least 1.
	 */
	private int simBinning0, simBinning1; 
	
	private static final String BOTH_CAMERAS_STR = "BOTH";
	/**
	 * Selection value for operating both cameras at once; getSelectedCameraSerial then returns
	 * BOTH_CAMERAS_STR in place of a serial.
	 */
	public static final int BOTH_CAMERAS = 2;
	
	/**
	 * readProperties runs first so the option arrays exist before any GUI queries them; the sample
	 * ROIs start from a 1280x1080 frame and are rebuilt when binning changes.
	 */
	public AndorZylaWorker() {
		this.message = new String("");
		this.updateMessage = new String("");
		this.propLoadMessage = new String("");
		
		// Read camera properties file
		readProperties();
		
		// Set default simulated binning to 1 - just in case
		this.simBinning0 = 1;
		this.simBinning1 = 1;
		
		// Set the sample ROI and target exposure
		this.sampleDimPercent = 0.5;
		// With 0.5 and 1280x1080, sampleWidth is 640 and hw is 640, so x runs 0..1280;
		// sampleHeight is 540 and hh is 540, so y runs 0..1080, which is the whole frame.
		this.sampleRoi0 = setSampleRoi(sampleDimPercent, new int[]{1280,1080});
		this.sampleRoi1 = setSampleRoi(sampleDimPercent, new int[]{1280,1080});
		this.target = 3.0e4;
		
		// Observation information 
		this.object = new String();
		this.obstype = new String();
		this.observer = new String();
		this.operator = new String();
	}
	
	
	/**
	 * Loading runs in a fixed order: the option lists, then the defaults that index into them,
	 * then the filters, then the Reverse flags, and propsLoaded is set only when every step
	 * passed. A missing file raises an IOException. A missing key leaves a null that split or
	 * compareToIgnoreCase turns into a NullPointerException. Both cases are caught, so propsLoaded
	 * stays false, the lists are emptied and propLoadMessage keeps the stack trace text.
	 */
	private void readProperties() {
		// Reads the properties from the KryoNERI system properties directory
		String filename = KOS.getSystemPropertiesPath() + "/" + "zyla.properties";
		Properties props = new Properties();
		
		InputStream input = null;
 
		try {
			// Load the properties
			input = new FileInputStream(filename);
 
			props.load(input);

 			String shutterStr = props.getProperty(propertyName_Shutter);
			String readoutStr = props.getProperty(propertyName_ReadoutRate);
			String peStr = props.getProperty(propertyName_PixelEncoding);
			String binningStr = props.getProperty(propertyName_Binning);
			
			String defShutterStr = props.getProperty("Def_Shutter"); 
			String defReadoutStr = props.getProperty("Def_ReadoutRate"); 
			String defPixEncdStr = props.getProperty("Def_PixelEncoding");	
			String defBinningStr = props.getProperty("Def_Binning");

			String defFilterStr = props.getProperty("Def_Filter");
			
			String reverseStr = props.getProperty(propertyName_Reverse);

			// Read the options
			this.shutterOptions = parseDelimitedString(shutterStr, delimiter);
			this.readoutRateOptions = parseDelimitedString(readoutStr, delimiter);
			this.pixelEncodingOptions = parseDelimitedString(peStr, delimiter);
			this.binningOptions = parseDelimitedString(binningStr, delimiter);
			
			// Pick the defaults
			this.defShutterOption = getDefaultProperty(shutterOptions, defShutterStr);
			this.defReadoutRateOption = getDefaultProperty(readoutRateOptions, defReadoutStr);
			this.defPixelEncodingOption = getDefaultProperty(pixelEncodingOptions, defPixEncdStr);
			this.defBinningOption = getDefaultProperty(binningOptions, defBinningStr);
			
			// Read the default filter and all i.e. reversing cameras
			getDefaultFilterProperty(defFilterStr);
			this.reverse = convertStrToBoolean(parseDelimitedString(reverseStr, delimiter));
			
			this.propsLoaded = true;
			
		} catch (IOException e) {
			e.printStackTrace();
			this.propLoadMessage = "Could not load properties : IOException, stack trace : " + ExceptionPrintWriter.printExceptionStackTrace(e);
			// Empties any arrays that were already parsed before the failure, so lookups see empty
			// lists rather than a partial set; the reverse flags and default indices are left as
			// they were.
			clearOptions();
		} catch (NullPointerException e) {
			e.printStackTrace();
			this.propLoadMessage = "Could not load properties : NullPointerException, stack trace : " + ExceptionPrintWriter.printExceptionStackTrace(e);
			clearOptions();
		} finally {
			// Closes the stream on both the success and the failure paths; a failure to close is
			// only printed.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Splits on the delimiter and trims each part, e.g. "Rolling, Global" gives
	 * {"Rolling","Global"}. String.split drops trailing empty parts, and a null str throws a
	 * NullPointerException, which readProperties catches.
	 */
	private String[] parseDelimitedString(String str, String delimiter) {
		String[] list = str.split(delimiter);
		for (int i=0; i<list.length; i++) {
			list[i] = list[i].trim();
		}
		return list;
	}
	
	/**
	 * The comparison is case-sensitive, so "true, True" gives {true, false} after trimming.
	 */
	private Boolean[] convertStrToBoolean(String[] str) {
		Boolean[] bools = new Boolean[str.length];
		for (int i=0; i<str.length; i++) {
			bools[i] = new Boolean(str[i].compareTo("true")==0);
		}
		return bools;
	}
	
	/**
	 * Returns false when no Reverse flags were loaded (the NullPointerException is swallowed) or
	 * when the camera index is past the end of the list, so flipping must be asked for explicitly.
	 */
	private boolean useReverse(int i) {
		boolean rev = false;
		try {
			if (i<this.reverse.length) {
				rev = this.reverse[i];
			}
		} catch (NullPointerException e) { }		
		return rev;
	}
	
	/**
	 * Returns the index of the first option equal to defaultStr ignoring case, e.g. options
	 * {"1x1","2x2"} with "2X2" gives 1; with no match it returns 0. A null defaultStr throws only
	 * if options is non-empty.
	 */
	private int getDefaultProperty(String[] options, String defaultStr) {
		int opt = 0;
		int i = 0;
		int n = options.length;
		boolean found = false;
		while (i<n && !found) {
			if (defaultStr.compareToIgnoreCase(options[i]) == 0) {
				opt = i;
				found = true;
			} else {
				i++;
			}
		}
		return opt;
	}
	
	/**
	 * An empty or absent Def_Filter leaves an empty array, so getDefaultFilterOption returns 0 for
	 * every camera. Otherwise each comma-separated name is matched ignoring case against the
	 * filter list from KOS, and an unknown name is stored as -1.
	 */
	private void getDefaultFilterProperty(String defaultStr) {
		if (defaultStr==null || defaultStr.length()==0) {
			this.defFilterOption = new int[0];
			return;
		} else {
			/** The values in defaultStr will be comma-delimited representations of various filters
			*   They should correspond to values in the filter lists of the filter wheels.	*/
			ArrayList<Integer> opts = new ArrayList<Integer>();
			String[] filterOptions = KOS.getAvailableFilters();
			String[] split = defaultStr.split(",");
			for (int i=0; i<split.length; i++) {
				int opt = this.getOptionIndex(split[i].trim(), filterOptions);
				opts.add(new Integer(opt));
			}
			int n = opts.size();
			this.defFilterOption = new int[n];
			for (int i=0; i<n; i++) {
				this.defFilterOption[i] = opts.get(i).intValue();
			}
		}
	}
	
	/**
	 * Builds a box centred on the frame that reaches p times the width and height on each side of
	 * the centre, clamped to 0..dim. For example, p=0.25 on 1280x1080 gives x 320..960 and y
	 * 270..810. The ROI constructor takes xmin, xmax, ymin, ymax in that order.
	 */
	public ROI setSampleRoi(double p, int[] dim) {
		int sampleWidth = (int) Math.round(dim[0]*p);
		int sampleHeight = (int) Math.round(dim[1]*p);
		int hw = dim[0]/2;
		int hh = dim[1]/2;
		int xmin = hw - sampleWidth;
		if (xmin<0) xmin = 0;
		int xmax = hw + sampleWidth;
		if (xmax>dim[0]) xmax = dim[0];
		int ymin = hh - sampleHeight;
		if (ymin<0) ymin = 0;
		int ymax = hh + sampleHeight;
		if (ymax>dim[1]) ymax = dim[1];
		ROI r = new ROI(xmin, xmax, ymin, ymax);
		return r;
	}
	
	/**
	 * The four option lookups return the index in the loaded list, ignoring case, or -1 when the
	 * text is absent or the list was never loaded.
	 */
	public int getPixelEncodingOption(String optionStr) {
		return getOptionIndex(optionStr, pixelEncodingOptions);
	}
	
	public int getShutterOption(String optionStr) {
		return getOptionIndex(optionStr, shutterOptions);
	}
	
	public int getReadoutRateOption(String optionStr) {
		return getOptionIndex(optionStr, readoutRateOptions);
	}
	
	public int getBinningOption(String optionStr) {
		return getOptionIndex(optionStr, binningOptions);
	}
	
	/**
	 * Linear search that stops at the first case-insensitive match; returns -1 for a null list or
	 * no match, and throws on a null optionStr only when the list is non-empty.
	 */
	private int getOptionIndex(String optionStr, String[] optionList ) {
		if (optionList == null) {
			return -1;
		}
		int idx = -1;
		boolean found = false;
		int i = 0;
		while (!found && i<optionList.length) {
			if (optionStr.compareToIgnoreCase(optionList[i]) == 0) {
				found = true;
				idx = i;
			} else {
				i++;
			}
		}
		return idx;
	}
	
	private void clearOptions() {
		this.shutterOptions = new String[0];
		this.readoutRateOptions = new String[0];
		this.pixelEncodingOptions = new String[0];
		this.binningOptions = new String[0];
		this.defFilterOption = new int[0];
	}

	/**
	 * Allows to find out if the CameraWorker has read its default properties successfully.
	 * @return
	 */
	public boolean hasLoadedProperties() {
		return propsLoaded;
	}
	
	/**
	 * Assigns the GUI to this worker - must be called by the GUI when it launches.
	 * The fact that this is a call by reference allows the worker to display information from the GUI
	 * in the progress bar display etc.
	 * @param gui : the KryoNERI GUI for the Andor Zyla
	 */
	public void assignGui(KryoneriGuiAndorZyla gui) {
		this.gui = gui;
	}
	
	/**
	 * Returns the list of Shutter options
	 * @return
	 */
	public String[] getShutterOptions() {
		return this.shutterOptions;
	}
	
	/**
	 * Returns the list of readout rate options
	 * @return
	 */
	public String[] getReadoutRateOptions() {
		return this.readoutRateOptions;
	}
	
	/**
	 * Returns the list of binning factors
	 * Converted to int by : int ibin = option.charAt(0) - '0';
	 * @return
	 */
	public String[] getBinningOptions() {
		return this.binningOptions;
	}
	
	
	
	/**
	 * Returns the list of pixel encoding options
	 * @return
	 */
	public String[] getPixelEncodingOptions() {
		return this.pixelEncodingOptions;
	}
	
	/**
	 * Connects to the local server through the inherited init and copies the superclass message,
	 * so getMessage reports how the connection went.
	 */
	@Override
	public int initialise() {
		int retCode = init(IP, port);
		message = super.getMessage();
		return retCode;
	}

	/**
	 * Selection is reset to camera 0 before opening, so later single-camera calls target camera 0
	 * until setCameraToOperate changes it. getNumberOfCameras always gives 2. The return value
	 * reflects only the open command; a failed status update is just logged.
	 */
	@Override
	public int openCameraSystem() {
		this.cameraNextOperation = 0;
		int n = getNumberOfCameras();
		String command = getOpenCameraCommand(n);
		logMessage("Opening camera " + n);
		int execOK = execute(command);
		if (execOK == 0) {
			logMessage("Updating status");
			// The status update must follow a successful open, because cameraStatus0/1, and with
			// them every serial lookup, are only filled here.
			int updOK = updateStatus(); 
			if (updOK == 0) {
				String serial = "";
				if (this.cameraStatus0 != null) {
					serial = this.cameraStatus0.serial;
				} else if (this.cameraStatus1 != null) {
					serial = this.cameraStatus1.serial;
				}
				// A serial starting with "SFT" on the first available status turns on simulated
				// mode; nothing in this class sets it back to false.
				if (serial.length() > 0 && serial.startsWith("SFT")) {
					this.simulated = true;
					logMessage("The camera system is simulated.");
				}
			} else {
				logMessage("Update failed : " + super.getMessage());
			}
		}
		return execOK;
	}
	
	/**
	 * Carries no serial, so it does not depend on the selected camera.
	 */
	public int setupCameraSystem() {
		String command = getSetupBasicAcquisitionCommand();
		logMessage("Setting up camera for acquisition");
		return execute(command);
	}

	@Override
	public int closeCameraSystem() {
		String command = getCloseCamerasCommand();
		logMessage("Closing the camera system");
		return execute(command);
	}

	/**
	 * Common guard: an empty serial means the selection is invalid or that camera has no status,
	 * with the reason already in message, so it is logged and -1 is returned without sending
	 * anything. With BOTH_CAMERAS the text "BOTH" goes in the command.
	 */
	@Override
	public int assignFilter(String filterName) { 
		String serial = getSelectedCameraSerial();;
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = this.getAssignFilterCommand(serial, filterName);
        logMessage("Assigning filter " + filterName + " to camera " + serial);
        return execute(command);
	}
	
	/**
	 * Starts a continuous acquisition with no frame count, so no monitor thread is started and
	 * isAcquiring stays true until stopCameraAcquisition succeeds; launchFramesDisplay blocks the
	 * caller for 500 ms.
	 */
	@Override
	public int startCameraAcquisition() {
		String serial = getSelectedCameraSerial();;
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = this.getStartCameraAcquisitionCommand(serial);
        logMessage("Starting the acquisition for camera " + serial);
        int startOK = execute(command);
        if (startOK == 0) {
        	this.isAcquiring = true;
        	launchFramesDisplay();
        }
        return startOK;
	}
	
	/**
	 * Sent without a serial. The flag is cleared only on success; a running monitor thread then
	 * leaves its loop and also calls stopAcquisition and stopAcquisitionActions.
	 */
	@Override
	public int stopCameraAcquisition() {
        String command = getStopAcquisitionCommand();
        logMessage("Stopping the acquisition.");
        int stopOK = execute(command);
        if (stopOK == 0) {
        	isAcquiring = false;
        	KOS.manager.stopAcquisitionActions();
        }
        return stopOK;
	}
	
	/**
	 * After a successful start, the monitor thread gets n for each watched camera and -1 for the
	 * other, which marks that camera as not counted. The serial guard has already rejected any
	 * selection other than 0, 1 or BOTH_CAMERAS.
	 */
	@Override
	public int acquireNFrames(int n) {
		String serial = getSelectedCameraSerial();;
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = getCameraAcquireNFramesCommand(serial, n);
        logMessage("Starting the acquisition for " + n + " frames for camera " + serial);
        int startOK = execute(command);
        if (startOK == 0) {
        	isAcquiring = true;
        	launchFramesDisplay();
        	int camid = getSelectedCameraIndex();
        	if (camid == BOTH_CAMERAS) {
        		startCheckAcquisitionThread(n, n);
        	} else if (camid == 0) {
        		startCheckAcquisitionThread(n, -1);
        	} else if (camid == 1) {
        		startCheckAcquisitionThread(-1, n);
        	}
        } else {
        	logMessage("Failed : " + super.getMessage());
        }
        return startOK;
	}
	
	/**
	 * Converts a duration into frame counts from the cached frame rates, floor(frameRate*sec);
	 * e.g. 25.5 fps for 10 s gives 255 frames. For BOTH_CAMERAS both cached statuses must exist,
	 * and a single combined command carries the two counts; single cameras reuse the N-frames
	 * command.
	 */
	@Override
	public int acquireFramesDuration(int sec) {
		String serial = getSelectedCameraSerial();;
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
		int id = getSelectedCameraIndex();
		if (id == BOTH_CAMERAS) {
			double f0 = this.cameraStatus0.frameRate;
			double f1 = this.cameraStatus1.frameRate;
			int n0 = (int) Math.floor(f0*sec);
			int n1 = (int) Math.floor(f1*sec);
			String serial0 = this.cameraStatus0.serial;
			String serial1 = this.cameraStatus1.serial;
			String command = getCameraAcquireFramesDurationCommand(n0, n1);
	        logMessage("Starting the acquisition for " + n0 + " and " + n1 + " frames for " + serial0 + 
	        				" and " + serial1 + " respectively.");
	        int startOK = execute(command);
	        if (startOK == 0) {
	        	this.isAcquiring = true;
	        	try {
					// Inline copy of the 500 ms pause in launchFramesDisplay, giving the
					// acquisition time to open before the manager's actions start.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	KOS.manager.startAcquisitionActions();
	        	startCheckAcquisitionThread(n0, n1);
	        } else {
	        	logMessage("Failed : " + super.getMessage());
	        }
	        return startOK;
		} else if (id == 0) {
			double f = this.cameraStatus0.frameRate;
			int n = (int) Math.floor(f*sec);
			String command = getCameraAcquireNFramesCommand(serial, n);
	        logMessage("Starting the acquisition for " + n + " frames for camera " + serial);
	        int startOK = execute(command);
	        if (startOK == 0) {
	        	this.isAcquiring = true;
	        	try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	KOS.manager.startAcquisitionActions();
	        	startCheckAcquisitionThread(n, -1); 
	        } else {
	        	logMessage("Failed : " + super.getMessage());
	        }
	        return startOK;
		} else if (id == 1) {
			double f = this.cameraStatus1.frameRate;
			int n = (int) Math.floor(f*sec);
			String command = getCameraAcquireNFramesCommand(serial, n);
	        logMessage("Starting the acquisition for " + n + " frames for camera " + serial);
	        int startOK = execute(command);
	        if (startOK == 0) {
	        	this.isAcquiring = true;
	        	try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	KOS.manager.startAcquisitionActions();
	        	startCheckAcquisitionThread(-1, n);
	        } else {
	        	logMessage("Failed : " + super.getMessage());
	        }
	        return startOK;
		} else {
			logMessage("Undefined camera id to operate : " + id);
			return -1;
		}
	}
	
	/**
	 * Takes one frame, stops, derives a new exposure from that frame in the sample ROI and applies
	 * it. For BOTH_CAMERAS both estimates must be positive before the two-value setExposureTime is
	 * called; a single camera goes through the overriding setExposureTime for the selected serial.
	 */
	@Override
	public int acquireFlatSample() {
		int acq = acquireNFrames(1);
		if (acq != 0) {
			logMessage("Failed to acquire sample image " + super.getMessage());
			return -1;
		} else {
			logMessage("Acquired sample image");
		}
		stopCameraAcquisition();
		
		int id = getSelectedCameraIndex();
		if (id != 0 && id != 1 && id != BOTH_CAMERAS) {
			logMessage("Invalid camera identifier " + id);
			return -1;
		}
		double et = 0;
		double et1 = 0;
		if (id == BOTH_CAMERAS) {
			et = getExposureFromFlat(0);
			et1 = getExposureFromFlat(1);
			if (et<=0 || et1<=0) {
				return -1;
			}
		} else {
			et = getExposureFromFlat(id);
		}
		int setok = -1;
		if (id == BOTH_CAMERAS) {
			setok = setExposureTime(et, et1);
		} else {
			setok = setExposureTime(et);
		}
		return setok;
	}
	
	/**
	 * Returns -1 for an id other than 0 or 1 or when no image or dimensions came back; otherwise
	 * it returns the estimate from the camera's frame, its sample ROI, its cached exposure time
	 * and the target, and only logs a warning when that estimate is not positive.
	 */
	private double getExposureFromFlat(int id) {
		int[] img = null;
		int[] dim = null;
		ROI r = null;
		double current_et = -1;
		if (id == 0) {
			img = getImage(id);
			dim = getImageDimension(id);
			r = sampleRoi0;
			current_et = this.cameraStatus0.exposureTime;
		} else if (id == 1) {
			img = getImage(id);
			dim = getImageDimension(id);
			r = sampleRoi1;
			current_et = this.cameraStatus1.exposureTime;
		} else {
			logMessage("The id " + id + " is invalid for setting the exposure time");
			return -1;
		}
		if (img.length == 0) {
			logMessage("Flat estimation : Could not get the image for camera " + id);
			return -1;
		}
		if (dim.length == 0) {
			logMessage("Flat estimation : Could not get the image dimensions for camera " + id);
			return -1;
		}
		double et = CameraWorkerInterface.estimateFlatExposureTime(img, dim[0], dim[1], r, current_et, target);
		if (et<=0) {
			logMessage("Warning : the estimated flat exposure time is " + et);
		}
		return et;
	}
	
	/**
	 * Blocks the calling thread for 500 ms so the server has opened the acquisition before the
	 * manager's display actions start.
	 */
	private void launchFramesDisplay() {
		try {
			// Allow 500ms for opening the acquisition 
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		KOS.manager.startAcquisitionActions();
	}
	
	/**
	 * Runs in two phases on its own thread. First it polls the cached statuses up to 5 times, 1 s
	 * apart, until either camera reports acquiring, and gives up otherwise. Then it shows progress
	 * each second until every watched camera's frameCounter reaches its target or isAcquiring is
	 * cleared elsewhere. It only reads cameraStatus0/1, so the progress depends on updateStatus
	 * replacing those objects from another caller. A count of 0 or less means that camera is not
	 * watched.
	 */
	private void startCheckAcquisitionThread(final int n0, final int n1) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				int nAttempts = 5;
				boolean started = false;
				while (!started && nAttempts>0) {
					boolean stopped0 = (cameraStatus0 == null || !cameraStatus0.isAcquiring);
					boolean stopped1 = (cameraStatus1 == null || !cameraStatus1.isAcquiring);
					if (stopped0 && stopped1) {
						nAttempts--;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						started = true;
					}
				}
				if (!started) {
					logMessage("The acquisition does not seem to have started. Will not run the display.");
					return;
				}
				while (isAcquiring) {
					if (cameraStatus0 == null && cameraStatus1 == null) {
						isAcquiring = false;
					} else {
						// Progress follows camera 0 when it is counted and camera 1 otherwise, so
						// with both cameras the bar shows only camera 0.
						if (gui != null) {
							// If cam 0 gets frames
							if (n0>0) {
								gui.showProgress(cameraStatus0.frameCounter, n0);
							} else if (n1>0) {
								gui.showProgress(cameraStatus1.frameCounter, n1);
							}
						}
						// A camera counts as done when it has no status, is not watched, or has
						// reached its target; e.g. n0=100 and n1=-1 end the loop once camera 0's
						// frameCounter reaches 100.
						boolean stopped0 = (cameraStatus0 == null) || (n0<=0) || ((n0>0) && cameraStatus0.frameCounter>=n0);
						boolean stopped1 = (cameraStatus1 == null) || (n1<=0) || ((n1>0) && cameraStatus1.frameCounter>=n1);
						if (stopped0 && stopped1) {
							isAcquiring = false;
							logMessage("Both cameras seem to have stopped.");
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Reached both when the counts are met and when stopCameraAcquisition cleared the
				// flag, so the stop and the manager's stop actions can run twice in the latter
				// case.
				stopAcquisition();
				KOS.manager.stopAcquisitionActions();
			}
		});
		th.start();
	}
	
	/**
	 * Both arguments must be non-empty. For BOTH_CAMERAS each must hold exactly two parts joined
	 * by concatenateRecordingArgs, e.g. "/data/a;/data/b", and anything splitting into another
	 * count is rejected. KOS acquisition actions start once for each recording directory, and only
	 * when the setup command succeeded.
	 */
	@Override
	public int startRecording(String dirPath, String filename) { 
		if (dirPath == null || dirPath.length()==0) {
			logMessage("Empty directory specified for recording");
			return -1;
		}
		if (filename == null || filename.length()==0) {
			logMessage("Empty filename provided for recording");
			return -1;
		}
		
		int idx = getSelectedCameraIndex();
		if (idx == BOTH_CAMERAS) {
			// The cumbersome way to achieve this is to have the dirPath 
			// and filename as concatenated strings, to be parsed using e.g.
			// static methods.
			String[] dirs = parseConcatenatedArgs(dirPath);
			String[] files = parseConcatenatedArgs(filename);
			if (dirs.length!=2) {
				logMessage("Wrong argument provided for double recording : " + dirPath);
				return -1;
			}
			if (files.length!=2) {
				logMessage("Wrong argument provided for double recording : " + filename);
				return -1;
			}
			
			String command = getStartRecordingCommandDouble(dirs[0], dirs[1], files[0], files[1]);
			logMessage("Setting up the double recording");
			logMessage("Camera " + 0 + " : " + dirs[0] + "/" + files[0]);
			logMessage("Camera " + 1 + " : " + dirs[1] + "/" + files[1]);			
			int setupOK = execute(command);
	   	 	// Only start acquisition actions if everything ran OK
			if (setupOK == 0) {
	   	 		KOS.startAcquisitionActions(dirs[0]);
	   	 		KOS.startAcquisitionActions(dirs[1]);
			} else {
				logMessage("Failed : " + super.getMessage());
			}
			return setupOK;
		} else {
			String serial = getSelectedCameraSerial();
			String command = getStartRecordingCommandSingle(serial, dirPath, filename);
			logMessage("Setting up single recording for camera " + serial + " : " + dirPath + "/" + filename);
			int setupOK = execute(command);
	   	 	// Only start acquisition actions if everything ran OK
			if (setupOK == 0) {
	   	 		KOS.startAcquisitionActions(dirPath);
			} else {
				logMessage("Failed : " + super.getMessage());
			}
			return setupOK;
		}
	}
	
	// Utilities to parse and generate concatenated path names
	private static final String semicolon = ";";
	
	/**
	 * Joins two per-camera values with ";" so they can travel through the single-string
	 * startRecording arguments; a path that itself contains ";" would later split into more than
	 * two parts.
	 */
	public static String concatenateRecordingArgs(String path0, String path1) {
		return path0 + semicolon + path1;
	}
	
	/**
	 * A String.split with ";" as the regular expression; trailing empty parts are dropped, so "a;"
	 * gives one element.
	 */
	public static String[] parseConcatenatedArgs(String str) {
		return str.split(semicolon);
	}

	/**
	 * Applies to the selected camera; DoubleStr only formats the logged value to 3 decimals, and
	 * the command receives the full double.
	 */
	@Override
	public int setExposureTime(double expTime) {
		String serial = getSelectedCameraSerial();;
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = getSetCameraExposureCommand(serial, expTime); 
        logMessage("Setting exposure time of camera " + serial + " to " + DoubleStr.double2str(expTime, 3));
        return execute(command);
	}
	
	/**
	 * Uses the same serial guard, leaving the minimum value to the server.
	 */
	@Override
	public int setMinimumExposureTime() {
		String serial = getSelectedCameraSerial();;
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = getSetMinCameraExposureCommand(serial); 
        logMessage("Setting exposure time of camera " + serial + " to its minimum value.");
        return execute(command);
	}
	
	@Override
	public int setFrameRate(double frameRate) {
		String serial = getSelectedCameraSerial();;
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = getSetCameraFrameRateCommand(serial, frameRate); 
        logMessage("Setting the frame rate of camera " + serial + " to " + DoubleStr.double2str(frameRate, 2));
        return execute(command);
	}
	
	/**
	 * Like setFrameRate, but the server picks the highest rate it allows.
	 */
	public int setMaximumFrameRate() {
		String serial = getSelectedCameraSerial();
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = getSetMaxCameraFrameRateCommand(serial); 
        logMessage("Setting frame rate of camera " + serial + " to its maximum value.");
        return execute(command);
	}
	
	/**
	 * In simulated mode no command is sent and binning is done in software. Otherwise, after a
	 * successful command, the status is refreshed so the new width and height are known, the GUI
	 * display is resized and the sample ROI is rebuilt. The ROI is stored only when a single
	 * camera is selected. binning_optionIndex must be a valid index into binningOptions, because
	 * the log message reads it.
	 */
	public int setBinning(int binning_optionIndex) {
		// Look after the binning exception
		if (this.simulated) {
			return setSimulatedBinning(binning_optionIndex);			
		}
		String serial = getSelectedCameraSerial();
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
		int id = getSelectedCameraIndex();
        String command = getSetCameraBinningCommand(serial, binning_optionIndex); 
        logMessage("Setting the binning_optionIndex of camera " + serial + " to " + this.binningOptions[binning_optionIndex]);
        int execok = execute(command);
        if (execok == 0) {
        	int updOK = updateStatus();
        	if (updOK == 0) {
        		resetDisplayDimension(id);
        		ROI r = setSampleRoi(sampleDimPercent, getImageDimension(id));
        		if (id == 0) {
        			this.sampleRoi0 = r;
        		} else if (id == 1) {
        			this.sampleRoi1 = r; 
        		}
        	} else {
        		logWarning("Could not update the status of the cameras - the display cannot be reset.");
        	}
        }
        return execok;
	}
	
	/**
	 * Takes the factor from the first character of the option, e.g. "4x4" gives 4, and stores it
	 * for the selected camera or for both. The ROI uses the no-argument getImageDimension, which
	 * already divides by that factor, so for 1280x1080 with "2x2" it is built on 640x540. It
	 * returns 0 once past the serial guard.
	 */
	public int setSimulatedBinning(int binning_optionIndex) {
		// This is the exception for software binning in the simulated mode
		// Retrieve the binning value
		String str = binningOptions[binning_optionIndex];
		String serial = getSelectedCameraSerial();
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        logMessage("Setting the binning of the simulated camera " + serial + " to " + this.binningOptions[binning_optionIndex]);
        int b = Character.getNumericValue(str.charAt(0));
        int cam = getSelectedCameraIndex();
        if (cam == 0) {
        	this.simBinning0 = b;
        } else if (cam == 1) {
        	this.simBinning1 = b;
        } else if (cam == BOTH_CAMERAS) {
        	this.simBinning0 = b; 
        	this.simBinning1 = b;
        }
        resetDisplayDimension(cam);
        ROI r = setSampleRoi(sampleDimPercent, getImageDimension());
        if (cam == 0) {
			this.sampleRoi0 = r;
		} else if (cam == 1) {
			this.sampleRoi1 = r;
		}
        return 0;
	}
	
	/**
	 * Does nothing without an assigned GUI; otherwise it passes the cached status width and height
	 * of camidx to the GUI.
	 */
	protected void resetDisplayDimension(int camidx) {
		if (this.gui != null) {
			int[] dim = getImageDimension(camidx);
			this.gui.resetCameraImageDimensions(camidx, dim[0], dim[1]);
			logMessage("Image dimensions of camera " + camidx + " were reset to (" + dim[0] + "," + dim[1] + ")"); 
		}
	}
	
	/**
	 * The option indices passed to these three setters must be in range for the loaded lists,
	 * since the log message reads them before sending.
	 */
	public int setReadoutRate(int readoutRate_optionIdx) {
		String serial = getSelectedCameraSerial();
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = getSetCameraReadoutRateCommand(serial, readoutRate_optionIdx); 
        logMessage("Setting the readout rate of camera " + serial + " to " + this.readoutRateOptions[readoutRate_optionIdx]);
        return execute(command);
	}
	
	public int setShutter(int shutter_optionIndex) {
		String serial = getSelectedCameraSerial();
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = getSetCameraShutterCommand(serial, shutter_optionIndex); 
        logMessage("Setting the shutter_optionIndex mode of camera " + serial + " to " + this.shutterOptions[shutter_optionIndex]);
        return execute(command);
	}
	
	public int setPixelEncoding(int pixelEncoding_optionIndex) {
		String serial = getSelectedCameraSerial();
		if (serial.length() == 0) {
			logMessage(message);
			return -1;
		}
        String command = getSetCameraPixelEncodingCommand(serial, pixelEncoding_optionIndex); 
        logMessage("Setting the pixel encoding of camera " + serial + " to " + this.pixelEncodingOptions[pixelEncoding_optionIndex]);
        return execute(command);
	}
	
	@Override
	public int executeSlot(CameraWorkerAcquisitionSlot slot) {
		return 0;
	}

	@Override
	public boolean isConnected() {
		return super.isConnected();
	}

	@Override
	public boolean isUpdated() {
		return super.isUpdated();
	}
	
	@Override
	public boolean isAcquiring() {
		return this.isAcquiring;
	}

	/**
	 * On success it rebuilds the cached statuses from the list returned by getCameraStatus. One
	 * entry clears camera 1 and two entries set both; any other size keeps the previous objects.
	 * Error code -4 is reported as an unparsable response that includes the raw reply. The
	 * resulting text is kept in both message and updateMessage.
	 */
	@Override
	public int updateStatus() {
		int update = super.updateStatus();
		if ( update != 0 ) { 
			if ( update == -4 ) {
				message = "Could not parse status response " + lastCommandResponse;
			} else {
				message = "Error while updating status: " + super.getCodeString(update);
			}
		} else {
			ArrayList<CameraStatus> stat = getCameraStatus();
			if (stat.size()==1) {
				this.cameraStatus0 = new AndorZylaInfo(stat.get(0));
				this.cameraStatus1 = null;
			}
			if (stat.size()==2) {
				this.cameraStatus0 = new AndorZylaInfo(stat.get(0));
				this.cameraStatus1 = new AndorZylaInfo(stat.get(1));
			}
			message = "Updated status successfully.";
		}
		updateMessage = new String(message);
		return update;
	}

	/**
	 * Refreshes only when the superclass reports stale data, then returns the selected camera's
	 * cached status. That status may be null with an explanatory message, and the result is null
	 * for BOTH_CAMERAS or an unset selection.
	 */
	@Override
	public CameraInfo getStatus() {
		boolean isCamUpdated = isUpdated();
		if ( !isCamUpdated ) {
			int updateOK = updateStatus();
			if ( updateOK != 0 ) {
				message = "CAM update : Error : " + super.getMessage();
				return null;
			}
			isCamUpdated = true;
		}
		if (cameraNextOperation == 0) {
			if (this.cameraStatus0 == null) {
				message = "No status for camera 0. Please debug if this is wrong."; 
			}
			return cameraStatus0;
		} else if (cameraNextOperation ==1) {
			if (this.cameraStatus1 == null) {
				message = "No status for camera 1. Please debug if this is wrong."; 
			}
			return cameraStatus1;
		} else {
			message = "Wrong camera identifier " + cameraNextOperation;
			return null;
		}
	}

	@Override
	public String getMessage() {
		return new String(message);
	}

	/**
	 * Always treats the first buffer as camera 0: it rescales with camera 0's software factor
	 * first, then flips using camera 0's dimensions. No buffers gives an empty array.
	 */
	@Override
	public int[] getImage() {
		ArrayList<int[]> buffers = getAcquiredFrameBuffers();
		int[] img;
		if (buffers != null && buffers.size()>0) {
			img = buffers.get(0);
			// Software binning for simulated camera
			if (this.simulated) {
				img = rescaleBuffer(img, 0);
			}
			if (useReverse(0)) {
				img = reverseImage(img, getImageDimension(0));
			}
		} else {
			img = new int[0];
		}
		return img;
	}
	
	/**
	 * Same processing as getImage() for buffer i with camera i's settings; it returns an empty
	 * array when the buffers could not be fetched or i is past the list.
	 */
	public int[] getImage(int i) {
		ArrayList<int[]> buffers = getAcquiredFrameBuffers();
		if (buffers != null && i < buffers.size()) {
			int[] img = buffers.get(i);
			// Rescale for sim if necessary
			if (this.simulated) {
				img = rescaleBuffer(img, i);
			}
			if (useReverse(i)) {
				img = reverseImage(img, getImageDimension(i));
			}
			return img;
		} else {
			return new int[0];
		}
	}

	/**
	 * Always returns two slots indexed by camera. With two buffers it flips and then rescales
	 * each; with one buffer the image goes to whichever camera's cached status shows acquiring,
	 * checking camera 0 first; any slot left without an image holds an empty array.
	 */
	@Override
	public int[][] getImages() {
		ArrayList<int[]> buffers = getAcquiredFrameBuffers();
		if (buffers == null || buffers.size()<=0) {
			return new int[2][0];
		}
		int[][] img = new int[2][];
		if ( buffers.size() == 2 ) {
			img[0] = buffers.get(0);
			img[1] = buffers.get(1);
			if (useReverse(0)) {
				img[0] = reverseImage(img[0], getImageDimension(0));
			}
			if (useReverse(1)) {
				img[1] = reverseImage(img[1], getImageDimension(1));
			}
			if (this.simulated) {
				img[0] = rescaleBuffer(img[0], 0);
				img[1] = rescaleBuffer(img[1], 1);
			}
		} else if (this.cameraStatus0 != null && this.cameraStatus0.isAcquiring) {
			img[0] = buffers.get(0);
			if (this.simulated) {
				img[0] = rescaleBuffer(img[0], 0);
			}
			if (useReverse(0)) {
				img[0] = reverseImage(img[0], getImageDimension(0));
			}
			img[1] = new int[0];
		} else if (this.cameraStatus1 != null && this.cameraStatus1.isAcquiring) {
			img[1] = buffers.get(0);
			if (this.simulated) {
				img[1] = rescaleBuffer(img[1], 1);
			}
			if (useReverse(1)) {
				img[1] = reverseImage(img[1], getImageDimension(1));
			}
			img[0] = new int[0];
		} else {
			img[0] = new int[0];
			img[1] = new int[0];
		}
		return img;
	}
	

	
	/**
	 * Output row y takes input row h-1-y, e.g. with w=2 and h=3 output index 0 comes from input
	 * index 4. Non-positive dimensions, or any exception such as a buffer shorter than w*h, return
	 * the input unchanged.
	 */
	public int[] reverseImage(int[] img, int[] dim) {
		// Flips the image vertically: the row order is reversed.
		try {
			int w = dim[0];
			int h = dim[1];
			if (w<=0 || h<=0) {
				return img;
			}
			int[] aux = new int[img.length];
			for (int x=0; x<dim[0]; x++) {
				for (int y=0; y<dim[1]; y++) {
					aux[x + y*w] = img[x + (h-y-1)*w];
				}
			}
			return aux;
		} catch (Exception e) {
			return img;
		}
	}
	
	/**
	 * Averages each scale x scale block into one pixel using integer division. For example scale 2
	 * on 1280x1080 gives 640x540, and pixel (1,1) is the mean of input columns 2..3 and rows 2..3.
	 * Leftover columns or rows beyond a multiple of scale are dropped, any id other than 0 uses
	 * camera 1's settings, and the cached status for that camera must exist.
	 */
	public int[] rescaleBuffer(int[] origBuffer, int cameraId) {
		int scale, origW, origH;
		if (cameraId==0) {
			scale = simBinning0;
			origW = cameraStatus0.width;
			origH = cameraStatus0.height;
		} else {
			scale = simBinning1;
			origW = cameraStatus1.width;
			origH = cameraStatus1.height;
		}
		int newW = origW/scale;
		int newH = origH/scale;
		int npix = scale*scale;
		int[] newBuffer = new int[newW*newH];
		for (int x=0; x<newW; x++) {
			for (int y=0; y<newH; y++) {
				// Get all the binned pixels
				int sum = 0;
				for (int i=x*scale; i<(x+1)*scale; i++) {
					for (int j=y*scale; j<(y+1)*scale; j++) {
						sum += origBuffer[i + j*origW];
					}
				}
				newBuffer[x + y*newW] = sum/npix; 
			}
		}
		return newBuffer;
	}

	/**
	 * Fetches frames through the inherited call and returns the inherited camFrameBuffers list
	 * itself; on failure it returns null and records the error code in message.
	 */
	private ArrayList<int[]> getAcquiredFrameBuffers() {
		int getBuffersOK = getCameraAcquiredFrameBuffers();
		if ( getBuffersOK == 0 ) {
			return camFrameBuffers;
		} else {
			message = "Could not get acquired buffers. Error code : " + getBuffersOK;
			return null;
		}
	}
	
	private int getSelectedCameraIndex() {
		return cameraNextOperation;
	}
	
	/**
	 * An empty string is the error signal, and message is set before it is returned; BOTH_CAMERAS
	 * gives "BOTH" without checking that either status exists.
	 */
	public String getSelectedCameraSerial() {
		int idx = getSelectedCameraIndex();
		if (idx == 0) {
			if (cameraStatus0 == null) {
				message = "The camera at index " + idx + " is not open.";
				return "";
			} else {
				return cameraStatus0.serial;
			}
		} else if (idx == 1) {
			if (cameraStatus1 == null) {
				message = "The camera at index " + idx + " is not open.";
				return "";
			} else {
				return cameraStatus1.serial;
			}
		} else if (idx == BOTH_CAMERAS) {
			return BOTH_CAMERAS_STR;
		} else {
			this.message = "Incorrect camera index " + idx;
			return "";
		}
	}
	
	@Override
	public int getNumberOfCameras() {
		// openCameraSystem therefore always asks the server to open two cameras.
		return 2; // This is really just a dummy
	}

	/**
	 * The camera id is the position (0 or 1) as stored by the Andor2Kryo server.
	 * BOTH_CAMERAS means that both cameras must be operated at the same time.
	 * @param idx
	 */
	public void setCameraToOperate(int idx) {
		this.cameraNextOperation = idx;
	}
	
	@Override
	public int disconnect() {
		return super.closeConnection();
	}
	
	// ------------------------------------- UTILITIES
	
	private int execute(String command) {
		// Two checks: a non-zero send code from the superclass is returned unchanged; a sent
		// command whose reply does not report success is logged as an error and gives -3; only
		// both passing gives 0.
		int sendOK = sendCommandWithResponse(command);
		if (sendOK != 0) {
			return sendOK;
		}
		boolean checkExec = wasCommandExecutionSuccessful();
		if (checkExec) {
			return 0;
		} else {
			logError("Failed to execute command " + command + " : " + super.getMessage());
			return -3;
		}
	}
	
	/**
	 * Until a logger is attached, logMessage, logWarning and logError drop their text without any
	 * output.
	 */
	@Override
	public void attachLogger(MultiLogger logger) {
		this.logger = logger;		
	}
	
	@Override
	public void logMessage(String message) {
		if (this.logger != null) {
			this.logger.logMessage(message);
		}
	}
	
	@Override
	public void logWarning(String warning) {
		if (this.logger != null) {
			this.logger.logWarning(warning);
		}
	}
	
	@Override
	public void logError(String error) {
		if (this.logger != null) {
			this.logger.logError(error);
		}
	}
	
	/**
	 * Dimensions of the selected camera, divided by its software factor in simulated mode, e.g.
	 * 1280x1080 with factor 2 gives 640x540; BOTH_CAMERAS or no selection gives {0,0}. The cached
	 * status for the selected camera must exist.
	 */
	@Override
	public int[] getImageDimension() {
		int id = cameraNextOperation;
		if (id!=0 && id!=1) {
			return new int[2];
		} else {
			int[] dim = new int[2];
			AndorZylaInfo info;
			if (id==0) {
				info = cameraStatus0;
			} else {
				info = cameraStatus1;
			}
			dim[0] = info.width;
			dim[1] = info.height;
			// If simulated return the binned dimensions
			if (this.simulated) {
				int b = 1;
				if (id==0) {
					b = simBinning0;
				} else {
					b = simBinning1;
				}
				dim[0] /= b;
				dim[1] /= b;
			}
			return dim;
		}
	}
	
	/**
	 * Returns the cached status width and height without software binning; any index other than 0
	 * reads camera 1.
	 */
	protected int[] getImageDimension(int i) {
		int[] dim = new int[2];
		AndorZylaInfo info;
		if (i==0) {
			info = cameraStatus0;
		} else {
			info = cameraStatus1;
		}
		dim[0] = info.width;
		dim[1] = info.height;
		return dim;
	}

	/**
	 * These defaults are indices into the matching option arrays, 0 when the configured text was
	 * not found.
	 */
	public int getDefaultShutterOption() {
		return this.defShutterOption;
	}

	public int getDefaultBinningOption() {
		return this.defBinningOption;
	}

	public int getDefaultReadoutRateOption() {
		return this.defReadoutRateOption;
	}
	
	public int getDefaultPixelEncodingOption() {
		return this.defPixelEncodingOption;
	}
	
	/**
	 * Returns 0 for a camera beyond the configured Def_Filter entries; a stored value can be -1
	 * when the configured name was not among the available filters.
	 */
	public int getDefaultFilterOption(int camera) {
		if (camera < this.defFilterOption.length) {
			return this.defFilterOption[camera];
		} else {
			return 0;
		}
	}

	/**
	 * Writes the four observation fields, which stay empty strings until setObservationInfo runs,
	 * to obs_info.properties in an existing directory. It returns false with message set when the
	 * directory is absent or writing fails.
	 */
	@Override
	public boolean exportAcquisitionInfo(String outputDirectory) {
		Properties prop = new Properties();
		prop.setProperty("OBJECT", this.object);
		prop.setProperty("OBSTYPE", this.obstype);
		prop.setProperty("OBSERVER", this.observer);
		prop.setProperty("OPERATOR", this.operator);
		OutputStream output = null;
		File outputDir = new File(outputDirectory);
		if (!outputDir.exists()) {
			message = "Could not find directory " + outputDirectory;
			return false;
		}
		String outputFile = outputDirectory + "/" + "obs_info.properties";
		boolean wrote = false;
		try {
			output = new FileOutputStream(outputFile);
			// Save the properties
			prop.store(output, null);
			output.close();
			wrote = true;
		} catch (IOException e) {
			e.printStackTrace();
			message = "IOException while saving observation info to file " + outputFile;
		}
		return wrote;
	}

	/**
	 * Each null argument leaves the previous value in place, so fields can be updated one at a
	 * time; non-null values are stored as new String copies.
	 */
	@Override
	public void setObservationInfo(String object, String obstype, String observer, String operator) {
		if (object != null) {
			this.object = new String(object); 
		}
		if (obstype != null) {
			this.obstype = new String(obstype); 
		}
		if (observer != null) {
			this.observer = new String(observer); 
		}
		if (operator != null) {
			this.operator = new String(operator); 
		}
	}
	
	/**
	 * The binning argument is the option index (0 for 1x1 up to 3 for 4x4) and picks a frame-rate
	 * limit, halved when both cameras run; the check is strict, so index 1 with both cameras gives
	 * a limit of 40, and 40 fps fails while 39.9 passes.
	 */
	private boolean checkAcquisitionTransferFrameRate(boolean useBoth, int binning, double frameRate) {
		double limit;
		// Depending on the binning 
		if (binning==0) {
			limit = 20; 	// 1x1 : 20 fps
		} else if (binning==1) {
			limit = 80; 	// 2x2 : 80 fps
		} else if (binning==2) {
			limit = 180; 	// 3x3 : 180 fps
		} else if (binning==3) {
			limit = 320; 	// 4x4 : 320 fps
		} else {
			limit = 500; 	// Higher binning : 500 fps
		}
		// If two cameras run at a time, halve this limit
		if (useBoth) {
			limit/=2;
		}
		if (frameRate<limit) {
			return true;
		} else {
			return false;
		}
	}
}
