package esa.neliota.external;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Structure storing meteorological information 
 *
 */
public class MetInfo
{
	public double temperature;
	public double humidity;
	public double windAvgSpeed;
	public double windDirection;
	public double airPressure;

	public FullDate dateUpd;
	public FullTime timeUpd;


	/**
	 * First constructor
	 */
	public MetInfo()
	{
		// Placeholder values kept until a reading succeeds. MetIF.updateInfo leaves them in place
		// when reading fails.
		temperature = 0.0;
		humidity = 0;
		windAvgSpeed = 0;
		windDirection = 0;
		airPressure = 0;

		dateUpd = new FullDate(2017, 1, 1);
		timeUpd = new FullTime(0, 0, 0.0);
	}

	/**
	 * Second constructor
	 * @param info Object of MetInfo class
	 */
	public MetInfo(MetInfo info)
	{
		// Date and time are copied, so the new object shares no mutable parts with info. A null
		// info throws NullPointerException.
		this.dateUpd = new FullDate(info.dateUpd);
		this.timeUpd = new FullTime(info.timeUpd);
		this.temperature = info.temperature;
		this.humidity = info.humidity;
		this.windAvgSpeed = info.windAvgSpeed;
		this.windDirection = info.windDirection;
		this.airPressure = info.airPressure;
	}



	/***************************************
	 * Constant Strings for Readability
	 ***************************************/

	public static final String _dateUpdate = "DateUpdated";
	public static final String _timeUpdate = "TimeUpdated";
	public static final String _temperature = "Temperature";
	public static final String _humidity = "Humidity";
	public static final String _windAverageSpeed = "WindAverageSpeed";
	public static final String _windDirection = "WindDirection";
	public static final String _airPressure = "AirPressure";


	/**
	 * Static method reading meteorological information from property file
	 * @param propertyFilename
	 * @exception IOException problem opening/loading file
	 * @exception NumberFormatException wrong file format
	 * @return reference to MetInfo object initialized with info read from file  
	 */
	public static MetInfo readMeteoInfo(String propertyFilename) throws IOException, NumberFormatException
	{
		// Reads only the five measurements; date and time keep the constructor defaults. A missing
		// key makes Double.parseDouble throw NullPointerException. Uses the key names above, not
		// those read by MetIF.
		Properties propsFromFile = new Properties();
		InputStream input = null;
		MetInfo metInfo = null;

		input = new FileInputStream(propertyFilename);

		// load a properties file
		propsFromFile.load(input);

		//Read values
		metInfo = new MetInfo();
		metInfo.temperature 	= Double.parseDouble(propsFromFile.getProperty(_temperature));
		metInfo.humidity		= Double.parseDouble(propsFromFile.getProperty(_humidity));
		metInfo.airPressure 	= Double.parseDouble(propsFromFile.getProperty(_airPressure));
		metInfo.windAvgSpeed	= Double.parseDouble(propsFromFile.getProperty(_windAverageSpeed));
		metInfo.windDirection	= Double.parseDouble(propsFromFile.getProperty(_windDirection));

		//Close file
		input.close();

		return metInfo;
	}
	
	/**
	 * Return a quick string for the wind direction in terms of N/S/E/W
	 * @return compass direction followed by the degrees
	 */
	public String getWindDirectionStr()
	{
		return windDirectionStr(windDirection);
	}

	/**
	 * Static method converting a wind direction measured in degrees 
	 * to a quick string for the wind direction in terms of N/S/E/W 
	 * @return compass direction followed by the degrees
	 */
	public static String windDirectionStr(double dir)
	{
		String str = "";
		// Degrees are truncated toward zero for the label, e.g. 359.9 shows as 359.
		String dirstr = "(" + String.format(Locale.ENGLISH, "%d", (int)dir) + " \u00B0)";
		
		// Eight 45-degree sectors centred on the compass points, each including its upper bound. N
		// wraps round 0, so 350, 0, 22.5 and 360 are all N, while 22.6 is NE. Values outside 0 to
		// 360 are invalid. NaN matches no branch and gives an empty string.
		if ((dir < 0.0) || (dir > 360.0))
		{
			str = "Invalid direction " + dirstr;
		}
		else if ((dir > 337.5) || (dir <= 22.5))
		{
			str = "N " + dirstr;
		}
		else if (dir <= 67.5)
		{
			str = "NE " + dirstr;
		}
		else if (dir <= 112.5)
		{
			str = "E " + dirstr;
		}
		else if (dir <= 157.5)
		{
			str = "SE " + dirstr;
		}
		else if (dir <= 202.5)
		{
			str = "S " + dirstr;
		}
		else if (dir <= 247.5)
		{
			str = "SW " + dirstr;
		}
		else if (dir <= 292.5)
		{
			str = "W " + dirstr;
		}
		else if (dir <= 337.5)
		{
			str = "NW " + dirstr;
		}
		
		return str;
	}
	
	
}
