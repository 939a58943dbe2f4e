package esa.neliota.external;

public class SynchronisedPeer 
{
	public String IP;
	public String refID;
	public int stratum;
	public double delay;
	public double offset;
	public double jitter;
	
	
	
	/**
	 * Parses one peer line of the output of "ntpq -pn", given without its tally character
	 * and with its blanks replaced by ";". The columns are
	 * remote, refid, st, t, when, poll, reach, delay, offset, jitter (times in msec).
	 * @param str The peer line.
	 * @return The peer, or null if the line cannot be parsed.
	 */
	public static SynchronisedPeer parsePeerFromString(String str)
	{
		SynchronisedPeer peer = null;
		
		if (str == null)
		{
			return null;
		}
		
		String fields[] = str.split(";");
		if (fields.length != 10)
		{
			return null;
		}
		
		try
		{
			peer = new SynchronisedPeer();
			peer.IP = fields[0];
			peer.refID = fields[1];
			peer.stratum = Integer.parseInt(fields[2]);
			peer.delay = Double.parseDouble(fields[7]);
			peer.offset = Double.parseDouble(fields[8]);
			peer.jitter = Double.parseDouble(fields[9]);
		}
		catch (NumberFormatException nfe)
		{
			peer = null;
		}
		
		return peer;
	}
}
