package esa.neliota.external;

import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Abstract class implemented by all Meteorological data provider
 *
 */
public abstract class MetIF 
{
	//Error Types
	public static final int SUCCESS = 0;
	public static final int UNRESOLVED_ERROR = -1;
	public static final int FILE_NOT_PROVIDED = -2;
	public static final int FILE_NOT_FOUND = -3;
	public static final int READ_ERROR = -4;
	
	//Line headers
	private static final String _date 			= "imerominia";
	/**
	 * Property names looked up in the meteo data file, together with _date above. Their values may
	 * carry quotes and ';', which updateInfo strips.
	 */
	private static final String _time 			= "ora";
	private static final String _temperature	= "outsideTemp";
	private static final String _humidity		= "outsideHumidity";
	private static final String _windSpeed		= "wind10Avg";
	private static final String _windDirection	= "moires";
	private static final String _pressure		= "barometer";
	
	//Connection status
	private boolean connected = false;
	
	//Meteoroligcal information
	private MetInfo info = null;
	
	//Path to meteo data file
	private String path;
	
	//Response to latest actions
	private String lastActionResponse = "";
	
	/**
	 * Constructor with no parameters
	 */
	public MetIF() 
	{
		path = "";
	}

	/**
	 * Constructor with one parameter.
	 * 
	 * @param meteoFilePath Path to meteorological data file
	 */
	public MetIF(String meteoFilePath) 
	{
		// A null argument throws NullPointerException here.
		path = new String(meteoFilePath);
	}
	
	/**
	 * Change the path to the meteorological data file
	 * 
	 * @param path New path to meteorological data file
	 */
	public void assignMeteoFilePath(String path)
	{
		this.path = new String(path);
	}

	
	/**
	 * Method for connecting to a meteorological data provider
	 * 
	 * @param path Path to weather data file (NOT URL!)
	 * @return code for success/error (values defined in this class)
	 */
	public int connect(String path) 
	{
		// The new path is kept even if the connection attempt fails.
		this.path = new String(path);
		
		return connect();
	}

	/**
	 * Method for connecting to a meteorological data provider
	 * @return code for success/error (values defined in this class)
	 */
	public int connect() 
	{
		// A failed call leaves connected unchanged, so a provider that once connected keeps
		// reporting connected.
		if ((path == null) || (path.length() == 0))
		{
			lastActionResponse = "No path has been provided";
			return FILE_NOT_PROVIDED;
		}

		int updOK = updateInfo();
		if (updOK == SUCCESS)
			connected = true;
		return updOK;
	}

	
	/**
	 *  Returns connection status
	 *
	 * @return true if the connection is functional, false otherwise
	 */
	public boolean isConnected()
	{
		return connected;
	}


	/**
	 * Method for collecting latest weather information.
	 * Called by connect()
	 * 
	 * @return 0 on success
	 */
	public int updateInfo()
	{
		// info is replaced with defaults before reading. After any failure getInfo returns those
		// defaults, not the previous reading.
		int recede = 0, hRecede=0;
		boolean dst = false;
		
		//Reset information
		info = new MetInfo();

		Properties propsFromFile = new Properties();
		InputStream input = null;
		int retCode = -1;			

		//Load property file
		if (path == null || path.length() == 0)
		{
			lastActionResponse = "Path to meteo data file has not been provided.";
			retCode = FILE_NOT_PROVIDED;
		}
		else {
			try
			{
				input = new FileInputStream(path);
				// load a properties file
				propsFromFile.load(input);

				//Get values from file
				String dt = propsFromFile.getProperty(_date);
				// A key missing from the file leaves its string null. The replace calls below then
				// throw NullPointerException, reported as UNRESOLVED_ERROR.
				String t = propsFromFile.getProperty(_time);
				String temps = propsFromFile.getProperty(_temperature);
				String hums = propsFromFile.getProperty(_humidity);
				String spds = propsFromFile.getProperty(_windSpeed);
				String dirs = propsFromFile.getProperty(_windDirection);
				String press = propsFromFile.getProperty(_pressure);

				//Remove quotes and semicolons from string
				dt = dt.replace("\"", "");
				dt = dt.replace(";", "");
				t = t.replace("\"", "");
				t = t.replace(";", "");
				temps = temps.replace("\"", "");
				temps = temps.replace(";", "");
				hums = hums.replace("\"", "");
				hums = hums.replace(";", "");
				spds = spds.replace("\"", "");
				spds = spds.replace(";", "");
				dirs = dirs.replace("\"", "");
				dirs = dirs.replace(";", "");
				press = press.replace("\"", "");
				press = press.replace(";", "");
				

				//Construct date/times from strings
				info.dateUpd = new FullDate(dt, "/", -101);
				info.timeUpd = new FullTime(t, ":");

				//Shift time back by two hours, three during daylight saving time
				hRecede = 2;
				// Daylight saving is judged in the JVM default time zone at the date read, so the
				// shift depends on the host's zone setting.
				dst = (TimeZone.getDefault()).inDaylightTime(info.dateUpd.toDate());
				if (dst)
					hRecede++;
				// A non-zero result is taken as crossing midnight and moves the date back one day.
				recede = info.timeUpd.subtractHours(hRecede);
				if (recede != 0)
					info.dateUpd.recede();

				//Construct meteorological data from strings
				info.temperature    = Double.parseDouble(temps);
				info.humidity       = Double.parseDouble(hums);
				info.windAvgSpeed   = Double.parseDouble(spds);
				info.windDirection  = Double.parseDouble(dirs);
				info.airPressure    = Double.parseDouble(press);

				retCode = SUCCESS;
			} 
			catch (NumberFormatException nfe)
			{
				// NumberFormatException extends IllegalArgumentException, so this clause must stay
				// ahead of the next one.
				lastActionResponse = "Number format exception while reading meteo data from file " + 
						path + " : " + nfe.getMessage();
				retCode = READ_ERROR;
			}
			catch (IllegalArgumentException iae) 
			{
				lastActionResponse = "Illegal argument exception (date/time) while reading meteo data from file " + 
						path + " : " + iae.getMessage();
				retCode = READ_ERROR;
			} 
			catch (FileNotFoundException fnfe)
			{
				// FileNotFoundException is an IOException and must be caught before that clause.
				lastActionResponse = "Could not find meteo data file " + path;
				retCode = FILE_NOT_FOUND;
			}
			catch (IOException ioe) 
			{
				lastActionResponse = "IOException while reading meteo data file " + 
						path + " : " + ioe.getMessage();
				retCode = READ_ERROR;
			}
			catch (Exception e) 
			{
				lastActionResponse = "Unresolved exception while reading meteo data from file " + 
						path + " : " + e.getMessage();
				// The stack trace is appended to the response text rather than printed.
				lastActionResponse += ("\nStack trace:" + ExceptionPrintWriter.printExceptionStackTrace(e));
				retCode = UNRESOLVED_ERROR;
			}
			finally
			{
				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (IOException cioe)
					{
					}
				}
			}
		}

		return retCode;  
	}


	/**
	 * Method for requesting latest meteo information without collecting new data
	 * @return latest collected information
	 */
	public MetInfo getLatestInfo() 
	{
		// Returns the same object as getInfo; neither re-reads the file. It is null after
		// disconnect, and callers share the stored instance.
		return info;
	}

	
	/**
	 * Method for requesting latest meteo information
	 * @return latest collected information
	 */
	public MetInfo getInfo()
	{
		return info;
	}

	
	
	/**
	 * Marks the provider as disconnected and clears the collected information
	 */
	public void disconnect()
	{
		connected = false;
		info = null;
	}

	protected String getLastActionResponse()
	{
		return new String(lastActionResponse);
	}

}
