/*
 * Parses one line of an NTP peerstats file. Peer address and status stay as raw text, the other
 * columns become numbers, and date and time come from the day number and seconds as for loopstats.
 */
package esa.neliota.external;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

public class GpsPeerstats 
{
	public int modifiedJulianDate;
	public double secs;
	public String peerAddress;
	public String status;
	public double offset;
	public double delay;
	public double dispersion;
	public double rmsJitter;
	public FullDate date;
	public FullTime time;
	
	
	
	public static GpsPeerstats parsePeerstats(String str)
	{
		GpsPeerstats stats = null;
		
		// Needs exactly eight fields separated by single spaces, as in "day secs addr status
		// offset delay dispersion jitter". Any other count, or a non-numeric value in a numeric
		// column, gives null.
		String fields[] = str.split(" ");
		if (fields.length != 8)
		{
			return null;
		}
		
		try
		{
			stats = new GpsPeerstats();
			stats.modifiedJulianDate = Integer.parseInt(fields[0]);
			stats.secs = Double.parseDouble(fields[1]);
			stats.peerAddress = fields[2];
			stats.status = fields[3];
			stats.offset = Double.parseDouble(fields[4]);
			stats.delay = Double.parseDouble(fields[5]);
			stats.dispersion = Double.parseDouble(fields[6]);
			stats.rmsJitter = Double.parseDouble(fields[7]);
			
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
