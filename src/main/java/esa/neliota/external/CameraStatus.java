/*
 * Holds a snapshot of a camera's settings and acquisition state and builds it from an 18-field
 * ';'-separated status line. parseCameraStatus fills a new object field by field and returns null
 * instead of throwing when the count is wrong, a number fails to parse or a flag is not YES or NO.
 * Pixel encoding and binning are stored as enum ordinals, and the two static helpers turn those
 * ordinals back into labels.
 */
package esa.neliota.external;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimePoint;

public class CameraStatus {

	/**
	 * split reads this as a regular expression, and ';' has no special meaning there.
	 */
	private final static String delimiter = ";";
	
	// Image info and modes
	public String serial;
	public String filterID;
	public int width;
	public int height;
	public int pixelEncoding;
	public int binning;
	public int shutter; 
	
	//Speed
	public int readoutRate;
	public int imageSizeBytes;

	// Camera settings
	public double exposureTime;
	public double frameRate;
	public double temperature;
	public boolean metadataEnabled;
	public boolean timestampEnabled;
	public TimePoint timestampZeroPoint;
	
	// Acquisition status
	public boolean isAcquiring;
	public boolean hasDisplay;
	public int frameCounter;
	
	public enum PixelEncoding { MONO12, MONO12PACKED, MONO16, MONO32};
	public enum Binning { _1x1, _2x2, _3x3, _4x4, _8x8};
	
	/**
	 * The exact field count parseCameraStatus requires.
	 */
	public final static int nFields = 18; 
	
	
	/**
	 * Leaves every field at its default, so serial, filterID and timestampZeroPoint are null.
	 */
	public CameraStatus()
	{
		
	}
	
	/**
	 * The source's serial and filterID must be non-null, since new String(null) throws
	 * NullPointerException.
	 */
	public CameraStatus(CameraStatus status)
	{
		serial = new String(status.serial);
		filterID = new String(status.filterID);
		width = status.width;
		height = status.height;
		pixelEncoding = status.pixelEncoding;
		binning = status.binning;
		shutter = status.shutter;
		readoutRate = status.readoutRate;
		imageSizeBytes = status.imageSizeBytes;
		exposureTime = status.exposureTime;
		frameRate = status.frameRate;
		temperature = status.temperature;
		metadataEnabled = status.metadataEnabled;
		timestampEnabled = status.timestampEnabled;
		timestampZeroPoint = new TimePoint(status.timestampZeroPoint);
		isAcquiring = status.isAcquiring;
		hasDisplay = status.hasDisplay;
		frameCounter = status.frameCounter;
	}
	
	public static CameraStatus parseCameraStatus(String str)
	{	
		CameraStatus status = null;		
		String[] fields = str.split(CameraStatus.delimiter);
		// split drops trailing empty strings, so an empty last field (the frame counter) leaves 17
		// pieces and the result is null.
		if( fields.length != CameraStatus.nFields)
			return status;
		
		status = new CameraStatus();
		status.serial = new String(fields[0]);     
		status.filterID = new String(fields[1]);
		try {
		     status.width = Integer.parseInt(fields[2]);
			 status.height = Integer.parseInt(fields[3]);
			 status.pixelEncoding = Integer.parseInt(fields[4]);
			 status.binning = Integer.parseInt(fields[5]);
			 status.shutter = Integer.parseInt(fields[6]);
			
			 status.readoutRate = Integer.parseInt(fields[7]);
			 status.imageSizeBytes = Integer.parseInt(fields[8]);
			
			 status.exposureTime = Double.parseDouble(fields[9]);
		     status.frameRate = Double.parseDouble(fields[10]);
		     status.temperature = Double.parseDouble(fields[11]);

		     String metadata = fields[12];
		     String timestamp = fields[13];
		     // Flags are matched ignoring case, so "yes" and "No" are accepted; any other text
		     // throws and ends as null below.
		     if( metadata.compareToIgnoreCase("YES") == 0)
					status.metadataEnabled = true;
			 else if( metadata.compareToIgnoreCase("NO") == 0)
					status.metadataEnabled = false;
			 else
					throw new IllegalArgumentException( "Field metadata is : " + metadata);
			 if( timestamp.compareToIgnoreCase("YES") == 0)
					status.timestampEnabled = true;
			 else if( timestamp.compareToIgnoreCase("NO") == 0)
					status.timestampEnabled = false;
			 else
					throw new IllegalArgumentException( "Field timestamp is : " + timestamp);
	
			//Parse cameras zero-point for timestamp
	   		// Parse date-time string
			String[] timestampZeroStr = fields[14].split(" ");	
			// Field 14 must be one date and one time separated by a single space; two spaces
			// produce an empty middle piece and are rejected.
			if( timestampZeroStr.length != 2)
				throw new IllegalArgumentException();
	 		FullDate date = new FullDate(timestampZeroStr[0], "/");
			FullTime time = new FullTime(timestampZeroStr[1], ":");   		
	 		status.timestampZeroPoint = new TimePoint(date, time);
	 				
	   		// Parse acquisition flags
			String acq = fields[15];
			String disp = fields[16];
			if( acq.compareToIgnoreCase("YES") == 0)
				status.isAcquiring = true;
			else if( acq.compareToIgnoreCase("NO") == 0)
				status.isAcquiring = false;
			else
				throw new IllegalArgumentException( "Field acquiring is : " + acq);
			if( disp.compareToIgnoreCase("YES") == 0)
				status.hasDisplay = true;
			else if( disp.compareToIgnoreCase("NO") == 0)
				status.hasDisplay = false;
			else
				throw new IllegalArgumentException( "Field hasDisplay is : " + disp);
	  		
			// Parse frame counter
			status.frameCounter = Integer.parseInt(fields[17]);
			
		} 
		catch( NumberFormatException nfe)
		{
			status = null;
		}
		catch( IllegalArgumentException iae)
		{
			// NumberFormatException extends IllegalArgumentException, so either failure gives
			// null.
			status = null;
		}
		
		
		return status;
	}
	
	public static String pixelEncodingStr( int pixEnc) {
	
		// Takes the enum ordinal, for example 1 gives "MONO12PACKED", while 4 or a negative value
		// gives "N/A".
		if ( pixEnc == PixelEncoding.MONO12.ordinal() )
			return "MONO12";
		else if( pixEnc == PixelEncoding.MONO12PACKED.ordinal() )
			return "MONO12PACKED";
		else if( pixEnc == PixelEncoding.MONO16.ordinal() )
			return "MONO16";
		else if( pixEnc == PixelEncoding.MONO32.ordinal() )
			return "MONO32";
		else
			return "N/A";
	}

	public static String binningStr( int binn) {
		
		// Takes the ordinal, not the factor: 4 gives "8x8", 3 gives "4x4", and 8 gives "N/A".
		if ( binn == Binning._1x1.ordinal() )
			return "1x1";
		else if( binn == Binning._2x2.ordinal() )
			return "2x2";
		else if( binn == Binning._3x3.ordinal() )
			return "3x3";
		else if( binn == Binning._4x4.ordinal() )
			return "4x4";
		else if( binn == Binning._8x8.ordinal() )
			return "8x8";
		else
			return "N/A";   
	}
}
