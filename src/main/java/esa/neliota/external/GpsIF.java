/*
 * Checks clock synchronisation by running "ntpq -pn" and reads the daily NTP loopstats and
 * peerstats files from a statistics directory. init refreshes the synchronisation status, then
 * lists the prefixed files in the directory. loadStats needs a successful init first; it picks the
 * file for a date from those lists and parses every line into GpsLoopstats and GpsPeerstats
 * records. Each step writes a readable outcome to lastCommandString, which
 * getLastCommandResultDescription returns.
 */
package esa.neliota.external;

import esa.neliota.utilities.FullDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class GpsIF 
{
	//Result Codes
	public static final int SYNCHRONISED = 1;
	public static final int SUCCESS = 0;
	public static final int UNRESOLVED_ERROR = -1;
	public static final int UPDATE_ERROR = -2;
	public static final int INPUT_NOT_EXISTS = -3;
	public static final int INPUT_WRONG_FORMAT = -4;

	//Location of statistics
	protected String directoryPath;
	/**
	 * Bare file names, without the directory, that start with the prefix; filled by init. Until
	 * then they are null, which the loaders report as "Not initialised."
	 */
	protected ArrayList<String> loopstatsFiles;
	protected ArrayList<String> peerstatsFiles;
	
	private static final String loopstatsPrefix = "loopstats";
	private static final String peerstatsPrefix = "peerstats";
	
	//Status NTP command
	private static final String ntpStatusCommand = "ntpq -pn";
			
	//Status Information
	protected SynchronisedPeer synchronisedPeer;
	/**
	 * Peers from the "+" lines of the ntpq output. This is null if any of them fails to parse or
	 * parsing throws, but that alone does not make the status check fail.
	 */
	protected ArrayList<SynchronisedPeer> reliablePeers;
	
	//Loaded Statistics Information
	protected ArrayList<GpsLoopstats> loopstats = null;
	protected ArrayList<GpsPeerstats> peerstats = null;
	
	protected FullDate requestedDate;
	
	/**
	 * Each step overwrites this, so after a failure it holds the message written last, which is
	 * the most specific one.
	 */
	protected String lastCommandString;
	
	public GpsIF()
	{
		loopstatsFiles = null;
		peerstatsFiles = null;
		requestedDate = null;
		lastCommandString = "";

		synchronisedPeer = null;
		reliablePeers = null;
	}
	
	/**
	 * The ntpq check runs before the directory is examined, so an unsynchronised clock gives
	 * UPDATE_ERROR even for a valid directory. SUCCESS needs both prefixed lists to be non-empty;
	 * directoryPath is stored before that test, so it changes even when the listing fails.
	 */
	protected int init(String dirname)
	{
		boolean updateOK = updateStatus();
		
		if (!updateOK)
		{
			return UPDATE_ERROR;
		}
		
		File dir = new File(dirname);
		if (!dir.exists())
		{
			lastCommandString = "Could not locate directory " + dirname;
			return INPUT_NOT_EXISTS;
		}
		if (!dir.isDirectory())
		{
			lastCommandString = "The path " + dirname + " is not a directory.";
			return INPUT_NOT_EXISTS;
		}
		
		directoryPath = new String(dirname);
		
		//Update file listing
		loopstatsFiles = loadFiles(dir, loopstatsPrefix);
		peerstatsFiles = loadFiles(dir, peerstatsPrefix);
		
		if ((loopstatsFiles.size() == 0) || (peerstatsFiles.size() == 0))
		{
			lastCommandString = "Could not list contents for directory " + dirname;
			return INPUT_NOT_EXISTS;
		}

		lastCommandString = "Listed contents for directory " + dirname + " successfully.";
		return SUCCESS;
	}

	
	/**
	 * Returns false when ntpq cannot run, when no line starts with "*", or when that line does not
	 * parse. The "+" lines are parsed alongside, and their failure only clears reliablePeers.
	 */
	protected boolean updateStatus()
	{
		ArrayList<String> peers = getSynchronisationStatus();
		if (peers == null)
			return false;
		
		String syncPeerStr = findSynchronisedPeerString(peers);
		if (syncPeerStr == null)
			return false;
		
		// Drops the leading tally character and turns each whitespace run into one ";", so "*a   b
		// c" becomes "a;b;c" before it is parsed.
		syncPeerStr = syncPeerStr.substring(1);
		syncPeerStr = syncPeerStr.replaceAll("\\s+", ";");		
		
		try
		{
			ArrayList<String> reliablePeersStr = findReliablePeerString(peers);
			reliablePeers = parseReliablePeers(reliablePeersStr);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			reliablePeers = null;
		}
		
		synchronisedPeer = SynchronisedPeer.parsePeerFromString(syncPeerStr);
		if (synchronisedPeer == null)
			return false;

		return true;
	}
	
	/**
	 * Runs ntpq again on every call, refreshing synchronisedPeer and reliablePeers as a side
	 * effect.
	 */
	public boolean isSynchronised()
	{
		boolean updateOK = updateStatus();
		if (!updateOK)
		{
			return false;
		}
		if (synchronisedPeer == null)
		{
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Reads the command's standard output line by line until end of stream and echoes it to
	 * standard out. It returns null, with a message, only when the command cannot start or reading
	 * fails.
	 */
	private ArrayList<String> getSynchronisationStatus()
	{
		Runtime rt = Runtime.getRuntime();
		
		Process proc;
		try 
		{
			proc = rt.exec(ntpStatusCommand);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			lastCommandString = "IOException on command line";
			return null;
		}
		
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		
		ArrayList<String> statOutput = new ArrayList<String>();

		System.out.println("The output of the command " + ntpStatusCommand + " is:");
		
		String s = null;
		
        boolean reading = true;
        while (reading)
        {
        	try
        	{
        		s = stdInput.readLine();
        		if (s != null)
        		{
        			statOutput.add(new String(s));
        		}
        		else
        		{
        			reading = false;
        		}
        	}
        	catch (IOException e)
        	{
        		e.printStackTrace();
        		lastCommandString = "IOException on reading the output of the command " + ntpStatusCommand;
        		return null;
        	}
    		System.out.println(s);
        }
		
		return statOutput;
	}
	
	/**
	 * Returns a copy of the first line beginning with "*", the mark ntpq gives the peer the clock
	 * is synchronised to; returns null if there is none.
	 */
	private String findSynchronisedPeerString(ArrayList<String> output)
	{
		String str = null;
		
		int i = 0;
		boolean search = true;
		while ((search) && (i < output.size()))
		{
			if (output.get(i).startsWith("*"))
			{
				str = new String(output.get(i));
				search = false;
			}
			else
			{
				i++;
			}
		}
		
		if (str == null)
		{
			lastCommandString = "Could not find the synchronized peer.";
		}
		return str;
	}

	
	/**
	 * Collects every line beginning with "+", ntpq's candidate peers, normalised the same way as
	 * the synchronised peer line; the list is empty when there are none.
	 */
	private ArrayList<String> findReliablePeerString(ArrayList<String> output)
	{
		String str = null;
		ArrayList<String> strList = new ArrayList<String>();
		
		for (int i = 0; i < output.size(); i++)
		{
			if (output.get(i).startsWith("+"))
			{
				str = new String(output.get(i));
				str = str.substring(1);
				str = str.replaceAll("\\s+", ";");
				strList.add(str);
			}
		}
		
		return strList;
	}

	
	/**
	 * All or nothing: one unparsable entry makes the whole result null instead of a partial list.
	 */
	private ArrayList<SynchronisedPeer> parseReliablePeers(ArrayList<String> peerListStr)
	{
		ArrayList<SynchronisedPeer> peerList = new ArrayList<SynchronisedPeer>();
		for (int i = 0; i < peerListStr.size(); i++)
		{
			SynchronisedPeer peer = SynchronisedPeer.parsePeerFromString(peerListStr.get(i));
			if (peer == null)
			{
				return null;
			}
			else
			{
				peerList.add(peer);
			}
		}
		
		return peerList;
	}
	
	
	
	
	
	/**
	 * Loopstats load first. If peerstats then fails, the loopstats field already holds the new
	 * date's records while requestedDate keeps its old value; requestedDate is set, as a clone,
	 * only when both loads succeed.
	 */
	protected boolean loadStats(FullDate date)
	{
		loopstats = loadLoopstats(date);
		if (loopstats == null)
			return false;

		peerstats = loadPeerstats(date);
		if (peerstats == null)
			return false;
		
		requestedDate = date.clone();
		
		return true;
	}
	
	
	
	private ArrayList<GpsLoopstats> loadLoopstats(FullDate date)
	{
		if ((loopstatsFiles == null) || (loopstatsFiles.size() == 0))
		{
			lastCommandString = "Not initialised.";
			return null;
		}
		
		String filename = findStatsFileByDate(loopstatsFiles, date);
		if (filename == null)
		{
			lastCommandString = "Could not find loopstat files.";
			return null;
		}
		
		ArrayList<GpsLoopstats> statsList = loadLoopstatsFromFile(directoryPath + filename);
		if (statsList == null)
		{
			lastCommandString = "Could not load loopstats from file " + filename;
			return null;
		}
	
		
		return statsList;
	}
	
	
	private ArrayList<GpsPeerstats> loadPeerstats(FullDate date)
	{
		if ((peerstatsFiles == null) || (peerstatsFiles.size() == 0))
		{
			lastCommandString = "Not initialised.";
			return null;
		}
		
		String filename = findStatsFileByDate(peerstatsFiles, date);
		if (filename == null)
		{
			lastCommandString = "Could not find peerstat files.";
			return null;
		}
	
		ArrayList<GpsPeerstats> statsList = loadPeerstatsFromFile(directoryPath + filename);
		if (statsList == null)
		{
			lastCommandString = "Could not load peerstats from file " + filename;
			return null;
		}
	
		
		return statsList;
	}
	
	
	/**
	 * Returns the bare names of entries whose names start with prefix, in the order File.list
	 * gives them.
	 */
	private ArrayList<String> loadFiles(File directory, final String prefix)
	{
		ArrayList<String> contents = null;
		
		FilenameFilter prefixFilter = new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					if (name.startsWith(prefix))
					{
						return true;
					}
					
					return false;
				}
			};
		
		contents = new ArrayList<String>(Arrays.asList(directory.list(prefixFilter)));
		
		return contents;
	}
	
	
	/**
	 * The first line that does not parse discards every record read so far and returns null, and
	 * an I/O error does the same. Both readers are closed in finally, and errors from closing are
	 * ignored.
	 */
	private ArrayList<GpsLoopstats> loadLoopstatsFromFile(String loopFilename)
	{
		ArrayList<GpsLoopstats> loopstatsList = null;
		FileReader fr = null;
		BufferedReader br = null;
		
		//Open file
		try
		{
			fr = new FileReader(loopFilename);
			br = new BufferedReader(fr);
		}
		catch (FileNotFoundException e)
		{
			lastCommandString = "Loading stats: Could not find file " + loopFilename;
			e.printStackTrace();
			return null;
		}
		
		//Load file
		String line = null;
		try
		{
			loopstatsList = new ArrayList<GpsLoopstats>();
			while ((line = br.readLine()) != null)
			{
				GpsLoopstats stats = GpsLoopstats.parseLoopstats(line);
				if (stats != null)
				{
					loopstatsList.add(stats);
				}
				else
				{
					lastCommandString = "Loading stats: Could not parse loopstats at line: " + line;
					loopstatsList = null;
					break;
				}
			}
		}
		catch (IOException ioe)
		{
			lastCommandString = "Loading stats: IOException while loading loopstats.";
			loopstatsList = null;
		}
		finally
		{
			try
			{	
				br.close();
				fr.close();
			}
			catch (IOException e)
			{}
		}
		
		return loopstatsList;
	}
	
	
	/**
	 * Same rules as loadLoopstatsFromFile, applied to peerstats lines.
	 */
	private ArrayList<GpsPeerstats> loadPeerstatsFromFile(String peerFilename)
	{
		ArrayList<GpsPeerstats> peerstatsList = null;
		FileReader fr = null;
		BufferedReader br = null;
		
		//Open file
		try
		{
			fr = new FileReader(peerFilename);
			br = new BufferedReader(fr);
		}
		catch (FileNotFoundException e)
		{
			lastCommandString = "Loading stats: Could not find file " + peerFilename;
			e.printStackTrace();
			return null;
		}
		
		//Load file
		String line = null;
		try
		{
			peerstatsList = new ArrayList<GpsPeerstats>();
			while ((line = br.readLine()) != null)
			{
				GpsPeerstats stats = GpsPeerstats.parsePeerstats(line);
				if (stats != null)
				{
					peerstatsList.add(stats);
				}
				else
				{
					lastCommandString = "Loading stats: Could not parse peerstats at line: " + line;
					peerstatsList = null;
					break;
				}
			}
		}
		catch (IOException ioe)
		{
			lastCommandString = "Loading stats: IOException while loading peerstats.";
			peerstatsList = null;
		}
		finally
		{
			try
			{	
				br.close();
				fr.close();
			}
			catch (IOException e)
			{}
		}
		
		return peerstatsList;
	}
	
	
	
	/**
	 * Picks the first listed name ending with the compact date string. On a match it records a
	 * success message before the file is read; the later loading steps overwrite it if they fail.
	 */
	private String findStatsFileByDate(ArrayList<String> contents, FullDate date)
	{
		String filename = null;
		String dateStr = date.toStringCompact();
		
		boolean found = false;
		String temp = null;
		for (int i = 0; ((i < contents.size()) && (!found)); i++)
		{
			temp = contents.get(i);
			found = temp.endsWith(dateStr);
			if (found)
			{
				filename = temp;
			}
		}
		
		if (filename == null)
		{
			lastCommandString = "Loading stats: Could not find the stats for date " + date.toString();
		}
		else
		{
			lastCommandString = "Loaded stats for date " + date.toString() + " successfully.";
		}
		
		return filename;
	}
	
	
	protected String getLastCommandResultDescription()
	{
		return new String(lastCommandString);
	}

}
