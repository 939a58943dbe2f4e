package esa.neliota.utilities;

import esa.neliota.dataModels.EventRecord;
import esa.neliota.external.TelescopeCoords;
import java.util.Properties;

import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCardException;

public class Formatter {
	 
	public static String observer_name;   //observer name written to the header by addObservationInfo(String, String, String)
	private static int BZERO;             //BZERO value written to the header of unsigned integer images
	private String message;           //an information message describing the operational status of the object 
	private Fits fitsStruct;          //FITS structure of class Fits which represents FITS files and their contents in Java
	private Header headerStruct;      //FITS structure of class Header which represents the header of an HDU

	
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
		int retCode = -1;
		try
		{
			hdr.addValue("SIMPLE",true, "file does conform to FITS standard"); 
			hdr.addValue("BITPIX",32L, "number of bits per data pixel"); 
			hdr.addValue("NAXIS",2L, "number of data axes"); 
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
				xmin = event.height-event.roiR.ymax-1;
				xmax = event.height-event.roiR.ymin-1;
				ymin = event.width-event.roiR.xmax-1;
				ymax = event.width-event.roiR.xmin-1;
			
				hdr.addValue("POSX", roundDouble(xpos,1), "x coordinate of the centroid of the event object in pixels");
				hdr.addValue("POSY", roundDouble(ypos,1), "y coordinate of the centroid of the event object in pixels");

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
				double inputDec = pos[1]; 
				double[] out = TelescopeCoords.precessCoordinates(2000.0, epoch,
							inputRa , inputDec );
				ra = out[0];
				dec = out[1];
				epoch = 2000.0;
			}
			else
			{
				ra = pos[0];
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
}
