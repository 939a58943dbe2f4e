package esa.neliota.utilities;

import esa.neliota.dataModels.EventRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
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
	public final static int UNRESOLVED_ERROR = 1;
	public final static int LOAD_FITS_ERROR = -1;
	public final static int LOAD_HEADER_ERROR = -2;
	public final static int MATCH_HEADER_ERROR = -3;
	public final static int NULL_HEADER_ERROR = -4;
	public final static int READ_DATA_ERROR = -5;
	public final static int CREATE_HEADER_ERROR = -21;
	public final static int CREATE_DATA_ERROR = -22;
	public final static int CREATE_FITS_ERROR = -23;
	public final static int UPDATE_HEADER_ERROR = -24;
	public final static int SAVE_FITS_ERROR = -31;
	public final static int HEADER_KEYWORD_NOT_FOUND = -41;
	public final static int HEADER_VALUE_FORMAT = -42;
	public final static int HEADER_UPDATE_ERROR = -43;
	public final static int INCORRECT_FILTER = -51;
	
	public final static String FILTER_RED = "R";
	public final static String FILTER_NIR = "I";

	public static final int FLIP_NO = 0;
	public static final int FLIP_VERTICAL = 1;
	public static final int FLIP_HORIZONTAL = 2;
	public static final int FLIP_BOTH = FLIP_HORIZONTAL;
	
	public final static int ROTATE_NO = 0;
	public final static int ROTATE_CW = 1;
	public final static int ROTATE_CCW = -1;
	
	public final static int AXIS_HEIGHT = 1;
	public final static int AXIS_WIDTH = 2;
	public final static int AXIS_TIME = 3;
	
	public final static double NO_VALUE_DOUBLE = -99.99d;
	public final static int NO_VALUE_INT = -99;
	
	/**
	 * Standard postfixes and file names
	 */
	public final static String prefix_RED_seq = "_R";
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
	public final static double SITE_LONG = 22.6186d; // Longitude: 22 37' 7.01" E
												// Right Ascension 01h 30.74m
	public final static double SITE_LAT = 37.9719d; // Latitude: 37 58' 18.90" N
												// Declination +37 58
	public final static int SITE_ELEVATION = 930; // MSL 
	public final static int SITE_APERTURE_DIAMETER = 1200; // mm
	public final static double OBSTRUCTION = 0.14d; // Obstruction in percentage
	public final static int FOCAL_LENGTH = 3360; // mm
	

	public final static double SIDEREAL_RA = 15.041d;
	public final static double SIDEREAL_DEC = 0d;
	
	public final static String CAMERA = "Andor Zyla 5.5 sCMOS camera";
	public final static double GAIN = 0.4d;		// e/ADU
	public final static double READ_NOISE = 5.1d; 	// Mean readout noise e-
	public final static double SCALE = 0.4d;		// pix scale: arcsec / pixel
	
	public static String observer_name = null;
	public static String operator_name = null;
	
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
	private Fits fitsR;
	private Fits fitsI;
	private Fits eventFitsR;
	private Fits eventFitsI;
	private Fits backgroundFitsR;
	private Fits backgroundFitsI;
	private Fits differenceFitsR;
	private Fits differenceFitsI;
	private Fits fitsStruct;	// The FITS structure to hold header and data

	
	// Data objects to extract information from the header
	private ImageData imgData;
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
		return Fits2Record(fitsFileR, fitsFileI, true);
	}
	
	
	public int Fits2Record(String fitsFileR, String fitsFileI, boolean loadImages){
		int status = Formatter.UNRESOLVED_ERROR;
		
		// Ensure that the event record is null
		event = null;
		fitsR = null;
		fitsI = null;
		eventFitsR = null;
		eventFitsI = null;
		
		// Load the two FITS files (red, near-infrared filter) to local variables
		status = loadFitsFiles(fitsFileR, fitsFileI);
		if(status == LOAD_FITS_ERROR) return status;

		// Now move the created objects to the corresponding event
		status = checkHeaders();
		
		if(loadImages){
			// if headers match, then check their contents 
			if(status == SUCCESS){
				status = parseHeader();	// Load information into object event
				if(status != SUCCESS) return status;
				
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
		int retCode = UNRESOLVED_ERROR;
		
		File outFile = new File(filename);
		BufferedDataOutputStream out = null;
		
		try{
			if(!outFile.exists()){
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
			outputFilename = outputDir + "\\" + filenamePrefix + prefix_RED_seq + fileExtension;
			saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
			if(saveOK != SUCCESS) return saveOK;
			
			formatOK = createEventSequenceFile(event, FILTER_NIR, true);
			if(formatOK == SUCCESS){
				outputFilename = outputDir + "\\" + filenamePrefix + prefix_NIR_seq + fileExtension;
				saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
				if(saveOK != SUCCESS) return saveOK;
				
				// Now save the background and the difference images, if available
				// Red filter
				formatOK = createBackgroundImageFile(event, FILTER_RED);
				if(formatOK == SUCCESS){
					outputFilename = outputDir + "\\" + filenamePrefix + prefix_RED_background + fileExtension;
					saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
					if(saveOK != SUCCESS) return saveOK;
				}
				
				formatOK = createBackgroundImageFile(event, FILTER_NIR);
				if(formatOK == SUCCESS){
					outputFilename = outputDir + "\\" + filenamePrefix + prefix_NIR_background + fileExtension;
					saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
					if(saveOK != SUCCESS) return saveOK;
				}
				
				// Save the difference images as well
				formatOK = createDifferenceImageFile(event, FILTER_RED);
				if(formatOK == SUCCESS){
					outputFilename = outputDir + "\\" + filenamePrefix + prefix_RED_difference + fileExtension;
					saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
					if(saveOK != SUCCESS) return saveOK;
				}
				
				formatOK = createDifferenceImageFile(event, FILTER_NIR);
				if(formatOK == SUCCESS){
					outputFilename = outputDir + "\\" + filenamePrefix + prefix_NIR_difference + fileExtension;
					saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
					if(saveOK != SUCCESS) return saveOK;
				}
				
				// Next, save the raw images
				message = "Saved event fits files in directory " + outputDir;
				
				if(rawOutputDir != null && rawOutputDir.length() > 0){
					formatOK = createEventSequenceFile(event, FILTER_RED, false);
					if(formatOK == SUCCESS){
						outputFilename = rawOutputDir + "\\" + filenamePrefix + prefix_RED_raw + fileExtension;
						saveOK = SaveFitsFile(outputFilename, this.fitsStruct);
						if(saveOK != SUCCESS) return saveOK;
						
						formatOK = createEventSequenceFile(event, FILTER_NIR, false);
						if(formatOK == SUCCESS){
							outputFilename = rawOutputDir + "\\" + filenamePrefix + prefix_NIR_raw + fileExtension;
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
				
				return SUCCESS;
			} else {
				return formatOK;
			}
		} else {
			return formatOK;
		}
	}
}
