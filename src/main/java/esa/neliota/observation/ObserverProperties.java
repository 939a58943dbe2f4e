/*
 * Holds the observer's frame rate, exposure time, frame count and pixel size settings. The file
 * constructor loads them from a properties file and rethrows each failure with an explanatory
 * message. The empty constructor leaves every value zero for the caller to set.
 */
package esa.neliota.observation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ObserverProperties {
	public static final String propertyName_frameRateStandard = "StandardFrameRate";
	public static final String propertyName_exposureTimeStandard = "StandardExposureTime";
	public static final String propertyName_frameRateMoon = "MoonFrameRate";
	public static final String propertyName_exposureTimeMoon = "MoonExposureTime";
	public static final String propertyName_numberFrames = "NumberOfFrames";
	public static final String propertyName_pixelWidth = "PixelWidthArcsec";
	public static final String propertyName_pixelHeight = "PixelHeightArcsec";

	public double fr_Standard;
	public double et_Standard;
	public double fr_moon;
	public double et_moon;
	public int nFrames;

	public double pixelWidthArcsec;
	public double pixelHeightArcsec;

	public ObserverProperties() {
	}
	
	/**
	 * A missing key makes getProperty return null. Double.parseDouble(null) throws
	 * NullPointerException, reported as a missing property, but Integer.parseInt(null) throws
	 * NumberFormatException, so a missing NumberOfFrames is reported as a format error.
	 */
	public ObserverProperties(String propertyFilename) 
			throws NumberFormatException, FileNotFoundException, IOException, NullPointerException {
	  	Properties propsFromFile = new Properties();

	  	InputStream input = null;
    	try {
    		input = new FileInputStream(propertyFilename);
    		propsFromFile.load(input);

    		fr_Standard = Double.parseDouble( propsFromFile.getProperty( propertyName_frameRateStandard ) );
    		et_Standard = Double.parseDouble( propsFromFile.getProperty( propertyName_exposureTimeStandard ) );
    		fr_moon = Double.parseDouble( propsFromFile.getProperty( propertyName_frameRateMoon ) );
    		et_moon = Double.parseDouble( propsFromFile.getProperty( propertyName_exposureTimeMoon ) );
    		nFrames = Integer.parseInt( propsFromFile.getProperty( propertyName_numberFrames ) );

    		pixelWidthArcsec = Double.parseDouble( propsFromFile.getProperty( propertyName_pixelWidth ) );
    		pixelHeightArcsec = Double.parseDouble( propsFromFile.getProperty( propertyName_pixelHeight ) );
    	}catch(NumberFormatException nfe) {
    		throw new NumberFormatException("One or more properties are not in correct format. " + nfe.getMessage());
    	}catch(FileNotFoundException e) {
    		throw new FileNotFoundException("The observer property file was not found. " + e.getMessage());
    	}catch(IOException e) {
    		throw new IOException("The property file could not be loaded properly. " + e.getMessage());
    	}catch(NullPointerException npe) {
    		throw new NullPointerException("One or more properties might be missing.");
    	}finally{
    		// The stream is closed on success and on every failure; an IOException from close
    		// itself escapes and would replace any exception already in flight.
    		if(input != null){
    			input.close();
    		}
    	}
	}
}
