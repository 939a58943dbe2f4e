/*
 * Reads the application's settings from conf/observation.properties under the working directory
 * into a plain object of public fields, and writes them back in the same key format.
 * loadSystemProperties is the entry point: it reads the file, and when the file is missing it
 * falls back to setDefaultSystemProperties and then saveSystemPropertiesFile, so the next start
 * finds a file. The key constants are shared by loading and saving, which keeps both sides in
 * step.
 */
package modules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

public class SystemProperties {
	
	public static final String propertyName_TimeZone = "Timezone";
	public static final String propertyName_StoragePropertiesPath = "StoragePropertiesPath";
	public static final String propertyName_LogFilePath = "LogFilePath";
	public static final String propertyName_LoggerPropertiesPath = "LoggerPropertiesPath";
	public static final String propertyName_CameraPropertiesPath = "CameraPropertiesPath";
	
	public int timeZone;
	
	public String storagePropertiesPath;
	public String cameraPropertiesPath;
	
	public String logFilePath;
	public String loggerPropertiesPath;
	
	/**
	 * An empty File resolves to the process working directory, so a program started in /opt/obs
	 * gets /opt/obs/conf.
	 */
	public static String getSystemPropertiesPath() {
		File workingDirectory = new File("");
		return new StringBuilder(workingDirectory.getAbsolutePath()).append("/conf").toString();
	}
	
	/**
	 * Whenever it returns, the result is non-null: either the parsed file or the defaults.
	 * Exceptions other than IO and number-format errors still propagate.
	 */
	public static SystemProperties loadSystemProperties() {
		// Load Observation properties from file
		String obsSysPropertiesPath = new StringBuilder(getSystemPropertiesPath()).append("/observation.properties").toString();
		Properties propsFromFile = new Properties();
		SystemProperties props = null;
		InputStream input = null;
	
		try {
			input = new FileInputStream(obsSysPropertiesPath);
			propsFromFile.load(input);
			props = new SystemProperties();
			props.storagePropertiesPath = propsFromFile.getProperty(SystemProperties.propertyName_StoragePropertiesPath);
			// Timezone is the only parsed value, so a missing or non-numeric entry throws
			// NumberFormatException and replaces every field with defaults, while a missing path
			// key only leaves that one field null.
			props.timeZone = Integer.parseInt(propsFromFile.getProperty(SystemProperties.propertyName_TimeZone));
			props.logFilePath = propsFromFile.getProperty(SystemProperties.propertyName_LogFilePath);
			props.loggerPropertiesPath = propsFromFile.getProperty(SystemProperties.propertyName_LoggerPropertiesPath);
			props.cameraPropertiesPath = propsFromFile.getProperty(SystemProperties.propertyName_CameraPropertiesPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not find the system properties file. Creating and continuing with defaults...");
			// Only the missing-file case writes the defaults back, so a malformed file stays on
			// disk unchanged.
			props = setDefaultSystemProperties();
			saveSystemPropertiesFile(props);
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not load the system properties file properly. Continuing with defaults...");
			props = setDefaultSystemProperties();
		} finally {
			if(input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return props;
	}
	
	/**
	 * Touches nothing on disk; it builds the same working-directory paths that
	 * getSystemPropertiesPath and saveSystemPropertiesFile use.
	 */
	public static SystemProperties setDefaultSystemProperties() {
		SystemProperties props = new SystemProperties();
		File workingDirectory = new File("");
		String confDirectory = new StringBuilder(workingDirectory.getAbsolutePath()).append("/conf").toString();
		props.storagePropertiesPath = new StringBuilder(confDirectory).append("/storage.properties").toString();
		props.cameraPropertiesPath = new StringBuilder(confDirectory).append("/camera.properties").toString();
		props.logFilePath = new StringBuilder(workingDirectory.getAbsolutePath()).append("/logs/log.txt").toString();
		props.loggerPropertiesPath = new StringBuilder(confDirectory).append("/log4j.properties").toString();
		props.timeZone = 2;
		return props;
	}
	
	/**
	 * Every String field must be non-null, because Properties rejects null values with a
	 * NullPointerException, which the IOException handler does not catch.
	 */
	public static void saveSystemPropertiesFile(SystemProperties properties) {
		Properties props = null;
		OutputStream output = null;
	
		File workingDirectory = new File("");
		String systemPropertiesDir = new StringBuilder(workingDirectory.getAbsolutePath()).append("/conf").toString();
		
		File confDir = new File(systemPropertiesDir);
		// Creating conf first lets FileOutputStream open the file on a fresh install, where the
		// directory does not yet exist.
		if(!confDir.exists() || !confDir.isDirectory()) {
			confDir.mkdirs();
		}
		
		String systemPropertiesPath = new StringBuilder(systemPropertiesDir).append("/observation.properties").toString();
	
		try {
			output = new FileOutputStream(systemPropertiesPath);
			props = new Properties();
			props.setProperty(propertyName_StoragePropertiesPath, properties.storagePropertiesPath);
			props.setProperty(propertyName_CameraPropertiesPath, properties.cameraPropertiesPath);
			props.setProperty(propertyName_TimeZone, Integer.toString(properties.timeZone));
			props.setProperty(propertyName_LogFilePath, properties.logFilePath);
			props.setProperty(propertyName_LoggerPropertiesPath, properties.loggerPropertiesPath);
			// Save the properties
			props.store(output, null);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not save the properties to the file.");
		}
	}
	
	
}
