/*
 * Reads one day's rise, transit and set data for the Sun or the Moon from yearly fixed-width
 * almanac text files. Each protected lookup first loads that body's header line count and column
 * offsets into the shared instance fields, then the private reader skips to the line for the
 * requested day, cuts out its columns, checks that the date matches, and parses the times and
 * angles into a RiseSetProperties. Any failure returns null and leaves a text in errorMessage.
 * Because the offsets live in fields, setOffsets and the read must run as one uninterrupted pair.
 */
package esa.neliota.internal;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public abstract class AlmanacDataIF {

	/**
	 * The year file name is appended straight to this prefix, so it must end with a path
	 * separator, e.g. "dir/" gives "dir/SunRiseSet<year>.txt".
	 */
	protected String almanacDirectory;
	
	/**
	 * Number of header lines before the first day line; each Start/End pair below is a substring
	 * range, start inclusive and end exclusive.
	 */
	private int leadingInfoLines;
	private int DateStart;
	private int DateEnd;
	private int RiseStart;
	private int RiseEnd;
	private int TransitStart;
	private int TransitEnd;
	private int SetStart;
	private int SetEnd;
	
	/**
	 * Reset to null at the start of every lookup, so it only describes the most recent failure.
	 */
	protected String errorMessage;
	
	protected RiseSetProperties getSunRiseSetTime(FullDate date) {
		
		// The offsets must be set before the read, because getRiseSetTime only uses whatever the
		// fields currently hold.
		setOffsets("Sun");
		return getRiseSetTime(date, "Sun");
	}
	
	protected RiseSetProperties getMoonRiseSetTime(FullDate date) {
		
		setOffsets("Moon");
		return getRiseSetTime(date, "Moon");
	}
	
	// retrieves the Sun/Moon rise, transit, set times from the files
	private RiseSetProperties getRiseSetTime(FullDate date, String object) {
		
		RiseSetProperties props = null;
		String filename = almanacDirectory + object + "RiseSet" + date.getYear() + ".txt";
		FileReader filereader = null;
		BufferedReader reader = null;
		
		String fullInfo;			// full string of info on the rise/set/transit of a given day
		String dateInfo;
		String riseInfo; 
		String transitInfo; 
		String setInfo;
		
		errorMessage = null;
		
		// Open the Almanac file
		try {
			
			filereader = new FileReader(filename);
			reader = new BufferedReader(filereader);

			// If the date is day n of its year, the loop skips n-1 day lines plus the header; e.g.
			// n=32 for the Sun skips 31+12=43 lines and reads the 44th.
			int dayLinesSkip = date.getDaysFromStartOfYear()-1;
			
			for (int i = 1; i <= dayLinesSkip+leadingInfoLines; i++)
				reader.readLine();				
			
			fullInfo = reader.readLine();
			
			dateInfo = fullInfo.substring(DateStart, DateEnd);
			riseInfo = fullInfo.substring(RiseStart, RiseEnd);
			transitInfo = fullInfo.substring(TransitStart, TransitEnd);
			setInfo = fullInfo.substring(SetStart, SetEnd);
			
			// Comparing the parsed date with the requested one catches a file whose line count or
			// layout does not match the expected offsets.
			FullDate d = new FullDate(dateInfo, " ");
			if (d.CompareDates(date) != 0) {
				
				errorMessage = "The retrieved date " 
					+ d.toString() 
					+ " does not match with the requested one, " 
					+ date.toString()
					+ ".";
				System.out.println(errorMessage);
				return null;
			}
			
			FullTime riseTime = null; 
			int riseAzimuth1 = -1;
			// A blank column means there is no event that day, so the time stays null and the
			// angle stays -1.
			if (riseInfo.trim().length() > 0) {
				String[] riseInfoTimeAz = riseInfo.split("\\s+");
				riseTime = new FullTime(riseInfoTimeAz[0], ":");
				riseAzimuth1 = Integer.parseInt(riseInfoTimeAz[1]);
			}

			FullTime transitTime = null; 
			int transitAltitude1 = -1;
			if (transitInfo.trim().length() > 0) {
				// Unlike the rise column, this splits on one space, so the slice must start with
				// the time and hold exactly one space before the altitude.
				String[] transitInfoTimeAlt = transitInfo.split(" ");
				transitTime = new FullTime(transitInfoTimeAlt[0], ":");
				transitAltitude1 = Integer.parseInt(transitInfoTimeAlt[1]);
			}

			FullTime setTime = null; 
			int setAzimuth1 = -1;		
			if (setInfo.trim().length() > 0) {
				String[] setInfoTimeAz = setInfo.split(" ");
				setTime = new FullTime(setInfoTimeAz[0], ":");
				setAzimuth1 = Integer.parseInt(setInfoTimeAz[1]);
			}

			props = new RiseSetProperties();
			props.objectName = object;
			props.riseTime = riseTime;
			props.riseAzimuth = riseAzimuth1;
			props.transitTime = transitTime;
			props.transitAltitude = transitAltitude1;
			props.setTime = setTime;
			props.setAzimuth = setAzimuth1;
			
			return props;
			
		} 

		catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace(); 
			errorMessage = "The file " + filename + " was not found.";
			System.out.println(errorMessage);
			return null;
		}

		catch (IOException ioe) {
			ioe.printStackTrace(); 
			errorMessage = "IO exception while reading from almanac file.";
			System.out.println(errorMessage);
			return null;
		}

		catch (java.lang.ArrayIndexOutOfBoundsException aioob) {
			aioob.printStackTrace(); 
			errorMessage = "Error while getting information from the almanac file. "
				+ "Please check that the structure of the file is correct.";
			System.out.println(errorMessage);
			return null;
		}
	
		catch (NumberFormatException nfe) {
			nfe.printStackTrace(); 
			errorMessage = "Error while parsing numbers from the almanac file. "
				+ nfe.getMessage();
			System.out.println(errorMessage);
			return null;
		}

		catch (IllegalArgumentException iae) {
			iae.printStackTrace(); 
			errorMessage = "Error while parsing time objects from the almanac file. "
				+ iae.getMessage();
			System.out.println(errorMessage);
			return null;
		}

		finally {

			// close nicely
			try {
				// Closing the BufferedReader also closes the wrapped FileReader, and this runs
				// after every return above as well.
				if (reader != null)
					reader.close();
			}

			catch (IOException e) {
				System.out.println("Could not close almanac file properly.");
			}

		}

		
	}
	
	// setting the column offsets of the Sun/Moon rise, transit, set files
	private void setOffsets(String object) {
	
		// Any other name leaves the offsets from the previous call unchanged.
		if (object.compareTo("Moon") == 0) {
			leadingInfoLines = 11; 	// no. of lines containing text and symbol info
			DateStart = 0;
			DateEnd = 17;
			RiseStart = 25;
			RiseEnd = 34;
			TransitStart = 42;
			TransitEnd = 50;
			SetStart = 59;
			SetEnd = 68;
		}
		
		else if (object.compareTo("Sun") == 0) {
			leadingInfoLines = 12; 	// no. of lines containing text and symbol info
			DateStart = 0;
			DateEnd = 17;
			RiseStart = 29;
			RiseEnd = 38;
			TransitStart = 43;
			TransitEnd = 51;
			SetStart = 57;
			SetEnd = 66;
		}
		
	}


	/**
	 * Only meaningful after a failed lookup: after a success errorMessage is null, and the String
	 * copy constructor then throws NullPointerException.
	 */
	protected String getErrorMessage() {
		
		return new String(errorMessage);
	}

	
} // end of class definition
