package esa.neliota.observation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Planner settings read from a properties file. Fields are public and mutable; null or -1 means
 * unset.
 */
public class PlannerProperties {

	// The external files.
	public String almanacDirectory;
	public String almanacIPAddress;
	public int almanacPort;
	public String standardStarListFilename;
	
	// The scheduling criteria for observations.
	public int twilightTime; // Used for observations of stars and flat fields if they fall in twilight.
	public int flatTime; // The time before the end of the observation required to take the flat field exposures.
	
	public double lowestMoonAltitude; // In degrees. 
	public double lowestStarAltitude; // The lowest star altitude to observe down to. In degrees.
	public double minimumMoonPhase;
	public double maximumMoonPhase;
	public double hourAngleRange; // This defines the time during each night where we allow star observations. It is an hour angle measured either side of the local meridian. In degrees.
	
	public int searchTimeResolution; // How often the scheduling algorithm calculates star and moon positions when scanning for viable star/star and star/moon pairing time frames.
	public int moonObservationPeriod; // For how long to observe the moon continuously. Expressed in seconds.
	public int starObservationPeriod; // For how long to observe a pairs of stars continuously.  Expressed in seconds.
	public double minimumStarDistance; // In degrees.
	public double maximumStarDistance; // In degrees.
	
	public int nStandardStars; // The number of the stars that the user wants for each standard star observation.
	public double fovFrameHeight; // The smaller dimension of the frame around the field-of-view. In arc seconds.
	public double fovFrameWidth; // The larger dimension of the frame around the field-of-view. In arc seconds.
	public double limbMargin; // The margin around the limb of the Moon which defines the prohibited zone, where the program will not place a star inside it. In arc seconds.
	
	
	

	/**
	 * Keys looked up in the properties file; changing a string here makes existing files load as
	 * if that key were missing.
	 */
	public static final String propertyName_AlmanacDir = "AlmanacDirectory";
	public static final String propertyName_AlmanacIP = "AlmanacIPAddress";
	public static final String propertyName_AlmanacPort = "AlmanacPort";
	public static final String propertyName_StandardStarListFilename = "StandardStarListFilename";
	
	public static final String propertyName_TwilightTime = "TwilightTime";
	public static final String propertyName_FlatTime = "FlatTime";

	public static final String propertyName_LowestMoonAltitude = "LowestMoonAltitude";
	public static final String propertyName_LowestStarAltitude = "LowestStarAltitude";
	public static final String propertyName_MinimumMoonPhase = "MinMoonPhase";
	public static final String propertyName_MaximumMoonPhase = "MaxMoonPhase";
	public static final String propertyName_HourAngleRange = "HourAngleRange";
	
	public static final String propertyName_TimeResolution = "SearchTimeResolution";
	public static final String propertyName_MoonObservationPeriod = "MoonObservationPeriod";
	public static final String propertyName_StarObservationPeriod = "StarObservationPeriod";
	public static final String propertyName_MinimumStarDistance = "MinimumStarDistance";
	public static final String propertyName_MaximumStarDistance = "MaximumStarDistance";	
	
	public static final String propertyName_nStandardStars = "NStandardStars";
	public static final String propertyName_FOVHeight = "FOV_Height";
	public static final String propertyName_FOVWidth = "FOV_Width";
	public static final String propertyName_MarginFromLimb = "LimbMargin";

		
	/**
	 * Sets every field to null or -1, which propertiesLoaded() rejects for all but the two lowest
	 * altitudes, so an instance counts as unloaded until those fields are assigned.
	 */
	public PlannerProperties() {
		almanacDirectory = null;
		almanacIPAddress = null;
		almanacPort = -1;
		standardStarListFilename = null;
		twilightTime = -1;
		flatTime = -1;
		lowestMoonAltitude = -1.0;
		lowestStarAltitude = -1.0;
		minimumMoonPhase = -1.0;
		maximumMoonPhase = -1.0;
		hourAngleRange = -1.0;
		searchTimeResolution = -1;
		moonObservationPeriod = -1;
		starObservationPeriod = -1;
		minimumStarDistance = -1.0;
		maximumStarDistance = -1.0;	
		nStandardStars = -1;
		fovFrameHeight = -1.0;
		fovFrameWidth = -1.0;
		limbMargin = -1.0;
	}
	
	/**
	 * Requires props and its three string fields to be non-null, because new String(null) throws
	 * NullPointerException; copying a default-constructed instance therefore throws.
	 */
	public PlannerProperties(PlannerProperties props) {
		almanacDirectory = new String(props.almanacDirectory);
		almanacIPAddress = new String(props.almanacIPAddress);
		almanacPort = props.almanacPort;
		standardStarListFilename = new String(props.standardStarListFilename);
		twilightTime = props.twilightTime;
		flatTime = props.flatTime;
		lowestMoonAltitude = props.lowestMoonAltitude;
		lowestStarAltitude = props.lowestStarAltitude;
		minimumMoonPhase = props.minimumMoonPhase;
		maximumMoonPhase = props.maximumMoonPhase;
		hourAngleRange = props.hourAngleRange;
		searchTimeResolution = props.searchTimeResolution;
		moonObservationPeriod = props.moonObservationPeriod;
		starObservationPeriod = props.starObservationPeriod;
		minimumStarDistance = props.minimumStarDistance;
		maximumStarDistance = props.maximumStarDistance;	
		nStandardStars = props.nStandardStars;
		fovFrameHeight = props.fovFrameHeight;
		fovFrameWidth = props.fovFrameWidth;
		limbMargin = props.limbMargin;
	}
	
	/**
	 * Every key must be present. A missing integer key reaches Integer.parseInt as null and
	 * surfaces as NumberFormatException. A missing double key surfaces as NullPointerException
	 * from Double.parseDouble. A missing string key is stored as null, and only propertiesLoaded()
	 * notices it.
	 */
	public PlannerProperties(String propertyFilename) throws NumberFormatException, FileNotFoundException, IOException, NullPointerException {
		Properties propsFromFile = new Properties();
		
		InputStream input = null;
		try {
			input = new FileInputStream(propertyFilename);
			propsFromFile.load(input);
		
			almanacDirectory = propsFromFile.getProperty(propertyName_AlmanacDir);
			almanacIPAddress = propsFromFile.getProperty(propertyName_AlmanacIP);
			// Integer.parseInt rejects surrounding spaces, which Properties.load keeps at the end
			// of a value, while Double.parseDouble trims them; so "AlmanacPort=80 " fails but
			// "LimbMargin=5.0 " loads.
			almanacPort = Integer.parseInt(propsFromFile.getProperty(propertyName_AlmanacPort));
			standardStarListFilename = propsFromFile.getProperty(propertyName_StandardStarListFilename);
			
			twilightTime = Integer.parseInt(propsFromFile.getProperty(propertyName_TwilightTime));
			flatTime = Integer.parseInt(propsFromFile.getProperty(propertyName_FlatTime));
			
			lowestMoonAltitude =  Double.parseDouble(propsFromFile.getProperty(propertyName_LowestMoonAltitude));
			lowestStarAltitude = Double.parseDouble(propsFromFile.getProperty(propertyName_LowestStarAltitude));
			minimumMoonPhase =  Double.parseDouble(propsFromFile.getProperty(propertyName_MinimumMoonPhase));
			maximumMoonPhase =  Double.parseDouble(propsFromFile.getProperty(propertyName_MaximumMoonPhase));
			hourAngleRange =  Double.parseDouble(propsFromFile.getProperty(propertyName_HourAngleRange));
			
			searchTimeResolution = Integer.parseInt(propsFromFile.getProperty(propertyName_TimeResolution));
			moonObservationPeriod = Integer.parseInt(propsFromFile.getProperty(propertyName_MoonObservationPeriod));
			starObservationPeriod = Integer.parseInt(propsFromFile.getProperty(propertyName_StarObservationPeriod));
			minimumStarDistance =  Double.parseDouble(propsFromFile.getProperty(propertyName_MinimumStarDistance));
			maximumStarDistance =  Double.parseDouble(propsFromFile.getProperty(propertyName_MaximumStarDistance));
			
			nStandardStars = Integer.parseInt(propsFromFile.getProperty(propertyName_nStandardStars));
			fovFrameHeight =  Double.parseDouble(propsFromFile.getProperty(propertyName_FOVHeight));
			fovFrameWidth =  Double.parseDouble(propsFromFile.getProperty(propertyName_FOVWidth));
			limbMargin =  Double.parseDouble(propsFromFile.getProperty(propertyName_MarginFromLimb));
			
		} catch (NumberFormatException e) {
			throw new NumberFormatException("One or more planner properties are not in correct format. " + e.getMessage());
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so this catch must stay above
			// the IOException one or the code will not compile.
			throw new FileNotFoundException("The planner property file was not found. " + e.getMessage());
		} catch (IOException e) {
			throw new IOException("The planner property file could not be loaded properly. " + e.getMessage());
		} catch (NullPointerException e) {
			// None of these rethrows chains the original exception, so its stack trace is lost and
			// only its message text survives; here not even that.
			throw new NullPointerException("One or more planner properties might be missing.");
		} finally {
			// Closes the file on success and on every failure; if close() itself throws, that
			// IOException replaces any exception being propagated.
			if( input != null )
				input.close();
		}	
	}


	// Performs a basic check to ensure that each property has a value in its place. Does not check whether the values are meaningful.
	public boolean propertiesLoaded() {
		// lowestMoonAltitude and lowestStarAltitude are not checked here, so their -1.0 defaults
		// pass.
		if( almanacDirectory == null )
			return false;
		
		if( almanacIPAddress == null )
			return false;
		
		if( almanacPort <= 0 )
			return false;
		
		if( standardStarListFilename == null )
			return false;
		// The only check that touches the file system. The dialog has no parent window and blocks
		// until dismissed; in a headless JVM JOptionPane throws HeadlessException instead.
		File f = new File(standardStarListFilename);
		if( !f.exists() ) {
			JOptionPane.showMessageDialog(null, 
					"The file with the list of standard stars could not be found in the following path\n" + 
					standardStarListFilename);
			return false;
		}
		
		if( twilightTime <= 0 )
			return false;
		
		if( flatTime <= 0 )
			return false;
	
		// Zero is rejected for both phases, and nothing here requires minimum ≤ maximum for the
		// phases or the star distances.
		if( minimumMoonPhase <= 0 )
			return false;

		if( maximumMoonPhase <= 0 )
			return false;
		
		if( hourAngleRange <= 0 )
			return false;
		
		if( searchTimeResolution <= 0 )
			return false;
		
		if( moonObservationPeriod <= 0 )
			return false;
		
		if( starObservationPeriod <= 0 )
			return false;
		
		if( minimumStarDistance <= 0 )
			return false;
		
		if( maximumStarDistance <= 0 )
			return false;
		
		if( nStandardStars <= 0 )
			return false;
		
		if( fovFrameHeight <= 0 )
			return false;
		
		if( fovFrameWidth <= 0 )
			return false;
		
		if( limbMargin <= 0 )
			return false;
		
		return true;
	}
	
}
