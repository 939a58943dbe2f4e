package esa.neliota.observation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * The <tt>OdStoWorkerProperties</tt> class is a collection of
 * directory properties.
 * This class is capable of loading the properties that it contains
 * from a text file containing all the necessary properties,
 * one property per line.
 *
 */
public class OdStoWorkerProperties {
	
	/**
	 * Several Strings that represent the string literals
	 * which are used to identify the necessary properties
	 * inside a property text file.
	 */
	public static final String propertyName_rootDetectionTest		= "RootDetectionTest";
	/**
	 * Keys are matched exactly and case-sensitively against the "key=value" lines of the file.
	 * Renaming a constant changes which line is read.
	 */
	public static final String propertyName_rootDetectionReal		= "RootDetectionReal";
	public static final String propertyName_rootObservationTest_R	= "RootObservationTest_R";
	public static final String propertyName_rootObservationReal_R	= "RootObservationReal_R";
	public static final String propertyName_rootObservationTest_I	= "RootObservationTest_I";
	public static final String propertyName_rootObservationReal_I	= "RootObservationReal_I";
	
	/**
	 * Path to the directory where the
	 * real observations (R) are stored
	 */
	public String rootRealModeObservationDirectory_R;
	/**
	 * Path to the directory where the
	 * test observations (R) are stored
	 */
	public String rootTestModeObservationDirectory_R;
	/**
	 * Path to the directory where the
	 * real observations (I) are stored
	 */
	public String rootRealModeObservationDirectory_I;
	/**
	 * Path to the directory where the
	 * test observations (I) are stored
	 */
	public String rootTestModeObservationDirectory_I;
	/**
	 * Path to the directory where the
	 * real detections are stored
	 */
	public String rootRealModeDetectionDirectory;
	/**
	 * Path to the directory where the
	 * test detections are stored
	 */
	public String rootTestModeDetectionDirectory;
	
	/**
	 * Default Constructor
	 */
	public OdStoWorkerProperties() {
		// Null is the "not set" marker that propertiesLoaded() tests for.
		rootRealModeObservationDirectory_R = null;
		rootTestModeObservationDirectory_R = null;
		rootRealModeObservationDirectory_I = null;
		rootTestModeObservationDirectory_I = null;
		rootRealModeDetectionDirectory = null;
		rootTestModeDetectionDirectory = null;
	}
	
	/**
	 * Constructor that allows for loading of the necessary properties directly from
	 * a text file that contains them.
	 * 
	 * @param propertyFilename The text file containing the necessary properties
	 * @throws IOException
	 */
	public OdStoWorkerProperties(final String propertyFilename) throws IOException {
		
		// The constructor does not check for missing keys. Properties.getProperty returns null for
		// any key absent from the file, so callers should follow up with propertiesLoaded().
		Properties propsFromFile = new Properties();
	    InputStream input = null;
	    
	    try {
	        input = new FileInputStream(propertyFilename);
	        propsFromFile.load(input);
	        // The file's contents are already in memory here, so the order of these lookups does
	        // not matter.
	        rootTestModeObservationDirectory_R	= propsFromFile.getProperty(propertyName_rootObservationTest_R);
	        rootTestModeObservationDirectory_I	= propsFromFile.getProperty(propertyName_rootObservationTest_I);
	        rootTestModeDetectionDirectory		= propsFromFile.getProperty(propertyName_rootDetectionTest);
	        rootRealModeObservationDirectory_R	= propsFromFile.getProperty(propertyName_rootObservationReal_R);
	        rootRealModeObservationDirectory_I	= propsFromFile.getProperty(propertyName_rootObservationReal_I);
	        rootRealModeDetectionDirectory		= propsFromFile.getProperty(propertyName_rootDetectionReal);
	        input.close();
	    } catch (IOException ioe) {
	    	// The stack trace is printed and the same exception is rethrown, so a missing or
	    	// unreadable file still reaches the caller and no object is produced.
	    	ioe.printStackTrace();
	    	throw ioe;
	    }
	
		
	}
	
	/**
	 * Used for verifying that all the necessary properties
	 * used by the application have been loaded 
	 * 
	 * @return Returns <b>true</b> if all the necessary
	 * properties have been properly loaded, <b>false</b> otherwise
	 */
	public boolean propertiesLoaded () {
		// All six directories are required, and any single null makes this return false. An object
		// built with the default constructor reports false until every field has been assigned.
		if (rootTestModeDetectionDirectory == null) {return false;}
		if (rootTestModeObservationDirectory_R == null) {return false;}
		if (rootTestModeObservationDirectory_I == null) {return false;}
		if (rootRealModeDetectionDirectory == null) {return false;}
		if (rootRealModeObservationDirectory_R == null) {return false;}
		if (rootRealModeObservationDirectory_I == null) {return false;}
		return true;
	}

}
