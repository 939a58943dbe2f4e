package esa.neliota.utilities;
import esa.neliota.external.TelescopeCoords;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.HeaderCardException;

public class Formatter {


	private String message;
	private Fits eventFitsR, eventFitsI;
	private Header headerStruct;



	/**
	 * Routine to add the telescope position fields that characterize the telescope orientation.
	 * @param hdr: the Header in which to add the telescope position fields.
	 * @param pos: the telescope pointing info: [ RA, DEC, epoch, azimuth, altitude, airmass ]
	 */
	private int addTelescopePosition(Header hdr, double []pos)
	{
		int retCode = -1;

		double epoch = pos[2];
		double ra = pos[0];
		double dec = pos[1];


		try {
			/* coordinates not given in the 2000 epoch are precessed before being written */
			if (Math.abs(epoch - 2000) > 1.0e-5) {

				// convert the ra from degrees to hours
				double inputRa = (24.0*pos[0])/360.0;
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
		int retCode = -1;

		try {

			double smallVal = 1.0e-4;  // a small value v, occurs if : Math.abs(X) < v

			String str = "";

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
		if (updOK != 0) {
			return updOK;
		}

		try {
			if (hdrR != null) {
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



}// of Formatter.class
