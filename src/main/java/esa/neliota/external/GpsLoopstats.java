/*
 * Parses one line of an NTP loopstats file into public fields. It adds a calendar date converted
 * from the Modified Julian Date and a time of day built by adding the seconds field to midnight.
 */
package esa.neliota.external;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

public class GpsLoopstats 
{
	public int modifiedJulianDate;
	public double secs;
	public double offset;
	public double frequencyOffset;
	public double rmsJitter;
	public double alanDeviation;
	public int clockDisciplineTimeConstant;
	public FullDate date;
	public FullTime time;
	
	
	public static GpsLoopstats parseLoopstats(String str)
	{
		GpsLoopstats stats = null;
		
		// Splitting on a single space means exactly seven fields are required. A doubled space or
		// a trailing blank changes the count and yields null, as does any field that fails number
		// parsing.
		String fields[] = str.split(" ");
		if (fields.length != 7)
		{
			return null;
		}
		
		try
		{		
			stats = new GpsLoopstats();
			stats.modifiedJulianDate = Integer.parseInt(fields[0]);
			stats.secs = Double.parseDouble(fields[1]);
			stats.offset = Double.parseDouble(fields[2]);
			stats.frequencyOffset = Double.parseDouble(fields[3]);
			stats.rmsJitter = Double.parseDouble(fields[4]);
			stats.alanDeviation = Double.parseDouble(fields[5]);
			stats.clockDisciplineTimeConstant = Integer.parseInt(fields[6]);
			
			stats.date = FullDate.convertFromMJD(stats.modifiedJulianDate);
			stats.time = new FullTime(0, 0, 0.0);
			stats.time.addSeconds(stats.secs);
		}
		catch (NumberFormatException nfe)
		{
			stats = null;
		}
		
		return stats;
	}
}
