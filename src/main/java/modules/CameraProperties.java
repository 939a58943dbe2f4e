package modules;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Holds the camera names and filter names, stored in a properties file as two ';'-separated
 * entries under the keys below.
 */
public class CameraProperties {
	
	public static final String propertyName_usedCameras = "UsedCameras";
	public static final String propertyName_availableFilters = "AvailableFilters";
	
	public String[] usedCameras;
	public String[] filters;
	
	/*******************************************************************************/
	/**
	 * Constructor of this class. Creates properties with no cameras and no filters.
	 */	
	public CameraProperties(){
		usedCameras = new String[0];
		filters = new String[0];
	}
	
	/*******************************************************************************/
	/***
	 * Creates a deep copy of the argument
	 * @param props
	 */
	public CameraProperties(CameraProperties props){
		// Element strings are copied as well, so later changes to either array do not reach the
		// other.
		int n = props.usedCameras.length;
		usedCameras = new String[n];
		for(int i=0; i<n; i++)
			usedCameras[i] = new String(props.usedCameras[i]);
		
		n = props.filters.length;
		filters = new String[n];
		for(int i=0; i<n; i++)
			filters[i] = new String(props.filters[i]);
		
	}
	
	
	/*******************************************************************************/
	/**
	 * Constructor of this class. Loads the used cameras and the available filters from the property file.
	 * @throws NullPointerException
	 */	
	public CameraProperties(String propertyFilename) throws NullPointerException, IOException
	{
		//try loading the files
		//if the file does not exist, prompt the user to either create a default file or fail
		Properties propsFromFile = new Properties();
		InputStream input = null;
		try {
			input = new FileInputStream(propertyFilename);
			propsFromFile.load(input);
			String camstr = propsFromFile.getProperty(propertyName_usedCameras);
			String filtersStr = propsFromFile.getProperty(propertyName_availableFilters);
			// A missing key is turned into a NullPointerException here so the catch below rethrows
			// it with a message about missing properties, instead of failing later in split.
			if(camstr == null) throw new NullPointerException();
			if(filtersStr == null) throw new NullPointerException();
			// Entries are split on ';' and trimmed, so "A ; B" gives {"A","B"}; an empty value
			// still gives one empty entry.
			usedCameras = camstr.split(";");
			for(int i=0; i<usedCameras.length; i++)
				usedCameras[i] = usedCameras[i].trim();
			
			filters = filtersStr.split(";");
			for(int i=0; i<filters.length; i++)
				filters[i] = filters[i].trim();
		} catch (FileNotFoundException e) {
			//let the user decide if will create a default file
			int response = JOptionPane.showConfirmDialog(null, "The camera property file "+propertyFilename+" does not exist.\nCreate default file?",
					"Restore default properties", JOptionPane.YES_NO_OPTION);
			//if no, throw file not found exception
			if(response != JOptionPane.YES_OPTION) throw new FileNotFoundException("No camera properties.");
			//if yes, create default file
			CameraProperties def = CameraProperties.getDefaultNoCameraProperties();
			// The defaults are written before being adopted so the next start finds the file; save
			// failures are reported by dialog and not thrown, so construction still succeeds with
			// the defaults.
			CameraProperties.saveCameraProperties(propertyFilename, def);
			usedCameras = def.usedCameras;
			filters = def.filters;
		} catch (IOException e) {
			throw new IOException("The camera property file could not be loaded properly. "+e.getMessage());
		} catch (NullPointerException e){
			throw new NullPointerException("One or more properties might be missing.");
		}
		
	}

	/*******************************************************************************/
	/**
	 * Gets default camera properties without any cameras.
	 * @return properties with no cameras and filters = CLEAR, U, B, V, R, I 
	 */
	public static CameraProperties getDefaultNoCameraProperties()
	{
		CameraProperties props = new CameraProperties();
		props.usedCameras = new String[]{"NO"};
		props.filters = new String[]{"CLEAR", "U", "B", "V", "R", "I"};
		return props;
	}
	
	public static void saveCameraProperties(String propertyFilename, CameraProperties properties)
	{
		Properties props = null;
		OutputStream output = null;
		
		try {
			output = new FileOutputStream(propertyFilename);
			props = new Properties();
			props.setProperty(propertyName_usedCameras, properties.getUsedCamerasStr());
			props.setProperty(propertyName_availableFilters, properties.getAvailableFiltersStr());
			props.store(output, null);

			output.close();

		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not save the camera properties to the file "+propertyFilename);
		} 
		
	}
	
	/*******************************************************************************/
	private String getUsedCamerasStr()
	{
		String str = "";
		int n = usedCameras.length;
		// Joins with ';' and no trailing separator, e.g. {"A","B"} gives "A;B", the form the
		// loading constructor splits. Needs at least one element, since the last one is read at
		// n-1.
		for(int i=0; i<n-1; i++)
			str += usedCameras[i]+";";
		str += usedCameras[n-1];
		return str;
	}
	
	private String getAvailableFiltersStr()
	{
		String str = "";
		int n = filters.length;
		for(int i=0; i<n-1; i++)
			str += filters[i]+";";
		str += filters[n-1];
		return str;
	}
}
