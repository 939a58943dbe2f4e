package esa.neliota.utilities;

import esa.neliota.dataModels.EventRecord;
import esa.neliota.external.MetInfo;
import esa.neliota.external.TelescopeCoords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.HeaderCardException;
import nom.tam.fits.ImageData;
import nom.tam.fits.ImageHDU;
import nom.tam.util.BufferedDataOutputStream;

/**
 * 
 * This class formats the given information into a record that follows the standard 
 * and supports data transferred among the software components.
 * 
 * Each record is saved into a different FITS file.
 *
 */
public class Formatter {
	//************************************************************************************
	// CONSTANTS
	//************************************************************************************
	/**
    	 *	Error code
    	 */
	public final static int SUCCESS = 0;
	/**
	 * Every code here is zero or negative except UNRESOLVED_ERROR, the positive value several
	 * methods start from before any step has succeeded.
	 */
	public final static int UNRESOLVED_ERROR = 1;
	public final static int LOAD_FITS_ERROR = -1;
	public final static int LOAD_HEADER_ERROR = -2;
	public final static int MATCH_HEADER_ERROR = -3;
	public final static int NULL_HEADER_ERROR = -4;
	public final static int READ_DATA_ERROR = -5;
	/**
	 * The create methods return -21, -22, -23 and -51 as literals, so changing a value here does
	 * not change what they return.
	 */
	public final static int CREATE_HEADER_ERROR = -21;
	public final static int CREATE_DATA_ERROR = -22;
	public final static int CREATE_FITS_ERROR = -23;
	public final static int UPDATE_HEADER_ERROR = -24;
	public final static int SAVE_FITS_ERROR = -31;
	/**
	 * -41 is returned when findCard yields no card, -42 for a value type that cannot be stored,
	 * and -43 by updateFitsFile.
	 */
	public final static int HEADER_KEYWORD_NOT_FOUND = -41;
	public final static int HEADER_VALUE_FORMAT = -42;
	public final static int HEADER_UPDATE_ERROR = -43;
	public final static int INCORRECT_FILTER = -51;
	
	/**
	 * The data branches compare filters case-insensitively, but addTelescopeInfo and addEventInfo
	 * use compareTo, so only upper-case "R" takes their R branches.
	 */
	public final static String FILTER_RED = "R";
	public final static String FILTER_NIR = "I";

	/**
	 * addFlipProcessingHistory writes a vertical line for 1, a horizontal line for 2 and a
	 * combined line for 3; 0 writes nothing.
	 */
	public static final int FLIP_NO = 0;
	public static final int FLIP_VERTICAL = 1;
	public static final int FLIP_HORIZONTAL = 2;
	public static final int FLIP_BOTH = FLIP_HORIZONTAL;
	
	/**
	 * addRotateProcessingHistory writes a clockwise line for 1 and a counter-clockwise line for
	 * -1; 0 writes nothing.
	 */
	public final static int ROTATE_NO = 0;
	public final static int ROTATE_CW = 1;
	public final static int ROTATE_CCW = -1;
	
	/**
	 * These follow the NAXISn order used by the header writers: NAXIS1 holds the frame height,
	 * NAXIS2 the width and NAXIS3 the frame count.
	 */
	public final static int AXIS_HEIGHT = 1;
	public final static int AXIS_WIDTH = 2;
	public final static int AXIS_TIME = 3;
	
	/**
	 * The code below uses the same placeholders as the literals -99.99 and -99. getImageDimensions
	 * uses -99 in the frame slot to mark a single 2D image.
	 */
	public final static double NO_VALUE_DOUBLE = -99.99d;
	public final static int NO_VALUE_INT = -99;
	
	/**
	 * Standard postfixes and file names
	 */
	public final static String prefix_RED_seq = "_R";
	/**
	 * These suffixes complete file names as directory + "/" + prefix + suffix + fileExtension. For
	 * outputDir "out" and prefix "ev7", the red sequence goes to out/ev7_R.fits. star2Fits builds
	 * the same _R and _I names, so an event and a star saved with the same directory and prefix
	 * overwrite each other.
	 */
	public final static String prefix_NIR_seq = "_I";
	public final static String prefix_RED_med = "_R_median";
	public final static String prefix_NIR_med = "_I_median";
	public final static String prefix_RED_mask = "_R_mask";
	public final static String prefix_NIR_mask = "_I_mask";
	public final static String prefix_RED_background = "_R_back";
	public final static String prefix_NIR_background = "_I_back";
	public final static String prefix_RED_difference = "_R_difference";
	public final static String prefix_NIR_difference = "_I_difference";
	public final static String prefix_RED_raw = "_R_raw";
	public final static String prefix_NIR_raw = "_I_raw";
	public final static String fileExtension = ".fits";
	
	/**
	 * FITS header parameters
	 */
	public final static String _SIMPLE = "SIMPLE"; 		// File does conform to FITS standard 	boolean
														// of the FITS file
  	public final static String _BITS_PER_PIXEL = "BITPIX"; 		// Number of bits per data pixel 	int
														// of the FITS file
  	public final static String _NAXIS = "NAXIS"; 				// Number of data axes 				int
														//of the FITS file
  	public final static String _BZERO = "BZERO"; 	// Offset data range to that of unsigned short // 'real' 16 bit values 
  													// double
  	public final static String _BSCALE = "BSCALE"; 	// Default scaling factor				double
  	
  	public final static String _TIME_OBSERVATION = "DATE-OBS"; 	// UTC day-obs dd/mm/yy or UTC date+time start	DD/MM/YY or CCYY-MM-DDThh:mm:ss[.sss]
  													// of observation
  	public final static String _TIME_FILE_CREATED = "DATE"; 	// UTC date of file creation					CCYY-MM-DDThh:mm:ss[.sss]
  												
  	public final static String _OBJECT = "OBJECT"; 			// Object ID									string
  	public final static String _OBSERVATION_TYPE = "OBSTYPE"; 		// Type of observation
  	public final static String _OBSERVER_NAME = "OBSERVER"; 		// Name of observer
  	public final static String _OPERATOR_NAME = "OPERATOR"; 		// Name of operator
  	
	/**
	 * FITS Header parameters related to the Telescope
	 */
  	public final static String _TELESCOPE_NAME = "TELESCOP"; 				// Telescope name
  	public final static String _TELESCOPE_SITE_LONGITUDE = "SITELONG"; 		// Observatory longitude (deg) 				double
  	public final static String _TELESCOPE_SITE_LATITUDE = "SITELAT"; 		// Observatory latitude (deg)				double
  	public final static String _TELESCOPE_SITE_ELEVATION = "ELEVATIO"; 		// Observatory elevation (m) 				double
  	
  	public final static String _TELESCOPE_APERTURE_DIAMETER = "APTDIA"; 	// Telescope aperture diameter (mm)			int
  	public final static String _TELESCOPE_OBSTRUCTION = "OBSTRUC"; 			// Telescope obstruction diameter (mm)		double
    public final static String _TELESCOPE_FOCAL_LENGTH = "FLENGTH"; 		// Telescope effective focal length (mm)	int
    public final static String _TELESCOPE_NUM_REFLECTIONS = "NREFLECT"; 	// Number of reflections in the telescope	int
    public final static String _TELESCOPE_RA = "RA"; 						// Nominal right ascension (deg)			double
    public final static String _TELESCOPE_DEC = "DEC"; 						// Nominal declination (deg)				double
    public final static String _TELESCOPE_EQUINOX = "EQUINOX";				// Standard FK5 (years)						int
	
    public final static String _TELESCOPE_AZIMUTH = "AZIMUTH";				// Azimuth of center of image (degrees)		double
	public final static String _TELESCOPE_ALTITUDE = "ALTITUDE";			// Altitude of center of image (degrees)	double
	public final static String _TELESCOPE_AIRMASS = "AIRMASS";				// Airmass of observation					double
	
    public final static String _TELESCOPE_TRACKING_MODE = "TRACKING"; 		// Telecope tracking mode					string
    public final static String _TELESCOPE_TRACKING_RATE_RA = "RATRACK";		// Tracking rate along R.A. (arcsec/sec) 	double
    public final static String _TELESCOPE_TRACKING_RATE_DEC = "DECTRACK"; 	// Tracking rate along Dec. (arcsec/sec)	double
    
	public final static String _TELESCOPE_CRVAL1 = "CRVAL1";				// RA of reference pixel (deg)				double
	public final static String _TELESCOPE_CRVAL2 = "CRVAL2";				// Dec of reference pixel (deg)				double
    public final static String _TELESCOPE_TRACKING_RATE_A = "RATEA"; 		// Tracking rate Azimuth (arcsec/hr) or (pixels/sec)
    																		// double
    public final static String _TELESCOPE_TRACKING_RATE_D = "RATED"; 		// Tracking rate Altitude (arcsec/hr) or (pixels/sec)
    																		//double
    
	/**
	 * FITS header parameters related to the Camera
	 */
    public final static String _CAMERA_NAME = "INSTRUME"; 			// Name of detector						string
    public final static String _CAMERA_XBINNING = "XBINNING"; 		// Binning factor along X-axis			int
    public final static String _CAMERA_YBINNING = "YBINNING"; 		// Binning factor along Y-axis			int
    
    public final static String _CAMERA_GAIN = "GAIN"; 			// pixel gain correction					float
    public final static String _CAMERA_READ_NOISE = "RDNOISE"; 	// e Electronic readout noise (e-)			float
    public final static String _CAMERA_PIXEL_SCALE = "SCALE"; 	// (arc) unbinned pixel size on sky (arcsec)	float
    
    public final static String _CAMERA_FILTER = "FILTER"; 		// Instrument filter in use					string
    public final static String _CAMERA_EXPOSURE_TIME = "EXPTIME"; // Total effective Exposure duration (s) 	double
    
	public final static String _CAMERA_FRAME_RATE = "FPS";	//Frame rate measured in Frames Per Second	double
	
    public final static String _CAMERA_TEMPERATURE = "SENSTEMP"; 	// Sensor temperature in Celsius	double
    
	/**
	 * Meteorological parameters
	 */
	public final static String _METEO_TEMPERATURE = "AIRTEMP";		// Outside Air temperature at observatory (C)	double
	public final static String _METEO_HUMIDITY = "HUMIDITY";		// Humidity at observatory (%)					double
	public final static String _METEO_WIND_SPEED = "WINDSPD";		// Wind speed at observatory 					double
	public final static String _METEO_WIND_DIRECTION = "WINDDIR";	// Wind direction								double
	public final static String _METEO_AIR_PRESSURE = "PRESSURE";	// Air pressure at observatory (mmHg)			double
	

	/**
	 * FITS event information header parameters
	 */
	public final static String _EVENT_DETECTED_R = "EVENT_R";	// Flag showing if an event was detected in R band	(bool)
	public final static String _EVENT_DETECTED_I = "EVENT_I";	// Flag showing if an event was detected in I band	(bool)
	
	public final static String _EVENT_DETECTED = "EVENT"; 	// Flag showing if an event was detected 		(bool)
	
	public final static String _EVENT_TIME = "EVNTTIME";	// Time of detected event (UTC ISO8601)			string
	public final static String _EVENT_DURATION = "DURATION";	// Duration of detected event (s)				double
	public final static String _EVENT_NFRAMES_R = "NFRAMESR";	// Num of frames where event is visible in R		int
	public final static String _EVENT_NFRAMES_I = "NFRAMESI";	// Num of frames where event is visible in I		int
	public final static String _EVENT_XPOS = "POSX";	// Event position X									double
	public final static String _EVENT_YPOS = "POSY";	// Event position Y									double
	public final static String _EVENT_ROI_XMIN = "ROIXMIN";	// ROI Event X begin coord							int
	public final static String _EVENT_ROI_XMAX = "ROIXMAX";	// ROI Event X end coord							int
	
	public final static String _EVENT_ROI_YMIN = "ROIYMIN";	// ROI Event Y begin coord							int
	public final static String _EVENT_ROI_YMAX = "ROIYMAX";	// ROI Event Y end coord							int
	
	/**
	 * NHEADIMG is written as nHeadFrames + 1 and read back minus 1, so the header value is
	 * one-based.
	 */
	public final static String _EVENT_NUM_HEAD = "NHEADIMG";	// Number of header images 						int
	
	public final static String _EVENT_MAG_R = "RMAG";		// Event magnitude in R return filter			double
	public final static String _EVENT_MAG_R_ERROR = "ERMAG";	// Error in magnitude in R return filter			double
	public final static String _EVENT_MAG_I = "IMAG";		// Event magnitude in I return filter			double
	public final static String _EVENT_MAG_I_ERROR = "EIMAG";	// Error in magnitude in I return filter			double
	
	public final static String _EVENT_LONGITUDE = "EVNTLONG";	// Event longitude (deg)							double
	public final static String _EVENT_LONGITUDE_ERROR = "LONGERR";	// Error in longitude						double
	public final static String _EVENT_LATITUDE = "EVNTLAT";	// Event latitude								double
	public final static String _EVENT_LATITUDE_ERROR = "LATERR";	// Error in latitude						double
	
	public final static String _EVENT_SOFTWARE_FLAG = "SWFLAG";	//STS, TS, CONF, UNC, REJ				string
	public final static String _EVENT_SOFTWARE_CLASSIFICATION = "SWCLASS";	//(B)BTC, DB, (B)MTC, MBP, MS, SMS, MR, (B)UC		string
	public final static String _EVENT_OPERATOR_FLAG = "OPERFLAG";// STS, TS, CONF, UNC, REJ		string
	public final static String _EVENT_OPERATOR_CLASSIFICATION = "OPERCLAS"; //(B)BTC, DB, (B)MTC, MBP, MS, SMS, MR, (B)UC	string
	public final static String _EVENT_MAG_STANDARD = "STSTARID";	// Standard star ID						string
	
	/**
	 * Additional parameters
	 */
	// Information specific to Kryoneri Observatory
	
	public final static String TELESCOPE = "1.2m Kryoneri telescope";
	/**
	 * The header writers use these values as literals, so changing a constant here does not change
	 * the FITS output unless those literals change too.
	 */
	public final static double SITE_LONG = 22.6186d; // Longitude: 22 37' 7.01" E
												// Right Ascension 01h 30.74m
	public final static double SITE_LAT = 37.9719d; // Latitude: 37 58' 18.90" N
												// Declination +37 58
	public final static int SITE_ELEVATION = 930; // MSL 
	public final static int SITE_APERTURE_DIAMETER = 1200; // mm
	public final static double OBSTRUCTION = 0.14d; // Obstruction in percentage
	public final static int FOCAL_LENGTH = 3360; // mm
	

	/**
	 * 15.041 arcsec/s is the RA rate the tracking writers treat as sidereal; they use the literal
	 * rather than this constant.
	 */
	public final static double SIDEREAL_RA = 15.041d;
	public final static double SIDEREAL_DEC = 0d;
	
	public final static String CAMERA = "Andor Zyla 5.5 sCMOS camera";
	/**
	 * These equal the gain and read noise used by addCameraInfo, and by addCameraFields when no
	 * readout, encoding and shutter combination matches.
	 */
	public final static double GAIN = 0.4d;		// e/ADU
	public final static double READ_NOISE = 5.1d; 	// Mean readout noise e-
	public final static double SCALE = 0.4d;		// pix scale: arcsec / pixel
	
	/**
	 * Static and shared by every Formatter. clear() only replaces null with an empty string, so a
	 * name set once stays for all later instances and headers.
	 */
	public static String observer_name = null;
	public static String operator_name = null;
	
	/**
	 * clear() sets this to 2^15 = 32768. It is both the BZERO card for 16-bit data and the offset
	 * subtracted from every pixel in createUnsignedIntData.
	 */
	private static int BZERO;
	
	//************************************************************************************
	// Fields
	//************************************************************************************
	// Messages
	private String message;
	
	public String filenamePrefix;
	
	// Event information and images
	private EventRecord event;
	private StandardStar star;
	/**
	 * Scratch targets of loadFitsFiles, overwritten by every load. loadBackground and
	 * loadDifference copy them into their own fields straight after loading.
	 */
	private Fits fitsR;
	private Fits fitsI;
	/**
	 * The event files that updateEventRecordFiles and saveUpdatedEventFiles act on; only
	 * Fits2Record sets them.
	 */
	private Fits eventFitsR;
	private Fits eventFitsI;
	private Fits backgroundFitsR;
	private Fits backgroundFitsI;
	private Fits differenceFitsR;
	private Fits differenceFitsI;
	/**
	 * Holds the output of the last create method, or the file opened by loadFitsFile or
	 * editFitsHeader. Each call replaces it, so it must be saved before the next create.
	 */
	private Fits fitsStruct;	// The FITS structure to hold header and data

	
	// Data objects to extract information from the header
	private ImageData imgData;
	/**
	 * Set only by loadFitsFile.
	 */
	private ImageHDU hduStruct;
	private Header headerStruct;
	

	//************************************************************************************
	// CONSTRUCTORS
	//************************************************************************************
	/**
	 * Default constructor
	 */
	public Formatter(){
		// Clear the fields
		clear();
	}
	
	/**
	 * clear() nulls event, so the record is stored after it.
	 */
	public Formatter(EventRecord eventRecord){
		// Clear the fields, as well
		clear();
		
		// Store the input event record
		this.event = eventRecord;
	}
	
	//************************************************************************************
	// PUBLIC METHODS
	//************************************************************************************
	
	/**
	 * Clear the field and initialize the default values where applicable
	 */
	public void clear(){
		// Resets per-instance state only; observer_name and operator_name are static and keep any
		// non-null value.
		event = null;
		filenamePrefix = null;
		
		fitsR = null;
		fitsI = null;
		eventFitsR = null;
		eventFitsI = null;
		backgroundFitsR = null;
		backgroundFitsI = null;
		differenceFitsR = null;
		differenceFitsI = null;
		fitsStruct = null;
		message = "";

		// Set the default values for observer and operator name to empty string
		if(observer_name == null) observer_name = "";
		if(operator_name == null) operator_name = "";

		// Compute the value of BZERO
		BZERO = (int)(Math.pow(2, 15));
	}
	
	public EventRecord getEventRecord(){
		return this.event;
	}
	
	/**
	 * Load a fits file into the data structures.
	 * 
	 * Uses loads fits that will load the FITS content into arrays or objects upon request 
	 * (load and run the methods), or it can load "lazilly" by looking only at the header or 
	 * data without loading the complete FITS, if only interested in specific information.
	 * 
	 * This is signified by the Fits constructors with the File or a Stream, opposed to the
	 * classes with the byte[] or ByteBuffer. Fits.isEfficient() returns true for Fits 
	 * initialized lazily.
	 * 
	 * @param fitsFileR - the fits file R
	 * @param fitsFileI
	 * @return
	 */
	public int Fits2Record(String fitsFileR, String fitsFileI){
		// Same as the three-argument form with loadImages true.
		return Fits2Record(fitsFileR, fitsFileI, true);
	}
	
	
	public int Fits2Record(String fitsFileR, String fitsFileI, boolean loadImages){
		int status = Formatter.UNRESOLVED_ERROR;
		
		// Ensure that the event record is null
		event = null;
		// loadFitsFiles skips a null name, so without this reset a file from an earlier load would
		// stay in place for that filter.
		fitsR = null;
		fitsI = null;
		eventFitsR = null;
		eventFitsI = null;
		
		// Load the two FITS files (red, near-infrared filter) to local variables
		status = loadFitsFiles(fitsFileR, fitsFileI);
		// loadFitsFiles returns only 0 or LOAD_FITS_ERROR, so a failure on either file stops here.
		if(status == LOAD_FITS_ERROR) return status;

		// Now move the created objects to the corresponding event
		status = checkHeaders();
		
		// checkHeaders creates the EventRecord only when it returns SUCCESS. parseHeader and
		// loadEventImages write into that record, so they run only in that case.
		if(loadImages){
			// if headers match, then check their contents 
			if(status == SUCCESS){
				status = parseHeader();	// Load information into object event
				if(status != SUCCESS) return status;
				
					// A filter without a loaded file gives -2 from loadEventImages and stops the
					// load.
					status = loadEventImages(event, fitsR, FILTER_RED);
					if(status != SUCCESS) return status;
					
					status = loadEventImages(event, fitsI, FILTER_NIR);
					if(status != SUCCESS) return status;
					
					// Use this images to recover the event
					this.eventFitsR = fitsR;
					this.eventFitsI = fitsI;
					
					this.message = "Loaded event information and images successfully from files " + fitsFileR + " - " + fitsFileI;
				
			} else {
				this.message = "Loaded event information successfully from files " + fitsFileR + " - " + fitsFileI;
			}
		} else {
			// save the FITS files as event, however don't read their data
			this.eventFitsR = fitsR;
			this.eventFitsI = fitsI;
			this.fitsR = null;
			this.fitsI = null;
			
			this.message = "Loaded event successfully from files " + fitsFileR + " - " + fitsFileI;
		}
		
		return status;
	}

	public int loadBackground(EventRecord event, String backgroundFitsFileR, String backgroundFitsFileI){
		this.backgroundFitsR = null;
		this.backgroundFitsI = null;
		
		int status = Formatter.UNRESOLVED_ERROR;
		status = loadFitsFiles(backgroundFitsFileR, backgroundFitsFileI);
		
		if(status == LOAD_FITS_ERROR) return status;
		
		this.backgroundFitsR = fitsR;
		this.backgroundFitsI = fitsI;
		
		status = loadBackgroundImages(event, this.backgroundFitsR, FILTER_RED);
		if(status != SUCCESS) return status;
			
		status = loadBackgroundImages(event, this.backgroundFitsI, FILTER_NIR);
		if(status != SUCCESS) return status;
		
		return status;

	}
	
	public int loadDifference(EventRecord event, String differenceFitsFileR, String differenceFitsFileI){
		this.differenceFitsR = null;
		this.differenceFitsI = null;
		
		int status = Formatter.UNRESOLVED_ERROR;
		status = loadFitsFiles(differenceFitsFileR, differenceFitsFileI);
		
		if(status == LOAD_FITS_ERROR) return status;
		
		this.differenceFitsR = fitsR;
		this.differenceFitsI = fitsI;
		
		status = loadDifferenceImages(event, this.differenceFitsR, FILTER_RED);
		if(status != SUCCESS) return status;
			
		status = loadDifferenceImages(event, this.differenceFitsI, FILTER_NIR);
		if(status != SUCCESS) return status;
		
		return status;

	}
	// End of loading FITS files
	
	/**
	 * Save the FITS file into the specified file.
	 * 
	 * @param filename
	 * @param fits
	 * @return SUCCESS or SaveFits error codes.
	 */
	private int SaveFitsFile(String filename, Fits fits){
		// Writes the whole Fits structure to filename; FileOutputStream truncates an existing
		// file, so it is replaced. Returns SUCCESS or SAVE_FITS_ERROR, with the reason in message.
		int retCode = UNRESOLVED_ERROR;
		
		File outFile = new File(filename);
		BufferedDataOutputStream out = null;
		
		try{
			if(!outFile.exists()){
				// Parent directories are not created, so a missing directory ends in an
				// IOException and SAVE_FITS_ERROR.
				outFile.createNewFile();
			}
			
			out = new BufferedDataOutputStream(new FileOutputStream(outFile));
			fits.write(out);

			out.close();
			
			message = "Wrote output successfully to file " + filename + ".";
			retCode = SUCCESS;
			
		} catch(IOException e){
			e.printStackTrace();
			message = "Could not save to file " + filename 
					+ " : IOException " + e.getMessage();
			
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			
			retCode = SAVE_FITS_ERROR;
			
		} catch(FitsException e){
			e.printStackTrace();
			message = "Could not save to file " + filename 
					+ " : FitsException " + e.getMessage();
			
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			
			retCode = SAVE_FITS_ERROR;
			
			try{
				if(out != null) out.close();
			}catch(IOException ex){
				ex.printStackTrace();
				message += "\nCould not close file properly.";
			}
			
		} catch(Exception e){
			e.printStackTrace();
			message = "Unresolved exception while saving to file " + filename + " Stack trace:\n"
					+ ExceptionPrintWriter.printExceptionStackTrace(e);
			
			retCode = SAVE_FITS_ERROR;
			
			try{
				if(out != null) out.close();
			}catch(IOException ex){
				ex.printStackTrace();
				message += "\nCould not close file properly.";
			}
		}
		
		return retCode;
	}
	
	/**
	 * Get the Event record and save it into a set of fits files.
	 * @param event
	 * @param outputDir
	 * @param filenamePrefix
	 * @return
	 */
	public int EventRecord2Fits(EventRecord event, String outputDir, String filenamePrefix){
		// The empty raw directory means no raw-frame files are written.
		return EventRecord2Fits(event, outputDir, "", filenamePrefix);
	}
	
	/**
	 * Get the Event record and save it into a set of fits files into two different directories.
	 * @param event
	 * @param outputDir
	 * @param rawOutputDir
	 * @param filenamePrefix
	 * @return
	 */
	public int EventRecord2Fits(EventRecord event, String outputDir, String rawOutputDir, String filenamePrefix){
		
		// We make this function to work for both filters.
		
		int formatOK = createEventSequenceFile(event, FILTER_RED, true);
		int saveOK = 0;
		String outputFilename; 
		if(formatOK == SUCCESS){
			outputFilename = outputDir + "/" + filenamePrefix + prefix_RED_seq + fileExtension;
			saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
			if(saveOK != SUCCESS) return saveOK;
			
			formatOK = createEventSequenceFile(event, FILTER_NIR, true);
			if(formatOK == SUCCESS){
				outputFilename = outputDir + "/" + filenamePrefix + prefix_NIR_seq + fileExtension;
				saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
				if(saveOK != SUCCESS) return saveOK;
				
				// Now save the background and the difference images, if available
				// Red filter
				formatOK = createBackgroundImageFile(event, FILTER_RED);
				if(formatOK == SUCCESS){
					outputFilename = outputDir + "/" + filenamePrefix + prefix_RED_background + fileExtension;
					saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
					if(saveOK != SUCCESS) return saveOK;
				}
				
				formatOK = createBackgroundImageFile(event, FILTER_NIR);
				if(formatOK == SUCCESS){
					outputFilename = outputDir + "/" + filenamePrefix + prefix_NIR_background + fileExtension;
					saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
					if(saveOK != SUCCESS) return saveOK;
				}
				
				// Save the difference images as well
				formatOK = createDifferenceImageFile(event, FILTER_RED);
				if(formatOK == SUCCESS){
					outputFilename = outputDir + "/" + filenamePrefix + prefix_RED_difference + fileExtension;
					saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
					if(saveOK != SUCCESS) return saveOK;
				}
				
				formatOK = createDifferenceImageFile(event, FILTER_NIR);
				if(formatOK == SUCCESS){
					outputFilename = outputDir + "/" + filenamePrefix + prefix_NIR_difference + fileExtension;
					saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
					if(saveOK != SUCCESS) return saveOK;
				}
				
				// Next, save the raw images
				message = "Saved event fits files in directory " + outputDir;
				
				// Raw frames are written only when the raw directory is non-empty. Unlike
				// backgrounds and differences, a build failure here is returned.
				if(rawOutputDir != null && rawOutputDir.length() > 0){
					formatOK = createEventSequenceFile(event, FILTER_RED, false);
					if(formatOK == SUCCESS){
						outputFilename = rawOutputDir + "/" + filenamePrefix + prefix_RED_raw + fileExtension;
						saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
						if(saveOK != SUCCESS) return saveOK;
						
						formatOK = createEventSequenceFile(event, FILTER_NIR, false);
						if(formatOK == SUCCESS){
							outputFilename = rawOutputDir + "/" + filenamePrefix + prefix_NIR_raw + fileExtension;
							saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
							if(saveOK != SUCCESS) return saveOK;
						} else {
							return formatOK;
						}
					} else {
						return formatOK;
					}
					
					message = message + " Saved fits files of raw images in directory " + rawOutputDir; 
				}
				
				// Files already written stay on disk if a later step fails; the return value
				// reports only the first failure.
				return SUCCESS;
			} else {
				return formatOK;
			}
		} else {
			return formatOK;
		}
	}

	/**
	 * Creates the event sequence fits file.
	 *
	 * @param event the event (set using the EventRecord)
	 * @param filter the filter (R or I)
	 * @param useFlatProcessed use the flat processed event frames instead of the raw frames
	 * @return 0 if the format was successful, a negative error code otherwise
	 */
	private int createEventSequenceFile(EventRecord event, String filter, boolean useFlatProcessed)
	{
		// Builds the header and 16-bit data cube for one filter of the event into fitsStruct.
		// Returns 0 on success, -51 for an unknown filter, -21 if any header card fails, -22 if
		// the frames cannot be packed, and -23 if the HDU cannot be built.
		int retCode = 1; // default code. Success is 0, errors are negative.
		
		// Create fits file
		fitsStruct = new Fits();
		
		// save current time
		TimePoint createdOn = getCurrentDateTime();
				
		// create header
		Header hdr = new Header();
		
		// add FITS image info to header
		int addHdrOK;
		if(filter.compareToIgnoreCase("R") == 0) {
			// NAXIS3 comes from eventFramesR even when the raw frames are written, so rawFramesR
			// must hold the same number of frames for the header to match the data.
			addHdrOK = addUnsignedIntImageInfo(hdr, event.width, event.height, event.eventFramesR.size());
		}
		else if(filter.compareToIgnoreCase("I") == 0) {
			addHdrOK = addUnsignedIntImageInfo(hdr, event.width, event.height, event.eventFramesI.size());
		}
		else {
			message = "Could not convert data : Incorrect filter " + filter;
			return -51;
		}
		
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add observation time
		if(filter.compareToIgnoreCase("R") == 0)
		{
			// get acquisition time
			TimePoint tp = event.getAcquisitionTime(0);
			addHdrOK = addObservationTimeInfo(hdr, tp);
			System.out.println("Filter R : " + tp.toString());
		}
		else {
			TimePoint tp = event.getAcquisitionTime(1);
			addHdrOK = addObservationTimeInfo(hdr, tp);
			System.out.println("Filter I : " + tp.toString());
		}
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add date of creation
		addHdrOK = addDateCreation(hdr, createdOn);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add camera info
		addHdrOK = addCameraInfo(hdr, event.exposureTime, event.frameRate, filter);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add camera temperature
		if(event.hasTemperature) {
		// SENSTEMP is written only when the record carries a temperature; otherwise the card is
		// absent from the file.
		if(filter.compareToIgnoreCase("R") == 0) {
			addHdrOK = addCameraTemperature(hdr, event.temperatureR);
			if(addHdrOK != 0) {
				return -21;
			}
		}
		else  {
			addHdrOK = addCameraTemperature(hdr, event.temperatureI);
			if(addHdrOK != 0) {
				return -21;
			}
		}
		}
		
		// add telescope info
		addHdrOK = addTelescopeInfo(hdr, filter);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add telescope position
		double[] telPos = getTelescopeInfo(event.coords, -99.99, false);
		addHdrOK = addTelescopePosition(hdr, telPos);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add telescope tracking info
		double[] rates = new double[2];
		if(event.coords != null) {
			rates[0] = event.coords.raRate;
			rates[1] = event.coords.decRate;
		}
		addHdrOK = addTelescopeTracking(hdr, rates);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add meteo info
		double[] metInfo = getMeteoInfo(event.meteoInfo, -99.99);
		addHdrOK = addMeteoInfo(hdr, metInfo);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add object name
		addHdrOK = addObjectName(hdr, "Moon");
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add purpose of acquisition
		addHdrOK = addMoonAcquisitionPurpose(hdr);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add observer info
		addHdrOK = addObserverInfo(hdr,observer_name);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add operator info
		if(operator_name != null && operator_name.length() > 0) // not null and not empty
		{
			// OPERATOR is added only for a non-empty name. OBSERVER above is always written, as an
			// empty string if no name was set.
			addHdrOK = addOperatorInfo(hdr,operator_name);
			if(addHdrOK != 0) {
				return -21;
			}
		}
		
		// add event info
		addHdrOK = addEventInfo(hdr, event, filter);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add neliota reference info
		addHdrOK = addNeliotaReference(hdr);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add flat / processing info (is data corrected or processed)
		if(useFlatProcessed) // specified by the user
		{
			// Only HISTORY text is written here: flat and dark correction are recorded, bias is
			// not. No pixels are changed.
			addHdrOK = addFlatProcessingHistory(hdr, true, true, false);
			if(addHdrOK != 0) {
				return -21;
			}
		}
		
		// add flip / rotation processing info (if and how the data was flipped and rotated)
		if(filter.compareToIgnoreCase("R") == 0)
		{
			addHdrOK = addFlipProcessingHistory(hdr, 2);
			if(addHdrOK != 0) {
				return -21;
			}

			addHdrOK = addRotateProcessingHistory(hdr, 1, 90);
			if(addHdrOK != 0) {
				return -21;
			}
			addHdrOK = addFlipProcessingHistory(hdr, 1);
			if(addHdrOK != 0) {
				return -21;
			}			
		}
		else
		{
			addHdrOK = addRotateProcessingHistory(hdr, 1, 90);
			if(addHdrOK != 0) {
				return -21;
			}			
			addHdrOK = addFlipProcessingHistory(hdr, 1);
			if(addHdrOK != 0) {
				return -21;
			}
		}
		
		
		// add image data and create HDU (Header Data Unit) = fits structure
		ImageData data;
		try {
			// use either the flat processed frames or the raw frames
			if(filter.compareToIgnoreCase("R") == 0) {
				if(useFlatProcessed) {
					// useFlatProcessed chooses the eventFrames lists over the rawFrames lists. A
					// null list, or a frame shorter than width*height, ends in -22 through the
					// catches below.
					data = createUnsignedIntData(hdr, event.eventFramesR, event.width, event.height);
				}
				else {
					data = createUnsignedIntData(hdr, event.rawFramesR, event.width, event.height);
				}
			}
			else {
				if(useFlatProcessed) {
					data = createUnsignedIntData(hdr, event.eventFramesI, event.width, event.height);
				}
				else {
					data = createUnsignedIntData(hdr, event.rawFramesI, event.width, event.height);
				}
			}	
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// error
			message = "Could not create data structure : out of bounds " + e.getMessage();
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		catch (NullPointerException e) {
			// error
			message = "Could not create data structure : null pointer";
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		catch (Exception e) {
			// error
			message = "Could not create data structure : unresolved extension " + e.getMessage();
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		
		try {
			// hdr already carries BITPIX 16, NAXIS 3 and axis sizes taken from the same width,
			// height and frame list as data.
			ImageHDU hdu = new ImageHDU(hdr, data);
			fitsStruct.addHDU(hdu);
			retCode = 0;
		} catch (FitsException e) {
			e.printStackTrace();
			message = "Star cube image : Error while creating a fits file for the R filter.";
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -23;
		} catch(NullPointerException npe)
		{
			npe.printStackTrace();
			message = "Star cube image : Error while creating a fits structure for the " + filter + " filter. Null structure.";
			fitsStruct = null;
			return -23;			
		} catch(Exception e)
		{
			e.printStackTrace();
			message = "Unresolved exception while creating a fits structure for the " + filter + " filter.";
			fitsStruct = null;
			return -23;						
		}
				
		message = "Created fits structure for the sequence of the event.";
		return retCode;

	}
	
	/**
	 * Creates the weighted mean background fits file.
	 *
	 * @param event the event
	 * @param filter the filter (R or I)
	 * @return the integer 0 if success, other if failed
	 */
	private int createBackgroundImageFile(EventRecord event, String filter)
	{
		// Builds a 2D 32-bit signed image from event.backgroundR or backgroundI. The header has
		// BZERO 0, so pixel values are stored as they are. DATE-OBS is the event time. Missing
		// telescope and meteo values are written as 9999.0 here, not -99.99 as in the sequence
		// file.
		int retCode = 1; // default code. Success is 0, errors are negative.
		
		// Create fits file
		fitsStruct = new Fits();
		
		// save current time
		TimePoint createdOn = getCurrentDateTime();
				
		// create header
		Header hdr = new Header();
		
		// add FITS image info to header
		int addHdrOK;
		if(filter.compareToIgnoreCase("R") == 0) {
			// Both branches write the same header; the check only rejects a filter other than R or
			// I, with -51.
			addHdrOK = addSignedIntImageInfo(hdr, event.width, event.height);
		}
		else if(filter.compareToIgnoreCase("I") == 0) {
			addHdrOK = addSignedIntImageInfo(hdr, event.width, event.height);
		}
		else {
			message = "Could not convert data : Incorrect filter " + filter;
			return -51;
		}
		
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add observation time
		addHdrOK = addObservationTimeInfo(hdr, event.getEventTime());
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add date of creation
		addHdrOK = addDateCreation(hdr, createdOn);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add camera info
		addHdrOK = addCameraInfo(hdr, event.exposureTime, event.frameRate, filter);
		if(addHdrOK != 0) {
			return -21;
		}
				
		// add telescope info
		addHdrOK = addTelescopeInfo(hdr, filter);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add telescope position
		double[] telPos = getTelescopeInfo(event.coords, 9999.0, false);
		addHdrOK = addTelescopePosition(hdr, telPos);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add telescope tracking info
		double[] rates = new double[2];
		if(event.coords != null) {
			rates[0] = event.coords.raRate;
			rates[1] = event.coords.decRate;
		}
		addHdrOK = addTelescopeTracking(hdr, rates);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add meteo info
		double[] metInfo = getMeteoInfo(event.meteoInfo, 9999.0);
		addHdrOK = addMeteoInfo(hdr, metInfo);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add object name
		addHdrOK = addObjectName(hdr, "Moon");
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add purpose of acquisition
		addHdrOK = addMoonAcquisitionPurpose(hdr);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add observer info
		addHdrOK = addObserverInfo(hdr,observer_name);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add operator info
		if(operator_name != null && operator_name.length() > 0) // not null and not empty
		{
			addHdrOK = addOperatorInfo(hdr,operator_name);
			if(addHdrOK != 0) {
				return -21;
			}
		}		
		
		// add neliota reference info
		addHdrOK = addNeliotaReference(hdr);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add processing history : specifying the background averaging
		addHdrOK = addProcessingHistory(hdr, "Weighted mean image");
		if(addHdrOK != 0) {
			return -21;
		}		
		
		// add image data and create HDU (Header Data Unit) = fits structure
		ImageData data;
		try {
			if(filter.compareToIgnoreCase("R") == 0) {
				data = createIntData(hdr, event.backgroundR, event.width, event.height);
			}
			else {
				data = createIntData(hdr, event.backgroundI, event.width, event.height);
			}	
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// error
			message = "Could not create data structure : out of bounds " + e.getMessage();
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		catch (NullPointerException e) {
			// error
			message = "Could not create data structure : null pointer";
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		catch (Exception e) {
			// error
			message = "Could not create data structure : unresolved extension " + e.getMessage();
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		
		try {
			ImageHDU hdu = new ImageHDU(hdr, data);
			fitsStruct.addHDU(hdu);
			retCode = 0;
		} catch (FitsException e) {
			e.printStackTrace();
			message = "Star cube image : Error while creating a fits file for the R filter.";
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -23;
		} catch(NullPointerException npe)
		{
			npe.printStackTrace();
			message = "Star cube image : Error while creating a fits structure for the " + filter + " filter. Null structure.";
			fitsStruct = null;
			return -23;			
		} catch(Exception e)
		{
			e.printStackTrace();
			message = "Unresolved exception while creating a fits structure for the " + filter + " filter.";
			fitsStruct = null;
			return -23;						
		}
				
		message = "Created fits structure for the background of the event.";
		return retCode;
		
	}

	/**
	 * Creates the difference image fits file.
	 *
	 * @param event the event
	 * @param filter the filter (R or I)
	 * @return the integer 0 if success, other if failed
	 */
	private int createDifferenceImageFile(EventRecord event, String filter)
	{
		// Same layout as the background file, but as a 3D cube of event.differenceR or
		// differenceI, with NAXIS3 taken from the list size.
		int retCode = 1; // default code. Success is 0, errors are negative.
		
		// Create fits file
		fitsStruct = new Fits();
		
		// save current time
		TimePoint createdOn = getCurrentDateTime();
				
		// create header
		Header hdr = new Header();
		
		// add FITS image info to header
		int addHdrOK;
		if(filter.compareToIgnoreCase("R") == 0) {
			addHdrOK = addSignedIntImageInfo(hdr, event.width, event.height, event.differenceR.size());
		}
		else if(filter.compareToIgnoreCase("I") == 0) {
			addHdrOK = addSignedIntImageInfo(hdr, event.width, event.height, event.differenceI.size());
		}
		else {
			message = "Could not convert data : Incorrect filter " + filter;
			return -51;
		}
		
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add observation time
		addHdrOK = addObservationTimeInfo(hdr, event.getEventTime());
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add date of creation
		addHdrOK = addDateCreation(hdr, createdOn);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add camera info
		addHdrOK = addCameraInfo(hdr, event.exposureTime, event.frameRate, filter);
		if(addHdrOK != 0) {
			return -21;
		}
				
		// add telescope info
		addHdrOK = addTelescopeInfo(hdr, filter);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add telescope position
		double[] telPos = getTelescopeInfo(event.coords, 9999.0, false);
		addHdrOK = addTelescopePosition(hdr, telPos);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add telescope tracking info
		double[] rates = new double[2];
		if(event.coords != null) {
			rates[0] = event.coords.raRate;
			rates[1] = event.coords.decRate;	
		}	
		addHdrOK = addTelescopeTracking(hdr, rates);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add meteo info
		double[] metInfo = getMeteoInfo(event.meteoInfo, 9999.0);
		addHdrOK = addMeteoInfo(hdr, metInfo);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add object name
		addHdrOK = addObjectName(hdr, "Moon");
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add purpose of acquisition
		addHdrOK = addMoonAcquisitionPurpose(hdr);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add observer info
		addHdrOK = addObserverInfo(hdr,observer_name);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add operator info
		if(operator_name != null && operator_name.length() > 0) // not null and not empty
		{
			addHdrOK = addOperatorInfo(hdr,operator_name);
			if(addHdrOK != 0) {
				return -21;
			}
		}			
		
		// add neliota reference info
		addHdrOK = addNeliotaReference(hdr);
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add processing history : specifying the background subtraction
		addHdrOK = addProcessingHistory(hdr, "Background subtracted difference image");
		if(addHdrOK != 0) {
			return -21;
		}
		
		// add image data and create HDU (Header Data Unit) = fits structure
		ImageData data;
		try {
			if(filter.compareToIgnoreCase("R") == 0) {
				data = createIntData(hdr, event.differenceR, event.width, event.height);
			}
			else {
				data = createIntData(hdr, event.differenceI, event.width, event.height);
			}	
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// error
			message = "Could not create data structure : out of bounds " + e.getMessage();
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		catch (NullPointerException e) {
			// error
			message = "Could not create data structure : null pointer";
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		catch (Exception e) {
			// error
			message = "Could not create data structure : unresolved extension " + e.getMessage();
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -22;
		}
		
		try {
			ImageHDU hdu = new ImageHDU(hdr, data);
			fitsStruct.addHDU(hdu);
			retCode = 0;
		} catch (FitsException e) {
			e.printStackTrace();
			message = "Star cube image : Error while creating a fits file for the R filter.";
			message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			fitsStruct = null;
			return -23;
		} catch(NullPointerException npe)
		{
			npe.printStackTrace();
			message = "Star cube image : Error while creating a fits structure for the " + filter + " filter. Null structure.";
			fitsStruct = null;
			return -23;			
		} catch(Exception e)
		{
			e.printStackTrace();
			message = "Unresolved exception while creating a fits structure for the " + filter + " filter.";
			fitsStruct = null;
			return -23;						
		}
				
		message = "Created fits structure for the difference image of the event.";
		return retCode;
		
	}
	
	/**
	 * Converts a star in a set of FITS files : one for the R frames and one for the I frames
	 *
	 * @param star the star record (containing frames I and R as well as data on the time of acquisition)
	 * @param outputDir the output dir where the files will be saved
	 * @param filenamePrefix the prefix filename
	 * @return 0 if no errors occurred and everything was saved properly
	 */
	public int star2Fits(StandardStar star, String outputDir, String filenamePrefix)
	{
		// Returns -1 before anything is written if either frame list is missing or empty; both
		// filters must have frames.
		int retCode = -1; // error
		// do not create files if the image arrays are empty
		if(star.framesR == null || star.framesI == null) {
			message = "Could not create fits file for median star image. Null image arrays provided.";
			return retCode;
		}
		if(star.framesR.size() == 0 || star.framesI.size() == 0) {
			message = "Could not create fits file for median star image. Empty image arrays provided.";
			return retCode;
		}
		
		// Save R
		int formatOK = createStarFrameSequenceFile(star, "R");
		if(formatOK == 0)
		{
			// save the fits structure to the output folder. Format : FILENAME_R.fits
			String outputFilename = outputDir + "/" + filenamePrefix + "_R" + ".fits";
			int saveOK = SaveFitsFile(outputFilename, fitsStruct);					
			if(saveOK != 0) {
				return saveOK; // error
			}
			else // Save I
			{				
				formatOK = createStarFrameSequenceFile(star, "I");
				if(formatOK == 0)
				{
					// save the fits structure to the output folder. Format : FILENAME_I.fits
					String outputFilename1 = outputDir + "/" + filenamePrefix + "_I" + ".fits";
					int saveOK_1 = SaveFitsFile(outputFilename1, fitsStruct);
					if(saveOK_1 != 0) {
						return saveOK_1;
					}
					else {
						message = "Saved star fits files in directory " + outputDir;
						return 0; // success
					}
				}
				else
				{
					return formatOK; // error
				}							
			}									
		}
		else // error
		{
			return formatOK;
		}
	}

  /**
   * Create a FITS structure with a sequence of frames for the star shot.
   * @param star The data of standard shot.
   * @param filter The filter band from the set {('R'|'I')}; case insensitive.
   * @return 0 if it succeeded, negative code otherwise
   */
  private int createStarFrameSequenceFile(StandardStar star, String filter) {
    // Works like the event sequence file, but OBJECT is the star's name, OBSTYPE is Calibration
    // and there are no event cards. Missing telescope and meteo values become 9999.0.
    int retCode = 1;
    
    // create the data structure - a multi-extension FITS structure
    fitsStruct = new Fits();
    
    // get the current timestamp
    TimePoint createdOn = getCurrentDateTime();
    
    // create a header for the file main (image)
    Header hdr = new Header();
    
    // add image data information to header
    int addHdrOK;
    if (filter.compareToIgnoreCase("R") == 0) // 'r_filter'
      addHdrOK = addUnsignedIntImageInfo(hdr, star.imgWidth, star.imgHeight, star.framesR.size());
    else if (filter.compareToIgnoreCase("I") == 0) // 'i_filter'
      addHdrOK = addUnsignedIntImageInfo(hdr, star.imgWidth, star.imgHeight, star.framesI.size());
    else {
      message = "Could not convert data : Incorrect filter " + filter;
      return -51;
    }
    if (addHdrOK != 0) return -21;

    // add observation time and file creation information to header
    addHdrOK = addObservationTimeInfo(hdr, star.timeAcq);
    if (addHdrOK != 0) return -21;
    addHdrOK = addDateCreation(hdr, createdOn);
    if (addHdrOK != 0) return -21;
    
    // add camera info fields to header
    addHdrOK = addCameraInfo(hdr, star.exposureTime, star.frameRate, filter);
    if (addHdrOK != 0) return -21;

    // add object information to header
    addHdrOK = addObjectName(hdr, star.name);
    if (addHdrOK != 0) return -21;
  
    // add telescope info fields to header
    addHdrOK = addTelescopeInfo(hdr, filter);
    if (addHdrOK != 0) return -21;
    
    // add telescope position/tracking fields to header
    double[] telPos = getTelescopeInfo(star.coords, 9999.0, false);
    addHdrOK = addTelescopePosition(hdr, telPos);
    if (addHdrOK != 0) return -21;
    // tracking rates
    double[] rates = new double[2];
    if (star.coords != null) {
      rates[0] = star.coords.raRate;
      rates[1] = star.coords.decRate;
    }
    addHdrOK = addTelescopeTracking(hdr, rates);
    if (addHdrOK != 0) return -21;
    
    // add meteo information to header
    double[] metInfo = getMeteoInfo(star.meteoInfo, 9999.0);
    addHdrOK = addMeteoInfo(hdr, metInfo);
    if (addHdrOK != 0) return -21;
    
    // add purpose of frames acquisition to header
    addHdrOK = addStarAcquisitionPurpose(hdr);
    if (addHdrOK != 0) return -21;
    
    // add observer, operator and NELIOTA references to header
    addHdrOK = addObserverInfo(hdr, observer_name);
    if (addHdrOK != 0) return -21;
    if (operator_name!=null && operator_name.length()>0) {
      addHdrOK = addOperatorInfo(hdr, operator_name);
      if (addHdrOK != 0) return -21;
    }
    addHdrOK = addNeliotaReference(hdr);
    if (addHdrOK != 0) return -21;
    
    // add processing history record (calibration) to header
    addHdrOK = addFlatProcessingHistory(hdr, true, true, false);
    if (addHdrOK != 0) return -21;
    
    // add processing history record (flip) to header
    if (filter.compareToIgnoreCase("R") == 0) { // 'r_filter'
      // Only the R frames get a flip history line; no rotation is recorded for stars.
      addHdrOK = addFlipProcessingHistory(hdr, 1);
      if (addHdrOK != 0) return -21;
    }
    
    // create the FITS image data from the frames
    ImageData data;
    try {
      if (filter.compareToIgnoreCase("R") == 0) { // 'r_filter'
        data = createUnsignedIntData(hdr, star.framesR, star.imgWidth, star.imgHeight);
      }
      else {
        data = createUnsignedIntData(hdr, star.framesI, star.imgWidth, star.imgHeight);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      message = "Could not create data structure : out of bounds "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (NullPointerException e) {
      message = "Could not create data structure : null pointer";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (Exception e) {
      message = "Could not create data structure : unresolved extension "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    
    // add the record to the (multi-extension) structure
    try {
      ImageHDU hdu = new ImageHDU(hdr, data);
      fitsStruct.addHDU(hdu);
      retCode = 0;
    }
    catch (FitsException e) {
      e.printStackTrace();
      message = "Star cube image : Error while creating a fits file for the "+filter+" filter.";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -23;
    }
    catch (NullPointerException npe) {
      npe.printStackTrace();
      message = "Star cube image : Error while creating a fits structure for the ";
      message += filter+" filter. Null structure.";
      fitsStruct = null;
      return -23;
    }
    catch (Exception e) {
      e.printStackTrace();
      message = "Unresolved exception while creating a fits structure for the "+filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    message = "Created fits structure for star.";
    
    return retCode;
  } // createStarFrameSequenceFile
  
  
  /**
   * Create a FITS structure with a median image for the star shot.
   * @param star The data of standard shot including the median and bw images.
   * @param filter The filter band from the set {('R'|'I')}; case insensitive.
   * @return 0 if it succeeded, negative code otherwise
   */
  private int createStarMedianFile(StandardStar star, String filter) {
    // Builds a 2D 16-bit image of star.medianR or medianI with a reduced header: no telescope,
    // meteo, observer or operator cards. message is not updated on success.
    int retCode = 1;
    
    // create the data structure - a multi-extension FITS structure
    fitsStruct = new Fits();
    
    // get the current timestamp
    TimePoint createdOn = getCurrentDateTime();
    
    // create a header for the file main (image)
    Header hdr = new Header();
    
    // add image data information to header
    int addHdrOK = addUnsignedIntImageInfo(hdr, star.imgWidth, star.imgHeight);
    if (addHdrOK != 0) return -21;

    // add observation time and file creation information to header
    addHdrOK = addObservationTimeInfo(hdr, star.timeAcq);
    if (addHdrOK != 0) return -21;
    addHdrOK = addDateCreation(hdr, createdOn);
    if (addHdrOK != 0) return -21;
    
    // add camera info fields to header
    addHdrOK = addCameraInfo(hdr, star.exposureTime, star.frameRate, filter);
    if (addHdrOK != 0) return -21;

    // add object information to header
    addHdrOK = addObjectName(hdr, star.name);
    if (addHdrOK != 0) return -21;
    
    // add NELIOTA reference to header
    addHdrOK = addNeliotaReference(hdr);
    if (addHdrOK != 0) return -21;
    
    // add processing history record to header
    addHdrOK = addProcessingHistory(hdr, "Median image from a stack of frames");
    if (addHdrOK != 0) return -21;
    
    // create the FITS image data from the median image
    ImageData data;
    try {
      if (filter.compareToIgnoreCase("R") == 0) { // 'r_filter'
        data = createUnsignedIntData(hdr, star.medianR, star.imgWidth, star.imgHeight);
      }
      else {
        data = createUnsignedIntData(hdr, star.medianI, star.imgWidth, star.imgHeight);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      message = "Could not create data structure : out of bounds "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (NullPointerException e) {
      message = "Could not create data structure : null pointer";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (Exception e) {
      message = "Could not create data structure : unresolved extension "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    
    // add the record to the (multi-extension) structure
    try {
      ImageHDU hdu = new ImageHDU(hdr, data);
      fitsStruct.addHDU(hdu);
      retCode = 0;
    }
    catch (FitsException e) {
      e.printStackTrace();
      message = "Star median image : Error while creating a fits structure for the ";
      message += filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    catch (NullPointerException npe) {
      npe.printStackTrace();
      message = "Star median image : Error while creating a fits structure for the ";
      message += filter+" filter. Null structure.";
      fitsStruct = null;
      return -23;
    }
    catch (Exception e) {
      e.printStackTrace();
      message = "Unresolved exception while creating a fits structure for the "+filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    
    return retCode;
  } // createStarMedianFile

  
  /**
   * Create a FITS structure with a bw mask image for the star shot.
   * @param star The data of standard shot including the median and bw images.
   * @param filter The filter band from the set {('R'|'I')}; case insensitive.
   * @return 0 if it succeeded, negative code otherwise
   */
  private int createStarMaskFile(StandardStar star, String filter) {
    // Same as the median file but using bwR or bwI, and without a DATE card.
    int retCode = 1;
    
    // create the data structure - a multi-extension FITS structure
    fitsStruct = new Fits();
    
    // get the current timestamp
    TimePoint createdOn = getCurrentDateTime();
    
    // create a header for the file main (image)
    Header hdr = new Header();
    
    // add image data information to header
    int addHdrOK = addUnsignedIntImageInfo(hdr, star.imgWidth, star.imgHeight);
    if (addHdrOK != 0) return -21;

    // add observation time information to header
    addHdrOK = addObservationTimeInfo(hdr, star.timeAcq);
    if (addHdrOK != 0) return -21;
    
    // add camera info fields to header
    addHdrOK = addCameraInfo(hdr, star.exposureTime, star.frameRate, filter);
    if (addHdrOK != 0) return -21;

    // add object information to header
    addHdrOK = addObjectName(hdr, star.name);
    if (addHdrOK != 0) return -21;
    
    // add NELIOTA reference to header
    addHdrOK = addNeliotaReference(hdr);
    if (addHdrOK != 0) return -21;
    
    // add processing history record to header
    addHdrOK = addProcessingHistory(hdr, "Intensity thresholded image");
    if (addHdrOK != 0) return -21;
    
    // create the FITS image data from the mask image
    ImageData data;
    try {
      if (filter.compareToIgnoreCase("R") == 0) { // 'r_filter'
        data = createUnsignedIntData(hdr, star.bwR, star.imgWidth, star.imgHeight);
      }
      else {
        data = createUnsignedIntData(hdr, star.bwI, star.imgWidth, star.imgHeight);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      message = "Could not create data structure : out of bounds "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (NullPointerException e) {
      message = "Could not create data structure : null pointer";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (Exception e) {
      message = "Could not create data structure : unresolved extension "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    
    // add the record to the (multi-extension) structure
    try {
      ImageHDU hdu = new ImageHDU(hdr, data);
      fitsStruct.addHDU(hdu);
      retCode = 0;
    }
    catch (FitsException e) {
      e.printStackTrace();
      message = "Star mask image : Error while creating a fits structure for the ";
      message += filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    catch (NullPointerException npe) {
      npe.printStackTrace();
      message = "Star mask image : Error while creating a fits structure for the ";
      message += filter+" filter. Null structure.";
      fitsStruct = null;
      return -23;
    }
    catch (Exception e) {
      e.printStackTrace();
      message = "Unresolved exception while creating a fits structure for the "+filter+" filter.";
      fitsStruct = null;
      return -23;
    }
    
    return retCode;
  } // createStarMaskFile

  
  /**
   * Create a FITS structure with the provided 1D image frame in the integer array 
   * {@code img} of dimensions {@code width} x {@code height}.
   * The internal FITS structure will hold data when this method returns 0.
   * @param isUnsigned True if the image data is unsigned, false otherwise.
   * @param width The image data width.
   * @param height The image data height.
   * @param img The image data as integer array.
   * @return 0 if it succeeded, negative code otherwise
   */
  public int createNewFitsStructure(boolean isUnsigned, int width, int height, int [] img) {
    // img must hold width*height values laid out as x + width*y; a shorter array ends in -22. On
    // success headerStruct holds the new header, so the public add and edit methods can fill it
    // before exportToFitsFile. hduStruct is left as it was.
    int retCode = 1;
    fitsStruct = new Fits();
    
    headerStruct = new Header();
    imgData = null;
    int addHdrOK;
    
    // process the data
    try {
      // create the header
      if (isUnsigned) {
        // Unsigned data is stored as 16-bit with BZERO 32768, so values must lie in 0..65535.
        // Signed data is stored as 32-bit with BZERO 0.
        addHdrOK = addUnsignedIntImageInfo(headerStruct, width, height);
        if (addHdrOK != 0) return -21;
        imgData = createUnsignedIntData(headerStruct, img, width, height);
      }
      else {
        addHdrOK = addSignedIntImageInfo(headerStruct, width, height);
        if (addHdrOK != 0) return -21;
        imgData = createIntData(headerStruct, img, width, height);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      message = "Could not create data structure : out of bounds "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (NullPointerException e) {
      message = "Could not create data structure : null pointer";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    catch (Exception e) {
      message = "Could not create data structure : unresolved extension "+e.getMessage();
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -22;
    }
    
    // add a new record to the (multi-extension) structure
    try {
      ImageHDU hdu = new ImageHDU(headerStruct, imgData);
      fitsStruct.addHDU(hdu);
      retCode = 0;
    }
    catch (FitsException e) {
      e.printStackTrace();
      message = "Error while creating a fits structure.";
      message += " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
      fitsStruct = null;
      return -23;
    }
    catch (NullPointerException npe) {
      npe.printStackTrace();
      message = "Error while creating a fits structure.";
      fitsStruct = null;
      return -23;
    }
    catch (Exception e) {
      e.printStackTrace();
      message = "Unresolved exception while creating a fits structure.";
      fitsStruct = null;
      return -23;
    }
    retCode = 0;
    message = "Created fits structure.";
    
    return retCode;
  } // createNewFitsStructure

  
  // support methods to add the set of standard header fields
  
  /**
   * Add the observation timestamp to the FITS header loaded in memory
   * (before saving it to the file).<br>
   * @param timeAcq The acquisition start timestamp.
   * @return 0 if it succeeded, negative code otherwise
   */
  public int addObervationTimestamp(TimePoint timeAcq) {
    // Works on headerStruct. With no header, or a null time, the NullPointerException is caught in
    // addObservationTimeInfo and -1 is returned.
    return addObservationTimeInfo(headerStruct, timeAcq);
  } // addObervationTimestamp
  
  public int addFileCreationTimestamp() {
    // getCurrentDateTime can return null; addDateCreation then returns -1.
    TimePoint createdOn = getCurrentDateTime();
    return addDateCreation(headerStruct, createdOn);
  }

  
  /* The fields added here are only compatible with the Andor Zyla 5.5 sCMOS camera!
   * 
   * pixelEncoding = the camera pixel encoding index (0, 1 or 2)
   * readoutRate = 
   *   --> 1 for 100 MHz
   *   --> 3 for 280 MHz
   * shutter = 
   *   --> 0 for global
   *   --> 1 for rolling
   * temperature in degrees celcius, rounded to 0.1 deg C
   *
   */
  public int addCameraFields(double exposureTime, double frameRate, int binning, 
      int pixelEncoding, int shutter, int readoutRate, double temperature, String filter) {
    // Needs a header from loadFitsFile or createNewFitsStructure. Returns -2 without one, and -1
    // if a card cannot be added.
    if (headerStruct == null) {
      message = "Header not loaded.";
      return -2;
    }
    Header hdr = headerStruct;
    int retCode = -1;
    
    try {
      // default values
      double g = 0.4, rd = 5.1;
      
      // set the gain and read noise values according to the pixel encoding, readout rate and shutter
      if (readoutRate == 3) {
        if (pixelEncoding == 1) {
          if (shutter == 0) { g = 7.53; rd = 6.62; }
          else if (shutter == 1) { g = 7.59; rd = 7.06; }
        }
        else if (pixelEncoding == 0) {
          if (shutter == 0) { g = 0.30; rd = 1.39; }
          else if (shutter == 1) { g = 0.42; rd = 2.58; }
        }
        else if (pixelEncoding == 2) {
          if (shutter == 0) { g = 0.47; rd = 1.41; }
          else if (shutter == 1) { g = 0.47; rd = 2.62; }
        }
      }
      else if (readoutRate == 1) {
        if (pixelEncoding == 1) {
          if (shutter == 0) { g = 7.40; rd = 6.93; }
          else if (shutter == 1) { g = 7.73; rd = 6.59; }
        }
        else if (pixelEncoding == 0) {
          if (shutter == 0) { g = 0.30; rd = 1.19; }
          else if (shutter == 1) { g = 0.42; rd = 2.45; }
        }
        else if (pixelEncoding == 2) {
          if (shutter == 0) { g = 0.45; rd = 1.15; }
          else if (shutter == 1) { g = 0.46; rd = 2.51; }
        }
      }

      // add camera info fields to header
      hdr.addValue("INSTRUME", "Andor Zyla 5.5 sCMOS camera", "camera name");
      hdr.addValue("XBINNING", binning, "binning_optionIndex in axis 1");
      hdr.addValue("YBINNING", binning, "binning_optionIndex in axis 2");
      hdr.addValue("GAIN", g, "gain in electrons per DN");
      hdr.addValue("RDNOISE", rd, "read noise in electrons");
      hdr.addValue("SCALE", 0.4, "The scale of an unbinned pixel in arcsec");
      hdr.addValue("FILTER", filter, "filter band");
      // EXPTIME is rounded to 4 decimals here but to 3 in addCameraInfo.
      hdr.addValue("EXPTIME", roundDouble(exposureTime, 4), "exposure time in s");
      hdr.addValue("FPS", roundDouble(frameRate, 2), "frame rate in frames per second");
      // temperature must be finite: roundDouble throws NumberFormatException for NaN, and only
      // HeaderCardException is caught below.
      hdr.addValue("SENSTEMP", roundDouble(temperature, 1), "sensor temperature in deg C");
      retCode = 0;
    }
    catch (HeaderCardException e) {
      e.printStackTrace();
      message = "Could not add camera info fields to FITS header.";
    }
    
    return retCode;
  } // addCameraFields(double, double, int, int, int, int, double, String)

  /**
   * Add the camera fields to the FITS header before it is fully transferred 
   * to a file.
   * @param exposureTime The current exposure time setting.
   * @param frameRate The current frame rate setting.
   * @param filter The actual filter band.
   * @return 0 if it succeeded, negative code otherwise
   * @see #addCameraInfo(nom.tam.fits.Header, double, double, String)
   */
  public int addCameraFields(double exposureTime, double frameRate, String filter) {
    return addCameraInfo(headerStruct, exposureTime, frameRate, filter);
  }

  /**
   * Add "default" camera fields to the FITS header before it is fully transferred 
   * to a file.
   * @param exposureTime The current exposure time setting.
   * @param frameRate The current frame rate setting.
   * @return 0 if it succeeded, negative code otherwise
   * @see #addCameraInfo(nom.tam.fits.Header, double, double)
   */
  public int addCameraFields(double exposureTime, double frameRate) {
    // This form writes no FILTER card.
    return addCameraInfo(headerStruct, exposureTime, frameRate);
  }
  
  /**
   * Add the telescope fields to the FITS header before it is fully transferred 
   * to a file.
   * @param nReflections The number of reflections.
   * @return 0 if it succeeded, negative code otherwise
   * @see #addTelescopeInfo(nom.tam.fits.Header, int)
   */
  public int addTelescopeFields(int nReflections) {
    return addTelescopeInfo(headerStruct, nReflections);
  }
  
  /**
   * Add the information on the telescope coordinates to the FITS header before
   * it is fully transferred to a file.
   * @param coords The coordinates of the telescope.
   * @return 0 if it succeeded, negative code otherwise
   * @see TelescopeCoords
   * @see #addTelescopePositionTracking(nom.tam.fits.Header, double[])
   */
  public int addTelescopePositionFields(TelescopeCoords coords) {
    // addRate true makes the array 8 entries long, which addTelescopePositionTracking needs for
    // the two rates.
    double[] telPos = getTelescopeInfo(coords, -99.99, true);
    return addTelescopePositionTracking(headerStruct, telPos);
  }
  
  /**
   * Add the meteo information to the FITS header before
   * it is fully transferred to a file.
   * @param info The meteo information.
   * @return 0 if it succeeded, negative code otherwise
   * @see MetInfo
   * @see #addMeteoInfo(nom.tam.fits.Header, double[])
   */
  public int addMeteoInfo(MetInfo info) {
    // The order must match addMeteoInfo(Header, double[]): temperature, humidity, wind speed, wind
    // direction, pressure. A null info gives -99.99 for all five.
    double[] metInfo = new double[5];
    if (info == null) {
      // initialize with default values
      for (int i = 0; i < metInfo.length; i++) {
        metInfo[i] = -99.99;
      }
    }
    else {
      int i = 0;
      metInfo[i++] = info.temperature;
      metInfo[i++] = info.humidity;
      metInfo[i++] = info.windAvgSpeed;
      metInfo[i++] = info.windDirection;
      metInfo[i++] = info.airPressure;
    }
    return addMeteoInfo(headerStruct, metInfo); 
  }

	/**
	 * Add basic observational information to FITS header
	 * 
     * @param  object foreseen name of target object.
     * @param  obsType type of observation.
     * @param  observer name of observer (not used; the static observer_name is written instead).
	 * @return 0 if operation was successful, any other value in case of success but with warning, or error code in case of error.
	 */
	public int addObservationInfo(String object, String obsType, String observer)
	{
		// Every card is attempted even after a failure; any failure makes the result -21.
		int retCode = 0; //the return code : default no errors
		
		//add object name
		int addHdrOK = addObjectName(headerStruct, object);
		if(addHdrOK != 0)
			retCode = -21;
		
		//add purpose of data acquisition
		addHdrOK = addAcquisitionPurpose(headerStruct, obsType);
		if(addHdrOK != 0)
			retCode = -21;
		
		//add observer name
		addHdrOK = addObserverInfo(headerStruct, observer_name);
		if(addHdrOK != 0)
			retCode = -21;	
		
		return retCode;
	}

	/**
	 * Add full observational information to FITS header
	 * 
     * @param  object foreseen name of target object.
     * @param  obsType type of observation.
     * @param  observer name of observer.
     * @param  operator name of operator (if data acquired in robotic mode) (or null)
	 * @return 0 if operation was successful, any other value in case of success but with warning, or error code in case of error.
	 */
	public int addObservationInfo(String object, String obsType, String observer, String operator)
	{
		// Same as the three-argument form, but the observer argument is written. OPERATOR is
		// skipped for a null or empty name.
		int retCode = 0; //the return code : default no errors
		
		//add object name
		int addHdrOK = addObjectName(headerStruct, object);
		if(addHdrOK != 0)
			retCode = -21;
		
		//add purpose of data acquisition
		addHdrOK = addAcquisitionPurpose(headerStruct, obsType);
		if(addHdrOK != 0)
			retCode = -21;
		
		//add observer name
		addHdrOK = addObserverInfo(headerStruct, observer);
		if(addHdrOK != 0)
			retCode = -21;

		//"Operator" keyword is added only if an operator name is given
		if(operator != null && operator.length()>0)
		{
			addHdrOK = addOperatorInfo(headerStruct, operator);
			if(addHdrOK != 0)
				retCode = -21;
		}
		
		return retCode;
	}
	
	/**
	 * Includes additional fields (read from a properties file) in the header of the fits.
     * @param  props reference to the Properties structure containing the additional fields read from the properties file.
	 * @return 0 if operation was successful, any other value in case of success but with warning, or error code in case of error.
	 */
	public int includeAdditionalFields(Properties props)
	{
		return addAdditionalInfo(headerStruct, props);
	}

	/**
	 * Add HISTORY line of operations on fits.
	 * 
     * @param  comment contains HISTORY comment line
	 * @return 0 if operation was successful, or error code in case of error.
	 */
	public int addHistory(String comment)
	{
		return	addProcessingHistory(headerStruct, comment);
	}
	
	/**
	 * Write the correct-format FITS file to drive.
	 * 
	 * @param  filename path+filename.fits to output file
	 * @return 0 if operation was successful, or error code in case of error.
	 */
	public int exportToFitsFile(String filename)
	{
		// Saves whatever fitsStruct holds. If fitsStruct is null, the write throws, and
		// SaveFitsFile turns that into SAVE_FITS_ERROR.
		return SaveFitsFile(filename, fitsStruct);
	}
	
	/**
	 * Adds signed integer image info to header.
	 * 
	 * @param hdr the header to add the information at
	 * @param width image width
	 * @param height image height
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addSignedIntImageInfo(Header hdr, int width, int height)
	{
		// BITPIX 32 with BZERO 0 and BSCALE 1, so stored values are the real values.
		int retCode = -1;
		try
		{
			hdr.addValue("SIMPLE",true, "file does conform to FITS standard"); 
			hdr.addValue("BITPIX",32L, "number of bits per data pixel"); 
			hdr.addValue("NAXIS",2L, "number of data axes"); 
			// NAXIS1 is the height because the data arrays are built as [width][height], and in
			// FITS the last array index varies fastest.
			hdr.addValue(createAxisKeyword(1),height, "number of pixels of data axis 1 (frame height)");
			hdr.addValue(createAxisKeyword(2),width, "number of pixels of data axis 2 (frame width)");
			hdr.addValue("BZERO",0L, "real pixel value = DN*BSCALE + BZERO");
			hdr.addValue("BSCALE", 1L, "real pixel value = DN*BSCALE + BZERO");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add image info fields to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds signed integer image info to header of image that consists of multiple frames (data cube).
	 * 
	 * @param hdr the header to add the information at
	 * @param width image width
	 * @param height image height
	 * @param nframes number of frames
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addSignedIntImageInfo(Header hdr, int width, int height, int nframes)
	{
		int retCode = -1;
		try
		{
			hdr.addValue("SIMPLE",true, "file does conform to FITS standard"); 
			hdr.addValue("BITPIX",32L, "number of bits per data pixel"); 
			hdr.addValue("NAXIS",3L, "number of data axes"); 
			hdr.addValue(createAxisKeyword(1),height, "number of pixels of data axis 1 (frame height)");
			hdr.addValue(createAxisKeyword(2),width, "number of pixels of data axis 2 (frame width)");
			hdr.addValue(createAxisKeyword(3),nframes, "number of pixels of data axis 3 (# of frames)");
			hdr.addValue("BZERO",0L, "real pixel value = DN*BSCALE + BZERO");
			hdr.addValue("BSCALE", 1L, "real pixel value = DN*BSCALE + BZERO");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add image info fields to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds unsigned integer image info to header.
	 * 
	 * @param hdr the header to add the information at
	 * @param width image width
	 * @param height image height
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addUnsignedIntImageInfo(Header hdr, int width, int height)
	{
		// BITPIX 16 with BZERO 32768 is the FITS convention for unsigned 16-bit data: a stored
		// -32768 reads as 0 and a stored 32767 as 65535.
		int retCode = -1;
		try
		{
			hdr.addValue("SIMPLE",true, "file does conform to FITS standard"); 
			hdr.addValue("BITPIX",16L, "number of bits per data pixel"); 
			hdr.addValue("NAXIS",2L, "number of data axes"); 
			hdr.addValue(createAxisKeyword(1),height, "number of pixels of data axis 1 (frame height)");
			hdr.addValue(createAxisKeyword(2),width, "number of pixels of data axis 2 (frame width)");
			hdr.addValue("BZERO",Formatter.BZERO, "real pixel value = DN*BSCALE + BZERO");
			hdr.addValue("BSCALE", 1L, "real pixel value = DN*BSCALE + BZERO");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add image info fields to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds unsigned integer image info to header of image that consists of multiple frames (data cube).
	 * 
	 * @param hdr the header to add the information at
	 * @param width image width
	 * @param height image height
	 * @param nframes number of frames
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addUnsignedIntImageInfo(Header hdr, int width, int height, int nframes)
	{
		// Same as the 2D form plus NAXIS3. nframes must equal the size of the frame list given to
		// createUnsignedIntData.
		int retCode = -1;
		try
		{
			hdr.addValue("SIMPLE",true, "file does conform to FITS standard"); 
			hdr.addValue("BITPIX",16L, "number of bits per data pixel"); 
			hdr.addValue("NAXIS",3L, "number of data axes"); 
			hdr.addValue(createAxisKeyword(1),height, "number of pixels of data axis 1 (frame height)");
			hdr.addValue(createAxisKeyword(2),width, "number of pixels of data axis 2 (frame width)");
			hdr.addValue(createAxisKeyword(3),nframes, "number of pixels of data axis 3 (# of frames)");
			hdr.addValue("BZERO",Formatter.BZERO, "real pixel value = DN*BSCALE + BZERO");
			hdr.addValue("BSCALE", 1L, "real pixel value = DN*BSCALE + BZERO");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add image info fields to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds information of the telescope; the number of reflections depends on the filter.
	 * 
	 * @param hdr the header to add the information at
	 * @param filter the filter being used
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addTelescopeInfo(Header hdr, String filter)
	{
		// Only upper-case "R" gives NREFLECT 2; "r" and "I" both give 1.
		int retCode = -1;
		try
		{
			hdr.addValue("TELESCOP", "1.2m Kryoneri telescope", "telescope used to acquire data");
			hdr.addValue("SITELONG", 22.6186, "longitude of telescope in decimal degrees");
			hdr.addValue("SITELAT", 37.9719, "latitude of telescope in decimal degrees");
			hdr.addValue("ELEVATIO", 930L, "elevation of telescope in m");
			hdr.addValue("APTDIA", 1200L, "aperture diameter in mm");
			hdr.addValue("OBSTRUC", 0.14, "obstruction (0...1)");
			hdr.addValue("FLENGTH", 3360L, "focal length in mm");
			if(filter.compareTo("R")==0) hdr.addValue("NREFLECT", 2L, "number of reflections in path");
			else hdr.addValue("NREFLECT", 1L, "number of reflections in path");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add telescope info fields to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds information of the telescope with one reflection in the optical path.
	 * 
	 * @param hdr the header to add the information at
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addTelescopeInfo(Header hdr)
	{
		return addTelescopeInfo(hdr, 1);
	}
	
	/**
	 * Adds information of astronomical telescope.
	 * 
	 * @param hdr the header to add the information at
	 * @param nReflect number of reflections on the optical train
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addTelescopeInfo(Header hdr, int nReflect)
	{
		int retCode = -1;
		try
		{
			hdr.addValue("TELESCOP", "1.2m Kryoneri telescope", "telescope used to acquire data");
			hdr.addValue("SITELONG", 22.6186, "longitude of telescope in decimal degrees");
			hdr.addValue("SITELAT", 37.9719, "latitude of telescope in decimal degrees");
			hdr.addValue("ELEVATIO",930L, "elevation of telescope in m");
			hdr.addValue("APTDIA", 1200L, "aperture diameter in mm");
			hdr.addValue("OBSTRUC", 0.14, "obstruction (0...1)");
			hdr.addValue("FLENGTH", 3360L, "focal length in mm");
			hdr.addValue("NREFLECT", nReflect, "number of reflections in path");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add telescope info fields to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds camera information.
	 * 
	 * @param hdr the header to add the information at
	 * @param expTime the camera's exposure time
	 * @param frameRate the real camera's frame rate
	 * @param filter the filter being used
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addCameraInfo(Header hdr, double expTime, double frameRate, String filter)
	{
		// In this form binning is always 2, and gain and read noise are always 0.4 and 5.1. The
		// addCameraFields form that takes encoding, shutter and readout rate writes table values
		// instead.
		int retCode = -1;
		try
		{
			hdr.addValue("INSTRUME", "Andor Zyla 5.5 sCMOS camera", "camera name");
			hdr.addValue("XBINNING", 2L, "binning_optionIndex in axis 1");
			hdr.addValue("YBINNING", 2L, "binning_optionIndex in axis 2");
			hdr.addValue("GAIN", 0.4, "gain in electrons per DN");
			hdr.addValue("RDNOISE", 5.1, "read noise in electrons");
			hdr.addValue("SCALE", 0.4, "The scale of an unbinned pixel in arcsec");
			hdr.addValue("FILTER", filter, "filter band");
			hdr.addValue("EXPTIME",roundDouble(expTime, 3), "exposure time in s");
			hdr.addValue("FPS", roundDouble(frameRate,2), "frame rate in frames per second");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add camera info fields to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds camera information.
	 * 
	 * @param hdr the header to add the information at
	 * @param expTime the camera's exposure time
	 * @param frameRate the real camera's frame rate
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addCameraInfo(Header hdr, double expTime, double frameRate)
	{
		int retCode = -1;
		try
		{
			hdr.addValue("INSTRUME", "Andor Zyla 5.5 sCMOS camera", "camera name");
			hdr.addValue("XBINNING", 2L, "binning_optionIndex in axis 1");
			hdr.addValue("YBINNING", 2L, "binning_optionIndex in axis 2");
			hdr.addValue("GAIN", 0.4, "gain in electrons per DN");
			hdr.addValue("RDNOISE", 5.1, "read noise in electrons");
			hdr.addValue("SCALE", 0.4, "The scale of an unbinned pixel in arcsec");
			hdr.addValue("EXPTIME",roundDouble(expTime, 3), "exposure time in s");
			hdr.addValue("FPS", roundDouble(frameRate,2), "frame rate in frames per second");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add camera info fields to FITS header.";
		}
		return retCode;
	}
	
	
	/**
	 * Adds camera information.
	 * 
	 * @param hdr the header to add the information at
	 * @param expTime the camera's exposure time
	 * @param frameRate the real camera's frame rate
	 * @param binning the camera's binning_optionIndex
	 * @param filter the filter being used
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addCameraInfo(Header hdr, double expTime, double frameRate, int binning, String filter)
	{
		int retCode = -1;
		try
		{
			hdr.addValue("INSTRUME", "Andor Zyla 5.5 sCMOS camera", "camera name");
			hdr.addValue("XBINNING", binning, "binning_optionIndex in axis 1");
			hdr.addValue("YBINNING", binning, "binning_optionIndex in axis 2");
			hdr.addValue("GAIN", 0.4, "gain in electrons per DN");
			hdr.addValue("RDNOISE", 5.1, "read noise in electrons");
			hdr.addValue("SCALE", 0.4, "The scale of an unbinned pixel in arcsec");
			hdr.addValue("FILTER", filter, "filter band");
			hdr.addValue("EXPTIME",roundDouble(expTime, 3), "exposure time in s");
			hdr.addValue("FPS", roundDouble(frameRate,2), "frame rate in frames per second");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add camera info fields to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds information of camera temperature.
	 * 
	 * @param hdr the header to add the information at
	 * @param temp sensor temperature in deg C.
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addCameraTemperature(Header hdr, double temp)
	{
		// Rounded to 0.1 degree, so 21.46 becomes 21.5.
		int retCode = -1;
		try
		{
			hdr.addValue("SENSTEMP", roundDouble(temp,1), "sensor temperature in deg C");
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add camera temperature to FITS header.";
		}
		return retCode;
	}
	
	/**
	 * Adds main event information.
	 * 
	 * @param hdr the header to add the information at
	 * @param event reference to the event structure
	 * @param filter the filter band ("R" or "I") of the event data
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addEventInfo(Header hdr, EventRecord event, String filter)
	{
		// Writes the event cards for one filter: "R" gets NFRAMESR, RMAG and ERMAG, and "I" gets
		// NFRAMESI, IMAG and EIMAG. Any other string gets no frame count, position or ROI, but
		// still gets IMAG and EIMAG.
		int retCode = -1;
		try
		{
			if(filter.compareTo("R")==0) hdr.addValue("EVENT",event.flagR, "an event has been detected by the software");
			else hdr.addValue("EVENT",event.flagI, "an event has been detected by the software");
			hdr.addValue("EVNTTIME",event.getEventTime().toStringFITS(), "date and time of the event");
			hdr.addValue("DURATION", roundDouble(event.eventDuration,3), "maximum duration of the event in sec");
			
			double xpos;
			double ypos;
			int xmin;
			int xmax;
			int ymin;
			int ymax;
			
			if(filter.compareTo("R")==0) {
				hdr.addValue("NFRAMESR",event.getNFramesR(), "duration of the event in frames");
			
				/*display correction: coordinates are flipped and swapped */
				xpos = event.height-event.mean_eventPosR[1]-1.0;
				ypos = event.width-event.mean_eventPosR[0]-1.0;
				// Reversing an axis swaps its ends, so the largest ROI y gives the smallest x. For
				// height 512 and an ROI y range of 10 to 20, ROIXMIN = 491 and ROIXMAX = 501.
				xmin = event.height-event.roiR.ymax-1;
				xmax = event.height-event.roiR.ymin-1;
				ymin = event.width-event.roiR.xmax-1;
				ymax = event.width-event.roiR.xmin-1;
			
				hdr.addValue("POSX", roundDouble(xpos,1), "x coordinate of the centroid of the event object in pixels");
				hdr.addValue("POSY", roundDouble(ypos,1), "y coordinate of the centroid of the event object in pixels");

				// A filter without a detection gets -99 for all four ROI cards.
				if(event.flagR == true)
				{
					//ROI of the event
					hdr.addValue("ROIXMIN",xmin, "left side of ROI of the event (pixels)");
					hdr.addValue("ROIXMAX",xmax, "right side corner of ROI of the event (pixels)");
					hdr.addValue("ROIYMIN",ymin, "top side of ROI of the event (pixels)");
					hdr.addValue("ROIYMAX",ymax, "bottom side of ROI of the event (pixels)");
				}
				else
				{
					hdr.addValue("ROIXMIN",-99L, "left side of ROI of the event (pixels)");
					hdr.addValue("ROIXMAX",-99L, "right side corner of ROI of the event (pixels)");
					hdr.addValue("ROIYMIN",-99L, "top side of ROI of the event (pixels)");
					hdr.addValue("ROIYMAX",-99L, "bottom side of ROI of the event (pixels)");
				}
			}
			else
			{
				if(filter.compareTo("I")==0) {
					hdr.addValue("NFRAMESI",event.getNFramesI(), "duration of the event in frames");

					/*display correction: coordinates are flipped and swapped */
					xpos = event.height-event.mean_eventPosI[1]-1.0;
					ypos = event.width-event.mean_eventPosI[0]-1.0;
					xmin = event.height-event.roiI.ymax-1;
					xmax = event.height-event.roiI.ymin-1;
					ymin = event.width-event.roiI.xmax-1;
					ymax = event.width-event.roiI.xmin-1;

					hdr.addValue("POSX", roundDouble(xpos,1), "x coordinate of the centroid of the event object in pixels");
					hdr.addValue("POSY", roundDouble(ypos,1), "y coordinate of the centroid of the event object in pixels");

					if(event.flagI == true)
					{
						//ROI of the event
						hdr.addValue("ROIXMIN",xmin, "left side of ROI of the event (pixels)");
						hdr.addValue("ROIXMAX",xmax, "right side corner of ROI of the event (pixels)");
						hdr.addValue("ROIYMIN",ymin, "top side of ROI of the event (pixels)");
						hdr.addValue("ROIYMAX",ymax, "bottom side of ROI of the event (pixels)");
					}
					else
					{
						hdr.addValue("ROIXMIN",-99L, "left side of ROI of the event (pixels)");
						hdr.addValue("ROIXMAX",-99L, "right side corner of ROI of the event (pixels)");
						hdr.addValue("ROIYMIN",-99L, "top side of ROI of the event (pixels)");
						hdr.addValue("ROIYMAX",-99L, "bottom side of ROI of the event (pixels)");
					}
				}
			}
			
			// NHEADIMG is one-based: nHeadFrames 4 is written as 5, and parseHeader subtracts 1
			// when reading it back.
			hdr.addValue("NHEADIMG",event.nHeadFrames+1, "frame number of first detection");
			
			//estimated brightness of the event and error
			if(filter.compareTo("R")==0) {
				hdr.addValue("RMAG", event.Rmagnitude, "estimated peak R magnitude of the event");
				hdr.addValue("ERMAG", event.Rmagnitude_err, "estimated error of peak R magnitude");
			}
			else
			{
				hdr.addValue("IMAG", event.Imagnitude, "estimated peak I magnitude of the event");
				hdr.addValue("EIMAG", event.Imagnitude_err, "estimated error of peak I magnitude");
			}
			
			//used standard star
			hdr.addValue("STSTARID",event.standardStarName, "ID of the standard star used for calibration");
			
			//estimated selenographic coordinates and associated errors (in decimal degrees)
			hdr.addValue("EVNTLONG",event.lunarLong, "estimated lunar longitude of the event in decimal degrees");
			hdr.addValue("LONGERR",event.lunarLong_err, "estimated error of lunar longitude");
			hdr.addValue("EVNTLAT",event.lunarLat, "estimated lunar latitude of the event in decimal degrees");
			hdr.addValue("LATERR",event.lunarLat_err, " estimated error of lunar latitude");
			
			//software identification and classification
			hdr.addValue("SWFLAG",event.software_flag, "the event has been verified by the software");
			hdr.addValue("SWCLASS",event.software_class, "classification by the software");
			
			//user identification and classification
			hdr.addValue("OPERFLAG",event.operator_flag, "the event has been verified as NEO by an expert");
			hdr.addValue("OPERCLAS",event.operator_class, "classification by an expert");
			
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add event info fields to FITS header.";
		}
		return retCode;
	}
	
	
	/**
	 * Adds information of telescope position and tracking
	 * 
	 * @param hdr the header to add the information at
	 * @param pos reference to the double array with (ra, dec, epoch, azimuth, altitude, airmass, RA tracking rate, Dec tracking rate) information
	 * @return 0 if operation was successful or indicative error code in any other case.
	 */
	private int addTelescopePositionTracking(Header hdr, double pos[])
	{
		// pos needs at least 8 entries: RA and Dec in degrees, epoch, azimuth, altitude, airmass,
		// RA rate and Dec rate. getTelescopeInfo only builds that length when addRate is true. RA
		// is written in hours, and CRVAL1 converts it back to degrees.
		int retCode = -1;
		double ra;
		double dec;
		double epoch = pos[2];
		try
		{
			//if required, convert here to epoch 2000.0
			if(Math.abs(epoch-2000.0)>1E-5)
			{
				//precess coordinates (RA converted from degrees to hours)
				double inputRa = 24.0*pos[0]/360.0;
				// 24*ra/360 is the same hour conversion as ra/15 in the other branch: 180 degrees
				// gives 12 hours.
				double inputDec = pos[1]; 
				double[] out = TelescopeCoords.precessCoordinates(2000.0, epoch,
							inputRa , inputDec );
				ra = out[0];
				dec = out[1];
				epoch = 2000.0;
			}
			else
			{
				// The epoch is already 2000 within 1E-5, so the only step needed is converting RA
				// from degrees to hours.
				ra = pos[0]/15.0;
				dec = pos[1];
			}
			
		    hdr.addValue("RA", roundDouble(ra,4), "RA of center of image in decimal hours" );
			hdr.addValue("DEC", roundDouble(dec,4), "Dec of center of image in decimal degrees");
			hdr.addValue("EQUINOX", roundDouble(epoch,1), "used coordinate system");
			hdr.addValue("AZIMUTH", roundDouble(pos[3],2), "Azimuth of telescope in degrees" );
			hdr.addValue("ALTITUDE", roundDouble(pos[4],2), "Altitude of telescope in degrees");
			hdr.addValue("AIRMASS", roundDouble(pos[5],3), "airmass at the time of observation");
			
			//fits
			hdr.addValue("CRVAL1",roundDouble(ra*15.0,4), "RA of center of image in decimal degrees" );
			hdr.addValue("CRVAL2", roundDouble(dec,4), "Dec of center of image in decimal degrees");
			
			// Rates within 1E-4 of zero, or within 1E-4 of 15.041 and 0, are written as SIDEREAL.
			// Any other pair is written as OFFSET, with RATRACK = rate - 15.041. For example, an
			// RA rate of 15.100 gives RATRACK 0.059 and RATEA 15.1.
			double smallVal = 1E-4;
			
			String str = "";
			
			//near-zero tracking rates are recorded as sidereal tracking
			if(Math.abs(pos[6])<smallVal
			&& Math.abs(pos[7])<smallVal)
			{
				str = "SIDEREAL";
				hdr.addValue("TRACKING", str, "tracking of telescope");
				hdr.addValue("RATRACK", roundDouble(pos[6],3), "offset tracking in arcsec/sec");
				hdr.addValue("DECTRACK", roundDouble(pos[7],3), "offset tracking in arcsec/sec");
				
				//FITS
				hdr.addValue("RATEA", roundDouble(15.041,3), "tracking in arcsec/sec" );
				hdr.addValue("RATED", roundDouble(0.0,3), "tracking in arcsec/sec");
			}
			
			//sidereal rate
			else if(Math.abs(pos[6]-15.041)<smallVal
			     && Math.abs(pos[7]-0.0)<smallVal)
			{
				str = "SIDEREAL";
				hdr.addValue("TRACKING", str, "tracking of telescope");
				
				//RA offset
				hdr.addValue("RATRACK", 0L, "offset tracking in arcsec/sec");
				//Dec offset
				hdr.addValue("DECTRACK", 0L, "offset tracking in arcsec/sec");
				
				//FITS right ascension rate
				hdr.addValue("RATEA", roundDouble(15.041,3), "tracking in arcsec/sec" );
				//FITS declination rate
				hdr.addValue("RATED", roundDouble(0.0,3), "tracking in arcsec/sec");
			}
			//non-zero offset tracking
			else
			{
				str = "OFFSET";
				hdr.addValue("TRACKING", str, "tracking of telescope");
				
				//RA offset
				hdr.addValue("RATRACK", roundDouble(pos[6]-15.041,3), "offset tracking in arcsec/sec");
				//Dec offset
				hdr.addValue("DECTRACK", roundDouble(pos[7]-0.0,3), "offset tracking in arcsec/sec");
				
				//FITS right ascension rate
				hdr.addValue("RATEA", roundDouble(pos[6],3), "tracking in arcsec/sec" );
				//FITS declination rate
				hdr.addValue("RATED", roundDouble(pos[7]-0.0,3), "tracking in arcsec/sec");
			}
				
			retCode = 0;
		}
		catch(HeaderCardException e)
		{
			e.printStackTrace();
			message = "Could not add telescope position fields to FITS header.";
		}
		return retCode;
	}

	/**
	 * Routine to add the telescope position fields that characterize the telescope orientation.
	 * @param hdr: the Header in which to add the telescope position fields.
	 * @param pos: the telescope pointing info: [ RA, DEC, epoch, azimuth, altitude, airmass ]
	 */
	private int addTelescopePosition(Header hdr, double []pos)
	{
		// pos needs 6 entries in getTelescopeInfo order, and no tracking cards are written here.
		// RA arrives in degrees and is written in hours; CRVAL1 multiplies back by 15, so 12.5 h
		// gives 187.5 degrees.
		int retCode = -1;

		double epoch = pos[2];
		double ra = pos[0]/15.0;
		double dec = pos[1];


		try {
			/* coordinates not given in the 2000 epoch are precessed before being written */
			if (Math.abs(epoch - 2000) > 1.0e-5) {

				// convert the ra from degrees to hours
				double inputRa = (24.0*pos[0])/360.0;
				// out[0] is written directly as RA in hours and out[1] as Dec in degrees, so the
				// precession results must come back in those units.
				double inputDec = pos[1];
				double [] out = TelescopeCoords.precessCoordinates(2000, epoch, inputRa, inputDec);
				ra = out[0];
				dec = out[1];
				epoch = 2000.0;
			} 

			hdr.addValue("RA", roundDouble(ra, 4), "RA of center of image in decimal hours");
			hdr.addValue("DEC", roundDouble(dec, 4), "Dec of center of image in decimal degrees");
			hdr.addValue("EQUINOX", roundDouble(epoch, 1), "used coordinate system");
			hdr.addValue("AZIMUTH", roundDouble(pos[3], 2), "Azimuth of telescope in degrees");
			hdr.addValue("ALTITUDE", roundDouble(pos[4], 2), "Altitude of telescope in degrees");
			hdr.addValue("AIRMASS", roundDouble(pos[5], 3), "airmass at the time of observation");
			// now add the RA and DEC of the point in the middle of the image in decimal degrees.
			hdr.addValue("CRVAL1", roundDouble(ra*15.0, 4), "RA of center of image in decimal degrees");  // see NOST for CRVAL meaning;
			hdr.addValue("CRVAL2", roundDouble(dec, 4), "Dec of center of image in decimal degrees"); // see NOST for CRVAL meaning
			retCode = 0;
		}
		catch(HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add telescope position fields to FITS header.";
		}

		return retCode;
	}



	/**
	 * Routine to add the telescope tracking fields that define the rate at which the telescope tracks a body in the sky.
	 * The tracking rates supported are SIDEREAL (i.e. expressed by a rate of 15.041 arcsec/s in RA, and 0.0 in DEC), and 
	 * OFFSET (i.e. any arbitrary rate in RA and DEC).
	 * @param hdr: the Header in which to add the tracking fields.
	 * @param off: the tracking rates in RA and DEC, in arcsec/sec.
	 */
	private int addTelescopeTracking(Header hdr, double off[])
	{
		// off holds the RA and Dec rates in arcsec/s. Near-zero rates and rates equal to sidereal
		// both give TRACKING SIDEREAL with RATEA 15.041 and RATED 0; only the second case forces
		// RATRACK and DECTRACK to 0. A null array or one shorter than 2 is not handled.
		int retCode = -1;

		try {

			double smallVal = 1.0e-4;  // a small value v, occurs if : Math.abs(X) < v

			String str = "";

			// Zero rates are taken as plain sidereal tracking. The create methods pass zeros when
			// the record has no coordinates, so missing coordinates are also written as SIDEREAL.
			if ((Math.abs(off[0]) < smallVal) && (Math.abs(off[1]) < smallVal)) {
				str = "SIDEREAL";
				hdr.addValue("TRACKING", str, "tracking of telescope");
				hdr.addValue("RATRACK", roundDouble(off[0], 3), "offset tracking in arcsec/sec");
				hdr.addValue("DECTRACK", roundDouble(off[1], 3), "offset tracking in arcsec/sec");
				hdr.addValue("RATEA", roundDouble(15.041, 3), "tracking in arcsec/sec");
				hdr.addValue("RATED", roundDouble(0.0, 3), "tracking in arcsec/sec");
			}
			else if ((Math.abs(off[0] - 15.041) < smallVal) && (Math.abs(off[1] - 0.0) < smallVal)) {
				str = "SIDEREAL";
				hdr.addValue("TRACKING", str, "tracking of telescope");
				hdr.addValue("RATRACK", 0L, "offset tracking in arcsec/sec");
				hdr.addValue("DECTRACK", 0L, "offset tracking in arcsec/sec");
				hdr.addValue("RATEA", roundDouble(15.041, 3), "tracking in arcsec/sec");
				hdr.addValue("RATED", roundDouble(0.0, 3), "tracking in arcsec/sec");
			} 
			else {
				str = "OFFSET";
				hdr.addValue("TRACKING", str, "tracking of telescope");
				// RATRACK is the RA offset from sidereal and RATEA the absolute RA rate. Dec has
				// no sidereal part, so DECTRACK and RATED are equal. For off = {15.2, 0.3} this
				// writes RATRACK 0.159, DECTRACK 0.3, RATEA 15.2 and RATED 0.3.
				hdr.addValue("RATRACK", roundDouble(off[0] - 15.041, 3), "offset tracking in arcsec/sec");
				hdr.addValue("DECTRACK", roundDouble(off[1] - 0.0, 3), "offset tracking in arcsec/sec");
				hdr.addValue("RATEA", roundDouble(off[0], 3), "tracking in arcsec/sec");
				hdr.addValue("RATED", roundDouble(off[1] - 0.0, 3), "tracking in arcsec/sec");
			}

			retCode = 0;
		}
		catch(HeaderCardException e) {
			e.printStackTrace();

			message = "Could not add telescope tracking info fields to FITS header.";
		}

		return retCode;
	}

	
	/**
	 * Routine to add the meteo information that describe the conditions outside the telescope at the time
	 * of observation.
	 * @param hdr: the Header in which to add the fields.
	 * @param info: The meteo information, in this order: [ AirTemp (C), Humidity (%), WindSpeed (km/h), WindDir (deg), Pressure (hPa) ]
	 */
	private int addMeteoInfo(Header hdr, double [] info)
	{
		// info needs 5 entries in the order of the cards below. Values are written without
		// rounding, so placeholders such as -99.99 or 9999.0 appear as given.
		int retCode = -1;

		try 
		{
			hdr.addValue("AIRTEMP", info[0], "Air temperature in deg C");
			hdr.addValue("HUMIDITY", info[1], "Air relative humidity in %");
			hdr.addValue("WINDSPD", info[2], "Wind speed average over 10 min in km/h");
			hdr.addValue("WINDDIR", info[3], "Wind direction in deg (N is 0 deg, E is 90 deg)");
			hdr.addValue("PRESSURE", info[4], "Air pressure in hPa)");
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add meteo info fields to FITS header.";
		}

		return retCode;
	}


	/**
	 * Adds processing history information in the FITS header
	 * @param status: the message to add
	 * @return the return code of the method
	 */
	private int addProcessingHistory(Header hdr, String status) 
	{
		// Each call adds one more HISTORY line; repeated calls add repeated lines.
		int retCode = -1;

		try {
			hdr.insertHistory(status);
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.getMessage();
			message = "Could not add processing status info to FITS header.";
		}

		return retCode;
	}


	/**
	 * Adds information to the FITS comment fields indicating that the image has undergone flat field correction, i.e. that is has been subtracted from
	 * a dark, and/or multiplied by a flat-field frame.
	 * @param hdr: the Header in which to add the fields.
	 * @param flat
	 * @param dark
	 * @param bias
	 * @return
	 */
	private int addFlatProcessingHistory(Header hdr, boolean flat, boolean dark, boolean bias)
	{
		// One HISTORY line per true flag, in the order flat, dark, bias.
		int retCode = -1;

		try {

			if (flat) {
				hdr.insertHistory("Image was flat-corrected");
			}
			if (dark) {
				hdr.insertHistory("Image was dark-corrected");
			}
			if (bias) {
				hdr.insertHistory("Image was bias-corrected");
			}
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add flat field correction status info to FITS header.";
		}

		return retCode;		
	}

	/**
	 * Adds information to the FITS comment fields indicating that the image has undergone flipping horizontally and
	 * vertically.
	 * @param hdr: the Header in which to add the fields.
	 * @param flip: the flip directions if any: [0-no-flip, 1-flip_vertical, 2-flip_horizontal, 3-both]
	 * @return
	 */
	private int addFlipProcessingHistory(Header hdr, int flip)
	{
		// Codes other than 1, 2 and 3 write nothing and still return 0.
		int retCode = -1;

		try {

			if (flip == 1) {
				hdr.insertHistory("Image was flipped vertically");
			}
			else if (flip == 2) {
				hdr.insertHistory("Image was flipped horizontally");
			}
			else if (flip == 3) {
				hdr.insertHistory("Image was flipped horizontally and vertically");
			}

			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add processing info to FITS header.";
		}

		return retCode;		
	}


	/**
	 * Adds information to the FITS comment fields indicating that the image has undergone rotation by a given angle and direction. 
	 * @param hdr: the Header in which to add the fields.
	 * @param rotate: the rotation style: [1: rotation clockwise, -1: rotation anti-clockwise]
	 * @param deg: the rotation in degrees.
	 * @return
	 */
	private int addRotateProcessingHistory(Header hdr, int rotate, int deg)
	{
		// deg appears only in the text. A rotate value other than 1 or -1 writes nothing and
		// returns 0.
		int retCode = -1;

		try {
			if (rotate == 1) {
				hdr.insertHistory("Image was rotated clockwise by " + deg + " degrees");
			}
			else if (rotate == -1) {
				hdr.insertHistory("Image was rotated counter clockwise by " + deg + " degrees");
			}
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add processing info to FITS header.";
		}

		return retCode;		
	}


	/**
	 * Adds NELIOTA reference info to the fits header
	 * @param hdr: the Header in which to add the fields.
	 * @return: the return code of the method
	 */
	private int addNeliotaReference(Header hdr)
	{
		// Writes two HISTORY lines. The year in the second comes from the current UTC clock when
		// the header is built, not from the observation.
		int retCode = -1;

		try 
		{
			hdr.insertHistory("NELIOTA Lunar Monitoring Project (lunar-monitoring.example)");
			FullDate td = getCurrentDateTime().date;
			String dateStr = "Copyright " + Integer.toString(td.getYear()) + " - European Space Agency - All rights Reserved.";
			hdr.insertHistory(dateStr);
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add NELIOTA reference to FITS header.";
		}

		return retCode;		
	}


	/**
	 * Adds the date and time of the observation
	 * @param hdr: the Header in which to add the fields.
	 * @param tp: the timePoint to add, that is the time of the observation
	 * @return
	 */
	private int addObservationTimeInfo(Header hdr, TimePoint tp)
	{
		// A null TimePoint raises the NullPointerException caught below, so a missing time gives
		// -1 rather than an exception.
		int retCode = -1;

		try {
			hdr.addValue("DATE-OBS", tp.toStringFITS(), "date and time of start of observation");
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add the observation time info to FITS header.";
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
			message = "Could not create FITS header : The observation date and time is null.";
		}

		return retCode;		
	}


	/**
	 * Adds the file creation date to the FITS header
	 * @param hdr: the Header in which to add the fields.
	 * @param tp: the timePoint to add, that is the time of the file creation
	 * @return
	 */
	private int addDateCreation(Header hdr, TimePoint tp)
	{
		int retCode = -1;

		try {
			hdr.addValue("DATE", tp.toStringFITS(), "date and time of file creation");
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add the file creation time info to FITS header.";
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
			message = "Could not create FITS header : The file creation date and time is null.";
		}

		return retCode;		
	}


	/**
	 * Adds the name of the object that was observed.
	 * @param hdr: the Header in which to add the fields.
	 * @param name: the name of the object
	 * @return
	 */
	private int addObjectName(Header hdr, String name) 
	{
		int retCode = -1;

		try {
			hdr.addValue("OBJECT", name, "the name of the object");
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add the name of the standard star to FITS header.";
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
			message = "Could not add the name of the standard star : null str provided.";
		}

		return retCode;		
	}


	/**
	 * Adds to the header the purpose of the acquisition for the case of calibration frames.
	 * @param hdr: the Header in which to add the fields.
	 * @return
	 */
	private int addStarAcquisitionPurpose(Header hdr) 
	{
		return addAcquisitionPurpose(hdr, "Calibration");
	}


	private int addMoonAcquisitionPurpose(Header hdr) 
	{
		return addAcquisitionPurpose(hdr, "NEO Lunar impact monitoring");
	}

	/**
	 * Adds to the header the purpose of the acquisition for the case of flat-field frames
	 * @param hdr: the Header in which to add the fields.
	 * @return
	 */
	private int addFlatAcquisitionPurpose(Header hdr) 
	{
		return addAcquisitionPurpose(hdr, "FLAT");
	}


	private int addDarkAcquisitionPurpose(Header hdr) 
	{
		return addAcquisitionPurpose(hdr, "DARK");
	}


	private int addAcquisitionPurpose(Header hdr, String purpose) 
	{
		int retCode = -1;

		try {
			hdr.addValue("OBSTYPE", purpose, "describes for which use was the image taken");
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add the observation type keyword to FITS header.";
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
			message = "Could not add the observation type keyword to FITS header : null str provided.";
		}

		return retCode;		

	}


	/**
	 * Adds information to the Header about the person observing.
	 * @param hdr: the Header in which to add the fields.
	 * @param observer: the name of the observer.
	 * @return
	 */
	private int addObserverInfo(Header hdr, String observer) 
	{
		int retCode = -1;

		try {
			hdr.addValue("OBSERVER", observer, "name of observer");
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add the observer name to FITS header.";
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
			message = "Could not add the observer name to FITS header : null str provided.";
		}

		return retCode;		
	}


	/**
	 * Adds the name of the operator, if there is any. The operator must be materially on site.
	 * @param hdr: the Header in which to add the fields.
	 * @param operator: the name of the operator
	 * @return
	 */
	private int addOperatorInfo(Header hdr, String operator) 
	{
		int retCode = -1;

		try {
			hdr.addValue("OPERATOR", operator, "name of observer_name on site");
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			message = "Could not add the observer_name name to FITS header.";
		}
		catch (NullPointerException npe) {
			npe.printStackTrace();
			message = "Could not add the o name to FITS header : null str provided.";
		}

		return retCode;		
	}


	/**
	 * Adds new keyword-value information into the FITS header (it must not already exist), that can be used
	 * for software management purposes. It is up to the caller to make sure that the keywords to be added 
	 * are not the mandatory keywords that NEL_FITS ASCII schema has already specified.
	 * @param additionalProps: the names and values of the new keywords.
	 * @return: the return code of the method.
	 */
	private int addAdditionalInfo(Header hdr, Properties additionalProps) 
	{
		// Each property becomes a card, tried as an int first, then as a double, then as a string:
		// "12" gives an int card, "12.5" a double and "abc" a string. A failed parse prints a
		// stack trace but is not treated as an error.
		int retCode = -1;

		try {
			Set<Object> propSet = additionalProps.keySet();
			Iterator<Object> it = propSet.iterator();
			while (it.hasNext()) {
				String key = (String) it.next(); // to be added key in the header
				String val = additionalProps.getProperty(key); // the corresponding value in the header
				String keyWrite = null;
				if (key.length() > 8) {
					keyWrite = key.substring(0, 7);
				} else {
					keyWrite = new String(key);
				}

				// try first if the value is int		
				boolean isNumber = false;
				try {
					int valInt = Integer.parseInt(val);
					isNumber = true;
					hdr.addValue(keyWrite, valInt, "");
				}
				catch(Exception e) {
					e.printStackTrace();
				}

				// if not an int, maybe it's a float or double
				try {
					if (!isNumber) {
						double valNum = Double.parseDouble(val);
						isNumber = true;
						hdr.addValue(keyWrite, valNum, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}		

				// else it's a string
				if (!isNumber) {
					if (val.length() > 70) {
						hdr.addValue(keyWrite, val.substring(0, 69), "");
					} else {
						hdr.addValue(keyWrite, val, "");
					}
				}
			}
			retCode = 0;
		} 
		catch (HeaderCardException e) {
			e.printStackTrace();
			retCode = -1;
		}

		return retCode;		
	}


	/**
	 * Updates a number of keyword values in the headers of the loaded R- and I- event fits files.
	 * 
	 * @param fields	: the fields to update in the records
	 * @param values	: the corresponding values in the array
	 * @return			: the return code
	 */
	public int updateEventRecordFiles(ArrayList<String> fields, ArrayList<Object> values)
	{
		// Applies each field to the headers of the event files kept by Fits2Record, then rewrites
		// both headers in their files. Returns -1 if the headers cannot be read, or if fields is
		// empty because updOK then stays -1 and nothing is rewritten. Otherwise it returns the
		// first failing edit code, or -1 if a rewrite fails.
		int updOK = -1;
		int loadOK = -1;
		Header hdrR = null;
		Header hdrI = null;

		try {
			hdrR = eventFitsR.getHDU(0).getHeader();
			hdrI = eventFitsI.getHDU(0).getHeader();
			loadOK = 0;

		}
		catch (FitsException e) {
			message = "Fits exception while getting headers from the event fits files.";
			e.printStackTrace();
		}
		catch (IOException e) {
			message = "IO exception while getting headers from the event fits files.";
			e.printStackTrace();
		}


		if (loadOK != 0) 
		{
			return -1;
		}

		// delete the NTAILIMG keyword in the R- and I- files
		deleteFitsHeader(hdrR, "NTAILIMG");
		deleteFitsHeader(hdrI, "NTAILIMG");
		

		// values.get(i) belongs to fields.get(i), so values must be at least as long as fields.
		for (int i=0; i<fields.size(); i++) {
			String field = fields.get(i);
			if (field.compareToIgnoreCase("EVENT_R") == 0) {
				updOK = editNeliotaHeaderKeyword(hdrR, "EVENT", values.get(i));
				if (updOK != 0) {
					break;
				}
			}
			else if (field.compareToIgnoreCase("EVENT_I") == 0) {
				updOK = editNeliotaHeaderKeyword(hdrI, "EVENT", values.get(i));
				if (updOK != 0) {
					break;
				}
			}
			else {
				if ((field.compareToIgnoreCase("IMAG") != 0) && (field.compareToIgnoreCase("EIMAG") != 0) && (field.compareToIgnoreCase("NFRAMESI") != 0)) { // exclude the fields that should be excluded by updating
					updOK = editNeliotaHeaderKeyword(hdrR, field, values.get(i));
					if (updOK != 0) {
						break;
					}
				}
				if ((field.compareToIgnoreCase("RMAG") != 0) && (field.compareToIgnoreCase("ERMAG") != 0) && (field.compareToIgnoreCase("NFRAMESR") != 0)) { // exclude the fields that should be excluded by updating
					updOK = editNeliotaHeaderKeyword(hdrI, field, values.get(i));
					if (updOK != 0) {
						break;
					}
				}				
			}

		}
		// A failed edit skips the rewrite, so both files stay as they were on disk. Edits already
		// applied remain only in the headers held in memory.
		if (updOK != 0) {
			return updOK;
		}

		try {
			if (hdrR != null) {
				// rewrite writes the header back in place into the file it was read from; the
				// image data is not written again.
				hdrR.rewrite();
			}
			if (hdrI != null) {
				hdrI.rewrite();
			}
			message = "Updated fits files successfully.";
			updOK = 0;
		}
		catch (FitsException e) {
			message = "Fits exception while updating the headers in the event fits files.";
			e.printStackTrace();
			updOK = -1;
		}
		catch (IOException e) {
			message = "Fits exception while updating the headers in the event fits files.";
			e.printStackTrace();
			updOK = -1;
		}


		return updOK;
	}


	/**
	 * Edits the value of the neliota keyword with name 'keyword' and set of 'value'. If no entry with the given keyword name exists, returns -41.
	 * @param hdr: the FITS header to modify
	 * @param keyword: the keyword to edit. 
	 * @param value: the value of the keyword to set in the header. This can be Boolean, Double, Integer, or String
	 * @return the return code of the method.
	 */
	public int editNeliotaHeaderKeyword(Header hdr, String keyword, Object value)
	{
		// Only the listed keywords are accepted; any other keyword returns -1 with "Unrecognised
		// keyword". value must match the cast for its keyword: Integer for frame counts, Double
		// for magnitudes, lunar position and duration, Boolean for the three flags, and String for
		// the classes and star ID. A wrong type ends in the generic catch with -1. A missing card,
		// or a null value where unboxing is needed, ends in the NullPointerException catch with
		// -41.
		HeaderCard card = null;
		int retCode = -1;
		try {
			switch (keyword) {
			case "NFRAMESR":
			case "NFRAMESI":
				card = hdr.findCard(keyword);
				card.setValue( (Integer) value);
				retCode = 0;
				break;
			case "EIMAG":
			case "ERMAG":
			case "IMAG":
			case "RMAG":
			case "EVNTLAT":
			case "EVNTLONG":
			case "DURATION":
			case "LATERR":
			case "LONGERR":
				card = hdr.findCard(keyword);
				card.setValue( (Double) value);
				retCode = 0;
				break;	
			case "EVENT":
			case "OPERFLAG":
			case "SWFLAG":
				card = hdr.findCard(keyword);
				card.setValue( (boolean) value);
				retCode = 0;				
				break;
			case "OPERCLAS":
			case "SWCLASS":
			case "STSTARID":
				card = hdr.findCard(keyword);
				card.setValue( (String) value);
				retCode = 0;				
				break;
			default :
				message = "Unrecognised keyword " + keyword;
				break;
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			retCode = -41;
			message = "Could not update keyword " + keyword + " in FITS header. NullPointerException - probably card was not found.";
		}
		catch (Exception e) { // for catching HeaderCardException
			e.printStackTrace();
			message = "Could not update keyword " + keyword + " in FITS header. Exception stack trace:\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
		}

		return retCode;
	}



	/**
	 * Edits the keyword value of a of FITS header field loaded in Formatter. The keyword and value are edited.
	 * The whole FITS file must have been already processed before calling this method.
	 * @param keyword: the keyword name of the field to edit in the FITS header.
	 * @param value: the value to set for the keyword in the header.
	 * @return the return code of the method.
	 */
	public int editKeyword(String keyword, Object value, String comment)
	{
		// Returns -1 without fitsStruct and -2 without headerStruct. Changes stay in memory until
		// updateFitsFile or exportToFitsFile.
		int check = -1;

		check = checkFileHeaderAccess();
		if (check != 0) {
			return check;
		}
		return editHeaderValue(headerStruct, keyword, value, comment);

	}


	/**
	 * Edits the keyword value of a of FITS header field loaded in Formatter. Only the keyword field is edited.
	 * The whole FITS file must have been already processed before calling this method.
	 * @param keyword: the keyword name of the field to edit in the FITS header.
	 * @param value: the value to set for the keyword in the header.
	 * @return the return code of the method.
	 */
	public int editKeyword(String keyword, Object value)
	{
		int check = -1;

		check = checkFileHeaderAccess();
		if (check != 0) {
			return check;
		}
		return editHeaderValue(headerStruct, keyword, value);
	}


	/**
	 * Edits the comment field of a of FITS header field loaded in Formatter.
	 * The whole FITS file must have been already processed before calling this method.
	 * @param keyword: the keyword name of the field to edit in the FITS header.
	 * @param comment: the comment to set for the keyword in the header.
	 * @return the return code of the method.
	 */
	public int editComment(String keyword, String comment) 
	{
		int check = -1;

		check = checkFileHeaderAccess();
		if (check != 0) {
			return check;
		}
		return editHeaderComment(headerStruct, keyword, comment);
	}




	/**
	 * Inserts a keyword in the opened FITS header.
	 * @param keyword: the keyword name to insert.
	 * @param value: the FITS data to insert in the header.
	 * @param comment: a comment about the field
	 * @return the return code of the method.
	 */
	public int insertKeyword(String keyword, Object value, String comment) 
	{
		int check = -1;

		check = checkFileHeaderAccess();
		if (check != 0) {
			return check;
		}
		return addHeaderValue(headerStruct, keyword, value, comment);
	}

	public ArrayList<String[]> getAllKeys() {
		// Returns one [keyword, value, comment] row per card, or an empty list when no header is
		// available.
		ArrayList<String[]> keys = new ArrayList<String[]>();
		int check = checkFileHeaderAccess();
		if (check != 0) { return keys; }
		
		int n = headerStruct.getNumberOfCards();
		HeaderCard card = null;
		String[] cardStr = null;
		Iterator<HeaderCard> it = headerStruct.iterator();
		while (it.hasNext()) {
			card = it.next();
			cardStr = new String[3];
			cardStr[0] = card.getKey();		//keyword name
			cardStr[1] = card.getValue();	//keyword value
			cardStr[2] = card.getComment();	//keyword comment
			
			keys.add(cardStr);
		}
		// The count comparison only sets message; the list is returned either way.
		if (keys.size() != n) {
			this.message = "Not all cards have been retrieved ("+keys.size()+" of "+n+").";
		} else {
			this.message = "All "+n+" keys were retrieved.";
		}
		
		return keys;
	}
	
	public int deleteKeyword(String keyword) {
		// Always returns 0 once a header is available.
		int check = checkFileHeaderAccess();
		if (check != 0) { return check; }
		
		deleteFitsHeader(headerStruct, keyword);
		return 0;
	}
	
	public int updateFitsFile() {
		// Rewrites headerStruct in place in its file; any failure returns -43.
		int check = checkFileHeaderAccess();
		if (check != 0) { return check; }
		
		int retCode = 1;
		
		// rewrite the header in place
		try {
			headerStruct.rewrite();
			retCode = 0;
		} catch (FitsException e1) {
			this.message = "Could not update FITS header.";
			e1.printStackTrace();
			retCode = -43;
		} catch (IOException e1) {
			this.message = "IO Exception while updating the FITS header.";
			e1.printStackTrace();
			retCode = -43;
		} catch (Exception e1) {
			this.message = "Unresolved exception while updating the FITS header. Stack trace :\n"+ ExceptionPrintWriter.printExceptionStackTrace(e1);
			e1.printStackTrace();
			retCode = -43;
		}
		
		return retCode;
	}
	
	private int checkFileHeaderAccess() {
		if (fitsStruct == null) {
			this.message = "No file is open.";
			return -1;
		}
		if (headerStruct == null) {
			this.message = "The header is not loaded.";
			return -2;
		}
		
		
		return 0;
	}
	
	
	/**
	 * Edits values of keywords in the FITS header. 
	 * 
	 * @param filename - The name of the fits file to edit.
	 * @param keywords - The set of FITS keywords to edit. The keywords array list should have the same size with values array list.
	 * @param values - The values to store in the keywords array list.
	 * @return Zero value indicates success. Negative value indicates failure.
	 */
	public int editFitsHeader(String filename, ArrayList<String> keywords, ArrayList<Object> values) {
		// Loads filename into fitsStruct and headerStruct, replacing whatever was open, edits the
		// first header and rewrites it in the file. Returns 1 if the list sizes differ, -1 if
		// loading fails, -2 without a header, the first failing edit code, or -24 if the rewrite
		// fails.
		Fits temp = null;
		int retCode = 1;
		
		if (keywords.size() != values.size()) {
			this.message = "The number of keywords and values are not equal.";
			return 1;
		}
		
		int n = keywords.size(); 	//number of fits keywords to be edited 
		int updOK = 1; 				//status of updating
		
		int loadOK = loadFitsFile(filename);
		if (loadOK != 0) {
			this.message = "Could not load fits file "+filename;
			return -1;
		}
		
		temp = fitsStruct;
		Header hdr = null;
		try {
			hdr = temp.getHDU(0).getHeader();	
			if (hdr == null) {
				this.message = "Could not load fits header from file "+filename;
				return -2;
			}
		// could not get header .. maybe issue with reading fits file.
		} catch (FitsException e1) {
			this.message = "Fits exception while trying to load header from fits file "+filename;
			e1.printStackTrace();
			return -2;
		} catch (IOException e1) {
			this.message = "IO exception while trying to load header from fits file "+filename;
			e1.printStackTrace();
			return -2;
		}
		
		//edit header
		for (int i = 0; i < n; i++) {  
			// Editing stops at the first failure, before the rewrite, so the file is left
			// unchanged.
			updOK = editHeaderValue(hdr, keywords.get(i), values.get(i));
			if (updOK != 0) {
				this.message = "Could not update header value for keyword "+keywords.get(i);
				return updOK;
			}
		}
		
		try {
			hdr.rewrite();	
			this.message = "Edited fits header.";
			retCode = 0;
		} catch (FitsException e) {
			this.message = "Fits exception while trying to rewrite header from fits file "+filename;
			e.printStackTrace();
			retCode = -24;
		} catch (IOException e) {
			this.message = "IO exception while trying to rewrite header from fits file "+filename;
			e.printStackTrace();
			retCode = -24;
		} catch (Exception e) {
			this.message = "Unresolved exception while trying to rewrite header from fits file "+filename;
			this.message += " Stack trace :\n"+ ExceptionPrintWriter.printExceptionStackTrace(e);
			e.printStackTrace();
			retCode = -24;
		}
		return retCode;
	}

	
	
	/**
	 * Edits values and comments of keywords in the FITS header. 
	 * 
	 * <p> The keywords must already exist in the header.
	 * 
	 * @param hdr
	 * @param keyword
	 * @param value
	 * @param comment
	 * @return Zero value indicates success. Negative value indicates failure.
	 */
	public int editHeaderValue(Header hdr, String keyword, Object value, String comment) {
		// Supported value types are String, Boolean, Integer, Long, Float and Double; any other
		// type returns -42. A missing card returns -41, and so does a null value, because
		// value.toString() then throws inside the try. Any other failure returns 1.
		int retCode = 1;
		
		try {
			HeaderCard card = hdr.findCard(keyword);
			
			if (value instanceof String) {
				card.setValue((String)value);
			} else if (value instanceof Boolean) {
				card.setValue(((Boolean)value).booleanValue());
			} else if (value instanceof Integer) {
				card.setValue(((Integer)value).intValue());
			} else if (value instanceof Long) {
				card.setValue(((Long)value).longValue());
			} else if (value instanceof Float) {
				card.setValue(((Float)value).floatValue());
			} else if (value instanceof Double) {
				card.setValue(((Double)value).doubleValue());
			} else {
				this.message = "Unsupported type of value for keyword "+keyword+". String representation of value = "+value.toString();
				return -42;
			}
			// The comment is replaced along with the value.
			card.setComment(comment);
			retCode = 0;
		} catch (NullPointerException e) {
			// card was not found
			this.message = "Could not update keyword "+keyword+" in FITS header. NullPointerException - probably card was not found.";
			retCode = -41;
		} catch (Exception e) {
			e.printStackTrace();
			this.message = "Could not update keyword "+keyword+" in FITS header. Exception stack trace:\n"+ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return retCode;
	}
	
	
	/**
	 * Edits values of keywords in the FITS header. 
	 * 
	 * <p>The comment is unchanged.
	 * <p> The keywords must already exist in the header.
	 * 
	 * @param hdr
	 * @param keyword
	 * @param value
	 * @return Zero value indicates success. Negative value indicates failure.
	 */
	public int editHeaderValue(Header hdr, String keyword, Object value) {
		// Same type rules and return codes as the four-argument form, but the card's comment is
		// left unchanged.
		int retCode = 1;
		
		try {
			HeaderCard card = hdr.findCard(keyword);
			
			if (value instanceof String) {
				card.setValue((String)value);
			} else if (value instanceof Boolean) {
				card.setValue(((Boolean)value).booleanValue());
			} else if (value instanceof Integer) {
				card.setValue(((Integer)value).intValue());
			} else if (value instanceof Long) {
				card.setValue(((Long)value).longValue());
			} else if (value instanceof Float) {
				card.setValue(((Float)value).floatValue());
			} else if (value instanceof Double) {
				card.setValue(((Double)value).doubleValue());
			} else {
				this.message = "Unsupported type of value for keyword "+keyword+". String representation of value = "+value.toString();
				return -42;
			}
			retCode = 0;
		} catch (NullPointerException e) {
			// card was not found
			this.message = "Could not update keyword "+keyword+" in FITS header. NullPointerException - probably card was not found.";
			retCode = -41;
		} catch (Exception e) {
			e.printStackTrace();
			this.message = "Could not update keyword "+keyword+" in FITS header. Exception stack trace:\n"+ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return retCode;
	}
	
	
	/**
	 * Edits comments of keywords in the FITS header. 
	 * 
	 * <p> The keywords must already exist in the header.
	 * 
	 * @param hdr
	 * @param keyword
	 * @param comment
	 * @return Zero value indicates success. Negative value indicates failure.
	 */
	public int editHeaderComment(Header hdr, String keyword, String comment) {
		int retCode = 1;
		
		try {
			HeaderCard card = hdr.findCard(keyword);
			card.setComment(comment);
			retCode = 0;
		} catch (NullPointerException e) {
			// card was not found
			this.message = "Could not update keyword "+keyword+" in FITS header. NullPointerException - probably card was not found.";
			retCode = -41;
		} catch (Exception e) {
			e.printStackTrace();
			this.message = "Could not update keyword "+keyword+" in FITS header. Exception stack trace:\n"+ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return retCode;
	}
	
	public int addHeaderValue(Header hdr, String keyword, Object value, String comment) {
		// Returns 0 on success, -42 for an unsupported type, or 1 for any failure, including a
		// null header or a null value.
		int retCode = 1;
		
		try {
			if (value instanceof String) {
				hdr.addValue(keyword, (String)value, comment);
			} else if (value instanceof Boolean) {
				hdr.addValue(keyword, ((Boolean)value).booleanValue(), comment);
			} else if (value instanceof Integer) {
				hdr.addValue(keyword, ((Integer)value).intValue(), comment);
			} else if (value instanceof Long) {
				hdr.addValue(keyword, ((Long)value).longValue(), comment);
			} else if (value instanceof Float) {
				hdr.addValue(keyword, ((Float)value).floatValue(), comment);
			} else if (value instanceof Double) {
				hdr.addValue(keyword, ((Double)value).doubleValue(), comment);
			} else {
				this.message = "Unsupported type of value for keyword "+keyword+". String representation of value = "+value.toString();
				return -42;
			}
			retCode = 0;
		} catch (NullPointerException e) {
			this.message = "Could not add keyword "+keyword+" in FITS header. NullPointerException.";
		} catch (HeaderCardException e) {
			this.message = "Could not add keyword "+keyword+" in FITS header. HeaderCardException.";
		} catch (Exception e) {
			this.message = "Could not add keyword "+keyword+" in FITS header. "+ExceptionPrintWriter.printExceptionStackTrace(e); 
		}
		return retCode;
	}
	
	
	/**
	 * Deletes the keyword and its corresponding value from the header.
	 * @param hdr
	 * @param keyword
	 */
	public void deleteFitsHeader(Header hdr, String keyword){
		hdr.deleteKey(keyword);
		this.message = "Deleted keyword "+keyword;
	}
	
	/**
	 * Gets the value of the target keyword in the header.
	 * @param hdr
	 * @param keyword
	 * @return The string representation of the value.
	 */
	public String getHeaderValue(Header hdr, String keyword) {
		// Returns null when the card is missing. The value is the card's text form, so callers
		// parse numbers themselves.
		String val = null;
		HeaderCard card = null;
		
		try {
			card = hdr.findCard(keyword);
			val = card.getValue();
		} catch (NullPointerException e) {
			// card was not found
			this.message = "Could not get the value of keyword "+keyword+". Probably keyword does not exist.";
		} catch (Exception e) {
			this.message = "Could not get the value of keyword "+keyword+". "+ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		return val;
	}
	
	
	
	
	/**
	 * Saves the R and I event FITS files. 
	 * 
	 * @param fitsFileR The destination file for the R filter data.
	 * @param fitsFileI The destination file for the I filter data.
	 * @return Zero for success, otherwise the error code of the failed save.
	 */
	public int saveUpdatedEventFiles(String fitsFileR, String fitsFileI) {
		this.message = "";
		
		int save = SaveFitsFile(fitsFileR, eventFitsR);
		if (save!=0) {
			return save;
		}
		save = SaveFitsFile(fitsFileI, eventFitsI);
		if (save!=0) {
			return save;
		}
		
		if (this.message.length() == 0) this.message = "Updated files successfully.";
		return save;
	}

	/**
	 * Creates the image data matrix from a frame.
	 * @param hdr
	 * @param frame
	 * @param sizeW
	 * @param sizeH
	 * @return The image data matrix.
	 */
	private ImageData createIntData(Header hdr, int[] frame, int sizeW, int sizeH) {
		ImageData data = null;
	    int[][] dataArray;
	    int index = 0;
	    // The array is [width][height] to match NAXIS1 = height and NAXIS2 = width in the header.
	    dataArray = new int[sizeW][sizeH];
	    for (int w = 0; w < sizeW; w++) {
	    	for (int h = 0; h < sizeH; h++) {
		    	// The frame is row-major with x varying fastest, so index = x + width*y. Both axes
		    	// are reversed as they are copied. For width 4 and height 3, pixel (0,0) at index
		    	// 0 goes to [3][2], and pixel (3,2) at index 11 goes to [0][0]. loadSignedIntImage
		    	// and loadSignedIntImages apply the same reversal, so a write followed by a read
		    	// gives back the original frame.
		    	index = w + sizeW * h;
		        dataArray[sizeW - w - 1][sizeH - h - 1] = frame[index];
		    }
	    }
		data = new ImageData(dataArray);  
		return data;
	}
	
	/**
	 * Creates the image data matrix from a sequence of frames (can be a single frame, coming in as an array with the single frame as an element).
	 * @param hdr
	 * @param frameSequence
	 * @param sizeW
	 * @param sizeH
	 * @return The image data matrix.
	 */
	private ImageData createIntData(Header hdr, ArrayList<int[]> frameSequence, int sizeW, int sizeH) {
		ImageData data = null;
	    int[][][] dataArray;
	    int[] frame;
	    int index = 0;
	    
	    // One [width][height] plane per frame; an empty list gives a zero-length first dimension.
	    dataArray = new int[frameSequence.size()][sizeW][sizeH];
	    
	    for (int t = 0; t < frameSequence.size(); t++) {
		    frame = frameSequence.get(t);
		    for (int w = 0; w < sizeW; w++) {
		    	for (int h = 0; h < sizeH; h++) {
			    	index = w + sizeW * h;
			        dataArray[t][sizeW - w - 1][sizeH - h - 1] = frame[index];
			    }
		    }
	    }
	    
		data = new ImageData(dataArray);  
		return data;
	}
	

	/**
	 * Creates the image data matrix from a frame.
	 * @param hdr
	 * @param frame
	 * @param sizeW
	 * @param sizeH
	 * @return The image data matrix.
	 */
	private ImageData createUnsignedIntData(Header hdr, int[] frame, int sizeW, int sizeH) {
		ImageData data = null;
	    short[][] dataArray;
	    int index = 0;
	    dataArray = new short[sizeW][sizeH];
	    for (int w = 0; w < sizeW; w++){
	    	for (int h = 0; h < sizeH; h++){
		    	index = w + sizeW * h;
		        // Subtracting BZERO and casting to short stores the range 0..65535 as
		        // -32768..32767. For example, 1000 is stored as -31768, and a reader that adds the
		        // BZERO of 32768 from the header gets 1000 back. A value outside 0..65535 keeps
		        // only its low 16 bits.
		        dataArray[sizeW - w - 1][sizeH - h - 1] = (short) (frame[index] - BZERO);
		    }
	    }
		data = new ImageData(dataArray);  
		return data;
	}
	/**
	 * Creates the image data matrix from a sequence of frames (can be a single frame, coming in as an array with the single frame as an element).
	 * @param hdr
	 * @param frameSequence
	 * @param sizeW
	 * @param sizeH
	 * @return The image data matrix.
	 */
	private ImageData createUnsignedIntData(Header hdr, ArrayList<int[]> frameSequence, int sizeW, int sizeH) {
		ImageData data = null;
	    short[][][] dataArray;
	    int[] frame;
	    int index = 0;
	    
	    dataArray = new short[frameSequence.size()][sizeW][sizeH];
	    
	    for (int t = 0; t < frameSequence.size(); t++) {
		    frame = frameSequence.get(t);
		    for (int w = 0; w < sizeW; w++){
		    	for (int h = 0; h < sizeH; h++){
			    	index = w + sizeW * h;
			        // Each frame is stored as in the single-frame form: the axes are reversed,
			        // then 32768 is subtracted before the cast to short. NAXIS3 must equal
			        // frameSequence.size() for the header to describe this cube.
			        dataArray[t][sizeW - w - 1][sizeH - h - 1] = (short) (frame[index] - BZERO);
			    }
		    }
	    }
	    
		data = new ImageData(dataArray);  
		return data;
	}
	
	
	/**
	 * Loads both R and I files and sets the corresponding variables.
	 * 
	 * <p> Also sets the message to describe success or failure.
	 * 
	 * @param fitsFileR The R filter file.
	 * @param fitsFileI The I filter file.
	 * @return Error code. Zero for success, negative for failure.
	 */
	private int loadFitsFiles(String fitsFileR, String fitsFileI) {
		// Loads each non-null name into fitsR or fitsI; a null name leaves that field as it was.
		// Both files are tried even if the first fails, message collects both errors, and the
		// result is 0 or -1.
		int status = 0;
		
		this.message = "";
		
		if (fitsFileR != null) {
			try {
				fitsR = new Fits(fitsFileR);
			} catch (FitsException e) {
				//fits file r exception	there was a problem reading the file
				e.printStackTrace();
				fitsR = null;
				status = -1;
				this.message += " Could not load fits file "+fitsFileR+".";
			}
		}
		
		if (fitsFileI != null) {
			try {
				fitsI = new Fits(fitsFileI);
			} catch (FitsException e) {
				//fits file i exception	there was a problem reading the file
				e.printStackTrace();
				fitsI = null;
				status = -1;
				this.message += " Could not load fits file "+fitsFileI+".";
			}
		}
		
		return status;
	}
	
	/**
	 * Checks if the loaded headers can combine for a common image header to be used.
	 * @return Status of the check submitted as a code.
	 * 1. If the headers are compatible, 0 is returned and the event is initialised.
	 * 2. If no file is loaded, 1 is returned.
	 * 3. If the two headers are not compatible, -3 is returned.
	 * 4. If a header cannot be loaded, -2 or -4 is returned.
	 */
	private int checkHeaders() {
		// The status starts at 1 so that, when neither file is loaded, the result is 1 and no
		// record is created.
		int status = 1;
		this.message = "";
		
		//boolean flags that hold information about the presence of fits files.
		boolean hasRframes = false, hasIframes = false;
		
		ImageHDU hduR = null, hduI = null;
		Header hdrR = null, hdrI = null;
		
		//check if loading is OK
		if (fitsR != null) {
			hasRframes = true;
			try {
				hduR = (ImageHDU) fitsR.getHDU(0);
				hdrR = hduR.getHeader();
			} catch (FitsException | IOException e) {
				//fits r exception : could not load headers from fits file
				e.printStackTrace();
				status = -2;
				this.message += "Could not load the header from R filter fits file.\n";
			}
		}
		
		if (fitsI != null) {
			hasIframes = true;
			try {
				hduI = (ImageHDU) fitsI.getHDU(0);
				hdrI = hduI.getHeader();
			} catch (FitsException | IOException e) {
				//fits I exception : could not load headers from fits file
				e.printStackTrace();
				status = -2;
				this.message += "Could not load the header from I filter fits file.\n";
			}
		}
		
		//checks if there was an error - an error can occur if the header cannot be loaded due to a fits error, or if it cannot be loaded at all
		if (hasRframes && hdrR == null) {
			//the header is null ..
			status = -4;
			this.message += "Loaded header for R filter frames but the structure is empty.\n";
		}
		
		if (hasIframes && hdrI == null) {
			//the header is null ..
			status = -4;
			this.message += "Loaded header for I filter frames but the structure is empty.\n";
		}
		
		/*
		 * Proceed to the rest of the checks only if -2 or -4 have not been set. 
		 * For these codes the message points out the reason.
		 */
		if (status == -2 || status == -4) { 
			return status;
		}

		// With both files present, all five values are compared and every mismatch is added to
		// message before -3 is returned. The record is created only if nothing differed.
		if (hasRframes && hasIframes){
			//bits per pixel for R
			int bppR = hdrR.getIntValue("BITPIX");
			//bits per pixel for I
			int bppI = hdrI.getIntValue("BITPIX");
			if (bppR != bppI){
				status = -3;
				this.message += "Bits per pixel depth do not match.\n";
			}
			
			//number of dimensions for R
			int dimsR = hdrR.getIntValue("NAXIS");
			//number of dimensions for I
			int dimsI = hdrI.getIntValue("NAXIS");
			if (dimsR != dimsI){
				status = -3;
				this.message += "Number of dimensions do not match.\n";
			}
			
			//size w for R
			int widthR = hdrR.getIntValue(Formatter.createAxisKeyword(2));
			//size w for I
			int widthI = hdrI.getIntValue(Formatter.createAxisKeyword(2));
			if (widthR != widthI){
				status = -3;
				this.message += "Image width do not match.\n";
			}
			
			//size h for R
			int heightR= hdrR.getIntValue(Formatter.createAxisKeyword(1));
			//size h for I
			int heightI= hdrI.getIntValue(Formatter.createAxisKeyword(1));
			if (heightR != heightI){
				status = -3;
				this.message += "Image height do not match.\n";
			}
			
			//number of frames for R
			int nFramesR = hdrR.getIntValue(Formatter.createAxisKeyword(3));
			//number of frames for I
			int nFramesI = hdrI.getIntValue(Formatter.createAxisKeyword(3));
			if (nFramesR != nFramesI){
				status = -3;
				this.message += "Number of frames do not match.\n";
			}
			
			if (status == 1){
				//we convert from bits to bytes here
				event = new EventRecord(bppR/8, widthR, heightR, nFramesR);
				status = 0;
			}
			
		} else if (hasRframes) {
			//if there is data only for R
			
			//bits per pixel for R
			int bppR = hdrR.getIntValue("BITPIX");
			
			//size w for R
			int widthR = hdrR.getIntValue(Formatter.createAxisKeyword(2));
			
			//size h for R
			int heightR= hdrR.getIntValue(Formatter.createAxisKeyword(1));
			
			//number of frames for R
			int nFramesR = hdrR.getIntValue(Formatter.createAxisKeyword(3));
			
			// With only one file, the record takes its sizes from that file alone.
			event = new EventRecord(bppR/8, widthR, heightR, nFramesR);
			status = 0;
			
		} else if (hasIframes) {
			//if there is data only for I
			
			//bits per pixel for I
			int bppI = hdrI.getIntValue("BITPIX");
			
			//size w for I
			int widthI = hdrI.getIntValue(Formatter.createAxisKeyword(2));
			
			//size h for I
			int heightI= hdrI.getIntValue(Formatter.createAxisKeyword(1));
			
			//number of frames for I
			int nFramesI = hdrI.getIntValue(Formatter.createAxisKeyword(3));
			
			event = new EventRecord(bppI/8, widthI, heightI, nFramesI);
			status = 0;
		}
		
		return status;
	}

    private int parseHeader(){
        int status = 1;
        ImageHDU hdu = null;
        Header hdr = null;
        Header hdrR = null;
        Header hdrI = null;
        
        // read the header from the R filter fits file
        if(fitsR != null){
            try {
                hdu = (ImageHDU) fitsR.getHDU(0);
                hdr = hdu.getHeader();
                hdrR = hdu.getHeader();
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                // could not load the header from the R filter fits.
                message += "Could not load the header from R filter fits file.\n";
                status = -2;
            }
        }
        
        // the event info is only loaded when the I filter fits file is present
        if(fitsI!=null){
            try {
                hdu = (ImageHDU) fitsI.getHDU(0);
                hdr = hdu.getHeader();
                hdrI = hdu.getHeader();
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                // could not load the header from the I filter fits.
                message += "Could not load the header from I filter fits file.\n";
                status = -2;
            }
            
            // load the header information into the event object.
            try{
                // read the event flags of the R and I files
                if(hdrR != null)
                    event.flagR = hdrR.getBooleanValue("EVENT");
                else
                    event.flagR = false;
                if(hdrI != null)
                    event.flagI = hdrI.getBooleanValue("EVENT");
                else
                    event.flagI = false;
                
                // read the event date and time
                String dateTimeStr = hdr.getStringValue("EVNTTIME");
                // A time string that cannot be parsed stops the load with -2.
                TimePoint tp = TimePoint.parseFitsDateTime(dateTimeStr);
                if(tp != null){
                    event.eventDate = new FullDate(tp.date);
                    event.eventTime = new FullTime( tp.time);
                }else{
                    message += "Could not load the event date and time from the header field " + dateTimeStr;
                    return -2;
                }
                
                // read and save the duration and the position of the event
                event.eventDuration = hdr.getDoubleValue("DURATION");
                
                // the header positions have their x and y axes swapped and
                // reversed relative to the event image, so they are mapped here.
                if(hdrR != null){
                    event.setNFramesR(hdrR.getIntValue("NFRAMESR"));
                    // This is the inverse of addEventInfo. With width 640, height 512, POSX 461
                    // and POSY 539, the mean position becomes (100, 50) again.
                    event.mean_eventPosR[0]=event.width - hdrR.getDoubleValue("POSY") - 1.0; 
                    event.mean_eventPosR[1]=event.height - hdrR.getDoubleValue("POSX") - 1.0; 
                    ROI roiR = new ROI();
                    // ROIYMIN gives the largest x, because the axis was reversed on writing.
                    roiR.xmax = event.width - hdrR.getIntValue("ROIYMIN") - 1;
                    roiR.xmin = event.width - hdrR.getIntValue("ROIYMAX") - 1;
                    roiR.ymax = event.height - hdrR.getIntValue("ROIXMIN") - 1;
                    roiR.ymin = event.height - hdrR.getIntValue("ROIXMAX") - 1;
                    event.roiR = roiR;
                }else{
                    event.roiR = new ROI(-99, -99, -99, -99);
                    event.mean_eventPosR[0]=-99.0;
                    event.mean_eventPosR[1]=-99.0; 
                }
                if(hdrI != null){
                    event.setNFramesI(hdrI.getIntValue("NFRAMESI"));
                    event.mean_eventPosI[0]=event.width - hdrI.getDoubleValue("POSY") - 1.0; 
                    event.mean_eventPosI[1]=event.height - hdrI.getDoubleValue("POSX") - 1.0;
                    ROI roiI = new ROI();
                    roiI.xmax = event.width - hdrI.getIntValue("ROIYMIN") - 1;
                    roiI.xmin = event.width - hdrI.getIntValue("ROIYMAX") - 1;
                    roiI.ymax = event.height - hdrI.getIntValue("ROIXMIN") - 1;
                    roiI.ymin = event.height - hdrI.getIntValue("ROIXMAX") - 1;
                    event.roiI = roiI;
                }else{
                    event.roiI = new ROI(-99, -99, -99, -99);
                    event.mean_eventPosI[0]=-99.0;
                    event.mean_eventPosI[1]=-99.0; 
                }
                
                // read the number of header frames
                event.nHeadFrames = hdr.getIntValue("NHEADIMG") - 1;
                  
                // read the event magnitude and magnitude uncertainty
                if(hdrR != null){
                    event.Rmagnitude = hdrR.getDoubleValue("RMAG");
                    event.Rmagnitude_err = hdrR.getDoubleValue("ERMAG");
                }
                if(hdrI != null){
                    event.Imagnitude = hdrI.getDoubleValue("IMAG");
                    event.Imagnitude_err = hdrI.getDoubleValue("EIMAG");
                }
                
                // read the name of the star used as reference for light curve
                event.standardStarName = hdr.getStringValue("STSTARID");
                
                // read exposure time
                event.exposureTime = hdr.getDoubleValue("EXPTIME");
                
                // read lunar longitutde and latitude
                event.lunarLong = hdr.getDoubleValue("EVNTLONG");
                event.lunarLat = hdr.getDoubleValue("EVNTLAT");
                
                // read the event classification
                event.operator_class = hdr.getStringValue("OPERCLAS");
                event.software_class = hdr.getStringValue("SWCLASS");
                event.operator_flag = hdr.getBooleanValue("OPERFLAG");
                event.software_flag = hdr.getBooleanValue("SWFLAG");
                
                // read the telescope position info
                event.coords = loadTelescopePosition(hdr);
                
                // read the meteo info
                event.meteoInfo = loadMeteoInfo(hdr);
                
                // done parsing the header
                status = 0;
            }catch(Exception e){
                // unresolved exception
                message += "Unresolved exception while loading event info from header. Stack trace : \n"
                        + ExceptionPrintWriter.printExceptionStackTrace(e);
                // Any exception while reading returns 1, which Fits2Record passes on as
                // UNRESOLVED_ERROR.
                status = 1;
            }
            return status;
        }
        
        message += "Could not load header from any fits file.\n";
        return status;
    }
    
    private TelescopeCoords loadTelescopePosition(Header hdr){
        double val;
        TelescopeCoords coords = new TelescopeCoords();
        String sval;
        sval = getHeaderValue(hdr, "AIRMASS");
        if(sval != null){
            try{
                val = Double.parseDouble(sval);
                coords.airmass = val;
            }catch(NumberFormatException ex){
                coords.airmass = -99.99;
            }
        }
        coords.altitude = -99.99;
        coords.azimuth = -99.99;
        coords.DEC = -99.99;
        coords.decRate = -99.99;
        coords.epoch = -99.99;
        coords.HA = -99.99;
        coords.RA = -99.99;
        coords.raRate = -99.99;
        coords.siderealTime = -99.99;
        coords.universalTime = -99.99;
        coords.year = -99.99;
        
        
        return coords;
    }
    
    private MetInfo loadMeteoInfo(Header hdr){
        MetInfo info = new MetInfo();
        info.dateUpd = new FullDate(2000,1,1);
        info.humidity = -99.99;
        info.temperature = -99.99;
        info.timeUpd = new FullTime(0,0,0.0);
        info.windAvgSpeed = -99.99;
        info.windDirection = -99.99;
        info.airPressure = -99.99;
        
        
        return info;
    }
    
    private int loadEventImages(EventRecord event, Fits fits, String filter){
        // Reads the data of the first HDU into event.eventFramesR or eventFramesI. Returns -2 for
        // a null file, a missing header or invalid dimensions, -1 on a null pointer, and -5 when
        // no frame could be read.
        ImageHDU hdu = null;
        Header hdr = null;
        int [] imgDim = new int[4];
        boolean loadedDimension = false;
        
        if(fits != null){
            try {
                hdu = (ImageHDU) fits.getHDU(0);
                hdr = hdu.getHeader();
                if(hdr != null){
                    imgDim = getImageDimensions( hdr );
                    loadedDimension = checkImageDimensions( imgDim );
                    if(!loadedDimension){
                        // the image dimensions are not valid.
                        message += "The image dimensions " + getImageDimensionsStr(imgDim) + " are not correct.";
                        return -2;
                    }
                }else{
                    // could not load the header from the image file.
                    message += "The header in the event fits file could not be loaded.";
                    return -2;
                }
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                // could not load the header from the event fits.
                message += "Could not load the header from event fits file.";
                return -2;
            }
            catch(NullPointerException e){
                // null pointer exception
                message += "Null pointer exception while attempting to load event fits file. Stack trace :\n";
                message += ExceptionPrintWriter.printExceptionStackTrace(e);
                return -1;
            }
        }else{
            // event fits file is null
            message += "The event fits file is null.";
            return -2;
        }
            
        // try loading the images themselves
        if(loadedDimension){
            boolean isUnsignedInt=false;
            // BITPIX 16 is read as short data with BZERO added back; any other accepted BITPIX is
            // read as int data.
            if(imgDim[0] == 16){
                isUnsignedInt = true;
            }
            ArrayList<int[]> images = loadImages(fits, isUnsignedInt, imgDim[1], imgDim[2], imgDim[3], imgDim[4], imgDim[5]);
            if(images.size() == 0){
                //the images could not be read successfully.
                return -5;
            }else{
                // images are loaded successfully, so they are added to the event object
                 if(filter.compareToIgnoreCase("R") == 0)
                     event.eventFramesR = images;
                 else
                     event.eventFramesI = images;
                 return 0;
            }
        }else{
            return 1;
        }
    }
    
    private int loadBackgroundImages(EventRecord event, Fits backFits, String filter){
        ImageHDU hdu = null;
        Header hdr = null;
        int [] imgDim = new int[4];
        boolean loadedDimension = false;
        boolean loadedImages = false;
        
        if(backFits != null){
            try {
                hdu = (ImageHDU) backFits.getHDU(0);
                hdr = hdu.getHeader();
                if(hdr != null){
                    imgDim = getImageDimensions( hdr );
                    loadedDimension = checkImageDimensions( imgDim );
                    if(!loadedDimension){
                        // the image dimensions are not valid.
                        message += "The image dimensions " + getImageDimensionsStr(imgDim) + " are not correct.";
                        return -2;
                    }
                }else{
                    // could not load the header from the image file.
                    message += "The header in the background fits file could not be loaded.";
                    return -2;
                }
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                message += "Could not load the header from background fits file.";
                return -2;
            }
            catch(NullPointerException e){
                message += "Null pointer exception while attempting to load background fits file. Stack trace :\n";
                message += ExceptionPrintWriter.printExceptionStackTrace(e);
                return -1;
            }
        }else{
            // background fits file is null
            message += "The background fits file is null.";
            return -2;
        }
            
        // try loading the images themselves
        if(loadedDimension){
            boolean isUnsignedInt=false;
            if(imgDim[0] == 16){
                isUnsignedInt = true;
            }
            ArrayList<int[]> images = loadImages(backFits, isUnsignedInt, imgDim[1], imgDim[2], imgDim[3], imgDim[4], imgDim[5]);
            if(images.size() == 0){
                //the images could not be read successfully.
                return -5;
            }else{
                // only the first image is kept as background
                 if(filter.compareToIgnoreCase("R") == 0){
                     event.backgroundR = images.get(0);
                 }else{
                     event.backgroundI = images.get(0);
                 }
                 return 0;
            }
        }else{
            return 1;
        }
    }
    
    private int loadDifferenceImages(EventRecord event, Fits diffFits, String filter){
        ImageHDU hdu = null;
        Header hdr = null;
        int [] imgDim = new int[4];
        boolean loadedDimension = false;
        boolean loadedImages = false;
        
        if(diffFits != null){
            try {
                hdu = (ImageHDU) diffFits.getHDU(0);
                hdr = hdu.getHeader();
                if(hdr != null){
                    imgDim = getImageDimensions( hdr );
                    loadedDimension = checkImageDimensions( imgDim );
                    if(!loadedDimension){
                        // the image dimensions are not valid.
                        message += "The image dimensions " + getImageDimensionsStr(imgDim) + " are not correct.";
                        return -2;
                    }
                }else{
                    // could not load the header from the image file.
                    message += "The header in the difference fits file could not be loaded.";
                    return -2;
                }
            } catch (FitsException | IOException e) {
                e.printStackTrace();
                message += "Could not load the header from difference fits file.";
                return -2;
            }
            catch(NullPointerException e){
                message += "Null pointer exception while attempting to load difference fits file. Stack trace :\n";
                message += ExceptionPrintWriter.printExceptionStackTrace(e);
                return -1;
            }
        }else{
            // difference fits file is null
            message += "The difference fits file is null.";
            return -2;
        }
            
        // try loading the images themselves
        if(loadedDimension){
            boolean isUnsignedInt=false;
            if(imgDim[0] == 16){
                isUnsignedInt = true;
            }
            ArrayList<int[]> images = loadImages(diffFits, isUnsignedInt, imgDim[1], imgDim[2], imgDim[3], imgDim[4], imgDim[5]);
            if(images.size() == 0){
                //the images could not be read successfully.
                return -5;
            }else{
                // images are loaded successfully, so they are added to the event object
                 if(filter.compareToIgnoreCase("R") == 0){
                     event.differenceR = images;
                 }
                 else{
                     event.differenceI = images;
                 }
                 return 0;
            }
        }else{
            return 1;
        }
    }
    
    public ArrayList<int[]> loadImagesFromFits(){ 
       // Needs loadFitsFile to have run, because it checks fitsStruct, headerStruct and hduStruct.
       // Returns null on any failure; otherwise it returns the frames in stored order, without the
       // axis reversal done by loadImages.
       int status = 1;
       int [] imgDim = new int[4];
       boolean loadedDimension = false;
       ArrayList<int[]> img= new ArrayList<int[]>();
       
       if(fitsStruct != null && headerStruct != null && hduStruct != null){
         try {
            if(headerStruct != null){
                 imgDim = getImageDimensions( headerStruct );
                 loadedDimension = checkImageDimensions( imgDim );
                 
                 if(!loadedDimension){
                     // the image dimensions are not valid.
                     message += "The image dimensions " + getImageDimensionsStr(imgDim) + " are not correct.";
                     img = null;
                     return null;
                    }
                }else{
                     // the header is not available.
                     message += "The header in the event fits file could not be loaded.";
                     img = null;
                     return null;
                }
         }catch(NullPointerException e){
                 // null pointer exception
                 message += "Null pointer exception while attempting to load event fits file. Stack trace :\n";
                 message += ExceptionPrintWriter.printExceptionStackTrace(e);
                 img = null;
                 return null;
         }
       }else{
             // the fits structure is not set
             message += "The event fits file is null.";
             img = null;
             return null;
       }
             
      // try loading the images themselves
      if(loadedDimension){
         boolean isUnsignedInt=false;
         if(imgDim[0] == 16)
             isUnsignedInt = true;              
         // x runs over NAXIS2 and y over NAXIS1, read as dataArray[x][y] without reversal.
         img = loadImages_NoRotation(fitsStruct, isUnsignedInt, imgDim[1], imgDim[2], imgDim[3], imgDim[4], imgDim[5]);
      }     
              
      return img;
  }
    
    public int[] getImageDimensions(Header hdr){
        if(message == null)
            message = "";
        // Layout of the returned array: [BITPIX, width (NAXIS2), height (NAXIS1), frame count
        // (NAXIS3) or -99 for a 2D image, BZERO, BSCALE]. BSCALE is 1 when the card is absent.
        // Every caller indexes this array by these positions.
        int [] dim = new int[6];
        try{
            dim[0] = hdr.getIntValue("BITPIX");
            int ndim = hdr.getIntValue("NAXIS");
            dim[1] = hdr.getIntValue(createAxisKeyword(2));
            dim[2] = hdr.getIntValue(createAxisKeyword(1));
            if(ndim > 2)
                dim[3] = hdr.getIntValue(createAxisKeyword(3));
            else
                dim[3] = -99;
            dim[4] = hdr.getIntValue("BZERO");
            if(hdr.containsKey("BSCALE"))
                dim[5] = hdr.getIntValue("BSCALE");
            else
                dim[5] = 1;
        }catch(Exception e){
            message = "Exception while reading image dimensions from header. Stack trace :\n";
            message += ExceptionPrintWriter.printExceptionStackTrace(e);
            //-99 is used here to indicate something went wrong while reading the
            // header. the dimensions will be zero if the header could be read 
            // but does not contain these fields.
            dim[0] = -99;
            dim[1] = -99;
            dim[2] = -99;
            dim[3] = -99;
            dim[4] = 0;
            dim[5] = 0;
        }
        return dim;
    }
    
    // the image is loaded only if it has more than zero rows and columns.
    public boolean checkImageDimensions(int[] dim){
        // The array must have length 6. BITPIX, width and height must be positive, and the frame
        // slot must be positive, -1 or -99. Zero frames and negative BITPIX (floating-point data)
        // are rejected, as is the all -99 result of a header read failure.
        if(dim.length != 6)
            return false;
        else if( (dim[0] <= 0) || (dim[1] <= 0) || (dim[2] <= 0) || (dim[3] == 0) || (dim[3] < -1 && dim[3] != -99))
            return false;
        else
            return true;
    }
    
    public String getImageDimensionsStr(int[] dim){
        // For a 100-frame 16-bit cube of 640 by 512 this gives "[16 , 640 , 512 , 100 , 32768 ,
        // 1]"; an empty array gives "[]".
        String str= "[";
        for(int i=0; i<dim.length-1; i++){
            str = str.concat(String.valueOf(dim[i])).concat(" , ");
        }
        if(dim.length > 0)
            str = str.concat(String.valueOf(dim[dim.length-1]));
        str = str.concat("]");
        return str;
    }

    /**
     * Loads an image as a one dimensional vector in case it is not a sequence of images,
     * or as an array of image vectors if it is a sequence.
     * @param f -> nom.tam.fits.Fits object, containing the image to load.
     * @param isUnsignedInt -> true if the image is an unsigned int type, based on value of BITPIX
     * @param width -> number of pixels in each row
     * @param height -> number of pixels in each column
     * @param nFrames -> number of frames in the sequence. Negative for a single frame
     * @param bzero -> value of BZERO
     * @param bscale -> value of BSCALE
     * @return the list of loaded image vectors
     */
    public ArrayList<int []> loadImages(Fits f, boolean isUnsignedInt, int width, int height, int nFrames, int bzero, int bscale){
        // if Message is null then error reporting messages will not be
        // appended. these are used for logging purposes.
        if(message == null)
            message = "";
        
        // A negative nFrames, such as the -99 from getImageDimensions, means a single 2D image,
        // returned as a one-element list. An unreadable image gives an empty list.
        if(isUnsignedInt){
            // b pix = 16 corresponds to unsigned int. this requires bzero and bscale.
            if(nFrames < 0){
                // single 2D images
                ArrayList<int []> images = new ArrayList<int []>();
                int [] img = loadUnsignedIntImage(f, width, height, bzero, bscale);
                if(img.length > 0)
                    images.add(img);
                return images;
            }
            else
                // multiple frame, 3D image
                return loadUnsignedIntImageSequence(f, width, height, nFrames, bzero, bscale);
        }
        else{
            // default signed int type
            if(nFrames < 0){
                // single 2D images
                ArrayList<int []> images = new ArrayList<int []>();
                int [] img = loadSignedIntImage(f, width, height, bzero, bscale);
                if(img.length > 0)
                    images.add(img);
                return images;
            }
            else
                // multiple frame, 3D image
                return loadSignedIntImages(f, width, height, nFrames, bzero, bscale);
        }   
    }
    
    public ArrayList<int []> loadImages_NoRotation(Fits f, boolean isUnsignedInt, int width, int height, int nFrames, int bzero, int bscale){
        // if Message is null then error reporting messages will not be
        // appended. these are used for logging purposes.
        if(message == null)
            message = "";
        
        // The single-image and unsigned-sequence helpers take height before width, while the
        // signed-sequence helper takes width first.
        if(isUnsignedInt){
            // b pix = 16 corresponds to unsigned int. this requires bzero and bscale.
            if(nFrames < 0){
                // single 2D images
                ArrayList<int []> images = new ArrayList<int []>();
                int [] img = loadUnsignedIntImage_NoRotation(f, height, width, bzero, bscale);
                if(img.length > 0)
                    images.add(img);
                return images;
            }
            else
                // multiple frame, 3D image
                return loadUnsignedIntImageSequence_NoRotation(f, height, width, nFrames, bzero, bscale);
        }
        else{
            // default signed int type
            if(nFrames < 0){
                // single 2D images
                ArrayList<int []> images = new ArrayList<int []>();
                int [] img = loadSignedIntImage_NoRotation(f, height, width, bzero, bscale);
                if(img.length > 0)
                    images.add(img);
                return images;
            }
            else
                // multiple frame, 3D image
                return loadSignedIntImages_NoRotation(f, width, height, nFrames, bzero, bscale);
        }   
    }

	/**
	 * Loads a raw image as contained in the FITS file in the current array.
	 * 
	 * @param f      the FITS file access object
	 * @param width  the image width
	 * @param height the image height
	 * 
	 * @return the current image as an array of integers
	 */
	public int[] loadUnsignedIntImage(Fits f, int width, int height, int bzero, int bscale) {
		// The first HDU's kernel must be a short[][] of size [width][height]; any other array type
		// is not handled here.
		short[][] dataArray = null;
		int[] image = null;

		if (width <= 0) {
			message = "The image width must be a positive number!";
			return new int[0];
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return new int[0];
		}

		try {
			dataArray = (short[][]) f.getHDU(0).getKernel();

			// Load the current image
			image = new int[width * height];

			for (int x = 0; x < width; ++x) {
				for (int y = 0; y < height; ++y) {
					// This undoes createUnsignedIntData: the stored value is multiplied by bscale,
					// bzero is added, and both axes are reversed back. A stored -32768 with BZERO
					// 32768 and BSCALE 1 reads as 0.
					image[x + width * y] = dataArray[width - x - 1][height - y - 1] * bscale + bzero;
				}
			}

			return image;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for I filter.\n";
			image = new int[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			image = new int[0];
		}

		return image;
	}

	public int[] loadUnsignedIntImage_NoRotation(Fits f, int height, int width, int bzero, int bscale) {
		short[][] dataArray = null;
		int[] image = null;

		if (width <= 0) {
			message = "The image width must be a positive number!";
			return new int[0];
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return new int[0];
		}

		try {
			dataArray = (short[][]) f.getHDU(0).getKernel();

			// Load the current image
			image = new int[width * height];

			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					// Stored order: the value at [x][y] goes to x + width*y without reversal.
					image[x + width * y] = dataArray[x][y] * bscale + bzero;
				}
			}

			return image;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for I filter.\n";
			image = new int[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";
			image = new int[0];
		}

		return image;
	}

	/**
	 * Loads a raw image sequence as contained in the FITS file in the current array.
	 * 
	 * @param f       the FITS file access object
	 * @param width   the image width
	 * @param height  the image height
	 * @param nFrames the number of frames to retrieve
	 * 
	 * @return the frames as a list of integer arrays
	 */
	public ArrayList<int[]> loadUnsignedIntImageSequence(Fits f, int width, int height, int nFrames, int bzero,
			int bscale) {
		short[][][] dataArray = null;
		ArrayList<int[]> images = new ArrayList<int[]>();

		if (nFrames <= 0) {
			message = "Cannot read " + nFrames + " images!";
			return images;
		}
		if (width <= 0) {
			message = "The image width must be a positive number!";
			return images;
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return images;
		}

		try {
			// The kernel must be short[frame][width][height]. Only the first nFrames frames are
			// read, and a cube with fewer frames gives an empty list.
			dataArray = (short[][][]) f.getHDU(0).getKernel();

			for (int t = 0; t < nFrames; ++t) {
				// Load the current image
				int[] image = new int[width * height];

				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						image[x + width * y] = dataArray[t][width - x - 1][height - y - 1] * bscale + bzero;
					}
				}
				images.add(image);
			}

			return images;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for I filter.\n";
			images.clear();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			images.clear();
		}
		return images;
	}

	public ArrayList<int[]> loadUnsignedIntImageSequence_NoRotation(Fits f, int height, int width, int nFrames,
			int bzero, int bscale) {
		short[][][] dataArray = null;
		ArrayList<int[]> images = new ArrayList<int[]>();

		if (nFrames <= 0) {
			message = "Cannot read " + nFrames + " images!";
			return images;
		}
		if (width <= 0) {
			message = "The image width must be a positive number!";
			return images;
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return images;
		}

		try {
			dataArray = (short[][][]) f.getHDU(0).getKernel();

			for (int t = 0; t < nFrames; ++t) {
				// Load the current image
				int[] image = new int[width * height];

				for (int y = 0; y < height; ++y) {
					for (int x = 0; x < width; ++x) {
						image[x + width * y] = dataArray[t][x][y] * bscale + bzero;
					}
				}
				images.add(image);
			}

			return images;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for I filter.\n";
			images.clear();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			images.clear();
		}

		return images;
	}

	/**
	 * Loads a raw image as contained in the FITS file in the current array.
	 * 
	 * @param f      the FITS file access object
	 * @param width  the image width
	 * @param height the image height
	 * 
	 * @return the current image as an array of integers
	 */
	public int[] loadSignedIntImage(Fits f, int width, int height, int bzero, int bscale) {
		int[][] dataArray = null;
		int[] image = null;

		if (width <= 0) {
			message = "The image width must be a positive number!";
			return new int[0];
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return new int[0];
		}

		try {
			// int[][] kernel for BITPIX 32, with the same axis reversal as the unsigned loader.
			dataArray = (int[][]) f.getHDU(0).getKernel();

			// Load the current image
			image = new int[width * height];

			for (int x = 0; x < width; ++x) {
				for (int y = 0; y < height; ++y) {
					image[x + width * y] = dataArray[width - x - 1][height - y - 1] * bscale + bzero;
				}
			}

			return image;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for R filter.\n";
			image = new int[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			image = new int[0];
		}

		return image;
	}

	public int[] loadSignedIntImage_NoRotation(Fits f, int height, int width, int bzero, int bscale) {
		int[][] dataArray = null;
		int[] image = null;

		if (width <= 0) {
			message = "The image width must be a positive number!";
			return new int[0];
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return new int[0];
		}

		try {
			dataArray = (int[][]) f.getHDU(0).getKernel();

			// Load the current image
			image = new int[width * height];

			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					image[x + width * y] = dataArray[x][y] * bscale + bzero;
				}
			}

			return image;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for R filter.\n";
			image = new int[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			image = new int[0];
		}

		return image;
	}

	/**
	 * Loads a raw image as contained in the FITS file in an array of integers.
	 * 
	 * @param f       the FITS file access object
	 * @param width   the image width
	 * @param height  the image height
	 * @param nFrames the number of frames to retrieve
	 * 
	 * @return the frames as a list of integer arrays
	 */
	public ArrayList<int[]> loadSignedIntImages(Fits f, int width, int height, int nFrames, int bzero, int bscale) {
		int[][][] dataArray = null;
		ArrayList<int[]> images = new ArrayList<int[]>();

		if (nFrames <= 0) {
			message = "Cannot read " + nFrames + " images!";
			return images;
		}
		if (width <= 0) {
			message = "The image width must be a positive number!";
			return images;
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return images;
		}

		try {
			dataArray = (int[][][]) f.getHDU(0).getKernel();

			for (int t = 0; t < nFrames; ++t) {
				// Load the current image
				int[] image = new int[width * height];

				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						image[x + width * y] = dataArray[t][width - x - 1][height - y - 1] * bscale + bzero;
					}
				}
				images.add(image);
			}

			return images;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for R filter.\n";
			images.clear();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			images.clear();
		}

		return images;
	}

	public ArrayList<int[]> loadSignedIntImages_NoRotation(Fits f, int width, int height, int nFrames, int bzero,
			int bscale) {
		int[][][] dataArray = null;
		ArrayList<int[]> images = new ArrayList<int[]>();

		if (nFrames <= 0) {
			message = "Cannot read " + nFrames + " images!";
			return images;
		}
		if (width <= 0) {
			message = "The image width must be a positive number!";
			return images;
		}
		if (height <= 0) {
			message = "The image height must be a positive number!";
			return images;
		}

		try {
			dataArray = (int[][][]) f.getHDU(0).getKernel();

			for (int t = 0; t < nFrames; ++t) {
				// Load the current image
				int[] image = new int[width * height];

				for (int y = 0; y < height; ++y) {
					for (int x = 0; x < width; ++x) {
						image[x + width * y] = dataArray[t][x][y] * bscale + bzero;
					}
				}
				images.add(image);
			}

			return images;
		} catch (FitsException | IOException e) {
			e.printStackTrace();
			message = message + "Could not read fits HDU for R filter.\n";
			images.clear();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			message = message + "Could not read the images properly. Out of bounds.";

			images.clear();
		}
		return images;
	}

	/**
	 * Loads a FITS file to the current structure.
	 * 
	 * @param fitsFilename the name of the FITS file
	 */
	public int loadFitsFile(String fitsFilename) {
		int retCode = 1; // 0 on success, -1 on FITS or I/O errors, 1 on any other error

		try {
			fitsStruct = new Fits(fitsFilename);
			// The cast assumes the first HDU is an image; if it is not, the generic catch below
			// leaves the result at 1.
			hduStruct = (ImageHDU) fitsStruct.getHDU(0);
			headerStruct = hduStruct.getHeader();
			retCode = 0;
		} catch (FitsException e) {
			message = "Could not load the FITS file " + fitsFilename + " Stack trace :\n"
					+ ExceptionPrintWriter.printExceptionStackTrace(e);
			retCode = -1;
		} catch (IOException e) {
			message = "Could not load the FITS data from the file " + fitsFilename + " Stack trace :\n"
					+ ExceptionPrintWriter.printExceptionStackTrace(e);
			retCode = -1;
		} catch (Exception e) {
			message = "Unresolved error while loading the FITS file " + fitsFilename + " Stack trace : \n"
					+ ExceptionPrintWriter.printExceptionStackTrace(e);
		}

		return retCode;
	}

	/**
	 * Reads the coordinates of the telescope at the time of the exposure.
	 * 
	 * @return the telescope position values read from the header, or a
	 *         single-element array if no header is loaded
	 */
	public double[] getTelescopePosition() {
		if (headerStruct != null) {
			return getTelescopePosition(headerStruct);
		}

		return new double[1];
	}

	private double[] getTelescopePosition(Header hdr) {
		double[] pos = new double[9];
		int i = 0;

		// RA is returned as written, in hours, while CRVAL1 holds the same RA in degrees.
		pos[i++] = hdr.getDoubleValue("RA");
		pos[i++] = hdr.getDoubleValue("DEC");
		pos[i++] = hdr.getDoubleValue("EQUINOX");
		pos[i++] = hdr.getDoubleValue("AZIMUTH");
		pos[i++] = hdr.getDoubleValue("ALTITUDE");
		pos[i++] = hdr.getDoubleValue("AIRMASS");
		pos[i++] = hdr.getDoubleValue("CRVAL1");
		pos[i++] = hdr.getDoubleValue("CRVAL2");

		return pos;
	}

	/**
	 * Reads the meteo information from the image metadata.
	 *
	 * @return the array containing the temperature, humidity, average wind speed,
	 *         wind direction and air pressure values, or an array containing a
	 *         single '0' if meteo info is missing
	 */

	public double[] getMeteoInfo() {
		if (headerStruct != null) {
			return getMeteoInfo(headerStruct);
		}

		return new double[1];
	}

	public double[] getMeteoInfo(Header hdr) {
		// Same order as addMeteoInfo writes the cards.
		double[] info = new double[5];
		int i = 0;

		// Meteo data
		info[i++] = hdr.getDoubleValue("AIRTEMP");
		info[i++] = hdr.getDoubleValue("HUMIDITY");
		info[i++] = hdr.getDoubleValue("WINDSPD");
		info[i++] = hdr.getDoubleValue("WINDDIR");
		info[i++] = hdr.getDoubleValue("PRESSURE");

		return info;
	}

	public static String getDoubleStr(double d) {
		return getDoubleStr(d, 1);
	}

	public static String getDoubleStr(double d, int precision) {
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the default locale, so
		// getDoubleStr(2.5) gives "2.5".
		String formatStr = "%." + precision + "f";
		return String.format(Locale.ENGLISH, formatStr, d);
	}

	public static String getSignedDoubleStr(double d, int precision) {
		// The sign is added explicitly so that positive values carry '+': (3.14159, 2) gives
		// "+3.14" and (-0.5, 1) gives "-0.5". A negative value that rounds to zero keeps its sign,
		// so -0.04 with 1 decimal gives "-0.0".
		String sign = "+";

		if (d < 0.) {
			sign = "-";
		}

		return sign + getDoubleStr(Math.abs(d), precision);
	}

	/**
	 * Rounds a real number to the desired precision.
	 * 
	 * @param d         the value to round
	 * @param precision the desired number of decimals
	 * @return the rounded value
	 */
	public static double roundDouble(double d, int precision) {
		// new BigDecimal(d) uses the exact binary value, so a decimal half that is not exact in
		// binary rounds down. For example, 2.675 becomes 2.67 at 2 decimals, while 2.5 becomes 3
		// at 0 decimals. NaN and infinite input throw NumberFormatException, so every value
		// written through this method must be finite.
		return new BigDecimal(d).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * @return the current UTC date and time, null if it cannot be built
	 */
	public static TimePoint getCurrentDateTime() {
		// LocalDateTime.toString separates the date and time with 'T'; replacing it with a space
		// gives exactly two fields for the split. The time part omits seconds when they are zero
		// and includes a fraction when present. Any exception while parsing those forms yields
		// null.
		String dateAndTimeStr = LocalDateTime.now(ZoneId.of("UTC")).toString();

		dateAndTimeStr = dateAndTimeStr.replace("T", " ");

		FullDate date;
		FullTime time;
		TimePoint now = null;

		String[] fields = dateAndTimeStr.split(" ");

		if (fields.length != 2) {
			return null;
		}
		try {
			date = new FullDate(fields[0], "-");
			time = new FullTime(fields[1], ":");
			now = new TimePoint(date, time);
		} catch (Exception e) {
			now = null;
		}

		return now;
	}

	/**
	 * Builds the NAXISn keyword for the given axis.
	 * 
	 * @param axis is the axis identifier
	 * @return the axis keyword
	 */
	public static String createAxisKeyword(int axis) {
		// createAxisKeyword(3) gives "NAXIS3".
		return ("NAXIS" + Integer.toString(axis));
	}

	public String getMessage() {
		return new String(message);
	}

	/**
	 * Returns an array containing the real-valued meteo parameters corresponding to
	 * the information available in the meteoInfo object.
	 *
	 * @param meteoInfo the information data structure
	 * @param noValue   the reference to the dummy value
	 * @return the array containing the temperature, humidity, average wind speed,
	 *         wind direction and air pressure values, or an array filled with
	 *         'noValue' if data is missing
	 */
	private double[] getMeteoInfo(final MetInfo meteoInfo, final double noValue) {
		// Same five-entry order as addMeteoInfo. The create methods pass -99.99 or 9999.0 as
		// noValue for a missing record.
		double[] metInfo = new double[5];

		if (meteoInfo == null) {
			for (int i = 0; i < metInfo.length; ++i) {
				metInfo[i] = noValue;
			}
			return metInfo;
		}

		int i = 0;
		metInfo[i++] = meteoInfo.temperature;
		metInfo[i++] = meteoInfo.humidity;
		metInfo[i++] = meteoInfo.windAvgSpeed;
		metInfo[i++] = meteoInfo.windDirection;
		metInfo[i++] = meteoInfo.airPressure;

		return metInfo;
	}

	/**
	 * Returns an array containing the real-valued telescope position parameters
	 * corresponding to the information available in the coords object.
	 *
	 * @param coords  the coordinate data structure
	 * @param noValue the reference to the dummy value
	 * @param addRate a boolean flag indicating whether the velocities must be added
	 * @return the array containing the following values: RA, DEC, equinox, AZ, ALT,
	 *         air mass and, optionally, right ascension and declination rates, or
	 *         an array filled with 'noValue' if data is missing
	 */
	private double[] getTelescopeInfo(final TelescopeCoords coords, final double noValue, final boolean addRate) {
		// Returns six entries, or eight with addRate: RA in degrees, Dec, epoch, azimuth,
		// altitude, airmass, then the RA and Dec rates. A null coords fills every entry with
		// noValue, the rates included.
		int nSize = 6;
		if (addRate) { // +2 RA and DEC rates
			nSize += 2;
		}
		double[] telPos = new double[nSize];
		int i = 0;

		if (coords == null) {
			for (i = 0; i < nSize; ++i) {
				telPos[i] = noValue;
			}
			return telPos;
		}

		// RA, Dec and equinox
		telPos[i++] = new RightAscension(coords.RA).convertToDecimalDegrees();
		telPos[i++] = coords.DEC;
		telPos[i++] = coords.epoch;

		// Azimuth and altitude are computed from hour angle and Dec at latitude 37.9719, the same
		// value as SITE_LAT.
		final double[] azalt = TelescopeCoords.HADec2AzAlt(coords.HA, coords.DEC, 37.9719);
		telPos[i++] = azalt[0];
		telPos[i++] = azalt[1];
		telPos[i++] = coords.airmass;

		if (addRate) {
			telPos[6] = coords.raRate;
			telPos[7] = coords.decRate;
		}

		return telPos;
	}
}
