package esa.neliota.utilities;

import esa.neliota.dataModels.EventRecord;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.ImageData;
import nom.tam.fits.ImageHDU;

public class Formatter {

	/** The observer name. */
	public static String observer_name;
	
	/** The operator name. */
	public static String operator_name;
	
	/** The success/error message. */
	private String message;
	
	/** The fits structure. */
	private Fits fitsStruct;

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
			String outputFilename = outputDir + "\\" + filenamePrefix + "_R" + ".fits";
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
					String outputFilename1 = outputDir + "\\" + filenamePrefix + "_I" + ".fits";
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
}
