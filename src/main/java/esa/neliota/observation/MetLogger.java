package esa.neliota.observation;

import esa.neliota.external.MetIF;
import esa.neliota.external.MetInfo;
import esa.neliota.external.OdStoIF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

/**************************************************************
 *     MetLogger class                                        *
 **************************************************************
 *     Extends  : MetIF                                       *
 **************************************************************
 *     Function : This class reads the weather station data   *
 *                file and logs the meteo conditions to the   *
 *                observation output directories              *
 **************************************************************/

public class MetLogger extends MetIF {

	// Path to the weather data file written by the weather station
	public static String path = "meteo/weather.txt";

	// Message from the last action
	private String message = "";

	/**
	 * Default constructor.
	 */
	public MetLogger() {

		super(path);
	}

	/**
	 * Collect the latest weather information from the data file.
	 * @return 0 on success
	 */
	@Override
	public int updateInfo() {

		int updateOK = super.updateInfo();
		if( updateOK != SUCCESS ) {

			message = getLastActionResponse();
		}
		return updateOK;
	}

	/**
	 * Refresh the meteo information and write it to the meteo info
	 * property file of the given directory.
	 * @param outputDirPath The output directory.
	 * @return true if the file was written.
	 */
	public boolean logMeteoInfo(String outputDirPath) {

		int updateOK = updateInfo();
		if( updateOK != SUCCESS ) {

			message = "Could not update meteo info: "+getLastActionResponse();
			return false;
		}

		MetInfo info = getInfo();

		// Collecting the meteo information as properties

		Properties props = new Properties();
		props.setProperty(MetInfo._dateUpdate,info.dateUpd.toString());
		props.setProperty(MetInfo._timeUpdate,info.timeUpd.toString());
		props.setProperty(MetInfo._temperature,String.format(Locale.ENGLISH,"%.2f",info.temperature));
		props.setProperty(MetInfo._humidity,String.format(Locale.ENGLISH,"%.2f",info.humidity));
		props.setProperty(MetInfo._windAverageSpeed,String.format(Locale.ENGLISH,"%.2f",info.windAvgSpeed));
		props.setProperty(MetInfo._windDirection,String.format(Locale.ENGLISH,"%.2f",info.windDirection));
		props.setProperty(MetInfo._airPressure,String.format(Locale.ENGLISH,"%.2f",info.airPressure));

		OutputStream output = null;
		boolean wrote = false;

		File outputDir = new File(outputDirPath);
		if( !outputDir.exists() ) {
			message = "Could not find directory "+outputDirPath;
			return false;
		}

		String metInfoPath = outputDirPath+"/"+OdStoIF.metInfoFilename;

		try {

			output = new FileOutputStream(metInfoPath);

			// save properties to the output directory
			props.store(output, null);

			// Closing the file
			output.close();

			wrote = true;
			message = "Logged meteo info to file "+metInfoPath;

		} catch (IOException e) {
			e.printStackTrace();
			message = "IOException while saving MET info to file "+metInfoPath;
		}
		return wrote;
	}

	/**
	 * Return a copy of the response to the latest action.
	 */
	@Override
	public String getLastActionResponse() {

		return super.getLastActionResponse();
	}

	/**
	 * Getters
	 */

	public String getMessage() {

		return new String(message);
	}
}
