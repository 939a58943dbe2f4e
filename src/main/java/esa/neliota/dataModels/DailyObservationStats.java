package esa.neliota.dataModels;

import esa.neliota.utilities.DoubleStr;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.FullDate;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Statistics of daily observation time.
 *  
 */
public class DailyObservationStats {

	/**
	 * 	Observation date.
	 */
	public FullDate date;
	/**
	 * Observation time (in seconds).
	 */
	public double obsTime; 
	
	/**
	 * Number of frames recorded.
	 */
	public int nFrames;
	/**
	 * Size of recording (in GB).
	 */
	public double size;
	
	
	/**
	 * Basename of the stats file. Used to define the name of CSV type output file. 
	 */
	public static final String basename = "dailystats";
	
	private static int nFields = 4;
	private boolean valid;
	private String convertErrorMessage;
	
	/**
	 * Columns as Strings. Can be used as field names, header text,...
	 */
	public static final String[] columns = {"Observation date", "Recording time", "Recording size", "Number of frames"}; 
	/**
	 * Columns with units information.Can be used as field names, header text,...
	 */
	public static final String[] columnsUnits = {"Observation date", "Recording time (s)", "Recording size (GB)", "Number of frames"};
	/**
	 * Constructor.
	 * 
	 * @param d		Observation date.
	 * @param time	Observation time (in seconds).
	 * @param size  Size of recording (in GB).
	 * @param nf	Number of frames recorded.
	 */
	public DailyObservationStats (FullDate d, double time, double size, int nf) {
		// Date is copied first, so if that throws NullPointerException the numeric fields are
		// never assigned and stay 0, with the object marked invalid.
		try {
			this.date = new FullDate(d);
			this.obsTime = time;
			this.nFrames = nf;
			this.size = size;
			this.convertErrorMessage = "";
			this.valid = true;
		} catch (NullPointerException e) {
			this.convertErrorMessage = "Null date was provided.";
			this.valid = false;
		}
	}
	/**
	 * Error object: numeric fields hold -1 and the date is a fixed placeholder, so callers must
	 * check isValid() before using any value.
	 */
	public DailyObservationStats (String errorMess) {
		this.date = new FullDate(2017,1,1);
		this.obsTime = -1;
		this.nFrames = -1;
		this.size = -1;
		this.convertErrorMessage = errorMess;
		this.valid = false;
	}
	
	/**
	 * Create DailyObservationStats object from string containing daily observations stats separated by semicolons.
	 * Number of elements must be equal to stats fields number (4)
	 * 
	 * @param str string with semicolon separated daily obs stats.
	 * @return DailyObservationStats object.
	 */
	public static DailyObservationStats fromString(String str) {
		return fromString (str, ";");
	}
	
	/**
	 * Creates DailyObservationStats object from String of tokens separated with given delimiter. 
	 * Number of tokens must be equal to stats fields number (4).
	 * 
	 * @param str string of tokens separated by "delimiter" string. 
	 * @param delimiter delimiter of string fields.
	 * @return created DailyObservationStats object.
	 */
	public static DailyObservationStats fromString(String str, String delimiter) {
		// The delimiter is a regular expression, and trailing empty tokens are dropped, so the
		// trailing ';' written by toString() still yields 4 fields.
		String [] fields = str.split(delimiter);
		if (fields.length != nFields) 
			return new DailyObservationStats ("Converting from string " + str + " Number of fields must be " + nFields);
		return (fromStrings(fields));
	}
	
	/**
	 * Creates DailyObservationStats object from String array.
	 * Same as previous, except the given Strings array is converted directly to number (4) of Strings, one for each field.
	 * 
	 * @param fields	String array containg daily observations stats.
	 * @return created DailyObservationStats object.
	 */
	public static DailyObservationStats fromStrings(String[] fields) {
		DailyObservationStats stats;
		// To be used in error messages:
		String str = "";
		// Joins all tokens back with ';' only for error messages. Fewer than 4 tokens later raises
		// ArrayIndexOutOfBoundsException, caught by the generic handler.
		for (int i=0; i<fields.length; i++) {
			str += fields[i];
			str += ";";
		}
		try {
			FullDate date = new FullDate(fields[0], "-");
			double time = Double.parseDouble(fields[1]);
			double sz = Double.parseDouble(fields[2]);
			int n = Integer.parseInt(fields[3]);
			stats = new DailyObservationStats(date, time, sz, n);
		} catch (NullPointerException e) {
			e.printStackTrace();
			stats = new DailyObservationStats ("The date could not be converted from string " + fields[0]
					+ " Please enter date in yyyy-mm-dd format.");
		}catch (NumberFormatException e) {
			e.printStackTrace();
			stats = new DailyObservationStats ("Converting from string " + str + " NumberFormatException " + e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stats = new DailyObservationStats ("Converting from string " + str + " IllegalArgumentException");
		} catch (Exception e) {
			e.printStackTrace();
			stats = new DailyObservationStats ("Converting from string " + str + " Unresolved exception. Stack trace : " 
					+ ExceptionPrintWriter.printExceptionStackTrace(e));
		}
		
		return stats;
	}
	
	/**
	 * Returns DailyObservationStats object built from properties loaded from given properties filename. 
	 * 
	 * @param propertyFilename	Properties filename. 
	 * @return	A DailyObservationStats object.
	 */
	public static DailyObservationStats fromProperties(String propertyFilename) {
		Properties props = new Properties();
		InputStream input = null;
		DailyObservationStats stats;
		String exceptionBase = "Loading properties from file " + propertyFilename + " : "; 

		try {
			// Load from file
			input = new FileInputStream(propertyFilename);

			// load a properties file
			props.load(input);

			// A missing key gives null from getProperty. Integer.parseInt(null) throws
			// NumberFormatException, while Double.parseDouble(null) throws NullPointerException,
			// which only the generic handler catches.
			FullDate date = new FullDate (props.getProperty(columns[0]), "-");
			double time = Double.parseDouble(props.getProperty(columns[1]));
			double size = Double.parseDouble(props.getProperty(columns[2]));
			int nframes = Integer.parseInt(props.getProperty(columns[3]));
			stats = new DailyObservationStats(date, time, size, nframes);

		} catch (FileNotFoundException e) {
			stats = new DailyObservationStats(exceptionBase + "The file was not found.");
		} 
		catch (IOException e) {
			stats = new DailyObservationStats(exceptionBase + "The observation stats could not be loaded properly.");
		}
		catch (NumberFormatException e) {
			stats = new DailyObservationStats(exceptionBase + "Could not parse numeric values.");
		}
		catch (IllegalArgumentException e) {
			stats = new DailyObservationStats(exceptionBase + "Could not parse the date.");
		} catch (Exception e) {
			stats = new DailyObservationStats (exceptionBase 
					+ "Unresolved exception. Stack trace:\n" 
					+ ExceptionPrintWriter.printExceptionStackTrace(e));
		} 
		finally {
			// Runs on success and on failure. A failed close is only printed and does not change
			// the returned stats.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return stats;
	}
	
	/**
	 * Copy Constructor.
	 * 
	 * @param stats 	DailyObservationStats object to be copied.
	 */
	public DailyObservationStats (DailyObservationStats stats) {
		this.date = new FullDate(stats.date);
		this.obsTime = stats.obsTime; 
		this.size = stats.size;
		this.nFrames = stats.nFrames;
		this.valid = stats.valid;
		this.convertErrorMessage = new String (stats.convertErrorMessage);
	}
	
	/**
	 * Converts DailyObservationStats object to Properties object consisting of values of all fileds of this object.
	 * 
	 * @return created Properties object.
	 */
	public Properties toProperties() {
		Properties props = new Properties();
		props.setProperty(columns[0], date.toString("-"));
		// Recording time is stored with 3 decimals here but written with 2 in toString() and
		// toStringArray().
		props.setProperty(columns[1], DoubleStr.double2str(obsTime, 3));
		props.setProperty(columns[2], DoubleStr.double2str(size));
		props.setProperty(columns[3], Integer.toString(nFrames));

		return props;
	}
	
	/**
	 * Converts DailyObservationStats to semicolon separated string. 
	 */
	@Override
	public String toString() {
		// Every field, including the last, is followed by ';', giving for example
		// "yyyy-mm-dd;12.50;1.2;300;".
		char colon = ';';
		StringBuilder sb = new StringBuilder();
		sb.append(this.date.toString("-"));
		sb.append(colon);
		sb.append(DoubleStr.double2str(this.obsTime, 2));
		sb.append(colon);
		sb.append(DoubleStr.double2str(this.size));
		sb.append(colon);
		sb.append(Integer.toString(this.nFrames));
		sb.append(colon);

		return  sb.toString();
	}
	
	/**
	 * Converts stats to String array.
	 * 
	 * @return		String array of properties of DailyObservationStats object. 
	 */
	public String[] toStringArray() {
		// Index order matches columns and the order fromStrings() parses.
		String [] str = new String[columns.length];
		str[0] = this.date.toString("-");
		str[1] = DoubleStr.double2str(this.obsTime, 2);
		str[2] = DoubleStr.double2str(this.size);
		str[3] = Integer.toString(this.nFrames);
		return str;
	}
	
	/**
	 * @return 	True, if the daily stats is valid object, false otherwise.
	 */
	public boolean isValid() {
		return this.valid;
	}
	
	/**
	 * @return	Error text occured, if DailyObservationStats is not a valid object. 
	 */
	public String getConvertErrorMessage () {
		// Empty for a valid object, never null from the constructors.
		return new String (this.convertErrorMessage);
	}
}
